// Stand-in for BottomBar's BottomBar (com.roughike:bottom-bar), written from the app's calls: a
// horizontal row of BottomBarTab children (declared inside it in the layout). It can set the tabs'
// title typeface, select a tab by position and find a tab by its id.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabTitleTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomBarTab) {
                ((BottomBarTab) getChildAt(i)).setTypeface(typeface);
            }
        }
    }

    /** Marks the tab at position (counting tabs only) as selected and the others as not. */
    public void selectTabAtPosition(int position, boolean animate) {
        int tabIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarTab) {
                child.setSelected(tabIndex == position);
                tabIndex++;
            }
        }
    }

    /** The tab with this id, or null if there is none. */
    public BottomBarTab getTabWithId(int id) {
        View tab = findViewById(id);
        return tab instanceof BottomBarTab ? (BottomBarTab) tab : null;
    }
}
