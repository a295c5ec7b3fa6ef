/*
 * Wraps a list of app update records given at construction and picks out the first one whose type
 * is UPDATE, ignoring case.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.AppUpdateObj;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.List;

public class AppUpdateModel extends SimpleObservable<AppUpdateModel> {
	private List<AppUpdateObj> appUpdateObjList;

	public AppUpdateModel(List<AppUpdateObj> appUpdateObjList) {
		this.appUpdateObjList = appUpdateObjList;
	}

	public int getCount() {
		return appUpdateObjList != null ? appUpdateObjList.size() : 0;
	}

	/**
	 * Scans in list order and returns the first match, or null when no entry has that type.
	 */
	public AppUpdateObj getItem() {
		for (AppUpdateObj appUpdateObj : appUpdateObjList) {
			if ("UPDATE".equalsIgnoreCase(appUpdateObj.getType())) {
				return appUpdateObj;
			}
		}

		return null;
	}
}
