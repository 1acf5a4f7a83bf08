package com.cyrinix.book.text;

import android.util.Log;

import com.cyrinix.book.util.Global;
import com.cyrinix.book.view.PaintContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The book's chapters, read from the assets folder "book": one UTF-8 text file each, in name
 * order, whose first line is the title and each further line a paragraph. Chapters are loaded
 * when first asked for and kept; one of them is current.
 */
public class MatterCache {
    private static final String BOOK_DIR = "book";

    private String[] __files = null;
    private final Map<Integer, MatterContent> __matters = new HashMap<Integer, MatterContent>();
    private volatile MatterContent __currentMatter = null;
    private int __currentIndex = 0;

    /**
     * Loads the chapter and makes it current.
     */
    public void setCurrentMatter(int chapter) {
        MatterContent matter = load(chapter);
        __currentIndex = chapter;
        __currentMatter = matter;
    }

    public MatterContent currentMatter() {
        return __currentMatter;
    }

    public boolean isNull() {
        return __currentMatter == null;
    }

    /**
     * False until the first chapter is loaded.
     */
    public boolean completed() {
        return !isNull();
    }

    /**
     * Drops every chapter's laid-out pages; the text stays.
     */
    public synchronized void clear() {
        for (MatterContent matter : __matters.values()) {
            matter.clear();
        }
    }

    /**
     * Whether a page lies step pages from page of chapter: false before the book's first page and
     * after its last.
     */
    public boolean canFlip(int chapter, int page, int step) {
        MatterContent matter = load(chapter);
        return (matter != null && matter.hasPage(page + step)) || chapterExists(chapter + step);
    }

    /**
     * The page step pages from page of the current chapter, laid out with the context; past the
     * chapter's ends, the previous chapter's last page or the next chapter's first.
     */
    public DrawedPage getNextPage(PaintContext context, int page, int step) {
        MatterContent matter = __currentMatter;
        int target = page + step;
        if (matter.hasPage(target)) {
            matter.fillPages(context, target);
            if (target < matter.pageCount()) {
                return new DrawedPage(matter, matter.getPage(target));
            }
        }
        matter = load(__currentIndex + step);
        if (matter == null) {
            return null;
        }
        matter.fillPages(context, step > 0 ? 0 : Integer.MAX_VALUE);
        return new DrawedPage(matter, matter.getPage(step > 0 ? 0 : matter.pageCount() - 1));
    }

    /**
     * Moves step pages from page of chapter, as getNextPage laid them out, and makes the chapter
     * of the new page current; null when there is none.
     */
    public MatterCursor moveToNextPage(int chapter, int page, int step) {
        MatterContent matter = load(chapter);
        int target = page + step;
        if (matter != null && matter.hasPage(target)) {
            return new MatterCursor(chapter, target);
        }
        if (!chapterExists(chapter + step)) {
            return null;
        }
        setCurrentMatter(chapter + step);
        return new MatterCursor(chapter + step, step > 0 ? 0 : __currentMatter.pageCount() - 1);
    }

    private boolean chapterExists(int chapter) {
        return load(chapter) != null;
    }

    private synchronized MatterContent load(int chapter) {
        MatterContent matter = __matters.get(chapter);
        if (matter != null) {
            return matter;
        }
        try {
            if (__files == null) {
                __files = Global.context.getAssets().list(BOOK_DIR);
                Arrays.sort(__files);
            }
            if (chapter < 0 || chapter >= __files.length) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    Global.context.getAssets().open(BOOK_DIR + "/" + __files[chapter]), "UTF-8"));
            String title = null;
            List<String> paragraphs = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                if (title == null) {
                    title = line;
                } else {
                    paragraphs.add(line);
                }
            }
            reader.close();
            matter = new MatterContent(title, paragraphs);
            __matters.put(chapter, matter);
        } catch (Exception e) {
            Log.e(null, "cannot load chapter " + chapter, e);
        }
        return matter;
    }

    /**
     * A page together with its chapter.
     */
    public static class DrawedPage {
        private final MatterContent __matter;
        private final TextPage __page;

        public DrawedPage(MatterContent matter, TextPage page) {
            __matter = matter;
            __page = page;
        }

        public MatterContent Matter() {
            return __matter;
        }

        public TextPage Page() {
            return __page;
        }
    }

    /**
     * A reading position: a chapter and a page in it.
     */
    public static class MatterCursor {
        private final int __chapterIndex;
        private final int __pageIndex;

        public MatterCursor(int chapterIndex, int pageIndex) {
            __chapterIndex = chapterIndex;
            __pageIndex = pageIndex;
        }

        public int chapterIndex() {
            return __chapterIndex;
        }

        public int pageIndex() {
            return __pageIndex;
        }
    }
}
