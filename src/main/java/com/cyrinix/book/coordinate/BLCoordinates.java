/*
 * Computes the page-curl geometry for a page whose fold is anchored at the bottom-left corner,
 * then turns it into clip paths, shadow boxes, rotations and flip targets. getCoordinates must run
 * first: it fills the shared DrawPoints with the fold crossings and calls getQuadPoints for the
 * curve points. getAreas and the shadow and rotation methods only read those fields.
 * limitFingerPoint is meant to adjust the finger before getCoordinates runs, and isFlipOrNot and
 * isNearFlipBorder set p.doFlip, which getFlipEndPoint reads to pick where the animation ends.
 */
package com.cyrinix.book.coordinate;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.LineEquation;
import com.cyrinix.book.util.PageAreas;
import com.cyrinix.book.util.Point;
import com.cyrinix.book.util.ShadowObject;

public class BLCoordinates implements Coordinates
{
    @Override
    public void getCoordinates(final DrawPoints p) {
        float iWidth = p.rightBottom.getX();
        float iHeight = p.rightBottom.getY();
        LineEquation pf = new LineEquation (p.leftBottom, p.finger);
        Point mp = new Point((p.leftBottom.getX() + p.finger.getX())/2, (p.leftBottom.getY() + p.finger.getY())/2);
        LineEquation line = pf.getPBLine(mp);
        float x = line.getXbyY(iHeight); //相交的下边界, 也就是下拐点
        p.crossH = new Point(x, iHeight);

        float y = line.getYbyX(0); //求出上方的控制点, 是否在y=0以上
        // A negative y means the fold leaves through the top edge before reaching x = 0. Otherwise
        // all three upper points collapse onto the left-edge crossing (0, y), and later methods
        // tell the cases apart with upVertexLeft.equals(upVertexRight).
        if (y < 0) {
            x = line.getXbyY(0);
            p.upVertexLeft = new Point(x, 0); //得到下拐点在Y=0上的投影, 上角点,与拐点位置一样

            pf = pf.parallelLine(p.leftTop);
            mp = pf.getCross(line);
            float dx = p.leftTop.getX() - mp.getX();
            float dy = p.leftTop.getY() - mp.getY();
            // This is 2·mp − leftTop, so mp is the midpoint of leftTop and upVertex. upVertexRight
            // is then where the line from the finger through upVertex meets y = 0.
            p.upVertex = new Point(p.leftTop.getX() - 2 * dx, p.leftTop.getY() - 2 * dy);
            pf = new LineEquation(p.finger, p.upVertex);
            x = pf.getXbyY(0);
            p.upVertexRight = new Point(x, 0);
        }
        else {
            p.upVertex = new Point(0, y);
            p.upVertexLeft = new Point(0, y);
            p.upVertexRight = new Point(0, y);
        }

        // Only when the finger is dragged past the right edge are the two crossings with x =
        // iWidth computed. getAreas routes the back outline through them and treats both being
        // null as the in-page case.
        if (p.finger.getX() > iWidth) {
            pf = new LineEquation(p.finger, p.upVertexRight);
            y = pf.getYbyX(iWidth);
            p.downVertexUp = new Point(iWidth, y);

            pf = new LineEquation(p.finger, p.crossH);
            y = pf.getYbyX(iWidth);
            p.downVertexDown = new Point(iWidth, y);
        }
        else {
            p.downVertexUp = null;
            p.downVertexDown = null;
        }

        getQuadPoints(p);
    }

    /**
     * Derives the curve end points and quad control points. It must run after getCoordinates,
     * since it reads crossH, upVertex, upVertexLeft and upVertexRight.
     */
    private void getQuadPoints(final DrawPoints p) {
        float iHeight = p.rightBottom.getY();

        p.downLine = new Point((p.finger.getX() + p.crossH.getX()) /2f, (p.finger.getY() + p.crossH.getY()) /2f);
        p.upLine = new Point((p.finger.getX() + p.upVertex.getX()) /2f, (p.finger.getY() + p.upVertex.getY()) /2f); //逐渐收水的点
        LineEquation line = new LineEquation(p.upLine, p.downLine);
        float x = line.getXbyY(iHeight);
        p.downBorder = new Point(x, iHeight);
        // This averages crossH with the midpoint of downLine and downBorder. For example, downLine
        // (200, 700), downBorder (100, 800) and crossH (150, 800) give (150, 750), then (150,
        // 775).
        p.downCenter = new Point(((p.downLine.getX() + p.downBorder.getX()) / 2f + p.crossH.getX()) / 2f,
                ((p.downLine.getY() + p.downBorder.getY()) / 2f + p.crossH.getY()) / 2f);

        if (p.upVertexLeft.equals(p.upVertexRight)) {
            float y = line.getYbyX(0);
            // The clamp keeps upBorder on or below the top edge.
            p.upBorder = new Point(0, Math.max(0, y));
        }
        else {
            // upLine is changed in place to the midpoint of upVertex and upVertexLeft. getAreas
            // later draws from this moved point, not from the finger midpoint.
            p.upLine.setX((p.upVertex.getX() + p.upVertexLeft.getX()) / 2f);
            p.upLine.setY((p.upVertex.getY() + p.upVertexLeft.getY()) / 2f);
            LineEquation upLine = line.parallelLine(p.upLine);
            x = upLine.getXbyY(0);
            p.upBorder = new Point(x, 0);
        }
        p.upCenter = new Point(((p.upLine.getX() + p.upBorder.getX()) / 2f + p.upVertexLeft.getX()) / 2f,
                ((p.upLine.getY() + p.upBorder.getY()) / 2f + p.upVertexLeft.getY()) / 2f);
    }

