/*
 * Computes the geometry of a page curl in which the page's top-right corner is dragged to the
 * finger, then turns it into clip paths, rotations and shadow rectangles. getCoordinates fills the
 * DrawPoints with the fold line and its crossings with the page edges, and getQuadPoints adds the
 * midpoints and control points for the curved edges. getAreas, getBackPageRotation and the shadow
 * builders read fields that getCoordinates sets, so it must run first on the same DrawPoints.
 * limitFingerPoint keeps the finger inside the right edge and below the top, while isFlipOrNot,
 * isNearFlipBorder and getFlipEndPoint decide whether the page turns and where its animation ends.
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

/**
 * 这个类负责计算页面中所有Draw回调函数中用到的各点的坐标的值
 * 回调函数一般只需要根据当前手指的固定位置的坐标，然后使用这些不同的点在画布上画出相应的图形就可以了
 */
public class TRCoordinates implements Coordinates {

    /**
     * The fold line is the perpendicular bisector of rightTop and finger, because folding rightTop
     * onto the finger reflects it across that line; every point set here is a crossing of that
     * line, or of a line built from it, with a page edge.
     */
    @Override
    public void getCoordinates(DrawPoints dp) {
        float vBoundX = dp.rightBottom.getX();//底边界X坐标
        float hBoundY = dp.rightBottom.getY();//底边界Y坐标

        LineEquation le = new LineEquation(dp.rightTop, dp.finger);

        //通过右上点和触摸点的中间点做中垂线的直接方程
        Point perpendicularPoint = new Point(
                (dp.rightTop.getX() + dp.finger.getX()) / 2,
                (dp.rightTop.getY() + dp.finger.getY()) / 2);
        //获取PB直线方程的pe直线方程
        LineEquation peLine = le.getPBLine(perpendicularPoint);

        //中垂线与 y = 0 的交点
        float tempX = peLine.getXbyY(0);
        // crossH is where the fold meets the top edge y = 0.
        dp.crossH = new Point(tempX, 0);

        //检测pe直线方程式否与右下边缘有交点
        float tempY = peLine.getYbyX(vBoundX);
        // The fold would reach x = vBoundX below the bottom edge, so it leaves the page through
        // the bottom instead; e.g. with rightBottom (480, 800), a fold hitting x = 480 at y = 900
        // is cut at y = 800.
        if(tempY > hBoundY){//说明有交点
            //通过取得它和下边的交点位upVertexRight
            tempX = peLine.getXbyY(hBoundY);
            dp.upVertexRight = new Point(tempX, hBoundY);

            //取得过右下点的平行线，再与中垂线求交，通过对称取得点upVertex
            LineEquation fgLine = le.parallelLine(dp.rightBottom);
            // The line through rightBottom parallel to rightTop–finger is perpendicular to the
            // fold, so crossTempPoint is the foot of the perpendicular from rightBottom onto the
            // fold.
            Point crossTempPoint = fgLine.getCross(peLine);
            float dvX = dp.rightBottom.getX() - crossTempPoint.getX();
            float dvY = dp.rightBottom.getY() - crossTempPoint.getY();
            // This reflects rightBottom across the fold, since rightBottom − 2·(rightBottom −
            // foot) = 2·foot − rightBottom, giving the folded bottom corner.
            dp.upVertex = new Point(dp.rightBottom.getX() - 2 * dvX,
                    dp.rightBottom.getY() - 2 * dvY);

            //upVertexLeft就是手指与upVertex连线和下边界的交点
            LineEquation pbLine = new LineEquation(dp.finger, dp.upVertex);
            // upVertexLeft is where the folded bottom edge, from finger to upVertex, crosses the
            // page's bottom edge again.
            tempX = pbLine.getXbyY(hBoundY);
            dp.upVertexLeft = new Point(tempX, hBoundY);
        }else{//无交点
            // The fold meets the right edge at (vBoundX, tempY); setting all three up points to it
            // is the case later tested by upVertexLeft.equals(upVertexRight).
            dp.upVertex = new Point(vBoundX, tempY);
            dp.upVertexLeft = new Point(vBoundX, tempY);
            dp.upVertexRight = new Point(vBoundX, tempY);
        }

        //获取downVertexUp，downVertexDown两个点，手指越过左边界时需要利用该两点来绘制出路径
        if (dp.finger.getX() < 0) {
            //计算手指和upVertexLeft连线在 x = 0 处的交点
            LineEquation pfEqu = new LineEquation(dp.finger,dp.upVertexLeft );
            // With the finger past x = 0, the folded edges are clipped at x = 0: downVertexDown
            // lies on the finger–upVertexLeft edge and downVertexUp on the finger–crossH edge.
            dp.downVertexDown = new Point(0, pfEqu.getYbyX(0));

            LineEquation fhPcEqu = new LineEquation(dp.finger,dp.crossH);
            dp.downVertexUp = new Point(0, fhPcEqu.getYbyX(0));
        } else {
            // Nulling both makes getAreas draw the back page through the finger point itself.
            dp.downVertexUp = null;
            dp.downVertexDown = null;
        }

        // getQuadPoints reads crossH, upVertex and both upVertex side points, so it must follow
        // the steps above.
        getQuadPoints(dp);
    }

