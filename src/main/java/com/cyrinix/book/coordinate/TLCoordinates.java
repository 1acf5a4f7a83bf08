/*
 * Works out the geometry of a page curl in which the top-left corner is dragged to the finger. It
 * uses page coordinates with that corner at the origin, and reads the page size from rightBottom.
 * getCoordinates writes the fold points into the shared DrawPoints, and getQuadPoints then derives
 * the curve points from them. getAreas and both shadow builders read those fields, so
 * getCoordinates must run first for the current finger. limitFingerPoint edits the finger in
 * place, while isFlipOrNot and isNearFlipBorder set doFlip, which getFlipEndPoint reads to choose
 * where the corner goes.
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
 * TLCoordinates: top left point runing coordinate
 */
public class TLCoordinates implements Coordinates {
    /**
     * Example on a 100x200 page with the finger at (60,80): the fold line is 60x+80y=5000, so
     * crossH is (83.33,0). The fold meets the left border at y=62.5, which is inside the page, so
     * the single-vertex branch gives upVertex (0,62.5). No x exceeds 100, so both right-border
     * vertices are null.
     */
    public void getCoordinates(DrawPoints data) {
        float fWidth = data.rightBottom.getX();
        float fHeight = data.rightBottom.getY();

        //////////////////////////////////////////////////////////////////////////
        // basic coordinates : finger, leftTop, leftBottom, rightTop, rightBottom
        //                     upVertex, upVertexLeft, upVertexRight
        //                     crossH, downVertexUp, downVertexDown
        //////////////////////////////////////////////////////////////////////////
        // the fold line is the perpendicular bisector of leftTop-finger; it crosses the top border at crossH
        LineEquation lineFP = new LineEquation(data.leftTop, data.finger);
        Point pointBetweenPB = new Point((data.leftTop.getX()+data.finger.getX())/2F, 
                                            (data.leftTop.getY()+data.finger.getY())/2F);
        LineEquation linePB = lineFP.getPBLine(pointBetweenPB);
        float fCrossX = linePB.getXbyY(0); 
        data.crossH = new Point(fCrossX, 0);
        // check if the fold line crosses the left border inside the page, otherwise it
        // crosses the bottom border and the folded corner has 2 vertices there
        float fCrossYV = linePB.getYbyX(0);
        // Here the fold meets x=0 below the page, so the folded corner hangs over the bottom
        // border and needs separate left and right points there.
        if(fCrossYV>fHeight) { // I1: fold line crosses the bottom border
            ////////////////////////////////////////////////////////////////////////////
            /// upVertexLeft, upVertex, upVertexRight

            float fLX = linePB.getXbyY(fHeight);
            data.upVertexLeft = new Point(fLX, fHeight);
            
            // parallel line of lineFP through leftBottom
            LineEquation lineParallelFP = lineFP.parallelLine(data.leftBottom);
            // crosspoint of parallel line and the fold line
            Point crossLP = lineParallelFP.getCross(linePB);
            // upVertex is leftBottom mirrored over the fold line
            float fDisPV_X = data.leftBottom.getX() - crossLP.getX();
            float fDisPV_Y = data.leftBottom.getY() - crossLP.getY(); 
            // Equals 2*crossLP - leftBottom. crossLP is the foot of the perpendicular from
            // leftBottom onto the fold line, so this reflects leftBottom across the fold.
            data.upVertex = new Point(data.leftBottom.getX() - 2*fDisPV_X,
                                        data.leftBottom.getY() - 2*fDisPV_Y);
            
            // The finger-upVertex segment is the folded image of the left edge; the point where it
            // reaches y=fHeight gives upVertexRight.
            LineEquation lineFV = new LineEquation(data.finger, data.upVertex);
            float fCrossX_HPRight = lineFV.getXbyY(fHeight);
            data.upVertexRight = new Point(fCrossX_HPRight, fHeight);
        } else { // I2: fold line crosses the left border (single vertex)
            // All three vertices sit at one point on the left border; getQuadPoints and getAreas
            // compare upVertexLeft with upVertexRight to pick their single-vertex shapes.
            data.upVertex = new Point(0, fCrossYV);
            data.upVertexLeft = new Point(0, fCrossYV);
            data.upVertexRight = new Point(0, fCrossYV);
        }
        
        /////////////////////////////////////////////////////////////////////////////////////////////
        //// find vertex: downVertexDown, downVertexUp
        //
        // if the finger is beyond the right border, the folded page is cut by the right border
        
        if(data.finger.getX() > fWidth){
            // find intersection between lineFV with BorderRight
           LineEquation lineFV = new LineEquation(data.finger, data.upVertexRight);
           // The folded left edge, from the finger to upVertexRight, is clipped where it meets
           // x=fWidth.
           float fCrossY = lineFV.getYbyX(fWidth);
           data.downVertexDown = new Point(fWidth, fCrossY);   
           
           // The folded top edge, from the finger to crossH, is clipped at x=fWidth in the same
           // way.
           LineEquation lineFH = new LineEquation(data.finger, data.crossH);
           fCrossY = lineFH.getYbyX(fWidth);
           data.downVertexUp = new Point(fWidth, fCrossY);                 
        } else { // finger within page width
            // Null marks the uncut case; getAreas checks for it and draws straight to the finger
            // instead.
            data.downVertexUp = null;
            data.downVertexDown = null;
        }
    
        // get QuadPoints based on the others
        getQuadPoints(data);
    }
    
