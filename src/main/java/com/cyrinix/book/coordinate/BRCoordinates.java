/*
 * Mirrors the bottom-left variant for a fold anchored at the bottom-right corner, with the page's
 * right edge x = iWidth standing in for x = 0. getCoordinates fills the shared DrawPoints,
 * including the curve points from getQuadPoints, and the path, shadow and rotation methods read
 * them afterward. limitFingerPoint clamps the finger from the left side. isFlipOrNot and
 * isNearFlipBorder set p.doFlip for getFlipEndPoint, which sends flipped pages to the left of the
 * page.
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

public class BRCoordinates implements Coordinates
{
    @Override
    public void getCoordinates(final DrawPoints p) {
        float iWidth = p.rightBottom.getX();
        float iHeight = p.rightBottom.getY();
        LineEquation pf = new LineEquation(p.rightBottom, p.finger);
        Point mp = new Point((p.rightBottom.getX() + p.finger.getX()) / 2, (p.rightBottom.getY() + p.finger.getY()) / 2);
        LineEquation line = pf.getPBLine(mp);
        float x = line.getXbyY(iHeight);
        p.crossH = new Point(x, iHeight);

        float y = line.getYbyX(iWidth);
        // When the fold meets x = iWidth above the top, upVertex becomes the mirror of rightTop
        // through the crossing mp (2·mp − rightTop). upVertexLeft is where the line from the
        // finger through upVertex meets y = 0.
        if (y < 0) {// 上拐点在y=0之上的
            x = line.getXbyY(0);
            p.upVertexRight = new Point(x, 0);

            pf = pf.parallelLine(p.rightTop);
            mp = pf.getCross(line);
            float dx = p.rightTop.getX() - mp.getX();
            float dy = p.rightTop.getY() - mp.getY();
            p.upVertex = new Point(p.rightTop.getX() - 2 * dx, p.rightTop.getY() - 2 * dy);
            pf = new LineEquation(p.finger, p.upVertex);
            x = pf.getXbyY(0);
            p.upVertexLeft = new Point(x, 0);
        }
        else {
            // All three upper points share the right-edge crossing. getQuadPoints and getAreas
            // test upVertexLeft.equals(upVertexRight) to pick this case.
            p.upVertex = new Point(iWidth, y);
            p.upVertexLeft = new Point(iWidth, y);
            p.upVertexRight = new Point(iWidth, y);
        }

        // A finger left of x = 0 yields two crossings with the left edge. These are null
        // otherwise, and getAreas checks for both being null.
        if (p.finger.getX() < 0) {
            pf = new LineEquation(p.finger, p.upVertexLeft);
            y = pf.getYbyX(0);
            p.downVertexUp = new Point(0, y);

            pf = new LineEquation(p.finger, p.crossH);
            y = pf.getYbyX(0);
            p.downVertexDown = new Point(0, y);
        }
        else {
            p.downVertexUp = null;
            p.downVertexDown = null;
        }

        getQuadPoints(p);
    }

    /**
     * Must follow getCoordinates, since it reads crossH and the three upper vertices.
     */
    private void getQuadPoints(final DrawPoints p) {
        float iWidth = p.rightBottom.getX();
        float iHeight = p.rightBottom.getY();

        p.downLine = new Point((p.finger.getX() + p.crossH.getX()) / 2f, (p.finger.getY() + p.crossH.getY()) / 2f);
        p.upLine = new Point((p.finger.getX() + p.upVertex.getX()) / 2f, (p.finger.getY() + p.upVertex.getY()) / 2f);
        LineEquation line = new LineEquation(p.upLine, p.downLine);
        float x = line.getXbyY(iHeight);
        p.downBorder = new Point(x, iHeight);
        // This is the average of crossH and the downLine–downBorder midpoint. For example,
        // downLine (280, 700), downBorder (380, 800) and crossH (330, 800) give (330, 750), then
        // (330, 775).
        p.downCenter = new Point(((p.downLine.getX() + p.downBorder.getX()) / 2f + p.crossH.getX()) / 2f,
                ((p.downLine.getY() + p.downBorder.getY()) / 2f + p.crossH.getY()) / 2f);

        if (p.upVertexLeft.equals(p.upVertexRight)) {
            float y = line.getYbyX(iWidth);
            // Clamping to 0 keeps upBorder from rising above the top edge.
            p.upBorder = new Point(iWidth, Math.max(0, y));
        }
        else {
            // upLine is overwritten in place with the midpoint of upVertex and upVertexRight.
            // getAreas draws from this moved point.
            p.upLine.setX((p.upVertex.getX() + p.upVertexRight.getX()) / 2f);
            p.upLine.setY((p.upVertex.getY() + p.upVertexRight.getY()) / 2f);
            LineEquation upLine = line.parallelLine(p.upLine);
            x = upLine.getXbyY(0);
            p.upBorder = new Point(x, 0);
        }
        p.upCenter = new Point(((p.upLine.getX() + p.upBorder.getX()) / 2f + p.upVertexRight.getX()) / 2f,
                ((p.upLine.getY() + p.upBorder.getY()) / 2f + p.upVertexRight.getY()) / 2f);
    }

    @Override
    public PageAreas getAreas(final DrawPoints p) {
        PageAreas areas = new PageAreas();

        // In the collapsed case the next-page polygon closes at upBorder. Otherwise it closes
        // through rightTop.
        if (p.upVertexLeft.equals(p.upVertexRight)) {
            areas.nextPath = new Path();
            areas.nextPath.moveTo(p.rightBottom.getX(), p.rightBottom.getY());
            areas.nextPath.lineTo(p.downBorder.getX(), p.downBorder.getY());
            areas.nextPath.lineTo(p.downCenter.getX(), p.downCenter.getY());
            areas.nextPath.lineTo(p.upCenter.getX(), p.upCenter.getY());
            areas.nextPath.lineTo(p.upBorder.getX(), p.upBorder.getY());
            areas.nextPath.close();
        }
        else {
            areas.nextPath = new Path();
            areas.nextPath.moveTo(p.rightBottom.getX(), p.rightBottom.getY());
            areas.nextPath.lineTo(p.downBorder.getX(), p.downBorder.getY());
            areas.nextPath.lineTo(p.downCenter.getX(), p.downCenter.getY());
            areas.nextPath.lineTo(p.upCenter.getX(), p.upCenter.getY());
            areas.nextPath.lineTo(p.rightTop.getX(), p.rightTop.getY());
            areas.nextPath.close();
        }

        areas.backPath = new Path();
        areas.backPath.moveTo(p.downBorder.getX(), p.downBorder.getY());
        areas.backPath.quadTo(p.crossH.getX(), p.crossH.getY(), p.downLine.getX(), p.downLine.getY());
        // Both vertices being null means the finger stayed inside the page, so the outline passes
        // through the finger itself.
        if (p.downVertexUp == null && p.downVertexDown == null) {
            areas.backPath.lineTo(p.finger.getX(), p.finger.getY());
        }
        else {
            areas.backPath.lineTo(p.downVertexDown.getX(), p.downVertexDown.getY());
            areas.backPath.lineTo(p.downVertexUp.getX(), p.downVertexUp.getY());
        }
        if (p.upVertexLeft.equals(p.upVertexRight)) {
            areas.backPath.lineTo(p.upLine.getX(), p.upLine.getY());
            areas.backPath.quadTo(p.upVertexRight.getX(), p.upVertexRight.getY(), p.upBorder.getX(), p.upBorder.getY());
            areas.backPath.lineTo(p.rightBottom.getX(), p.rightBottom.getY());
        }
        else {
            areas.backPath.lineTo(p.upVertexLeft.getX(), p.upVertexLeft.getY());
            areas.backPath.lineTo(p.rightTop.getX(), p.rightTop.getY());
            areas.backPath.lineTo(p.rightBottom.getX(), p.rightBottom.getY());
        }
        areas.backPath.close();

        return areas;
    }

    @Override
    public void limitFingerPoint(final DrawPoints p) {
        float iWidth = p.rightBottom.getX();
        float iHeight = p.rightBottom.getY();
        // Clamps the finger to x ≤ iWidth − 1 and y ≤ iHeight − 1.
        p.finger.setX(Math.min(iWidth - 1, p.finger.getX()));
        p.finger.setY(Math.min(iHeight - 1, p.finger.getY()));

        // Undoing one step lets the first pass test the clamped y. The loop then lowers the finger
        // 1 px at a time while the line at the 3/4 point meets the bottom edge left of x = 0 and y
        // is still below iHeight − 1.
        p.finger.setY(p.finger.getY() - 1);
        do {
            p.finger.setY(p.finger.getY() + 1);
            LineEquation pf = new LineEquation(p.rightBottom, p.finger);
            Point mp = new Point((p.rightBottom.getX() + p.finger.getX() * 3)/4, (p.rightBottom.getY() + p.finger.getY() * 3)/4);
            LineEquation line = pf.getPBLine(mp);
            float x = line.getXbyY(iHeight);
            if (!(x < 0 && p.finger.getY() < iHeight - 1)) {
                break;
            }
        } while (true);
    }

    @Override
    public float getBackPageRotation(final DrawPoints p) {
        LineEquation line = new LineEquation(p.finger, p.crossH);
        float angle = (float) (Math.atan(line.getK()) * 180 / Math.PI);
        // atan lies in (−90°, 90°). Positive angles are kept and the rest get +180, giving (0°,
        // 180°]; a slope of 0 returns 180.
        return angle > 0 ? angle : 180 + angle;
    }

    @Override
    public Point getBackPagePoint(final DrawPoints p) {
        // A finger at (300, 700) with rightBottom (480, 800) gives the offset (−180, −100).
        float x = p.finger.getX() - p.rightBottom.getX();
        float y = p.finger.getY() - p.rightBottom.getY();
        return new Point(x, y);
    }

    private float getShadowRotation(final DrawPoints p) {
        LineEquation pf = new LineEquation(p.rightBottom, p.finger);
        return (float) (Math.atan(pf.getK()) * 180 / Math.PI);
    }

    private float getSegmentLength(float iWidth, float iHeight) {
        return (float) Math.sqrt(iWidth * iWidth + iHeight * iHeight);
    }

    @Override
    public ShadowObject getBackPageShadowObject(final DrawPoints p) {
        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        float dx = Math.abs(p.finger.getX() - p.crossH.getX());
        float dy = Math.abs(p.finger.getY() - p.crossH.getY());
        float f = getSegmentLength(dx, dy);
        // The pivot sits right of the finger by the finger-to-crossH distance. The box ends
        // FLIP_BORDER_LEN past the pivot and starts the gradient width before it.
        object.rotatePoint = new Point(p.finger.getX() + f, p.finger.getY());

        // The shadow width is shadowWidthPercent of rightTop.x, rounded. The height reaches one
        // page diagonal above finger.y, and the box bottom is twice the pivot's y.
        int iWidth = (int)((p.rightTop.getX() * shadowWidthPercent/100) + 0.5f);
        int iHeight = (int) getSegmentLength(p.rightBottom.getX(), p.rightBottom.getY());
        int left = (int)(object.rotatePoint.getX() - iWidth + 0.5f);
        int top = (int)(p.finger.getY() - iHeight + 0.5f);
        int right = (int)(object.rotatePoint.getX() + 0.5f) + FLIP_BORDER_LEN;
        int bottom = (int)(object.rotatePoint.getY() * 2 + 0.5f);
        object.bounds = new Rect(left, top, right, bottom);
        object.drawable.setBounds(object.bounds);

        object.angle = -getShadowRotation(p);
        return object;
    }

    @Override
    public ShadowObject getNextPageShadowObject(final DrawPoints p) {
        ShadowObject object = new ShadowObject();
        object.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, nextColors);
        object.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // x is where the downBorder–upBorder line meets the bottom edge. The box spans from there
        // to crossH.x, with rotation about (x, y).
        LineEquation line = new LineEquation(p.downBorder, p.upBorder);
        float y = p.rightBottom.getY();
        float x = line.getXbyY(y);

        int iHeight = (int) getSegmentLength(p.rightBottom.getX(), p.rightBottom.getY());
        int left = (int)(x + 0.5f);
        int top = (int)(y - iHeight + 0.5f);
        int right = (int)(p.crossH.getX() + 0.5f);
        int bottom = (int)(p.crossH.getY() + 0.5f);
        object.bounds = new Rect(left, top, right, bottom);
        object.drawable.setBounds(object.bounds);

        object.angle = getShadowRotation(p);
        object.rotatePoint = new Point(x, y);
        return object;
    }

    @Override
    public Point getFlipEndPoint(final DrawPoints p) {
        float startX = p.rightBottom.getX();
        // A flip targets (−width, height); a cancelled flip returns to (width, height).
        return p.doFlip ? new Point(-startX, p.rightBottom.getY()) : new Point(startX, p.rightBottom.getY());
    }

    @Override
    public void isFlipOrNot(final DrawPoints p, float x, float y) {
        // With no earlier point, a flip is assumed. Otherwise it flips when the finger is in the
        // leftmost tenth of the width, or has not moved right by more than PRE_POINT_LEN since the
        // last sample.
        if (p.lastPoint == null) {
            p.doFlip = true;
        }
        else {
            if (x < p.rightBottom.getX() /10) //手指X在宽度的十分之一以内时直接翻页
                p.doFlip = true;
            else if (x - PRE_POINT_LEN <= p.lastPoint.getX())
                p.doFlip = true;
            else
                p.doFlip = false;
        }
        p.setLastPoint(x, y);
    }

    @Override
    public boolean isNearFlipBorder(final DrawPoints p, float x, float y) {
        // Touching within FLIP_BORDER_LEN of the left edge forces doFlip. Otherwise the flag is
        // left as it was.
        if (x < FLIP_BORDER_LEN) {
            p.doFlip = true;
            return true;
        }
        return false;
    }
}
