/*
 * Button in the regular Roboto typeface that does not show a pressed state while its parent view
 * is pressed.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.zalvino.nobelapp.util.FontCache;

public class CustomButtonRegular extends AppCompatButton {

    public CustomButtonRegular(Context context) {
        super(context);
        applyFont();
    }

    public CustomButtonRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        if (!isInEditMode()) {
            setTypeface(FontCache.getRobotoRegular());
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Requests to become pressed are ignored while the parent is pressed, so the button does
        // not light up along with it; requests to unpress always pass through.
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

}
