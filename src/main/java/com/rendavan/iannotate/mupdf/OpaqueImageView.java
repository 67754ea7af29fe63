package com.rendavan.iannotate.mupdf;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that tells the framework it covers its area, so nothing behind it is drawn.
 */
class OpaqueImageView extends ImageView {

	public OpaqueImageView(Context context) {
		super(context);
	}

	@Override
	public boolean isOpaque() {
		return true;
	}
}
