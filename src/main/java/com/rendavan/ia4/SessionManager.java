/*
 * Mirrors every container of type "session" in the container manager as a Session, kept in a list
 * and an identifier map that share the list's monitor as their lock. The constructor makes this
 * object the manager's delegate and then loads existing sessions. Background loads count
 * themselves, and the upgrade flags are recomputed once every session has loaded. Document import,
 * duplication and containers added by the manager all register through createSessionForContainer
 * and then tell the delegate on the UI queue. Without the starter tier, owned sessions are ranked
 * oldest first and those past the free limit are flagged as needing an upgrade.
 */
package com.rendavan.ia4;

import com.rendavan.bfserver.BFAsset;
import com.rendavan.bfserver.Container;
import com.rendavan.bfserver.ContainerManager;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps a Session for each session container of the container manager and
 * reports added, removed and updated sessions to its delegate.
 */
public class SessionManager implements ContainerManager.Delegate {
	
	/**
	 * Number of owned sessions, counted oldest first, that stay free; the 21st and later are
	 * flagged when the starter tier is absent.
	 */
	static final int MAX_OWNED_DOCS_FREE = 20;
	
	ContainerManager m_manager;
	List<Session> m_sessions;
	/**
	 * Holds only sessions whose container had a non-empty identifier when registered; m_sessions
	 * is the lock for both collections.
	 */
	Map<String, Session> m_sessionsByIdentifier;
	Delegate m_delegate;
	/**
	 * Number of background loads that have finished, compared with the session count to decide
	 * when to recompute upgrade status.
	 */
	int m_loadCount;
	
	public static interface DuplicateCallback {
		public void completion(Session session);
	}
	
	public Delegate delegate() {
		return m_delegate;
	}
	
	public void setDelegate(Delegate delegate) {
		m_delegate = delegate;
	}
	
	SessionManager(ContainerManager m) {
		m_manager = m;
		m_manager.setDelegate(this);
		m_manager.setPullContainers(true);
		m_sessions = new LinkedList<Session>();
		m_sessionsByIdentifier = new HashMap<String, Session>();
		
		loadSessions();
	}
	
	/**
	 * Containers with an identifier that are not yet loaded from the server only get a background
	 * load here and no Session. Every other container gets a Session at once, then a background
	 * load and push that bumps the load count.
	 */
	void loadSessions() {
		synchronized (m_sessions) {
			for (final Container container : m_manager.containersOfType("session")) {
				if (container.identifier() != null && container.identifier().length() != 0 && !container.isLoadedFromServer()) {
					// if the container has not been loaded from the server, tell the container
					// manager to do so
					m_manager.executor().execute(Utils.catcher(new Runnable() {
						@Override
						public void run() {
							container.ensureLoaded();
						}
					}));
				} else if (container.identifier() != null && container.identifier().length() != 0 &&
					m_sessionsByIdentifier.get(container.identifier()) != null) {
					// a session with the same identifier was already loaded (ie. multiple containers).
					// this section of the code should never be entered.
					Utils.ASSERT_NOT_REACHED();
					continue;
				}
				else {
					Session session = new Session(container, this);
					m_sessions.add(session);
					if (container.identifier()!=null && container.identifier().length()!=0)
						m_sessionsByIdentifier.put(container.identifier(), session);							
					m_manager.executor().execute(Utils.catcher(new Runnable() {
						@Override
						public void run() {
							container.ensureLoaded();
							container.ensurePushed();
							incrementLoadCount();
						}
					}));
				}
			}
			Utils.i(getClass().getSimpleName(),"loaded " + m_sessions.size() + " sessions");
		}
	}
	
	/**
	 * Runs on executor threads. The check uses >=, so the load that reaches the session count and
	 * every later one each schedule a recompute. With 3 sessions, the third finished load is the
	 * first to trigger it.
	 */
	void incrementLoadCount() {
		m_loadCount++;	
		
		int sessionCount = 0;
		synchronized (m_sessions) {
			sessionCount = m_sessions.size();
		}
		
		if (m_loadCount >= sessionCount) {
			Utils.uiQueuePerform(Utils.catcher(new Runnable() {
				@Override
				public void run() {
					updateUpgradeStatus();
				}
			}));
		}
	}
	
