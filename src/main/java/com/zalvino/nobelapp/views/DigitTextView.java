/*
 * Dialpad key that reads its key code and an optional second line of text from XML attributes. It
 * draws the second line under the main label in its own size and color, and reports its key code
 * and original label to a DigitClickedListener when tapped.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.zalvino.nobelapp.StyleableIds;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.customwidgets.CustomTextViewRegular;

public class DigitTextView extends CustomTextViewRegular {
    /**
     * Key code reported on click; it stays -1 when the attribute is missing or there are no
     * attributes.
     */
    private int digitValue = -1;
    private DigitClickedListener digitClickedListener;

    public DigitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    /**
     * Without attributes no click listener is set, so such a key never reports clicks.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        String value = null;
        int color = Color.BLACK;
        // Default size for the second line, overridden by attribute 3 when present.
        int size = AppUtils.spToPx(11.5f);

        Theme theme = getContext().getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, StyleableIds.inputAttrs, 0, 0);

        // Captured before the second line is appended, so clicks report only the main label.
        String text = getText().toString();
        try {
            // attribute indices: 0 key code, 1 secondary text, 2 secondary text color, 3 secondary text size
            value = typedArray.getString(1);
            size = typedArray.getDimensionPixelSize(3, size);
            color = typedArray.getColor(2, Color.BLACK);
            digitValue = typedArray.getInt(0, -1);
        } finally {
            typedArray.recycle();
        }

        if (value != null) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(getText());
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);
            spannable.append("\n");
            spannable.append(value);
            // The span starts at the newline. For main text "2" and value "ABC" the text becomes
            // "2\nABC" of length 5, so both spans cover 1 to 5.
            spannable.setSpan(sizeSpan, spannable.length() - value.length() - 1, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannable.setSpan(foregroundColorSpan, spannable.length() - value.length() - 1, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setText(spannable, BufferType.SPANNABLE);
        }

        setOnClickListener(view -> notifyDigitClicked(text, view));
    }

    private void notifyDigitClicked(String text, View view) {
        // Clicks before a listener is set are ignored.
        if (digitClickedListener != null) {
            digitClickedListener.onDigitClicked(digitValue, text);
        }
    }

    public void setDigitClickedListener(DigitClickedListener listener) {
        this.digitClickedListener = listener;
    }

    public interface DigitClickedListener {
        void onDigitClicked(int digitValue, String text);
    }
}
