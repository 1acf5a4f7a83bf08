package com.cyrinix.book.util;

/**
 * What the page view draws: the still page, or a flip from one of the four corners.
 */
public enum DrawState {
    DRAW_STATIC, DRAW_LEFT_TOP, DRAW_LEFT_BOTTOM, DRAW_RIGHT_TOP, DRAW_RIGHT_BOTTOM
}
