/*
 * Receives page text as a start, words and an end for each line; character callbacks are ignored
 * unless an implementation overrides them.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.TextLine;
import com.rendavan.iannotate.view.TextSelectionListener;

interface TextProcessor extends TextSelectionListener {
    public void onStartLine();
    public void onWord(TextWord word);
    public void onEndLine();

    /** Word-level processors skip single characters. */
    default void onChar(TextChar c, TextWord w, TextLine line) {
    }
}
