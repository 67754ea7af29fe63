/*
 * Builds workspaces through a ContainerManager and checks, through DocumentAnnotations, the rights
 * the signed-in account gets from each permission entry, plus visibility, page lists, replaced
 * annotations and the document and share limits. setUp starts AppData with the Account platform,
 * so the name and locked flag it reports drive the decisions under test. tearDown clears that
 * shared state and the backend URL property so the next test starts clean.
 */
package com.rendavan.annotation;

import static org.junit.Assert.*;

import android.app.Application;
import com.rendavan.bfserver.*;
import com.rendavan.storage.SqliteBackendFactory;
import java.io.File;
import java.io.FileWriter;
import java.util.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the signed-in account may do in a workspace: rights from the permission bits, document and share limits, order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentAnnotationsTest {
    /**
     * ME is the name getUserName reports, so entries for ME are the account's own; URL is the
     * system property whose earlier value is saved in backend and restored after each test.
     */
    static final String ME = "me@x.test", URL = "iannotate.backend.url";
    final Application app = RuntimeEnvironment.getApplication();
    final String backend = System.getProperty(URL);
    /**
     * Read by isBusy; tests set it to true to switch from the lower limits to the higher ones.
     */
    boolean locked;
    Connection connection;
    ContainerManager manager;

    /** The platform as the app's reports it: signed in as ME, off the main thread, tasks dropped; locked = pro plan. */
    final class Account implements AppService {
        public String translate(String text) { return text; }
        public void postRunnable(Runnable task) { }
        public void applySettings(Map json) { }
        public String getDataDirectory() { return "test"; }
        public String getCacheDirectory() { return "test"; }
        public boolean isOnUiQueue() { return false; }
        public String getUserName() { return ME; }
        public String getUserEmail() { return "token"; }
        public boolean isLoggedIn() { return true; }
        public Map getSettings() { return null; }
        public IndexStoreFactory getAccount() { return new SqliteBackendFactory(app); }
        public void save() { }
        public boolean isReady() { return false; }
        public boolean isBusy() { return locked; }
        public String getSessionToken() { return "test"; }
    }

    @Before
    public void setUp() {
        // Both the property and the Connection point at a local port with no server, so nothing
        // here waits on the network.
        System.setProperty(URL, "http://127.0.0.1:1");
        // AppData must be initialised before getInstance is handed to the Connection below.
        AppData.initialize(app.getFilesDir() + "/data", new Account()).close();
        connection = new Connection("http://127.0.0.1:1", AppData.getInstance());
        manager = new ContainerManager(connection, app.getFilesDir() + "/workspaces");
    }

    @After
    public void tearDown() {
        connection.close();
        // Clears the AppData singleton and the store factory so the next test builds its own; the
        // URL property goes back to the saved value, or is removed when there was none.
        AppData.reset();
        DatabaseStore.factory = null;
        if (backend == null) System.clearProperty(URL); else System.setProperty(URL, backend);
    }

    /**
     * One permission entry as a workspace stores it: entityType "user" with an email, or "all" for
     * everyone, and p as the permission bits.
     */
    static Map perm(String type, String name, int p) {
        Map e = new HashMap();
        e.put("entityType", type);
        e.put("email", name);
        e.put("p", p);
        return e;
    }

    /**
     * A fresh container with root, owner and perms set; a null cid leaves it unsynced, which the
     * rights checks treat like ownership.
     */
    DocumentAnnotations session(String cid, String owner, Map... perms) {
        Container c = manager.createContainer();
        c.createRoot();
        c.setProperty(owner, "owner");
        c.setProperty(new ArrayList(Arrays.asList(perms)), "perms");
        c.containerId = cid;
        return new DocumentAnnotations(c, null);
    }

    /** Share needs COMMENT; delete, add and document edits WRITE; workspace edits MANAGE. Unlisted: nothing, unless owner or unsynced. */
    @Test
    public void rightsFollowThePermissionBits() {
        Entity.Role[] roles = {Entity.Role.VIEWONLY, Entity.Role.COMMENT, Entity.Role.COLLABORATE, Entity.Role.OWNER};
        // Each step doubles and adds one, so the bits gain one flag per role: 1 is VIEWONLY, 3
        // COMMENT, 7 COLLABORATE and 15 OWNER.
        for (int bits = 1, i = 0; i < 4; bits = bits * 2 + 1, i++) { // p = 1, 3, 7, 15
            // The world entry with p 1 must not lift the account above its own bits.
            DocumentAnnotations s = session("c" + bits, "owner@x", perm("user", ME, bits), perm("all", null, 1));
            assertEquals(roles[i], s.getEntity().role);
            // Share holds from COMMENT up; delete, add and document edit from COLLABORATE up;
            // workspace edit only at OWNER; and full access for every listed role. For p 3, i is
            // 1, so only share and full access hold.
            assertEquals("p=" + bits, Arrays.asList(i >= 1, i >= 2, i >= 2, i >= 2, i >= 3, true), Arrays.asList(s.canShare(),
                    s.canDelete(), s.canAddAnnotation(), new Document(s, null).canEdit(), s.canEdit(), s.hasFullAccess()));
        }
        // The account is neither listed nor the owner and there is no world entry, so it gets no
        // entity and no right.
        DocumentAnnotations other = session("c0", "owner@x", perm("user", "other@x", 15));
        assertNull(other.getEntity());
        assertFalse(other.canShare() || other.canDelete() || other.canAddAnnotation() || other.canEdit());
        // Owning the workspace (c9) or holding it unsynced (null cid) grants every right, yet full
        // access stays false because no entry lists the account.
        for (DocumentAnnotations mine : new DocumentAnnotations[] {session("c9", ME), session(null, "owner@x")})
            assertTrue(mine.canShare() && mine.canDelete() && mine.canAddAnnotation() && mine.canEdit() && !mine.hasFullAccess());
    }

    /** A public workspace that does not list the account opens, and its annotations are visible. */
    @Test
    public void publicWorkspaceOpensForAnUnlistedAccount() {
        // Only the world entry, so the account itself is unlisted.
        DocumentAnnotations s = session("c1", "owner@x", perm("all", null, 1));
        Map props = new HashMap();
        props.put("type", "annotation");
        props.put("author", "owner@x");
        Annotation2 a = new Annotation2(s.document.addObject(props, null), null);
        // A second DocumentAnnotations over the same container works out visibility from the
        // stored permissions alone.
        DocumentAnnotations reopened = new DocumentAnnotations(s.document, null);
        assertNull(reopened.getEntity());
        assertTrue(reopened.isVisible(a));
    }

    /** A shape added to a page that was not yet shown joins the page's earlier annotations. */
    @Test
    public void addedAnnotationJoinsTheEarlierOnesOfItsPage() {
        DocumentAnnotations s = session(null, ME);
        Document d = new Document(s, null);
        Annotation2[] shapes = new Annotation2[2];
        for (int i = 0; i < 2; i++) {
            // Two squares on page 0 whose rectangles differ only in x, 0 and 0.1.
            Annotation2 config = new Annotation2("square", new Quad(1, 0, 0, 1), 0, new Vec4(0.1 * i, 0.1, 0.2, 0.2), ME, new Date());
            shapes[i] = new Annotation2(s.document.addObject(config.getProperties(), null), d);
        }
        // The first goes into the document before the AnnotationManager exists; the second comes
        // through the manager, whose page list must still hold both.
        d.addAnnotation(shapes[0]);
        com.rendavan.annotate.AnnotationManager pages = new com.rendavan.annotate.AnnotationManager(d);
        pages.addAnnotation(shapes[1], 0, 600, 800);
        assertEquals(2, pages.getPageAnnotations(0, 600, 800).size());
    }

    /** An unlocked account's workspace takes 20 live documents, a locked one's 100; imports past the limit are refused. */
    @Test
    public void importsStopAtTheDocumentLimit() throws Exception {
        DocumentAnnotations s = session(null, ME);
        // The check at i == 21 comes after 21 imports (0 to 20), and the count is 20, so the last
        // one was refused. Refreshing the first document drops the count to 19, and locked then
        // lifts the limit. The 82 later imports take 19 up to the cap of 100, and the final one is
        // refused.
        for (int i = 0; i < 103; i++) {
            if (i == 21) {
                assertEquals(Arrays.asList(20, false), Arrays.asList(s.getAnnotationCount(), s.canAddAnnotation()));
                ((Document) s.getAnnotations().get(0)).refresh();
                assertEquals(Arrays.asList(19, true), Arrays.asList(s.getAnnotationCount(), s.canAddAnnotation()));
                locked = true;
            }
            s.importDocument(local("doc" + i + ".txt"), null);
        }
        assertEquals(Arrays.asList(100, false), Arrays.asList(s.getAnnotationCount(), s.canAddAnnotation()));
    }

    /**
     * Writes a small text file to the cache directory and describes it as a local text/plain
     * resource; identifier, relative path and source identifier stay null.
     */
    ResourceInfo local(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileWriter w = new FileWriter(f)) { w.write("document " + name); }
        return new ResourceInfo() {
            public String identifier() { return null; }
            public String mimeType() { return "text/plain"; }
            public String name() { return f.getName(); }
            public String relativePath() { return null; }
            public String sourceType() { return "local"; }
            public String sourceIdentifier() { return null; }
            public String path() { return f.getPath(); }
        };
    }

    /** A changed annotation takes the old one's place in its document, in the list and by its id. */
    @Test
    public void changedAnnotationReplacesTheOldOneByItsId() throws Exception {
        DocumentAnnotations s = session(null, ME);
        s.importDocument(local("doc.txt"), null);
        Document d = (Document) s.getAnnotations().get(0);
        // A proxy answering every observer call with null, so the update's notifications reach no
        // real observer.
        d.observer = (DocumentObserver) java.lang.reflect.Proxy.newProxyInstance(DocumentObserver.class.getClassLoader(),
                new Class[] {DocumentObserver.class}, (proxy, method, args) -> null);
        Map props = new HashMap();
        props.put("type", "annotation");
        props.put("author", ME);
        Annotation2 first = new Annotation2(s.document.addObject(props, null), d);
        d.addAnnotation(first);
        // A second annotation with the same properties, so the replacement has to be found by
        // record id and not by content.
        d.addAnnotation(new Annotation2(s.document.addObject(props, null), d));
        // Runs inline on the test thread for the first annotation's record.
        new CommentUpdateTask(s, first.backend).run();
        Annotation2 changed = d.findAnnotation(first.backend.recordId);
        assertNotSame(first, changed);
        // The replacement is at index 1 of the pages list and pageMap still has two entries, so
        // the old object was swapped out rather than kept beside it.
        assertSame(d.pages.get(1), changed);
        assertEquals(2, d.pageMap.size());
    }

    /** Workspaces sort oldest first, undated last; collaborators by name (case-sensitive), world apart; 5 shares, 25 when locked. */
    @Test
    public void sortingAndTheShareLimit() {
        List<DocumentAnnotations> sessions = new ArrayList<>();
        // Creation values 300, null, 100 and 200; sorting must move the undated one to the end.
        for (Integer created : new Integer[] {300, null, 100, 200}) {
            sessions.add(session(null, ME));
            sessions.get(sessions.size() - 1).document.setProperty(created, "created");
        }
        Collections.sort(sessions, new SessionDateComparator(null));
        List<Object> order = new ArrayList<>();
        for (DocumentAnnotations s : sessions) order.add(s.document.getProperty("created"));
        assertEquals(Arrays.asList(100, 200, 300, null), order);

        List perms = new ArrayList(Arrays.asList(perm("user", "bob@x", 1), perm("all", null, 1), perm("user", "Zed@x", 3), perm("user", "amy@x", 7)));
        SharePermissions four = new SharePermissions(perms);
        List<String> names = new ArrayList<>();
        // entities holds users only, since the "all" entry sets publicAccess instead; "Zed@x"
        // comes before the lowercase names because the comparison is case-sensitive.
        for (Object e : four.entities) names.add(((Entity) e).getName());
        assertEquals(Arrays.asList("Zed@x", "amy@x", "bob@x"), names);
        assertTrue(four.publicAccess && four.canShareMore());
        // Two more users make five, which reaches the unlocked share limit; with locked set, the
        // same five may still grow.
        perms.addAll(Arrays.asList(perm("user", "cy@x", 1), perm("user", "di@x", 1)));
        assertFalse(new SharePermissions(perms).canShareMore());
        locked = true;
        assertTrue(new SharePermissions(perms).canShareMore());
    }
}
