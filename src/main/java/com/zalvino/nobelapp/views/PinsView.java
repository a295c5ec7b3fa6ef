/*
 * A four-digit PIN entry made of four PinEditText boxes, where at most one box is enabled and
 * focused at a time. setPinEnabled(step) picks the active box. Text watchers move forward when a
 * box gains a character, and delete listeners move back one box. A focus listener empties any box
 * that gains focus, so moving back also clears the digit there. When the fourth box fills while
 * the other three hold one character each, all boxes are disabled and the joined code goes to the
 * submit listener, unless a subclass's shouldSubmit returns false.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.UiHelper;

public class PinsView extends LinearLayout {

    /**
     * Filled from the inflated layout by id; first to fourth is the order the digits are joined
     * in.
     */
    private PinEditText firstPin, secondPin, thirdPin, fourthPin;
    /**
     * Optional; a full entry is simply not reported while it is null.
     */
    private OnSubmitCodeListener submitListener;

    //region Watchers for Pins by order
    private TextWatcher firstPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A character moves focus to the second box (step 5). Emptying the first box instead
            // passes it to setKeyboardVisibility, which also happens when clearPin runs.
            if (s.length() != 0) {
                setPinEnabled(5);
            } else {
                setKeyboardVisibility(firstPin);
            }
        }
    };
    private TextWatcher secondPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied second box does nothing here; moving back is left to the delete listener.
            if (s.length() != 0) {
                setPinEnabled(6);
            }
        }
    };
    private TextWatcher thirdPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0) {
                setPinEnabled(7);
            }
        }
    };
    private TextWatcher fourthPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Needs exactly one character in every box. For example, setPin("1234") fills the
            // boxes in order, and this check passes on the fourth fill, so setPin also submits
            // "1234".
            if (s.length() == 1 && firstPin.getText().length() == 1 && secondPin.getText().length() == 1 && thirdPin.getText().length() == 1) {
                setKeyboardVisibility(fourthPin);
                if(shouldSubmit()){
                    String pin = firstPin.getText().toString() + secondPin.getText().toString() +
                            thirdPin.getText().toString() + s.toString();
                    // Every box is disabled before the listener runs, so the listener can start a
                    // fresh entry with clearPin.
                    resetPinFocus();
                    if (submitListener != null) {
                        submitListener.onCodeSubmitted(pin);
                    }
                }
            }
        }
    };
    //endregion

    public interface OnSubmitCodeListener {
        void onCodeSubmitted(String code);
    }

    public PinsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this layout so findViewById below finds the boxes. Subclasses can supply
        // another layout through getLayoutId, as long as it has the same four ids.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        // Initialize ui for pins
        firstPin = findViewById(R.id.pin_a);
        secondPin = findViewById(R.id.pin_b);
        thirdPin = findViewById(R.id.pin_c);
        fourthPin = findViewById(R.id.pin_d);

        // Emptying a box on focus means a box reached by moving back is ready for a new digit. For
        // example, a delete in the third box focuses the second box, which clears it.
        View.OnFocusChangeListener listener = (v, hasFocus) -> {
            if (hasFocus && v instanceof EditText) {
                ((EditText) v).getText().clear();
            }
        };
        firstPin.setOnFocusChangeListener(listener);
        secondPin.setOnFocusChangeListener(listener);
        thirdPin.setOnFocusChangeListener(listener);
        fourthPin.setOnFocusChangeListener(listener);

        // Runs before the watchers are attached, so the clear triggered by this focus change fires
        // none of them.
        setPinEnabled(4);

        // Add listeners
        firstPin.addTextChangedListener(firstPinWatcher);
        secondPin.addTextChangedListener(secondPinWatcher);
        thirdPin.addTextChangedListener(thirdPinWatcher);
        fourthPin.addTextChangedListener(fourthPinWatcher);

        // A delete in box N moves to box N-1; in the first box, the delete only calls
        // setKeyboardVisibility.
        firstPin.setOnDelPressedListener(() -> showFirstPinKeyboard());
        secondPin.setOnDelPressedListener(() -> moveToFirstPin());
        thirdPin.setOnDelPressedListener(() -> moveToSecondPin());
        fourthPin.setOnDelPressedListener(() -> moveToThirdPin());
    }

    private void showFirstPinKeyboard() {
        setKeyboardVisibility(firstPin);
    }

    private void moveToFirstPin(){
        setPinEnabled(4);
    }

    private void moveToSecondPin(){
        setPinEnabled(5);
    }

    /**
     * When submission is turned off, the fourth digit is cleared explicitly before moving back,
     * because focusing the third box clears only that box.
     */
    private void moveToThirdPin(){
        if (!shouldSubmit()){
            fourthPin.getText().clear();
        }
        setPinEnabled(6);
    }

    private void setKeyboardVisibility(EditText anyPin) {
        UiHelper.hideKeyboardFromView(anyPin);
    }

    /**
     * Steps 4 to 7 enable and focus boxes one to four. Enabling comes before requestFocus because
     * a disabled view cannot take focus.
     */
    private void setPinEnabled(int step) {
        switch (step){
            case 4:
                firstPin.setEnabled(true);
                firstPin.requestFocus();
                break;
            case 5:
                secondPin.setEnabled(true);
                secondPin.requestFocus();
                break;
            case 6:
                thirdPin.setEnabled(true);
                thirdPin.requestFocus();
                break;
            case 7:
                fourthPin.setEnabled(true);
                fourthPin.requestFocus();
                break;
        }
        // The enabled flags are rewritten after focusing, leaving only the chosen box enabled. For
        // example, step 6 gives 6%4 = 2, so only the third box stays enabled. Step -1 gives -1%4 =
        // -1 in Java, which matches no case, so all four boxes end up disabled.
        firstPin.setEnabled(step%4 == 0);
        secondPin.setEnabled(step%4 == 1);
        thirdPin.setEnabled(step%4 == 2);
        fourthPin.setEnabled(step%4 == 3);
    }

    public String getPin() {
        String pina = firstPin.getText().toString();
        String pinb = secondPin.getText().toString();
        String pinc = thirdPin.getText().toString();
        String pind = fourthPin.getText().toString();
        // Null unless all four boxes are non-blank; otherwise the four texts are joined in box
        // order.
        if (AppUtils.isBlank(pina) || AppUtils.isBlank(pinb) ||
                AppUtils.isBlank(pinc) || AppUtils.isBlank(pind)) {
            return null;
        } else {
            return String.format("%s%s%s%s", pina, pinb, pinc, pind);
        }
    }

    public void resetPinFocus() {
        // -1 matches no case and no remainder, so every box is disabled and none is focused.
        setPinEnabled(-1);
    }

    public void clearPin(){
        // Clearing the fourth box runs its watcher, but a length of 0 fails the submit check.
        firstPin.getText().clear();
        secondPin.getText().clear();
        thirdPin.getText().clear();
        fourthPin.getText().clear();
        setPinEnabled(4);
    }

    protected int getLayoutId() {
        return R.layout.layout_pinview;
    }

    public void setOnSubmitCodeListener(OnSubmitCodeListener listener) {
        submitListener = listener;
    }

    /**
     * A hook that subclasses can override to return false, so a full entry stays in the boxes
     * without being reported.
     */
    protected boolean shouldSubmit(){
        return true;
    }

    public void setPin(String pin) {
        // Check that pin contains only 4 digits
        if (!TextUtils.isDigitsOnly(pin) || pin.length() != 4) {
            DebugLog.log("Pin is not 4 digits or doesn't contain digits");
            return;
        }
        // Setting the boxes in order drives the watchers through each step, ending in a submit as
        // traced above.
        firstPin.setText(pin.substring(0, 1));
        secondPin.setText(pin.substring(1, 2));
        thirdPin.setText(pin.substring(2, 3));
        fourthPin.setText(pin.substring(3, 4));
    }

    protected void setPinVisibility(boolean shouldVisible){
        // Null shows the digits as typed, and the password transformation masks them.
        PasswordTransformationMethod transformationMethod = shouldVisible ? null : PasswordTransformationMethod.getInstance();
        PinEditText[] pins = new PinEditText[]{firstPin, secondPin, thirdPin, fourthPin};
        TextWatcher[] watchers = new TextWatcher[]{firstPinWatcher, secondPinWatcher, thirdPinWatcher, fourthPinWatcher};
        for(int i = 0; i < pins.length; i++){
            // Each watcher is detached while its box's transformation changes and added back
            // afterwards, so any text callback raised by the swap neither moves focus nor submits.
            pins[i].removeTextChangedListener(watchers[i]);
            pins[i].setTransformationMethod(transformationMethod);
            pins[i].addTextChangedListener(watchers[i]);
            // Only the enabled box gets its cursor moved to the end of its text.
            if(pins[i].isEnabled()){
                pins[i].setSelection(pins[i].length());
            }
        }
    }
}
