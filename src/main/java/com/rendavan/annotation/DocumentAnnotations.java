/*
 * Wraps one synced container and keeps an in-memory view of it: a list of page documents built
 * from its assets, annotations attached to those documents, and an index of comment records
 * grouped by the record id of their context. The constructor loads remote objects, notes whether
 * assets are still missing, and builds the document and comment indexes. Sync callbacks then
 * update these structures under the shared lock and post listener and observer notifications as
 * runnables to the UI queue. Permission checks come from a lazily computed share entity for the
 * current account, and access, activity and unshare requests go to the server asynchronously.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.CleanupTask;
import com.rendavan.bfserver.Connection;
import com.rendavan.bfserver.Container;
import com.rendavan.bfserver.ContainerManager;
import com.rendavan.bfserver.FileNode;
import com.rendavan.bfserver.Record;
import com.rendavan.bfserver.SyncListener;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DocumentAnnotations implements SyncListener, Commentable
{
    /**
     * Sends an asynchronous access request for this container's cid, with the reply routed through
     * ResponseHandler to the caller's callback; a null or empty cid sends nothing and only reaches
     * a false assertion.
     */
    public final void fetchAccess(final ResponseCallback callback)
    {
        if (this.document.containerId != null && this.document.containerId.length() != 0) {
            Connection connection = AppData.getInstance().connection;
            Connection.Request request = new Connection.Request("access");
            request.setUserInitiated(true);
            request.put("cid", this.document.containerId);
            connection.executeAsync(request, new ResponseHandler(this, callback));
        } else {
            AppUtils.checkAssertion(false);
        }
    }

    /**
     * Replaces the cached permissions and recomputes the current account's entity, all under the
     * lock; passing null rebuilds permissions from the container's perms property.
     */
    final void setPermissions(SharePermissions newPerms) {
        synchronized (this.lock) {
            if (newPerms != null) {
                this.permissions = newPerms;
            } else {
                List permList = (List)this.document.getProperty("perms");
                newPerms = new SharePermissions(permList);
                this.permissions = newPerms;
            }

            // Cleared first so a lookup that finds no match leaves no entity from earlier
            // permissions.
            this.currentEntity = null;
            if (this.permissions != null) {
                this.currentEntity = this.permissions.findUserEntity(AppData.getInstance().getAccountEmail());
                if (null != this.currentEntity) {
                    this.getClass().getSimpleName();
                    AppUtils.getTotalCount();
                }
            }

            // With no matching share entry, a local-only container (empty cid) or one owned by
            // this account gets a synthetic user entity whose permission value is the sum of READ,
            // COMMENT, WRITE and MANAGE, so every permission check below passes.
            if (null == this.currentEntity && (this.document.containerId == null || this.document.containerId.length() == 0 || AppData.getInstance().getAccountEmail().equals(this.getOwner()))) {
                Map<String, Object> props = new HashMap<>();
                props.put("entityType", "user");
                props.put("email", AppData.getInstance().getAccountEmail());
                props.put("p", new Integer(Entity.Permission.READ.value() + Entity.Permission.COMMENT.value()
                        + Entity.Permission.WRITE.value() + Entity.Permission.MANAGE.value()));
                this.currentEntity = new Entity(props);
            }
        }
    }

    /**
     * Computes the entity lazily on first use or when permissions are missing; it can still return
     * null when the account has no share entry and is neither the owner nor on a local-only
     * container.
     */
    public final Entity getEntity() {
        if (null == this.currentEntity || null == this.permissions) {
            this.setPermissions((SharePermissions)null);
        }

        return this.currentEntity;
    }

    public final String getOwner() {
        return (String)this.document.getProperty("owner");
    }

    /**
     * True only when the container is shared with others or public; a missing permission set is
     * rebuilt first.
     */
    public final boolean hasFullAccess() {
        if (null == this.permissions) {
            this.setPermissions((SharePermissions)null);
        }

        return null != this.permissions && (this.permissions.sharedWithOthers || this.permissions.publicAccess);
    }

    /**
     * Local-only containers with no cid are editable without any entity; otherwise the entity
     * needs manage rights.
     */
    public final boolean canEdit() {
        return this.document.containerId == null || this.document.containerId.length() == 0 || this.getEntity() != null && this.getEntity().canManage();
    }

    /**
     * Sharing is gated on the entity's comment permission.
     */
    public final boolean canShare() {
        return this.getEntity() != null && this.getEntity().canComment();
    }

    public final boolean canDelete() {
        return this.getEntity() != null && this.getEntity().canWrite();
    }

    public final boolean canRename() {
        return this.getEntity() != null && this.getEntity().canWrite();
    }

    /**
     * Needs write permission, then caps the number of non-deleted documents: 100 when the account
     * reports locked, 20 otherwise. For example, with 20 documents on an account that is not
     * locked, count >= 20 holds and the next one is refused.
     */
    public final boolean canAddAnnotation() {
        boolean allowed = true;
        if (this.getEntity() != null && this.getEntity().canWrite()) {
            int count = this.getAnnotations().size();
            if (AppData.getInstance().isAccountLocked()) {
                if (count >= 100) {
                    allowed = false;
                }
            } else if (count >= 20) {
                allowed = false;
            }
        } else {
            allowed = false;
        }
        return allowed;
    }

    public final int getAnnotationCount() {
        return this.getAnnotations().size();
    }

    /**
     * True only when the container is flagged upgradable and the account is not active.
     */
    public final boolean needsUpgrade() {
        if (!(this.upgradable && !AppData.getInstance().isAccountActive())) {
            return false;
        }
        return true;
    }

    /**
     * Reads created, falling back to stamp.
     */
    public final Date getCreated() {
        Object stamp = this.document.getProperty("created");
        if (stamp == null) {
            stamp = this.document.getProperty("stamp");
        }

        // The value is in whole seconds; widening to long before multiplying keeps values above
        // 2,147,483 seconds from overflowing int, e.g. 1000 becomes 1,000,000 ms after the epoch.
        return new Date((long)Record.toInt(stamp) * 1000L);
    }

    /**
     * Without a modified property the creation time is reused.
     */
    public final Date getModified() {
        Object stamp = this.document.getProperty("modified");
        return stamp == null ? this.getCreated() : new Date((long)Record.toInt(stamp) * 1000L);
    }

    /**
     * Builds the link by appending the container id to a fixed path.
     */
    public final String getShareUrl() {
        return "https://app.example/f/" + this.document.containerId;
    }

    /**
     * setProperty takes the value first and the key second; a null or empty name, or missing write
     * rights, only reaches a false assertion.
     */
    public final void setName(String newName) {
        if (null != newName && newName.length() != 0 && this.canRename()) {
            this.document.setProperty(newName, "name");
        } else {
            AppUtils.checkAssertion(false);
        }
    }

    public final String getName() {
        return (String)this.document.getProperty("name");
    }

    public final String getDescription() {
        return (String)this.document.getProperty("description");
    }

    /**
     * Unlike setName, a null description is written through whenever editing is allowed.
     */
    public final void setDescription(String newDesc) {
        if (!this.canEdit()) {
            AppUtils.checkAssertion(false);
        } else {
            this.document.setProperty(newDesc, "description");
        }
    }

    /**
     * Removes this container on the device: announce the update, close it, drop it from the
     * manager's maps under the manager lock, mark it deleted in the store, announce removal and
     * schedule a cleanup.
     */
    public final void delete() {
        Container container = this.document;
        if (container.manager.observer != null) {
            container.manager.observer.onUpdated(container);
        }

        container.close();
        ContainerManager manager = container.manager;
        Object obj = manager.lock;
        synchronized(obj) {
            // The cid map is touched only for a non-empty cid; the local-id map entry is removed
            // in every case.
            if (container.containerId != null && container.containerId.length() != 0) {
                manager.containersByCid.remove(container.containerId);
            }

            manager.containersById.remove(new Integer(container.localId));
        }

        manager.store.markDeleted(container.localId);
        if (manager.observer != null) {
            manager.observer.onRemoved(container);
        }
        manager.getScheduler().execute(AppUtils.safeRunnable(new CleanupTask(manager)));
        // An account without manage rights also asks the server to remove its own email from the
        // share; the reply goes to IgnoringCallback.
        if (!this.canEdit()) {
            Connection.Request request = new Connection.Request("unshare");
            request.setUserInitiated(true);
            request.put("cid", this.document.containerId);
            List<String> emails = new LinkedList<>();
            emails.add(AppData.getInstance().getAccountEmail());
            request.put("users", emails);
            AppData.getInstance().connection.executeAsync(request, new IgnoringCallback(this));
        }

    }

    /**
     * Only a null annotation is reported as not visible; writers are answered before any author
     * lookup.
     */
    public final boolean isVisible(Annotation2 annotation) {
        boolean isVisible;
        if (annotation == null) {
            isVisible = false;
        } else if (this.getEntity() != null && this.getEntity().canWrite()) {
            isVisible = true;
        } else {
            String author = (String)annotation.getProperties().get("author");
            if (null != author && !author.equals(this.getOwner()) && !author.equals(AppData.getInstance().getAccountEmail())) {
                Entity authorEntity = this.permissions == null ? null : this.permissions.findUserEntity(author);
                isVisible = authorEntity != null && authorEntity.canWrite() ? true : true;
            } else {
                isVisible = true;
            }
        }
        return isVisible;
    }

    /**
     * The document leaves the list under the lock; the page change is announced later on the UI
     * queue by ContainerPageTask.
     */
    final void removeAnnotation(Document annoState) {
        synchronized (this.lock) {
            this.annotations.remove(annoState);
        }

        AppUtils.postRunnable(AppUtils.safeRunnable(new ContainerPageTask(this, this, annoState)));
    }

    /**
     * Requests activity after lastActivityId only for a container with a cid, and only when forced
     * or local changes are pending; SyncCallback handles the reply.
     */
    public final void fetchActivity(final boolean forceSync) {
        if (this.document.containerId != null && this.document.containerId.length() != 0 && (forceSync || this.hasChanges)) {
            Connection connection = AppData.getInstance().connection;
            Connection.Request request = new Connection.Request("activity");
            request.setUserInitiated(true);
            request.put("cid", this.document.containerId);
            request.put("last", new Integer(this.lastActivityId));
            connection.executeAsync(request, new SyncCallback(this));
        }

    }

    /**
     * Double-checked lazy build: the outer null test skips the lock once the index exists, and the
     * inner test stops a second thread from building it again after waiting on the lock.
     */
    private void ensureCommentIndex() {
        if (this.commentsByContext == null) {
            synchronized (this.lock) {
                if (this.commentsByContext == null) {
                    List<Record> comments = this.document.getObjectsByType("comment");
                    HashMap newIndex = new HashMap();

                    for (Record comment : comments) {
                        this.indexComment(comment, newIndex);
                    }

                    // The map is filled in a local variable and assigned last, so the field goes
                    // from null straight to a complete index.
                    this.commentsByContext = newIndex;
                }
            }
        }
    }

    /**
     * Appends a CommentInfo to the list keyed by the comment's context record id, creating that
     * list on first use; a null index records nothing and returns null. The comment must carry a
     * context link, since its record id is read directly.
     */
    private CommentInfo indexComment(Record comment, Map index) {
        CommentInfo commentInfo;
        if (index == null) {
            commentInfo = null;
        } else {
            Record contextObj = comment.getLinkedRecord("context");
            Integer contextId = new Integer(contextObj.recordId);
            List comments = (List)index.get(contextId);
            if (null == comments) {
                comments = new LinkedList<CommentInfo>();
                index.put(contextId, comments);
            }

            commentInfo = new CommentInfo(comment, this, false);
            comments.add(commentInfo);
        }
        return commentInfo;
    }

    /**
     * Reports whether the comment's record id is already present in the index under its context.
     */
    private boolean isCommentIndexed(Record comment) {
        Record contextObj = comment.getLinkedRecord("context");
        // A missing index or context yields no list, so the comment is reported as not indexed.
        List comments = this.commentsByContext == null || contextObj == null ? null : (List)this.commentsByContext.get(new Integer(contextObj.recordId));
        if (comments != null) {
            for (Object item : comments) {
                if (((CommentInfo)item).properties.recordId == comment.recordId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wraps every annotation-type object with no document and keeps those isVisible accepts;
     * indexAnnotations attaches their documents afterwards.
     */
    private List collectAnnotations() {
        List<Annotation2> annotationList = new LinkedList<>();
        Iterator iterator = this.document.getObjectsByType("annotation").iterator();

        while(iterator.hasNext()) {
            Record annotationRecord = (Record)iterator.next();
            Annotation2 annotation = new Annotation2(annotationRecord, (Document)null);
            if (this.isVisible(annotation)) {
                annotationList.add(annotation);
            }
        }

        return annotationList;
    }

    /**
     * Builds documents in two passes. The first turns assets into documents keyed by record id,
     * the first one becoming the default parent, and attaches rendered files to their source
     * document. The second attaches each collected annotation to the document named by its context
     * link, or to the default parent when it has none. The comment index is built last.
     */
    private void indexAnnotations() {
        HashMap annoContainers = new HashMap();
        List assets = this.document.getAssets();
        Document defaultParent = null;

        for (FileNode file : (List<FileNode>) assets) {
            // Background images never become documents or receive annotations.
            if (1 != Record.toInt(file.get("backgroundImage"))) {
                if (1 == Record.toInt(file.get("renderable"))) {
                    // A rendered file belongs to the document it was made from.
                    Record originalFile = file.getLinked("original");
                    Document parent;
                    if (originalFile == null) {
                        AppUtils.checkAssertion(defaultParent != null);
                        parent = defaultParent;
                    } else {
                        // The original's document must already exist, so a rendered asset has to
                        // come after its original in the asset list; the map only holds documents
                        // made earlier in this loop.
                        parent = (Document)annoContainers.get(new Integer(originalFile.recordId));
                        AppUtils.checkAssertion(parent != null);
                    }

                    if (parent != null) {
                        parent.attachFile(file);
                    }
                    continue;
                }

                // The first non-rendered asset always becomes a document; after that, only assets
                // flagged as anchor start a new one, and others are skipped after a false
                // assertion.
                if (1 != Record.toInt(file.get("anchor")) && defaultParent != null) {
                    AppUtils.checkAssertion(false);
                    continue;
                }

                Document container = new Document(this, file);
                annoContainers.put(new Integer(file.record.recordId), container);
                this.annotations.add(container);
                // The first document created stays the default parent for the rest of the pass.
                defaultParent = defaultParent == null ? container : defaultParent;
            }
        }

        for (Annotation2 annotation : (List<Annotation2>) this.collectAnnotations()) {
            Record contextObj = annotation.backend.getLinkedRecord("context");
            Document parent;
            if (contextObj == null) {
                AppUtils.checkAssertion(defaultParent != null);
                if (defaultParent == null) {
                    // Without a default parent this falls back to the first entry of the document
                    // list, or null when that list is empty.
                    parent = this.annotations.isEmpty() ? null : (Document)this.annotations.get(0);
                } else {
                    parent = defaultParent;
                }
            } else {
                parent = (Document)annoContainers.get(new Integer(contextObj.recordId));
            }

            if (null == parent) {
                AppUtils.checkAssertion(false);
                continue;
            }

            // The link is set both ways: annotation to document and document to annotation.
            annotation.attachContainer(parent);
            parent.addAnnotation(annotation);
        }

        this.ensureCommentIndex();
    }

    /**
     * Looks for an already imported document matching a resource, considering only cloud and
     * openIn sources. A cloud match needs equal source identifier and document identifier, plus
     * the checksum of the file at source.path() equal to the candidate's info path value; an
     * openIn match needs the document identifier and the same checksum test. Returns null when
     * nothing matches.
     */
    public final Document findAnnotationForSource(ResourceInfo source) {
        if ("cloud".equals(source.sourceType()) || "openIn".equals(source.sourceType())) {
            synchronized (this.lock) {
                Iterator iterator = this.annotations.iterator();

                while (iterator.hasNext()) {
                    Document candidate = (Document)iterator.next();
                    if ("cloud".equals(candidate.getSourceType()) && candidate.getSourceType().equals(source.sourceType()) && null != source.sourceIdentifier()) {
                        String sourceIdentifier = source.sourceIdentifier();
                        FileNode info = candidate.info;
                        if (sourceIdentifier.equals(info == null ? null : (String)info.get("sourceIdentifier")) && source.identifier() != null
                                && source.identifier().equals(candidate.getDocumentIdentifier())) {
                            if (AppUtils.checksum(new File(source.path())).equals(candidate.getInfoPath())) {
                                return candidate;
                            }
                            continue;
                        }
                    }

                    if ("openIn".equals(source.sourceType()) && candidate.getSourceType().equals(source.sourceType()) && null != source.identifier()
                            && source.identifier().equals(candidate.getDocumentIdentifier()) && AppUtils.checksum(new File(source.path())).equals(candidate.getInfoPath())) {
                        return candidate;
                    }
                }

                return null;
            }
        }
        return null;
    }

    /**
     * Finds the document whose info record is the node's context link, under the lock; a miss
     * reaches a false assertion and returns null.
     */
    final Document findAnnotationForNode(Record annotationNode) {
        Document result = null;
        boolean found;
        synchronized (this.lock) {
            Record targetObj = annotationNode.getLinkedRecord("context");
            if (targetObj == null && this.annotations.size() > 0) {
                // Attach a context-less annotation to the first document.
                result = (Document)this.annotations.get(0);
                // The link is written back, so later lookups for this node resolve through the
                // else branch.
                annotationNode.setLink(result.info.record, "context");
            } else {
                Iterator iterator = this.annotations.iterator();

                while (iterator.hasNext()) {
                    Document annoState = (Document)iterator.next();
                    if (annoState.info.record.recordId == targetObj.recordId) {
                        result = annoState;
                        break;
                    }
                }
            }

            found = null != result;
        }

        AppUtils.checkAssertion(found);
        return result;
    }

    /**
     * Linear search of every document, deleted ones included; a miss reaches a false assertion and
     * returns null.
     */
    final Document findAnnotationById(int docId) {
        Document result = null;
        boolean found;
        synchronized (this.lock) {
            for (Document anno : (List<Document>) this.annotations) {
                if (anno.info.record.recordId == docId) {
                    result = anno;
                    break;
                }
            }

            found = result != null;
        }

        AppUtils.checkAssertion(found);
        return result;
    }

    /**
     * Observers run while the lock is held; Java monitors are reentrant, so an observer that calls
     * back into this object on the same thread does not block.
     */
    final void notifyObservers() {
        synchronized (this.lock) {
            Iterator iterator = this.observers.iterator();
            while (iterator.hasNext()) {
                ActivityListener activityListener = (ActivityListener) iterator.next();
                activityListener.onActivitiesUpdated(this);
            }

        }
    }

    public final void addObserver(ActivityListener observer) {
        synchronized (this.lock) {
            this.observers.add(observer);
        }

    }

    /**
     * setAttribute takes the value before the key.
     */
    public final void setSessionValue(final Object value, final String key) {
        getSession().setAttribute(value, key);
    }

    /**
     * Finds or creates, in the shared app container, a record keyed by session- plus the local id,
     * e.g. session-7 for localId 7, and caches it in the field.
     */
    public final Record getSession() {
        if (this.session == null) {
            AppData data = AppData.getInstance();
            String key = "session-" + new Integer(this.document.localId).toString();
            Record existing = data.getContainerInstance().findObject(key);
            this.session = existing == null ? data.getContainerInstance().addObject((Map) null, key) : existing;
        }
        return this.session;
    }

    /**
     * The int docId is autoboxed to Integer, matching the keys indexComment stores. The index must
     * already exist, since commentsByContext is read without ensureCommentIndex; a miss reaches a
     * false assertion and returns null.
     */
    final CommentInfo findComment(int id, int docId) {
        CommentInfo comment = null;
        boolean found;
        synchronized (this.lock) {
            if (this.commentsByContext.containsKey(docId)) {
                List <CommentInfo> list = (List) this.commentsByContext.get(docId);
                Iterator iterator = list.iterator();

                // Find the comment.
                while (iterator.hasNext()) {
                    CommentInfo commentInfo = (CommentInfo) iterator.next();
                    if (commentInfo.properties.recordId == id) {
                        comment = commentInfo;
                        break;
                    }
                }
            }

            found = comment != null;
        }

        // Ensure the comment is found.
        AppUtils.checkAssertion(found);

        return comment;
    }

    /**
     * Copies recentItems back to front into a new list, so its first element is the last item of
     * recentItems.
     */
    public final List getCommentsReversed() {
        List comments = new LinkedList<>();
        synchronized(this.lock) {
            Iterator iterator = this.recentItems.descendingIterator();
            while(iterator.hasNext()) {
                comments.add(iterator.next());
            }
        }
        return comments;
    }

    /**
     * Returns a snapshot of documents whose info deleted flag converts to 0; callers can iterate
     * it without holding the lock.
     */
    public final List getAnnotations() {
        List annotationList = new LinkedList();
        synchronized(this.lock) {
            Iterator iterator = this.annotations.iterator();

            while(iterator.hasNext()) {
                Document annoState = (Document)iterator.next();
                if (Record.toInt(annoState.info.get("deleted")) == 0) {
                    annotationList.add(annoState);
                }
            }
        }

        return annotationList;
    }

    /**
     * Counts recentItems, not the comment index.
     */
    public final int getCommentCount() {
        return this.getCommentsReversed().size();
    }

    /**
     * The annotation's own non-empty text contents, except for typewriter annotations, come first
     * as an author entry; the indexed comments whose context is this annotation follow. The
     * comment index must already exist.
     */
    final List collectComments(Record annotationNode) {
        List commentList = new LinkedList<>();
        Object annoContents = annotationNode.getAttribute("contents");
        if (annoContents != null && annoContents instanceof String && ((String)annoContents).length() > 0 && !"typewriter".equals(annotationNode.getAttribute("annoType"))) {
            commentList.add(new CommentInfo(annotationNode, this, true));
        }

        synchronized(this.lock) {
            List comments = (List)this.commentsByContext.get(new Integer(annotationNode.recordId));
            if (comments != null) {
                commentList.addAll(comments);
            }

            return commentList;
        }
    }

    /**
     * Called off the UI queue it re-posts itself through CommentNotifyTask, so listeners run only
     * on the UI queue. There it takes the record the comment concerns (the comment itself for an
     * author entry, otherwise its context), notifies subscriptions on that record, and walks
     * context links up to find the top-level document. Removals reach subscriptions only;
     * additions also reach the document observer and the container listener.
     */
    final void notifyComment(CommentInfo comment, boolean removed) {
        if (!AppUtils.isOnUiQueue()) {
            AppUtils.postRunnable(AppUtils.safeRunnable(new CommentNotifyTask(this, comment, removed)));
        } else {
            Record annoRecord;
            if (comment.isAuthor) {
                annoRecord = comment.properties;
            } else {
                annoRecord = comment.properties.getLinkedRecord("context");
            }

            if (annoRecord != null) {
                // The id is taken before walking up, so subscriptions match the immediate record
                // while the document lookup uses the top-level one. For example, comment to
                // annotation 12 to document info 3: subscribers of 12 are told, and document 3's
                // observer gets onCommentAdded.
                int id = annoRecord.recordId;

                // Walk up to the top-level context.
                for (Record parent = annoRecord.getLinkedRecord("context"); null != parent; parent = annoRecord.getLinkedRecord("context")) {
                    annoRecord = parent;
                }

                List<Subscription> subscriptions = new LinkedList<>();
                List<Document> documents = new LinkedList<>();
                // Matches are copied out under the lock, and the callbacks below run after it is
                // released.
                synchronized (this.lock) {

                    // Find subscriptions to the object.
                    for (Subscription subscription : (List<Subscription>) this.commentListeners) {
                        if (subscription.record.recordId == id) {
                            subscriptions.add(subscription);
                        }
                    }

                    // Locate the document.
                    for (Document anno : (List<Document>) this.annotations) {
                        if (anno.info.record.recordId == annoRecord.recordId) {
                            documents.add(anno);
                            break;
                        }
                    }
                }

                // Notify subscribers.
                for (Subscription subscription : subscriptions) {
                    if (removed) {
                        subscription.listener.didRemoveCommentFromObject(comment, subscription.commentable);
                    } else {
                        subscription.listener.didAddCommentToObject(comment, subscription.commentable);
                    }
                }

                // Notify observers.
                if (!removed) {
                    for (Document document : documents) {
                        if (document.observer != null) {
                            document.observer.onCommentAdded(document, comment);
                        }
                    }

                    if (this.listener != null) {
                        this.listener.onChanged();
                    }
                }
            } else {
                AppUtils.checkAssertion(false);
            }
        }
    }

    /**
     * Does nothing when the index is not built or the comment has no context link. The entry is
     * removed under the lock and the removal is announced outside it; a comment missing from the
     * index only reaches a false assertion.
     */
    public final void removeComment(Record comment) {
        if (this.commentsByContext != null) {
            Record contextObj = comment.getLinkedRecord("context");
            if (contextObj != null) {
                int id = contextObj.recordId;

                CommentInfo foundComment = null;

                synchronized(this.lock) {
                    List comments = (List)this.commentsByContext.get(new Integer(id));
                    if (comments != null) {
                        Iterator iterator = comments.iterator();

                        while(iterator.hasNext()) {
                            CommentInfo commentInfo = (CommentInfo)iterator.next();
                            if (commentInfo.properties.recordId == comment.recordId) {
                                foundComment = commentInfo;
                                // Removing through the list and leaving the loop at once keeps the
                                // iterator from continuing after the change.
                                comments.remove(commentInfo);
                                break;
                            }
                        }
                    }
                }

                if (foundComment == null) {
                    boolean success = false;
                    AppUtils.checkAssertion(success);
                } else {
                    this.notifyComment(foundComment, true);
                }
            }

        }
    }

    /**
     * Creates a comment record, links it to contextObj, indexes it and announces it, then marks
     * pending changes so fetchActivity will request updates. A current entity is required, since
     * its name is read directly.
     */
    public final CommentInfo addComment(final String content, Record contextObj) {
        Map<String, Object> props = new HashMap<>();
        props.put("type", "comment");
        props.put("text", content);
        // Milliseconds divided by 1000.0 keep sub-second precision as a fraction of a second.
        props.put("stamp", new Double((double)(new Date()).getTime() / 1000.0D));
        props.put("user", this.getEntity().name);
        Record commentRecord = this.document.addObject(props, (String)null);
        commentRecord.setLink(contextObj, "context");
        CommentInfo commentInfo;
        synchronized (this.lock) {
            commentInfo = this.indexComment(commentRecord, this.commentsByContext);

        }
        this.notifyComment(commentInfo, false);
        this.hasChanges = true;
        return commentInfo;
    }

    /**
     * Adds a record of the given type with config's properties, links it to the document's info
     * record as context, and attaches the new wrapper to that document; pending changes are marked
     * for fetchActivity.
     */
    final Annotation2 createAnnotation(Annotation2 config, String type, Document annoState) {
        Record annoRecord = this.document.addObject(config.getProperties(), type);
        annoRecord.setLink(annoState.info.record, "context");
        this.hasChanges = true;
        Annotation2 annotation = new Annotation2(annoRecord, annoState);
        annoState.addAnnotation(annotation);
        return annotation;
    }

    /**
     * documentId is compared with each non-deleted document's info record id.
     */
    public final Document findDocument(int documentId) {
        Document annotation = null;
        // Searches only non-deleted documents through getAnnotations, and returns null on a miss
        // without an assertion.
        Iterator iterator = this.getAnnotations().iterator();

        while(iterator.hasNext()) {
            Document annoState = (Document)iterator.next();
            if (annoState.info.record.recordId == documentId) {
                annotation = annoState;
                break;
            }
        }

        return annotation;
    }

    /**
     * Registers itself as the container's listener before any loading, so sync callbacks reach
     * this object. A remote container loads its objects and registers with its manager's
     * connection.
     */
    DocumentAnnotations(Container doc, SessionManager store) {
        boolean online = false;
        this.documentStore = store;
        this.document = doc;
        this.document.listener = this;
        this.observers = new LinkedList<>();
        this.annotations = new LinkedList<>();
        this.recentItems = new LinkedList<>();
        this.commentListeners = new LinkedList<>();
        this.lock = new Object();
        if (!this.document.isLocal()) {
            Container container = this.document;
            if (container.isLocal()) {
                AppUtils.checkAssertion(false);
            } else {
                container.loadObjects();
                container.manager.connection.addListener(container);
            }
        }

        if (!this.document.hasAllAssets()) {
            online = true;
        }

        // online is true while some assets are not yet present on the device.
        this.online = online;
        // Runs last, once every list and the lock exist.
        this.indexAnnotations();
    }

    public Container document;
    Record session;
    /**
     * Cached share permissions; null until setPermissions runs.
     */
    SharePermissions permissions;
    /**
     * The current account's entity; null when none is found and no synthetic one applies.
     */
    Entity currentEntity;
    List observers;
    List annotations;
    /**
     * Context record id to a list of CommentInfo; null until ensureCommentIndex runs.
     */
    Map commentsByContext;
    LinkedList recentItems;
    /**
     * Subscription entries matched by record id in notifyComment.
     */
    List commentListeners;
    /**
     * Sent as last in activity requests.
     */
    int lastActivityId;
    /**
     * Set by local and synced changes; lets fetchActivity run without being forced.
     */
    boolean hasChanges;
    SessionManager documentStore;
    boolean online;
    boolean upgradable;
    /**
     * Guards the document list, observers, comment index, subscriptions and permissions.
     */
    Object lock;
    public ContainerListener listener;

    /**
     * A background image only refreshes the listener and observers. A renderable asset is attached
     * to the document of its original; a plain asset either matches an existing document or
     * becomes a new one announced by AnnotationAddTask. A matched document then notifies its
     * observers, and the activity observers are notified.
     */
    @Override
    public final void onAssetChanged(final FileNode file) {
        if (1 == Record.toInt(file.get("backgroundImage"))) {
            AppUtils.postRunnable(AppUtils.safeRunnable(new ListenerNotifyTask(this, this)));
        } else {
            this.hasChanges = true;
            boolean renderable = false;
            if (1 == Record.toInt(file.get("renderable"))) {
                renderable = true;
            }

            Record original = file.getLinked("original");
            if (renderable && original == null) {
                AppUtils.checkAssertion(false);
            } else {
                boolean known = false;
                Document annoState = null;
                synchronized(this.lock) {
                    Iterator iterator = this.annotations.iterator();

                    while (iterator.hasNext()) {
                        Document candidate = (Document)iterator.next();
                        if (renderable) {
                            if (original.recordId != candidate.info.record.recordId) {
                                continue;
                            }
                            // A document holds one rendered file; a different file already
                            // attached fails the assertion before the new one is attached.
                            AppUtils.checkAssertion(candidate.getPdfFile() == null || file == candidate.getPdfFile());
                            candidate.attachFile(file);
                        } else {
                            // Plain assets are matched by object identity with the document's
                            // info, not by record id.
                            if (candidate.info != file) {
                                continue;
                            }
                            known = true;
                        }
                        annoState = candidate;
                        break;
                    }

                    if (!renderable && !known) {
                        final Document fAnnoState = new Document(this, file);
                        this.annotations.add(fAnnoState);
                        AppUtils.postRunnable(AppUtils.safeRunnable(new AnnotationAddTask(this, this, fAnnoState)));
                    }
                }

                if (annoState != null) {
                    AppUtils.postRunnable(AppUtils.safeRunnable(new AnnotationApplyTask(this, annoState)));
                }

                AppUtils.postRunnable(AppUtils.safeRunnable(new ObserverNotifyTask(this)));
            }
        }
    }

    /**
     * All handling is deferred to AssetRemovedTask on the UI queue.
     */
    @Override
    public final void onAssetRemoved(final FileNode file) {
        AppUtils.postRunnable(AppUtils.safeRunnable(new AssetRemovedTask(this, file)));
    }

    /**
     * Objects whose deleted flag converts to 1 are skipped here; removals are handled in
     * onObjectRemoved. Visible annotations are added to their document and announced through
     * DocumentEventTask, and comments are indexed and announced.
     */
    @Override
    public final void onObjectChanged(Record object) {
        if (1 != Record.toInt(object.getAttribute("deleted"))) {
            this.hasChanges = true;
            Object type = object.getAttribute("type");
            if ("annotation".equals(type)) {
                // May link a context-less annotation to the first document as a side effect.
                Document annoState = this.findAnnotationForNode(object);
                Annotation2 annotation = new Annotation2(object, annoState);
                if (this.isVisible(annotation)) {
                    boolean success = false;
                    if (annoState != null) {
                        success = true;
                    }

                    AppUtils.checkAssertion(success);
                    if (annoState != null) {
                        annoState.addAnnotation(annotation);
                        AppUtils.postRunnable(AppUtils.safeRunnable(new DocumentEventTask(this, annoState, annotation)));
                    }
                }
            } else {
                CommentInfo comment;
                if ("comment".equals(type)) {
                    boolean indexed;
                    synchronized(this.lock) {
                        // The check and the insert share one lock hold, so a repeated change to
                        // the same comment does not add a second entry.
                        indexed = this.isCommentIndexed(object);
                        comment = indexed ? null : this.indexComment(object, this.commentsByContext);

                    }

                    if (!indexed) {
                        this.notifyComment(comment, false);
                    }
                }
            }

            AppUtils.postRunnable(AppUtils.safeRunnable(new ContainerRefreshTask(this)));
        }
    }

    /**
     * Annotations go to CommentUpdateTask and comments to CommentDeleteTask, both on the UI queue;
     * an observer refresh is posted for every type.
     */
    @Override
    public final void onObjectRemoved(Record object) {
        this.hasChanges = true;
        Object type = object.getAttribute("type");
        if ("annotation".equals(type)) {
            AppUtils.postRunnable(AppUtils.safeRunnable(new CommentUpdateTask(this, object)));
        } else {
            if ("comment".equals(type)) {
                AppUtils.postRunnable(AppUtils.safeRunnable(new CommentDeleteTask(this, object)));
            }
        }

        AppUtils.postRunnable(AppUtils.safeRunnable(new ObserverRefreshTask(this)));
    }

    /**
     * Recomputes online and notifies observers only when the value flips.
     */
    @Override
    public final void onSyncStart() {
        boolean online = false;
        if (!this.document.hasAllAssets()) {
            online = true;
        }

        if (online != this.online) {
            this.online = online;
            AppUtils.postRunnable(AppUtils.safeRunnable(new NotifyObserversRunnable(this)));
        }
    }

    /**
     * Root changes refresh the listener and observers on the UI queue.
     */
    @Override
    public final void onRootChanged() {
        AppUtils.postRunnable(AppUtils.safeRunnable(new ListenerNotifyTask(this, this)));
    }

    /**
     * The end of a sync triggers the same listener and observer refresh.
     */
    @Override
    public final void onSyncEnd() {
        AppUtils.postRunnable(AppUtils.safeRunnable(new ListenerNotifyTask(this, this)));
    }

    /**
     * Called on the UI queue it reschedules itself on the server's scheduler through ImportTask,
     * so file work stays off the UI queue. Otherwise, under the lock, it checks the quota and the
     * file, adds the file as an asset, writes its metadata, registers a new document and posts
     * PageEventTask with itemId.
     */
    public final void importDocument(final ResourceInfo info, Object itemId) {
        if (AppUtils.isOnUiQueue()) {
            // Run the import on the scheduler instead.
            this.documentStore.server.getScheduler().execute(AppUtils.safeRunnable(new ImportTask(this, info, itemId)));
        } else {
            synchronized (this.lock) {
                // Ensure importing is allowed.
                if (!this.canAddAnnotation()) {
                    AppUtils.checkAssertion(false);
                } else {
                    // Ensure the source file exists.
                    final File file = new File(info.path());
                    if (!file.exists()) {
                        AppUtils.checkAssertion(false);
                    } else {
                        // Produce the file extension.
                        String ext = file.getName().lastIndexOf('.') > 0 ? file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase() : "";

                        // Check if the resource is a PDF file.
                        final boolean isPdf = "pdf".equals(ext);

                        // Ensure the file is added to the container.
                        final FileNode infoFile = document.addAsset(info.path());
                        if (infoFile == null) {
                            AppUtils.checkAssertion(false);
                        } else {
                            // Record the document's metadata.
                            infoFile.set(info.mimeType(), "mimeType");
                            if (isPdf) {
                                // The page count comes from the store listener and is stored for
                                // PDFs only.
                                infoFile.set(new Integer(documentStore.listener.getSessionCount(info)), "pageCount");
                            }
                            infoFile.set(info.sourceType(), "sourceType");
                            if (info.sourceIdentifier() != null) {
                                infoFile.set(info.sourceIdentifier(), "sourceIdentifier");
                            }
                            if (info.identifier() != null) {
                                infoFile.set(info.identifier(), "documentIdentifier");
                            }
                            if (info.relativePath() != null) {
                                infoFile.set(info.relativePath(), "relativePath");
                            }
                            infoFile.set(new Double((new Date()).getTime() / 1000.0D), "stamp");
                            infoFile.set("imported", "state");

                            // Mark the file as the anchor.
                            infoFile.set(new Integer(1), "anchor");
                            infoFile.set(info.name(), "name");

                            // Register the imported document.
                            Document document = new Document(DocumentAnnotations.this, infoFile);
                            // The lock is already held by this thread, and Java monitors are
                            // reentrant, so this nested block does not wait.
                            synchronized (lock) {
                                annotations.add(document);
                            }
                            this.hasChanges = true;
                            AppUtils.postRunnable(AppUtils.safeRunnable(new PageEventTask(this, this, document, itemId)));
                        }
                    }
                }
            }
        }
    }
}
