package com.obvono.android.utility.HexagonImageView;

/**
 * Geometry of one regular polygon: its centre, the diameter of the circle through its vertices,
 * the number of sides and the rotation (degrees, clockwise; at 0 a vertex points straight up).
 */
public class PolygonShapeSpec {
    private float centerX;
    private float centerY;
    private float diameter;
    private int numVertex;
    private float rotation;

    public PolygonShapeSpec() {
    }

    public PolygonShapeSpec(float centerX, float centerY, float diameter, int numVertex, float rotation) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.diameter = diameter;
        this.numVertex = numVertex;
        this.rotation = rotation;
    }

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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
