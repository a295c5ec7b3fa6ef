/*
 * Carries the rules a form input must meet: a regex pattern, a required flag, text length bounds,
 * value bounds kept as strings, and a message to show when input fails. Instances come from Gson
 * through the serialized names, from the nested Builder, or from a Parcel. writeToParcel and the
 * Parcel constructor keep one field order.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Provides information for input validation.
 */
public class Validation implements Parcelable {

    @SerializedName("pattern")
    private String pattern;
    @SerializedName("invalidMessage")
    private String invalidMessage;
    @SerializedName("required")
    private boolean required;
    @SerializedName("minValue")
    private String minValue;
    /**
     * Value bounds are kept as strings; this class does no parsing or comparison of them.
     */
    @SerializedName("maxValue")
    private String maxValue;
    /**
     * Because the class has a no-argument constructor, Gson keeps these defaults of 1 and 255 when
     * the JSON omits minLength or maxLength.
     */
    @SerializedName("minLength")
    private int minLength = 1;
    @SerializedName("maxLength")
    private int maxLength = 255;

    public static final Creator<Validation> CREATOR = new Creator<Validation>() {
        @Override
        public Validation createFromParcel(Parcel in) {
            return new Validation(in);
        }

        @Override
        public Validation[] newArray(int size) {
            return new Validation[size];
        }
    };

    public Validation() {
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pattern);
        dest.writeString(invalidMessage);
        dest.writeString(minValue);
        dest.writeString(maxValue);
        // required is stored as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
    }

    /**
     * Reads in writeToParcel's order: pattern, message, min and max value, the required byte, then
     * min and max length.
     */
    protected Validation(Parcel in) {
        pattern = in.readString();
        invalidMessage = in.readString();
        minValue = in.readString();
        maxValue = in.readString();
        required = in.readByte() != 0;
        minLength = in.readInt();
        maxLength = in.readInt();
    }

    /**
     * Wraps one Validation created up front; each setter changes it and returns the builder for
     * chaining. Only the length bounds, pattern and required flag can be set here. The message and
     * value bounds stay null, and unset lengths keep 1 and 255.
     */
    public static class Builder {
        private Validation validation = new Validation();

        /**
         * Returns the same instance each time, so setter calls after build also change validations
         * already handed out.
         */
        public Validation build() {
            return validation;
        }

        public Validation.Builder setMaxLength(int maxLength) {
            validation.setMaxLength(maxLength);
            return this;
        }

        public Validation.Builder setMinLength(int minLength) {
            validation.setMinLength(minLength);
            return this;
        }

        public Validation.Builder setPattern(String regex) {
            validation.setPattern(regex);
            return this;
        }

        public Validation.Builder setRequired(boolean required) {
            validation.setRequired(required);
            return this;
        }
    }

}
