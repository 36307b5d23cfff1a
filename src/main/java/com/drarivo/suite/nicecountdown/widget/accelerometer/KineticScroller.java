package com.drarivo.suite.nicecountdown.widget.accelerometer;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

/**
 * Moves currX toward a velocity equal to friction, and decelerates within overscroll of a margin.
 * Only the horizontal axis advances; update never changes currY.
 */
public class KineticScroller {

    /**
     * Current horizontal scroll distance.
     */
    private int currX;

    /**
     * Current vertical scroll distance.
     */
    private int currY;

    /**
     * Movement finished flag.
     */
    private boolean finished;

    /**
     * Accumulated sub-pixel displacement not yet applied to the position.
     */
    private double fractionalOffset;

    /**
     * Target velocity when not near a margin.
     */
    private float friction = ViewConfiguration.getScrollFriction();

    /**
     * Final horizontal scrolling position.
     */
    private int finalX;

    /**
     * Final vertical scrolling position.
     */
    private int finalY;

    /**
     * Minimum horizontal scrolling position.
     */
    private int minX;

    /**
     * Maximum horizontal scrolling position.
     */
    private int maxX;

    /**
     * Minimum vertical scrolling position.
     */
    private int minY;

    /**
     * Maximum vertical scrolling position.
     */
    private int maxY;

    /**
     * Distance from a margin within which the scroller decelerates.
     */
    private int overscroll;

    /**
     * Time of the last update.
     */
    private long lastTime;

    /**
     * Current horizontal velocity.
     */
    private float velocityX;

    /**
     * Current vertical velocity.
     */
    private float velocityY;

    /**
     * Averaged frame interval.
     */
    private int lastDelta;

    /**
     * Construct with default values.
     *
     * @param context Current activity context.
     */
    public KineticScroller(Context context) {
        // 70 dp in pixels, for example 210 px at density 3.
        overscroll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
        finished = true;
    }

    public float getFriction() {
        return friction;
    }

    public final void setFriction(float friction) {
        this.friction = friction;
    }

    /**
     * Start of scrolling.
     *
     * @param startX    The horizontal starting displacement.
     * @param startY    The vertical starting displacement.
     * @param velocityX Initial horizontal velocity.
     * @param velocityY Initial vertical velocity.
     * @param minX      The minimun value for a horizontal displacement.
     * @param maxX      The maximun value for a horizontal displacement.
     * @param minY      The minimun value for a vertical displacement.
     * @param maxY      The maximun value for a vertical displacement.
     */
    public void startScroll(int startX, int startY, int velocityX, int velocityY,
                            int minX, int maxX, int minY, int maxY) {
        finished = false;

        this.velocityX = velocityX;
        this.velocityY = velocityY;
        lastTime = AnimationUtils.currentAnimationTimeMillis();

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        // The end target follows the sign of friction, not of the start velocity.
        finalX = friction > 0 ? this.maxX : this.minX;
        finalY = friction > 0 ? this.maxY : this.minY;

    }


    /**
     * End of scrolling.
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * End of scrolling flag.
     *
     * @return true if the movement is complete.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Current horizontal displacement.
     *
     * @return The offset in pixels.
     */
    public final int getCurrX() {
        return currX;
    }

    /**
     * Current vertical displacement.
     *
     * @return The offset in pixels.
     */
    public final int getCurrY() {
        return currY;
    }

    /**
     * Leaves finished, friction, fractionalOffset and lastDelta unchanged.
     */
    public void reset() {
        currX = 0;
        currY = 0;
        velocityX = 0f;
        velocityY = 0f;
        minX = 0;
        minY = 0;
        maxX = 0;
        maxY = 0;
    }

    /**
     * Returns the current velocity.
     *
     * @return The original velocity less the deceleration. Result may be a negative number.
     */
    public float getCurrVelocity() {
        // Only the horizontal velocity is reported.
        return velocityX;
    }

    /**
     * Advances the scroll position by the time elapsed since the last update.
     *
     * @return false if the movement has already finished.
     */
    public boolean update() {
        if (finished) {
            return false;
        }

        final long time = AnimationUtils.currentAnimationTimeMillis();
        int timePassed = (int) (time - lastTime);

        // lastTime advances even when the update is skipped below, so those milliseconds are
        // dropped.
        lastTime = time;

        if (timePassed < 5) {
            return true;
        }

        // The first interval seeds the average. A gap over average + 5 is clamped to average + 3
        // without updating the average (average 16, gap 40 gives 19). Any other gap is averaged
        // in.
        if (lastDelta == 0) {
            lastDelta = timePassed;
        } else if (timePassed > lastDelta + 5) {
            timePassed = lastDelta + 3;
        } else {
            lastDelta = (lastDelta + timePassed) / 2;
        }

        float aX = 0;
        boolean nearMinEdge = false;
        boolean nearMaxEdge = false;
        float velocity = velocityX;
        // Near the min edge while friction pulls negative, uses deceleration v²/(2d) so the motion
        // stops at the edge. For example, v = -2 and d = 100 gives a = 0.02.
        if (currX < minX + overscroll && friction < 0) {
            // Calculating the acceleration necessary to bring the scroller back to a margin.
            int offset = Math.abs(currX - minX);
            aX = offset == 0 ? 0 :
                    (velocity * velocity / 2) / offset;
            velocityX = aX * timePassed + velocity;

            nearMinEdge = true;
        } else if (currX > maxX - overscroll && friction > 0) {
            // Calculating the acceleration necessary to bring the scroller back to a margin.
            int offset = Math.abs(currX - maxX);
            aX = offset == 0 ? 0 : -(velocity * velocity / 2) / offset;
            velocityX = aX * timePassed + velocity;

            nearMaxEdge = true;
        } else {
            // Away from the edges the velocity jumps straight to friction, and aX records that
            // change over the interval.
            velocityX = friction;
            aX = timePassed == 0 ? 0 :
                    (velocityX - velocity) / timePassed;
        }

        // Kept as a double so sub-pixel motion adds up across frames. Whole pixels are taken out
        // and the remainder is kept.
        fractionalOffset += velocity * timePassed + aX * timePassed * timePassed;

        int timeDisplacement = (int) fractionalOffset;

        if (timeDisplacement != 0) {
            fractionalOffset -= timeDisplacement;
        }

        // In the edge zones a leftover of the matching sign moves currX by exactly one pixel,
        // regardless of timeDisplacement.
        if (nearMinEdge && fractionalOffset > 0) {
            currX--;
        } else if (nearMaxEdge && fractionalOffset < 0) {
            currX++;
        } else if (timeDisplacement != 0) {
            currX += timeDisplacement;
        } else {
            // With no whole-pixel change, this returns without clamping or checking for the end.
            return true;
        }

        currX = Math.min(currX, maxX);
        currX = Math.max(currX, minX);

        // Comparing absolute values means either edge ends the movement when the limits are
        // symmetric, for example -499 as well as 499.
        if (Math.abs(currX) == Math.abs(finalX) && currY == finalY) {
            finished = true;
            velocityX = 0;
            velocityY = 0;
        }

        return true;
    }
}
