/*
 * Handles taps in ConnectionFileBrowserFragment's folder path popup. Row 0 clears the search
 * query, the storage option and the saved folder path, then refreshes the host activity. Any
 * deeper row trims the saved path to that level and reloads the current folder. The popup is
 * dismissed on every path, including the no-network return.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;

import java.util.ArrayList;

final class FolderItemClickListener implements
       AdapterView.OnItemClickListener {

        private final ConnectionFileBrowserFragment fragment;

        FolderItemClickListener(ConnectionFileBrowserFragment fragment2) {
            this.fragment = fragment2;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            DebugLog.debug();
            if (position == 0) {
                AppState.getInstance().searchQuery = "";
                AppState.getInstance().setStorageOption((StorageOption) null, (Activity) fragment.getActivity());
                ArrayList<CloudFile> folderPathTree = fragment.getFolderList(fragment.getActivity());
                folderPathTree.clear();
                fragment.saveFolderList(fragment.getActivity(), folderPathTree);
                fragment.refreshHostActivity();
            } else {
                // Without a network, only the toast is shown and the saved path is left untouched.
                if (!IAnnotateUtils.isNetworkConnected(fragment.getActivity())) {
                    IAnnotateUtils.showToastResource(R.string.toast_no_network_connection, fragment.getActivity());
                    fragment.popup.dismiss();
                    return;
                }

                // Drop the path entries below the selected level
                ArrayList<CloudFile> folderPathTree = fragment.getFolderList(fragment.getActivity());
                int size = folderPathTree.size();

                // Example: with five saved entries and position 2, j runs 5 then 4, removing
                // indices 4 and 3 and leaving indices 0 to 2; each pass reloads, edits and saves
                // the list.
                for (int j = size; j > position + 1; j--) {
                    folderPathTree = fragment.getFolderList(fragment.getActivity());
                    folderPathTree.remove(j - 1);
                    fragment.saveFolderList(fragment.getActivity(), folderPathTree);
                }

                fragment.loadCurrentFolder();
            }

            new StringBuilder("Size: ").append(AppState.getInstance().getCloudFiles(fragment.getActivity()).size());
            DebugLog.debug();

            fragment.popup.dismiss();

        }

    }
