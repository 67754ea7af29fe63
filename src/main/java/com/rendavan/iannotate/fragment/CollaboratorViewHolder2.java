/*
 * Per-row cache kept as a collaborator row's tag, so rebinding skips view lookups and reuses the
 * role listener.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class CollaboratorViewHolder2 {
	ImageView profileImage;
	TextView nameText;
	View roleView;
	TextView roleText;
	CollaboratorClickListener roleClickListener;
}
