/*
 * Shows one live-chat thread and lets the user send, copy and delete its messages. onCreate
 * registers a local receiver for "LIVECHAT_UPDATED", binds the layout to the model, and seeds the
 * thread id and the draft text from intent extras. refreshChat then picks a message that
 * identifies the thread (intent extra, then the layout's first message, then saved state),
 * dismisses its notification, marks the thread through updateSetting and loads its messages on a
 * background task into the model. Sending adds a pending message to the model at once, and the
 * server's reply is added with the same temp id. A long press opens an options dialog (request
 * code 47) that can lead to a delete dialog (request code 37), and both report back through
 * onActivityResult.
 */
package com.zalvino.nobelapp.activities.settings;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.background.LiveChatThreadLoadTask;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.gcm.MyFirebaseMessagingService;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.views.settings.LiveChatModel;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.views.dialogs.DeleteMessageDialog;
import com.zalvino.nobelapp.views.dialogs.SmsLongPressDialog;
import com.zalvino.nobelapp.views.settings.LiveChatLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.List;
import java.util.UUID;

public class LiveChatActivity extends BaseActivity {

    /**
     * Holds the message list and thread id shown on screen; the layout reads it after setModel in
     * onCreate.
     */
    private LiveChatModel model;
    private LiveChatLayout layout;
    /**
     * Receives user actions from the layout and turns them into dialogs, navigation or a send.
     */
    private LiveChatLayout.ChatLayoutListener viewListener = new LiveChatLayout.ChatLayoutListener() {
        @Override
        public void onBackClick() {
            LiveChatActivity.this.onBackPressed();
        }

        @Override
        public void onMessageLongClick(LiveChatMessage message, int position) {
            SmsLongPressDialog.SmsLongPressDialogBuilder builder = new SmsLongPressDialog.SmsLongPressDialogBuilder();
            builder.setPosition(position);
            builder.setPayload(message);
            builder.setCancelable(true);
            builder.setDismissOnTouchOutside(true);
            // Request code 47 routes this dialog's result to the first case of onActivityResult,
            // where the chosen option is read.
            builder.setRequestCode(47);
            builder.show(activity);
        }

        @Override
        public void onSendClick(String caption, String threadId) {
            // The connectivity check returns before showLoading, so no spinner is left showing
            // while offline.
            if (! FinancialBaseFragment.checkConnectivity(activity)) {
                return;
            }

            // The spinner shown here is hidden by onMessageSent on success or by the error handler
            // in sendMessage.
            layout.showLoading();
            sendMessage(caption, threadId);
        }
    };

