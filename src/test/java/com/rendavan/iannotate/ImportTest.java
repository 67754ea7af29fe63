/*
 * Robolectric tests for each way a document enters a workspace: a file sent from another app,
 * device storage and its search, and a camera photo. A camera photo used as a background and the
 * document cap that leads to an upgrade offer are covered too. Unqualified helpers such as home,
 * create, send, click and viewer come from the static import of Workspaces, and reset runs after
 * each test. Results are checked on the workspace objects and on the Servers.sync host. scan,
 * importScan, deviceStorage, takePhoto and camera are the shared steps.
 */
package com.rendavan.iannotate;

import static com.rendavan.iannotate.Workspaces.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLooper;

/** Bringing documents in: from another app (PdfPortalActivity, OpenInActivity), from the device, from photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImportTest {
    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones included.
        reset();
    }

    /** A PDF sent by another app is offered for a workspace; "add new" puts it in a new one and opens it. */
    @Test
    public void openSentPdf() throws Exception {
        home();
        OpenInActivity o = send(ViewerFixture.pdf("Lease.pdf", "Page one", "Page two"));
        // The shown name drops the .pdf of Lease.pdf.
        assertEquals("Lease", text(o, R.id.document_name_text));
        // Idling the main looper lets layout finish, so getWidth below returns the laid-out width.
        ShadowLooper.idleMainLooper();
        android.widget.TextView name = (android.widget.TextView) o.findViewById(R.id.document_name_text);
        // Measured with the view's own paint, the name must fit the text area (width minus both
        // paddings), so it is not cut off.
        assertTrue(name.getPaint().measureText("Lease") <= name.getWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight());
        click(o, R.id.add_new_folia);
        PdfActivityV2 v = viewer();
        // listSessions(false).get(0) is taken as the workspace just created, and its single
        // document is the sent PDF.
        DocumentAnnotations s = (DocumentAnnotations) v.getAppInstance().getAppData().containers.listSessions(false).get(0);
        assertEquals("Lease", s.getName());
        assertEquals(1, s.getAnnotationCount());
        // The upload is checked on the sync host: exactly one cid, holding exactly one asset.
        AppFixture.await(() -> Servers.sync.cids().size() == 1 && Servers.sync.assets(Servers.sync.cids().get(0)).size() == 1);
    }

    /** A thumbnail loader interrupted in its queue still hands the queue on to the next one. */
    @Test
    public void interruptedThumbnailLoaderHandsTheQueueOn() throws Exception {
        home();
        java.io.File pdf = ViewerFixture.pdf("Notes.pdf", "Notes");
        OpenInActivity o = send(pdf);
        // Both views belong to the OpenInActivity; only the second carries a tag of 0.
        android.widget.ImageView first = new android.widget.ImageView(o), second = new android.widget.ImageView(o);
        second.setTag(0);
        com.rendavan.iannotate.util.ThreadQueue queue = new com.rendavan.iannotate.util.ThreadQueue();
        com.rendavan.iannotate.util.ThumbnailLoader interrupted = new com.rendavan.iannotate.util.ThumbnailLoader(o, pdf.getPath(), first, null, 0);
        // The loader is interrupted before it is queued, so the queue meets an already interrupted
        // loader first. The test still needs the second loader to run, and the first to leave its
        // view without a drawable.
        interrupted.interrupt();
        queue.execute(interrupted);
        queue.execute(new com.rendavan.iannotate.util.ThumbnailLoader(o, pdf.getPath(), second, null, 0));
        AppFixture.await(() -> second.getDrawable() != null);
        assertTrue(first.getDrawable() == null);
    }

    /** The sent PDF goes into the workspace the user taps. */
    @Test
    public void chooseWorkspaceForSentPdf() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Home");
        DocumentAnnotations work = create(b, "Work");
        OpenInActivity o = send(ViewerFixture.pdf("Memo.pdf", "Memo"));
        ListView list = (ListView) o.findViewById(R.id.workspace_list);
        // The position comes from the activity's own workspaces list, and getView builds the row
        // that is passed as the clicked view.
        int at = o.workspaces.indexOf(work);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        viewer();
        assertEquals(1, work.getAnnotationCount());
        // The document keeps the sent file's name without its extension.
        assertEquals("Memo", ((com.rendavan.annotation.Document) work.getAnnotations().get(0)).getName());
    }

    /** A photo taken from the workspace's photo button becomes a document of the workspace, rendered by the backend. */
    @Test
    public void addPhotoFromCamera() throws Exception {
        DocumentBrowserActivity b = home();
        DocumentAnnotations s = create(b, "Receipts");
        takePhoto(b);
        AppFixture.await(() -> s.getAnnotationCount() == 1);
        assertEquals("photo", ((com.rendavan.annotation.Document) s.getAnnotations().get(0)).getName());
        // After one photo the sync host must record two assets under the workspace's cid, and the
        // document must then have a file.
        AppFixture.await(() -> !Servers.sync.cids().isEmpty() && Servers.sync.assets(Servers.sync.cids().get(0)).size() == 2);
        AppFixture.await(() -> ((com.rendavan.annotation.Document) s.getAnnotations().get(0)).hasFile());
    }

    /** A photo on the device's storage, picked from the add-document button's "my device", joins the workspace
     * and opens as a page showing the photo. */
    @Test
    public void importFromDevice() throws Exception {
        DocumentBrowserActivity b = home();
        DocumentAnnotations s = create(b, "Scans");
        importScan(b, scan());
        AppFixture.await(() -> s.getAnnotationCount() == 1);
        com.rendavan.annotation.Document scan = (com.rendavan.annotation.Document) s.getAnnotations().get(0);
        // Name and mime type are checked in one string: the file Scan.png must give the name Scan
        // and the type image/png.
        assertEquals("Scan image/png", scan.getName() + " " + scan.getMimeType());
        AppFixture.await(scan::hasFile);
        // once imported, the photo is no longer listed as being converted
        ListView files = (ListView) deviceStorage(b).findViewById(R.id.files_listview);
        AppFixture.await(() -> files.getAdapter().getCount() > 0);
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            assertTrue(((com.rendavan.iannotate.model.FileItem) files.getAdapter().getItem(i)).getFileConvertState() != 2);
        row(b, "Scan").performClick();
        android.view.View page = viewer().pdfFragment.readerView.getDisplayedView();
        AppFixture.await(() -> {
            // The centre pixel of the shown page must be the blue of scan's bitmap. Blue must be
            // above 200 and red and green below 60, which leaves room for rendering.
            int c = ViewerFixture.frame(page).getPixel(page.getWidth() / 2, page.getHeight() / 2);
            return android.graphics.Color.blue(c) > 200 && android.graphics.Color.red(c) < 60 && android.graphics.Color.green(c) < 60;
        });
    }

    /** A photo whose entry reaches the server before its upload (as from another device) is rendered once the upload comes. */
    @Test
    public void photoEntryBeforeUpload() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Scans");
        AppFixture.await(() -> Servers.sync.cids().size() == 1);
        String cid = Servers.sync.cids().get(0);
        java.io.File photo = scan();
        // SHA-1 of the photo as lowercase hex. %02x prints a byte unsigned, so -1 becomes ff and
        // every byte gives two digits, 40 in all.
        StringBuilder sha1 = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("SHA-1").digest(java.nio.file.Files.readAllBytes(photo.toPath())))
            sha1.append(String.format("%02x", x));
        // The asset entry is created on the server first, with the photo's checksum and the name
        // Scan, as another device would do; the returned object id is kept.
        Object id = Servers.sync.call(EMAIL, "ao", java.util.Map.of("cid", cid, "payload",
                new java.util.HashMap<>(java.util.Map.of("type", "asset", "anchor", 1, "checksum", sha1.toString(), "name", "Scan")))).get("object");
        importScan(b, photo);
        // The wait ends once some object in the cid names that id as its original, meaning the
        // later upload was linked to the entry made first.
        AppFixture.await(() -> Servers.sync.objects(cid).stream().anyMatch(o -> id.equals(o.get("original"))));
    }

    private static java.io.File scan() throws Exception {
        // A 40 x 30 all-blue bitmap is saved as Scan.png in the external storage root; PNG is
        // lossless, so the quality of 100 is ignored.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.BLUE);
        java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Scan.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(f)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picks the photo in device storage and lets the import run. */
    private static void importScan(DocumentBrowserActivity b, java.io.File photo) throws Exception {
        InternalConnectionsActivity device = deviceStorage(b);
        ListView files = (ListView) device.findViewById(R.id.files_listview);
        AppFixture.await(() -> files.getAdapter().getCount() > 0);
        int at = 0;
        // A linear search for the row whose name matches; the wait before it ensures the list is
        // not empty.
        while (!((com.rendavan.iannotate.model.FileItem) files.getAdapter().getItem(at)).getName().equals(photo.getName()))
            at++;
        // A fresh row view is built from the adapter, and its file_layout is clicked as a user's
        // tap on that row would be.
        files.getAdapter().getView(at, null, files).findViewById(R.id.file_layout).performClick();
        CloudTest.runServices(device);
    }

    /** Searching device storage lists the files found; a tapped one joins the workspace. */
    @Test
    public void searchDevice() throws Exception {
        DocumentBrowserActivity b = home();
        DocumentAnnotations s = create(b, "Trips");
        // renameTo moves the generated PDF into the storage root, and the assertion stops the test
        // if the move fails.
        assertTrue(ViewerFixture.pdf("Beach.pdf", "Sand").renameTo(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Beach.pdf")));
        InternalConnectionsActivity device = deviceStorage(b);
        click(device, R.id.file_search_button);
        ((android.widget.EditText) device.findViewById(R.id.searchFileEdittext)).setText("beach");
        ListView found = (ListView) device.findViewById(R.id.file_search_results);
        AppFixture.await(() -> found.getAdapter().getCount() == 1);
        assertEquals("Beach.pdf", ((com.rendavan.iannotate.model.FileItem) found.getAdapter().getItem(0)).getName());
        found.getAdapter().getView(0, null, found).findViewById(R.id.file_layout).performClick();
        AppFixture.await(() -> s.getAnnotationCount() == 1);
        assertEquals("Beach", ((com.rendavan.annotation.Document) s.getAnnotations().get(0)).getName());
    }

    /** Opens the add-document button's "my device" and its first storage. */
    static InternalConnectionsActivity deviceStorage(DocumentBrowserActivity b) {
        // The grant comes before any storage screen opens.
        org.robolectric.Shadows.shadowOf(b.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        tapAddButton(b, true);
        AddNewFileActivity add = AppFixture.next(AddNewFileActivity.class);
        android.widget.GridView options = (android.widget.GridView) add.findViewById(R.id.cloud_connections_gridView);
        // Option 0 of the add screen's grid is picked once the grid has an adapter with items, and
        // then drive 0 of the next screen.
        AppFixture.await(() -> options.getAdapter() != null && options.getAdapter().getCount() > 0);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        InternalConnectionsActivity device = AppFixture.next(InternalConnectionsActivity.class);
        android.widget.GridView drives = (android.widget.GridView) device.findViewById(R.id.file_system_grid);
        drives.performItemClick(drives.getAdapter().getView(0, null, drives), 0, 0);
        // Idling runs the work posted by the drive click before the caller reads the file list.
        ShadowLooper.idleMainLooper();
        return device;
    }

    /** A photo taken from the workspace settings' "change background" becomes the workspace's background, not a document. */
    @Test
    public void changeBackground() throws Exception {
        DocumentBrowserActivity b = home();
        DocumentAnnotations s = create(b, "Garden");
        click(b, R.id.header_settings_imageview);
        click(b, R.id.popup_ws_change_bg_text);
        camera(b, R.id.settings_camera);
        // The change is seen on the sync host as an object whose printed form contains
        // backgroundImage=1. The count stays 0 because the photo did not become a document.
        AppFixture.await(() -> !Servers.sync.cids().isEmpty() && Servers.sync.objects(Servers.sync.cids().get(0)).toString().contains("backgroundImage=1"));
        assertEquals(0, s.getAnnotationCount());
    }

    /** Taps the photo button, then camera; the camera app writes a picture and returns. */
    static void takePhoto(DocumentBrowserActivity b) throws Exception {
        tapAddButton(b, false);
        camera(b, R.id.add_doc_camera);
    }

    /** Chooses the camera in the open photo popup; the camera app writes a picture and returns. */
    static void camera(DocumentBrowserActivity b, int item) throws Exception {
        org.robolectric.Shadows.shadowOf(b.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The device's media scanner, which Android 15 asks about the camera's output file.
        android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
        media.authority = "media";
        // Registering it under the media authority makes the Media class below answer calls to
        // that authority.
        org.robolectric.Robolectric.buildContentProvider(Media.class).create(media);
        click(b, item);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(b).getNextStartedActivityForResult();
        // The app must start the standard image-capture action.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        // The picture goes where the app's cameraImagePath points, as a camera would write it: a
        // red 40 x 30 JPEG at quality 90.
        try (java.io.OutputStream out = new java.io.FileOutputStream(b.cameraImagePath)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes back with no data intent, so the app has to read the picture from its
        // own path.
        org.robolectric.Shadows.shadowOf(b).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
    }

    /** Plan limit: on the free plan a workspace takes 20 documents; past that the photo button offers the upgrade instead. */
    @Test
    public void documentLimitOffersUpgrade() throws Exception {
        DocumentBrowserActivity b = home();
        DocumentAnnotations s = create(b, "Full");
        // Twenty photos, each awaited before the next, so the count climbs one at a time; n is a
        // final copy of i for the lambda.
        for (int i = 1; i <= 20; i++) {
            takePhoto(b);
            int n = i;
            AppFixture.await(() -> s.getAnnotationCount() == n);
        }
        // The 21st tap must show a dialog titled with the title_import_doc string, and the count
        // must stay at 20.
        tapAddButton(b, false);
        assertEquals(b.getString(R.string.title_import_doc),
                ((android.widget.TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(20, s.getAnnotationCount());
    }

    /**
     * A minimal provider for the media authority. call returns a Bundle whose EXTRA_STREAM is a
     * fixed image Uri, whatever the method. The other operations are empty stubs, and onCreate
     * reports the provider as started.
     */
    public static class Media extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
