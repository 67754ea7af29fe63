package com.rendavan.iannotate.mupdf;

/**
 * What a tap on a form widget did: changed tells whether the page needs redrawing.
 */
public class PassClickResult {
	public final boolean changed;

	public PassClickResult(boolean _changed) {
		changed = _changed;
	}

	public void acceptVisitor(PassClickResultVisitor visitor) {
	}
}
