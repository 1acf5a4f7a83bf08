package com.cyrinix.book.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A paragraph cut into its elements, each a word and the spaces after it.
 */
public class TextParagraph {
    private static final Pattern ELEMENT = Pattern.compile("\\S+\\s*");

    private final List<TextElement> __elements = new ArrayList<TextElement>();

    /**
     * offset is the paragraph's character offset in the chapter.
     */
    public TextParagraph(String text, int offset) {
        Matcher m = ELEMENT.matcher(text);
        while (m.find()) {
            __elements.add(new TextElement(m.group(), offset + m.start()));
        }
    }

    public TextElement getElement(int index) {
        return __elements.get(index);
    }

    public int elementCount() {
        return __elements.size();
    }
}
