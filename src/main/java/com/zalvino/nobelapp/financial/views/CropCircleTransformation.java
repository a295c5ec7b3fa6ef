/*
 * Picasso transformation that crops the centre square of a bitmap into a circle and rings it with
 * a border of a set width and colour, returning a new bitmap and recycling the source.
 */
package com.zalvino.nobelapp.financial.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CropCircleTransformation implements Transformation {

    private int borderColor;
    private float borderWidth;

    public CropCircleTransformation(float borderWidth, int color) {
        this.borderWidth = borderWidth;
        this.borderColor = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // The output grows by the border on each side: a 200×100 source with borderWidth 4 gives
        // size 100, x 50, y 0 and a 108×108 output with r 54.
        int outSize = (int) (size + borderWidth * 2);
        Bitmap output = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // CLAMP repeats the source's edge pixels wherever the circle reaches past the sampled
        // area.
        final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = outSize / 2.0f;

        Paint border = new Paint();
        border.setColor(borderColor);
        border.setStyle(Paint.Style.STROKE);
        border.setAntiAlias(true);
        border.setStrokeWidth(borderWidth);

        canvas.drawCircle(r, r, r, paint);
        // A stroke is centred on its path, so radius r minus half the width puts its outer edge on
        // the bitmap edge; with width 4 and r 54 it spans 50 to 54.
        canvas.drawCircle(r, r, r - borderWidth / 2, border);
        // Picasso expects a transformation that returns a new bitmap to recycle the source itself.
        source.recycle();

        return output;
    }

    @Override
    public String key() {
        return "CropCircleTransformation()";
    }
}
