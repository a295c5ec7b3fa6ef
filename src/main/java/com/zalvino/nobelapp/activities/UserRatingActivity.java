/*
 * Runs a multi-step app rating and feedback flow inside one activity by swapping fragments into a
 * single container. onCreate picks a starting step from saved state or an intent extra, builds
 * that step's argument Bundle and shows a rating or feedback fragment. The listeners created here
 * then move the user between steps as buttons are tapped. Steps 0 to 4 are rating screens, while
 * 1009 and 1010 are the general feedback and problem report entries. A preference counter of
 * rating prompts is raised on dismissal and set to 2 after the user rates or sends S4 feedback,
 * and several exits restart the main screen.
 */
package com.zalvino.nobelapp.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.fragments.FeedbackFragment;
import com.zalvino.nobelapp.fragments.UserRatingFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.views.dialogs.UserFeedbackDialog;

public class UserRatingActivity extends FragmentActivity {

    /**
     * Holds this activity so the anonymous listeners below can pass it to restartToMain, since
     * inside them `this` is the listener.
     */
    private Activity activity = this;

    /**
     * Starting step, 0 unless onCreate reads another value from saved state or the intent extra;
     * it is written back out in onSaveInstanceState.
     */
    private int position = 0;

    /**
     * Arguments for the general feedback form; position 1009 is what lets the rating listener's
     * close() tell this entry apart from a rating step.
     */
    private Bundle buildGeneralFeedbackArgs() {
        Bundle args = new Bundle();
        args.putInt("position", 1009);
        args.putInt("message_text", R.string.user_feedback_general_feedback_message);
        args.putInt("message_hint", R.string.user_feedback_general_feedback_hint);
        args.putInt("send_btn_text", R.string.send_button);
        return args;
    }

    private Bundle buildReportProblemArgs() {
        Bundle args = new Bundle();
        args.putInt("position", 1010);
        args.putInt("message_text", R.string.user_feedback_report_problem_message);
        args.putInt("message_hint", R.string.user_feedback_report_problem_hint);
        args.putInt("send_btn_text", R.string.send_button);
        // Only the problem report sets show_disclaimer.
        args.putBoolean("show_disclaimer", true);
        return args;
    }

    /**
     * First rating screen: both buttons are visible, and its position 0 is what the listener's
     * switch keys on.
     */
    private Bundle buildRatingS1Args() {
        Bundle args = new Bundle();
        args.putInt("position", 0);
        args.putInt("layout_btn_visibility", View.VISIBLE);
        args.putInt("title_image_res", 2131231336);
        args.putInt("btn_user_rating_negative_text", R.string.user_rating_not_really);
        args.putInt("btn_user_rating_positive_text", R.string.yes);
        args.putInt("message_text", R.string.user_rating_s1_message_text);
        return args;
    }

    private Bundle buildRatingS2Args() {
        Bundle args = new Bundle();
        args.putInt("position", 1);
        args.putInt("layout_btn_visibility", View.VISIBLE);
        args.putInt("title_image_res", 2131231336);
        args.putInt("btn_user_rating_negative_text", R.string.user_rating_no_thanks);
        args.putInt("btn_user_rating_positive_text", R.string.user_rating_ok_sure);
        args.putInt("message_text", R.string.user_rating_s2_message_text);
        return args;
    }

    private Bundle buildRatingS3Args() {
        Bundle args = new Bundle();
        args.putInt("position", 2);
        args.putInt("layout_btn_visibility", View.VISIBLE);
        args.putInt("title_image_res", 2131231329);
        args.putInt("btn_user_rating_negative_text", R.string.user_rating_no_thanks);
        args.putInt("btn_user_rating_positive_text", R.string.user_rating_ok_sure);
        args.putInt("message_text", R.string.user_rating_s3_message_text);
        return args;
    }

    /**
     * S4 is a free-text form shown through FeedbackFragment, so it carries a hint and send-button
     * text instead of the two button labels.
     */
    private Bundle buildRatingS4Args() {
        Bundle args = new Bundle();
        args.putInt("position", 3);
        args.putInt("message_text", R.string.user_rating_s4_message_text);
        args.putInt("message_hint", R.string.user_rating_s4_hint);
        args.putInt("send_btn_text", R.string.send_button);
        return args;
    }

