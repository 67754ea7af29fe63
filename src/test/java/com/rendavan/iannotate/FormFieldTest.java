/*
 * Robolectric tests that build a form PDF with PDFBox, open it in the viewer and act on it through
 * taps and dialogs. Results are checked by counting dark pixels in the rendered page and by
 * reading the saved PDF back. form writes the fixture. tap turns points measured from the top-left
 * into screen pixels, using the page view's width over the 612-pt letter width, and darkInField
 * uses the same scale to scan one field's box. A second test draws on a three-page document and
 * checks where its marker lands.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import com.rendavan.iannotate.view.RectEditText;
import java.io.File;
import java.util.Arrays;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Form fields on a page and annotation markers, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FormFieldTest {
    @After
    public void stop() {
        // Runs after every test, failed ones included.
        AppFixture.reset();
    }

    /** A letter page with a text field "name" (top 162 pt) and a combo box "color" (top 262 pt), 200 x 30 pt at x 72. */
    private static File form() throws Exception {
        File f = ViewerFixture.pdf("Form.pdf", "Order form");
        // The document is parsed from an in-memory copy of the bytes, so it is not reading from f
        // while save overwrites f below.
        try (PDDocument d = Loader.loadPDF(java.nio.file.Files.readAllBytes(f.toPath()))) {
            PDAcroForm form = new PDAcroForm(d);
            d.getDocumentCatalog().setAcroForm(form);
            PDResources dr = new PDResources();
            // The font is registered under Helv, the name the default appearance string refers to;
            // that string sets 12-pt Helv in black (0 g).
            dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(dr);
            form.setDefaultAppearance("/Helv 12 Tf 0 g");
            PDComboBox color = new PDComboBox(form);
            color.setOptions(Arrays.asList("Red", "Green", "Blue"));
            // Index 0 becomes the text field "name" and index 1 the combo box "color"; the loop
            // shares the placement code.
            PDTerminalField[] fields = {new PDTextField(form), color};
            for (int i = 0; i < fields.length; i++) {
                fields[i].setPartialName(i == 0 ? "name" : "color");
                PDAnnotationWidget w = fields[i].getWidgets().get(0);
                // PDF y runs up from the bottom. i = 0 gives a box from y 600 to 630 and i = 1 one
                // from 500 to 530, so on a 792-pt letter page their tops sit 162 and 262 pt from
                // the top.
                w.setRectangle(new PDRectangle(72, 600 - 100 * i, 200, 30));
                w.setPage(d.getPage(0));
                // Each widget is tied to page 0 and listed in that page's annotations, and its
                // field joins the form's field list, through which getField finds it after saving.
                d.getPage(0).getAnnotations().add(w);
                form.getFields().add(fields[i]);
            }
            d.save(f);
        }
        return f;
    }

    /** Taps the shown page at (x, y) PDF points from its top-left corner. */
    private static View tap(PdfActivityV2 a, float x, float y) throws Exception {
        View page = a.pdfFragment.readerView.getDisplayedView();
        // The scale is pixels per point: on a 1224-px-wide page s is 2, so the point (150, 177)
        // maps to left + 300, top + 354.
        float s = page.getWidth() / 612f;
        x = page.getLeft() + x * s;
        y = page.getTop() + y * s;
        // A drag that starts and ends at the same point acts as a tap.
        ViewerFixture.drag(a.pdfFragment.readerView, x, y, x, y);
        ViewerFixture.idle(1000);
        return page;
    }

    /** Dark pixels the shown page draws in the field whose top is at top PDF points. */
    private static int darkInField(PdfActivityV2 a, float top) {
        View page = a.pdfFragment.readerView.getDisplayedView();
        float s = page.getWidth() / 612f;
        android.graphics.Bitmap b = ViewerFixture.frame(page);
        int n = 0;
        // The x range covers the field's 200-pt width starting at 72 pt, and the y range its 30-pt
        // height, both scaled to pixels.
        for (int x = (int) (72 * s); x < 272 * s; x++)
            for (int y = (int) (top * s); y < (top + 30) * s; y++)
                if ((b.getPixel(x, y) & 0xff) < 100) n++;
        return n;
    }

    @Test
    public void fillTextAndChoiceFields() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(form());
        // The field starts empty, so the later count can only come from the new value.
        assertEquals(0, darkInField(a, 162));
        // 177 is 15 pt below the field's top of 162, the middle of the text field; the tap must
        // open an editor, found as the first RectEditText inside the page.
        RectEditText editor = ViewerFixture.first(tap(a, 150, 177), RectEditText.class);
        assertEquals(View.VISIBLE, editor.getVisibility());
        editor.setText("Ada Lovelace");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ViewerFixture.idle(500);
        assertEquals(View.GONE, editor.getVisibility());
        assertTrue("the page shows the new value", darkInField(a, 162) > 50);

        // 277 is the middle of the combo box whose top is 262; there a list dialog with the three
        // options is expected instead of an editor.
        tap(a, 150, 277);
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals(3, choices.getCount());
        // Position 1 is "Green", the second of the options set in form.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ViewerFixture.idle(1000);
        assertTrue("the page shows the choice", darkInField(a, 262) > 50);

        File out = new File(a.getCacheDir(), "filled.pdf");
        // The values are saved through the viewer's core and read back with PDFBox, so the check
        // covers the file as well as the screen.
        a.pdfFragment.core.savePdfAt(out.getPath());
        try (PDDocument d = Loader.loadPDF(out)) {
            PDAcroForm form = d.getDocumentCatalog().getAcroForm();
            assertEquals("Ada Lovelace", form.getField("name").getValueAsString());
            assertArrayEquals(new String[] {"Green"}, ((PDComboBox) form.getField("color")).getValue().toArray());
        }
    }

    /** An annotation made on page 1 of 3 puts a marker in the top third of the strip along the pages. */
    @Test
    public void markersAlongThePage() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "One", "Two", "Three"));
        ViewerFixture.last(a.getWindow().getDecorView(), 103).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, 100, 400, 150, 450, 200, 500, 250, 550, 300, 600);
        ViewerFixture.last(a.getWindow().getDecorView(), 2000).performClick();
        ViewerFixture.idle(1500);
        android.view.ViewGroup marks = a.findViewById(com.rendavan.android.iannotate.R.id.annotationsLandmarkView);
        assertEquals(1, marks.getChildCount());
        int top = marks.getChildAt(0).getTop();
        // The top must be above 0 and below height / 3: on a 900-px strip a marker at 0 or at 300
        // fails, while one at 120 passes.
        assertTrue("marker " + top + " within the first of three pages", top > 0 && top < marks.getHeight() / 3);
        // The marker is drawn above the page: hiding it changes what the screen shows there.
        int shown = ViewerFixture.shownAt(marks.getChildAt(0));
        marks.getChildAt(0).setVisibility(View.INVISIBLE);
        assertNotEquals("the marker shows above the page", shown, ViewerFixture.shownAt(marks.getChildAt(0)));
    }
}
