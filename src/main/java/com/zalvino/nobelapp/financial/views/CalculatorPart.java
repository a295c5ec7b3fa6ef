/*
 * Builds a money entry panel with an amount field that reports when input is done, plus region,
 * currency and country pickers; the country picker can be hidden. Taps and the done event become
 * calls on a Listener. The constructor reads two styleable values: one sets the "Sending" label
 * and the other picks the formatting function an AmountTextWatcher applies to the amount field.
 * Together, the error state and the country row's visibility choose the drawables of the sum,
 * region and currency boxes through setSumLayoutBackground, which runs again whenever either one
 * changes. Child view state is saved inside this view's own SavedState rather than in the shared
 * container.
 */
package com.zalvino.nobelapp.financial.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.StyleableIds;
import com.zalvino.nobelapp.callbacks.TransferModel;
import com.zalvino.nobelapp.inputformat.AmountTextWatcher;
import com.zalvino.nobelapp.util.AppUtils;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * A calculator panel with the amount field, the "Sending" label, the region picker with its flag,
 * the currency picker and an optional country picker. It can also show an error below the amount
 * field and another one below the country.
 */
public class CalculatorPart extends RelativeLayout implements View.OnClickListener {

  /**
   * The amount field; its done event is forwarded to Listener.onSumDone.
   */
  private SmartEditText  amountEdit;
  /**
   * Created only when the flag attribute is present. bindFragment and setAmount call it directly.
   */
  private AmountTextWatcher amountFormatter;
  private TextView       regionText;
  private TextView       countryText;
  private TextView       currencyText;
  private TextView       countryErrorText;
  private TextView       sumErrorText;
  private TextView       sendingText;
  private ImageView      regionFlag;
  private ImageView      regionArrow;
  private ImageView      countryFlag;
  private ImageView      countryArrow;
  private ImageView      currencyArrow;
  /**
   * Receives picker taps and the done event; while it is null, both are dropped.
   */
  private Listener       listener;
  private View           countryLayout;
  private View           currencyLayout;
  private View           regionLayout;
  private View           sumLayout;

