/*
 * Runs a call rating flow across screen codes: 860 asks if the call was fine, 861 and 862 list
 * connectivity or audio issues, 863 takes free-text feedback, and 864 follows it. onCreateView
 * picks the layout from the screen code, and handleRating asks the host's listener to show the
 * next screen. The chosen rating type and category are kept in static fields shared by all
 * instances, so newInstance can copy them into a new fragment's arguments. onCreate reads them
 * back from the arguments first, then from saved state, and builds the model from the arguments.
 */
package com.zalvino.nobelapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.RateCallActivity;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.pojos.views.RateCallFragmentModel;
import com.zalvino.nobelapp.views.RateCallFragmentLayout;
import com.zalvino.nobelapp.views.dialogs.SimpleMessageDialog;

public class RateCallFragment extends Fragment {

    /**
     * A type is a group of categories.
     */
    private static String ratingType;

    /**
     * A category is the feedback from the user.
     */
    private static String ratingCategory;

    public static final String TAG = RateCallFragment.class.getSimpleName();

    private RateCallFragmentLayout layout;

    /**
     * Lets the anonymous listener below pass the fragment itself to the dialog as its target.
     */
    private Fragment thisFragment = this;
    private RateCallListener m_listener;
    private RateCallFragmentModel model;

    /**
     * The layout reports rating picks and sent feedback here. Both are dropped while m_listener is
     * null, that is, until onActivityCreated finds a RateCallActivity host.
     */
    private RateCallFragmentLayout.RateCallViewListener layoutListener =
            new RateCallFragmentLayout.RateCallViewListener() {

        @Override
        public void onRateSelected(int rating) {
            if (m_listener != null) {
                handleRating(rating);
            }
        }

        @Override
        public void onMessageSent(String feedbackMsg) {
            // Blank feedback is not submitted. A dialog with request code 59 opens instead, and
            // its outcome is handled in onActivityResult.
            if(AppUtils.isBlank(feedbackMsg)) {
                String message = getString(R.string.user_feedback_bug_empty);
                SimpleMessageDialog.Builder builder = new SimpleMessageDialog.Builder();
                builder.setMessageText(feedbackMsg);
                builder.setMessage(message);
                builder.setPositiveButtonRes(R.string.gen_edit);
                builder.setNegativeButtonRes(R.string.dialpad_sms_anyway);
                builder.setRequestCode(59);
                builder.show(thisFragment);
            } else {
                if (m_listener != null) {
                    // On screen 863, handleRating(-1) moves to screen 864. The feedback is then
                    // submitted with the current static type and category.
                    handleRating(-1);
                    m_listener.onFeedbackSubmitted(feedbackMsg, ratingType, ratingCategory);
                }
            }
        }
    };

    // moves on from the current screen depending on the selected value
    private void handleRating(int value) {
        // Branches on the current screen code. On 860, only the values 0 and 1 have an effect, and
        // unknown codes are only logged.
        switch(model.getScreen()) {
            case 860:
                switch (value) {
                    case 0: // no problem with the call
                        // A null type means newInstance writes no type key into the next screen's
                        // arguments.
                        ratingType = null;
                        m_listener.showScreen(865,
                                R.string.rate_call_no_problem);

                        Analytics.getInstance().logEventByResources(
                                R.string.ganalytics_rate_call_category,
                                R.string.ganalytics_rate_call_all_ok,
                                R.string.ganalytics_category_attitudinal,
                                R.string.ganalytics_action_tap);
                        return;
                    case 1:
                        /*
                         * user had a problem: without call duration it is a
                         * connectivity problem, else an audio quality problem
                         */
                        long duration =
                                ((RateCallActivity) requireActivity())
                                        .getCallDuration();

                        // The cast above holds, because this path runs only with m_listener set,
                        // and only a RateCallActivity host sets it. Example: a duration of 0 shows
                        // screen 861 with type "CONNECTIVITY", while a duration of 42 shows 862
                        // with "POOR_QUALITY".
                        if (duration <= 0) {
                            // connection problems
                            m_listener.showScreen(861, -1);
                            ratingType = "CONNECTIVITY";
                        } else {
                            // audio quality
                            m_listener.showScreen(862, -1);
                            ratingType = "POOR_QUALITY";
                        }
                        break;
                }
                break;
            case 861:
                // Uses the layout's title for the picked item index, and stores the model's
                // category for that same index.
                m_listener.showScreen(863,
                        layout.getRateItem(value));
                ratingCategory = model.getCategory(value);
                break;
            case 862:
                m_listener.showScreen(863,
                        layout.getRateItem(value));
                ratingCategory = model.getCategory(value);
                break;
            // Moves from the feedback screen to 864 with a fixed message title.
            case 863:
                m_listener.showScreen(864,
                        R.string.user_rating_s5_message_text);
                break;
            default:
                DebugLog.log("Constants. default");
                break;
        }
    }

