// Stand-in for com.balysv.materialmenu.MaterialMenuDrawable (material-menu, the fork the app used; no registry serves it).
// The burger icon that turns into a back arrow: three lines that rotate and fold into an arrow head.
// The transformation value runs 0 (burger) .. 1 (arrow) .. 2 (burger again, one full turn later).
// w, x, IconState.b and s keep the app's obfuscated names, as the app calls them so (their real names are unknown).
package com.balysv.materialmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        /**
         * Only two states exist here; the library's IconState also has X and CHECK, so b gives the
         * default for their ordinals.
         */
        BURGER, ARROW;

        /** The state with the given ordinal, or the default if there is none. */
        public static IconState b(int ordinal, IconState defaultState) {
            IconState[] states = values();
            return ordinal >= 0 && ordinal < states.length ? states[ordinal] : defaultState;
        }
    }

    public enum AnimationState {
        /**
         * The library also animates other pairs of burger, arrow, X and check; only BURGER_ARROW
         * exists here.
         */
        BURGER_ARROW(IconState.BURGER, IconState.ARROW);

        private final IconState firstState;
        private final IconState secondState;

        AnimationState(IconState firstState, IconState secondState) {
            this.firstState = firstState;
            this.secondState = secondState;
        }
    }

    public enum Stroke {
        /**
         * The library's Stroke also has REGULAR and EXTRA_THIN; only THIN, two dp wide, exists
         * here.
         */
        THIN(2);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int DEFAULT_DURATION = 800;

    private final Paint paint = new Paint();
    private final float density;
    private final int size;
    private final int duration;

    private AnimationState animationState = AnimationState.BURGER_ARROW;
    private IconState currentIconState = IconState.BURGER;
    private float transformationValue;
    private ValueAnimator animator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int transformDuration) {
        density = context.getResources().getDisplayMetrics().density;
        size = Math.round(40 * density);
        duration = transformDuration;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.strokeWidth * density);
        paint.setColor(color);
        setBounds(0, 0, size, size);
    }

    /** A white, thin burger icon. */
    public static MaterialMenuDrawable w(Context context) {
        return new MaterialMenuDrawable(context, Color.WHITE, Stroke.THIN, DEFAULT_DURATION);
    }

    /** A white, thin icon in a saved state (null: burger) at a saved transformation value. */
    public static MaterialMenuDrawable x(Context context, IconState state, float transformationValue) {
        MaterialMenuDrawable drawable = w(context);
        if (state != null) {
            drawable.currentIconState = state;
        }
        drawable.transformationValue = transformationValue;
        return drawable;
    }

    public IconState getIconState() {
        return currentIconState;
    }

    public float getTransformationValue() {
        return transformationValue;
    }

    /**
     * Sets the icon part way through a transformation, e.g. along with a sliding drawer.
     *
     * @param offset 0..2; below 1 (and at 2) the icon is in the first state, otherwise in the second
     * @return the icon state now
     */
    public IconState setTransformationOffset(AnimationState state, float offset) {
        cancelAnimation();
        animationState = state;
        boolean isFirstState = offset < 1f || offset == 2f;
        currentIconState = isFirstState ? state.firstState : state.secondState;
        transformationValue = offset;
        invalidateSelf();
        return currentIconState;
    }

    /** Turns the icon into the given state over the transformation duration. */
    public void animateIconState(final IconState state) {
        cancelAnimation();
        float from = transformationValue;
        float to = state == animationState.secondState ? 1f : (from > 1f ? 2f : 0f);
        if (from == to) {
            currentIconState = state;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            transformationValue = (Float) animation.getAnimatedValue();
            invalidateSelf();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentIconState = state;
                animator = null;
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float ratio = transformationValue <= 1f ? transformationValue : 2f - transformationValue;
        drawLine(canvas, ratio, -1);
        s(canvas, ratio);
        drawLine(canvas, ratio, 1);
    }

    /**
     * Draws the middle line; subclasses draw on top of it. The canvas is in the drawable's own coordinates.
     *
     * @param ratio how far the icon is from burger (0) to arrow (1)
     */
    protected void s(Canvas canvas, float ratio) {
        canvas.save();
        turn(canvas);
        float half = 10 * density;
        canvas.drawLine(-half, 0, half, 0, paint);
        canvas.restore();
    }

    /** Draws the top (side -1) or bottom (side 1) line: a burger line that folds into a half of the arrow head. */
    private void drawLine(Canvas canvas, float ratio, int side) {
        canvas.save();
        turn(canvas);
        float half = 10 * density;
        float gap = 6 * density;
        float barb = half * 0.7071f;
        // burger: (-half, side*gap)..(half, side*gap); arrow pointing right: (half - barb, side*barb)..(half, 0)
        float startX = -half + ratio * (2 * half - barb);
        float startY = side * (gap + ratio * (barb - gap));
        float endY = side * gap * (1 - ratio);
        canvas.drawLine(startX, startY, half, endY, paint);
        canvas.restore();
    }

    /** Moves the origin to the icon's centre and turns it half a turn per unit of transformation. */
    private void turn(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        canvas.rotate(180f * transformationValue);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
