/*
 * Click handler for an annotation row's delete view; it keeps the row position from bind time and
 * forwards it to the adapter's delete listener if one is set.
 */
package com.rendavan.iannotate.adapter;

import android.view.View;

final class AnnotationDeleteClickListener implements View.OnClickListener {
    final AnnotationListAdapter adapter;
    final int position;

    AnnotationDeleteClickListener(AnnotationListAdapter adapter,int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.deleteListener != null){
            adapter.deleteListener.onDeleteClick(position);
        }
    }
}
