/*
 * Toolbar with a title, a flag image, a back icon, a button that opens search, and a search field
 * with a clear button. In search mode the flag, menu button and title are hidden, and the search
 * layout shows with the keyboard. Leaving search mode clears the text and brings those views back.
 * Text edits are forwarded to a SearchTextListener, and flag changes animate the flag's width.
 * Search mode and menu-button visibility survive state saving through SavedState.
 */
package com.zalvino.nobelapp.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.StyleableIds;
import com.zalvino.nobelapp.listeners.SearchTextListener;
import com.zalvino.nobelapp.util.UiHelper;

public class MyToolbar extends RelativeLayout implements View.OnClickListener {

  private ImageView backIcon;
  private ImageView menuButton;
  private ImageView clearButton;
  private ImageView flagView;
  private TextView titleText;
  private EditText searchEdit;
  private RelativeLayout searchLayout;
  private SearchTextListener viewListener;
  private int maxFlagWidth;
  private LayoutParams flagLayoutParams;
  private ValueAnimator widthAnimator;

  public MyToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    Context ctx = context;
    LayoutInflater inflater = LayoutInflater.from(ctx);
    // Inflates the toolbar layout into this view, so the children can be found with findViewById
    // right after.
    inflater.inflate(R.layout.layout_toolbar2, this, true);

    TypedArray ta = ctx.obtainStyledAttributes(attrs, StyleableIds.flagAttrs, 0, 0);
    // Reads the boolean at index 1 of the StyleableIds.flagAttrs set, defaulting to false. The
    // TypedArray is then recycled, as TypedArray requires.
    boolean showMenuButton = ta.getBoolean(1, false);
    ta.recycle();

    searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
    backIcon = (ImageView) findViewById(R.id.search_back_icon);
    menuButton = (ImageView) findViewById(R.id.search_menu_btn);
    clearButton = (ImageView) findViewById(R.id.search_clear_btn);
    titleText = (TextView) findViewById(R.id.search_title);
    searchEdit = (EditText) findViewById(R.id.search_edit);
    flagView = (ImageView) findViewById(R.id.search_flag);

    setMenuButtonVisible(showMenuButton);

    backIcon.setOnClickListener(this);
    menuButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);

    this.maxFlagWidth = getResources().getDimensionPixelSize(R.dimen.top_bar_max_flag_width);

    searchEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the clear button's space while the field is empty.
        if (s.length() > 0) {
          MyToolbar.this.clearButton.setVisibility(View.VISIBLE);
        } else {
          MyToolbar.this.clearButton.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change, including the clearing done when search closes or the clear
        // button is tapped. In those cases the listener receives an empty string.
        if (viewListener != null) {
          viewListener.onSearchTextChanged(s.toString());
        }
      }
    });
  }

  /**
   * Sets the flag's width, and a right margin of half that width, on each frame; for example, 80
   * px gives a 40 px margin. flagLayoutParams must be fetched before the animation starts, as
   * setFlag does.
   */
  private ValueAnimator.AnimatorUpdateListener widthUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      flagLayoutParams.width = (int) animation.getAnimatedValue();
      flagLayoutParams.rightMargin = (int) animation.getAnimatedValue() / 2;
      flagView.setLayoutParams(flagLayoutParams);
    }

  };

  private void animateFlagWidth(int from, int to) {
    // Cancels any running animation first, so two animators never write the same params.
    if ( (widthAnimator != null) && widthAnimator.isRunning()) {
      widthAnimator.cancel();
    }

    widthAnimator = ValueAnimator.ofInt(from, to);
    widthAnimator.setDuration(300);
    widthAnimator.addUpdateListener(widthUpdateListener);
    widthAnimator.start();
  }

  private boolean isMenuButtonVisible() {
    return menuButton.getVisibility() == View.VISIBLE;
  }

  public boolean isSearchVisible() {
    return searchLayout.getVisibility() == View.VISIBLE;
  }

  public String getSearchText() {
    return searchEdit.getText().toString();
  }

  public void setMenuButtonVisible(boolean showMenuButton) {
    menuButton.setVisibility(showMenuButton ? View.VISIBLE : View.GONE);
  }

  /**
   * Leaving search always shows the flag and the menu button, whatever setFlagVisibility or
   * setMenuButtonVisible set before.
   */
  public void setSearchMode(boolean searchSelected) {
    if (searchSelected) {
      flagView.setVisibility(View.GONE);
      menuButton.setVisibility(View.GONE);
      titleText.setVisibility(View.GONE);
      searchLayout.setVisibility(View.VISIBLE);
      searchEdit.requestFocus();
      UiHelper.showKeyboard(searchEdit, false);
    } else {
      searchEdit.getText().clear();
      UiHelper.hideKeyboardFromView(searchEdit);
      searchLayout.setVisibility(View.GONE);
      flagView.setVisibility(View.VISIBLE);
      menuButton.setVisibility(View.VISIBLE);
      titleText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * -1 shrinks the flag to width 0 and keeps the old image. Any other value is taken as a
   * drawable, which is set and grown to maxFlagWidth. Both cases start from the flag's current
   * width, which is 0 before layout.
   */
  public void setFlag(int resId) {
    if (resId == -1) {
      flagLayoutParams = (LayoutParams) flagView.getLayoutParams();
      animateFlagWidth(flagView.getWidth(), 0);
    } else {
      flagView.setImageResource(resId);
      flagLayoutParams = (LayoutParams) flagView.getLayoutParams();
      animateFlagWidth(flagView.getWidth(), maxFlagWidth);
    }
  }

  @Override
  public void onClick(View v) {
    // The back icon closes search if it is open and otherwise calls onBackPressed, so the context
    // must be an Activity.
    switch (v.getId()) {
      case R.id.search_back_icon:
        if (isSearchVisible()) {
          setSearchMode(false);
        } else {
          ((Activity) getContext()).onBackPressed();
        }
        break;
      case R.id.search_menu_btn:
        setSearchMode(true);
        break;
      case R.id.search_clear_btn:
        // Triggers the text watcher, which hides the clear button and reports an empty query.
        searchEdit.setText("");
        break;
    }
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    SavedState view = (SavedState) state;
    super.onRestoreInstanceState(view.getSuperState());
    // Order matters: setSearchMode(false) shows the menu button, so the saved menu visibility is
    // applied after it.
    setSearchMode(view.searchActive);
    setMenuButtonVisible(view.menuVisible);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState state = new SavedState(superState);

    state.searchActive = isSearchVisible();
    state.menuVisible = isMenuButtonVisible();

    return state;
  }

  /**
   * Holds the two flags, each written as one byte with 1 meaning true. The parcel constructor
   * reads them in the same order they are written.
   */
  private static class SavedState extends BaseSavedState {

    boolean searchActive;
    boolean menuVisible;

    SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      searchActive = in.readByte() == 1;
      menuVisible = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeByte((byte) (searchActive ? 1 : 0));
      dest.writeByte((byte) (menuVisible ? 1 : 0));
    }

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

  }

  public void setFlagVisibility(boolean visible) {
    this.flagView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setNavigationIcon(@DrawableRes int resid) {
    backIcon.setImageResource(resid);
  }

  public void setTitle(String title) {
    titleText.setText(title);
  }

  public void setViewListener(SearchTextListener listener) {
    this.viewListener = listener;
  }

  public void setTitle(@StringRes int resId) {
    titleText.setText(resId);
  }

}
