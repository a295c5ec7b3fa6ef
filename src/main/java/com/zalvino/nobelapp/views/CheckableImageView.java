/*
 * An image view with a checked state. It adds the platform's state_checked to its drawable state
 * so state-list drawables can show it, toggles on click, and keeps the state across save/restore
 * through SavedState. Changes are reported to one CheckedChangeListener. A notifying flag stops a
 * listener that sets the state again from being called re-entrantly.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckableImageView extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private CheckedChangeListener listener;
    /**
     * notifying is true only while the listener callback runs.
     */
    private boolean checked = false, notifying;

    public CheckableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so state_checked can be merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        SavedState ss = (SavedState) parcelable;

        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring goes through setChecked, so a listener already set is notified if the value
        // changed.
        setChecked(ss.checked);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        ss.checked = isChecked();

        return ss;
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick, so click listeners already see the new state.
        toggle();

        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value does nothing: no redraw and no callback.
        if (this.checked != checked) {
            this.checked = checked;

            refreshDrawableState();

            // A nested call from inside the listener updates the state and drawable but sends no
            // second callback; CallLayout's mute and speaker handlers rely on this when they
            // re-set the button.
            if (notifying) {
                return;
            }

            notifying = true;

            if (listener != null) {
                listener.onCheckedChanged(this, this.checked);
            }

            notifying = false;
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public interface CheckedChangeListener {

        void onCheckedChanged(CheckableImageView checkBox, boolean checked);
    }

    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        boolean checked;

        @Override
        public String toString() {
            return "CheckableImageView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " checked=" + checked + "}";
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The boolean is boxed with writeValue after the super state and read back in the same
            // order with readValue.
            out.writeValue(checked);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            checked = (boolean) in.readValue(null);
        }
    }
}
