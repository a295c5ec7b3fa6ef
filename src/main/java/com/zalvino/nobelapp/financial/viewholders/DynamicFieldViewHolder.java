/*
 * Binds one DynamicField to a float-label text row that either takes typed input or opens a
 * picker. bind() chooses the mode. With a non-empty options list the text is read-only, a touch
 * opens a picker activity or a branch search, and the row shows the option name that matches the
 * stored value. Without options, four field types still take touch input, and a FieldWatcher
 * tracks typed text. Validation mode is kept on the field itself for option lists and on the
 * watcher's field otherwise, and the focus handler and refreshMode read from whichever side bind()
 * chose.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.torbezo.floatlabelpattern.FloatLabelTextViewArrow;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.activities.FinancialDynamicPicker;
import com.zalvino.nobelapp.financial.fragments.ReceivingMethodFragment;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.inputformat.FieldWatcher;

import java.util.ArrayList;

public class DynamicFieldViewHolder extends PaymentViewHolder {

    private FloatLabelTextViewArrow editText;
    private FieldWatcher fieldHelper;
    /**
     * Host page; it gates touches through canProceed and supplies the fragment that launches
     * pickers.
     */
    private BasePage callbacks;
    private DynamicField field;
    private ArrayList<PojoNameValue> options;
    /**
     * Fixed at construction and kept across binds; it picks the touch route when the field has no
     * options.
     */
    private int fieldType;
    private ImageView arrowView;

    public DynamicFieldViewHolder(View itemView, BasePage callbacks, int fieldType) {
        super(itemView);
        this.callbacks = callbacks;
        this.fieldType = fieldType;

        editText = (FloatLabelTextViewArrow) itemView.findViewById(R.id.main_edit_text);
        arrowView = (ImageView) editText.findViewById(R.id.arrow);

        editText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
    }

    /**
     * Re-validates only when there is text, so an empty field keeps its current mode. The result
     * goes to the same field object that bind() and the focus handler use.
     */
    private void refreshMode() {
        if (editText.length() > 0) {
            FloatLabelTextView.MODE mode;

            if (hasOptions()) {
                mode = validateField(editText, field);
                field.setMode(mode);
            } else {
                mode = validateField(editText, fieldHelper.getField());
                fieldHelper.getField().setMode(mode);
            }

            editText.setMode(mode);
        }
    }

    /**
     * Matches option values case-insensitively, so value "abc" against an option with value "ABC"
     * and name "Alpha" yields "Alpha". When nothing matches, the raw value is returned; with no
     * options list the result is null.
     */
    private String resolveOptionName(String value) {
        String optionName = value;

        if (options == null)
            return null;

        for (PojoNameValue option : options) {
            if (option.getValue().equalsIgnoreCase(value)) {
                optionName = option.getName();
                break;
            }
        }

        return optionName;
    }

    private boolean hasOptions() {
        return options != null && !options.isEmpty();
    }

    /**
     * When suppressFocusHandling is set, focus changes are ignored. Gaining focus resets an
     * invalid mode to UNSET so the error styling disappears while the user edits. Losing focus
     * removes the click listener installed by the touch handler and re-validates.
     */
    private void onFocusChanged(View view, boolean isFocused) {
        if (suppressFocusHandling) {
            return;
        }

        if (isFocused) {
            if (hasOptions()) {
                if (!field.isValid()) {
                    field.setMode(FloatLabelTextView.MODE.UNSET);
                    editText.setMode(FloatLabelTextView.MODE.UNSET);
                }
            } else {
                if (fieldHelper != null && !fieldHelper.getField().isValid()) {
                    fieldHelper.getField().setMode(FloatLabelTextView.MODE.UNSET);
                    editText.setMode(FloatLabelTextView.MODE.UNSET);
                }
            }
        } else {
            editText.setOnClickListener(null);
            refreshMode();
        }
    }

    /**
     * Reacts only to ACTION_UP and consumes every touch, unless canProceed() is false. After the
     * first launch it installs a click listener, so later clicks repeat the same action until
     * focus is lost.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!callbacks.canProceed()) {
                    return false;
                }

                if (hasOptions()) {
                    // With options, every type except -19 opens the generic picker. Type -19 asks
                    // the host for a branch search, but only when the host implements
                    // ReceivingMethodListener.
                    if (fieldType != -19) {
                        openPicker();
                        editText.setOnClickListener(view -> onPickerClick(view));
                    } else if (callbacks instanceof ReceivingMethodFragment.ReceivingMethodListener) {
                        ReceivingMethodFragment.ReceivingMethodListener callbacks = (ReceivingMethodFragment.ReceivingMethodListener) DynamicFieldViewHolder.this.callbacks;
                        callbacks.onSearchBranch(field, getAdapterPosition());
                        editText.setOnClickListener(view -> searchBranch(callbacks, view));
                    }
                } else {
                    // Without options, only these three types open the field picker. Type -19 also
                    // gets this listener in bind(), but it has no case here.
                    switch (fieldType) {
                        case -13:
                        case -12:
                        case 5:
                            if (callbacks != null) {
                                showFieldPicker(callbacks, fieldType, field, getAdapterPosition());
                                editText.setOnClickListener(view -> onFieldPickerClick(view));
                            }
                        default:
                            break;
                    }
                }
            }

            return true;
        }

        private void searchBranch(ReceivingMethodFragment.ReceivingMethodListener callbacks, View view) {
            callbacks.onSearchBranch(field, getAdapterPosition());
        }

        private void onPickerClick(View view) {
            openPicker();
        }

        private void onFieldPickerClick(View view) {
            showFieldPicker(callbacks, fieldType, field, getAdapterPosition());
        }
    };

    private void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Launches with request code 550; the intent carries the options, the field and this row's
     * adapter position.
     */
    private void openPicker() {
        if (callbacks != null) {
            Intent intent = FinancialDynamicPicker.createIntent(options, field, getAdapterPosition());
            callbacks.createFragment().startActivityForResult(intent, 550);
        }
    }

    /**
     * Must run before any touch or focus handling, because those read field, options and
     * fieldHelper. Passing setPreviousError as true restores the stored mode instead of
     * re-validating the shown text.
     */
    public void bind(DynamicField field, ArrayList<PojoNameValue> options, boolean setPreviousError) {
        this.field = field;
        this.options = options;
        boolean hasOptions = hasOptions();

        if (hasOptions) {
            setArrowVisible(true);
            editText.setEditable(false);
            editText.setOnTouchListener(touchListener);

            // dispose field watcher if exists
            if (fieldHelper != null)
                editText.removeTextChangedListener(fieldHelper);
        } else {
            // these field types are filled through a picker instead of typing
            switch (fieldType) {
                case -19:
                case 5:
                case -13:
                case -12:
                    setArrowVisible(true);
                    editText.setEditable(false);
                    editText.setOnTouchListener(touchListener);
                    break;
                default:
                    setArrowVisible(false);
                    editText.setEditable(true);
                    editText.setOnTouchListener(null);
            }

            // The watcher is created once per holder and reused on each bind; setField below
            // points it at the new field.
            if (fieldHelper == null) {
                fieldHelper = new FieldWatcher(editText);
            }
            // Type 5 gets no text watcher. Removing before adding keeps a recycled holder from
            // registering the watcher twice.
            if (this.fieldType != 5) {
                editText.removeTextChangedListener(fieldHelper);
                editText.addTextChangedListener(fieldHelper);
            }

            fieldHelper.setField(field, false);
        }

        editText.setCursorVisible(hasOptions);

        editText.setHint(field.getPlaceholder());
        editText.setFloatingHint(field.getLabel());
        editText.setError(field.getErrorMsg());

        // Option rows show the matching option name rather than the stored value, and type 5 shows
        // the field's formatted date.
        if (hasOptions)
            editText.setText(resolveOptionName(field.getValue()));
        else if (fieldType == 5)
            editText.setText(field.getFormattedDate());
        else {
            editText.setText(field.getValue());
        }

        if (!setPreviousError) {
            refreshMode();
        } else {
            // Option lists and non-clickable text restore the mode stored on the field itself;
            // otherwise the watcher's copy of the field supplies it.
            if (hasOptions || !editText.isClickable()) {
                editText.setMode(field.getMode());
            } else {
                // restore the mode kept by the field watcher for this field
                editText.setMode(fieldHelper.getField().getMode());
            }
        }

    }
}
