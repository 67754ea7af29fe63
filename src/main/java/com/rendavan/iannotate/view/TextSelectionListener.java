package com.rendavan.iannotate.view;

import com.rendavan.iannotate.model.TextLine;
import com.rendavan.iannotate.mupdf.TextChar;
import com.rendavan.iannotate.mupdf.TextWord;

/**
 * The listener interface for receiving text selection events.
 */
public interface TextSelectionListener {

    /**
     * On char.
     *
     * @param c the char
     * @param w the word
     * @param line the line
     */
    void onChar(TextChar c, TextWord w, TextLine line);

    /**
     * On word.
     *
     */
    void onWord(TextWord word);

    /**
     * On start line.
     */
    void onStartLine();

    /**
     * On end line.
     */
    void onEndLine();
}
