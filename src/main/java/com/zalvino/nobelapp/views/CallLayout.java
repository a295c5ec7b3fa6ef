/*
 * Shows the in-call screen from a CallModel. setCallModel stores the model, takes its contact,
 * attaches the dialpad child to the same model and redraws through refreshUi, which onChange and
 * the keypad toggle also call. The child views are looked up in onFinishInflate, so setCallModel,
 * updateTimer and stopRinging need inflation done first. Mute, speaker and end-call actions are
 * passed to a CallViewListener and are not written into the model here. updateTimer replaces the
 * status text with the elapsed time when it is called.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.Ripple;
import com.zalvino.nobelapp.pojos.async.ContactAvatarTransformation;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.CallModel;
import com.zalvino.nobelapp.pojos.ws.CallStatus;
import com.zalvino.nobelapp.views.customwidgets.RippleAnimation;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CallLayout extends ConstraintLayout implements View.OnClickListener, CheckableImageView.CheckedChangeListener,
        OnChangeListener<CallModel> {

    /**
     * These checkable controls mirror the model's speaker and mic flags and the local keypad flag.
     */
    private CheckableImageView keypadButton, muteButton, speakerButton;
    private RippleAnimation ringingAnimation;
    private ImageView avatarView;
    private TextView nameText, statusText;
    private ImageButton endCallButton;
    private DialpadNumbersDtmfLayout dialpadLayout;

    private CallViewListener viewListener;
    private CallModel callModel;
    private Contact contact;

    /**
     * Whether the DTMF dialpad is shown. It is kept only in this view, not in the model, and is
     * set from the keypad button's checked state.
     */
    private boolean keypadVisible;

    private Context context;

    public CallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Adds the seconds to a cleared UTC calendar (the epoch) and formats it in UTC as well, so no
     * local offset shifts the hours; e.g. 3725 gives "01:02:05". HH is the hour of the day, so
     * 90000 seconds (25 hours) shows as "01:00:00". The long is cast to int first.
     */
    private String formatTimer(long timer) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.add(Calendar.SECOND, (int) timer);

        Log.d("CallLayout", "### timer = " + timer);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(cal.getTime());
    }

    /**
     * Redraws every control from callModel and contact. It runs on setCallModel, on model changes
     * and on keypad toggles, so a model must already be set.
     */
    private void refreshUi(boolean refreshingCall) {
        boolean alternateAvatar = NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(callModel.getPhoneNumber());

        // The listeners are removed while the checked state is synced, so this update does not
        // reach onCheckedChanged and send a toggle back to the view listener.
        speakerButton.setOnCheckedChangeListener(null);
        muteButton.setOnCheckedChangeListener(null);

        // update buttons
        speakerButton.setChecked(callModel.isSpeaker());
        // The mute button is checked when the mic is off.
        muteButton.setChecked(!callModel.isMicOn());

        speakerButton.setOnCheckedChangeListener(this);
        muteButton.setOnCheckedChangeListener(this);

        // update username display
        if (contact != null) {
            nameText.setText(contact.getNameToShow());

            // get and set the avatar
            if (contact.getPhotoUri() != null) {
                // When there is a photo URI, Picasso loads it and applies the avatar
                // transformation; the favorite flag picks the transformation's variant.
                ContactAvatarTransformation contactAvatarTransformation = new ContactAvatarTransformation(contact.getPhotoUri(), alternateAvatar,
                        true);
                Picasso.get().load(contact.getPhotoUri()).transform(contactAvatarTransformation).noPlaceholder().noFade().into(avatarView);
            } else if (!contact.getNameToShow().matches(".*[a-zA-Z]+.*")) {
                // no letters in the name, a textual avatar can't be created
                if (alternateAvatar) {
                    // One of two fixed drawable resources, chosen by whether the number is a
                    // favorite. The same pair is used below when there is no contact.
                    avatarView.setImageDrawable(getResources().getDrawable(2131231202));
                } else {
                    avatarView.setImageDrawable(getResources().getDrawable(2131231203));
                }
            } else {
                // make an avatar image with name initials
                String initials = DisplayUtil.initials(contact.getNameToShow());

                // The initials are drawn into a generated drawable, styled by the favorite flag.
                Drawable drawable = UiHelper.createAvatar(initials, alternateAvatar);
                avatarView.setImageDrawable(drawable);
            }
        } else {
            // Without a contact, the formatted phone number is shown as the name.
            nameText.setText(PhoneNumbers.formatPhoneNumber(callModel.getPhoneNumber()));
            if (alternateAvatar) {
                avatarView.setImageDrawable(getResources().getDrawable(2131231202));
            } else {
                avatarView.setImageDrawable(getResources().getDrawable(2131231203));
            }
        }

        // update keypad
        keypadButton.setChecked(keypadVisible);
        keypadButton.setOnClickListener(this);

        // The ripple runs only while the status is ringing or connecting. Any other status,
        // including null, stops it.
        if (callModel.getCallStatus() == CallStatus.RINGING_STATUS || callModel.getCallStatus() == CallStatus.CONNECTING_STATUS) {
            try {
                // An OutOfMemoryError here is caught and logged, so the screen keeps working
                // without the animation.
                ringingAnimation.start3();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            ringingAnimation.stop();
        }

        avatarView.setVisibility(View.VISIBLE);

        if (dialpadLayout != null) {
            if (keypadVisible) {
                dialpadLayout.setVisibility(View.VISIBLE);
            } else {
                dialpadLayout.setVisibility(View.GONE);
            }
        }

        //set default value for button mute, sound and dialpad
        muteButton.setEnabled(false);
        speakerButton.setEnabled(false);
        keypadButton.setEnabled(false);
        // update other controls as well
        if (callModel.isOnHold()) {
            endCallButton.setEnabled(false);
            statusText.setText(context.getString(R.string.call_call_on_hold));
        } else {
            endCallButton.setEnabled(true);

            // A null status leaves the previous status text in place.
            if (callModel.getCallStatus() != null) {
                statusText.setText(callModel.getCallStatus().getMessage());
            }

            // controls should be enabled if call object exists
            if (callModel.getCall() != null) {
                muteButton.setEnabled(true);
                speakerButton.setEnabled(true);
                keypadButton.setEnabled(true);
            }
        }
    }

    public void stopRinging() {
        ringingAnimation.stop();
    }

    // update timer on the screen
    public void updateTimer() {
        // While the call is on hold, the status keeps the hold message instead of the timer.
        if (!callModel.isOnHold()) {
            String formattedTimer = formatTimer(callModel.getTimer());
            statusText.setText(formattedTimer);
        }
    }

    public void setCallModel(CallModel callModel) {
        this.callModel = callModel;
        // The contact is read once here; later model changes reuse it until setCallModel is called
        // again.
        contact = callModel.getContact();

        // the dialpadlayout also listens to the call model
        callModel.addListener(dialpadLayout);
        this.dialpadLayout.setCallModel(callModel);

        refreshUi(true);
    }

    public void setDigitClickedListener(DigitTextView.DigitClickedListener digitClickedListener) {
        this.dialpadLayout.setViewListener(digitClickedListener);
    }

    public void setViewListener(CallViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public void onChange(int changeCode) {
        // refresh UI
        refreshUi(false);
    }

    @Override
    // view listener for the end call button
    public void onClick(View v) {
        if (viewListener != null) {
            switch (v.getId()) {
                // Only the end-call id is handled. Other clicks routed here do nothing, and
                // nothing is called when no view listener is set.
                case R.id.call_end_call_button:
                    viewListener.onEndCall();
                    break;
            }
        }
    }

    public CallModel getCallModel() {
        return callModel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must find their children in the inflated layout; every setter and
        // refreshUi depends on them.
        statusText = findViewById(R.id.call_status_textview);
        nameText = findViewById(R.id.contact_name_textview);
        avatarView = findViewById(R.id.avatar_imageview);
        ringingAnimation = findViewById(R.id.call_ringing_imageview);
        keypadButton = findViewById(R.id.call_keypad_button);
        keypadButton.setOnCheckedChangeListener(this);
        muteButton = findViewById(R.id.call_mute_button);
        muteButton.setOnCheckedChangeListener(this);
        speakerButton = findViewById(R.id.call_speaker_button);
        speakerButton.setOnCheckedChangeListener(this);
        endCallButton = findViewById(R.id.call_end_call_button);
        endCallButton.setOnClickListener(this);
        dialpadLayout = findViewById(R.id.call_dialpad_dtmf_layout);

        // The three ripples share alpha 100 fading to 0, radius 0.5 to 1, and a stroke going from
        // two to four times the ripple stroke dimension. Only their time offset pairs differ (0 to
        // 0.583, 0.3 to 0.625, 0.3 to 1).
        Ripple ripple = new Ripple();
        ripple.setTimeOffset(0.f, 0.583f);
        ripple.setAlpha(100, 0x00);
        ripple.setRadius(0.5f, 1);
        ripple.setStrokeWidth(2 * getResources().getDimensionPixelOffset(R.dimen.gen_ripple_stroke),
                4 * getResources().getDimensionPixelOffset(R.dimen.gen_ripple_stroke));

        ringingAnimation.addRipple(ripple);

        ripple = new Ripple();
        ripple.setTimeOffset(0.3f, 0.625f);
        ripple.setAlpha(100, 0x00);
        ripple.setRadius(0.5f, 1);
        ripple.setStrokeWidth(2 * getResources().getDimensionPixelOffset(R.dimen.gen_ripple_stroke),
                4 * getResources().getDimensionPixelOffset(R.dimen.gen_ripple_stroke));

        ringingAnimation.addRipple(ripple);

        ripple = new Ripple();
        ripple.setTimeOffset(0.3f, 1);
        ripple.setAlpha(100, 0x00);
        ripple.setRadius(0.5f, 1);
        ripple.setStrokeWidth(2 * getResources().getDimensionPixelOffset(R.dimen.gen_ripple_stroke),
                4 * getResources().getDimensionPixelOffset(R.dimen.gen_ripple_stroke));

        ringingAnimation.addRipple(ripple);

        ringingAnimation.setFramesPerSecond(40); // this defines framerate for ripple animation
        ringingAnimation.setDuration(1500); // this defines duration of ripple animation
    }

    @Override
    // listener for check box events
    public void onCheckedChanged(CheckableImageView checkBox, boolean isChecked) {
        switch (checkBox.getId()) {
            case R.id.call_mute_button:
                if (callModel != null) {
                    // The choice comes from the model, not from isChecked: mic on means request
                    // mute. The button is re-set here while CheckableImageView is still notifying,
                    // so its state changes without this listener firing again.
                    if (callModel.isMicOn()) {
                        // mic is on, pressing mute button should mute
                        viewListener.onMuteToggled(true);
                        muteButton.setChecked(true);
                    } else {
                        // mic is off, pressing unmute button should unmute
                        viewListener.onMuteToggled(false);
                        muteButton.setChecked(false);
                    }
                }
                break;
            case R.id.call_speaker_button:
                // if the speaker is on, first click should turn it off. otherwise, turn it on.
                if (callModel != null) {
                    if (callModel.isSpeaker()) {
                        viewListener.onSpeakerToggled(false);
                        speakerButton.setChecked(false);
                    } else {
                        viewListener.onSpeakerToggled(true);
                        speakerButton.setChecked(true);
                    }
                }
                break;
            case R.id.call_keypad_button:
                // Each keypad toggle is logged to analytics, then refreshUi shows or hides the
                // dialpad from the new flag.
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_mdtf_call);

                keypadVisible = isChecked;
                refreshUi(false);
                break;
        }
    }

    public CallViewListener getViewListener() {
        return viewListener;
    }

    /**
     * Callbacks the hosting screen implements to act on user requests; this view only reports
     * them.
     */
    public interface CallViewListener {

        void onSpeakerToggled(boolean isSpeakerOn);

        void onMuteToggled(boolean isMuteOn);

        void onEndCall();
    }
}
