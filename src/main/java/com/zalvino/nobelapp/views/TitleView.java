/*
 * A top bar with a title and a back icon. It inflates layout_topbar, takes the initial title from
 * the first entry of StyleableIds.phoneAttrs, and sends back-icon clicks to an optional
 * OnBackListener. The title survives instance-state saving through the SavedState parcel.
 * setEnabled shows or hides the back icon and changes the gravity of the back button.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.StyleableIds;

public class TitleView extends RelativeLayout {

    private TextView titleText;
    private AppCompatImageView backIcon;
    private LinearLayout backButton;
    private OnBackListener backListener;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_topbar, this);
        titleText = findViewById(R.id.topbar_title_textview);

        if (attrs != null) {
            // Index 0 below refers to the first attribute in phoneAttrs. TypedArray.getString
            // returns null when the attribute is not set, and the title text is then set from that
            // null.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, StyleableIds.phoneAttrs, 0, 0);

            try {
                String title = a.getString(0);
                // Initialize views with style attributes
                titleText.setText(title);
            } finally {
                // The recycle happens in finally, so the TypedArray is released even if setText
                // throws.
                a.recycle();
            }
        }

        backIcon = findViewById(R.id.back_icon);
        backButton = findViewById(R.id.topbar_back_button);
        // Only the icon gets the click handler, not the surrounding backButton.
        backIcon.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        if (backListener != null) {
            backListener.onBack();
        }
    }

    /**
     * This overload takes an OnBackListener, not a View.OnClickListener. It sets only what the
     * back icon calls and leaves the view's own click handling as it is.
     */
    public void setOnClickListener(OnBackListener listener) {
        this.backListener = listener;
    }

    public interface OnBackListener {
        void onBack();
    }
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below. The superclass restores
        // its own part before the title is applied.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        titleText.setText(ss.title);
    }
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // The title is saved as a plain string, so any styling spans in the text are lost.
        ss.title = titleText.getText().toString();
        return ss;
    }

    /**
     * Fields are written as the superclass state followed by the title, and the Parcel constructor
     * must read them back in that same order.
     */
    private static class SavedState extends View.BaseSavedState {
        String title;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(title);
        }

        /**
         * Android rebuilds the saved state through this static CREATOR field.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // GONE removes the icon from the layout entirely, rather than leaving empty space.
        backIcon.setVisibility(enabled ? VISIBLE : GONE);
        backButton.setEnabled(enabled);
        // The cast requires backButton's parent to be a LinearLayout, since layout params take
        // their type from the parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backButton.getLayoutParams();
        if (enabled) {
            params.gravity = Gravity.CENTER_VERTICAL;
        } else {
            params.gravity = Gravity.CENTER;
        }
        // Setting the params again applies the new gravity.
        backButton.setLayoutParams(params);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int id) {
        titleText.setText(id);
    }
}
