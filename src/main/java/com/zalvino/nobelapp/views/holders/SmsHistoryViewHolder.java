/*
 * Holds the views of one SMS history row, each found once by id so an adapter can fill them on
 * every bind. The fields are public, and the holder has no bind method or listeners. Setting text
 * and images, and attaching the delete button's click handler, is therefore up to the adapter that
 * uses it.
 */
package com.zalvino.nobelapp.views.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;

public class SmsHistoryViewHolder extends RecyclerView.ViewHolder {

    public ImageView deleteButton;
    public AppCompatImageView avatarView;
    public TextView nameView;
    public TextView messageView;
    public TextView dateView;

    public SmsHistoryViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.row_sms_history_item_avatar);
        nameView = itemView.findViewById(R.id.row_sms_history_item_contact_name);
        messageView = itemView.findViewById(R.id.row_sms_history_item_message_to_display);
        dateView = itemView.findViewById(R.id.row_sms_history_item_date);
        deleteButton = itemView.findViewById(R.id.row_sms_history_item_delete_button);
    }
}
