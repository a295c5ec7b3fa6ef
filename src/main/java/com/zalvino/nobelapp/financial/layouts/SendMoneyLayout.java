package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.ViewStateModel;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.views.TitleView;

/**
 * The frame of the send-money flow: the title bar with its back button, the step progress bar,
 * the container the flow's fragments go in and a loading overlay over them.
 */
public class SendMoneyLayout extends RelativeLayout implements OnChangeListener<ViewStateModel> {

    private TitleView titleView;
    private ProgressBar stepProgress;
    private View loadingView;
    private ViewStateModel model;
    private PageHost viewListener;
    /**
     * Only setBackBtnEnabled changes this; while it is false the title click does nothing.
     */
    private boolean backEnabled = true;

    public SendMoneyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        titleView = (TitleView) findViewById(R.id.send_money_title);
        stepProgress = (ProgressBar) findViewById(R.id.send_money_progress_bar);
        loadingView = findViewById(R.id.send_money_loading);
        titleView.setOnClickListener(this::onBackClicked);
        // the overlay swallows the touches while a request runs
        loadingView.setOnClickListener(v -> { });
    }

    private void onBackClicked() {
        if (backEnabled && viewListener != null) {
            // Back resets the flow through the host rather than closing the screen.
            viewListener.reset();
        }
    }

    @Override
    public void onChange(int code) {
        // Changes that arrive before a model is set are ignored.
        if (model == null) {
            return;
        }
        switch (code) {
            case 1022:
                stepProgress.setProgress(model.getProgress());
                break;
            case 1024:
                // A title of 0 or less keeps the title already shown.
                if (model.getTitle() > 0) {
                    titleView.setTitle(model.getTitle());
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /** While a page loads the back button is locked. */
    public void setBackBtnEnabled(boolean loading) {
        // The parameter is the loading state, so true disables back. The flag and the title view
        // are both updated.
        backEnabled = !loading;
        titleView.setEnabled(backEnabled);
    }

    public void setModel(ViewStateModel model) {
        if (this.model != null) {
            // The old model is detached so it no longer updates this view.
            this.model.removeListener(this);
        }
        this.model = model;
        if (model != null) {
            // Removing before adding keeps a model that is set twice from being registered twice.
            model.removeListener(this);
            model.addListener(this);
            // Shows the new model's title and progress at once, without waiting for a change.
            onChange(1024);
            onChange(1022);
        }
    }

    public void setProgressBarVisibility(boolean visible) {
        stepProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the loading overlay over the page while a request runs. */
    public void setProgressVisibility(boolean visible) {
        loadingView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopBarBarVisibility(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setViewListener(PageHost viewListener) {
        this.viewListener = viewListener;
    }
}
