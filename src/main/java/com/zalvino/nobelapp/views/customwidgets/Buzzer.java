/*
 * Draws a ring-shaped spinner. A filled disc in the top-bar color is drawn first, then a red or
 * orange wedge that rotates around the centre, then a smaller disc that covers the middle. A
 * background thread adds sweepAngle to the shared startAngle every 15 ms and posts invalidate() to
 * the main looper. onDraw reads the shared alpha and fade flags to fade the wedge color in from 0
 * to 255, and after stop() fades it out again once the thread reports it is finishing. When its
 * loop ends, the thread posts onFinished to the listener and clears animThread so that start2 can
 * launch a new run. The constructor already starts a red animation.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.zalvino.nobelapp.R;

import java.util.concurrent.TimeUnit;

/**
 * View that draws a rotating arc which fades in and fades out
 */
public class Buzzer extends View {

    /**
     * Read by the animation thread when its loop ends and called on the main thread; it may be set
     * or replaced at any time before then.
     */
    private OnBuzzerFinishedListener finishedListener;

    private void init() {
        // Used by scale() to turn dp sizes into pixels.
        density = getContext().getResources().getDisplayMetrics().density;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.gen_topbar_color));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        /**
         * Start with red
         */
        sweepAngle = 3.6f;
        startAngle = 0;
        alpha = 0;
        // animThread is still null here, so this starts the thread straight from the constructor.
        start2(BuzzerColor.RED);
    }

    public Buzzer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private Paint backgroundPaint;
    private Paint progressPaint;
    /**
     * Alpha of the wedge color, 0 to 255, written by onDraw and by start2/stop.
     */
    private int alpha;
    private float startAngle;
    private float sweepAngle;
    // The background will be red or orange with a fade in, or a fade out
    private final int orangeColor = Color.argb(255, 255, 130, 1);
    private final int redColor = Color.argb(255, 235, 4, 0);
    private boolean fadingIn = true;
    private boolean fadingOut = false;
    private float density = 0;

    /**
     * Scales the given dp into your device dp thanks to the density
     *
     * @param dp
     * @return int newDp
     */
    private int scale( int dp ) {
        // The added 0.5 rounds positive values to the nearest pixel: with density 2.0, 37dp gives
        // 74.5 and becomes 74.
        return (int) ( ( dp * density ) + 0.5 );
    }

    /**
     * Creates a rectangle of the given width, and that rectangle is centered in the given x and y
     *
     * @param width
     * @param x
     * @param y
     * @return RectF
     */
    private RectF rectAround( int width, float x, float y ) {
        // width acts as a radius, so the square has side 2 * width; for example x = 100, y = 50,
        // width = 74 gives (26, -24, 174, 124).
        return new RectF( x - width, y - width, x + width, y + width );
    }

    /**
     * Returns the color for the given enum value
     *
     * @param color
     *            Enum with values of ORANGE or RED
     * @param fillColor
     *            If false the full color is returned, else the color with the given alpha
     * @param angle
     *            Alpha used only when fillColor is true
     */
    private
    int colorFor( BuzzerColor color, boolean fillColor, int angle ) {
        // angle is passed to Color.argb as the alpha channel, so it should be 0 to 255. Any value
        // other than ORANGE falls through to red.
        switch( color ) {
            case ORANGE: {
                return fillColor ? Color.argb( angle, 255, 130, 1 ) : orangeColor;

            }
            case RED:
            default: {
                return fillColor ? Color.argb( angle, 235, 4, 0 ) : redColor;
            }
        }
    }

    public boolean isAnimating() {
        // Copied into a local because the animation thread sets animThread to null when it ends,
        // which could happen between the null check and the call.
        AnimationThread thread = animThread;
        return thread != null && thread.isRunning();
    }

    public void start2( BuzzerColor color ) {
        // Does nothing while a thread exists, including during a fade-out, so the color argument
        // is ignored then.
        if( animThread == null ) {
            this.color = color;
            alpha = 0;
            fadingIn = true;
            fadingOut = false;
            animThread = new AnimationThread();
            animThread.start();
        }
    }

    public void stop() {
        // Acts only while the thread is running. It jumps alpha to full and switches to fade-out,
        // and the thread keeps ticking until endTick so the fade can play.
        AnimationThread thread = animThread;
        if( thread != null && thread.isRunning() ) {
            alpha = 255;
            fadingIn = false;
            fadingOut = true;
            animThread.requestStop();
        }
    }

    public void stopWithColor( BuzzerColor color ) {
        // The color is assigned even if no animation is running, so the next frame or start uses
        // it.
        this.color = color;
        stop();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );

        int width = getWidth();
        int height = getHeight();

        // Fade In and overlap fade out
        if( fadingIn && alpha < 255 ) {
            progressPaint.setColor( colorFor( color, true, alpha ) );
            alpha += 4;
            if( alpha > 255 ) {
                alpha = 255;
            }
        } else if( fadingOut && alpha > 0 ) {
            try {
                progressPaint.setColor( colorFor( color, true, alpha ) );
                if( animThread.isFinishing() ) {
                    alpha -= 4;
                }
                if( alpha <= 0 ) {
                    alpha = 0;
                }
            } catch( Exception e ) {
                progressPaint.setColor( colorFor( color, true, 0 ) );
            }
        } else {
            // Neither fade applies, so both flags are cleared and progressPaint keeps its last
            // color.
            fadingIn = false;
            fadingOut = false;
        }

        // Outer radius of 37dp; the ring left visible is 5dp thick.
        int circleSize = scale(37);
        int innerCircle = scale(5);
        RectF arc = rectAround(circleSize, width / 2, height / 2 );
        // Drawing order matters. The background disc is drawn first, then a background-colored
        // wedge. The colored wedge spans sweepAngle + 60 degrees (63.6). The inner disc of radius
        // circleSize - innerCircle then hides everything but the outer ring.
        canvas.drawCircle( width / 2, height / 2, circleSize, backgroundPaint );
        canvas.drawArc( arc, startAngle, sweepAngle, true, backgroundPaint );
        canvas.drawArc( arc, startAngle, sweepAngle + 60, true, progressPaint );
        canvas.drawCircle( width / 2, height / 2, circleSize - innerCircle, backgroundPaint );
    }

    public static enum BuzzerColor {
        ORANGE, RED,
    }

    private class AnimationThread extends Thread {
        /**
         * Set by the run loop once tick reaches endTick - 85. It is read from the main thread by
         * onDraw and from the caller's thread by requestStop.
         */
        private boolean finishing;
        /**
         * Volatile because requestStop clears it from another thread while run() polls it.
         */
        private volatile boolean running = false;
        private final long anim_duration = TimeUnit.SECONDS.toMillis( 2 );
        /**
         * 2000 / 15 truncates to 133, so endTick is 388 and the finishing window starts at tick
         * 303.
         */
        private final long endTick = anim_duration / 15 + 255;
        private int tick;
        /**
         * Bound to the main looper because invalidate() and the listener must run on the UI
         * thread.
         */
        private Handler handler = new Handler( Looper.getMainLooper() );

        public AnimationThread() {
            running = true;
            finishing = false;
            tick = 0;
        }

        private void postInvalidate() {
            handler.post( new Runnable() {

                @Override
                public void run() {
                    invalidate();
                }
            } );
        }

        public boolean isFinishing() {
            return finishing;
        }

        public boolean isRunning() {
            return running;
        }

        public void requestStop() {
            // While running, tick keeps growing past endTick, so finishing can already be true
            // when stop arrives. Rewinding to tick 303 then still leaves 85 ticks for the
            // fade-out. If stop arrives at tick 10, the loop instead runs on until 388, and the
            // fade starts at 303.
            if( isFinishing() ) {
                tick = (int) endTick - 85;
            }
            running = false;
        }

        @Override
        public void run() {
            super.run();
            // Before stop, this runs without end; after stop, it runs until tick reaches endTick.
            while( running || tick < endTick ) {
                startAngle += sweepAngle;
                tick++;
                // Wraps to 0 rather than subtracting 360, so the angle restarts exactly at 0.
                if( startAngle > 360 ) {
                    startAngle = 0;
                }
                if( tick >= endTick - 85 ) {
                    finishing = true;
                }
                postInvalidate();
                try {
                    Thread.sleep( 15 );
                } catch( InterruptedException e ) {
                    e.printStackTrace();
                }
            }

            // Copied into a local so that the listener posted is the one set when the loop ended.
            final OnBuzzerFinishedListener listener = finishedListener;
            if( listener != null ) {
                handler.post( new Runnable() {

                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                } );
            }
            // Clearing the reference lets start2 create a new thread and makes isAnimating return
            // false.
            animThread = null;
        }

    }
    private AnimationThread animThread;
    private BuzzerColor color = BuzzerColor.RED;

    public void setColor( BuzzerColor color ) {
        this.color = color;
    }

    public interface OnBuzzerFinishedListener {
        public void onFinished();
    }

    public void setOnBuzzerFinishedListener( OnBuzzerFinishedListener listener ) {
        finishedListener = listener;
    }

}
