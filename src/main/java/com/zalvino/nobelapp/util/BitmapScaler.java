package com.zalvino.nobelapp.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapScaler {
    /**
     * Scale the image to the standard icon display size.
     *
     * @param context used to get display density
     * @param bitmap  the bitmap to be scaled
     * @return the scaled bitmap
     */
    public static Bitmap scaleToIconSize(Context context, Bitmap bitmap) {
        // Converts 64dp to pixels for the current screen; at density 2.0 this gives a 128 by 128
        // bitmap, and the aspect ratio is not kept.
        int iconSize = (int) (context.getResources().getDisplayMetrics().density * 64f);

        return Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
    }
}
