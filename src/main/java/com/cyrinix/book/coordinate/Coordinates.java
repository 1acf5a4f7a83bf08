package com.cyrinix.book.coordinate;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.PageAreas;
import com.cyrinix.book.util.Point;
import com.cyrinix.book.util.ShadowObject;

public interface Coordinates {
    /**
     * A touch within this many pixels of the edge that the dragged corner travels to forces a flip;
     * the back shadow bounds are also widened by it.
     */
    public static final int FLIP_BORDER_LEN = 5; // flip border size
    /**
     * A finger that goes back from the last point by no more than this still counts as flipping.
     */
    public static final int PRE_POINT_LEN = 1;
    /**
     * Back page shadow width as a percent of page width: 600 wide gives 180.
     */
    public static final int shadowWidthPercent = 30;
    public static final int[] backColors = { 0x444444,0xb0444444 };
    public static final int[] nextColors = { 0x555555,0xb0555555};

    public void getCoordinates(DrawPoints data);
    
    /**
     * limit finger point make sure it is in correct area
     */
    public void limitFingerPoint(DrawPoints data);
    
    public PageAreas getAreas(DrawPoints data);
    
    public float getBackPageRotation(DrawPoints data);
    
    public Point getBackPagePoint(DrawPoints data);
    
    public void isFlipOrNot(DrawPoints data, float x, float y);    
    
    public boolean isNearFlipBorder(DrawPoints data, float x, float y);
   
    public ShadowObject getBackPageShadowObject(DrawPoints data);
    
    public ShadowObject getNextPageShadowObject(DrawPoints data);
    
    public Point getFlipEndPoint(DrawPoints data);
}
