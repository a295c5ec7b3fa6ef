/*
 * Shows payment options such as cards, banks and receivers in a RecyclerView, framed by fixed
 * header and footer rows whose view types come from int arrays. Adapter positions run headers
 * first, then items, then footers, and each item's app type is its view type. The selected row is
 * kept as an adapter position, offset by headerCount from the item index callers pass in and get
 * back. Only card, bank and receiver rows are bound with data; header, footer and add rows are set
 * up when created.
 */
package com.zalvino.nobelapp.adapters;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.flow.base.AppTypeProvider;
import com.zalvino.nobelapp.flow.base.PageController;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.viewholders.AddBankViewHolder;
import com.zalvino.nobelapp.financial.viewholders.AddCardViewHolder;
import com.zalvino.nobelapp.financial.viewholders.AddRecipientViewHolder;
import com.zalvino.nobelapp.financial.viewholders.BankViewHolder;
import com.zalvino.nobelapp.financial.viewholders.ButtonViewHolder;
import com.zalvino.nobelapp.financial.viewholders.CardViewHolder;
import com.zalvino.nobelapp.financial.viewholders.PaymentViewHolder;
import com.zalvino.nobelapp.financial.viewholders.RecipientViewHolder;
import com.zalvino.nobelapp.financial.viewholders.TitleViewHolder;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.UiHelper;

import java.util.ArrayList;

