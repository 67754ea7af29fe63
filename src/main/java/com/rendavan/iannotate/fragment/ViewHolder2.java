/*
 * Holds one row's check, icon, delete and title views, together with its EditActionViews and
 * RenameController, for the owning StorageOptionAdapter.
 */
package com.rendavan.iannotate.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder2 {
    ImageView checkView;
    EditActionViews editViews;
    ImageView iconView;
    RenameController renameController;
    TextView titleView;
    final StorageOptionAdapter owner;
    ImageView deleteView;

    ViewHolder2(StorageOptionAdapter owner) {
        this.owner = owner;
    }
}
