package com.zalvino.nobelapp.financial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.views.PinsView;

/**
 * A pin entry view with a toggle that shows or hides the pin and an error text.
 */
public class PinsViewEye extends PinsView {

  private TextView errorText;

  /**
   * The pin always starts hidden, whatever the checkbox's initial state.
   */
  public PinsViewEye(Context context, AttributeSet attr) {
    super(context, attr);
    errorText = (TextView) findViewById(R.id.error_msg);
    CheckBox checkBox = (CheckBox) findViewById(R.id.pin_visibility);
    checkBox.setOnCheckedChangeListener(this::onVisibilityToggled);
    setPinVisibility(false);
  }

  /**
   * PinsView inflates this layout, which must provide error_msg and pin_visibility.
   */
  @Override
  protected int getLayoutId() {
    return R.layout.layout_pinview_eye;
  }

  /**
   * Only the pin_visibility checkbox is handled; checked shows the pin.
   */
  private void onVisibilityToggled(CompoundButton buttonView, boolean b) {
    if (buttonView.getId() == R.id.pin_visibility) {
      setPinVisibility(b);
    }
  }

  public void setErrorVisibility(boolean visible) {
    errorText.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  /**
   * Sets the error message text.
   */
  public void setText(int resource) {
    errorText.setText(resource);
  }

  @Override
  protected boolean shouldSubmit() {
    // in the eye version we do not need to autoSubmit.
    return false;
  }
}
