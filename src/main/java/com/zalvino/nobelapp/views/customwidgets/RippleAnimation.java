/*
 * Draws concentric circles described by Ripple objects, centred in the view. start3 runs a
 * CountDownTimer over durationMs that ticks framesPerSecond times a second. Each tick passes the
 * elapsed milliseconds to updateRipples, which interpolates every ripple's radius, stroke and
 * alpha within its own time window and invalidates. onDraw paints the stored values only while
 * running. When the timer ends it restarts if loop is set, and detaching stops it.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.zalvino.nobelapp.pojos.Ripple;

import java.util.ArrayList;

public class RippleAnimation extends View {

    /**
     * -1 until onSizeChanged runs; ripple radii are fractions of this half width.
     */
    private int halfWidth = -1;
    private int durationMs = 1200;
    private int framesPerSecond = 20;
    private boolean running = false;
    private boolean loop = true;

    private Ripple currentRipple;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private ArrayList<Ripple> ripples = new ArrayList<Ripple>();

    private Paint paint = new Paint();

    public RippleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(9);
    }

    private void updateRipples(int currentMs, int durationMs) {
        Ripple ripple;

        for (int i = 0; i < ripples.size(); i++) {
            ripple = ripples.get(i);
            currentRipple = ripple;

            // startTime and endTime are fractions of the duration. With duration 1200 ms, a window
            // of 0.25 to 0.75 and currentMs 600, this gives (600 - 300) / 600 = 0.5.
            float interpolTime =
                    (currentMs - (ripple.startTime * durationMs)) / ((ripple.endTime - currentRipple.startTime) * durationMs);
            if (interpolTime < 0 || interpolTime > 1) {
                // Outside its window, time is reset to 0, which later forces alpha 0 so the ripple
                // is invisible.
                interpolTime = 0;
            }

            float modifiedTime = interpolTime;
            // ACCELERATION squares the time (0.5 becomes 0.25), DECELERATION takes its square root
            // (0.25 becomes 0.5), and any other value stays linear.
            switch (currentRipple.mInterpol) {
                case ACCELERATION:
                    modifiedTime *= modifiedTime;
                    break;
                case DECELERATION:
                    modifiedTime = (float) Math.sqrt(modifiedTime);
                    break;
                default:
                    modifiedTime = interpolTime;
                    break;
            }

            // With halfWidth 200 and a radius going from 0.2 to 1.0, time 0.5 gives 0.6, so the
            // radius is 120 px.
            float currentRadiusPercent =
                    currentRipple.startRadius + ((currentRipple.endRadius - currentRipple.startRadius) * modifiedTime);
            currentRipple.currentRadius = (int) (halfWidth * currentRadiusPercent);

            currentRipple.currentStroke = ((currentRipple.endWidth - currentRipple.startWidth)
                    * modifiedTime) + currentRipple.startWidth;

            // Zero time means the ripple is at or outside the edge of its window, so it is hidden
            // regardless of startAlpha.
            if (modifiedTime == 0) {
                currentRipple.currentAlpha = 0;
            } else {
                currentRipple.currentAlpha =
                        (int) ((currentRipple.endAlpha - currentRipple.startAlpha) * modifiedTime)
                                + currentRipple.startAlpha;
            }
        }
        invalidate();
    }

    public void addRipple(Ripple ripple) {
        ripples.add(ripple);
    }

    /**
     * Null until the first start3; stop only touches it while running is true.
     */
    CountDownTimer timer;

    public void start3() {
        if (running) {
            return;
        }
        // Ticks every 1000 / framesPerSecond ms, 50 ms at 20 fps; framesPerSecond must not be 0,
        // or the division throws.
        timer = new CountDownTimer(durationMs, 1000 / framesPerSecond) {
            // The duration is captured when the timer is built, so setDuration takes effect only
            // at the next start3.
            private int duration = durationMs;

            @Override
            public void onFinish() {
                if (loop) {
                    // The same timer restarts for another cycle and running stays true; loop is
                    // read at each finish, so setLoop(false) ends the cycle in progress.
                    this.start();
                }
                else{
                    running = false;
                }
            }

            @Override
            public void onTick(final long millisUntilFinished) {
                // Elapsed time is the captured duration minus the time remaining.
                updateRipples(duration - (int) millisUntilFinished, duration);
            }
        };
        timer.start();
        running = true;
    }

    public void stop() {
        if (running) {
            timer.cancel();
            running = false;
            // Redrawing after stopping lets onDraw return early, which clears the circles.
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }

        for (int i = 0; i < ripples.size(); i++) {
            currentRipple = ripples.get(i);
            paint.setStrokeWidth(currentRipple.currentStroke);
            paint.setColor(currentRipple.color);
            paint.setAlpha(currentRipple.currentAlpha);
            // Circles are centred in the view, but their radius scales with the width only.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, currentRipple.currentRadius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        halfWidth = w / 2;
    }

    public void setDuration(int mDurationMs) {
        durationMs = mDurationMs;
    }

    public void setFramesPerSecond(int mFramesPerSecond) {
        framesPerSecond = mFramesPerSecond;
    }

    public void setLoop(boolean mLoop) {
        loop = mLoop;
    }

}
