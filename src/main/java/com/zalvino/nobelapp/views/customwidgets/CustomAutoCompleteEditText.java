/*
 * Auto-complete field in the regular Roboto typeface. It offers suggestions even before anything
 * is typed, and runs an optional callback when the back key is released while the input method is
 * shown.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.zalvino.nobelapp.util.FontCache;

public class CustomAutoCompleteEditText extends AppCompatAutoCompleteTextView {


    public CustomAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        // Skipped in the layout editor preview, where the font cache is not used.
        if (!isInEditMode()) {
            setTypeface(FontCache.getRobotoRegular());
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    private Runnable backPressedRunnable;
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release triggers the callback, and it runs before the event is dispatched;
        // the key press and other keys take the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backPressedRunnable != null) backPressedRunnable.run();
            return super.dispatchKeyEvent(event);
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }
    public void setOnBackPressedRunnable(Runnable runnable){
        backPressedRunnable = runnable;
    }
}
