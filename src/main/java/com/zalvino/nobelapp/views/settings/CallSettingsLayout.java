/*
 * Displays a call-settings container whose toolbar title and flag come from CallSettingsModel.
 * Each time the layout is shown, a touch-eating view becomes visible and a one-shot CountDownTimer
 * restarts; after the medium animation time the timer hides that view again, so taps are swallowed
 * during that interval. onChange picks which parts to refresh by code, and setModel does a full
 * refresh at once, which needs the views wired by onFinishInflate.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.CallSettingsModel;
import com.zalvino.nobelapp.views.MyToolbar;

public class CallSettingsLayout extends RelativeLayout implements OnChangeListener<CallSettingsModel> {
    private MyToolbar toolbar;
    private View touchEater;
    private CallSettingsModel model;
    private CountDownTimer timer;
    /**
     * Having a listener makes the touch eater clickable, so it takes taps instead of letting them
     * pass to the views below.
     */
    OnClickListener emptyClickListener = v -> {
    };

    public CallSettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViews() {
        touchEater = findViewById(R.id.call_settings_touch_eater);
        touchEater.setOnClickListener(emptyClickListener);
        toolbar = (MyToolbar) findViewById(R.id.call_settings_topbar_layout);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // Interval and total time are equal, so the timer serves only to call onFinish once after
        // the delay.
        timer = new CountDownTimer(getResources().getInteger(R.integer.animation_time_medium),
                getResources().getInteger(R.integer.animation_time_medium)) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                touchEater.setVisibility(GONE);
            }
        };
    }

    private void showLayout() {
        toolbar.setTitle(model.getTopBarTitle());
        touchEater.setVisibility(VISIBLE);
        // Cancelling before starting restarts the countdown, so repeated shows keep input blocked
        // until the medium time after the last one.
        timer.cancel();
        timer.start();
    }

    private void refreshView() {
        showLayout();
        toolbar.setFlag(model.getTopBarImageRes());
    }

    public MyToolbar getMyToolbar() {
        return this.toolbar;
    }

    @Override
    public void onChange(int code) {
        // Code 1 sets the title and blocks input, code 2 changes only the flag, and any other code
        // does both.
        switch (code) {
            case 1:
                showLayout();
                break;
            case 2:
                toolbar.setFlag(model.getTopBarImageRes());
                break;
            default:
                refreshView();
                break;
        }

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }


    public void setModel(CallSettingsModel model) {
        this.model = model;
        model.addListener(this);
        // Drawn right away so the toolbar matches the model without waiting for a change.
        refreshView();
    }


}
