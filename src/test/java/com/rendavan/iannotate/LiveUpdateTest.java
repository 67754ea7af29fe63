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

    /** G5: while ann works in a workspace, sam shares his with her; the live message makes her workspace list show it. */
    @Test
    public void sharedWorkspaceShowsUpWithoutRestart() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Mine");
        String cid = (String) Servers.sync.call("sam@example.com", "createContainer", Map.of()).get("id");
        Servers.sync.call("sam@example.com", "ao", Map.of("cid", cid, "payload", Map.of("type", "session", "name", "Plans")));
        Servers.sync.call("sam@example.com", "share", Map.of("cid", cid, "users", Map.of(EMAIL, 3)));
        AppFixture.await(() -> b.getAppInstance().getAppData().containers.listSessions(false).stream()
                .anyMatch(s -> "Plans".equals(((DocumentAnnotations) s).getName())));
        ListView l = drawer(b);
        boolean shown = false;
        for (int i = 0; i < l.getCount(); i++)
            shown |= "Plans".equals(((DocumentAnnotations) l.getItemAtPosition(i)).getName());
        assertTrue(shown);
    }
}
