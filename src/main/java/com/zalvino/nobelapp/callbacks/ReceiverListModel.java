/*
 * Holds a list of receivers, the index of the chosen one and a selected id, and notifies observers
 * when the position or the list changes, but only if the caller passes true as the first optional
 * flag.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.ArrayList;

public class ReceiverListModel extends SimpleObservable<DynamicFieldsModel> {

	private int position;
	private ArrayList<Receiver> receivers;
	/**
	 * Starts at -1 and is changed only by setSelectedId, which never notifies observers.
	 */
	private int selectedId = -1;

	/**
	 * @return position (index) of selected receiver in current set of Receivers
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return set of Receiver values currently held
	 */
	public ArrayList<Receiver> getReceivers() {
		return receivers;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setPosition(int position, boolean... notifyChanges) {
		this.position = position;
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1007);
		}
	}

	public void setReceivers(ArrayList<Receiver> value, boolean... notifyChanges) {
		this.receivers = value;
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1026);
		}
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}
}
