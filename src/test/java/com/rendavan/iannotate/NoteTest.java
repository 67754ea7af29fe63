/*
 * Robolectric tests of the sticky note tool on two screen sizes. On a tablet the note is written
 * in a dialog over the viewer, and on a phone in a separate NotesActivity. Both tests place the
 * note with tapWithNoteTool, then call assertStoredNote, which waits for the document to hold
 * exactly one note with the given text. The tablet test also reopens the note through its edit
 * popup, reading the page view's private editActionView and floatingdialog fields by reflection.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.view.ColorWindow;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A sticky note placed with the note tool (109) and written in the editor is stored in the document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteTest {
    @After
    public void stop() {
        AppFixture.reset();
    }

    /** Opens a PDF, picks the note tool and taps the page; returns the viewer. */
    private static PdfActivityV2 tapWithNoteTool() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Notes here"));
        ViewerFixture.last(a.getWindow().getDecorView(), 109).performClick();
        View page = a.pdfFragment.readerView.getDisplayedView();
        // A drag that starts and ends at one point, 300 px into the page, is the tap that places
        // the note.
        ViewerFixture.drag(a.pdfFragment.readerView, 200, page.getTop() + 300, 200, page.getTop() + 300);
        ViewerFixture.idle(500);
        return a;
    }

    private static void assertStoredNote(String text) throws Exception {
        // Saving can still be running when the editor closes, so this waits for the store to be
        // non-empty; the checks that follow then require exactly one note.
        ViewerFixture.waitFor(() -> !ViewerFixture.document.getPagesCopy().isEmpty());
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        Annotation2 note = (Annotation2) stored.get(0);
        assertEquals("note", note.getAnnoType());
        assertEquals(text, note.getContents());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void noteOnATablet() throws Exception {
        PdfActivityV2 a = tapWithNoteTool();
        // On the tablet layout the tap opens a dialog, and ShadowDialog hands back the latest
        // dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textView_pop_up_content)).setText("Check this");
        // The dialog is left with back rather than a button; the store check that follows shows
        // that back keeps the typed text.
        dialog.onBackPressed();
        ViewerFixture.idle(1000);
        assertStoredNote("Check this");
        // A tap on the note opens its edit popup, whose text opens the note in its editor again.
        View page = a.pdfFragment.readerView.getDisplayedView();
        ViewerFixture.drag(a.pdfFragment.readerView, 200, page.getTop() + 300, 200, page.getTop() + 300);
        ViewerFixture.idle(500);
        // editActionView is the page view's popup, shown by the tap on the existing note; its text
        // container must be visible.
        View text = ((View) ReflectionHelpers.getField(page, "editActionView")).findViewById(R.id.text_container);
        assertTrue("the popup shows the note's text", text.isShown());
        text.performClick();
        ViewerFixture.idle(500);
        // A different dialog from the first one shows that tapping the text opened the editor
        // again.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Check this", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textView_pop_up_content)).getText().toString());
        // once the editor closes, a tap on the note opens its popup again
        ShadowDialog.getLatestDialog().onBackPressed();
        ViewerFixture.idle(1000);
        ViewerFixture.drag(a.pdfFragment.readerView, 200, page.getTop() + 300, 200, page.getTop() + 300);
        ViewerFixture.idle(500);
        // The popup is held in the page view's floatingdialog field, and it must be showing after
        // the second tap.
        ColorWindow popup = ReflectionHelpers.getField(page, "floatingdialog");
        assertTrue("the popup shows again", popup != null && popup.isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void noteOnAPhone() throws Exception {
        PdfActivityV2 a = tapWithNoteTool();
        // On the phone layout the tap starts NotesActivity instead of a dialog, and
        // AppFixture.next returns that started activity.
        NotesActivity notes = AppFixture.next(NotesActivity.class);
        ((EditText) notes.findViewById(R.id.content_editText)).setText("Phone note");
        notes.findViewById(R.id.done_textview).performClick();
        // Done finishes the editor; the result it would return is delivered by hand below.
        assertTrue(notes.isFinishing());
        // The system hands the editor's result (request 222) back to the viewer.
        Shadows.shadowOf(a).receiveResult(notes.getIntent(), Activity.RESULT_CANCELED, null);
        ViewerFixture.idle(1000);
        assertStoredNote("Phone note");
    }
}