    private void getQuadPoints(DrawPoints dp) {
        //计算绘制曲线用到的中点、边界点和控制点

        float vBoundX = dp.rightBottom.getX();//底边界X坐标
        float hBoundY = dp.rightBottom.getY();//底边界Y坐标

        // downLine and upLine are the midpoints of finger–crossH and finger–upVertex, so the line
        // through them runs parallel to the fold, halfway to the finger; downBorder is its
        // crossing with the top edge.
        dp.downLine = new Point((dp.finger.getX() + dp.crossH.getX())/2,
                    (dp.finger.getY() + dp.crossH.getY())/2);
        dp.upLine = new Point((dp.finger.getX() + dp.upVertex.getX())/2,
                    (dp.finger.getY() + dp.upVertex.getY())/2);
        LineEquation midPerp = new LineEquation(dp.upLine, dp.downLine);
        float borderX = midPerp.getXbyY(0);
        dp.downBorder = new Point(borderX, 0);
        // downCenter averages the midpoint of downLine and downBorder with crossH; e.g. downLine
        // (200, 50), downBorder (240, 0) and crossH (300, 0) give ((220 + 300) / 2, (25 + 0) / 2)
        // = (260, 12.5).
        dp.downCenter = new Point(
                (((dp.downLine.getX() + dp.downBorder.getX())/2 + dp.crossH.getX()) / 2),
                ((dp.downLine.getY() + dp.downBorder.getY())/2 + dp.crossH.getY()) / 2);

        // In the right-edge case upBorder is where the mid line meets x = vBoundX, capped at
        // hBoundY so it never lies below the page.
        if(dp.upVertexLeft.equals(dp.upVertexRight)){//第二种情况
            float upBorderY = midPerp.getYbyX(vBoundX);
            upBorderY = Math.min(hBoundY, upBorderY);
            dp.upBorder = new Point(vBoundX, upBorderY);
        }else{//求取中线的平行线，然后得到其和下边界的交点
            // In the bottom-edge case upLine is moved to the midpoint of upVertex and
            // upVertexRight, and the parallel through it is cut at the bottom edge; any later
            // reader of upLine sees this moved value.
            dp.upLine.setX((dp.upVertex.getX() + dp.upVertexRight.getX())/2);
            dp.upLine.setY((dp.upVertex.getY() + dp.upVertexRight.getY())/2);
            LineEquation midPerpPar = midPerp.parallelLine(dp.upLine);
            float upBorderX = midPerpPar.getXbyY(hBoundY);
            dp.upBorder = new Point(upBorderX, hBoundY);
        }

        // upCenter mirrors downCenter for the lower fold corner, with upVertexRight in place of
        // crossH.
        dp.upCenter = new Point(( ((dp.upLine.getX() + dp.upBorder.getX())/2) + dp.upVertexRight.getX())/2,
                ((dp.upLine.getY() + dp.upBorder.getY())/2 + dp.upVertexRight.getY())/2);
    }

