/*
 * Observable model with no state or methods beyond its base class.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class DealHistoryModel extends SimpleObservable<DealHistoryModel> {
}
