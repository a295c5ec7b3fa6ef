/*
 * Binds one recent-call row: the number, an optional contact name, a call count, the time of day
 * and an avatar. Each bind looks up the contact and favourite status by phone number through the
 * app's account manager. When a contact is found, the count sits beside the name; otherwise it
 * sits beside the number. Margins are set so the text leaves room for that count. Three listeners
 * report the bound entry: the right-hand area for calling, a tap on the row for details and a long
 * press for messaging.
 */
package com.zalvino.nobelapp.views.holders;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.async.ContactAvatarTransformation;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.adapters.CallHistoryAdapter2;
import com.squareup.picasso.Picasso;

public class RecentCallViewHolder extends BaseViewHolder {
    private RelativeLayout rootLayout;
    private AppCompatImageView avatarView;
    private TextView nameView;
    private TextView nameCountView;
    private TextView numberView;
    private TextView numberCountView;
    private TextView hourView;
    private CallHistoryEntry entry;
    /**
     * Scratch rectangle reused for each count measurement, so bind allocates no Rect per row.
     */
    private Rect textBounds = new Rect();
    /**
     * Gap in pixels between the text and its count, taken from the dp_2 dimension.
     */
    private int dimenPadding;
    private TextPaint nameTextPaint = null;
    private TextPaint numberTextPaint = null;
    /**
     * These layout params are fetched once and changed in each bind. They are set back on their
     * views afterwards so the new margins take effect.
     */
    private RelativeLayout.LayoutParams nameParams;
    private RelativeLayout.LayoutParams nameCountParams;
    private RelativeLayout.LayoutParams numberParams;
    private RelativeLayout.LayoutParams numberCountParams;

