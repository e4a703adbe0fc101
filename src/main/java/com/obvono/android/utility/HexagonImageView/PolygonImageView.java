/*
 * Clips the view's drawing to a hexagon that fits its padded content area. onSizeChanged
 * recomputes the outline through updatePath, which fills the reused spec and asks
 * RegularPolygonShape for the path. onDraw clips the canvas to that path around the normal image
 * drawing.
 */
package com.obvono.android.utility.HexagonImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its picture clipped to a regular hexagon.
 */
public class PolygonImageView extends AppCompatImageView {

    private static final int VERTICES = 6;

    private final PolygonShape polygonShape = new RegularPolygonShape();
    private final PolygonShapeSpec spec = new PolygonShapeSpec();
    /**
     * Empty until the first size change, after which updatePath replaces it each time the size
     * changes.
     */
    private Path path = new Path();

    public PolygonImageView(Context context) {
        this(context, null);
    }

    public PolygonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    private void updatePath() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        spec.setCenterX(getPaddingLeft() + contentWidth / 2f);
        spec.setCenterY(getPaddingTop() + contentHeight / 2f);
        // The diameter is the smaller content side, so the hexagon fits inside. It is clamped at 0
        // when the padding exceeds the size. For example, 100x80 with 10 px padding on each side
        // gives content 80x60, centre (50, 40) and diameter 60.
        spec.setDiameter(Math.max(0f, Math.min(contentWidth, contentHeight)));
        spec.setNumVertex(VERTICES);
        path = polygonShape.getPolygonPath(spec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Saving and restoring keeps the clip from affecting anything drawn later on the same
        // canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Regular polygon with straight sides, its vertices on the circle of the spec's diameter.
     */
    private static class RegularPolygonShape implements PolygonShape {
        @Override
        public Path getPolygonPath(PolygonShapeSpec s) {
            Path p = new Path();
            // Fewer than three vertices cannot form a polygon, so at least three are used.
            int n = Math.max(3, s.getNumVertex());
            float radius = s.getDiameter() / 2f;
            // Canvas y grows downward, so -90° puts the first vertex at top centre. With n = 6 the
            // step is 60°, giving vertices at -90, -30, 30, 90, 150 and 210 degrees, which is a
            // point-up hexagon.
            double start = Math.toRadians(-90);
            double step = 2 * Math.PI / n;
            for (int i = 0; i < n; i++) {
                double angle = start + i * step;
                float x = (float) (s.getCenterX() + radius * Math.cos(angle));
                float y = (float) (s.getCenterY() + radius * Math.sin(angle));
                if (i == 0) {
                    p.moveTo(x, y);
                } else {
                    p.lineTo(x, y);
                }
            }
            p.close();
            return p;
        }
    }
}