    /**
     * nextPath outlines the part of the page the fold uncovers and backPath the folded-over back,
     * both as closed outlines in page coordinates.
     */
    @Override
    public PageAreas getAreas(DrawPoints dp) {
        PageAreas pa = new PageAreas();

        //以点（0,0）为坐标轴原点
        if (dp.upVertexLeft.equals(dp.upVertexRight)) {
            // Right-edge case: a pentagon from rightTop to downBorder on the top edge, through
            // both curve centres, to upBorder on the right edge.
            pa.nextPath = new Path();
            pa.nextPath.moveTo(dp.rightTop.getX(), dp.rightTop.getY());
            pa.nextPath.lineTo(dp.downBorder.getX(), dp.downBorder.getY());
            pa.nextPath.lineTo(dp.downCenter.getX(), dp.downCenter.getY());
            pa.nextPath.lineTo(dp.upCenter.getX(), dp.upCenter.getY());
            pa.nextPath.lineTo(dp.upBorder.getX(), dp.upBorder.getY());
            pa.nextPath.close();
        } else {
            //折角越过了下边界
            pa.nextPath = new Path();
            // Bottom-edge case: the outline ends at rightBottom instead of upBorder.
            pa.nextPath.moveTo(dp.rightTop.getX(), dp.rightTop.getY());
            pa.nextPath.lineTo(dp.downBorder.getX(), dp.downBorder.getY());
            pa.nextPath.lineTo(dp.downCenter.getX(), dp.downCenter.getY());
            pa.nextPath.lineTo(dp.upCenter.getX(), dp.upCenter.getY());
            pa.nextPath.lineTo(dp.rightBottom.getX(),dp.rightBottom.getY());
            pa.nextPath.close();
        }

        //后页的路径
        pa.backPath = new Path();
        pa.backPath.moveTo(dp.downBorder.getX(), dp.downBorder.getY());
        // Curve from downBorder to downLine with crossH as control point, rounding the upper fold
        // corner.
        pa.backPath.quadTo(dp.crossH.getX(), dp.crossH.getY(), dp.downLine.getX(), dp.downLine.getY());// 底点控制点

        //当downVertexUp,downVertexDown两个点存在的时候，就是手指越过左边界的时候
        if (dp.downVertexUp == null && dp.downVertexDown == null) {
            // Without clipping the back page's corner is the finger.
            pa.backPath.lineTo(dp.finger.getX(), dp.finger.getY());
        } else {
            // With the finger past x = 0, the corner is replaced by the two crossings of the left
            // edge.
            pa.backPath.lineTo(dp.downVertexUp.getX(), dp.downVertexUp.getY());
            pa.backPath.lineTo(dp.downVertexDown.getX(), dp.downVertexDown.getY());
        }
        if (dp.upVertexLeft.equals(dp.upVertexRight)) {
            // Right-edge case: a second curve from upLine to upBorder with upVertexRight as
            // control point, then straight back to rightTop.
            pa.backPath.lineTo(dp.upLine.getX(), dp.upLine.getY());

            pa.backPath.quadTo(dp.upVertexRight.getX(), dp.upVertexRight.getY(),// 顶部的控制点
                    dp.upBorder.getX(), dp.upBorder.getY());
            pa.backPath.lineTo(dp.rightTop.getX(), dp.rightTop.getY());
        } else {
            // Bottom-edge case: straight edges through upVertexLeft and rightBottom, with no
            // curve.
            pa.backPath.lineTo(dp.upVertexLeft.getX(), dp.upVertexLeft.getY());
            pa.backPath.lineTo(dp.rightBottom.getX(), dp.rightBottom.getY()); // 直线连到右下点
            pa.backPath.lineTo(dp.rightTop.getX(), dp.rightTop.getY());
        }

        pa.backPath.close();
        return pa;
    }

