/*
 * Inflates the layout named by getLayoutId and reads the XML attributes into the label, the
 * EditText and the error line. A text watcher keeps the label's visibility in step with the text
 * and hint. Mode and error text together choose the label colour and whether the error line shows.
 * Most public methods pass straight through to the inner EditText; filters and maxLength are kept
 * here and merged by applyFilters on each change. Saved state is one Bundle holding the text and
 * the mode.
 */
package com.torbezo.floatlabelpattern;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text field with a label that floats above it once text is entered, and an error line shown
 * in {@link MODE#INVALID}. Subclasses add icons by overriding {@link #getLayoutId()}; every layout
 * holds the views {@code floating_label}, {@code textview_main} and {@code error_label}.
 */
public class FloatLabelTextView extends LinearLayout {

	public enum MODE {
		VALID, INVALID, UNSET
	}

	private final TextView label;
	private final EditText editText;
	private final TextView errorView;
	/**
	 * Starts UNSET, so a new field shows the unset colour and no error line; setMode maps null to
	 * UNSET, so this is never null.
	 */
	private MODE mode = MODE.UNSET;
	private boolean editable = true;
	/**
	 * The caller's own filters, kept apart from the length limit so setFilters and setMaxLength
	 * can each change without dropping the other.
	 */
	private InputFilter[] filters = new InputFilter[0];
	/**
	 * Zero or below, including the default -1, means no length limit (see applyFilters).
	 */
	private int maxLength = -1;

	public FloatLabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Calls the overridable getLayoutId before any subclass constructor body has run, so an
		// override can only return a value that needs no subclass fields. Attaching to this puts
		// the views under this layout for the lookups below.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		label = (TextView) findViewById(R.id.floating_label);
		editText = (EditText) findViewById(R.id.textview_main);
		errorView = (TextView) findViewById(R.id.error_label);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLabelTextView);
		try {
			// inputType and imeOptions are set only when present, so the EditText keeps its own
			// defaults; hint, label, error and text are set unconditionally, so a missing
			// attribute gives null.
			if (a.hasValue(R.styleable.FloatLabelTextView_android_inputType)) {
				editText.setInputType(a.getInt(R.styleable.FloatLabelTextView_android_inputType, 0));
			}
			if (a.hasValue(R.styleable.FloatLabelTextView_android_imeOptions)) {
				editText.setImeOptions(a.getInt(R.styleable.FloatLabelTextView_android_imeOptions, 0));
			}
			maxLength = a.getInt(R.styleable.FloatLabelTextView_android_maxLength, -1);
			editText.setHint(a.getText(R.styleable.FloatLabelTextView_android_hint));
			label.setText(a.getText(R.styleable.FloatLabelTextView_floatingHint));
			errorView.setText(a.getText(R.styleable.FloatLabelTextView_errorText));
			editText.setText(a.getText(R.styleable.FloatLabelTextView_android_text));
		} finally {
			// In finally, so the TypedArray is recycled even if a setter above throws.
			a.recycle();
		}
		// Must run after the attribute read, so an XML maxLength becomes a LengthFilter.
		applyFilters();

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLabel();
			}
		});
		// Needed because setText above ran before the watcher was added and so did not trigger it.
		updateLabel();
		updateMode();
	}

	protected int getLayoutId() {
		return R.layout.float_label;
	}

	// label floats above the field when there is text, or when there is no hint to show instead
	private void updateLabel() {
		// E.g. empty text with hint "Email" hides the label; INVISIBLE keeps its space, so the
		// field does not jump when it reappears. With no hint the label shows even on empty text.
		boolean visible = editText.length() > 0 || TextUtils.isEmpty(editText.getHint());
		label.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	private void updateMode() {
		int color;
		switch (mode) {
			case VALID:
				color = R.color.float_label_valid;
				break;
			case INVALID:
				color = R.color.float_label_invalid;
				break;
			default:
				color = R.color.float_label_unset;
				break;
		}
		// color holds a resource id, which is resolved to the actual colour here.
		label.setTextColor(getContext().getColor(color));
		// Both conditions are needed: INVALID with empty error text keeps the line GONE, and error
		// text set while VALID stays hidden until setMode(INVALID).
		boolean showError = mode == MODE.INVALID && !TextUtils.isEmpty(errorView.getText());
		errorView.setVisibility(showError ? VISIBLE : GONE);
	}

	private void applyFilters() {
		// Arrays.asList is fixed-size, so the ArrayList copy is what allows the add. E.g. filters
		// [f] with maxLength 10 give [f, LengthFilter(10)]; maxLength -1 gives [f].
		List<InputFilter> all = new ArrayList<>(Arrays.asList(filters));
		if (maxLength > 0) {
			all.add(new InputFilter.LengthFilter(maxLength));
		}
		editText.setFilters(all.toArray(new InputFilter[0]));
	}

	public void setMode(MODE mode) {
		// Also handles a restored bundle without a mode, which yields null.
		this.mode = mode == null ? MODE.UNSET : mode;
		updateMode();
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void append(CharSequence text) {
		editText.append(text);
	}

	public int length() {
		return editText.length();
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
		// A new or cleared hint can change whether the label is shown even when the text is
		// unchanged.
		updateLabel();
	}

	public void setHint(int resId) {
		setHint(getContext().getText(resId));
	}

	public void setFloatingHint(CharSequence hint) {
		// No updateLabel here: visibility depends on the field's text and hint, not on the label's
		// own text.
		label.setText(hint);
	}

	public void setFloatingHint(int resId) {
		setFloatingHint(getContext().getText(resId));
	}

	public void setError(CharSequence error) {
		// Re-evaluates the error line, which shows only in INVALID mode.
		errorView.setText(error);
		updateMode();
	}

	public void setError(int resId) {
		setError(getContext().getText(resId));
	}

	public void setInputType(int type) {
		editText.setInputType(type);
	}

	public void setImeOptions(int imeOptions) {
		editText.setImeOptions(imeOptions);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		// The filter list is rebuilt from filters each time, so an older LengthFilter is replaced;
		// 0 or a negative value removes the limit.
		applyFilters();
	}

	public void setFilters(InputFilter[] filters) {
		// null is stored as an empty array, leaving only the length filter, if any.
		this.filters = filters == null ? new InputFilter[0] : filters;
		applyFilters();
	}

	public void setCursorVisible(boolean visible) {
		editText.setCursorVisible(visible);
	}

	/** A field that is not editable takes no input: its touches and clicks go to this view's listeners. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the whole gesture to this view's own onTouchEvent, so the EditText
		// sees none of it; when editable, the LinearLayout default decides.
		return !editable || super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		editText.setEnabled(enabled);
	}

	/** Focus belongs to the inner field, so the listener hears its changes (with this view as source). */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// Passing null through unwrapped lets a caller clear the inner listener.
		editText.setOnFocusChangeListener(l == null ? null : (v, hasFocus) -> l.onFocusChange(this, hasFocus));
	}

	public void addTextChangedListener(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	public void removeTextChangedListener(TextWatcher watcher) {
		editText.removeTextChangedListener(watcher);
	}

	public void beginBatchEdit() {
		editText.beginBatchEdit();
	}

	public void endBatchEdit() {
		editText.endBatchEdit();
	}

	public int getSelectionStart() {
		return editText.getSelectionStart();
	}

	public void setSelection(int index) {
		editText.setSelection(index);
	}

	// Inner views share ids across instances, so this view saves their state itself.
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Keeps the EditText's own state out of the shared container, where a second instance on
		// the same screen would overwrite it under the same id.
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		// Stored as a plain String, so any spans in the text are not kept.
		state.putString("text", editText.getText().toString());
		state.putSerializable("mode", mode);
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Casts without a check, which relies on the state having come from onSaveInstanceState
		// above.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		// setText fires the watcher, so the label visibility follows; setMode then reapplies the
		// colour and the error line.
		editText.setText(bundle.getString("text"));
		setMode((MODE) bundle.getSerializable("mode"));
	}
}
