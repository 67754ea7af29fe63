/*
 * Shared row click listener: reads the row position from the clicked view's tag, which must hold
 * an Integer, and passes it to the owner model's onItemClick3 unless the model is null.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

final class TagClickListener implements View.OnClickListener {
    final StorageOptionAdapter owner;

    TagClickListener(StorageOptionAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int position = (Integer) view.getTag();
        if (this.owner.model != null) {
            this.owner.model.onItemClick3(view, position);
        }
    }
}
