/*
 * Callback for a host handed a new fragment and a back-stack flag.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.Fragment;

public interface FragmentHolder {
	public void onFragmentCreate(Fragment fragment, boolean addToBackstack);
}
