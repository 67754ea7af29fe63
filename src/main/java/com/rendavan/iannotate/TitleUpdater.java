/*
 * Sets the action bar title from whichever fragment fills R.id.container: the cloud search title
 * for a SearchFragment, otherwise the activity's default title, styled through
 * applyActionBarTitleFont.
 */
package com.rendavan.iannotate;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.SearchFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class TitleUpdater implements Runnable {
	final InternalConnectionsActivity activity;

	TitleUpdater(InternalConnectionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The cast requires the container fragment to be a CallbackFragment or absent; an empty
		// container gives null, which takes the default title.
		CallbackFragment cFragment = (CallbackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		String title;
		if (cFragment instanceof SearchFragment) {
			title = activity.getString(R.string.search_cloud);
		} else {
			title = activity.getDefaultTitle();
		}
		activity.getActionBar().setTitle(IAnnotateUtils.applyActionBarTitleFont(activity, title));
	}
}
