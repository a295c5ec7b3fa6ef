/*
 * Describes one form field loaded by Gson from JSON, together with its runtime state: the entered
 * value, selected option, mode, upload status and visibility. The field can also be built in code
 * through Builder and passed between Android components as a Parcelable. validate() checks the
 * value, or for file fields the upload status, and stores the result in mode. validateFields runs
 * that check over a list and stops at the first failure. The resulting mode and upload status then
 * decide which message getErrorMsg returns. Placeholder, success message and date text are
 * formatted on first request and cached.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.formatting.DateUtils2;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DynamicField implements Parcelable, Comparable<DynamicField> {

    /**
     * Rebuilds a field through the Parcel constructor, so its read order must mirror
     * writeToParcel.
     */
    public static final Creator<DynamicField> CREATOR = new Creator<DynamicField>() {
        @Override
        public DynamicField createFromParcel(final Parcel parcel) {
            return new DynamicField(parcel);
        }

        @Override
        public DynamicField[] newArray(final int size) {
            return new DynamicField[size];
        }
    };
    @SerializedName("label")
    private String label;
    @SerializedName("name")
    private String name;
    @SerializedName("placeholder")
    private String placeholder;
    @SerializedName("validation")
    private Validation validation;
    @SerializedName("displayStyle")
    private DisplayStyle displayStyle;
    @SerializedName("tooltip")
    private String tooltip;
    @SerializedName("fileUploadSuccessMessage")
    private String fileUploadSuccessMessage;
    @SerializedName("appType")
    private int appType;
    @SerializedName("wsPath")
    private String wsPath;
    @SerializedName("templateFileField")
    private String templateFileField;
    @SerializedName("disableIfChecked")
    private List<String> disableIfChecked;
    /**
     * Gson skips transient fields by default, so these hold only client-side state; writeToParcel
     * still writes all of them except formattedDate.
     */
    private transient ArrayList<PojoNameValue> options = new ArrayList<>();
    private transient String value = "";
    private transient String errorMsg;
    private transient boolean isVisible = true;
    private transient boolean isEnabled = true;
    private transient PojoNameValue selectedOption;
    private transient FloatLabelTextView.MODE mode = FloatLabelTextView.MODE.UNSET;
    private transient UploadStatus uploadStatus = UploadStatus.NEW;
    /**
     * These two caches are filled on first use by their getters and are never parceled, so a copy
     * read from a Parcel computes them again.
     */
    private String formattedPlaceholder;
    private String formattedSuccessMessage;
    private transient String formattedDate;

    public DynamicField() {
    }

    /**
     * Returns true if the fields contain the given type
     */
    public static boolean containsType(ArrayList<DynamicField> fields, int typeToCheck) {
        if (fields != null) {
            int fieldCount = fields.size();
            for (int index = 0; index < fieldCount; ++index) {
                int typeFromField = fields.get(index).getAppType();
                if (typeToCheck == typeFromField) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("ResourceType")
    private String formatHtmlTags(String htmlString) {
        if (AppUtils.isBlank(htmlString)) {
            return "";
        } else {
            htmlString = htmlString.replace("<u>",
                    "<u><font color='#" + AppUtils.getStringResource(R.color.gen_orange).substring(2)
                            + "'>");
            htmlString = htmlString.replace("</u>", "</font></u>");
            return htmlString;
        }
    }

    private boolean isAppTypeFile() {
        return (appType == 30 || appType == -18);
    }

    /**
     * Iterates over the fields and calls {@link DynamicField#validate()} on each one.  If any of them
     * are invalid, it is marked as {@link FloatLabelTextView.MODE#INVALID} and the
     * index is returned.
     *
     * @return the index of the first invalid field, or -1 if all are valid
     */
    public static int validateFields(ArrayList<DynamicField> fields) {
        if (fields != null) {
            int fieldCount = fields.size();
            for (int i = 0; i < fieldCount; ++i) {
                DynamicField field = fields.get(i);
                // If the field is invalid, set the mode to INVALID
                if (field.validate() == FloatLabelTextView.MODE.INVALID) {
                    field.setMode(FloatLabelTextView.MODE.INVALID);
                    // Field is invalid
                    return i;
                }
            }
        }
        // All fields are valid
        return -1;
    }

    public int getAppType() {
        return appType;
    }

    public List<String> getDisableIfChecked() {
        return disableIfChecked;
    }

    public DisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    public String getErrorMsg() {
        // The validation's invalid message takes priority only when a pattern and a message are
        // both set and uploadStatus is FAILED. validate() sets that status on a pattern mismatch
        // or on a missing required upload.
        if (validation != null && !AppUtils.isBlank(validation.getPattern()) && !AppUtils.isBlank(
                validation.getInvalidMessage()) &&
                uploadStatus == UploadStatus.FAILED) {
            return validation.getInvalidMessage();
        } else if (AppUtils.isBlank(errorMsg) && !AppUtils.isBlank(label)) {
            return AppUtils.getFormattedString(R.string.financial_invalid_general,
                    label.toLowerCase(Locale.ENGLISH));
        }
        return errorMsg;
    }

    public String getFileUploadSuccessMessage() {
        return fileUploadSuccessMessage;
    }

    /**
     * Returns the value formatted as a date, caching the result
     *
     * @return value
     */
    public String getFormattedDate() {
        // A blank value is returned unchanged and is not cached.
        if (AppUtils.isBlank(value)) {
            return value;
        } else {
            // Once formatted, the cached text is returned on later calls without reading value
            // again. initFormattedDate can also preset it from a Date.
            if (formattedDate == null) {
                formattedDate = DateUtils2.formatIsoDate(value);
            }
            return formattedDate;
        }
    }

    public String getFormattedPlaceholder() {
        if (formattedPlaceholder == null) {
            formattedPlaceholder = formatHtmlTags(placeholder);
        }
        return formattedPlaceholder;
    }

    public String getFormattedSuccessMessage() {
        if (formattedSuccessMessage == null) {
            formattedSuccessMessage = formatHtmlTags(fileUploadSuccessMessage);
        }
        return formattedSuccessMessage;
    }

    public String getLabel() {
        return label;
    }

    public FloatLabelTextView.MODE getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PojoNameValue> getOptions() {
        return options;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public PojoNameValue getSelectedOption() {
        return selectedOption;
    }

    public String getTemplateFileField() {
        return templateFileField;
    }

    public String getTooltip() {
        return tooltip;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public Validation getValidation() {
        return validation;
    }

    public Validation getValidationOrCreate() {
        // Stores the new Validation, so after this call getValidation no longer returns null.
        // validate() and writeToParcel both rely on this.
        if (validation == null) {
            validation = new Validation();
        }
        return validation;
    }

    public String getValue() {
        return value;
    }

    public String getWsPath() {
        return wsPath;
    }

    public void initFormattedDate(Date date) {
        formattedDate = DateUtils2.formatLocalDate(date);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isFocusable() {
        // Only these appType values report focusable; all others return false.
        return (appType == -15 ||
                appType == -11 ||
                appType == 0 ||
                appType == 3 ||
                appType == 4 ||
                appType == 7 ||
                appType == 8);
    }

    public boolean isValid() {
        return mode == FloatLabelTextView.MODE.VALID;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setAppType(final int appType) {
        this.appType = appType;
    }

    public void setDisplayStyle(DisplayStyle displayStyle) {
        this.displayStyle = displayStyle;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFileUploadSuccessMessage(String fileUploadSuccessMessage) {
        this.fileUploadSuccessMessage = fileUploadSuccessMessage;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMode(final FloatLabelTextView.MODE mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(ArrayList<PojoNameValue> options) {
        this.options = options;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setSelectedOption(PojoNameValue selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void setTemplateFileField(String templateFileField) {
        this.templateFileField = templateFileField;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setValidation(final Validation validation) {
        this.validation = validation;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setVisible(final boolean visible) {
        isVisible = visible;
    }

    public void setWsPath(String wsPath) {
        this.wsPath = wsPath;
    }

    @Override
    public String toString() {
        return "DynamicField{" +
                "label='" + label + '\'' +
                ", name='" + name + '\'' +
                ", placeholder='" + placeholder + '\'' +
                ", validation=" + validation +
                ", displayStyle=" + displayStyle +
                ", tooltip='" + tooltip + '\'' +
                ", fileUploadSuccessMessage='" + fileUploadSuccessMessage + '\'' +
                ", appType=" + appType +
                ", wsPath='" + wsPath + '\'' +
                ", templateFileField='" + templateFileField + '\'' +
                ", disableIfChecked=" + disableIfChecked +
                ", options=" + options +
                ", value='" + value + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", isVisible=" + isVisible +
                ", isEnabled=" + isEnabled +
                ", selectedOption=" + selectedOption +
                ", mode=" + mode +
                ", uploadStatus=" + uploadStatus +
                ", formattedPlaceholder='" + formattedPlaceholder + '\'' +
                ", formattedSuccessMessage='" + formattedSuccessMessage + '\'' +
                '}';
    }

    /**
     * Validates the value (or the upload status, for file fields) against the validation object
     * and stores the resulting mode. A blank value of a field that is not required is
     * {@link FloatLabelTextView.MODE#VALID}.
     */
    public FloatLabelTextView.MODE validate() {
        // Disabled fields are never validated; they are reset to UNSET, so validateFields never
        // counts them as invalid.
        if (!isEnabled) {
            return (mode = FloatLabelTextView.MODE.UNSET);
        }
        Validation validation = getValidationOrCreate();
        boolean required = validation.isRequired();
        boolean isValid = true;
        // Check if the field is file-type
        if (isAppTypeFile()) {
            // For file fields only the upload status counts. A required field that is not UPLOADED
            // is marked FAILED, which makes getErrorMsg show the validation message if one is set.
            // An optional field without an upload stays UNSET rather than becoming INVALID.
            if (required) {
                isValid = (uploadStatus == UploadStatus.UPLOADED);
                if (!isValid) {
                    uploadStatus = UploadStatus.FAILED;
                }
                mode = isValid ? FloatLabelTextView.MODE.VALID : FloatLabelTextView.MODE.INVALID;
            } else {
                mode = uploadStatus == UploadStatus.UPLOADED
                        ? FloatLabelTextView.MODE.VALID
                        : FloatLabelTextView.MODE.UNSET;
            }
            return mode;
        } else if (appType == 31 ||
                appType == -14 ||
                appType == -4 ||
                appType == -3 ||
                appType == -2) {
            // These are always valid
            return (mode = FloatLabelTextView.MODE.VALID);
        }
        // A blank value is stored as an empty string, so the trim below and later getValue calls
        // see "" instead of blank content.
        if (AppUtils.isBlank(value)) {
            value = "";
        }
        String trimmedValue = value.trim();
        int valueLength = trimmedValue.length();
        // An optional field left empty passes before the length and pattern checks, even when
        // minLength is above zero.
        if (valueLength == 0 && !required) {
            return (mode = FloatLabelTextView.MODE.VALID);
        }
        String pattern = validation.getPattern();
        int minLength = validation.getMinLength();
        int maxLength = validation.getMaxLength();
        // Both bounds are inclusive and apply to the trimmed value. For example, with min 2 and
        // max 10 the value "  abc " trims to "abc", whose length 3 passes; a single "a" fails.
        isValid = (valueLength >= minLength && valueLength <= maxLength);
        if (!AppUtils.isBlank(pattern)) {
            // Some types are normalized before being matched
            String valueToMatch = (appType == 3 || appType == 8)
                    ? PhoneNumbers.digitsOnly(trimmedValue)
                    : trimmedValue;
            // matches() requires the whole string to fit the pattern. The pattern is compiled on
            // every call, and a malformed pattern throws PatternSyntaxException here.
            boolean isMatched = Pattern.compile(pattern).matcher(valueToMatch).matches();
            // A match resets uploadStatus to NEW and a mismatch sets FAILED, which getErrorMsg
            // uses to choose the validation message.
            uploadStatus = isMatched ? UploadStatus.NEW : UploadStatus.FAILED;
            isValid = isValid && isMatched;
        }
        mode = isValid ? FloatLabelTextView.MODE.VALID : FloatLabelTextView.MODE.INVALID;
        return mode;
    }

    public static class Builder {
        /**
         * The builder writes into a single instance, and build() returns that same object. Setter
         * calls made after build() therefore change the field already returned.
         */
        private DynamicField field;

        public Builder() {
            this.field = new DynamicField();
        }

        public DynamicField build() {
            return field;
        }

        public Builder setAppType(final int appType) {
            field.setAppType(appType);
            return this;
        }

        public Builder setEnabled(final boolean isEnabled) {
            field.setEnabled(isEnabled);
            return this;
        }

        public Builder setError(final String error) {
            field.setErrorMsg(error);
            return this;
        }

        public Builder setLabel(final String label) {
            field.setLabel(label);
            return this;
        }

        public Builder setLabelRes(final int labelRes) {
            field.setLabel(AppUtils.getStringResource(labelRes));
            return this;
        }

        public Builder setName(final String name) {
            field.setName(name);
            return this;
        }

        public Builder setOptions(final ArrayList<PojoNameValue> options) {
            field.setOptions(options);
            return this;
        }

        public Builder setPlaceholder(final String placeholder) {
            field.setPlaceholder(placeholder);
            return this;
        }

        public Builder setPlaceholderRes(final int placeholderRes) {
            field.setPlaceholder(AppUtils.getStringResource(placeholderRes));
            return this;
        }

        public Builder setValidation(final Validation validation) {
            field.setValidation(validation);
            return this;
        }

        public Builder setValue(final String value) {
            field.setValue(value);
            return this;
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Null mode, options and disableIfChecked are replaced on the field itself before writing,
        // so the reader always gets non-null values for them.
        if (mode == null) {
            mode = FloatLabelTextView.MODE.UNSET;
        }
        if (options == null) {
            options = new ArrayList<>();
        }
        if (disableIfChecked == null) {
            disableIfChecked = new ArrayList<>();
        }
        // The write order must match the Parcel constructor read by read; adding a field means
        // adding it at the same position in both.
        dest.writeSerializable(mode);
        dest.writeString(label);
        dest.writeString(name);
        dest.writeString(placeholder);
        dest.writeInt(appType);
        dest.writeString(value);
        dest.writeParcelable(selectedOption, flags);
        dest.writeString(errorMsg);
        dest.writeParcelable(displayStyle, flags);
        // Writes a created Validation when none exists, so a field read back from a Parcel always
        // has a validation object.
        dest.writeParcelable(getValidationOrCreate(), flags);
        dest.writeSerializable(uploadStatus);
        dest.writeList(options);
        dest.writeString(tooltip);
        dest.writeString(fileUploadSuccessMessage);
        dest.writeString(wsPath);
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeString(templateFileField);
        dest.writeStringList(disableIfChecked);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(final DynamicField other) {
        int thisIndex = 0;
        int otherIndex = 0;
        // Orders fields by their display style index; if either side has no display style, the two
        // compare as equal. For example, indexes 5 and 2 give 3, so this field sorts after the
        // other.
        if (other.displayStyle != null && displayStyle != null) {
            thisIndex = displayStyle.getIndex();
            otherIndex = other.displayStyle.getIndex();
        }
        return thisIndex - otherIndex;
    }

    protected DynamicField(final Parcel in) {
        // Field initializers have already run here, so options is a fresh list that readList can
        // fill.
        mode = (FloatLabelTextView.MODE) in.readSerializable();
        label = in.readString();
        name = in.readString();
        placeholder = in.readString();
        appType = in.readInt();
        value = in.readString();
        selectedOption = in.readParcelable(PojoNameValue.class.getClassLoader());
        errorMsg = in.readString();
        displayStyle = in.readParcelable(DisplayStyle.class.getClassLoader());
        validation = in.readParcelable(Validation.class.getClassLoader());
        uploadStatus = (UploadStatus) in.readSerializable();
        in.readList(options, PojoNameValue.class.getClassLoader());
        tooltip = in.readString();
        fileUploadSuccessMessage = in.readString();
        wsPath = in.readString();
        isVisible = in.readByte() != 0;
        isEnabled = in.readByte() != 0;
        templateFileField = in.readString();
        // disableIfChecked needs a new list first because readStringList fills an existing list
        // instead of returning one.
        disableIfChecked = new ArrayList<>();
        in.readStringList(disableIfChecked);
    }
}
