/*
 * Feeds three info pages to a ViewPager through FragmentStatePagerAdapter: the markup, manage and
 * sync info fragments at positions 0 to 2.
 */
package com.rendavan.iannotate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.rendavan.iannotate.fragment.ManageInfoFragment;
import com.rendavan.iannotate.fragment.MarkupInfoFragment;
import com.rendavan.iannotate.fragment.SyncInfoFragment;

final class InfoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	final InfoActivity activity;

	public InfoPagerAdapter(InfoActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public final Fragment getItem(int i) {
		Fragment fragment = null;
		switch (i) {
		case 0:
			fragment = new MarkupInfoFragment();
			break;
		case 1:
			fragment = new ManageInfoFragment();
			break;
		case 2:
			fragment = new SyncInfoFragment();
			break;
		// Positions outside 0 to 2 give null; getCount returns 3 so the pager asks only for these.
		default:
			break;
		}
		return fragment;
	}

	@Override
	public final int getCount() {
		return 3;
	}
}
