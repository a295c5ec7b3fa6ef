package com.zalvino.nobelapp.onboarding.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.onboarding.activities.UserSignupActivity;
import com.zalvino.nobelapp.validation.FieldValidator;
import com.zalvino.nobelapp.views.customwidgets.ClickableTextView;

/**
 * Sign up screen of the onboarding (activity_financial_user_signup): email and password fields,
 * the sign up button, the terms text with the privacy policy / terms of use links and a link to the login.
 */
public class UserSignupLayout extends ScrollView implements View.OnClickListener {

    private FloatLabelTextView emailField;
    private FloatLabelTextView passwordField;
    private ClickableTextView termsText;

    private UserSignupActivity.SignupListener listener;

    public UserSignupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emailField = findViewById(R.id.user_signup_email_field);
        passwordField = findViewById(R.id.user_signup_password_field);
        // The terms text gets its links only when setOnWordClickListener is called.
        termsText = findViewById(R.id.user_signup_terms_text);
        TextView signupButton = findViewById(R.id.user_signup_btn);
        TextView loginText = findViewById(R.id.user_signup_login_text);
        signupButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }

    public void setViewListener(UserSignupActivity.SignupListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the privacy policy and terms of use words of the terms text clickable.
     *
     * @param wordListener receives the string resource of the tapped word
     */
    public void setOnWordClickListener(ClickableTextView.OnLinkClickListener wordListener) {
        // The two inserted words are the same strings whose ids are passed as links below.
        // Changing the privacy or terms resource in one place needs the same change in the other.
        Context context = getContext();
        String text = context.getString(R.string.user_signup_terms_text,
                context.getString(R.string.settings_help_privacy), context.getString(R.string.settings_help_eula));
        termsText.setLinks(text, new int[]{R.string.settings_help_privacy, R.string.settings_help_eula}, wordListener);
    }

    public String getUsername() {
        return emailField.getText().toString().trim();
    }

    /**
     * Not trimmed, unlike the email, so leading or trailing spaces stay part of the password.
     */
    public String getPassword() {
        return passwordField.getText().toString();
    }

    /** The server already has an account for this email. */
    public void showAccountExistsError() {
        emailField.setError(R.string.user_signup_account_exists);
        emailField.setMode(FloatLabelTextView.MODE.INVALID);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored and no validation runs.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.user_signup_btn:
                // Both validators run before the && so both fields show their errors together. The
                // password uses a different rule from the login screen's minimum length.
                boolean validEmail = FieldValidator.validateStandardField(emailField, R.string.financial_invalid_email);
                boolean validPassword = FieldValidator.validateAlternateField(passwordField, R.string.financial_invalid_password);
                if (validEmail && validPassword) {
                    // Passes no values; the listener reads them through getUsername and
                    // getPassword.
                    listener.onSubmitClicked();
                }
                break;
            case R.id.user_signup_login_text:
                listener.onLoginClicked();
                break;
        }
    }
}
