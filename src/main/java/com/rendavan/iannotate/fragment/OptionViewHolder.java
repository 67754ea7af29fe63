/*
 * Caches the icon and label views of one option row for adapter recycling.
 */
package com.rendavan.iannotate.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class OptionViewHolder {

	ImageView icon;

	TextView label;
}
