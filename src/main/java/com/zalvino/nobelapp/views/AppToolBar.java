/*
 * A toolbar view that pairs a Toolbar with a search box and owns the navigation icon drawable.
 * Text typed into the search box goes to the host MainActivity's ContactSearchViewModel and
 * toggles a clear button. Hiding the search clears the text, which resets the query through the
 * same watcher. The navigation icon is kept in one field that is changed by setNavigationIcon,
 * setNavigationMode and state restore. That field is saved and restored as an icon-state ordinal
 * and a transformation value, together with the search visibility.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.viewmodels2.ContactSearchViewModel;
import com.zalvino.nobelapp.views.spinner.SpinnerDot;

import com.balysv.materialmenu.MaterialMenuDrawable;

public class AppToolBar extends RelativeLayout implements View.OnClickListener {

    private Toolbar toolbar;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private ImageView clearButton;
    private MaterialMenuDrawable navigationIcon;

    public AppToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_toolbar, this, true);

        toolbar = findViewById(R.id.app_tool_bar);
        searchLayout = findViewById(R.id.search_layout);
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.gen_search_hint);
        clearButton = findViewById(R.id.search_clear_btn);
        clearButton.setOnClickListener(this);

        // Below KitKat the plain app_name string is used instead of the HTML-formatted title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            toolbar.setTitle(Html.fromHtml(getContext().getString(R.string.app_name_tab_bar)));
        else
            toolbar.setTitle(getContext().getString(R.string.app_name));
        toolbar.setTitleTextAppearance(getContext(), R.style.TopBarTitleTheme);
        searchEdit.addTextChangedListener(new TextWatcher() {

            // Fetched lazily on the first edit, because the view model needs the activity and the
            // context must be a MainActivity or the cast fails.
            private ContactSearchViewModel searchViewModel;

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchViewModel == null)
                    searchViewModel = ViewModelProviders.of((MainActivity) getContext()).get(ContactSearchViewModel.class);
                searchViewModel.setQuery(s.toString());

                // The clear button shows only while the box has text, and its visibility is
                // changed only when it differs, so each keystroke does no extra work.
                final int newVisibility = s.length() == 0 ? INVISIBLE : VISIBLE;
                if (newVisibility != clearButton.getVisibility())
                    clearButton.setVisibility(newVisibility);
            }
        });
        // navigationIcon is still null at this point, so getMaterialMenu takes its fallback
        // branch, and the result is stored in the field.
        setNavigationIcon(navigationIcon = getMaterialMenu());
    }

    public boolean isSearchVisible() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing the search focuses the box and opens the keyboard; hiding it clears the text first,
     * which through the watcher sets the query to "" and hides the clear button.
     */
    public void setSearchVisible(boolean visible) {
        if (visible) {
            searchLayout.setVisibility(VISIBLE);
            searchEdit.requestFocus();
            UiHelper.showKeyboard(searchEdit, false);
        } else {
            UiHelper.hideKeyboardFromView(searchEdit);
            searchEdit.getText().clear();
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for zero or negative tab counts; any positive count switches to the
     * SpinnerDot icon and returns false.
     */
    public boolean setNavigationMode(int tabCount) {
        final boolean isIndeterminate;
        if (tabCount <= 0) {
            navigationIcon = MaterialMenuDrawable.w(getContext());
            isIndeterminate = true;
        } else {
            navigationIcon = SpinnerDot.create(getContext());
            isIndeterminate = false;
        }

        setNavigationIcon(navigationIcon);
        return isIndeterminate;
    }

    /**
     * Returns the current icon, or a newly built one when none is set yet; that new one is not
     * stored in the field.
     */
    public MaterialMenuDrawable getMaterialMenu() {
        return navigationIcon == null ? MaterialMenuDrawable.w(getContext()) : navigationIcon;
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    @Override
    public void onClick(View view) {
        // The clear button is the only view registered with this listener, so that is the only
        // case handled.
        switch (view.getId()) {
            case R.id.search_clear_btn:
                searchEdit.getText().clear();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the SavedState made by onSaveInstanceState; any other Parcelable
        // fails the cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        setSearchVisible(savedState.searchVisible);
        // The saved ordinal, together with the transformation progress, rebuilds the icon, so
        // changing the order of IconState constants would change what restored states mean.
        MaterialMenuDrawable.IconState type = MaterialMenuDrawable.IconState.b(savedState.iconType, null);
        MaterialMenuDrawable icon = MaterialMenuDrawable.x(getContext(), type, savedState.iconProgress);
        navigationIcon = icon;
        toolbar.setNavigationIcon(navigationIcon);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Requires navigationIcon to be non-null; the constructor always sets it.
        Parcelable superState = super.onSaveInstanceState();
        SavedState toolBarState = new SavedState(superState);
        toolBarState.searchVisible = isSearchVisible();
        toolBarState.iconType = navigationIcon.getIconState().ordinal();
        toolBarState.iconProgress = navigationIcon.getTransformationValue();
        return toolBarState;
    }

    public void setNavigationIcon(MaterialMenuDrawable material) {
        navigationIcon = material;
        toolbar.setNavigationIcon(navigationIcon);
    }

    /**
     * Write and read order must match: a byte for search visibility, then the icon-state int, then
     * the progress float.
     */
    private static class SavedState extends BaseSavedState {
        boolean searchVisible;
        int iconType;
        float iconProgress;

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel in) {
            super(in);
            // A byte of 1 means visible; writeToParcel writes only 1 or 0.
            searchVisible = in.readByte() == 1;
            iconType = in.readInt();
            iconProgress = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (searchVisible ? 1 : 0));
            out.writeInt(iconType);
            out.writeFloat(iconProgress);
        }

        /**
         * The system uses this creator to rebuild SavedState from a parcel; without it restoring
         * would fail.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
