/*
 * Shows the confirmation screen after a transfer. Once inflated it binds a code-info text and two
 * buttons. When the CardNumberModel it observes reports change code 1021, it fills the text and
 * relabels the inform-recipient button from a receiving-method view id read through the model's
 * getMaxLength(). Taps go to a ThankYouFragment.ThankYouListener. setModel must come before that
 * change or an inform-recipient tap, since both read the model unchecked.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.ThankYouFragment;
import com.zalvino.nobelapp.callbacks.CardNumberModel;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;

public class ThankYouLayout extends RelativeLayout implements OnChangeListener<CardNumberModel>,
                                                              View.OnClickListener {

    //region VARIABLES
    private CardNumberModel model;
    private ThankYouFragment.ThankYouListener viewListener;
    private TextView codeInfo;
    private TextView informRecipientButton;
    //endregion VARIABLES

    //region CONSTRUCTORS
    public ThankYouLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion CONSTRUCTORS


    //region OVERRIDDEN METHODS
    @Override
    public void onChange(int changeCode) {
        // Only code 1021 refreshes the text; every other code is ignored.
        if (changeCode == 1021) {
            setMode(model.getMaxLength());
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps on either button do nothing.
        if (viewListener != null) {
            switch (v.getId()) {
                case R.id.thank_you_btn_status:
                    viewListener.onDoneClicked();
                    break;
                case R.id.thank_you_inform_recipient:
                    // Passes the same getMaxLength() value that setMode matches against
                    // receiving-method ids.
                    viewListener.onReceivingMethodSelected(model.getMaxLength());
                    break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setMode writes into codeInfo and informRecipientButton, so it must not run before this
        // lookup.
        bindViews();
    }
    //endregion OVERRIDDEN METHODS


    //region HELPER METHODS
    private void bindViews() {
        codeInfo = findViewById(R.id.thank_you_code_info);
        TextView doneButton = findViewById(R.id.thank_you_btn_status);
        informRecipientButton = findViewById(R.id.thank_you_inform_recipient);
        doneButton.setOnClickListener(this);
        informRecipientButton.setOnClickListener(this);
    }

    /**
     * Shows the code info text for the given receiving method (cash / bank / mobile).
     */
    private void setMode(int length) {
        String recipientEmail = BillingInfo.getBillingInfo().getEmailAddress();
        String code = model.getFormattedNumber(false);
        String replacementForCode;
        // An id matching none of the three methods clears the code-info text and leaves the button
        // label as it was; bank and mobile share one subtitle and the call label, while cash gets
        // its own subtitle and the send label.
        switch (length) {
            default:
                replacementForCode = null;
                break;
            case R.id.receiving_method_cash:
                replacementForCode =
                        getContext().getString(R.string.financial_subtitle_cash, code, recipientEmail);
                informRecipientButton.setText(R.string.code_send);
                break;
            case R.id.receiving_method_bank:
            case R.id.receiving_method_mobile:
                replacementForCode =
                        getContext().getString(R.string.financial_subtitle_bank, code, recipientEmail);
                informRecipientButton.setText(R.string.code_call);
                break;
        }

        codeInfo.setText(replacementForCode);
    }
    //endregion HELPER METHODS


    //region GETTERS & SETTERS
    public void setModel(CardNumberModel model) {
        this.model = model;
    }

    public void setViewListener(ThankYouFragment.ThankYouListener viewListener) {
        this.viewListener = viewListener;
    }
    //endregion GETTERS & SETTERS
}