  public CalculatorPart(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.calculator_part, this, true);
    // indicatorAttrs is read by index: 1 holds the label text and 0 the formatting flag. Each
    // keeps its default (null or -1) when the attribute is absent.
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.indicatorAttrs, 0, 0);
    String sendingText = null;
    if (a.hasValue(1)) {
      sendingText = a.getString(1);
    }
    int flag = -1;
    if (a.hasValue(0)) {
      flag = a.getInt(0, -1);
    }
    // The TypedArray is recycled once both values are copied out; nothing reads it after this.
    a.recycle();
    sumLayout = findViewById(R.id.calc_sum_layout);
    regionLayout = findViewById(R.id.calc_region_layout);
    currencyLayout = findViewById(R.id.calc_currency_layout);
    countryLayout = findViewById(R.id.calc_country_layout);
    this.sendingText = (TextView) findViewById(R.id.calc_sending);
    regionText = (TextView) findViewById(R.id.calc_region);
    sumErrorText = (TextView) findViewById(R.id.calc_sum_error);
    countryErrorText = (TextView) findViewById(R.id.calc_country_error);
    countryText = (TextView) findViewById(R.id.calc_country);
    currencyText = (TextView) findViewById(R.id.calc_currency);
    regionFlag = (ImageView) findViewById(R.id.calc_flag_region);
    countryFlag = (ImageView) findViewById(R.id.calc_flag_country);
    regionArrow = (ImageView) findViewById(R.id.calc_arrow_region);
    currencyArrow = (ImageView) findViewById(R.id.calc_arrow_currency);
    countryArrow = (ImageView) findViewById(R.id.calc_arrow_country);
    amountEdit = (SmartEditText) findViewById(R.id.calc_sum);
    // handle all the values related to the "Sending" first.
    this.sendingText.setText(sendingText);
    // set the click listener
    regionLayout.setOnClickListener(this);
    countryLayout.setOnClickListener(this);
    currencyLayout.setOnClickListener(this);

    if (flag != -1) {
      // Flag 901 selects the "fromAmount" function, and any other value except -1 selects
      // "toAmount".
      String formatFunc = (flag == 901) ? "fromAmount" : "toAmount";
      amountFormatter = new AmountTextWatcher(amountEdit, formatFunc);
    }
    // SmartEditText fires this on the enter key, on the IME done action, or on back while the
    // field has focus.
    amountEdit.setOnInputDoneListener(this::notifyInputDone);
    amountEdit.addTextChangedListener(amountFormatter);
  }

  private void notifyInputDone() {
    if (listener != null) {
      listener.onSumDone();
    }
  }

  /**
   * Picks the square variant of each drawable while the country row is visible (isCountryEnabled)
   * and the round variant while it is hidden.
   */
  private void setSumLayoutBackground(boolean errorEnabled) {
    if (errorEnabled) {
      int resId;
      if (isCountryEnabled()) {
        resId = R.drawable.shape_financial_calc_sum_err_square;
      } else {
        resId = R.drawable.shape_financial_calc_sum_err_round;
      }
      // 1 dp of padding on each side insets the content while the error drawable is shown; the ok
      // branch resets the padding to 0.
      int pix = AppUtils.dpToPixels(1);
      sumLayout.setPadding(pix, pix, pix, pix);
      sumLayout.setBackgroundResource(resId);
    } else {
      int resId;
      if (isCountryEnabled()) {
        resId = R.drawable.shape_financial_calc_sum_ok_square;
      } else {
        resId = R.drawable.shape_financial_calc_sum_ok_round;
      }
      sumLayout.setPadding(0, 0, 0, 0);
      sumLayout.setBackgroundResource(resId);
    }
    // set the region picker background.
    int regionResId;
    // The region and currency pickers ignore errorEnabled; only the country row's visibility
    // decides their shape.
    if (isCountryEnabled()) {
      regionResId = R.drawable.sel_financial_calc_region_picker_square;
    } else {
      regionResId = R.drawable.sel_financial_calc_region_picker_round;
    }
    regionLayout.setBackgroundResource(regionResId);
    // set the currency picker background.
    int currencyResId;
    if (isCountryEnabled()) {
      currencyResId = R.drawable.sel_financial_calc_currency_picker_square;
    } else {
      currencyResId = R.drawable.sel_financial_calc_currency_picker_round;
    }
    currencyLayout.setBackgroundResource(currencyResId);
  }

  /**
   * Clears both errors, which also restores the ok backgrounds and zero padding.
   */
  public void reset() {
    setSumError(false, null);
    setCountryError(false);
  }

  public boolean isSumErrorVisible() {
    return sumErrorText.getVisibility() == VISIBLE;
  }

  /**
   * Checks the country row's visibility, not its enabled flag, so setCountryEnabled(false) leaves
   * this true while the row is still shown.
   */
  public boolean isCountryEnabled() {
    return countryLayout.getVisibility() == VISIBLE;
  }

  /**
   * Skips dispatch to the children, whose state travels in SavedState.hierarchyState instead.
   * Because each instance keeps its own array, instances with the same child ids do not overwrite
   * each other in the window's container.
   */
  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    dispatchThawSelfOnly(container);
  }

  /**
   * Saves only this view's own entry; onSaveInstanceState collects the children's states.
   */
  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    dispatchFreezeSelfOnly(container);
  }

  /**
   * amountFormatter is created only when the layout sets the flag attribute.
   */
  public void bindFragment(TransferModel viewModel, FragmentActivity fragmentManager) {
    amountFormatter.attach(viewModel, fragmentManager);
  }

  /**
   * Unlike setSumError, the message is always financial_select_country, and INVISIBLE keeps its
   * space reserved when the error is off.
   */
  public void setCountryError(boolean errorEnabled) {
    if (errorEnabled) {
      countryErrorText.setVisibility(VISIBLE);
      int pix = AppUtils.dpToPixels(1);
      countryLayout.setPadding(pix, pix, pix, pix);
      countryLayout.setBackgroundResource(R.drawable.sel_financial_calc_country_err);
      countryErrorText.setText(R.string.financial_select_country);
    } else {
      countryErrorText.setVisibility(INVISIBLE);
      countryLayout.setPadding(0, 0, 0, 0);
      countryLayout.setBackgroundResource(R.drawable.sel_financial_calc_country_ok);
      countryErrorText.setText(null);
    }
  }

  /**
   * Commas are removed before parsing, e.g. "1,234.5" becomes "1234.5". A null Editable gives 0.
   */
  public double getAmount() {
    Editable valueEdit = amountEdit.getText();
    if (valueEdit != null) {
      return AppUtils.parseDoubleOrZero(valueEdit.toString().replace(",", ""));
    }
    return 0;
  }

  public String getCountry() {
    return countryText.getText().toString();
  }

  public void setFlagsVisible(boolean show) {
    // INVISIBLE keeps the hidden flag, region name and label occupying their space.
    int visible = show ? VISIBLE : INVISIBLE;
    regionFlag.setVisibility(visible);
    regionText.setVisibility(visible);
    sendingText.setVisibility(visible);
  }

  /**
   * Visibility, background and text change together, so isSumErrorVisible reflects the last call.
   * The message is cleared to null when the error is off.
   */
  public void setSumError(boolean errorEnabled, String error) {
    sumErrorText.setVisibility(errorEnabled ? VISIBLE : INVISIBLE);
    setSumLayoutBackground(errorEnabled);
    if (errorEnabled) {
      sumErrorText.setText(error);
    } else {
      sumErrorText.setText(null);
    }
  }

  @Override
  public void onClick(View v) {
    // Taps that arrive before setListener are ignored.
    if (listener == null) {
      return;
    }
    // Only the three picker layouts register this view as their listener; any other id matches no
    // case and does nothing.
    switch (v.getId()) {
      case R.id.calc_region_layout:
        listener.onRegionClicked();
        break;
      case R.id.calc_country_layout:
        listener.onCountryClicked();
        break;
      case R.id.calc_currency_layout:
        listener.onCurrencyClicked();
        break;
    }
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The cast expects the object built by onSaveInstanceState below. Each child restores from the
    // one array, keyed by child view ids.
    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).restoreHierarchyState(ss.hierarchyState);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // Each child writes its hierarchy into one array private to this instance, in place of the
    // default recursion that dispatchSaveInstanceState turned off.
    Parcelable parcelable = super.onSaveInstanceState();
    SavedState ss = new SavedState(parcelable);
    ss.hierarchyState = new SparseArray();
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).saveHierarchyState(ss.hierarchyState);
    return ss;
  }

  public void setAmount(double amount) {
    // String.valueOf gives the raw double text, e.g. 1500.0 becomes "1500.0", and formatDisplay
    // turns it into the shown form. setText then notifies the text watchers and makes
    // SmartEditText fit its text size again.
    String formatted = amountFormatter.formatDisplay(String.valueOf(amount));
    amountEdit.setText(formatted);
  }

  public void setCountry(String country) {
    countryText.setText(country);
  }

  public void setCountryArrowRes(int resId) {
    // -1 leaves the current arrow in place.
    if (resId != -1) {
      VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), resId, null);
      countryArrow.setImageDrawable(drawable);
    }
  }

  /**
   * Disabling stops taps on the row and hides its arrow with GONE, but the row itself stays
   * visible.
   */
  public void setCountryEnabled(boolean enabled) {
    countryLayout.setEnabled(enabled);
    countryArrow.setVisibility(enabled ? VISIBLE : GONE);
    // after we changed the visibility of the country (arrow) we have to update the sum layout border.
    setSumLayoutBackground(isSumErrorVisible());
  }

  public void setCountryFlag(int flagRes) {
    // -1 leaves the flag untouched. Any other resource also makes the flag visible, which
    // setRegionFlag does not do.
    if (flagRes != -1) {
      countryFlag.setVisibility(VISIBLE);
      countryFlag.setImageResource(flagRes);
    }
  }

  public void setCountryVisibility(boolean visible) {
    setCountryEnabled(visible); // this also updates the <code>sumLayout</code> background.
    countryLayout.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setCurrency(String currency) {
    currencyText.setText(currency);
  }

  /**
   * Same pattern as the region picker: when disabled, the layout takes no taps and shows no arrow.
   */
  public void setCurrencyEnabled(boolean enabled) {
    currencyLayout.setEnabled(enabled);
    currencyArrow.setVisibility(enabled ? VISIBLE : GONE);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void setRegion(String region) {
    regionText.setText(region);
  }

  public void setRegionEnabled(boolean enabled) {
    regionLayout.setEnabled(enabled);
    regionArrow.setVisibility(enabled ? VISIBLE : GONE);
  }

  public void setRegionFlag(int flagRes) {
    if (flagRes != -1) {
      regionFlag.setImageResource(flagRes);
    }
  }

  /**
   * A String argument resolves to the String overload; both overloads set the same text view.
   */
  public void setCountry(CharSequence country) {
    this.countryText.setText(country);
  }

  public interface Listener {
    public void onCountryClicked();

    public void onCurrencyClicked();

    public void onRegionClicked();

    public void onSumDone();
  }

  /**
   * Carries the children's saved states together with the superclass state.
   */
  private static class SavedState extends BaseSavedState {
    /**
     * ClassLoaderCreator lets the framework pass a class loader when restoring; the one-argument
     * form passes null.
     */
    public static final ClassLoaderCreator<SavedState> CREATOR = new
        ClassLoaderCreator<SavedState>() {
      public CalculatorPart.SavedState createFromParcel(Parcel in) {
        return this.createFromParcel(in, null);
      }

      public CalculatorPart.SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new CalculatorPart.SavedState(in, loader);
      }

      public CalculatorPart.SavedState[] newArray(int size) {
        return new CalculatorPart.SavedState[size];
      }
    };
    SparseArray hierarchyState;

    /**
     * The write order (super state, then the array) must match the read order in the Parcel
     * constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeSparseArray(hierarchyState);
    }

    SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in, ClassLoader loader) {
      super(in);
      hierarchyState = in.readSparseArray(loader);
    }
  }
}
