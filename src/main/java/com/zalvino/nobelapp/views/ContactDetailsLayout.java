/*
 * Shows one contact from a ContactDetailsModel and forwards user taps to a ContactActionListener.
 * setModel registers the layout as the model's listener and binds the contact. Later change codes
 * either rebind everything or only refresh the favourite star and the phone rows. The phone rows
 * come from a ContactPhonesAdapter created on the first bind and reconfigured on later ones.
 * setViewListener should come before setModel, because the adapter receives whichever listener is
 * set when it is created or configured.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.ContactDetailsModel;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.adapters.ContactPhonesAdapter;

/**
 * The contact details screen (ContactDetailsActivity): avatar and name, the contact's numbers with
 * call / SMS / favourite actions, and the edit, favourite and invite buttons.
 */
public class ContactDetailsLayout extends RelativeLayout implements OnChangeListener<ContactDetailsModel>, View.OnClickListener {

    private ContactDetailsModel model;
    private ContactActionListener viewListener;
    private ContactPhonesAdapter adapter;
    private RecyclerView phonesList;
    private ImageView avatarView;
    private TextView nameView;
    private ImageView favouriteIcon;

    public ContactDetailsLayout(Context context) {
        super(context);
        inflate(context, R.layout.layout_contact_details, this);
        initViews();
    }

    private void initViews() {
        ViewGroup topbar = findViewById(R.id.contact_details_topbar_layout);
        topbar.findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.contact_details_edit).setOnClickListener(this);
        findViewById(R.id.contact_details_invite).setOnClickListener(this);
        avatarView = findViewById(R.id.contact_details_avatar);
        nameView = findViewById(R.id.contact_details_name);
        favouriteIcon = findViewById(R.id.contact_details_favourite);
        favouriteIcon.setOnClickListener(this);
        phonesList = findViewById(R.id.contact_details_phones_list);
        phonesList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setModel(ContactDetailsModel model) {
        this.model = model;
        // The listener is registered before binding, so updates from the model after this call
        // reach onChange.
        model.addListener(this);
        bindContact();
    }

    public void setViewListener(ContactActionListener listener) {
        this.viewListener = listener;
    }

    @Override
    public void onChange(int updateCode) {
        switch (updateCode) {
            case ContactDetailsModel.CONTACT_UPDATED:
                bindContact();
                break;
            case ContactDetailsModel.FAVOURITE_NR_UPDATED:
            case ContactDetailsModel.FAVOURITE_CONTACT_UPDATED:
                updateFavourite();
                // The adapter is only redrawn, not reconfigured. It is still null if no contact
                // has been bound yet.
                if (adapter != null) adapter.notifyDataSetChanged();
                break;
        }
    }

    private void bindContact() {
        Contact contact = model != null ? model.getContact() : null;
        // With no contact, the views keep what they showed and no adapter is created.
        if (contact == null) return;

        String name = contact.getNameToShow();
        nameView.setText(name);
        // Without a photo, the avatar is drawn from up to two initials of the shown name. For
        // example, "ada lovelace" gives "AL".
        if (contact.getPhotoUri() != null) {
            avatarView.setImageURI(contact.getPhotoUri());
        } else {
            avatarView.setImageDrawable(UiHelper.createAvatar(DisplayUtil.initials(name), false));
        }

        // The adapter is created once and then reused through configure. The model's
        // favourite-star flag is read again on every bind.
        if (adapter == null) {
            adapter = new ContactPhonesAdapter(getContext(), contact, viewListener, model.isFavStarEnabled());
            phonesList.setAdapter(adapter);
        } else {
            adapter.configure(getContext(), contact, viewListener, model.isFavStarEnabled());
            adapter.notifyDataSetChanged();
        }
        updateFavourite();
    }

    private void updateFavourite() {
        // When the model disables favourites, the star is hidden, but its image is still updated
        // to match the model's favourite state.
        favouriteIcon.setVisibility(model.isFavStarEnabled() ? View.VISIBLE : View.GONE);
        favouriteIcon.setImageResource(model.getIsFavourite() ? R.drawable.ic_star_favorite : R.drawable.ic_star_not_favorite);
    }

    @Override
    public void onClick(View view) {
        // Clicks before a listener is set do nothing.
        if (viewListener == null) return;
        switch (view.getId()) {
            case R.id.back_icon:
                viewListener.onBack();
                break;
            case R.id.contact_details_edit:
                viewListener.onEdit();
                break;
            case R.id.contact_details_invite:
                viewListener.onInvite();
                break;
            case R.id.contact_details_favourite:
                viewListener.onFavouriteClick();
                break;
        }
    }

    /**
     * The same instance is also handed to ContactPhonesAdapter, which uses it for the actions of
     * each number's row.
     */
    public interface ContactActionListener {
        void onBack();

        void onCall(String number);

        void onEdit();

        void onInvite();

        void onMessage(Contact contact, String number);

        void onPhoneFavourite(String number);

        void onFavouriteClick();

        /** A number's favourite star was toggled in its row (PhoneNumberViewHolder). */
        default void onFavoriteChanged(String number) {
            // By default a row's star toggle goes to onPhoneFavourite with the same number, so
            // implementers can handle favourite toggles in one place.
            onPhoneFavourite(number);
        }

        /** The SMS button of a number's row (PhoneNumberViewHolder). */
        default void onSms(Contact contact, String number) {
            // The SMS button likewise defaults to onMessage with the same contact and number.
            onMessage(contact, number);
        }
    }
}
