package com.rendavan.iannotate.model;

import android.graphics.RectF;

import com.rendavan.iannotate.mupdf.TextWord;

/**
 * Holds the words of one line and derives its rectangle from the first word's left and top and the
 * last word's right and bottom.
 */
public final class TextLine {
    private RectF bounds;
    public int index;
    public TextWord[] words;

    public final RectF getBounds() {
        // With no words, whatever the bounds field last held is returned.
        if (words == null || words.length <= 0)
            return bounds;

        final TextWord firstWord = words[0];
        final TextWord lastWord = words[words.length - 1];
        bounds = new RectF(firstWord.left, firstWord.top, lastWord.right, lastWord.bottom);
        return bounds;
    }
}
