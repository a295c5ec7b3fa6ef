/*
 * Feeds a RecyclerView with a mixed list of section headers and contacts taken from a
 * ContactSearchViewModel, and exposes the same list to the sticky header library through
 * getAdapterData. The view type of each position is the layout resource to inflate, so
 * onCreateViewHolder inflates directly from it and then picks the holder class. Favorite contacts
 * get their own layout and a holder that receives the phone number listener; headers and other
 * contacts get holders without it.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.ContactsFragment;
import com.zalvino.nobelapp.interfaces.ContactListItem;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.viewmodels2.ContactSearchViewModel;
import com.zalvino.nobelapp.views.holders.BaseViewHolder;
import com.zalvino.nobelapp.views.holders.ContactHeaderViewHolder;
import com.zalvino.nobelapp.views.holders.FavoritePhoneViewHolder;
import com.zalvino.nobelapp.views.holders.ContactViewHolder;

import java.util.List;

/**
 * Custom adapter for the contacts list
 *
 */
public class ContactsRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> implements StickyHeaderHandler {
    private LayoutInflater inflater;
    private ContactSearchViewModel model;
    private ContactsFragment.PhoneNumberListener favoritesHelper;


    public ContactsRecyclerAdapter(Context context, ContactSearchViewModel contactsAdapter, ContactsFragment.PhoneNumberListener helper) {
        this.model = contactsAdapter;
        this.inflater = LayoutInflater.from(context);
        this.favoritesHelper = helper;
    }

    @Override
    public List<?> getAdapterData() {
        return model.getContacts();
    }

    @Override
    public int getItemCount() {
        return model.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked first and any other item is cast to Contact, so the model may only
        // hold headers and contacts.
        ContactListItem item = getItemAt(position);
        if(item.isHeader()) return R.layout.row_frag_contacts_header;
        else {
            // Example: a non-header contact whose isFavorite returns true resolves to the
            // favorites layout and therefore to a FavoritePhoneViewHolder.
            if (((Contact) item).isFavorite())
                return R.layout.row_frag_favorites_item;
            else return R.layout.row_frag_contacts_item;
        }
    }

    public ContactListItem getItemAt(int position) {
        return model.getContact(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ContactListItem item = getItemAt(position);
        // The instanceof checks pair each holder with the item type it can show; a mismatch leaves
        // the row unbound rather than throwing.
        if(holder instanceof ContactHeaderViewHolder)
            ((ContactHeaderViewHolder) holder).bind(item);
        else if(holder instanceof FavoritePhoneViewHolder && item instanceof Contact) {
            Contact contact = (Contact)item;
            ((FavoritePhoneViewHolder) holder).bind(contact);
        }
        else if(holder instanceof ContactViewHolder && item instanceof Contact) {
            Contact contact = (Contact)item;
            ((ContactViewHolder) holder).bind(contact);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        switch(viewType) {
            case R.layout.row_frag_contacts_header:
                return new ContactHeaderViewHolder(view);
            case R.layout.row_frag_favorites_item:
                return new FavoritePhoneViewHolder(view, this.favoritesHelper);
            // Any other view type, which per getItemViewType is the plain contact layout, gets a
            // ContactViewHolder.
            default:
                return new ContactViewHolder(view);
        }
    }
}
