/*
 * Keeps two caches keyed by page number: Annotation2 records read from a Document, and MuPDF
 * Annotation objects converted from them at a given page size. getPageAnnotations fills the
 * converted cache lazily from the record cache. addAnnotation appends to both caches, and the
 * delete listener removes from both. resetPage and clearPage drop both and reload the records from
 * the document. writeAllAnnotations converts every page and hands each annotation to MuPDFCore by
 * type. describeAll and getSortedAnnotations read only the records. pageSize is shared: each call
 * given dimensions overwrites it, and getMuPDFAnnotation reuses it.
 */
package com.rendavan.annotate;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.rendavan.bfserver.FileNode;
import com.rendavan.bfserver.Record;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.Quad;
import com.rendavan.iannotate.model.RangeListener;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.PathArray;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AnnotationManager
{
    private static final String TAG = AnnotationManager.class.getSimpleName();
    /**
     * Bounds every page loop in describeAll and getSortedAnnotations. The constructor reads it
     * from the PDF file node, and writeAllAnnotations replaces it with MuPDFCore's count. Records
     * on pages at or beyond it are skipped by those loops.
     */
    int pageCount = 0;
    /**
     * Last width (x) and height (y) passed to getPageAnnotations, addAnnotation or
     * updatePageDimensions. getMuPDFAnnotation converts at this size when the page is not yet
     * cached.
     */
    public transient Point pageSize = new Point(0,0);
    /**
     * Page number to list of Annotation2 records. This is the source that converted lists are
     * built from, and getSortedAnnotations sorts these lists in place.
     */
    public HashMap ia4AnnotationsByPage = new HashMap();
    /**
     * Page number to list of converted Annotation objects. A null or empty entry means the page is
     * converted again on next access.
     */
    HashMap annotationsByPage = new HashMap();
    /**
     * Shared by every Annotation this manager creates, so a delete on any of them updates this
     * manager's two caches.
     */
    public transient RangeListener deleteListener = new AnnotationDeleteListener(this);
    transient Document annotationSource;

    /**
     * Groups every Annotation2 from the document's getPagesCopy list by its page. Only the record
     * cache is filled here, and conversion waits for a page size.
     */
    public AnnotationManager(Document document)
    {
        annotationSource = document;
        FileNode filenode = annotationSource.getPdfFile();
        if(filenode != null)
            pageCount = Record.toInt(filenode.get("pageCount"));
        else
            pageCount = 0;
        com.rendavan.annotation.Annotation2 ia4annotation;
        // The update clause puts each page's list back under its own key. That list is already
        // stored there, so the map contents stay the same.
        for(Iterator iterator = annotationSource.getPagesCopy().iterator(); iterator.hasNext(); ia4AnnotationsByPage.put(Integer.valueOf(ia4annotation.getPage()), (ArrayList)ia4AnnotationsByPage.get(ia4annotation.getPage())))
        {
            ia4annotation = (com.rendavan.annotation.Annotation2)iterator.next();
            ArrayList arraylist = (ArrayList)ia4AnnotationsByPage.get(ia4annotation.getPage());
            if(arraylist == null || arraylist.isEmpty())
            {
                arraylist = new ArrayList();
                ia4AnnotationsByPage.put(Integer.valueOf(ia4annotation.getPage()), arraylist);
            }
            arraylist = (ArrayList)ia4AnnotationsByPage.get(ia4annotation.getPage());
            arraylist.add(ia4annotation);
        }

    }

    /**
     * Records the new size and has every cached Annotation of the page adapt to it through
     * applyPageDimension, instead of converting again.
     */
    private void updatePageDimensions(ArrayList arraylist, int i, int j)
    {
        pageSize.x = i;
        pageSize.y = j;
        if(arraylist.size() > 0)
        {
            Annotation annotation;
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); annotation.applyPageDimension(i, j))
                annotation = (Annotation)iterator.next();

        }
    }

    /**
     * Scans the whole document list and appends each record whose page equals i to that page's
     * list, creating the list when it is null. A page with no records keeps whatever entry it had,
     * which after resetPage or clearPage is null.
     */
    private void rebuildPage(int i)
    {
        for(Iterator iterator = annotationSource.getPagesCopy().iterator(); iterator.hasNext();)
        {
            com.rendavan.annotation.Annotation2 ia4annotation = (com.rendavan.annotation.Annotation2)iterator.next();
            if(i == ia4annotation.getPage())
            {
                ArrayList arraylist = (ArrayList)ia4AnnotationsByPage.get(ia4annotation.getPage());
                if(arraylist == null || arraylist.isEmpty())
                {
                    arraylist = new ArrayList();
                    ia4AnnotationsByPage.put(Integer.valueOf(ia4annotation.getPage()), arraylist);
                }
                arraylist = (ArrayList)ia4AnnotationsByPage.get(ia4annotation.getPage());
                arraylist.add(ia4annotation);
            }
        }

    }

    /**
     * Finds the converted Annotation whose getIa4Annotation is the same object as the given
     * record. It first scans the cached page list, then falls back to getPageAnnotations at the
     * stored pageSize. Returns null when neither holds a match.
     */
    public final Annotation getMuPDFAnnotation(com.rendavan.annotation.Annotation2 ia4annotation)
    {
        (new StringBuilder("Delete getMuPDFAnnotation ia4Annot ")).append(ia4annotation);
        DebugLog.verbose();
        int i = ia4annotation.getPage();
        if(annotationsByPage != null && annotationsByPage.size() > 0)
        {
            ArrayList arraylist1 = (ArrayList)annotationsByPage.get(Integer.valueOf(i));
            if(arraylist1 != null && arraylist1.size() > 0)
            {
                (new StringBuilder("Delete annotationsize ")).append(arraylist1.size());
                DebugLog.verbose();
                int j1 = 0;
                while(j1 < arraylist1.size()) 
                {
                    Annotation annotation1 = (Annotation)arraylist1.get(j1);
                    if(annotation1.getIa4Annotation() != ia4annotation)
                        j1++;
                    else
                        return annotation1;
                }
            }
        }
        // If the page was cached but lacked the record, this returns that same cached list, so
        // only an uncached page yields a fresh conversion to search.
        ArrayList arraylist = getPageAnnotations(i, pageSize.x, pageSize.y);
        if(arraylist != null && arraylist.size() > 0)
        {
            (new StringBuilder("Delete else annotationsize ")).append(arraylist.size());
            DebugLog.verbose();
            (new StringBuilder("Delete else ia4 annotationsize ")).append(((ArrayList)ia4AnnotationsByPage.get(Integer.valueOf(i))).size());
            DebugLog.verbose();
            for(int j = 0; j < arraylist.size(); j++)
            {
                Annotation annotation2 = (Annotation)arraylist.get(j);
                (new StringBuilder("Delete else annotation.getIa4Annotation() ")).append(annotation2.getIa4Annotation());
                DebugLog.verbose();
                if(annotation2.getIa4Annotation() == ia4annotation)
                    return annotation2;
            }

        } else
        {
            DebugLog.verbose();
        }
        return null;
    }

    /**
     * Builds a text listing of all records, page by page for pages 0 to pageCount-1. Each entry
     * takes two lines. The first is "Page n, " (with n 1-based), the type label, a space, an
     * optional colour name and ":". The second holds the content text. It returns an empty string
     * when pageCount is 0.
     */
    public final String describeAll()
    {
        StringBuilder stringbuilder = new StringBuilder("");
        if(pageCount != 0)
        {
            for(int i = 0; i < pageCount; i++)
            {
                ArrayList arraylist = (ArrayList)ia4AnnotationsByPage.get(Integer.valueOf(i));
                if(arraylist != null && arraylist.size() > 0)
                {
                    Iterator iterator = arraylist.iterator();
                    while(iterator.hasNext()) 
                    {
                        com.rendavan.annotation.Annotation2 ia4annotation = (com.rendavan.annotation.Annotation2)iterator.next();
                        stringbuilder.append((new StringBuilder("Page ")).append(i + 1).append(", ").toString());
                        StringBuilder stringbuilder1 = new StringBuilder();
                        String s1 = ia4annotation.getAnnoType();
                        String s;
                        if(s1.equals("ink"))
                            s = "Line Drawing";
                        else
                        if(s1.equals("highlight"))
                            s = "Highlight";
                        else
                        if(s1.equals("underline"))
                            s = "Underline";
                        else
                        if(s1.equals("strikeout"))
                            s = "Strikeout";
                        else
                        if(s1.equals("typewriter"))
                            s = "Typewriter";
                        else
                        if(s1.equals("square"))
                            s = "Square";
                        else
                        if(s1.equals("circle"))
                            s = "Circle";
                        else
                        if(s1.equals("arrow"))
                            s = "Arrow";
                        else
                        if(s1.equals("note"))
                            s = "Note";
                        else
                            s = null;
                        stringbuilder.append(stringbuilder1.append(s).append(" ").toString());
                        Quad quad = ia4annotation.getColor();
                        // The Quad's left, top and right fields are used as red, green and blue
                        // fractions from 0 to 1, scaled by 255 and truncated, with alpha fixed at
                        // 255. For example, (1.0, 0.5, 0) gives argb(255, 255, 127, 0).
                        int j = Color.argb(255, (int)(quad.left * 255D), (int)(quad.top * 255D), (int)(quad.right * 255D));
                        String s2;
                        // The colour name is found only on an exact match with one of palette
                        // entries 0 to 11, and any other colour gets an empty name. Entries 3 and
                        // 7 both give "(Green)".
                        if(j == Color.parseColor(Constants.getColorPalette()[0]))
                            s2 = "(Red)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[1]))
                            s2 = "(Orange)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[2]))
                            s2 = "(Yellow)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[3]))
                            s2 = "(Green)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[4]))
                            s2 = "(Blue)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[5]))
                            s2 = "(Purple)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[6]))
                            s2 = "(Pink)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[7]))
                            s2 = "(Green)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[8]))
                            s2 = "(Aqua)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[9]))
                            s2 = "(Black)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[10]))
                            s2 = "(Light Gray)";
                        else
                        if(j == Color.parseColor(Constants.getColorPalette()[11]))
                            s2 = "(White)";
                        else
                            s2 = "";
                        stringbuilder.append(s2);
                        stringbuilder.append(":");
                        stringbuilder.append("\n");
                        String s3 = ia4annotation.getAnnoType();
                        String s4;
                        // Notes show their contents as they are. Typewriter entries add "Comment:
                        // " only when the contents are non-empty. Highlight, underline and
                        // strikeout add "Content: " with the marked text when it is non-empty.
                        // Every other case prints an empty line.
                        if(s3.equals("note"))
                            s4 = ia4annotation.getContents();
                        else
                        if(s3.equals("typewriter") && !TextUtils.isEmpty(ia4annotation.getContents()))
                            s4 = (new StringBuilder("Comment: ")).append(ia4annotation.getContents()).toString();
                        else
                        if(s3.equals("highlight") || s3.equals("underline") || s3.equals("strikeout"))
                            if(!TextUtils.isEmpty(ia4annotation.getMarkupText()))
                                s4 = (new StringBuilder("Content: ")).append(ia4annotation.getMarkupText()).toString();
                            else
                                s4 = "";
                        else
                            s4 = "";
                        stringbuilder.append(s4);
                        stringbuilder.append("\n");
                    }
                }
            }

        }
        return stringbuilder.toString();
    }

    /**
     * Returns the page's converted list at width j and height k, and stores both in pageSize. A
     * cached non-empty list is resized in place. Otherwise the page's records are converted and
     * cached. It returns null when the page has neither a converted list nor a record list.
     */
    public final ArrayList getPageAnnotations(int i, int j, int k)
    {
        pageSize.x = j;
        pageSize.y = k;
        ArrayList arraylist = (ArrayList)annotationsByPage.get(Integer.valueOf(i));
        if(arraylist == null || arraylist.isEmpty())
        {
            ArrayList arraylist1 = (ArrayList)ia4AnnotationsByPage.get(Integer.valueOf(i));
            if(arraylist1 != null)
            {
                // The converter receives a new ArrayList holding the records, not the stored
                // record list itself. Its result is cast to ArrayList before being stored.
                List list = AnnotationConverter.toAnnotations(new ArrayList(arraylist1), j, k);
                Annotation annotation;
                // Each fresh Annotation gets the shared delete listener, so deleting it updates
                // both caches.
                for(Iterator iterator = list.iterator(); iterator.hasNext(); annotation.setOnAnnotationDeleteListener(deleteListener))
                    annotation = (Annotation)iterator.next();

                annotationsByPage.put(Integer.valueOf(i), (ArrayList)list);
                arraylist = (ArrayList)annotationsByPage.get(Integer.valueOf(i));
            }
        } else
        {
            // Already converted, so only the dimensions are updated, keeping the same objects and
            // their mAnnotIndex values.
            updatePageDimensions(arraylist, j, k);
        }
        return arraylist;
    }

    /**
     * Drops both cached lists for page i and reloads its records from the document. The converted
     * list is rebuilt by the next getPageAnnotations call. Only records the document's list holds
     * for that page come back.
     */
    public final void resetPage(int i)
    {
        DebugLog.debug();
        annotationsByPage.put(Integer.valueOf(i), null);
        ia4AnnotationsByPage.put(Integer.valueOf(i), null);
        rebuildPage(i);
    }

    /**
     * Appends one record to page i and its converted Annotation to the page's converted list,
     * sized at width j and height k.
     */
    public final void addAnnotation(com.rendavan.annotation.Annotation2 ia4annotation, int i, int j, int k)
    {
        pageSize.x = j;
        pageSize.y = k;
        ArrayList arraylist1 = (ArrayList)annotationsByPage.get(Integer.valueOf(i));
        // The converted list must be loaded before the record is added below. Otherwise
        // getPageAnnotations would convert the new record along with the rest, and the append
        // further down would add it a second time.
        if(arraylist1 == null || arraylist1.isEmpty())
            arraylist1 = getPageAnnotations(i, j, k);
        if(arraylist1 == null)
            arraylist1 = new ArrayList();
        ArrayList arraylist = (ArrayList)ia4AnnotationsByPage.get(Integer.valueOf(i));
        if(arraylist == null)
            arraylist = new ArrayList();
        arraylist.add(ia4annotation);
        ia4AnnotationsByPage.put(Integer.valueOf(i), arraylist);
        // The new Annotation's index is the current list length. For example, with three converted
        // annotations it gets mAnnotIndex 3, matching the position it is appended at.
        int l = arraylist1.size();
        Annotation annotation = AnnotationConverter.toAnnotation(ia4annotation, l, j, k);
        annotation.setIa4Annotation(ia4annotation);
        annotation.mAnnotIndex = l;
        annotation.setOnAnnotationDeleteListener(deleteListener);
        arraylist1.add(annotation);
        annotation.setCreatedDate(ia4annotation.getCreated().getTime());
        annotation.setLastModifiedDate(ia4annotation.getLastModified().getTime());
        annotation.setAuthor(ia4annotation.getAuthor());
        annotationsByPage.put(Integer.valueOf(i), (ArrayList)arraylist1);
    }

    /**
     * Writes every cached annotation into the PDF through MuPDFCore, page by page. It first resets
     * pageCount to the core's page count, then converts each page at the size the core reports.
     * Types without a case are skipped.
     */
    public final void writeAllAnnotations(MuPDFCore mupdfcore)
    {
        pageCount = mupdfcore.countPages();
        (new StringBuilder("move 980 moveAll annotation ")).append(pageCount);
        DebugLog.debug();
        if(pageCount != 0) {
            for(int i = 0; i < pageCount; i++)
            {
                // Each page's size is read after moving to it, and the conversion below is done at
                // that size, which also overwrites pageSize.
                mupdfcore.gotoPage(i);
                PointF pointf = mupdfcore.getPageSize(i);
                ArrayList arraylist = getPageAnnotations(i, (int)pointf.x, (int)pointf.y);
                (new StringBuilder("move 980 moveAll pageAnnotations ")).append(arraylist);
                DebugLog.debug();
                if(arraylist != null && arraylist.size() > 0)
                {
                    (new StringBuilder("move 980 moveAll pageAnnotations ")).append(arraylist.size());
                    DebugLog.debug();
                    for(int j = 0; j < arraylist.size(); j++)
                    {
                        Annotation annotation = (Annotation)arraylist.get(j);
                        Annotation.Type type = annotation.type;
                        (new StringBuilder("move 980 moveAll type ")).append(type);
                        DebugLog.debug();
                        switch(type) {
                            case INK:
                                PathArray apatharray[] = annotation.annotPath;
                                // All strokes of a drawing go into one ink annotation, one PointF
                                // array per path. A drawing with no paths writes nothing.
                                if(apatharray.length > 0)
                                {
                                    PointF apointf[][] = new PointF[apatharray.length][];
                                    for(int i2 = 0; i2 < apatharray.length; i2++)
                                        apointf[i2] = apatharray[i2].getObject();

                                    // Ink, line and shape annotations are written with half the
                                    // stored thickness. The page passed is the annotation's
                                    // mPageNo, not the loop counter.
                                    mupdfcore.addInkAnnotation(annotation.mPageNo, apointf, annotation.getText(), annotation.getColor(), annotation.thickness / 2, annotation.alpha, annotation.getAuthor(), annotation.getCreatedDateInPdfDateFormat());
                                }
                                break;
                            case LINE:
                                PathArray apathyarray1[] = annotation.annotPath;
                                if(apathyarray1.length > 0)
                                {
                                    // A line uses only its first path, and any further paths are
                                    // not written.
                                    PointF apointf1[] = apathyarray1[0].getObject();
                                    mupdfcore.addLineAnnotation(annotation.mPageNo, Annotation.Type.LINE, apointf1, annotation.getText(), annotation.getColor(), annotation.thickness / 2, annotation.alpha, annotation.getAuthor(), annotation.getCreatedDateInPdfDateFormat());
                                }
                                break;
                            case CIRCLE:
                            case SQUARE:
                                // Squares and circles are written as two corner points: (left,
                                // top) and (right, bottom).
                                PointF apointf2[] = {
                                        new PointF(annotation.left, annotation.top), new PointF(annotation.right, annotation.bottom)
                                };
                                mupdfcore.addShapeAnnotation(annotation.mPageNo, annotation.type, apointf2, annotation.getText(), annotation.getColor(), annotation.thickness / 2, annotation.alpha, annotation.getAuthor(), annotation.getCreatedDateInPdfDateFormat());
                                break;
                            case HIGHLIGHT:
                            case UNDERLINE:
                            case STRIKEOUT:
                                PointF apointf3[] = AnnotationConverter.rectsToQuadPoints(annotation.getMarkupRectAreas());
                                mupdfcore.addMarkupAnnotation(annotation.mPageNo, apointf3, annotation.getText(), annotation.type, annotation.getColor(), annotation.alpha, annotation.getMarkupText(), annotation.getAuthor(), annotation.getCreatedDateInPdfDateFormat());
                                break;
                            case TEXT:
                                (new StringBuilder("move 980 note text ")).append(annotation.getText());
                                DebugLog.debug();
                                // A note is placed at its left/top corner, and its width (right
                                // minus left) is truncated to an int.
                                mupdfcore.addTextAnnotation(annotation.getText(), annotation.mPageNo, annotation.left, annotation.top, annotation.getColor(), (int)(annotation.right - annotation.left), annotation.getAuthor(), annotation.getCreatedDateInPdfDateFormat());
                                break;
                            case FREETEXT:
                                (new StringBuilder("move 980 typewriter text ")).append(annotation.getText());
                                DebugLog.debug();
                                mupdfcore.addFreeTextAnnotation(annotation.getText(), annotation.mPageNo, annotation.left, annotation.top, annotation.getColor(), annotation.fontType, annotation.fontSize, annotation.quadding, annotation.getAuthor(), annotation.getCreatedDateInPdfDateFormat());
                                break;
                            default:
                                break;
                        }
                    }

                }
            }

        }
    }

    /**
     * Returns every record in one new list. Records are in page order for pages 0 to pageCount-1,
     * and in position order within each page. The result is empty when there are no records.
     */
    public final ArrayList getSortedAnnotations()
    {
        ArrayList arraylist = new ArrayList();
        if(ia4AnnotationsByPage != null && ia4AnnotationsByPage.size() > 0)
        {
            for(int i = 0; i < pageCount; i++)
            {
                ArrayList arraylist1 = (ArrayList)ia4AnnotationsByPage.get(Integer.valueOf(i));
                if(arraylist1 != null && arraylist1.size() > 0)
                {
                    // This sorts the stored list itself, so later readers of the record cache see
                    // the new order. Deletes match records by reference, not position, so they
                    // still find the right one.
                    Collections.sort(arraylist1, new AnnotationPositionComparator(this));
                    arraylist.addAll(arraylist1);
                }
            }

        }
        return arraylist;
    }

    /**
     * Does the same as resetPage: drops both caches for page i and reloads its records from the
     * document.
     */
    public final void clearPage(int i)
    {
        DebugLog.debug();
        annotationsByPage.put(Integer.valueOf(i), null);
        ia4AnnotationsByPage.put(Integer.valueOf(i), null);
        rebuildPage(i);
    }

    /**
     * Returns the stored list object itself, or null when the page has no entry, so changes made
     * through it alter the cache.
     */
    public final ArrayList getIa4AnnotationsForPage(int i)
    {
        return (ArrayList)ia4AnnotationsByPage.get(Integer.valueOf(i));
    }

}
