/*
 * Handles a tap on a cloud option. It closes the settings and connection popups, converts the
 * view's integer tag with toCloudIndex, and connects that cloud through the owning fragment.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.View.OnClickListener;

final class TabClickListener implements OnClickListener {
    final CloudConnectionsFragment owner;

    TabClickListener(CloudConnectionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.dismissSettingsPopup();
        owner.connectionPopup.dismiss();
        int id = CloudConnectionsFragment.toCloudIndex((Integer) v.getTag());
        CloudConnectionsFragment.connectCloud(owner, id);
    }

}
