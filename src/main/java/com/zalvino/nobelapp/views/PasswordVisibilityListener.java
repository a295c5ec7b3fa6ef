package com.zalvino.nobelapp.views;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Shows the password of a field while its "show password" toggle is checked, hides it otherwise;
 * keeps the cursor at the end of the text.
 */
public class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    private final EditText editText;

    public PasswordVisibilityListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The variation takes effect only together with TYPE_CLASS_TEXT. Changing the input type
        // can move the cursor, hence the setSelection below.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // The cursor moves to the end of the text.
        editText.setSelection(editText.getText().length());
    }
}
