// Stand-in for com.astuetz.PagerSlidingTabStrip (PagerSlidingTabStrip, an AndroidX fork; no registry serves it).
// A scrolling row of tabs, one a page of an AndroidX ViewPager, titled by the adapter's page titles.
// Tapping a tab shows its page; the tab of the page shown is selected, underlined and scrolled into view.
// The pager's page changes go on to the listener set with setOnPageChangeListener.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint indicatorPaint = new Paint();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows a tab for each page of the pager, whose adapter is set, and follows it. */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        // A pager without an adapter fails here with a NullPointerException; the library throws
        // IllegalStateException for it.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        selectTab(pager.getCurrentItem());
    }

    /** The listener that gets the pager's page changes through the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Marks the tab of the given page as selected and scrolls it into view. */
    public void selectTab(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        scrollToSelectedTab();
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        int padding = tab.getLineHeight();
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void scrollToSelectedTab() {
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            scrollTo(tab.getLeft(), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollToSelectedTab();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (!(tab instanceof TextView)) {
            return;
        }
        // the selected tab is underlined in its text colour, a tenth of its line high
        TextView selected = (TextView) tab;
        indicatorPaint.setColor(selected.getCurrentTextColor());
        int height = getHeight();
        canvas.drawRect(tab.getLeft(), height - selected.getLineHeight() / 10f, tab.getRight(), height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The scroll offset only goes on to the listener here; the library slides its
            // indicator and scrolls the tabs along while a page is dragged.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
