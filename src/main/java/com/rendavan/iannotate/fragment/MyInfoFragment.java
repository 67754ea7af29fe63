/*
 * Fragment that shows the signed-in user's name and email in two editable fields. onCreateView
 * only inflates the layout. onViewCreated then binds the fields and fills them from
 * IAnnotateUtils.getCurrentUser.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.IAnnotateUtils;

public final class MyInfoFragment extends Fragment {

	private EditText nameEditText;
	private EditText emailEditText;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frg_my_info, container, false);
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views are looked up here rather than in onCreateView because the inflated view is passed
		// in ready to use.
		nameEditText = (EditText) view.findViewById(R.id.user_name_editText);

		emailEditText = (EditText) view.findViewById(R.id.email_editText);

		final User currentUser = IAnnotateUtils.getCurrentUser(getActivity());

		// With no current user, both fields keep whatever text the layout gives them.
		if (currentUser != null) {

			nameEditText.setText(currentUser.getName());

			emailEditText.setText(currentUser.getEmail());
		}
	}

}
