/*
 * Backs a classic ListView of contacts from a SearchContactsModel, which supplies both the count
 * and the contact at each position. getView inflates or reuses a row, caching its two child views
 * in a tag holder, sets the display name and then chooses the avatar: a photo loaded through
 * Picasso with a transformation, or a local drawable when there is no photo. Favorite status is
 * asked of the account manager for every bound row and decides which avatar variant is shown.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.async.ContactAvatarTransformation;
import com.zalvino.nobelapp.pojos.views.ContactsFragModel;
import com.zalvino.nobelapp.pojos.views.SearchContactsModel;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.squareup.picasso.Picasso;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.TreeMap;

/**
 * Custom adapter for the contacts list
 *
 */
public class ContactsAdapter extends BaseAdapter {
    private SearchContactsModel model;
    private LayoutInflater inflater;
    private Context context;

    public ContactsAdapter(Context context, ContactsFragModel model) {
        // This constructor wraps the fragment model in a new SearchContactsModel, while the other
        // constructor takes a search model directly.
        this.model = new SearchContactsModel(model);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public TreeMap<String, Contact> getContactsMap() {
        return model.getContactsList();
    }

    @Override
    public Contact getItem(int position) {
        return model.getItem(position);
    }

    /**
     * Only swaps the reference; the list shows the new data after notifyDataSetChanged is called.
     */
    public void setModel(SearchContactsModel model) {
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ContactViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_frag_contacts_item, parent, false);
            holder = new ContactViewHolder();
            holder.avatarView = (AppCompatImageView) view.findViewById(R.id.row_frag_contacts_item_avatar);
            holder.nameText = (TextView) view.findViewById(R.id.row_frag_contacts_item_name);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }
        Contact contact = model.getItem(position);
        // When the model cannot resolve the position it yields null, and the row is returned
        // without being rebound.
        if (contact == null) return view;


        boolean isFavorite = NobelAppManager.getInstance().getAccountManager().isFavoriteContact(contact);
        holder.nameText.setText(contact.getNameToShow());
        if (contact.getPhotoUri() != null) {
            ContactAvatarTransformation transformation = new ContactAvatarTransformation(contact.getPhotoUri(), isFavorite, true);

            Picasso.get().load(contact.getPhotoUri()).transform(transformation)
                    .placeholder(AppCompatResources.getDrawable(context, R.drawable.ic_contact_unknown))
                    .noFade().into(holder.avatarView);
        } else {
            // Cancelling matters on recycled rows: an earlier photo request for this image view
            // could otherwise finish later and replace the drawable chosen below.
            Picasso.get().cancelRequest(holder.avatarView);
            // Names without any ASCII letter, such as a name made only of digits and symbols, get
            // the generic unknown icon, in its favorite variant when the contact is starred,
            // instead of initials.
            if (!contact.getNameToShow().matches(".*[a-zA-Z]+.*")) {
                if (isFavorite) {
                    holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown_fav));
                } else {
                    holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown));
                }
            } else {
                String initials = DisplayUtil.initials(contact.getNameToShow());
                // Names with at least one letter get a generated avatar of their initials, marked
                // when the contact is a favorite.
                holder.avatarView.setImageDrawable(UiHelper.createAvatar(initials, isFavorite));
            }
        }
        return view;
    }

    public ContactsAdapter(Context context, SearchContactsModel model) {
        this.model = model;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the model's contents change.
        return position;
    }

    private static class ContactViewHolder {
        AppCompatImageView avatarView;
        TextView nameText;
    }
}