public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentViewHolder>{
	private int[] headerTypes, footerTypes;
	private PageController listener;
	private ArrayList<? extends Parcelable> items;
	/**
	 * Held as an adapter position, so header rows count toward it.
	 */
	private int selectedIndex;
	/**
	 * Only the array constructor sets these; with the list constructor both stay 0.
	 */
	private int headerCount, footerCount;
	private LayoutInflater inflater;

	public PaymentOptionsAdapter(ArrayList<? extends Parcelable> items, int selectedIndex) {
		this.items = items;
		this.selectedIndex = selectedIndex;
	}

	public PaymentOptionsAdapter(int[] footerTypes, int[] headerTypes, int selectedIndex) {
		this.headerTypes = headerTypes;
		this.footerTypes = footerTypes;
		footerCount = footerTypes.length;
		headerCount = headerTypes.length;
		// Stored as given, not shifted as setSelectedIndex does, so it must already be an adapter
		// position. items stays null until setItems, so the count is 0 until then.
		this.selectedIndex = selectedIndex;
	}

	/**
	 * position is an item index. Example: with one header, tapping the third item (position 2)
	 * sets selectedIndex to 3 and rebinds the old and new rows so both redraw their state.
	 */
	private void selectItem(final int position, final View view) {
		if (selectedIndex == position + headerCount) {
			// Nothing to do if already selected
			return;
		}
		// Requires a listener; it is called with headerCount, before the index changes.
		listener.onPageSelected(headerCount);

		int oldIndex = selectedIndex;

		// Set the new index
		selectedIndex = position + headerCount;

		// Notify the changes
		notifyItemChanged(oldIndex);
		notifyItemChanged(selectedIndex);
	}

	public void onPageSelected(int position) {
	}

	public void setItems(ArrayList<? extends Parcelable> items) {
		this.items = items;
	}

	public void setListener(PageController listener) {
		this.listener = listener;
	}

	public void setSelectedIndex(int selectedIndex) {
		if (selectedIndex >= 0) {
			// Example: with two headers, setSelectedIndex(0) stores 2 and getSelectedIndex returns
			// 0; negative values are stored unshifted.
			this.selectedIndex = selectedIndex + headerCount;
		} else {
			this.selectedIndex = selectedIndex;
		}
	}

	@Override
	public int getItemCount() {
		// Example: three items, one header and one footer give 5; with items null the count is 0
		// even when headers and footers exist.
		return (items != null) ? items.size() + footerCount + headerCount : 0;
	}

	@Override
	public int getItemViewType(int position) {
		int itemPosition = position - headerCount;
		// Example with headerTypes [-4], two items and footerTypes [-1]: position 0 gives -4,
		// positions 1 and 2 give the items' app types, and position 3 maps to footer index 0 and
		// gives -1.
		if (headerTypes != null && headerTypes.length > 0 && position < headerCount)  {
			return headerTypes[position];
		} else if (itemPosition < items.size()) {
			return ((AppTypeProvider) items.get(itemPosition)).getAppType();
		} else if (footerTypes != null && footerTypes.length > 0) {
			itemPosition = itemPosition - items.size();
			return footerTypes[itemPosition];
		} else {
			return -1;
		}
	}

	/**
	 * Takes an item index, not an adapter position, and returns null outside the list.
	 */
	public Parcelable getItem(int position) {
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex - headerCount;
	}

	@Override
	public void onBindViewHolder(PaymentViewHolder viewHolder, int position) {
		int itemType = viewHolder.getItemViewType();
		int itemPosition;
		Receiver receiver;
		Card card;
		Bank bank;
		switch (itemType) {
			// Card and bank rows compare the selection with the adapter position directly.
			case -7:
				card = (Card) items.get(viewHolder.getAdapterPosition() - headerCount);
				((CardViewHolder) viewHolder).bindCard(card, selectedIndex == position);
				break;
			case -9:
				bank = (Bank) items.get(viewHolder.getAdapterPosition() - headerCount);
				((BankViewHolder) viewHolder).bindBank(bank, selectedIndex == position);
				break;
			case -6:
				itemPosition = viewHolder.getAdapterPosition() - headerCount;
				receiver = (Receiver) items.get(itemPosition);
				final RecipientViewHolder receiverViewHolder = (RecipientViewHolder) viewHolder;
				// The click handler captures the item index, which selectItem shifts by
				// headerCount.
				receiverViewHolder.rootView.setOnClickListener(v -> selectItem(itemPosition, v));
				// The holder's check listener stays off while the row is filled and is turned back
				// on at the end.
				receiverViewHolder.setCheckListenerEnabled(false);
				receiverViewHolder.checkBox.setText(receiver.getFormattedName());

				String phone = receiver.getPhone();
				String formattedNumber = null;

				if (!TextUtils.isEmpty(phone)) {
					// A missing leading + is added before formatting, so "441234567" is formatted
					// as "+441234567"; an empty or null phone leaves the number null.
					if (!phone.startsWith("+")) {
						phone = "+" + phone;
					}
					formattedNumber = PhoneNumbers.formatPhoneNumber(phone);
				}

				UiHelper.setOptionalText(receiverViewHolder.phoneTitleView, receiverViewHolder.phoneView, formattedNumber);
				UiHelper.setOptionalText(receiverViewHolder.emailTitleView, receiverViewHolder.emailView, receiver.getEmail());
				Country country = receiver.getCountry();
				UiHelper.setOptionalText(receiverViewHolder.countryTitleView, receiverViewHolder.countryView, (country != null) ? country.getName() : null);

				receiverViewHolder.setEnabledState(selectedIndex == itemPosition + headerCount);
				receiverViewHolder.setCheckListenerEnabled(true);
				break;
		}
	}

	@Override
	public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View row;
		if (inflater == null) {
			inflater = LayoutInflater.from(viewGroup.getContext());
		}
		// Types -5, -8 and -10 share one layout but get different holders; any type not listed
		// returns null, so getItemViewType must only yield listed types.
		switch (viewType) {
			case -5:
				row = inflater.inflate(R.layout.financial_payment_method_add, viewGroup, false);
				return new AddRecipientViewHolder(row, listener);
			case -8:
				row = inflater.inflate(R.layout.financial_payment_method_add, viewGroup, false);
				return new AddCardViewHolder(row, listener);
			case -7:
				row = inflater.inflate(R.layout.financial_payment_method_row_card, viewGroup, false);
				return new CardViewHolder(row, listener);
			case -9:
				row = inflater.inflate(R.layout.financial_payment_method_row_bank, viewGroup, false);
				return new BankViewHolder(row, listener);
			case -10:
				row = inflater.inflate(R.layout.financial_payment_method_add, viewGroup, false);
				return new AddBankViewHolder(row, listener);
			case -4:
				row = inflater.inflate(R.layout.financial_header_medium, viewGroup, false);
				TitleViewHolder titleViewHolder = new TitleViewHolder(row);
				// The title text is set once here because onBindViewHolder does not handle -4.
				titleViewHolder.titleView.setText(R.string.continue_with_existing_receiver);
				return titleViewHolder;
			case -6:
				row = inflater.inflate(R.layout.financial_recipient_row, viewGroup, false);
				RecipientViewHolder viewHolder = new RecipientViewHolder(row, this);
				return viewHolder;
			case -1:
				row = inflater.inflate(R.layout.financial_dynamic_continue, viewGroup, false);
				return new ButtonViewHolder(row, listener, null);
			default:
				return null;
		}
	}
}
