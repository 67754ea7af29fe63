/*
 * Handles the result of a share-permissions request for the document action modal. On success the
 * permissions are saved on the document's container, and the share status is refreshed whether the
 * request succeeded or failed.
 */
package com.rendavan.iannotate;

import com.rendavan.annotation.ResponseCallback;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * On success stores the permissions on the document. Success and failure both then call
 * updateShareStatus.
 */
final class DocumentActionListener implements ResponseCallback {
    
	final DocumentActionModalActivity activity;
    
	DocumentActionListener(DocumentActionModalActivity activity) {
        this.activity = activity;
    }
    
	@Override
    public final void onSuccess(SharePermissions permissions) {
        // Once the activity's destroyed flag is set, the callback skips all work, so a late
        // response does not touch a closed activity.
        if (!this.activity.destroyed) {
            IAnnotateUtils.setSharedEntitiesProperty(this.activity.documentEntry.container, permissions);
            DocumentActionModalActivity.updateShareStatus(this.activity);
        }
    }

    @Override
    public final void onFailure() {
        if (!this.activity.destroyed) {
            DocumentActionModalActivity.updateShareStatus(this.activity);
        }
    }

}