    // logs the shown screen
    private void trackScreen() {
        // Logs one analytics view for each of the screens 860 to 863. Any other code, 864
        // included, only writes a debug log.
        switch(model.getScreen()) {
            case 860:
                Analytics.getInstance().logViewItemByResource(
                        R.string.ganalytics_rate_call_category);
            break;
            case 861:
                Analytics.getInstance().logViewItemByResource(
                        R.string.ganalytics_rate_call_connect_issues);
                break;
            case 862:
                Analytics.getInstance().logViewItemByResource(
                        R.string.ganalytics_rate_call_audio_issues);
                break;
            case 863:
                Analytics.getInstance().logViewItemByResource(
                        R.string.ganalytics_rate_call_issue_desc);
                break;
            default:
                DebugLog.log("Constants. default");
                break;
        }
    }

    /**
     * The model is built once per instance from the arguments, so its screen and title are the
     * values newInstance stored.
     */
    private void initModel(Bundle args) {
        if (model == null) {
            model = new RateCallFragmentModel(args);
        }
    }

    public static RateCallFragment newInstance(int aScreen, int title) {
        RateCallFragment fragment = new RateCallFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate and the model read back.
        args.putInt("rate_call_KEY_SCREEN", aScreen);
        args.putInt("rate_call_KEY_TITLE", title);

        // pass on the rating type and category when they are known.
        if (!AppUtils.isBlank(ratingType)) {
            args.putString("rate_call_KEY_TYPE", ratingType);
        }
        if (!AppUtils.isBlank(ratingCategory)) {
            args.putString("rate_call_KEY_CATEGORY", ratingCategory);
        }

        fragment.setArguments(args);
        return fragment;
    }

    private void setListener(RateCallListener aListener) {
        m_listener = aListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these back only when the arguments lack a non-blank value.
        outState.putString("rate_call_KEY_TYPE", ratingType);
        outState.putString("rate_call_KEY_CATEGORY", ratingCategory);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wires the model and listener into the inflated layout and logs the screen. Without a
        // layout, an IllegalArgumentException is thrown.
        if(layout != null) {
            layout.setRootModel(model);
            layout.setViewListener(layoutListener);
            trackScreen();
        } else {
            throw new IllegalArgumentException("RateCallFragment wrong type!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With any other host activity, m_listener stays null, so picks and feedback have no
        // effect.
        if (getActivity() instanceof RateCallActivity) {
            setListener(((RateCallActivity)getActivity()).getRateCallListener());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // canceled, because no message text was entered.
        if(resultCode == Activity.RESULT_CANCELED &&
                requestCode == 59) {
            Bundle result = null;
            if(data != null) {
                result = data.getBundleExtra("KEY_BUNDLE_RESULT");
            }
            if (result == null) return;

            // add a message to the feedback
            if (m_listener != null) {
                String feedbackMsg = result.getString("KEY_MESSAGE");
                handleRating(-1);
                // set the text message
                m_listener.onFeedbackSubmitted(feedbackMsg, ratingType, ratingCategory);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // The arguments win. Saved state is read only when the argument value is missing or blank.
        ratingType = AppUtils.getStringExtra(args, "rate_call_KEY_TYPE");
        if (AppUtils.isBlank(ratingType)) { // else read from savedInstanceState
            ratingType = AppUtils.getStringExtra(savedInstanceState, "rate_call_KEY_TYPE");
        }

        ratingCategory = AppUtils.getStringExtra(args, "rate_call_KEY_CATEGORY");
        if (AppUtils.isBlank(ratingCategory)) { // else read from savedInstanceState
            ratingCategory = AppUtils.getStringExtra(savedInstanceState, "rate_call_KEY_CATEGORY");
        }

        // The model must exist before onCreateView, which switches on its screen code.
        initModel(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screens 861 and 862 share one layout. Any other code leaves layout unset, so a new
        // instance returns null here.
        switch(model.getScreen()) {
            case 860:
                layout = (RateCallFragmentLayout) inflater.inflate(R.layout.fragment_ratecall_type_1,
                        container, false);
                break;
            case 861:
            case 862:
                layout = (RateCallFragmentLayout) inflater.inflate(R.layout.fragment_ratecall_type_2,
                        container, false);
                break;
            case 863:
                layout = (RateCallFragmentLayout) inflater.inflate(R.layout.fragment_ratecall_type_3,
                        container, false);
                break;
            default:
                DebugLog.log("Constants. default");
                break;
        }

        return layout;
    }

    /**
     * RateCallListener implemented by the hosting activity.
     */
    public interface RateCallListener {
        void showScreen(int screenFlag, int titleId);
        void onFeedbackSubmitted(String aFeedbackMsg, String aType, String aCategoryStr);
    }

}
