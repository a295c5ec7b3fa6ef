/*
 * Collects a password for an account during onboarding and reports the outcome to an
 * EnterPasswordActivity.PasswordActionListener. After inflation, setupViews finds the widgets and
 * wires the visibility toggle, the continue and skip taps, and the reset-password link. setAccount
 * then picks the tutorial text and skip wording from the account's company. showPasswordError
 * marks the field invalid when the activity rejects a password.
 */
package com.zalvino.nobelapp.onboarding.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbezo.floatlabelpattern.FloatLabelTextCheckbox;
import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.validation.FieldValidator;
import com.zalvino.nobelapp.util.BuildEnvironment;
import com.zalvino.nobelapp.util.FontCache;
import com.zalvino.nobelapp.onboarding.activities.EnterPasswordActivity;
import com.zalvino.nobelapp.pojos.AbstractAccount;
import com.zalvino.nobelapp.views.customwidgets.ClickableTextView;
import com.zalvino.nobelapp.views.PasswordVisibilityListener;

public class EnterPasswordLayout extends ScrollView implements
        View.OnClickListener, ClickableTextView.OnLinkClickListener {

    private FloatLabelTextCheckbox passwordField;

    private EnterPasswordActivity.PasswordActionListener listener;

    private TextView tutorialText;
    private ClickableTextView skipText;

    public EnterPasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        TextView continueButton = findViewById(R.id.enter_password_continue_btn);
        passwordField = findViewById(R.id.enter_password_password_field);
        // The inner EditText of the float-label widget receives both the font and the visibility
        // listener, so both act on the typed text.
        EditText editText = passwordField.findViewById(R.id.textview_main);
        editText.setTypeface(FontCache.getRobotoRegular());
        tutorialText = findViewById(R.id.enter_password_tutorial_text);
        ClickableTextView forgotText = findViewById(R.id.enter_password_forgot_text);
        // The reset phrase is inserted into the sentence and also registered as the clickable
        // link, so onLinkClick receives its string resource id.
        forgotText.setLinks(getContext().getString(R.string.login_forgot_your_password,
                getContext().getString(R.string.tap_here_to_reset_it)),
                new int[]{R.string.tap_here_to_reset_it}, this);
        skipText = findViewById(R.id.enter_password_skip_text);
        passwordField.setOnCheckedChangeListener(new PasswordVisibilityListener(editText));
        continueButton.setOnClickListener(this);
        skipText.setOnClickListener(this);
        // This runs only in the layout editor preview, to show sample tutorial text.
        if (isInEditMode()) {
            tutorialText.setText(Html.fromHtml(getContext().getString(R.string.fraud_prevention_ep_text)));
        }
        // When BuildEnvironment.isRelease("dev") is true, the field is prefilled and the caret is
        // placed at its end.
        if (BuildEnvironment.isRelease("dev")) {
            editText.setText("123456Aa");
            editText.setSelection(editText.length());
        }
    }

    @Override
    public void onLinkClick(int resId) {
        if (resId == R.string.tap_here_to_reset_it) {
            // The listener is used here without a null check, so setViewListener must come before
            // any tap on the reset link.
            listener.onHelp();
        }
    }

    public void hideSkip() {
        skipText.setVisibility(GONE);
    }

    public void showPasswordError() {
        passwordField.setError(R.string.financial_password_is_incorrect);
        passwordField.setMode(FloatLabelTextView.MODE.INVALID);
    }

    public void setViewListener(EnterPasswordActivity.PasswordActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.enter_password_continue_btn:
                    // The password text is forwarded only when FieldValidator accepts the field
                    // against a minimum length of 2; otherwise nothing is submitted.
                    if (FieldValidator.validateMinLength(passwordField, 2, R.string.financial_invalid_password)) {
                        listener.onPasswordSubmitted(passwordField.getText().toString());
                    }
                    break;
                case R.id.enter_password_skip_text:
                    listener.onSkip();
                    break;
            }
        }
    }

    /**
     * Must run after inflation, because it writes to tutorialText and skipText.
     */
    public void setAccount(AbstractAccount account) {
        // "NF" accounts get their own login text and no skip link. "NC" and "EP" each get a
        // fraud-prevention text and a skip link offering the other company's account. Any other
        // company leaves both views as they were.
        if ("NF".equals(account.getCompany())) {
            tutorialText.setText(R.string.login_for_nf_text);
        } else {
            String tapText = null;
            if ("NC".equals(account.getCompany())) {
                tutorialText.setText(R.string.fraud_prevention_nc_text);
                tapText = getContext().getString(R.string.financial_use_ep_account_for_all_products,
                        getContext().getString(R.string.financial_skip_this));
            } else if ("EP".equals(account.getCompany())) {
                tutorialText.setText(R.string.fraud_prevention_ep_text);
                tapText = getContext().getString(R.string.financial_use_nc_account_for_all_products,
                        getContext().getString(R.string.financial_skip_this));
            }
            if (tapText != null) {
                // The skip phrase is marked as a link with no link listener; taps on skipText
                // itself reach onClick through the listener set in setupViews.
                skipText.setLinks(tapText, new int[]{R.string.financial_skip_this}, null);
            }
        }
    }
}