    /**
     * Places the ends and middles of the two quadratic curves that round the fold. With the finger
     * at (60,80) on a 100x200 page, downLine is (71.67,40) and upLine is (30,71.25). Both lie on a
     * line of slope -0.75, which meets y=0 at downBorder (125,0) and x=0 at y=93.75.
     */
    private void getQuadPoints(DrawPoints data) {
        float fHeight = data.rightBottom.getY();

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        // find QuadCrosspoint1: downLine, upLine
        // midpoints of fingerPoint=>crossH and fingerPoint=>upVertex
        data.downLine = new Point((data.finger.getX()+data.crossH.getX())/2, (data.finger.getY()+data.crossH.getY())/2);
        data.upLine = new Point((data.finger.getX()+data.upVertex.getX())/2, (data.finger.getY()+data.upVertex.getY())/2);
        
        LineEquation lineQuadCross1 = new LineEquation(data.upLine, data.downLine);
    
        // downBorder: line through QuadCrosspoint1 crossing the top border (y=0)
        float fCrossX = lineQuadCross1.getXbyY(0); 
        data.downBorder = new Point(fCrossX, 0);
        
        // downCenter: middle of crossH and the midpoint of downLine-downBorder
        Point pointCenDown = new Point((data.downLine.getX() + data.downBorder.getX())/2, 
                                        (data.downLine.getY() + data.downBorder.getY())/2);
        // Works out to downBorder/4 + crossH/2 + downLine/4. That is the t=0.5 point of the
        // quadratic curve getAreas draws from downBorder through control crossH to downLine, which
        // gives (90.83,10) in the example.
        data.downCenter = new Point((pointCenDown.getX() + data.crossH.getX())/2,
                                        (pointCenDown.getY() + data.crossH.getY())/2);
        // II1: single vertex on the left border
        if(data.upVertexLeft.equals(data.upVertexRight)) {
            float fCrossY = lineQuadCross1.getYbyX(0);
            // Clamped to fHeight so the point stays on the page's left border.
            data.upBorder = new Point(0 , Math.min(fHeight,fCrossY)); 
        } else {
            // parallel line of QuadCross1 through the middle of upVertex and upVertexLeft
    
            data.upLine.setX((data.upVertex.getX()+data.upVertexLeft.getX())/2);
            data.upLine.setY((data.upVertex.getY()+data.upVertexLeft.getY())/2);
            
    
            LineEquation lineParallelQuadCross1 = lineQuadCross1.parallelLine(data.upLine);
            // cross point between the parallel line and the bottom border
            float fCrossX_HPUpBorder = lineParallelQuadCross1.getXbyY(fHeight);
            data.upBorder = new Point(fCrossX_HPUpBorder, fHeight);
        }
    
        // upCenter
        Point pUPCen = new Point((data.upLine.getX()+data.upBorder.getX())/2,
                                    (data.upLine.getY()+data.upBorder.getY())/2);
        // Same t=0.5 formula as downCenter, with upVertexLeft as the control point between upLine
        // and upBorder.
        data.upCenter = new Point((pUPCen.getX()+data.upVertexLeft.getX())/2,
                                    (pUPCen.getY()+data.upVertexLeft.getY())/2);
    
    }
    
