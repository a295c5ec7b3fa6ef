package com.zalvino.nobelapp.financial.pojos;

import java.util.ArrayList;

/**
 * The user's saved payment methods: bank accounts and credit cards.
 */
public class PaymentInfo {

    private ArrayList<Bank> bankAccounts = new ArrayList<>();
    private ArrayList<Card> creditCards = new ArrayList<>();

    public ArrayList<Bank> getBankAccounts() {
        return bankAccounts;
    }

    public ArrayList<Card> getCreditCards() {
        return creditCards;
    }

    public boolean isBankListEmpty() {
        return bankAccounts == null || bankAccounts.isEmpty();
    }

    public boolean isCardListEmpty() {
        return creditCards == null || creditCards.isEmpty();
    }

    public void setBankAccounts(ArrayList<Bank> bankAccounts) {
        this.bankAccounts = bankAccounts;
    }

    public void setCreditCards(ArrayList<Card> creditCards) {
        this.creditCards = creditCards;
    }
}
