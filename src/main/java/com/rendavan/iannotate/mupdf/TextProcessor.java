package com.rendavan.iannotate.mupdf;

/**
 * Callbacks for walking text one line at a time, word by word.
 */
interface TextProcessor {
    public void onStartLine();
    public void onWord(TextWord word);
    public void onEndLine();
}
