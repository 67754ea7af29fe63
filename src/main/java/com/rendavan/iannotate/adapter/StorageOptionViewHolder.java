/*
 * Caches one storage option row's icon, label, remove button and layout so getView can reuse them
 * from the view tag.
 */
package com.rendavan.iannotate.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class StorageOptionViewHolder {
    final StorageOptionAdapter adapter;
    ImageView icon;
    TextView name;   
    ImageView removeButton;
    LinearLayout layout;

    StorageOptionViewHolder(StorageOptionAdapter adapter) {
        this.adapter = adapter;
    }
}
