/*
 * Shows the call-ended screen: it redraws its name and duration text when its CallEndedModel
 * reports a change, and passes redial and rate-call taps to a CallEndedListener. The model has to
 * be attached through setModel before it sends changes, and the listener has to be set before
 * either button is tapped.
 */
package com.zalvino.nobelapp.views;

import android.text.TextUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.CallEndedModel;
import com.zalvino.nobelapp.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CallEndedLayout extends ConstraintLayout implements OnChangeListener<CallEndedModel> {

    private TextView nameText;
    private TextView timestampText;
    private CallEndedModel model;
    private CallEndedListener viewListener;

    public CallEndedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Run from onFinishInflate, because the child views exist only after inflation has finished.
     */
    private void bindViews() {
        findViewById(R.id.redial_btn).setOnClickListener(this::onRedialClicked);
        findViewById(R.id.rate_call_btn).setOnClickListener(this::onRateCallClicked);
        nameText = findViewById(R.id.call_name_txt);
        timestampText = findViewById(R.id.timestamp_txt);
    }

    private void onRedialClicked(View btn) {
        getViewListener().onRedial();
    }

    private void onRateCallClicked(View btn) {
        getViewListener().onRateCall();
    }

    @Override
    public void onChange(int propertyId) {
        switch (propertyId) {
            // Property 1 formats the duration as minutes and seconds, so 125000 ms shows as
            // "02:05"; because the pattern has no hour field, an hour or more shows only the
            // minutes within the hour.
            case 1:
                Date date = new Date(model.getDurationMillis());
                DateFormat formatter = new SimpleDateFormat("mm:ss");
                // the duration is not a wall-clock time, so no local offset may apply
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String callEnded = getContext().getString(R.string.call_ended);
                String formattedDate2 = formatter.format(date);
                timestampText.setText(String.format("%s - %s", callEnded, formattedDate2));
                break;
            case 2:
                // Property 2 shows the contact's display name, or the dialled number when there is
                // no contact or its name is empty.
                Contact contact = model.getContact();
                String textContact = contact != null && !TextUtils.isEmpty(contact.getNameToShow()) ?
                        contact.getNameToShow() : model.getNumberToCall();
                nameText.setText(textContact);
                break;
        }
    }

    public CallEndedListener getViewListener() {
        return viewListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Registers this view as a model listener but does not redraw, so the text updates only when
     * the model next reports a change.
     */
    public void setModel(CallEndedModel model) {
        this.model = model;
        model.addListener(this);
    }

    public void setViewListener(CallEndedListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface CallEndedListener {

        void onRedial();

        void onRateCall();
    }

}
