/*
 * Reacts when the document browser's pager settles on a page. It logs the index, highlights the
 * matching header tab and hides the keyboard. On page 2 it also reloads the collaborator list.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.fragment.ShareCollaboratorFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.util.Logger;

final class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final DocumentBrowserActivity activity;

    PageChangeListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public final void onPageSelected(int i) {
        Logger.d(DocumentBrowserActivity.TAG, (new StringBuilder()).append("@@@@@onPageSelected: ").append(i).toString());
        activity.selectTab(i);
        // Position 2 is where TabsPagerAdapter.getItem creates the ShareCollaboratorFragment, so
        // the cast depends on that page order.
        if(i == 2) {
            ((ShareCollaboratorFragment) activity.tabsAdapter.getExistingFragment(i)).loadSharings();
        }
        // Hides the keyboard so an open text field does not stay up over the new page.
        IAnnotateUtils.hideKeyboard(activity, activity.viewPager.getWindowToken());
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
