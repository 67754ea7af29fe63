/*
 * Keeps the local set of containers in step with the server. Containers are loaded from the
 * ContainerStore at construction and indexed twice under lock, by local id and by server container
 * id. Connecting, and container or share messages, schedule refreshContainers on a shared
 * scheduler. refreshContainers compares the server's list with the local one, starts pulls for
 * changed containers, drops containers the server no longer lists, and adds new ones through
 * addContainer. deleteRemoteContainers sends deletions for containers removed locally, and
 * SyncTask shares pendingOps, lock and containersByCid with this class while it creates a
 * container on the server.
 */
package com.rendavan.bfserver;

import com.rendavan.bfserver.Connection.Request;
import com.rendavan.bfserver.Connection.Response;
import com.rendavan.annotation.AppData;
import com.rendavan.annotation.AppUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ContainerManager implements MessageListener, ConnectionListener {
    public ContainerStore store;
    /**
     * Keyed by local store id; holds every loaded container, including ones not yet created on the
     * server.
     */
    public HashMap containersById;
    /**
     * Keyed by server container id; createContainer leaves new containers out until SyncTask
     * registers their id.
     */
    public HashMap containersByCid;
    public Connection connection;
    /**
     * Gates onMessage and refreshContainers; while it is false neither reaches the server.
     */
    public boolean connected;
    /**
     * Guards both maps; every read or change of them here and in SyncTask happens inside a
     * synchronized block on this object.
     */
    public Object lock;
    public ContainerListener observer;
    /**
     * Count of container creates in flight in SyncTask; while it is above zero, addContainer
     * reschedules itself instead of adding.
     */
    int pendingOps;
    /**
     * Created lazily by getScheduler.
     */
    private ScheduledExecutorService scheduler;
    File rootDir;
    
    /**
     * Asserts the type is unique; if several containers match, the first in snapshot order is
     * returned.
     */
    private Container findFirstByCid(final String cid) {
        final List<Container> containers = this.findContainersByCid(cid);
        AppUtils.checkAssertion(containers.size() <= 1);
        return (containers.size() == 0) ? null : containers.get(0);
    }
    
    /**
     * Rebuilds both maps from the store's active ids. A container whose non-empty server id is
     * already in the map is treated as a duplicate, and its store row is deleted instead of
     * loaded.
     */
    private void loadPersistedContainers() {
        synchronized (this.lock) {
            for (final int cid : this.store.listActiveIds()) {
                final int localId = cid;
                final String containerId = this.store.getIdentifier(cid);
                if (containerId != null && containerId.length() != 0 && this.containersByCid.get(containerId) != null) {
                    AppUtils.checkAssertion(false);
                    this.store.deleteContainer(localId);
                }
                else {
                    final Container c = new Container(cid, containerId, this);
                    c.loadRoot();
                    c.properties = this.store.getMetadata(cid);
                    this.containersById.put(new Integer(cid), c);
                    this.containersByCid.put(containerId, c);
                }
            }
        }
    }
    
    /**
     * Copies the values under lock so callers can iterate without holding it while other threads
     * add or remove containers.
     */
    private List<Container> snapshotContainers() {
        List<Container> out = null;
        synchronized (this.lock) {
            out = new LinkedList<Container>(this.containersById.values());
        }
        return out;
    }
    
    /**
     * Matches on each container's getType() value rather than using containersByCid, scanning a
     * snapshot; an empty list means nothing matched.
     */
    public final List<Container> findContainersByCid(final String cid) {
        final List<Container> output = new LinkedList<Container>();
        for (final Container container : this.snapshotContainers()) {
            if (cid.equals(container.getType())) {
                output.add(container);
            }
        }
        return output;
    }
    
    @Override
    public final void onLogin() {
    }
    
    /**
     * Waits 500 ms, then runs the startup refresh and deletion pass through AppUtils.safeRunnable
     * on the shared scheduler.
     */
    @Override
    public final void onConnect(final Connection connection) {
        this.getScheduler().schedule(AppUtils.safeRunnable(new StartupTask(this)), 500L, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Only messages with a non-empty "cid" trigger a refresh, and only while connected; each such
     * message schedules its own refresh 500 ms later.
     */
    @Override
    public final void onMessage(@SuppressWarnings("rawtypes") final Map map) {
        if (this.connected) {
            final String messageId = (String)map.get("cid");
            if (messageId != null && messageId.length() != 0) {
                this.getClass().getSimpleName();
                AppUtils.getTotalCount();
                this.getScheduler().schedule(AppUtils.safeRunnable(new RefreshContainersTask(this)), 500L, TimeUnit.MILLISECONDS);
            }
        }
    }
    
    @Override
    public final void onDisconnect() {
    }
    
    @Override
    public final void onLoginFailed() {
    }
    
    /**
     * Copies every top-level key except the counter and content keys (metadata, object, mod,
     * objects, rev, assets) as properties and lets the store merge them. If the store returns
     * null, the container keeps its old properties; onSyncEnd fires only for a container that was
     * already ready before this call.
     */
    final void updateContainerMetadata(final Container container, @SuppressWarnings("rawtypes") final Map map) {
        final boolean initializedBefore = container.isReady();
        @SuppressWarnings({ "unchecked", "rawtypes" })
		final Map<String, Object> properties = new HashMap<String, Object>();
        for (final Object key : map.keySet()) {
            if (!"metadata".equals(key) && !"object".equals(key) && !"mod".equals(key) && !"objects".equals(key) && !"rev".equals(key) && !"assets".equals(key)) {
                properties.put((String)key, map.get(key));
            }
        }
        @SuppressWarnings("rawtypes")
		final Map merged = this.store.updateMetadata(properties, container.localId);
        if (merged != null) {
            container.properties = merged;
            if (initializedBefore && container.listener != null) {
                container.listener.onSyncEnd();
            }
        }
    }
    
    /**
     * Adds a container the server knows but this client does not, then pulls it; null or empty ids
     * are ignored. The check and the insert into both maps happen under lock, so two calls for the
     * same id create one container, and the pull runs outside the lock.
     */
    final void addContainer(final String containerId, @SuppressWarnings("rawtypes") final Map map) {
        this.getClass().getSimpleName();
        AppUtils.getTotalCount();
        if (containerId == null || containerId.length() == 0) {
            return;
        }
        // While a SyncTask create waits for its server id, that id is not yet in containersByCid,
        // so adding now could create a second local container for it; the call is retried 500 ms
        // later instead.
        if (this.pendingOps > 0) {
            this.getScheduler().schedule(AppUtils.safeRunnable(new AddContainerTask(this, containerId, map)), 500L, TimeUnit.MILLISECONDS);
        }
        else {
            Container container = null;
            synchronized (this.lock) {
                if (this.containersByCid.get(containerId) == null) {
                    final int localId = this.store.createContainer(containerId);
                    container = new Container(localId, containerId, this);
                    this.containersById.put(new Integer(localId), container);
                    this.containersByCid.put(containerId, container);
                }
            }
            if (container != null) {
                container.pullIfNotLoaded();
            }
        }
    }
    
    /**
     * Creates the 24-thread pool on first use and returns the same one afterwards.
     */
    public final ScheduledExecutorService getScheduler() {
        if (this.scheduler == null) {
            this.scheduler = Executors.newScheduledThreadPool(24);
        }
        return this.scheduler;
    }
    
    /**
     * Data lives in a DRS folder under the root directory; the constructor creates it.
     */
    final String getDataDirectory() {
        return String.valueOf(this.rootDir) + File.separator + "DRS";
    }
    
    final void notifyObserver() {
        if (this.observer != null) {
            this.observer.onChanged();
        }
    }
    
    /**
     * Registers the new container by local id only: it has no server id yet, so it joins
     * containersByCid after SyncTask's create.
     */
    public final Container createContainer() {
        final int localId = this.store.createContainer(null);
        final Container output = new Container(localId, null, this);
        synchronized (this.lock) {
            this.containersById.put(new Integer(localId), output);
            return output;
        }
    }
    
    /**
     * Looks the container up by the "local" type and builds one with a root object when none is
     * found.
     */
    public final Container getLocalContainer() {
        Container container = this.findFirstByCid("local");
        if (container == null) {
            container = this.createContainer();
            container.createRoot();
            container.setProperty((Object)"local", "type");
        }
        return container;
    }
    
    /**
     * Reconciles local containers with the server's list in one pass. Returns early when
     * disconnected, when the request fails or throws, when the reply names an email other than the
     * account's, or when the server lists no containers, so an empty reply never removes every
     * local container.
     */
    final void refreshContainers() {
        if (!this.connected) {
            return;
        }
        this.getClass().getSimpleName();
        AppUtils.getTotalCount();
        // Containers without a server id are left out, so they are never seen as extra. The ids
        // are read before the request, so a container created while it runs is not seen as extra.
        final List<Container> localContainerList = this.snapshotContainers();
        final Map<String, Container> containersByCid = new HashMap<String, Container>();
        for (final Container container : localContainerList) {
            if (container.containerId != null && container.containerId.length() > 0) {
                containersByCid.put(container.containerId, container);
            }
        }
        Response response = null;
        try {
            final Request request = new Request("containers");
            response = this.connection.execute(request);
        }
        catch (Exception ex) {
            this.getClass().getSimpleName();
            AppUtils.getClosedCount();
        }
        if (response == null || !response.success()) {
            return;
        }
        final String emailId = (String)response.get("email");
        if (emailId != null && emailId.length() > 0 && !emailId.equals(AppData.getInstance().getAccountEmail())) {
            AppUtils.checkAssertion(false);
            return;
        }
        @SuppressWarnings("rawtypes")
		final Map usage = response.mapValue("usage");
        // Usage is stored only when docs is positive, with storage raised to at least 1: mb 0 and
        // docs 5 store (5, 1).
        int storage = Record.toInt(usage.get("mb"));
        final int nUsed = Record.toInt(usage.get("docs"));
        if (nUsed > 0) {
            if (storage <= 1) {
                storage = 1;
            }
            this.store.setUsage(nUsed, storage);
        }
        final List<Map> remoteContainerList = response.listValue("containers");
        if (remoteContainerList.size() == 0) {
            AppUtils.checkAssertion(false);
            return;
        }
        @SuppressWarnings({ "rawtypes", "unchecked" })
        final Map<String, Map> remoteContainersByCid = new HashMap<String, Map>();
        // Entries without a cid are dropped; a repeated cid keeps the later entry.
        for (final Object remoteContainerBlob : remoteContainerList) {
            @SuppressWarnings("rawtypes")
            final Map remoteContainer = (Map)remoteContainerBlob;
            final String containerId = (String)remoteContainer.get("cid");
            if (containerId != null && containerId.length() > 0) {
                remoteContainersByCid.put(containerId, remoteContainer);
            }
        }
        final List<Map> missingContainers = new LinkedList<Map>();
        final List<Container> extraContainers = new LinkedList<Container>();
        // For containers known on both sides, the server's object, mod and rev counters are stored
        // on the container, and a pull is requested if any of them differs from the locally stored
        // counter: a local lastModification of 12 against a server mod of 13 triggers a pull.
        for (final Map remoteContainer : remoteContainersByCid.values()) {
            final Container localContainer = containersByCid.get(remoteContainer.get("cid"));
            if (localContainer == null) {
                missingContainers.add(remoteContainer);
            }
            else {
                final int objectRev = Record.toInt(remoteContainer.get("object"));
                final int modRev = Record.toInt(remoteContainer.get("mod"));
                final int rev = Record.toInt(remoteContainer.get("rev"));
                localContainer.lastObjectRev = objectRev;
                localContainer.lastModRev = modRev;
                localContainer.lastShareRev = rev;
                localContainer.lastPullTime = new Date();
                final boolean needsPull = localContainer.store.getLastObject() != localContainer.lastObjectRev || localContainer.store.getLastModification() != localContainer.lastModRev || localContainer.store.getLastRev() != localContainer.lastShareRev;
                if (!needsPull) {
                    continue;
                }
                localContainer.requestPull();
            }
        }
        // Local containers with a server id that the server no longer lists are removed in order:
        // the observer is told, the container closed, its store row deleted, both maps cleared
        // under lock, then the observer told of the removal.
        for (final Container candidate : containersByCid.values()) {
            if (remoteContainersByCid.get(candidate.containerId) == null) {
                extraContainers.add(candidate);
            }
        }
        for (final Container extra : extraContainers) {
            if (extra.containerId == null || extra.containerId.length() == 0) {
                AppUtils.checkAssertion(false);
            }
            else {
                if (this.observer != null) {
                    this.observer.onUpdated(extra);
                }
                extra.close();
                this.store.deleteContainer(extra.localId);
                synchronized (this.lock) {
                    if (extra.containerId != null && extra.containerId.length() != 0) {
                        this.containersByCid.remove(extra.containerId);
                    }
                    this.containersById.remove(new Integer(extra.localId));
                }
                if (this.observer != null) {
                    this.observer.onRemoved(extra);
                }
            }
        }
        // New remote containers are added last, each through addContainer, which may defer itself
        // while a create is pending.
        for (final Map aContainer : missingContainers) {
            this.addContainer((String)aContainer.get("cid"), aContainer);
        }
    }
    
    /**
     * Sends a deleteContainer request for each container the store lists as deleted, skipping
     * those without a server id. The store row is dropped when the server reports success or
     * answers 401; on any other reply, or on an exception, the row is kept.
     */
    final void deleteRemoteContainers() {
        final List<Integer> containersToDelete = this.store.listDeletedIds();
        for (final int localId : containersToDelete) {
            final String cid = this.store.getIdentifier(localId);
            if (cid == null) {
                continue;
            }
            if (cid.length() <= 0) {
                continue;
            }
            final Request deleteRequest = new Request("deleteContainer");
            deleteRequest.put("id", cid);
            try {
                final Response response = this.connection.execute(deleteRequest);
                if (response != null && response.success() && Record.toInt(response.get("success")) != 0) {
                    this.store.deleteContainer(localId);
                    continue;
                }
                if (401 == response.statusCode()) {
                    this.getClass().getSimpleName();
                    AppUtils.getOpenCount();
                    this.store.deleteContainer(localId);
                }
            }
            catch (Exception ex) {
                this.getClass().getSimpleName();
                AppUtils.getClosedCount();
            }
        }
    }
    
    /**
     * Creates the root and DRS directories and throws RuntimeException if the root is not a
     * directory. The lock and maps must exist before loadPersistedContainers fills them, and
     * loading comes before the connection and message listeners are added, so a refresh they
     * trigger sees the stored containers instead of adding them again.
     */
    public ContainerManager(final Connection connection, final String path) {
        (this.rootDir = new File(path)).mkdirs();
        if (!this.rootDir.exists() || !this.rootDir.isDirectory()) {
            throw new RuntimeException("Invalid path: " + path);
        }
        final File dataDirectory = new File(this.getDataDirectory());
        dataDirectory.mkdirs();
        AppUtils.checkAssertion(dataDirectory.exists() && dataDirectory.isDirectory());
        this.store = new ContainerStore(path);
        this.containersById = new HashMap();
        this.containersByCid = new HashMap();
        this.lock = new Object();
        this.loadPersistedContainers();
        (this.connection = connection).addListener((ConnectionListener)this);
        final List<String> filters = new LinkedList<String>();
        filters.add("container");
        filters.add("share");
        // Subscribes to container and share messages; onMessage then acts only on those carrying a
        // cid.
        MessageRouter.getInstance().addListener(this, filters);
    }
}
