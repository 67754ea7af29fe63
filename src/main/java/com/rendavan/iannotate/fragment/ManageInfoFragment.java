/*
 * Fragment that shows a fixed layout for managing information, inflating it without attaching it
 * to the container, because the fragment manager adds the view itself.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

public final class ManageInfoFragment extends Fragment {

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fr_manage_info, container, false);
	}
}
