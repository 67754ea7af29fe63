/*
 * Callback for switching to another fragment, optionally adding the change to the back stack.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.Fragment;

public interface FragmentChangeListener {
	public void onFragmentChanged(Fragment fragment, boolean addToBackStack);
}
