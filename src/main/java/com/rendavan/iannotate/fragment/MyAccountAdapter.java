/*
 * Adapter for the My Account option list that reads icons and labels straight from parallel arrays
 * on MyAccountFragment. Each row is inflated once and keeps an OptionViewHolder in its tag.
 * Recycled rows reuse that holder instead of repeating the view lookups.
 */
package com.rendavan.iannotate.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

final class MyAccountAdapter extends ArrayAdapter {

	final MyAccountFragment myAccountFragment;

	public MyAccountAdapter(final MyAccountFragment myAccountFragment) {
		// The layout resource id passed here is 0 because getView inflates each row itself.
		super(myAccountFragment.getActivity(), 0);

		this.myAccountFragment = myAccountFragment;
	}

	@Override
	public final int getCount() {

		// The row count comes from iconIds, so optionNames must be at least as long or getView
		// throws for the extra positions.
		return myAccountFragment.iconIds.length;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {

		OptionViewHolder optionViewHolder;

		if (convertView == null) {

			convertView = LayoutInflater.from(myAccountFragment.getActivity()).inflate(R.layout.li_my_account, parent, false);

			optionViewHolder = new OptionViewHolder();

			optionViewHolder.icon = (ImageView) convertView.findViewById(R.id.option_name_icon);

			optionViewHolder.label = (TextView) convertView.findViewById(R.id.option_name_text);

			convertView.setTag(optionViewHolder);

		} else {

			optionViewHolder = (OptionViewHolder) convertView.getTag();
		}

		optionViewHolder.icon.setImageResource(myAccountFragment.iconIds[position]);
		optionViewHolder.label.setText(myAccountFragment.optionNames[position]);

		return convertView;
	}

}
