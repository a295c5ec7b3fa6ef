/*
 * Extends the contact row with the contact's first favorite number, shown formatted, and a call
 * button that hands that number to the PhoneNumberListener.
 */
package com.zalvino.nobelapp.views.holders;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.ContactsFragment.PhoneNumberListener;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.util.PhoneNumbers;

import java.util.List;

public class FavoritePhoneViewHolder extends ContactViewHolder {
    private TextView numberView;
    private String phoneNumber;

    public FavoritePhoneViewHolder(View itemView, PhoneNumberListener phoneNumberListener) {
        super(itemView);

        numberView = itemView.findViewById(R.id.row_frag_contacts_item_number);

        AppCompatImageView callView = itemView.findViewById(R.id.row_frag_contacts_item_call);
        callView.setOnClickListener(v -> onCallClicked(phoneNumberListener, v));
    }

    private void onCallClicked(PhoneNumberListener numberListener, View v) {
        // Sends the number from the latest bind unformatted; it is null if no bind found a
        // favorite.
        numberListener.onPhoneNumberSelected(phoneNumber);
    }

    @Override
    public void bind(Contact contact) {
        super.bind(contact);

        List<String> favPhones = contact.getFavoritePhones();

        // With a null or empty list neither the number nor its text is updated, so values from an
        // earlier bind stay.
        if (favPhones != null && !favPhones.isEmpty()) {
            this.phoneNumber = favPhones.get(0);
            numberView.setText(PhoneNumbers.formatPhoneNumber(phoneNumber));
        }
    }
}
