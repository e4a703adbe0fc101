package com.obvono.android.utility.guide_view.shape;

/**
 * This enum defines the possible gravity options for the focus of the GuideView animation.
 */
public enum FocusGravity {
    /**
     * Declared left to right, and ordinal() follows that order.
     */
    LEFT,
    CENTER,
    RIGHT
}
