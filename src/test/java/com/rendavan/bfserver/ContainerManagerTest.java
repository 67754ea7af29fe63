/*
 * Exercises ContainerManager against SQLite through DatabaseStore.factory and against a local
 * HttpServer. Besides the stored round trip, one server case checks that a bodiless error keeps
 * its status. The other checks that refreshContainers keeps a workspace registered mid-request
 * even though the returned list lacks it. setUp must set the factory before any manager opens its
 * store, and tearDown clears it.
 */
package com.rendavan.bfserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.rendavan.storage.SqliteBackendFactory;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A workspace container written through ContainerManager to the app's SQLite databases and read back
 * by a second ContainerManager over the same files, as after a restart. No server there: the connection
 * has no token, so it never connects. The other cases give theirs a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContainerManagerTest {

    /** Stands in for AppData: no saved credentials, nothing else asked of it offline. */
    static final class OfflineHost implements ConnectionHost {
        /**
         * Fixed device strings and no stored settings; every callback does nothing.
         */
        public String getDeviceType() { return "test"; }
        public String getDeviceIdentifier() { return "test"; }
        public String getOsVersion() { return "test"; }
        public Map loadSettings() { return null; }
        public void saveSettings(Map settings) { }
        public void handleLoginFailure() { }
        public void onUpdateRequired() { }
    }

    private Connection connection;
    private String root;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Set before any ContainerManager is built, since the managers open their databases
        // through this factory.
        DatabaseStore.factory = new SqliteBackendFactory(ctx);
        root = new File(ctx.getFilesDir(), "containers").getPath();
        // Port 1 on loopback; only the two server cases use a real port.
        connection = new Connection("http://127.0.0.1:1", new OfflineHost());
    }

    @After
    public void tearDown() {
        connection.close();
        DatabaseStore.factory = null;
    }

    @Test
    public void workspaceIsStoredAndReadBack() {
        ContainerManager manager = new ContainerManager(connection, root);
        Container workspace = manager.createContainer();
        workspace.createRoot();
        workspace.setProperty("workspace", "type");
        workspace.setProperty("Field notes", "name");
        Map attributes = new HashMap();
        attributes.put("type", "comment");
        attributes.put("text", "first draft");
        // The record takes the given id "note-1", which findObject uses after reopening; the later
        // setAttribute checks that a change made after adding is written too.
        Record note = workspace.addObject(attributes, "note-1");
        assertNotNull(note);
        note.setAttribute("second draft", "text");
        int localId = workspace.localId;
        // The store already lists the container as active before any reopen.
        assertTrue(manager.store.listActiveIds().contains(localId));

        // A fresh manager over the same root loads the stored containers into containersById under
        // their local ids.
        ContainerManager reopened = new ContainerManager(connection, root);
        Container back = (Container) reopened.containersById.get(localId);
        assertNotNull(back);
        assertEquals("workspace", back.getType());
        assertEquals("Field notes", back.getProperty("name"));
        // The reopened manager returns exactly one container when asked for the cid "workspace".
        assertEquals(1, reopened.findContainersByCid("workspace").size());
        Record noteBack = back.findObject("note-1");
        assertNotNull(noteBack);
        assertEquals("comment", noteBack.getAttribute("type"));
        assertEquals("second draft", noteBack.getAttribute("text"));
    }

    /** An error status that comes without a body still answers the request with its code. */
    @Test
    public void errorWithoutABodyAnswersWithItsCode() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the headers with no response body.
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(404, -1); exchange.close(); });
        server.start();
        Connection toServer = new Connection("http://127.0.0.1:" + server.getAddress().getPort(), new OfflineHost());
        try {
            // statusCode must still be 404 with no body to parse.
            assertEquals(404, toServer.execute(new Connection.Request("proxyLogin", true, true, null, false)).statusCode());
        } finally {
            toServer.close();
            server.stop(0);
        }
    }

    /** A workspace whose create is answered while the server's list is fetched is not taken for one the server dropped. */
    @Test
    public void workspaceCreatedDuringARefreshIsKept() throws Exception {
        // Created but not started, so its port is known to the Connection before the handler,
        // which needs the containers, is installed.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        Connection toServer = new Connection("http://127.0.0.1:" + server.getAddress().getPort(), new OfflineHost());
        // With a token set, the connection talks to this server, unlike the offline cases.
        toServer.token = "t";
        ContainerManager manager = new ContainerManager(toServer, root);
        manager.connected = true;
        Container listed = manager.createContainer();
        Container created = manager.createContainer();
        // listed is known by cid c1, which the server's list will return.
        listed.containerId = "c1";
        manager.containersByCid.put("c1", listed);
        server.createContext("/", exchange -> {
            // While answering, the handler gives created the cid c2 under the manager's lock, as a
            // create's answer would, then returns a list holding only c1.
            synchronized (manager.lock) { // the other create is answered before this list
                created.containerId = "c2";
                manager.containersByCid.put("c2", created);
            }
            byte[] body = "{\"usage\":{},\"containers\":[{\"cid\":\"c1\"}]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            manager.refreshContainers();
            // created is absent from the list but was registered during the request, so it must
            // still be found by local id, as must listed.
            assertEquals(created, manager.containersById.get(created.localId));
            assertEquals(listed, manager.containersById.get(listed.localId));
        } finally {
            toServer.close();
            server.stop(0);
        }
    }
}
