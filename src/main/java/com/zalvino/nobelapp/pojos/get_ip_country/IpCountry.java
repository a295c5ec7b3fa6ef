/*
 * Holds one country record that Gson fills from JSON, with each @SerializedName key setting the
 * matching field; the constructor and setters let code build or change a record directly. All five
 * values, including the EEA flag, are kept as raw strings, so any parsing or comparison of them
 * happens in the caller.
 */
package com.zalvino.nobelapp.pojos.get_ip_country;

import com.google.gson.annotations.SerializedName;

public class IpCountry {

    private static final String TAG = "IpCountry";

    // country name - String
    @SerializedName("name")
    private String name;

    // iso2 - String
    @SerializedName("iso2")
    private String iso2;

    // id - String
    @SerializedName("id")
    private String id;

    // recaptcha public key - String
    @SerializedName("androidRecaptchaPublicKey")
    private String recaptchaPublicKey;

    // EEA - String
    @SerializedName("EEA")
    private String EEA;


    /**
     * Parameter order differs from field order: id, name, key, iso2, EEA. All five are strings, so
     * the compiler would not catch a swapped pair.
     */
    public IpCountry(String id, String name, String recaptchaPublicKey, String iso2, String EEA) {
        this.id = id;
        this.name = name;
        this.recaptchaPublicKey = recaptchaPublicKey;
        this.iso2 = iso2;
        this.EEA = EEA;
    }

    public String getEEA() {
        return EEA;
    }

    public String getId() {
        return id;
    }

    public String getIso2() {
        return iso2;
    }

    public String getName() {
        return name;
    }

    public String getRecaptchaPublicKey() {
        return recaptchaPublicKey;
    }

    public void setEEA(String EEA) {
        this.EEA = EEA;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIso2(String iso2) {
        this.iso2 = iso2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecaptchaPublicKey(String recaptchaPublicKey) {
        this.recaptchaPublicKey = recaptchaPublicKey;
    }
}
