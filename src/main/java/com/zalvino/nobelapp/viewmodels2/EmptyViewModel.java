package com.zalvino.nobelapp.viewmodels2;

import androidx.lifecycle.ViewModel;

/**
 * A ViewModel without state; DialpadActivity asks for it to tie its lifecycle owner to a ViewModelStore.
 */
public class EmptyViewModel extends ViewModel {
}
