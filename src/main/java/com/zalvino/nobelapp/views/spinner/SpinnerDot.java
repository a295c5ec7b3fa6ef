/*
 * A menu icon drawable that, on top of the library's drawing, paints a filled orange dot which
 * fades out as the animation value rises.
 */
package com.zalvino.nobelapp.views.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.AppUtils;

public class SpinnerDot extends com.balysv.materialmenu.MaterialMenuDrawable {
    private final Paint paint;

    private int dotX;
    private int dotY;
    private int dotRadius;

    private SpinnerDot(Context context, int arcColor, Stroke stroke, int duration) {
        super(context, arcColor, stroke, duration);

        this.paint = new Paint();
        init(context);
    }

    public static SpinnerDot create(Context context) {
        // White lines, a thin stroke and 800 as the duration argument.
        return new SpinnerDot(context, Color.WHITE, Stroke.THIN, 800);
    }

    private void init(Context context) {
        int colorDot = ContextCompat.getColor(context, R.color.gen_orange);
        paint.setColor(colorDot);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        dotX = AppUtils.dpToPixels(10);
        dotY = AppUtils.dpToPixels(13);
        // The radius is converted from sp, unlike the position, which is converted from dp.
        dotRadius = AppUtils.spToPx(5.5f);
    }

    @Override
    protected void s(Canvas canvas, float value) {
        super.s(canvas, value);

        // Alpha falls linearly with value, e.g. 0 gives 255, 0.5 gives 127 and 1 gives 0.
        paint.setAlpha((int) (255 * (1 - value)));
        canvas.drawCircle(dotX, dotY, dotRadius, paint);
    }
}
