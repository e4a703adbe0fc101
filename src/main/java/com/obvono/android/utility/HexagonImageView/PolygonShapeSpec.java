package com.obvono.android.utility.HexagonImageView;

/**
 * Geometry of one regular polygon: its centre, the diameter of the circle through its vertices
 * and the number of sides.
 */
public class PolygonShapeSpec {
    private float centerX;
    private float centerY;
    private float diameter;
    private int numVertex;

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getDiameter() {
        return diameter;
    }

    public void setDiameter(float diameter) {
        this.diameter = diameter;
    }

    public int getNumVertex() {
        return numVertex;
    }

    public void setNumVertex(int numVertex) {
        this.numVertex = numVertex;
    }
}
