/*
 * Applies a result Intent from a closed-tabs screen to the activity. It first deletes the stored
 * closed-files record, then closes each listed tab except the one on screen. It then either logs
 * out, opens a passed document, selects a tab, or closes the displayed tab. Deferred steps are
 * wrapped in OpenDocumentRunnable2, SelectTabRunnable2 or FinishActivityRunnable and handed to
 * switchToTab as its third argument. A null Intent does nothing.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.net.Uri;

import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

/**
 * Runnable used to process the closed tabs Intent.
 */
final class ClosedTabsIntentRunnable implements Runnable {
    final PdfActivity activity;
    final Intent intent;

    ClosedTabsIntentRunnable(PdfActivity pdfActivity, Intent intent1) {
        activity = pdfActivity;
        intent = intent1;
    }

    @Override
    public final void run() {
        if (intent != null) {
            // The record is deleted before any extra is read, whichever branch follows.
            IAnnotateUtils.deleteAppFile(activity, "closed_files");
            ArrayList<String> closedTabPaths = intent
                    .getStringArrayListExtra("ClosedTabFilePaths");
            // A missing extra becomes an empty list, so the later contains and remove calls need
            // no null checks.
            if (closedTabPaths == null) {
                closedTabPaths = new ArrayList<String>();
            }

            Uri uri = (activity.pdfFragment != null) ? activity.pdfFragment.documentUri
                    : null;
            String displayedPath = (uri != null) ? uri.getPath() : null;

            boolean currentTabOpen = closedTabPaths.contains(displayedPath);
            int tabToSelect = intent.getIntExtra("SelectedTabPosition", -1);
            IADoc selectedDocument = intent.getParcelableExtra("Document");

            // The displayed tab is taken out of the list here so the loop closes only the other
            // tabs; currentTabOpen decides later how it is closed.
            if (currentTabOpen) {
                closedTabPaths.remove(displayedPath);
            }

            // Close any specified tabs except the currently displayed tab.
            if (closedTabPaths.size() > 0) {
                final ArrayList<Integer> openTabPositions = new ArrayList<Integer>();

                for (final String path : closedTabPaths) {
                    // Tabs are ordered in reverse to the open files
                    ArrayList<?> openPaths = new ArrayList<>(activity.openFiles.keySet());
                    // Tab order is the reverse of the key order. With four open files and the path
                    // at key index 0, the position is 4 - 1 - 0 = 3, and the last key maps to tab
                    // 0.
                    int position = activity.openFiles.size() - 1 - openPaths.indexOf(path);

                    openTabPositions.add(position);
                    activity.switchToTab(position, activity.selectedTab);
                    activity.updateTabs(false);
                }
            }

            // Logout takes priority: the login screen starts and this activity finishes, skipping
            // document opening, tab selection and the final updateTabs.
            final boolean logout = intent.getBooleanExtra("Logout", false);
            if (logout) {
                PdfActivity.startLoginActivity(activity);
                activity.finish();
            } else {
                // A passed document wins over a tab position; it is opened by the runnable that
                // switchToTab receives.
                if (selectedDocument != null) {
                    activity.switchToTab(activity.selectedTab, activity.selectedTab,
                            new OpenDocumentRunnable2(this, selectedDocument), false);
                } else if (tabToSelect != -1) {
                    if (activity.selectedTab != tabToSelect) {
                        SelectTabRunnable2 runnable = new SelectTabRunnable2(this, tabToSelect);
                        // If the displayed tab was not closed, the target tab is selected at once
                        // and the method returns before updateTabs. Otherwise selection waits in
                        // the runnable given to switchToTab.
                        if (!currentTabOpen) {
                            runnable.run();
                            return;
                        } else {
                            activity.switchToTab(activity.selectedTab,
                                    activity.selectedTab, runnable, false);
                        }
                    } else {
                        // With the target tab already selected, nothing more happens unless the
                        // displayed tab itself was closed.
                        if (!currentTabOpen) {
                            return;
                        } else {
                            activity.switchToTab(activity.selectedTab, activity.selectedTab);
                        }
                    }
                } else {
                    if (!currentTabOpen) {
                        return;
                    } else {
                        // If the closed displayed tab is the only tab, the activity finishes
                        // through FinishActivityRunnable; otherwise switchToTab gets null and
                        // true.
                        if (activity.tabGroupLayout.getTabCount() == 1) {
                            activity.switchToTab(activity.selectedTab,
                                    activity.selectedTab, new FinishActivityRunnable(this), false);
                        } else {
                            activity.switchToTab(activity.selectedTab,
                                    activity.selectedTab, null, true);
                        }
                    }
                }

                activity.updateTabs(false);
            }

        }
    }
}
