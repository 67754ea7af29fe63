/*
 * Displays one document page as a zoomable Android view with annotation editing on top. setPage
 * picks a fit-to-parent scale, renders the whole page in the background into mEntireBm, and
 * creates two overlay views on first use. One overlay draws the strokes in mDrawing (ink, lines,
 * rectangles, ovals). The other draws the text selection, saved markups, search boxes and links.
 * When zoomed, updateHq and updateDrawPatch render a sharper patch of only the visible area into
 * mPatchBm. Touch methods take parent coordinates and divide by mSourceScale × width / mSize.x to
 * reach page coordinates, so mSize must be set first. Ink and erase gestures feed undo/redo stacks
 * that hold action codes beside stroke or whole-drawing snapshots.
 */
package com.rendavan.iannotate.mupdf;

import android.os.AsyncTask;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationLayout;
import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ToggleEvent;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.model.PageText;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.RectEditText;
import com.rendavan.iannotate.view.EditTextPanel;
import com.rendavan.iannotate.view.TextSelectionController;
import com.rendavan.iannotate.view.SelectionResetter;
import com.rendavan.iannotate.view.PinAnnotationView;
import com.rendavan.iannotate.view.TextSelectionListener;
import com.rendavan.iannotate.view.SelectionGrabber;
import com.rendavan.iannotate.view.TypeWriterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Abstract page view; subclasses supply render tasks, page text, links and annotations. As the
 * SelectionResetter it takes a replacement selection box in resetSelection and reruns
 * executeSelection. It listens for editor actions from editTextView.
 */
public abstract class PageView extends ViewGroup implements TextView.OnEditorActionListener, SelectionResetter {
    static final String TAG = PageView.class.getSimpleName();
    /**
     * Page shown by this view; reinit sets -1, and setPage and blank store the requested index.
     */
    public int mPageNumber = -1;
    /**
     * ARGB colors: the top byte is alpha, so the selection and link fills are partly see-through
     * while the search box and background colors are opaque.
     */
    private static final int SELECTION_COLOR = 0x802572AC;
    private static final int BOX_COLOR = 0xFF4444FF;
    private static final int LINK_COLOR = 0x80AC7225;
    private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
    private static final int PROGRESS_DIALOG_DELAY = 200;
    protected final Context mContext;
    /**
     * Page-to-view factor at minimum zoom, set in setPage as the smaller of the parent/page width
     * and height ratios so the whole page fits.
     */
    protected float mSourceScale;
    /**
     * While true, setPage skips the full render, link lookup, overlay creation and blanking of
     * mEntire, and onLayout skips the overlays, handles and edit views.
     */
    protected boolean isInFastScrollMode = false;
    /**
     * Page size in pixels at mSourceScale; onMeasure returns it for UNSPECIFIED specs and every
     * coordinate conversion divides by it.
     */
    protected Point mSize;
    /**
     * Strokes taken off mDrawing by undo of an ACTION_DRAWING, waiting to be put back by redo; a
     * new freehand stroke clears it through clearDrawingStack.
     */
    protected Stack<ArrayList<DrawingPointF>> redoDrawingStack = new Stack<>();
    /**
     * Chooses how startDraw and continueDraw build strokes and which routine the ink board uses to
     * draw them.
     */
    MuPDFView.Mode modeType = MuPDFView.Mode.Viewing;
    /**
     * Strokes in page coordinates, each a list of DrawingPointF; the first point's pen fields
     * style the whole stroke. A shape stroke holds only its start point and its current end point.
     * cancelDraw sets it to null and startDraw recreates it.
     */
    protected ArrayList<ArrayList<DrawingPointF>> mDrawing = new ArrayList<>();
    protected HashMap inkDrawings = new HashMap();
    protected View mSearchView;
    protected View mInkShapeBoardView;
    ImageView mEntire;
    /**
     * Whole-page bitmap at parent size; the full-page render tasks write into it and mEntire shows
     * it through mEntireMat.
     */
    Bitmap mEntireBm;
    final Handler mHandler = new Handler();
    /**
     * Maps mEntireBm from mSize to the current laid-out size of mEntire.
     */
    private Matrix mEntireMat;
    private AsyncTask<Void, Void, LinkInfo[]> mGetLinkInfo;
    private AsyncTask<Void, Void, PageText> mGetText;
    OnTextSelectionListener onTextSelectionListener = null;

    /**
     * Hears the text selected on this page once text was found under the selection box.
     */
    public interface OnTextSelectionListener extends com.rendavan.iannotate.mupdf.OnTextSelectionListener {
        void onTextSelection(SelectedTextInfo selection, boolean isDragged);

        default void onTextAvailableToSelect(boolean hasText, RectF docRelRect) {
        }
    }
    /**
     * Text of the current page, loaded lazily by selectWord, markupText or processSelectedText;
     * setPage and reinit reset it to null.
     */
    protected PageText mText;
    /**
     * Holds ACTION_DRAWING or ACTION_ERASING codes in gesture order; undo moves the top code to
     * redoActionStack and redo moves it back.
     */
    private Stack undoActionStack = new Stack();
    private Stack redoActionStack = new Stack();
    /**
     * Whole-drawing snapshots for erase undo: onEraseStart pushes the drawing before each erase
     * gesture, and undo of ACTION_ERASING pops one. Its count should match the ACTION_ERASING
     * codes on undoActionStack.
     */
    private Stack undoFullDrawingCacheStack = new Stack();
    private Stack redoFullDrawingCacheStack = new Stack();
    /**
     * Markup kind of the current text selection; it picks the selection paint color and is handed
     * to each SelectionGrabber.
     */
    MuPDFView.Mode markupMode = null;
    /**
     * When true, the search overlay tells the selection listener about available text only if it
     * can show handles.
     */
    boolean isTextReselected = false;
    /**
     * Line rectangles of the current selection in page coordinates; the search overlay scales them
     * into rectArray on each draw.
     */
    protected ArrayList selectionArray;
    ImageView mPatch;
    /**
     * mPatchArea and mPatchViewSize record the area and view size the patch bitmap was rendered
     * for. They are null when there is no valid patch, and onLayout drops the patch when the view
     * size no longer matches.
     */
    Rect mPatchArea;
    Point mPatchViewSize;
    /**
     * Bitmap for the high-quality patch, taken from the constructor argument; releaseBitmaps and
     * setParentSize recycle it.
     */
    Bitmap mPatchBm;
    /**
     * True from reinit until setPage; while set, the overlay draws neither search boxes nor links.
     */
    boolean mIsBlank;
    boolean mHighlightLinks;
    ProgressBar mBusyIndicator;
    RectF mItemSelectBox;
    private CancellableAsyncTask<Void, Void> mDrawPatch;
    private int wordLeft;
    private boolean firstWord;
    private CancellableAsyncTask<Void, Void> mDrawEntire;
    private AsyncTask mLoadWidgetAreas;
    /**
     * Current zoom factor from setScale; it sets the eraser size and, above 1, makes getBitmap
     * return the patch bitmap.
     */
    private float scale = 1.0f;
    /**
     * Selection line rects in screen pixels, rebuilt on every draw of the search overlay;
     * isMarkupSelectionAvailable reports whether any exist.
     */
    ArrayList rectArray = new ArrayList();
    ArrayList<RectF> markuprectArray = new ArrayList<>();
    protected OnAnnotationEditListener onAnnotationEditListener = null;
    protected ArrayList textAnnotations = new ArrayList();
    /**
     * Index of the selected annotation, -1 for none; while one is selected, a finished patch
     * render does not relayout the annotation views.
     */
    public int mSelectedAnnotationIndex = -1;
    /**
     * Highlight rects merged by addDrawnHighlightMarkup so overlapping highlights are painted
     * once; cleared and refilled on each overlay draw.
     */
    ArrayList drawnHighlightMarkups = new ArrayList();
    /**
     * Grabber reused across processSelectedText calls, where only its selection rect changes;
     * selectWord clears it so the next call builds a fresh one.
     */
    private SelectionGrabber textSelector = null;
    protected LinkInfo[] mLinks;
    protected RectF mSelectBox;
    RectF[] mSearchBoxes;
    /**
     * Action codes stored on the undo and redo action stacks.
     */
    private static final int ACTION_DRAWING = 1;
    private static final int ACTION_ERASING = 2;
    /**
     * Bounds of the eraser square side in page units; getEraserThickness clamps to this range.
     */
    private static int ERASER_MIN_THICKNESS = 10;
    private static int ERASER_MAX_THICKNESS = 50;
    /**
     * Static, so the eraser size set by setScale or the constructor on any page view is shared by
     * all instances.
     */
    private static int eraserThicknessInPx;
    /**
     * Factor for rounding rect edges to three decimals before highlight rects are compared.
     */
    private static final int DECIMAL_PLACES = 1000;
    /**
     * Size of the parent viewport and this view's offset from it; together they define the visible
     * area the high-quality patch covers.
     */
    private Point mParentSize;
    private Point mParentOffset;
    protected HandleView leftHandleView;
    protected HandleView rightHandleView;
    protected RectEditText editTextView;
    protected PinAnnotationView textAnnotationView;
    protected EditTextPanel notesDialog;
    protected Button button;
    public Bitmap iconBbitmap;
    Paint commentViewPaint;
    Bitmap commentBitmap;
    TextSelectionController selectionExecutor;
    protected AnnotationLayout annotationRender;
    PDFPageViewHelper pageViewHelper;
    private boolean erasingHappened;
    protected TypeWriterView typeWriterView;
    PDFPageViewListener pageViewListener;
    Paint handlerPaint;

    /**
     * Builds the fixed children: selection handles, the free-text edit box, the pin annotation
     * view, the notes panel and a button, most hidden at first. Allocates mEntireBm at parent size
     * and takes sharedHqBm as the patch bitmap. Children added here sit below views added later,
     * such as the page image and overlays, so the handles and edit box are raised with
     * bringToFront when shown.
     */
    public PageView(Context context, Point parentOffset, Point parentSize, Bitmap sharedHqBm) {
        super(context);
        mContext = context;
        mParentSize = parentSize;
        mParentOffset = parentOffset;
        setBackgroundColor(BACKGROUND_COLOR);
        int padding = IAnnotateUtils.dpToPx(mContext, 1);
        setPadding(padding, padding, padding, padding);
        // ARGB_8888 uses 4 bytes a pixel, so a 1080×1920 parent costs about 8.3 MB for this
        // bitmap.
        mEntireBm = Bitmap
                .createBitmap(parentSize.x, parentSize.y, Bitmap.Config.ARGB_8888);
        mPatchBm = sharedHqBm;
        mEntireMat = new Matrix();
        leftHandleView = new HandleView(mContext, 1);
        rightHandleView = new HandleView(mContext, 2);

        editTextView = new RectEditText(mContext, new RectF(0f, 0f, 100f, 30f));
        textAnnotationView = new PinAnnotationView(mContext);
        notesDialog = new EditTextPanel(mContext);

        editTextView.setVisibility(View.GONE);
        button = new Button(mContext);
        button.setVisibility(View.GONE);

        textAnnotationView.setVisibility(View.GONE);

        editTextView.setOnEditorActionListener(this);
        addView(leftHandleView);
        addView(rightHandleView);
        addView(editTextView);
        addView(textAnnotationView);
        addAnnotationViews();

        addView(notesDialog.container);


        notesDialog.container.setVisibility(View.GONE);
        hideHandles();
        iconBbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_comment_light);

        // applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so this equals
        // getEraserThickness(); at the initial scale of 1 that is 50/1 = 50.
        eraserThicknessInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getEraserThickness(), getResources().getDisplayMetrics());

        handlerPaint = new Paint();
        handlerPaint.setColor(Color.BLUE);
        handlerPaint.setStyle(Paint.Style.STROKE);
        handlerPaint.setStrokeWidth(2);
    }

    private void addAnnotationViews() {
    }

    abstract protected Annotation[] getMarkUpAnnotations();

    /**
     * Merges a new highlight rect into drawnHighlightMarkups so overlapping highlights are not
     * painted twice. Each existing rect that is equal to the new one, or lies inside it, is
     * removed. One that contains it is split into the parts left and right of it. One on the same
     * row that partly overlaps is trimmed to its uncovered part. The new rect is then always
     * appended with its own color.
     */
    final void addDrawnHighlightMarkup(HighlightMarkup markup) {

        ArrayList<HighlightMarkup> markupsToRemove = new ArrayList<HighlightMarkup>();
        ArrayList<HighlightMarkup> markupsToAdd = new ArrayList<HighlightMarkup>();

        // Removals and additions are gathered and applied after the loop, because changing an
        // ArrayList while a for-each walks it throws ConcurrentModificationException.
        for (HighlightMarkup itr : (ArrayList<HighlightMarkup>) drawnHighlightMarkups) {

            RectF itrRect = getRoundRectF(itr);
            RectF markupRect = getRoundRectF(markup);

            // Both rects are rounded to 1/1000 and compared as strings, so edges that differ only
            // below the third decimal count as the same rect.
            if (itrRect.toString().equals(markupRect.toString())) {
                markupsToRemove.add(itr);
            } else if (itrRect.contains(markupRect)) {

                RectF rect = new RectF();
                rect.top = itr.rectF.top;
                rect.bottom = itr.rectF.bottom;
                rect.right = markup.rectF.left;
                rect.left = itr.rectF.left;

                RectF rect1 = new RectF();
                rect1.top = itr.rectF.top;
                rect1.bottom = itr.rectF.bottom;
                rect1.right = itr.rectF.right;
                rect1.left = markup.rectF.right;

                HighlightMarkup markup1 = new HighlightMarkup();
                markup1.color = itr.color;
                markup1.rectF = rect;
                HighlightMarkup markup2 = new HighlightMarkup();
                markup2.color = itr.color;
                markup2.rectF = rect1;

                markupsToRemove.add(itr);
                markupsToAdd.add(markup1);
                markupsToAdd.add(markup2);
            } else if (markupRect.contains(itrRect)) {
                markupsToRemove.add(itr);
            } else {
                // Partial overlaps are only trimmed when both rects share top and bottom within
                // 1e-6, that is, on the same text line.
                if (Math.abs(itrRect.top - markupRect.top) < 1e-6f && Math.abs(itrRect.bottom - markupRect.bottom) < 1e-6f) {

                    HighlightMarkup markup1 = new HighlightMarkup();
                    markup1.color = itr.color;

                    RectF rect = new RectF();
                    rect.top = markup.rectF.top;
                    rect.bottom = markup.rectF.bottom;

                    boolean doFilter = false;

                    // New rect starts left of the existing one and ends inside it: the existing
                    // one keeps the part from the new right edge to its own right edge, e.g.
                    // existing 50..100 and new 20..70 leave 70..100.
                    if (markupRect.left < itrRect.left && markupRect.right > itrRect.left) {
                        rect.right = itr.rectF.right;
                        rect.left = markup.rectF.right;
                        markup1.rectF = rect;
                        doFilter = true;
                    } else if (markupRect.right > itrRect.right && markupRect.left < itrRect.right) {
                        rect.right = markup.rectF.left;
                        rect.left = itr.rectF.left;
                        doFilter = true;
                    }

                    markup1.rectF = rect;

                    if (doFilter) {
                        markupsToRemove.add(itr);
                        markupsToAdd.add(markup1);
                    }
                }
            }
        }

        for (final HighlightMarkup itr : markupsToRemove) {
            drawnHighlightMarkups.remove(itr);
        }

        for (final HighlightMarkup itr : markupsToAdd) {
            drawnHighlightMarkups.add(itr);
        }

        drawnHighlightMarkups.add(markup);
    }

    /**
     * Snapshots on the cache stacks are shallow copies of mDrawing and share stroke lists with it.
     * Before erase edits superArc in place, each snapshot's reference to it is swapped for a copy,
     * so the snapshot keeps the stroke as it was. indexOf uses ArrayList.equals, so any stroke
     * with equal contents is matched.
     */
    private void cacheArc(ArrayList superArc, Stack redoFullDrawingCacheStack) {
        ArrayList cacheArc = (ArrayList) superArc.clone();
        for (Object itr : redoFullDrawingCacheStack) {
            ArrayList itr1 = (ArrayList) itr;
            int index = itr1.indexOf(superArc);
            if (index != -1) {
                // Inserting the copy at index shifts the old entry to index + 1, which the next
                // line removes, leaving the copy in the same slot.
                itr1.add(index, cacheArc);
                itr1.remove(index + 1);
            }
        }
    }

    /**
     * Square of side thickness centred on the point; the half is integer division, so an odd
     * thickness such as 25 gives a half of 12 and a square 24 wide.
     */
    private RectF computeSquare(float x, float y, int thickness) {
        RectF r = new RectF();
        r.left = x - thickness / 2;
        r.right = thickness / 2 + x;
        r.top = y - thickness / 2;
        r.bottom = thickness / 2 + y;
        return r;
    }

    /**
     * Returns a new bitmap with the same size and config holding the pixels of imgIn. The pixels
     * go through a memory-mapped temporary file on external storage, and the source bitmap is
     * recycled once copied. If an exception is caught, whatever imgIn refers to at that moment is
     * returned.
     */
    public static Bitmap convertToMutable(Bitmap imgIn) {
        try {
            // Temporary file holding the raw pixel data of the bitmap.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

            // Writing to external storage needs the WRITE_EXTERNAL_STORAGE permission.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping covers exactly rowBytes × height, e.g. 100×50 ARGB_8888 gives 400 × 50 =
            // 20000 bytes. After copyPixelsToBuffer the buffer must be rewound to position 0
            // before it is read back.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();

            //Create a new bitmap to load the bitmap again.
            imgIn = Bitmap.createBitmap(width, height, type);
            ((Buffer) map).position(0);
            //load it back from temporary
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();

            // delete the temporary file
            file.delete();

        } catch (FileNotFoundException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.error();
        } catch (IOException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.error();
        }

        return imgIn;
    }

    /**
     * Draws each stroke of mDrawing as an arrow from its first point to its second. A stroke path
     * plus two short head lines meet at the end point; later points are ignored. penType supplies
     * the color and penColor the alpha, and the width is scaled with scaleX.
     */
    final void drawLine(Canvas viewCanvas, Paint paint, float scaleX, float scaleY) {

        viewCanvas.drawColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();

        // Strokes with fewer than two points are skipped, so a tap alone draws nothing.
        for (Object i : mDrawing) {
            ArrayList arc = (ArrayList) i;
            if (arc.size() > 1) {
                DrawingPointF mPreviousPoint1 = (DrawingPointF) arc.get(0);
                float mX = mPreviousPoint1.x * scaleX;
                float mY = mPreviousPoint1.y * scaleY;

                paint.setColor(mPreviousPoint1.penType);
                paint.setAlpha(mPreviousPoint1.penColor);
                paint.setStrokeWidth(mPreviousPoint1.penWidth * scaleX);

                path.moveTo(mX, mY);
                float pX = ((DrawingPointF) arc.get(1)).x * scaleX;
                float pY = ((DrawingPointF) arc.get(1)).y * scaleY;

                path.lineTo(pX, pY);// used for first point
                path.close();

                // Head length is three times the pen width, measured in page units like the
                // points.
                int lineWidth = mPreviousPoint1.penWidth * 3;//decides the arrow head shape

                float dx = ((DrawingPointF) arc.get(1)).x - ((DrawingPointF) arc.get(0)).x;
                float dy = ((DrawingPointF) arc.get(1)).y - ((DrawingPointF) arc.get(0)).y;
                float len = (float) Math.sqrt(dx * dx + dy * dy);

                float r;

                if (lineWidth < len) {
                    r = lineWidth / len;
                } else {
                    r = 1;
                }

                PointF mPreviousPoint2 = new PointF();
                // Head points are start + (1 − r)·d ± r·perp(d). Example: start (0,0), end (90,0),
                // r = 0.2 gives (72,−18) and (72,18), each about 25.5 from the tip. They are
                // computed in page units and scaled afterwards.
                mPreviousPoint2.x = ((DrawingPointF) arc.get(0)).x + ((1 - r) * dx + r * dy);
                mPreviousPoint2.y = ((DrawingPointF) arc.get(0)).y + ((1 - r) * dy - r * dx);

                // scale it...
                mPreviousPoint2.x *= scaleX;
                mPreviousPoint2.y *= scaleY;

                path.moveTo(mPreviousPoint2.x, mPreviousPoint2.y);
                path.lineTo(pX, pY);
                path.close();

                mPreviousPoint2.x = ((DrawingPointF) arc.get(0)).x + ((1 - r) * dx - r * dy);
                mPreviousPoint2.y = ((DrawingPointF) arc.get(0)).y + ((1 - r) * dy + r * dx);

                // scale it...
                mPreviousPoint2.x *= scaleX;
                mPreviousPoint2.y *= scaleY;

                path.moveTo(mPreviousPoint2.x, mPreviousPoint2.y);
                path.lineTo(pX, pY);
                // The stroke and both head lines share one path and one paint, so the whole arrow
                // is drawn in a single call.
                viewCanvas.drawPath(path, paint);
                // The path is reset so the next arrow does not redraw this one in its own color.
                path.reset();
            }

        }

    }

    /**
     * Draws the given ink strokes onto the canvas.
     *
     * @param drawing    strokes, each a list of points in page coordinates
     * @param viewCanvas Canvas to which this drawing should be drawn
     * @param paint      Paint used by ink lines
     * @param scaleX     horizontal scale from page to view
     * @param scaleY     vertical scale from page to view
     */
    final void drawPath(ArrayList drawing, Canvas viewCanvas, Paint paint, float scaleX, float scaleY) {
        DebugLog.debug();
        viewCanvas.drawColor(Color.TRANSPARENT);
        Path path = new Path();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);

        float mX, mY;
        // Each stroke takes its color, alpha and width from its first point, so a stroke is drawn
        // in one style even if later points carry other values.
        for (Object i : drawing) {
            ArrayList arc = (ArrayList) i;
            if (arc.size() > 0) {
                DrawingPointF mPoint = (DrawingPointF) arc.get(0);
                paint.setColor(mPoint.penType);
                paint.setAlpha(mPoint.penColor);
                paint.setStrokeWidth(mPoint.penWidth * scaleX);

            }

            // Points are joined by quadratic curves: each earlier point is the control point and
            // the midpoint to the next point is the end. E.g. (0,0),(10,0),(10,10) gives
            // quadTo(0,0,5,0), then quadTo(10,0,10,5), and a final lineTo(10,10).
            if (arc.size() >= 2) {
                Iterator it = arc.iterator();

                PointF mPoint = (PointF) it.next();
                mX = mPoint.x * scaleX;
                mY = mPoint.y * scaleY;
                path.moveTo(mX, mY);

                float mPreviousY = mY;
                float mPreviousX = mX;
                while (it.hasNext()) {
                    mPoint = (PointF) it.next();
                    float x = mPoint.x * scaleX;
                    float y = mPoint.y * scaleY;

                    path.quadTo(mPreviousX, mPreviousY, (x + mPreviousX) / 2,
                            (y + mPreviousY) / 2);
                    mPreviousX = x;
                    mPreviousY = y;
                }
                path.lineTo(mPreviousX, mPreviousY);
            } else {
                // Point
                PointF mPoint = (PointF) arc.get(0);

                // A one-point stroke is drawn as a circle whose diameter is the pen width times
                // scaleX.
                viewCanvas.drawCircle(mPoint.x * scaleX,
                        mPoint.y * scaleY,
                        (((DrawingPointF) mPoint).penWidth * scaleX) / 2, paint);
            }
            // The style stays STROKE for the rest of the loop once set here.
            paint.setStyle(Paint.Style.STROKE);
            viewCanvas.drawPath(path, paint);

            // A fresh path for each stroke stops earlier strokes being drawn again in the next
            // stroke's paint.
            path = new Path();
        }
    }

    /**
     * Draws each two-point stroke of mDrawing as a rectangle or an oval, chosen by modeType,
     * inside the box spanned by the two points. Any other mode draws nothing here. Style and width
     * come from the first point.
     */
    final void drawShape(Canvas viewCanvas, Paint paint, float scaleX, float scaleY) {

        viewCanvas.drawColor(Color.TRANSPARENT);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        for (Object i : mDrawing) {

            ArrayList shapePoints = (ArrayList) i;
            new StringBuilder("##touch drawShape shapePoints size ").append(shapePoints.size());
            DebugLog.warn();
            if (shapePoints.size() > 1) {
                PointF mPreviousPoint1 = (PointF) shapePoints.get(0);
                float x = mPreviousPoint1.x * scaleX;
                float y = mPreviousPoint1.y * scaleY;

                DrawingPointF drawingPoint = (DrawingPointF) mPreviousPoint1;

                paint.setColor(drawingPoint.penType);
                paint.setAlpha(drawingPoint.penColor);
                paint.setStrokeWidth(drawingPoint.penWidth * scaleX);

                // Point 1 is the current end of the drag, kept up to date by continueDraw.
                PointF mPreviousPoint2 = (PointF) shapePoints.get(1);
                float x1 = mPreviousPoint2.x * scaleX;
                float y1 = mPreviousPoint2.y * scaleY;

                int strokeExtraWidth = 0;
                float top, bottom, left, right;
                // min and max put the corners in order for a drag in any direction, e.g. (100,50)
                // to (20,80) gives left 20, top 50, right 100, bottom 80; strokeExtraWidth is 0,
                // so there is no inset.
                top = Math.min(y, y1) + strokeExtraWidth;
                left = Math.min(x, x1) + strokeExtraWidth;
                right = Math.max(x, x1) - strokeExtraWidth;
                bottom = Math.max(y, y1) - strokeExtraWidth;

                RectF dwnRect = new RectF(left, top, right, bottom);

                if (modeType == MuPDFView.Mode.SquareShape) {
                    viewCanvas.drawRect(dwnRect, paint);
                } else if (modeType == MuPDFView.Mode.CircleShape) {
                    viewCanvas.drawOval(dwnRect, paint);
                }
            }

        }


    }

    /**
     * Renders the high-quality patch in the background. The new size and area are stored only when
     * rendering finishes, and mPatch is then laid out at that area, so its bounds match its bitmap.
     */
    private void executeDrawPatch(CancellableTaskDefinition ctd, final Point patchViewSize, final Rect patchArea) {
        // The task's onPostExecute runs on the UI thread, so the fields and views updated there
        // are touched only from that thread.
        mDrawPatch = new CancellableAsyncTask<Void, Void>(ctd) {
            public void onPostExecute(Void result) {
                mPatchViewSize = patchViewSize;
                mPatchArea = patchArea;
                mPatch.setImageBitmap(mPatchBm);
                mPatch.invalidate();
                // With no annotation selected, annotation views are relaid after a new patch; with
                // one selected they keep their current layout.
                if (mSelectedAnnotationIndex == -1)
                    annotationRender.layoutAnnotationViews();
                mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
            }
        };

        mDrawPatch.execute();
    }

    /**
     * With no selection box, hides the handles. Otherwise it packs the box and handle positions
     * into a SelectedTextInfo. When page text is loaded, it runs a fresh SelectionGrabber through
     * selectionExecutor to collect line rects and passes the result to onTextSelected. The handles
     * are shown whenever a box exists, even before text has loaded.
     */
    final void executeSelection() {
        if (mSelectBox == null) {
            hideHandles();
        } else {

            SelectedTextInfo selectedTextInfo = new SelectedTextInfo();
            selectedTextInfo.pageNumber = getPage();
            selectedTextInfo.selectedRect = mSelectBox;
            selectedTextInfo.leftHandlePos = leftHandleView.getPosition();
            selectedTextInfo.rightHandlePos = rightHandleView.getPosition();

            if (mText != null) {
                selectedTextInfo.selectedText = mText;
                // Search highlights are cleared so they do not draw over the new selection.
                setSearchBoxes(null);

                // selectionExecutor is used without a null check, so it must be assigned before a
                // selection runs with text loaded.
                TextSelectionController selectionExecutor = this.selectionExecutor;
                selectionExecutor.selectionRect = mSelectBox;
                PageText pageText = selectionExecutor.callback.getPageText();
                selectionExecutor.viewer = new SelectionGrabber(mSelectBox, pageText, markupMode);
                selectionExecutor.viewer.selectionListener = selectionExecutor;
                selectionExecutor.viewer.selection = mSelectBox;
                selectionExecutor.viewer.selectionResetter = this;
                // lineRects is emptied first so it holds only the lines found by this grabber.
                selectionExecutor.lineRects.clear();
                selectionExecutor.viewer.selectText(selectionExecutor);
                selectionExecutor.startPoint = new PointF(mSelectBox.left, mSelectBox.top);
                selectionExecutor.endPoint = new PointF(mSelectBox.right, mSelectBox.bottom);
                Log.i(TextSelectionController.TAG, "##Selection left " + selectionExecutor.startPoint.toString());
                Log.i(TextSelectionController.TAG, "##Selection right " + selectionExecutor.endPoint.toString());
                Log.i(TextSelectionController.TAG,
                        "###Selection selectionRect " + mSelectBox.toShortString() + " rect array size: "
                        + selectionExecutor.lineRects.size());
                // The callback hears of the selection only when at least one text line was found
                // under the box.
                if (!selectionExecutor.lineRects.isEmpty()) {
                    selectionExecutor.callback.onSelectionAvaiable(mSelectBox, selectionExecutor.lineRects);
                }

                onTextSelected(selectedTextInfo);
                new StringBuilder("sending Rect").append(selectedTextInfo.selectedText);
                DebugLog.debug();
                new StringBuilder("sending Text").append(selectedTextInfo.selectedText);
                DebugLog.debug();
            }
            showHandle();

        }
    }

    private int getEraserThickness() {
        // Eraser side is 50 / scale clamped to 10..50 page units: scale 2 gives 25, scale 8 gives
        // 6 raised to 10, and scale 0.5 gives 100 cut to 50.
        int thickness = (int) (ERASER_MAX_THICKNESS / scale);
        if (thickness > ERASER_MAX_THICKNESS) {
            thickness = ERASER_MAX_THICKNESS;
        } else if (thickness < ERASER_MIN_THICKNESS) {
            thickness = ERASER_MIN_THICKNESS;
        }

        return thickness;
    }

    /**
     * Moves every edge inward by the padding, then orders the edges, e.g. (10,40,30,20) with
     * padding 0 becomes (10,20,30,40). A padding over half the size flips edges that min and max
     * put back in order.
     */
    private RectF getRectInOrder(RectF rectF, float extaPadding) {
        rectF = new RectF(rectF.left + extaPadding, rectF.top
                + extaPadding, rectF.right - extaPadding, rectF.bottom
                - extaPadding);
        return new RectF(Math.min(rectF.left, rectF.right), Math.min(rectF.top, rectF.bottom), Math.max(rectF.left, rectF.right), Math.max(rectF.top, rectF.bottom));
    }

    private RectF getRoundRectF(HighlightMarkup markup) {
        // Rounds to three decimals, e.g. 12.34567 × 1000 = 12345.67, rounded to 12346, giving
        // 12.346.
        float left = Math.round(markup.rectF.left * DECIMAL_PLACES) / (float) DECIMAL_PLACES;
        float right = Math.round(markup.rectF.right * DECIMAL_PLACES) / (float) DECIMAL_PLACES;
        float top = Math.round(markup.rectF.top * DECIMAL_PLACES) / (float) DECIMAL_PLACES;
        float bottom = Math.round(markup.rectF.bottom * DECIMAL_PLACES) / (float) DECIMAL_PLACES;

        return new RectF(left, top, right, bottom);
    }

    /**
     * Converts a parent-coordinate point to page coordinates, then returns the rect of the word at
     * that point in mText, or null when no word is found there. Example: mSourceScale 2, width
     * 1200 and mSize.x 600 give scaleX 4, so x 500 with left 100 maps to page x 100.
     */
    final RectF getTouchRect(PointF sPoint) {
        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;
        float x = (sPoint.x - getLeft()) / scaleX;
        float y = (sPoint.y - getTop()) / scaleY;

        return SelectionGrabber.findWordAt(new PointF(x, y), mText);
    }

    /**
     * Splits each stroke's points inside the eraser square into runs of consecutive indices, one
     * Arc per run with its stroke. E.g. points 2, 3 and 7 inside give runs [2,3] and [7]. Returns
     * an empty list when there are no strokes.
     */
    private ArrayList getVictimArcs(RectF computeSquare) {

        ArrayList<Arc> victimArcList = new ArrayList<>();

        if (mDrawing == null || mDrawing.isEmpty()) {
            return victimArcList;
        }

        int drawingSize = mDrawing.size();

        for (int i = 0; i < drawingSize; i++) {
            ArrayList superArc = (ArrayList) mDrawing.get(i);
            Arc arc = new Arc();

            int miniArcsize = superArc.size();
            for (int j = 0, prevIndex = -1; j < miniArcsize; j++) {
                DrawingPointF drawingPoint = (DrawingPointF) superArc.get(j);
                if (drawingPoint.x >= computeSquare.left && drawingPoint.x <= computeSquare.right && drawingPoint.y >= computeSquare.top && drawingPoint.y <= computeSquare.bottom) {

                    // An index that does not follow the previous hit closes the current run and
                    // starts a new one with this point.
                    if (prevIndex != -1 && prevIndex + 1 != j) {
                        arc.superArc = superArc;
                        victimArcList.add(arc);

                        arc = new Arc();
                        arc.victimArc.add(drawingPoint);
                        prevIndex = j;
                        continue;
                    }
                    prevIndex = j;
                    arc.victimArc.add(drawingPoint);
                }
            }

            // The last run of each stroke is only stored here, after its loop ends.
            if (!arc.victimArc.isEmpty()) {
                arc.superArc = superArc;
                victimArcList.add(arc);
            }

        }
        return victimArcList;
    }

    /**
     * Posts a ToggleEvent with flag true when no strokes remain and false otherwise, after undo
     * and redo change the drawing.
     */
    private void invalidateSaveIcon() {

        ToggleEvent toggleEvent = new ToggleEvent();

        if (mDrawing.size() > 0) {
            toggleEvent.flag = false;
        } else {
            toggleEvent.flag = true;
        }

        BusProvider.getBus().post(toggleEvent);

    }

    protected abstract void addMarkup(PointF[] quadPoints, String toString, Annotation.Type underline);

    /**
     * Sends the listener a copy of mSelectBox, so later changes to the box don't reach the
     * listener. It first reports that text can be selected, then passes the selection with
     * isDragged false. mSelectBox must be non-null.
     */
    final void notifySelectionListenerOnAvailable() {

        RectF rect = new RectF(mSelectBox.left, mSelectBox.top, mSelectBox.right, mSelectBox.bottom);

        if (onTextSelectionListener != null) {
            onTextSelectionListener.onTextAvailableToSelect(true, rect);
            SelectedTextInfo selection = new SelectedTextInfo();
            selection.pageNumber = getPage();
            selection.selectedRect = rect;
            selection.leftHandlePos = leftHandleView.getPosition();
            selection.rightHandlePos = rightHandleView.getPosition();
            selection.selectedText = mText;
            onTextSelectionListener.onTextSelection(selection, false);
        }
    }

    /**
     * Cancels any running patch render and waits for it, so it cannot write into mPatchBm while a
     * new one starts. Creates the patch view once.
     */
    private void recreateDrawPatch() {
        new StringBuilder("recreateDrawPatch  ").append(mPageNumber);
        DebugLog.info();
        if (mDrawPatch != null) {
            mDrawPatch.cancelAndWait();
            mDrawPatch = null;
        }
        if (mPatch == null) {
            mPatch = new OpaqueImageView(mContext);
            mPatch.setScaleType(ImageView.ScaleType.MATRIX);
            addView(mPatch);
            // addView puts the new patch above the search overlay, so the overlay is raised again
            // to stay visible.
            if (mSearchView != null)
                mSearchView.bringToFront();
        }

    }

    /**
     * Returns the view to a blank, page-less state. It cancels background work, clears both images
     * and forgets links, text, search boxes, selections and the patch area.
     */
    private void reinit() {
        // Cancel pending render task
        if (mDrawEntire != null) {
            new StringBuilder("mDrawEntire status ").append(mDrawEntire.getStatus());
            DebugLog.info();
            // A full render that is still pending is left as it is; only a running one is
            // cancelled and dropped.
            if (mDrawEntire.getStatus() == AsyncTask.Status.PENDING) {

            } else if (mDrawEntire.getStatus() == AsyncTask.Status.RUNNING) {
                mDrawEntire.cancelAndWait();
                mDrawEntire = null;
            }
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancelAndWait();
            mDrawPatch = null;
        }

        if (mGetLinkInfo != null) {
            mGetLinkInfo.cancel(true);
            mGetLinkInfo = null;
        }

        if (mGetText != null) {
            mGetText.cancel(true);
            mGetText = null;
        }

        // Set before mPageNumber is cleared, so the overlay stops drawing search boxes and links
        // for the old page.
        mIsBlank = true;
        DebugLog.info();
        mPageNumber = -1;

        // Falls back to the parent size so measuring and scale math have a size before the first
        // setPage.
        if (mSize == null)
            mSize = mParentSize;

        if (mEntire != null) {
            DebugLog.info();
            mEntire.setImageBitmap(null);
            mEntire.invalidate();
            DebugLog.info();
        }

        if (mPatch != null) {
            DebugLog.info();
            mPatch.setImageBitmap(null);
            mPatch.invalidate();
            DebugLog.info();
        }

        mPatchViewSize = null;
        mPatchArea = null;
        mSearchBoxes = null;
        mLinks = null;
        mSelectBox = null;
        mText = null;
        mItemSelectBox = null;
    }

    /**
     * Fills a point's pen fields from preferences according to modeType: penType gets a color,
     * penColor an alpha (default 255) and penWidth a thickness. Points in any other mode keep
     * their fields.
     */
    private void setAnnotationDefaultProperties(DrawingPointF ip) {

        if (this.modeType == MuPDFView.Mode.Drawing) {

            ip.penType = IAnnotateUtils.getColorForType(getContext(), 103);
            ip.penColor = AppPreferences.getInstance(mContext).getIntOrDefault("ink color alpha", 255);
            ip.penWidth = AppPreferences.getInstance(mContext).getIntOrDefault("ink thickness", 12);

        } else if (this.modeType == MuPDFView.Mode.ZoomInk) {

            ip.penType = IAnnotateUtils.getColorForType(getContext(), 104);
            ip.penColor = AppPreferences.getInstance(getContext())
                    .getIntOrDefault("zoom ink color alpha", 255);
            // The zoom-ink thickness preference is in dp, so the width is converted to pixels,
            // e.g. 6 dp at a density of 2.0 gives 12.
            ip.penWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    AppPreferences.getInstance(getContext()).getIntOrDefault("zoom ink thickness", 6),
                    getResources().getDisplayMetrics());

        } else if (this.modeType == MuPDFView.Mode.LineShape || this.modeType == MuPDFView.Mode.SquareShape || this.modeType == MuPDFView.Mode.CircleShape) {
            if (this.modeType == MuPDFView.Mode.LineShape) {
                ip.penType = IAnnotateUtils.getColorForType(getContext(), 110);
            } else if (this.modeType == MuPDFView.Mode.SquareShape) {
                ip.penType = IAnnotateUtils.getColorForType(getContext(), 111);
            } else if (this.modeType == MuPDFView.Mode.CircleShape) {
                ip.penType = IAnnotateUtils.getColorForType(getContext(), 112);
            }
            // The three shape modes differ only in color; they share the alpha and thickness
            // preferences, default 255 and 6.
            ip.penColor = AppPreferences.getInstance(mContext).getIntOrDefault("shape_color_alpha", 255);
            ip.penWidth = AppPreferences.getInstance(mContext).getIntOrDefault("shape thickness", 6);

        }
    }

    final void setMarkupPaintColor(Paint paint) {
        if (this.markupMode == MuPDFView.Mode.MarkupHighlight) {
            paint.setColor(IAnnotateUtils.getColorForType(getContext(), 105));
            // Alpha 102 is 40% of 255, so text under a highlight selection stays readable.
            paint.setAlpha(102);
        } else if (this.markupMode == MuPDFView.Mode.MarkupStrikeOut) {
            paint.setColor(IAnnotateUtils.getColorForType(getContext(), 106));
        } else if (this.markupMode == MuPDFView.Mode.MarkupUnderline) {
            paint.setColor(IAnnotateUtils.getColorForType(getContext(), 107));
        } else {
            paint.setColor(SELECTION_COLOR);
        }
    }

    /**
     * Puts the left handle on the first rect and the right handle on the last; a single rect takes
     * both handles. Returns false and moves nothing for a null or empty list.
     */
    final boolean showHandlesOnSelectionArray(ArrayList selectionArray) {


        if (selectionArray != null && selectionArray.size() > 1) {
            RectF leftRect = (RectF) selectionArray.get(0);
            RectF rightRect = (RectF) selectionArray.get(selectionArray.size() - 1);
            leftHandleView.updateSelectionEnd(leftRect);
            rightHandleView.updateSelectionEnd(rightRect);

            return true;
        } else if (selectionArray != null && selectionArray.size() == 1) {
            RectF rect = (RectF) selectionArray.get(0);
            leftHandleView.updateSelectionEnd(rect);
            rightHandleView.updateSelectionEnd(rect);

            return true;
        }

        return false;
    }

    /**
     * Renders the visible part of the page with the update task, always, after dropping the
     * current patch. patchArea is the parent viewport intersected with this view's bounds, made
     * relative to the view. Nothing happens when the view is off-screen.
     */
    private void updateDrawPatch() {
        Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
        Point patchViewSize = new Point(viewArea.width(), viewArea.height());
        Rect patchArea = new Rect(mParentOffset.x, mParentOffset.y, mParentSize.x + mParentOffset.x, mParentSize.y + mParentOffset.y);

        // Example: view at (−200,−300,1800,2700) and viewport (0,0,1080,1920) intersect at
        // (0,0,1080,1920); moving by (200,300) gives (200,300,1280,2220) inside the view.
        if (patchArea.intersect(viewArea)) {
            // Offset patchArea to be relative to the view top left
            patchArea.offset(-viewArea.left, -viewArea.top);

            removeHq();
            recreateDrawPatch();

            executeDrawPatch(getUpdatePageTask(mPatchBm, patchViewSize.x, patchViewSize.y, patchArea.left, patchArea.top, patchArea.width(), patchArea.height()), patchViewSize, patchArea);
        }
    }

    /**
     * Same area math as the private overload, but it uses the draw task and skips the render when
     * the area and size match the current patch, unless force is set. The old patch is not removed
     * first, so it stays on screen until the new one is ready.
     */
    final void updateDrawPatch(boolean force) {
        Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
        Point patchViewSize = new Point(viewArea.width(), viewArea.height());
        Rect patchArea = new Rect(mParentOffset.x, mParentOffset.y, mParentSize.x + mParentOffset.x, mParentSize.y + mParentOffset.y);

        if (patchArea.intersect(viewArea)) {

            // Offset patchArea to be relative to the view top left
            patchArea.offset(-viewArea.left, -viewArea.top);
            boolean area_unchanged = patchArea.equals(mPatchArea) && patchViewSize.equals(mPatchViewSize);

            if (!area_unchanged || force) {
                DebugLog.debug();

                recreateDrawPatch();

                executeDrawPatch(getDrawPageTask(mPatchBm, patchViewSize.x, patchViewSize.y, patchArea.left, patchArea.top, patchArea.width(), patchArea.height()), patchViewSize, patchArea);
            }
        }
    }

    /**
     * Clears the view for the given page and adds an indeterminate busy indicator if none exists.
     */
    public void blank(int page) {
        reinit();
        mPageNumber = page;

        if (mBusyIndicator == null) {
            mBusyIndicator = new ProgressBar(mContext);
            mBusyIndicator.setIndeterminate(true);
            addView(mBusyIndicator);
        }

        setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     * Converts four parent coordinates into a page-coordinate rect with the same formula as the
     * touch methods; the edges are not reordered.
     */
    public RectF calculateSelectionRect(float mLeft, float mTop, float mRight, float mBottom) {
        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;
        float processed_mLeft = (mLeft - getLeft()) / scaleX;
        float processed_mTop = (mTop - getTop()) / scaleY;
        float processed_right = (mRight - getLeft()) / scaleX;
        float processed_mBottom = (mBottom - getTop()) / scaleY;
        return new RectF(processed_mLeft, processed_mTop, processed_right, processed_mBottom);
    }

    /**
     * Drops all strokes and their undo and redo history, and returns to Viewing mode. mDrawing
     * becomes null, so the ink board draws nothing until startDraw builds a new list.
     */
    public void cancelDraw() {
        clearUndoDrawingStack();
        clearDrawingStack();
        undoActionStack.clear();
        undoFullDrawingCacheStack.clear();
        mDrawing = null;
        setModeType(MuPDFView.Mode.Viewing);
        if (mInkShapeBoardView != null) {
            mInkShapeBoardView.invalidate();
        }
    }


    protected abstract void clearAllAnnotations();

    /**
     * Clears all three redo stacks together so redo codes and their data stay paired.
     */
    public void clearDrawingStack() {
        redoActionStack.clear();
        redoDrawingStack.clear();
        redoFullDrawingCacheStack.clear();
    }

    /**
     * Clears only the stroke redo stack; the action stacks and snapshot caches are left unchanged.
     */
    public void clearUndoDrawingStack() {
        redoDrawingStack.clear();
    }

    /**
     * Extends the current gesture with a point converted to page coordinates. Freehand modes
     * append it to the last stroke. Shape modes replace point 1, so a shape stroke always holds
     * its start and the latest end. Needs the ink board, which setPage creates outside fast
     * scroll.
     */
    public void continueDraw(float sx, float sy) {
        new StringBuilder("##touch continue draw (").append(sx).append(",").append(sy).append(")");
        DebugLog.warn();

        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;
        sx = (sx - getLeft()) / scaleX;
        sy = (sy - getTop()) / scaleY;
        if (this.modeType == MuPDFView.Mode.Drawing || this.modeType == MuPDFView.Mode.ZoomInk) {
            if (mDrawing != null && mDrawing.size() > 0) {
                ArrayList arcs = (ArrayList) mDrawing.get(mDrawing.size() - 1);
                DrawingPointF lastPointF = new DrawingPointF(sx, sy);
                setAnnotationDefaultProperties(lastPointF);
                arcs.add(lastPointF);
            }
        } else if (this.modeType == MuPDFView.Mode.LineShape || this.modeType == MuPDFView.Mode.SquareShape || this.modeType == MuPDFView.Mode.CircleShape) {
            if (mDrawing != null && mDrawing.size() > 0) {
                ArrayList arcs = (ArrayList) mDrawing.get(mDrawing.size() - 1);
                new StringBuilder("##touch continue draw delta (").append(sx).append(",").append(sx).append(")");
                DebugLog.warn();
                DrawingPointF firstPoint = new DrawingPointF(sx, sy);
                setAnnotationDefaultProperties(firstPoint);

                // The old end point is removed before the new one is put at index 1, keeping the
                // shape stroke at two points.
                if (arcs.size() > 1) {
                    arcs.remove(1);
                }

                arcs.add(1, firstPoint);
            }
        }

        mInkShapeBoardView.invalidate();
    }

    public void deselectText() {
        mSelectBox = null;
        if (mSearchView != null)
            mSearchView.invalidate();
    }

    /**
     * True when the last stroke has at least two points and its first two differ, so a tap or a
     * shape dragged zero distance does not count as an annotation.
     */
    public boolean doesAnnotationExist() {
        if (mDrawing == null || mDrawing.isEmpty()) {
            return false;
        }

        ArrayList annoDrawLast = (ArrayList) mDrawing.get(mDrawing.size() - 1);

        if (annoDrawLast.size() > 1) {
            DrawingPointF firstPoint = (DrawingPointF) annoDrawLast.get(0);
            DrawingPointF lastPoint = (DrawingPointF) annoDrawLast.get(1);

            if (firstPoint.x != lastPoint.x || firstPoint.y != lastPoint.y) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws the comment badge for annotations with replies, placed so its bottom-right corner
     * meets the annotation's scaled top-right corner. The badge bitmap and paint are created once
     * and reused.
     */
    public void drawCommentView(Canvas canvas, Annotation annotation, float scale) {

        if (commentBitmap == null) {
            commentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.comment_new);
        }

        if (commentViewPaint == null) {
            commentViewPaint = new Paint();
        }

        if (annotation.getIa4Annotation().hasReplies() && commentBitmap != null) {
            canvas.drawBitmap(commentBitmap, (annotation.right * scale) - commentBitmap.getWidth(), (annotation.top * scale) - commentBitmap.getHeight(), commentViewPaint);
        }
    }

    public void enableFastScrollMode(boolean enable) {
        // Entering fast scroll cancels any full-page render in progress and waits for it; leaving
        // only clears the flag.
        if (!isInFastScrollMode && enable && mDrawEntire != null) {
            mDrawEntire.cancelAndWait();
            mDrawEntire = null;
        }

        isInFastScrollMode = enable;

    }

    public void enableFastScrollMode(boolean b, PointF p) {
        enableFastScrollMode(b);
        // When a page size is given, setPage runs again for the same page, which renders it fully
        // if fast scroll is now off.
        if (p != null) {
            setPage(mPageNumber, p);
        }
    }

    /**
     * Erases strokes under a square centred on the converted point. Each run of points inside
     * splits its stroke: the points before and after the run become separate strokes in the
     * stroke's place. The remaining strokes are restyled from the ink preferences, and the ink
     * board is redrawn.
     */
    public void erase(float sx, float sy) {
        if (mDrawing == null || mDrawing.isEmpty()) {
            return;
        }

        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;
        sx = (sx - getLeft()) / scaleX;
        sy = (sy - getTop()) / scaleY;


        // eraserThicknessInPx is used as a length in page units, the same space as sx and sy.
        RectF square = computeSquare(sx, sy, eraserThicknessInPx);


        ArrayList<Arc> victimArcList = getVictimArcs(square);

        if (victimArcList.isEmpty()) {
            return;
        }

        erasingHappened = true;

        for (Arc arc : victimArcList) {
            ArrayList superArc = arc.superArc;
            int superArcIndex = mDrawing.indexOf(superArc);


            // A stroke already replaced by an earlier run in this call is no longer in mDrawing,
            // so its later runs are skipped.
            if (superArcIndex == -1) {
                continue;
            }

            DrawingPointF firstPoint = (DrawingPointF) arc.victimArc.get(0);
            DrawingPointF lastPoint = (DrawingPointF) arc.victimArc.get(arc.victimArc.size() - 1);

            int firstIndex = superArc.indexOf(firstPoint);
            int lastIndex = superArc.indexOf(lastPoint) + 1;

            boolean dustFirst = false;
            boolean dustLast = false;

            int size = superArc.size();

            //compute two div
            if (firstIndex == 0) {
                // When the run starts at index 0, only the first point is removed from the stroke
                // itself, after the snapshots get their own copies of it.
                if (superArc.indexOf(firstPoint) != -1) {
                    cacheArc(superArc, undoFullDrawingCacheStack);
                    cacheArc(superArc, redoFullDrawingCacheStack);

                    superArc.remove(firstPoint);
                }
                dustFirst = true;

            }

            // lastIndex is one past the run, so reaching size means the run touches the stroke's
            // end; then only the last point is removed in place.
            if (lastIndex == size) {
                if (superArc.indexOf(lastPoint) != -1) {
                    cacheArc(superArc, undoFullDrawingCacheStack);
                    cacheArc(superArc, redoFullDrawingCacheStack);

                    superArc.remove(lastPoint);
                }
                dustLast = true;
            }

            ArrayList divArcArray = new ArrayList();

            if (!dustFirst) {
                // For a run that does not start the stroke, firstIndex is at least 1, so this
                // keeps points 0 to firstIndex − 1. Example: run 3..5 of a 10-point stroke keeps
                // points 0, 1 and 2.
                int startIndex = firstIndex < 0 ? firstIndex : 0;
                int endIndex = firstIndex < 0 ? 0 : firstIndex;
                if (startIndex >= 0 && endIndex < superArc.size()) {
                    ArrayList divArc = new ArrayList(superArc.subList(startIndex, endIndex));
                    for (Object itr : divArc) {
                        DrawingPointF drawingPoint = (DrawingPointF) itr;
                        setAnnotationDefaultProperties(drawingPoint);
                    }
                    divArcArray.add(divArc);
                }
            }

            if (!dustLast) {
                // Keeps the points after the run, e.g. indices 6..9 for run 3..5 of 10 points; the
                // range is skipped when the stroke shrank and no longer reaches the old size.
                int startIndex = lastIndex > size ? size : lastIndex;
                int endIndex = lastIndex > size ? lastIndex : size;
                if (startIndex >= 0 && endIndex <= superArc.size()) {
                    ArrayList divArc = new ArrayList(superArc.subList(startIndex, endIndex));
                    for (Object itr : divArc) {
                        DrawingPointF drawingPoint = (DrawingPointF) itr;
                        setAnnotationDefaultProperties(drawingPoint);
                    }
                    divArcArray.add(divArc);
                }
            }


            // The kept pieces go in at the stroke's position, and the original, now shifted right
            // by their count, is then removed.
            if (!divArcArray.isEmpty()) {
                mDrawing.addAll(superArcIndex, divArcArray);
                mDrawing.remove(superArcIndex + divArcArray.size());

            } else {
                // With nothing kept, the stroke is removed only if erasing emptied it.
                if (superArc.isEmpty()) {
                    mDrawing.remove(superArc);
                }
            }

            // Restyles the first point of every stroke, which sets each stroke's look, to the
            // current ink color and, when the preference is not −1, its thickness and alpha.
            for (Object itr : mDrawing) {
                ArrayList drawing = (ArrayList) itr;
                if (drawing == null || drawing.size() <= 0) continue;
                DrawingPointF drawingPoint = (DrawingPointF) drawing.get(0);


                drawingPoint.penType = IAnnotateUtils.getColorForType(getContext(), 103);

                int thickness = AppPreferences.getInstance(getContext())
                        .getInt("ink thickness");
                if (thickness != -1)
                    drawingPoint.penWidth = thickness;

                int alpha = AppPreferences.getInstance(getContext())
                        .getInt("ink color alpha");
                new StringBuilder("erase thickness=").append(drawingPoint.penWidth);
                DebugLog.warn();

                if (alpha != -1)
                    drawingPoint.penColor = alpha;

                new StringBuilder("erase alpha=").append(drawingPoint.penColor);
                DebugLog.warn();
            }

            // Tells listeners the drawing is now empty once the last stroke has gone.
            if (mDrawing.size() == 0) {
                ToggleEvent toggleEvent = new ToggleEvent();
                toggleEvent.flag = true;
                BusProvider.getBus().post(toggleEvent);
            }

        }

        mInkShapeBoardView.invalidate();

    }

    /**
     * Uses the patch bitmap when zoomed past 1 or in landscape, else the whole-page bitmap.
     */
    public Bitmap getBitmap() {
        return scale > 1 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? mPatchBm : mEntireBm;
    }

    /**
     * Chooses by orientation only: the patch bitmap's size in landscape, the whole-page bitmap's
     * size otherwise.
     */
    public Point getBitmapSize() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? new Point(mPatchBm.getWidth(), mPatchBm.getHeight()) : new Point(
                mEntireBm.getWidth(),
                mEntireBm.getHeight());
    }

    public Bitmap getCurrentBitmap() {
        return mPatchBm;
    }

    public abstract PointF2 getCurrentScale();

    /**
     * Copies each stroke into an array row, in drawing order; returns null when there are no
     * strokes.
     */
    protected DrawingPointF[][] getDraw() {

        if (mDrawing == null || mDrawing.size() == 0) {
            return null;
        }

        DrawingPointF[][] data = new DrawingPointF[mDrawing.size()][];
        for (int i = 0; i < mDrawing.size(); i++) {
            ArrayList stroke = (ArrayList) mDrawing.get(i);
            data[i] = (DrawingPointF[]) stroke.toArray(new DrawingPointF[stroke.size()]);
        }
        return data;
    }

    protected abstract CancellableTaskDefinition getDrawPageTask(Bitmap bitmap, int patchViewSize_x, int patchViewSize_y, int patchArea_left, int patchArea_top, int patchArea_width, int patchArea_height);

    protected abstract LinkInfo[] getLinkInfo();

    public MuPDFView.Mode getModeType() {
        return modeType;
    }

    public int getPage() {
        return this.mPageNumber;
    }

    public RectF getSelectionRect() {
        return mSelectBox;
    }

    protected abstract PageText getText();

    protected abstract CancellableTaskDefinition getUpdatePageTask(Bitmap bitmap, int size_x, int size_y, int patchArea_left, int patchArea_top, int patchArea_width, int patchArea_height);

    public void hideHandles() {
        rightHandleView.hide();
        leftHandleView.hide();
    }

    public boolean isErasingHappened() {
        return erasingHappened;
    }

    public boolean isMarkupMode() {
        return modeType == MuPDFView.Mode.MarkupHighlight
                || modeType == MuPDFView.Mode.MarkupStrikeOut
                || modeType == MuPDFView.Mode.MarkupUnderline;
    }

    public boolean isMarkupSelectionAvailable() {

        if (rectArray != null && !rectArray.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Converts both y values with the same scale and offset, so the result is just fromY > sy
     * whenever the scale is positive: true when the start lies below the end.
     */
    public boolean isNeededToSwap(float fromX, float fromY, float sx, float sy) {
        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;

        float newY = (fromY - getTop()) / scaleX;

        float newSy = (sy - getTop()) / scaleX;

        return !(newY <= newSy);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    /**
     * False without a selection box. Otherwise the point is converted to page coordinates, must
     * lie between the box's top and bottom, and its x must fall between the left and right of some
     * rect in rectArray.
     */
    public boolean isTouchInsideSelection(float x, float y) {

        if (mSelectBox == null) {
            return false;
        }

        boolean isSelected = false;

        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;

        x = (x - getLeft()) / scaleX;
        y = (y - getTop()) / scaleY;

        if (mSelectBox.bottom >= y && mSelectBox.top <= y) {
            for (Object itr : rectArray) {
                RectF rect = (RectF) itr;

                if (rect.left <= x && x <= rect.right) {
                    isSelected = true;
                    break;
                }
            }
        } else {
            return false;
        }

        return isSelected;
    }

    public abstract void loadAnnotations();

    protected abstract void loadAnnotations(CompletionCallback callback);

    /**
     * Sets the markup selection box in page coordinates and the markup mode, and starts loading
     * page text once if it has not started. Selection runs right away; before the text arrives it
     * only shows handles, and the text load later redraws the overlay.
     */
    public void markupText(float startX, float startY, float endX, float endY, MuPDFView.Mode mode) {
        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;
        startX = (startX - getLeft()) / scaleX;
        startY = (startY - getTop()) / scaleY;
        endX = (endX - getLeft()) / scaleX;
        endY = (endY - getTop()) / scaleY;

        // Corners are ordered by y only; x is taken from the same point, so a box may have left
        // greater than right.
        if (startY <= endY) {
            mSelectBox = new RectF(startX, startY, endX, endY);
        } else {
            mSelectBox = new RectF(endX, endY, startX, startY);
        }

        this.markupMode = mode;

        // mGetText is created only when null, so a load already started, even if finished, is not
        // repeated until reinit clears it.
        if (mGetText == null) {
            mGetText = new AsyncTask<Void, Void, PageText>() {
                protected PageText doInBackground(Void... params) {
                    PageText text = getText();
                    return text;
                }

                protected void onPostExecute(PageText result) {
                    if (result == null) {
                        return;
                    }
                    mText = result;
                    mSearchView.invalidate();
                }
            };

            mGetText.execute();
        }
        executeSelection();
    }

    /**
     * Records one finished stroke for undo.
     */
    public void onDrawComplete() {
        undoActionStack.push(ACTION_DRAWING);
    }

    /**
     * Finishes an erase gesture. It records ACTION_ERASING only if something was erased. Otherwise
     * it pops the snapshot that onEraseStart pushed, so snapshots and erase codes stay paired.
     */
    public void onEraseComplete(float sx, float sy) {
        if (erasingHappened) {
            undoActionStack.push(ACTION_ERASING);
        } else {
            if (mDrawing != null && !mDrawing.isEmpty() && !undoFullDrawingCacheStack.isEmpty())
                undoFullDrawingCacheStack.pop();
        }
    }

    /**
     * Resets the erase flag and saves a shallow copy of the strokes as the state undo returns to.
     */
    public void onEraseStart(float sx, float sy) {

        erasingHappened = false;

        if (mDrawing != null && !mDrawing.isEmpty())
            undoFullDrawingCacheStack.push(new ArrayList(mDrawing));
    }

    public void onHandleReleased() {

    }

    /**
     * Lays out children when the bounds change or annotation views wait for layout. The page image
     * fills the view, the overlays match it, and the patch keeps only while the view size is
     * unchanged. The busy indicator is centred, and the handles and edit box are placed from page
     * coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DebugLog.verbose();
        if (changed || annotationRender.pendingLayout) {

            int w = right - left;
            int h = bottom - top;

            if (mEntire != null) {
                if (mEntire.getWidth() != w || mEntire.getHeight() != h) {
                    // Scales the whole-page bitmap from page size to view size, e.g. mSize 600×800
                    // in a 1200×1600 view scales by 2.
                    mEntireMat.setScale(w / (float) mSize.x, h / (float) mSize.y);
                    mEntire.setImageMatrix(mEntireMat);
                    mEntire.invalidate();
                }
                mEntire.layout(0, 0, w, h);
            }

            if (!isInFastScrollMode) {
                if (mSearchView != null) {
                    mSearchView.layout(0, 0, w, h);
                }
                if (mInkShapeBoardView != null) {
                    mInkShapeBoardView.layout(0, 0, w, h);
                }
            }

            if (mPatchViewSize != null) {
                // A new view size means the zoom changed, so the patch no longer lines up and is
                // cleared until a new one is rendered.
                if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
                    // Zoomed since patch was created
                    mPatchViewSize = null;
                    mPatchArea = null;
                    if (mPatch != null) {
                        mPatch.setImageBitmap(null);
                        mPatch.invalidate();
                    }
                } else {
                    // mPatch exists here, because mPatchViewSize is only set after
                    // executeDrawPatch has created it.
                    mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
                }
            }

            if (mBusyIndicator != null) {
                int bw = mBusyIndicator.getMeasuredWidth();
                int bh = mBusyIndicator.getMeasuredHeight();
                // Centres the indicator: for a 1080-wide view and a 100-wide indicator the left
                // edge is 490.
                mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            }

            if (!isInFastScrollMode) {

                // The handle views get the left handle bitmap's size at the view origin; their
                // on-screen place comes from setX and setY in showHandle.
                Bitmap handleBitmap = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.handle_left))).getBitmap();
                int hh = handleBitmap.getHeight();
                int hw = handleBitmap.getWidth();
                float scaleX = (float) mSourceScale
                        * (float) getWidth() / (float) mSize.x;
                float scaleY = (float) mSourceScale
                        * (float) getHeight() / (float) mSize.y;

                if (leftHandleView != null) {
                    leftHandleView.layout(0, 0, hw, hh);
                }
                if (rightHandleView != null) {
                    rightHandleView.layout(0, 0, hw, hh);
                }
                if (editTextView != null) {
                    RectF rectF = editTextView.getRectF();

                    // A font size of 0 is treated as unset and replaced by 22.
                    if (editTextView.getFontSize() == 0) {
                        editTextView.setFontSize(22);
                    }

                    // At the 160 dpi baseline the size is applied in points, at other densities in
                    // scaled pixels, each times scaleY so the text zooms with the page.
                    switch (getResources().getDisplayMetrics().densityDpi) {

                        case DisplayMetrics.DENSITY_DEFAULT: //160
                            editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, editTextView.getFontSize() * scaleY);
                            break;
                        default:
                            editTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, editTextView.getFontSize() * scaleY);
                    }
                    editTextView.setBackgroundResource(R.drawable.edittext_thin_border);
                    editTextView.setGravity(Gravity.CENTER_VERTICAL);
                    editTextView.setPadding((int) (5 * scaleX), (int) (5 * scaleY), 0, 0);

                    // The edit box's rect is in page units and is scaled into view pixels here.
                    editTextView.layout((int) (rectF.left * scaleX), (int) (rectF.top * scaleY), (int) (rectF.right * scaleX), (int) (rectF.bottom * scaleY));
                    editTextView.bringToFront();
                    editTextView.requestFocus();
                }
                annotationRender.layoutAnnotationViews();

                if (notesDialog.container.getVisibility() == View.VISIBLE) {
                    // The notes panel gets a fixed box in view pixels whatever the zoom.
                    notesDialog.container.layout(100, 100, 540, 500);

                    notesDialog.container.bringToFront();
                }
            }
        }
    }

    /**
     * Reports page size for UNSPECIFIED specs and the offered size otherwise, then limits the busy
     * indicator to half the smaller parent dimension.
     */
    @Override
    protected void onMeasure(int parentWidth, int parentHeight) {
        int w, h;
        switch (View.MeasureSpec.getMode(parentWidth)) {
            case View.MeasureSpec.UNSPECIFIED:
                w = mSize.x;
                break;
            default:
                w = View.MeasureSpec.getSize(parentWidth);
        }
        switch (View.MeasureSpec.getMode(parentHeight)) {
            case View.MeasureSpec.UNSPECIFIED:
                h = mSize.y;
                break;
            default:
                h = View.MeasureSpec.getSize(parentHeight);
        }
        setMeasuredDimension(w, h);

        if (mBusyIndicator != null) {
            final int sizeLimit = Math.min(mParentSize.x, mParentSize.y) / 2;
            // OR-ing the AT_MOST mode bits with the size forms the same spec as makeMeasureSpec
            // for sizes in range; e.g. a 1080×1920 parent gives at most 540.
            mBusyIndicator.measure(View.MeasureSpec.AT_MOST | sizeLimit,
                    View.MeasureSpec.AT_MOST | sizeLimit);
        }
    }

    protected abstract void onTextSelected(SelectedTextInfo result);

    /**
     * Reads page text on the calling thread if it is not loaded yet. The SelectionGrabber is kept
     * between calls, and only its rect is updated.
     */
    protected void processSelectedText(TextSelectionListener textSelectionListener) {

        if (mText == null) {
            mText = getText();
        }

        if (this.textSelector == null) {
            this.textSelector = new SelectionGrabber(mSelectBox, mText, this.markupMode);
        } else {
            this.textSelector.selection = mSelectBox;
        }

        // postInvalidate may be called off the UI thread, which matters here because getText may
        // have run on the caller's thread.
        if (!this.textSelector.selectText(textSelectionListener) && mSearchView != null) {
            mSearchView.postInvalidate();
        }
    }

    /**
     * Reapplies the last undone action: a stroke goes back on the end of mDrawing, or, for an
     * erase, the current drawing is saved for undo and the after-erase snapshot replaces it.
     * Returns false when there is nothing to redo.
     */
    public boolean redo() {
        if (redoActionStack.isEmpty()) {
            return false;
        }
        int action = (int) redoActionStack.pop();
        switch (action) {
            case ACTION_DRAWING:
                // The action code moves to the undo stack even when no stroke was waiting.
                if (!redoDrawingStack.isEmpty()) {
                    ArrayList drawing = (ArrayList) redoDrawingStack.pop();
                    mDrawing.add(drawing);
                }
                break;
            case ACTION_ERASING:
                // A shallow copy is saved, so the undo snapshot shares stroke lists with the
                // drawing it was taken from.
                undoFullDrawingCacheStack.push(new ArrayList(mDrawing));
                mDrawing = (ArrayList) redoFullDrawingCacheStack.pop();
                break;
        }

        undoActionStack.push(action);
        mInkShapeBoardView.invalidate();

        invalidateSaveIcon();

        return true;
    }

    /**
     * Puts back the selection rects that undoMarkUp returned and redraws the overlay.
     */
    public void redoMarkUp(ArrayList undoRectArray) {
        selectionArray = undoRectArray;
        mSearchView.invalidate();
    }


    /**
     * Resets the view and recycles both bitmaps, including the one passed in as the shared patch
     * bitmap; both fields are null afterwards.
     */
    public void releaseBitmaps() {
        reinit();
        if (mEntireBm != null) {
            mEntireBm.recycle();
        }
        if (mPatchBm != null) {
            mPatchBm.recycle();
        }
        mEntireBm = null;
        mPatchBm = null;
    }

    /**
     * Resets the view and removes the busy indicator, keeping the bitmaps.
     */
    public void releaseResources() {
        reinit();

        if (mBusyIndicator != null) {
            removeView(mBusyIndicator);
            mBusyIndicator = null;
        }

    }

    /**
     * Clears the annotation views first, then lets the subclass drop its annotations.
     */
    public void removeAllAnnotations() {
        if (annotationRender != null) {
            annotationRender.clearViews();
        }

        clearAllAnnotations();
    }

    /**
     * Stops any patch render and empties the patch view.
     */
    public void removeHq() {
        new StringBuilder("removeHq ").append(mPageNumber);
        DebugLog.info();
        // Stop the drawing of HQ patch if present
        if (mDrawPatch != null) {
            mDrawPatch.cancelAndWait();
            mDrawPatch = null;
        }

        // Forgetting the patch area stops onLayout from placing the emptied patch view and makes
        // the next updateDrawPatch render again.
        mPatchViewSize = null;
        mPatchArea = null;

        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatch.invalidate();
        }
    }

    /**
     * Restores a saved selection: box, page text and handle positions. mSearchView must exist.
     */
    public void reselectText(SelectedTextInfo selectedTextInfo) {
        mSelectBox = selectedTextInfo.selectedRect;
        mText = selectedTextInfo.selectedText;
        leftHandleView.setPosition(selectedTextInfo.leftHandlePos);
        rightHandleView.setPosition(selectedTextInfo.rightHandlePos);

        mSearchView.invalidate();
    }

    /**
     * executeSelection registers this view as the grabber's selectionResetter; this replaces the
     * box and runs the whole selection again.
     */
    @Override
    public void resetSelection(RectF selection) {
        this.mSelectBox = selection;
        executeSelection();
    }

    /**
     * Moves one corner of the selection to a converted point and reruns the selection. Handle 1
     * moves the top-left corner; any other value moves the bottom-right one. mSelectBox must be
     * non-null.
     */
    public RectF selectText(float x, float y, int whichHandle, MuPDFView.Mode mode) {

        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;
        x = (x - getLeft()) / scaleX;
        y = (y - getTop()) / scaleY;

        if (whichHandle == 1) {
            mSelectBox = new RectF(x, y, mSelectBox.right, mSelectBox.bottom);

            PointF l = new PointF(mSelectBox.left, mSelectBox.top);
            PointF r = new PointF(mSelectBox.right, mSelectBox.bottom);

            // If the moved corner passes the other vertically, the corners are swapped. E.g. box
            // (10,100,200,150) with handle 1 dragged to (50,180) gives (50,180,200,150); since 150
            // ≤ 180 it becomes (200,150,50,180).
            if (r.y <= l.y) {
                mSelectBox = new RectF(r.x, r.y, l.x, l.y);
            }

        } else {
            mSelectBox = new RectF(mSelectBox.left, mSelectBox.top, x, y);

            PointF l = new PointF(mSelectBox.left, mSelectBox.top);
            PointF r = new PointF(mSelectBox.right, mSelectBox.bottom);

            if (r.y <= l.y) {
                mSelectBox = new RectF(r.x, r.y, l.x, l.y);
            }
        }

        executeSelection();

        return mSelectBox;
    }

    /**
     * Builds a selection box from two parent points, with the upper point first, and runs the
     * selection. A null mode keeps the previous markup mode.
     */
    public void selectText(final float startX, final float startY, final float endX, final float endY, MuPDFView.Mode mode) {
        DebugLog.error();
        // Cleared so the overlay reports text availability to the listener again for this new
        // selection.
        isTextReselected = false;
        float sX, sY, eX, eY;

        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;
        sX = (startX - getLeft()) / scaleX;
        sY = (startY - getTop()) / scaleY;
        eX = (endX - getLeft()) / scaleX;
        eY = (endY - getTop()) / scaleY;
        if (sY <= eY) {
            mSelectBox = new RectF(sX, sY, eX, eY);
        } else {
            mSelectBox = new RectF(eX, eY, sX, sY);
        }

        if (mode != null) {
            this.markupMode = mode;
        }

        executeSelection();
    }

    /**
     * Selects the word under the touch point. If page text is not loaded yet, it is fetched in the
     * background and the word is looked up afterwards on the UI thread. In that case the rect
     * returned is the box held before the call. With no word there, the listener is told no text
     * can be selected.
     */
    public RectF selectWord(final PointF sPoint, final MuPDFView.Mode textSelectMode) {
        // Dropping the grabber makes the next processSelectedText build one for this word rather
        // than reuse the old rect.
        textSelector = null;

        new StringBuilder("###Grabber selectText ").append(mText);
        DebugLog.debug();

        if (mText == null) {
            mGetText = new AsyncTask<Void, Void, PageText>() {
                protected PageText doInBackground(Void... params) {
                    PageText text = getText();
                    return text;
                }

                protected void onPostExecute(PageText result) {
                    if (result == null) {
                        return;
                    }

                    mText = result;

                    mSelectBox = getTouchRect(sPoint);

                    if (mSelectBox == null) {
                        if (onTextSelectionListener != null) {
                            onTextSelectionListener.onTextAvailableToSelect(false, mSelectBox);
                        }
                        return;
                    }

                    if (textSelectMode != null) {
                        markupMode = textSelectMode;
                    }

                    executeSelection();
                    notifySelectionListenerOnAvailable();
                }
            };
            mGetText.execute();
        } else {

            mSelectBox = getTouchRect(sPoint);

            new StringBuilder("###Grabber selectText mselect ").append(mSelectBox);
            DebugLog.debug();

            if (mSelectBox == null) {
                new StringBuilder("###Grabber selectText onTextSelectionListener ").append(onTextSelectionListener);
                DebugLog.debug();
                if (onTextSelectionListener != null) {
                    onTextSelectionListener.onTextAvailableToSelect(false, mSelectBox);
                }
            } else {
                if (textSelectMode != null) {
                    this.markupMode = textSelectMode;
                }
                executeSelection();
                notifySelectionListenerOnAvailable();
            }
        }


        return mSelectBox;


    }

    public void setItemSelectBox(RectF rect) {
        mItemSelectBox = rect;
        if (mSearchView != null)
            mSearchView.invalidate();
    }

    public void setLinkHighlighting(boolean f) {
        mHighlightLinks = f;
        if (mSearchView != null)
            mSearchView.invalidate();
    }

    public void setModeType(MuPDFView.Mode modeType) {

        this.modeType = modeType;

    }

    public void setOnAnnotationEditListener(OnAnnotationEditListener onAnnotationEditListener) {
        this.onAnnotationEditListener = onAnnotationEditListener;
    }

    public void setOnTextSelectionListener(OnTextSelectionListener otsl) {
        onTextSelectionListener = otsl;
    }

    /**
     * Shows a page whose size in page units is given. It fits the page to the parent, sets mSize
     * and, outside fast scroll, starts link lookup and a full render into mEntireBm. It creates
     * the page image and both overlays on first use. Any loaded text is dropped, and a new layout
     * is requested.
     */
    public void setPage(int page, PointF size) {

        if (!isInFastScrollMode) {
            // Cancel pending render task
            if (mDrawEntire != null) {
                mDrawEntire.cancelAndWait();
                mDrawEntire = null;
            }

            // The page is no longer blank, so the overlay may draw search boxes and links once
            // they arrive.
            mIsBlank = false;

            if (mSearchView != null) {
                mSearchView.invalidate();
            }
        }

        mPageNumber = page;
        if (mEntire == null) {
            mEntire = new OpaqueImageView(mContext);
            mEntire.setScaleType(ImageView.ScaleType.MATRIX);
            addView(mEntire);
        }

        // Calculate scaled size that fits within the screen limits
        // This is the size at minimum zoom
        mSourceScale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);

        // Example: a 1080×1920 parent and a 612×792 page give min(1.765, 2.424) = 1.765, so mSize
        // is (1080, 1397); the cast cuts the fraction.
        Point newSize = new Point((int) (size.x * mSourceScale),
                (int) (size.y * mSourceScale));
        mSize = newSize;

        if (!isInFastScrollMode) {
            mEntire.setImageBitmap(null);
            mEntire.invalidate();
        }

        if (!isInFastScrollMode) {
            // Get the link info in the background
            mGetLinkInfo = new AsyncTask<Void, Void, LinkInfo[]>() {
                protected LinkInfo[] doInBackground(Void... v) {
                    return getLinkInfo();
                }

                protected void onPostExecute(LinkInfo[] v) {
                    mLinks = v;
                    if (mSearchView != null) {
                        mSearchView.invalidate();
                    }

                }
            };

            mGetLinkInfo.execute();
            // Render the page in the background
            mDrawEntire = new CancellableAsyncTask<Void, Void>(getDrawPageTask(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y)) {

                // Runs on the UI thread before the render starts.
                @Override
                public void onPreExecute() {
                    setBackgroundColor(BACKGROUND_COLOR);
                    // One busy indicator, shown only if the render takes over 200 ms.
                    if (mBusyIndicator == null) {
                        mBusyIndicator = new ProgressBar(mContext);
                        mBusyIndicator.setIndeterminate(true);
                        addView(mBusyIndicator);
                        mBusyIndicator.setVisibility(INVISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                // The indicator may already be removed by onPostExecute when the
                                // delayed show runs, hence the null check.
                                if (mBusyIndicator != null)
                                    mBusyIndicator.setVisibility(VISIBLE);
                            }
                        }, 200);
                    }
                }

                // After the render, the busy indicator is removed, the new bitmap is shown and a
                // border replaces the plain background.
                public void onPostExecute(Void result) {
                    removeView(mBusyIndicator);
                    mBusyIndicator = null;
                    mEntire.setImageBitmap(mEntireBm);
                    mEntire.invalidate();
                    setBackgroundResource(R.drawable.page_border);
                    // The saved annotations are drawn over the new page image.
                    if (!isInFastScrollMode)
                        loadAnnotations();
                }
            };
            mDrawEntire.execute();
        }
        // The overlays are created once; the ink board raises itself above the others when drawn.
        if (mSearchView == null && !isInFastScrollMode) {

            // Ink and shape overlay; it draws mDrawing with drawPath, drawLine or drawShape by
            // modeType and nothing in other modes.
            mInkShapeBoardView = new View(mContext) {

                @Override
                protected void onDraw(Canvas canvas) {
                    // Kept above the patch and the other overlays, so the stroke being drawn shows.
                    bringToFront();
                    if (mDrawing == null) {
                        return;
                    }

                    // Current total scale factor from page to screen
                    float scale = (float) mSourceScale * (float) getWidth() / (float) mSize.x;
                    // The scale from the width ratio is used for both axes.
                    Paint paint = new Paint();

                    if (modeType == MuPDFView.Mode.Drawing || modeType == MuPDFView.Mode.Erase || modeType == MuPDFView.Mode.Ink || modeType == MuPDFView.Mode.ZoomInk) {
                        drawPath(mDrawing, canvas, paint, scale, scale);
                    } else if (modeType == MuPDFView.Mode.LineShape) {
                        drawLine(canvas, paint, scale, scale);
                    } else if (modeType == MuPDFView.Mode.SquareShape || modeType == MuPDFView.Mode.CircleShape) {
                        drawShape(canvas, paint, scale, scale);
                    }
                }
            };
            // A software layer makes this view draw through a software canvas even in a
            // hardware-accelerated window.
            if (mInkShapeBoardView.isHardwareAccelerated())
                mInkShapeBoardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            addView(mInkShapeBoardView);

            // Overlay for the text selection, saved markups, the item box, search boxes and link
            // areas, all stored in page units and multiplied by scale when drawn.
            mSearchView = new View(mContext) {

                @Override
                protected void onDraw(final Canvas canvas) {

                    super.onDraw(canvas);

                    // Work out current total scale factor from source to screen
                    float scale = (float) mSourceScale * (float) getWidth() / (float) mSize.x;
                    Paint paint = new Paint();

                    // The selection box is filled with the color for the current markup mode.
                    if (mSelectBox != null) {
                        setMarkupPaintColor(paint);
                        canvas.drawRect(new RectF(mSelectBox.left * scale, mSelectBox.top * scale, mSelectBox.right * scale, mSelectBox.bottom * scale), paint);
                    }
                    // The selected lines in screen pixels: markupSelection turns them into the markup
                    // (as the overlay in PageView$4 does).
                    rectArray.clear();
                    if (mSelectBox != null && mText != null && selectionArray != null)
                        for (RectF r : (ArrayList<RectF>) selectionArray)
                            rectArray.add(new RectF(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale));
                    // The selection listener hears whether the selection holds text (as in PageView$4).
                    if (mSelectBox != null && mText != null) {
                        boolean showHandles = showHandlesOnSelectionArray(rectArray);
                        // Handle lines at the left edge of the first line and the right edge of the last.
                        if (showHandles) {
                            // The handle lines run down the left edge of the first selected line
                            // and the right edge of the last.
                            RectF first = (RectF) rectArray.get(0), last = (RectF) rectArray.get(rectArray.size() - 1);
                            canvas.drawLine(first.left, first.top, first.left, first.bottom, handlerPaint);
                            canvas.drawLine(last.right, last.top, last.right, last.bottom, handlerPaint);
                        }
                        // Availability is reported with a copy of the box when handles can be
                        // shown, otherwise with null.
                        if (onTextSelectionListener != null && (!isTextReselected || showHandles))
                            onTextSelectionListener.onTextAvailableToSelect(showHandles, showHandles ? new RectF(mSelectBox) : null);
                    }
                    // Saved markups: strikeout and underline as lines; highlights are merged, so overlaps
                    // don't darken, and filled at 40%. A selected markup gets a dashed outline 10 px out.
                    drawnHighlightMarkups.clear();
                    for (Annotation a : getMarkUpAnnotations()) {
                        for (RectF r : (java.util.List<RectF>) a.getMarkupRectAreas()) {
                            paint.setColor(a.getColor());
                            // Line width follows zoom but is at least 1 px: scale 0.5 gives 0.75,
                            // raised to 1.0.
                            paint.setStrokeWidth(Math.max(1.5f * scale, 1.0f));
                            if (a.type == Annotation.Type.STRIKEOUT)
                                canvas.drawLine(r.left * scale, r.centerY() * scale, r.right * scale, r.centerY() * scale, paint);
                            else if (a.type == Annotation.Type.UNDERLINE)
                                canvas.drawLine(r.left * scale, r.bottom * scale, r.right * scale, r.bottom * scale, paint);
                            else {
                                HighlightMarkup markup = new HighlightMarkup();
                                markup.color = a.getColor();
                                markup.rectF = r;
                                addDrawnHighlightMarkup(markup);
                            }
                        }
                        if (a.isSelected) {
                            Paint dashed = new Paint();
                            dashed.setColor(a.getColor());
                            dashed.setStrokeWidth(4.0f);
                            dashed.setStyle(Paint.Style.STROKE);
                            dashed.setPathEffect(new DashPathEffect(new float[] {10.0f, 6.0f}, 0.0f));
                            canvas.drawRect(a.left * scale - 10, a.top * scale - 10, a.right * scale + 10, a.bottom * scale + 10, dashed);
                        }
                        drawCommentView(canvas, a, scale);
                    }
                    // Merged highlights are drawn after every annotation has been processed, each
                    // at alpha 102 in its own color.
                    for (HighlightMarkup markup : (ArrayList<HighlightMarkup>) drawnHighlightMarkups) {
                        paint.setColor(markup.color);
                        paint.setAlpha(102);
                        canvas.drawRect(markup.rectF.left * scale, markup.rectF.top * scale, markup.rectF.right * scale, markup.rectF.bottom * scale, paint);
                    }

                    // mItemSelectBox is filled with the opaque box color, covering what lies
                    // beneath.
                    if (mItemSelectBox != null) {
                        paint.setColor(BOX_COLOR);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(new RectF(mItemSelectBox.left * scale, mItemSelectBox.top * scale, mItemSelectBox.right * scale, mItemSelectBox.bottom * scale), paint);
                    }

                    if (!mIsBlank && mSearchBoxes != null) {
                        paint.setColor(BOX_COLOR);
                        for (RectF rect : mSearchBoxes) {
                            canvas.drawRect(new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale), paint);
                        }
                    }

                    if (!mIsBlank && mLinks != null && mHighlightLinks) {
                        paint.setColor(LINK_COLOR);
                        for (LinkInfo link : mLinks) {
                            canvas.drawRect(link.rect.left * scale,
                                    link.rect.top * scale,
                                    link.rect.right * scale,
                                    link.rect.bottom * scale,
                                    paint);
                        }
                    }
                }

            };

            addView(mSearchView);
        }
        // Text from a previous page must not be used, so it is reloaded on the next selection.
        mText = null;

        requestLayout();
    }

    public void setPageViewHelper(PDFPageViewHelper pageViewHelper) {
        this.pageViewHelper = pageViewHelper;
    }

    public void setPageViewListener(PDFPageViewListener pageViewListener) {
        this.pageViewListener = pageViewListener;
    }

    /**
     * Replaces the parent size only when both width and height differ; then the patch bitmap is
     * recycled, reallocated at the new size, and annotations are reloaded.
     */
    public void setParentSize(Point parentSize) {
        if(mParentSize.x != parentSize.x && mParentSize.y != parentSize.y) {
            this.mParentSize = parentSize;
            mPatchBm.recycle();
            mPatchBm = Bitmap.createBitmap(mParentSize.x, mParentSize.y, Bitmap.Config.ARGB_8888);
            loadAnnotations();
        }
    }

    /**
     * Stores the zoom and recomputes the shared eraser size, e.g. scale 2 gives 25 page units.
     */
    public void setScale(float scale) {
        this.scale = scale;

        eraserThicknessInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getEraserThickness(), getResources().getDisplayMetrics());

        new StringBuilder("eraserThicknessInPx = ").append(eraserThicknessInPx);
        DebugLog.warn();

    }

    public void setSearchBoxes(RectF searchBoxes[]) {
        mSearchBoxes = searchBoxes;
        if (mSearchView != null)
            mSearchView.invalidate();
    }

    public void setTextReselected(boolean isTextReselected) {
        this.isTextReselected = isTextReselected;
    }

    /**
     * Shows both handles and raises them above the page image and overlays.
     */
    public void showHandle() {
        rightHandleView.setVisibility(View.VISIBLE);
        leftHandleView.setVisibility(View.VISIBLE);

        rightHandleView.bringToFront();
        leftHandleView.bringToFront();
    }

    /**
     * Places both handles at the given points and shows them, then hides them again when no page
     * text is loaded.
     */
    @SuppressLint("NewApi")
    public void showHandle(float firstX, float firstY, float lastX, float lastY) {

        leftHandleView.setPosition(new PointF(firstX, firstY));
        rightHandleView.setPosition(new PointF(lastX, lastY));

        leftHandleView.show();
        rightHandleView.show();

        leftHandleView.setX(firstX);
        leftHandleView.setY(firstY);
        rightHandleView.setX(lastX);
        rightHandleView.setY(lastY);
        if (mText == null) {
            hideHandles();
        }
    }

    /**
     * Starts a stroke at a converted point: sets the mode, creates mDrawing if needed, and adds a
     * new stroke with one styled point. Needs the ink board, which setPage creates outside fast
     * scroll.
     */
    public void startDraw(float sx, float sy, MuPDFView.Mode mode) {

        float scaleX = (float) mSourceScale
                * (float) getWidth() / (float) mSize.x;
        float scaleY = (float) mSourceScale
                * (float) getHeight() / (float) mSize.y;
        sx = (sx - getLeft()) / scaleX;
        sy = (sy - getTop()) / scaleY;
        setModeType(mode);
        if (mode == MuPDFView.Mode.Drawing || mode == MuPDFView.Mode.ZoomInk) {
            // A new freehand stroke clears all redo history; shape strokes leave it in place.
            clearDrawingStack();
            if (mDrawing == null) mDrawing = new ArrayList();

            ArrayList drawItem = new ArrayList();

            DrawingPointF firstPoint = new DrawingPointF(sx, sy);
            setAnnotationDefaultProperties(firstPoint);

            drawItem.add(firstPoint);
            mDrawing.add(drawItem);
        } else if (mode == MuPDFView.Mode.LineShape || mode == MuPDFView.Mode.SquareShape || mode == MuPDFView.Mode.CircleShape) {

            if (mDrawing == null) mDrawing = new ArrayList();

            ArrayList drawItem = new ArrayList();

            new StringBuilder("##touch start draw delta (").append(sx).append(",").append(sx).append(")");
            DebugLog.warn();
            DrawingPointF firstPoint = new DrawingPointF(sx, sy);
            setAnnotationDefaultProperties(firstPoint);

            drawItem.add(firstPoint);
            mDrawing.add(drawItem);
        }

        mInkShapeBoardView.invalidate();
    }

    /**
     * Reverses the last recorded action: a stroke moves from mDrawing to the stroke redo stack,
     * or, for an erase, the current drawing is saved for redo and the before-erase snapshot
     * replaces it. Returns false when there is nothing to undo.
     */
    public boolean undo() {
        if (undoActionStack.isEmpty()) {
            return false;
        }
        int action = (int) undoActionStack.pop();
        switch (action) {
            case ACTION_DRAWING:
                // With no strokes left, the code still moves to the redo stack even though nothing
                // changed.
                if (mDrawing == null || mDrawing.isEmpty()) {
                    break;
                }
                int index = mDrawing.size() - 1;
                ArrayList drawing = (ArrayList) mDrawing.remove(index);
                redoDrawingStack.push(drawing);
                break;
            case ACTION_ERASING:
                redoFullDrawingCacheStack.push(new ArrayList(mDrawing));
                mDrawing = (ArrayList) undoFullDrawingCacheStack.pop();
                break;
        }

        redoActionStack.push(action);
        mInkShapeBoardView.invalidate();

        invalidateSaveIcon();

        return true;
    }

    /**
     * Returns a copy of the current selection rects, clears them and hides the handles;
     * selectionArray must be non-null.
     */
    public ArrayList undoMarkUp() {
        ArrayList undoRectArray = new ArrayList(selectionArray);//Holds the last selected text rects

        selectionArray.clear();

        hideHandles();
        mSearchView.invalidate();


        return undoRectArray;
    }

    /**
     * Re-renders the whole page with the update task into mEntireBm after cancelling both renders.
     * It then refreshes the patch, forced, through updateHq.
     */
    public void update() {
        // Cancel pending render task
        if (mDrawEntire != null) {
            mDrawEntire.cancelAndWait();
            mDrawEntire = null;
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancelAndWait();
            mDrawPatch = null;
        }

        mDrawEntire = new CancellableAsyncTask<Void, Void>(getUpdatePageTask(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y)) {

            public void onPostExecute(Void result) {
                mEntire.setImageBitmap(mEntireBm);
                mEntire.invalidate();
            }
        };

        mDrawEntire.execute();

        updateHq(true);
    }

    /**
     * Renders a patch only when the view's width and height both differ from the unzoomed mSize;
     * otherwise it empties the patch view. E.g. a 1080×1397 view with mSize 1080×1397 needs none.
     */
    public void updateHq(final boolean update) {
        Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
        if (viewArea.width() != mSize.x && viewArea.height() != mSize.y) {
            // The patch render runs after 100 ms on a new Handler, so it sees the position and
            // size the view has by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDrawPatch(update);
                }
            }, 100);
        } else {
            // If the viewArea's size matches the unzoomed size, there is no need for an hq patch
            if (mPatch != null) {
                mPatch.setImageBitmap(null);
                mPatch.invalidate();
            }
        }
    }

    /**
     * A highlight rect in page units and its color, used while merging highlights for drawing.
     */
    class HighlightMarkup {
        int color;
        RectF rectF;
    }

    /**
     * One run of consecutive points to erase (victimArc) and the stroke list they came from
     * (superArc).
     */
    private static class Arc {
        ArrayList superArc;
        ArrayList victimArc = new ArrayList();
    }
}