	/**
	 * Does nothing with the starter tier; off the UI queue it reposts itself, so the ranking and
	 * the delegate calls happen only on the UI queue.
	 */
	void updateUpgradeStatus() {
		if (!AppData.instance().hasStarterTier()) {
			if (!Utils.isOnUiQueue()) {
				Utils.uiQueuePerform(Utils.catcher(new Runnable() {
					@Override
					public void run() {
						updateUpgradeStatus();
					}
				}));
			} else {
				Utils.i(getClass().getSimpleName(),"updating upgrade status: " + m_loadCount);
				int requiresStarterCount = 0;
				List<Session> sorted = allSessions();
				// Sessions with a "created" property sort before those without, and dated sessions
				// sort oldest first: if B is older than A, compare(A, B) returns 1 and B goes
				// first.
				Collections.sort(sorted, new Comparator<Session>() {
					@Override
					public int compare(Session e1, Session e2) {
						int ret = 1;
						if (e1.container().valueForProperty("created") != null) {
							ret = -1;
							if (e2.container().valueForProperty("created")!=null) {
								ret = e2.creationDate().before(e1.creationDate()) ? 1 : -1;
							}
						}
						return ret;
					}
				});
				Utils.i(getClass().getSimpleName(),"got/sorted sessions");
				
				// Only owned sessions count toward the limit. With 22 owned sessions, the two
				// newest get requiresUpgrade true and the rest false. The delegate hears only
				// about sessions whose flag changed.
				for (Session session : sorted) {
					if (session.isOwner()) {
						requiresStarterCount += 1;
						boolean requiresUpgrade = requiresStarterCount > MAX_OWNED_DOCS_FREE;
						if (requiresUpgrade != session.requiresUpgrade()) {
							session.markUpgradeRequired(requiresUpgrade);
							if (m_delegate != null) 
								m_delegate.didUpdatePropertiesInSession(session);
						}
					}
				}
				Utils.i(getClass().getSimpleName(),"** updated upgrade status");
			}
		}
	}
	
	void pushNewSessions() {
		synchronized (m_sessions) {
			for (Session session : m_sessions) {
				session.container().ensurePushed();
			}
		}
	}
	
	/**
	 * Copies the list under the lock so callers can iterate while other threads add or remove
	 * sessions.
	 */
	public List<Session> allSessions() {
		List<Session> ret = new LinkedList<Session>();
		synchronized (m_sessions) {
			for (Session s : m_sessions)
				ret.add(s);
		}
		return ret;
	}
	
	public int numberOfDownloadingSessions() {
		return m_manager.containersOfTypeDownloading("session");
	}
	
	public int numberOfUploadingSessions() {
		return m_manager.containersOfTypeUploading("session");
	}
	
	/**
	 * returns a session for a given document
	 */
	public Session existingSessionForDocument(Document document) {
		
		// Only cloud and openIn documents can have a matching session. The match also requires the
		// checksum of the file now at the document's path to equal the session's original
		// checksum, so a file changed since import no longer matches.
		if(!("cloud".equals(document.sourceType()) || "openIn".equals(document.sourceType())))
			return null;

		for (Session session : allSessions()) { 

			// Cloud sessions must match both the source identifier and the document identifier.
			if("cloud".equals(session.sourceType()) &&
					document.sourceIdentifier() != null && document.sourceIdentifier().equals(session.sourceIdentifier()) &&
					document.identifier() != null && document.identifier().equals(session.documentIdentifier()))
			{
				//Compare checksum
				File documentFile = new File(document.path());
				String checksum = Utils.checksumAtPath(documentFile);

				if(checksum.equals(session.originalDocumentChecksum()))
					return session;
			}
			else if("openIn".equals(session.sourceType()) && 
					document.identifier() != null && document.identifier().equals(session.documentIdentifier())){
				//Compare checksum 
				File documentFile = new File(document.path());
				String checksum = Utils.checksumAtPath(documentFile);

				if(checksum.equals(session.originalDocumentChecksum()))
					return session;
			}
		}
		
		return null;
	}
	