    @Override
    public void limitFingerPoint(DrawPoints dp) {
        float vBoundX = dp.rightBottom.getX();//底边界X坐标
        dp.finger.setX(Math.min(vBoundX, dp.finger.getX()));// x最大值即为页面边缘

        //y最小值为1
        dp.finger.setY(Math.max(1, dp.finger.getY()));

        // Adding 1 first cancels the loop's first decrement, so the clamped y itself is tested
        // before any step.
        float stepY = -1;
        dp.finger.setY(dp.finger.getY() - stepY);
        //逐步调整手指的Y坐标，直到中垂线与 y = 0 的交点不再越过左边界
        while (true) {
            dp.finger.setY(dp.finger.getY() + stepY);
            LineEquation le = new LineEquation(dp.rightTop, dp.finger);

            // The test point is three quarters of the way from rightTop to the finger, not the
            // midpoint getCoordinates uses, and the perpendicular through it is cut at y = 0.
            Point perpendicularPoint = new Point(
                    (dp.rightTop.getX() + dp.finger.getX()*3) / 4,
                    (dp.rightTop.getY() + dp.finger.getY()*3) / 4);
            LineEquation peLine = le.getPBLine(perpendicularPoint);

            float tempX = peLine.getXbyY(0);
            // y drops by 1 while that crossing lies left of x = 0, stopping at the first y where
            // it does not or once y is at most 1; e.g. y = 5.5 is tried as 5.5, 4.5, 3.5, 2.5, 1.5
            // and can end at 0.5.
            if (tempX < 0 && dp.finger.getY() > 1) {
                continue;
            } else {
                break;
            }
        }
    }

    /**
     * The finger–crossH angle comes from atan of its slope, so it lies between −90 and 90 degrees;
     * non-negative values are shifted down by 180, e.g. 30 gives −150 while −30 stays −30.
     */
    @Override
    public float getBackPageRotation(DrawPoints dp) {
        LineEquation le = new LineEquation(dp.finger, dp.crossH);
        float angle = (float) (Math.atan(le.getK()) * 180 / Math.PI);
        if (angle >= 0) {
            angle = angle - 180;
        }
        return angle;
    }

    /**
     * Offset of the finger from rightBottom; e.g. finger (300, 200) and rightBottom (480, 800)
     * give (−180, −600).
     */
    @Override
    public Point getBackPagePoint(DrawPoints dp) {
        float dvx = dp.finger.getX() - dp.rightBottom.getX();
        float dvy = dp.finger.getY() - dp.rightBottom.getY();
        return new Point(dvx, dvy);
    }

    /**
     *
     * 求右上点与触摸点连线的旋转角度，以斜率来求取得，使用正切公式
     *
     * @return 返回计算后的旋转值
     */
    private float getShadowRotation(DrawPoints dp) {
        LineEquation le = new LineEquation(dp.rightTop, dp.finger);
        return (float) (Math.atan(le.getK()) * 180 / Math.PI);
    }
    /**
     * 根据两条直角边求斜边的长度
     *
     */
    private float getSegmentLength(float a, float b) {
        return (float) Math.sqrt(a * a + b * b);
    }
    /**
     * 获取layer的对象层来封装设置阴影的起始点，矩形，以及旋转点等参数
     *
     * @return the back page shadow object
     */
    @Override
    public ShadowObject getBackPageShadowObject(DrawPoints dp) {
        // The back shadow is a left-to-right gradient rectangle hung from rotatePoint, which lies
        // right of the finger by the length of the finger–crossH edge.
        ShadowObject so = new ShadowObject();

        so.drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backColors);
        so.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        float dvX = Math.abs(dp.finger.getX() - dp.crossH.getX());
        float dvY = Math.abs(dp.finger.getY() - dp.crossH.getY());
        //fe的长度,这是旋转点的移动值
        float foldLength = getSegmentLength(dvX, dvY);
        so.rotatePoint = new Point(
                dp.finger.getX() + foldLength,
                dp.finger.getY());

