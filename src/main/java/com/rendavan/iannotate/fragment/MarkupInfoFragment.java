/*
 * Fragment that inflates a fixed markup-information layout and records whether its view has been
 * created.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

public final class MarkupInfoFragment extends Fragment {
	private boolean isViewCreated;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fr_markup_info, container, false);

		// Set only after inflation returns, so it stays false if inflating throws.
		this.isViewCreated = true;

		return rootView;
	}

}
