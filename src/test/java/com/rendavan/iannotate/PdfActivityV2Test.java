/*
 * Robolectric tests that open generated PDFs in PdfActivityV2 and drive it through the views a
 * user touches: scrolling, the text markup and shape tools, ink with undo and redo, search,
 * selecting text to copy or speak it, a password-protected file, and the escape key. Tools are
 * picked by view id with ViewerFixture.last, and stored annotations are read from
 * ViewerFixture.document after the done control (2000). darkPixels judges whether a page was
 * rendered, and annotate wraps the open, pick, drag and done steps for the markup tests.
 * selectFirstWordAnd reaches the text menu and passwordDialog reaches the password prompt.
 * AppFixture.reset clears the shared fixture state after each test.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.host.Servers;
import java.io.File;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The viewer's jobs, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PdfActivityV2Test {
    @After
    public void stop() {
        AppFixture.reset();
    }

    /**
     * Draws the view into a bitmap and counts pixels whose lowest byte, blue in ARGB, is below
     * 100, as a rough count of dark text on a light page.
     */
    private static int darkPixels(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        // Samples every second pixel of every second row, a quarter of the bitmap; the tests treat
        // a count over 50 as a drawn page.
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if ((b.getPixel(x, y) & 0xff) < 100) n++;
        return n;
    }

    @Test
    public void pagesRenderAndScroll() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Hello world page 1", "Second page"));
        // A ten-point upward drag from y 1000 to y 100, 900 px in all, scrolls on to the second
        // page.
        ViewerFixture.drag(a.pdfFragment.readerView, 300, 1000, 300, 900, 300, 800, 300, 700, 300, 600, 300, 500, 300, 400, 300, 300, 300, 200, 300, 100);
        ViewerFixture.idle(1000);
        // Index 1 is the second page, which matches the "2" shown in the page number.
        assertEquals(1, a.pdfFragment.readerView.getDisplayedViewIndex());
        assertTrue("page 2 drawn", darkPixels(a.pdfFragment.readerView.getDisplayedView()) > 50);
        assertEquals("2", ((TextView) a.findViewById(R.id.page_number_text)).getText().toString());
    }

    /** Taps the tools in turn (the last view with each id), drags over the page, taps done; returns the stored types. */
    private static String annotate(int[] tools, float... xy) throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Hello world page 1"));
        for (int id : tools)
            ViewerFixture.last(a.getWindow().getDecorView(), id).performClick();
        View page = a.pdfFragment.readerView.getDisplayedView();
        // Clones first because varargs called with an array pass that same array, so adding the
        // page top would otherwise change OVER_TEXT or STROKE for later tests.
        xy = xy.clone();
        // Odd indexes hold the y values, and each is shifted by the page top; with the page at top
        // 40, for example, OVER_TEXT's y 98 becomes 138.
        for (int i = 1; i < xy.length; i += 2)
            xy[i] += page.getTop();
        // A frame taken before drawing lets the check below confirm that the page image changed.
        Bitmap before = ViewerFixture.frame(page);
        ViewerFixture.drag(a.pdfFragment.readerView, xy);
        ViewerFixture.last(a.getWindow().getDecorView(), 2000).performClick();
        ViewerFixture.idle(1500);
        assertFalse("the page shows it", before.sameAs(ViewerFixture.frame(page)));
        StringBuilder types = new StringBuilder();
        // Types are joined with no separator, so one stored annotation gives exactly its type name
        // and two give a run-on string that fails the equality check.
        for (Object o : ViewerFixture.document.getPagesCopy())
            types.append(((Annotation2) o).getAnnoType());
        return types.toString();
    }

    /**
     * A horizontal drag at y 98 within the page from x 90 to 310, used by the text markup tools.
     */
    private static final float[] OVER_TEXT = {90, 98, 150, 98, 200, 98, 250, 98, 310, 98};
    /**
     * A diagonal from (100, 400) to (300, 600); annotate shifts it by the page top, while the
     * other tests pass it to the reader view as it is.
     */
    private static final float[] STROKE = {100, 400, 150, 450, 200, 500, 250, 550, 300, 600};

    @Test
    public void highlight() throws Exception {
        // Tool 105 alone stores a highlight; adding 107 or 106 after it turns the same drag into
        // an underline or a strikeout.
        assertEquals("highlight", annotate(new int[] {105}, OVER_TEXT));
    }

    @Test
    public void underline() throws Exception {
        assertEquals("underline", annotate(new int[] {105, 107}, OVER_TEXT));
    }

    @Test
    public void strikeout() throws Exception {
        assertEquals("strikeout", annotate(new int[] {105, 106}, OVER_TEXT));
    }

    @Test
    public void arrowRectangleEllipse() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Shapes"));
        View root = a.getWindow().getDecorView();
        // Tools 110, 111 and 112 are picked in turn, each with its own drag, and the stored order
        // must follow the drawing order.
        ViewerFixture.last(root, 110).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, STROKE);
        ViewerFixture.last(root, 111).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, 100, 700, 150, 720, 200, 750, 250, 770, 300, 800);
        ViewerFixture.last(root, 112).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, 400, 300, 450, 350, 500, 400, 550, 450, 600, 500);
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        StringBuilder types = new StringBuilder();
        for (Object o : ViewerFixture.document.getPagesCopy())
            types.append(((Annotation2) o).getAnnoType()).append(' ');
        // Each type is followed by a space, so the expected string ends with one; arrow, square
        // and circle are the stored names of the three shapes.
        assertEquals("arrow square circle ", types.toString());
    }

    /** On a phone the tool bar shows every tool on screen, and the page number above the bar. */
    @Test
    public void phoneToolBarShowsEveryTool() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Tools"));
        View root = a.getWindow().getDecorView(), number = a.findViewById(R.id.page_number_text);
        int[] at = new int[2];
        // Each of five tools must lie fully within the window's width; at keeps the position of
        // the last tool checked (110).
        for (int id : new int[] {103, 105, 108, 109, 110}) {
            View tool = ViewerFixture.last(root, id);
            tool.getLocationInWindow(at);
            assertTrue("tool " + id + " on screen", at[0] >= 0 && at[0] + tool.getWidth() <= root.getWidth());
        }
        // The y of tool 110 stands for the bar's top, and the page number must end above it.
        int barTop = at[1];
        number.getLocationInWindow(at);
        // The number's bottom padding is subtracted, so empty padding may overlap the bar but the
        // text itself may not.
        assertTrue("page number above the bar", at[1] + number.getHeight() - number.getPaddingBottom() <= barTop);
        // Saves an image of the viewer under this name; it makes no assertion.
        Screenshots.save(a, "viewer_tool_bar.png");
    }

    @Test
    public void inkIsDrawnAndStored() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Ink here"));
        // Uses findViewById here rather than ViewerFixture.last, and saves an image of the ink
        // menu before drawing.
        a.findViewById(103).performClick();
        ViewerFixture.idle(500);
        Screenshots.save(a, "viewer_ink_menu.png");
        ViewerFixture.drag(a.pdfFragment.readerView, 100, 400, 150, 450, 200, 500, 250, 550, 300, 600);
        a.findViewById(2000).performClick();
        ViewerFixture.idle(2000);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        assertEquals("ink", ((Annotation2) stored.get(0)).getAnnoType());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void searchInTheTabletDrawer() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Alpha", "Beta word", "Gamma word"));
        // The search utility button opens the left drawer (see escapeClosesTheSearchPanel), and
        // the search button inside it brings up the query field.
        a.findViewById(R.id.search_util_button).performClick();
        a.findViewById(R.id.search_image_button).performClick();
        ViewerFixture.idle(300);
        EditText query = a.findViewById(R.id.search_edit_text_view);
        query.setText("word");
        // Acts like the keyboard's search key.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two results, because "word" is on pages 2 and 3 and not on page 1.
        AppFixture.await(() -> ((ListView) a.findViewById(R.id.search_results_listview)).getAdapter().getCount() == 2);
        ListView results = a.findViewById(R.id.search_results_listview);
        // Taps the second result, which must move the viewer to index 2, the third page.
        results.performItemClick(results.getChildAt(1), 1, 1);
        ViewerFixture.idle(1000);
        assertEquals(2, a.pdfFragment.readerView.getDisplayedViewIndex());
        // A query with no match must empty the list and show the not-found message.
        query.setText("absent");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppFixture.await(() -> ((ListView) a.findViewById(R.id.search_results_listview)).getAdapter().getCount() == 0);
        assertEquals(a.getString(R.string.match_not_found), ((TextView) a.findViewById(R.id.searchResults_textview)).getText().toString());
    }

    /** Long-presses the first word and taps an item of the context menu that pops up. */
    private static PdfActivityV2 selectFirstWordAnd(int item) throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Hello world page 1"));
        View page = a.pdfFragment.readerView.getDisplayedView();
        // Long-presses at x 120, 10.5% of the way down the page, where the first word is expected
        // to be.
        ViewerFixture.longPress(a.pdfFragment.readerView, 120, page.getTop() + page.getHeight() * 0.105f);
        // The menu is the page view's private floatingdialog; its contentView is read by
        // reflection so the item can be tapped directly.
        Object menu = ReflectionHelpers.getField(a.pdfFragment.readerView.getDisplayedView(), "floatingdialog");
        ((View) ReflectionHelpers.getField(menu, "contentView")).findViewById(item).performClick();
        ViewerFixture.idle(500);
        return a;
    }

    @Test
    public void copySelectedText() throws Exception {
        PdfActivityV2 a = selectFirstWordAnd(R.id.copy_text);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip may carry surrounding whitespace, hence the trim.
        assertEquals("Hello", clip.getPrimaryClip().getItemAt(0).getText().toString().trim());
    }

    @Test
    public void readSelectedTextAloud() throws Exception {
        PdfActivityV2 a = selectFirstWordAnd(R.id.speak_text);
        ViewerFixture.idle(1000);
        // The speech engine reports that it is ready, as the system does.
        Shadows.shadowOf(a.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The shadow records the last text handed to the engine to speak.
        assertEquals("Hello", Shadows.shadowOf(a.textToSpeech).getLastSpokenText().trim());
    }

    private static AlertDialog passwordDialog() {
        // A one-slot array lets the lambda pass the dialog out, since a lambda can only capture
        // effectively final locals.
        AlertDialog[] shown = new AlertDialog[1];
        AppFixture.await(() -> {
            // Keeps the last shown AlertDialog that is still showing, skipping dismissed ones, and
            // ends the wait once one is found.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing()) shown[0] = (AlertDialog) d;
            return shown[0] != null;
        });
        return shown[0];
    }

    @Test
    public void passwordProtectedPdf() throws Exception {
        // Writes a plain PDF, then uses PDFBox to save a copy named Locked.pdf beside it,
        // protected with an owner password and a user password (the second string), so the viewer
        // cannot open it without the user password.
        File pdf = new File(ViewerFixture.pdf("Plain.pdf", "Secret page").getParentFile(), "Locked.pdf");
        try (PDDocument d = Loader.loadPDF(new File(pdf.getParentFile(), "Plain.pdf"))) {
            d.protect(new StandardProtectionPolicy("owner", "open sesame", new AccessPermission()));
            d.save(pdf);
        }
        // start opens the file as given, so the viewer must ask for the password.
        PdfActivityV2 a = ViewerFixture.start(pdf);
        // The wrong password comes first; it must show the incorrect-password toast and leave a
        // prompt showing, which passwordDialog waits for on the second pass.
        for (String pw : new String[] {"wrong", "open sesame"}) {
            AlertDialog dialog = passwordDialog();
            ViewerFixture.first(dialog.getWindow().getDecorView(), EditText.class).setText(pw);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ViewerFixture.idle(500);
            if (pw.equals("wrong"))
                assertEquals(a.getString(R.string.incorrect_password_toast), ShadowToast.getTextOfLatestToast());
        }
        // After the right password the document must show and its page must draw text.
        ViewerFixture.waitFor(() -> a.pdfFragment.isDocumentShowing());
        assertTrue(darkPixels(a.pdfFragment.readerView.getDisplayedView()) > 50);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void escapeClosesTheSearchPanel() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Keys"));
        a.findViewById(R.id.search_util_button).performClick();
        ViewerFixture.idle(300);
        // Opening the search panel opens the left drawer.
        assertTrue(a.drawerLayout.isDrawerOpen(a.leftDrawer));
        // Only a key-down for escape is sent, with no matching key-up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        ViewerFixture.idle(500);
        assertFalse(a.drawerLayout.isDrawerOpen(a.leftDrawer));
    }

    @Test
    public void undoAndRedoInk() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Ink here"));
        View root = a.getWindow().getDecorView();
        ViewerFixture.last(root, 103).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, STROKE);
        ViewerFixture.drag(a.pdfFragment.readerView, 400, 300, 450, 350, 500, 400, 550, 450, 600, 500);
        // Two taps on 1001 undo both strokes and one tap on 1002 redoes one, so exactly one path
        // is stored.
        ViewerFixture.last(root, 1001).performClick();
        ViewerFixture.last(root, 1001).performClick();
        ViewerFixture.last(root, 1002).performClick();
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        assertEquals(1, ((Annotation2) stored.get(0)).getPaths().size());
    }

    /** A highlight being drawn can be undone; Done then stores nothing. */
    @Test
    public void undoHighlight() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Mark here"));
        View root = a.getWindow().getDecorView();
        ViewerFixture.last(root, 105).performClick();
        // The same y 98 line as OVER_TEXT, shifted by the page top by hand.
        float y = 98 + a.pdfFragment.readerView.getDisplayedView().getTop();
        ViewerFixture.drag(a.pdfFragment.readerView, 90, y, 150, y, 200, y, 250, y, 310, y);
        ViewerFixture.idle(500);
        // Undo must already be enabled while the highlight is still being drawn.
        assertTrue(ViewerFixture.last(root, 1001).isEnabled());
        ViewerFixture.last(root, 1001).performClick();
        ViewerFixture.frame(a.pdfFragment.readerView.getDisplayedView());
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        // Nothing is stored, so the undone highlight was dropped rather than saved by Done.
        assertEquals(0, ViewerFixture.document.getPagesCopy().size());
    }
}
