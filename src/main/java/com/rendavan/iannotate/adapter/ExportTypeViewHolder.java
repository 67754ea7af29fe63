/*
 * Caches the icon, title and hint views of one export row for reuse through the row's tag.
 */
package com.rendavan.iannotate.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ExportTypeViewHolder {
    final ExportTypeAdapter adapter;
    ImageView icon;
    TextView title;
    TextView hint;

    ExportTypeViewHolder(ExportTypeAdapter adapter) {
        this.adapter = adapter;
    }
}