    @Override
    public void limitFingerPoint(final DrawPoints p) {
        float iWidth = p.rightBottom.getX();
        float iHeight = p.rightBottom.getY();
        // The finger is kept at x ≥ 1 and y ≤ iHeight − 1 before the search.
        p.finger.setX(Math.max(1, p.finger.getX()));
        p.finger.setY(Math.min(iHeight - 1, p.finger.getY()));

        // Pre-decrementing makes the loop's first pass test the clamped y itself. Each further
        // pass moves the finger down 1 px until the line built at the 3/4 point meets the bottom
        // edge at x ≤ iWidth, or y reaches iHeight − 1.
        p.finger.setY(p.finger.getY() - 1);
        do {
            p.finger.setY(p.finger.getY() + 1);
            LineEquation pf = new LineEquation(p.leftBottom, p.finger);
            Point mp = new Point((p.leftBottom.getX() + p.finger.getX() * 3)/4, (p.leftBottom.getY() + p.finger.getY() * 3)/4);
            LineEquation line = pf.getPBLine(mp);
            float x = line.getXbyY(iHeight);

            if (!(x > iWidth && p.finger.getY() < iHeight - 1)) {
                break;
            }
        } while (true);
    }

    @Override
    public PageAreas getAreas(final DrawPoints p) {
        PageAreas areas = new PageAreas();

        // Without a top-edge crossing, the next page's visible area ends at upBorder. Otherwise it
        // runs up to leftTop.
        if (p.upVertexLeft.equals(p.upVertexRight)) {
            areas.nextPath = new Path();
            areas.nextPath.moveTo(p.leftBottom.getX(), p.leftBottom.getY());
            areas.nextPath.lineTo(p.downBorder.getX(), p.downBorder.getY());
            areas.nextPath.lineTo(p.downCenter.getX(), p.downCenter.getY());
            areas.nextPath.lineTo(p.upCenter.getX(), p.upCenter.getY());
            areas.nextPath.lineTo(p.upBorder.getX(), p.upBorder.getY());
            areas.nextPath.close();
        }
        else {
            areas.nextPath = new Path();
            areas.nextPath.moveTo(p.leftBottom.getX(), p.leftBottom.getY());
            areas.nextPath.lineTo(p.downBorder.getX(), p.downBorder.getY());
            areas.nextPath.lineTo(p.downCenter.getX(), p.downCenter.getY());
            areas.nextPath.lineTo(p.upCenter.getX(), p.upCenter.getY());
            areas.nextPath.lineTo(p.leftTop.getX(), p.leftTop.getY());
            areas.nextPath.close();
        }

        areas.backPath = new Path();
        areas.backPath.moveTo(p.downBorder.getX(), p.downBorder.getY());
        // The back outline begins with a quadratic curve from downBorder to downLine, bending
        // toward crossH.
        areas.backPath.quadTo(p.crossH.getX(), p.crossH.getY(), p.downLine.getX(), p.downLine.getY());
        if (p.downVertexUp == null && p.downVertexDown == null) {
            areas.backPath.lineTo(p.finger.getX(), p.finger.getY());
        }
        else {
            areas.backPath.lineTo(p.downVertexDown.getX(), p.downVertexDown.getY());
            areas.backPath.lineTo(p.downVertexUp.getX(), p.downVertexUp.getY());
        }
        if (p.upVertexLeft.equals(p.upVertexRight)) {
            areas.backPath.lineTo(p.upLine.getX(), p.upLine.getY());
            areas.backPath.quadTo(p.upVertexLeft.getX(), p.upVertexLeft.getY(), p.upBorder.getX(), p.upBorder.getY());
            areas.backPath.lineTo(p.leftBottom.getX(), p.leftBottom.getY());
        }
        else {
            areas.backPath.lineTo(p.upVertexRight.getX(), p.upVertexRight.getY());
            areas.backPath.lineTo(p.leftTop.getX(), p.leftTop.getY());
            areas.backPath.lineTo(p.leftBottom.getX(), p.leftBottom.getY());
        }

        areas.backPath.close();
        return areas;
    }

