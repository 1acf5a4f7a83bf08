package com.cyrinix.book.main;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start here: FlipBookActivity runs under Robolectric, which plays Android's part,
 * and what the screen shows once the book has loaded is saved as a PNG (target/screen.png, or the
 * path given by the system property screen).
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            FlipBookActivity activity = BookScreen.open().get();
            Bitmap screen = BookScreen.shot(activity.getWindow().getDecorView());
            String path = System.getProperty("screen", "target/screen.png");
            FileOutputStream out = new FileOutputStream(path);
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen saved to " + path);
        }
    }
}
