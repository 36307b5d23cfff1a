/*
 * Pans an image horizontally as the device tilts: each accelerometer reading sets a target
 * velocity on a KineticScroller, and the view's scroll offset follows that scroller frame by
 * frame. onAccelerometerChanged calls moveByAcceleration, which smooths the reading into the
 * scroller's friction and starts a scroll when needed. The invalidate call then makes the
 * framework call computeScroll, which advances the scroller, applies scrollTo and notifies the
 * listener until the scroller stops. Setting a new image resets the scroller and zeroes the scaled
 * width. The horizontal bounds are recomputed later on the UI thread, and no new scroll starts
 * until they exist.
 */
package com.drarivo.suite.nicecountdown.widget.accelerometer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class AccelerometerImageView extends ImageView {
    private KineticScroller scroller;
    /**
     * True from the moment a scroll is started until finishScroll runs, so the final onScrolled
     * callback fires once per scroll.
     */
    private boolean scrolling;
    private OnScrollListener onScrollListener;
    private int maxScrollX;
    private int minScrollX;
    private boolean scrollingEnabled = true;
    /**
     * Divisor that turns a raw accelerometer value into a target velocity: 16 above xhigh density,
     * 20 otherwise, so dense screens move further for the same tilt.
     */
    private float frictionScale;

    /**
     * Image width after scaling to the view height; 0 means the bounds are unknown and
     * moveByAcceleration starts no scroll.
     */
    private int bitmapWidth;

    public AccelerometerImageView(Context context) {
        super(context);
        init();
    }

    public AccelerometerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccelerometerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scroller = new KineticScroller(getContext());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (displayMetrics.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
            frictionScale = 16;
        } else {
            frictionScale = 20;
        }
    }

    /**
     * Snaps the view onto the scroller's last position and reports it. When no scroll is active,
     * this only clears the flag.
     */
    private void finishScroll() {
        if (scrolling) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            if (scrollX != currX || scrollY != currY) {
                scrollTo(currX, currY);
            }
            if (onScrollListener != null) {
                onScrollListener.onScrolled(currX, currY);
            }
        }

        scrolling = false;
    }

    public void onAccelerometerChanged(float value) {
        if (scrollingEnabled) {
            moveByAcceleration(value);
            invalidate();
        }
    }

    void moveByAcceleration(float accelerometerValue) {
        scrolling = true;
        float oldFriction = scroller.getFriction();
        // Moves friction halfway toward value / frictionScale, e.g. old 0, value 4, scale 20:
        // target 0.2, new 0.1. The scroller uses friction as its target velocity, and its sign
        // picks the edge it heads for.
        float newFriction = oldFriction + (accelerometerValue / frictionScale - oldFriction) * 0.5f;
        scroller.setFriction(newFriction);
        // A scroll is restarted only when the current velocity is zero or opposes the tilt, or the
        // scroller is idle, and only once the bounds are known.
        if (((scroller.getCurrVelocity() * accelerometerValue <= 0f) || scroller.isFinished()) && bitmapWidth > 0) {
            // Does nothing when already pinned at the edge the device tilts toward.
            if (!(accelerometerValue > 0 && getScrollX() == maxScrollX) && !(accelerometerValue < 0 && getScrollX() == minScrollX)) {
                // Restarts from the current offset, keeping the current velocity truncated to an
                // int, within the symmetric bounds.
                scroller.startScroll(getScrollX(), 0, (int) scroller.getCurrVelocity(), 0,
                        minScrollX,
                        maxScrollX,
                        0, 0);
            }
        }

    }

    @Override
    public void computeScroll() {
        // update returns false once the scroller has finished, so both cases end the scroll.
        if (scroller.isFinished() || !scroller.update()) {
            finishScroll();
        } else {
            int oldScrollX = getScrollX();
            int oldScrollY = getScrollY();
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            if (oldScrollX != currX || oldScrollY != currY) {
                scrollTo(currX, currY);
                if (onScrollListener != null) {
                    // The ratio is the distance from centre as a share of the bound, e.g. currX
                    // -690 with maxScrollX 1379 gives about 0.5.
                    onScrollListener.onScrolledWithVelocity(currX, currY, Math.abs((float) currX / maxScrollX));
                }
            }
            // Requests another frame so computeScroll runs again while the scroller moves.
            invalidate();
        }
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public float getFrictionScale() {
        return frictionScale;
    }

    public int getMaxScrollX() {
        return maxScrollX;
    }

    public int getMinScrollX() {
        return minScrollX;
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        // A zero width blocks new scrolls, and reset returns the scroller to offset 0, until the
        // delayed task below sets new bounds.
        bitmapWidth = 0;
        scroller.reset();
        setScrollingEnable(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A cleared image (null bitmap) has no bounds to compute
                if (bm == null) {
                    return;
                }
                int bitmapHeight = bm.getHeight();

                float scale = getHeight() / (float) bitmapHeight;
                bitmapWidth = (int) (scale * bm.getWidth());
                // Half the overflow on each side, less one, e.g. view 1080x1920 and bitmap
                // 2000x1000: scale 1.92, width 3840, maxScrollX (3840-1080)/2-1 = 1379.
                maxScrollX = (bitmapWidth - getWidth()) / 2 - 1;
                minScrollX = -maxScrollX;
            }
        }, 300);
        // Fires at once, before the delayed bounds are computed.
        if (onScrollListener != null) {
            onScrollListener.onImageChanged();
        }
    }


    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmapWidth = 0;
        scroller.reset();
        if(drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Only a BitmapDrawable with a bitmap gets scroll bounds. For any other drawable
            // bitmapWidth stays 0 and accelerometer scrolling never starts.
            post(new Runnable() {
                @Override
                public void run() {
                    // Same scaling and bounds as setImageBitmap, but posted to run without a
                    // delay.
                    int bitmapHeight = ((BitmapDrawable) drawable).getBitmap().getHeight();
                    float scale = getHeight() / (float) bitmapHeight;
                    bitmapWidth = (int) (scale *((BitmapDrawable) drawable).getBitmap().getWidth());
                    maxScrollX = (bitmapWidth - getWidth()) / 2 - 1;
                    minScrollX = -maxScrollX;
                }
            });
        }
        if (onScrollListener != null) {
            onScrollListener.onImageChanged();
        }
    }


    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Disabling stops the scroller at once, and because the flag is cleared, no final onScrolled
     * callback is sent.
     */
    public void setScrollingEnable(boolean enable) {
        scrollingEnabled = enable;
        if (!enable) {
            scrolling = false;
            scroller.setFinished(true);
        }
    }

    /**
     * onImageChanged follows every image change, onScrolledWithVelocity each frame that moves the
     * view, and onScrolled once when a scroll ends.
     */
    public interface OnScrollListener {
        public void onImageChanged();

        public void onScrolled(int newX, int newY);

        public void onScrolledWithVelocity(int newX, int newY, float scrolledRatio);
    }
}
