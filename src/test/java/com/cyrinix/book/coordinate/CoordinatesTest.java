package com.cyrinix.book.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.Point;

import org.junit.Test;

/**
 * The fold geometry of the four corners on a 480 x 800 page, against points worked out by hand:
 * the fold is the perpendicular bisector of the corner and the finger.
 */
public class CoordinatesTest {
    private static final float D = 0.01f;

    private static DrawPoints fold(Coordinates c, float x, float y) {
        DrawPoints p = new DrawPoints(480, 800);
        p.finger = new Point(x, y);
        c.getCoordinates(p);
        return p;
    }

    private static void assertPoint(float x, float y, Point p) {
        assertEquals(x, p.getX(), D);
        assertEquals(y, p.getY(), D);
    }

    private static void assertOneCorner(DrawPoints p, float crossX, float crossY, float x, float y) {
        assertPoint(crossX, crossY, p.crossH);
        assertPoint(x, y, p.upVertex);
        assertEquals(p.upVertexLeft, p.upVertexRight);
        assertPoint(x, y, p.upVertexLeft);
        assertNull(p.downVertexUp);
    }

    private static Point limit(Coordinates c, float x, float y) {
        DrawPoints p = new DrawPoints(480, 800);
        p.finger = new Point(x, y);
        c.limitFingerPoint(p);
        return p.finger;
    }

    @Test
    public void topRightFolds() {
        // Fold meets the right edge at y 82: only the corner turns.
        assertOneCorner(fold(new TRCoordinates(), 400, 100), 377.5f, 0, 480, 82);
        // Fold y = 4x - 1070 leaves by the bottom edge: rightBottom turns too, mirrored to upVertex.
        DrawPoints p = fold(new TRCoordinates(), 80, 100);
        assertPoint(267.5f, 0, p.crossH);
        assertPoint(467.5f, 800, p.upVertexRight);
        assertPoint(7760f / 17, 13700f / 17, p.upVertex);
        assertPoint(1360f / 3, 800, p.upVertexLeft);
    }

    @Test
    public void topLeftFolds() {
        assertOneCorner(fold(new TLCoordinates(), 80, 100), 102.5f, 0, 0, 82);
        DrawPoints p = fold(new TLCoordinates(), 400, 100);
        assertPoint(212.5f, 0, p.crossH);
        assertPoint(12.5f, 800, p.upVertexLeft);
        assertPoint(400f / 17, 13700f / 17, p.upVertex);
        assertPoint(80f / 3, 800, p.upVertexRight);
    }

    @Test
    public void bottomRightFolds() {
        assertOneCorner(fold(new BRCoordinates(), 400, 700), 377.5f, 800, 480, 718);
        DrawPoints p = fold(new BRCoordinates(), 80, 700);
        assertPoint(267.5f, 800, p.crossH);
        assertPoint(467.5f, 0, p.upVertexRight);
        assertPoint(7760f / 17, -100f / 17, p.upVertex);
        assertPoint(1360f / 3, 0, p.upVertexLeft);
    }

    @Test
    public void bottomLeftFolds() {
        assertOneCorner(fold(new BLCoordinates(), 80, 700), 102.5f, 800, 0, 718);
        DrawPoints p = fold(new BLCoordinates(), 400, 700);
        assertPoint(212.5f, 800, p.crossH);
        assertPoint(12.5f, 0, p.upVertexLeft);
        assertPoint(400f / 17, -100f / 17, p.upVertex);
        assertPoint(80f / 3, 0, p.upVertexRight);
    }

    @Test
    public void fingerPastTheFarEdgeIsCutThere() {
        // Finger (-80, 100) for the top-right corner: the fold y = 5.6x - 1070 meets y = 0 at
        // 191.07; the lines from the finger to crossH and to upVertexLeft (178.23, 800) are cut
        // at x = 0.
        DrawPoints p = fold(new TRCoordinates(), -80, 100);
        assertPoint(0, 70.487f, p.downVertexUp);
        assertPoint(0, 2218f / 7, p.downVertexDown);
    }

    @Test
    public void fingerIsKeptWhereTheFoldStaysOnThePage() {
        // Top-right: x at most the width, y at least 1; a finger at (100, 400) rises until the
        // fold through the point 3/4 of the way to it meets y = 0 inside the page: y 314.
        assertPoint(480, 1, limit(new TRCoordinates(), 600, -20));
        assertPoint(100, 314, limit(new TRCoordinates(), 100, 400));
        assertPoint(380, 314, limit(new TLCoordinates(), 380, 400));
        assertPoint(1, 1, limit(new TLCoordinates(), -5, -5));
        // Bottom corners: y moves down instead, and stays above the bottom edge.
        assertPoint(100, 486, limit(new BRCoordinates(), 100, 400));
        assertPoint(479, 799, limit(new BRCoordinates(), 600, 900));
        assertPoint(380, 486, limit(new BLCoordinates(), 380, 400));
        assertPoint(1, 799, limit(new BLCoordinates(), -5, 900));
    }

    @Test
    public void rightCornersFlipWhileTheFingerGoesLeft() {
        for (Coordinates c : new Coordinates[] { new TRCoordinates(), new BRCoordinates() }) {
            DrawPoints p = new DrawPoints(480, 800);
            c.isFlipOrNot(p, 300, 100);
            assertTrue(p.doFlip);
            c.isFlipOrNot(p, 200, 100);
            assertTrue(p.doFlip);
            // Back to the right by more than a pixel cancels.
            c.isFlipOrNot(p, 202, 100);
            assertFalse(p.doFlip);
            assertFalse(c.isNearFlipBorder(p, 5, 100));
            assertTrue(c.isNearFlipBorder(p, 4, 100));
            assertTrue(p.doFlip);
        }
        // Near the left edge the bottom-right corner flips even going right.
        DrawPoints p = new DrawPoints(480, 800);
        BRCoordinates br = new BRCoordinates();
        br.isFlipOrNot(p, 30, 700);
        br.isFlipOrNot(p, 40, 700);
        assertTrue(p.doFlip);
    }

    @Test
    public void leftCornersFlipWhileTheFingerGoesRight() {
        for (Coordinates c : new Coordinates[] { new TLCoordinates(), new BLCoordinates() }) {
            DrawPoints p = new DrawPoints(480, 800);
            c.isFlipOrNot(p, 100, 100);
            assertTrue(p.doFlip);
            c.isFlipOrNot(p, 200, 100);
            assertTrue(p.doFlip);
            c.isFlipOrNot(p, 198, 100);
            assertFalse(p.doFlip);
            assertFalse(c.isNearFlipBorder(p, 475, 100));
            assertTrue(c.isNearFlipBorder(p, 476, 100));
            assertTrue(p.doFlip);
        }
    }
}
