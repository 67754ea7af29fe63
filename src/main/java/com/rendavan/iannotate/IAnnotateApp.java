/*
 * Application object that owns the shared AppData and reports analytics events. initAppData builds
 * AppData once under lock and attaches listeners to the containers and to each session and
 * document. findSession and findDocument look items up by id, each behind a one-entry cache.
 * sendEvent and sendEventWithValue send an event either as a request over appData.api or through
 * Analytics, depending on IAnnotateUtils.isKindleFire(). Until initAppData runs, the lookups
 * return null and the connection path of the event methods cannot run.
 */
package com.rendavan.iannotate;

import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.rendavan.bfserver.Connection;
import com.rendavan.bfserver.StartRequestListener;
import com.rendavan.annotation.AppData;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.analytics.Analytics;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.MenuActionRouter;
import com.rendavan.iannotate.util.VersionHistory;

import java.util.ArrayList;
import java.util.List;

public class IAnnotateApp extends MultiDexApplication
{
    static final String TAG = IAnnotateApp.class.getSimpleName();
    Handler handler = new Handler();
    public int activeCount = 0;
    public VersionHistory settings;
    public ArrayList sessionList = new ArrayList<>();
    public AppData appData;
    public final IAnnotateAppSyncListener sessionListener = new IAnnotateAppSyncListener(this);
    final DocumentStatusListener documentListener = new DocumentStatusListener(this);
    final SessionEventBridge documentCallback = new SessionEventBridge(this);
    final SessionUpdateListener sessionCallback = new SessionUpdateListener(this);
    /**
     * The last document returned by findDocument; the next lookup checks it before searching the
     * sessions.
     */
    public Document cachedDocument;
    public DocumentAnnotations cachedSession;

    /**
     * Returns null until initAppData has run.
     */
    public final synchronized AppData getAppData()
    {
        return this.appData;
    }

    private final Object lock = new Object();


    public final Document findDocument(final int sessionId, final int documentId)
    {
        Document document = null;
        if (appData != null)
        {
            // A cache hit needs both ids to match: the record id against documentId and the
            // container's localId against sessionId.
            if (cachedDocument != null &&
                cachedDocument.info.record.recordId == documentId &&
                cachedDocument.container.document.localId == sessionId)
            {
                document = cachedDocument;
            }
            else
            {
                DocumentAnnotations session = this.findSession(sessionId);
                if (session != null)
                {
                    document = session.findDocument(documentId);
                    if (document != null)
                    {
                        // Only non-null results replace the cache, so a failed lookup keeps the
                        // previous entry.
                        cachedDocument = document;
                    }
                }
            }
        }
        
        return document;
    }

    public final DocumentAnnotations findSession(final int sessionId)
    {
        DocumentAnnotations foundSession = null;
        
        if (appData != null)
        {
            if (cachedSession != null && cachedSession.document.localId == sessionId)
            {
                foundSession = cachedSession;
            }
            else
            {
                // Linear scan over the sessions; if two sessions share a localId, the first one
                // wins.
                for (DocumentAnnotations cSession : (List<DocumentAnnotations>) appData.containers.sessions)
                {
                    if (cSession.document.localId == sessionId)
                    {
                        foundSession = cSession;
                        break;
                    }
                }
                
                if (foundSession != null)
                {
                    cachedSession = foundSession;
                }
            }
        }
        
        return foundSession;
    }

    public final synchronized void sendEvent(final String category, final String action, final String label)
    {
        if (!IAnnotateUtils.isKindleFire())
        {
            // Requires initAppData to have run; the event goes out asynchronously as a request
            // with the keys below and no callback.
            StartRequestListener connection = appData.api;
            Connection.Request request = new Connection.Request("a");
            request.put("t", "event");
            request.put("ec", category);
            request.put("ea", action);
            request.put("el", label);
            connection.connection.executeAsync(request, null);
        }
        else
        {
            Analytics.logEvent(category, action, label);
        }
    }
    
    public final synchronized void sendEventWithValue(final String category, 
                                                      final String action,
                                                      final String label,
                                                      final int value)
    {
        if (!IAnnotateUtils.isKindleFire())
        {
            StartRequestListener connection = appData.api;
            Connection.Request request = new Connection.Request("a");
            request.put("t", "event");
            request.put("ec", category);
            request.put("ea", action);
            request.put("el", label);
            // Same request as sendEvent plus the "ev" value.
            request.put("ev", new Integer(value));
            connection.connection.executeAsync(request, null);
        }
        else
        {
            Analytics.logEventWithCount(category,action,label,value);
        }
    }

    // The callers' other names for sendEvent, sendEventWithValue, findSession and findDocument.
    public final void trackEvent(final String category, final String action, final String label)
    {
        sendEvent(category, action, label);
    }

    public final void logEvent(final String category, final String action, final String label)
    {
        sendEvent(category, action, label);
    }

    public final void sendAnalytics(final String category, final String action, final String label)
    {
        sendEvent(category, action, label);
    }

    public final void logEventWithCount(final String category, final String action,
                                        final String label, final int value)
    {
        sendEventWithValue(category, action, label, value);
    }

    public final DocumentAnnotations getSession(final int sessionId)
    {
        return findSession(sessionId);
    }

    public final Document getDocument(final int sessionId, final int documentId)
    {
        return findDocument(sessionId, documentId);
    }

    /**
     * In-app notices about shared workspaces are shown once the app data is loaded.
     */
    public final boolean shouldShowNotifications()
    {
        // True once initAppData has created appData.
        return appData != null;
    }

    public final void initAppData()
    {
        synchronized (lock)
        {
            // Later calls find appData set and return without changes, so listeners are attached
            // only once.
            if (appData == null)
            {
                appData = AppData.initialize(getFilesPath(), new IAnnotateAppPlatform(this));
                AppData.setListener(new MenuActionRouter());
                appData.containers.listener = new DocumentListener(this);
                List<DocumentAnnotations> sessions = appData.containers.listSessions(false);
                new StringBuilder("@@##Session list size = ").append(sessions.size());
                DebugLog.info();
                for (DocumentAnnotations session : sessions)
                {
                    session.listener = sessionListener;
                    session.addObserver(sessionCallback);
                    // Every session found at startup gets the sync and observer listeners and a
                    // fetchActivity(true) call, and each of its documents gets the observer and
                    // the attach listener.
                    session.fetchActivity(true);
                    List<Document> documents = session.getAnnotations();
                    for (Document document : documents)
                    {
                        document.observer = documentCallback;
                        document.addAttachListener(documentListener);
                    }
                }
            }
        }
    }
    
    public final String getFilesPath()
    {
        // AppData.initialize stores its data under this app-specific external directory.
        String sdPath2 = getExternalFilesDir(null).getPath();
        return sdPath2;
    }

    public final boolean isLoginExpired()
    {
        AppPreferences preferences = AppPreferences.getInstance(this);
        // With no stored login time the default 0 applies, so the login counts as expired.
        long lastLoginTime = preferences.getLongOrDefault("user_login_time", 0L);
        long currentTime = System.currentTimeMillis();
        long differenceInTime = currentTime - lastLoginTime;
        // More than 30000 ms (30 seconds) since the stored time counts as expired.
        return differenceInTime > 30000L;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The analytics agent is initialized under the same device check that sends events through
        // Analytics in sendEvent.
        if(IAnnotateUtils.isKindleFire())
        {
            com.flurry.android.FlurryAgent.init(this, "FLURRY_API_KEY");
        }
        
        // The version history is loaded once at application start and kept in settings.
        settings = VersionHistory.loadVersionHistory(this);
    }
}
