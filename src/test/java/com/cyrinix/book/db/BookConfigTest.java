/*
 * Robolectric tests run with native graphics. The first checks that a position and mode set in one
 * run are written to the database and come back after the activity is destroyed, both in a fresh
 * BookConfig and on screen. The second checks the book details and default style values that
 * BookOriginalInfo reports.
 */
package com.cyrinix.book.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cyrinix.book.main.BookScreen;
import com.cyrinix.book.main.FlipBookActivity;
import com.cyrinix.book.resource.BookOriginalInfo;
import com.cyrinix.book.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookConfigTest {
    @Test
    public void theNextStartOpensTheStoredPage() throws Exception {
        ActivityController<FlipBookActivity> first = BookScreen.open();
        // Moves to chapter 1 and then reloads the text, so that page 2 below is counted in that
        // chapter.
        Global.bookConfig.updatePosition(1, 0);
        Global.mainView.refreshText();
        Global.mainView.moveToPage(2);
        Global.bookConfig.setDayNightMode(1);
        Global.mainView.refresh();
        Bitmap before = BookScreen.shot(Global.mainView);
        // Takes the activity through its full shutdown, so only what was saved can carry over.
        first.pause().stop().destroy();

        // Built on the application context, this instance reads the same book.db that the first
        // run wrote to.
        BookConfig stored = new BookConfig(RuntimeEnvironment.getApplication());
        assertEquals(1, stored.getChapterIndex());
        assertEquals(2, stored.getPageIndex());
        assertEquals(1, stored.getDayNightMode());

        BookScreen.open();
        // A second start must restore chapter 1, page 2 and night mode, and so draw the same
        // picture as before.
        assertTrue(BookScreen.samePage(before, BookScreen.shot(Global.mainView)));
    }

    @Test
    public void configsXmlGivesTheBookDetails() {
        // BookOriginalInfo reads Global.context, so it is set before the instance is asked for.
        Global.context = RuntimeEnvironment.getApplication();
        BookOriginalInfo info = BookOriginalInfo.Instance();
        assertEquals("cyrinix-northern-lamp", info.getBookId());
        assertEquals("The Keeper of the Northern Lamp", info.getBookName());
        assertEquals("Mira Calloway", info.getAuthor());
        assertEquals("Fiction", info.getCategory());
        assertTrue(info.getDescription().startsWith("A short tale in three chapters. On a rock"));
        // Colours are opaque ARGB ints, which is why each one starts with alpha 0xff.
        assertEquals(0xff2b2b2b, info.getDefaultDayFontColor());
        assertEquals(0xfff4ecd8, info.getDefaultDayBackground());
        assertEquals(0xffcfcfcf, info.getDefaultNightFontColor());
        assertEquals(0xff1c1f26, info.getDefaultNightBackground());
        assertEquals(18, info.getDefaultFontSize());
        assertEquals(4, info.getDefaultLineSpace());
        assertFalse(info.getEncrypt());
    }
}
