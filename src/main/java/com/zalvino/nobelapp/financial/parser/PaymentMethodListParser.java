/*
 * Reads the "paymentMethodList" array of a response into a sorted list of strings, gated on the
 * HTTP status. Only 200 and 206 reach parseList(); every other code, including 204, gives null.
 */
package com.zalvino.nobelapp.financial.parser;

import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethodListParser {
	private JSONObject json;
	private double statusCode;

	public PaymentMethodListParser(JSONObject json, double statusCode) {
		this.json = json;
		this.statusCode = statusCode;
	}

	/**
	 * Entries are read with optString, so non-string values are stored as text. If the array is
	 * missing, length() throws and the catch returns null.
	 */
	private ArrayList<String> parseList(boolean partial) {
		try {
			ArrayList<String> paymentMethods = new ArrayList<String>();
			JSONArray array = json.optJSONArray("paymentMethodList");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				paymentMethods.add(array.optString(i));
			}
			// Natural String order is case-sensitive, so "Card" sorts before "bank" because
			// uppercase letters come first.
			Collections.sort(paymentMethods);
			return paymentMethods;
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("parse ParserPaymentMethod err2: " + e.toString());
		}
		return null;
	}

	public ArrayList<String> parse() {
		if (HttpURLConnection.HTTP_NO_CONTENT == statusCode) {
			//Success, no data
		} else if (HttpURLConnection.HTTP_OK == statusCode) {
			return parseList(false);
		} else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
			return parseList(true);
		}
		return null;
	}
}
