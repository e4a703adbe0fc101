package com.obvono.android.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText that draws a fixed prefix (such as a country code) in front of what is typed. The prefix
 * is only drawn: getText() returns the typed part alone.
 */
public class PrefixedEditText extends AppCompatEditText {

    private String prefix = "";
    private int originalLeftPadding = -1;

    public PrefixedEditText(Context context) {
        super(context);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        updatePadding();
        invalidate();
    }

    private void updatePadding() {
        if (originalLeftPadding < 0) {
            originalLeftPadding = getPaddingLeft();
        }
        // The typed text starts after the prefix and one space.
        int prefixWidth = prefix.isEmpty() ? 0 : (int) Math.ceil(getPaint().measureText(prefix + " "));
        setPadding(originalLeftPadding + prefixWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prefix.isEmpty()) {
            int left = (originalLeftPadding < 0 ? getPaddingLeft() : originalLeftPadding) + getScrollX();
            getPaint().setColor(getCurrentTextColor());
            canvas.drawText(prefix, left, getLineBounds(0, null), getPaint());
        }
    }
}
