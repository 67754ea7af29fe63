/*
 * Cleans up after the tab overflow popup closes. It removes the tab list fragment, re-adds the
 * task fragment under the tag "task_fragment", clears the popup field, deselects the more button
 * and refreshes the tab bar.
 */
package com.rendavan.iannotate;

import android.widget.PopupWindow;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.TabListFragment;
import com.rendavan.iannotate.fragment.TaskFragment;

final class TabOverflowDismissListener implements PopupWindow.OnDismissListener {
    final TabOverflowPopup owner;

    TabOverflowDismissListener(TabOverflowPopup tabOverflowPopup) { owner = tabOverflowPopup; }

    @Override
    public final void onDismiss() {
        android.support.v4.app.FragmentManager manager = owner.activity.getSupportFragmentManager();
        TabListFragment fragment = (TabListFragment) manager.findFragmentById(R.id.tab_list_fragment);
        // commitAllowingStateLoss lets these transactions go through even when the dismissal
        // happens after the activity state has been saved.
        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();

        TaskFragment taskFragment = owner.activity.taskFragment;
        manager.beginTransaction().add(taskFragment, "task_fragment").commitAllowingStateLoss();

        // TabOverflowPopup checks this field, so clearing it makes the next run build a new popup
        // instead of dismissing.
        owner.activity.tabPopup = null;
        owner.activity.moreButton.setSelected(false);
        owner.activity.updateTabBarVisibility();
    }
}
