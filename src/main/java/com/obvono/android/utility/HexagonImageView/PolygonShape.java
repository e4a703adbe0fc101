package com.obvono.android.utility.HexagonImageView;

import android.graphics.Path;

/**
 * Interface that declares the required behavior of each polygon shape.
 */
public interface PolygonShape {
    /**
     * Method to create and styles the shape that will be returned.
     * @param polygonShapeSpec sides and rotation parameter to apply to the shape.
     */
    Path getPolygonPath(PolygonShapeSpec polygonShapeSpec);
}
