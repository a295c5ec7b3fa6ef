/*
 * Empty Android ViewModel that holds no state and adds nothing to its base class.
 */
package com.zalvino.nobelapp.pojos.views.financial;

import androidx.lifecycle.ViewModel;

public class FinancialViewModel extends ViewModel {

}
