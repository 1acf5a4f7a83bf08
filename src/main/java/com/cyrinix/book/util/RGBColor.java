package com.cyrinix.book.util;

/**
 * A colour from its red, green and blue parts, 0 to 255 each.
 */
public class RGBColor {
    private final int __red;
    private final int __green;
    private final int __blue;

    public RGBColor(int red, int green, int blue) {
        __red = red;
        __green = green;
        __blue = blue;
    }

    /**
     * The colour as an opaque Android colour int.
     */
    public int androidFormat() {
        return 0xff000000 | (__red << 16) | (__green << 8) | __blue;
    }
}
