package com.cyrinix.book.text;

/**
 * A position in a chapter: an element of a paragraph.
 */
public class TextCursor {
    private final int __paragraphIndex;
    private final int __wordIndex;

    public TextCursor(int paragraphIndex, int wordIndex) {
        __paragraphIndex = paragraphIndex;
        __wordIndex = wordIndex;
    }

    public int getParagraphIndex() {
        return __paragraphIndex;
    }

    public int getWordIndex() {
        return __wordIndex;
    }
}