	Session existingSessionWithIdentifier(String identifier) {
		synchronized (m_sessions) {
			// The map lookup is fast. The scan then covers sessions that never entered the map
			// because their container had no identifier when they were registered.
			Session ret = m_sessionsByIdentifier.get(identifier);
			if (ret == null)
				for (Session s : m_sessions)
					if (identifier.equals(s.identifier())) {
						ret = s;
						break;
					}
			return ret;
		}
	}
	
	/**
	 * Returns null when a session with this container's identifier is already registered. The
	 * upgrade recompute runs outside the lock and moves itself to the UI queue.
	 */
	Session createSessionForContainer(Container container) {
		Session ret = null;
		synchronized (m_sessions) {
			if (container.identifier() != null && container.identifier().length() != 0 &&
					m_sessionsByIdentifier.get(container.identifier()) != null) {
				// this section of the code should never be entered!
				Utils.ASSERT_NOT_REACHED();
			} else {
				ret = new Session(container, this);
				m_sessions.add(ret);
				if (container.identifier() != null && container.identifier().length() != 0)
					m_sessionsByIdentifier.put(container.identifier(),ret);
			}
		}
		updateUpgradeStatus();
		return ret;
	}
	
	/**
	 * Creates a session container for the document off the UI queue, pushes it to the
	 * server and notifies the delegate on the UI queue.
	 */
	public void createSessionForDocument(final Document document, final Object userInfo) {
		// Called on the UI queue, the method reruns itself on the executor and returns, so file
		// checks, stripping and container setup always run off the UI queue.
		if (Utils.isOnUiQueue()) {
			m_manager.executor().execute(Utils.catcher(new Runnable() {
				@Override
				public void run() {
					createSessionForDocument(document, userInfo);
				}
			}));
			return;
		}
		// check to see if the document exists at the specified path
		File file = new File(document.path());
		if (!file.exists()) {
			Utils.ASSERT_NOT_REACHED();
			return;
		}
		
		// get any pre-existing annotations to be moved into the session's database
		String strippedPath = null;
		List<Annotation> preExisting = null;
		String extension = "";
		// The index must be above 0, so a name like ".pdf" gives no extension, while "Report.PDF"
		// gives "pdf".
		int i = file.getName().lastIndexOf('.');
		if (i > 0)
			extension = file.getName().substring(i+1).toLowerCase();
		boolean isPdf = "pdf".equals(extension);
		if (isPdf) {
			preExisting = m_delegate.existingAnnotationsForDocument(document);
			if (preExisting != null && preExisting.size() > 0) {
				// create a stripped version of the document with all annotations removed
				File tempFile = new File(Utils.tempPath() + File.separator + file.getName());
				// The temp copy takes the document's file name, so any earlier copy left with that
				// name is deleted before stripping.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				boolean result = m_delegate.stripAnnotationsFromPDFDocumentToNewPDFAtPath(document, tempFile.getPath());
				Utils.ASSERT(result && tempFile.exists());
				if (result && tempFile.exists()) {
					strippedPath = tempFile.getPath();
				} else {
					// If stripping fails, the annotations are not copied into the session. Only
					// the original document, which still carries them, is added.
					preExisting = null;
				}
			}
		}
		
		// create a new container for the session
		Container container = m_manager.createContainer();
		container.create();
		container.setName(document.name());
		container.setType("session");
		// Records the current account as owner, which feeds the owned-session count in
		// updateUpgradeStatus.
		container.setValueForProperty(AppData.instance().accountName(), "owner");
	
		// add the document to the local container
		BFAsset document_asset = container.addAssetWithDocumentAtPath(file.getPath());
		if (document_asset == null) {
			Utils.ASSERT_NOT_REACHED();
			container.deleteContainer();
			return;
		}
		document_asset.setValueForProperty(document.mimeType(), "mimeType");
		if (isPdf)
			document_asset.setValueForProperty(new Integer(m_delegate.pageCountForDocument(document)), "pageCount");
		document_asset.setValueForProperty(document.sourceType(), "sourceType");
		if (document.sourceIdentifier()!=null)
			document_asset.setValueForProperty(document.sourceIdentifier(), "sourceIdentifier");
		if (document.identifier()!=null)
			document_asset.setValueForProperty(document.identifier(), "documentIdentifier");
		if (document.relativePath()!=null)
			document_asset.setValueForProperty(document.relativePath(), "relativePath");
		
		// The stripped copy is added as a second asset marked renderable, and it takes its page
		// count from the original document.
		if (strippedPath != null && strippedPath.length() != 0 && new File(strippedPath).exists()) {
			// add the stripped document to the local container as the renderable
			BFAsset renderable_asset = container.addAssetWithDocumentAtPath(strippedPath);
			Integer pageCount = null; 
			pageCount = new Integer(m_delegate.pageCountForDocument(document));
			renderable_asset.setValueForProperty(pageCount, "pageCount");
			renderable_asset.setValueForProperty(new Integer(1), "renderable");
		}
		
		// create a session for the container
		final Session session = createSessionForContainer(container);
		session.convertToRenderable();
		
		// add pre-existing annotations
		if (preExisting != null) {
			for (Annotation anno : preExisting) {
				session.addAnnotationWithLocalTag(anno, null);
			}
		}
		
		// asynchronously upload the session
		container.pushToServer();
		
		Utils.uiQueuePerform(Utils.catcher(new Runnable() {
			@Override
			public void run() {
				if (m_delegate != null)
					m_delegate.didAddSession(session, userInfo);
			}
		}));
	}
	
