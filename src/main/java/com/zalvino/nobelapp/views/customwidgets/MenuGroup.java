/*
 * Collapsible menu section. Child 0 must be a MenuItem header and child 1 a ViewGroup of content.
 * onFinishInflate hides the header divider, shows its arrow and sends header clicks to toggle.
 * toggle shows or hides the content, swaps the background and icon tint, rotates the arrow forward
 * or back, flips expanded and then notifies the listener. clickHeader triggers the same path from
 * code.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zalvino.nobelapp.R;

public class MenuGroup extends LinearLayout {

  /**
   * Starts false, so the first toggle expands whatever visibility the layout gave the content.
   */
  private boolean expanded;

  private MenuItem header;

  private ViewGroup content;

  private OnExpandedListener expandedListener;

  public MenuGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void toggle(ObjectAnimator rotationAnimator, View view) {
    ImageView icon = header.getIcon();
    // The branch follows the state before the click; expanded is flipped only after the visuals,
    // so the listener sees the new state.
    if (!expanded) {
      setBackgroundColor(ContextCompat.getColor(getContext(), R.color.newsreader_grey3));
      content.setVisibility(View.VISIBLE);
      icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gen_orange));
      rotationAnimator.start();
    } else {
      // Collapsing resolves the theme's selectableItemBackground and restores it in place of the
      // grey expanded color.
      TypedValue typedValue = new TypedValue();
      getContext()
          .getTheme()
          .resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
      setBackgroundResource(typedValue.resourceId);

      content.setVisibility(View.GONE);
      // reverse() plays the same animator back toward 0 degrees from its current angle.
      rotationAnimator.reverse();
      icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.financial_dusk_blue));
    }
    expanded = !expanded;
    if (expandedListener != null) {
      expandedListener.onExpanded(this);
    }
  }

  public void clickHeader() {
    this.header.performClick();
  }

  public boolean isExpanded() {
    return expanded;
  }

  @Override
  public boolean equals(Object obj) {
    // Two MenuGroups are equal when their view ids match, including when neither has an id set.
    if (obj instanceof MenuGroup) {
      MenuGroup v = (MenuGroup) obj;
      return v.getId() == this.getId();
    } else {
      return super.equals(obj);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Relies on the inflated layout order; if child 0 is not a MenuItem or child 1 is not a
    // ViewGroup, these casts throw.
    header = (MenuItem) getChildAt(0);
    content = (ViewGroup) getChildAt(1);
    header.findViewById(R.id.menu_item_divider).setVisibility(View.GONE);
    View dashboardIndicator = header.findViewById(R.id.menu_item_arrow);
    dashboardIndicator.setVisibility(View.VISIBLE);

    // One animator, captured by the click lambda, is reused by every toggle, rotating the arrow 0
    // to 180 degrees over 300 ms.
    ObjectAnimator rotationAnimator =
        ObjectAnimator.ofFloat(dashboardIndicator, "rotation", 0f, 180)
            .setDuration(300);

    header.setOnClickListener(
        v -> {
          toggle(rotationAnimator, v);
        });
  }

  public void setOnExpandedListener(OnExpandedListener listener) {
    expandedListener = listener;
  }

  public interface OnExpandedListener {
    void onExpanded(MenuGroup menu);
  }
}
