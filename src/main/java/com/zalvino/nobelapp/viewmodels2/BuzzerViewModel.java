package com.zalvino.nobelapp.viewmodels2;

import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.views.customwidgets.Buzzer;

/**
 * State of the Calls tab shared by CallFragment (balance bubble) and MainLayout (toolbar):
 * the account's balance as last read, and the selected page (0 recents, 1 contacts).
 */
public class BuzzerViewModel extends ViewModel {

    private String creditText = "";
    private double credit;
    private int selectedPage;

    /**
     * @return the selected page of the Calls tab: 0 recents, 1 contacts (search is offered on contacts only)
     */
    public int getBuzzerLevel() {
        return selectedPage;
    }

    public void setSelectedPage(int page) {
        selectedPage = page;
    }

    /**
     * @return red while the balance is below one unit of currency, orange otherwise
     */
    public Buzzer.BuzzerColor getColor() {
        // The bound is strict: exactly 1.0 is orange, 0.99 is red.
        return credit < 1 ? Buzzer.BuzzerColor.RED : Buzzer.BuzzerColor.ORANGE;
    }

    public double getCredit() {
        return credit;
    }

    public String getCreditText() {
        return creditText;
    }

    public void setCredit(String creditText, double credit) {
        // Null is stored as "", so getCreditText never returns null.
        this.creditText = creditText == null ? "" : creditText;
        this.credit = credit;
    }
}
