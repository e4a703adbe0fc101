package com.obvono.android.utility.guide_view.target;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * The Target interface defines a contract for objects that can be used as targets for a guide view.
 * Implementations of this interface must provide a view, point, and rectangle representation of the target.
 */
public interface Target {

    /**
     * Returns the View that this Target represents.
     *
     * @return The View associated with the target.
     */
    View getView();

    /**
     * Returns the Point that this Target represents.
     *
     * @return The Point associated with the target.
     */
    Point getPoint();

    /**
     * Returns the Rect that this Target represents.
     *
     * @return The Rect associated with the target.
     */
    Rect getRect();
}
