/*
 * Reapplies the editor's text at a position reduced by half a handle width and the gap.
 * ResizeTouchListener adds both before posting, so applyText receives the posted width.
 */
package com.rendavan.iannotate.view;

final class PositionUpdateTask implements Runnable {
    final TypeWriterView owner;
    final int position;

    PositionUpdateTask(TypeWriterView view,int pos) {
        owner = view;
        position = pos;
    }

    @Override
    public final void run() {
        int pos = position - (owner.getHandleViewWidth() / 2 + owner.handleGap);
        owner.applyText(owner.editor.getText().toString(),pos);
    }
}
