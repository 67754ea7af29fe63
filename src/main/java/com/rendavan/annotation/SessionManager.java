/*
 * Keeps the in-memory list of annotation sessions in step with the server's containers of type
 * session and reports changes to one SessionListener. The server calls back through onAdded,
 * onUpdated, onRemoved and onChanged; each finds or registers a DocumentAnnotations and posts a
 * small Notify runnable that informs the listener later. sessions and sessionsById are guarded by
 * lock, and readers take snapshot copies through listSessions. applySessionLimit recomputes which
 * editable sessions need an upgrade when the set changes or loading ends. checkUsageWindow, run by
 * several scheduled runnables, resets the usage counters.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Container;
import com.rendavan.bfserver.ContainerListener;
import com.rendavan.bfserver.ContainerManager;
import com.rendavan.bfserver.Record;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This helps manage document editor sessions.
 */
public final class SessionManager implements ContainerListener {

    /**
     * Source of containers and of the scheduler; its observer is set to this manager in the
     * constructor.
     */
    ContainerManager server;
    public List sessions;
    /**
     * Index by containerId of the sessions that have a non-empty id; sessions without an id are
     * only in the list.
     */
    private Map sessionsById;
    /**
     * Guards sessions and sessionsById, and the counts read in getState.
     */
    Object lock;
    /**
     * Epoch milliseconds of the last usage reset; the value 0 makes the next checkUsageWindow
     * reset.
     */
    private long lastResetTime;
    public SessionListener listener;
    /**
     * Incremented by each FinishLoadTask run; compared there with the session count, and with
     * loadingCount in getState.
     */
    int loadedCount;
    /** Sessions made in loadSessions, each with a FinishLoadTask to run. */
    int loadingCount;

    SessionManager(ContainerManager server) {
        super();

        this.server = server;
        this.server.observer = this;
        this.server.connected = true;

        sessions = new LinkedList();
        sessionsById = new HashMap();
        lock = new Object();
        // The first load runs inside the constructor, and a UsageCheckTask then calls
        // checkUsageWindow 2 seconds later.
        loadSessions();
        server.getScheduler().schedule(
            AppUtils.safeRunnable(new UsageCheckTask(this)), 2000L,
            TimeUnit.MILLISECONDS);
    }

    /**
     * Tries the map first; on a miss it scans the list by containerId, and a list hit missing from
     * the map is flagged with checkAssertion and then cached in the map. Returns null when neither
     * has the id.
     */
    private DocumentAnnotations findSessionById(String localId) {
        synchronized (lock) {
            DocumentAnnotations session = (DocumentAnnotations) sessionsById
                .get(localId);
            if (session == null) {
                for (Iterator sessionItr = this.sessions.iterator(); sessionItr.hasNext();) {
                    DocumentAnnotations doc_annotations = (DocumentAnnotations) sessionItr.next();
                    if (!localId.equals(doc_annotations.document.containerId))
                        continue;
                    session = doc_annotations;
                    // Should be in map already but let's double-check
                    AppUtils.checkAssertion(false);
                    sessionsById.put(localId, doc_annotations);
                    break;
                }
            }
            return session;
        }
    }

    /**
     * Builds an unsaved container for a new session: its name, type session, the account email as
     * owner, and a stamp in seconds since the epoch, the same Double form as
     * Annotation2.dateToStamp.
     */
    private Container newSessionData(String name) {
        Container container = this.server.createContainer();
        container.createRoot();
        container.setProperty(name, "name");
        container.setProperty("session", "type");
        container.setProperty(AppData.getInstance().getAccountEmail(), "owner");
        container.setProperty(new Double((new Date()).getTime() / 1000D), "stamp");
        return container;
    }

    /**
     * A container whose id is already mapped is flagged and returns null. Otherwise the container
     * is wrapped, added to the list, and added to the map when it has an id. The limit is
     * reapplied after the lock is released.
     */
    private DocumentAnnotations registerSession(Container container) {
        DocumentAnnotations session = null;
        synchronized (lock) {
            if (container.containerId != null
                && container.containerId.length() != 0
                && ((DocumentAnnotations) sessionsById.get(container.containerId)) != null) {
                // Already registered, skip this
                AppUtils.checkAssertion(false);
            } else {
                session = new DocumentAnnotations(container, this);
                sessions.add(session);
                if (container.containerId != null
                    && container.containerId.length() != 0) {
                    sessionsById.put(container.containerId, session);
                }
            }
        }
        applySessionLimit();
        return session;
    }

