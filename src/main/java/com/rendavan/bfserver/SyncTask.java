/*
 * Runs one sync action for a container and reports the outcome through its SyncStatus. "create"
 * asks the server for a container id and registers it with the manager. "push" uploads documents
 * and asset records for assets without a docref, then adds or updates each locally modified
 * object. "pull" is handed to Container.pull. The container's loadLock is held for the whole
 * action, while target.lock is taken only briefly around shared fields and never around network
 * calls; a status the action left unchanged is failed with a null error before the container's
 * status is refreshed.
 */
package com.rendavan.bfserver;

import com.rendavan.bfserver.Connection.Request;
import com.rendavan.bfserver.Connection.Response;
import com.rendavan.annotation.AppUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class SyncTask implements Runnable {
    final Container container;
    final SyncStatus state;

    SyncTask(Container container, SyncStatus state) {
        this.container = container;
        this.state = state;
    }

    @Override
    public final void run() {
        Container target = container;
        SyncStatus status = state;
        // An inactive container is left alone and its status is not touched.
        if(!target.active)
            return;
        // Skip a create for an already created container and a push with nothing new
        boolean skip = "create".equals(status.action) && target.containerId != null && target.containerId.length() != 0
                || "push".equals(status.action) && target.syncCount == target.changeCount;
        // Skipped actions still count as finished, so the caller sees an outcome.
        if(skip) {
            status.finish();
            return;
        }
        // Held across every network call of the action, so anything else waiting on loadLock waits
        // for the whole sync.
        synchronized(target.loadLock) {
            // Every action except create needs a server id; without one, the status fails with a
            // null error in the else branch.
            if(target.containerId != null && target.containerId.length() != 0 || "create".equals(status.action)) {
                // Stays true until the labeled block ends, whether it finishes normally or leaves
                // through break sync on a failure.
                target.delayed = true;
                // Each break sync jumps past the rest of the action to the cleanup after this
                // block, with the status already failed.
                sync: {
                    if("create".equals(status.action)) {
                        // Rechecked under loadLock, since another create may have set the id after
                        // the skip test.
                        if(target.containerId != null && target.containerId.length() > 0) {
                            status.finish();
                        } else {
                            // Raising pendingOps makes addContainer defer itself while the server
                            // id is unknown; it is lowered again whether the request succeeds,
                            // fails or throws.
                            target.manager.pendingOps++;
                            try {
                                String newId = (String)target.manager.connection.execute(new Request("createContainer")).get("id");
                                if(newId != null && newId.length() > 0) {
                                    synchronized(target.lock) {
                                        target.containerId = newId;
                                    }
                                }
                            } catch(Exception e) {
                                target.getClass().getSimpleName();
                                AppUtils.getClosedCount();
                            }
                            ContainerManager manager = target.manager;
                            manager.pendingOps--;
                            if(target.containerId != null && target.containerId.length() > 0) {
                                // Persists the id and indexes the container by it under the
                                // manager's lock, asserting no other container already uses it.
                                synchronized(manager.lock) {
                                    manager.store.setIdentifier(target.containerId, target.localId);
                                    AppUtils.checkAssertion(manager.containersByCid.get(target.containerId) == null);
                                    manager.containersByCid.put(target.containerId, target);
                                }
                            }
                            // recordChange follows a successful create; a create that got no id
                            // fails.
                            if(target.containerId != null && target.containerId.length() != 0) {
                                status.finish();
                                target.recordChange();
                            } else {
                                status.fail("create container failed");
                            }
                        }
                    } else
                    if("push".equals(status.action)) {
                        if(target.containerId != null && target.containerId.length() != 0) {
                            List<FileNode> list = new LinkedList<FileNode>();
                            // Assets with rank 0 or below have no docref yet; they are copied
                            // under lock and sent outside it.
                            synchronized(target.lock) {
                                for(FileNode filenode : (List<FileNode>)target.assets) {
                                    if(filenode.rank <= 0)
                                        list.add(filenode);
                                }
                            }
                            for(FileNode filenode : list) {
                                String hash = filenode.name;
                                Response response;
                                try {
                                    Request request = new Request("check");
                                    request.put("hash", hash);
                                    response = target.manager.connection.execute(request);
                                    AppUtils.checkAssertion(response != null);
                                } catch(Exception e) {
                                    target.getClass().getSimpleName();
                                    AppUtils.getClosedCount();
                                    response = null;
                                }
                                if(response == null || !response.success() || response.get("uid") == null || ((String)response.get("uid")).length() == 0) {
                                    // The server lacks the document, so upload it
                                    target.paused = true;
                                    target.manager.notifyObserver();
                                    Response uploadResponse;
                                    try {
                                        Connection connection = target.manager.connection;
                                        String path = filenode.file.getPath();
                                        Request request = new Request("doc", false, false, path, false);
                                        request.put("checksum", hash);
                                        uploadResponse = connection.execute(request);
                                    } catch(Exception e) {
                                        target.getClass().getSimpleName();
                                        AppUtils.getClosedCount();
                                        uploadResponse = null;
                                    }
                                    // The upload counts only when the server echoes the local hash
                                    // as the uid; any other answer fails the whole push.
                                    if(uploadResponse == null || !hash.equals(uploadResponse.get("uid"))) {
                                        status.fail("checksum verification failure");
                                        break sync;
                                    }
                                }
                                // The asset is then registered with the container, and the reply
                                // must carry a positive docref.
                                Response assetResponse;
                                try {
                                    Map<String, Object> payload = new HashMap<String, Object>();
                                    payload.put("hash", hash);
                                    payload.put("ext", filenode.kind);
                                    Request request = new Request("addAsset");
                                    request.put("cid", target.containerId);
                                    request.put("payload", payload);
                                    assetResponse = target.manager.connection.execute(request);
                                } catch(Exception e) {
                                    target.getClass().getSimpleName();
                                    AppUtils.getClosedCount();
                                    assetResponse = null;
                                }
                                if(assetResponse == null) {
                                    status.fail("add asset failure");
                                    break sync;
                                }
                                int docref = Record.toInt(assetResponse.get("docref"));
                                if(docref <= 0) {
                                    status.fail("add asset failure");
                                    break sync;
                                }
                                // The docref is stored against the owning object's local id, then
                                // kept as the node's rank, so a later push skips this asset.
                                if(!target.store.updateAssetDocref(docref, filenode.record.recordId)) {
                                    AppUtils.checkAssertion(false);
                                    status.fail("set docref failure");
                                    break sync;
                                }
                                filenode.rank = docref;
                            }
                            // changeCount is read before objects are sent and becomes syncCount at
                            // the end, so an edit made during the push (5 becoming 6) leaves
                            // syncCount at 5 and the next push is not skipped.
                            List<Record> modified = new LinkedList<Record>();
                            int changeCount = target.changeCount;
                            // Local ids index target.objects directly, which relies on ids being
                            // dense list positions as loadAll checks.
                            synchronized(target.lock) {
                                for(Integer id : target.store.getLocallyModifiedIds())
                                    modified.add((Record)target.objects.get(id.intValue()));
                            }
                            for(Record record : modified) {
                                int version;
                                // Repeat while the object changed during the upload
                                do {
                                    record.resolveLinks();
                                    HashMap attributes = new HashMap();
                                    // copyAttributesTo returns the version copied; if getVersion
                                    // differs after sending, the loop sends the newer attributes
                                    // again, e.g. version 3 sent while an edit made it 4.
                                    version = record.copyAttributesTo(attributes);
                                    // No server id yet: the object is added with "ao", and the id
                                    // the server assigns is recorded in the store and on the
                                    // record.
                                    if(record.serverId < 0) {
                                        Response response;
                                        try {
                                            Request request = new Request("ao");
                                            request.put("cid", target.containerId);
                                            request.put("payload", attributes);
                                            response = target.manager.connection.execute(request);
                                        } catch(Exception e) {
                                            target.getClass().getSimpleName();
                                            AppUtils.getClosedCount();
                                            response = null;
                                        }
                                        if(response == null || response.get("error") != null || response.get("object") == null) {
                                            AppUtils.checkAssertion(false);
                                            status.fail("add object failure");
                                            break sync;
                                        }
                                        int serverId = Record.toInt(response.get("object"));
                                        if(serverId < 0) {
                                            status.fail("add object failure");
                                            break sync;
                                        }
                                        // Server id 0 belongs only to the root object; any other
                                        // record given 0 leaves this record's do-while loop, and
                                        // the push moves on to the next record.
                                        if(serverId == 0 && target.rootObject != record) {
                                            AppUtils.checkAssertion(false);
                                            break;
                                        }
                                        if(!target.store.markObjectAdded(record.recordId, serverId)) {
                                            AppUtils.checkAssertion(false);
                                            status.fail("mark object added failure");
                                            break sync;
                                        }
                                        record.serverId = serverId;
                                        target.touchModified();
                                    } else {
                                        // The same root rule applies to an object already on the
                                        // server. The update goes out as "uo" and must return a
                                        // positive modification number, which markObjectSaved uses
                                        // to advance the counter.
                                        if(record.serverId == 0 && target.rootObject != record) {
                                            AppUtils.checkAssertion(false);
                                            break;
                                        }
                                        Response response;
                                        try {
                                            Request request = new Request("uo");
                                            request.put("cid", target.containerId);
                                            request.put("object", new Integer(record.serverId));
                                            request.put("payload", attributes);
                                            response = target.manager.connection.execute(request);
                                        } catch(Exception e) {
                                            target.getClass().getSimpleName();
                                            AppUtils.getClosedCount();
                                            response = null;
                                        }
                                        if(response == null) {
                                            status.fail("update object failure");
                                            break sync;
                                        }
                                        int modification = Record.toInt(response.get("mod"));
                                        AppUtils.checkAssertion(modification > 0);
                                        if(modification <= 0) {
                                            status.fail("update object failure");
                                            break sync;
                                        }
                                        if(!target.store.markObjectSaved(record.recordId, modification)) {
                                            AppUtils.checkAssertion(false);
                                            status.fail("mark object saved failure");
                                            break sync;
                                        }
                                        target.touchModified();
                                    }
                                } while(version != record.getVersion());
                            }
                            // On success paused is cleared here; the cleanup below does the same
                            // after a failure.
                            if(target.paused) {
                                target.paused = false;
                                target.manager.notifyObserver();
                            }
                            // When any asset was sent, the container list is refreshed, which
                            // stores the server's current counters on the container.
                            if(list.size() > 0)
                                target.manager.refreshContainers();
                            target.syncCount = changeCount;
                            status.finish();
                        } else {
                            status.fail("cannot push until container created");
                        }
                    } else
                    if("pull".equals(status.action))
                        target.pull(status);
                    else
                        AppUtils.checkAssertion(false);
                }
                // Cleanup for every outcome of the block, including break sync.
                target.delayed = false;
                if(target.paused) {
                    target.paused = false;
                    target.manager.notifyObserver();
                }
            } else {
                // Reached by a non-create action on a container without a server id.
                status.fail(null);
            }
            // An action that left the status unchanged is failed with a null error, so callers
            // always see an outcome.
            AppUtils.checkAssertion(status.changed);
            if(!status.changed)
                status.fail(null);
        }
        // Runs after loadLock is released.
        target.refreshStatus();
    }
}
