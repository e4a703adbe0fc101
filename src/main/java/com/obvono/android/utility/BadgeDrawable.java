/*
 * Draws a filled red circle with the count in bold white text centred on it. setCount stores the
 * text, decides once whether anything will be drawn, and invalidates so that draw runs again. draw
 * reads that flag and the current bounds. Alpha and the colour filter are applied to both paints.
 */
package com.obvono.android.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Count badge drawn in the top right corner of an icon (the icon's badge layer). Nothing is drawn
 * for an empty count or "0".
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();
    private String count = "";
    private boolean willDraw;

    public BadgeDrawable(Context context) {
        // The text is 11 scaled pixels, so it follows the user's font size setting.
        float textSize = 11 * context.getResources().getDisplayMetrics().scaledDensity;

        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        this.count = count == null ? "" : count;
        // A count of " 0 " trims to "0" and is hidden, while "00" is still drawn.
        willDraw = !this.count.isEmpty() && !"0".equals(this.count.trim());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The badge circle sits in the top right corner, its diameter half of the icon.
        float radius = ((Math.max(width, height) / 2)) / 2;
        // The centre is moved 1 px right and 1 px up. For bounds 0..48 square, the radius is
        // 48/2/2 = 12 and the centre is (37, 11).
        float centerX = bounds.right - radius + 1;
        float centerY = bounds.top + radius - 1;
        // A count of three or more characters gets a circle 2 px wider in radius. On a 48 px icon,
        // "99" gets radius 14 and "100" gets radius 16.
        if (count.length() <= 2) {
            canvas.drawCircle(centerX, centerY, radius + 2, badgePaint);
        } else {
            canvas.drawCircle(centerX, centerY, radius + 4, badgePaint);
        }

        textPaint.getTextBounds(count, 0, count.length(), textRect);
        float textHeight = textRect.bottom - textRect.top;
        // drawText takes a baseline, so adding half the glyph height puts the text's vertical
        // middle near centerY.
        float textY = centerY + (textHeight / 2f);
        canvas.drawText(count, centerX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the corner is painted and the rest stays transparent, so the drawable reports
        // itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
