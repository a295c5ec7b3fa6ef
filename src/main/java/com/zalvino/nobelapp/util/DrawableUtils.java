/*
 * Turns drawable resources into bitmaps and paints a bitmap as a round avatar. toBitmap hands back
 * a BitmapDrawable's own bitmap when it has one and otherwise draws the drawable into a new
 * ARGB_8888 bitmap. getCircularBitmap fills a disc with a background colour, then paints the
 * source bitmap through a same-sized circle using a bitmap shader, so the source shows only inside
 * the circle.
 */
package com.zalvino.nobelapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zalvino.nobelapp.NobelAppApplication;

/**
 * Bitmaps from drawable resources and circular avatars.
 */
public class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Renders a drawable resource (bitmap or vector) into a bitmap of its intrinsic size.
     */
    public static Bitmap toBitmap(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(NobelAppApplication.getInstance(), drawableRes);
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable is not redrawn; its bitmap is returned directly when one is present.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Vector or shape drawables can report -1 as their intrinsic size, and createBitmap throws
        // on a zero or negative size, so each side is clamped to at least 1 pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap scaled into a circle of the given size, on a disc of the given colour resource
     * (seen through transparent parts).
     */
    public static Bitmap getCircularBitmap(Context context, Bitmap bitmap, int width, int height, int colorRes) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The radius comes from the smaller side. A 100x80 target gets a circle of radius 40
        // centred at (50, 40).
        float radius = Math.min(width, height) / 2f;

        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(ContextCompat.getColor(context, colorRes));
        canvas.drawCircle(width / 2f, height / 2f, radius, background);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Each axis is scaled separately, so the source is stretched, not cropped. A 200x100
        // bitmap drawn into 100x100 is scaled by 0.5 horizontally and 1.0 vertically.
        matrix.setScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        return output;
    }
}
