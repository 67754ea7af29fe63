/*
 * Gathers selected page text into a shared builder. Each line is built in its own buffer between
 * onStartLine and onEndLine, then joined to the total with a single space. onStartLine must run
 * before any onChar or onWord for that line, because it creates the buffer.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.TextLine;
import com.rendavan.iannotate.view.TextSelectionListener;

class TextCollector implements TextSelectionListener {
    
    final MuPDFPageView pageView;
    final StringBuilder text;
    StringBuilder line;

    TextCollector(MuPDFPageView pageView, StringBuilder text) {
        this.pageView = pageView;
        this.text = text;
    }

    public void onChar(TextChar tchar, TextWord word, TextLine line) {
        // The parameter named line shadows the field, so this.line is the buffer being built.
        this.line.append(tchar.c);

        // Identity checks put a space after a word's final char object, except on the line's last
        // word, so no trailing space is added.
        boolean lastChar = (tchar == word.charArray.get(word.charArray
                .size() - 1));
        boolean lastWord = (word == line.words[line.words.length - 1]);

        if (lastChar && !lastWord)
            this.line.append(' ');
    }

    public void onEndLine() {
        // A space goes between lines, but none goes before the first.
        if (text.length() > 0)
            text.append(' ');
        text.append(line);
    }

    public void onStartLine() {
        line = new StringBuilder();
    }

    public void onWord(TextWord word) {
        if (line.length() > 0)
            line.append(' ');
        line.append(word.w);
    }
}
