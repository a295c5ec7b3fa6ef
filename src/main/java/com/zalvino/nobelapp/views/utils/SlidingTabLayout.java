/*
 * Scrolling tab strip for a ViewPager: setViewPager clears the strip, registers a page listener
 * and builds one TextView tab per adapter page. The icon and text arrays and the even-distribution
 * flag are read only while tabs are built, so they must be set before setViewPager. Swiping the
 * pager slides the indicator, drawn by the inner TabStrip, between tabs. Selecting a page marks
 * its tab selected and scrolls it into view, and tapping a tab sets the pager's current item.
 */
package com.zalvino.nobelapp.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager (after Google's SlidingTabLayout sample): one tab per page with an icon
 * and a label, an indicator under the selected tab, a tap selects the page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour of a tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The scroll view's only child; it holds the tabs and draws the indicator beneath them.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    private boolean distributeEvenly;
    private int[] iconResources;
    private int[] textResources;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabColorizer = colorizer;
        // Invalidates the strip, not this view, because the strip draws the indicator.
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setIconResourceArray(int[] iconResources) {
        this.iconResources = iconResources;
    }

    public void setTxtResourceArray(int[] textResources) {
        this.textResources = textResources;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed before the new pager's tabs are built.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    tabStrip.onPageScrolled(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    // An offset of 0 snaps the indicator exactly under the selected tab.
                    tabStrip.onPageScrolled(position, 0f);
                    updateSelection(position);
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter yet, no tabs are built, and none appear until setViewPager is called
        // again.
        if (adapter == null) {
            return;
        }
        int padding = dp(8);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Text resources take priority over the adapter's page titles; an index past an
            // array's end falls back to the page title, or to no icon.
            if (textResources != null && i < textResources.length) {
                tab.setText(textResources[i]);
            } else {
                tab.setText(adapter.getPageTitle(i));
            }
            if (iconResources != null && i < iconResources.length) {
                // The icon sits above the label.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResources[i], 0, 0);
            }
            // When evenly distributed, width 0 with weight 1 shares the strip's width equally;
            // otherwise each tab wraps its content.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab, lp);
        }
        int current = viewPager.getCurrentItem();
        tabStrip.onPageScrolled(current, 0f);
        updateSelection(current);
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        // Scrolling to the tab's left edge brings it to the strip's left; a position with no tab
        // leaves the scroll alone.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    /**
     * Converts dp to pixels by screen density, truncating: 8 at density 2.0 gives 16.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so this call is needed for the indicator to be
            // painted.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        /**
         * Receives a fractional offset during a swipe and 0 once a page is selected.
         */
        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selectedPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(selectedPosition + 1);
            // The edges move linearly toward the next tab: with offset 0.25 and left edges 0 and
            // 200, left becomes 50.
            if (selectionOffset > 0f && next != null) {
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            // A fixed colour is used when no colorizer is set.
            indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition) : 0xFF33B5E5);
            // The indicator is a bar 3 dp tall along the bottom of the strip.
            canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), indicatorPaint);
        }
    }
}
