// Stand-in for BottomBar's BottomBarTab (com.roughike:bottom-bar), written from the app's calls: one
// tab of a BottomBar, declared as a child element of the BottomBar in the layout with an android:id
// and android:text (its title). setBadgeCount shows the count after the title.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BottomBarTab extends TextView {

    private CharSequence title;

    public BottomBarTab(Context context) {
        this(context, null);
    }

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = getText();
        setGravity(Gravity.CENTER);
    }

    /** Shows count after the title; 0 or less removes it. */
    public void setBadgeCount(int count) {
        setText(count > 0 ? title + " (" + count + ")" : title);
    }
}
