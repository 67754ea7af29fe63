package com.rendavan.iannotate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.fragment.DocumentBrowserFragment;
import android.widget.ListView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps shared by the workspace, document, import and sync tests. */
final class Workspaces {
    static final String EMAIL = "ann@example.com", PASSWORD = "secret12";

    /** Signs in from the start and returns the workspace screen. */
    static DocumentBrowserActivity home() throws Exception {
        return (DocumentBrowserActivity) AppFixture.signIn(EMAIL, PASSWORD);
    }

    /** Lets time pass while the screen draws frames, as a display would (drawer slides need them), until the condition holds. */
    static void frames(Activity a, BooleanSupplier until) {
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        AppFixture.await(() -> {
            a.getWindow().getDecorView().draw(new Canvas(b));
            return until.getAsBoolean();
        });
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the workspace drawer from the header and returns its (loaded) list fragment. */
    static ListView drawer(DocumentBrowserActivity b) {
        // A signed-in start opens the drawer itself.
        if (!b.drawerLayout.isDrawerOpen(b.sessionDrawer)) {
            click(b, R.id.header_back_imageview);
        }
        frames(b, () -> b.sessionBrowser != null && b.sessionBrowser.getView() != null
                && list(b).getCount() == b.getAppInstance().getAppData().containers.listSessions(false).size());
        return list(b);
    }

    static ListView list(DocumentBrowserActivity b) {
        return (ListView) b.sessionBrowser.getView().findViewById(R.id.session_list_view);
    }

    static AlertDialog dialog() {
        AlertDialog d = null;
        for (android.app.Dialog x : ShadowDialog.getShownDialogs())
            if (x instanceof AlertDialog && x.isShowing())
                d = (AlertDialog) x;
        return d;
    }

    /** Types into the latest dialog's text field (if any) and presses one of its buttons. */
    static void answer(String text, int button) {
        ShadowLooper.idleMainLooper();
        AlertDialog d = dialog();
        if (text != null)
            ((EditText) d.findViewById(R.id.session_name_edit_text)).setText(text);
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Creates a workspace from the drawer's button and waits until the screen shows it. */
    static DocumentAnnotations create(DocumentBrowserActivity b, String name) {
        drawer(b);
        click(b, R.id.create_session_btn);
        answer(name, DialogInterface.BUTTON_POSITIVE);
        AppFixture.await(() -> b.currentSession != null && name.equals(b.currentSession.getName()));
        return b.currentSession;
    }

    /** Another app sends the file (VIEW); the user allows storage access; the app shows where to put it. */
    static OpenInActivity send(File f) {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(PdfPortalActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup();
        return AppFixture.next(OpenInActivity.class);
    }

    /** The viewer the app opens next, once it shows a page. */
    static PdfActivityV2 viewer() {
        PdfActivityV2 v = AppFixture.next(PdfActivityV2.class);
        AppFixture.await(() -> v.pdfFragment != null && v.pdfFragment.readerView != null && v.pdfFragment.readerView.getDisplayedView() != null);
        return v;
    }

    /** Puts a PDF into the open workspace from another app, as a user does; returns the viewer that opens it. */
    static PdfActivityV2 add(DocumentBrowserActivity b, String name) throws Exception {
        OpenInActivity o = send(ViewerFixture.pdf(name + ".pdf", name + " page 1", name + " page 2"));
        ListView l = (ListView) o.findViewById(R.id.workspace_list);
        int at = o.workspaces.indexOf(b.currentSession);
        l.performItemClick(l.getAdapter().getView(at, null, l), at, at);
        return viewer();
    }

    /** Highlights the first line of page 1 with the viewer's highlight tool. */
    static void highlight(PdfActivityV2 v) throws Exception {
        ViewerFixture.last(v.getWindow().getDecorView(), 105).performClick();
        float y = 98 + v.pdfFragment.readerView.getDisplayedView().getTop();
        ViewerFixture.drag(v.pdfFragment.readerView, 90, y, 150, y, 200, y, 250, y, 310, y);
        ViewerFixture.last(v.getWindow().getDecorView(), 2000).performClick();
    }

    static DocumentBrowserFragment docs(DocumentBrowserActivity b) {
        return (DocumentBrowserFragment) b.tabsAdapter.getExistingFragment(0);
    }

    /** The names in the documents tab, in the order shown. */
    static java.util.List<String> docNames(DocumentBrowserActivity b) {
        java.util.List<String> n = new java.util.ArrayList<>();
        for (Object d : docs(b).documents)
            n.add(((Document) d).getName());
        return n;
    }

    /** The row of the documents tab showing the named document. */
    static View row(DocumentBrowserActivity b, String name) {
        android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) docs(b).getView().findViewById(R.id.document_recyclerview);
        r.scrollToPosition(docNames(b).indexOf(name));
        frames(b, () -> r.findViewHolderForAdapterPosition(docNames(b).indexOf(name)) != null);
        return r.findViewHolderForAdapterPosition(docNames(b).indexOf(name)).itemView;
    }

    /** A view with this id in any window on screen (popups included), or null. */
    static View onScreen(int id) throws Exception {
        java.lang.reflect.Field f = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        f.setAccessible(true);
        View found = null;
        for (View root : (java.util.List<View>) f.get(android.view.WindowManagerGlobal.getInstance()))
            if (root.findViewById(id) != null && root.isAttachedToWindow())
                found = root.findViewById(id);
        return found;
    }

    /** Taps the document (left) or photo (bottom) part of the workspace's add button. */
    static void tapAddButton(DocumentBrowserActivity b, boolean document) {
        View v = b.findViewById(R.id.add_file_root_layout);
        float w = v.getWidth(), x = document ? w * 0.15f : w / 2, y = document ? w / 2 : w * 0.9f;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Also forgets the bus subscribers of this test's screens, which stay alive after it. */
    static void reset() throws Exception {
        forgetScreens();
        AppFixture.reset();
    }

    static void forgetScreens() throws Exception {
        for (String f : new String[] {"handlersByType", "producersByType"}) {
            java.lang.reflect.Field m = com.squareup.otto.Bus.class.getDeclaredField(f);
            m.setAccessible(true);
            ((java.util.Map<?, ?>) m.get(com.rendavan.iannotate.eventbus.BusProvider.getBus())).clear();
        }
    }

    static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
