/*
 * Session adapts one Container into a document session: its assets, annotations, sharing
 * permissions, per-device view state and busy status. The constructor makes the Session the
 * container's delegate, so container callbacks land here. They are re-posted to the UI queue
 * before reaching the single Delegate or the Listener list. Permissions come from a cached
 * Sharing, built either from the container's "perms" property or from a server "access" response.
 * The local user's Entity derived from it decides which annotations are visible or editable.
 * Conversion to a renderable PDF marks the session busy, hands the work to the owner's delegate,
 * and ends in finishConversion, which stores the result as a new asset.
 */
package com.rendavan.ia4;

import com.rendavan.bfserver.BFAsset;
import com.rendavan.bfserver.BFObject;
import com.rendavan.bfserver.Connection;
import com.rendavan.bfserver.Container;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Session implements Container.Delegate {
    /**
     * Result of loadSharing. completion is called on the UI queue after the cached sharing has
     * been replaced. error is called directly from the connection's error callback, without being
     * re-posted to the UI queue.
     */
    public interface SharingCallback {
        void completion(Sharing newSharing);
        void error(String message);
    }

    /**
     * Single receiver set through setDelegate. Every call comes from a runnable on the UI queue.
     * Annotation calls are made only for annotations the local user can view.
     */
    public interface Delegate {
        void sessionDidAddAnnotation(Session session, Annotation annotation);
        void sessionDidDeleteAnnoation(Session session, Annotation annotation);
        void sessionDidUpdateAnnoation(Session session, Annotation annotation);
        void sessionDidUpdateProperties(Session session);
    }

    /**
     * Any number of listeners may register. Each is called from notifyStatusUpdate while the
     * m_listeners lock is held.
     */
    public interface Listener {
        void sessionDidUpdateStatus(Session session);
    }
    
    static final String kPublishBaseUrl = "https://app.docshare.example/f/";

    SessionManager m_owner;
    Container m_container;
    Delegate m_delegate;
    List<Listener> m_listeners;
    /**
     * Set through markUpgradeRequired; requiresUpgrade also checks the account tier before
     * reporting it.
     */
    boolean m_requiresUpgrade;
    /**
     * True while the container lacks some assets or while a conversion is running. Changes are
     * announced to listeners through notifyStatusUpdate.
     */
    boolean m_isBusy;
    /**
     * Lazily derived from m_cachedSharing; the two are refreshed together in
     * updateLocalUserEntityWithSharing.
     */
    Entity m_localUserEntity;
    /**
     * Per-device object from AppData, keyed by the container's local identifier and loaded on
     * first use by localObject().
     */
    BFObject m_localObject;
    /**
     * Container object tagged "localUser" for the signed-in account, resolved once by
     * userObject().
     */
    BFObject m_userObject;
    Sharing m_cachedSharing;

    Container container() { return m_container; }
    public String identifier() { return m_container.identifier(); }
    public int localIdentifier() { return m_container.localIdentifier(); }
    public boolean isBusy() { return m_isBusy; }
    public void setDelegate(Delegate delegate) { m_delegate = delegate; }

    /**
     * The Session becomes the container's delegate before syncing starts, so callbacks produced by
     * the sync reach it. The initial busy flag is set without notifying anyone, since no listener
     * can be registered yet.
     */
    Session(Container container, SessionManager owner) {
        m_owner = owner;
        m_container = container;
        m_container.setDelegate(this);
        m_listeners = new LinkedList<Session.Listener>();

        // start syncing annotations in the background
        if (!m_container.localOnly())
            m_container.syncWithServer();

        // when a session is created, it starts with the current busy status of the container
        m_isBusy = !m_container.hasAllAssets();
    }

    SessionManager owner() {
        return m_owner;
    }

    public void addSessionListener(Listener listener) {
        synchronized (m_listeners) {
            m_listeners.add(listener);
        }
    }

    public void removeSessionListener(Listener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    public String name() { return m_container.name(); }

    /**
     * Passing null rebuilds the sharing from the container's "perms" property, so m_cachedSharing
     * is always set after this call. If the account has no entry, the owner entity is used when
     * the container has no identifier yet or when the account equals the "owner" property. For
     * example, with account "a@x" missing from perms but "owner" set to "a@x", the local owner
     * entity is used.
     */
    void updateLocalUserEntityWithSharing(Sharing sharing) {
        if (null == sharing)
            sharing = new Sharing((List)m_container.valueForProperty("perms"));

        m_cachedSharing = sharing;

        m_localUserEntity = null;
        if (null != m_cachedSharing) {
            m_localUserEntity = m_cachedSharing.entityForEmail(AppData.instance().accountName());
            if (null == m_localUserEntity)
                Utils.i(getClass().getSimpleName(), "null local user entity in update");
        }

        if ((null == m_localUserEntity) && (null == identifier() || 0 == identifier().length() ||
            AppData.instance().accountName().equals(sessionOwner())))
        {
            m_localUserEntity = Entity.localOwnerEntity();
        }
    }
    
    /**
     * The cache is rebuilt whenever either value is missing. If the user has no entity and is not
     * the owner, every call rebuilds Sharing from "perms".
     */
    Entity localUserEntity() {
        if (m_localUserEntity == null || m_cachedSharing == null) {
            updateLocalUserEntityWithSharing(null);
        }
        return m_localUserEntity;
    }

    /**
     * Lookup order: first the object tagged "localUser", then a scan of "user" objects by email,
     * which tags the match, and finally a new user object created with that tag. The result is
     * kept in m_userObject and not looked up again.
     */
    BFObject userObject() {
        if (m_userObject == null) {
            String email = AppData.instance().accountName();
            BFObject obj = m_container.objectWithLocalTag("localUser");
            if (null == obj) {
                for (BFObject o : m_container.allObjectsOfType("user")) {
                    if (email.equals(o.valueForProperty("email"))) {
                        obj = o;
                        obj.setLocalTag("localUser");
                        break;
                    }
                }
            }

            if (null == obj) {
                Map<String, Object> userProperties = new HashMap<String, Object>();
                userProperties.put("type", "user");
                userProperties.put("email", email);
                obj = m_container.addObjectWithMetadataAndLocalTag(userProperties, "localUser");
            }
            m_userObject = obj;
        }
        return m_userObject;
    }

    public boolean hasBeenViewed() {
        // The "viewed" flag is set to "1" by markOpenWithViewOrder.
        return 1 == BFObject.integerForValue(userObject().valueForProperty("viewed"));
    }

    /**
     * The first asset in the container's list is treated as the original document. An empty or
     * null list asserts and yields null.
     */
    BFAsset originalAsset() {
        BFAsset asset = null;
        List<BFAsset> assets = m_container.assets();
        if (null == assets || 0 == assets.size()) {
            Utils.ASSERT_NOT_REACHED();
        }
        else {
            asset = assets.get(0);
        }
        return asset;
    }

    /**
     * An asset marked renderable=1 wins even if it comes after a PDF. Otherwise the first PDF,
     * matched by extension or MIME type, is returned. For example, with [report.docx, report.pdf]
     * and no renderable flag, the result is report.pdf. With no match the result is null.
     */
    BFAsset renderableAsset() {
        List<BFAsset> assets = m_container.assets();
        if (null == assets || 0 == assets.size()) {
            Utils.ASSERT_NOT_REACHED();
            return null;
        }
        BFAsset fallback = null;
        for (BFAsset asset : assets) {
            if (1 == BFObject.integerForValue(asset.valueForProperty("renderable"))) {
                return asset;
            }
            if (null == fallback) {
                if ("pdf".equals(asset.extension()) ||
                    "application/pdf".equals(asset.valueForProperty("mimeType")))
                {
                    fallback = asset;
                }
            }
        }
        return fallback;
    }

    public boolean canRender() {
        BFAsset asset = renderableAsset();
        // Rendering also needs the asset's file to be downloaded, not just listed.
        return null != asset && asset.isDownloaded();
    }

    public String originalDocumentPath() {
        BFAsset asset = originalAsset();
        return (null == asset) ? null : asset.path();
    }

    public String renderableDocumentPath() {
        BFAsset asset = renderableAsset();
        return (null == asset) ? null : asset.path();
    }

    public boolean isShared() {
        if (null == m_cachedSharing)
            updateLocalUserEntityWithSharing(null);
        // Shared means the cached sharing reports public access.
        return (null != m_cachedSharing && m_cachedSharing.isPublic());
    }

    public boolean isOwner() {
        // A container without an identifier has not been published to the server, so the local
        // user is treated as its owner.
        return (null == identifier() || 0 == identifier().length()) ||
               ((null != localUserEntity()) && localUserEntity().isOwner());
    }

    public boolean canAddAnnotations() {
        return (null != localUserEntity()) && localUserEntity().canComment();
    }

    public boolean canManagePerMissions() {
        // True only when the container's "owner" property matches the local entity's email.
        String sessionOwner = sessionOwner();
        Entity entity = localUserEntity();
        return (null != sessionOwner) &&
               (null != entity) &&
               sessionOwner.equals(entity.email());
    }

    public String sessionOwner() {
        return (String)m_container.valueForProperty("owner");
    }

    public String sourceType() {
        BFAsset asset = originalAsset();
        return (null == asset) ? null : (String)asset.valueForProperty("sourceType");
    }

    public String sourceIdentifier() {
        BFAsset asset = originalAsset();
        return (null == asset) ? null : (String)asset.valueForProperty("sourceIdentifier");
    }

    public String relativePath() {
        BFAsset asset = originalAsset();
        return (null == asset) ? null : (String)asset.valueForProperty("relativePath");
    }

    public String mimeType() {
        BFAsset asset = originalAsset();
        return (null == asset) ? null : (String)asset.valueForProperty("mimeType");
    }

    public String documentIdentifier() {
        BFAsset asset = originalAsset();
        return (null == asset) ? null : (String)asset.valueForProperty("documentIdentifier");
    }

    public String originalDocumentExtension() {
        BFAsset asset = originalAsset();
        return (null == asset) ? null : asset.extension();
    }

    String originalDocumentChecksum() {
        BFAsset asset = originalAsset();
        return (null == asset) ? null : asset.checksum();
    }

    void markUpgradeRequired(boolean required) {
        m_requiresUpgrade = required;
    }

    public boolean requiresUpgrade() {
        // An upgrade is never reported for accounts with the starter tier.
        return m_requiresUpgrade && !AppData.instance().hasStarterTier();
    }

    public Date creationDate() {
        // "created" is stored in seconds. The long literal keeps the multiplication from
        // overflowing int: 3,000,000 seconds becomes 3,000,000,000 ms, which exceeds the int
        // maximum.
        return new Date(1000l * BFObject.integerForValue(m_container.valueForProperty("created")));
    }

    public Date modificationDate() {
        return new Date(1000l * BFObject.integerForValue(m_container.valueForProperty("modified")));
    }
    
    public int pageCount() {
        BFAsset asset = renderableAsset();
        // Page count is read from the renderable asset and is 0 when there is none.
        return (null == asset) ? 0 : BFObject.integerForValue(asset.valueForProperty("pageCount"));
    }

    /**
     * Callers must make sure a renderable asset exists; otherwise renderableAsset() returns null
     * and this dereference throws.
     */
    public void setPageCount(int pageCount) {
        renderableAsset().setValueForProperty(new Integer(pageCount), "pageCount");
    }

    public int numberOfAnnotations() {
        // Counts only annotations the local user may view, building the full filtered list to do
        // so.
        return annotations().size();
    }

    /**
     * Bytes on disk of the original document; java.io.File.length reports 0 for a missing file.
     */
    public long usage() {
        BFAsset asset = originalAsset();
        if (null == asset)
            return 0;
        else
            return new File(asset.path()).length();
    }

    public String publishedUrl() {
        return kPublishBaseUrl + m_container.identifier();
    }

    /**
     * Needs a server identifier; an unpublished container asserts and returns without calling
     * back. The response is handled on the UI queue through handleSharingLoaded.
     */
    public void loadSharing(final SharingCallback completion) {
        if (null == identifier() || 0 == identifier().length()) {
            Utils.ASSERT_NOT_REACHED();
            return;
        }

        Connection server = AppData.instance().server();
        Connection.Request req = new Connection.Request("access");
        req.setUserInitiated(true);
        req.put("cid", m_container.identifier());
        
        server.asyncPerformRequest(req, new Connection.ResponseCallback() {
            @Override
            public void completion(final Connection.Response response) {
                Utils.uiQueuePerform(Utils.catcher(new Runnable() {
                    @Override
                    public void run() {
                        handleSharingLoaded(response, completion);
                    }
                }));
            }

            @Override
            public void error(String message, Exception exception) {
                if (null != completion)
                    completion.error(message);
            }
        });
    }

    /**
     * The cache is updated before completion runs, so the callback already sees the new
     * permissions.
     */
    void handleSharingLoaded(Connection.Response response, SharingCallback completion) {
        Sharing sharing = new Sharing(m_container, AppData.instance().server(), response);
        updateLocalUserEntityWithSharing(sharing);
        if (null != completion)
            completion.completion(sharing);
    }

    public String cachePath() {
        return m_container.basePath();
    }

    public void renameTo(String name) {
        // Empty or null names are rejected, leaving the current name in place.
        if (null == name || 0 == name.length()) {
            Utils.ASSERT_NOT_REACHED();
            return;
        }
        m_container.setName(name);
    }

    public void delete() {
        // Only the owner may delete the container; anyone else hits an assertion and nothing is
        // removed.
        if (!isOwner()) {
            Utils.ASSERT_NOT_REACHED();
            return;
        }
        m_container.deleteContainer();
    }

    /**
     * The passed annotation's properties are stored as a new container object. The returned
     * Annotation wraps that stored object, not the argument.
     */
    public Annotation addAnnotationWithLocalTag(Annotation annotation, String localTag) {
        BFObject object = m_container.addObjectWithMetadataAndLocalTag(annotation.properties(), localTag);
        return new Annotation(object, this);
    }

    /**
     * Visibility rules, in order: collaborators see everything. Annotations with no author, or by
     * the owner or the local account, are always visible. Anything else is visible only if its
     * author can collaborate under the cached sharing. For example, a commenter does not see
     * another non-collaborating commenter's notes.
     */
    public boolean localUserCanViewAnnotation(Annotation annotation) {
        // full collaborators can see all annotations
        if (null != localUserEntity() && localUserEntity().canCollaborate())
            return true;

        String author = (String)annotation.properties().get("author");
        if (null == author || author.equals(sessionOwner()) ||
            author.equals(AppData.instance().accountName()))
        {
            return true;
        }
        
        Entity entity = (null != m_cachedSharing) ? m_cachedSharing.entityForEmail(author) : null;

        // if the author has permissions to collaborate, include the annotation, otherwise not
        return ((null != entity) && entity.canCollaborate());
    }

    public boolean localUserCanModifyAnnotation(Annotation annotation) {
        // full collaborators can modify any annotation
        if (null != localUserEntity() && localUserEntity().canCollaborate())
            return true;

        // and anyone can modify their own annotations
        String author = (String)annotation.properties().get("author");
        // Non-collaborators may change only annotations whose author is their own account.
        return (null != author && author.equals(AppData.instance().accountName()));
    }

    /**
     * Wraps every "annotation" object in the container and keeps only those passing
     * localUserCanViewAnnotation.
     */
    public List<Annotation> annotations() {
        List<Annotation> annos = new LinkedList<Annotation>();
        for (BFObject annoObj : m_container.allObjectsOfType("annotation")) {
            Annotation anno = new Annotation(annoObj, this);
            if (localUserCanViewAnnotation(anno)) {
                annos.add(anno);
            }
        }
        return annos;
    }

    /**
     * An empty or null tag yields null. A tagged annotation the user may not view asserts and
     * yields null instead of being exposed.
     */
    public Annotation annotationWithLocalTag(String localTag) {
        Annotation anno = null;
        if (null != localTag && 0 != localTag.length()) {
            BFObject obj = m_container.objectWithLocalTag(localTag);
            if (null != obj) {
                anno = new Annotation(obj, this);

                // make sure the anno can be viewed by the local user
                if (!localUserCanViewAnnotation(anno)) {
                    Utils.ASSERT_NOT_REACHED();
                    anno = null;
                }
            }
        }
        
        return anno;
    }

    BFObject localObject() {
        // Key is "session-" plus the local identifier, for example "session-7" for local
        // identifier 7.
        if (null == m_localObject)
            m_localObject = AppData.instance().localObjectWithTag("session-" + new Integer(m_container.localIdentifier()).toString());
        return m_localObject;
    }

    /**
     * Local values are stored as strings; numeric ones are read back through
     * BFObject.integerForValue.
     */
    public String localValueForProperty(String property) {
        return (String)localObject().valueForProperty(property);
    }

    public void setLocalValueForProperty(String value, String property) {
        localObject().setValueForProperty(value, property);
    }

    String savedPassword() {
        return localValueForProperty("password");
    }

    void savePassword(String password) {
        setLocalValueForProperty(password, "password");
    }

    public int viewOrder() {
        // The view order is only meaningful for a session open in a tab.
        Utils.ASSERT(isOpen());
        return BFObject.integerForValue(localValueForProperty("viewOrder"));
    }

    public boolean isOpen() {
        return 0 != BFObject.integerForValue(localValueForProperty("openInTab"));
    }

    /**
     * Marks the session open, records its tab position, and sets "viewed" on the container's user
     * object, which hasBeenViewed reads.
     */
    public void markOpenWithViewOrder(int viewOrder) {
        setLocalValueForProperty("1", "openInTab");
        updateViewOrder(viewOrder);
        userObject().setValueForProperty("1", "viewed");
    }

    public boolean isFrontMost() {
        return 0 != BFObject.integerForValue(localValueForProperty("frontMost"));
    }

    public void markFrontMost(boolean frontMost) {
        setLocalValueForProperty(frontMost ? "1" : "0", "frontMost");
    }

    public void updateViewOrder(int viewOrder) {
        setLocalValueForProperty(new Integer(viewOrder).toString(), "viewOrder");
    }

    public void markClosed() {
        setLocalValueForProperty("0", "openInTab");
    }

    @Override
    public void didAddObject(final BFObject object, final Container container) {
        if (null != m_delegate && "annotation".equals(object.valueForProperty("type"))) {
            // if we get an added annotation that is already deleted, something went wrong, so bail
            if (1 == BFObject.integerForValue(object.valueForProperty("deleted"))) {
                Utils.ASSERT_NOT_REACHED();
                return;
            }

            final Annotation anno = new Annotation(object, this);
            final Session session = this;
            // only notify for visible annotations
            if (localUserCanViewAnnotation(anno)) {
                Utils.uiQueuePerform(Utils.catcher(new Runnable() {
                    @Override
                    public void run() {
                        m_delegate.sessionDidAddAnnotation(session, anno);
                    }
                }));
            }
        }
        Utils.uiQueuePerform(Utils.catcher(new Runnable() {
            @Override
            public void run() {
                notifyStatusUpdate();
            }
        }));
    }

    /**
     * Runs on the UI queue and checks visibility against the current permissions. The "deleted"
     * flag chooses between the delete and update callbacks.
     */
    void handleModifiedObject(BFObject object) {
        if (null != m_delegate) {
            Annotation anno = new Annotation(object, this);
            if (localUserCanViewAnnotation(anno)) {
                if (1 == BFObject.integerForValue(object.valueForProperty("deleted"))) {
                    m_delegate.sessionDidDeleteAnnoation(this, anno);
                }
                else {
                    m_delegate.sessionDidUpdateAnnoation(this, anno);
                }
            }
        }
    }

    @Override
    public void didUpdateObject(final BFObject object, final Container container) {
        if (null != m_delegate && "annotation".equals(object.valueForProperty("type"))) {
            Utils.uiQueuePerform(Utils.catcher(new Runnable() {
                @Override
                public void run() {
                    handleModifiedObject(object);
                }
            }));
        }

        Utils.uiQueuePerform(Utils.catcher(new Runnable() {
            @Override
            public void run() {
                notifyStatusUpdate();
            }
        }));
    }

    @Override
    public void didAddAsset(final BFAsset asset, final Container conainer) {
    }

    @Override
    public void didUpdateAsset(BFAsset asset, Container conainer) {
        // TODO: should we update a busy status here?
    }

    @Override
    public void didUpdatePropertiesInContainer(final Container container) {
        final Session session = this;
        Utils.uiQueuePerform(Utils.catcher(new Runnable() {
            @Override
            public void run() {
                session.updateLocalUserEntityWithSharing(null);

                if (null != m_delegate) {
                    m_delegate.sessionDidUpdateProperties(session);
                }
                
                if (null != m_owner && null != m_owner.delegate()) {
                    m_owner.delegate().didUpdatePropertiesInSession(session);
                }
            }
        }));
    }

    boolean isUpToDate() { return m_container.isUpToDate(); }

    /**
     * Iterates under the same lock used by add and remove; callers post it to the UI queue.
     */
    void notifyStatusUpdate() {
        synchronized (m_listeners) {
            for (Listener l : m_listeners) {
                l.sessionDidUpdateStatus(this);
            }
        }
    }

    @Override
    public void didUpdateStatusInContainer(Container container) {
        updateBusyStatus(false);
    }

    /**
     * Listeners are notified only when the busy value actually flips, for example from true to
     * false once the last asset arrives.
     */
    void updateBusyStatus(boolean converting) {
        boolean isBusy = converting || !m_container.hasAllAssets();

        if (isBusy != m_isBusy) {
            m_isBusy = isBusy;
            Utils.uiQueuePerform(Utils.catcher(new Runnable() {
                @Override
                public void run() {
                    notifyStatusUpdate();
                }
            }));
        }
    }

    /**
     * The output is added only if no renderable asset appeared meanwhile. It is copied in as an
     * asset flagged renderable=1, and then the temporary file is deleted. Busy is cleared and
     * listeners notified in every case.
     */
    void finishConversion(final String targetPath) {
        if (null == renderableAsset()) {
            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                BFAsset asset = m_container.addAssetWithDocumentAtPath(targetPath);
                asset.setValueForProperty("1", "renderable");
                targetFile.delete();
            }
            else {
                Utils.nyi("conversion failure");
            }
        }
        m_isBusy = false;
        Utils.uiQueuePerform(Utils.catcher(new Runnable() {
            @Override
            public void run() {
                notifyStatusUpdate();
            }
        }));
    }

    /**
     * Runs only for the owner, when no renderable asset exists yet and an original is present.
     */
    void convertToRenderable() {
        if (!isOwner() || null != renderableAsset() || null == originalAsset())
            return;

        m_isBusy = true;
        Utils.uiQueuePerform(Utils.catcher(new Runnable() {
            @Override
            public void run() {
                notifyStatusUpdate();
            }
        }));

        // The target is "<temp>/<identifier>.pdf". Deleting any stale file first means the exists
        // check in finishConversion reflects only this run's output.
        final String targetPath = Utils.tempPath() + File.separator + m_container.identifier() + ".pdf";
        new File(targetPath).delete();

        // The owner's delegate performs the conversion and runs the given runnable when done,
        // which calls finishConversion.
        m_owner.delegate().convertSessionToRenderableAtPath(this, targetPath, Utils.catcher(new Runnable() {
            @Override
            public void run() {
                finishConversion(targetPath);
            }
        }));
    }
}
