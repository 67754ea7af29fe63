package com.rendavan.iannotate;

import static com.rendavan.iannotate.Workspaces.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.host.Servers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Bringing documents in: from another app (PdfPortalActivity, OpenInActivity), from the device, from photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImportTest {
    @After
    public void tearDown() throws Exception {
        reset();
    }

    /** D1: a PDF sent by another app is offered for a workspace; "add new" puts it in a new one and opens it. */
    @Test
    public void openSentPdf() throws Exception {
        home();
        OpenInActivity o = send(ViewerFixture.pdf("Lease.pdf", "Page one", "Page two"));
        assertEquals("Lease", text(o, R.id.document_name_text));
        click(o, R.id.add_new_folia);
        PdfActivityV2 v = viewer();
        DocumentAnnotations s = (DocumentAnnotations) v.getAppInstance().getAppData().containers.listSessions(false).get(0);
        assertEquals("Lease", s.getName());
        assertEquals(1, s.getAnnotationCount());
        AppFixture.await(() -> Servers.sync.cids().size() == 1 && Servers.sync.assets(Servers.sync.cids().get(0)).size() == 1);
    }

    /** D2: the sent PDF goes into the workspace the user taps. */
    @Test
    public void chooseWorkspaceForSentPdf() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Home");
        DocumentAnnotations work = create(b, "Work");
        OpenInActivity o = send(ViewerFixture.pdf("Memo.pdf", "Memo"));
        ListView list = (ListView) o.findViewById(R.id.workspace_list);
        int at = o.workspaces.indexOf(work);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        viewer();
        assertEquals(1, work.getAnnotationCount());
        assertEquals("Memo", ((com.rendavan.annotation.Document) work.getAnnotations().get(0)).getName());
    }
}
