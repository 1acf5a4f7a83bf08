/*
 * Runs the reading screen end to end under Robolectric with native graphics, drawing real pixels.
 * Each test first opens FlipBookActivity through BookScreen.open, which waits for the activity's
 * loading threads. Once open has returned, the test reads the shared Global.mainView and
 * Global.bookConfig, drives the view with synthetic touches and compares bitmaps of what it draws.
 * Reference pages are shot before a flip and compared after it with BookScreen.samePage, which
 * ignores the clock area at the bottom right. Unless a test's Config qualifiers change the screen,
 * page geometry is the default one described next to FIRST_PAGE.
 */
package com.cyrinix.book.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.book.text.MatterCache;
import com.cyrinix.book.text.MatterContent;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.util.Global;
import com.cyrinix.book.view.PaintContext;
import com.cyrinix.book.view.TextPageWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import adservice.AdBanner;

/**
 * What the reading screen does, each run from FlipBookActivity as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipBookActivityTest {
    // The first page of the shipped book at the default 320 x 420 page.
    private static final String[] FIRST_PAGE = {
        "The lighthouse stood on a rock so", "small that a careless man could",
        "walk around it in the time it took to", "boil an egg. Tobias Venn had done",
        "exactly that on his first morning,", "and he had eaten the egg",
        "afterwards, sitting on the lowest", "step with the wind pulling at his",
        "collar, and he had decided that he", "would like the place.",
        "Nobody else had wanted the post.", "The harbour office in Pell had",
        "pinned the notice to its door for a", "whole winter, and the paper had",
        "gone yellow and then grey, and the", "ink had run in the spring rains",
        "until the word \"keeper\" looked like",
    };

    /**
     * Global.mainView is only usable once BookScreen.open has returned.
     */
    private static Bitmap shot() {
        return BookScreen.shot(Global.mainView);
    }

    /**
     * Returns true at the first pixel in the half-open box [left, right) x [top, bottom) that
     * differs from background, so it proves something was drawn there without fixing what; an
     * empty box gives false. Callers pass the pixel at (1, 1) as background, which takes the
     * top-left corner to be blank page colour.
     */
    private static boolean inked(Bitmap b, int left, int top, int right, int bottom, int background) {
        for (int y = top; y < bottom; ++y) {
            for (int x = left; x < right; ++x) {
                if (b.getPixel(x, y) != background) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loadingScreenShowsUntilTheTextIsLoaded() throws Exception {
        FlipBookActivity activity = BookScreen.open().get();
        // A second TextPageWidget made directly on the activity, drawn instead of Global.mainView;
        // the assertions below require it to show the loading image and text.
        TextPageWidget loading = new TextPageWidget(activity);
        // The widget is attached to no window, so it is laid out by hand; with zero width and
        // height, Bitmap.createBitmap in BookScreen.shot would throw.
        loading.layout(0, 0, 320, 420);

        Bitmap screen = BookScreen.shot(loading);
        // load.png, 64 px, centred two image heights above the text's baseline at (408 - 20) / 2.
        assertEquals(0xffe08a1e, screen.getPixel(6 + 122 + 32, 194 - 96));
        // The band from 20 px above to 5 px below the baseline must hold ink; it spans the whole
        // width, so the text's horizontal position is not fixed.
        assertTrue(inked(screen, 0, 194 - 20, 320, 194 + 5, screen.getPixel(1, 1)));

        long t = SystemClock.uptimeMillis();
        // The tap goes to the loading widget itself at the centre point that opens the menu on a
        // loaded page; the assertion requires that no options menu appears.
        loading.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 210, 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getOptionsMenu());
    }

    @Test
    public void openShowsTheCurrentPageWithItsFooter() throws Exception {
        BookScreen.open();
        Bitmap screen = shot();

        Bitmap expected = Bitmap.createBitmap(320, 420, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(expected);
        canvas.drawColor(-725800);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paint.setColor(-13948117);
        paint.setTextSize(18);
        for (int i = 0; i < FIRST_PAGE.length; ++i) {
            canvas.drawText(FIRST_PAGE[i], 6, 6 + 22 * i + 18, paint);
        }
        paint.setTextSize(13);
        // The footer is one 13 px string at baseline 408, 12 px above the page's bottom edge:
        // progress, a bar, then the chapter title.
        canvas.drawText("0.00%|Chapter One: The Rock", 6, 408, paint);

        // samePage skips the clock, so the next check only requires ink where the clock is drawn,
        // x 240 to 308 and y 395 to 410, since its digits change with time.
        assertTrue(BookScreen.samePage(expected, screen));
        assertTrue(inked(screen, 240, 395, 308, 410, expected.getPixel(1, 1)));
    }

    @Test
    @Config(qualifiers = "w70dp-h470dp")
    public void aNarrowPageStillDrawsItsFooter() throws Exception {
        BookScreen.open();
        Bitmap screen = shot();
        // On a page only 70 dp wide, the footer must still put ink at its very start, x 6 to 14.
        assertTrue(inked(screen, 6, 395, 14, 410, screen.getPixel(1, 1)));
    }

    @Test
    public void dragFromTheRightTurnsToTheNextPage() throws Exception {
        BookScreen.open();
        TextPageWidget view = Global.mainView;
        // Moving far past the end is expected to land on the chapter's last page, whose index is
        // read back below as last.
        view.moveToPage(1000);
        Bitmap lastOfFirst = shot();
        int last = Global.bookConfig.getPageIndex();
        Bitmap[] pages = new Bitmap[3];
        // Pages are shot from 2 down to 0 so the view ends on page 0, where the drags start.
        for (int i = 2; i >= 0; --i) {
            view.moveToPage(i);
            pages[i] = shot();
        }

        // Top-right corner: mid-drag the page curls over the next one.
        BookScreen.press(300, 40, 150, 120);
        // press keeps the touch held, so this shot shows the page mid-curl, matching neither the
        // start page nor the target.
        Bitmap curl = shot();
        assertFalse(BookScreen.samePage(pages[0], curl));
        assertFalse(BookScreen.samePage(pages[1], curl));
        // release waits for the flip's thread and runs what it posted before the index is read.
        BookScreen.release(150, 120);
        assertTrue(BookScreen.samePage(pages[1], shot()));
        assertEquals(1, Global.bookConfig.getPageIndex());

        // Bottom-right corner.
        BookScreen.drag(300, 380, 150, 300, 100, 280);
        // Two forward flips from page 0 leave the view on page 2.
        assertTrue(BookScreen.samePage(pages[2], shot()));

        // The chapter's last page turns to the next chapter's first.
        view.moveToPage(last);
        assertTrue(BookScreen.samePage(lastOfFirst, shot()));
        // From the chapter's last page a forward flip enters chapter index 1 at page 0; both
        // indices are zero-based.
        BookScreen.drag(300, 40, 150, 120, 100, 120);
        assertEquals(1, Global.bookConfig.getChapterIndex());
        assertEquals(0, Global.bookConfig.getPageIndex());
    }

    @Test
    public void dragFromTheLeftTurnsToThePreviousPage() throws Exception {
        BookScreen.open();
        TextPageWidget view = Global.mainView;
        view.moveToPage(1000);
        Bitmap lastOfFirst = shot();
        int last = Global.bookConfig.getPageIndex();
        Global.bookConfig.updatePosition(1, 0);
        // refreshText redraws from the stored position, so the next shot is chapter 1, page 0.
        view.refreshText();
        Bitmap firstOfSecond = shot();
        view.moveToPage(1);
        // The page is drawn once before touching it, as BookScreen.open also does; the bitmap is
        // not used.
        shot();

        // Top-left corner: back to the page before.
        BookScreen.drag(20, 40, 200, 120, 250, 120);
        assertEquals(0, Global.bookConfig.getPageIndex());
        assertTrue(BookScreen.samePage(firstOfSecond, shot()));

        // Bottom-left corner: back to the previous chapter's last page.
        BookScreen.drag(20, 380, 200, 300, 250, 300);
        // From page 0 of chapter 1 a backward flip crosses to chapter 0 at the last page found
        // through moveToPage(1000).
        assertEquals(0, Global.bookConfig.getChapterIndex());
        assertEquals(last, Global.bookConfig.getPageIndex());
        assertTrue(BookScreen.samePage(lastOfFirst, shot()));
    }

    @Test
    public void noFlipStartsBeyondTheBookEnds() throws Exception {
        BookScreen.open();
        Bitmap first = shot();
        BookScreen.drag(20, 40, 200, 120, 250, 120);
        BookScreen.drag(20, 380, 200, 300, 250, 300);
        // On the book's first page both left-corner drags leave the screen and position unchanged.
        assertTrue(BookScreen.samePage(first, shot()));
        assertEquals(0, Global.bookConfig.getPageIndex());

        // Position 1000 in chapter 2 with refreshText puts the view on that chapter's last page,
        // which this test treats as the book's end.
        Global.bookConfig.updatePosition(2, 1000);
        Global.mainView.refreshText();
        Bitmap end = shot();
        int last = Global.bookConfig.getPageIndex();
        BookScreen.press(300, 40, 150, 120);
        // At the end even a held press draws no curl.
        assertTrue(BookScreen.samePage(end, shot()));
        BookScreen.release(150, 120);
        BookScreen.drag(300, 380, 150, 300, 100, 280);
        assertEquals(2, Global.bookConfig.getChapterIndex());
        assertEquals(last, Global.bookConfig.getPageIndex());
    }

    @Test
    public void dragThatTurnsBackLetsThePageFallBack() throws Exception {
        BookScreen.open();
        Global.mainView.moveToPage(1);
        Bitmap before = shot();
        // The drag reverses to x 290, near where it began, so the page falls back and page 1
        // stays.
        BookScreen.drag(300, 40, 150, 120, 250, 100, 290, 100);
        assertEquals(1, Global.bookConfig.getPageIndex());
        assertTrue(BookScreen.samePage(before, shot()));
    }

    @Test
    public void tapInTheCentreOpensTheMenu() throws Exception {
        FlipBookActivity activity = BookScreen.open().get();
        assertNull(shadowOf(activity).getOptionsMenu());
        // Two equal points make press send only the down event and release lift at the same spot:
        // a tap in the centre.
        BookScreen.drag(160, 210, 160, 210);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu);
        assertEquals("Book info", menu.getItem(0).getTitle().toString());
        assertEquals("Day/Night", menu.getItem(1).getTitle().toString());

        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        ShadowLooper.idleMainLooper();
        // Day/Night switches the mode to 1 and the background at (1, 1) must then match the
        // expected red and blue within 8 per channel.
        assertEquals(1, Global.bookConfig.getDayNightMode());
        int night = shot().getPixel(1, 1);
        assertEquals(0x1c, Color.red(night), 8);
        assertEquals(0x26, Color.blue(night), 8);

        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // Robolectric records the started activity instead of launching it, so the intent is
        // checked directly.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Cover.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void bookInfoShowsCoverAndDetailsAndReturns() throws Exception {
        FlipBookActivity activity = BookScreen.open().get();
        BookScreen.drag(160, 210, 160, 210);
        Menu menu = shadowOf(activity).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Cover is built by hand from the recorded intent, since nothing else starts it.
        Cover cover = Robolectric.buildActivity(Cover.class, intent).setup().get();

        // Height is computed before dividing, e.g. a 900 px display gives a cover 600 px high and
        // 400 px wide.
        int height = activity.getResources().getDisplayMetrics().heightPixels * 2 / 3;
        View image = cover.findViewById(R.id.book_cover);
        assertEquals(height, image.getHeight());
        assertEquals(height * 2 / 3, image.getWidth());
        assertRow(cover, R.id.book_name, "name:    ", "The Keeper of the Northern Lamp");
        assertRow(cover, R.id.book_authors, "author:  ", "Mira Calloway");
        assertRow(cover, R.id.book_category, "category:", "Fiction");
        assertRow(cover, R.id.book_description, "description:", " ");
        assertRow(cover, R.id.book_desccontent, "", "A short tale in three chapters. On a rock at the edge of the map,"
                + " a keeper tends a lamp that nobody seems to need, until the night a ship does.");

        // Clicking the menu item with id 1 must finish Cover, returning to the reader.
        shadowOf(cover).clickMenuItem(1);
        assertTrue(cover.isFinishing());
    }

    private static void assertRow(Cover cover, int id, String key, String value) {
        // Every info row reuses the same key and value ids, so they are looked up inside the row,
        // not the whole activity.
        LinearLayout row = (LinearLayout) cover.findViewById(id);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(key, ((TextView) row.findViewById(R.id.book_info_key)).getText().toString());
        assertEquals(value, ((TextView) row.findViewById(R.id.book_info_value)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void rotationKeepsTheTextOnScreen() throws Exception {
        ActivityController<FlipBookActivity> controller = BookScreen.open();
        TextPageWidget view = Global.mainView;
        view.moveToPage(3);
        shot();
        // A separate MatterCache with the view's paint settings finds the cursor where page 3
        // begins in the landscape layout, i.e. the first word on screen.
        MatterCache cache = new MatterCache();
        cache.setCurrentMatter(0);
        MatterContent chapter = cache.currentMatter();
        chapter.fillPages(context(view), 3);
        TextCursor onScreen = chapter.getPage(3).getStartIndex();

        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port");
        // The new qualifiers take effect only through configurationChange; idling the looper then
        // runs the relayout.
        controller.configurationChange();
        ShadowLooper.idleMainLooper();
        // Lines now run below the old height.
        Bitmap screen = shot();
        assertTrue(inked(screen, 6, 320, 350, 500, screen.getPixel(1, 1)));

        // The page shown is the one of the new layout that holds the old page's first word.
        int page = Global.bookConfig.getPageIndex();
        // Pages are cleared and refilled with the portrait view's size so page boundaries follow
        // the new layout.
        chapter.clear();
        chapter.fillPages(context(view), page);
        assertEquals(2, page);
        assertTrue(chapter.getPage(page).include(onScreen));
    }

    private static PaintContext context(View view) {
        // Built from the view's current width and height and the book's font size and line space,
        // so pages split as on screen.
        PaintContext context = new PaintContext(new Canvas(), view.getWidth(), 0, view.getHeight());
        context.initTypeface(Global.bookConfig.getFontSize(), Global.bookConfig.getLineSpace());
        return context;
    }

    @Test
    public void drawnPageAsksForAnAd() throws Exception {
        FlipBookActivity activity = BookScreen.open().get();
        AdBanner banner = (AdBanner) activity.findViewById(R.id.ad_banner);
        // AdBanner sets this text only in requestAd, so it shows that opening the book asked for
        // an ad.
        assertEquals("Ad", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
