/*
 * An EditText that reports delete presses to a single optional listener, which PinsView uses to
 * move between PIN boxes. It catches deletes on two paths. onKeyPreIme sees DEL key-up events
 * before the input method handles them. A wrapped input connection turns a one-character backward
 * delete from a soft keyboard into DEL key events, and its sendKeyEvent notifies the listener on
 * the key-down.
 */
package com.zalvino.nobelapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class PinEditText extends EditText {

    /**
     * Null until setOnDelPressedListener is called, and both delete paths check it before calling
     * it.
     */
    private OnDelPressedListener delPressedListener;

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection connection = super.onCreateInputConnection(outAttrs);
        // When the base class offers no connection, null is passed on rather than wrapping
        // nothing.
        if (connection == null) {
            return null;
        }
        // The true flag is InputConnectionWrapper's mutable setting, which lets the target be
        // replaced later with setTarget.
        return new DeleteAwareInputConnection(connection, true);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up half of DEL on an enabled view notifies. The event still goes to super
        // afterwards, so normal key handling is unchanged.
        if (isEnabled() && event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_DEL) {
            if (delPressedListener != null) {
                delPressedListener.onDelPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnDelPressedListener(OnDelPressedListener listener) {
        this.delPressedListener = listener;
    }

    public interface OnDelPressedListener{
        void onDelPressed();
    }

    private class DeleteAwareInputConnection extends InputConnectionWrapper {
        DeleteAwareInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // deleting a single character before the cursor is sent on as a DEL key press
            if (beforeLength == 1 && afterLength == 0) {
                // The down/up pair stands in for the text deletion, and the down half reaches the
                // listener in sendKeyEvent below. The result is true only if both sends succeed,
                // and && skips the up event when the down fails.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            // Selections, multi-character deletes and forward deletes reach the wrapped connection
            // unchanged.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN notifies, so each down/up pair calls the listener once.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
            && delPressedListener != null) {
                delPressedListener.onDelPressed();
            }
            return super.sendKeyEvent(event);
        }
    }
}
