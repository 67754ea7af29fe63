/*
 * Robolectric tests of the workspace browser picking up changes that another account makes on the
 * sync server while the app is running. Each test opens the home screen with Workspaces.home.
 * Servers.sync then creates a container, adds a session object to it and shares it with the app's
 * account (EMAIL). AppFixture.await waits for the change to reach first the app data and then the
 * views. The statically imported reset runs after each test to clear the fixture state.
 */
package com.rendavan.iannotate;

import static com.rendavan.iannotate.Workspaces.*;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.host.Servers;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdateTest {
    @After
    public void tearDown() throws Exception {
        reset();
    }

    /** While ann works in a workspace, sam shares his with her; the live message makes her workspace list show it. */
    @Test
    public void sharedWorkspaceShowsUpWithoutRestart() throws Exception {
        DocumentBrowserActivity b = home();
        // A workspace of the app's own is made first, so the shared one has to show up alongside
        // it.
        create(b, "Mine");
        // createContainer returns a map whose id names the new container; every later call
        // addresses it as cid.
        String cid = (String) Servers.sync.call("sam@example.com", "createContainer", Map.of()).get("id");
        // ao adds an object to the container; a payload of type session named Plans is what the
        // app then lists as a workspace.
        Servers.sync.call("sam@example.com", "ao", Map.of("cid", cid, "payload", Map.of("type", "session", "name", "Plans")));
        // Gives the app's account access level 3; this share is the event the running app must
        // pick up.
        Servers.sync.call("sam@example.com", "share", Map.of("cid", cid, "users", Map.of(EMAIL, 3)));
        // Waits on the app's own session list, not only on the server, before the drawer is read.
        AppFixture.await(() -> b.getAppInstance().getAppData().containers.listSessions(false).stream()
                .anyMatch(s -> "Plans".equals(((DocumentAnnotations) s).getName())));
        ListView l = drawer(b);
        // Scans every drawer row, since the test does not fix where the new workspace appears in
        // the list.
        boolean shown = false;
        for (int i = 0; i < l.getCount(); i++)
            shown |= "Plans".equals(((DocumentAnnotations) l.getItemAtPosition(i)).getName());
        assertTrue(shown);
    }

    /** With the people tab of sam's workspace open, sam shares it with lee; ann's list reloads, then stops asking. */
    @Test
    public void remoteShareReloadsPeopleOnce() throws Exception {
        DocumentBrowserActivity b = home();
        String cid = (String) Servers.sync.call("sam@example.com", "createContainer", Map.of()).get("id");
        Servers.sync.call("sam@example.com", "ao", Map.of("cid", cid, "payload", Map.of("type", "session", "name", "Plans")));
        Servers.sync.call("sam@example.com", "share", Map.of("cid", cid, "users", Map.of(EMAIL, 3)));
        // Waits until the shared workspace is the browser's current session, so the people button
        // acts on it.
        AppFixture.await(() -> b.currentSession != null && "Plans".equals(b.currentSession.getName()));
        click(b, com.rendavan.android.iannotate.R.id.header_people_btn);
        // The people view counts as ready once its text exists and no background task is still
        // running, so the access count taken below starts from a settled state.
        AppFixture.await(() -> b.findViewById(com.rendavan.android.iannotate.R.id.collaborator_text) != null && !b.taskFragment.isTaskRunning());
        // The other account adds a third member at level 1 while the people view is open.
        Servers.sync.call("sam@example.com", "share", Map.of("cid", cid, "users", Map.of("lee@example.com", 1)));
        // Counts the access requests made so far; the final check allows at most two more.
        int before = java.util.Collections.frequency(Servers.sync.requests(), "access");
        ListView people = b.findViewById(com.rendavan.android.iannotate.R.id.collaborator_list);
        // Three entries in the open list show that the new share was loaded into it.
        AppFixture.await(() -> people.getAdapter() != null && people.getAdapter().getCount() == 3);
        // Waits a further 2 s on time alone, so repeated reloading would have time to show up as
        // extra access requests.
        long end = System.currentTimeMillis() + 2000;
        AppFixture.await(() -> System.currentTimeMillis() > end);
        // At most two more access requests means the list reloaded and then stopped, rather than
        // asking again and again.
        assertTrue(java.util.Collections.frequency(Servers.sync.requests(), "access") <= before + 2);
    }

    /** Sam renames the workspace ann has open and gives it a description; her header shows both. */
    @Test
    public void remoteRenameShowsInHeader() throws Exception {
        DocumentBrowserActivity b = home();
        String cid = (String) Servers.sync.call("sam@example.com", "createContainer", Map.of()).get("id");
        Servers.sync.call("sam@example.com", "ao", Map.of("cid", cid, "payload", Map.of("type", "session", "name", "Plans")));
        Servers.sync.call("sam@example.com", "share", Map.of("cid", cid, "users", Map.of(EMAIL, 3)));
        AppFixture.await(() -> b.currentSession != null && "Plans".equals(text(b, com.rendavan.android.iannotate.R.id.header_workspace_name_textview)));
        // uo updates object 0 of the container and gives the session a new name and a description.
        Servers.sync.call("sam@example.com", "uo", Map.of("cid", cid, "object", 0, "payload", Map.of("type", "session", "name", "Plans 2027", "description", "Budget")));
        AppFixture.await(() -> "Budget".equals(b.currentSession.getDescription()) && "Plans 2027".equals(b.currentSession.getName()));
        // The header is told after the data changes (a message to the main thread), so it is waited for too.
        AppFixture.await(() -> "Plans 2027".equals(text(b, com.rendavan.android.iannotate.R.id.header_workspace_name_textview))
                && "Budget".equals(text(b, com.rendavan.android.iannotate.R.id.header_desc_textview)));
    }
}
