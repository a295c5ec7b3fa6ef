/*
 * Turns a cash dispenser response into a list of PickupLocation objects, using the HTTP status to
 * decide whether to read the body at all. parse() sends 200 and 206 to parseLocations(), which
 * maps each element of "cashDispenserList" through Gson. A 204 or any other status gives null.
 */
package com.zalvino.nobelapp.financial.parser;

import com.google.gson.Gson;
import com.zalvino.nobelapp.financial.pojos.PickupLocation;
import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashDispenserParser {
	private JSONObject json;
	private int statusCode;

	public CashDispenserParser(JSONObject json, int statusCode) {
		this.json = json;
		this.statusCode = statusCode;
	}

	/**
	 * Each array element is turned back into a string and bound by Gson to PickupLocation, keeping
	 * array order. If "cashDispenserList" is absent, optJSONArray gives null and length() throws.
	 * That, or any binding error, is logged and gives null, never a partial list.
	 */
	private ArrayList<PickupLocation> parseLocations() {
		try {
			Gson gson = new Gson();
			ArrayList<PickupLocation> pickupList = new ArrayList<PickupLocation>();
			JSONArray cashDispenserArray = json.optJSONArray("cashDispenserList");
			for (int i = 0; i < cashDispenserArray.length(); i++) {
				pickupList.add(gson.fromJson(cashDispenserArray.getJSONObject(i).toString(), PickupLocation.class));
			}
			return pickupList;
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("parse countries err2: " + e.toString());
		}
		return null;
	}

	public ArrayList<PickupLocation> parse() {
		// 204 falls through to the final return, so callers get null both for an empty success and
		// for an unexpected status.
		if (HttpURLConnection.HTTP_NO_CONTENT == statusCode) {
			//Success, no data
		} else if (HttpURLConnection.HTTP_OK == statusCode) {
			return parseLocations();
		} else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
			return parseLocations();
		}
		return null;
	}
}
