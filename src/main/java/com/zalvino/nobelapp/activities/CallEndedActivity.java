/*
 * Shows a short-lived screen after a call ends, filled from intent extras with the call duration,
 * the dialled number and the contact. The layout reports taps through its listener, which either
 * redials or opens the rating screen. A Handler posts a delayed finish when the screen is created,
 * and that post is removed on redial or on pause. Any pause also finishes the activity, so it
 * never comes back to the foreground.
 */
package com.zalvino.nobelapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.util.BuildEnvironment;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.views.CallEndedModel;
import com.zalvino.nobelapp.views.CallEndedLayout;

import java.util.concurrent.TimeUnit;

public class CallEndedActivity extends BaseActivity {

    private CallEndedModel model;

    private Handler handler = new Handler();
    /**
     * Kept in a field so that removeCallbacks receives the same instance that was posted; a new
     * method reference would not match it.
     */
    private Runnable finishRunnable = this::finish;

    private CallEndedLayout.CallEndedListener listener = new CallEndedLayout.CallEndedListener() {
        @Override
        public void onRedial() {
            // Removes the pending finish so that the timer cannot close this screen while the call
            // is being started.
            cancelAutoFinish();
            CallManager.startCallFromActivity(activity, model.getNumberToCall());
        }

        @Override
        public void onRateCall() {
            // The rating screen gets the duration and number from the model. The finish that
            // follows pauses this activity, and onPause removes the delayed finish.
            Intent intent = RateCallActivity.createIntent(activity, model.getDurationMillis(), model.getNumberToCall());
            startActivity(intent);
            finish();
        }
    };

    private void cancelAutoFinish() {
        handler.removeCallbacks(finishRunnable);
    }

    /**
     * Builds the intent from the application context, so it can be called without an Activity.
     * FLAG_ACTIVITY_NEW_TASK is needed to start from a non-Activity context. The extra keys must
     * match the ones read in onCreate.
     */
    public static Intent createIntent(long durationMillis, Contact contact, String phoneNo) {
        Intent intent = new Intent(NobelAppApplication.getInstance(), CallEndedActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("CALL_DURATION", durationMillis);
        intent.putExtra("CONTACT_ID_KEY", contact);
        intent.putExtra("PHONE_NO_EXTRA", phoneNo);
        return intent;
    }

    private void initModel() {
        model = new CallEndedModel();
    }

    protected CallEndedLayout inflateLayout() {
        return (CallEndedLayout) View.inflate(this, R.layout.activity_call_ended2, null);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        initModel();
        CallEndedLayout layout = inflateLayout();
        layout.setViewListener(listener);
        setContentView(layout);
        // The model is attached before the extras below are copied into it.
        layout.setModel(model);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is read only when present, so a missing key leaves that model field at
            // its default.
            if (extras.containsKey("CALL_DURATION")) {
                long durationMillis = extras.getLong("CALL_DURATION", 0);
                model.setDurationMillis(durationMillis, true);
            }
            if (extras.containsKey("PHONE_NO_EXTRA")) {
                String numberToCall = extras.getString("PHONE_NO_EXTRA");
                model.setNumberToCall(numberToCall, true);
            }
            if (extras.containsKey("CONTACT_ID_KEY")) {
                Contact contact = extras.getParcelable("CONTACT_ID_KEY");
                model.setContact(contact, true);
            }
        }

        // Gives 10 seconds (10000 ms) when BuildEnvironment.isRelease("dev") returns true,
        // otherwise 3 seconds (3000 ms).
        long delayAutoFinish = TimeUnit.SECONDS.toMillis(BuildEnvironment.isRelease("dev") ? 10 : 3);
        handler.postDelayed(finishRunnable, delayAutoFinish);

        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_rate_call_screen);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen for any reason cancels the timer and closes it, so a stale call
        // summary is never resumed.
        cancelAutoFinish();
        finish();
    }
}
