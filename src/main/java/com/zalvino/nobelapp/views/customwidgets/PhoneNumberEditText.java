/*
 * Edit text in the Roboto Light typeface that shrinks its text to fit its width and keeps hiding
 * the soft keyboard. fitTextToWidth binary-searches a size between dialpad_number_text_size and
 * 60% of it, measuring with a private paint. It is called from onMeasure, onSizeChanged and
 * onTextChanged. onCheckIsTextEditor and onSelectionChanged both hide the keyboard.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.FontCache;
import com.zalvino.nobelapp.util.UiHelper;

public class PhoneNumberEditText extends AppCompatEditText {

    /**
     * A copy of the view's paint, so trial sizes are measured without changing the drawn text.
     */
    private Paint measurePaint;

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    /**
     * Example: max 40 and min 24 px. Guess 32 fits, so min becomes 32; 36 is too wide, so max
     * becomes 36; 34 fits; 35 does not; 34.5 fits. The range is now 0.5, so 34.5 is used. If
     * nothing fits, the result stays at the 60% floor.
     */
    private void fitTextToWidth(String text, int maxWidth) {
        // Skipped before layout, when the width is 0, and while measurePaint is still null during
        // the superclass constructor.
        if (maxWidth > 0 && measurePaint != null) {
            maxWidth -= getPaddingLeft() + getPaddingRight();
            float max = getResources().getDimension(R.dimen.dialpad_number_text_size);
            float min = max * 0.6f;
            do {
                float threshold = 0.5f;
                if (max - min <= threshold) break;
                float guess = (min + max) / 2;
                measurePaint.setTextSize(guess);
                if (measurePaint.measureText(text) >= maxWidth) {
                    max = guess;
                } else {
                    min = guess;
                }
            } while (true);
            // The size is set only when it differs, since setTextSize triggers another layout
            // pass.
            if (getTextSize() > min || getTextSize() < min) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
            }
        }
    }

    private void initFont() {
        setTypeface(FontCache.getRobotoLight());
        measurePaint = new Paint();
        // Copied after setTypeface so that measurements use the Light typeface.
        measurePaint.set(this.getPaint());
    }


    @Override
    public boolean onCheckIsTextEditor() {
        // The keyboard is hidden every time the framework asks, but the normal answer is still
        // returned.
        UiHelper.hideKeyboardFromView(this);
        return super.onCheckIsTextEditor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec size is used whatever the measure mode, and the height computed by super is
        // kept.
        int finalWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int finalHeightSize = getMeasuredHeight();
        fitTextToWidth(getText().toString(), finalWidthSize);
        setMeasuredDimension(finalWidthSize, finalHeightSize);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The keyboard is hidden both before and after the selection change is handled.
        UiHelper.hideKeyboardFromView(this);
        super.onSelectionChanged(selStart, selEnd);
        UiHelper.hideKeyboardFromView(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only when the width changes.
        if (w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        fitTextToWidth(text.toString(), getWidth());
    }


}
