/*
 * Holds the views of one collaborator row and its role click listener, so a reused row is rebound
 * without another view lookup.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class CollaboratorViewHolder {
    ImageView profileImage;
    TextView nameText;
    View roleView;
    TextView roleText;
    RoleClickListener roleClickListener;
}
