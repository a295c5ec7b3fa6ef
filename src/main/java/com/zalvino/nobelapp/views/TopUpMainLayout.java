/*
 * A top-up container with a toolbar and an overlay view that swallows taps. Each time the model is
 * set or reports a change, the toolbar title is taken from the model and the overlay is shown. A
 * countdown lasting animation_time_medium then hides the overlay again. The timer is restarted on
 * every change, so rapid changes keep the overlay up until one full period passes after the last
 * change.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.TopUpMainModel;

public class TopUpMainLayout extends RelativeLayout implements OnChangeListener<TopUpMainModel> {
    private TopUpMainModel model;
    private MyToolbar toolbar;
    private View touchEater;
    private CountDownTimer hideTimer;

    /**
     * A click handler that does nothing, so taps on the overlay are consumed and do not reach the
     * views below it.
     */
    View.OnClickListener touchListener = v -> {
        // do nothing
    };

    public TopUpMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    private void setupViews() {
        touchEater = findViewById(R.id.financial_main_touch_eater);
        touchEater.setOnClickListener(touchListener);

        toolbar = findViewById(R.id.financial_topbar_layout);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // The tick interval equals the whole duration, and only onFinish does any work.
        hideTimer = new CountDownTimer(getResources().getInteger(R.integer.animation_time_medium),
                getResources().getInteger(R.integer.animation_time_medium)) {
            @Override
            public void onFinish() {
                touchEater.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        };
    }

    private void showAndAutoHide() {
        toolbar.setTitle(model.getTopBarTitle());
        touchEater.setVisibility(View.VISIBLE);
        // Cancelling first makes start begin a full new period instead of letting an earlier
        // countdown hide the overlay early.
        hideTimer.cancel();
        hideTimer.start();
    }

    public MyToolbar getMyToolbar() {
        return toolbar;
    }

    /**
     * Must come after inflation, since showAndAutoHide uses the toolbar and timer created there.
     */
    public void setModel(TopUpMainModel model) {
        this.model = model;
        model.addListener(this);
        showAndAutoHide();
    }

    @Override
    public void onChange(int actionCode) {
        // Every action code, 1 included, ends in showAndAutoHide.
        switch (actionCode) {
            default:
                showAndAutoHide();
                break;
            case 1:
                showAndAutoHide();
                break;
        }
    }
}
