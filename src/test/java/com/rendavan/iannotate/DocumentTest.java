/*
 * Tests the documents of a workspace on a phone-sized screen. Each test gets the home screen from
 * Workspaces.home(), creates a workspace and adds documents. It then acts through real views,
 * checking lists, header counts, the viewer and, for rename and the activity feed, the sync
 * server. Helpers come statically from Workspaces. add returns the PdfActivityV2 that opened the
 * new document, which some tests finish before going on. sheet opens a document's action sheet by
 * building the activity the gear asked to start.
 */
package com.rendavan.iannotate;

import static com.rendavan.iannotate.Workspaces.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.host.Servers;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The documents of a workspace: the documents tab, the viewer, the action sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DocumentTest {
    @After
    public void tearDown() throws Exception {
        // Through the static import this is Workspaces.reset, not AppFixture.reset.
        reset();
    }

    /** An added document shows at once with a notice; the tab sorts by name or date and filters by name, keeping the order. */
    @Test
    public void listSortAndFilterDocuments() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Papers");
        add(b, "beta");
        add(b, "Alpha");
        // The header uses the plural for 2. deleteDocument checks the singular form for 1.
        assertEquals("2 documents", text(b, R.id.header_no_of_docs_textview));
        // Only the notice view's presence is checked, not its text.
        assertNotNull(onScreen(R.id.message_text));
        click(b, R.id.sort_imageview);
        onScreen(R.id.sort_by_abc).performClick();
        assertEquals(List.of("Alpha", "beta"), docNames(b));
        // "ET" keeps beta and drops Alpha, so the filter ignores case: "ET" matches the "et" in
        // beta.
        docs(b).searchEditText.setText("ET");
        assertEquals(List.of("beta"), docNames(b));
        // Clearing the filter brings both back in name order, not insertion order, even though
        // beta was added first.
        docs(b).searchEditText.setText("");
        assertEquals(List.of("Alpha", "beta"), docNames(b));
    }

    /** Back on the documents tab after leaving it (the screen paused and resumed), typing still filters by name. */
    @Test
    public void filterAfterLeavingAndComingBack() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Papers");
        add(b, "beta");
        add(b, "Alpha");
        android.app.Instrumentation in = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        in.callActivityOnPause(b);
        in.callActivityOnResume(b);
        // With a condition that is already true, await skips its loop and idles the main looper
        // once, so the work posted by resume runs before typing.
        AppFixture.await(() -> true);
        docs(b).searchEditText.setText("ET");
        assertEquals(List.of("beta"), docNames(b));
    }

    /** Tapping a document opens it in the viewer, showing its pages. */
    @Test
    public void openDocument() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Papers");
        // finish closes the viewer that add opened, so the tap below starts a new viewer.
        add(b, "Report").finish();
        row(b, "Report").performClick();
        PdfActivityV2 v = viewer();
        assertEquals("Report", v.pdfFragment.getDocument().getName());
        // The reader's adapter count is checked against the two pages of the opened document.
        assertEquals(2, v.pdfFragment.readerView.getAdapter().getCount());
    }

    /** The gear opens the action sheet; renaming there renames the document here and on the server. */
    @Test
    public void renameDocumentFromActionSheet() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Papers");
        add(b, "Draft");
        DocumentActionModalActivity m = sheet(b, "Draft");
        assertEquals("Draft", ((TextView) m.findViewById(R.id.document_name_text)).getText().toString());
        TextView title = m.getActionBar().getCustomView().findViewById(R.id.action_bar_title);
        Object bar = org.robolectric.util.ReflectionHelpers.getField(m.getActionBar(), "mContainerView");
        // The bar color is read by reflection from the action bar container's mBackground, which
        // must be a ColorDrawable.
        int barColor = ((android.graphics.drawable.ColorDrawable) org.robolectric.util.ReflectionHelpers.getField(bar, "mBackground")).getColor();
        Screenshots.save(m, "document_sheet.png");
        // The luminance of the bar and of the title text must differ by more than 0.5. For
        // example, white text (1.0) on a bar of 0.3 passes, but 0.6 on 0.3 fails.
        assertTrue(Math.abs(android.graphics.Color.luminance(barColor) - android.graphics.Color.luminance(title.getCurrentTextColor())) > 0.5f);
        for (int id : new int[] {R.id.export_btn, R.id.download_btn, R.id.openin_btn, R.id.rename_btn, R.id.delete_btn})
            assertTrue(shown(m.findViewById(id)));
        // Five actions must show, and share must not.
        assertFalse(shown(m.findViewById(R.id.share_btn)));
        click(m, R.id.rename_btn);
        EditText name = (EditText) m.findViewById(R.id.rename_text);
        name.setText("Final");
        // IME_ACTION_DONE commits the new name, as the keyboard's done key would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppFixture.await(() -> docNames(b).contains("Final"));
        // The first cid's objects on the sync server must contain name=Final, so the rename has to
        // reach the server, not only the list.
        AppFixture.await(() -> !Servers.sync.cids().isEmpty() && Servers.sync.objects(Servers.sync.cids().get(0)).toString().contains("name=Final"));
    }

    /** Each row of the documents tab is as tall as its content, so with three documents more than one shows. */
    @Test
    public void threeDocumentsOnOneScreen() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Papers");
        for (String name : new String[] {"One", "Two", "Three"})
            add(b, name).finish();
        android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) docs(b).getView().findViewById(R.id.document_recyclerview);
        // Waits until three items exist and row 0 has a view holder, so the screenshot and the
        // count below see laid-out rows.
        frames(b, () -> r.getAdapter().getItemCount() == 3 && r.findViewHolderForAdapterPosition(0) != null);
        Screenshots.save(b, "documents_phone.png");
        int shown = 0;
        for (int i = 0; i < 3; i++)
            if (r.findViewHolderForAdapterPosition(i) != null && r.findViewHolderForAdapterPosition(i).itemView.getTop() < r.getHeight())
                shown++;
        assertTrue(shown + " of 3 documents on screen", shown >= 2);
    }

    /** Deleting from the action sheet, once confirmed, removes the document. */
    @Test
    public void deleteDocument() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Papers");
        add(b, "Old");
        add(b, "Keep");
        // The model object is kept so the test can check it is gone from the session, not just
        // from the list.
        Document old = (Document) b.currentSession.getAnnotations().get(0);
        DocumentActionModalActivity m = sheet(b, "Old");
        click(m, R.id.delete_btn);
        ShadowActivity sb = shadowOf(b);
        // The sheet's result is delivered to the browser against the request that sheet() left in
        // the queue with peek.
        sb.receiveResult(sb.getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        // The negative button is pressed, and the wait below still expects the document to be
        // removed.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        AppFixture.await(() -> docNames(b).equals(List.of("Keep")));
        assertFalse(b.currentSession.getAnnotations().contains(old));
        assertEquals("1 document", text(b, R.id.header_no_of_docs_textview));
    }

    /** The document last open is opened again at the next start. */
    @Test
    public void reopenLastDocument() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Papers");
        add(b, "Notes");
        // A fresh SplashActivity acts as the next start. Start.land returns the screen the app
        // lands on, which must be the viewer.
        Activity a = Start.land(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(a instanceof PdfActivityV2);
        PdfActivityV2 v = (PdfActivityV2) a;
        // Waits until the reader exists and shows a page before the document's name is read.
        AppFixture.await(() -> v.pdfFragment.readerView != null && v.pdfFragment.readerView.getDisplayedView() != null);
        assertEquals("Notes", v.pdfFragment.getDocument().getName());
    }

    /** The activity tab of a workspace lists what was done in it; an entry opens its document at the annotation. */
    @Test
    public void activityFeed() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Plans");
        PdfActivityV2 v = add(b, "Plan");
        highlight(v);
        v.finish();
        // Waits until the sync server holds exactly one activity entry for the first cid, so the
        // feed has something to list.
        AppFixture.await(() -> !Servers.sync.cids().isEmpty() && Servers.sync.activity(Servers.sync.cids().get(0)).size() == 1);
        create(b, "Other");
        android.widget.ListView list = drawer(b);
        // With a second workspace created, Plans is picked again from the drawer by its index
        // among the listed names.
        int at = WorkspaceTest.names(list).indexOf("Plans");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        click(b, R.id.header_activities_btn);
        // Tab fragment 1 holds the activity list.
        android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) b.tabsAdapter.getExistingFragment(1).getView().findViewById(R.id.activity_recyclerview);
        frames(b, () -> r.getAdapter().getItemCount() == 1 && r.findViewHolderForAdapterPosition(0) != null);
        android.view.View entry = r.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Plan", ((TextView) entry.findViewById(R.id.document_name_textview)).getText().toString());
        entry.findViewById(R.id.activity_list_item_layout).performClick();
        android.content.Intent open = shadowOf(b.getApplication()).getNextStartedActivity();
        assertEquals(PdfActivityV2.class.getName(), open.getComponent().getClassName());
        // The entry starts the viewer through the application, with extra_annotation_id in the
        // intent.
        assertTrue(open.hasExtra("extra_annotation_id"));
    }

    /** Taps a document's gear and returns the action sheet it opens. */
    static DocumentActionModalActivity sheet(DocumentBrowserActivity b, String name) {
        row(b, name).findViewById(R.id.settings_imageview).performClick();
        // peekNextStartedActivityForResult leaves the request queued, so deleteDocument can later
        // take it with getNextStartedActivityForResult and return the sheet's result to the
        // browser.
        return Robolectric.buildActivity(DocumentActionModalActivity.class, shadowOf(b).peekNextStartedActivityForResult().intent).setup().get();
    }
}
