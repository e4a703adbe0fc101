package com.obvono.android.utility.guide_view.animation;

/**
 * This interface represents a listener for animation events.
 * It contains two nested interfaces, OnAnimationEndListener and OnAnimationStartListener.
 */
public interface AnimationListener {

    /**
     * This interface represents a listener for the end of an animation.
     */
    interface OnAnimationEndListener {
        /**
         * This method is called when the animation ends.
         */
        void onAnimationEnd();
    }

    /**
     * This interface represents a listener for the start of an animation.
     */
    interface OnAnimationStartListener {
        /**
         * This method is called when the animation starts.
         */
        void onAnimationStart();
    }
}
