/*
 * Renders a list of DynamicField objects as form rows in a RecyclerView, using each field's app
 * type as the row's view type. Fields of app type -14 stay in the list but get no row, so every
 * position goes through fieldAt, which skips them. onCreateViewHolder picks a layout and holder
 * class per type, and onBindViewHolder casts back to that class and binds the field, with extra
 * handling for document-upload rows. refresh raises a focus flag that is static on
 * PaymentViewHolder, and so shared by every holder, then clears it from a posted task.
 */
package com.zalvino.nobelapp.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.DynamicFieldsModel;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.UploadStatus;
import com.zalvino.nobelapp.dialogs.UploadPictureDialog.UploadCallback;
import com.zalvino.nobelapp.financial.viewholders.CardNumberViewHolder;
import com.zalvino.nobelapp.financial.viewholders.CheckBoxViewHolder;
import com.zalvino.nobelapp.financial.viewholders.ButtonViewHolder;
import com.zalvino.nobelapp.financial.viewholders.CountryViewHolder;
import com.zalvino.nobelapp.financial.viewholders.PhotoViewHolder;
import com.zalvino.nobelapp.financial.viewholders.TitleViewHolder;
import com.zalvino.nobelapp.financial.viewholders.EditTextViewHolder;
import com.zalvino.nobelapp.financial.viewholders.PhoneViewHolder;
import com.zalvino.nobelapp.financial.viewholders.EmailViewHolder;
import com.zalvino.nobelapp.financial.viewholders.DynamicRadioViewHolder;
import com.zalvino.nobelapp.financial.viewholders.DiscoViewHolder;
import com.zalvino.nobelapp.financial.viewholders.DynamicFieldViewHolder;
import com.zalvino.nobelapp.financial.viewholders.TextBlankViewHolder;
import com.zalvino.nobelapp.financial.viewholders.PaymentViewHolder;
import com.zalvino.nobelapp.financial.viewholders.FloatLabelViewHolder;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public class DynamicFormAdapter extends RecyclerView.Adapter<PaymentViewHolder> {
	/**
	 * Passed to most holders; binding asks it whether a row type is enabled and, for uploaded
	 * documents, for the fragment that handles preview clicks.
	 */
	private BasePage listener;
	private ArrayList<DynamicField> fields;
	private LayoutInflater inflater;
	/**
	 * Stored and returned as given; holders built with this adapter can read it.
	 */
	private int selectedIndex;
	/**
	 * Only the DynamicFieldsModel constructor sets this; binding reads it for the image URI of
	 * uploaded documents.
	 */
	private DynamicFieldsModel uploadHelper;

	public DynamicFormAdapter(ArrayList<DynamicField> fields) {
		this.fields = fields;
	}

	public DynamicFormAdapter(DynamicFieldsModel uploadHelper) {
		this.uploadHelper = uploadHelper;
		// The list is read once here; later setFields calls replace it without going back to the
		// helper.
		fields = uploadHelper.getFields();
	}

	/**
	 * Leaves fields null, so the count is 0 until setFields is called.
	 */
	public DynamicFormAdapter() {
	}

	public void setListener(BasePage listener) { this.listener = listener; }

	/**
	 * With force false only the reference changes, and the caller must notify the adapter itself.
	 */
	public void setFields(ArrayList<DynamicField> fields, boolean force) {
		this.fields = fields;
		if (force) {
            notifyDataSetChanged();
		}
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getItemCount() {
		if (fields != null) {
			// Example: five fields, one of them type -14, give a count of 4.
			int count = fields.size();
			for (DynamicField field : fields) {
				// fields of app type -14 get no row
				if (-14 == field.getAppType()) {
					count--;
				}
			}
			return count;
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the mapped field's app type, so both switches below key on the same
		// values.
		return fieldAt(position).getAppType();
	}

	// maps an adapter position to its field, skipping fields of app type -14
	private DynamicField fieldAt(int position) {
		// position counts down only on fields that are not type -14, because && skips the
		// decrement for them. Example with types [2, -14, 3] and position 1: the first field
		// lowers it to 0, the second is skipped, and the third matches 0 and is returned.
		for (DynamicField field : fields) {
			if (-14 != field.getAppType() && position-- == 0) {
				return field;
			}
		}
		throw new IndexOutOfBoundsException();
	}

	public ArrayList<DynamicField> getFields() {
		return fields;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
		View row;
		// The inflater is built from the first parent's context and reused for every later row.
		if (inflater == null) {
			inflater = LayoutInflater.from(viewGroup.getContext());
		}
		// Each type here must build the holder class that onBindViewHolder casts to for the same
		// type; a type missing from both switches falls to default and is bound as an
		// EditTextViewHolder.
		switch (itemType) {
			case -4:
				row = inflater.inflate(R.layout.financial_header_medium, viewGroup, false);
				return new TitleViewHolder(row);
			case -3:
				row = inflater.inflate(R.layout.financial_dynamic_subtitle, viewGroup, false);
				return new TitleViewHolder(row);
			case -2:
				row = inflater.inflate(R.layout.financial_dynamic_header, viewGroup, false);
				return new TitleViewHolder(row);
			case -1:
				row = inflater.inflate(R.layout.financial_dynamic_continue, viewGroup, false);
				return new ButtonViewHolder(row, listener, this);
			case 3:
				row = inflater.inflate(R.layout.financial_dynamic_phone, viewGroup, false);
				return new PhoneViewHolder(row);
			case 8:
				row = inflater.inflate(R.layout.financial_dynamic_phone_plus, viewGroup, false);
				return new EmailViewHolder(row, listener);
			case 30:
			case -18:
				row = inflater.inflate(R.layout.financial_upload_document, viewGroup, false);
				return new PhotoViewHolder(row, listener, true);
			case 5:
			case 25:
			case -19:
			case -13:
			case -12:
			case 20:
			case 22:
				row = inflater.inflate(R.layout.financial_dynamic_selector, viewGroup, false);
				return new DynamicFieldViewHolder(row, listener, itemType);
			case 31:
			case -16:
				row = inflater.inflate(R.layout.text_view_blank, viewGroup, false);
				return new TextBlankViewHolder(row);
			case 23:
				row = inflater.inflate(R.layout.financial_dynamic_radio_group, viewGroup, false);
				return new DynamicRadioViewHolder(row, listener, this);
			case 21:
				row = inflater.inflate(R.layout.financial_dynamic_country, viewGroup, false);
				return new CountryViewHolder(row, listener);
            case -15:
                row = inflater.inflate(R.layout.financial_dynamic_input, viewGroup, false);
                return new CardNumberViewHolder(row, listener);
            case -17:
                row = inflater.inflate(R.layout.row_card_icons, viewGroup, false);
                return new DiscoViewHolder(row);
			case -11:
			    row = inflater.inflate(R.layout.financial_dynamic_cvv, viewGroup, false);
			    return new FloatLabelViewHolder(row);
			case 10:
			    row = inflater.inflate(R.layout.row_financial_checkbox, viewGroup, false);
			    return new CheckBoxViewHolder(row, listener);
			default:
				row = inflater.inflate(R.layout.financial_dynamic_input, viewGroup, false);
				return new EditTextViewHolder(row, listener);
		}
	}

	/**
	 * Writes a static field, so the value applies to every PaymentViewHolder at once, including
	 * rows of other adapters.
	 */
	private void setFocusEnabled(boolean hasSuccessorReceipt) {
		PaymentViewHolder.suppressFocusHandling = hasSuccessorReceipt;
	}

	@Override
	public void onBindViewHolder(PaymentViewHolder dynamicFieldViewHolder, int i) {
		DynamicField field = fieldAt(i);
		boolean error = field.getMode() == FloatLabelTextView.MODE.INVALID;

		// With no listener, enabled is false; the holder later gets the negation of this value.
		boolean enabled = listener != null && listener.isPageEnabled(dynamicFieldViewHolder.getItemViewType());
		// A hidden field only collapses its container and is not bound, so the holder keeps
		// whatever it last showed.
		if (!field.isVisible()) {
			dynamicFieldViewHolder.setContainerVisibility(View.GONE);
		} else {
			dynamicFieldViewHolder.setContainerVisibility(View.VISIBLE);
			switch (dynamicFieldViewHolder.getItemViewType()) {
				case -4:
				case -3:
				case -2:
					dynamicFieldViewHolder.onFieldBound(field, error);
					break;
				case -1:
					((ButtonViewHolder)dynamicFieldViewHolder).bind(field);
					break;
				case 3:
					((PhoneViewHolder)dynamicFieldViewHolder).bind(field, error, hasSuccessorReceipt(dynamicFieldViewHolder));
					break;
				case 8:
					((EmailViewHolder)dynamicFieldViewHolder).bind(field, error, hasSuccessorReceipt(dynamicFieldViewHolder));
					break;
				case 5:
				case 25:
				case -19:
				case -13:
				case -12:
				case 20:
				case 22:
					((DynamicFieldViewHolder)dynamicFieldViewHolder).bind(field, field.getOptions(), error);
					break;
				case 31:
				case -16:
					((TextBlankViewHolder)dynamicFieldViewHolder).setHtmlText(field.getLabel(), R.color.financial_navy);
					break;
				case 30:
				case -18:
				    PhotoViewHolder viewHolder = ((PhotoViewHolder)dynamicFieldViewHolder);
                    // Reset first because holders are recycled; only an uploaded document with a
                    // URI turns clicking back on.
                    viewHolder.iconView.setFocusable(false);
                    viewHolder.iconView.setClickable(false);
					UploadStatus uploadStatus = field.getUploadStatus();
					// Without a listener the status styling is skipped and only bind runs.
					if (listener != null) {
						switch (uploadStatus) {
							case NEW:

								viewHolder.setTitleStyle(R.drawable.sel_upload_doc, field.getFormattedPlaceholder(), R.color.financial_navy);
								viewHolder.showDefaultIcon(R.color.gen_orange);
								break;
							case FAILED:
								viewHolder.setTitleStyle(R.drawable.sel_upload_doc_bad, field.getFormattedPlaceholder(), R.color.financial_navy);
								viewHolder.showDefaultIcon(R.color.financial_red);
								break;
							case UPLOADED:
								viewHolder.setTitleStyle(R.drawable.sel_upload_doc_ok, field.getFormattedSuccessMessage(), R.color.financial_navy);
								Uri uri = uploadHelper.getUri(field.getWsPath());
								if (uri != null) {
                                    viewHolder.iconView.setFocusable(true);
                                    viewHolder.iconView.setClickable(true);
                                    // The name "preview" marks the icon for a shared-element
                                    // transition.
                                    ViewCompat.setTransitionName(viewHolder.iconView, "preview");
									viewHolder.loadImage(R.color.financial_green, uri, field.getValidationOrCreate().getMinLength());
									final Fragment fragment = listener.createFragment();
									if (fragment instanceof UploadCallback) {
										// The lambda captures i, the position at bind time, as the
										// value handed to the fragment.
										viewHolder.iconView.setOnClickListener(v -> ((UploadCallback) fragment).onCodeChosen(i));
									}
								} else {
									viewHolder.showDefaultIcon(R.color.financial_green);
								}
								break;
						}
					}
					viewHolder.bind(i, field);
					break;
				case -17:
					// card icons need no binding
					break;
				case 21:
					((CountryViewHolder)dynamicFieldViewHolder).bind(field, field.getOptions(), error);
					break;
				case 23:
					((DynamicRadioViewHolder)dynamicFieldViewHolder).bind(field);
					break;
				case -15:
					((CardNumberViewHolder)dynamicFieldViewHolder).bind(field, error, hasSuccessorReceipt(dynamicFieldViewHolder));
					break;
				case -11:
					((FloatLabelViewHolder)dynamicFieldViewHolder).bindField(field, error, hasSuccessorReceipt(dynamicFieldViewHolder));
					break;
				case 10:
					((CheckBoxViewHolder)dynamicFieldViewHolder).bind(i, field);
					break;
				default:
					((EditTextViewHolder)dynamicFieldViewHolder).bind(field, error, hasSuccessorReceipt(dynamicFieldViewHolder));
					break;
			}
			// The holder receives the negation of enabled from the listener check above.
			dynamicFieldViewHolder.setEnabledState(!enabled);
		}
	}

	// true if any later field can take focus
	private boolean hasSuccessorReceipt(PaymentViewHolder dynamicFieldViewHolder){
		// Scans mapped positions after this holder's, so -14 fields are never checked; for the
		// last row the loop does not run and the result is false.
		for (int i = dynamicFieldViewHolder.getAdapterPosition() + 1, in = getItemCount(); i < in; i++) {
			DynamicField successor = fieldAt(i);
			if (successor.isFocusable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posted from refresh as the step that clears the shared focus flag.
	 */
	private void disableFocus() {
		setFocusEnabled(false);
	}

    public void refresh(RecyclerView recyclerView) {
        // The flag is raised before notifying; the reset is posted to the RecyclerView's message
        // queue rather than run inline, so the flag stays set after this method returns until the
        // queue reaches that task.
        setFocusEnabled(true);
		notifyDataSetChanged();
        recyclerView.post(this::disableFocus);
    }
}
