package com.zalvino.nobelapp.views.adapters.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.background.UnreadCountLoadTask;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.views.settings.LiveChatHistoryModel;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.views.settings.LiveChatHistoryLayout;

import java.util.Date;

/**
 * This adapter provides a bridge between the view and LiveChatHistoryModel data.
 */
public class LiveChatHistoryAdapter extends BaseAdapter {

    private LiveChatHistoryModel model;
    private LiveChatHistoryLayout.ChatHistoryLayoutListener listener;
    private LayoutInflater inflater;

    public LiveChatHistoryAdapter(Context context, LiveChatHistoryModel model, LiveChatHistoryLayout.ChatHistoryLayoutListener listener) {
        this.model = model;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public Object getItem(int position) {
        return model.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LiveChatHolder holder;
        final LiveChatMessage message = model.getItem(position);
        if(v == null) {
            v = inflater.inflate(R.layout.row_live_chat_history_item, parent, false);
            holder = new LiveChatHolder();
            holder.messageView = (TextView) v.findViewById(R.id.row_live_chat_history_item_message_to_display);
            holder.timeStampView = (TextView) v.findViewById(R.id.row_live_chat_history_item_time_stamp);
            holder.deleteButton = (ImageView) v.findViewById(R.id.row_live_chat_history_item_delete_button);
            holder.counterView = (TextView) v.findViewById(R.id.row_live_chat_history_item_notification_counter_textview);
            v.setTag(holder);
        }
        else {
            holder = (LiveChatHolder) v.getTag();
        }
        holder.messageView.setText(message.getMessage());

        UnreadCountLoadTask unreadCountTask = new UnreadCountLoadTask(message.getThreadId());
        final LiveChatHolder boundHolder = holder;
        unreadCountTask.setListener(new UnreadCountLoadTask.UnreadCountListener() {
            @Override
            public void onCountLoaded(int number) {
                bindHolderState(boundHolder, number);
            }
        });
        unreadCountTask.start();

        if(model.isInDeleteMode()) {
            holder.timeStampView.setVisibility(View.INVISIBLE);
            holder.deleteButton.setOnClickListener((View deleteButton) -> onDeleteClick(message, deleteButton));
        } else {
            holder.timeStampView.setVisibility(View.VISIBLE);
            holder.timeStampView.setText(DisplayUtil.formatRelativeDate(new Date(message.getTimeStampAsMillies()), false));
        }
        return v;
    }

    private void bindHolderState(LiveChatHolder holder, int unreadCount) {
        if(model.isInDeleteMode()) {
            holder.counterView.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.counterView.setVisibility(View.VISIBLE);
        }

        if(unreadCount > 0) {
            holder.counterView.setText(unreadCount + "");
            holder.messageView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.counterView.setVisibility(View.GONE);
            holder.messageView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * This static class holds the UI references specific to each row in the live chat history list.
     */
    private static class LiveChatHolder {
        TextView timeStampView;
        TextView messageView;
        ImageView deleteButton;
        TextView counterView;
    }

    private void onDeleteClick(LiveChatMessage message, View view) {
        listener.onDeleteMessage(message);
    }
}
