/*
 * Click handler for AddCloudFragment that pops the top entry off the host activity's support
 * fragment back stack.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

final class AddCloudClickListener implements View.OnClickListener {

	final AddCloudFragment addCloudFragment;

	AddCloudClickListener(AddCloudFragment fragment) {

		this.addCloudFragment = fragment;
	}

	@Override
	public final void onClick(final View v) {

		addCloudFragment.getActivity().getSupportFragmentManager().popBackStack();
	}

}
