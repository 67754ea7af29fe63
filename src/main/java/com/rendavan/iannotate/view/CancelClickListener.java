/*
 * Handles the Cancel tap on the delete confirmation by undoing the swap made by
 * DeleteClickListener. The edit layout becomes visible again and the delete alert layout is set to
 * GONE, so it takes no space.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class CancelClickListener implements View.OnClickListener{

    final View editLayout;
    final View deleteLayout;
    final DeleteClickListener parent;

    CancelClickListener(DeleteClickListener clickListener, View editlayout, View deleteView) {
        this.parent = clickListener;
        this.editLayout = editlayout;
        this.deleteLayout = deleteView;

    }
    @Override
    public final void onClick(View v) {
        editLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
    }

}
