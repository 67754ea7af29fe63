package com.rendavan.bfserver;

/**
 * Callbacks for sync progress on a container: start and end, and per-object, per-asset and root
 * changes.
 */
public interface SyncListener {
    void onSyncStart();
    void onObjectChanged(final Record record);
    void onAssetChanged(final FileNode asset);
    void onObjectRemoved(final Record record);
    void onAssetRemoved(final FileNode asset);
    void onSyncEnd();
    void onRootChanged();
}
