/*
 * Holds a cloud folder row's icon and name views so CloudFolderAdapter looks them up once.
 */
package com.rendavan.iannotate.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    ImageView icon;
    TextView nameText;
    private final CloudFolderAdapter adapter;

    ViewHolder(CloudFolderAdapter adapter) {
        this.adapter = adapter;
    }
    
}
