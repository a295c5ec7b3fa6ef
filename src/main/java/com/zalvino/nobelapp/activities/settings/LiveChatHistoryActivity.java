/*
 * Lists the user's live-chat threads and lets them open one in LiveChatActivity, start a new chat
 * or delete threads in a delete mode. Messages are read by a LiveChatLoadTask that starts on each
 * onResume and on each "LIVECHAT_UPDATED" local broadcast, and its result goes into the model the
 * layout is bound to. When the screen is opened with an analytics action extra it also fetches
 * messages from the server and reloads the local list after success. Deleting goes through a
 * confirm dialog with request code 38, and the screen closes once the list is empty. Delete mode
 * is kept across recreation through saved state.
 */
package com.zalvino.nobelapp.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.background.LiveChatLoadTask;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.views.settings.LiveChatHistoryModel;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.views.dialogs.DeleteMessageDialog;
import com.zalvino.nobelapp.views.settings.LiveChatHistoryLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.List;

public class LiveChatHistoryActivity extends BaseActivity {
    private LiveChatHistoryModel model;
    private LiveChatHistoryLayout layout;

    private LiveChatHistoryLayout.ChatHistoryLayoutListener viewListener = new LiveChatHistoryLayout.ChatHistoryLayoutListener() {
        @Override
        public void onCancelDeleteClick() {
            // Leaving delete mode goes through the model; the boolean argument is passed as true
            // here just as for entering it.
            model.setInDeleteMode(false, true);
        }

        @Override
        public void onNewChatClick() {
            // Started without extras, so in LiveChatActivity the back button leads to the main
            // screen or this history rather than a plain back.
            Intent intent = new Intent(LiveChatHistoryActivity.this, LiveChatActivity.class);
            startActivity(intent);
        }

        @Override
        public void onDeleteModeClick() {
            model.setInDeleteMode(true, true);
        }

        @Override
        public void onBackClick() {
            LiveChatHistoryActivity.this.onBackPressed();
        }

        @Override
        public void onEntryClick(LiveChatMessage message) {
            Intent intent = new Intent(LiveChatHistoryActivity.this, LiveChatActivity.class);
            // The tapped message is what LiveChatActivity.refreshChat uses first to find the
            // thread.
            intent.putExtra("LIVE_CHAT_EXTRA_ENTRY", message);
            startActivity(intent);
        }

        @Override
        public void onDeleteEntryClick(LiveChatMessage entry) {
            DeleteMessageDialog.DeleteMessageDialogBuilder builder = new DeleteMessageDialog.DeleteMessageDialogBuilder();
            // Deletes by thread id with the delete id "thread", unlike LiveChatActivity, which
            // deletes a single message by its id.
            builder.setMsgId(entry.getThreadId());
            builder.setDeleteId("thread");
            builder.setPayload(entry);
            builder.setTitleRes(R.string.live_chat_history_activity_topbar_title);
            builder.setMessageRes(R.string.sms_delete_thread);
            builder.setPositiveButtonRes(R.string.yes);
            builder.setNegativeButtonRes(R.string.gen_cancel);
            builder.setRequestCode(38);
            builder.show(activity);
        }
    };

    /**
     * Only one loader is kept; loadHistory and onDestroy interrupt the previous one.
     */
    private LiveChatLoadTask historyLoader;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LIVECHAT_UPDATED".equals(intent.getAction())) {
                loadHistory();
            }
        }
    };

    private IntentFilter createUpdateFilter() {
        return new IntentFilter("LIVECHAT_UPDATED");
    }

    /**
     * Errors are swallowed with no message or retry; only success leads to a local reload.
     */
    private void reloadHistory() {
        ApiRequests.getInstance().fetchLiveChatMessages(activity, false, response -> {
            onHistoryFetched(response);
        }, new ApiErrorHandler(activity) {
            @Override
            public void onErrorHandled(ApiErrorHandler.ApiError apiError, boolean notified) {
            }
        });
    }

    private void onHistoryFetched(ApiResponse response) {
        loadHistory();
    }

    /**
     * Unlike LiveChatActivity, a null list is passed to the model unchanged.
     */
    private void applyMessages(List<LiveChatMessage> messageList) {
        model.setLiveChatMessageList(messageList, true);
    }

    private void loadHistory() {
        // The previous load is interrupted first so only the newest load keeps running for this
        // screen.
        ThreadUtil.interruptThread(historyLoader);
        historyLoader = new LiveChatLoadTask();
        historyLoader.setListener(this::applyMessages);
        historyLoader.start();
    }

    private void trackOpenedAction() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("com.zalvino.nobelapp.ANALYTICS_ACTION")) {
            // The server fetch runs whenever the analytics extra is present, whatever its value;
            // only the broadcast depends on the value.
            reloadHistory();
            String action = bundle.getString("com.zalvino.nobelapp.ANALYTICS_ACTION");
            if ("com.zalvino.nobelapp.ACTION_LIVECHAT_OPENED".equalsIgnoreCase(action)) {
                BroadcastUtil.sendLocalBroadcast(new Intent("com.zalvino.nobelapp.ACTION_LIVECHAT_OPENED"));
            }
        }
    }

    protected LiveChatHistoryLayout.ChatHistoryLayoutListener createViewListener() {
        return viewListener;
    }

    protected LiveChatHistoryLayout createLayout() {
        return (LiveChatHistoryLayout) View.inflate(this, R.layout.activity_live_chat_history, null);
    }

    protected void createModel() {
        model = new LiveChatHistoryModel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        Bundle bundleResult = data != null ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;

        if (bundleResult == null) {
            return;
        }

        switch (requestCode) {
            case 38:
                LiveChatMessage payload;
                payload = bundleResult.getParcelable("KEY_PAYLOAD");
                if (payload != null) {
                    // The entry is removed from the model only; the thread deletion itself is left
                    // to the dialog, which was given the thread id.
                    model.removeLiveChatMessage(payload);

                    // When the last thread is removed the screen closes instead of showing an
                    // empty list.
                    if (layout.getCount() == 0) {
                        finish();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BroadcastUtil.registerLocalReceiver(updateReceiver, createUpdateFilter());

        createModel();
        layout = createLayout();
        layout.setViewListener(createViewListener());
        setContentView(layout);
        layout.setModel(model);

        // Restores the delete mode that onSaveInstanceState stored, so rotation does not leave it.
        if (savedInstanceState != null) {
            boolean smsDeleteMode = savedInstanceState.getBoolean("KEY_SCREEN_MODE");
            model.setInDeleteMode(smsDeleteMode, true);
        }

        trackOpenedAction();
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_chat_screen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterLocalReceiver(updateReceiver);
        ThreadUtil.interruptThread(historyLoader);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate never loads, so the first load happens here, and each return from a chat screen
        // reloads the list.
        loadHistory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_SCREEN_MODE", model.isInDeleteMode());
    }
}
