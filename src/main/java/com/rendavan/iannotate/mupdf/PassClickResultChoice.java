package com.rendavan.iannotate.mupdf;

/**
 * A tap that focused a list or combo box, with its options and the selected ones.
 */
class PassClickResultChoice extends PassClickResult {
	public final String[] options;
	public final String[] selected;

	public PassClickResultChoice(boolean _changed, String[] _options, String[] _selected) {
		super(_changed);
		options = _options;
		selected = _selected;
	}

	public void acceptVisitor(PassClickResultVisitor visitor) {
		visitor.visitChoice(this);
	}
}
