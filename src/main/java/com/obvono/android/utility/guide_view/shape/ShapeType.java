package com.obvono.android.utility.guide_view.shape;

/**
 * This enum type defines the different shapes that can be used for the focLine
 * in a GuideView. It contains two values:
 * - CIRCLE represents a circular shape for the focLine
 * - RECTANGLE represents a rectangular shape for the focLine
 */
public enum ShapeType {
    /**
     * Only two outlines exist; any other shape needs a new constant.
     */
    CIRCLE,
    RECTANGLE
}