    /**
     * Containers with an id that are not ready are only loaded by LoadSessionDataTask and are not
     * registered here. Already mapped ones are flagged. The rest are registered, counted in
     * loadingCount and handed to FinishLoadTask, which completes the load and may trigger
     * applySessionLimit.
     */
    private void loadSessions() {
        synchronized (lock) {
            List containers = server.findContainersByCid("session");
            String className;
            StringBuilder sb;
            for (Iterator containerItr = containers.iterator(); containerItr.hasNext();) {
                Container container = (Container) containerItr.next();

                if (container.containerId != null
                    && container.containerId.length() != 0 && !container.isReady()) {
                    server.getScheduler().execute(
                        AppUtils.safeRunnable(new LoadSessionDataTask(this,
                            container)));
                } else if (container.containerId != null
                    && container.containerId.length() != 0
                    && ((DocumentAnnotations) sessionsById.get(container.containerId)) != null) {
                    // This was registered already somehow?
                    AppUtils.checkAssertion(false);
                } else {
                    DocumentAnnotations session = new DocumentAnnotations(container, this);
                    sessions.add(session);
                    if (container.containerId != null
                        && container.containerId.length() != 0) {
                        sessionsById.put(container.containerId, session);
                    }

                    loadingCount++;
                    server.getScheduler().execute(
                        AppUtils.safeRunnable(new FinishLoadTask(this, container))
                    );
                }
            }
            className = getClass().getSimpleName();
            sb = new StringBuilder("loaded ");
            sb.append(sessions.size());
            sb.append(" sessions");
            AppUtils.getTotalCount();
        }
    }

    /**
     * Creates, registers and then saves a new session; create() is called only while the container
     * has no containerId, and a non-null id is flagged instead.
     */
    public final DocumentAnnotations openSession(String name, Object request) {
        Container container = newSessionData(name);
        DocumentAnnotations session = registerSession(container);
        // If already stored, we shouldn't call create
        if (container.containerId != null) {
            AppUtils.checkAssertion(false);
        } else {
            container.create();
        }

        // Zeroing lastResetTime makes the next checkUsageWindow reset the usage counters;
        // RescheduleUsageTask runs that check 2 seconds after NotifyOpenedTask.
        lastResetTime = 0L;

        AppUtils.postRunnable(AppUtils.safeRunnable(new NotifyOpenedTask(this,
            session, request)));

        return session;
    }

    /**
     * Returns a copy taken under lock, so callers can iterate it without holding lock; with
     * canEdit true, only sessions whose canEdit() is true are included.
     */
    public final List listSessions(boolean canEdit) {
        List return_data = new LinkedList();

        synchronized (lock) {
            for (Iterator sessionItr = sessions.iterator(); sessionItr.hasNext();) {
                DocumentAnnotations session = (DocumentAnnotations) sessionItr.next();
                
                if (canEdit) {
                    if (session.canEdit()) {
                        return_data.add(session);
                    }
                } else
                    return_data.add(session);
            }
        }
        return return_data;
    }

    @Override
    public final void onChanged() {
        // The listener hears onSessionsRefreshed only when the posted NotifyRefreshTask runs.
        Runnable r = AppUtils.safeRunnable(new NotifyRefreshTask(this));
        AppUtils.postRunnable(r);
    }

    @Override
    public final void onAdded(Container container) {
        // Containers without an id are flagged and ignored; non-session containers and those
        // without a name property are skipped silently.
        if (container.containerId == null || container.containerId.length() == 0) {
            // This should be impossible...
            AppUtils.checkAssertion(false);
            return;
        }
        boolean isSession = "session".equals(container.getType())
            && container.getProperty("name") != null;
        if (!isSession) {
            return;
        }

        // A container already known by id is not registered again and raises no notice.
        if(findSessionById(container.containerId) == null) {
            DocumentAnnotations session = registerSession(container);
            AppUtils.postRunnable(AppUtils.safeRunnable(new NotifyAddedTask(
                this, session)));
        }
    }

    final void applySessionLimit() {
        AppData appData;

        appData = AppData.getInstance();
        // No upgrade flags are computed while the account is active.
        if(appData.isAccountActive()) {
            return;
        }        
        // Must run on the UI queue: when called from elsewhere it posts a RetryLimitTask that
        // calls back here, and returns.
        if (!AppUtils.isOnUiQueue()) {
            AppUtils.postRunnable(AppUtils.safeRunnable(new RetryLimitTask(this)));
            return;
        }

        getClass().getSimpleName();
        (new StringBuilder("updating upgrade status: ")).append(loadedCount);
        AppUtils.getTotalCount();

        List sessions = listSessions(false);
        // SessionDateComparator puts sessions oldest first by their created stamp, with unstamped
        // sessions last.
        Collections.sort(sessions, 
                new SessionDateComparator(this));
        
        getClass().getSimpleName();
        AppUtils.getTotalCount();

        // editable sessions after the 20 oldest ones need an upgrade
        int count = 0;
        for (Iterator sessItr = sessions.iterator(); sessItr.hasNext();) {
            DocumentAnnotations session = (DocumentAnnotations) sessItr.next();

            if (session.canEdit()) {
                boolean upgrade = false;
                // The first 20 editable sessions in that order stay unflagged and the rest are
                // flagged: with 23 editable sessions, the 3 newest get upgradable true. Sessions
                // that cannot be edited are neither counted nor changed.
                if (++count > 20) {
                    upgrade = true;
                }

                // Writes the flag and notifies only when it differs from needsUpgrade(), so
                // unchanged sessions cause no listener calls.
                if (upgrade != session.needsUpgrade()) {
                    session.upgradable = upgrade;
                    if (listener != null) {
                        listener.onSessionFlagChanged(session);
                    }
                }
            }
        }

        getClass().getSimpleName();
        AppUtils.getTotalCount();
    }

