package com.rendavan.iannotate.view;

final class TextInputListener implements OnTextChangeListener{
    final TypeWriterView owner;

    TextInputListener(TypeWriterView view) {
        owner = view;
    }
    @Override
    public final void onTextChanged(CharSequence text) {
        // Every text change resizes the box to the text and leaves style mode.
        owner.applyText(text.toString());
        owner.setInStyleMode(false);
    }
}
