/*
 * Drives the app through the Workspaces helpers and the test sync server Servers.sync. One test
 * makes a workspace with a highlighted document and waits until the server holds it. It then wipes
 * the local data, signs in again and waits for the workspace, document, file and highlight to come
 * back down, before checking that a rename and a delete travel up. The other test stops the server
 * around local work and starts it again at the end.
 */
package com.rendavan.iannotate;

import static com.rendavan.iannotate.Workspaces.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.host.Servers;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A workspace with a document and an annotation goes to the sync server and comes back whole; offline, the app keeps working. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SyncTest {
    /**
     * Runs after each test, so the next test starts from the state Workspaces.reset leaves.
     */
    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void workspaceReachesServerAndComesBack() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Trip");
        PdfActivityV2 v = add(b, "Ticket");
        highlight(v);
        // The three conditions are awaited together: one container, one asset in it, and object
        // text that mentions the highlight. Any one of them can hold before the others.
        AppFixture.await(() -> Servers.sync.cids().size() == 1 && Servers.sync.assets(Servers.sync.cids().get(0)).size() == 1
                && Servers.sync.objects(Servers.sync.cids().get(0)).toString().contains("highlight"));
        String cid = Servers.sync.cids().get(0);
        assertEquals("Trip", Servers.sync.container(cid).get("name"));

        // The local data is wiped (the account screen's sign-out), and the user signs in again.
        MyAccountActivity.handleDownloadServiceStopped(v);
        // Drops the screens left from before the sign-out, so that home() builds a fresh browser
        // on the wiped data.
        forgetScreens();
        DocumentBrowserActivity again = home();
        // After the wipe, the only way for a session to appear is from the server, so waiting for
        // exactly one proves the workspace came back.
        AppFixture.await(() -> again.getAppInstance().getAppData().containers.listSessions(false).size() == 1);
        DocumentAnnotations s = (DocumentAnnotations) again.getAppInstance().getAppData().containers.listSessions(false).get(0);
        // The wait covers hasFile as well as the record, so the page check below runs on a
        // document whose file has arrived.
        AppFixture.await(() -> s.getAnnotationCount() == 1 && ((Document) s.getAnnotations().get(0)).hasFile());
        Document d = (Document) s.getAnnotations().get(0);
        assertEquals("Trip", s.getName());
        assertEquals("Ticket", d.getName());
        // One stored item on the document means the highlight made on the first device came back
        // with it.
        AppFixture.await(() -> d.getPagesCopy().size() == 1);

        // A rename and a delete reach the server.
        s.setName("Holiday");
        // Polls the server copy of the same container id, which shows the rename was sent rather
        // than only applied locally.
        AppFixture.await(() -> "Holiday".equals(Servers.sync.container(cid).get("name")));
        s.delete();
        // An empty cid list is how the server shows the deleted workspace.
        AppFixture.await(() -> Servers.sync.cids().isEmpty());
    }

    @Test
    public void worksWithTheServerStopped() throws Exception {
        DocumentBrowserActivity b = home();
        // The server is stopped before anything is created, so nothing made below can reach it.
        Servers.sync.stop();
        create(b, "Offline");
        add(b, "Local").finish();
        // The header counts the document from local data alone, which shows the app worked without
        // the server.
        assertEquals("1 document", text(b, R.id.header_no_of_docs_textview));
        assertTrue(Servers.sync.cids().isEmpty());
        Servers.sync.start();
    }
}
