/*
 * Keeps the dynamic fields of one page and mirrors them into the Bundle that the PageHost stores
 * for pageIndex, so another instance for the same page can read them back. getFields lazily
 * restores the list from that Bundle, setFields writes it there and optionally notifies with 1021,
 * and replaceField swaps one entry and notifies with 1028.
 */
package com.zalvino.nobelapp.callbacks;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.flow.base.PageHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Object containing all dynamic fields of a page.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class DynamicFieldsModel extends FieldsValidationModel<DynamicFieldsModel> {
	private Map<String, Uri> uris;
	private int pageIndex;
	private PageHost pageHost;
	private int selectedIndex = -1;
	private ArrayList<DynamicField> fields;
	
	public DynamicFieldsModel(PageHost pageHost, int pageIndex) {
		this.pageHost = pageHost;
		this.pageIndex = pageIndex;
	}
	
	@Override
	public ArrayList<DynamicField> getFields() {
		// Once a non-null list has been read it is cached; while the host has no Bundle, each call
		// tries again.
		if (fields == null) {
			Bundle savedInstanceState = pageHost.getBundle(pageIndex);
			if (savedInstanceState != null) {
				// The list is keyed by the page index as text, e.g. page 3 uses "3", the same key
				// setFields and toBundle write.
				fields = savedInstanceState.getParcelableArrayList(String.valueOf(pageIndex));
			}
		}
		
		return fields;
	}
	
	@Override
	public void setFields(ArrayList<DynamicField> fields, boolean... shouldNotify) {
		//Saving provided fields data to the bundle:
		if (fields != null) {
			// A new Bundle is made when the host has none yet; a null list skips saving, so the
			// host keeps its old Bundle while the in-memory list becomes null.
			Bundle bundle = pageHost.getBundle(pageIndex);
			if (bundle == null) {
				bundle = new Bundle();
			}
			
			bundle.putParcelableArrayList(String.valueOf(pageIndex), fields);
			pageHost.saveBundle(pageIndex, bundle);
		}
		
		this.fields = fields;
		if (shouldNotify.length > 0 && shouldNotify[0]) {
			notifyObservers(1021);
		}
	}
	
	public void hideDependentFields() {
		for (DynamicField sourceField : fields) {
			// For each source field of app type 25 with an empty value, fields of app type 31
			// named by its template file field are hidden, along with every field whose value
			// equals their display group.
			if (sourceField.getAppType() == 25) {
				if (TextUtils.isEmpty(sourceField.getValue())) {
					for (DynamicField destinationField : fields) {
						if (destinationField.getAppType() == 31
								&& TextUtils.equals(sourceField.getTemplateFileField(),
								destinationField.getName())) {
							//Hiding dependent field:
							destinationField.setVisible(false);
							
							//Hiding fields whose value is the dependent field's group:
							String group = destinationField.getDisplayStyle().getGroup();
							for (DynamicField copyableField : fields) {
								if (group.equals(copyableField.getValue())) {
									copyableField.setVisible(false);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the fields data in the form of Bundle.
	 * @return The fields data in the form of Bundle.
	 */
	public Bundle toBundle() {
		if (fields == null) {
			return null;
		}
		
		// Unlike setFields, this puts the list into the host's Bundle without calling saveBundle,
		// and returns null when no fields are held.
		Bundle savedInstanceState = pageHost.getBundle(pageIndex);
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		
		savedInstanceState.putParcelableArrayList(String.valueOf(pageIndex), fields);
		
		return savedInstanceState;
	}
	
	public Map<String, Uri> getUris() {
		if (uris == null) {
			uris = new HashMap<>();
		}
		
		return uris;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public Uri getUri(String key) {
		return getUris().get(key);
	}
	
	public void putUri(String key, Uri uri) {
		getUris().put(key, uri);
	}
	
	public void setUris(Map<String, Uri> uris) {
		this.uris = uris;
	}
	
	public void replaceField(DynamicField field, int selectedIndex) {
		this.selectedIndex = selectedIndex;
		fields.set(selectedIndex, field);
		notifyObservers(1028);
	}
}
