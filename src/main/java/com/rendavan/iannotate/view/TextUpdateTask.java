package com.rendavan.iannotate.view;

/**
 * Reruns trimText on the editor's current text.
 */
final class TextUpdateTask implements Runnable {
    final TypeWriterView owner;

    TextUpdateTask(TypeWriterView view) {
        owner = view;
    }

    @Override
    public final void run() {
        owner.trimText(owner.editor.getText().toString());
    }
}
