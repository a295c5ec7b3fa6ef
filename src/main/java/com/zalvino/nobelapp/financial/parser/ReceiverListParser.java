/*
 * Converts the "receiverList" array into Receiver objects. As a side effect it replaces the
 * receivers cached in FinancialDatabase with that list.
 */
package com.zalvino.nobelapp.financial.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.financial.pojos.Receiver;

import java.util.ArrayList;

public class ReceiverListParser {
	private JsonObject json;

	public ReceiverListParser(JsonObject json) {
		this.json = json;
	}

	/**
	 * An absent key makes getAsJsonArray return null, and null is returned without touching the
	 * database. Otherwise the table is cleared before the insert, so the stored set mirrors this
	 * response. An empty array leaves the table empty. Exceptions are printed and give null.
	 */
	public ArrayList<Receiver> parse() {
		try {
			JsonArray array = json.getAsJsonArray("receiverList");
			if (array != null) {
				Gson gson = new Gson();
				ArrayList<Receiver> list = new ArrayList<Receiver>();
				for (int i = 0; i < array.size(); i++) {
					list.add(gson.fromJson(array.get(i)
							.getAsJsonObject().toString(),
							Receiver.class));
				}
				FinancialDatabase.getInstance().clearTable("receivers");
				if (list.size() > 0)
					FinancialDatabase.getInstance().insertReceivers(list);
				return list;
			} else
				return null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
