/*
 * A PIN entry page that reads its mode from the shared flow model. When onChange reports a
 * PIN-type or PIN change, the title is picked and the entry is cleared. Continue checks the length
 * and passes the PIN to the listener, and the forgot link asks the listener for a reset. The host
 * shows server-side errors through showError.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.TransactionFlowModel;
import com.zalvino.nobelapp.financial.fragments.SetPinFragment;
import com.zalvino.nobelapp.financial.views.PinsViewEye;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.AppUtils;

/**
 * PIN screen of the send-money flow: sets a new PIN (then asks for it again), or asks for the
 * existing PIN, with a "forgot PIN" link. Shows the errors the host reports below the PIN.
 */
public class SetPinLayout extends LinearLayout implements OnChangeListener<TransactionFlowModel>, View.OnClickListener {

    private TextView titleText;
    private TextView forgotText;
    private PinsViewEye pinsView;
    private TransactionFlowModel model;
    private SetPinFragment.SetPinListener viewListener;

    public SetPinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.set_pin_title);
        forgotText = (TextView) findViewById(R.id.set_pin_forgot);
        pinsView = (PinsViewEye) findViewById(R.id.set_pin_pins);
        forgotText.setOnClickListener(this);
        findViewById(R.id.set_pin_continue).setOnClickListener(this);
    }

    /**
     * For the two enter types the title asks for the existing PIN and the forgot link is shown.
     * Otherwise, a PIN already stored in the model means this is the confirmation pass; with no
     * stored PIN the user is setting a new one. Every mode change clears the typed PIN and any
     * error, and a null type leaves the page as it is.
     */
    private void updateMode() {
        TransactionFlowModel.PinType type = model.getPinType();
        if (type == null) return;
        boolean entering = type == TransactionFlowModel.PinType.PIN_ENTER_FINANCIAL
                || type == TransactionFlowModel.PinType.PIN_ENTER_ACCOUNT;
        int title;
        if (entering) {
            title = R.string.financial_pin_enter;
        } else if (!AppUtils.isBlank(model.getPin())) {
            // the PIN was typed once already: this is the confirmation
            title = R.string.financial_pin_confirm;
        } else {
            title = R.string.financial_pin_set;
        }
        titleText.setText(title);
        forgotText.setVisibility(entering ? VISIBLE : GONE);
        pinsView.clearPin();
        showError(-1, false);
    }

    @Override
    public void onChange(int code) {
        if (model == null) return;
        switch (code) {
            // Both codes lead to the same refresh.
            case 1021:
            case 1006:
                updateMode();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (viewListener == null) return;
        switch (v.getId()) {
            case R.id.set_pin_continue:
                String pin = pinsView.getPin();
                // At least four characters are required. For example, "123" shows the incomplete
                // error and clears the entry, while "1234" clears any error and is passed on.
                if (pin == null || pin.length() < 4) {
                    showError(R.string.financial_pin_incomplete, true);
                } else {
                    showError(-1, false);
                    viewListener.onPinEntered(pin);
                }
                break;
            case R.id.set_pin_forgot:
                viewListener.onResetPinRequested();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Only stores the model. It neither registers this layout as a listener nor refreshes the
     * page; updates arrive through onChange once the layout is registered elsewhere.
     */
    public void setModel(TransactionFlowModel model) {
        this.model = model;
    }

    public void setViewListener(SetPinFragment.SetPinListener viewListener) {
        this.viewListener = viewListener;
    }

    public void showError(int message, boolean show) {
        // The text is replaced, and the entry cleared, only when an error with a message is shown.
        // show false just hides the error, and show true with -1 shows the error area with its
        // current text.
        if (show && message != -1) {
            pinsView.setText(message);
            pinsView.clearPin();
        }
        pinsView.setErrorVisibility(show);
    }
}
