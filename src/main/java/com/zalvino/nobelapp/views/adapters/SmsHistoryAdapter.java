/*
 * Binds a list of SMS history entries to RecyclerView rows. Each row shows the contact's display
 * name or a formatted destination number, the message text, and either a relative date or a delete
 * button, depending on a mode flag. It also shows an avatar chosen from a Picasso-loaded photo, an
 * initials image or a generic drawable. The owner sets the entries and the delete mode and then
 * calls refresh to redraw. Row clicks go to the listener's openThread and delete clicks to
 * deleteThread.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.activities.settings.SMSHistoryActivity;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.SMSEntry;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.pojos.async.ContactAvatarTransformation;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.holders.SmsHistoryViewHolder;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

/**
 * This adapter provides a bridge between the view and the SMS history data.
 */
public class SmsHistoryAdapter extends RecyclerView.Adapter<SmsHistoryViewHolder> {

    /**
     * Receives the open and delete actions; onItemClick does nothing while this is null.
     */
    private SMSHistoryActivity.SmsHistoryActions listener;
    /**
     * Holds the caller's list reference as given; null is allowed and counts as zero rows.
     */
    private List<SMSEntry> entries;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, rows swap the date for a delete button; it only takes effect when rows are next
     * bound.
     */
    private boolean deleteMode;

    public SmsHistoryAdapter(Context context, SMSHistoryActivity.SmsHistoryActions action) {
        listener = action;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not redraw by itself, so call refresh afterwards.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setEntries(List<SMSEntry> entries) {
        this.entries = entries;
    }

    /**
     * Rebinds every visible row; needed after setEntries or setDeleteMode.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public void onBindViewHolder(final SmsHistoryViewHolder holder, int position) {
        final SMSEntry entry = entries.get(position);
        Contact c = entry.getContact();
        SMSMessage sms = entry.getSms();
        // Favorite state of the destination number; it picks the favorite avatar variants for
        // known contacts only, while unknown numbers always get the plain variants.
        boolean updated = NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(sms.getDestination());
        if (c != null) {
            holder.nameView.setText(c.getNameToShow());
        } else {
            // With no contact, the raw destination passes through SMSActivity.formatPhoneNumber
            // first and then PhoneNumbers.formatPhoneNumber.
            String formatted = PhoneNumbers.formatPhoneNumber(SMSActivity.formatPhoneNumber(sms.getDestination()));
            holder.nameView.setText(formatted);
        }
        holder.messageView.setText(sms.getMessageToDisplay());
        if (deleteMode) {
            holder.dateView.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            // Set on every bind so the lambda captures this row's current entry, not the one a
            // recycled holder last showed.
            holder.deleteButton.setOnClickListener((v) -> onDeleteClick(entry, v));
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            // The request date is read as epoch milliseconds by the Date(long) constructor.
            holder.dateView.setText(DisplayUtil.formatRelativeDate(new Date(sms.getRequestDate()), false));
        }
        // Cancels any pending load into this recycled ImageView so an earlier row's photo cannot
        // arrive after this row's avatar is set.
        Picasso.get().cancelRequest(holder.avatarView);
        if (c != null) {
            if (c.getPhotoUri() != null ) {
                ContactAvatarTransformation transform = new ContactAvatarTransformation(c.getPhotoUri(), updated, true);
                Picasso.get().load(c.getPhotoUri())
                        .transform(transform)
                        .placeholder(AppCompatResources.getDrawable(context, R.drawable.ic_contact_unknown))
                        .noFade()
                        .into(holder.avatarView);
            } else {
                // The regex matches only if the name contains at least one ASCII letter, so a
                // digits-only name such as "555 1234" gets the generic drawable instead of
                // initials.
                if (!c.getNameToShow().matches(".*[a-zA-Z]+.*")) {
                    if (updated) {
                        holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown_fav));
                    } else {
                        holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown));
                    }
                }
                else {
                    String initials = DisplayUtil.initials(c.getNameToShow());
                    // Builds an initials image, marked as a favorite when updated is true.
                    holder.avatarView.setImageDrawable(UiHelper.createAvatar(initials, updated));
                }
            }
        } else {
            // Same letter test, applied to the destination because there is no contact name.
            if (!sms.getDestination().matches(".*[a-zA-Z]+.*")) {
                holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown));
            }
            else {
                String initials = DisplayUtil.initials(sms.getDestination());
                holder.avatarView.setImageDrawable(UiHelper.createAvatar(initials, false));
            }
        }
    }

    @Override
    public SmsHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.row_sms_history_item, parent, false);
        final SmsHistoryViewHolder holder = new SmsHistoryViewHolder(view);
        // The listener is set once per holder, and the position is resolved at click time so it
        // stays correct after items move.
        holder.itemView.setOnClickListener((v) -> onItemClick(holder, v));
        return holder;
    }

    private void onItemClick(SmsHistoryViewHolder holder, View v) {
        // NO_POSITION appears while the item is removed or the layout is pending; those clicks are
        // ignored.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && listener != null) {
            SMSEntry entry = entries.get(position);
            listener.openThread(entry);
        }
    }

    private void onDeleteClick(SMSEntry entry, View v) {
        listener.deleteThread(entry);
    }
}
