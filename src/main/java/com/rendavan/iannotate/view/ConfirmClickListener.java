/*
 * Handles the Confirm tap on the delete confirmation by calling finishEditing on the accessory
 * controller, reached through the DeleteClickListener that created this listener.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener{
    final DeleteClickListener parent;

    ConfirmClickListener(DeleteClickListener clickListener) {
        this.parent = clickListener;
    }

    @Override
    public final void onClick(View v) {
        parent.owner.finishEditing();
    }
}
