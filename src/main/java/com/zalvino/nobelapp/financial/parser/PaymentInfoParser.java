/*
 * Builds a PaymentInfo from a response whose "bankAccounts" and "creditCards" are JSON objects
 * keyed by id rather than arrays. parse() checks the HTTP status first. parseInfo() then walks
 * each object's keys and passes every value to BillingProfileParser's bankFromJson or
 * cardFromJson. Both lists are always set, so a readable 200 or 206 body gives a PaymentInfo whose
 * lists may be empty. A 204, any other status, or an exception gives null.
 */
package com.zalvino.nobelapp.financial.parser;

import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.financial.pojos.PaymentInfo;
import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class PaymentInfoParser {
	private JSONObject json;
	/**
	 * Held as a double; the int status constants are widened for the equality tests in parse().
	 */
	private double statusCode;

	public PaymentInfoParser(JSONObject json, double statusCode) {
		this.json = json;
		this.statusCode = statusCode;
	}

	private PaymentInfo parseInfo(boolean partial) {
		try {
			PaymentInfo paymentInfo = new PaymentInfo();

			ArrayList<Bank> banklist = new ArrayList<Bank>();
			ArrayList<Card> cardList = new ArrayList<Card>();

			// A missing or non-object "bankAccounts" is skipped and leaves the bank list empty.
			// List order follows the keys() iterator, not any field of the values.
			JSONObject bankObject = json.optJSONObject("bankAccounts");
			if (bankObject != null) {
				Iterator<String> keys = bankObject.keys();
				while (keys.hasNext()) {
					// optJSONObject returns null when a key's value is not an object, so the value
					// passed on may be null.
					Bank bank = BillingProfileParser.bankFromJson(bankObject.optJSONObject(keys.next()));
					banklist.add(bank);
				}
			}

			JSONObject cardObject = json.optJSONObject("creditCards");
			if (cardObject != null) {
				Iterator<String> keys = cardObject.keys();
				while (keys.hasNext()) {
					Card card = BillingProfileParser.cardFromJson(cardObject.optJSONObject(keys.next()));
					cardList.add(card);
				}
			}

			paymentInfo.setBankAccounts(banklist);
			paymentInfo.setCreditCards(cardList);
			return paymentInfo;
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("parse payment info get err2: " + e.toString());
		}
		return null;
	}

	/**
	 * 200 passes false and 206 passes true to parseInfo. 204 returns null, the same as an unknown
	 * status.
	 */
	public PaymentInfo parse() {
		if (HttpURLConnection.HTTP_NO_CONTENT == statusCode) {
			//Success, no data
		} else if (HttpURLConnection.HTTP_OK == statusCode) {
			return parseInfo(false);
		} else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
			return parseInfo(true);
		}
		return null;
	}
}