    @Override
    public float getBackPageRotation(final DrawPoints p) {
        LineEquation line = new LineEquation(p.finger, p.crossH);
        // atan gives an angle in (−90°, 90°). Non-negative values are shifted by −180, so the
        // result lies in (−180°, 0°); a slope of 1 gives 45 and returns −135.
        float angle = (float) (Math.atan(line.getK()) * 180 / Math.PI);
        if (angle < 0) {
            return angle;
        }
        return angle - 180;
    }

    @Override
    public Point getBackPagePoint(final DrawPoints p) {
        // This is the finger's offset from the bottom-right corner. A finger at (300, 700) with
        // rightBottom (480, 800) gives (−180, −100).
        float x = p.finger.getX() - p.rightBottom.getX();
        float y = p.finger.getY() - p.rightBottom.getY();
        return new Point(x, y);
    }

    private float getShadowRotation(final DrawPoints p) {
        LineEquation pf = new LineEquation(p.leftBottom, p.finger);
        return (float) (Math.atan(pf.getK()) * 180 / Math.PI);
    }

    /**
     * Returns the Euclidean length of the vector (iWidth, iHeight).
     */
    private float getSegmentLength(float iWidth, float iHeight) {
        return (float) Math.sqrt(iWidth * iWidth + iHeight * iHeight);
    }

    //返回背面阴影位置,角度
    @Override
    public ShadowObject getBackPageShadowObject(final DrawPoints p) {
        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        
        float dx = Math.abs(p.finger.getX() - p.crossH.getX());
        float dy = Math.abs(p.finger.getY() - p.crossH.getY());
        float f = getSegmentLength(dx, dy);
        // The pivot lies left of the finger by the finger-to-crossH distance. Adding 0.5f before
        // each int cast rounds non-negative values; negative values are truncated toward zero.
        object.rotatePoint = new Point(p.finger.getX() - f, p.finger.getY());

        // The width is shadowWidthPercent of rightTop.x, and the page diagonal serves as height.
        // The box spans from finger.y − diagonal down to twice the pivot's y, and extends
        // FLIP_BORDER_LEN past the gradient width on the right.
        int iWidth = (int)((p.rightTop.getX() * shadowWidthPercent/100) + 0.5f);
        int iHeight = (int) getSegmentLength(p.rightBottom.getX(), p.rightBottom.getY());
        int left = (int)(object.rotatePoint.getX() + 0.5f);
        int top = (int)(p.finger.getY() - iHeight + 0.5f);
        int right = (int)(object.rotatePoint.getX() + iWidth + 0.5f) + FLIP_BORDER_LEN;
        int bottom = (int)(object.rotatePoint.getY() * 2 + 0.5f);
        object.bounds = new Rect(left, top, right, bottom);
        object.drawable.setBounds(object.bounds);

        object.angle = -getShadowRotation(p);
        return object;
    }

    //返回下一页阴影位置, 角度
    @Override
    public ShadowObject getNextPageShadowObject(final DrawPoints p) {
        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, nextColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // x is where the downBorder–upBorder line meets the bottom edge. The box runs horizontally
        // from crossH.x to that x and rises one page diagonal above it, with rotation about (x,
        // y).
        LineEquation line = new LineEquation(p.downBorder, p.upBorder);
        float y = p.rightBottom.getY();
        float x = line.getXbyY(y);

        int iHeight = (int) getSegmentLength(p.rightBottom.getX(), p.rightBottom.getY());
        int left = (int)(p.crossH.getX() + 0.5f);
        int top = (int)(p.crossH.getY() - iHeight + 0.5f);
        int right = (int)(x + 0.5f);
        int bottom = (int)(y + 0.5f);
        object.bounds = new Rect(left, top, right, bottom);
        object.drawable.setBounds(object.bounds);

        object.angle = getShadowRotation(p);
        object.rotatePoint = new Point(x, y);
        return object;
    }

    @Override
    public Point getFlipEndPoint(final DrawPoints p) {
        float startX = p.rightBottom.getX();
        // When doFlip is true the animation targets (2·width, height), otherwise (0, height).
        return p.doFlip ? new Point(startX * 2, p.rightBottom.getY()) : new Point(0, p.rightBottom.getY());
    }

    @Override
    public void isFlipOrNot(final DrawPoints p, float x, float y) {
        // The first sample after lastPoint is cleared always flips. Later samples flip unless x
        // has dropped more than PRE_POINT_LEN below the previous x. The point is recorded only
        // after the comparison.
        if (p.lastPoint == null) {
            p.doFlip = true;
        }
        else {
            if (x + PRE_POINT_LEN >= p.lastPoint.getX()) {
                p.doFlip = true;
            } else {
                p.doFlip = false;
            }
        }
        p.setLastPoint(x, y);
    }

    @Override
    public boolean isNearFlipBorder(final DrawPoints p, float x, float y) {
        // A touch within FLIP_BORDER_LEN of the right edge forces a flip. Otherwise doFlip is left
        // unchanged.
        if (x > p.rightBottom.getX() - FLIP_BORDER_LEN) {
            p.doFlip = true;
            return true;
        }
        return false;
    }
}
