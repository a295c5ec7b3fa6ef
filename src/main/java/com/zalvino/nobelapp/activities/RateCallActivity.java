/*
 * Collects a rating of the call that just ended through a chain of fragments in one container,
 * then sends it to the server or queues it for later. onCreate reads the call's duration and
 * number from the intent and shows screen 860, unless a fragment with the shared tag already
 * exists. The hosted screens report through the two listeners: showScreen sends flags 864 and 865
 * to the thank-you UserRatingFragment and every other flag to a new RateCallFragment, and
 * onFeedbackSubmitted hands off to sendFeedback. Each screen goes on the back stack, and pressing
 * back on the first screen finishes the activity.
 */
package com.zalvino.nobelapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.RateCallFragment;
import com.zalvino.nobelapp.fragments.UserRatingFragment;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.OfflineRequestManager;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.HashMap;

/**
 * Asks the user how the call that just ended went: first screen 860 (ok / problems), then the
 * connectivity (861) or audio quality (862) problems, a free text (863), and a thank you screen
 * (864, 865) that closes by itself. The feedback is sent with {@link ApiRequests#logCall}.
 */
public class RateCallActivity extends FragmentActivity {

    private static final String EXTRA_DURATION = "rate_call_EXTRA_DURATION";
    private static final String EXTRA_NUMBER = "rate_call_EXTRA_NUMBER";
    /**
     * Every fragment shown here gets this same tag, so onCreate can tell whether one was restored.
     */
    private static final String TAG_RATE_CALL = "RATE_CALL_TAG";

    /**
     * Both fields are set once in onCreate from the intent extras; the duration stays in
     * milliseconds and is sent as whole seconds.
     */
    private long callDuration;
    private String callNumber;

    public static Intent createIntent(Activity activity, long durationMillis, String number) {
        Intent intent = new Intent(activity, RateCallActivity.class);
        intent.putExtra(EXTRA_DURATION, durationMillis);
        intent.putExtra(EXTRA_NUMBER, number);
        return intent;
    }

    /** Duration of the rated call in milliseconds; 0 when it was not answered. */
    public long getCallDuration() {
        return callDuration;
    }

    /**
     * The listener the rating screens report to; the same instance is used for the activity's
     * lifetime.
     */
    private final RateCallFragment.RateCallListener rateCallListener = new RateCallFragment.RateCallListener() {
        @Override
        public void showScreen(int screenFlag, int titleId) {
            // Flags 864 and 865 show the thank-you screen; any other flag builds a
            // RateCallFragment for that flag and title.
            switch (screenFlag) {
                case 864:
                case 865:
                    showThankYou(screenFlag, titleId);
                    break;
                default:
                    showFragment(RateCallFragment.newInstance(screenFlag, titleId), true);
                    break;
            }
        }

        @Override
        public void onFeedbackSubmitted(String aFeedbackMsg, String aType, String aCategoryStr) {
            sendFeedback(aFeedbackMsg, aType, aCategoryStr);
        }
    };

    private final UserRatingFragment.UserRatingListener userRatingListener = new UserRatingFragment.UserRatingListener() {
        @Override
        public void onPositiveClick(int pos) {
            finish();
        }

        @Override
        public void onNegativeClick(int pos) {
            finish();
        }

        // close can arrive after a button has already called finish, so it only finishes when the
        // activity is not finishing yet.
        @Override
        public void close() {
            if (!isFinishing()) {
                finish();
            }
        }
    };

    public RateCallFragment.RateCallListener getRateCallListener() {
        return rateCallListener;
    }

    public UserRatingFragment.UserRatingListener getUserRatingListener() {
        return userRatingListener;
    }

    /** The thank you message, without buttons (the fragment closes itself). */
    private void showThankYou(int screen, int messageRes) {
        Bundle args = new Bundle();
        args.putInt("position", screen);
        args.putInt("layout_btn_visibility", View.GONE);
        args.putInt("title_image_res", 2131231335);
        args.putInt("btn_user_rating_negative_text", R.string.user_rating_not_really);
        args.putInt("btn_user_rating_positive_text", R.string.yes);
        // A title of -1 means no message was passed; for example, showScreen(864, -1) shows
        // user_rating_s5_message_text.
        args.putInt("message_text", messageRes != -1 ? messageRes : R.string.user_rating_s5_message_text);
        showFragment(UserRatingFragment.newInstance(args), true);
    }

    private void showFragment(Fragment fragment, boolean withAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (withAnimation) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        }
        // Replace plus addToBackStack lets back return to the previous screen;
        // executePendingTransactions runs the commit at once, so the tag lookup and the back stack
        // count see the new fragment right away.
        transaction.replace(R.id.parent_layout, fragment, TAG_RATE_CALL);
        transaction.addToBackStack(null);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Sends the rating; without network, or when it fails, it is queued (request_type rateCall) and sent later. */
    private void sendFeedback(String message, String type, String category) {
        NobelProduct product = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
        // The pin is null when there is no product; HashMap accepts the null value.
        String pin = product != null ? product.getPin() : null;
        long date = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        params.put("request_type", "rateCall");
        params.put("destination", callNumber);
        // Integer division truncates, so a call of 95,400 ms is sent as "95".
        params.put("duration", String.valueOf(callDuration / 1000));
        params.put("date", String.valueOf(date));
        params.put("comment", message);
        params.put("pin", pin);
        params.put("type", type);
        params.put("category", category);
        // Offline, the same params are saved for later and no request is made.
        if (!AppState.isNetworkConnected()) {
            OfflineRequestManager.getInstance().saveRequestParams(params);
            return;
        }
        // A successful send is only logged; on an error the params are saved with the offline
        // requests instead.
        ApiRequests.getInstance().logCall(callNumber, message, type, category, pin,
                callDuration / 1000, date,
                response -> DebugLog.log("call rating sent"),
                new ApiErrorHandler() {
                    @Override
                    public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
                        DebugLog.log("call rating not sent: " + apiError);
                        OfflineRequestManager.getInstance().saveRequestParams(params);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The first screen is on the back stack too, so a count of 1 means the first screen is
        // showing; popping it would leave an empty container, so the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rating);
        callDuration = getIntent().getLongExtra(EXTRA_DURATION, 0L);
        callNumber = getIntent().getStringExtra(EXTRA_NUMBER);
        // After recreation the fragment manager restores the tagged fragment, and adding screen
        // 860 again would stack a duplicate.
        if (getSupportFragmentManager().findFragmentByTag(TAG_RATE_CALL) == null) {
            showFragment(RateCallFragment.newInstance(860, -1), false);
        }
    }
}
