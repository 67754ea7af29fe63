// Stand-in for the native renderer (libmupdf), which cannot load on the JVM: a Robolectric shadow of
// MuPDFCore's native methods over PDFBox, registered with shadows= in robolectric.properties.
// MuPDFCore itself is unchanged. Coordinates are PDF points with a top-left origin, as the app uses.
package com.rendavan.iannotate.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationStrikeout;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationUnderline;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MuPDFCore.class)
public class ShadowMuPDFCore {
    @RealObject MuPDFCore real;
    private PDDocument doc;
    private byte[] bytes;
    private String path;
    private boolean needsPassword, dirty;
    private int page;
    private static long cookies;

    private long open(byte[] data) {
        bytes = data;
        try {
            doc = Loader.loadPDF(data);
            return 1;
        } catch (InvalidPasswordException e) {
            needsPassword = true;
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Only PDFs open here, through PDFBox; MuPDF also opens formats such as XPS, CBZ and EPUB,
     * which give 0 in this stub. A PDF that needs a password still gives 1, but with no document
     * until authenticatePasswordInternal succeeds.
     */
    @Implementation protected long openFile(String filename) {
        path = filename;
        try {
            return open(Files.readAllBytes(new File(filename).toPath()));
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation protected long openBuffer(String magic) {
        return open((byte[]) ReflectionHelpers.getField(real, "fileBuffer"));
    }

    /**
     * Always "PDF" in this stub, whatever was opened, while MuPDF reports the opened document's
     * actual format.
     */
    @Implementation protected String fileFormatInternal() { return "PDF"; }
    @Implementation protected boolean isUnencryptedPDFInternal() { return doc != null && !doc.isEncrypted(); }
    /**
     * Fixed at false in this stub, so no document script ever runs; MuPDF reports JavaScript
     * support when it is built with it.
     */
    @Implementation protected boolean javascriptSupported() { return false; }
    @Implementation protected int countPagesInternal() { return doc == null ? 1 : doc.getNumberOfPages(); }

    @Implementation protected void gotoPageInternal(int p) {
        page = doc == null ? 0 : Math.max(0, Math.min(p, doc.getNumberOfPages() - 1));
    }

    private PDPage page(int p) {
        return doc.getPage(Math.max(0, Math.min(p, doc.getNumberOfPages() - 1)));
    }

    private PDRectangle box(int p) { return page(p).getCropBox(); }

    private boolean turned(int p) { return page(p).getRotation() % 180 != 0; }

    @Implementation protected float getPageWidth() { return turned(page) ? box(page).getHeight() : box(page).getWidth(); }
    @Implementation protected float getPageHeight() { return turned(page) ? box(page).getWidth() : box(page).getHeight(); }

    /**
     * The cookie is ignored, so a render cannot be stopped midway as MuPDF's cookie allows, and
     * the result is always 1; the patch is always drawn whole at the requested scale.
     */
    @Implementation protected int drawPage(Bitmap bm, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookie) {
        render(bm, page, pageW, pageH, patchX, patchY, patchW, patchH);
        return 1;
    }

    @Implementation protected void updatePageInternal(Bitmap bm, int p, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookie) {
        render(bm, p, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    private void render(Bitmap bm, int p, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        if (doc == null || patchW <= 0 || patchH <= 0)
            return;
        int w = Math.min(patchW, bm.getWidth()), h = Math.min(patchH, bm.getHeight());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, w, h);
        g.translate(-patchX, -patchY);
        try {
            new PDFRenderer(doc).renderPageToGraphics(doc.getPages().indexOf(page(p)), g,
                    pageW / getPageWidthOf(p), pageH / getPageHeightOf(p));
        } catch (IOException e) {
            // leaves the patch white
        }
        g.dispose();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        bm.setPixels(px, 0, w, 0, 0, w, h);
    }

    private float getPageWidthOf(int p) { return turned(p) ? box(p).getHeight() : box(p).getWidth(); }
    private float getPageHeightOf(int p) { return turned(p) ? box(p).getWidth() : box(p).getHeight(); }

    /** The page's text as lines of positioned characters, words split by ' ' characters. */
    private List<List<TextChar>> lines() {
        List<List<TextChar>> lines = new ArrayList<>();
        if (doc == null)
            return lines;
        float top = box(page).getUpperRightY();
        try {
            PDFTextStripper s = new PDFTextStripper() {
                List<TextChar> line = new ArrayList<>();

                @Override protected void writeString(String text, List<TextPosition> ps) {
                    for (TextPosition t : ps) {
                        float x = t.getXDirAdj(), y = t.getYDirAdj();
                        for (char c : t.getUnicode().toCharArray())
                            line.add(new TextChar(x, y - t.getHeightDir(), x + t.getWidthDirAdj(), y, c));
                    }
                }

                @Override protected void writeWordSeparator() {
                    if (!line.isEmpty()) {
                        TextChar l = line.get(line.size() - 1);
                        line.add(new TextChar(l.right, l.top, l.right, l.bottom, ' '));
                    }
                }

                @Override protected void writeLineSeparator() {
                    if (!line.isEmpty())
                        lines.add(line);
                    line = new ArrayList<>();
                }

                @Override protected void endPage(PDPage pg) throws IOException {
                    writeLineSeparator();
                    super.endPage(pg);
                }
            };
            s.setSortByPosition(true);
            s.setStartPage(page + 1);
            s.setEndPage(page + 1);
            s.getText(doc);
        } catch (IOException e) {
            // no text
        }
        return lines;
    }

    @Implementation protected RectF[] searchPage(String text) {
        List<RectF> found = new ArrayList<>();
        String needle = text.toLowerCase();
        for (List<TextChar> line : lines()) {
            StringBuilder sb = new StringBuilder();
            for (TextChar c : line)
                sb.append(Character.toLowerCase(c.c));
            for (int i = sb.indexOf(needle); i >= 0 && !needle.isEmpty(); i = sb.indexOf(needle, i + 1)) {
                RectF r = new RectF(line.get(i));
                for (int k = i + 1; k < i + needle.length(); k++)
                    r.union(line.get(k));
                found.add(r);
            }
        }
        return found.toArray(new RectF[0]);
    }

    /**
     * MuPDF groups page text into several blocks of lines made of spans; this stub returns one
     * block, with each line as a single span of characters taken from PDFBox's position-sorted
     * extraction.
     */
    @Implementation protected TextChar[][][][] text() {
        List<List<TextChar>> lines = lines();
        TextChar[][][][] block = new TextChar[1][lines.size()][1][];
        for (int i = 0; i < lines.size(); i++)
            block[0][i][0] = lines.get(i).toArray(new TextChar[0]);
        return block;
    }

    @Implementation protected byte[] textAsHtml(int mode) {
        StringBuilder sb = new StringBuilder("<html><body>");
        for (List<TextChar> line : lines()) {
            sb.append("<p>");
            for (TextChar c : line)
                sb.append(c.c == '<' ? "&lt;" : c.c == '&' ? "&amp;" : String.valueOf(c.c));
            sb.append("</p>");
        }
        return sb.append("</body></html>").toString().getBytes();
    }

    private float[] pdf(PointF p) {
        PDRectangle b = box(page);
        return new float[] {b.getLowerLeftX() + p.x, b.getUpperRightY() - p.y};
    }

    private PDRectangle rect(PointF[] points) {
        float l = Float.MAX_VALUE, b = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE;
        for (PointF p : points) {
            float[] q = pdf(p);
            l = Math.min(l, q[0]); r = Math.max(r, q[0]); b = Math.min(b, q[1]); t = Math.max(t, q[1]);
        }
        return new PDRectangle(l, b, Math.max(1, r - l), Math.max(1, t - b));
    }

    private static PDColor color(int argb) {
        return new PDColor(new float[] {(argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f}, PDDeviceRGB.INSTANCE);
    }

    /** Adds a markup annotation to the current page: contents, colour, alpha 0..255, author, date. */
    private void add(PDAnnotationMarkup a, PDRectangle r, String contents, int color, int alpha, String author, String date) {
        a.setRectangle(r);
        a.setContents(contents);
        a.setColor(color(color));
        a.setConstantOpacity(alpha / 255f);
        a.setTitlePopup(author);
        a.setModifiedDate(date);
        a.setCreationDate(Calendar.getInstance());
        a.setPage(page(page));
        try {
            page(page).getAnnotations().add(a);
            a.constructAppearances(doc);
        } catch (IOException | RuntimeException e) {
            // the annotation stays without an appearance stream
        }
        dirty = true;
    }

    // Parameters are mapped by what AnnotationManager passes: (text, color, lineWidth, alpha, author, date).
    @Implementation protected void addMarkupAnnotationInternal(PointF[] quads, String text, int type, int color, int blend, int alpha, String markupText, String author, String date) {
        PDAnnotationMarkup a = type == 9 ? new PDAnnotationUnderline() : type == 11 ? new PDAnnotationStrikeout() : new PDAnnotationHighlight();
        float[] q = new float[quads.length * 2];
        for (int i = 0; i < quads.length; i++) {
            float[] p = pdf(quads[i]);
            q[2 * i] = p[0];
            q[2 * i + 1] = p[1];
        }
        ((org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup) a).setQuadPoints(q);
        add(a, rect(quads), text, color, alpha, author, date);
    }

    @Implementation protected void addInkAnnotationInternal(PointF[][] arcs, String text, int color, int lineWidth, int alpha, String author, String date) {
        PDAnnotationInk a = new PDAnnotationInk();
        float[][] ink = new float[arcs.length][];
        List<PointF> all = new ArrayList<>();
        for (int i = 0; i < arcs.length; i++) {
            ink[i] = new float[arcs[i].length * 2];
            for (int k = 0; k < arcs[i].length; k++) {
                float[] p = pdf(arcs[i][k]);
                ink[i][2 * k] = p[0];
                ink[i][2 * k + 1] = p[1];
                all.add(arcs[i][k]);
            }
        }
        a.setInkList(ink);
        add(a, rect(all.toArray(new PointF[0])), text, color, alpha, author, date);
    }

    @Implementation protected void addLineAnnotationInternal(PointF[] points, String text, int color, int lineWidth, int alpha, String author, String date) {
        PDAnnotationLine a = new PDAnnotationLine();
        float[] s = pdf(points[0]), e = pdf(points[points.length - 1]);
        a.setLine(new float[] {s[0], s[1], e[0], e[1]});
        add(a, rect(points), text, color, alpha, author, date);
    }

    @Implementation protected void addShapeAnnotationInternal(int type, PointF[] points, String text, int color, int lineWidth, int alpha, String author, String date) {
        add(type == 5 ? new PDAnnotationCircle() : new PDAnnotationSquare(), rect(points), text, color, alpha, author, date);
    }

    @Implementation protected int addTextAnnotationInternal(String text, int p, float x, float y, int color, int width, String author, String date) {
        gotoPageInternal(p);
        add(new PDAnnotationText(), rect(new PointF[] {new PointF(x, y), new PointF(x + 20, y + 20)}), text, color, 255, author, date);
        return annotations(p).size() - 1;
    }

    @Implementation protected int addFreeTextAnnotationInternal(String text, int p, float x, float y, int color, String fontName, float fontSize, int align, String author, String date) {
        gotoPageInternal(p);
        PDAnnotationFreeText a = new PDAnnotationFreeText();
        a.setDefaultAppearance(String.format(java.util.Locale.ROOT, "/Helv %.1f Tf %.3f %.3f %.3f rg", fontSize,
                (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f));
        a.setQ(align);
        float w = Math.max(20, fontSize * 0.6f * text.length());
        add(a, rect(new PointF[] {new PointF(x, y), new PointF(x + w, y + fontSize * 1.4f)}), text, color, 255, author, date);
        return 1;
    }

    private List<PDAnnotation> annotations(int p) {
        try {
            return page(p).getAnnotations();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    @Implementation protected void deleteAnnotationInternal(int index) {
        List<PDAnnotation> list = annotations(page);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            page(page).setAnnotations(list);
            dirty = true;
        }
    }

    @Implementation protected void deleteAllAnnotationInternal() {
        page(page).setAnnotations(new ArrayList<>());
        dirty = true;
    }

    private RectF view(int p, PDRectangle r) {
        PDRectangle b = box(p);
        return new RectF(r.getLowerLeftX() - b.getLowerLeftX(), b.getUpperRightY() - r.getUpperRightY(),
                r.getUpperRightX() - b.getLowerLeftX(), b.getUpperRightY() - r.getLowerLeftY());
    }

    private static final String[] TYPES = {"Text", "Link", "FreeText", "Line", "Square", "Circle", "Polygon", "PolyLine",
            "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup", "FileAttachment",
            "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark", "3D"};

    @Implementation protected Annotation[] getAnnotationsInternal(int p) {
        if (doc == null)
            return new Annotation[0];
        List<Annotation> out = new ArrayList<>();
        for (PDAnnotation a : annotations(p)) {
            int type = java.util.Arrays.asList(TYPES).indexOf(a.getSubtype());
            if (type == 1 || type == 15 || type == 19)
                continue;
            RectF r = view(p, a.getRectangle());
            float[] c = a.getColor() != null && a.getColor().getComponents().length == 3 ? a.getColor().getComponents() : new float[] {0, 0, 0};
            float alpha = a instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) a).getConstantOpacity() : 1;
            out.add(new Annotation(a.getContents(), "Helvetica", r.left, r.top, r.right, r.bottom, type, c[0], c[1], c[2], alpha,
                    12, p, (int) getPageWidthOf(p), (int) getPageHeightOf(p), 0));
        }
        return out.toArray(new Annotation[0]);
    }

    @Implementation protected Annotation getAnnotationAtIndexInternal(int p, int index) {
        Annotation[] all = getAnnotationsInternal(p);
        return index >= 0 && index < all.length ? all[index] : null;
    }

    @Implementation protected RectF[] getWidgetAreasInternal(int p) {
        List<RectF> out = new ArrayList<>();
        PDAcroForm form = doc == null ? null : doc.getDocumentCatalog().getAcroForm();
        if (form != null)
            for (PDField f : form.getFieldTree())
                for (PDAnnotationWidget w : f.getWidgets())
                    if (w.getPage() == null || w.getPage().equals(page(p)))
                        out.add(view(p, w.getRectangle()));
        return out.toArray(new RectF[0]);
    }

    @Implementation protected LinkInfo[] getPageLinksInternal(int p) {
        List<LinkInfo> out = new ArrayList<>();
        if (doc == null)
            return new LinkInfo[0];
        for (PDAnnotation a : annotations(p)) {
            if (!(a instanceof PDAnnotationLink))
                continue;
            RectF r = view(p, a.getRectangle());
            PDAnnotationLink link = (PDAnnotationLink) a;
            PDAction action = link.getAction();
            try {
                if (action instanceof PDActionURI)
                    out.add(new LinkInfoExternal(r.left, r.top, r.right, r.bottom, ((PDActionURI) action).getURI()));
                else if (action instanceof PDActionRemoteGoTo)
                    out.add(new LinkInfoRemote(r.left, r.top, r.right, r.bottom, ((PDActionRemoteGoTo) action).getFile().getFile(), 0, false));
                else {
                    Object dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                    if (dest instanceof PDPageDestination)
                        out.add(new LinkInfoInternal(r.left, r.top, r.right, r.bottom, ((PDPageDestination) dest).retrievePageNumber()));
                }
            } catch (IOException e) {
                // an unreadable link is left out
            }
        }
        return out.toArray(new LinkInfo[0]);
    }

    @Implementation protected boolean hasOutlineInternal() {
        return doc != null && doc.getDocumentCatalog().getDocumentOutline() != null;
    }

    @Implementation protected OutlineItem[] getOutlineInternal() {
        List<OutlineItem> out = new ArrayList<>();
        if (hasOutlineInternal())
            outline(doc.getDocumentCatalog().getDocumentOutline(), 0, out);
        return out.toArray(new OutlineItem[0]);
    }

    private void outline(PDOutlineNode node, int level, List<OutlineItem> out) {
        for (PDOutlineItem item : node.children()) {
            int p = 0;
            float x = 0, y = 0;
            try {
                PDPage target = item.findDestinationPage(doc);
                p = target == null ? 0 : doc.getPages().indexOf(target);
                if (item.getDestination() instanceof PDPageXYZDestination) {
                    PDPageXYZDestination d = (PDPageXYZDestination) item.getDestination();
                    x = d.getLeft();
                    y = d.getTop();
                }
            } catch (IOException e) {
                // page 0
            }
            out.add(new OutlineItem(level, item.getTitle(), p, x, y));
            outline(item, level + 1, out);
        }
    }

    @Implementation protected boolean needsPasswordInternal() { return needsPassword; }

    @Implementation protected boolean authenticatePasswordInternal(String password) {
        try {
            doc = Loader.loadPDF(bytes, password);
            needsPassword = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation protected void destroying() {
        try {
            if (doc != null)
                doc.close();
        } catch (IOException e) {
            // already closed
        }
        doc = null;
    }

    /**
     * Cookies here are only rising numbers, and destroy and abort do nothing, unlike MuPDF, where
     * a cookie holds the progress and abort flag of a render in progress.
     */
    @Implementation protected long createCookie() { return ++cookies; }
    @Implementation protected void destroyCookie(long ptr) { }
    @Implementation protected void abortCookie(long ptr) { }
    @Implementation protected boolean hasChangesInternal() { return dirty; }

    @Implementation protected void save() { saveAt(path); }
    @Implementation protected void saveInternal() { saveAt(path); }

    @Implementation protected void saveAt(String fileName) {
        if (doc == null || fileName == null)
            return;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            Files.write(new File(fileName).toPath(), out.toByteArray());
            dirty = false;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No alerts arise in this stub: waitForAlertInternal returns null at once, where MuPDF blocks
     * until a document script raises an alert or alerts are stopped.
     */
    @Implementation protected void startAlertsInternal() { }
    @Implementation protected void stopAlertsInternal() { }
    @Implementation protected MuPDFAlertInternal waitForAlertInternal() { return null; }
    @Implementation protected void replyToAlertInternal(MuPDFAlertInternal alert) { }

    /** The form field whose widget the last click hit (the native's focused widget), or null. */
    private PDField focused;

    /**
     * Only records the field under the point and always returns 0; MuPDF passes the click to the
     * form, which toggles check boxes and radio buttons, and reports whether the page changed.
     */
    @Implementation protected int passClickEventInternal(int p, float x, float y) {
        focused = null;
        PDAcroForm form = doc == null ? null : doc.getDocumentCatalog().getAcroForm();
        if (form != null)
            for (PDField f : form.getFieldTree())
                for (PDAnnotationWidget w : f.getWidgets())
                    if ((w.getPage() == null || w.getPage().equals(page(p))) && view(p, w.getRectangle()).contains(x, y))
                        focused = f;
        return 0;
    }

    @Implementation protected String getFocusedWidgetTextInternal() { return focused == null ? "" : focused.getValueAsString(); }

    /** WidgetType's order: NONE, TEXT, LISTBOX, COMBOBOX, SIGNATURE. */
    @Implementation protected int getFocusedWidgetTypeInternal() {
        return focused instanceof PDTextField ? 1 : focused instanceof PDListBox ? 2 : focused instanceof PDComboBox ? 3
                : focused instanceof PDSignatureField ? 4 : 0;
    }

    @Implementation protected String[] getFocusedWidgetChoiceOptions() {
        return focused instanceof PDChoice ? ((PDChoice) focused).getOptionsDisplayValues().toArray(new String[0]) : new String[0];
    }

    @Implementation protected String[] getFocusedWidgetChoiceSelected() {
        return focused instanceof PDChoice ? ((PDChoice) focused).getValue().toArray(new String[0]) : new String[0];
    }

    /** SignatureState.NoSupport: the stand-in cannot sign or check signatures. */
    @Implementation protected int getFocusedWidgetSignatureState() { return 0; }

    @Implementation protected int setFocusedWidgetTextInternal(String text) {
        try {
            if (!(focused instanceof PDTextField))
                return 0;
            focused.setValue(text);
            dirty = true;
            return 1;
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    /** The selection comes as shown options; the field stores their export values. */
    @Implementation protected void setFocusedWidgetChoiceSelectedInternal(String[] selected) {
        if (!(focused instanceof PDChoice))
            return;
        PDChoice c = (PDChoice) focused;
        List<String> shown = c.getOptionsDisplayValues(), values = new ArrayList<>();
        for (String s : selected)
            values.add(shown.contains(s) ? c.getOptionsExportValues().get(shown.indexOf(s)) : s);
        try {
            if (values.size() == 1)
                c.setValue(values.get(0));
            else
                c.setValue(values);
            dirty = true;
        } catch (IOException | IllegalArgumentException e) {
            // the field keeps its value
        }
    }
    /**
     * Signatures are neither checked nor made here: a check gives null and signing always fails,
     * where MuPDF verifies signatures and signs with the given key file.
     */
    @Implementation protected String checkFocusedSignatureInternal() { return null; }
    @Implementation protected boolean signFocusedSignatureInternal(String keyFile, String password) { return false; }
}
