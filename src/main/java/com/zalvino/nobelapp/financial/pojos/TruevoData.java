/*
 * Describes a request as a url, an HTTP method and name/value parameters, filled by Gson through
 * the serialized names and passed around as a Parcelable. isMethodPost chooses how the parameters
 * travel. For a POST, getPostData form-encodes them into a byte body and the url is used as is.
 * For any other method, getUrlWithParams appends them to the url's query.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the url, method and parameters of a Truevo request.
 */
public class TruevoData implements Parcelable {

    public static final Creator<TruevoData> CREATOR = new Creator<TruevoData>() {
        @Override
        public TruevoData createFromParcel(Parcel in) {
            return new TruevoData(in);
        }

        @Override
        public TruevoData[] newArray(int size) {
            return new TruevoData[size];
        }
    };

    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private String method;
    @SerializedName("parameters")
    private List<Parameter> parameters;

    /**
     * Reads method before url, matching writeToParcel, then rebuilds the parameter list with
     * Parameter.CREATOR.
     */
    protected TruevoData(Parcel in) {
        method = in.readString();
        url = in.readString();
        parameters = in.createTypedArrayList(Parameter.CREATOR);
    }

    /**
     * Gson calls this no-argument constructor and then sets the annotated fields directly.
     */
    private TruevoData() {
        // Used in Gson
    }

    private void setMethod(String method) {
        this.method = method;
    }

    private void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * Example: parameters a=1 and b=2 give "?a=1&b=2" from Uri.Builder, which is sent as the bytes
     * of "a=1&b=2". appendQueryParameter percent-encodes names and values. A non-POST method or a
     * null or empty list yields an empty array.
     */
    public byte[] getPostData() {
        if (isMethodPost() && parameters != null && !parameters.isEmpty()) {
            Uri.Builder builder = new Uri.Builder();
            for (Parameter parameter : parameters) {
                builder.appendQueryParameter(parameter.name, parameter.value);
            }
            // drop the leading '?' of the encoded query
            return builder.toString().substring(1).getBytes();
        }
        return new byte[0];
    }

    public String getUrl() {
        return url;
    }

    /**
     * A POST carries the parameters in the body, so the url comes back without them. Otherwise
     * each parameter is appended after any query already in the url, so a url ending in p?x=0 with
     * a=1 becomes p?x=0&a=1.
     */
    public String getUrlWithParams() {
        if (isMethodPost()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                builder.appendQueryParameter(parameter.name, parameter.value);
            }
        }
        return builder.build().toString();
    }

    /**
     * The comparison is case-sensitive, so "post" or a null method counts as not POST.
     */
    public boolean isMethodPost() {
        return "POST".equals(method);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(url);
        dest.writeTypedList(parameters);
    }
}
