/*
 * Checks the text model without the activity: how MatterContent breaks words into lines and lines
 * into pages for a PaintContext of chosen size, and how MatterCache moves between pages and across
 * chapters of the shipped book. Each layout is filled lazily up to a requested page, so the tests
 * call fillPages before reading page counts. Positions are given as chapter, page and direction,
 * with 1 forward and -1 back.
 */
package com.cyrinix.book.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.cyrinix.book.util.Global;
import com.cyrinix.book.view.PaintContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Layout and chapter rules of the text model, on the shipped book.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatterCacheTest {
    private static final String ONE = "Chapter One: The Rock";
    private static final String TWO = "Chapter Two: The Letter";

    @Before
    public void setUp() {
        // Set before each test so code that reads Global.context finds the Robolectric
        // application.
        Global.context = RuntimeEnvironment.getApplication();
    }

    private static PaintContext context(int width, int height) {
        PaintContext context = new PaintContext(new Canvas(), width, 0, height);
        context.initTypeface(18, 4);
        return context;
    }

    /**
     * A line must start and end in the same paragraph, covering word indices first through last
     * inclusive.
     */
    private static void assertLine(LineInfo line, int paragraph, int first, int last) {
        assertEquals(paragraph, line.getStartCursor().getParagraphIndex());
        assertEquals(first, line.getStartCursor().getWordIndex());
        assertEquals(paragraph, line.getEndCursor().getParagraphIndex());
        assertEquals(last, line.getEndCursor().getWordIndex());
    }

    @Test
    public void wordThatDoesNotFitGoesDownAndFullPageOver() {
        // A page large enough that this context is used only to measure strings.
        PaintContext probe = context(1000, 1000);
        // Room for "aaa bbb cc", 12 px of padding beside it; two lines of 22 px under 36 px of
        // padding and first line.
        int width = probe.getStringWidth("aaa ") + probe.getStringWidth("bbb ") + probe.getStringWidth("cc");
        // "aaa bbb cc" fits but "ccc" does not, so ccc wraps to a second line and the page holds
        // just two lines.
        PaintContext context = context(width + 12, 36 + 44);
        MatterContent matter = new MatterContent("T", Arrays.asList("aaa bbb ccc", "ddd"));

        matter.fillPages(context, 0);
        assertEquals(1, matter.pageCount());
        TextPage page = matter.getPage(0);
        assertEquals(2, page.lineCount());
        assertLine(page.getLineInfo(0), 0, 0, 1);
        assertLine(page.getLineInfo(1), 0, 2, 2);
        // Only page 0 has been filled so far, yet more text remains, so page 1 is reported as
        // available.
        assertTrue(matter.hasPage(1));

        // Asking for page 5 stops at the chapter's end: two pages, and no page 2.
        matter.fillPages(context, 5);
        assertEquals(2, matter.pageCount());
        assertLine(matter.getPage(1).getLineInfo(0), 1, 0, 0);
        // 11 is the length of "aaa bbb ccc", so offsets run on from the first paragraph with
        // nothing counted between them.
        assertEquals(11, matter.getParagraph(1).getElement(0).getOffset());
        assertFalse(matter.hasPage(2));
    }

    @Test
    public void pagesCrossIntoTheNeighbouringChapters() {
        PaintContext context = context(320, 420);
        MatterCache cache = new MatterCache();
        cache.setCurrentMatter(0);
        MatterContent first = cache.currentMatter();
        first.fillPages(context, 1000);
        int last = first.pageCount() - 1;
        assertEquals(1, cache.moveToNextPage(0, 0, 1).pageIndex());

        MatterCache.DrawedPage next = cache.getNextPage(context, last, 1);
        assertEquals(TWO, next.Matter().getTitle());
        assertEquals(0, next.Page().index());
        MatterCache.MatterCursor cursor = cache.moveToNextPage(0, last, 1);
        assertEquals(1, cursor.chapterIndex());
        assertEquals(0, cursor.pageIndex());
        // Moving onto the peeked page makes that same chapter object current rather than loading
        // another.
        assertSame(next.Matter(), cache.currentMatter());

        MatterCache.DrawedPage back = cache.getNextPage(context, 0, -1);
        assertEquals(ONE, back.Matter().getTitle());
        assertEquals(last, back.Page().index());
        cursor = cache.moveToNextPage(1, 0, -1);
        assertEquals(0, cursor.chapterIndex());
        assertEquals(last, cursor.pageIndex());
        // Moving back reuses the first chapter's object, whose pages were already filled.
        assertSame(first, cache.currentMatter());
    }

    @Test
    public void noFlipBeforeTheFirstPageOrAfterTheLast() {
        MatterCache cache = new MatterCache();
        cache.setCurrentMatter(0);
        assertFalse(cache.canFlip(0, 0, -1));
        assertTrue(cache.canFlip(0, 0, 1));

        cache.setCurrentMatter(2);
        cache.currentMatter().fillPages(context(320, 420), 1000);
        int last = cache.currentMatter().pageCount() - 1;
        // Forward from chapter 2's last page is refused, and moveToNextPage returns null there.
        assertFalse(cache.canFlip(2, last, 1));
        assertTrue(cache.canFlip(2, last - 1, 1));
        assertTrue(cache.canFlip(2, 0, -1));
        assertEquals(null, cache.moveToNextPage(2, last, 1));
    }
}
