/*
 * Receives the full current text of a TypewriterEditText after each change.
 */
package com.rendavan.iannotate.view;

public interface OnTextChangeListener {
	public void onTextChanged(CharSequence s);
}
