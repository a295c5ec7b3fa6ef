/*
 * Presents the account merge choice and forwards its two button taps to an
 * AccountMergerActivity.AccountMergerListener. Click handlers are attached once the layout has
 * inflated, and the listener, supplied later through setViewListener, receives onMerge or onSkip
 * depending on which view was tapped.
 */
package com.zalvino.nobelapp.onboarding.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.onboarding.activities.AccountMergerActivity;

public class AccountMergerLayout extends ConstraintLayout implements View.OnClickListener {

    private AccountMergerActivity.AccountMergerListener listener;

    public AccountMergerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupClickListeners();
    }

    private void setupClickListeners() {
        findViewById(R.id.one_account_skip).setOnClickListener(this);
        findViewById(R.id.one_account_merge).setOnClickListener(this);
    }

    public void setViewListener(AccountMergerActivity.AccountMergerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a listener is set are dropped, and ids other than the two
        // buttons fall through the switch without any effect.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.one_account_merge:
                    listener.onMerge();
                    break;
                case R.id.one_account_skip:
                    listener.onSkip();
                    break;
            }
        }
    }
}
