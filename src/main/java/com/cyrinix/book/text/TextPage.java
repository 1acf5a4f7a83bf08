package com.cyrinix.book.text;

import java.util.List;

/**
 * One laid-out page of a chapter.
 */
public class TextPage {
    private final int __index;
    private final List<LineInfo> __lines;

    public TextPage(int index, List<LineInfo> lines) {
        __index = index;
        __lines = lines;
    }

    /**
     * The page's number in its chapter.
     */
    public int index() {
        return __index;
    }

    public int lineCount() {
        return __lines.size();
    }

    public LineInfo getLineInfo(int index) {
        return __lines.get(index);
    }

    public TextCursor getStartIndex() {
        return __lines.get(0).getStartCursor();
    }

    /**
     * Whether the cursor lies between the page's first and last element, both included.
     */
    public boolean include(TextCursor cursor) {
        TextCursor start = getStartIndex();
        TextCursor end = __lines.get(__lines.size() - 1).getEndCursor();
        return compare(start, cursor) <= 0 && compare(cursor, end) <= 0;
    }

    private static int compare(TextCursor a, TextCursor b) {
        if (a.getParagraphIndex() != b.getParagraphIndex()) {
            return a.getParagraphIndex() - b.getParagraphIndex();
        }
        return a.getWordIndex() - b.getWordIndex();
    }
}
