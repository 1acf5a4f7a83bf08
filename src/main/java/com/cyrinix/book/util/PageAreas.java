package com.cyrinix.book.util;

import android.graphics.Path;

/**
 * The outlines of a flip: the part of the next page uncovered, and the folded back of the page.
 */
public class PageAreas {
    public Path nextPath;
    public Path backPath;
}
