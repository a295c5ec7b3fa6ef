package com.zalvino.nobelapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.RateCallActivity;
import com.zalvino.nobelapp.activities.UserRatingActivity;
import com.zalvino.nobelapp.managers.Analytics;

import java.util.concurrent.TimeUnit;

/**
 * Fragment that shows a rating message with a positive and a negative button.
 */
public class UserRatingFragment extends Fragment implements View.OnClickListener {

    private UserRatingListener listener;
    private int position;

    /**
     * Notifies the listener to close the fragment
     */
    private void notifyClose() {
        if (listener != null) {
            listener.close();
        }
    }

    /**
     * To create an instance of {@link UserRatingFragment}
     *
     * @param args bundle contains the following values <ul><li>position</li><li>layout_btn_visibility</li><li>title_image_res</li>
     *             <li>message_text</li><li>btn_user_rating_negative_text</li>
     *             <li>btn_user_rating_positive_text</li><li>close_btn_visibility</li></ul>
     * @return a {@link UserRatingFragment}
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new UserRatingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setListener(UserRatingListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the fragment automatically after a delay when the buttons are hidden
     *
     * @param visibility the buttons layout visibility according to args bundle
     */
    private void scheduleAutoClose(int visibility) {
        // Only GONE schedules a close, 2 seconds (2000 ms) later. VISIBLE and INVISIBLE leave the
        // screen open until a button is tapped. The listener is read when the close fires, so one
        // set in onActivityCreated is used.
        switch (visibility) {
            case View.GONE:
                new Handler().postDelayed(this::notifyClose, TimeUnit.SECONDS.toMillis(2));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key differs from FeedbackFragment's, and onCreateView reads it only when the
        // arguments lack "position".
        outState.putInt("POSITION_USER_RATING_FRAGMENT_TYPE_1", position);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        /* Init the views */
        ImageView closeBtn = v.findViewById(R.id.close_btn);
        ImageView titleImage = v.findViewById(R.id.title_image);
        TextView messageText = v.findViewById(R.id.message_text);
        TextView negativeBtn = v.findViewById(R.id.btn_user_rating_negative);
        TextView positiveBtn = v.findViewById(R.id.btn_user_rating_positive);
        LinearLayout buttonsLayout = v.findViewById(R.id.user_rating_btn_layout);

        /* Set the listeners */
        closeBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // A missing key reads as 0, which is View.VISIBLE. The buttons then show and no auto-close
        // is scheduled.
        int buttonsVisibility = args.getInt("layout_btn_visibility");
        /* Extract the arguments and read them */
        buttonsLayout.setVisibility(buttonsVisibility);
        // These keys must be present. A missing one reads as 0, which is not a valid resource id.
        titleImage.setImageResource(args.getInt("title_image_res"));
        negativeBtn.setText(args.getInt("btn_user_rating_negative_text"));
        positiveBtn.setText(args.getInt("btn_user_rating_positive_text"));
        messageText.setText(args.getInt("message_text"));

        // The close button keeps its layout visibility unless this key is given.
        if (args.containsKey("close_btn_visibility")) {
            int closeBtnVisibility = args.getInt("close_btn_visibility");
            closeBtn.setVisibility(closeBtnVisibility);
        }

        /* Log on analytics the resource at the start of the view */
        switch (position) {
            // position was set in onCreateView, which runs first. Values not listed here, such as
            // 3, log nothing.
            case 0:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_rating_s1_screen);
                break;
            case 1:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_rating_s2_screen);
                break;
            case 2:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_rating_s3_screen);
                break;
            case 4:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_rating_s5_screen);
                break;
            case 864:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_rate_call_improv_ty);
                break;
            case 1010:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_feedback_thank_you_bug_report);
                break;
            case 1009:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_feedback_thank_you_gen_feedback);
                break;
        }

        // A close is scheduled only after the views are filled, so the message is shown for the
        // full delay.
        scheduleAutoClose(buttonsVisibility);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // RateCallActivity supplies a ready listener. UserRatingActivity builds one from its
        // arguments for this position. Any other host leaves the listener null, so clicks and the
        // auto-close do nothing.
        if (getActivity() instanceof RateCallActivity) {
            RateCallActivity activity = (RateCallActivity) getActivity();
            setListener(activity.getUserRatingListener());

        } else if (getActivity() instanceof UserRatingActivity) {
            UserRatingActivity activity = (UserRatingActivity) getActivity();
            setListener(activity.createRatingListener(activity.getArgsForPosition(position)));

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The position is passed back so the host can tell which rating step was answered.
            case R.id.btn_user_rating_positive:
                if (listener != null) {
                    listener.onPositiveClick(position);
                }
                break;

            case R.id.btn_user_rating_negative:
                if (listener != null) {
                    listener.onNegativeClick(position);
                }
                break;

            case R.id.close_btn:
                if (listener != null) {
                    listener.close();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_user_rating, container, false);

        Bundle args = getArguments();
        // A "position" argument takes priority over saved state. Saved state is used only when the
        // arguments lack that key.
        if (args != null && args.containsKey("position")) {
            position = args.getInt("position");

        } else if (savedInstanceState != null && savedInstanceState.containsKey("POSITION_USER_RATING_FRAGMENT_TYPE_1")) {
            position = savedInstanceState.getInt("POSITION_USER_RATING_FRAGMENT_TYPE_1");
        }

        return rootView;
    }

    /**
     * Listener to attach from the hosting activity
     */
    public interface UserRatingListener {
        /**
         * A positive click was performed at a certain position
         *
         * @param pos position where the positive button was clicked
         */
        void onPositiveClick(int pos);

        /**
         * A negative click was performed at a certain position
         *
         * @param pos position where the negative button was clicked
         */
        void onNegativeClick(int pos);

        /**
         * Close the fragment, e.g. after a tap on the close button or after the automatic close
         */
        void close();
    }

}
