/*
 * Caches one row's child views so that recycled rows skip findViewById. ownerText and
 * createdTimeText stay null for grid tiles, and createdTimeText also stays null for list rows when
 * isTab is false.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SessionViewHolder {

	ImageView		thumbnail;
	View			progressBar;
	ImageView		selectionBackground;
	ImageView		optionsImage;
	TextView		nameText;
	TextView		fileTypeText;
	TextView		createdTimeText;
	TextView		ownerText;
	ImageView		sharedIcon;
	LinearLayout	docTypeBanner;
}
