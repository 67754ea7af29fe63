/*
 * Package-private callback reporting whether selectable text exists, with a rectangle passed
 * alongside.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.RectF;

interface OnTextSelectionListener {
	void onTextAvailableToSelect(boolean hasText, RectF docRelRect);
}
