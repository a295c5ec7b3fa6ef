/*
 * Lists a LiveChatHistoryModel's threads and mirrors its delete mode in the buttons. Row taps open
 * a thread only outside delete mode, and the delete button asks either to enter or to cancel
 * delete mode. onChange refreshes the list and the buttons after each model change. The adapter
 * receives the listener current when it is first built, so setViewListener should come before
 * setModel.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.LiveChatHistoryModel;
import com.zalvino.nobelapp.views.adapters.settings.LiveChatHistoryAdapter;

/**
 * The live chat threads (LiveChatHistoryActivity): one row per thread, a new chat button and a delete
 * mode in which each row shows a delete button.
 */
public class LiveChatHistoryLayout extends RelativeLayout implements OnChangeListener<LiveChatHistoryModel> {

    private LiveChatHistoryModel model;
    private ChatHistoryLayoutListener viewListener;
    private LiveChatHistoryAdapter adapter;
    private ListView listView;
    private TextView deleteButton;
    private View newChatButton;

    public LiveChatHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = findViewById(R.id.activity_live_chat_history_listview);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // In delete mode row taps are ignored, so a thread is not opened while deleting.
            if (viewListener != null && model != null && !model.isInDeleteMode()) {
                viewListener.onEntryClick(model.getItem(position));
            }
        });
        newChatButton = findViewById(R.id.activity_live_chat_history_new_button);
        newChatButton.setOnClickListener(v -> {
            if (viewListener != null) viewListener.onNewChatClick();
        });
        deleteButton = findViewById(R.id.activity_live_chat_history_delete_button);
        deleteButton.setOnClickListener(this::onDeleteClicked);

        ViewGroup topbar = findViewById(R.id.activity_live_chat_history_topbar_layout);
        TextView title = topbar.findViewById(R.id.topbar_title_textview);
        title.setText(R.string.live_chat_title);
        topbar.findViewById(R.id.back_icon).setOnClickListener(v -> {
            if (viewListener != null) viewListener.onBackClick();
        });
    }

    private void onDeleteClicked(View view) {
        if (viewListener == null || model == null) return;
        if (model.isInDeleteMode()) viewListener.onCancelDeleteClick();
        else viewListener.onDeleteModeClick();
    }

    public void setModel(LiveChatHistoryModel model) {
        this.model = model;
        model.addListener(this);
        onChange(0);
    }

    public void setViewListener(ChatHistoryLayoutListener listener) {
        this.viewListener = listener;
    }

    /**
     * Returns 0 until a model is set.
     */
    public int getCount() {
        return model != null ? model.getCount() : 0;
    }

    @Override
    public void onChange(int updateCode) {
        if (adapter == null) {
            // The adapter gets whatever viewListener holds at this moment; a listener set
            // afterwards is never passed to it.
            adapter = new LiveChatHistoryAdapter(getContext(), model, viewListener);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        boolean deleteMode = model.isInDeleteMode();
        deleteButton.setText(deleteMode ? R.string.cancel : R.string.linked_accounts_remove);
        // The button hides only when there are no threads and delete mode is off, so it stays
        // visible for cancelling an emptied list.
        deleteButton.setVisibility(model.getCount() > 0 || deleteMode ? View.VISIBLE : View.GONE);
        newChatButton.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
    }

    public interface ChatHistoryLayoutListener {
        void onBackClick();

        void onNewChatClick();

        void onDeleteModeClick();

        void onCancelDeleteClick();

        void onEntryClick(LiveChatMessage message);

        void onDeleteEntryClick(LiveChatMessage entry);

        /** A row's delete button (LiveChatHistoryAdapter). */
        default void onDeleteMessage(LiveChatMessage message) {
            // Routes the adapter's row delete to onDeleteEntryClick, so implementers only need to
            // supply that method.
            onDeleteEntryClick(message);
        }
    }
}
