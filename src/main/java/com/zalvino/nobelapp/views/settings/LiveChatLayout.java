/*
 * Shows a LiveChatModel's messages and sends typed text through the ChatLayoutListener together
 * with the model's thread id. onChange builds the adapter once, then only notifies it, and scrolls
 * to the last message each time. The host controls the loading overlay and may refill the input
 * field.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.LiveChatModel;
import com.zalvino.nobelapp.views.adapters.settings.LiveChatAdapter;
import com.zalvino.nobelapp.views.customwidgets.ProgressLayout;

/**
 * A live chat thread (LiveChatActivity): the messages, an input field with a send button and a loading
 * overlay while a message is being sent.
 */
public class LiveChatLayout extends RelativeLayout implements OnChangeListener<LiveChatModel> {

    private LiveChatModel model;
    private ChatLayoutListener viewListener;
    private LiveChatAdapter adapter;
    private ListView listView;
    private EditText inputField;
    private ProgressLayout overlay;

    public LiveChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        overlay = findViewById(R.id.layout_overlay);
        listView = findViewById(R.id.activity_live_chat_listview);
        inputField = findViewById(R.id.bottom_bar_write_message_edittext);
        findViewById(R.id.bottom_bar_write_message_send_button).setOnClickListener(this::onSendClicked);

        ViewGroup topbar = findViewById(R.id.activity_live_chat_topbar_layout);
        TextView title = topbar.findViewById(R.id.topbar_title_textview);
        title.setText(R.string.live_chat_title);
        topbar.findViewById(R.id.back_icon).setOnClickListener(v -> {
            if (viewListener != null) viewListener.onBackClick();
        });
    }

    /**
     * Text is trimmed before the empty check, so whitespace-only input is dropped and "  hi " is
     * sent as "hi". The field is cleared only after the text is handed to the listener, and the
     * thread id is null when no model is set.
     */
    private void onSendClicked(View view) {
        String text = inputField.getText().toString().trim();
        if (TextUtils.isEmpty(text) || viewListener == null) return;
        viewListener.onSendClick(text, model != null ? model.getThreadId() : null);
        inputField.setText("");
    }

    public void setModel(LiveChatModel model) {
        this.model = model;
        model.addListener(this);
        onChange(0);
    }

    public void setViewListener(ChatLayoutListener listener) {
        this.viewListener = listener;
    }

    public void setInputText(String text) {
        inputField.setText(text);
        // Moves the cursor to the end; with null text no selection is made.
        if (text != null) inputField.setSelection(text.length());
    }

    /**
     * Returns the message at index 0, or null when there is no model or it is empty.
     */
    public LiveChatMessage getFirstLiveChatMessageIfAvailable() {
        return model != null && model.getCount() > 0 ? model.getItem(0) : null;
    }

    /**
     * Unlike onChange, this refreshes without scrolling to the bottom.
     */
    public void refreshList() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void showLoading() {
        overlay.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        overlay.setVisibility(View.GONE);
    }

    @Override
    public void onChange(int updateCode) {
        if (adapter == null) {
            // The adapter gets the listener held at this moment; a later setViewListener does not
            // reach it.
            adapter = new LiveChatAdapter(getContext(), model, viewListener);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Jumps to the last row on every change; with no messages the index passed is -1.
        listView.setSelection(adapter.getCount() - 1);
    }

    public interface ChatLayoutListener {
        void onBackClick();

        void onMessageLongClick(LiveChatMessage message, int position);

        void onSendClick(String caption, String threadId);

        /** A message row was long-pressed (LiveChatAdapter). */
        default void onMessageLongClicked(LiveChatMessage message, int position) {
            // Routes the adapter's long-press to onMessageLongClick with the same arguments.
            onMessageLongClick(message, position);
        }
    }
}
