/*
 * The digit keys of the in-call pad, wired in onFinishInflate, pass each key code and label
 * straight to the listener given to setViewListener. A long press on 0 sends KEYCODE_PLUS with
 * "+". onChange redraws the dialled text from the CallModel, so setCallModel must be called before
 * the first change is reported, and setViewListener before the first key press.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.CallModel;

/**
 * Dialpad that forwards the pressed keys to its view listener and shows the dialled DTMF text.
 */
public class DialpadNumbersDtmfLayout extends ConstraintLayout implements OnChangeListener<CallModel> {
    private TextView dtmfTextView;
    /**
     * Receives every key press; there is no null check, so it must be set before any key is
     * tapped.
     */
    private DigitTextView.DigitClickedListener digitListener;
    private CallModel callModel;

    public DialpadNumbersDtmfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the key code and label on unchanged.
     */
    private void dispatchDigit(int digit, String s) {
        digitListener.onDigitClicked(digit, s);
    }

    /**
     * Attached only to key 0; handleZeroLongClick returns false for any other view, so their long
     * presses are not consumed.
     */
    private final View.OnLongClickListener longClickListener = this::handleZeroLongClick;

    private boolean handleZeroLongClick(View view) {
        switch (view.getId()) {
            case R.id.dialpad_0:
                digitListener.onDigitClicked(KeyEvent.KEYCODE_PLUS, "+");
                return true;
        }
        return false;
    }

    public CallModel getCallModel() {
        return callModel;
    }

    /**
     * updateWhat is ignored; every change redraws the whole DTMF text from the model.
     */
    @Override
    public void onChange(int updateWhat) {
        dtmfTextView.setText(getCallModel().getDtmfText());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Also written directly by setText, so the text shown is whichever of setText or onChange
        // ran last.
        dtmfTextView = findViewById(R.id.call_dialpad_dialled_number_textview);

        DigitTextView key_0 = findViewById(R.id.dialpad_0);
        final DigitTextView.DigitClickedListener viewListener = this::dispatchDigit;
        key_0.setDigitClickedListener(viewListener);
        key_0.setOnLongClickListener(longClickListener);

        DigitTextView key_1 = findViewById(R.id.dialpad_1);
        key_1.setDigitClickedListener(viewListener);

        DigitTextView key_6 = findViewById(R.id.dialpad_6);
        key_6.setDigitClickedListener(viewListener);

        DigitTextView key_2 = findViewById(R.id.dialpad_2);
        key_2.setDigitClickedListener(viewListener);

        DigitTextView key_3 = findViewById(R.id.dialpad_3);
        key_3.setDigitClickedListener(viewListener);

        DigitTextView key_4 = findViewById(R.id.dialpad_4);
        key_4.setDigitClickedListener(viewListener);

        DigitTextView key_5 = findViewById(R.id.dialpad_5);
        key_5.setDigitClickedListener(viewListener);

        DigitTextView key_7 = findViewById(R.id.dialpad_7);
        key_7.setDigitClickedListener(viewListener);

        DigitTextView key_8 = findViewById(R.id.dialpad_8);
        key_8.setDigitClickedListener(viewListener);

        DigitTextView key_9 = findViewById(R.id.dialpad_9);
        key_9.setDigitClickedListener(viewListener);

        DigitTextView key_star = findViewById(R.id.dialpad_star);
        key_star.setDigitClickedListener(viewListener);

        DigitTextView key_no = findViewById(R.id.dialpad_no);
        key_no.setDigitClickedListener(viewListener);
    }

    public void setCallModel(CallModel callModel) {
        this.callModel = callModel;
    }

    public void setText(String text) {
        dtmfTextView.setText(text);
    }

    public void setViewListener(DigitTextView.DigitClickedListener digitListener) {
        this.digitListener = digitListener;
    }
}