        // 阴影宽度为页面宽度的30%
        int shadowWidth = (int) (dp.rightTop.getX() * shadowWidthPercent / 100 + 0.5F);
        // The rectangle runs down twice the page diagonal from the finger's y; the +0.5F before
        // each int cast rounds non-negative values to the nearest pixel.
        int pageDiagonal = (int) getSegmentLength(dp.rightBottom.getX(), dp.rightBottom.getY());
        // Horizontally it spans shadowWidth left of rotatePoint and FLIP_BORDER_LEN to its right.
        int leftx = (int) (so.rotatePoint.getX() - shadowWidth + 0.5F);
        int rightx = (int) (so.rotatePoint.getX() + 0.5F)+FLIP_BORDER_LEN;
        int topy = (int) (dp.finger.getY() + 0.5F);
        int bottomy = (int) (so.rotatePoint.getY() + pageDiagonal * 2 + 0.5F);
        so.bounds = new Rect(leftx, topy, rightx, bottomy);
        so.drawable.setBounds(so.bounds);

        // It is rotated by the negated rightTop–finger angle, the opposite sense to the next page
        // shadow.
        so.angle = -getShadowRotation(dp);
        return so;

    }
    /**
     * 获取翻页时下一页上显示的阴影效果
     *
     * @return the next page shadow object
     */
    @Override
    public ShadowObject getNextPageShadowObject(DrawPoints dp) {
        ShadowObject so = new ShadowObject();

        so.drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, nextColors);
        so.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // The next page shadow spans from crossX on the top edge to crossH's x, and down to one
        // page diagonal below crossH.
        LineEquation le = new LineEquation(dp.downBorder, dp.upBorder);
        // The downBorder to upBorder line meets the top edge at crossX, the left bound and pivot.
        float topY = dp.rightTop.getY();
        float crossX = le.getXbyY(topY);
        int pageDiagonal = (int) getSegmentLength(dp.rightBottom.getX(),dp.rightBottom.getY());
        int leftx = (int) (crossX + 0.5F);
        int topy = (int) (topY + 0.5F);
        int rightx = (int) (dp.crossH.getX() + 0.5F);
        int bottomy = (int) (dp.crossH.getY() + pageDiagonal + 0.5F);

        so.bounds = new Rect(leftx, topy, rightx, bottomy);
        so.drawable.setBounds(so.bounds);
        // It uses the rightTop–finger angle unnegated and pivots at (crossX, topY).
        so.angle = getShadowRotation(dp);

        so.rotatePoint = new Point(crossX, topY);
        return so;
    }
    @Override
    public Point getFlipEndPoint(DrawPoints dp) {
        // A flipping page ends one page width left of x = 0; otherwise it returns to x = width,
        // both at the top edge's y.
        float width = dp.rightBottom.getX();
        return dp.doFlip ?
                new Point(-width, dp.rightTop.getY()) :
                new Point(width, dp.rightTop.getY());
    }

    @Override
    public void isFlipOrNot(DrawPoints dp, float x, float y) {
        // While lastPoint is null, the move always counts as a flip.
        if (dp.lastPoint == null) {
            dp.doFlip = true;
        } else {
            // 手指向左移动（允许1像素的回退）时仍然表示翻页
            dp.doFlip = (x - PRE_POINT_LEN) <= dp.lastPoint.getX();
        }
        // The point is stored only after the comparison, so each move is judged against the one
        // before it.
        dp.setLastPoint(x, y);
    }

    @Override
    public boolean isNearFlipBorder(DrawPoints dp, float x, float y) {
        // A touch within FLIP_BORDER_LEN of x = 0 forces a flip; elsewhere doFlip is left as it
        // was.
        if (x < FLIP_BORDER_LEN) {
            dp.doFlip = true;
            return true;
        }
        return false;
    }

}
