package com.rendavan.bfserver;

import static org.junit.Assert.*;

import android.app.Application;
import com.rendavan.storage.SqliteBackendFactory;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The change rules of a workspace's records: what counts as a change, links to unsynced records, deletion, coercion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordTest {
    @Test
    public void changesLinksAndDeletion() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseStore.factory = new SqliteBackendFactory(app);
        Connection connection = new Connection("http://127.0.0.1:1", new ContainerManagerTest.OfflineHost());
        Container c = new ContainerManager(connection, app.getFilesDir() + "/containers").createContainer();
        c.createRoot();
        Record anno = c.addObject(new HashMap(Collections.singletonMap("type", "annotation")), "a1");
        Record comment = c.addObject(new HashMap(Collections.singletonMap("text", "a")), "c1");

        // Only a real change bumps the version: not an equal value, nor removing an absent key; null removes.
        int v = comment.getVersion();
        comment.setAttribute(new String("a"), "text");
        comment.setAttribute(null, "color");
        assertEquals(v, comment.getVersion());
        comment.setAttribute(null, "text");
        assertEquals(v + 1, comment.getVersion());
        assertNull(comment.getAttribute("text"));

        // A link to an unsynced record is "~L:<local id>" and resolves back; a null target leaves it.
        comment.setLink(anno, "context");
        comment.setLink(null, "context");
        assertEquals("~L:" + anno.recordId, comment.getAttribute("context"));
        assertSame(anno, comment.getLinkedRecord("context"));
        // Before a push the annotation has no server id, so resolving keeps the local form; an unknown server id links to nothing.
        comment.resolveLinks();
        assertEquals("~L:" + anno.recordId, comment.getAttribute("context"));
        comment.setAttribute(42, "original");
        assertNull(comment.getLinkedRecord("original"));

        anno.markDeleted();
        assertNull(c.findObject("a1"));
        assertEquals(0, c.getObjectsByType("annotation").size());
        assertEquals(Arrays.asList(0, 3, 12), Arrays.asList(Record.toInt(null), Record.toInt(3.9), Record.toInt("12")));
        connection.close();
        DatabaseStore.factory = null;
    }
}
