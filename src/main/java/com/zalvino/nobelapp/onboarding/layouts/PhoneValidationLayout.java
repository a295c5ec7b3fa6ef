/*
 * Edits a phone number in a flag-and-number field and keeps it in step with a
 * PhoneNumberValidationModel. Typed text passes an input filter, then PhoneNumberWatcher, then the
 * local textWatcher. The local watcher normalises international prefixes, looks up the country,
 * forces a leading "+", and writes the result back through setToText and into the model. The model
 * reports changes through onChange: one code refreshes the flag and the other reloads the number
 * into the field. setModel must be called before any text changes, because the watcher and
 * setToText both use the model.
 */
package com.zalvino.nobelapp.onboarding.layouts;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.torbezo.floatlabelpattern.FloatLabelTextViewFlagPhone;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PhoneNumberWatcher;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.onboarding.activities.PhoneValidationActivity;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.PhoneNumberValidationModel;

public class PhoneValidationLayout extends ConstraintLayout implements
        OnChangeListener<PhoneNumberValidationModel>, View.OnClickListener {

    private FloatLabelTextViewFlagPhone phoneField;
    private PhoneValidationActivity.ViewListener listener;
    private ImageView flagImage;
    private PhoneNumberValidationModel model;

    public PhoneValidationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViews() {
        View continueButton = findViewById(R.id.phone_validation_continue);
        continueButton.setOnClickListener(this);

        phoneField = findViewById(R.id.phone_validation_phone);
        // Keeps the preview from running textWatcher's country lookup through NobelAppManager.
        if (!isInEditMode()) {
            phoneField.addTextChangedListener(new PhoneNumberWatcher());
            phoneField.addTextChangedListener(textWatcher);
        }

        flagImage = phoneField.findViewById(R.id.flag2);
        // Tapping the flag asks the listener for a country picker.
        flagImage.setOnTouchListener((v, event) -> onFlagTouch(v, event));

        // Returning null keeps the inserted text as it is. Otherwise disallowed characters are
        // masked with "^" and then removed, so pasting "12a3" inserts "123". Digits, '*', '#',
        // '+', '-' and space pass.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String alphaNumeric = source.toString();
            boolean isValid = true;
            // source are the characters being added
            // start & end are the range of the chars within source
            // dest is whats in the edittext
            for (int i = start; i < end; i++) {
                char current = source.charAt(i);
                // If its not a dialable digit, remove it
                if (!Character.isDigit(current) && current != '*' && current != '#' && current != '+'
                        && current != '-' && current != ' ') {
                    alphaNumeric = alphaNumeric.replace(current + "", "^");
                    isValid = false;
                }
            }
            if (!isValid) {
                return alphaNumeric.replace("^", "");
            } else {
                return null;
            }
        };
        phoneField.setFilters(new InputFilter[]{filter});
        // Phone number input type
        phoneField.setInputType(3);
    }

    /**
     * Adds a missing leading "+", so "441234" becomes "+441234", then focuses the field with the
     * caret at the end.
     */
    private void setPhoneNumber(String phoneNumber) {
        // Make sure there's a leading plus sign on the phone number.
        if (!phoneNumber.startsWith("+")) {
            phoneNumber = "+" + phoneNumber;
        }
        setToText(phoneNumber);
        phoneField.requestFocus();
        phoneField.setSelection(phoneField.length());
    }

    /**
     * Sets the text in the phoneField EditText widget
     */
    public void setToText(CharSequence text) {
        // If the text to set is not null, set it
        if (text != null) {
            // Restore the caret position afterwards if it still fits in the new text
            int newEditTextLength = text.length() - 1;
            // The caret is restored only when it is at most the new length minus one. For "+4412"
            // (length 5), a caret at 3 is kept and a caret at 5 is not.
            int currentCaretPosition = phoneField.getSelectionStart();

            phoneField.beginBatchEdit();
            // The watcher is detached while the text is replaced, so this write does not re-enter
            // afterTextChanged.
            phoneField.removeTextChangedListener(textWatcher);
            phoneField.getText().clear();
            phoneField.append(text);
            phoneField.addTextChangedListener(textWatcher);
            phoneField.endBatchEdit();
            // Update the model with the new number
            model.setPhoneNumber(text.toString());
            if (currentCaretPosition <= newEditTextLength) {
                phoneField.setSelection(currentCaretPosition);
            }
        }
    }

    /**
     * Consumes every touch on the flag and fires the picker request once per tap, on ACTION_UP.
     */
    private boolean onFlagTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onCountryPickerRequested();
            }
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    private void updateFlag() {
        CountryObject country = model.getCountryObject();
        if (country != null) {
            // The drawable is chosen from the country's ISO code; with no country, the previous
            // flag stays.
            int flag = UiHelper.getCountryFlagResId(model.getCountryObject().getIsoCode());
            flagImage.setImageResource(flag);
            flagImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gen_black));
        }
    }

    // Rewrites international prefixes to "+", updates the country and keeps a leading "+"
    private TextWatcher textWatcher = new TextWatcher() {
        // Holds the last number this watcher processed, so a later event carrying the same number,
        // ignoring case, does nothing.
        private String prev = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNumber = PhoneNumbers.formatPhoneNumber(s.toString().trim());
            if (!prev.equalsIgnoreCase(phoneNumber)) {
                // Only exact whole-text matches are rewritten, so a prefix becomes "+" as soon as
                // it is typed. "011" becomes "+" with the caret at the end, while a pasted "0114"
                // is left alone.
                switch (phoneNumber) {
                    case "00":
                        phoneNumber = "+" + phoneNumber.substring(2);
                        s.replace(0, 2, "+");
                        phoneField.setSelection(phoneField.length());
                        break;

                    case "+00":
                    case "011":
                        phoneNumber = "+" + phoneNumber.substring(3);
                        s.replace(0, 3, "+");
                        phoneField.setSelection(phoneField.length());
                        break;

                    case "+011":
                        phoneNumber = "+" + phoneNumber.substring(4);
                        s.replace(0, 4, "+");
                        phoneField.setSelection(phoneField.length());
                        break;
                }

                // An empty number clears the country; otherwise the chat manager's lookup result,
                // which may be null, replaces it.
                if (phoneNumber.trim().length() == 0) {
                    //user cleared out the field, clear the flag
                    model.setCountryObject(null, true);
                } else {
                    CountryObject countryObject = NobelAppManager.getInstance().getChatManager()
                            .getCountryByPhone(phoneNumber);
                    model.setCountryObject(countryObject, true);
                }

                // We want the number to always start with + (except when empty)
                if (!phoneNumber.contains("+") && phoneNumber.length() > 0) {
                    phoneNumber = "+" + phoneNumber;
                    s.insert(0, "+");
                }

                prev = phoneNumber;
                // Writing the normalised number back through setToText also stores it in the
                // model.
                setToText(phoneNumber);
            }
        }
    };

    @Override
    public void onChange(int changedField) {
        switch (changedField) {
            // Code 10 redraws the flag from the model's country; code 11 reloads the model's
            // number into the field with a leading "+".
            case 10:
                updateFlag();
                break;

            case 11:
                setPhoneNumber(model.getPhoneNumber());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.phone_validation_continue) {
                listener.onNextClicked();
            }
        }
    }

    public void setViewListener(PhoneValidationActivity.ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the model used by the watcher, setToText and updateFlag, and subscribes this layout
     * to its changes through onChange.
     */
    public void setModel(PhoneNumberValidationModel model) {
        this.model = model;
        model.addListener(this);
    }
}
