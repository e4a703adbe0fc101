/*
 * Bundles one vector drawing as an enum constant: four path strings, each drawn in the color at
 * the same array index, plus the width and height of the space the path coordinates are given in.
 */
package com.obvono.android.utility;

public enum SVG {
    LILHIVE(
            new String[] {     // glyphs
                    "M155,295.9L155,295.9c63.2,0 114.9,-51.7 114.9,-114.9v-58c0,-4.4 -3.5,-7.9 -7.9,-7.9H154.4",
                    "M107.4,64.9m-27.8,0a27.8,27.8 0,1 1,55.6 0a27.8,27.8 0,1 1,-55.6 0",
                    "M202.6,64.9m-27.8,0a27.8,27.8 0,1 1,55.6 0a27.8,27.8 0,1 1,-55.6 0",
                    "M156.3,115.1H48.1c-4.4,0 -7.9,3.5 -7.9,7.9v58.1c0,63.2 51.7,114.9 114.9,114.9l0,0"
            },
            new int[] {      // colors
                    0xfffd8c13,
                    0xff6d6d6d,
                    0xff6d6d6d,
                    0xfffdad13
            },
            310.0f, 333.0f           // SVG width and SVG height
    );

    /**
     * Index i here pairs with colors[i], so both arrays must keep the same length and order.
     */
    public final String[] glyphs;
    /**
     * The fields are final but the arrays are not, so their elements can still be changed by any
     * caller.
     */
    public final int[] colors;
    public final float width;
    public final float height;

    SVG(String[] glyphs, int[] colors, float width, float height) {
        this.glyphs = glyphs;
        this.colors = colors;
        this.width = width;
        this.height = height;
    }
}
