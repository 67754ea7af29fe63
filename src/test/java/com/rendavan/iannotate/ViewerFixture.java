package com.rendavan.iannotate;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.model.IADoc;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Signs in, makes a workspace holding a PDF written here, and opens it in PdfActivityV2 as the browser does. */
final class ViewerFixture {
    static Document document;
    static android.app.Activity current;

    static File pdf(String name, String... pages) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (PDDocument d = new PDDocument()) {
            for (String text : pages) {
                PDPage p = new PDPage();
                d.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    cs.newLineAtOffset(72, 700);
                    cs.showText(text);
                    cs.endText();
                }
            }
            d.save(f);
        }
        return f;
    }

    static PdfActivityV2 open(File pdf) throws Exception {
        PdfActivityV2 a = start(pdf);
        waitFor(() -> a.pdfFragment.isDocumentShowing());
        idle(1000);
        return a;
    }

    /** Signs in, imports the PDF into a new workspace and starts the viewer on it, without waiting for the pages. */
    static PdfActivityV2 start(File pdf) throws Exception {
        AppFixture.reset();
        current = null;
        AppFixture.signIn("reader@example.com", "secret1");
        IAnnotateApp app = (IAnnotateApp) RuntimeEnvironment.getApplication();
        DocumentAnnotations s = app.appData.containers.openSession("Work", null);
        IADoc doc = new IADoc();
        doc.setPath(pdf.getPath()); doc.setIdentifier(pdf.getName()); doc.setName(pdf.getName().replace(".pdf", ""));
        doc.setSourceType("openIn"); doc.setMimeType("application/pdf");
        s.importDocument(doc, 1000);
        waitFor(() -> !s.getAnnotations().isEmpty());
        document = (Document) s.getAnnotations().get(0);
        android.content.Intent in = new android.content.Intent(app, PdfActivityV2.class);
        in.putExtra("extra_document_meta", new DocumentMeta(s.document.localId, document.info.record.recordId));
        PdfActivityV2 a = Robolectric.buildActivity(PdfActivityV2.class, in).setup().get();
        current = a;
        idle(500);
        return a;
    }

    /** Runs the looper for ms (real and looper time), drawing a frame every 50 ms as the screen does (animations settle while drawing). */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (android.app.Activity a : new android.app.Activity[] {current})
                if (a != null && a.getWindow().getDecorView().getWidth() > 0) frame(a.getWindow().getDecorView());
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            idle(50);
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** A finger drag over v through the given points (view coordinates), 50 ms a step. */
    static void drag(View v, float... xy) throws InterruptedException {
        long down = SystemClock.uptimeMillis(), t = down;
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, t, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            t += 50;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            frame(v);
        }
    }

    /** Holds a finger on the page at (x, y), as a long press. */
    static void longPress(View v, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(e);
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
        frame(v);
    }

    /** Draws v as the screen shows it (Robolectric runs layout but no drawing pass); overlays fill their state while drawing. */
    static android.graphics.Bitmap frame(View v) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** The colour the screen shows at the middle of v, drawn as the screen draws it. */
    static int shownAt(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return frame(v.getRootView()).getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    /** The last view in v's tree with this id (sub-tools repeat the ids of the main tools). */
    static View last(View v, int id) {
        View found = v.getId() == id ? v : null;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View c = last(((android.view.ViewGroup) v).getChildAt(i), id);
                if (c != null) found = c;
            }
        return found;
    }

    /** The first view of that type in v's tree. */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T c = first(((android.view.ViewGroup) v).getChildAt(i), type);
                if (c != null) return c;
            }
        return null;
    }
}
