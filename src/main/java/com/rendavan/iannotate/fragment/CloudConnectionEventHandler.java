/*
 * Otto subscriber that adds a newly announced storage to CloudConnectionsFragment2's list and
 * refreshes its adapter and search visibility. It skips any storage whose label the fragment
 * already holds.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.eventbus.StorageEvent;

final class CloudConnectionEventHandler {

    private final CloudConnectionsFragment2 fragment;

    CloudConnectionEventHandler(CloudConnectionsFragment2 fragment2) {
        this.fragment = fragment2;
    }

    @com.squareup.otto.Subscribe
    public void onAddNewCloudConnectionEvent(StorageEvent event) {

        if (!fragment.containsLabel(event.storage.label)) {
            fragment.storageOptions.add(event.storage);
            fragment.adapter.notifyDataSetChanged();
            fragment.updateSearchVisibility();
        }
    }
}
