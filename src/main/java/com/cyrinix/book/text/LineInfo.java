package com.cyrinix.book.text;

/**
 * One line of a page: its first and last element, both included, in one paragraph.
 */
public class LineInfo {
    private final TextCursor __start;
    private final TextCursor __end;

    public LineInfo(TextCursor start, TextCursor end) {
        __start = start;
        __end = end;
    }

    public TextCursor getStartCursor() {
        return __start;
    }

    public TextCursor getEndCursor() {
        return __end;
    }
}
