/*
 * Single-method contract for objects that offer a refresh() action.
 */
package com.rendavan.iannotate.fragment;

public interface Refreshable {
	 public void refresh();
}
