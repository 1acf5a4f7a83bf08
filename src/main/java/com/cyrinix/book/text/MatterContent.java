package com.cyrinix.book.text;

import com.cyrinix.book.util.Global;
import com.cyrinix.book.view.PaintContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter: its title, its paragraphs and the pages laid out from them so far.
 */
public class MatterContent {
    private final String __title;
    private final List<TextParagraph> __paragraphs = new ArrayList<TextParagraph>();
    private int __dataLength = 0;

    private final List<TextPage> __pages = new ArrayList<TextPage>();
    /**
     * Where the next page to lay out starts, and whether the text ended on the last page.
     */
    private int __nextParagraph = 0;
    private int __nextWord = 0;
    private boolean __ended = false;

    public MatterContent(String title, List<String> paragraphs) {
        __title = title;
        for (String text : paragraphs) {
            __paragraphs.add(new TextParagraph(text, __dataLength));
            __dataLength += text.length();
        }
    }

    public String getTitle() {
        return __title;
    }

    public int dataLength() {
        return __dataLength;
    }

    public TextParagraph getParagraph(int index) {
        return __paragraphs.get(index);
    }

    /**
     * The pages laid out so far.
     */
    public synchronized int pageCount() {
        return __pages.size();
    }

    public synchronized TextPage getPage(int index) {
        return __pages.get(index);
    }

    /**
     * Whether page index exists: it is laid out, or the text goes on past the last laid-out page.
     */
    public synchronized boolean hasPage(int index) {
        return index >= 0 && (index < __pages.size() || !__ended);
    }

    /**
     * The start of the page being read, or null when that page is not laid out.
     */
    public synchronized TextCursor getCurrentCursor() {
        int index = Global.bookConfig.getPageIndex();
        return (index >= 0 && index < __pages.size()) ? __pages.get(index).getStartIndex() : null;
    }

    /**
     * Drops the laid-out pages, so that the next fillPages lays them out again.
     */
    public synchronized void clear() {
        __pages.clear();
        __nextParagraph = 0;
        __nextWord = 0;
        __ended = false;
    }

    /**
     * Lays out pages with the context's size and font until page index exists or the text ends.
     */
    public synchronized void fillPages(PaintContext context, int index) {
        int width = context.getWidth();
        int lineHeight = context.getLineHeight();
        // Body lines end a line height above the footer that TextPaint.paint draws at getHeight().
        int lines = Math.max(1, (context.getHeight() - context.getPaddingTop() - context.getStringHeight()) / lineHeight);

        while (__pages.size() <= index && !__ended) {
            List<LineInfo> page = new ArrayList<LineInfo>();
            while (page.size() < lines && __nextParagraph < __paragraphs.size()) {
                page.add(layoutLine(context, width));
            }
            __pages.add(new TextPage(__pages.size(), page));
            __ended = __nextParagraph >= __paragraphs.size();
        }
    }

    /**
     * Takes words from the layout position while they fit in width; a line holds at least one.
     */
    private LineInfo layoutLine(PaintContext context, int width) {
        TextParagraph paragraph = __paragraphs.get(__nextParagraph);
        int first = __nextWord;
        int lineWidth = 0;
        while (__nextWord < paragraph.elementCount()) {
            char[] chars = paragraph.getElement(__nextWord).charArray();
            int word = chars.length;
            while (word > 0 && Character.isWhitespace(chars[word - 1])) {
                --word;
            }
            if (__nextWord > first && lineWidth + context.getCharArrayWidth(chars, 0, word) > width) {
                break;
            }
            lineWidth += context.getCharArrayWidth(chars, 0, chars.length);
            ++__nextWord;
        }
        LineInfo line = new LineInfo(new TextCursor(__nextParagraph, first), new TextCursor(__nextParagraph, __nextWord - 1));
        if (__nextWord >= paragraph.elementCount()) {
            ++__nextParagraph;
            __nextWord = 0;
        }
        return line;
    }
}
