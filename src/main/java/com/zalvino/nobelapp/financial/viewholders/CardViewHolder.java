/*
 * Shows one saved card as a selectable row in a payment list. bindCard fills the holder name,
 * type, expiry, number and card image, sets the checkbox silently, and derives the row's look from
 * the selected flag and the card's expiry, reject and support status. Checking the box marks the
 * card as default and reports the adapter position to the PageController; a tap on the row checks
 * the box, so both paths meet in that one callback. The delete control logs an analytics tap and
 * then passes the card's id to the controller. bindCard must run before any click or status
 * update, because they read the card field.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.flow.base.PageController;

import java.util.Locale;

/**
 * {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} for cards.
 */

public class CardViewHolder extends PaymentViewHolder implements View.OnClickListener {

    private CheckBox checkBox;
    private LinearLayout rowLayout;
    private TextView expiredLabel, cardHolderView, endingView, expiryView, holderLabel, endingLabel,
            expiryLabel, typeLabel, typeView;
    private ImageView cardImage;
    /**
     * Set only by bindCard and null until the first bind; checkedListener, updateStatus and the
     * delete click all read it.
     */
    private Card card;
    private PageController listener;

    /**
     * Makes the box one-way: a check marks the card default and notifies the controller, while an
     * uncheck is reverted at once without a callback, so only a rebind can clear the mark.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                card.setDefault(true);
                // The position is taken when the box changes, so it reflects the row's current
                // adapter index.
                listener.onResultSelected(getAdapterPosition());
            } else {
                setCheckedSilently(true);
            }
        }
    };

    public CardViewHolder(View itemView, PageController listener) {
        super(itemView);
        this.listener = listener;
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        cardImage = (ImageView) itemView.findViewById(R.id.cardIv);
        cardHolderView = (TextView) itemView.findViewById(R.id.card_holder);
        endingView = (TextView) itemView.findViewById(R.id.card_ending_in);
        expiryView = (TextView) itemView.findViewById(R.id.expiration_date);
        holderLabel = (TextView) itemView.findViewById(R.id.card_holder_lbl);
        endingLabel = (TextView) itemView.findViewById(R.id.card_ending_in_lbl);
        expiryLabel = (TextView) itemView.findViewById(R.id.expiration_date_lbl);
        typeView = (TextView) itemView.findViewById(R.id.card_type);
        typeLabel = (TextView) itemView.findViewById(R.id.card_type_lbl);
        TextView deleteView = (TextView) itemView.findViewById(R.id.delete_card);
        rowLayout = (LinearLayout) itemView.findViewById(R.id.payment_row);
        expiredLabel = (TextView) itemView.findViewById(R.id.card_expired_lbl);

        rowLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        checkBox.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Checks run in a fixed order: expiry, then rejection, then support. A card that is both
     * expired and rejected shows card_expired, since the first failing check wins. Any failure
     * shows the error background and label and disables the checkbox and row, whatever enabled is.
     */
    private void updateStatus(boolean enabled) {
        if(!card.validateExpiryDate()) {
            rowLayout.setBackgroundResource(R.drawable.shape_payments_error);
            expiredLabel.setVisibility(View.VISIBLE);
            expiredLabel.setText(R.string.card_expired);
            setControlsEnabled(false);
        } else if(card.isRejectPayment()) {
            rowLayout.setBackgroundResource(R.drawable.shape_payments_error);
            expiredLabel.setVisibility(View.VISIBLE);
            expiredLabel.setText(R.string.card_rejected);
            setControlsEnabled(false);
        } else if(!card.isPaymentSupported()) {
            rowLayout.setBackgroundResource(R.drawable.shape_payments_error);
            expiredLabel.setVisibility(View.VISIBLE);
            expiredLabel.setText(R.string.card_unsupported);
            setControlsEnabled(false);
        } else {
            // Only a card that passes all three checks gets the selected or unselected background
            // and active controls.
            rowLayout.setBackgroundResource(enabled ? R.drawable.shape_blue_white_rounded_rect : R.drawable.shape_payments_unselected);
            expiredLabel.setVisibility(View.GONE);
            setControlsEnabled(true);
        }
    }

    /**
     * Detaching the listener keeps setChecked from calling onResultSelected or marking the card
     * default during binding or a revert.
     */
    private void setCheckedSilently(boolean checked) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(checkedListener);
    }

    private void setControlsEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        rowLayout.setEnabled(enabled);
    }

    /**
     * bindCard passes the selected flag, so an unselected but usable card keeps its controls
     * active while its image drops to half opacity and its texts and labels are drawn disabled.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        updateStatus(enabled);
        cardImage.setAlpha( enabled ? 1f : .5f );
        cardHolderView.setEnabled(enabled);
        endingView.setEnabled(enabled);
        expiryView.setEnabled(enabled);
        holderLabel.setEnabled(enabled);
        endingLabel.setEnabled(enabled);
        expiryLabel.setEnabled(enabled);
        typeView.setEnabled(enabled);
        typeLabel.setEnabled(enabled);
    }

    public void bindCard(Card card, final boolean selected) {
        this.card = card;
        cardHolderView.setText(this.card.getName());
        typeView.setText(this.card.getCardType());
        // No zero padding is applied, so month 3 prints as "3" rather than "03"; Locale.ENGLISH
        // keeps ASCII digits whatever the device locale is.
        expiryView.setText(String.format(Locale.ENGLISH, "%d/%d", this.card.getExpirationMonth(),
                this.card.getExpirationYear()));
        endingView.setText(this.card.getLongNumber());
        if(this.card.getCardPic() != -1) {
            cardImage.setImageResource(this.card.getCardPic());//only set card pic if we have one -- else we'll leave it as is
        }
        // Silent so that rebinding a recycled row does not report a selection or mark the card
        // default through the listener.
        setCheckedSilently(selected);
        setEnabledState(selected);
        // The model's default flag is then set directly to match what the row shows.
        this.card.setDefault(selected);

        int resId = selected ? R.string.financial_selected : R.string.financial_select;
        checkBox.setText(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_row:
                // A tap on an already checked box changes nothing and sends no callback.
                checkBox.setChecked(true);
                break;
            case R.id.delete_card:
                Analytics.getInstance().logEventByResources(R.string.ganalytics_payment,
                        R.string.ganalytics_delete_card,
                        R.string.ganalytics_category_transactional,
                        R.string.ganalytics_action_tap);
                // The controller's setTimeoutMillis receives the card's id.
                listener.setTimeoutMillis(this.card.getId());//delete card
                break;
        }
    }
}
