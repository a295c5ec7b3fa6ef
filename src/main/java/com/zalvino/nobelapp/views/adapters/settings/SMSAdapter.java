/*
 * Binds SMS messages from SMSModel into row_sms_item rows, storing a view holder in each row's tag
 * so that recycled rows skip the view lookups. Each row shows the message text, a relative request
 * date and a status line. A switch on the message status chooses the text color, status label and
 * bubble background. Long presses on the text, when no text is selected, or on the whole row
 * container both hand the message to the SMSLayout.ViewListener through onMessageClicked.
 */
package com.zalvino.nobelapp.views.adapters.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.pojos.views.settings.SMSModel;
import com.zalvino.nobelapp.views.settings.SMSLayout;

import java.util.Date;

/**
 * Adapter for the SMS List Layout.
 */
public class SMSAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SMSModel model;
    private SMSLayout.ViewListener listener;

    public SMSAdapter(Context ctx, SMSModel model, SMSLayout.ViewListener listener) {
        inflater = LayoutInflater.from(ctx);
        this.model = model;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public SMSMessage getItem(int position) {
        return model.getItem(position);
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Colors are resolved through the parent's context, since this adapter keeps no Context
        // field.
        Context ctx = parent.getContext();
        SMSViewHolder holder;
        final SMSMessage message = model.getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_sms_item, parent, false);
            holder = new SMSViewHolder();

            holder.layoutContainer = (RelativeLayout) convertView.findViewById(R.id.row_sms_item_layout);
            holder.messageLayout = (LinearLayout) convertView.findViewById(R.id.row_sms_item_message_layout);
            holder.messageView = (TextView) convertView.findViewById(R.id.row_sms_item_message_textview);
            holder.dateView = (TextView) convertView.findViewById(R.id.row_sms_item_date_textview);
            holder.statusView = (TextView) convertView.findViewById(R.id.row_sms_item_message_status);
            convertView.setTag(holder);
        } else {
            holder = (SMSViewHolder) convertView.getTag();
        }

        holder.messageView.setText(message.getMessageToDisplay());
        // The request date is treated as epoch milliseconds and formatted as a relative date.
        holder.dateView.setText(DisplayUtil.formatRelativeDate(new Date(message.getRequestDate()), false));
        // Message bubble backgrounds are referenced by their raw drawable resource ids
        switch (message.getStatusAsEnum()) {
            // Each case sets the text color, status label and background together. A status
            // outside these three cases changes none of them, so a recycled row keeps its previous
            // values.
            case SENT:
                holder.messageView.setTextColor(ctx.getResources().getColor(R.color.financial_navy));
                // Sent and pending share a background and differ only in text color and label;
                // failed has its own background.
                holder.statusView.setText(R.string.settings_msg_delivered);
                holder.messageLayout.setBackgroundResource(2131231189);

                break;
            case PENDING:
                holder.messageView.setTextColor(ctx.getResources().getColor(R.color.financial_gray7));
                holder.statusView.setText(R.string.settings_msg_sending);
                holder.messageLayout.setBackgroundResource(2131231189);
                break;
            case FAILED:
                holder.messageView.setTextColor(ctx.getResources().getColor(R.color.financial_gray7));
                holder.statusView.setText(R.string.settings_msg_failed);
                holder.messageLayout.setBackgroundResource(2131231188);
                break;
        }
        TextView message1 = holder.messageView;
        // Listeners are reattached on every bind, so a recycled row always reports the message it
        // currently shows.
        message1.setOnLongClickListener(view -> onMessageTextLongClick(message1, message, view));
        holder.layoutContainer.setOnLongClickListener(view -> onBubbleLongClick(message, view));

        return convertView;
    }


    /**
     * Reports the long press only when the text has no selection, meaning both ends are -1.
     * Returning false otherwise leaves the press to the TextView's own selection handling.
     */
    private boolean onMessageTextLongClick(TextView messageText, SMSMessage message, View view) {
        if (messageText.getSelectionStart() == -1 && messageText.getSelectionEnd() == -1) {
            listener.onMessageClicked(message);
            return true;
        }
        return false;
    }

    /**
     * The long press is always consumed and reported through the same listener method as the text
     * long press.
     */
    private boolean onBubbleLongClick(SMSMessage message, View view) {
        listener.onMessageClicked(message);
        return true;
    }

    private static class SMSViewHolder {
        RelativeLayout layoutContainer;
        LinearLayout messageLayout;
        TextView dateView;
        TextView messageView;
        TextView statusView;
    }
}
