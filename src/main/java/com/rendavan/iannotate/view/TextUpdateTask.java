package com.rendavan.iannotate.view;

import android.view.View;

/**
 * Resizes the box to the editor's current text again, after a font size change.
 */
final class TextUpdateTask implements Runnable {
    final TypeWriterView owner;

    TextUpdateTask(TypeWriterView view) {
        owner = view;
    }

    @Override
    public final void run() {
        TypewriterEditText editor = owner.editor;
        // The new text size drops the editor's text layout until it is measured or drawn again,
        // and its line count reads 0 meanwhile. Measuring it at its own size builds the layout, so
        // applyText copies the line count at the new size.
        if (editor.getLayout() == null) {
            editor.measure(View.MeasureSpec.makeMeasureSpec(editor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(editor.getHeight(), View.MeasureSpec.EXACTLY));
        }
        owner.applyText(editor.getText().toString());
    }
}