    /**
     * Clamps the finger to x,y>=1, then walks it up one pixel at a time. The test uses the
     * perpendicular through the point three quarters of the way to the finger, not the midpoint,
     * so its top crossing is 1.5 times the real crossH. Stopping once that crossing is within
     * fWidth keeps crossH at or below two thirds of the width. For example, a finger at (60,80) on
     * width 100 gives a test crossing of 125, so y keeps dropping.
     */
    public void limitFingerPoint(DrawPoints data ) {
        float fWidth = data.rightBottom.getX();
        float fHeight = data.rightBottom.getY();
        // keep finger at least 1 away from the top and left borders
        data.finger.setX(Math.max(1, data.finger.getX()));
        data.finger.setY(Math.max(1,data.finger.getY()));
    
        // move finger up until the fold line crosses the top border within the page width
        
        float fAddValueY = -1;
        // Pre-adding one makes the first pass test the clamped y unchanged.
        data.finger.setY(data.finger.getY()-fAddValueY);
        while(true) {	
            data.finger.setY(data.finger.getY()+fAddValueY);
    
            LineEquation lineFP = new LineEquation(data.leftTop, data.finger);
            Point pointPressDiv4 = new Point((data.leftTop.getX()+data.finger.getX()*3)/4,
                                                (data.leftTop.getY()+data.finger.getY()*3)/4 );
            LineEquation linePBLine = lineFP.getPBLine(pointPressDiv4);
            float fCrossHPFromCross = linePBLine.getXbyY(0);
            
            // y falls by one each pass and the clamp starts it at 1 or more, so the y<=1 check
            // ends the loop even when no height brings the crossing inside the width.
            if(fCrossHPFromCross<=fWidth || data.finger.getY()<=1) 
                break;
        }
    }
    
