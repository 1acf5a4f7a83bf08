package com.cyrinix.book.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrinix.book.util.Global;
import com.cyrinix.book.view.TextPageWidget;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Drives FlipBookActivity as a user does: starts it, waits for the book, touches the page and
 * takes what the screen shows.
 */
public final class BookScreen {
    private BookScreen() {
    }

    /**
     * Starts the program, waits until the book is loaded and draws its page, as the screen does.
     */
    public static ActivityController<FlipBookActivity> open() throws InterruptedException {
        ActivityController<FlipBookActivity> controller = Robolectric.buildActivity(FlipBookActivity.class).setup();
        join(FlipBookActivity.class);
        shot(Global.mainView);
        return controller;
    }

    public static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Whether two shots of the page agree, but for the clock at the footer's right.
     */
    public static boolean samePage(Bitmap a, Bitmap b) {
        for (int y = 0; y < a.getHeight(); ++y) {
            for (int x = 0; x < a.getWidth(); ++x) {
                boolean clock = y > a.getHeight() - 32 && x > a.getWidth() / 2;
                if (!clock && a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A touch at the first point, moved through the others, and held.
     */
    public static void press(float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            Global.mainView.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The held touch lifted at (x, y); waits for the flip's own thread to end.
     */
    public static void release(float x, float y) throws InterruptedException {
        long up = SystemClock.uptimeMillis();
        Global.mainView.dispatchTouchEvent(MotionEvent.obtain(up, up, MotionEvent.ACTION_UP, x, y, 0));
        join(TextPageWidget.class);
    }

    /**
     * Waits for the threads that the owner's code started, then runs what they posted.
     */
    private static void join(Class<?> owner) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == owner) {
                t.join();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * A touch at the first point, moved through the others and lifted at the last.
     */
    public static void drag(float... xy) throws InterruptedException {
        press(Arrays.copyOf(xy, xy.length - 2));
        release(xy[xy.length - 2], xy[xy.length - 1]);
    }
}
