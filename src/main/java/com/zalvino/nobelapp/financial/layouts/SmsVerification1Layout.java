/*
 * Handles the first SMS verification step: once inflated it binds its views, and a tap on continue
 * checks the typed phone number and hands the cleaned number to the listener from setViewListener.
 * The account model from setModel feeds the title through onChange, where code 1025 is the only
 * one acted on.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.AccountDetailsModel;
import com.zalvino.nobelapp.financial.fragments.SmsVerificationFragment;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.AppUtils;

/**
 * First step of the SMS verification: the phone number the code is sent to.
 */
public class SmsVerification1Layout extends LinearLayout implements OnChangeListener<AccountDetailsModel> {

    private TextView titleText;
    private EditText phoneEdit;
    private TextView errorText;
    private AccountDetailsModel model;
    private SmsVerificationFragment.SmsVerificationListener viewListener;

    public SmsVerification1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from onFinishInflate, once the child views exist; the view fields stay null before
     * that.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.sms_verification_title);
        phoneEdit = (EditText) findViewById(R.id.sms_verification_phone);
        errorText = (TextView) findViewById(R.id.sms_verification_error);
        findViewById(R.id.sms_verification_continue).setOnClickListener(this::onContinueClicked);
    }

    private void onContinueClicked(View v) {
        String phone = phoneEdit.getText().toString().trim();
        // stripSeparators removes spaces and dashes, so "+12 3456-7890" becomes "+1234567890",
        // which is 10 characters once the plus is dropped and so passes; a plus is not required.
        String digits = PhoneNumberUtils.stripSeparators(phone);
        // a number with its country code: "+" and at least 8 digits
        boolean valid = digits != null && digits.replace("+", "").length() >= 8;
        errorText.setVisibility(valid ? GONE : VISIBLE);
        if (valid && viewListener != null) {
            viewListener.onPhoneNumberEntered(digits);
        }
    }

    @Override
    public void onChange(int code) {
        // Without a model from setModel, every change code is ignored.
        if (model == null) return;
        switch (code) {
            case 1025:
                // A blank name leaves the current title as it was.
                if (!AppUtils.isBlank(model.getName())) {
                    titleText.setText(model.getName());
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setModel(AccountDetailsModel model) {
        this.model = model;
    }

    public void setViewListener(SmsVerificationFragment.SmsVerificationListener viewListener) {
        this.viewListener = viewListener;
    }
}
