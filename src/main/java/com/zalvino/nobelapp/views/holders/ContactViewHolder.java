/*
 * Shows one contact row with its name and avatar, and opens the contact details screen when
 * tapped. bind stores the contact for the click handler and picks the avatar source: the contact
 * photo through Picasso, a stock unknown-contact icon, or an initials avatar, each in a favorite
 * or plain variant.
 */
package com.zalvino.nobelapp.views.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.ContactDetailsActivity;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.async.ContactAvatarTransformation;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.squareup.picasso.Picasso;

public class ContactViewHolder extends BaseViewHolder {

    private Context context;

    private AppCompatImageView avatarView;
    private TextView nameView;

    private Contact contact;

    public ContactViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.row_frag_contacts_item_avatar);
        nameView = itemView.findViewById(R.id.row_frag_contacts_item_name);

        context = itemView.getContext();

        // The click handler reads the contact stored by the latest bind.
        itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View v) {
        Intent detailIntent = new Intent(context, ContactDetailsActivity.class);
        // With CLEAR_TOP, an existing ContactDetailsActivity in the task is reused and the
        // activities above it are removed.
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra is the contact object itself, under the key "CONTACT_ID_KEY".
        detailIntent.putExtra("CONTACT_ID_KEY", contact);
        context.startActivity(detailIntent);
    }

    public void bind(Contact contact) {
        this.contact = contact;

        boolean isFavoriteContact = NobelAppManager.getInstance().getAccountManager().isFavoriteContact(contact);

        nameView.setText(contact.getNameToShow());

        AppCompatImageView image = avatarView;

        // Cancels any pending load for this recycled view, so an earlier contact's photo cannot
        // land in it later.
        Picasso.get().cancelRequest(image);
        if (contact.getPhotoUri() != null) {
            ContactAvatarTransformation contactAvatarTransformation = new ContactAvatarTransformation(contact.getPhotoUri(), isFavoriteContact, true);
            Picasso.get().load(contact.getPhotoUri()).transform(contactAvatarTransformation).placeholder(R.drawable.shape_white).noFade().into(image);
        } else if (!contact.getNameToShow().matches(".*[a-zA-Z]+.*")) {
            //Unknown contact
            if (isFavoriteContact) {
                // Reached when the display name has no photo and contains no ASCII letter, e.g. a
                // name made only of digits.
                avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown_fav));
            } else {
                avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown));
            }
        } else {
            // Names with at least one ASCII letter get a generated avatar from their initials.
            String initials = DisplayUtil.initials(contact.getNameToShow());
            avatarView.setImageDrawable(UiHelper.createAvatar(initials, isFavoriteContact));
        }
    }
}
