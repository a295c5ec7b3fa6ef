/*
 * Holds an account's auto-recharge settings, which Gson fills from JSON, which are stored as a
 * database row, and which pass between Android components as a Parcelable. Amount and threshold
 * use -1 to mean "not set", and a null enabled means the flag was absent. createContentValues
 * writes only the fields that are set. createFromCursor turns a missing or blank column back into
 * -1 or false. writeToParcel and the Parcel constructor must read and write the fields in the same
 * order.
 */
package com.zalvino.nobelapp.pojos.get_account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

public class Autorecharge implements Parcelable {

	@SerializedName("amount")
	private int amount = -1;
	@SerializedName("enabled")
	private Boolean enabled;
	@SerializedName("currency")
	private String currency;
	@SerializedName("threshold")
	private int threshold = -1;
	@SerializedName("destination")
	private String destination;

	/**
	 * Returns null for null input and otherwise builds a row holding only the fields that are set.
	 * Example: amount 10, enabled null, threshold -1 and blank currency and destination give a row
	 * with only "amount"=10. A set enabled is stored as 1 or 0.
	 */
	public static ContentValues createContentValues(Autorecharge input) {
		if (input == null) return null;
		ContentValues cv = new ContentValues();
		if (input.getAmount() != -1) {
			cv.put("amount", input.getAmount());
		}
		if (input.enabled != null) {
			cv.put("enabled", input.isEnabled() ? 1 : 0);
		}
		if (!AppUtils.isBlank(input.getCurrency())) {
			cv.put("currency", input.getCurrency());
		}
		if (input.getThreshold() != -1) {
			cv.put("threshold", input.getThreshold());
		}
		if (!AppUtils.isBlank(input.getDestination())) {
			cv.put("destination", input.getDestination());
		}

		return cv;
	}

	/**
	 * A column counts as absent when getColumnIndex returns a negative index or its text is blank.
	 * Amount and threshold then become -1 and enabled becomes false, so a null enabled saved
	 * earlier reads back as false, not null. Example: an "enabled" value of "1" becomes true.
	 */
	public static Autorecharge createFromCursor(Cursor cursor) {
		if (cursor == null) return null;
		Autorecharge recharge = new Autorecharge();
		int index = cursor.getColumnIndex("amount");
		if (index >= 0 && !AppUtils.isBlank(cursor.getString(index))) {
			recharge.setAmount(cursor.getInt(index));
		} else {
			recharge.setAmount(-1);
		}
		index = cursor.getColumnIndex("enabled");
		if (index >= 0 && !AppUtils.isBlank(cursor.getString(index))) {
			recharge.setEnabled(cursor.getInt(index) == 1);
		} else {
			recharge.setEnabled(false);
		}
		index = cursor.getColumnIndex("currency");
		if (index >= 0 && !AppUtils.isBlank(cursor.getString(index))) {
			recharge.setCurrency(cursor.getString(index));
		}
		index = cursor.getColumnIndex("threshold");
		if (index >= 0 && !AppUtils.isBlank(cursor.getString(index))) {
			recharge.setThreshold(cursor.getInt(index));
		} else {
			recharge.setThreshold(-1);
		}
		index = cursor.getColumnIndex("destination");
		if (index >= 0 && !AppUtils.isBlank(cursor.getString(index))) {
			recharge.setDestination(cursor.getString(index));
		}

		return recharge;
	}

	public int getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDestination() {
		return destination;
	}

	public int getThreshold() {
		return threshold;
	}

	public boolean isEnabled() {
		// Treats a missing flag as disabled.
		return enabled == null ? false : enabled;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor. Enabled goes as an int through
		// isEnabled, so a null flag arrives as false.
		dest.writeInt(this.amount);
		dest.writeInt(isEnabled() ? 1 : 0);
		dest.writeString(this.currency);
		dest.writeInt(this.threshold);
		dest.writeString(this.destination);
	}

	public Autorecharge(int amount, boolean enabled, String currency, int threshold, String destination) {
		this.amount = amount;
		this.enabled = enabled;
		this.currency = currency;
		this.threshold = threshold;
		this.destination = destination;
	}

	/**
	 * Both ints start at the -1 "not set" value; enabled stays null.
	 */
	public Autorecharge() {
		this.amount = -1;
		this.threshold = -1;
	}

	private Autorecharge(Parcel in) {
		this.amount = in.readInt();
		// Only a 1 gives true, which matches the 1 or 0 that writeToParcel wrote.
		this.enabled = in.readInt() == 1 ? true : false;
		this.currency = in.readString();
		this.threshold = in.readInt();
		this.destination = in.readString();
	}

	public static final Creator<Autorecharge> CREATOR = new Creator<Autorecharge>() {
		@Override
		public Autorecharge createFromParcel(Parcel source) {
			return new Autorecharge(source);
		}

		@Override
		public Autorecharge[] newArray(int size) {
			return new Autorecharge[size];
		}
	};
}
