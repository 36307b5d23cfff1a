package com.drarivo.suite.nicecountdown.widget.pager;

import android.view.View;

/**
 * Only pages in (0, 1] are scaled and shifted; pages at or left of centre are reset to normal size
 * and position.
 */
public class ZoomOutPageTransformer extends BasePageTransformer {

    @Override
    protected void transformPage(View view, float position) {
        if (position <= 0) { // [-Infinity,0]
            // This page is to the left of the center of the screen.
            view.setTranslationX(0);
            view.setScaleX(1f);
            view.setScaleY(1f);

        } else if (position <= 1) { //(0, 1]
            // This page is to the right of the center of the screen.

            final float scaleFactor = 0.85f + (1f - 0.85f) * (1 - Math.abs(position));

            // Scale runs from 1 at position 0 down to 0.85 at position 1; position 0.5 gives
            // 0.925.
            view.setPivotY(0.5f * view.getHeight());
            // Shifting left by width × position holds the incoming page in place, so it grows
            // behind the current page instead of sliding in.
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }

    }
    @Override
    protected boolean isTransformable() {
        return true;
    }
}
