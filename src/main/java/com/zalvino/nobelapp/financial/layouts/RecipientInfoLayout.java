/*
 * Shows one recipient's details and turns button taps into listener calls carrying that recipient.
 * Rows for phone, email, address and country are hidden when their text is empty, and the call,
 * SMS and top-up buttons are hidden without a phone. Views are bound in onFinishInflate, so
 * setReceiver must come after inflation. Taps are dropped until both a listener and a recipient
 * are set.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.views.TitleView;

/**
 * The details of one recipient (name, phone, email, address, country) with the actions on them:
 * call, send an SMS, top up the phone, delete the recipient.
 */
public class RecipientInfoLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Bound once in onFinishInflate; setReceiver writes into these views.
     */
    private TextView nameText, phoneText, emailText, addressText, countryText;
    private View phoneActions;
    /**
     * The recipient passed to every action callback; null until setReceiver is called.
     */
    private Receiver receiver;
    private ViewListener viewListener;

    public RecipientInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after inflation, when the child views exist to be found by id.
     */
    private void bindViews() {
        TitleView title = (TitleView) findViewById(R.id.recipient_info_title);
        // A tap on the title closes the details through the listener.
        title.setOnClickListener(this::onCloseClicked);
        nameText = (TextView) findViewById(R.id.recipient_info_name);
        phoneText = (TextView) findViewById(R.id.recipient_info_phone);
        emailText = (TextView) findViewById(R.id.recipient_info_email);
        addressText = (TextView) findViewById(R.id.recipient_info_address);
        countryText = (TextView) findViewById(R.id.recipient_info_country);
        phoneActions = findViewById(R.id.recipient_info_phone_actions);
        findViewById(R.id.recipient_info_call).setOnClickListener(this);
        findViewById(R.id.recipient_info_sms).setOnClickListener(this);
        findViewById(R.id.recipient_info_topup).setOnClickListener(this);
        findViewById(R.id.recipient_info_delete).setOnClickListener(this);
    }

    private void onCloseClicked() {
        if (viewListener != null) viewListener.onClose();
    }

    /**
     * Sets the text and hides the row when the text is null or empty; for example, a recipient
     * without an email hides the email row.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A tap is dropped while the listener or the recipient is missing.
        if (viewListener == null || receiver == null) return;
        switch (v.getId()) {
            case R.id.recipient_info_call:
                viewListener.onCallClicked(receiver);
                break;
            case R.id.recipient_info_sms:
                viewListener.onSendSmsClicked(receiver);
                break;
            case R.id.recipient_info_topup:
                viewListener.onTopUpClicked(receiver);
                break;
            case R.id.recipient_info_delete:
                viewListener.onDeleteClicked(receiver);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
        // A null recipient is stored, which disables the actions, but the texts of the previous
        // recipient stay on screen.
        if (receiver == null) return;
        // The name row is always shown, even when its text is empty.
        nameText.setText(receiver.getFormattedName());
        showText(phoneText, receiver.getFormattedPhone());
        showText(emailText, receiver.getEmail());
        showText(addressText, receiver.getFormattedAddress());
        // A recipient without a country hides the country row.
        showText(countryText, receiver.getCountry() != null ? receiver.getCountry().getName() : null);
        // calling, texting and topping up need a phone number
        phoneActions.setVisibility(TextUtils.isEmpty(receiver.getFormattedPhone()) ? GONE : VISIBLE);
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface ViewListener {
        void onCallClicked(Receiver receiver);

        void onClose();

        void onDeleteClicked(Receiver receiver);

        void onSendSmsClicked(Receiver receiver);

        void onTopUpClicked(Receiver receiver);
    }
}
