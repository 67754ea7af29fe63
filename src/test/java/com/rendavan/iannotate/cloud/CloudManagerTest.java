/*
 * Tests CloudManager's per-file state. It covers the download state set on listed files from
 * in-memory downloading marks and from local copies under external files, the start-up pruning of
 * stored open-file records, and the upload service's broadcasts. CloudManager and AppPreferences
 * are singletons, so their static instances are cleared before each test. getInstance then
 * rebuilds them from the objects and preferences each test stores first.
 */
package com.rendavan.iannotate.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.IAnnotateUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The per-file state of cloud files: downloading, downloaded or not, and how long a closed file's local copy is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudManagerTest {
    /**
     * One day in milliseconds, 86,400,000; the long factor keeps products such as 4 * DAY in long
     * arithmetic.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void forgetSingletons() {
        ReflectionHelpers.setStaticField(CloudManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
    }

    @Test
    public void aRunningDownloadOutranksALocalCopy() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setEmail("jo@example.com");
        IAnnotateUtils.storeObject(ctx, "user", user);
        // Makes r1 the current remote id, matching the remote id used in the copy's path and in
        // the downloading marks.
        AppPreferences.getInstance(ctx).putString("current_dropbox_id", "r1");
        // The copy's path is made of the external files dir, cloud, the user, the remote id and
        // the cloud path; only a.pdf gets a copy.
        File copy = file(new File(ctx.getExternalFilesDir(null), "cloud/jo@example.com/r1/Docs/a.pdf"));
        CloudManager manager = CloudManager.getInstance(ctx);
        DropboxFile a = new DropboxFile(), b = new DropboxFile();
        a.setCloudPath("/Docs/a.pdf");
        b.setCloudPath("/Docs/b.pdf");
        manager.markDownloading("/Docs/a.pdf", "r1");
        // a is both marked downloading and copied locally, yet gets 2, so the running download
        // wins; b has neither and gets 1.
        manager.updateDownloadStates(0, new ArrayList(Arrays.asList(a, b)), ctx);
        assertEquals(2, a.getDownloadState());
        assertEquals(1, b.getDownloadState());
        // Once a's mark is cleared, the same call finds its local copy, giving 3 and setting the
        // local path.
        manager.clearDownloadState("/Docs/a.pdf", "r1");
        manager.updateDownloadStates(0, new ArrayList(Arrays.asList(a)), ctx);
        assertEquals(3, a.getDownloadState());
        assertEquals(copy.getAbsolutePath(), a.getLocalPath());
    }

    /**
     * Creates the parent directories and an empty file, leaving an existing file as it is.
     */
    static File file(File f) throws Exception {
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    @Test
    public void localCopiesClosedOverThreeDaysAgoAreDeletedAtStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File dir = activity.getExternalFilesDir(null);
        File old = file(new File(dir, "old.pdf")), recent = file(new File(dir, "recent.pdf")), open = file(new File(dir, "open.pdf"));
        HashMap<String, CloudFileState> files = new HashMap<>();
        // Days since closing for old, recent and open: the two files at 4 days are past three, and
        // the one at 2 is not.
        int[] daysClosed = {4, 2, 4};
        for (int i = 0; i < 3; i++) {
            CloudFileState s = new CloudFileState();
            s.setFileId("drive-" + i);
            s.setLocalFilePath(new File[] {old, recent, open}[i].getPath());
            s.setTimeClosedOn(System.currentTimeMillis() - daysClosed[i] * DAY);
            // Records are keyed by local path, the same key markFileOpened is given below.
            files.put(s.getLocalFilePath(), s);
        }
        IAnnotateUtils.storeObject(activity, "Open Cloud Files", files);
        // A separate manager that is not the singleton marks open.pdf as opened before getInstance
        // runs the start-up pruning.
        CloudManager opener = new CloudManager(); // reopened before the app's next start
        opener.context = activity;
        opener.markFileOpened(new CloudFileState(), open.getPath());
        // Building the singleton prunes at start. old.pdf, closed 4 days ago, is deleted;
        // recent.pdf, closed 2 days ago, stays; open.pdf stays because it was reopened.
        CloudManager.getInstance(activity);
        assertFalse(old.exists());
        assertTrue(recent.exists() && open.exists());
        HashMap<String, CloudFileState> kept = (HashMap<String, CloudFileState>) IAnnotateUtils.loadObject(activity, "Open Cloud Files");
        // Two records are left. The reopened one has close time -1 and still holds its stored file
        // id drive-2, not the empty state that was passed in.
        assertEquals(2, kept.size());
        assertEquals(-1L, kept.get(open.getPath()).getTimeClosedOn());
        assertEquals("drive-2", kept.get(open.getPath()).getFileId());
    }

    /** An upload that does not go through (its local copy is gone) is not announced as completed. */
    @Test
    public void failedUploadIsNotAnnouncedAsCompleted() {
        Application app = RuntimeEnvironment.getApplication();
        DropboxManager.getInstance(app);
        CloudFileState state = new CloudFileState();
        state.setCloudType(0);
        state.setRemoteId("dropbox-1");
        state.setCloudFilePath("/Notes.pdf");
        // The local file under the cache dir is never created, so the upload cannot go through.
        state.setLocalFilePath(new File(app.getCacheDir(), "gone.pdf").getPath());
        // Runs the upload service's intent handler directly on this thread with the state as its
        // extra.
        Robolectric.buildIntentService(com.rendavan.iannotate.service.CloudFileUploadService.class,
                new android.content.Intent().putExtra("CloudFileState", state)).create().handleIntent();
        // No broadcast of any kind was sent.
        assertTrue(org.robolectric.Shadows.shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