    public RecentCallViewHolder(View itemView, final CallHistoryAdapter2.CallHistoryListener listener) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.row_frag_recents_item_root);
        avatarView = itemView.findViewById(R.id.row_frag_recents_item_avatar);
        nameView = itemView.findViewById(R.id.row_frag_recents_item_contact_name);
        nameCountView = itemView.findViewById(R.id.row_frag_recents_item_contact_name_count);
        numberView = itemView.findViewById(R.id.row_frag_recents_item_contact_number);
        numberCountView = itemView.findViewById(R.id.row_frag_recents_item_contact_number_count);
        hourView = itemView.findViewById(R.id.row_frag_recents_item_hour);
        LinearLayout rightLayout = itemView.findViewById(R.id.row_frag_recents_right_layout);
        nameParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        nameCountParams = (RelativeLayout.LayoutParams) nameCountView.getLayoutParams();
        numberParams = (RelativeLayout.LayoutParams) numberView.getLayoutParams();
        numberCountParams = (RelativeLayout.LayoutParams) numberCountView.getLayoutParams();
        dimenPadding = itemView.getResources().getDimensionPixelSize(R.dimen.dp_2);
        if (nameTextPaint == null) {
            // The paints come from the name and number views, so measurements use the same font as
            // the text shown.
            nameTextPaint = nameView.getPaint();
            numberTextPaint = numberView.getPaint();
        }
        rightLayout.setOnClickListener(v -> onRightLayoutClick(listener, v));
        rootLayout.setOnClickListener(v -> onRootClick(listener, v));
        rootLayout.setOnLongClickListener(v -> onRootLongClick(listener, v));
    }

    private void onRightLayoutClick(CallHistoryAdapter2.CallHistoryListener listener, View v) {
        listener.onCallEntry(entry);
    }

    private void onRootClick(CallHistoryAdapter2.CallHistoryListener listener, View v) {
        listener.onDetailsEntry(entry);
    }

    private boolean onRootLongClick(CallHistoryAdapter2.CallHistoryListener listener, View v) {
        // Returning true consumes the long press, so no click follows it.
        listener.onMessageEntry(entry);
        return true;
    }

    public void bind(CallHistoryEntry item) {
        Context context = rootLayout.getContext();
        entry = item;
        String phone;
        CharSequence hour;
        Contact contact;
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        boolean isFavorite = NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(entry.getPhoneNumber());
        String countString = "";
        // The count text appears only for entries called more than once: 3 calls gives "  (3)"
        // with two leading spaces, while 0 or 1 leaves it empty.
        if (entry.getTimesCalled()>1) {
            countString = "  (" + entry.getTimesCalled() + ")";
        }
        contact = NobelAppManager.getInstance().getAccountManager().findContactByPhone(entry.getPhoneNumber());
        phone = entry.getPhoneNumber();
        numberView.setText(phone);
        // Cancels any Picasso load still pending on this recycled avatar view, so an image for an
        // earlier entry cannot land after the new avatar is set.
        Picasso.get().cancelRequest(avatarView);
        if(contact != null) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(contact.getNameToShow());
            nameCountView.setVisibility(View.VISIBLE);
            nameCountView.setText(countString);
            numberCountView.setVisibility(View.GONE);
            if (countString.length()>0) {
                // The name's paint measures the count. The name gets a right margin of that width
                // plus padding, and the count gets a negative left margin of the same size, which
                // pulls it back into the reserved space. With bounds.left 2, width 40 and padding
                // 4, the margins are 46 and -46.
                nameTextPaint.getTextBounds(countString, 0, countString.length(), textBounds);
                nameParams.rightMargin = textBounds.left+textBounds.width()+dimenPadding;
                nameCountParams.leftMargin = -(textBounds.left+textBounds.width()+dimenPadding);
            } else {
                // With no count, both margins return to zero, clearing values from an earlier bind
                // of this recycled holder.
                nameParams.rightMargin = 0;
                nameCountParams.leftMargin = 0;
            }
            nameView.setLayoutParams(nameParams);
            nameCountView.setLayoutParams(nameCountParams);
            // kk:mm is used when the device is set to 24-hour time; otherwise hh:mm a adds an
            // AM/PM marker.
            if (is24HourFormat) {
                hour = DateFormat.format("kk:mm", entry.getDate());
            } else {
                hour = DateFormat.format("hh:mm a", entry.getDate());
            }
            hourView.setText(hour);
            // A photo URI wins. Otherwise, a name with no ASCII letter, such as digits only, gets
            // the generic unknown icon, and any other name gets a drawn avatar of its initials.
            // Each of these choices has a favourite variant.
            if (contact.getPhotoUri() != null) {
                ContactAvatarTransformation transformation = new ContactAvatarTransformation(contact.getPhotoUri(), isFavorite, true);
                // While loading, Picasso shows a plain white placeholder with no fade. It then
                // applies the avatar transformation built from the same URI and favourite flag.
                Picasso.get().load(contact.getPhotoUri()).transform(transformation)
                        .placeholder(R.drawable.shape_white).noFade().into(avatarView);
            } else if(!contact.getNameToShow().matches(".*[a-zA-Z]+.*")) {
                if (isFavorite) {
                    avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown_fav));
                } else {
                    avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown));
                }
            } else {
                String initials = DisplayUtil.initials(contact.getNameToShow());
                avatarView.setImageDrawable(UiHelper.createAvatar(initials, isFavorite));
            }
        } else {
            // Without a contact, only the number line shows. The count is measured with the
            // number's paint and placed beside it the same way as beside a name.
            nameView.setVisibility(View.GONE);
            nameCountView.setVisibility(View.GONE);
            numberCountView.setVisibility(View.VISIBLE);
            numberCountView.setText(countString);
            if (countString.length()>0) {
                numberTextPaint.getTextBounds(countString, 0, countString.length(), textBounds);
                numberParams.rightMargin = textBounds.left+textBounds.width()+dimenPadding;
                numberCountParams.leftMargin = -(textBounds.left+textBounds.width()+dimenPadding);
            } else {
                numberParams.rightMargin = 0;
                numberCountParams.leftMargin = 0;
            }
            numberView.setLayoutParams(numberParams);
            numberCountView.setLayoutParams(numberCountParams);
            if (is24HourFormat) {
                hour = DateFormat.format("kk:mm", entry.getDate());
            } else {
                hour = DateFormat.format("hh:mm a", entry.getDate());
            }
            hourView.setText(hour);
            // Unknown callers always get the generic icon, in its favourite variant when the
            // number is a favourite.
            if(isFavorite) {
                avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown_fav));
            } else {
                avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_unknown));
            }
        }
    }
}