    public PageAreas getAreas(DrawPoints data) {
        PageAreas areas = new PageAreas();
        
        // single vertex on the left border: leftTop-downBorder-downCenter-upCenter-upBorder
        if(data.upVertexLeft.equals(data.upVertexRight)) {
            areas.nextPath = new Path();
            areas.nextPath.moveTo(data.leftTop.getX(),data.leftTop.getY());
            areas.nextPath.lineTo(data.downBorder.getX(),data.downBorder.getY());
            areas.nextPath.lineTo(data.downCenter.getX(),data.downCenter.getY());
            areas.nextPath.lineTo(data.upCenter.getX(),data.upCenter.getY());
            areas.nextPath.lineTo(data.upBorder.getX(),data.upBorder.getY());
            areas.nextPath.close();
        } else {
            // leftTop-downBorder-downCenter-upCenter-leftBottom
            areas.nextPath = new Path();
            areas.nextPath.moveTo(data.leftTop.getX(),data.leftTop.getY());
            areas.nextPath.lineTo(data.downBorder.getX(),data.downBorder.getY());
            areas.nextPath.lineTo(data.downCenter.getX(),data.downCenter.getY());
            areas.nextPath.lineTo(data.upCenter.getX(),data.upCenter.getY());
            areas.nextPath.lineTo(data.leftBottom.getX(),data.leftBottom.getY());
            areas.nextPath.close();
        }
        areas.backPath = new Path();
        
        // The back area starts with the top curve, drawn from downBorder through control crossH to
        // downLine.
        areas.backPath.moveTo(data.downBorder.getX(), data.downBorder.getY());
        areas.backPath.quadTo(data.crossH.getX(), data.crossH.getY(),
                                    data.downLine.getX(), data.downLine.getY());
    
        // vertices cut by the right border
        if(data.downVertexUp == null && data.downVertexDown == null) {
            areas.backPath.lineTo(data.finger.getX(),data.finger.getY());
        } else {
            // Here the tip is replaced by the two points where the right border cuts the folded
            // page.
            areas.backPath.lineTo(data.downVertexUp.getX(), data.downVertexUp.getY());
            areas.backPath.lineTo(data.downVertexDown.getX(), data.downVertexDown.getY());
        }
                                     
        // single up vertex or 2 vertices on the bottom border
        if(data.upVertexLeft.equals(data.upVertexRight)) {
            // Mirror of the top curve: it runs from upLine through control upVertexLeft to
            // upBorder, then back to leftTop.
            areas.backPath.lineTo(data.upLine.getX(), data.upLine.getY());
            areas.backPath.quadTo(data.upVertexLeft.getX(), data.upVertexLeft.getY(),
                    data.upBorder.getX(), data.upBorder.getY());
            areas.backPath.lineTo(data.leftTop.getX(),data.leftTop.getY());
        } else {
            areas.backPath.lineTo(data.upVertexRight.getX(), data.upVertexRight.getY());
            areas.backPath.lineTo(data.leftBottom.getX(),data.leftBottom.getY());
            areas.backPath.lineTo(data.leftTop.getX(),data.leftTop.getY());
        }
        areas.backPath.close();
        return areas;
    }
    
    public float getBackPageRotation(DrawPoints  data ) {
        LineEquation lineFH = new LineEquation(data.finger, data.crossH);
        
        // atan gives -90..90 degrees for the finger-crossH slope, and non-positive values get 180
        // added, so the result lies in (0,180]. For example, slope -1 gives -45 and returns 135,
        // and a flat line returns 180.
        float fDegree = (float)(Math.atan(lineFH.getK()) *180/Math.PI);
        return fDegree>0? fDegree : 180 + fDegree;
    }
    
    public Point getBackPagePoint(DrawPoints data ) { 
        // Offset of the finger from the bottom-right corner, e.g. (-40,-120) for a finger at
        // (60,80) on a 100x200 page.
        float fX_Point = data.finger.getX() - data.rightBottom.getX();
        float fY_point = data.finger.getY() - data.rightBottom.getY();
        return new Point(fX_Point, fY_point);
    }
    

    private float getShadowRotation(DrawPoints data ) {
        LineEquation lineFP = new LineEquation(data.leftTop, data.finger);
        // Angle in degrees of the leftTop-finger line, within (-90,90); a finger at (60,80) gives
        // about 53.13.
        return (float)(Math.atan(lineFP.getK()) * 180/Math.PI);
    }
    

    private float getSegmentLength(float  iWidth, float iHeight) {
        return (float) Math.sqrt(iWidth*iWidth + iHeight*iHeight);
    }
    
    

    
    public ShadowObject getBackPageShadowObject(DrawPoints data ) {
        ShadowObject obj = new ShadowObject();
        
        int iWidth, iHeight, iLeft, iTop, iRight, iBottom; 
        GradientDrawable backShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backColors);
        backShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        float fW = Math.abs(data.finger.getX() - data.crossH.getX());
        float fh = Math.abs(data.finger.getY() - data.crossH.getY());
    
        // fAB is the length of the folded top edge, which as a reflection equals crossH.x (83.33
        // in the example). rotatePoint therefore sits that far left of the finger, at (-23.33,80).
        float fAB = getSegmentLength(fW, fh);
        float fAC = getSegmentLength(data.rightBottom.getX(),data.rightBottom.getY());
        // Width is 30 percent of the page width, rounded, e.g. 30 for width 100; iHeight is the
        // page diagonal, 223 for 100x200.
        iWidth = (int)(data.rightTop.getX() * shadowWidthPercent / 100 + 0.5F);
        iHeight = (int)fAC;
        obj.rotatePoint = new Point((data.finger.getX()-fAB), data.finger.getY());
        
