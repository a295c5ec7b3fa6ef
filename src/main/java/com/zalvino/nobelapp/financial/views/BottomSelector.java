/*
 * Slides a currency list up from the bottom over a dimmed background and reports the tapped
 * currency to a listener. showCurrencies fills the list and sets its title. showPanel makes the
 * panel visible and starts the fade-in and slide-up animations. hidePanel plays the reverse and
 * sets the panel GONE only when the slide-down ends. The shownByUser flag, set by showPanel,
 * decides whether a later unforced hidePanel does anything, and taps on the dimmed background go
 * to the listener given to setOnDismissListener.
 */
package com.zalvino.nobelapp.financial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.UiHelper;

import java.util.ArrayList;

/**
 * A panel that slides in from the bottom and lists currencies to pick from.
 */
public class BottomSelector extends LinearLayout {

  /**
   * Receives the selected item; while it is null, taps on list rows are ignored.
   */
  private OnItemSelectedListener itemListener;
  private RelativeLayout         panelLayout;
  private View                   panel;
  private View                   blackPanel;
  /**
   * Recorded by showPanel and cleared by hidePanel; an unforced hide is skipped while it is false.
   */
  private boolean                shownByUser;
  private TextView               titleText;
  private ListView               listView;

  public BottomSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
        .LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.financial_bottom_selector, this, true);
    panel = findViewById(R.id.financial_bottom_selector);
    blackPanel = findViewById(R.id.bottom_black_panel);
    titleText = (TextView) findViewById(R.id.selector_title);
    panelLayout = (RelativeLayout) findViewById(R.id.bottom_panel_layout);
    listView = (ListView) findViewById(R.id.listView);
  }

  /**
   * adapter is the one captured when showCurrencies ran, so a tap resolves against the list that
   * was set then. getItem returns null for a position past the end, and that null is handed to the
   * listener as is.
   */
  private void onItemClicked(CurrencyAdapter adapter,
                             AdapterView<?> parent,
                             View view,
                             int position,
                             long id) {
    if (itemListener != null) {
      Currency currency = adapter.getItem(position);
      itemListener.onItemSelected(currency);
    }
  }

  public void hidePanel(boolean forced) {
    // forced lets callers close a panel that was opened with shownByUser false; either way the
    // flag ends up false.
    if (shownByUser || forced) {
      shownByUser = false;
      Animation backgroundAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bg_fade_out);
      Animation panelAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
      panelAnim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Hiding only after the slide-down finishes keeps the panel drawn during the animation;
          // until then isPanelVisible still returns true.
          panel.setVisibility(GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      // fade out the background of the bottom Panel
      blackPanel.startAnimation(backgroundAnim);
      // slide the bottom Panel down
      panelLayout.startAnimation(panelAnim);
    } else {
      DebugLog.log("trying to hide the bottom popup, but it is set as NOT shownByUser!");
    }
  }

  /**
   * A titleResource of -1 keeps the current title. Each call builds a fresh adapter and replaces
   * the item click listener.
   */
  public void showCurrencies(ArrayList<Currency> currencies, int titleResource) {
    if (titleResource != -1) {
      titleText.setText(titleResource);
    }
    CurrencyAdapter adapter = new CurrencyAdapter(currencies);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((parent, v, position, id) -> {
      this.onItemClicked(adapter, parent, v, position, id);
    });
    // size the list from its row height and divider height.
    int dialogRowHeight = AppUtils.dpToPixels(55);
    int dividerHeight = AppUtils.spToPx(0.5F);
    UiHelper.setListViewHeight(listView, dialogRowHeight, dividerHeight);
  }

  public boolean isPanelVisible() {
    // Reflects the panel's visibility only, not the shownByUser flag, so a panel shown with
    // shownByUser false still counts as visible.
    return panel.getVisibility() == VISIBLE;
  }

  public boolean isShownByUser() {
    return shownByUser;
  }

  public void showPanel(boolean shownByUser) {
    this.shownByUser = shownByUser;
    UiHelper.hideKeyboardFromView(panel); // hide the keyboard first (if we were editing the
    // same time this appears)
    panel.setVisibility(VISIBLE);
    Animation backgroundAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bg_fade_in);
    Animation panelAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
    // fade in the background of the bottom Panel
    blackPanel.startAnimation(backgroundAnim);
    // slide the bottom Panel up
    panelLayout.startAnimation(panelAnim);
  }

  public void setOnDismissListener(OnClickListener onClickListener) {
    // The dimmed background takes the dismiss click. Nothing in this class hides the panel on that
    // click, so the listener has to call hidePanel itself.
    blackPanel.setOnClickListener(onClickListener);
  }

  public void setOnItemClickListener(OnItemSelectedListener itemClickListener) {
    this.itemListener = itemClickListener;
  }

  public interface OnItemSelectedListener {
    /**
     * Declared with Object, although this class only passes a Currency or null.
     */
    public void onItemSelected(Object data);
  }

  private class CurrencyAdapter extends BaseAdapter {
    private ArrayList<Currency> currencies;
    private LayoutInflater      inflater;

    CurrencyAdapter(ArrayList<Currency> currencies) {
      this.currencies = currencies;
      inflater = LayoutInflater.from(getContext());
    }

    @Override
    public int getCount() {
      // A null list shows as empty instead of failing.
      return currencies != null ? currencies.size() : 0;
    }

    @Override
    public Currency getItem(int position) {
      // Positions at or past the end of the list give null.
      if (currencies != null && position < currencies.size()) {
        return currencies.get(position);
      } else {
        return null;
      }
    }

    @Override
    public long getItemId(int position) {
      // Positions double as ids, so an id names a row position, not a particular currency.
      return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
      // Reuses a recycled row when the list offers one and inflates a new row only otherwise.
      if (v == null) {
        v = inflater.inflate(R.layout.row_simple_row, parent, false);
      }
      TextView text = (TextView) v.findViewById(R.id.simple_row);
      // update the item.
      Currency currency = getItem(position);
      // A null item leaves the row's text unchanged.
      if (currency != null) {
        text.setText(currency.getIso());
      }
      return v;
    }
  }
}
