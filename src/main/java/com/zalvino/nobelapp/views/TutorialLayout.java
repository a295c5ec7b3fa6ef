/*
 * Hosts tutorial pages in a ViewPager with a row of dot indicators kept in step with the current
 * page. bind builds a TutorialPagerAdapter from the model and listener, rebuilds one dot per page
 * and colours them. Page selection and setSelectorColors recolour the dots. The view's context
 * must be a FragmentActivity, because the pager's fragments come from that activity's support
 * fragment manager.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.TutorialFragment;
import com.zalvino.nobelapp.pojos.views.TutorialModel;
import com.zalvino.nobelapp.views.adapters.TutorialPagerAdapter;

/**
 * Root of TutorialActivity: the tutorial's pages, a dot per page and the skip button.
 */
public class TutorialLayout extends RelativeLayout {

    private ViewPager viewPager;
    private LinearLayout selector;
    private View skipButton;
    private ViewListener viewListener;
    /**
     * Both stay 0 until setSelectorColors, so dots coloured earlier use colour 0.
     */
    private int activeColor;
    private int inactiveColor;

    public TutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findViewById(R.id.tutorial_view_pager);
        selector = findViewById(R.id.tutorial_selector);
        skipButton = findViewById(R.id.tutorial_skip);
        skipButton.setOnClickListener(v -> {
            if (viewListener != null) {
                viewListener.onSkip();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelector(position);
            }
        });
    }

    /**
     * Shows the pages of the tutorial the model names.
     */
    public void bind(TutorialModel model, TutorialFragment.TutorialListener listener) {
        // The cast throws ClassCastException if the view was inflated with a context that is not
        // itself a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) getContext();
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(activity.getSupportFragmentManager(), model, listener);
        viewPager.setAdapter(adapter);
        // Clearing first lets bind run again without doubling the dots.
        selector.removeAllViews();
        // The dot size is 8 dp converted to pixels: at density 3.0 that is 24 px, with a 12 px
        // margin on each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            selector.addView(dot, lp);
        }
        // one page needs no dots
        selector.setVisibility(adapter.getCount() > 1 ? VISIBLE : GONE);
        updateSelector(viewPager.getCurrentItem());
    }

    public void setSelectorColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        updateSelector(viewPager.getCurrentItem());
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Each call builds a fresh oval per dot: the dot at position gets activeColor and all others
     * inactiveColor, so a position past the last dot leaves every dot inactive.
     */
    private void updateSelector(int position) {
        for (int i = 0; i < selector.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? activeColor : inactiveColor);
            selector.getChildAt(i).setBackground(dot);
        }
    }

    public interface ViewListener {
        void onSkip();
    }
}