        // The int cast truncates toward zero, so -23.33+0.5 becomes -22.
        iLeft = (int)(obj.rotatePoint.getX() + 0.5F);
        iTop = (int)(data.finger.getY() + 0.5F);
        // Right adds FLIP_BORDER_LEN to the shadow width, and bottom lies twice the diagonal below
        // the finger, giving Rect(-22,80,12,526) in the example.
        iRight = (int)(obj.rotatePoint.getX()+iWidth+0.5F)+FLIP_BORDER_LEN;
        iBottom = (int)(obj.rotatePoint.getY()+iHeight*2+0.5F);
        obj.bounds = new Rect(iLeft, iTop, iRight, iBottom);
        backShadowDrawable.setBounds(obj.bounds);
        obj.drawable = backShadowDrawable;
        // Negated here, while the next-page shadow uses the same angle unnegated.
        obj.angle = -getShadowRotation(data);
        return obj;
    }
    
    /**
     * The rect runs from crossH across to where the downBorder-upBorder line meets the top line,
     * then down by the page diagonal, and it rotates about that top crosspoint. With the top at
     * y=0 the example line meets it at x=125, giving Rect(83,0,125,223) turned by 53.13 degrees.
     */
    public ShadowObject getNextPageShadowObject(DrawPoints data ) {
        ShadowObject obj = new ShadowObject();

        int  iHeight, iLeft, iTop, iRight, iBottom; 
        GradientDrawable nextShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, nextColors);
        nextShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        
        LineEquation lineBorders = new LineEquation(data.downBorder, data.upBorder);
        
        // crosspoint of the downBorder-upBorder line with the top line,
        // because this is the right-most shadow edge
        float fHorTopY = data.rightTop.getY();
        float fHorCrossWithTopX = lineBorders.getXbyY(fHorTopY);
        float fAC = getSegmentLength(data.rightBottom.getX(),data.rightBottom.getY());
        iHeight = (int)fAC;
        
        // from crossH to the top crosspoint
        iLeft = (int)(data.crossH.getX()+0.5F);
        iTop = (int)(data.crossH.getY()+0.5F);
        iRight = (int)(fHorCrossWithTopX+0.5F);
        iBottom = (int)(iHeight+fHorTopY+0.5F);
        obj.bounds = new Rect(iLeft, iTop, iRight, iBottom);
        nextShadowDrawable.setBounds(obj.bounds);
        obj.drawable = nextShadowDrawable;
        obj.angle = getShadowRotation(data);
        
        obj.rotatePoint = new Point(fHorCrossWithTopX, fHorTopY);
        return obj;
    }
    
    public Point getFlipEndPoint(DrawPoints data) {
        // A target of (2w, top) puts the fold line, the perpendicular bisector from leftTop, at
        // x=w on the right border, so the page is fully turned. The other target, (0, top), brings
        // the corner back to leftTop when the top is at y=0.
        if(data.doFlip){
            return new Point(2*data.rightBottom.getX(),data.rightTop.getY());
        }
        return new Point(0, data.rightTop.getY());
    }
    
    public void isFlipOrNot(DrawPoints data, float x, float y) {      
        // The first sample always flips; later samples flip while x moves right, or back left by
        // at most PRE_POINT_LEN. With a last x of 50, x=49 still flips and x=48.5 does not. The
        // sample is stored either way for the next call.
        if(data.lastPoint == null){     
            data.doFlip = true;
        } else {
            data.doFlip = (x + PRE_POINT_LEN) >= data.lastPoint.getX();
        }
    
        data.setLastPoint(x,y);
    }
    
    public boolean isNearFlipBorder(DrawPoints data, float x, float y) {
        // flip borderline is near
        if(x > data.rightBottom.getX() - FLIP_BORDER_LEN) { 
            data.doFlip = true;
            return true;
        }
        
        return false;
    }
    

}
