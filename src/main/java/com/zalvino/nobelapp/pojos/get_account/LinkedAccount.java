/*
 * Holds a linked account that Gson fills from JSON, that is stored as a database row, and that
 * passes between components as a Parcelable. Password and isMasterAccount are transient, so Gson
 * skips them, and createContentValues does not store them either. Both still travel through the
 * Parcel. The product list is not stored in the row, but it goes through the Parcel as a JSON
 * string. The address is saved to the row as JSON text and is parcelled as a nested Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zalvino.nobelapp.pojos.get_account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.pojos.AbstractAccount;
import com.zalvino.nobelapp.pojos.AccountAddress;
import com.zalvino.nobelapp.util.AppUtils;

import java.util.List;

public class LinkedAccount extends AbstractAccount implements Parcelable {
	private static final String TAG = LinkedAccount.class.getSimpleName();
	@SerializedName("company")
	private String company;
	@SerializedName("currency")
	private String currency;
	/**
	 * Transient, so it is left out of Gson JSON; it is filled only through setPassword or a
	 * Parcel.
	 */
	private transient String password;
	@SerializedName("hasBillingProfiles")
	private boolean hasBillingProfile;
	@SerializedName("address")
	private AccountAddress address;
	@SerializedName("username")
	private String username;
	@SerializedName("phoneNumber")
	private String phoneNumber;
	/**
	 * Transient like password, so it is set only by setIsMasterAccount or read back from a Parcel.
	 */
	private transient boolean isMasterAccount;
	/**
	 * Has no SerializedName, so Gson maps it to a JSON key spelled exactly "unique_key".
	 */
	private String unique_key;
	/**
	 * Not written by createContentValues; only the Parcel carries it, as JSON.
	 */
	private List<NobelProduct> nobelProduct;

	@SerializedName("account")
	private String account;

	/**
	 * The account is used directly, so it must not be null. Blank strings are left out, while the
	 * address becomes a JSON string. hasBillingProfile is always written, as the text "1" or "0".
	 * Products, password and the master flag are not stored.
	 */
	public static ContentValues createContentValues(LinkedAccount account) {
		ContentValues cv = new ContentValues();
		if (!AppUtils.isBlank(account.getUniqueKey())) {
			cv.put("unique_key", account.getUniqueKey());
		}
		if (!AppUtils.isBlank(account.getCompany())) {
			cv.put("company", account.getCompany());
		}
		if (!AppUtils.isBlank(account.getCurrency())) {
			cv.put("currency", account.getCurrency());
		}
		if (!AppUtils.isBlank(account.getUsername())) {
			cv.put("username", account.getUsername());
		}
		if (!AppUtils.isBlank(account.getPhoneNumber())) {
			cv.put("phoneNumber", account.getPhoneNumber());
		}
		if (!AppUtils.isBlank(account.getAccount())) {
			cv.put("account", account.getAccount());
		}
		if (account.getAddress() != null) {
			cv.put("address", new Gson().toJson(account.getAddress()));
		}
		cv.put("hasBillingProfile", account.hasBillingProfile() ? "1" : "0");
		return cv;
	}

	/**
	 * Returns null for a null cursor. A column missing from the cursor leaves that field at its
	 * default.
	 */
	public static LinkedAccount createFromCursor(Cursor cursor) {
		if (cursor == null) return null;
		Gson gson = new Gson();
		LinkedAccount account = new LinkedAccount();
		int index = cursor.getColumnIndex("unique_key");
		if (index >= 0) {
			account.setUniqueKey(cursor.getString(index));
		}
		index = cursor.getColumnIndex("company");
		if (index >= 0) {
			account.setCompany(cursor.getString(index));
		}
		index = cursor.getColumnIndex("currency");
		if (index >= 0) {
			account.setCurrency(cursor.getString(index));
		}
		index = cursor.getColumnIndex("username");
		if (index >= 0) {
			account.setUsername(cursor.getString(index));
		}
		index = cursor.getColumnIndex("hasBillingProfile");
		if (index >= 0) {
			// The profile flag is true only for the exact text "1" that createContentValues
			// writes; anything else, empty included, gives false.
			account.setHasBillingProfile(!TextUtils.isEmpty(cursor.getString(index)) && cursor.getString(index).equals("1"));
		}
		index = cursor.getColumnIndex("address");
		if (index >= 0) {
			// Rebuilds the address from the JSON text stored by createContentValues.
			account.setAddress(gson.fromJson(cursor.getString(index), AccountAddress.class));
		}
		index = cursor.getColumnIndex("phoneNumber");
		if (index >= 0) {
			account.setPhoneNumber(cursor.getString(index));
		}
		index = cursor.getColumnIndex("account");
		if (index >= 0) {
			account.setAccount(cursor.getString(index));
		}

		return account;
	}

	@Override
	public String getAccount() {
		return account;
	}

	public AccountAddress getAddress() {
		return address;
	}

	@Override
	public String getCompany() {
		return company;
	}

	/**
	 * Maps the company codes EP and NC to display names, ignoring case, so "ep" matches EP. Any
	 * other value, null included, is returned unchanged.
	 */
	public String getCompanyName() {
		if ("EP".equalsIgnoreCase(company))
			return "AcmeCalling";
		else if ("NC".equalsIgnoreCase(company)) {
			return "ExampleTel";
		} else
			return company;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public String getFormattedAddress() {
		// Returns null when there is no address; otherwise the address formats itself.
		return getAddress() != null ? getAddress().getFormattedAddress() : null;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public List<NobelProduct> getProducts() {
		return nobelProduct;
	}

	public String getUniqueKey() {
		return unique_key;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public boolean hasBillingProfile() {
		return hasBillingProfile;
	}

	@Override
	public boolean isMasterAccount() {
		return isMasterAccount;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAddress(AccountAddress address) {
		this.address = address;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setHasBillingProfile(boolean hasBillingProfile) {
		this.hasBillingProfile = hasBillingProfile;
	}

	@Override
	public void setIsMasterAccount(boolean isMasterAccount) {
		this.isMasterAccount = isMasterAccount;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setProducts(List<NobelProduct> nobelProduct) {
		this.nobelProduct = nobelProduct;
	}

	public void setUniqueKey(String unique_key) {
		this.unique_key = unique_key;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		return "LinkedAccount{" +
				"company='" + company + '\'' +
				", username='" + username + '\'' +
				", account='" + account + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans go as single bytes, and the product list goes as Gson JSON. The Parcel
		// constructor reads all of them back in this same order.
		dest.writeString(this.unique_key);
		dest.writeString(this.company);
		dest.writeString(this.currency);
		dest.writeString(this.username);
		dest.writeByte(this.hasBillingProfile ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.address, flags);
		dest.writeString(this.phoneNumber);
		dest.writeByte(this.isMasterAccount ? (byte) 1 : (byte) 0);
		dest.writeString(this.password);
		dest.writeString(this.account);
		dest.writeString(new Gson().toJson(this.nobelProduct));
	}

	/**
	 * Sets only the key, company, currency and username; every other field keeps its default.
	 */
	public LinkedAccount(String unique_key, String company, String currency, List<String> products, String username) {
		this.unique_key = unique_key;
		this.company = company;
		this.currency = currency;
		this.username = username;
	}

	/**
	 * Sets the four string fields to null, the same as their defaults.
	 */
	public LinkedAccount() {
		this.unique_key = null;
		this.company = null;
		this.currency = null;
		this.username = null;
	}

	private LinkedAccount(Parcel in) {
		this.unique_key = in.readString();
		this.company = in.readString();
		this.currency = in.readString();
		this.username = in.readString();
		this.hasBillingProfile = in.readByte() != 0;
		// The AccountAddress class loader is needed to create the nested parcelled address.
		this.address = in.readParcelable(AccountAddress.class.getClassLoader());
		this.phoneNumber = in.readString();
		this.isMasterAccount = in.readByte() != 0;
		this.password = in.readString();
		this.account = in.readString();
		// The TypeToken keeps the generic type, so Gson builds NobelProduct elements instead of
		// generic maps.
		this.nobelProduct = new Gson().fromJson(in.readString(), new TypeToken<List<NobelProduct>>() {}.getType());
	}

	public static final Creator<LinkedAccount> CREATOR = new Creator<LinkedAccount>() {
		@Override
		public LinkedAccount createFromParcel(Parcel source) {
			return new LinkedAccount(source);
		}

		@Override
		public LinkedAccount[] newArray(int size) {
			return new LinkedAccount[size];
		}
	};
}
