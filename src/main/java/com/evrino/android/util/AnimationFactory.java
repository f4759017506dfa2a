/*
 * Builds new Android view animations for a fade, a pixel-based move, a spin, and slides that cross
 * a full parent width or height. Each call returns a new instance, so two views never share one
 * animation's state. The slide methods give distances as fractions of the parent view, where 1.0
 * is one full parent width or height, and they set their own duration and interpolator. The first
 * three methods use raw pixels or degrees and leave duration and interpolator to the caller.
 */
package com.evrino.android.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
    /**
     * Opacity goes from 0.1 to fully opaque, so the view never starts fully invisible.
     */
    public static Animation anima_alpha() {
        return new AlphaAnimation(0.1f, 1.0f);
    }

    /**
     * Deltas are absolute pixels from the view's laid-out position: x goes from +30 to -80 and y
     * goes from +30 to +300.
     */
    public static Animation anima_translate() {
        return new TranslateAnimation(30, -80, 30, 300);
    }

    /**
     * Spins 350 degrees, not a full turn, around the view's own centre (0.5 of its width and
     * height).
     */
    public static Animation anima_rotate() {
        return new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    /**
     * At +1.0 the view starts one parent width to the right, fully off-screen when it fills the
     * parent, and it ends at its laid-out place.
     */
    public static Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
        return inFromRight;
    }

    public static Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        // This exit runs for 1000 ms, twice the 500 ms of inFromRightAnimation, so a paired enter
        // and exit do not finish together.
        outtoLeft.setDuration(1000);
        outtoLeft.setInterpolator(new DecelerateInterpolator());
        return outtoLeft;
    }

    public static Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(1000);
        inFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        return inFromLeft;
    }

    public static Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(1000);
        outtoRight.setInterpolator(new DecelerateInterpolator());
        return outtoRight;
    }

    /**
     * In view coordinates positive y is downward, so the view starts one parent height below its
     * place (fromY +1.0) and moves up to 0.
     */
    public static Animation inFromToptAnimation() {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
        return inFromRight;
    }

    /**
     * The view moves from its place to toY -1.0, which is one parent height upward.
     */
    public static Animation outToBottomAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new DecelerateInterpolator());
        return outtoLeft;
    }

    public static Animation inFromBottomAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        // At 100 ms this slide is much shorter than the 500 to 1000 ms of the other slides.
        inFromLeft.setDuration(100);
        inFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        return inFromLeft;
    }

    /**
     * The view moves from its place to toY +1.0, which is one parent height downward.
     */
    public static Animation outToTopAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1f);
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new DecelerateInterpolator());
        return outtoRight;
    }
}
