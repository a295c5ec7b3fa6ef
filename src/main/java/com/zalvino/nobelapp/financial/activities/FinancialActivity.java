/*
 * Empty marker interface that both financial activities in this package implement; it adds no
 * members.
 */
package com.zalvino.nobelapp.financial.activities;

public interface FinancialActivity {
}