	/**
	 * Runs entirely on the calling thread. Only the delegate notification and the completion are
	 * posted to the UI queue.
	 */
	public void duplicateSessionWithNameAndCompletion(Session session, String name, final DuplicateCallback completion) {
		Container c = session.container();
		Container container = m_manager.createContainer();
		container.create();
		container.setType("session");
		// Copied properties are applied first, so the name and owner set next override the
		// source's values.
		container.updatePropertiesWithDictionary(c.properties());
		container.setName(name);
		container.setValueForProperty(AppData.instance().accountName(), "owner");
		
		// Assets are re-added from the source's file paths, and only mimeType is carried over;
		// other asset properties such as pageCount or renderable are not copied.
		for (BFAsset asset : c.assets()) {
			BFAsset asset2 = container.addAssetWithDocumentAtPath(asset.path());
			String mimeType = (String)asset.valueForProperty("mimeType");
			if (mimeType!=null && mimeType.length()!=0)
				asset2.setValueForProperty(mimeType, "mimeType");
		}
		
		for (Annotation sa : session.annotations()) {
			container.addObjectWithMetadata(sa.properties());
		}
		
		container.pushToServer();
		
		final Session dup = createSessionForContainer(container);
		Utils.uiQueuePerform(Utils.catcher(new Runnable() {
			@Override
			public void run() {
				if (m_delegate != null)
					m_delegate.didAddSession(dup,null);
				if (completion != null)
					completion.completion(dup);
			}
		}));
	}
	
	void removeSession(Session session) {
		synchronized (m_sessions) {
			// Removes the map entry under the container's current identifier, then the list entry,
			// both inside the lock.
			if (session.container() != null && session.container().identifier() != null && session.container().identifier().length() != 0)
				m_sessionsByIdentifier.remove(session.container().identifier());
			m_sessions.remove(session);
		}
	}
	
