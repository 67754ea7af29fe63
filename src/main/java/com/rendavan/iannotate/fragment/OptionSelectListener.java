/*
 * Callback for choosing an option by list position, returning whether it was handled.
 */
package com.rendavan.iannotate.fragment;

public interface OptionSelectListener {

	public boolean handleItemClick(int position);

}
