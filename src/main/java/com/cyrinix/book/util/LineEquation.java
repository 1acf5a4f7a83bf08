package com.cyrinix.book.util;

/**
 * A straight line, kept as a * x + b * y = c so that vertical and horizontal lines need no special
 * case: where a line has no answer the result is an infinity or NaN, never a throw.
 */
public class LineEquation {
    private final float __a;
    private final float __b;
    private final float __c;

    /**
     * The line through p1 and p2.
     */
    public LineEquation(Point p1, Point p2) {
        this(p2.getY() - p1.getY(), p1.getX() - p2.getX(), p1);
    }

    private LineEquation(float a, float b, Point p) {
        __a = a;
        __b = b;
        __c = a * p.getX() + b * p.getY();
    }

    public float getK() {
        return -__a / __b;
    }

    public float getYbyX(float x) {
        return (__c - __a * x) / __b;
    }

    public float getXbyY(float y) {
        return (__c - __b * y) / __a;
    }

    /**
     * The line through p perpendicular to this one.
     */
    public LineEquation getPBLine(Point p) {
        return new LineEquation(-__b, __a, p);
    }

    /**
     * The line through p parallel to this one.
     */
    public LineEquation parallelLine(Point p) {
        return new LineEquation(__a, __b, p);
    }

    /**
     * The point where the two lines meet.
     */
    public Point getCross(LineEquation line) {
        float det = __a * line.__b - line.__a * __b;
        return new Point((__c * line.__b - line.__c * __b) / det, (__a * line.__c - line.__a * __c) / det);
    }
}
