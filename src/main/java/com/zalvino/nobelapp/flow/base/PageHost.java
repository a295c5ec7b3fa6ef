/*
 * Contract for the container hosting the flow's pages: per-position Bundle storage, which
 * DynamicFieldsModel reads and writes by page index, shared TransactionStorage, navigation,
 * loading and button state, and dynamic field lookup.
 */
package com.zalvino.nobelapp.flow.base;

import android.os.Bundle;

import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.pojos.DynamicField;

import java.util.ArrayList;

public interface PageHost {
	Bundle getBundle(int pos);
	void saveBundle(int pos, Bundle bundle);
	TransactionStorage getTransactionStorage();
	void setTransactionStorage(TransactionStorage transactionStorage);
	void setButtonsEnabled(boolean enabled);
	void showPage(int pos);
	void setLoading(boolean flag);
	void restoreState(Bundle state);
	void reset();
	ArrayList<DynamicField> getDynamicFields(int templateType, int templateSubtype);
}