    /**
     * Reloads the thread whenever a "LIVECHAT_UPDATED" local broadcast arrives; refreshChat gets
     * null, so saved state is never used here and the thread must come from the intent or the
     * layout.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LIVECHAT_UPDATED".equals(intent.getAction())) {
                refreshChat(null);
            }
        }
    };

    /**
     * Copies only the message text; if the clipboard service is not available nothing happens.
     */
    private void copyMessageToClipboard(final LiveChatMessage message) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("label", message.getMessage());
            clipboard.setPrimaryClip(clip);
        }
    }


    /**
     * Reads the entry that LiveChatHistoryActivity puts in the intent when a thread is tapped.
     */
    private LiveChatMessage getMessageFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("LIVE_CHAT_EXTRA_ENTRY")) {
            return bundle.getParcelable("LIVE_CHAT_EXTRA_ENTRY");
        }
        return null;
    }

    /**
     * Reads the last message that onSaveInstanceState stored under the same key.
     */
    private LiveChatMessage getMessageFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getParcelable("LIVE_CHAT_EXTRA_ENTRY");
        }
        return null;
    }

    /**
     * The thread id extra becomes the model's thread id in onCreate, and the caption is placed in
     * the input box; a non-blank caption also makes onBackPressed do a plain back.
     */
    public static Intent createIntent(Context context, String caption, String threadId) {
        Intent intent = new Intent(context, LiveChatActivity.class);
        intent.putExtra("EXTRA_MESSAGE", caption);
        intent.putExtra("EXTRA_THREAD_ID", threadId);
        return intent;
    }


    private IntentFilter createUpdateFilter() {
        return new IntentFilter("LIVECHAT_UPDATED");
    }

    /**
     * tempId ties the server reply to the pending message added by sendMessage; the spinner is
     * hidden even when the reply carries no data, which is then only logged.
     */
    private void onMessageSent(String tempId, ApiResponse response) {
        layout.hideLoading();

        LiveChatMessage payload = (LiveChatMessage) response.getData();
        if (payload != null) {
            payload.setTemp_status(LiveChatMessage.TEMP_STATUS.SENT);
            payload.setTempId(tempId);
            model.addLiveChatMessage(false, payload, true);
        } else {
            DebugLog.log("send lcm SUCCESS, but null");
        }
    }

    /**
     * A null list is ignored, so the messages already on screen stay.
     */
    private void applyMessages(List<LiveChatMessage> messageList) {
        if (messageList != null) {
            model.setLiveChatMessageList(messageList, true);
        }
    }

    /**
     * At most one loader is kept; loadThreadMessages and onDestroy interrupt the previous one.
     */
    private LiveChatThreadLoadTask threadLoader;

    /**
     * Tries three sources in order and uses the first non-null one; the intent entry wins over
     * what is on screen, which wins over saved state.
     */
    private void refreshChat(Bundle savedInstanceState) {
        LiveChatMessage loadMessage = getMessageFromIntent();

        if (loadMessage == null) {
            loadMessage = layout.getFirstLiveChatMessageIfAvailable();
        }

        if (loadMessage == null) {
            loadMessage = getMessageFromBundle(savedInstanceState);
        }

        // If no source gives a message, nothing is marked or loaded and the screen keeps its
        // current content.
        if (loadMessage != null) {
            try {
                // The notification id is the thread id's hash, so the same thread id always yields
                // the same id; any exception here, such as a null thread id, is caught so the
                // thread is still marked and loaded.
                MyFirebaseMessagingService.dismissNotification(loadMessage.getThreadId().hashCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateThread(loadMessage);
            loadThreadMessages(loadMessage);
        }
    }

    /**
     * Forwards the open event only when the analytics action extra matches ACTION_LIVECHAT_OPENED,
     * ignoring case.
     */
    private void trackOpenedAction() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("com.zalvino.nobelapp.ANALYTICS_ACTION")) {
            String action = bundle.getString("com.zalvino.nobelapp.ANALYTICS_ACTION");
            if ("com.zalvino.nobelapp.ACTION_LIVECHAT_OPENED".equalsIgnoreCase(action)) {
                BroadcastUtil.sendLocalBroadcast(new Intent("com.zalvino.nobelapp.ACTION_LIVECHAT_OPENED"));
            }
        }
    }

    /**
     * Adds the message to the model before the request completes so it shows at once; its id is
     * null and the random tempId is the only link to the server's reply.
     */
    private void sendMessage(final String caption, String threadId) {
        final String tempId = UUID.randomUUID().toString();
        LiveChatMessage.TEMP_STATUS temp_status = LiveChatMessage.TEMP_STATUS.PENDING;
        String type = LiveChatMessage.DIRECTION.USER_TO_SYSTEM.name();
        long date = System.currentTimeMillis();

        LiveChatMessage chatMessage = new LiveChatMessage(null, caption, temp_status.name(),
                type, threadId, date);
        chatMessage.setTempId(tempId);
        chatMessage.setTemp_status(temp_status);
        model.addLiveChatMessage(true, chatMessage, true);

        // On error only the spinner is hidden; the pending message stays in the model.
        ApiRequests.getInstance().createThreadMessage(activity, caption, threadId, response -> {
            onMessageSent(tempId, response);
        }, new ApiErrorHandler(activity) {
            @Override
            public void onErrorHandled(ApiErrorHandler.ApiError apiError, boolean notified) {
                layout.hideLoading();
            }
        });
    }

    /**
     * Request code 37 sends the answer to the second case of onActivityResult; the position
     * travels with the dialog so that row can be removed later, and the delete id "id" marks a
     * single message rather than a thread.
     */
    private void showDeleteConfirm(LiveChatMessage message, int position) {
        DeleteMessageDialog.DeleteMessageDialogBuilder builder = new DeleteMessageDialog.DeleteMessageDialogBuilder();
        builder.setPosition(position);
        builder.setMsgId(message.getId());
        builder.setDeleteId("id");
        builder.setPayload(message);
        builder.setTitleRes(R.string.live_chat_history_activity_topbar_title);
        builder.setMessage("Delete\n" + message.getMessage() + "?");
        builder.setPositiveButtonRes(R.string.yes);
        builder.setNegativeButtonRes(R.string.gen_cancel);
        builder.setRequestCode(37);
        builder.show(activity);
    }

    /**
     * A null message or blank thread id skips the call; the success response is ignored and only
     * an error hides the spinner.
     */
    private void updateThread(LiveChatMessage currentChat) {
        if (currentChat == null || AppUtils.isBlank(currentChat.getThreadId())) {
            DebugLog.log("updateLiveChat null something");
            return;
        }
        ApiRequests.getInstance().updateSetting(activity, "thread", currentChat.getThreadId(), response -> {}, new ApiErrorHandler(activity) {
            @Override
            public void onErrorHandled(ApiErrorHandler.ApiError apiError, boolean notified) {
                layout.hideLoading();
            }
        });
    }

    /**
     * The old loader is interrupted before the new one starts, so two loads are not started side
     * by side for this screen.
     */
    private void loadThreadMessages(LiveChatMessage currentChat) {
        ThreadUtil.interruptThread(threadLoader);
        threadLoader = new LiveChatThreadLoadTask(currentChat);
        threadLoader.setListener(this::applyMessages);
        threadLoader.start();
    }

    protected LiveChatLayout createLayout() {
        return (LiveChatLayout) View.inflate(this, R.layout.activity_live_chat, null);
    }

    protected void createModel() {
        model = new LiveChatModel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes act only on RESULT_OK with a non-null "KEY_BUNDLE_RESULT" bundle.
        if (resultCode != RESULT_OK) {
            return;
        }

        Bundle bundleResult = data != null ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;

        if (bundleResult == null) {
            return;
        }

        switch (requestCode) {
            case 47:
                LiveChatMessage payload = bundleResult.getParcelable("KEY_PAYLOAD");
                // A missing result defaults to -1, which matches neither 37 (delete, which opens
                // the confirm dialog) nor 38 (copy), so nothing happens.
                int result = bundleResult.getInt("KEY_RESULT", -1);
                int position = bundleResult.getInt("KEY_POSITION");

                if (payload != null) {
                    if (result == 37) {
                        showDeleteConfirm(payload, position);
                    } else if (result == 38) {
                        copyMessageToClipboard(payload);
                    }
                }
                break;

            case 37:
                payload = bundleResult.getParcelable("KEY_PAYLOAD");
                if (payload != null) {
                    // Removes the message from the local database by its id, then refreshes the
                    // list and drops the row at the saved position from the model.
                    NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteLiveChatMessage(payload.getId());
                    position = bundleResult.getInt("KEY_POSITION");
                    layout.refreshList();
                    model.removeLiveChat(position, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = getIntent().getExtras();
        String tempMessage = AppUtils.getStringExtra(bundle, "EXTRA_MESSAGE");
        boolean shouldGoBack = AppUtils.getBooleanExtra(bundle, "SHOULD_GO_BACK", false);

        // A non-blank draft message or SHOULD_GO_BACK set to true means a plain back; otherwise
        // this screen is replaced.
        if (! AppUtils.isBlank(tempMessage) || shouldGoBack) {
            super.onBackPressed();
        } else {
            // Not opened with a pending message: go to the main screen or the chat history
            Intent intent;
            if (SessionManager.getInstance().isLoggedIn()) {
                intent = MainActivity.createIntent(activity);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing copy of the
                // target, and finish removes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                intent = new Intent(activity, LiveChatHistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so updates are only received while this
        // activity exists.
        BroadcastUtil.registerLocalReceiver(updateReceiver, createUpdateFilter());

        createModel();
        layout = createLayout();
        layout.setViewListener(this.viewListener);
        setContentView(layout);
        // The model is set after setContentView so the layout is already attached when it first
        // reads the model.
        layout.setModel(model);

        Bundle extras = getIntent().getExtras();
        // A blank thread id extra is ignored and the model keeps its default.
        String message = AppUtils.getStringExtra(extras, "EXTRA_THREAD_ID");
        if (! AppUtils.isBlank(message)) {
            model.setThreadId(message);
        }

        message = AppUtils.getStringExtra(extras, "EXTRA_MESSAGE");
        if (! AppUtils.isBlank(message)) {
            layout.setInputText(message);
        }

        trackOpenedAction();
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_chat_thread);

        // Runs last so the model, layout and thread id are ready before the load starts.
        refreshChat(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterLocalReceiver(updateReceiver);
        // Stops a load still running so it does not deliver into a destroyed screen.
        ThreadUtil.interruptThread(threadLoader);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last message only when there is one; after recreation getMessageFromBundle
        // uses it if neither the intent nor the layout gives a thread.
        if (model != null && model.getLastMessage() != null) {
            outState.putParcelable("LIVE_CHAT_EXTRA_ENTRY", model.getLastMessage());
        }
    }
}
