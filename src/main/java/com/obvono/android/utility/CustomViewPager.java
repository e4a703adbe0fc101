/*
 * A ViewPager subclass that adds no behaviour; its two constructors pass straight through, and the
 * AttributeSet one is the one used when it is inflated from layout XML.
 */
package com.obvono.android.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the slideshow's pictures (fragment_image_slider).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
