package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.AccountDetailsModel;
import com.zalvino.nobelapp.financial.fragments.SmsVerification2Fragment;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;
import com.zalvino.nobelapp.views.PinsView;

/**
 * Second step of the SMS verification: the 4-digit code sent by SMS (or told by a call), and the
 * help link whose text follows the next way to get a code (SMS again, a call, or support). After a
 * request the link waits out PhoneValidationStatus.getWaitTimeTillNextRequest() seconds.
 */
public class SmsVerification2Layout extends LinearLayout implements OnChangeListener<AccountDetailsModel>, View.OnClickListener {

    private TextView subtitleText;
    private TextView phoneText;
    private TextView errorText;
    private TextView noCodeText;
    private TextView helpText;
    private TextView counterText;
    private PinsView pinsView;
    private CountDownTimer countDownTimer;
    private SmsVerification2Fragment.SmsVerificationListener viewListener;

    public SmsVerification2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        subtitleText = (TextView) findViewById(R.id.sms_verification2_subtitle);
        phoneText = (TextView) findViewById(R.id.sms_verification2_phone);
        errorText = (TextView) findViewById(R.id.sms_verification2_error);
        noCodeText = (TextView) findViewById(R.id.sms_verification2_no_code);
        helpText = (TextView) findViewById(R.id.sms_verification2_help);
        counterText = (TextView) findViewById(R.id.sms_verification2_counter);
        pinsView = (PinsView) findViewById(R.id.sms_verification2_pins);
        pinsView.setOnSubmitCodeListener(this::onPinSubmitted);
        helpText.setOnClickListener(this);
    }

    private void onPinSubmitted(String pin) {
        // A new submission hides the previous error before the listener decides on this pin.
        showPinError(false);
        if (viewListener != null) viewListener.onPinEntered(pin);
    }

    private void startCountdown() {
        // Only one timer runs at a time, so a new request restarts the wait instead of adding a
        // second countdown.
        cancelCountdown();
        helpText.setEnabled(false);
        counterText.setVisibility(VISIBLE);
        // The wait is in seconds and the timer in milliseconds: 30 gives 30000 ms with a tick each
        // second.
        countDownTimer = new CountDownTimer(PhoneValidationStatus.getWaitTimeTillNextRequest() * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 29500 ms shows "29".
                counterText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared first, so the cancelCountdown inside resetHelpState finds no finished
                // timer to cancel.
                countDownTimer = null;
                resetHelpState();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shows the phone number and the help link for the next request type.
     * @param requested whether a code was just requested (the link then waits before the next one)
     * @return the next request type, SMS when there is no status
     */
    public PhoneValidationStatus.PhoneValidationType bindValidationStatus(PhoneValidationStatus status, boolean requested) {
        // No status, or no next type, falls back to SMS. A status without a number leaves the
        // shown number as it was.
        PhoneValidationStatus.PhoneValidationType type = status != null && status.getNextRequestType() != null
                ? status.getNextRequestType() : PhoneValidationStatus.PhoneValidationType.SMS;
        if (status != null && status.getLastNumberUsed() != null) {
            phoneText.setText(status.getLastNumberUsed());
        }
        switch (type) {
            case SMS:
                subtitleText.setText(R.string.pin_validation_enter_4_digit_code);
                noCodeText.setText(R.string.pin_send_1);
                helpText.setText(R.string.pin_resend_2);
                break;
            case IVR:
                subtitleText.setText(R.string.pin_validation_enter_4_digit_code);
                noCodeText.setText(R.string.pin_send_1);
                helpText.setText(R.string.financial_call_me_with_passcode);
                break;
            case NONE:
                // With NONE no further code can be requested, so the link goes to support.
                subtitleText.setText(R.string.pin_validation_we_will_call_you);
                noCodeText.setText(R.string.phone_number_validation_still_havent);
                helpText.setText(R.string.phone_number_validation_notify_support);
                break;
        }
        if (requested) {
            startCountdown();
        }
        return type;
    }

    public void clearPin() {
        pinsView.clearPin();
    }

    @Override
    public void onChange(int code) {
        // the code screen keeps its own state; the model only carries the first step's data
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set.
        if (v.getId() == R.id.sms_verification2_help && viewListener != null) {
            // The status is read after the request, so the link shows the type that follows this
            // one.
            viewListener.onHelpRequested();
            // the request counts as an attempt: show what comes next and wait before it
            bindValidationStatus(viewListener.getValidationStatus(), true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view is detached, so the timer no longer updates these views.
        cancelCountdown();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /** Ends the wait: the help link can be used again. */
    public void resetHelpState() {
        cancelCountdown();
        helpText.setEnabled(true);
        // INVISIBLE rather than GONE keeps the counter's space, so the layout does not shift when
        // the wait ends.
        counterText.setVisibility(INVISIBLE);
    }

    public void setPin(String pin) {
        pinsView.setPin(pin);
    }

    public void setViewListener(SmsVerification2Fragment.SmsVerificationListener viewListener) {
        this.viewListener = viewListener;
    }

    public void showPinError(boolean show) {
        errorText.setVisibility(show ? VISIBLE : GONE);
    }
}
