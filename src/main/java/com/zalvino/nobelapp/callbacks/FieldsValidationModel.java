/*
 * Base for observable models that validate a list of DynamicField objects, recording the first
 * invalid position and the positions that carry an invalid message, notifying with 1001 and
 * returning true when any field is invalid.
 */
package com.zalvino.nobelapp.callbacks;

import android.text.TextUtils;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.Validation;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.ArrayList;
import java.util.List;

public abstract class FieldsValidationModel<T> extends SimpleObservable<T> {
	private int firstInvalidIndex = -1;
	private List<Integer> invalidIndexes;
	
	public abstract ArrayList<DynamicField> getFields();
	public abstract void setFields(ArrayList<DynamicField> fields, boolean... shouldNotify);
	public List<Integer> getInvalidIndexes() {
		return invalidIndexes;
	}
	public int getFirstInvalidIndex() {
		return firstInvalidIndex;
	}
	public void setFirstInvalidIndex(int firstInvalidIndex) {
		this.firstInvalidIndex = firstInvalidIndex;
		notifyObservers(1001);
	}
	public boolean validateFields(ArrayList<DynamicField> fields) {
		if (fields == null) {
			return false;
		}
		
		int fieldsCount = fields.size();
		// Results are reset on each run so they never mix with an earlier call; a null list
		// returns false before this reset.
		firstInvalidIndex = -1;
		invalidIndexes = null;
		
		for (int i = 0; i < fieldsCount; i++) {
			DynamicField field = fields.get(i);
			FloatLabelTextView.MODE mode = field.validate();
			Validation validation = field.getValidationOrCreate();
			
			if (firstInvalidIndex == -1 && mode == FloatLabelTextView.MODE.INVALID) {
				firstInvalidIndex = i;
			}
			
			// An invalid field is listed only when it has a non-empty invalid message, e.g.
			// invalid fields at 2 and 5 where only 5 has a message give firstInvalidIndex 2 and
			// invalidIndexes [5].
			if (mode == FloatLabelTextView.MODE.INVALID && !TextUtils.isEmpty(validation.getInvalidMessage())) {
				if (invalidIndexes == null) {
					invalidIndexes = new ArrayList<>();
				}
				
				invalidIndexes.add(i);
			}
		}
		
		if (firstInvalidIndex != -1) {
			notifyObservers(1001);
			return true;
		}
		
		return false;
	}
}
