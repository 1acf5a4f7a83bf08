/*
 * Holds the mutable points used to draw a page-turn effect on a surface of the given width and
 * height. The constructor fixes the four corners, while the finger, vertex, border, line, center
 * and crossing points start null and are filled in elsewhere. The move methods shift the finger by
 * offsets and do nothing until it exists, and setLastPoint reuses one Point object. log() prints
 * the points and expects several of them to be set already.
 */
package com.cyrinix.book.util;

import android.util.Log;

public class DrawPoints {
    public boolean doFlip;
    public Point lastPoint;
    public Point finger;
    /**
     * The corners are fixed at construction, so rightBottom holds (width, height), which log()
     * prints as the surface size.
     */
    public Point leftTop = new Point(0.0f, 0.0f);
    public Point leftBottom;
    public Point rightTop;
    public Point rightBottom;
    public Point upVertex;
    public Point upVertexLeft;
    public Point upVertexRight;
    public Point downVertexUp;
    public Point downVertexDown;
    public Point downBorder;
    public Point downLine;
    public Point downCenter;
    public Point upBorder;
    public Point upLine;
    public Point upCenter;
    public Point crossH;

    public DrawPoints(int width, int height) {
        leftBottom = new Point(0.0f, height);
        rightTop = new Point(width, 0.0f);
        rightBottom = new Point(width, height);

        finger = null;
        upVertex = null;
        upVertexLeft = null;
        upVertexRight = null;
        downVertexUp = null;
        downVertexDown = null;

        crossH = null;

        downBorder = null;
        downLine = null;
        downCenter = null;

        upBorder = null;
        upLine = null;
        upCenter = null;
    }

    /**
     * Shifts the finger by one unit; this does nothing while no finger point has been set.
     */
    public void moveFingerLeft() {
        if (finger != null) {
            finger.setX(finger.getX() - 1.0f);
        }
    }

    public void moveFingerRight() {
        if (finger != null) {
            finger.setX(finger.getX() + 1.0f);
        }
    }

    /**
     * x and y are offsets added to the current finger position, not an absolute position.
     */
    public void moveFinger(float x, float y) {
        if (finger != null) {
            finger.setX(finger.getX() + x);
            finger.setY(finger.getY() + y);
        }
    }

    /**
     * Updates the existing Point in place after the first call, so any other holder of this
     * reference sees the new position.
     */
    public void setLastPoint(float x, float y) {
        if (lastPoint == null) {
            lastPoint = new Point(x, y);
        } else {
            lastPoint.setX(x);
            lastPoint.setY(y);
        }
    }

    /**
     * finger, crossH, upVertexRight and upVertexLeft must be non-null before calling this. The
     * border, line and center entries are printed under the downVertexDown check, so they must be
     * set whenever downVertexDown is.
     */
    public void log() {
        Log.i(null, "width:" + Float.toString(rightBottom.getX()));
        Log.i(null, "height:" + Float.toString(rightBottom.getY()));
        Log.i(null, "finger:" + Float.toString(finger.getX()) + ","
                + Float.toString(finger.getY()));
        Log.i(null, "crossH:" + Float.toString(crossH.getX()) + ","
                + Float.toString(crossH.getY()));
        Log.i(null, "upVertexRight:" + Float.toString(upVertexRight.getX())
                + "," + Float.toString(upVertexRight.getY()));
        Log.i(null, "upVertexLeft:" + Float.toString(upVertexLeft.getX()) + ","
                + Float.toString(upVertexLeft.getY()));

        if (downVertexUp != null)
            Log.i(null, "downVertexUp:" + Float.toString(downVertexUp.getX())
                    + "," + Float.toString(downVertexUp.getY()));
        if (downVertexDown != null)
            Log.i(null, "downVertexDown:" + Float.toString(downVertexDown.getX())
                    + "," + Float.toString(downVertexDown.getY()));

        if (downVertexDown != null)
            Log.i(null, "downBorder:" + Float.toString(downBorder.getX()) + ","
                    + Float.toString(downBorder.getY()));
        if (downVertexDown != null)
            Log.i(null, "downLine:" + Float.toString(downLine.getX()) + ","
                    + Float.toString(downLine.getY()));
        if (downVertexDown != null)
            Log.i(null, "downCenter:" + Float.toString(downCenter.getX()) + ","
                    + Float.toString(downCenter.getY()));

        if (downVertexDown != null)
            Log.i(null, "upBorder:" + Float.toString(upBorder.getX()) + ","
                    + Float.toString(upBorder.getY()));
        if (downVertexDown != null)
            Log.i(null, "upLine:" + Float.toString(upLine.getX()) + ","
                    + Float.toString(upLine.getY()));
        if (downVertexDown != null)
            Log.i(null, "upCenter:" + Float.toString(upCenter.getX()) + ","
                    + Float.toString(upCenter.getY()));
    }

}
