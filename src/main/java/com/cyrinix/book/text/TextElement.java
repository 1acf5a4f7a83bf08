package com.cyrinix.book.text;

/**
 * One drawn unit of a paragraph: a word with the spaces that follow it.
 */
public class TextElement {
    private final char[] __chars;
    private final int __offset;

    /**
     * offset is the element's character offset in the chapter.
     */
    public TextElement(String text, int offset) {
        __chars = text.toCharArray();
        __offset = offset;
    }

    public char[] charArray() {
        return __chars;
    }

    public int getOffset() {
        return __offset;
    }
}
