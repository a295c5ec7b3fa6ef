/*
 * Holds the state of a call-rating screen. The constructor reads a screen code and a title from an
 * optional Bundle. The getters then use that screen code to pick matching arrays of string
 * resources, drawable resources and category names. Codes 860, 861 and 862 each select one set of
 * arrays. Any other code makes the array getters return null, including the default -1 left when
 * the Bundle lacks the key. Index i of the strings array goes with index i of the drawables array
 * and, for 861 and 862, of the category array.
 */
package com.zalvino.nobelapp.pojos.views;

import android.os.Bundle;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class RateCallFragmentModel extends SimpleObservable<RateCallFragmentModel>{

    /**
     * Each S-array pair has the same length as its partner, and as the matching category array:
     * two entries for S1 and S2, six for S3. This keeps one list position valid across strings,
     * drawables and categories.
     */
    private final int[] rateCallS1strings = new int[]{R.string.rate_call_was_ok,R.string.rate_call_problems};
    private final int[] rateCallS2strings = new int[]{R.string.rate_call_busy_tone,R.string.rate_call_total_silence};
    private final int[] rateCallS3strings = new int[]{R.string.rate_call_heard_echo,R.string.rate_call_delay_call,R.string.rate_call_not_hear1,R.string.rate_call_not_hear2,R.string.rate_call_distorted,R.string.rate_call_unexpectedly};
    private final int[] rateCallS1drawables = new int[]{R.drawable.rate_ok,R.drawable.rate_error};
    private final int[] rateCallS2drawables = new int[]{R.drawable.rate_busy_tone,R.drawable.rate_silence_call};
    private final int[] rateCallS3drawables = new int[]{R.drawable.rate_echo,R.drawable.rate_delay,R.drawable.rate_mute,R.drawable.rate_person_mute,R.drawable.rate_distorted,R.drawable.rate_hang_up};

    private final String[] rateCallCategoryConnectivity = new String[]{"BUSY_TONE","TOTAL_SILENCE"};
    private final String[] rateCallCategoryPoorQuality = new String[]{"ECHO","DELAY","DEAF_RECEIVER","DEAF_TRANSMITTER","VOICE_DISTORTED","SUDDEN_HANG_UP"};

    // screens: 860 first question, 861 connectivity problems, 862 poor quality
    private int screen = -1;
    private int title = -1;

    /**
     * A null Bundle or a missing key leaves the matching field at -1.
     */
    public RateCallFragmentModel (Bundle extras) {
        if (extras != null && extras.containsKey("rate_call_KEY_SCREEN")) {
            screen = extras.getInt("rate_call_KEY_SCREEN");
        }
        if (extras != null && extras.containsKey("rate_call_KEY_TITLE")) {
            title = extras.getInt("rate_call_KEY_TITLE");
        }
    }

    /**
     * Maps a list position on the current screen to a category name. Screen 860 has no categories
     * and returns null. An index past the array end throws ArrayIndexOutOfBoundsException, for
     * example index 2 on screen 861, whose array holds two names.
     */
    public String getCategory (int index) {
        switch (screen) {
            case 860:
                return null;
            case 861:
                return rateCallCategoryConnectivity[index];
            case 862:
                return rateCallCategoryPoorQuality[index];
        }
        return null;
    }

    public int[] getDrawables () {
        switch (screen) {
            case 860:
                return rateCallS1drawables;
            case 861:
                return rateCallS2drawables;
            case 862:
                return rateCallS3drawables;
        }
        return null;
    }

    public int getPic () {return 2131231324;}

    public int getScreen() {
        return screen;
    }

    public int[] getStrings () {
        switch (screen) {
            case 860:
                return rateCallS1strings;
            case 861:
                return rateCallS2strings;
            case 862:
                return rateCallS3strings;
        }
        return null;
    }

    public int getTitle() {
        return title;
    }

}