	/**
	 * Delegate notification (ContainerManager).
	 */
	@Override
	public void didAddContainer(Container container) {
		// check if the container has an identifier
		if (container.identifier() != null && container.identifier().length()!= 0) {
			// check if it is a session or not
			if (isSessionContainer(container) && existingSessionWithIdentifier(container.identifier()) == null) {
				final Session session = createSessionForContainer(container);
				// let the delegate know that the session was created
				Utils.uiQueuePerform(Utils.catcher(new Runnable() {
					@Override public void run() {
						if (m_delegate != null)
							m_delegate.didAddSession(session, null);
					}
				}));
			}
		} else {
			// container does not have an identifier!
			Utils.ASSERT_NOT_REACHED();
		}
	}
	
	/**
	 * Delegate notification (ContainerManager).
	 */
	@Override
	public void willRemoveContainer(Container container) {
		// Matches containers by identity. This notification is delivered on the calling thread,
		// and a delegate exception is logged instead of being thrown back to the container
		// manager.
		for (Session session : allSessions()) {
			if (session.container() == container) {
				if (m_delegate != null)
					try {
						m_delegate.willRemoveSession(session);
					} catch (Exception e) {
						Utils.e(getClass().getSimpleName(),"unhandled delegate exception",e);
					}
				break;
			}
		}
	}
	
	/**
	 * Delegate notification (ContainerManager).
	 */
	@Override
	public void didRemoveContainer(Container container) {
		for (final Session session : allSessions()) {
			if (session.container() == container) {
				removeSession(session);
				// Recomputes upgrade status because dropping an owned session can lift a newer
				// session back under the free limit.
				updateUpgradeStatus();
				Utils.uiQueuePerform(Utils.catcher(new Runnable() {
					@Override
					public void run() {
						if (m_delegate != null)
							m_delegate.didRemoveSession(session);
					}
				}));
				break;
			}
		}
	}
	
	/**
	 * Delegate notification (ContainerManager).
	 */
	@Override
	public void didUpdateLoadingContainers() {
		Utils.uiQueuePerform(Utils.catcher(new Runnable() {
			@Override public void run() {
				if (m_delegate != null)
					m_delegate.didUpdateLoadingSessions();
			}
		}));
	}

	boolean isSessionContainer(Container container) {
		// A session container must have both the "session" type and a "name" property.
		return "session".equals(container.type()) && container.valueForProperty("name") != null;
	}
	
	public List<Session> localSessions() {
		List<Session> locals = new LinkedList<Session>();
		for (Session session : allSessions()) {
			if (session.isOpen())
				locals.add(session);
		}
		
		Collections.sort(locals, new Comparator<Session>() {
			@Override
			public int compare(Session e1, Session e2) {
				// Sorts by view order, highest first: orders 1, 5, 3 come out as 5, 3, 1.
				return e2.viewOrder() - e1.viewOrder();
			}
		});
		return locals;
	}
	
	public int usageDocs() {
		return m_manager.usageDocs();
	}
	
	public int usageMegabytes() {
		return m_manager.usageMegabytes();
	}
	
	/**
	 * Returns the first session whose renderable document path equals the given path exactly.
	 */
	public Session findSession(String documentPath) {
		if (documentPath == null || m_sessions == null)
			return null;
		Session ret = null;
		synchronized (m_sessions) {
			for (Session s : m_sessions) {
				String path = s.renderableDocumentPath();
				if (path != null && path.equals(documentPath)) {
					ret = s;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Most did* notifications are posted to the UI queue; the remaining methods are queries and
	 * conversions that document import relies on.
	 */
	public static interface Delegate {
		public void didUpdateLoadingSessions();
		public void didAddSession(Session session, Object userInfo);
		public void willRemoveSession(Session session);
		public void didRemoveSession(Session session);
		public void didUpdatePropertiesInSession(Session session);
		
		public List<Annotation> existingAnnotationsForDocument(Document document);
		public int pageCountForDocument(Document document);
		
		public boolean stripAnnotationsFromPDFDocumentToNewPDFAtPath(Document document, String newPath);
		public void convertSessionToRenderableAtPath(Session session, String path, Runnable completion);
	}
}
