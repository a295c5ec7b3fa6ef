/*
 * Inflated confirmation page whose continue button reports the reset to the listener.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.ResetPinFragment;

/**
 * Tells the user how the PIN reset works; its button confirms the reset.
 */
public class ResetPinLayout extends LinearLayout {

    /**
     * The listener is optional; a tap before it is set does nothing.
     */
    private ResetPinFragment.ResetListener viewListener;

    public ResetPinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button is wired after inflation, once the child view can be found by id.
        View resetButton = findViewById(R.id.reset_pin_continue);
        resetButton.setOnClickListener(v -> {
            if (viewListener != null) viewListener.onResetConfirmed();
        });
    }

    public void setViewListener(ResetPinFragment.ResetListener viewListener) {
        this.viewListener = viewListener;
    }
}