    /**
     * Final screen with its buttons set to GONE. The position is a parameter so callers can tag it
     * 4 from the S4 form, or 1009 or 1010 from the report flows.
     */
    private Bundle buildRatingS5Args(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("layout_btn_visibility", View.GONE);
        args.putInt("title_image_res", 2131231335);
        args.putInt("btn_user_rating_negative_text", R.string.user_rating_not_really);
        args.putInt("btn_user_rating_positive_text", R.string.yes);
        args.putInt("message_text", R.string.user_rating_s5_message_text);
        return args;
    }

    /**
     * The intent carries no extras, so onCreate keeps position 0 and opens the first rating
     * screen.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserRatingActivity.class);
    }

    private void rateAppOnStore() {
        Intent backToMainIntent = MainActivity.createIntent(activity);
        backToMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String appPackageName = NobelAppApplication.getInstance().getPackageName();
        Intent[] intents = {
                backToMainIntent,
                AppUtils.isPlayStoreInstalled()
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName))};
        try {
            startActivities(intents);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so WebViewActivityBuyFlow can reuse it. It starts the main screen, then
     * finishAffinity closes this activity and the activities below it in the task that share its
     * affinity.
     */
    public static void restartToMain(Activity activity) {
        Intent intent = MainActivity.createIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    /**
     * Replaces the container's content under the shared tag and adds the change to the back stack,
     * so Back returns to the previous step. executePendingTransactions applies it at once, so the
     * back stack count and findFragmentByTag see the new fragment immediately.
     */
    private void showFeedbackFragment(Bundle args){
        Fragment feedbackFragment = FeedbackFragment.newInstance(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.parent_layout, feedbackFragment, "USER_RATING_TAG");
        transaction.addToBackStack(null);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * withAnimation is false only for the first step in onCreate, so the opening screen appears
     * without a slide-in.
     */
    private void showRatingFragment(Bundle args, boolean withAnimation) {
        Fragment userRatingFragment = UserRatingFragment.newInstance(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (withAnimation) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        }
        transaction.replace(R.id.parent_layout, userRatingFragment, "USER_RATING_TAG");
        transaction.addToBackStack(null);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showS4Fragment(Bundle args) {
        Fragment userFeedbackFragment = FeedbackFragment.newInstance(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.parent_layout, userFeedbackFragment, "USER_RATING_TAG");
        transaction.addToBackStack(null);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Maps a step number to its arguments. Any number not listed falls through to S5 carrying that
     * number; for example, 4 gives S5 with position 4.
     */
    public Bundle getArgsForPosition(int position){
        switch(position){
            case 0:
                return buildRatingS1Args();
            case 1:
                return buildRatingS2Args();
            case 2:
                return buildRatingS3Args();
            case 3:
                return buildRatingS4Args();
            case 1009:
                return buildGeneralFeedbackArgs();
            case 1010:
                return buildReportProblemArgs();
            default:
                return buildRatingS5Args(position);
        }
    }

    /**
     * args are captured for close(), and the rating passed to the callbacks is the position of the
     * screen whose button was tapped.
     */
    public UserRatingFragment.UserRatingListener createRatingListener(Bundle args){
        return new UserRatingFragment.UserRatingListener() {
            @Override
            public void onPositiveClick(int rating) {
                // Yes on step 0 goes to S2. Yes on step 1 marks the app as rated and opens the
                // store. Yes on step 2 opens the S4 text form. Other values do nothing.
                switch (rating) {
                    case 0:
                        Bundle ratingS2Args = buildRatingS2Args();
                        showRatingFragment(ratingS2Args, true);
                        break;
                    case 1:
                        // Storing 2 makes the `timesRated < 2` check in WebViewActivityBuyFlow
                        // fail, so the prompt is not offered again after purchases.
                        PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_rated_the_app", 2);
                        Analytics.getInstance()
                                .logEventByResources(R.string.ganalytics_rating_s2_screen, R.string.ganalytics_rating_tap_ask_rating, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                        rateAppOnStore();
                        break;
                    case 2:
                        Bundle ratingS4Args = buildRatingS4Args();
                        showS4Fragment(ratingS4Args);
                        break;
                }

            }

            @Override
            public void onNegativeClick(int rating) {
                // No on step 0 leads to S3; No on step 1 or 2 counts one more dismissal and leaves
                // for the main screen.
                switch (rating) {
                    case 0:
                        Bundle ratingS3Args = buildRatingS3Args();
                        showRatingFragment(ratingS3Args, true);
                        break;
                    case 1:
                    case 2:
                        // Each dismissal adds one, for example 0 to 1. A second dismissal reaches
                        // 2, which stops further prompts from the buy flow.
                        int timesRated = PrefsUtil.getIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_rated_the_app", 0);
                        PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_rated_the_app", timesRated + 1);
                        restartToMain(activity);
                        break;
                }
            }

            @Override
            public void close() {
                // On rating steps, closing counts as a dismissal and restarts the main screen. The
                // 1009 and 1010 feedback entries just finish back to the caller and leave the
                // counter unchanged.
                int position = args.getInt("position");
                if(position != 1009 && position != 1010) {
                    int timesRated = PrefsUtil.getIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_rated_the_app", 0);
                    PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_rated_the_app", timesRated + 1);
                    restartToMain(activity);
                } else {
                    finish();
                }
            }
        };
    }

    /**
     * Listener for the S4 form. Sending marks the app as rated and shows the closing S5 screen
     * before handing the message to ApiRequests with the same "F" type that general feedback uses.
     */
    public FeedbackFragment.FeedbackListener createFeedbackListener(){
        return new FeedbackFragment.FeedbackListener() {
            @Override
            public void onSend(String message) {
                PrefsUtil.putIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_rated_the_app", 2);
                Bundle args = buildRatingS5Args(4);
                showRatingFragment(args, true);
                ApiRequests.getInstance().launchWorker(message, "F", AppConfig.baseDir, String.valueOf(System.currentTimeMillis()));
            }

            @Override
            public void close() {
                // Closing pops one step through onBackPressed, or finishes if the form is the only
                // screen on the back stack.
                UserRatingActivity.this.onBackPressed();
            }
        };
    }

    /**
     * Listener for the 1009 and 1010 entries; it does not touch the rating counter. The position
     * picks the type string passed to launchWorker: "B" for 1010 and "F" for 1009. Any other value
     * still shows S5 but sends nothing.
     */
    public FeedbackFragment.FeedbackListener createReportListener(int position){
        return new FeedbackFragment.FeedbackListener() {
            @Override
            public void onSend(String message) {
                Bundle args = buildRatingS5Args(position);
                showRatingFragment(args, true);
                switch(position) {
                    case 1010:
                        ApiRequests.getInstance().launchWorker(message, "B", AppConfig.baseDir, String.valueOf(System.currentTimeMillis()));
                        break;
                    case 1009:
                        ApiRequests.getInstance().launchWorker(message, "F", AppConfig.baseDir, String.valueOf(System.currentTimeMillis()));
                        break;
                }
            }

            @Override
            public void close() {
                UserRatingActivity.this.onBackPressed();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Every step is added to the back stack, so a count of 1 means the first screen is
        // showing. Popping it would leave an empty container, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rating);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Saved state takes priority over the intent extra, so a recreated activity keeps the step
        // it started with.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        } else if (bundle != null && bundle.containsKey(UserFeedbackDialog.TAG)) {
            position = bundle.getInt(UserFeedbackDialog.TAG);
        }
        // After recreation the fragment manager restores the tagged fragment on its own; a
        // non-null result skips adding a duplicate on top of it.
        Fragment userRatingFragment = getSupportFragmentManager().findFragmentByTag("USER_RATING_TAG");

        // Only 0 to 4, 1009 and 1010 show anything; any other value leaves the container empty.
        switch(position){
            case 0:
                Bundle ratingS1Args = buildRatingS1Args();
                if(userRatingFragment == null){
                    showRatingFragment(ratingS1Args, false);
                }
                break;
            case 1:
                Bundle ratingS2Args = buildRatingS2Args();
                if(userRatingFragment == null){
                    showRatingFragment(ratingS2Args, true);
                }
                break;
            case 2:
                Bundle ratingS3Args = buildRatingS3Args();
                if(userRatingFragment == null){
                    showRatingFragment(ratingS3Args, true);
                }
                break;
            case 3:
                if(userRatingFragment == null){
                    Bundle ratingS4Args = buildRatingS4Args();
                    showS4Fragment(ratingS4Args);
                }
                break;
            case 4:
                Bundle ratingS5Args = buildRatingS5Args(4);
                if(userRatingFragment == null){
                    showRatingFragment(ratingS5Args, true);
                }
                break;
            case 1009:
                if(userRatingFragment == null){
                    Bundle generalFeedbackArgs = buildGeneralFeedbackArgs();
                    showFeedbackFragment(generalFeedbackArgs);
                }
                break;
            case 1010:
                if(userRatingFragment == null){
                    Bundle reportProblemArgs = buildReportProblemArgs();
                    showFeedbackFragment(reportProblemArgs);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving position lets onCreate pick the same starting step after recreation instead of
        // the intent extra.
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }
}
