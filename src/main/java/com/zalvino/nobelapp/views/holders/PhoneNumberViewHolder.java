/*
 * Shows one phone number of a contact with a favorite checkbox and call and SMS buttons. bind
 * formats the number, records the contact and sets the checkbox from the account manager's
 * favorites without firing its listener. Checking or unchecking then notifies the
 * ContactActionListener and edits the contact's own favorite list. Call and SMS taps go to the
 * listener passed to the constructor.
 */
package com.zalvino.nobelapp.views.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.views.ContactDetailsLayout;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberViewHolder extends RecyclerView.ViewHolder {

    private TextView phoneNumberView;
    private CheckBox favoriteCheckBox;

    /**
     * Holds the formatted number, which every callback receives.
     */
    private String phoneNumber;
    private ContactDetailsLayout.ContactActionListener callback;
    private Contact contact;

    public PhoneNumberViewHolder(View itemView, Contact contact, ContactDetailsLayout.ContactActionListener callback) {
        super(itemView);

        this.callback = callback;

        phoneNumberView = itemView.findViewById(R.id.row_details_phone_number);
        favoriteCheckBox = itemView.findViewById(R.id.row_details_favorites);
        AppCompatImageView smsButton = itemView.findViewById(R.id.row_details_sms);
        AppCompatImageView callButton = itemView.findViewById(R.id.row_details_phone);

        // Uses the constructor's contact for SMS, not the one stored by bind.
        View.OnClickListener actionListener = v -> onActionClick(callback, contact, v);

        favoriteCheckBox.setOnCheckedChangeListener(favoriteListener);
        smsButton.setOnClickListener(actionListener);
        callButton.setOnClickListener(actionListener);
    }

    /**
     * Skips the contact edit until bind has stored a contact.
     */
    private CompoundButton.OnCheckedChangeListener favoriteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (callback != null) {
                callback.onFavoriteChanged(phoneNumber);
            }

            if (contact != null) {
                List<String> favPhones = contact.getFavoritePhones();
                // A null list is replaced by a new one. Checking adds the number only once,
                // unchecking removes it, and the result is written back as an array.
                favPhones = favPhones != null ? favPhones : new ArrayList<>();

                if (isChecked) {
                    if (!favPhones.contains(phoneNumber)) {
                        favPhones.add(phoneNumber);
                    }
                } else {
                    favPhones.remove(phoneNumber);
                }

                contact.setFavoritePhones(favPhones.toArray(new String[0]));
            }
        }
    };

    private void onActionClick(ContactDetailsLayout.ContactActionListener listener, Contact contact, View view) {
        switch (view.getId()) {
            case R.id.row_details_phone:
                listener.onCall(phoneNumber);
                break;
            case R.id.row_details_sms:
                listener.onSms(contact, phoneNumber);
                break;
        }
    }

    public void bind(String phoneNumber, Contact contact, boolean enableFavorites) {
        this.contact = contact;

        this.phoneNumber = PhoneNumbers.formatPhoneNumber(phoneNumber);
        phoneNumberView.setText(this.phoneNumber);

        favoriteCheckBox.setEnabled(enableFavorites);
        // The listener is detached while the checked state is set, so restoring a recycled row
        // does not count as a user change; it is reattached below.
        favoriteCheckBox.setOnCheckedChangeListener(null);

        // Looked up with the raw number, while the stored field and the display use the formatted
        // one.
        boolean favoriteNumber = NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(
                phoneNumber);
        favoriteCheckBox.setChecked(favoriteNumber);

        // The tag records the favorite state found at bind time.
        favoriteCheckBox.setTag(favoriteNumber ? "fav" : "nofav");
        favoriteCheckBox.setOnCheckedChangeListener(favoriteListener);
    }
}
