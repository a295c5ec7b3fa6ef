/*
 * Lists the phone numbers of a single contact, one row per number. configure sets the contact, its
 * phone list, the action listener, the favorite flag and the inflater, and the constructor simply
 * delegates to it, so every field is filled before the list asks for rows. Each row holder
 * receives the contact and listener when it is created, and then the number, contact and flag
 * again on each bind.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.views.ContactDetailsLayout;
import com.zalvino.nobelapp.views.holders.PhoneNumberViewHolder;

import java.util.List;

public class ContactPhonesAdapter extends RecyclerView.Adapter<PhoneNumberViewHolder> {
    private List<String> phones;
    private ContactDetailsLayout.ContactActionListener listener;
    private Contact contact;
    private boolean favoriteMode;
    private LayoutInflater inflater;

    public ContactPhonesAdapter(Context context, Contact contact, ContactDetailsLayout.ContactActionListener listener, boolean favoriteMode) {
        // Delegating keeps first construction and any later reconfiguration on the same path.
        configure(context, contact, listener, favoriteMode);
    }

    @Override
    public int getItemCount() {
        return phones != null ? phones.size() : 0;
    }

    /**
     * Returns null instead of throwing when there is no list or the position is outside it, so
     * binding passes null to the row in those cases.
     */
    public String getPhoneAt(int position) {
        if(phones != null && position < phones.size() && position >= 0)
            return phones.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(PhoneNumberViewHolder holder, int position) {
        holder.bind(getPhoneAt(position), contact, favoriteMode);
    }

    @Override
    public PhoneNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_phones_item2, parent, false);
        return new PhoneNumberViewHolder(view, contact, listener);
    }

    /**
     * Sets the contact info to be displayed
     * @param context the context used for inflating the rows
     * @param contact the contact to display
     * @param listener the listener for the contact action buttons
     * @param favoriteMode flag passed on to each row when binding
     */
    public void configure(Context context, Contact contact, ContactDetailsLayout.ContactActionListener listener, boolean favoriteMode) {
        // configure does not call notifyDataSetChanged, so reconfiguring an attached adapter shows
        // nothing new until the caller notifies the list.
        this.contact = contact;
        // The row count follows the list the contact returns here; a null list gives zero rows.
        this.phones = contact.getPhones();
        this.listener = listener;
        this.favoriteMode = favoriteMode;
        this.inflater = LayoutInflater.from(context);
    }
}
