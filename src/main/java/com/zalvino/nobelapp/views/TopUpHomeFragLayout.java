/*
 * A top-up home screen showing a credit value and a country picker button. onFinishInflate finds
 * both views, and picker clicks go to TopUpHomeListener when one is set. setCredit writes the
 * credit text and its colour directly. Model registration and onChange both lead to an empty
 * refresh, so model changes leave the view as it is.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.TopUpHomeFragment;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.TopUpHomeFragModel;

public class TopUpHomeFragLayout extends LinearLayout implements OnChangeListener<TopUpHomeFragModel> {

    private TopUpHomeFragment.TopUpHomeListener viewListener;
    private TextView creditValue;

    public TopUpHomeFragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after inflation, when creditValue has been found. color is a packed colour value,
     * as setTextColor(int) expects, not a resource id.
     */
    public void setCredit(String credit, int color) {
        creditValue.setText(credit);
        creditValue.setTextColor(color);
    }

    @Override
    public void onChange(int actionCode) {
        refresh();
    }

    private void refresh() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((TextView) findViewById(R.id.topup_country_picker_button)).setOnClickListener(pickerClickListener);
        creditValue = findViewById(R.id.topup_credit_value);
    }

    private View.OnClickListener pickerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks made before setViewListener are ignored.
            if (viewListener != null) {
                viewListener.onTopUpPhoneRequested();
            }
        }
    };

    public void setModel(TopUpHomeFragModel model) {
        model.addListener(this);
        refresh();
    }

    public void setViewListener(TopUpHomeFragment.TopUpHomeListener listener) {
        viewListener = listener;
    }
}
