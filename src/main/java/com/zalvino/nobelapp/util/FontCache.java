/*
 * Builds each of four typefaces on first request, from a family name held in string resources.
 * Each one is kept in a static field, so later calls return the same instance.
 */
package com.zalvino.nobelapp.util;

import android.graphics.Typeface;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;

public class FontCache {
    /**
     * Null until the matching getter first runs; nothing resets these fields.
     */
    private static Typeface robotoBold;
    private static Typeface robotoLight;
    private static Typeface robotoMedium;
    private static Typeface robotoRegular;

    public static Typeface getRobotoBold() {
        if (robotoBold == null) {
            // The bold face reuses the regular family name and asks Typeface.create for the BOLD
            // style, instead of naming a separate family.
            robotoBold = Typeface.create(NobelAppApplication.getInstance().getString(R.string.roboto_regular), Typeface.BOLD);
        }

        return robotoBold;
    }

    public static Typeface getRobotoLight() {
        if (robotoLight == null) {
            robotoLight = Typeface.create(NobelAppApplication.getInstance().getString(R.string.roboto_light), Typeface.NORMAL);
        }

        return robotoLight;
    }

    public static Typeface getRobotoMedium() {
        if (robotoMedium == null) {
            robotoMedium = Typeface.create(NobelAppApplication.getInstance().getString(R.string.roboto_medium), Typeface.NORMAL);
        }

        return robotoMedium;
    }

    public static Typeface getRobotoRegular() {
        if (robotoRegular == null) {
            robotoRegular = Typeface.create(NobelAppApplication.getInstance().getString(R.string.roboto_regular), Typeface.NORMAL);
        }

        return robotoRegular;
    }
}
