package com.obvono.android.utility.guide_view.shape;

/**
 * The {@code Focus} enum is used to define the level of focus that should be applied to a shape in the GuideView library.
 * The enum contains three possible values: {@code MINIMUM}, {@code NORMAL}, and {@code ALL}. The {@code MINIMUM} value sets the minimum level of focus,
 * the {@code NORMAL} value sets the normal level of focus, and the {@code ALL} value sets the maximum
 * level of focus.
 */
public enum Focus {
    /**
     * Declared in rising order of focus, so ordinal() also rises from MINIMUM to ALL.
     */
    MINIMUM,
    NORMAL,
    ALL
}
