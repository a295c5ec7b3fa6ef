/*
 * Shows a message-entry screen whose labels, hint and disclaimer come from the argument bundle,
 * and passes the typed text to a FeedbackListener. The listener is obtained from a hosting
 * UserRatingActivity in onActivityCreated, chosen by the position read in onViewCreated, so that
 * order of lifecycle calls matters. Sending blank text opens a SimpleMessageDialog with request
 * code 60 targeted at this fragment. A canceled result for that code that carries a result bundle
 * sends the bundle's message through the same listener. The close button hides the keyboard and
 * asks the listener to close.
 */
package com.zalvino.nobelapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.UserRatingActivity;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.dialogs.SimpleMessageDialog;

/**
 * Fragment to write a message (feedback or bug report)
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null unless the host is a UserRatingActivity, so every call on it is null-checked and
     * clicks do nothing without it.
     */
    private FeedbackListener listener;
    private EditText messageInput;
    /**
     * Screen identifier that selects the analytics event, the listener type and the empty-message
     * text; 3, 1009 and 1010 are the values the code tests.
     */
    private int position;
    /**
     * Set to this in the instance initializer and passed to the dialog builder so the dialog
     * result comes back to onActivityResult here.
     */
    private Fragment target;

    {
        target = this;
    }

    /**
     * To create an instance of {@link FeedbackFragment}
     *
     * @param args bundle contains <ul><li>position</li><li>send_btn_text</li><li>message_text</li>
     *             <li>message_hint</li><li>show_disclaimer</li></ul>
     * @return a {@link FeedbackFragment}
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView, but onViewCreated replaces it whenever arguments exist.
        outState.putInt("POSITION_USER_RATING_FRAGMENT_TYPE_2", position);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        ImageView closeBtn = v.findViewById(R.id.close_btn);
        TextView messageText = v.findViewById(R.id.message_text);
        messageInput = v.findViewById(R.id.user_rating_message_edittext);
        TextView sendBtn = v.findViewById(R.id.btn_user_rating_send);

        // Focus is requested first so the keyboard shown at the end of onViewCreated goes to the
        // message input.
        messageInput.requestFocus();

        closeBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {

            // A value of -1, like a missing key, leaves the text defined in the layout unchanged;
            // the same rule applies to message_text and message_hint.
            if (args.containsKey("send_btn_text") && args.getInt("send_btn_text") != -1) {
                sendBtn.setText(args.getInt("send_btn_text"));
            }

            if (args.containsKey("message_text") && args.getInt("message_text") != -1) {
                messageText.setText(args.getInt("message_text"));
            }

            if (args.containsKey("message_hint") && args.getInt("message_hint") != -1) {
                messageInput.setHint(args.getInt("message_hint"));
            }

            // The disclaimer is shown only when the flag is present and true; otherwise it keeps
            // its layout visibility.
            if (args.containsKey("show_disclaimer") && args.getBoolean("show_disclaimer", false)) {
                TextView disclaimerText = v.findViewById(R.id.user_rating_disclaimer);
                disclaimerText.setVisibility(View.VISIBLE);
            }

            /* Log on analytics the resources on the start of the fragment */
            position = args.getInt("position");
            // Position comes from the arguments and is 0 when the key is absent; values other than
            // 3, 1009 and 1010 log nothing.
            switch (position) {
                case 3:
                    Analytics.getInstance().logViewItemByResource(R.string.ganalytics_rating_s4_screen);
                    break;
                case 1010:
                    Analytics.getInstance().logViewItemByResource(R.string.ganalytics_feedback_bug_report);
                    break;
                case 1009:
                    Analytics.getInstance().logViewItemByResource(R.string.ganalytics_feedback_general_feedback);
                    break;
            }
        }

        /* Show the keyboard on the message input */
        UiHelper.showKeyboard(messageInput, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof UserRatingActivity) {
            UserRatingActivity activity = (UserRatingActivity) getActivity();
            // Position 3 gets the feedback listener; every other position, including 1009 and
            // 1010, gets a report listener built for that position.
            if (position != 3) {
                setListener(activity.createReportListener(position));
            } else {
                setListener(activity.createFeedbackListener());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the blank-message dialog uses request code 60, so other results fall through
        // untouched.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 60) {
            Bundle bundle = null;
            if (data != null){
                bundle = data.getBundleExtra("KEY_BUNDLE_RESULT");
            }
            // Without a result bundle there is no message to forward, so nothing is sent.
            if (bundle == null){
                return;
            }

            if (listener != null) {
                String message = bundle.getString("KEY_MESSAGE");
                listener.onSend(message);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user_rating_send:
                UiHelper.hideKeyboardFromView(messageInput);
                // Trimmed so that input made only of spaces counts as blank.
                String userMessage = messageInput.getText().toString().trim();

                // Blank input is not sent directly; the dialog offers editing or sending anyway.
                // Position 1010 picks the bug-report wording and any other position the rating
                // wording.
                if (AppUtils.isBlank(userMessage)) {
                    /* Dialog with edit or send anyway */
                    String position = 1010 == this.position ? getString(R.string.user_feedback_bug_empty) : getString(R.string.user_rating_s4_error);
                    SimpleMessageDialog.Builder builder = new SimpleMessageDialog.Builder();
                    builder.setMessageText(userMessage);
                    builder.setMessage(position);
                    builder.setPositiveButtonRes(R.string.gen_edit);
                    builder.setNegativeButtonRes(R.string.dialpad_sms_anyway);
                    builder.setRequestCode(60);
                    // The result of this dialog arrives in onActivityResult with request code 60.
                    builder.show(target);
                } else if (listener != null) {
                    listener.onSend(userMessage);
                }
                break;

            case R.id.close_btn:
                UiHelper.hideKeyboardFromView(messageInput);
                if (listener != null) {
                    listener.close();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_rating2, container, false);
        /* Restore saved state */
        if (savedInstanceState != null) {
            // Gives position a value before onViewCreated runs; when arguments exist, their
            // position replaces it.
            position = savedInstanceState.getInt("POSITION_USER_RATING_FRAGMENT_TYPE_2");
        }
        return rootView;
    }

    /**
     * Listener to attach from {@link UserRatingActivity}
     */
    public interface FeedbackListener {

        /**
         * Called by clicking on the send button
         *
         * @param message the message the user wrote
         */
        void onSend(String message);

        /**
         * Called when the close button is clicked
         */
        void close();
    }

}