    @Override
    public final void onUpdated(Container container) {
        // Matches the container by reference against a snapshot; only the first match is reported,
        // and an exception from the listener is caught and counted as a warning.
        List <DocumentAnnotations> sessions = listSessions(false);
        DocumentAnnotations session = null;
        Iterator sessItr = sessions.iterator();
        while (sessItr.hasNext()) {
            session = (DocumentAnnotations) sessItr.next();
            if (session.document != container) {
                continue;
            }

            if (listener != null) {
                try {
                    listener.onSessionChanged(session);
                } catch (Exception e) {
                    String classname = getClass().getSimpleName();
                    AppUtils.getWarningCount();
                    break;
                }
            }
            break;
        }
    }

    /**
     * Snapshot of the sessions that can be edited and can take a new annotation.
     */
    public final List getActiveSessions() {
        List return_list = new LinkedList();

        synchronized (lock) {
            for (Iterator sessionItr = sessions.iterator(); sessionItr.hasNext();) {
                DocumentAnnotations session = (DocumentAnnotations) sessionItr.next();
                if(session.canEdit() && session.canAddAnnotation()) {
                    return_list.add(session);
                }
            }
        }

        return return_list;
    }

    @Override
    public final void onRemoved(Container container) {
        List sesItr = listSessions(false);
        DocumentAnnotations session = null;
        Iterator itr = sesItr.iterator();
        while (itr.hasNext()) {
            // Finds the session whose document is this container by reference, drops it from the
            // map and the list under lock, reapplies the limit and posts a NotifyClosedTask; an
            // unknown container is ignored.
            if ((session = ((DocumentAnnotations) itr.next())).document == container) {
                synchronized (lock) {
                    if (session.document != null && session.document.containerId != null && session.document.containerId.length() != 0) {
                        sessionsById.remove(session.document.containerId);
                    }
                    sessions.remove(session);
                }
                applySessionLimit();
                applySessionLimit();
                AppUtils.postRunnable(AppUtils.safeRunnable(new NotifyClosedTask(this, session)));
                break;
            }
        }
        
    }

    /**
     * 0 while the sessions made in loadSessions are still loading (fewer FinishLoadTask runs than
     * them), else 1. Sessions registered later are loaded already.
     */
    public final int getState() {
        synchronized (lock) {
            return loadedCount < loadingCount ? 0 : 1;
        }
    }

    public final void unimplemented() {
        getClass().getSimpleName();
        throw new RuntimeException("NYI");
    }

    public final int getWorkspaceLimit() {
        int limit = Record
            .toInt(AppData.getInstance().getContainerInstance()
                .getProperty("numberOfWorkspacesUsed"));
        // A stored count of zero or below falls back to the number of editable sessions: with the
        // property at 0 and 3 editable sessions, the result is 3.
        return limit <= 0 ? listSessions(true).size() : limit;
    }

    final void checkUsageWindow() {
        // Fewer than 43200 ms since lastResetTime means no reset: a PeriodicUsageCheckTask is
        // scheduled 8 hours (28,800,000 ms) later and the method returns.
        boolean expired = new Date().getTime() - lastResetTime < 43200L;
        if (expired) {
            server.getScheduler().schedule(
                AppUtils.safeRunnable(new PeriodicUsageCheckTask(this)),
                1000 * 60 * 60 * 8, TimeUnit.MILLISECONDS);
            return;
        }

        // Otherwise it records now as the reset time, zeroes both workspace counters in AppData
        // and posts a ResetUsageTask. If that runnable's own call to this method comes within
        // 43200 ms, it takes the first branch and schedules the 8-hour check.
        lastResetTime = (new Date()).getTime();
        AppData appData = AppData.getInstance();
        appData.put(new Integer(0), "numberOfWorkspacesUsed");
        appData.put(new Integer(0), "numberOfWorkspacesAllowed");
        AppUtils.postRunnable(AppUtils.safeRunnable(new ResetUsageTask(this)));
    }

}
