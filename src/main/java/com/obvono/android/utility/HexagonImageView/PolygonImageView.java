package com.obvono.android.utility.HexagonImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.obvono.android.R;

/**
 * ImageView that shows its picture clipped to a regular polygon (a hexagon unless the layout says
 * otherwise), with an optional border along the outline.
 * Layout attributes: poly_vertices, poly_rotation_angle, poly_border, poly_border_width,
 * poly_border_color.
 */
public class PolygonImageView extends AppCompatImageView {

    private static final int DEFAULT_VERTICES = 6;

    private int numVertices = DEFAULT_VERTICES;
    private float rotationAngle = 0f;
    private boolean hasBorder = false;
    private float borderWidth = 0f;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final PolygonShape polygonShape = new RegularPolygonShape();
    private final PolygonShapeSpec spec = new PolygonShapeSpec();
    private Path path = new Path();

    public PolygonImageView(Context context) {
        this(context, null);
    }

    public PolygonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setColor(Color.WHITE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PolygonImageView, defStyleAttr, 0);
            try {
                numVertices = Math.max(3, a.getInteger(R.styleable.PolygonImageView_poly_vertices, DEFAULT_VERTICES));
                rotationAngle = a.getFloat(R.styleable.PolygonImageView_poly_rotation_angle, 0f);
                hasBorder = a.getBoolean(R.styleable.PolygonImageView_poly_border, false);
                borderWidth = a.getDimension(R.styleable.PolygonImageView_poly_border_width, 0f);
                borderPaint.setColor(a.getColor(R.styleable.PolygonImageView_poly_border_color, Color.WHITE));
            } finally {
                a.recycle();
            }
        }
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    private void updatePath() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float inset = hasBorder ? borderWidth / 2f : 0f;
        spec.setCenterX(getPaddingLeft() + contentWidth / 2f);
        spec.setCenterY(getPaddingTop() + contentHeight / 2f);
        spec.setDiameter(Math.max(0f, Math.min(contentWidth, contentHeight) - 2 * inset));
        spec.setNumVertex(numVertices);
        spec.setRotation(rotationAngle);
        path = polygonShape.getPolygonPath(spec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (hasBorder && borderWidth > 0) {
            canvas.drawPath(path, borderPaint);
        }
    }

    /**
     * Regular polygon with straight sides, its vertices on the circle of the spec's diameter.
     */
    private static class RegularPolygonShape implements PolygonShape {
        @Override
        public Path getPolygonPath(PolygonShapeSpec s) {
            Path p = new Path();
            int n = Math.max(3, s.getNumVertex());
            float radius = s.getDiameter() / 2f;
            double start = Math.toRadians(s.getRotation() - 90);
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
