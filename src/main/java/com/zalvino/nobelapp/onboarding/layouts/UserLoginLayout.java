/*
 * Holds the login form and turns taps on its button and two links into LoginListener calls. The
 * fields are found in onFinishInflate, the activity supplies the listener through setViewListener,
 * and onClick validates both fields before passing the trimmed email and the raw password on. The
 * error setters let the activity mark either field after a server answer.
 */
package com.zalvino.nobelapp.onboarding.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.onboarding.activities.UserLoginActivity;
import com.zalvino.nobelapp.validation.FieldValidator;

/**
 * Login screen of the onboarding (activity_financial_user_login): email and password fields,
 * the login button, a link to the sign up screen and one to the chat help.
 */
public class UserLoginLayout extends ScrollView implements View.OnClickListener {

    /**
     * Set only in onFinishInflate, so getUsername and the error setters fail with a null field
     * before inflation finishes.
     */
    private FloatLabelTextView emailField;
    private FloatLabelTextView passwordField;

    /**
     * May stay null; onClick then ignores every tap.
     */
    private UserLoginActivity.LoginListener listener;

    public UserLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emailField = findViewById(R.id.user_login_email_field);
        passwordField = findViewById(R.id.user_login_password_field);
        TextView loginButton = findViewById(R.id.user_login_btn);
        TextView signupText = findViewById(R.id.user_login_signup_text);
        TextView helpText = findViewById(R.id.user_login_help_text);
        loginButton.setOnClickListener(this);
        signupText.setOnClickListener(this);
        helpText.setOnClickListener(this);
    }

    public void setViewListener(UserLoginActivity.LoginListener listener) {
        this.listener = listener;
    }

    /** The email typed in, trimmed. */
    public String getUsername() {
        return emailField.getText().toString().trim();
    }

    /**
     * Shows the message and switches the field to the invalid look; clearEmailError undoes both.
     */
    public void setEmailError(int errorRes) {
        emailField.setError(errorRes);
        emailField.setMode(FloatLabelTextView.MODE.INVALID);
    }

    public void clearEmailError() {
        emailField.setError(null);
        emailField.setMode(FloatLabelTextView.MODE.UNSET);
    }

    /** The server found no account for the email and password. */
    public void showInvalidCredentialsError() {
        passwordField.setError(R.string.user_login_invalid_credentials);
        passwordField.setMode(FloatLabelTextView.MODE.INVALID);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.user_login_btn:
                // Both validators run before the check, so one tap marks every bad field at once
                // rather than stopping at the first.
                boolean validEmail = FieldValidator.validateStandardField(emailField, R.string.financial_invalid_email);
                // The password needs at least two characters and is passed on untrimmed, unlike
                // the email.
                boolean validPassword = FieldValidator.validateMinLength(passwordField, 2, R.string.financial_invalid_password);
                if (validEmail && validPassword) {
                    listener.onLoginClicked(getUsername(), passwordField.getText().toString());
                }
                break;
            case R.id.user_login_signup_text:
                listener.onSignUpClicked();
                break;
            case R.id.user_login_help_text:
                listener.onChatHelpClicked();
                break;
        }
    }
}
