/*
 * Shows a paged PDF document and turns touches into viewing, text selection or annotation editing,
 * depending on the current mode in mMode. Most commands go to the displayed page and its two
 * neighbours (child indexes i-1, i and i+1), so work on a page that is only partly on screen is
 * not lost. Ink and shape strokes are built through touch_start, touch_move and touch_up. The
 * pages they touch are collected in drawingPageList, whose indexes feed the undo and redo stacks
 * until saveDraw or cancelDraw clears all of them. Markup drags go through onScroll instead and
 * keep their own rectangle history. Annotation reads and writes use annotationSource, which is
 * looked up lazily from the document session of onAnnotationEditListener.
 */
package com.rendavan.iannotate.mupdf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;

import com.rendavan.annotate.AnnotationConverter;
import com.rendavan.annotate.AnnotationManager;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.eventbus.AnnotationTypeEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.eventbus.IndexEvent;
import com.rendavan.iannotate.eventbus.LoadEvent;
import com.rendavan.iannotate.eventbus.RefreshEvent;
import com.rendavan.iannotate.eventbus.ResetEvent;
import com.rendavan.iannotate.eventbus.ToggleEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.model.DocumentSession;
import com.rendavan.iannotate.model.MuPDFSelection;
import com.rendavan.iannotate.model.PageMark;
import com.rendavan.iannotate.model.SessionListener;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.SearchUtilData;
import com.rendavan.iannotate.util.TouchTracker;
import com.rendavan.iannotate.view.IAStyleEditerView.Style;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class MuPDFReaderView extends ReaderView implements SessionListener {

    static final String TAG = MuPDFReaderView.class.getSimpleName();
    /**
     * Maps each drawing or markup mode to the label sent in the toolbar event from onTouchEvent. A
     * mode missing here (Erase, the edit modes, Viewing) sends no event.
     */
    private static final HashMap analyticsModes = new HashMap();

    static {
        analyticsModes.put(MuPDFView.Mode.Drawing, "Ink");
        analyticsModes.put(MuPDFView.Mode.Text, "Text");
        analyticsModes.put(MuPDFView.Mode.FreeText, "Typewriter");
        analyticsModes.put(MuPDFView.Mode.MarkupHighlight, "Highlight");
        analyticsModes.put(MuPDFView.Mode.MarkupStrikeOut, "Strikeout");
        analyticsModes.put(MuPDFView.Mode.MarkupUnderline, "Underline");
        analyticsModes.put(MuPDFView.Mode.LineShape, "Line");
        analyticsModes.put(MuPDFView.Mode.SquareShape, "Square");
        analyticsModes.put(MuPDFView.Mode.CircleShape, "Circle");
    }

    /**
     * Only stored and returned through the getter and setter below; no method shown here reads it.
     */
    private MuPDFSelection annotationHelper;
    /**
     * Checked in onSingleTapUp before any link hit test; setLinksEnabled sets each child up again
     * so the change applies to the pages already laid out.
     */
    private boolean mLinksEnabled = true;
    /**
     * Set by onScaleBegin, onScroll and onFling, and cleared on the next primary ACTION_DOWN.
     * While it is true, onSingleTapUp skips link and annotation hit handling, so the end of a
     * pinch or drag is not taken as a tap.
     */
    private boolean tapDisabled = false;
    /**
     * Set when two fingers are spread apart in an annotating mode. The next event handled by that
     * mode's branch clears it and passes the event to the base class. onScroll also uses it to
     * save the pending ink or markup under actualMode.
     */
    private boolean twoFingerScroll;
    /**
     * Page that owns the open stroke, or the page showing text selection handles. touch_up always
     * sets it back to null, but handleLongPress and onScroll set it again for selection.
     */
    MuPDFView currentPageView = null;
    /**
     * Pages touched by the current ink or shape session, in the order they were first drawn on.
     * Undo and redo stacks hold indexes into this list, so it must only shrink through saveDraw or
     * cancelDraw, which clear the stacks too.
     */
    ArrayList<MuPDFView> drawingPageList = new ArrayList<MuPDFView>();
    /**
     * Holds at most one page: onScroll clears it before adding a new page, and undoMarkUp and
     * redoMarkUp only look at element 0.
     */
    ArrayList<MuPDFView> markupPageList = new ArrayList<MuPDFView>();

    /**
     * True while a stroke is open on currentPageView; touch_move uses it to choose between
     * continuing and starting a stroke.
     */
    boolean continueDraw = false;
    /**
     * Page that took the last tap in Viewing mode or started the current stroke. The next tap or
     * scroll deselects its annotation first.
     */
    MuPDFView selectedView = null;
    /**
     * Indexes into drawingPageList, newest on top. rememberDrawingPage pushes and
     * forgetDrawingPage moves the top entry to redoDrawingPageIndices.
     */
    private Stack<Integer> undoDrawingPageIndices = new Stack<Integer>();
    private Stack<Integer> redoDrawingPageIndices = new Stack<Integer>();
    /**
     * Rectangle lists of markup steps. Stack extends Vector, so add(0, x) puts an entry at the
     * bottom, while peek and pop use the top.
     */
    Stack<ArrayList<RectF>> undoMarkupPageRect = new Stack<ArrayList<RectF>>();
    Stack<ArrayList<RectF>> redoMarkupPageRect = new Stack<ArrayList<RectF>>();

    /**
     * Density-independent distance; onScroll converts it to pixels with dpToPx before comparing it
     * to the vertical drag.
     */
    private static final float FULL_SCREEN_SCROLL_THRESHOLD = 40;
    /**
     * Set by onScroll and onFling; cleared on each primary ACTION_DOWN.
     */
    private boolean isInScrollMode = false;

    /**
     * Tied to the thread that builds the view. It runs the long-press runnable, the
     * stroke-finishing poll in triggerTouch and the delayed LoadEvent posts in onScroll.
     */
    Handler handler = new Handler();
    /**
     * Pixel margin computed once in setup from the screen density and width.
     */
    private int tapPageMargin;
    /**
     * Down point in FreeText mode, used to measure how far the finger moved before the typewriter
     * hint is shown.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * True once a stroke has been started in the current gesture. Drawing and shape handling use
     * it to start a stroke on a later move when the down event itself went to the base class.
     */
    private boolean touchStartCalled;
    /**
     * Keeps the typewriter or shape hint from showing more than once per gesture; it is cleared on
     * the up event that ends the gesture.
     */
    boolean annotationHintShown;

    Context mContext;

    /**
     * Replaces the context used for preferences, resources and dpToPx; the constructors already
     * set it to the view's own context.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }


    /**
     * Both axes must be within SCROLL_THRESHOLD (20 px) for a true result. For example, pointers
     * at (100,100) and (115,120) give dx 15 and dy 20, so the result is true; (100,100) and
     * (121,100) give dx 21, so it is false.
     */
    private boolean isDistanceSmall(MotionEvent.PointerCoords c1, MotionEvent.PointerCoords c2) {
        float dX = Math.abs(c1.x - c2.x);
        float dY = Math.abs(c1.y - c2.y);

        if (dX <= SCROLL_THRESHOLD && dY <= SCROLL_THRESHOLD) {
            return true;
        }
        return false;
    }

    /**
     * Same 20 px per-axis test applied to the primary pointer of two events. onScroll and onFling
     * use it in Selecting mode to ignore drags that barely move from the start point.
     */
    private boolean isDistanceSmall(MotionEvent e1, MotionEvent e2) {
        float dX = Math.abs(e1.getX() - e2.getX());
        float dY = Math.abs(e1.getY() - e2.getY());

        if (dX <= SCROLL_THRESHOLD && dY <= SCROLL_THRESHOLD) {
            return true;
        }
        return false;
    }

    /**
     * Only the "wrist mode touch" preference decides the result. The coordinates, the height key
     * and the other preference read do not change what is returned.
     */
    private boolean isInWristview(MotionEvent.PointerCoords c1, MotionEvent.PointerCoords c2) {
        // The height preference key depends on the current screen orientation, so portrait and
        // landscape keep separate values.
        String wrist_height_key =
                mContext.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT ? "wrist mode height portrait" :
                        "wrist mode height landscape";
        AppPreferences.getInstance(mContext).getIntOrDefault(wrist_height_key, 0);
        AppPreferences.getInstance(mContext).getBooleanOrDefault("wrist mode on", false);
        DebugLog.debug();
        new StringBuilder("##1309 c1.y ").append(c1.y);
        DebugLog.debug();
        new StringBuilder("##1309 c2.y ").append(c2.y);
        DebugLog.debug();
        if (AppPreferences.getInstance(mContext).getBooleanOrDefault("wrist mode touch",
                false)) {
            return true;
        }
        DebugLog.debug();
        return false;
    }

    /**
     * Milliseconds between ACTION_DOWN and running longPressRun, unless a move or up event cancels
     * it first.
     */
    private static final long LONG_PRESS_TIME = 400;
    /**
     * touch_move ignores any move smaller than 2 px on both axes; mX and mY are not updated then,
     * so small steps add up until one axis reaches the limit.
     */
    private static final float TOUCH_TOLERANCE = 2;
    private float mX, mY;
    private static final int TYPEWRITER_TOUCH_TOLERANCE = 50;
    /**
     * Static, so it is shared by every instance of this view. In Viewing mode a move with more
     * than two pointers sets it, and the next up event toggles full screen and clears it.
     */
    private static boolean isMultiTouch = false;
    /**
     * Pixel distance per axis. Movement beyond it cancels a pending long press and turns a
     * two-finger touch into a scroll.
     */
    private static final float SCROLL_THRESHOLD = 20;

    /**
     * Copy of the last ACTION_DOWN. handleLongPress reads the press point from it, and ACTION_MOVE
     * compares against it to cancel the long press.
     */
    MotionEventProxy lastOccurredMotionEvent;

    /**
     * Both constructors store the context before setup, because setup reads the window service
     * through mContext.
     */
    public MuPDFReaderView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public MuPDFReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    /**
     * False in reflow mode. Otherwise it asks the displayed page first and then the pages on
     * either side, and stops asking once one of them reports an active typewriter.
     */
    private boolean isTypewriterAvailable() {
        boolean isAvailable = false;
        if (!isReflow()) {
            int i = getDisplayedViewIndex();
            MuPDFPageView mv = (MuPDFPageView) getDisplayedView();
            if (mv != null) {
                isAvailable = mv.isTypewriterAvailable();
            }
            mv = (MuPDFPageView) getView(i - 1);
            if (mv != null && !isAvailable) {
                isAvailable = mv.isTypewriterAvailable();
            }
            mv = (MuPDFPageView) getView(i + 1);
            if (mv != null && !isAvailable) {
                isAvailable = mv.isTypewriterAvailable();
            }
        }
        return isAvailable;
    }

    /**
     * Sets tapPageMargin to one inch in pixels (xdpi), raised to at least 100 and then capped at a
     * fifth of the screen width. The cap is applied last, so it wins. For example, xdpi 320 on a
     * 1080 px wide screen gives 320, which is capped to 216. On a 400 px screen, 160 is capped to
     * 80, below the 100 floor.
     */
    private void setup() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        tapPageMargin = (int) metrics.xdpi;
        if (tapPageMargin < 100)
            tapPageMargin = 100;
        if (tapPageMargin > metrics.widthPixels / 5)
            tapPageMargin = metrics.widthPixels / 5;
    }

    /**
     * Sets every child up again, so the link setting reaches pages that are already shown.
     */
    public void setLinksEnabled(boolean b) {
        mLinksEnabled = b;
        resetupChildren();
    }

    /**
     * In reflow mode nothing changes, not even mMode. Otherwise the loop runs index from i-1 to
     * i+1 (it stops at i+2), so the displayed page and both neighbours take the new mode; children
     * that do not exist are skipped.
     */
    public void setMode(MuPDFView.Mode m) {
        if (!isReflow()) {
            mMode = m;
            int i = getDisplayedViewIndex();
            MuPDFPageView mv;
            for (int index = i - 1; index < i + 2; index++) {
                mv = (MuPDFPageView) getView(index);
                if (mv != null) {
                    mv.setModeType(mMode);
                }
            }
        }
    }

    public MuPDFView.Mode getMode() {
        return mMode;
    }

    /**
     * Each of the three pages saves its open typewriter text with the same flags. Pages without
     * one are expected to ignore the call, since no check is made here.
     */
    public void saveTypewriterAnnotationIfAvailable() {
        if (!isReflow()) {
            int i = getDisplayedViewIndex();
            MuPDFPageView mv = (MuPDFPageView) getDisplayedView();
            if (mv != null) {
                mv.saveTypeWriterAnnotation(true, false);
            }
            mv = (MuPDFPageView) getView(i - 1);
            if (mv != null) {
                mv.saveTypeWriterAnnotation(true, false);
            }
            mv = (MuPDFPageView) getView(i + 1);
            if (mv != null) {
                mv.saveTypeWriterAnnotation(true, false);
            }
        }
    }

    /**
     * In reflow mode only the callback runs. Otherwise each of the three pages gets the same
     * callback through saveAllEdits. The method calls it directly only when no page reports a
     * save, and it is not null-checked on that path, so callers must pass a callback in paged
     * mode. The markup page and its undo and redo history are dropped either way.
     */
    public void onTabChanged(final CompletionCallback callback) {
        if (isReflow()) {
            if(callback != null) {
                callback.onComplete(null);
            }
        } else {
            boolean saved = false;
            int i = getDisplayedViewIndex();
            MuPDFPageView mv;
            for (int index = i - 1; index < i + 2; index++) {
                mv = (MuPDFPageView) getView(index);
                if (mv != null && mv.saveAllEdits(callback)) {
                    saved = true;
                }
            }
            if (!saved) {
                callback.onComplete(null);
            }
            markupPageList.clear();
            undoMarkupPageRect.clear();
            redoMarkupPageRect.clear();
        }
    }

    /**
     * Uses the default callback and deselects text, so unless the mode is Selecting or Searching
     * the view returns to Viewing.
     */
    public void onFinishActionMode(final boolean commit) {
        onFinishActionMode(commit, null, true);
    }

    /**
     * Drawing-type modes first commit or discard their strokes, and the markup history is then
     * cleared. Next, the pages finish the action, unless the view is in reflow mode and Viewing,
     * in which case only the callback runs. Annotation selection and text selection are then
     * cleared. With deselectText false the current mode is kept. resetUserInteraction always runs
     * last.
     */
    public void onFinishActionMode(final boolean commit, final CompletionCallback callback,
                      final boolean deselectText) {
        // Every mode listed here draws through drawingPageList, so the strokes must be saved or
        // cancelled before the pages are told the action is done.
        if (mMode == MuPDFView.Mode.Ink ||
                mMode == MuPDFView.Mode.CircleShape ||
                mMode == MuPDFView.Mode.SquareShape ||
                mMode == MuPDFView.Mode.LineShape ||
                mMode == MuPDFView.Mode.Drawing ||
                mMode == MuPDFView.Mode.Erase ||
                mMode == MuPDFView.Mode.ZoomInk) {
            if (commit) {
                saveDraw(callback);
            } else {
                cancelDraw();
            }
        }
        setIgnoreFling(false);
        markupPageList.clear();
        undoMarkupPageRect.clear();
        redoMarkupPageRect.clear();
        // A reflowed document has no page views to finish, so the callback is completed here
        // directly. In other modes it is handed to onActionDone, which passes it on to the pages.
        if (isReflow() && mMode == MuPDFView.Mode.Viewing) {
            if(callback != null) {
                callback.onComplete(null);
            }
        } else {
            onActionDone(mMode, commit, callback);
        }
        deselectAnnotation(commit);
        // In Selecting mode the text selection stays, so the selection menu can still act on it.
        if (mMode != MuPDFView.Mode.Selecting)
            deselectText();
        if (mMode != MuPDFView.Mode.Selecting && deselectText && mMode != MuPDFView.Mode.Searching) {
            setMode(MuPDFView.Mode.Viewing);
        }
        resetUserInteraction();
    }

    /**
     * Ends the current action and keeps its result, with no callback.
     */
    public void onActionDone() {
        onActionDone(mMode, true, null);
    }

    /**
     * The same mode, commit flag and callback go to the displayed page and to each neighbour that
     * exists. In reflow mode nothing is called and the callback never runs.
     */
    public void onActionDone(MuPDFView.Mode mode,
                              boolean commit, final CompletionCallback callback) {
        if (!isReflow()) {
            int i = getDisplayedViewIndex();
            MuPDFPageView pv = (MuPDFPageView) getDisplayedView();
            if (pv != null) {
                pv.onActionDone(mode, commit, callback);
            }
            pv = (MuPDFPageView) getView(i - 1);
            if (pv != null) {
                pv.onActionDone(mode, commit, callback);
            }
            pv = (MuPDFPageView) getView(i + 1);
            if (pv != null) {
                pv.onActionDone(mode, commit, callback);
            }
        }
    }

    /**
     * Each of the three pages drops its selected annotation, keeping or discarding the pending
     * edits according to commit. Reflow mode does nothing.
     */
    public void deselectAnnotation(boolean commit) {
        if (!isReflow()) {
            int i = getDisplayedViewIndex();
            MuPDFPageView pv = (MuPDFPageView) getDisplayedView();
            if (pv != null) {
                pv.deselectAnnotationIfAvailable(commit);
            }
            pv = (MuPDFPageView) getView(i - 1);
            if (pv != null) {
                pv.deselectAnnotationIfAvailable(commit);
            }
            pv = (MuPDFPageView) getView(i + 1);
            if (pv != null) {
                pv.deselectAnnotationIfAvailable(commit);
            }
        }
    }

    /**
     * doInBackground does nothing. The task only moves the reload to onPostExecute, which runs
     * later on the main thread, after this call has returned. In reflow mode no task starts and
     * the callback is never run.
     */
    public void invalidateAnnotations(final CompletionCallback callback) {
        if (!isReflow()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The displayed index is read when the task finishes, not when it was started,
                    // so if the user has paged in the meantime the pages around the new position
                    // are reloaded.
                    int i = getDisplayedViewIndex();
                    MuPDFPageView pv;
                    for (int index = i - 1; index < i + 2; index++) {
                        pv = (MuPDFPageView) getView(index);
                        if (pv != null) {
                            pv.loadAnnotations();
                        }
                    }
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onChildSetup(int i, View v) {
        // Search boxes are shown only in Searching mode, and only when a selected result exists
        // whose page field is not 2. They go on the child whose index plus one equals the result's
        // type field. Other children keep whatever boxes they had before. A missing result or a
        // result with page 2 clears them.
        if (mMode == MuPDFView.Mode.Searching) {
            if (SearchUtilData.getSearchResults(filePath) != null) {
                PageMark pageMark = SearchUtilData.getSearchResults(filePath).getSelectedResult();
                if (pageMark != null && pageMark.page != 2) {
                    if (pageMark.type == i + 1) {
                        ((MuPDFView) v).setSearchBoxes(new RectF[]{pageMark.bounds});
                    }
                } else {
                    ((MuPDFView) v).setSearchBoxes(null);
                }
            } else {
                ((MuPDFView) v).setSearchBoxes(null);
            }
        } else {
            ((MuPDFView) v).setSearchBoxes(null);
        }

        ((MuPDFView) v).setChangeReporter(new Runnable() {
            // Any change reported by a page view redraws the displayed page and both neighbours,
            // and renders every page again (a form field's new value shows on the page).
            @Override
            public void run() {
                redrawPages();
                new ViewUpdateRunnable(MuPDFReaderView.this).run();
            }
        });

    }

    /**
     * The page being left commits and drops its selected annotation, so no edit stays open on a
     * page that is off screen.
     */
    @Override
    protected void onMoveOffChild(int i) {
        View v = getView(i);
        if (v != null)
            ((MuPDFView) v).deselectAnnotation(true);
    }

    /**
     * Runs onChildSetup for every child again, so the search highlight follows the newly displayed
     * page.
     */
    @Override
    public void onMoveToChild(int i) {
        resetupChildren();
    }

    /**
     * Hands the base view's zoom factor to the page, so it can redraw at the new scale.
     */
    @Override
    protected void onScaleChild(View v, Float scale) {
        ((MuPDFView) v).setScale(scale);
    }

    /**
     * Empty here; a subclass can override this and the other no-op hooks below.
     */
    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    /**
     * Called by onSingleTapUp after a tap is classified; empty in this class.
     */
    public void onHit(MuPDFView.Hit item, Annotation.Type item1, MuPDFView view) {
    }

    /**
     * Set on every ACTION_DOWN. The shape edit modes compare it on ACTION_UP to tell a quick tap
     * (under MAX_CLICK_DURATION, 200 ms) from a longer press.
     */
    private long startClickTime;
    private static final int MAX_CLICK_DURATION = 200;
    /**
     * modeChanged and actualMode keep the annotating mode while two fingers switch the view to
     * Viewing for panning. They are restored on the final ACTION_UP.
     */
    private boolean modeChanged;
    private MuPDFView.Mode actualMode;

    /**
     * Events pass through three stages in order. First, in full screen, an edge swipe can open the
     * menu. Second, a two-finger spread can switch to panning. Last comes a branch for the current
     * mode. Branches that return true keep the event from the base view; the others go on to the
     * long-press handling and then to the base view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The edge swipe below is only tracked in full screen and when a menu listener has been
        // set.
        boolean fullscreen = AppState.getInstance().fullscreen;

        TouchTracker instance = TouchTracker.getInstance();
        // Swipe from the left edge while in full screen
        if (fullscreen && menuListener != null) {
            new StringBuilder("##Swipe e1 ").append(event.getY()).append(" x = ").append(event.getX());
            DebugLog.debug();
            new StringBuilder("##Swipe isInSwipe ").append(instance.dragging);
            DebugLog.debug();
            int ret;
            // A swipe can only begin within 100 px of the left edge. The tracker fields are used
            // as a point store here: startX and currentX hold the first x and y, and startY and
            // currentY hold the latest x and y. The distance code below reads them in that order.
            if (!instance.dragging && 0 < event.getX() && event.getX() < 100) {
                instance.startX = event.getX();
                instance.currentX = event.getY();
                instance.startY = instance.startX;
                instance.currentY = instance.currentX;
                instance.dragging = true;
                if (instance.velocityTracker == null) {
                    instance.velocityTracker = VelocityTracker.obtain();
                } else {
                    instance.velocityTracker.clear();
                }
                instance.velocityTracker.addMovement(event);
                // ret 1 consumes the event and keeps tracking, ret 2 ends tracking and falls
                // through to normal handling, and ret 3 opens the menu.
                ret = 1;
            } else if (instance.dragging) {
                instance.startY = event.getX();
                instance.currentY = event.getY();
                boolean swipeFinished = false;
                int action = event.getActionMasked();

                final int index = event.getActionIndex();
                final int pointerId = event.getPointerId(index);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (instance.velocityTracker == null) {
                            instance.velocityTracker = VelocityTracker.obtain();
                        } else {
                            instance.velocityTracker.clear();
                        }
                        instance.velocityTracker.addMovement(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        instance.velocityTracker.addMovement(event);
                        // Velocity is computed in pixels per 1000 ms. The x speed of the event's
                        // action pointer is kept in zoomFactor and tested against 100 below.
                        instance.velocityTracker.computeCurrentVelocity(1000);
                        instance.zoomFactor = VelocityTrackerCompat.getXVelocity(instance.velocityTracker, pointerId);
                        break;
                    case MotionEvent.ACTION_UP:
                        swipeFinished = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        instance.velocityTracker.recycle();
                        instance.velocityTracker = null;
                        swipeFinished = true;
                        break;
                }
                int dir = 0;
                float x1 = instance.startX;
                float y1 = instance.currentX;
                float x2 = instance.startY;
                float y2 = instance.currentY;

                float dx = x2 - x1;
                float dy = y2 - y1;
                new StringBuilder("##Swipe getSwipeDirection  ").append(dx).append(",").append(dy);
                DebugLog.debug();
                // A rightward swipe needs a mostly horizontal move of more than 100 px and more
                // than 100 px/s. For example, starting at (20,300) and reaching (180,330) gives dx
                // 160 and dy 30, so dir becomes 1 if the last velocity exceeded 100. dir 2
                // (leftward) is treated like no swipe.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 100
                        && Math.abs(instance.zoomFactor) > 100) {
                    dir = dx > 0 ? 1 : 2;
                }
                DebugLog.debug();
                if (dir == 1) {
                    ret = 3;
                    instance.dragging = false;
                } else if (!swipeFinished) {
                    ret = 1;
                } else {
                    ret = 2;
                    DebugLog.debug();
                }
            } else {
                ret = 2;
                DebugLog.debug();
            }
            if (ret == 1)
                return true;

            if (ret == 3) {
                menuListener.toggleMenu(false);
                return true;
            }
        }
        // Any event that gets here ends swipe tracking. The tracker is reset and its
        // VelocityTracker recycled, so the next edge touch starts from clean state.
        DebugLog.debug();
        instance.currentY = 0.0f;
        instance.currentX = 0.0f;
        instance.startY = 0.0f;
        instance.startX = 0.0f;
        if (instance.velocityTracker != null) {
            instance.velocityTracker.recycle();
        }
        instance.velocityTracker = null;
        instance.zoomFactor = 0;
        instance.dragging = false;
        TouchTracker.instance = null;
        // The toolbar event is sent once per mode change, on the first touch after the mode
        // differs from the previous touch's mode. It casts the context to Activity, so this view
        // must live in an Activity.
        if (previousMode != mMode && analyticsModes.containsKey(mMode)) {
            ((IAnnotateApp) ((Activity) getContext()).getApplication()).sendEvent("Toolbar", "add", String.format("%s Annotation Add", analyticsModes.get(mMode)));
        }
        previousMode = mMode;
        // With two pointers in an annotating mode, a spread of more than 20 px on either axis
        // saves the mode, switches to Viewing and disables scaling, so the base view pans. For
        // example, pointers at (100,100) and (150,110) are 50 px apart in x, which starts a
        // scroll. Pointers closer together than that do nothing.
        if (event.getPointerCount() == 2 && (mMode == MuPDFView.Mode.Drawing
                || mMode == MuPDFView.Mode.Text || mMode == MuPDFView.Mode.MarkupHighlight
                || mMode == MuPDFView.Mode.MarkupStrikeOut
                || mMode == MuPDFView.Mode.MarkupUnderline
                || mMode == MuPDFView.Mode.LineShape || mMode == MuPDFView.Mode.SquareShape
                || mMode == MuPDFView.Mode.CircleShape)) {
            MotionEvent.PointerCoords outPointerCoords = new MotionEvent.PointerCoords();
            event.getPointerCoords(0, outPointerCoords);
            MotionEvent.PointerCoords outPointerCoords2 = new MotionEvent.PointerCoords();
            event.getPointerCoords(1, outPointerCoords2);
            if (!isDistanceSmall(outPointerCoords, outPointerCoords2)) {
                twoFingerScroll = true;
                if (!modeChanged) {
                    actualMode = mMode;
                    setMode(MuPDFView.Mode.Viewing);
                    canScale = false;
                    modeChanged = true;
                }
                DebugLog.debug();
            } else {
                DebugLog.debug();
            }
        } else if (event.getPointerCount() != 2 && actualMode != null
                && event.getAction() == MotionEvent.ACTION_UP) {
            canScale = true;
            setMode(actualMode);
            actualMode = null;
            modeChanged = false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startClickTime = Calendar.getInstance().getTimeInMillis();
            }
            break;
        }
        // In Viewing mode a touch with more than two fingers toggles full screen on release. A
        // down that closes a popup records that in annotatoionDeselected, which stops the tap from
        // also reaching the page tap listener. The displayed view must exist here, since it is not
        // null-checked.
        if (mMode == MuPDFView.Mode.Viewing) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isMultiTouch) {
                        toggleFullScreen();
                        isMultiTouch = false;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    annotatoionDeselected = ((MuPDFView) getDisplayedView()).dismissPopup(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 2)
                        isMultiTouch = true;
                    break;
                default:
                    break;
            }

        } else if (mMode == MuPDFView.Mode.Drawing) {
            // getEventTime equals getDownTime for ACTION_DOWN, so the down itself always goes to
            // the base view. The stroke starts on the first move 30 ms or more after it, through
            // the touchStartCalled check below. The event right after a two-finger scroll also
            // goes to the base view, once.
            long downTime = event.getEventTime() - event.getDownTime();
            if (twoFingerScroll || downTime < 30) {
                touchStartCalled = false;
                twoFingerScroll = false;
                return super.onTouchEvent(event);
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!touchStartCalled)
                        startTouch(x, y);
                    touch_move(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    touchStartCalled = false;
                    touch_up();
                    // ResetEvent is posted after each finished ink stroke.
                    BusProvider.getBus().post(new ResetEvent());
                    break;

            }
            return true;

        } else if (mMode == MuPDFView.Mode.Text) {
            // In Text mode only the release matters: it posts the release point with type TEXT,
            // and all other events are consumed so the page does not pan.
            if (twoFingerScroll) {
                twoFingerScroll = false;
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    float x = event.getX();
                    float y = event.getY();
                    AnnotationTypeEvent event1 = new AnnotationTypeEvent();
                    event1.x = x;
                    event1.y = y;
                    event1.type = Annotation.Type.TEXT;
                    BusProvider.getBus().post(event1);
                    break;
            }
            return true;

        } else if (mMode == MuPDFView.Mode.MarkupHighlight) {
            // Each down first commits any pending selection on the three pages as a highlight and
            // clears the markup history. The release posts a LoadEvent. No return follows, so
            // events continue to the long-press code and the base view, whose onScroll drives the
            // markup drag.
            if (twoFingerScroll) {
                twoFingerScroll = false;
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    saveMarkup(Annotation.Type.HIGHLIGHT);
                    break;
                case MotionEvent.ACTION_UP:
                    LoadEvent loadEvent = new LoadEvent();
                    BusProvider.getBus().post(loadEvent);
                    break;
            }

        } else if (mMode == MuPDFView.Mode.MarkupStrikeOut) {
            // Same flow as highlight: the down commits the pending selection as strike-out, and
            // the release posts a LoadEvent.
            if (twoFingerScroll) {
                twoFingerScroll = false;
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    saveMarkup(Annotation.Type.STRIKEOUT);
                    break;
                case MotionEvent.ACTION_UP:
                    LoadEvent loadEvent = new LoadEvent();
                    BusProvider.getBus().post(loadEvent);
                    break;
            }

        } else if (mMode == MuPDFView.Mode.MarkupUnderline) {
            // Same flow as highlight: the down commits the pending selection as underline, and the
            // release posts a LoadEvent.
            if (twoFingerScroll) {
                twoFingerScroll = false;
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    saveMarkup(Annotation.Type.UNDERLINE);
                    break;
                case MotionEvent.ACTION_UP:
                    LoadEvent loadEvent = new LoadEvent();
                    BusProvider.getBus().post(loadEvent);
                    break;
            }

        } else if (mMode == MuPDFView.Mode.Erase) {
            if (twoFingerScroll) {
                twoFingerScroll = false;
                return super.onTouchEvent(event);
            }

            float x = event.getX();
            float y = event.getY();
            // The page is looked up again for every event, so an erase gesture that crosses pages
            // erases on whichever page is under the finger.
            MuPDFView view = getPageView(x, y);
            switch (event.getAction()) {
                // ACTION_DOWN has no break, so it starts the erase and then also erases at the
                // down point through the ACTION_MOVE case.
                case MotionEvent.ACTION_DOWN:
                    if (view != null) {
                        view.onEraseStart(x, y);
                    }
                case MotionEvent.ACTION_MOVE:
                    if (view != null) {
                        view.erase(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (view != null) {
                        view.onEraseComplete(x, y);
                    }
                    BusProvider.getBus().post(new ResetEvent());
                    break;
            }
            return true;
        } else if (mMode == MuPDFView.Mode.FreeText) {
            DebugLog.debug();
            new StringBuilder("## Style x = ").append(event.getX()).append(" y ").append(event.getY());
            DebugLog.debug();
            // While any of the three pages has an open typewriter, touches are not used to add
            // another. The popup is closed, editing controls are enabled through EnabledEvent, and
            // the event goes to the base view.
            if (isTypewriterAvailable()) {
                MuPDFView view = (MuPDFView) getDisplayedView();
                if (view != null) {
                    view.dismissPopup(false);
                }
                EnabledEvent event1 = new EnabledEvent();
                event1.enabled = true;
                BusProvider.getBus().post(event1);
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = Math.abs(touchDownX - event.getX());
                    float moveY = Math.abs(touchDownY - event.getY());
                    long downTime = event.getEventTime() - event.getDownTime();

                    // The typewriter hint appears once per gesture, after a move of more than 50
                    // px on either axis or a hold longer than 2000 ms. For example, a 60 px drag
                    // shows it.
                    if ((moveX > 50 || moveY > 50 || downTime > 2000) && !annotationHintShown) {
                        IAnnotateUtils.showTypewriterHint(getContext());
                        annotationHintShown = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = event.getX();
                    float y = event.getY();
                    new StringBuilder("## Style x = ").append(x).append(" y ").append(y);
                    DebugLog.debug();
                    MuPDFView view = getPageView(x, y);
                    if (view != null) {
                        // showTypeWriterView decides the outcome. ADDED means a box was placed:
                        // unless the tap is on an existing free-text annotation, the view returns
                        // to Viewing and posts an EnabledEvent with its enabled field unchanged.
                        // INPUT asks for free-text input through an AnnotationTypeEvent.
                        MuPDFView.TypewriterStatus status =
                                ((MuPDFPageView) view).showTypeWriterView(x, y);
                        if (status == MuPDFView.TypewriterStatus.ADDED) {
                            final MuPDFPageView muPDFPageView = (MuPDFPageView) view;
                            if(!muPDFPageView.isHitFreeTextAnnotation(x, y)) {
                                view.dismissPopup(false);
                                EnabledEvent event1 = new EnabledEvent();
                                BusProvider.getBus().post(event1);
                                setMode(MuPDFView.Mode.Viewing);
                            }

                        } else if (status == MuPDFView.TypewriterStatus.INPUT){
                            AnnotationTypeEvent typeEvent = new AnnotationTypeEvent();
                            typeEvent.type = Annotation.Type.FREETEXT;
                            BusProvider.getBus().post(typeEvent);
                        }
                    }
                    annotationHintShown = false;
                    break;
            }
            return true;
        } else if (mMode == MuPDFView.Mode.LineShape ||
                mMode == MuPDFView.Mode.SquareShape || mMode == MuPDFView.Mode.CircleShape ) {
            // Each down schedules a hint check 500 ms later on a new handler. The check shows the
            // shape hint only when the displayed page has no annotation yet and no hint was shown
            // in this gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReflow() && !annotationHintShown
                                && !((MuPDFPageView) getDisplayedView()).doesAnnotationExist()) {
                            IAnnotateUtils.showShapeHint(getContext());
                            annotationHintShown = true;
                        }
                    }
                }, 500);
            }
            {
                long downTime = event.getEventTime() - event.getDownTime();
                // As in Drawing mode, the down event (0 ms) goes to the base view. The first
                // qualifying move starts the shape and breaks without extending it, and later
                // moves extend it.
                if (twoFingerScroll || downTime < 30) {
                    twoFingerScroll = false;
                    touchStartCalled = false;
                    return super.onTouchEvent(event);
                }
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touch_start(x, y);
                        touchStartCalled = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!touchStartCalled) {
                            touch_start(x, y);
                            touchStartCalled = true;
                            break;
                        }
                        touch_move(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release with no annotation on the displayed page shows the hint if it
                        // has not been shown. Otherwise the flag is cleared for the next gesture.
                        if (!((MuPDFPageView) getDisplayedView()).doesAnnotationExist()
                                && !annotationHintShown) {
                            IAnnotateUtils.showShapeHint(getContext());
                            annotationHintShown = true;
                        } else {
                            annotationHintShown = false;
                        }
                        touchStartCalled = false;
                        touch_up();
                        BusProvider.getBus().post(new ResetEvent());
                        break;
                }
                return true;
            }
        } else if (mMode == MuPDFView.Mode.EditingInk
                || mMode == MuPDFView.Mode.SquareShapeEdit
                || mMode == MuPDFView.Mode.CircleShapeEdit
                || mMode == MuPDFView.Mode.LineShapeEdit){
            // A touch outside the selected shape closes its popup and returns to Viewing. A
            // release inside it closes the popup too, and also returns to Viewing when the press
            // lasted less than 200 ms. The event then goes on to the common handling below.
            MuPDFView view = (MuPDFView) getDisplayedView();
            if (view != null) {
                if (!view.isHitShapeAnnotation(event.getX(), event.getY())) {
                    annotatoionDeselected = view.dismissPopup(false);
                    setMode(MuPDFView.Mode.Viewing);
                } else if ((event.getAction() == MotionEvent.ACTION_UP)) {
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        setMode(MuPDFView.Mode.Viewing);
                    }
                    DebugLog.debug();
                    annotatoionDeselected = view.dismissPopup(false);
                }
            }
        } else if (mMode == MuPDFView.Mode.ZoomInk) {
            // The event is consumed and handed to displayInkZoomAccessoryView, which is empty in
            // this class.
            displayInkZoomAccessoryView(event.getX(), event.getY());
            return true;
        }

        // getAction() includes every bit of getActionMasked(), so the AND equals the masked
        // action. It equals ACTION_DOWN (0) only for the first pointer's down, which is when the
        // scroll and tap flags start over.
        if ((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN) {
            isInScrollMode = false;
            tapDisabled = false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A move more than 100 ms after the down clears annotatoionDeselected, so a later
                // tap is not blocked by a popup that closed at the start of a drag.
                long timeUp = event.getEventTime() - event.getDownTime();
                if (Math.abs(timeUp) > 100) {
                    annotatoionDeselected = false;
                }

                // The long press is cancelled once the finger moves more than 20 px on either axis
                // from the down point.
                if (lastOccurredMotionEvent != null
                        && (Math.abs(lastOccurredMotionEvent.getX() - event.getX()) > SCROLL_THRESHOLD
                        || Math.abs(lastOccurredMotionEvent.getY() - event.getY()) > SCROLL_THRESHOLD)) {
                    handler.removeCallbacks(longPressRun);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // The down is copied so handleLongPress can read its coordinates after the
                // original event has been recycled.
                lastOccurredMotionEvent = new MotionEventProxy(event);
                handler.postDelayed(longPressRun, LONG_PRESS_TIME);
                break;

            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRun);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only the edit modes look up a stored color index, with 0 as the default. Every other mode
     * uses index 0. A stored index of -1 skips the update entirely.
     */
    public void updateMainColor(Style mStyle, Object value) {
        int colorIndex = 0;
        switch (mMode) {
            case EditingInk:
                colorIndex =
                        AppPreferences.getInstance(getContext()).getIntOrDefault("ink colorindex",
                                0);
                break;
            case CircleShapeEdit:
                colorIndex =
                        AppPreferences.getInstance(getContext()).getIntOrDefault("shape_circle_colorindex",
                                0);
                break;
            case LineShapeEdit:
                colorIndex =
                        AppPreferences.getInstance(getContext()).getIntOrDefault("shape_arrow_colorindex",
                                0);
                break;
            case SquareShapeEdit:
                colorIndex =
                        AppPreferences.getInstance(getContext()).getIntOrDefault("shape_square_colorindex",
                                0);
                break;
            case MarkupHighlightEdit:
                colorIndex =
                        AppPreferences.getInstance(getContext()).getIntOrDefault("highlight colorindex",
                                0);
                break;
            case MarkupUnderlineEdit:
                colorIndex =
                        AppPreferences.getInstance(getContext()).getIntOrDefault("underline colorindex",
                                0);
                break;
            case MarkupStrikeOutEdit:
                colorIndex =
                        AppPreferences.getInstance(getContext()).getIntOrDefault("strikeout colorindex",
                                0);
                break;
            case ZoomInk:
                colorIndex =
                        AppPreferences.getInstance(getContext()).getIntOrDefault("zoom ink colorindex",
                                0);
                break;
        }
        if (colorIndex != -1) {
            updateMainColor(mStyle, value, colorIndex);
        }
    }

    /**
     * Stores the color under the indexed key and records the index as current. For example,
     * Drawing with index 3 and red writes "ink color3" = red and "ink colorindex" = 3. Text also
     * writes the key without an index. Modes not listed write nothing, and value must be an
     * Integer or the cast throws.
     */
    public void updateMainColor(Style mStyle, Object value, int colorIndex) {
        switch (mMode) {
            case Text:
                AppPreferences.getInstance(getContext()).putInt("Notes_Icon_Color",
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("Notes_Icon_Color" + colorIndex,
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("Notes_Icon_Colorindex", colorIndex);
                break;
            case Drawing:
            case EditingInk:
                AppPreferences.getInstance(getContext()).putInt("ink color" + colorIndex,
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("ink colorindex", colorIndex);
                break;
            case CircleShape:
            case CircleShapeEdit:
                AppPreferences.getInstance(getContext()).putInt("shape_circle_color" + colorIndex,
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("shape_circle_colorindex",
                        colorIndex);
                break;
            case LineShape:
            case LineShapeEdit:
                AppPreferences.getInstance(getContext()).putInt("shape_arrow_color" + colorIndex,
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("shape_arrow_colorindex",
                        colorIndex);
                break;
            case SquareShape:
            case SquareShapeEdit:
                AppPreferences.getInstance(getContext()).putInt("shape_square_color" + colorIndex,
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("shape_square_colorindex",
                        colorIndex);
                break;
            case ZoomInk:
                AppPreferences.getInstance(getContext()).putInt("zoom ink color" +
                        colorIndex, (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("zoom ink colorindex", colorIndex);
                break;
            case MarkupHighlight:
            case MarkupHighlightEdit:
                AppPreferences.getInstance(getContext()).putInt("highlight color" + colorIndex,
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("highlight colorindex", colorIndex);
                break;
            case MarkupStrikeOutEdit:
            case MarkupStrikeOut:
                AppPreferences.getInstance(getContext()).putInt("strikeout color" + colorIndex,
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("strikeout colorindex", colorIndex);
                break;
            case MarkupUnderlineEdit:
            case MarkupUnderline:
                AppPreferences.getInstance(getContext()).putInt("underline color" + colorIndex,
                        (Integer) value);
                AppPreferences.getInstance(getContext()).putInt("underline colorindex", colorIndex);
                break;

        }
    }

    /**
     * Each style change is stored in preferences and applied to the three pages through
     * setProperty. Mode cases that call saveDraw have no break, so the pending strokes are
     * committed under the old style before falling into the matching edit case. runnable runs
     * last, on the calling thread.
     */
    public void updateStyle(Style mStyle,
                            final Object value, Runnable runnable) {
        String values[];
        int thickness, alpha;
        // This local handler hides the field, so the delayed markup writes below run on a new
        // handler tied to the calling thread.
        Handler handler = new Handler();
        switch (mMode) {
            case Text:
                AppPreferences.getInstance(getContext()).putInt("Notes_Icon_Color",
                        (Integer) value);
                setProperty(ReaderView.Property.COLOR, (Integer) value);
                break;
            case Erase:
            case Drawing:
                saveDraw();
            case EditingInk:
                switch (mStyle) {
                    case Color:
                        AppPreferences.getInstance(getContext()).putInt("ink color",
                                (Integer) value);
                        setProperty(ReaderView.Property.COLOR, (Integer) value);
                        break;
                    case Thickness:
                        // Thickness and alpha come as "value~index" strings. For example, "5~2"
                        // gives thickness 5, stored under "ink thickness2" and "ink thickness". A
                        // value without "~" throws ArrayIndexOutOfBoundsException, and text that
                        // is not a number throws NumberFormatException.
                        values = value.toString().split("~");
                        thickness = Integer.parseInt(values[0]);
                        int index = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("ink thickness" + index,
                                thickness);
                        AppPreferences.getInstance(getContext()).putInt("ink thickness", thickness);
                        setProperty(ReaderView.Property.THICKNESS, thickness);
                        break;
                    case Alpha:
                        values = value.toString().split("~");
                        alpha = Integer.parseInt(values[0]);
                        int idx = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("ink color alpha" + idx, alpha);
                        AppPreferences.getInstance(getContext()).putInt("ink color alpha", alpha);
                        setProperty(ReaderView.Property.ALPHA, alpha);
                        break;
                }
                break;
            case CircleShape:
                saveDraw();
            case CircleShapeEdit:
                switch (mStyle) {
                    case Color:
                        AppPreferences.getInstance(getContext()).putInt("shape_circle_color",
                                (Integer) value);
                        setProperty(ReaderView.Property.COLOR, (Integer) value);
                        break;
                    case Thickness:
                        values = value.toString().split("~");
                        thickness = Integer.parseInt(values[0]);
                        int index = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("circle thickness" + index,
                                thickness);
                        // All three shapes write the shared "shape thickness" and
                        // "shape_color_alpha" keys, so the latest change to any shape becomes the
                        // shared value.
                        AppPreferences.getInstance(getContext()).putInt("shape thickness", thickness);
                        setProperty(ReaderView.Property.THICKNESS, thickness);
                        break;
                    case Alpha:
                        values = value.toString().split("~");
                        alpha = Integer.parseInt(values[0]);
                        int idx = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("circle alpha" + idx, alpha);
                        AppPreferences.getInstance(getContext()).putInt("shape_color_alpha", alpha);
                        setProperty(ReaderView.Property.ALPHA, alpha);
                        break;
                }
                break;
            case LineShape:
                saveDraw();
            case LineShapeEdit:
                switch (mStyle) {
                    case Color:
                        AppPreferences.getInstance(getContext()).putInt("shape_arrow_color",
                                (Integer) value);
                        setProperty(ReaderView.Property.COLOR, (Integer) value);
                        break;
                    case Thickness:
                        values = value.toString().split("~");
                        thickness = Integer.parseInt(values[0]);
                        int index = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("arrow thickness" + index,
                                thickness);
                        AppPreferences.getInstance(getContext()).putInt("shape thickness", thickness);
                        setProperty(ReaderView.Property.THICKNESS, thickness);
                        break;
                    case Alpha:
                        values = value.toString().split("~");
                        alpha = Integer.parseInt(values[0]);
                        int idx = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("arrow alpha" + idx, alpha);
                        AppPreferences.getInstance(getContext()).putInt("shape_color_alpha", alpha);
                        setProperty(ReaderView.Property.ALPHA, alpha);
                        break;

                }
                break;
            case SquareShape:
                saveDraw();
            case SquareShapeEdit:
                switch (mStyle) {
                    case Color:
                        AppPreferences.getInstance(getContext()).putInt("shape_square_color",
                                (Integer) value);
                        setProperty(ReaderView.Property.COLOR, (Integer) value);
                        break;
                    case Thickness:
                        values = value.toString().split("~");
                        thickness = Integer.parseInt(values[0]);
                        int index = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("rect thickness" + index,
                                thickness);
                        AppPreferences.getInstance(getContext()).putInt("shape thickness", thickness);
                        setProperty(ReaderView.Property.THICKNESS, thickness);
                        break;
                    case Alpha:
                        values = value.toString().split("~");
                        alpha = Integer.parseInt(values[0]);
                        int idx = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("rect alpha" + idx, alpha);
                        AppPreferences.getInstance(getContext()).putInt("shape_color_alpha", alpha);
                        setProperty(ReaderView.Property.ALPHA, alpha);
                        break;
                }
                break;
            case ZoomInk:
                // ZoomInk saves its strokes and then handles the style itself; unlike the other
                // ink cases, it has no edit case to fall into.
                saveDraw();
                switch (mStyle) {
                    case Color:
                        AppPreferences.getInstance(getContext()).putInt("zoom ink color",
                                (Integer) value);
                        setProperty(ReaderView.Property.COLOR, (Integer) value);
                        break;
                    case Thickness:
                        values = value.toString().split("~");
                        thickness = Integer.parseInt(values[0]);
                        int index = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("zoom ink thickness" + index,
                                thickness);
                        AppPreferences.getInstance(getContext()).putInt("zoom ink thickness", thickness);
                        setProperty(ReaderView.Property.THICKNESS, thickness);
                        break;
                    case Alpha:
                        values = value.toString().split("~");
                        alpha = Integer.parseInt(values[0]);
                        int idx = Integer.parseInt(values[1]);
                        AppPreferences.getInstance(getContext()).putInt("zoom ink color alpha" + idx, alpha);
                        AppPreferences.getInstance(getContext()).putInt("zoom ink color alpha", alpha);
                        setProperty(ReaderView.Property.ALPHA, alpha);
                        break;
                }
                break;
            case MarkupHighlight:
                // The pending selection is committed first. The new color is stored and the pages
                // redrawn 500 ms later, which is after runnable has already run at the end of this
                // method.
                saveMarkup(Annotation.Type.HIGHLIGHT);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AppPreferences.getInstance(getContext()).putInt("highlight color",
                                (Integer) value);
                        redrawPages();
                    }
                }, 500);
                break;
            case MarkupStrikeOut:
                saveMarkup(Annotation.Type.STRIKEOUT);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AppPreferences.getInstance(getContext()).putInt("strikeout color",
                                (Integer) value);
                        redrawPages();
                    }
                }, 500);
                break;
            case MarkupUnderline:
                saveMarkup(Annotation.Type.UNDERLINE);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AppPreferences.getInstance(getContext()).putInt("underline color",
                                (Integer) value);
                        redrawPages();
                    }
                }, 500);
                break;
            case MarkupUnderlineEdit:
                // In the markup edit modes the color is stored and the pages redrawn at once, with
                // no commit step.
                AppPreferences.getInstance(getContext()).putInt("underline color", (Integer) value);
                redrawPages();
                break;
            case MarkupStrikeOutEdit:
                AppPreferences.getInstance(getContext()).putInt("strikeout color", (Integer) value);
                redrawPages();
                break;
            case MarkupHighlightEdit:
                AppPreferences.getInstance(getContext()).putInt("highlight color", (Integer) value);
                redrawPages();
                break;
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * In the three markup modes it returns 0 when markup undo history exists and -1 otherwise,
     * instead of a page index. In other modes it returns the top entry of the ink undo stack,
     * which is an index into drawingPageList, or -1 when the stack is empty.
     */
    public int getCurrentUndoDrawingPageIndex() {
        int pageNumber = -1;
        if (mMode == MuPDFView.Mode.MarkupHighlight
                || mMode == MuPDFView.Mode.MarkupStrikeOut
                || mMode == MuPDFView.Mode.MarkupUnderline) {
            if (!undoMarkupPageRect.isEmpty()) {
                pageNumber = 0;
            }
        } else {
            if (!undoDrawingPageIndices.empty()) {
                pageNumber = undoDrawingPageIndices.peek();
            }
        }
        return pageNumber;
    }

    /**
     * Mirrors the undo lookup: 0 or -1 in markup modes, and otherwise the top of the redo stack or
     * -1.
     */
    public int getCurrentRedoDrawingPageIndex() {
        int pageNumber = -1;
        if (mMode == MuPDFView.Mode.MarkupHighlight
                || mMode == MuPDFView.Mode.MarkupStrikeOut
                || mMode == MuPDFView.Mode.MarkupUnderline) {
            if (!redoMarkupPageRect.empty()) {
                pageNumber = 0;
            }
        } else {
            if (!redoDrawingPageIndices.empty()) {
                pageNumber = redoDrawingPageIndices.peek();
            }
        }
        return pageNumber;
    }

    /**
     * Resolves the redo index through getDrawingPage, so in markup modes an index of 0 returns the
     * first drawing page, or null if drawingPageList is empty.
     */
    public MuPDFView getCurrentRedoDrawingPage() {
        MuPDFView pageView = null;
        int pageIndex = getCurrentRedoDrawingPageIndex();
        if (pageIndex == -1) {
            return pageView;
        } else {
            pageView = getDrawingPage(pageIndex);
        }
        return pageView;
    }

    /**
     * Resolves the undo index through getDrawingPage in the same way; a result of -1 returns null
     * without any lookup.
     */
    public MuPDFView getCurrentUndoDrawingPage() {
        MuPDFView pageView = null;
        int pageIndex = getCurrentUndoDrawingPageIndex();
        if (pageIndex == -1) {
            return pageView;
        } else {
            pageView = getDrawingPage(pageIndex);
        }
        return pageView;
    }

    public void clearUndoDrawingPageStack() {
        undoDrawingPageIndices.clear();
    }

    public void clearRedoDrawingPageStack() {
        redoDrawingPageIndices.clear();
    }

    /**
     * Stack.pop throws EmptyStackException when the redo stack is empty, so callers check
     * getCurrentRedoDrawingPageIndex first.
     */
    public void popRedoDrawingPageStack() {
        redoDrawingPageIndices.pop();
    }

    /**
     * Pushes the page's position in drawingPageList onto the undo stack. indexOf uses the first
     * match, and a page that is not in the list is only logged.
     */
    public void rememberDrawingPage(MuPDFPageView pv) {
        int drawingPageIndex = drawingPageList.indexOf(pv);
        if (drawingPageIndex != -1) {
            new StringBuilder("Drawing page [").append(drawingPageIndex)
                    .append("] pushed to stack");
            DebugLog.info();
            undoDrawingPageIndices.push(drawingPageIndex);
        } else {
            new StringBuilder("Drawing page [").append(pv)
                    .append("] does not exist in drawingPageList");
            DebugLog.warn();
        }

    }

    /**
     * Moves an entry from undo to redo only when the page is the one on top of the undo stack. For
     * example, with undo [0, 1, 1], forgetting page 1 leaves undo [0, 1] and redo [1], while
     * forgetting page 0 only logs. peek throws EmptyStackException if the undo stack is empty.
     */
    public void forgetDrawingPage(MuPDFPageView pv) {
        int drawingPageIndex = drawingPageList.indexOf(pv);
        if (drawingPageIndex != -1) {
            int topPageIndex = ((Integer) undoDrawingPageIndices.peek()).intValue();

            if (drawingPageIndex == topPageIndex) {
                new StringBuilder("Removed last entry for the drawing page [")
                        .append(drawingPageIndex).append("] from the stack");
                DebugLog.info();
                int poppedIndex = undoDrawingPageIndices.pop();
                redoDrawingPageIndices.push(poppedIndex);
            } else {
                new StringBuilder("drawingPageIndex [").append(drawingPageIndex)
                        .append("] and topPageIndex [").append(topPageIndex).append("] are not same");
                DebugLog.warn();
            }
        } else {
            new StringBuilder("Drawing page [").append(pv)
                    .append("] does not exist in drawingPageList");
            DebugLog.warn();
        }
    }

    /**
     * The page under the point becomes both selectedView and currentPageView. It is added to
     * drawingPageList even if it is already there, and a stroke starts in the current mode. The
     * point is remembered even when no page is under it, so the next touch_move measures from it.
     */
    public void touch_start(float x, float y) {
        MuPDFView pageView = getPageView(x, y);
        selectedView = pageView;
        new StringBuilder("##INK PageView ").append(pageView);
        DebugLog.debug();
        if (pageView != null) {
            if (mMode == MuPDFView.Mode.LineShape) {
            } else if (mMode == MuPDFView.Mode.SquareShape) {
            } else if (mMode == MuPDFView.Mode.CircleShape) {
            }
            currentPageView = pageView;
            drawingPageList.add(pageView);
            pageView.startDraw(x, y, mMode);
            continueDraw = true;
        }

        mX = x;
        mY = y;
    }

    /**
     * When the finger crosses onto another page or into a gap, a shape is ended there. Ink closes
     * the open stroke and starts a new one on the next page it reaches. For example, leaving page
     * A into a gap clears continueDraw but keeps currentPageView as A, so moving back onto A
     * starts a new stroke on A.
     */
    public void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            MuPDFView pageView = getPageView(x, y);
            if (pageView != currentPageView) {
                // After touch_up, currentPageView is null, so every later move in this gesture
                // finds a different page and returns here. A shape stays where the page boundary
                // ended it.
                if (mMode == MuPDFView.Mode.LineShape ||
                        mMode == MuPDFView.Mode.SquareShape || mMode == MuPDFView.Mode.CircleShape) {
                    touch_up();
                    return;
                } else {
                    continueDraw = false;
                }
            }
            if (pageView != null) {
                if (continueDraw) {
                    pageView.continueDraw(x, y);
                } else {
                    pageView.startDraw(x, y, mMode);
                    continueDraw = true;
                    if (!drawingPageList.contains(pageView)) {
                        drawingPageList.add(pageView);
                    }
                }
                currentPageView = pageView;
            }
            mX = x;
            mY = y;
        }
    }

    /**
     * Only an open stroke is completed. currentPageView is cleared in every case, so touch_up may
     * safely be called more than once.
     */
    public void touch_up() {
        if (continueDraw) {
            continueDraw = false;
            currentPageView.onDrawComplete();
        }
        currentPageView = null;
    }

    /**
     * Runs from longPressRun. It is skipped while scaling and in the markup modes, where dragging
     * selects text. It clears any earlier selection, places a handle at the press point in page
     * coordinates, and asks the page to select the word there.
     */
    public void handleLongPress() {
        if (!isReflow()) {
            if (mScaling ||
                    mMode == MuPDFView.Mode.MarkupHighlight ||
                    mMode == MuPDFView.Mode.MarkupStrikeOut ||
                    mMode == MuPDFView.Mode.MarkupUnderline) {
                return;
            }
            DebugLog.debug();
            if (currentPageView != null) {
                currentPageView.deselectText();
                currentPageView.hideHandles();
            }
            MuPDFView pageView = getPageView(lastOccurredMotionEvent.getX(), lastOccurredMotionEvent.getY());
            if (pageView != null) {
                currentPageView = pageView;
                // The handle box is 10 page units wide, scaled by the page's current zoom.
                // handleHeight is added to x and handleWidth to y; the two are equal when both
                // scale factors match.
                int handleWidth = (int) (10 * pageView.getCurrentScale().x);
                int handleHeight = (int) (10 * pageView.getCurrentScale().y);
                ((PageView) pageView).showHandle(lastOccurredMotionEvent.getX() - ((View) pageView).getX(),
                        lastOccurredMotionEvent.getY() - ((View) pageView).getY(), handleHeight + lastOccurredMotionEvent.getX() - ((View) pageView).getX(),
                        handleWidth + lastOccurredMotionEvent.getY() - ((View) pageView).getY());
                PointF point = new PointF(lastOccurredMotionEvent.getX(), lastOccurredMotionEvent.getY());
                // TextSelectionHandler opens the text menu once the word under the finger is found.
                final TextSelectionHandler selectionHandler = new TextSelectionHandler(this);
                ((PageView) pageView).setOnTextSelectionListener(new PageView.OnTextSelectionListener() {
                    @Override
                    public void onTextSelection(SelectedTextInfo selection, boolean isDragged) {
                        // The selection is kept so onSingleTapUp can tell whether a later tap
                        // falls on the same page.
                        saveSelection(selection);
                    }

                    // Posted, so the selection is saved before the handler detaches this listener.
                    @Override
                    public void onTextAvailableToSelect(final boolean hasText, final RectF rect) {
                        post(new Runnable() {
                            public void run() {
                                selectionHandler.onTextAvailableToSelect(hasText, rect);
                            }
                        });
                    }
                });
                // selectWord is called last, after the listener is in place, so the listener gets
                // the word it finds.
                pageView.selectWord(point, MuPDFView.Mode.Selecting);
            }
        }
    }

    /**
     * If no page is under the point, touchStartCalled stays false, so the next move tries to start
     * the stroke again. The ToggleEvent with flag false is posted only once a stroke has started.
     */
    private void startTouch(float x, float y) {
        touch_start(x, y);
        MuPDFView pageView = getPageView(x, y);
        if (pageView != null) {
            ToggleEvent event = new ToggleEvent();
            event.flag = false;
            BusProvider.getBus().post(event);
            touchStartCalled = true;
        }
    }

    // Finishes the stroke once drawing has stopped
    private void triggerTouch() {
        // Checks every 500 ms while the mode is Drawing. Once no stroke is open it calls touch_up,
        // and it stops polling as soon as the mode changes.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mMode == MuPDFView.Mode.Drawing) {
                    if (continueDraw)
                        handler.postDelayed(this, 500);
                    else
                        touch_up();
                }
            }
        }, 500);
    }

    /**
     * Unlike most three-page helpers, this one runs in reflow mode too; the casts expect
     * MuPDFPageView children.
     */
    public void redrawPages() {
        int i = getDisplayedViewIndex();
        MuPDFPageView pv = (MuPDFPageView) getDisplayedView();
        if (pv != null) {
            pv.reDraw();
        }
        pv = (MuPDFPageView) getView(i - 1);
        if (pv != null) {
            pv.reDraw();
        }
        pv = (MuPDFPageView) getView(i + 1);
        if (pv != null) {
            pv.reDraw();
        }
    }

    /**
     * Only the displayed page releases its bitmaps; the neighbours keep theirs.
     */
    public void releaseBitmaps() {
        MuPDFView v = (MuPDFView) getDisplayedView();
        if (v != null) {
            v.releaseBitmaps();
        }
    }

    /**
     * Every touched page discards its strokes, and the page list and both stacks are emptied so no
     * undo index points at a stale page.
     */
    public void cancelDraw() {
        if (drawingPageList.size() > 0) {
            for (MuPDFView v : drawingPageList) {
                v.cancelDraw();
            }
        }
        selectedView = null;
        drawingPageList.clear();
        undoDrawingPageIndices.clear();
        redoDrawingPageIndices.clear();
    }

    public void removeSelectionOnModeChange() {
        if (!isReflow()) {
            int i = getDisplayedViewIndex();
            MuPDFPageView pv;
            for (int index = i - 1; index < i + 2; index++) {
                pv = (MuPDFPageView) getView(index);
                if (pv != null) {
                    pv.deselectText();
                    pv.hideHandles();
                    pv.dismissPopup();
                    pv.setTextReselected(true);
                }
            }
        }
    }

    public void saveDraw() {
        saveDraw(null);
    }

    public void saveDraw(CompletionCallback callback) {
        saveDraw(callback, null);
    }

    /**
     * The callback goes only to the last page in drawingPageList, so it runs after the final save
     * has been asked for. For example, with pages [A, B, C], A and B save without it and C saves
     * with it. A non-null mode uses the page's three-argument save. An empty list completes the
     * callback at once. Undo and redo history are lost after any save.
     */
    public void saveDraw(CompletionCallback callback, MuPDFView.Mode mode) {
        if (drawingPageList.size() > 0) {
            int drawSize = drawingPageList.size();
            int currentPageCount = 0;
            for (MuPDFView v : drawingPageList) {
                currentPageCount++;
                if (mode != null) {
                    if (currentPageCount == drawSize) {
                        ((MuPDFPageView) v).saveDraw(callback, mode, false);
                    } else {
                        ((MuPDFPageView) v).saveDraw(null, mode, false);
                    }
                } else {
                    if (currentPageCount == drawSize) {
                        v.saveDraw(callback);
                    } else {
                        v.saveDraw();
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onComplete(null);
            }
        }
        selectedView = null;
        drawingPageList.clear();
        clearRedoDrawingPageStack();
        clearUndoDrawingPageStack();
    }

    /**
     * Undoes the last markup step on the single markup page, pops the undo stack, and inserts the
     * returned rectangles at the bottom of the redo stack. pop throws EmptyStackException if the
     * undo stack is empty when the page has rectangles.
     */
    public void undoMarkUp() {
        if (markupPageList.size() != 0) {
            MuPDFPageView pv = (MuPDFPageView) markupPageList.get(0);
            if (pv != null) {
                ArrayList<RectF> rectList = pv.undoMarkUp();
                undoMarkupPageRect.pop();
                redoMarkupPageRect.add(0, rectList);
            }
        }
    }

    /**
     * Takes the top rectangle list from redo, moves it to the bottom of the undo stack, and
     * reapplies it on the markup page. markupPageList must hold a page whenever redo history
     * exists, or get(0) throws.
     */
    public void redoMarkUp() {
        if (!redoMarkupPageRect.isEmpty()) {
            ArrayList<RectF> rectList = redoMarkupPageRect.peek();
            MuPDFPageView pv = (MuPDFPageView) markupPageList.get(0);
            if (pv != null) {
                redoMarkupPageRect.pop();
                undoMarkupPageRect.add(0, rectList);
                pv.redoMarkUp(rectList);
            }
        }
    }

    public void displayInkZoomAccessoryView(float x, float y) {

    }

    /**
     * onSingleTapUp compares the stored page number with the displayed page to decide whether a
     * tap may act on this selection.
     */
    public void saveSelection(SelectedTextInfo info) {
        textSelectionInfo = info;
    }

    /**
     * The three pages each turn their current selection into a markup of the given type. If any
     * page succeeds, markupSelectionAvailable becomes true; this method never sets it back to
     * false. The markup history and the text selection are then cleared.
     */
    public void saveMarkup(Annotation.Type type) {
        int i = getDisplayedViewIndex();
        boolean selected = false;
        MuPDFPageView pv = (MuPDFPageView) getDisplayedView();
        if (pv != null) {
            selected = pv.markupSelection(type);
        }
        boolean selectedLeft = false;
        pv = (MuPDFPageView) getView(i - 1);
        if (pv != null) {
            selectedLeft = pv.markupSelection(type);
        }
        boolean selectedRight = false;
        pv = (MuPDFPageView) getView(i + 1);
        if (pv != null) {
            selectedRight = pv.markupSelection(type);
        }
        if (selected || selectedLeft || selectedRight) {
            markupSelectionAvailable = true;
        }
        markupPageList.clear();
        undoMarkupPageRect.clear();
        redoMarkupPageRect.clear();
        deselectText();
    }

    /**
     * Each of the three pages copies its own selection; pages with nothing selected are expected
     * to do nothing.
     */
    public void copySelection() {
        int i = getDisplayedViewIndex();
        MuPDFPageView pv = (MuPDFPageView) getDisplayedView();
        if (pv != null) {
            pv.copySelection();
        }
        pv = (MuPDFPageView) getView(i - 1);
        if (pv != null) {
            pv.copySelection();
        }
        pv = (MuPDFPageView) getView(i + 1);
        if (pv != null) {
            pv.copySelection();
        }
    }

    /**
     * pageNumber is used as a child index, so the page must currently be laid out; otherwise
     * nothing happens and the callback does not run.
     */
    public void deleteAnnotation(int pageNumber, int annotNumber,
                                 final CompletionCallback callback) {
        MuPDFPageView pv = (MuPDFPageView) getView(pageNumber);
        if (pv != null) {
            pv.setSelectionIndex(annotNumber);
            pv.deleteSelectedAnnotation(true, callback);
        }
    }

    /**
     * Every mode asks the displayed page and each existing neighbour to delete its selected
     * annotation, all with the same callback. The displayed page is not null-checked, so it must
     * exist.
     */
    public void deleteAnnotation(final CompletionCallback callback) {
        int i = getDisplayedViewIndex();
        MuPDFPageView pv = (MuPDFPageView) getDisplayedView();
        if (mMode == MuPDFView.Mode.MarkupHighlightEdit
                || mMode == MuPDFView.Mode.MarkupStrikeOutEdit
                || mMode == MuPDFView.Mode.MarkupUnderlineEdit) {
            pv.deleteSelectedAnnotation(true, callback);
            pv = (MuPDFPageView) getView(i - 1);
            if (pv != null) {
                pv.deleteSelectedAnnotation(true, callback);
            }
            pv = (MuPDFPageView) getView(i + 1);
            if (pv != null) {
                pv.deleteSelectedAnnotation(true, callback);
            }
        } else {
            pv.deleteSelectedAnnotation(true, callback);
            pv = (MuPDFPageView) getView(i - 1);
            if (pv != null) {
                pv.deleteSelectedAnnotation(true, callback);
            }
            pv = (MuPDFPageView) getView(i + 1);
            if (pv != null) {
                pv.deleteSelectedAnnotation(true, callback);
            }
        }
    }

    /**
     * Clears the selection and its handles on the three pages; reflow mode has no page views and
     * is skipped.
     */
    public void deselectText() {
        if (!isReflow()) {
            int i = getDisplayedViewIndex();
            MuPDFPageView pv = (MuPDFPageView) getDisplayedView();
            if (pv != null) {
                pv.deselectText();
                pv.hideHandles();
            }
            pv = (MuPDFPageView) getView(i - 1);
            if (pv != null) {
                pv.deselectText();
                pv.hideHandles();
            }
            pv = (MuPDFPageView) getView(i + 1);
            if (pv != null) {
                pv.deselectText();
                pv.hideHandles();
            }
        }
    }

    /**
     * Works on currentPageView, which must be a MuPDFPageView that is not null. The dialog opens
     * only where no annotation exists at the point, and true reports that it opened.
     */
    final boolean showSpaceSelectionDialog(float x, float y) {
        boolean success = false;
        MuPDFPageView pv = (MuPDFPageView) currentPageView;
        if (!pv.doesAnnotationExistAt(x, y)) {
            pv.hideHandles();
            success = true;
            pv.showSpaceSelectionDialog(x, y);
        }
        return success;
    }

    /**
     * The instanceof check already rules out null. The displayed page is marked so its text can be
     * selected again, and then every popup is closed.
     */
    public void removeActionView() {
        View v = getDisplayedView();
        if (v != null && v instanceof MuPDFPageView) {
            MuPDFPageView pv = (MuPDFPageView) v;
            if (pv != null) {
                pv.setTextReselected(true);
            }
        }
        dismissPopups();
    }

    /**
     * Returns null for -1 or any other index outside the list, so callers can pass the -1 from the
     * index getters directly.
     */
    public MuPDFView getDrawingPage(int index) {
        if (drawingPageList != null) {
            if (index >= 0 && index < drawingPageList.size()) {
                return drawingPageList.get(index);
            }
        }
        return null;
    }

    /**
     * True when the last down closed a popup or the last tap deselected an annotation.
     * onSingleTapUp then skips the page tap callback once and clears the flag.
     */
    private boolean annotatoionDeselected;

    public void setIgnoreFling(boolean ignoreFling) {
        this.ignoreFling = ignoreFling;
    }

    /**
     * The annotation store is resolved from the listener's document the first time it is needed.
     * Without a listener the annotation is not stored.
     */
    @Override
    public void onAnnotationAdded(Annotation2 annotation, int pageNumber, int pageWidth, int
            pageHeight) {
        if (annotationSource == null) {
            if (onAnnotationEditListener != null) {
                annotationSource =
                        DocumentSession.getInstance(onAnnotationEditListener.getDocument()).annotationStore;
            } else {
                return;
            }
        }

        annotationSource.addAnnotation(annotation, pageNumber, pageWidth, pageHeight);

    }

    /**
     * Cancels any pending long press and handles the tap by mode: markup modes clear the drag
     * selection, Searching returns to Viewing, Selecting keeps or drops the selection, and Viewing
     * hit-tests annotations and links. It returns true only in Selecting mode.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        new StringBuilder("mMode: ").append(mMode);
        DebugLog.info();

        handler.removeCallbacks(longPressRun);
        MuPDFView.Hit item = MuPDFView.Hit.Nothing;
        if (mMode == MuPDFView.Mode.MarkupHighlight
                || mMode == MuPDFView.Mode.MarkupStrikeOut
                || mMode == MuPDFView.Mode.MarkupUnderline) {
            if (currentPageView != null) {
                currentPageView.deselectText();
                currentPageView.hideHandles();
            }
        } else if (mMode == MuPDFView.Mode.Searching) {
            mMode = MuPDFView.Mode.Viewing;
            resetupChildren();
            // getSearchResults(filePath) must not be null here; setting currentIndex to -1
            // unselects the result, and resetupChildren has already cleared the boxes.
            SearchUtilData.getSearchResults(filePath).currentIndex = -1;

        } else if (mMode == MuPDFView.Mode.Selecting) {
            float x = event.getX();
            float y = event.getY();
            if (textSelectionInfo != null &&
                    getDisplayedViewIndex() == textSelectionInfo.pageNumber) {
                MuPDFPageView pageView =
                        (MuPDFPageView) getDisplayedView();
                // A tap inside the selection opens its menu. A tap elsewhere on the same page
                // drops the selection, resets any search result and returns to Viewing.
                if (pageView.isTouchInsideSelection(x, y)) {
                    pageView.showTextSelectionDialog();
                } else {
                    pageView.deselectText();
                    pageView.hideHandles();
                    BusProvider.getBus().post(new RefreshEvent());
                    pageView.dismissPopup();
                    pageView.setTextReselected(true);
                    if (SearchUtilData.getSearchResults(filePath) != null) {
                        SearchUtilData.getSearchResults(filePath).currentIndex = -1;
                        this.resetupChildren();
                    }
                    mMode = MuPDFView.Mode.Viewing;
                }
            } else if (textSelectionInfo != null) {
                deselectText();
                BusProvider.getBus().post(new RefreshEvent());
                dismissPopups();
                mMode = MuPDFView.Mode.Viewing;
            }
            return true;

        } else if (mMode == MuPDFView.Mode.Viewing) {
            // The previously tapped page deselects and commits its annotation. The result can only
            // set annotatoionDeselected, never clear it.
            if (selectedView != null) {
                boolean result = selectedView.deselectAnnotation(true);
                if (!annotatoionDeselected) {
                    annotatoionDeselected = result;
                }
            }

            selectedView = getPageView(event.getX(), event.getY());
            if (selectedView != null) {
                // passClickEvent reports whether the tap hit an annotation; Nothing leads to the
                // link check below.
                item = selectedView.passClickEvent(event.getX(), event.getY());
            }

            // tapDisabled is true after a scroll, fling or pinch, so this block only runs for a
            // clean tap that finds no typewriter open.
            if (mMode == MuPDFView.Mode.Viewing && !tapDisabled
                    && !isTypewriterAvailable()) {
                // Links are checked only when the tap hits no annotation and links are enabled.
                // Internal and remote links jump by page number; external links open in a viewer.
                if (item == MuPDFView.Hit.Nothing) {
                    LinkInfo info;
                    if (mLinksEnabled && selectedView != null &&
                            (info = selectedView.hitLink(event.getX(),
                                    event.getY())) != null) {
                        info.acceptVisitor(new LinkInfo.Visitor() {

                            public void visitInternal(LinkInfoInternal li) {
                                // Clicked on an internal (GOTO) link
                                setDisplayedViewIndex(li.pageNumber);
                            }

                            public void visitExternal(LinkInfoExternal li) {
                                new InternalLinkVisitor(MuPDFReaderView.this).visitExternal(li);
                            }

                            @Override
                            public void visitRemote(LinkInfoRemote li) {
                                setDisplayedViewIndex(li.pageNumber);

                            }
                        });
                    } else {
                        // With no link hit, the page tap listener fires only if this tap did not
                        // also close a popup or deselect an annotation.
                        onHit(item, Annotation.Type.UNKNOWN, selectedView);
                        if (!annotatoionDeselected && pageViewListener != null) {
                            pageViewListener.onPdfPageSingleTap();
                        }
                        annotatoionDeselected = false;
                    }
                    // Cleared when nothing was hit, so only a page with a hit annotation stays as
                    // selectedView for the next tap's deselect.
                    selectedView = null;
                } else if (item == MuPDFView.Hit.Annotation) {
                    // Tapping an ink annotation switches to Ink mode for editing it.
                    if (selectedView.getSelectedAnnotationType() == Annotation.Type.INK) {
                        setMode(MuPDFView.Mode.Ink);
                    }
                    onHit(item, selectedView.getSelectedAnnotationType(), selectedView);
                }
            } else if (isTypewriterAvailable() && item != MuPDFView.Hit.Annotation) {
                saveTypewriterAnnotationIfAvailable();
            }
        }
        return false;
    }

    /**
     * If the page's annotations are not loaded yet, selection waits for them. The callback reads
     * the displayed view again when loading finishes, so it acts on whichever page is shown then.
     */
    public void selectAnnotationInPageView(final Annotation annotation) {
        if (((MuPDFPageView) getDisplayedView()).isAnnotationsLoaded()) {
            ((MuPDFPageView) getDisplayedView()).selectAnnotation(annotation);
        } else {
            ((MuPDFPageView) getDisplayedView())
                    .loadAnnotations(new CompletionCallback() {
                        @Override
                        public void onComplete(Object result) {
                            ((MuPDFPageView) getDisplayedView())
                                    .selectAnnotation(annotation);
                        }
                    });
        }
    }

    /**
     * getPage() is compared with pageNumber. The displayed page is checked first and must exist.
     * The right neighbour and then the left one are checked only when the displayed page does not
     * match.
     */
    public void reloadAnnotations(int pageNumber) {
        MuPDFPageView page = (MuPDFPageView) getView(getDisplayedViewIndex());
        if (page.getPage() == pageNumber) {
            page.loadAnnotations();
        } else {
            page = (MuPDFPageView) getView(getDisplayedViewIndex() + 1);
            if (page != null && page.getPage() == pageNumber) {
                page.loadAnnotations();
            }
            page = (MuPDFPageView) getView(getDisplayedViewIndex() - 1);
            if (page != null && page.getPage() == pageNumber) {
                page.loadAnnotations();
            }
        }
    }

    /**
     * Needed for the full-screen edge swipe in onTouchEvent; while it is null, that swipe is not
     * tracked.
     */
    MuPDFReaderView.MenuListener menuListener = null;

    /**
     * The host that shows and hides the menu; the same as the package's MenuListener.
     */
    public interface MenuListener extends com.rendavan.iannotate.mupdf.MenuListener {
    }

    /**
     * Can be set to null to turn the edge swipe off.
     */
    public void setMenuListener(MuPDFReaderView.MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    protected void onUnsettle(View v) {
        // release hq images in the page view
        ((MuPDFView) v).removeHq();
    }

    @Override
    protected void onSettle(View v) {
        // load hq images in the page view
        ((MuPDFView) v).updateHq(false);
    }

    /**
     * Called for pages the base view no longer keeps, so they free their rendering resources.
     */
    @Override
    protected void onNotInUse(View v) {
        ((MuPDFView) v).releaseResources();
    }

    /**
     * Empty in this class; onTouchEvent calls it after a touch with more than two fingers in
     * Viewing mode.
     */
    public void toggleFullScreen() {

    }

    public void toggleFullScreen(boolean fullScreen) {

    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        // Marks the gesture as a scale, so lifting the fingers afterwards is not handled as a tap.
        tapDisabled = true;
        return super.onScaleBegin(d);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean ret = super.onDown(e);
        return ret;
    }

    /**
     * The mode decides first. Markup modes turn the drag into a text selection and consume it.
     * Selecting ignores drags within 20 px. Viewing and Searching pan. All other modes consume the
     * scroll without panning.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (e1 == null || e2 == null)
            return false;
        switch (mMode) {
            case MarkupHighlight:
            case MarkupUnderline:
            case MarkupStrikeOut:
                // markupAdded tells a later two-finger scroll to commit this markup under the
                // saved mode.
                markupAdded = true;
                // e1 is the gesture's first down, so the page under the start point owns the
                // selection even if the finger moves onto another page.
                final MuPDFView pageView = getPageView(e1.getX(), e1.getY());
                if (currentPageView != null) {
                    currentPageView.deselectText();
                    currentPageView.hideHandles();
                }
                if (pageView != null) {
                    currentPageView = pageView;
                    currentPageView.setModeType(mMode);
                    // A drag on another page replaces the markup page, so undo and redo always act
                    // on one page.
                    if (!markupPageList.contains(pageView)) {
                        markupPageList.clear();
                        markupPageList.add(pageView);
                    }
                    pageView.markupText(e1.getX(), e1.getY(), e2.getX(), e2.getY(), mMode);
                    ((PageView) pageView).showHandle(e1.getX() - ((View) pageView).getX(), e1.getY() - ((View) pageView).getY(), 10 + e2.getX() - ((View) pageView).getX(), e2.getY() - ((View) pageView).getY());
                    ((PageView) pageView).setOnTextSelectionListener(new PageView.OnTextSelectionListener() {
                        @Override
                        public void onTextSelection(SelectedTextInfo selection, boolean isDragged) {
                            saveSelection(selection);
                            removeActionView();
                            ((MuPDFPageView) pageView).showTextSelectionDialog();
                        }

                        // The markup's undo history starts with the text found under the drag.
                        @Override
                        public void onTextAvailableToSelect(boolean hasText, RectF rect) {
                            new PageTextSelectionListener(MuPDFReaderView.this, pageView).onTextAvailableToSelect(hasText, rect);
                        }
                    });
                }
                // ignoreFling stops the base view from flinging when this drag ends;
                // onFinishActionMode turns it off again.
                ignoreFling = true;
                return true;
            case Selecting:
                if (isDistanceSmall(e1, e2)) {
                    return true;
                } else {
                    removeActionView();
                }
                break;
            case Viewing:
            case Searching:
                break;
            default:
                // Drawing, shapes, erase and edit modes handle movement in onTouchEvent, so
                // consuming the scroll here keeps the page still under the pen.
                return true;
        }
        // twoFingerScroll stays true while panning in Viewing. Each scroll reaches this block, but
        // saveDraw runs only while drawingPageList still holds pages, and markupAdded is cleared
        // on first use. So the commit happens once per pan, with a LoadEvent posted 500 ms after
        // each completion.
        if (twoFingerScroll) {
            MuPDFView.Mode tempMode = actualMode;
            if (drawingPageList.size() > 0) {
                saveDraw(new CompletionCallback() {
                    @Override
                    public void onComplete(Object result) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getBus().post(new LoadEvent());
                            }
                        }, 500);

                    }
                }, tempMode);
            }
            if (markupAdded) {
                markupAdded = false;
                onActionDone(tempMode, true, new CompletionCallback() {
                    @Override
                    public void onComplete(Object result) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getBus().post(new LoadEvent());
                            }
                        }, 500);
                    }
                });
            }
        }
        // Any scroll drops the selected annotation without committing it.
        if (selectedView != null) {
            selectedView.deselectAnnotation(false);
        }

        AppPreferences.getInstance(mContext);
        // A vertical drag beyond FULL_SCREEN_SCROLL_THRESHOLD from the gesture's start notifies
        // the listener. A start point lower than the current point means the finger moved up.
        // Two-finger pans are left out.
        if (!twoFingerScroll) {
            if (Math.abs(e1.getY() - e2.getY()) > IAnnotateUtils.dpToPx(mContext,
                    (int) FULL_SCREEN_SCROLL_THRESHOLD)) {
                if (e1.getY() > e2.getY()) {
                    if (readerViewListener != null)
                        readerViewListener.onScrollUp();
                } else if (readerViewListener != null) {
                    readerViewListener.onScrollDown();
                }
            }
        }
        // tapDisabled is true at the check below, so onDocMotion is not reached from here. The
        // flag also blocks tap handling until the next primary ACTION_DOWN.
        isInScrollMode = true;
        tapDisabled = true;
        if (!tapDisabled) {
            onDocMotion();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (e1 == null || e2 == null)
            return false;
        // Selecting has no break after removeActionView, so a larger fling flings the page as in
        // Viewing. Small ones within 20 px are consumed. Modes other than Selecting, Viewing and
        // Searching consume every fling.
        switch (mMode) {
            case Selecting:
                if (isDistanceSmall(e1, e2))
                    return true;
                else
                    removeActionView();
            case Viewing:
            case Searching:
                isInScrollMode = true;
                tapDisabled = true;
                return super.onFling(e1, e2, velocityX, velocityY);

            default:
                return true;
        }
    }

    /**
     * Set by a markup drag in onScroll and cleared there once a two-finger scroll commits it.
     */
    private boolean markupAdded = false;

    public MuPDFSelection getAnnotationhelper() {
        return annotationHelper;
    }

    public void setAnnotationHelper(MuPDFSelection annotationHelper) {
        this.annotationHelper = annotationHelper;
    }

    public PDFPageViewListener getPageViewListener() {
        return pageViewListener;
    }

    @Override
    public void setPageViewListener(PDFPageViewListener pageViewListener) {
        this.pageViewListener = pageViewListener;
    }

    /**
     * Republishes the session's count on the event bus as an IndexEvent.
     */
    @Override
    public void onSessionUpdated(int count) {
        BusProvider.getBus().post(new IndexEvent(count));
    }

    /**
     * Resolves the store on first use. It returns null when there is no store and no edit listener
     * to find one.
     */
    @Override
    public ArrayList getAnnotationForPage(int pageNumber, int width, int height) {
        ArrayList<Annotation2> pageAnnotations = null;
        if (annotationSource == null) {
            if (onAnnotationEditListener != null) {
                annotationSource =
                        DocumentSession.getInstance(onAnnotationEditListener.getDocument()).annotationStore;
                pageAnnotations = annotationSource.getPageAnnotations(pageNumber, width, height);
            }
        } else {
            pageAnnotations = annotationSource.getPageAnnotations(pageNumber, width, height);
        }
        return pageAnnotations;
    }

    /**
     * The displayed page's size is used as the device size for every page and is also written into
     * the store's pageSize. Pages whose list is null are skipped. Each converted annotation gets
     * the store's delete listener. The store must already be resolved, and the displayed view must
     * be a MuPDFPageView.
     */
    public ArrayList getAllAnnotations() {
        PointF pageSize = ((MuPDFPageView) getDisplayedView()).getPageSize();
        AnnotationManager annotationSource = this.annotationSource;
        int deviceWidth = (int) pageSize.x;
        int deviceHeight = (int) pageSize.y;
        annotationSource.pageSize.x = deviceWidth;
        annotationSource.pageSize.y = deviceHeight;

        ArrayList<Annotation> annotations = new ArrayList<>();
        for (int i = 0; i < annotationSource.ia4AnnotationsByPage.size(); i++) {
            List<Annotation> converted;
            if (annotationSource.ia4AnnotationsByPage.get(i) == null) {
                continue;
            }
            converted = AnnotationConverter.toAnnotations(
                    new ArrayList((Collection) annotationSource.ia4AnnotationsByPage.get
                            (i)), deviceWidth, deviceHeight);

            for (Annotation annotation : converted) {
                annotation.setOnAnnotationDeleteListener(annotationSource.deleteListener);
            }
            annotations.addAll(converted);
        }
        return annotations;
    }

    /**
     * Returns the stored annotations for one page in their stored form, resolving the store on
     * first use; null when it cannot be resolved.
     */
    public ArrayList getIA4AnnotationForPage(int pageNumber) {
        ArrayList pageAnnotations = null;
        if (annotationSource == null) {
            if (onAnnotationEditListener != null) {
                annotationSource =
                        DocumentSession.getInstance(onAnnotationEditListener.getDocument())
                        .annotationStore;
                pageAnnotations = annotationSource.getIa4AnnotationsForPage(pageNumber);
            }
        } else {
            pageAnnotations = annotationSource.getIa4AnnotationsForPage(pageNumber);
        }
        return pageAnnotations;
    }

    /**
     * Pages without annotations get no entry, and each remaining list is sorted by top, smallest
     * first. annotationSource must be set already or resolvable through onAnnotationEditListener,
     * since the loop reads it without a null check.
     */
    public SparseArray getAllAnnotationsPagewise(PointF pageSize) {
        SparseArray<List<Annotation>> pageList = new SparseArray<>();

        if (annotationSource == null) {
            if (onAnnotationEditListener != null) {
                annotationSource = DocumentSession.getInstance(onAnnotationEditListener.getDocument()).annotationStore;
            }
        }

        for (int i = 0; i < getPageCount(); i++) {
            List<Annotation> pageAnnotations = annotationSource.getPageAnnotations(i,
                    (int) pageSize.x, (int) pageSize.y);
            if (pageAnnotations != null && !pageAnnotations.isEmpty()) {
                Collections.sort(pageAnnotations, new Comparator<Annotation>() {
                    @Override
                    public int compare(Annotation o1, Annotation o2) {
                        // Tops are in page units.
                        return Float.compare(o1.top, o2.top);
                    }
                });
                pageList.put(i, pageAnnotations);
            }
        }
        return pageList;
    }

    /**
     * Returns an empty list when no store can be resolved; otherwise it returns the store's sorted
     * list.
     */
    public ArrayList getAllIA4Annotations() {
        ArrayList globalAnnotationsList = new
                ArrayList<>();
        if (annotationSource == null) {
            if (onAnnotationEditListener != null) {
                annotationSource =
                        DocumentSession.getInstance(onAnnotationEditListener.getDocument())
                        .annotationStore;
                globalAnnotationsList = annotationSource.getSortedAnnotations();
            }
        } else {
            globalAnnotationsList = annotationSource.getSortedAnnotations();
        }
        return globalAnnotationsList;
    }

    public AnnotationManager getAnnotationSource() {
        return annotationSource;
    }

    public String getShowingFilePath() {
        return filePath;
    }

    public void setShowingFilePath(final String filePath) {
        this.filePath = filePath;
    }

    /**
     * Key for SearchUtilData, which keeps search results per file path.
     */
    private String filePath;

    /**
     * The displayed page and each existing neighbour get the property with the current mode, so
     * the page decides which kind of annotation it changes.
     */
    public void setProperty(ReaderView.Property property, int value) {
        int i = getDisplayedViewIndex();
        MuPDFPageView pv;
        pv = (MuPDFPageView) getDisplayedView();
        if (pv != null) {
            pv.setProperty(property, value, mMode);
        }
        pv = (MuPDFPageView) getView(i - 1);
        if (pv != null) {
            pv.setProperty(property, value, mMode);
        }
        pv = (MuPDFPageView) getView(i + 1);
        if (pv != null) {
            pv.setProperty(property, value, mMode);
        }
    }

    /**
     * With no store yet, a new AnnotationManager is made only when the document's record id
     * matches the edited document, and its page is reset. Unlike the add path, it does not take
     * the session's store.
     */
    public void onAnnotationUpdatedInSession(Document document, Annotation2 annotation) {
        if (annotationSource == null) {
            if (onAnnotationEditListener != null && (onAnnotationEditListener.getDocument().info
                    .record.recordId == document.info.record.recordId)) {
                annotationSource = new AnnotationManager(document);
                annotationSource.resetPage(annotation.getPage());
            }
        } else {
            annotationSource.resetPage(annotation.getPage());
        }
    }

    /**
     * Same matching rule as the update path, but the annotation's page is cleared instead of
     * reset.
     */
    public void onAnnotationDeletedFromSession(Document document, Annotation2
            annotation) {
        if (annotationSource == null) {
            if (onAnnotationEditListener != null && (onAnnotationEditListener.getDocument().info
                    .record.recordId == document.info.record.recordId)) {
                annotationSource = new AnnotationManager(document);
                annotationSource.clearPage(annotation.getPage());
            }
        } else {
            annotationSource.clearPage(annotation.getPage());
        }
    }

    /**
     * With no store yet and a matching record id, the session's store is taken and the annotation
     * added at the given page size. Otherwise the call goes straight to the existing store.
     */
    public void onAnnotationAddedToSession(Document document, Annotation2 annotation,
                                           PointF pageSize) {
        if (annotationSource == null) {
            if (onAnnotationEditListener != null && (onAnnotationEditListener.getDocument().info
                    .record.recordId == document.info.record.recordId)) {
                annotationSource = DocumentSession.getInstance(document).annotationStore;
                annotationSource.addAnnotation(annotation, annotation.getPage(), (int) pageSize.x,
                        (int) pageSize.y);
            }
        } else {
            annotationSource.addAnnotation(annotation, annotation.getPage(), (int) pageSize.x,
                    (int) pageSize.y);
        }
    }

    /**
     * Posted on each down that reaches the common touch handling, LONG_PRESS_TIME later. It does
     * nothing during a two-finger scroll, in reflow mode, while scaling or with no mode. In
     * drawing, erase, typewriter and markup modes a long press is ignored; every other mode
     * selects the word under the finger.
     */
    private Runnable longPressRun = new Runnable() {

        public void run() {
            if (!twoFingerScroll && !isReflow() && !mScaling && mMode != null) {
                switch (mMode) {
                    case LineShape:
                    case SquareShape:
                    case CircleShape:
                    case Erase:
                    case FreeText:
                    case MarkupHighlight:
                    case MarkupStrikeOut:
                    case MarkupUnderline:
                        break;
                    default:
                        handleLongPress();
                }
            }
        }
    };
}
