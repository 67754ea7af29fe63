/*
 * Sets the cloud file browser's action bar title from the fragment now in the container. A search
 * fragment gets the search title and any other fragment gets the activity's popup title. Either
 * string goes through the title-font helper before it is set.
 */
package com.rendavan.iannotate;

import android.app.Activity;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.SearchFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ActionBarTitleUpdater implements Runnable {
    
	final CloudFileBrowserActivity activity;
    
	ActionBarTitleUpdater(CloudFileBrowserActivity activity) {
        this.activity = activity;
    }
    
    public final void run() {
        // The container must hold a CallbackFragment or nothing, because of the cast. An empty
        // container gives null, which fails the instanceof test and falls through to the popup
        // title.
        CallbackFragment frag = (CallbackFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.container);
        String rawTitle;
        if (frag instanceof SearchFragment) {
        	rawTitle = activity.getString(R.string.search_cloud);
        } else {
        	rawTitle = activity.getPopupTitle();
        }
        activity.getActionBar().setTitle(IAnnotateUtils.applyActionBarTitleFont((Activity) this.activity, rawTitle));
    }

}
