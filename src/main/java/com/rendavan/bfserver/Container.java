/*
 * Keeps a local, database-backed copy of a server-synced container: an in-memory list of Record
 * objects whose list position equals the local id (index 0 is the root), plus FileNode assets
 * stored as files named by content checksum. Local edits go through addObject and addAsset, which
 * write to ContainerDatabase, count a change and schedule a delayed push. Remote notifications
 * arrive through onMessage and onRemoteChange, which compare revisions with the store and request
 * a pull. pull fetches the whole container or only its changes, merges objects, matches asset
 * metadata to records, downloads missing asset files and reports to the SyncListener. The objects,
 * assets and rootObject are shared across scheduler threads and guarded by lock, and sync must be
 * enabled via setSyncEnabled, which needs an active connection.
 */
package com.rendavan.bfserver;

import com.rendavan.annotation.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class Container implements MessageListener, ConnectionListener {

    /**
     * Receives the object, asset and sync callbacks fired near the end of pull; when null, pull
     * still merges data but sends no callbacks.
     */
    public SyncListener listener;
    Record rootObject;
    /**
     * Holds the "modified" timestamp set by touchModified; getProperty consults this map before
     * the root record's attributes.
     */
    Map properties;

    /**
     * Incremented by each non-local change and reset to 0 or 1 when sync is enabled; refreshStatus
     * compares it with syncCount, and equal counts mean nothing is left to send.
     */
    int changeCount;
    int syncCount;

    /**
     * When true, onRemoteChange defers each message by 200 ms through ApplyMapTask instead of
     * checking revisions.
     */
    boolean delayed;

    /**
     * True while sync is enabled and this container is registered with MessageRouter; changed only
     * by setSyncEnabled.
     */
    boolean active;
    boolean paused;

    /**
     * These cached revisions and the pull time let pull skip a repeat request when the store still
     * matches them and the last pull was under 30 seconds ago; the shortcut needs lastObjectRev
     * above 0.
     */
    int lastObjectRev;
    int lastModRev;
    int lastShareRev;
    Date lastPullTime;

    /**
     * Set once objects are in memory, either from the store or from a pull, and also after close;
     * loadObjects only touches the store while it is false.
     */
    private boolean loaded;
    /**
     * True while asset files are downloading, so the manager's observer is notified when downloads
     * start and again when they end.
     */
    private boolean assetsPending;
    /**
     * Coalesces pull requests: requestPull sets it, pull clears it at the start, and a failed pull
     * that started with it set restores it.
     */
    private boolean pullPending;

    public ContainerManager manager;
    public int localId;
    private File directory;

    public ContainerDatabase store;

    /**
     * Guards objects, assets, rootObject, active and the sync counters against the scheduler
     * threads that run sync tasks.
     */
    Object lock;
    Object loadLock;
    List objects;
    /**
     * FileNode entries, matched elsewhere by their name, which holds the asset's content hash.
     */
    List assets;

    public String containerId;

    /**
     * Starts true when there is no server id; once sync is on it means "no unsaved changes",
     * recomputed in setSyncEnabled and refreshStatus.
     */
    private boolean localOnly;

    /**
     * The working directory is rootDir plus the local id, e.g. localId 3 gives rootDir/3, and the
     * database is opened under the same root and id. A null or empty containerId marks the
     * container as not yet created on the server.
     */
    Container(int localId, String containerId, ContainerManager manager) {
        this.manager = manager;
        this.localId = localId;
        directory = new File(manager.rootDir.getPath() + File.separator + (new Integer(localId)).toString());
        directory.mkdirs();
        store = new ContainerDatabase(manager.rootDir.getPath(), (new Integer(localId)).toString());
        lock = new Object();
        loadLock = new Object();
        objects = new LinkedList();
        assets = new LinkedList();
        this.containerId = containerId;
        if (this.containerId == null || this.containerId.length() == 0)
            localOnly = true;
    }

    /**
     * Remote messages carry a type and a revision. An "object" message is ignored when the store
     * is already one past it (message 41, store 42), and "mod" and "share" messages are ignored
     * when they equal the stored revision; anything else requests a pull.
     */
    final void onRemoteChange(Map m) {
        if (delayed)
            manager.getScheduler().schedule(AppUtils.safeRunnable(new ApplyMapTask(this, m)), 200, TimeUnit.MILLISECONDS);
        else {
            if (("object".equals(m.get("type")) && store.getLastObject() == Record.toInt(m.get("object")) + 1)
                    || ("mod".equals(m.get("type")) && store.getLastModification() == Record.toInt(m.get("mod")))
                    || ("share".equals(m.get("type")) && store.getLastRev() == Record.toInt(m.get("rev"))))
                return;
            requestPull();
        }
    }

    /**
     * Sync is disabled first so no new tasks are scheduled. onDisconnect is called while holding
     * the connection's listener lock, and since active is already false it returns at once. Then
     * the in-memory state is dropped, the database is closed and the directory deleted; setting
     * loaded keeps loadObjects from reloading.
     */
    public final void close() {
        setSyncEnabled(false);
        Connection connection = manager.connection;
        synchronized (connection.listeners) {
            connection.listeners.remove(this);
            if (connection.connected)
                onDisconnect();
        }
        synchronized (lock) {
            objects = null;
            assets = null;
            rootObject = null;
            if (store != null)
                store.backend.close();
            store = null;
            AppUtils.deleteRecursively(directory);
            directory = null;
            loaded = true;
        }
    }

    /**
     * Ready means objects were loaded from the store or a pull and a root record exists.
     */
    public final boolean isReady() {
        return loaded && rootObject != null;
    }

    /**
     * The root record is read from the store only if it is not already in memory; false means the
     * store had no root either.
     */
    final boolean loadRoot() {
        if (rootObject != null)
            return true;
        synchronized (lock) {
            rootObject = store.loadContainer(this);
        }
        return rootObject != null;
    }

    @Override
    public final void onMessage(Map m) {
        // Only messages whose "cid" equals this container's server id are applied, so a container
        // without a server id ignores all of them; the work runs on the scheduler.
        if (containerId != null && containerId.equals(m.get("cid"))) {
            manager.getScheduler().execute(AppUtils.safeRunnable(new ApplyMapAltTask(this, m)));
        }

    }

    /**
     * With now false, a local container schedules nothing; create passes true so its requests go
     * out before a server id exists. Scheduling also needs setSyncEnabled(true), which fails
     * without an active connection, and the SyncTask runs 200 ms later.
     */
    private void scheduleRequest(SyncStatus sync, boolean now) {
        if (!now && isLocal())
            return;
        if (!setSyncEnabled(true))
            return;
        manager.getScheduler().schedule(AppUtils.safeRunnable(new SyncTask(this, sync)), 200, TimeUnit.MILLISECONDS);
    }

    public final void ensureCreated() {
        if (containerId == null || containerId.length() == 0)
            create();
    }

    /**
     * Only valid for a container with no server id; submits the create request and then the push
     * of its contents.
     */
    public final void create() {
        AppUtils.assertFalse(!isLocal());
        scheduleRequest(new SyncStatus("create"), true);
        scheduleRequest(new SyncStatus("push"), true);
    }

    /**
     * Stores the current time in seconds as a Double, e.g. 12345 ms becomes 12.345.
     */
    final void touchModified() {
        if (properties == null)
            properties = new HashMap();
        properties.put("modified", new Double((double) (new Date().getTime() / 1000.0)));
    }

    public final boolean isLocal() {
        return containerId == null || containerId.length() == 0;
    }

    final void pullIfNotLoaded() {
        if (!loaded)
            requestPull();
    }

    /**
     * Each exit ends the SyncStatus with finish or fail. Objects are merged under lock, revisions
     * are saved, asset records are matched under lock, and then files are downloaded without the
     * lock. Listener callbacks follow each phase.
     */
    final void pull(SyncStatus sync) {
        int last_object_rev = store.getLastObject();
        int last_mod_rev = store.getLastModification();
        int last_rev = store.getLastRev();
        // Skips the network only if no pull was requested since the last one and the store still
        // holds exactly the cached revisions from under 30 seconds ago.
        if (!pullPending && lastObjectRev > 0 && last_object_rev == lastObjectRev && last_mod_rev == lastModRev && last_rev == lastShareRev && lastPullTime != null) {
            long time = (new Date()).getTime();
            // container hasn't changed since a recent pull
            if (time-lastPullTime.getTime()<30000){
                sync.finish();
                AppUtils.debug();
                return;
            }
        }
        // Remembers whether this pull answers a requestPull, so the flag can be restored if the
        // request below fails.
        boolean delayed_check = pullPending;
        pullPending = false;

        boolean first_load = false;
        Connection.Response response = null;
        // Both revisions at zero means nothing is stored yet, so the whole container is fetched
        // with "c"; otherwise "cc" sends the three stored revisions so that only changes come
        // back. Exceptions leave response null.
        if (last_mod_rev == 0 && last_object_rev == 0) {
            first_load = true;
            try {
                Connection.Request request = new Connection.Request("c");
                request.put("cid", containerId);
                response = manager.connection.execute(request);
            } catch (Exception ex) {
                AppUtils.recordClosed();
            }

        } else {
            try {
                // check for changes
                Connection.Request request = new Connection.Request("cc");
                request.put("cid", containerId);
                request.put("object", new Integer(last_object_rev));
                request.put("mod", new Integer(last_mod_rev));
                request.put("rev", new Integer(last_rev));
                response = manager.connection.execute(request);
            } catch (Exception ex) {
                AppUtils.recordClosed();
            }
        }

        // Restoring the flag makes the next pull skip the 30-second shortcut.
        if (response == null && delayed_check)
            pullPending = true;

        if (response == null) {
            sync.fail("container load failed");
            return;
        }

        // Metadata and the share revision are stored before the no-change check, so they are kept
        // even when no objects changed.
        manager.updateContainerMetadata(this, response);
        int rev = Record.toInt(response.get("rev"));
        if (last_rev != rev)
            store.setLastRev(rev);
        // Assets must be fetched when any live asset record lacks a file on disk; new asset
        // records found below also set this.
        boolean loaded_all_assets = hasAllAssets();
        boolean load_assets = !loaded_all_assets;

        int response_object_rev = Record.toInt(response.get("object"));
        int response_mod_rev = Record.toInt(response.get("mod"));
        if (last_object_rev == response_object_rev && last_mod_rev == response_mod_rev && ! load_assets) {
            // no updates
            sync.finish();
            AppUtils.debug();
            return;
        }

        List added = new LinkedList();
        List updated = new LinkedList();
        List loaded_assets = new LinkedList();

        AppUtils.debug();

        // Captures the state before merging: loaded_objects later detects the first load, for
        // observer.onAdded, and loaded_asset_records decides whether onSyncStart fires.
        boolean loaded_objects = false;
        boolean loaded_asset_records = false;
        synchronized (lock) {
            loaded_objects = objects.size() > 0;
            loaded_asset_records = loaded_all_assets && assets.size() > 0;
            // On a first load "objects" is a list whose position is used as the server id; the
            // store must hand back local ids in the same order so the list index stays equal to
            // the local id, and local id 0 becomes the root.
            if (first_load) {
                List objs = (List) response.get("objects");
                for (int i = 0; i < objs.size(); i++) {
                    Map attrs = (Map) objs.get(i);
                    int local_id = store.insertObject(attrs, null, i);
                    AppUtils.checkAssertion(objects.size() == local_id);
                    Record record = new Record(local_id, attrs, i, null, this);
                    objects.add(record);
                    if (local_id == 0)
                        rootObject = record;
                    added.add(record);
                    if ("asset".equals(attrs.get("type")))
                        load_assets = true;
                }
            } else {
                // Changes arrive as a map keyed by the server id in decimal text. The assertion
                // pairs server id 0 with local id 0 only, and -1 from the store means the object
                // is new here.
                Map objs = (Map) response.get("objects");
                if (objs != null) {
                    for (Object s1 : objs.keySet()) {
                        String s = (String) s1;
                        Map attrs = (Map) objs.get(s);
                        int sid = (new Integer(s)).intValue();
                        int local_id = store.findLocalIdByServerId(sid);
                        AppUtils.checkAssertion(local_id==0 && sid==0 || local_id!=0 && sid!=0);
                        if (-1 == local_id) {
                            // does not exist, do add
                            local_id = store.insertObject(attrs, null, sid);
                            AppUtils.checkAssertion(objects.size() == local_id);
                            Record rec = new Record(local_id, attrs, sid, null, this);
                            objects.add(rec);
                            AppUtils.checkAssertion(local_id!=0);
                            added.add(rec);
                            if ("asset".equals(attrs.get("type")))
                                load_assets = true;
                        } else {
                            // A store failure aborts before the revisions are saved below, so the
                            // next pull asks for the same changes again.
                            if (! store.updateObject(attrs, local_id, false)) {
                                AppUtils.checkAssertion(false);
                                sync.fail("object update failure");
                                return;
                            }
                            // The store holds the row but the in-memory list does not, so there is
                            // no Record to update.
                            if (local_id >= objects.size()) {
                                // local id lies beyond the loaded objects
                                continue;
                            }
                            Record rec = (Record) objects.get(local_id);
                            rec.setAttributes(attrs);
                            updated.add(rec);
                        }
                    }
                }
            }
            if (objects.size() > 0)
                loaded = true;
        }

        // Revisions are saved only after every object was merged.
        store.setLastObjectAndModification(response_object_rev, response_mod_rev);

        List assetList = null;
        // The asset list is taken from the response when present; otherwise a separate "assets"
        // request fetches it, and a failure there fails the pull.
        if (load_assets) {

            if (response != null)
                assetList = (List) response.get("assets");

            if (assetList == null || assetList.size() == 0) {

                Connection.Request request = new Connection.Request("assets");
                request.put("cid", containerId);

                // Cleared so that a thrown request is detected by the null check below.
                response = null;
                try {
                    response = manager.connection.execute(request);
                    assetList = (List) response.get("assets");
                } catch (Exception ex) {
                    AppUtils.recordOpened();
                    response = null;
                }

                if (response == null) {
                    AppUtils.checkAssertion(false);
                    sync.fail("asset list failed");
                    return;
                }

            }

        }

        synchronized (lock) {
            if (load_assets) {
                if (assetList == null) {
                    AppUtils.checkAssertion(false);
                    sync.fail("assetList failed");
                    return;
                }
                AppUtils.checkAssertion(assetList.size() != 0);
                // Each entry needs a positive docref and a hash. Entries whose hash is already
                // among the known assets are skipped, so a repeated hash is recorded once.
                for (Object anAssetList : assetList) {
                    Map a = (Map) anAssetList;
                    int drid = Record.toInt(a.get("docref"));
                    String hash = (String) a.get("hash");
                    String ext = (String) a.get("ext");
                    if (drid <= 0 || hash == null || hash.length() == 0) {
                        AppUtils.checkAssertion(false);
                        continue;
                    }
                    String path = assetPath(hash, ext);
                    // The hash and extension come from the server and form the file name, so the
                    // resolved path must stay inside one of the two asset directories.
                    if (!isWithinAssetDirectories(path)) {
                        AppUtils.checkAssertion(false);
                        continue;
                    }
                    File file = new File(path);
                    boolean seen = false;
                    for (Object asset : assets)
                        if (hash.equals(((FileNode) asset).name)) {
                            seen = true;
                            break;
                        }
                    if (seen)
                        continue;

                    // The owning record is looked up by checksum, first among the records just
                    // added, then among all live asset records; none found fails the pull.
                    Record answer = null;
                    for (Object anAdded : added) {
                        Record r = (Record) anAdded;
                        if ("asset".equals(r.getAttribute("type")) && hash.equals(r.getAttribute("checksum"))) {
                            answer = r;
                            break;
                        }
                    }
                    if (answer == null)
                        for (Object aloadedObjects : getObjectsByType("asset")) {
                            Record r = (Record) aloadedObjects;
                            if ("asset".equals(r.getAttribute("type")) && hash.equals(r.getAttribute("checksum"))) {
                                answer = r;
                                break;
                            }
                        }
                    if (answer == null) {
                        AppUtils.checkAssertion(false);
                        sync.fail("asset metadata failure");
                        return;
                    }
                    // A failed database insert only asserts, and the node is still added to
                    // memory.
                    FileNode file_node = new FileNode(file, hash, ext, drid, answer, this);
                    if (!store.insertAsset(answer.recordId, hash, ext, drid))
                        AppUtils.checkAssertion(false);
                    assets.add(file_node);
                }
            }
        }

        // Added records other than the root, assets and deleted ones go to onObjectChanged; an
        // updated root goes to onSyncEnd, and other updated non-asset records go to
        // onObjectRemoved.
        if (listener != null) {
            for (Object add1 : added) {
                Record r = (Record) add1;
                if (rootObject != r && !"asset".equals(r.getAttribute("type")) && 1 != Record.toInt(r.getAttribute("deleted")))
                    listener.onObjectChanged(r);
            }
            for (Object anUpdated : updated) {
                Record r = (Record) anUpdated;
                if (rootObject == r)
                    listener.onSyncEnd();
                else if (!"asset".equals(r.getAttribute("type")))
                    listener.onObjectRemoved(r);
            }
        }

        // Objects are in memory now but were not before this pull, so the manager's observer
        // learns of the container for the first time.
        if (loaded && !loaded_objects) {
            // first load from the server
            AppUtils.debug();
            if (manager.observer != null)
                manager.observer.onAdded(this);
        }

        // Only assets whose file is missing are downloaded. Each download marks assets pending and
        // notifies the observer, and the "cdoc" request writes into the asset path. It counts as
        // success only if the response succeeded and its "success" value is 1.
        if (assetList != null) {
            for (Object anAssetList : assetList) {
                Map a = (Map) anAssetList;
                int drid = Record.toInt(a.get("docref"));
                String hash = (String) a.get("hash");
                FileNode file_node = null;
                for (Object asset : assets) {
                    FileNode fn = (FileNode) asset;
                    if (hash.equals(fn.name)) {
                        file_node = fn;
                        break;
                    }
                }
                if (file_node == null) {
                    AppUtils.checkAssertion(false);
                    continue;
                }
                if (file_node.file.exists())
                    continue;
                assetsPending = true;
                manager.notifyObserver();

                File file = file_node.file;
                String path = file.getPath();
                file = new File(path);
                boolean success = false;
                try {
                    // download the asset document into path
                    if (path != null && hash != null) {
                        Connection.Request request = new Connection.Request("cdoc", false, false, path, true);
                        request.put("checksum", hash);
                        request.put("id", new Integer(drid));
                        request.put("cid", containerId);
                        Connection.Response docResponse = manager.connection.execute(request);
                        success = docResponse != null && docResponse.success()
                                && 1 == ((Integer) docResponse.get("success")).intValue();
                    }
                } catch (Exception ex) {
                }

                // Exceptions from the download are swallowed, and the connection state decides the
                // outcome: a lost connection fails the whole pull, while a download that fails
                // otherwise only skips that asset.
                if (!manager.connection.isActive()) {
                    sync.fail("server disconnect");
                    return; // connection failure, abort operation
                }

                if (!success || !file.exists()) {
                    AppUtils.checkAssertion(false);
                    continue;
                }
                loaded_assets.add(file_node);
            }
        }

        // A single closing notification after all downloads, so the observer sees the pending
        // state end.
        if (assetsPending) {
            assetsPending = false;
            manager.notifyObserver();
        }

        if (listener != null) {
            // onSyncStart fires when asset files were incomplete before this pull and are all
            // present now.
            if (!loaded_asset_records && hasAllAssets())
                listener.onSyncStart();
            for (Object loadedAsset : loaded_assets) {
                listener.onAssetChanged((FileNode) loadedAsset);
            }
            // Updated asset records are reported with their FileNode, found by matching record
            // ids.
            for (Object anUpdated : updated) {
                Record r = (Record) anUpdated;
                if ("asset".equals(r.getAttribute("type"))) {
                    FileNode asset = null;
                    for (Object asset1 : getAssets()) {
                        FileNode fn = (FileNode) asset1;
                        if (fn.record.recordId == r.recordId) {
                            asset = fn;
                            break;
                        }
                    }
                    AppUtils.checkAssertion(asset != null);
                    if (asset != null)
                        listener.onAssetRemoved(asset);
                }
            }
        }

        sync.finish();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, e.g. base /d with path
     * /d/../e/h.png resolves to /e/h.png and is rejected. The prefix ends in a separator and must
     * be strictly shorter, so /dx/h.png does not match base /d and the base itself is refused. An
     * IOException yields false.
     */
    private boolean isWithinAssetDirectories(String path) {
        try {
            String target = new File(path).getCanonicalPath();
            String[] bases = { String.valueOf(manager.getDataDirectory()), String.valueOf(directory) };
            for (String base : bases) {
                String root = new File(base + File.separator).getCanonicalPath();
                String prefix = root.endsWith(File.separator) ? root : root + File.separator;
                if (target.startsWith(prefix) && target.length() > prefix.length())
                    return true;
            }
        } catch (IOException ex) {
        }
        return false;
    }

    /**
     * Prefers an existing file in the shared data directory, then in the container directory, and
     * otherwise returns the data-directory path as the place to write, e.g. hash "ab" with ext
     * "png" gives <data>/ab.png.
     */
    public final String assetPath(String hash, String ext) {
        String path1st = manager.getDataDirectory() + File.separator + hash + "." + ext;
        if (new File(path1st).exists())
            return path1st;

        String path2nd = directory + File.separator + hash + "." + ext;
        if (new File(path2nd).exists())
            return path2nd;

        return path1st;
    }

    /**
     * Every live, non-root asset record with a checksum must match an asset whose file exists;
     * records without a checksum are ignored, and an empty container yields true.
     */
    public final boolean hasAllAssets() {
        synchronized (lock) {
            Map dict = new HashMap();
            for (Object asset : assets) {
                FileNode ref = (FileNode) asset;
                if (!ref.file.exists() || ref.name == null)
                    continue;
                dict.put(ref.name, ref);
            }
            for (Object object : objects) {
                Record r = (Record) object;
                if (r.recordId == 0 || !"asset".equals(r.getAttribute("type")) || 1 == Record.toInt(r.getAttribute("deleted")))
                    // skip the root object and deleted items
                    continue;
                String checksum = (String) r.getAttribute("checksum");
                if (checksum == null || checksum.length() == 0)
                    continue;
                if (dict.get(checksum) == null)
                    return false;
            }
        }
        return true;
    }

    /**
     * loaded is checked again under lock so concurrent callers load only once. A failed store load
     * clears both lists. An empty store with a server id schedules ContainerLoadTask, which pulls
     * if the container is still not loaded. Otherwise the first record becomes the root. Missing
     * asset files then trigger a pull.
     */
    public final void loadObjects() {
        if (!loaded) {
            synchronized (lock) {
                if (!loaded) {
                    AppUtils.checkAssertion(objects.size() == 0);
                    if (!store.loadAll(objects, assets, this)) {
                        objects.clear();
                        assets.clear();
                        AppUtils.checkAssertion(false);
                    } else {
                        if (objects.size() == 0) {
                            if (!isLocal())
                                manager.getScheduler().execute(AppUtils.safeRunnable(new ContainerLoadTask(this)));
                        } else {
                            loaded = true;
                            rootObject = (Record) objects.get(0);
                            AppUtils.debug();
                        }
                    }
                }
            }
            // need to load data from server ?
            if (!hasAllAssets())
                requestPull();
        }
    }

    public final String getType() {
        return (String) getProperty("type");
    }

    /**
     * Only a never-synced container with no root and no objects may create one. loaded is set
     * first so that the loadObjects call inside addObject does not read the store, and the root
     * takes local id 0 because the list is empty.
     */
    public final void createRoot() {
        if (containerId == null && rootObject == null && objects.size() == 0) {
            loaded = true;
            Map m = new HashMap();
            m.put("type", "container");
            rootObject = addObject(m, null);
        } else
            AppUtils.checkAssertion(false);
    }

    /**
     * Refuses to write when timestamps exist but no root does; otherwise the value is stored on
     * the root record after objects are loaded.
     */
    public final void setProperty(Object value, String propertyName) {
        if (rootObject == null && properties != null) {
            AppUtils.checkAssertion(false);
            return;
        }
        loadObjects();
        AppUtils.checkAssertion(rootObject!=null);
        rootObject.setAttribute(value, propertyName);
    }

    /**
     * Values in properties, such as "modified", take precedence over the root's attributes. Only
     * "type" may be asked for before a root exists, and then null is returned.
     */
    public final Object getProperty(String propertyName) {
        Object obj = null;
        if (properties != null)
            obj = properties.get(propertyName);

        if (obj != null)
            return obj;

        loadObjects();
        AppUtils.checkAssertion(rootObject != null || "type".equals(propertyName));
        if (rootObject == null)
            return null;
        return rootObject.getAttribute(propertyName);
    }

    /**
     * Server id -1 marks the record as not yet on the server. If the store's new local id does not
     * match the list length, null is returned and no change is recorded.
     */
    public final Record addObject(Map attributes, String propertyName) {
        loadObjects();
        Record record;
        synchronized (lock) {
            int local_id = store.insertObject(attributes, propertyName, -1);
            if (objects.size() != local_id) {
                // cache mismatch
                return null;
            }
            record = new Record(local_id, attributes, -1, propertyName, this);
            objects.add(record);
        }
        recordChange();
        return record;
    }

    /**
     * An unknown server id gives -1 from the store, for which getObjectAt returns null.
     */
    public final Record getObjectById(int serverId) {
        return getObjectAt(store.findLocalIdByServerId(serverId));
    }

    public final Record getObjectAt(int index) {
        loadObjects();
        Record r = null;
        synchronized (lock) {
            AppUtils.checkAssertion(index < objects.size());
            if (index >= 0 && index < objects.size())
                r = (Record) objects.get(index);
        }
        return r;
    }

    /**
     * Tag lookups at or below 0 return null, so the root is never found this way; deleted records
     * also give null.
     */
    public final Record findObject(String propertyName) {
        loadObjects();
        int local_id = store.findLocalIdByTag(propertyName);
        if (local_id <= 0)
            return null;
        Record r = getObjectAt(local_id);
        if (1 == Record.toInt(r.getAttribute("deleted")))
            r = null;
        return r;
    }

    /**
     * Returns a new list, excluding the root and records whose "deleted" attribute is 1.
     */
    public final List getObjectsByType(String type) {
        loadObjects();
        synchronized (lock) {
            List l = new LinkedList();
            for (Object object : objects) {
                Record r = (Record) object;
                if (r.recordId == 0)
                    continue;
                String recType = (String) r.getAttribute("type");
                if (type.equals(recType) && 1 != Record.toInt(r.getAttribute("deleted")))
                    l.add(r);
            }
            return l;
        }
    }

    /**
     * Returns null after close; otherwise a copy made under lock, so callers may iterate it while
     * pull adds assets.
     */
    public final List getAssets() {
        if (assets == null)
            return null;

        loadObjects();
        List list = new LinkedList();
        synchronized (lock) {
            for (Object asset : assets)
                list.add(asset);
        }
        return list;
    }

    /**
     * localOnly becomes true when syncCount equals changeCount, e.g. changeCount 1 against
     * syncCount 0 gives false. The listener hears only when that value flips.
     */
    public final void refreshStatus() {
        if (!active || isLocal())
            return;

        setSyncEnabled(true);

        boolean changed = false;
        synchronized (lock) {
            boolean state = syncCount == changeCount;
            if (state != localOnly) {
                localOnly = state;
                changed = true;
            }
        }
        if (changed && listener != null)
            listener.onSyncStart();
    }

    @Override
    public final void onLogin() {}

    @Override
    public final void onLoginFailed() {}

    @Override
    public final void onConnect(Connection connection) {
        setSyncEnabled(true);
    }

    @Override
    public final void onDisconnect() {
        setSyncEnabled(false);
    }

    /**
     * Returns true when already in the requested state, and false only when enabling without an
     * active connection. The state is checked again under lock for concurrent callers. Enabling
     * resets the counters from the store's unsaved changes and subscribes to three message types;
     * with unsaved changes a push is scheduled after the lock is released, and its own
     * setSyncEnabled call returns at once.
     */
    private boolean setSyncEnabled(boolean state) {
        if (state == active)
            return true;
        if (state && !manager.connection.isActive())
            return false;

        boolean pull = false;
        synchronized (lock) {
            if (state == active)
                return true;
            active = state;
            if (active) {
                syncCount = 0;
                localOnly = !store.hasUnsavedChanges();
                changeCount = localOnly ? 0 : 1;
                List types = new LinkedList();
                types.add("object");
                types.add("mod");
                types.add("share");
                MessageRouter.getInstance().addListener(this, types);
                pull = !isLocal() && !localOnly;
            } else {
                MessageRouter.getInstance().removeListener(this);
            }
        }

        if (pull)
            scheduleRequest(new SyncStatus("push"), true);
        return true;
    }

    /**
     * The modified time is updated for every container, but only server-backed ones count the
     * change and schedule a push.
     */
    final void recordChange() {
        touchModified();
        if (isLocal())
            return;

        changeCount++;
        refreshStatus();
        scheduleRequest(new SyncStatus("push"), false);
    }

    /**
     * A pending pull absorbs further requests. If sync cannot be enabled, the flag is not set, so
     * a later request can try again.
     */
    final void requestPull() {
        if (pullPending)
            return;
        if (containerId == null || containerId.length() == 0) {
            AppUtils.checkAssertion(false);
            return;
        }
        if (!setSyncEnabled(true))
            return;
        pullPending = true;
        scheduleRequest(new SyncStatus("pull"), false);
    }

    /**
     * The checksum is computed from the file content, and the extension is the lowercased text
     * after the last dot, e.g. "a.B.JPG" gives "jpg" while ".hidden" gives none. A failed copy is
     * accepted only if the target already holds a file with the same checksum. docref -1 marks the
     * asset as not uploaded. Both addObject and the final recordChange count a change, so
     * changeCount rises by two.
     */
    public final FileNode addAsset(String filePath) {
        loadObjects();
        FileNode asset;
        File file = new File(filePath);
        if (!file.exists()) {
            AppUtils.recordUsage();
            return null;
        }
        String checksum = AppUtils.checksum(file);
        AppUtils.checkAssertion(checksum!=null && checksum.length()!=0);
        String ext = "";
        int i = filePath.lastIndexOf('.');
        if (i > 0)
            ext = filePath.substring(i + 1).toLowerCase();

        File assetFile = new File(assetPath(checksum, ext));
        if (!AppUtils.copyFile(file, assetFile)) {
            AppUtils.recordUsage();
            if (!assetFile.exists() || !checksum.equals(AppUtils.checksum(assetFile)))
                return null; // asset must be copied into app container
        }

        Map attrs = new HashMap();
        attrs.put("type", "asset");
        attrs.put("checksum", checksum);
        Record r = addObject(attrs, null);
        if (!store.insertAsset(r.recordId, checksum, ext, -1)) {
            AppUtils.checkAssertion(false);
            return null;
        }

        asset = new FileNode(assetFile, checksum, ext, -1, r, this);

        synchronized (lock) {
            assets.add(asset);
        }
        recordChange();

        return asset;
    }

}
