/*
 * Forwards each changed value to the controller's styleEditorListener as a FontSize style change.
 * When that listener is null, the change is dropped.
 */
package com.rendavan.iannotate.view;

final class FontSizeListener2 implements ValueChangeListener {
    final TypeWriterAccessoryController owner;

    FontSizeListener2(TypeWriterAccessoryController owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object fontSize) {
        if (owner.styleEditorListener != null) {
            owner.styleEditorListener.onStylePropertyChanged(IAStyleEditerView.Style.FontSize, fontSize);
        }
    }
}
