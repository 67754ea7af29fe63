/*
 * Caches the views of one annotation row so getView can reuse them from the row's tag instead of
 * looking them up again.
 */
package com.rendavan.iannotate.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class AnnotationViewHolder {
    final AnnotationListAdapter adapter;
    ImageView icon;
    TextView notes;
    TextView authorDetails;       
    View deleteView;

    AnnotationViewHolder(AnnotationListAdapter adapter) {
        this.adapter = adapter;
    }
}
