package com.zalvino.nobelapp.financial.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.FontCache;

/**
 * An input field for numbers which dynamically scales its font until
 * it fits into the available space. The required space is the width of
 * the measurement specification passed by the layout manager to measure,
 * so it also works properly for wrap_content and fixed sizes.
 */
public class SmartEditText extends AppCompatEditText {

  private float                fittedTextSize;
  private Paint                measurePaint;
  private OnInputDoneListener  doneListener;

  /**
   * fittedTextSize starts at dialpad_number_text_size. It is the upper bound for fitting and is
   * only ever lowered.
   */
  public SmartEditText(Context context, AttributeSet attr) {
    super(context, attr);
    Resources res = NobelAppApplication.getInstance().getResources();
    fittedTextSize = res.getDimension(R.dimen.dialpad_number_text_size);
    initTextAppearance();
  }

  /**
   * The key counts as consumed only when a listener is set. Focus is cleared before the listener
   * runs.
   */
  private boolean handleDone() {
    if (doneListener != null) {
      clearFocus();
      doneListener.onDone();
      return true;
    }
    return false;
  }

  /**
   * Sets the typeface, copies the current paint into <code>measurePaint</code> (used to measure
   * the text while fitting its size) and installs the key listener.
   */
  private void initTextAppearance() {
    setTypeface(FontCache.getRobotoRegular());
    measurePaint = new Paint();
    // The copy is taken after setTypeface, so measurements use the same font as the drawn text.
    measurePaint.set(getPaint());
    setOnKeyListener(this::onKey);
  }

  private boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_ENTER: // the enter key
          return handleDone();
      }
    }
    return false;
  }

  /**
   * Binary search between 0.6 × fittedTextSize and fittedTextSize until the gap is ≤ 0.5px. For
   * example, from 40px the lower bound starts at 24px. A zero width (before layout) or a missing
   * paint skips fitting.
   */
  private void fitTextSize(String text, int width) {
    if (width <= 0 || measurePaint == null) {
      return;
    }
    int targetWidth = width - getPaddingLeft() - getPaddingRight();
    // A linear search might be faster for typical cases, but a binary search has
    // logarithmic complexity in the size of the interval, which means
    // we will save some worst cases. Also, the binary search is not much more complex.
    // The upper bound is kept in fittedTextSize between calls.
    float lower = 0.6f * fittedTextSize;
    while (fittedTextSize - lower > 0.5f) {
      float middle = (lower + fittedTextSize) / 2.0f;
      measurePaint.setTextSize(middle);
      if (measurePaint.measureText(text) >= targetWidth) {
        fittedTextSize = middle;
      } else {
        lower = middle;
      }
    }
    // setTextSize is called only when the size actually differs, so layout is not requested again
    // on every measure.
    if (getTextSize() > lower || getTextSize() < lower) {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, lower);
    }
  }

  /**
   * Back while focused is treated as "done". It is consumed only when a done listener is set;
   * otherwise the normal back handling runs.
   */
  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
          if (hasFocus()) {
            return handleDone();
          }
      }
    }
    // Return true if the event was handled, false otherwise.
    return super.dispatchKeyEventPreIme(event);
  }

  @Override
  public void onEditorAction(int actionCode) {
    super.onEditorAction(actionCode);
    // The action id is masked out of the flags bits before it is compared.
    actionCode = actionCode & EditorInfo.IME_MASK_ACTION;
    switch (actionCode) {
      case EditorInfo.IME_ACTION_DONE:
        handleDone();
        break;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The offered spec width is used, not the measured width, so the text fits the space the
    // parent offers.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = getMeasuredHeight();
    fitTextSize(getText().toString(), width);
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (w != oldw) {
      fitTextSize(getText().toString(), w);
    }
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    // Refits on every edit using the current width.
    fitTextSize(text.toString(), getWidth());
  }

  public void setOnInputDoneListener(OnInputDoneListener listener) {
    doneListener = listener;
  }

  public interface OnInputDoneListener {
    void onDone();
  }
}
