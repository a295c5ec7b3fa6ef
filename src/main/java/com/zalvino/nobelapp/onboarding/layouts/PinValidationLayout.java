/*
 * Screen for entering a code sent to a phone number, with a countdown that gates the edit and
 * resend controls. After inflation, findViews wires the pin view, which reports a submitted code
 * through onPinEntered. It also wires the edit and resend taps, which go to the
 * ValidationViewListener. startCountdown disables both controls until its timer ends, after which
 * setViewsState picks the wording for the given state. cancelCountdown drops a running timer.
 */
package com.zalvino.nobelapp.onboarding.layouts;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.onboarding.activities.PinValidationActivity;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;
import com.zalvino.nobelapp.views.PinsView;

public class PinValidationLayout extends ConstraintLayout implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView counterText;
    private TextView phoneNumberText;
    private TextView subtitleText;
    private TextView noCodeText;
    private TextView resendCodeText;
    private TextView editText;
    private String phoneNumber;
    private View editLayout;
    private PinsView pinsView;
    private CountDownTimer countDownTimer;
    private PinValidationActivity.ValidationViewListener listener;

    public PinValidationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        editLayout = findViewById(R.id.pin_validation_edit_layout);
        editText = findViewById(R.id.pin_validation_edit);
        noCodeText = findViewById(R.id.pin_validation_no_code_text);
        resendCodeText = findViewById(R.id.pin_validation_resend_code_text);
        progressBar = findViewById(R.id.pin_validation_progress);
        subtitleText = findViewById(R.id.pin_validation_subtitle);
        counterText = findViewById(R.id.pin_validation_counter);
        pinsView = findViewById(R.id.pin_validation_pins_view);
        pinsView.setOnSubmitCodeListener(pin -> onPinSubmitted(pin));
        subtitleText.setText(R.string.pin_validation_enter_4_digit_code);
        resendCodeText.setOnClickListener(this);
        editText.setOnClickListener(this);
        phoneNumberText = findViewById(R.id.pin_validation_phone_number);
    }

    private void onPinSubmitted(String pin) {
        // The listener is used without a null check, so setViewListener must be called before a
        // code can be submitted.
        listener.onPinEntered(pin);
    }

    public void startCountdown(final int state) {
        if (countDownTimer == null) {
            // Only one timer runs at a time, so a call made while one is active does nothing. The
            // duration is getWaitTimeTillNextRequest seconds converted to milliseconds, with a
            // tick each second.
            countDownTimer = new CountDownTimer(PhoneValidationStatus.getWaitTimeTillNextRequest() * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // The tick shows whole seconds modulo 60, so 42500 ms left shows "42".
                    int sec = (int) ((millisUntilFinished / 1000) % 60);
                    counterText.setText(String.valueOf(sec));
                }

                public void onFinish() {
                    // Clearing the field lets the next startCountdown create a new timer.
                    countDownTimer = null;
                    editText.setEnabled(true);
                    resendCodeText.setEnabled(true);
                    counterText.setVisibility(INVISIBLE);
                    setViewsState(state);
                }
            };
            counterText.setVisibility(VISIBLE);
            editText.setEnabled(false);
            resendCodeText.setEnabled(false);
            countDownTimer.start();
        }
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            // After cancel, onFinish does not run, so controls disabled by startCountdown stay
            // disabled until setViewsState enables them.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.pin_validation_edit:
                    listener.onEditNumberRequested();
                    break;
                case R.id.pin_validation_resend_code_text:
                    listener.onResendRequested();
                    break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    public void setEditVisibility(boolean visibility) {
        // Only the edit text toggles; the surrounding edit layout, which state 3 hides, is
        // unaffected.
        editText.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        // Keeps the raw number for getPhoneNumber, while the label shows it inside the
        // pin_edit_phone_1 text.
        phoneNumberText.setText(getContext().getString(R.string.pin_edit_phone_1, phoneNumber));
    }

    public void setPin(String pin) {
        pinsView.setPin(pin);
    }

    public void setTitleText(CharSequence text) {
        subtitleText.setText(text);
    }

    public void setViewListener(PinValidationActivity.ValidationViewListener listener) {
        this.listener = listener;
    }

    public void setViewsState(int state) {
        // Every call re-enables both controls, even for a state outside 0 to 3, which changes no
        // text.
        editText.setEnabled(true);
        resendCodeText.setEnabled(true);
        switch (state) {
            case 0:
                noCodeText.setText(R.string.pin_send_1);
                resendCodeText.setText(R.string.pin_resend_2);
                break;
            case 1:
                noCodeText.setText(R.string.pin_send_1);
                resendCodeText.setText(R.string.financial_call_me_with_passcode);
                break;
            case 2:
                subtitleText.setText(R.string.pin_validation_we_will_call_you);
                noCodeText.setText(R.string.phone_number_validation_still_havent);
                resendCodeText.setText(R.string.phone_number_validation_call_ivr_again);
                break;
            // State 3 also hides the edit layout, and no other state shows it again.
            case 3:
                subtitleText.setText(R.string.pin_validation_we_will_call_you);
                editLayout.setVisibility(GONE);
                noCodeText.setText(R.string.phone_number_validation_still_havent);
                resendCodeText.setText(R.string.phone_number_validation_notify_support);
                break;
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(INVISIBLE);
    }

    public void clearPins() {
        pinsView.clearPin();
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }
}
