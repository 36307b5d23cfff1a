/*
 * Fades views with an ObjectAnimator on their alpha. The one-argument overloads use a fixed
 * duration and no listener, and every path ends in one private fade that builds, configures and
 * starts the animator.
 */
package com.drarivo.suite.nicecountdown.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades views in and out. Callers set visibility themselves.
 */
public class ViewAnimator {

    /**
     * Length in milliseconds used by the one-argument overloads.
     */
    private static final long DURATION = 300L;

    public static void animateIn(View view) {
        animateIn(view, DURATION, null);
    }

    public static void animateOut(View view) {
        animateOut(view, DURATION, null);
    }

    /**
     * Fades the view from transparent to opaque; listener may be null.
     */
    public static void animateIn(View view, long duration, Animator.AnimatorListener listener) {
        fade(view, 0f, 1f, duration, listener);
    }

    /**
     * Fades the view from opaque to transparent; listener may be null.
     */
    public static void animateOut(View view, long duration, Animator.AnimatorListener listener) {
        fade(view, 1f, 0f, duration, listener);
    }

    /**
     * Shows the view fully opaque.
     */
    public static void reset(View view) {
        view.setAlpha(1f);
    }

    private static void fade(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
        // The property is set by name through the view's setAlpha. It starts from the given value,
        // not the current alpha, so a half-faded view jumps before it fades.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
