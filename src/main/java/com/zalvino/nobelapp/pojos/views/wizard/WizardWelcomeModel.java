package com.zalvino.nobelapp.pojos.views.wizard;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

/**
 * Observable model for the Wizard Welcome view.
 */
public class WizardWelcomeModel extends SimpleObservable<WizardWelcomeModel> {
}
