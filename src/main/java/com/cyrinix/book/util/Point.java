/*
 * A mutable float point whose equals compares both coordinates with ==, with a hashCode built from
 * their bit patterns.
 */
package com.cyrinix.book.util;

/**
 * A point on the page; two points are equal when their coordinates are.
 */
public class Point {
    private float __x;
    private float __y;

    public Point(float x, float y) {
        __x = x;
        __y = y;
    }

    public float getX() {
        return __x;
    }

    public float getY() {
        return __y;
    }

    /**
     * Changing x or y changes hashCode, so a point must not be changed while it is a key in a
     * hash-based collection.
     */
    public void setX(float x) {
        __x = x;
    }

    public void setY(float y) {
        __y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point)) {
            return false;
        }
        Point p = (Point) o;
        return __x == p.__x && __y == p.__y;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(__x) * 31 + Float.floatToIntBits(__y);
    }
}
