/*
 * Shows a document as a vertical stack of adapter pages and turns touch, fling, pinch and
 * programmatic focus requests into layout offsets. Gesture callbacks and the Stepper-driven run()
 * add pending offsets to mXScroll and mYScroll and request a layout. onLayout applies those
 * offsets to the current child and may move mCurrent to a neighbour. It then parks children
 * outside mCurrent±1 in a reuse cache and stacks the neighbours above and below. Zoom lives in
 * mScale and reaches children through measureView and setScale. Flags such as outlineOffset,
 * searchFocus and annotationsFocus pick the positioning rule for the next layout, and any touch
 * clears them.
 */
package com.rendavan.iannotate.mupdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.OverScroller;

import com.rendavan.annotate.AnnotationManager;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.model.ActionCallback;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ReaderView extends AdapterView
                        implements GestureDetector.OnGestureListener,
                                    ScaleGestureDetector.OnScaleGestureListener,
                                    QuickScroller.OnFastScrollerListener,Runnable {

    static final String TAG = ReaderView.class.getSimpleName();

    // child views currently laid out, keyed by their adapter index
    final SparseArray mChildViews = new SparseArray(3);
    // views that are no longer in use, kept for reuse by the adapter
    private final LinkedList mViewCache = new LinkedList();

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP in onTouchEvent. run() only settles views and
     * refreshes quality when the scroller is done and this is false.
     */
    boolean mUserInteracting;  // Whether the user is interacting
    /**
     * Zoom multiplier applied on top of the fit scale computed in measureView. onScale, zoomDoc
     * and zoomReflow each keep it within their own limits.
     */
    float mScale = 1.0f;
    /**
     * True when the adapter's children are reflow views rather than page views; set by refresh.
     */
    private boolean mReflow = false;
    /**
     * Set by refresh so that the next reset layout also empties the view cache and viewList, since
     * cached views belong to the other mode.
     */
    private boolean mReflowChanged = false;
    /**
     * Measured height and width of the last view passed to measureView. onConfigurationChanged
     * snapshots them, and scaleViewsPositions divides by them.
     */
    private int currentHeight;
    private int currentWidth;

    /**
     * Drives flings and animated slides. run() reads its current position and applies only the
     * change since the last frame.
     */
    public final OverScroller mScroller;


    /**
     * Pending vertical offset that the next layout adds to the current child's top; onLayout
     * resets it to 0 once applied.
     */
    private int mYScroll;    // Scroll position for this view
    public boolean mIsAttached;
    private boolean laidOut;
    /**
     * Pending horizontal offset, consumed and reset by the next layout just like mYScroll.
     */
    private int mXScroll;
    private Context mContext;
    /**
     * When true, the next layout discards every child and places mCurrent at its default position.
     * setDisplayedViewIndex and refresh set it.
     */
    private boolean mResetLayout;
    /**
     * Adapter index of the page treated as current; onLayout moves it by one when a neighbour
     * crosses the view's vertical middle.
     */
    int mCurrent;

    /**
     * Last scroller position already applied by run(). Zeroed before every fling or startScroll
     * because those all start from (0,0).
     */
    private int mScrollerLastX;
    private int mScrollerLastY;

    /**
     * Built with this view as its Runnable. It is prodded whenever the scroller starts or still
     * has work, so run() keeps advancing the animation.
     */
    private final Stepper mStepper;

    /**
     * One slot per adapter index: getOrCreateChild fills it with nulls on first use. It is emptied
     * when reflow mode changes and by updateParentSize in reflow mode.
     */
    private ArrayList viewList = new ArrayList();
    /**
     * Set by setDisplayedViewPosition(patch, x, y). outlineX and outlineY are page-space
     * coordinates that the next layout brings to the top-left.
     */
    private boolean outlineOffset;
    private int outlineX;
    private int outlineY;

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;


    /**
     * GAP converted from dp to pixels; subtracted from the focus y in the search and annotation
     * focus layouts.
     */
    private int gap;

    private static final int GAP = 1;

    private static final int MIN_PAGES = 2;

    /**
     * Running total of the distances passed to movePageWithDistanceY and scrollPageWithDistanceY;
     * resetScrollPage adds it back to mYScroll.
     */
    int scrolldistance = 0;

    /**
     * Last scrollY seen by onOverScrolled; scrollbars are only awakened when it changes.
     */
    int mScrollY = 0;

    /**
     * Bounds of page-mode zoom; zoomDoc clamps to them, and onScale caps at MAX_SCALE.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 5.0f;


    /**
     * Zoom bounds used by onScale and zoomReflow while mReflow is true.
     */
    private static final float REFLOW_MIN_SCALE = 1.0f;
    private static final float REFLOW_MAX_SCALE = 2.5f;
    private static final float REFLOW_SCALE_FACTOR = 1.0f;

    /**
     * Set by scrollTo and cleared by onConfigurationChanged and setDisplayedViewIndex.
     */
    private boolean scrollPage;
    protected boolean annotationsFocus;
    private boolean searchFocus;
    private boolean configChanged;
    protected boolean ignoreFling;
    protected boolean markupSelectionAvailable;
    protected boolean scrollByWheel;

    /**
     * onSinglePageFling only starts a fling when the origin lies inside the scroll bounds grown by
     * this many pixels on each side.
     */
    private static final int FLING_MARGIN = 100;

    /**
     * Codes returned by directionOfTravel. Up and down refer to the sign of the velocity, not of
     * the content's position.
     */
    private static final int MOVING_DIAGONALLY = 0;
    private static final int MOVING_LEFT = 1;
    private static final int MOVING_RIGHT = 2;
    private static final int MOVING_UP = 3;
    private static final int MOVING_DOWN = 4;
    /**
     * dy records the y passed to scrollTo.
     */
    private int dx;
    private int dy;
    /**
     * Page-space point that the annotationsFocus layout centres vertically; set by
     * setSelectedAnnotationPosition.
     */
    private PointF annotationCenterPt;

    private boolean fullscreen;
    protected MuPDFView.Mode mMode = MuPDFView.Mode.Viewing;
    protected MuPDFView.Mode previousMode = MuPDFView.Mode.Viewing;

    /**
     * True from onScaleBegin to onScaleEnd, and reset on every ACTION_DOWN. While set, scroll and
     * fling callbacks do nothing.
     */
    protected boolean mScaling;
    /**
     * Mirrors the last postEventToShowPageNumber call in viewing mode. ACTION_UP only re-shows the
     * page number when this is true.
     */
    boolean settled = false;
    PDFPageViewListener pageViewListener;
    PDFReaderViewListener readerViewListener;
    PDFPageViewHelper pageViewHelper;
    PDFReaderViewHelper readerViewHelper;
    protected OnAnnotationEditListener onAnnotationEditListener = null;
    protected AnnotationManager annotationSource = null;
    /**
     * When false, onTouchEvent never feeds the scale detector, so pinch zoom is off.
     */
    protected boolean canScale = true;
    protected SelectedTextInfo textSelectionInfo;
    private Adapter mAdapter;
    /**
     * Set by movePageWithDistanceY so the next layout skips edge correction and keeps the
     * programmatic shift; cleared after one layout.
     */
    private boolean forceScroll = false;
    /**
     * Set by scrollViewToPosition so that layout does not report onPageScroll; any scroll gesture
     * or touch clears it.
     */
    private boolean scrollFocus = false;
    /**
     * Page-space rectangle that the searchFocus layout brings on screen; set together with
     * searchFocus.
     */
    private RectF currentFocusRect = null;
    public static final int SCROLL_DIRECTION_RIGHT = 1;
    public static final int SCROLL_DIRECTION_LEFT = 2;
    public static final int SCROLL_DIRECTION_UP = 3;
    public static final int SCROLL_DIRECTION_DOWN = 4;
    private TextWord[][] selectedText;
    private boolean selectedTextPagevisible;
    private RectF selectedRect;
    MuPDFReflowView.ReflowViewMode reflowViewMode = MuPDFReflowView.ReflowViewMode.DAY;
    ActionCallback onViewAdjustedListener = null;
    ReaderView.OnViewMovedUpListener onViewMovedUpListener = null;
    /**
     * Set by onFling so run() can drop horizontal movement during vertical flings; reset to -1
     * when the scroll finishes.
     */
    private int travelDirection = -1;
    int fastScrollIndex = 0;

    /**
     * Runnable wrapper around updateHqOfViews.
     */
    private Runnable updateHqTask = new Runnable() {

        @Override
        public void run() {
            updateHqOfViews();
        }
    };

    /**
     * Converts the one-dp gap to pixels and creates the gesture and scale detectors, the scroller
     * and the stepper that drives run().
     */
    public ReaderView(Context context) {
        super(context);
        mContext = context;
        gap = IAnnotateUtils.dpToPx(context, GAP);
        mGestureDetector = new GestureDetector(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mScroller = new OverScroller(context);
        mStepper = new Stepper(this, this);
    }

    /**
     * In the layout editor's preview mode the detectors, scroller and stepper stay null; onLayout
     * returns early in that mode so they are never touched.
     */
    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        gap = IAnnotateUtils.dpToPx(context, GAP);
        if (this.isInEditMode()) {
            mGestureDetector = null;
            mScaleGestureDetector = null;
            mScroller = null;
            mStepper = null;
        } else {
            mGestureDetector = new GestureDetector(this);
            mScaleGestureDetector = new ScaleGestureDetector(context, this);
            mScroller = new OverScroller(context);
            mStepper = new Stepper(this, this);
        }
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        gap = IAnnotateUtils.dpToPx(context, GAP);
        mGestureDetector = new GestureDetector(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mScroller = new OverScroller(context);
        mStepper = new Stepper(this, this);
    }

    /**
     * Adds the child at index 0 with layout requests suppressed, so calling this from onLayout
     * does not schedule another pass. Children without params get WRAP_CONTENT.
     */
    private void addAndMeasureChild(int i, View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, 0, params, true);
        // Keyed by adapter index, so getView and the layout passes can find the child by page
        // number.
        mChildViews.append(i, child); // Record the view against its adapter index
        // measureView also records this child's size in currentWidth and currentHeight.
        measureView(child);

    }

    /**
     * Prods the stepper when the child sits partly above the top yet its bottom leaves empty
     * space. Example: height 1000, top -300 and measured height 1100 put the bottom at 800,
     * leaving 200 px empty.
     */
    private void adjustBottom(View topChild){
        if(topChild!=null){
            float y = topChild.getTop();

            if(y<0){
                float yBottom = topChild.getMeasuredHeight();
                if(getHeight()-(y+yBottom)>0){
                    mStepper.prod();
                }
            }
        }
    }

    /**
     * The centred top is max((height - childHeight) / 2, 0). Example: height 1000 and child 600
     * give 200, so a child at top 250 prods the stepper.
     */
    private void adjustTop(View topChild){
        if (topChild != null) {
            int top = Math.max((getHeight() - topChild.getMeasuredHeight()) / 2, 0);
            if (topChild.getTop() > top) {
                mStepper.prod();
            }
        }
    }

    /**
     * Visits only the children currently laid out in mChildViews; cached and viewList views are
     * not touched.
     */
    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < mChildViews.size(); i++) {
            View v = (View) mChildViews.valueAt(i);
            mapper.applyToView(v);
        }
    }

    /**
     * Page mode only, because the children are cast to MuPDFPageView. Visits mCurrent-1 to
     * mCurrent+1, and getView returns null for indices not laid out.
     */
    public void dismissPopups() {
        if(!mReflow) {
            int i = getDisplayedViewIndex();
            for (int v1 = i - 1; v1 < i + 2; ++v1) {
                MuPDFPageView view = (MuPDFPageView) getView(v1);
                if (view != null) {
                    view.dismissPopup();
                }
            }
        }
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Height inside the vertical padding; the measured variants below are used during measuring,
     * before the final size is set.
     */
    public int getAvailableHeight() {
        return getHeight() -this.getPaddingTop() - this.getPaddingBottom() ;
    }

    public int getAvailableMeasuredHeight() {
        return getMeasuredHeight() -this.getPaddingTop() - this.getPaddingBottom() ;
    }

    public int getAvailableMeasuredWidth() {
        return getMeasuredWidth() - this.getPaddingLeft()- this.getPaddingRight();
    }

    public int getAvailableWidth() {
        return getWidth() - this.getPaddingLeft()- this.getPaddingRight();
    }

    /**
     * Casts the current child to PageView, so it is only meant for page-mode children.
     */
    public Point getCurrentPageBitmapSize() {
        PageView v = (PageView) getDisplayedView();
        return v.getBitmapSize();
    }

    /**
     * this returns the currently displayed view.
     */
    public View getDisplayedView() {

        // Clamps mCurrent before the lookup, so a negative index becomes 0.
        if(mCurrent < 0){
            mCurrent = 0;
        } else if (mCurrent > mAdapter.getCount()){
            mCurrent = mAdapter.getCount() - 1;
        }

        return (View) mChildViews.get(mCurrent);
    }

    /**
     * this method will return the current page index.
     */
    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    /**
     * patchX is compared with each view's page number. The current view is checked first, then the
     * next, then the previous; null when none of the three holds it.
     */
    public MuPDFView getPageAt(int patchX) {
        MuPDFView vcurr = (MuPDFView) getView(mCurrent);

        // it may be one of the two adjacent pages,, determine based on the page number
        if (vcurr == null || vcurr.getPage() != patchX) {
            vcurr = (MuPDFView) getView(mCurrent + 1);
            if (vcurr == null || vcurr.getPage() != patchX) {
                vcurr = (MuPDFView) getView(mCurrent - 1);
                if (vcurr == null || vcurr.getPage() != patchX) {
                    return null;
                }
            }
        }
        return vcurr;
    }

    public int getPageCount() {
        return mAdapter.getCount();
    }

    public MuPDFView getPageView(float x, float y) {
      // Returns just the view from the pair; null when the point is outside all three laid-out
      // pages.
      return (MuPDFView) getPageViewWithIndex(x, y).first;
    }

    /**
     * Same search order as getPageAt, but by screen position. The returned index is -1 and the
     * view null when no page contains the point.
     */
    public Pair getPageViewWithIndex(float x, float y) {
        MuPDFView vcurr = null;
        Integer numpageIndex = -1;
        View v = getView(mCurrent);
        View vNext = getView(mCurrent + 1);
        View vPrev = getView(mCurrent - 1);

        // isInBoundary uses strict comparisons, so a point exactly on a page edge matches none.
        if (v != null && isInBoundary(v, x, y)) {
            vcurr = (MuPDFView) v;
            numpageIndex = mCurrent;
          } else if  (vNext != null && isInBoundary(vNext, x, y)) {
            vcurr = (MuPDFView) vNext;
            numpageIndex = mCurrent + 1;
        } else if (vPrev != null && isInBoundary(vPrev, x, y)) {
            vcurr = (MuPDFView) vPrev;
            numpageIndex = mCurrent - 1 ;
        }
        return (new Pair(vcurr, numpageIndex));
    }


    @Override
    public View getSelectedView() {
        // There is no selected item in this view.
        return null;
    }

    public View getView(int i) {
        return (View) mChildViews.get(i);
    }

    public int getXScroll() {
        return mXScroll;
    }

    public int getYScroll() {
        return mYScroll;
    }

    public float getZoomScale() {
        return mScale;
    }

    public void initScrollBar() {

    }

    public void invokeOnItemScrollListener() {
        // Reports a scroll change with all positions at 0.
        this.onScrollChanged(0, 0, 0, 0);
    }

    @Override
    public boolean isInScrollingContainer() {
        // Walks up through ViewGroup ancestors and returns true as soon as one delays its
        // children's pressed state.
        ViewParent p = this.getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    @Override
    public boolean isLaidOut() {
        // Returns this view's own flag, which onLayout sets at its end, instead of the framework's
        // state.
        return laidOut;
    }

    public boolean isReflow(){return mReflow;}

    /**
     * Subtracting the distance moves the content up by that many pixels. Example: distance 200
     * with mYScroll 0 gives -200 and adds 200 to scrolldistance for resetScrollPage.
     */
    public void movePageWithDistanceY(int distance, ReaderView.OnViewMovedUpListener listener) {

        // Makes the next layout skip edge correction, so a shift past the page bounds is kept.
        forceScroll=true;

        int y = mYScroll;

        y = y - distance;

        mYScroll = y;

        scrolldistance = scrolldistance + distance;

        // Layout and listener run on the next animation frame, so the listener sees the new
        // positions.
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                if (listener != null) {
                    listener.onViewMovedUp();
                }
            }
        });

    }

    /**
     * Slides the next page into the visible area using its scroll-bounds correction; does nothing
     * if that page is not laid out.
     */
    public void moveToNext() {

        View v = (View) mChildViews.get(mCurrent + 1);

        if (v != null) {

            slideViewOntoScreen(v);
        }
    }

    /**
     * Mirror of moveToNext for the page before the current one.
     */
    public void moveToPrevious() {

        View v = (View) mChildViews.get(mCurrent - 1);

        if (v != null) {

            slideViewOntoScreen(v);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;

        // layoutListener removes itself on the first global layout after attaching.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * this is a callback method that is called when a child view has been set up
     */
    protected void onChildSetup(int i, View v) {
    }

    /**
     * Stops any scroll and records the current page size so onSizeChanged can rescale positions.
     * configChanged makes the next layout with an idle scroller refresh quality.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // One-shot listener that removes itself on the first global layout; the old removal method
        // is used below API 16.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")	// this is still required for < API 16.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }

        });


        DebugLog.logConfig();

        final View currentView = getDisplayedView();

        // Cleared by onLayout once the scroller has finished, which then calls updateHqOfViews.
        configChanged = true;

        this.outlineOffset = false;

        scrollPage = false;

        if(currentView !=null){

            currentHeight = currentView.getMeasuredHeight();
            currentWidth = currentView.getMeasuredWidth();

        }

        // Stops any running fling so the next layout works from fixed positions.
        mScroller.forceFinished(true);


    }


    @Override
    public void onContinousScroll(){

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
    }

    /**
     * Stops any fling so a touch grabs the page where it is. Returning true lets the detector go
     * on to report scroll and fling.
     */
    @Override
    public boolean onDown(MotionEvent detector) {
        mScroller.forceFinished(true);
        return true;
    }

    /**
     * Handles vertical flings only; a fling that moved further sideways than vertically returns
     * false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (mScaling) {
            return true;
        }

        AppPreferences.getInstance(mContext);

        if (e1 == null || e2 == null) return true;
        float min = Math.abs(e1.getY() - e2.getY());
        float max = Math.abs(e1.getX() - e2.getX());
        if (max > min)
            return false;   // only vertical flings are handled here.

        View v = (View) mChildViews.get(mCurrent);
        if (v == null) {
            return false;
        }
        int bottom = 0;
        int top = 0;
        // Stored so run() ignores horizontal scroller movement while a vertical fling runs.
        travelDirection = directionOfTravel(velocityX, velocityY);
        switch (travelDirection) {
            case MOVING_DIAGONALLY:
                return false;
            case MOVING_LEFT:
                bottom = 0;
                break;
            case MOVING_RIGHT:

                bottom = 0;

                break;
            case MOVING_UP:
                // An upward fling may travel the heights of the remaining pages. Example: height
                // 1000, 10 pages and current 3 give a minimum y of -7000.
                top = -(v.getHeight() * (mAdapter.getCount() - mCurrent));
                bottom = 0;
                break;
            case MOVING_DOWN:
                top = 0;
                // A downward fling may travel back over the earlier pages. Example: height 1000
                // and current 3 give a maximum y of 4000.
                bottom = (v.getHeight() * ((mCurrent) + 1));
                break;
            default:
                break;
        }

        // Horizontal range for the fling, from 0 to the page width times the zoom.
        int other = (int) (v.getWidth() * mScale);

        // The fling starts at (0,0), so run() must measure deltas from zero.
        mScrollerLastX = 0;
        mScrollerLastY = 0;
        mScroller.fling(0, 0, (int) velocityX, (int) velocityY, 0, other, top,
                bottom);

        mStepper.prod();
        return true;
    }

    /**
     * On tablets the annotation renderers of the visible pages are reset before relayout, since
     * the page size changes with fullscreen.
     */
    public void onFullscreen(boolean fs){

        if (IAnnotateUtils.isTablet(getContext())) {
            this.resetAnnotationRenderer();
        }
        this.fullscreen=fs;

        this.requestLayout();

    }

    /**
     * Applies pending offsets to the current page, changes the current page when a neighbour
     * passes the middle, recycles far children, and stacks neighbours vertically.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(isInEditMode()){
            return;
        }
        AppPreferences.getInstance(mContext);

        View cv = (View) mChildViews.get(mCurrent);

        // Work out which child is currently in the centre
        if (!mResetLayout) {
            if (cv != null) {

                Point point = subScreenSizeOffset(cv);
                // Move to next view if the bottom of the current view has passed the middle of the screen
                // and there is an actual next view to move to
                boolean nextV = ((cv.getTop() + cv.getMeasuredHeight()+point.y+ mYScroll < getHeight() / 2));
                // Skipped while an outline position is pending and on the last page.
                if (nextV && !outlineOffset && ((mCurrent + 1) < mAdapter.getCount())) {
                    postUnsettle(cv);
                    mStepper.prod();
                    onMoveOffChild(mCurrent);
                    mCurrent++;
                    onMoveToChild(mCurrent);
                }

                // True when the current page's top, after the pending scroll, is at or below the
                // middle. Example: top 400 with mYScroll 150 gives 550 >= 500 for height 1000.
                boolean prev = (cv.getTop()-point.y+ mYScroll >= getHeight() / 2);
                if ( prev && mCurrent > 0) {
                    postUnsettle(cv);
                    mStepper.prod();
                    onMoveOffChild(mCurrent);
                    mCurrent--;
                    onMoveToChild(mCurrent);
                }


            }

            // Remove not needed children and hold them for reuse
            int numChildren = mChildViews.size();
            // Keys are copied first because removing entries from the SparseArray while iterating
            // it would shift positions.
            int[] childIndices = new int[numChildren];
            for (int i = 0; i < numChildren; i++)
                childIndices[i] = mChildViews.keyAt(i);

            for (int i = 0; i < numChildren; i++) {
                int ai = childIndices[i];
                // Only the current page and its two neighbours stay laid out; the rest go to the
                // cache for the adapter to reuse.
                if (ai < mCurrent - 1 || ai > mCurrent + 1) {
                    View v = (View) mChildViews.get(ai);
                    onNotInUse(v);
                    mViewCache.add(v);
                    removeViewInLayout(v);
                    mChildViews.remove(ai);
                }
            }
        } else {
            // Reset path: every child goes to the cache and the pending scroll is dropped, so the
            // current page gets its default position.
            mResetLayout = false;
            mYScroll = 0;
            mXScroll = 0;
            int numChildren = mChildViews.size();
            for (int i = 0; i < numChildren; i++) {
                View v = (View) mChildViews.valueAt(i);
                onNotInUse(v);
                mViewCache.add(v);
                removeViewInLayout(v);
            }
            mChildViews.clear();

            // After a reflow switch the cache holds views of the other kind, so it is emptied
            // rather than handed back to the adapter.
            if (mReflowChanged) {
                mReflowChanged = false;
                mViewCache.clear();
                viewList.clear();
            }
            mStepper.prod();

        }

        // Ensure current view is present
        boolean cvOffscreen = false;
        // A current page that was not yet laid out gets its default position instead of its old
        // position plus the pending scroll.
        if (mChildViews.get(mCurrent) == null) {
            cvOffscreen = true;
        }
        cv = getOrCreateChild(mCurrent);



        // Move views to be in the right places
        // view default position
        Point point_subscreen = subScreenSizeOffset(cv);

        int vLeft;
        int vTop;


        if (cvOffscreen) {
            vLeft = point_subscreen.x + this.getPaddingLeft();
            // Multi-page documents start flush with the top padding, while a single page is
            // centred vertically.
            if (mAdapter.getCount() > 1) {
                vTop = this.getPaddingTop();
        } else {
            vTop = point_subscreen.y + this.getPaddingTop();
        }

        } else {
            // An existing page keeps its place shifted by the pending scroll.
            vLeft = cv.getLeft()+mXScroll;
            vTop = cv.getTop()+mYScroll;
        }



        int vRight;
        int vBottom;
        vBottom = vTop+ cv.getMeasuredHeight();;
        vRight = vLeft + cv.getMeasuredWidth();;

        if (!forceScroll) {
            // getCorrection returns the smallest shift that keeps the page covering the padded
            // area, or centres it when smaller.
            Rect scrollBounds = getScrollBounds(vLeft, vTop, vRight, vBottom);
            Point corr = getCorrection(scrollBounds);
            int leftPadding;

            // Despite its name, this holds the top limit: the top padding for multi-page
            // documents, or the centred top for a single page.
            if (mAdapter.getCount() > 1) {
                leftPadding = this.getPaddingTop();
        } else {
            leftPadding = point_subscreen.y + this.getPaddingTop();
        }
            int rightPadding = getHeight() - this.getPaddingBottom();
            // Full correction applies only when the first page has been pulled below its top limit
            // or the last page has risen above the bottom limit. FreeText mode skips it.
            if (mMode != MuPDFView.Mode.FreeText
                    && ((mCurrent == 0 && vTop > leftPadding) || (mCurrent == mAdapter.getCount() - 1 && vBottom < rightPadding))) {
                // used for the first or last child when it is not showing
                vLeft = vLeft + corr.x;
                vRight = vRight + corr.x;
                vTop = vTop + corr.y;
                vBottom = vBottom + corr.y;

                // Here the correction is kept, and the last page may be bottom-aligned. Otherwise,
                // for example a single short portrait page, the page is pinned to the top limit.
                if (((mAdapter.getCount() != 1 && (mCurrent != 0 || vTop == leftPadding)) || mYScroll < 0)
                        && (isLandscapeOrientation() || mAdapter.getCount() != 1
                        || cv.getMeasuredHeight() > (this.getBottom() - this.getTop()))) {
                    // A last page whose bottom does not meet the bottom limit is placed flush with
                    // it, so no gap shows below the document.
                    if (mCurrent == mAdapter.getCount() - 1 && vBottom != rightPadding) {

                        // align with bottom edge
                        vTop = rightPadding - cv.getMeasuredHeight();
                        vBottom = rightPadding;
                    }
                } else {
                    // Pins the page's top to the top limit.
                    vTop = leftPadding;
                    vBottom = vTop + cv.getMeasuredHeight();
                }
            } else {

                // used for other default pages
                if (cv.getMeasuredWidth() <= getAvailableWidth()) {
                    vLeft = vLeft + corr.x;
                    vRight = vRight + corr.x;

                }

            }

        }

        // Cleared after one use, so only the layout right after movePageWithDistanceY is
        // unclamped.
        forceScroll = false;

        if (outlineOffset) {

            // The first and last pages, or a y of 0, keep the position computed above.
            if (mCurrent == 0 || mCurrent == mAdapter.getCount() - 1 || outlineY == 0) {

                //no need to set offset it is based on the layout

            } else {
                final float scale = ((MuPDFPageView) cv).getCurrentScale().y;

                // Converts outlineY to view pixels with the page's scale. Example: height 2000,
                // scale 2, outlineY 300, top padding 50 gives vTop -(2000 - 600 - 70) = -1330.
                vTop = (int) -(cv.getMeasuredHeight() - (scale * outlineY) - (this.getPaddingTop() * 1.4f));

                vBottom = vTop + cv.getMeasuredHeight();

            }

            // When zoomed, the scaled outlineX is moved to the left edge. Example: scale 2 and
            // outlineX 100 give vLeft -200.
            if (mScale > MIN_SCALE) {
                final float scale = ((MuPDFPageView) cv).getCurrentScale().x;
                vLeft = -(int) (scale * (outlineX));

                vRight = vLeft + cv.getMeasuredWidth();

            }

        } else if (searchFocus) {

            // The current page's scale converts page-space rectangle coordinates into pixels.
            PointF2 decodedPageScale = ((MuPDFPageView) getDisplayedView()).getCurrentScale();

            int displayWidth = IAnnotateUtils.getScreenWidth(mContext);

            int availableHeight = IAnnotateUtils.getAvailableHeight(mContext);

            int vLeftNew = (int) (currentFocusRect.right * decodedPageScale.x);
            // The rectangle's top in view pixels, raised by the gap.
            int vBottomNew = (int) (currentFocusRect.top * decodedPageScale.y - gap);

            if (mScale > MIN_SCALE) {

                // Example: page width 2160, screen 1080, mScale 2 gives 1080 / 4 = 270. A right
                // edge at 1500 is past the screen width, so vLeft becomes 270 - 1500 = -1230.
                vLeft = ((cv.getMeasuredWidth() - displayWidth) / ((int) (2 * mScale)));

                // Puts the rectangle's top at the middle of the available height. Example: height
                // 1800 and vBottomNew 1500 give vTop -600.
                vTop = (availableHeight / 2) - vBottomNew;

                if (displayWidth < vLeftNew) {

                    vLeft = vLeft - vLeftNew;

                } else {

                    vLeft = 0;

                }

            } else {

                // Unzoomed pages only recentre when the match lies below four fifths of the
                // height. Example: height 1800 means below 1440 px.
                if ((availableHeight * 4 / 5) < vBottomNew) {

                    vTop = (availableHeight / 2) - vBottomNew;

                }

            }

            // If recentring pushed the page's bottom above the middle, vTop is raised back so the
            // bottom sits at the middle. Example: height 1800, page 1000, vTop -700 gives vTop
            // -100.
            boolean nextV = ((cv.getMeasuredHeight() + vTop + point_subscreen.y + mYScroll < getHeight() / 2));

            if (nextV) {

                vTop = getHeight() / 2 - (point_subscreen.y + mYScroll + cv.getMeasuredHeight());

            }

        } else if (annotationsFocus) {

            PointF2 decodedPageScale = ((MuPDFPageView) getDisplayedView()).getCurrentScale();

            int displayWidth = IAnnotateUtils.getScreenWidth(mContext);

            int availableHeight = IAnnotateUtils.getAvailableHeight(mContext);

            // Converts the annotation's centre to pixels with the page's scale, just like the
            // search rectangle.
            int vLeftNew = (int) (this.annotationCenterPt.x * decodedPageScale.x);
            int vBottomNew = (int) (this.annotationCenterPt.y * decodedPageScale.y - gap);

            if (mScale > MIN_SCALE) {

                if (displayWidth < vLeftNew) {
                    //align bounds x
                    vLeft = ((cv.getMeasuredWidth() - displayWidth) / ((int) (2 * mScale)));
                    vLeft = vLeft - vLeftNew;

                } else {
                    vLeft = 0;
                }

            }
            // Vertical recentring applies on every page but the first. On the first page it only
            // applies when the point is in the lower half and the view is landscape or zoomed in a
            // multi-page document.
            if (mCurrent != 0 || (vBottomNew >= (availableHeight / 2) && (isLandscapeOrientation() || (getPageCount() > 1 && mScale > 1)))) {
                vTop = (availableHeight / 2) - vBottomNew;
            }


        }

        // Reflow children get the current reflow view mode before layout.
        if (mReflow) {

            ((MuPDFReflowView) cv).setReflowViewMode(this.reflowViewMode);
        }

        // When zoomed, no empty strip may show at the sides. Example: width 1080, page 2000 at
        // vLeft -1000 ends at 1000, so it is moved to span -920 to 1080.
        if (mScale > MIN_SCALE && vLeft>getPaddingLeft()) {
            //other views are clipping
            vLeft = getPaddingLeft();
            vRight = vLeft+cv.getMeasuredWidth();
        }else if(mScale > MIN_SCALE && vRight<getWidth()-this.getPaddingRight()){

            vRight = getWidth()-this.getPaddingRight();
            vLeft = vRight-cv.getMeasuredWidth();
        }

        cv.layout(vLeft, vTop, vRight, vBottom);
        // The previous page sits directly above the current one and takes the current page's left
        // and right.
        if (mCurrent > 0) {
            View leftView = getOrCreateChild(mCurrent - 1);

            if (mReflow) {

                ((MuPDFReflowView) leftView).setReflowViewMode(this.reflowViewMode);
            }

            leftView.layout(vLeft, vTop - leftView.getMeasuredHeight(),
                    vRight, vTop);
        }
        // The next page sits directly below the current one with the same horizontal span.
        if (mCurrent + 1 < mAdapter.getCount()) {
            View rightView = getOrCreateChild(mCurrent + 1);

            if (mReflow) {

                ((MuPDFReflowView) rightView).setReflowViewMode(this.reflowViewMode);
            }

            rightView.layout(vLeft, vBottom,
                    vRight, vBottom + rightView.getMeasuredHeight());
        }
        invalidate();

        // Quality is refreshed after a configuration change only once the scroller has stopped;
        // until then the flag stays set.
        if (configChanged) {

            DebugLog.logConfig();

            if (mScroller.isFinished()) {
                configChanged = false;
                this.updateHqOfViews();

            }
        }

        // pageVisible is 1 outside selecting mode, 2 while the selected page is current, and 3
        // while it is not. Coming back to the page from 3 re-applies the selection.
        if (textSelectionInfo != null) {
            if (mMode == MuPDFView.Mode.Selecting) {
                selectedTextPagevisible = false;

                PageView selectedTextPageView = null;

                // Only the current page counts, so a selection on a visible neighbour still reads
                // as not visible.
                if (mCurrent == textSelectionInfo.pageNumber) {
                    selectedTextPageView = (PageView) cv;
                    selectedTextPagevisible = true;

                }
                if (selectedTextPagevisible) {
                    if (textSelectionInfo.pageVisible == 3) {

                        selectedTextPageView.reselectText(textSelectionInfo);

                    }
                    textSelectionInfo.pageVisible = 2;

                } else {
                    textSelectionInfo.pageVisible = 3;
                }
            } else {

                textSelectionInfo.pageVisible = 1;
            }

        }

        // The listener is called after every layout pass, not just after a programmatic move.
        if(onViewMovedUpListener != null){
            this.onViewMovedUpListener.onViewMovedUp();
        }

        // Reports page scrolling only for layouts driven by a vertical offset, and not for those
        // from scrollViewToPosition.
        if(mYScroll != 0 && !scrollFocus){

            this.onPageScroll();
        }

        // The offsets now live in the children's bounds; keeping them would apply them again on
        // the next layout.
        mYScroll = 0;
        mXScroll = 0;
        this.laidOut = true;

    }



    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Re-measures every attached child through measureView so the fit scale and zoom follow
        // this view's new size.
        int width = getChildCount();
        for (int index = 0; index < width; index++) {
            final View child = getChildAt(index);
            measureView(child);

        }
    }

    /**
     * Empty hooks for subclasses, called just before and just after mCurrent changes.
     */
    protected void onMoveOffChild(int i) {
    }

    public void onMoveToChild(int i) {
    }

    public void onModeChange(){
        // Shows the full-screen state by default.
        this.onModeChange(true);
    }

    /**
     * For the ink, shape and markup editing modes, posts an EnabledEvent on the bus carrying the
     * given flag; other modes post nothing.
     */
    public void onModeChange(boolean showFullscreenMode){

        switch (mMode){

            case EditingInk:
            case LineShapeEdit:
            case CircleShapeEdit:
            case SquareShapeEdit:
            case MarkupUnderlineEdit:
            case MarkupStrikeOutEdit:
            case MarkupHighlightEdit: {

                DebugLog.logInk();
                EnabledEvent enabledEvent = new EnabledEvent();
                enabledEvent.enabled = showFullscreenMode;
                BusProvider.getBus().post(enabledEvent);
                break;
            }

            default:
                break;
        }
    }

    protected void onNotInUse(View v) {

    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Scrollbars are only awakened when the reported scrollY changes.
        if (mScrollY != scrollY) {
            mScrollY = scrollY;
            awakenScrollBars();
        }
    }

    public void onPageScaled(float scaleFactor) {

    }

    public void onPageScroll(){

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Drawing, shape and markup modes turn pinch zoom off by returning false, so those
        // gestures stay with the page.
        if(!(this.mMode == MuPDFView.Mode.Ink ||this.mMode == MuPDFView.Mode.EditingInk
                || this.mMode == MuPDFView.Mode.LineShape || this.mMode == MuPDFView.Mode.CircleShape
                ||  this.mMode == MuPDFView.Mode.SquareShape || this.mMode == MuPDFView.Mode.LineShapeEdit
                || this.mMode == MuPDFView.Mode.CircleShapeEdit || this.mMode == MuPDFView.Mode.SquareShapeEdit ||
                this.mMode == MuPDFView.Mode.MarkupHighlight || this.mMode == MuPDFView.Mode.MarkupStrikeOut || this.mMode == MuPDFView.Mode.MarkupUnderline)){
            float pageAspectRatio;
            float scaleFactor = mScale;
            float max;

            if (this.mReflow) {
                max = REFLOW_MAX_SCALE;

            } else {
                max = MAX_SCALE;
            }
            float min= MIN_SCALE;

            View v = (View) mChildViews.get(mCurrent);

            if (v != null) {
                // Child sizes already include the current zoom, so this ratio shrinks as mScale
                // grows. Example: available 1080x1800 against a 2160x3600 child gives 0.5.
                pageAspectRatio = Math.min(this.getAvailableMeasuredWidth() / (float) v.getMeasuredWidth(), this.getAvailableMeasuredHeight()
                        / (float) v.getMeasuredHeight());
                min = min * pageAspectRatio;
            }

            // the lower bound is relative to the scale before this step
            mScale = Math.min(Math.max(mScale * detector.getScaleFactor(),
                    min * mScale), max);

            // New zoom divided by old zoom; used to keep the pinch focus fixed.
            final float scaleRatio = mScale / scaleFactor;

            // Reflow children are rescaled through the onScaleChild hook instead of setScale and
            // offsets.
            if (this.mReflow) {

                if (v != null) {

                    this.onScaleChild(v, mScale);
                }

                View vl = (View) mChildViews.get(mCurrent - 1);
                if (vl != null) {
                    this.onScaleChild(vl, mScale);
                }

                View vr = (View) mChildViews.get(mCurrent + 1);
                if (vr != null) {
                    this.onScaleChild(vr, mScale);
                }

            } else {

                if (v != null) {

                    // Keeps the pinch focus fixed: a point l1 pixels into the page moves to l1 *
                    // ratio, so the page shifts by l1 - l1 * ratio. Example: l1 400 and ratio 1.5
                    // give -200.
                    int l1 = (int) detector.getFocusX() - (v.getLeft() + mXScroll);
                    int t1 = (int) detector.getFocusY() - (v.getTop() + mYScroll);
                    setXScroll((int) (l1 - l1 * scaleRatio + mXScroll));
                    setYScroll((int) (t1 - scaleRatio * t1 + mYScroll));
                    this.requestLayout();

                    ((MuPDFView) v).setScale(mScale);

                }

                AppPreferences.getInstance(mContext);

                // Neighbours get the same zoom so they line up when they scroll into view.
                View vl = (View) mChildViews.get(mCurrent - 1);
                if (vl != null) {

                    ((MuPDFView) vl).setScale(mScale);
                }

                View vr = (View) mChildViews.get(mCurrent + 1);
                if (vr != null) {

                    ((MuPDFView) vr).setScale(mScale);
                }

            }
            return true;
        }else{

            return false;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Pending scroll is dropped so offsets from onScale start from the current layout.
        mScaling = true;
        mYScroll = 0;
        mXScroll = 0;
        View v = getDisplayedView();
        if (v != null) {
            ((MuPDFView) v).onScaleBegin();
        }
        postInvalidate();
        return true;
    }

    protected void onScaleChild(View child, Float scale) {

    }

    /**
     * Notifies the current page and its neighbours, then refreshes quality for the new zoom and
     * reports it through onPageScaled.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;

        View v = getDisplayedView();

        if (v != null) {
            ((MuPDFView) v).onScaleEnd();
        }

        if (mCurrent > 0) {
            ((MuPDFView) mChildViews.get(mCurrent - 1)).onScaleEnd();
        }
        if (mCurrent + 1 < mAdapter.getCount()) {
            ((MuPDFView) mChildViews.get(mCurrent + 1)).onScaleEnd();
        }

        AppPreferences.getInstance(mContext);

        if((Math.abs(mScale - MIN_SCALE)) > 0){

        }
        this.updateHqOfViews();

        this.onPageScaled(mScale);


    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Any drag hides the page-number display.
        postEventToShowPageNumber(false);
        if (!mScaling) {
            searchFocus = false;
            scrollFocus = false;
            // Distances are negated: a finger moving up gives a positive distanceY, which lowers
            // mYScroll and moves the content up. Focus flags are cleared so free scrolling wins.
            mXScroll = (int) (mXScroll - distanceX);
            mYScroll = (int) (mYScroll - distanceY);
            // Coalesces layout requests to one per animation frame.
            postLayoutRequestOnAnimation();
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }

    @Override
    public void onScrollEnded() {

    }

    @Override
    public void onScrollInitiated() {

    }

    /**
     * Runs once a page has stopped moving and tells the view-adjusted listener.
     */
    protected void onSettle(View v) {

        if(onViewAdjustedListener != null){
            this.onViewAdjustedListener.onAction();
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Horizontal paging fling: flings off the page's edge move to a neighbour, otherwise the page
     * is thrown within its own bounds.
     */
    public boolean onSinglePageFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                     float velocityY) {


        if (mScaling) {
            return true;
        }

        View v = (View) mChildViews.get(mCurrent);
        if (v != null) {
            Rect bounds = getScrollBounds(v);
            switch (directionOfTravel(velocityX, velocityY)) {
                case MOVING_LEFT:
                    // bounds.left >= 0 means the page's right edge is already inside the right
                    // padding, so a leftward fling moves to the next page.
                    if (bounds.left >= 0) {
                        // Fling off to the left bring next view onto screen
                        View vr = (View) mChildViews.get(mCurrent + 1);
                        if (vr != null) {
                            slideViewOntoScreen(vr);
                            return true;
                        }
                    }
                    break;
                case MOVING_RIGHT:
                    // bounds.right <= 0 means the page's left edge is already inside the left
                    // padding, so a rightward fling moves to the previous page.
                    if (bounds.right <= 0) {
                        // Fling off to the right bring previous view onto screen
                        View vl = (View) mChildViews.get(mCurrent - 1);
                        if (vl != null) {
                            slideViewOntoScreen(vl);
                            return true;
                        }
                    }
                    break;
            }
            mScrollerLastX = mScrollerLastY = 0;
            // Work out a throw animation for v
            Rect expandedBounds = new Rect(bounds);
            expandedBounds.inset(-FLING_MARGIN, -FLING_MARGIN);
            // A throw only starts if there is still content in the direction of travel and the
            // origin is within FLING_MARGIN of the bounds.
            if (withinBoundsInDirectionOfTravel(bounds, velocityX, velocityY)
                    && expandedBounds.contains(0, 0)) {

                mScroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left,
                        bounds.right, bounds.top, bounds.bottom);
                mStepper.prod();

            }
        }

        return true;
    }

    /**
     * lays out the current page with its neighbours placed horizontally to its left and right
     */
    protected void onSinglePageLayout(boolean changed,int l,int t,int right,int bottom){

        if(isInEditMode()){
            return;
        }

        View cv = (View) mChildViews.get(mCurrent);


        // Work out which child is currently in the centre
        if (!mResetLayout) {
            if (cv != null) {

                Point point = subScreenSizeOffset(cv);
                // Move to next view if we've reached start of next view
                //
                final int leftEdge = cv.getLeft()+point.x+ mXScroll ;

                // Advances when the page's right edge, including its centring offset and the
                // pending scroll, is left of the middle.
                if (leftEdge + cv.getMeasuredWidth() < getWidth() / 2) {

                    if ((mCurrent + 1) < mAdapter.getCount()) {
                    postUnsettle(cv);
                    post(this);
                    onMoveOffChild(mCurrent);
                    mCurrent++;
                        onMoveToChild(mCurrent);
                    }

                }
                if (cv.getLeft() - point.x  + mXScroll >= getWidth() / 2 && mCurrent > 0) {
                    // Going back is blocked while configChanged is set, so a rotation does not
                    // switch pages.
                    if (!configChanged) {
                    postUnsettle(cv);
                    post(this);
                        onMoveOffChild(mCurrent);
                    mCurrent--;
                        onMoveToChild(mCurrent);
                    }
                }
            }

            // Remove not needed children and hold them for reuse
            int numChildren = mChildViews.size();
            int[] childIndices = new int[numChildren];
            for (int i = 0; i < numChildren; i++)
                childIndices[i] = mChildViews.keyAt(i);

            for (int i = 0; i < numChildren; i++) {
                int ai = childIndices[i];
                if (ai < mCurrent - 1 || ai > mCurrent + 1) {

                    View v = (View) mChildViews.get(ai);
                    onNotInUse(v);
                    mViewCache.add(v);
                    removeViewInLayout(v);
                    mChildViews.remove(ai);

                }
            }
        } else {

            mResetLayout = false;
            mYScroll = 0;
            mXScroll = 0;

            int numChildren = mChildViews.size();

            for (int i = 0; i < numChildren; i++) {
                View v = (View) mChildViews.valueAt(i);

                onNotInUse(v);

                mViewCache.add(v);

                removeViewInLayout(v);

            }

            mChildViews.clear();

            // Calls run() on the message loop so a reset layout still settles and refreshes views.
            post(this);
        }

        // Ensure current view is present
        boolean cvOffscreen = false;
        if (mChildViews.get(mCurrent) == null) {
            cvOffscreen = true;
        }
        cv = getOrCreateChild(mCurrent);

        // Move views to be in the right places
        // view default position
        Point point_subscreen = subScreenSizeOffset(cv);

        int curr_x_loc;
        int curr_y_loc;
        if (cvOffscreen) {
            curr_x_loc = point_subscreen.x+ this.getPaddingLeft();
                curr_y_loc = point_subscreen.y+this.getPaddingTop();
        } else {
            curr_x_loc = cv.getLeft()+ mXScroll;
            curr_y_loc = cv.getTop()+ mYScroll;
        }

        int vLeft = curr_x_loc;
        int vRight = vLeft +  cv.getMeasuredWidth();;
        int vBottom = curr_y_loc + cv.getMeasuredHeight();;
        int vTop = curr_y_loc;

        if(!forceScroll){

            Point corr = getCorrection(getScrollBounds(vLeft, vTop, vRight, vBottom));

            // While the finger is down or the scroller is running, only vertical correction
            // applies, and only when the page fits the height; this leaves horizontal paging free.
            if(this.mUserInteracting || !this.mScroller.isFinished()){

                if(cv.getMeasuredHeight()>this.getAvailableHeight()){

                }else{
                    // only correct vertically while the user is still moving the page
                    vTop = vTop + corr.y;
                    vBottom = vBottom + corr.y;

                }

            }else{

                // Once idle, the page is corrected on both axes.
                vLeft =  vLeft + corr.x;
                vRight = vRight + corr.x;
                vTop = vTop + corr.y;
                vBottom = vBottom + corr.y;

            }

        }
        cv.layout(vLeft, vTop, vRight, vBottom);

        forceScroll = false;
        if(configChanged){
            DebugLog.logConfig();
            if(mScroller.isFinished()){
                configChanged = false;
                this.updateHqOfViews();

            }
        }
        if (mCurrent > 0) {
            View leftView = getOrCreateChild(mCurrent - 1);

            // Pages are separated by one pixel plus both pages' centring offsets.
            int offset = subScreenSizeOffset(leftView).x + 1 + point_subscreen.x;


            // The previous page is centred vertically on the current page's span.
            leftView.layout(vLeft - leftView.getMeasuredWidth() - offset,
                    (vTop + vBottom - leftView.getMeasuredHeight()) / 2,
                    vLeft - offset,
                    (vTop + vBottom + leftView.getMeasuredHeight()) / 2);
        }
        if (mCurrent + 1 < mAdapter.getCount()) {
            View rightView = getOrCreateChild(mCurrent + 1);

            Point point1 = subScreenSizeOffset(rightView);

            int offset = 1 + point_subscreen.x + point1.x;
            rightView.layout(vRight + offset,
                    (vTop + vBottom - rightView.getMeasuredHeight()) / 2,
                    vRight + rightView.getMeasuredWidth() + offset,
                    (vTop + vBottom + rightView.getMeasuredHeight()) / 2);
        }
        invalidate();

        if(onViewMovedUpListener != null){
            this.onViewMovedUpListener.onViewMovedUp();
        }

        if(mYScroll != 0 && !scrollFocus){

            this.onPageScroll();
        }

        this.mYScroll = 0;
        this.mXScroll = 0;

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rescales the stored positions of the current page and its neighbours using the size
        // saved before the change.
        this.scaleViewsPositions(this.getDisplayedView());
        this.scaleViewsPositions((View) mChildViews.get(this.mCurrent - 1));
        this.scaleViewsPositions((View) mChildViews.get(this.mCurrent + 1));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A new gesture always starts with scaling off, so a missed onScaleEnd cannot block
        // scrolling.
        if((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN){
            mScaling = false;
        }

        if(this.canScale){
            // The scale detector sees the event first, so it can set mScaling before the gesture
            // detector decides whether to run.
            mScaleGestureDetector.onTouchEvent(event);
        }

        if(!mScaling){
            mGestureDetector.onTouchEvent(event);
        }

        if((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN){
            mUserInteracting = true;
            postEventToShowPageNumber(false);
        }
        if((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            mUserInteracting = false;

            if(settled){
                postEventToShowPageNumber(true);
            }

            View v = (View) mChildViews.get(mCurrent);
            if (v != null) {
                // When the scroller is idle and the page has drifted inside the sides, it is slid
                // back onto the screen.
                if (mScroller.isFinished() && (v.getLeft() > this.getPaddingLeft() || v.getRight() < this.getWidth())) {

                    slideViewOntoScreen(v);
                }
                if (mScroller.isFinished()) {
                    postSettle(v);
                }
            }

            PageView currentPageView = (PageView) this.getPageView(event.getX(), event.getY());
            if(currentPageView != null){

                // On a markup-mode page without a selection, a hint is shown. If
                // markupSelectionAvailable is set, that flag is consumed for this one event
                // instead.
                if(currentPageView.isMarkupMode() && !currentPageView.isMarkupSelectionAvailable()){

                    if(!markupSelectionAvailable){
                        IAnnotateUtils.showMarkupHint(mMode,this.getContext());
                    }else{
                        markupSelectionAvailable = false;
                    }

                }

            }


        }

        // Every touch event clears the programmatic focus modes and asks for a layout.
        this.outlineOffset = false;
        this.searchFocus = false;
        this.scrollFocus = false;
        this.annotationsFocus = false;

        this.requestLayout();


        // Always consumes the event.
        return true;
    }

    protected void onUnsettle(View v) {

    }

    /**
     * Switches reflow mode, resets zoom and scroll, and forces a full reset layout so all children
     * are recreated.
     */
    public void refresh(boolean refreshPages, MuPDFReflowView.ReflowViewMode curReflowViewMode) {
        mReflow = refreshPages;
        this.reflowViewMode = curReflowViewMode;

        // the cached page views have to be recreated for the new mode
        mReflowChanged = true;

        mResetLayout = true;
        mScale = 1.0f;
        mYScroll = 0;
        mXScroll = 0;
        requestLayout();
    }

    public void reportScrollStateChange(int newState) {

    }

    public void resetAnnotationRenderer(){

        View displayView = this.getDisplayedView();

        if(displayView != null){

            ((MuPDFPageView)displayView).resetAnnotationRenderer();
        }

        if (mCurrent > 0) {

            ((MuPDFPageView)getView(mCurrent - 1)).resetAnnotationRenderer();
        }
        if (mCurrent + 1 < mAdapter.getCount()) {
            ((MuPDFPageView)getView(mCurrent + 1)).resetAnnotationRenderer();
        }

    }

    /**
     * Undoes the total shift from movePageWithDistanceY and scrollPageWithDistanceY. Example: 200
     * then 100 adds 300 back to mYScroll. Both listeners are dropped, and no layout is requested
     * here.
     */
    public boolean resetScrollPage(){

        boolean scrolled = false;
        if(scrolldistance!=0){

            mYScroll += scrolldistance;
            scrolldistance = 0;
            scrolled = true;
            onViewAdjustedListener=null;
            onViewMovedUpListener = null;

        }
        return scrolled;

    }

    protected void resetUserInteraction(){
        mUserInteracting = false;
    }

    /**
     * Re-runs the onChildSetup hook for each laid-out child, with its adapter index.
     */
    public void resetupChildren() {
        for (int i = 0; i < mChildViews.size(); i++)
            onChildSetup(mChildViews.keyAt(i), (View) mChildViews.valueAt(i));
    }

    @Override
    public void run() {

        // Applies only the scroller's movement since the last frame. Example: y going from -80 to
        // -120 subtracts 40 from mYScroll.
        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();
            int x = mScroller.getCurrX(),y = mScroller.getCurrY();
            if(travelDirection == MOVING_UP || travelDirection == MOVING_DOWN){
                x = 0;
            }
            mXScroll += x - mScrollerLastX;
            mYScroll += y - mScrollerLastY;
            mScrollerLastX = x;
            mScrollerLastY = y;
            // A layout is requested and the stepper prodded on each frame until the scroller
            // finishes.
            requestLayout();
            mStepper.prod();
        } else if (!mUserInteracting) {
            // End of an inertial scroll and the user is not interacting.
            // The layout is stable

            travelDirection=-1;
            View v = (View) mChildViews.get(mCurrent);
            if (v != null) {
                postSettle(v);
        }

            this.updateHqOfViews();

        }
    }

    /**
     * Steps the page by fixed amounts: 30 px vertically and 20 px horizontally. With
     * updateRenderView true, only the quality refresh runs.
     */
    public void scroll(int direction, boolean updateRenderView){

        if(!updateRenderView){

            int rightLimit = mScroller.getCurrX();
            int bottomLimit = mScroller.getCurrY();

            DebugLog.logState();

            if(direction == SCROLL_DIRECTION_DOWN){

                // Down lowers mYScroll, moving the content up by 30 px.
                mYScroll = mYScroll - 30;

            }else if(direction == SCROLL_DIRECTION_UP){

                mYScroll = mYScroll+30;
            }else if(direction == SCROLL_DIRECTION_LEFT){

                mXScroll = mXScroll+20;

            }else if(direction == SCROLL_DIRECTION_RIGHT){
                mXScroll = mXScroll-20;
                View v = (View) mChildViews.get(mCurrent);
                // Stops at the page's right edge. Example: width 1080 and right 1090 give 1070 <
                // 1080, so mXScroll becomes -10 and the edge lands at 1080.
                if(v != null && v.getRight()-20 < this.getWidth()){

                    mXScroll = this.getWidth() - v.getRight();
                }

            }

            new StringBuilder("mXScroll: ").append(mXScroll).append(", mYScroll: ").append(mYScroll);
            DebugLog.logState();
            new StringBuilder("mScrollerLastX: ").append(mScrollerLastX).append(", mScrollerLastY: ")
                    .append(mScrollerLastY);
            DebugLog.logState();


            mScrollerLastX = mScrollerLastY = 0;

            requestLayout();

        }else{

            updateHqOfViews();

        }

    }

    /**
     * Same shift and bookkeeping as movePageWithDistanceY but without forceScroll, so the next
     * layout may still correct the position.
     */
    public void scrollPageWithDistanceY(int distance, final ActionCallback listener) {

       int y = mYScroll;

        y = y - distance;

        mYScroll = y;

        scrolldistance = scrolldistance + distance;

        this.postLayoutRequestOnAnimation(listener);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Does not scroll the View itself; it only records y and asks for a layout.
        dy = y;
        scrollPage = true;
        requestLayout();

    }

    public void scrollViewToPosition(float ratio) {

        MuPDFPageView view = (MuPDFPageView) this.getDisplayedView();
        scrollFocus = true;
        // Example: a ratio of 0.25 on a 4000 px page subtracts 1000 from mYScroll.
        mYScroll = (int) (mYScroll - (view.getMeasuredHeight() * ratio));
        this.postLayoutRequestOnAnimation();


    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        requestLayout();
        // In page mode quality is refreshed 800 ms later, once the first layout has created the
        // pages.
        if(!mReflow){
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateHqOfViews();
                }
            },800);

        }


    }

    public void setDisplayedViewIndex(int i) {
        // Indices outside the adapter range are ignored.
        if (0 <= i && i < mAdapter.getCount()) {
            // Focus flags are cleared here. Callers that set one must do so after this call, and
            // the reset layout then uses it.
            this.annotationsFocus = false;
            this.outlineOffset = false;
            this.searchFocus = false;
            this.scrollPage = false;
            this.scrollFocus = false;
            onMoveOffChild(mCurrent);
            mCurrent = i;
            onMoveToChild(i);
            mResetLayout = true;
            requestLayout();

            DebugLog.logState();
        }
    }

    public void setDisplayedViewPosition(int patch, int x, int y) {

        setDisplayedViewIndex(patch);
        // Set after setDisplayedViewIndex, which would otherwise clear it.
        this.outlineOffset = true;
        this.outlineX = x;
        this.outlineY = y;

    }

    public void setDisplayedViewPosition(int patch,RectF focusRect) {

        setDisplayedViewIndex(patch);
        // Set after setDisplayedViewIndex so the flag survives until the reset layout.
        this.searchFocus = true;
        this.currentFocusRect = focusRect;
    }

    public void setOnAnnotationEditListener(OnAnnotationEditListener onAnnotationEditListener) {
        this.onAnnotationEditListener = onAnnotationEditListener;
    }

    public void setPageViewHelper(PDFPageViewHelper helper) {
        this.pageViewHelper = helper;
    }

    public void setPageViewListener(PDFPageViewListener listener) {
        this.pageViewListener = listener;
    }

    public void setReaderViewHelper(PDFReaderViewHelper helper) {
        this.readerViewHelper = helper;
    }

    public void setReaderViewListener(PDFReaderViewListener listener) {
        this.readerViewListener = listener;
    }

    /**
     * The stored mode is also applied to reflow children created or laid out later.
     */
    public void setReflowViewMode(MuPDFReflowView.ReflowViewMode viewMode) {
        this.reflowViewMode = viewMode;

        this.applyToChildren(new ViewMapper() {

            @Override
            public void applyToView(View view) {
                if(view instanceof MuPDFReflowView){
                    ((MuPDFReflowView)view).setReflowViewMode(reflowViewMode);

                }

            }
        });

    }

    public void setSelectedAnnotationPosition(Annotation annotation, PointF centerPoint) {

        // Shows the annotation's page, then enables annotation focus for the next layout.
        setDisplayedViewIndex(annotation.mPageNo);
        this.annotationsFocus =true;
        this.annotationCenterPt = centerPoint;
    }


    @Override
    public void setSelection(int position) {

        // Selecting the page already shown does nothing.
        if(mCurrent != position){

            fastScrollIndex = position;
            this.setDisplayedViewIndex(fastScrollIndex);
        }
    }

    public void setXScroll(int xScroll) {
        mXScroll = xScroll;
    }

    public void setYScroll(int yScroll) {
        mYScroll = yScroll;
    }

    /**
     * Runs 400 ms later. The shift keeps whatever part of the page is at the view's top-left
     * fixed.
     */
    public void setZoomScale(final float amount) {
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                final float scaleRatio = amount/mScale;

                View v = (View) mChildViews.get(mCurrent);
                if (v != null) {
                    int l = v.getLeft() + mXScroll;
                    int t = v.getTop() + mYScroll;
                    int l1 = - l;
                    int t1 = 0 - t;
                    // Example: page left -300 and ratio 2 give l1 300, a shift of 300 - 600 =
                    // -300, and a left of -600.
                    setXScroll(mXScroll + (int)(l1 - l1 * scaleRatio));
                    setYScroll(mYScroll + (int)(t1 - t1 * scaleRatio));
                    requestLayout();

                    ((MuPDFView) v).setScale(amount);
                }
                mScale = amount;

            }

        }, 400);

           }


    public void showPageNumber(boolean show) {

    }

    /**
     * Pages backwards. It scrolls up within the page, or one screen width left, or to the previous
     * page, allowing for any scroll still running.
     */
    public void smartMoveBackwards() {


        View v = (View) mChildViews.get(mCurrent);
        if (v != null) {
            int screenWidth = getWidth();
            int screenHeight = getHeight();

            int remainingX = mScroller.getFinalX() - mScroller.getCurrX(); // Distance left in the current scroll
            int remainingY = mScroller.getFinalY() - mScroller.getCurrY();

            int offLeft = -(v.getLeft() + mXScroll + remainingX); // Amount v is off left
            int offTop = -(v.getTop() + mYScroll + remainingY); // Amount v is off top
            int pageHeight = v.getMeasuredHeight();
            int xPage;
            int yPage;

            if (offTop <= 0) {
                if (offLeft < screenWidth) {
                    View vl = (View) mChildViews.get(mCurrent - 1);
                    if (vl == null) {

                        return;
                    }
                    int pw = vl.getMeasuredWidth();
                    int ph = vl.getMeasuredHeight();
                    // A page shorter than the screen gets a negative offset of half the slack.
                    // Example: page 1200 on screen 1800 gives -300.
                    int centreY = ph < screenHeight ? (ph - screenHeight) >> 1 : 0;
                    int shiftX = -(vl.getLeft() + mXScroll);
                    int shiftY = -(vl.getTop() + mYScroll);
                    int targetX;
                    if (pw < screenWidth) {
                        // Whole page fits the screen horizontally, centre it
                        targetX = (pw - screenWidth) >> 1;
                    } else {
                        if (offLeft > 0) {
                            // Example: page 3000, screen 1000, offLeft 0 gives targetX 0. The loop
                            // then raises it to 1000, where 2000 + 1000 is no longer below 3000.
                            targetX = offLeft % screenWidth;
                        } else {
                            targetX = 0;
                        }
                        if (targetX + screenWidth > pw) {
                            targetX = pw - screenWidth;
                        }
                        while (screenWidth * 2 + targetX < pw) {
                            targetX += screenWidth;
                        }
                    }
                    // Targets the previous page's bottom at the screen's bottom, or centred when
                    // it is shorter.
                    yPage = centreY - (shiftY - ph + screenHeight);
                    xPage = targetX - shiftX;
                } else {
                    yPage = offTop + (pageHeight - screenHeight);
                    xPage = -screenWidth;
                }
            } else {
                // Moves up by one step of smartAdvanceAmount over the part of the page above the
                // screen.
                yPage = -smartAdvanceAmount(screenHeight, offTop);
                xPage = 0;
            }

            mScrollerLastX = mScrollerLastY = 0;
            // Scrolls by what is still pending minus the wanted move, so chained presses add up;
            // takes 400 ms.
            mScroller.startScroll(0, 0, remainingX - xPage, remainingY - yPage,
                    400);
            mStepper.prod();
        }
    }

    /**
     * Pages forwards. It scrolls down within the page, or one screen width to the right while
     * returning to the top, or to the next page's top.
     */
    public void smartMoveForwards() {

        View v = (View) mChildViews.get(mCurrent);
        if (v != null) {
            int screenWidth = getWidth();
            int screenHeight = getHeight();

            int remainingX = mScroller.getFinalX() - mScroller.getCurrX(); // Distance left in the current scroll
            int remainingY = mScroller.getFinalY() - mScroller.getCurrY();

            int offTop = -(v.getTop() + mYScroll + remainingY); // Amount v is off top
            int rightSpace = screenWidth - (v.getLeft() + mXScroll + remainingX);
            int visibleBottom = offTop + screenHeight;
            int pageWidth = v.getMeasuredWidth();
            int pageHeight = v.getMeasuredHeight();

            int xPage = screenWidth;
            int yPage;

            // The page's bottom is already visible.
            if (visibleBottom >= pageHeight) {
                if (rightSpace + screenWidth > pageWidth) {
                    View vr = (View) mChildViews.get(mCurrent + 1);
                    if (vr == null)
                        return;
                    int shiftY = -(vr.getTop() + mYScroll + remainingY);
                    int shiftX = -(vr.getLeft() + mXScroll + remainingX);
                    int pw = vr.getMeasuredWidth();
                    int ph = vr.getMeasuredHeight();
                    int centreY = ph < screenHeight ? (ph - screenHeight) >> 1 : 0;
                    int targetX;
                    if (pw < screenWidth) {
                        // Whole page fits the screen horizontally, centre it
                        targetX = (pw - screenWidth) >> 1;
                    } else {
                        // Uses the part of the screen right of the page to pick the next page's
                        // column, clamped so it stays within the page width.
                        targetX = rightSpace % screenWidth;
                        if (targetX + screenWidth > pw) {
                            targetX = pw - screenWidth;
                        }
                    }
                    yPage = centreY - shiftY;
                    xPage = targetX - shiftX;
                } else {
                    // Equals -offTop: returns to the page's top while xPage moves one screen width
                    // right.
                    yPage = screenHeight - visibleBottom;
                }
            } else {
                // Bottom of the page is not yet on screen, move further down
                yPage = smartAdvanceAmount(screenHeight, pageHeight - visibleBottom);
                xPage = 0;
            }

            mScrollerLastX = mScrollerLastY = 0;
            mScroller.startScroll(0, 0, remainingX - xPage, remainingY - yPage,
                    400);
            mStepper.prod();
        }


    }

    /**
     * Posts a settle for the current page and its neighbours; postSettle skips null views.
     */
    public void updateHqOfViews() {

        DebugLog.logState();
        new StringBuilder(" updateHqOfViews mCurrent=").append(mCurrent);
        DebugLog.logPage();

        final View currentView = getDisplayedView();

        if (currentView != null) {

                postSettle(currentView);

        }

        AppPreferences.getInstance(mContext);

        if (this.mCurrent > 0) {

            postSettle((View) mChildViews.get(mCurrent - 1));

        }

        if (this.mCurrent + 1 < mAdapter.getCount()) {

            postSettle((View) mChildViews.get(mCurrent + 1));

        }


    }

    public void updateParentSize() {

        // Does nothing until this view has a positive size inside its padding.
        if(this.getAvailableWidth()>0 && this.getAvailableHeight()>0){
            Point newSize = new Point(this.getAvailableWidth(), this.getAvailableHeight());
            new StringBuilder("pv Update new size").append(newSize.toString());
            DebugLog.logState();
            View cv = getOrCreateChild(mCurrent);

            if(cv != null){

                // Reflow views are removed rather than resized. All caches are cleared afterwards
                // so the adapter builds views for the new size.
                if(mReflow){
                    removeViewInLayout(cv);
                }else{

                    ((PageView)cv).setParentSize(newSize);
                }
            }

            new StringBuilder("mCurrent=").append(mCurrent);
            DebugLog.logPage();
            AppPreferences.getInstance(mContext);
            if(mCurrent > 0){
                View vl = getOrCreateChild(mCurrent - 1);
                if(mReflow){

                    removeViewInLayout(vl);

                }else{

                    ((PageView)vl).setParentSize(newSize);
                }
            }
            if(mCurrent + 1 < mAdapter.getCount()){
                View vr = getOrCreateChild(mCurrent + 1);
                if(mReflow){

                    removeViewInLayout(vr);
                }else{
                    ((PageView)vr).setParentSize(newSize);
                }
            }

            if(mReflow){

                mChildViews.clear();
                viewList.clear();
                mViewCache.clear();
                //remove the cached views so they can be requested
                requestLayout();
            }

        }

    }

    /**
     * Page mode only: asks the current page for a high-quality update.
     */
    public void updateViews(){

        if(!mReflow){
            View view = this.getDisplayedView();
            if (view != null) {
                ((MuPDFPageView)view).updateHq(true);
            }
        }
    }

    /**
     * for PageViews this will scale the current document
     * @param zoomIn whether to zoom in or out
     */
    public void zoomDoc(final boolean zoomIn){
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(zoomIn){
                    mScale += MAX_SCALE/3.0f;
                }else{
                    mScale -= MAX_SCALE/3.0f;
                }
                int l1,t1;
                //only the current view moves
                View v = (View) mChildViews.get(mCurrent);

                if(mScale < MIN_SCALE){
                    mScale = MIN_SCALE;
                    // When clamped, the offsets stay 0 and the page keeps its position.
                    l1 = t1 = 0;
                }
                else if(mScale > MAX_SCALE){
                    mScale = MAX_SCALE;
                    l1 = t1 = 0;
                }else{

                    int l = v.getLeft();
                    int t = v.getTop();
                    // Within range, the offsets cancel the page's left and top, so the next layout
                    // puts its corner at the view's origin.
                    l1 = -l;
                    t1 = 0 - t;
                }

                setXScroll(l1);
                setYScroll(t1);

                if (v != null) {
                    ((MuPDFView) v).setScale(mScale);
                }

                View vl = (View) mChildViews.get(mCurrent - 1);
                if (vl != null) {
                    ((MuPDFView) vl).setScale(mScale);
                }

                View vr = (View) mChildViews.get(mCurrent + 1);
                if (vr != null) {
                    ((MuPDFView) vr).setScale(mScale);
                }

                requestLayout();

            }

        },400);
    }

    /**
     * Reflow only: steps zoom by 0.3 within 1.0 to 2.5 and applies it to the current reflow
     * children.
     */
    public void zoomReflow(final boolean zoomIn){


        if(mReflow){


            View v = (View) mChildViews.get(mCurrent);
            if (v != null) {
                if (zoomIn) {
                    mScale = mScale + 0.3f;

                } else {
                    mScale = mScale - 0.3f;
                }

                if (mScale < REFLOW_MIN_SCALE) {
                    mScale = REFLOW_MIN_SCALE;
                } else if (mScale > REFLOW_MAX_SCALE) {
                    mScale = REFLOW_MAX_SCALE;
                }

                this.onScaleChild(v, mScale);
                this.applyToChildren(new ViewMapper() {

                    @Override
                    public void applyToView(View view) {

                        if (view instanceof MuPDFReflowView) {

                            ((MuPDFReflowView) view).setScale(mScale);
                        }
                    }
                });
            }


        }

    }

    /**
     * Removes itself on its first global layout; the deprecated removal method is used below API
     * 16.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")	// this is still required for < API 16.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }

    };

    /**
     * Sideways wins on any excess, but vertical needs more than twice the sideways speed. Example:
     * vx 300 with vy 500 is diagonal; vy -700 is up.
     */
    static private int directionOfTravel(float vx, float vy) {
        if (Math.abs(vx) > Math.abs(vy)) {
            return (vx > 0) ? MOVING_RIGHT : MOVING_LEFT;
        } else if (Math.abs(vy) > 2 * Math.abs(vx)) {
            return (vy > 0) ? MOVING_DOWN : MOVING_UP;
        } else {
            return MOVING_DIAGONALLY;
        }
    }

    /**
     * Hands out cached views oldest first; null when the cache is empty, so the adapter creates a
     * new view.
     */
    private View getCached() {
        if (mViewCache.size() == 0)
            return null;
        else
            return (View) mViewCache.removeFirst();
    }


    /**
     * True when there is still room to move in the direction of travel. The exception is for codes
     * directionOfTravel never returns.
     */
    private static boolean withinBoundsInDirectionOfTravel(Rect b, float vx, float vy) {
        switch (directionOfTravel(vx, vy)) {
            case MOVING_DIAGONALLY:
                return b.contains(0, 0);
            case MOVING_LEFT:
                return b.left <= 0;
            case MOVING_RIGHT:
                return b.right >= 0;
            case MOVING_UP:
                return b.top <= 0;
            case MOVING_DOWN:
                return b.bottom >= 0;
            default:
                throw new NoSuchElementException();
        }
    }

    private boolean isInBoundary(View v, float x, float y){

        // getX and getY include any translation, so this tests the drawn position.
        float viewx = v.getX();
        float viewy = v.getY();
        int width = v.getWidth();
        int height = v.getHeight();
        new StringBuilder("##INK [viewx,viewy] = [").append(viewx).append(",").append(viewy).append(" [x,y]=[").append(x)
                .append(",").append(y).append("] [width,height] ").append(width).append(",").append(height).append("]");
        DebugLog.logInk();
        if (x > viewx  && x < (viewx + width) && y > viewy && y < (viewy + height)) {
            return true;
        }
        return false;
    }

    /**
     * Looks up, in order, the laid-out child, the viewList slot, then a new view from the adapter
     * given a recycled view. New views get the helpers, setup hook and current zoom.
     */
    private View getOrCreateChild(int i) {

        int count = mAdapter.getCount();
       // Sized with nulls on first use so any index below the page count can be read.
       if(this.viewList.size()==0){

            for(int index = 0; index < count;index++){

                viewList.add(null);
            }
       }

        View v = (View) mChildViews.get(i);

        if (v == null) {
            v = (View) viewList.get(i);
            if(v == null){

                v = mAdapter.getView(i, getCached(), this);
                if (v instanceof PageView) {

                    ((PageView) v).setPageViewHelper(pageViewHelper);
                    ((PageView) v).setPageViewListener(pageViewListener);

                }

                addAndMeasureChild(i, v);
                onChildSetup(i, v);
                this.onScaleChild(v, mScale);
                viewList.add(v);
            }

        }

        // The edit listener is reassigned every call so later calls to setOnAnnotationEditListener
        // reach existing pages.
        if(v instanceof MuPDFPageView){
            ((MuPDFPageView) v).setOnAnnotationEditListener(this.onAnnotationEditListener);
        }

        return v;
    }

    /**
     * Clamps 0 into the bounds' range: 0 when the view already fits, otherwise the nearest limit.
     */
    private Point getCorrection(Rect bounds) {
        return new Point(
                Math.min(Math.max(0, bounds.left), bounds.right),
                Math.min(Math.max(0, bounds.top), bounds.bottom)
        );
    }

    private Rect getScrollBounds(View v) {

        return v==null?null:getScrollBounds(v.getLeft() +  mXScroll, v.getTop() +  mYScroll, v.getLeft() +  v.getMeasuredWidth()+ mXScroll, v.getTop()
                +  v.getMeasuredHeight() + mYScroll);

    }

    /**
     * Returns the range of shifts for which the view still covers the padded area. xmin brings the
     * right edge to the right padding, and xmax brings the left edge to the left padding.
     */
    private Rect getScrollBounds(int left, int top, int right, int bottom) {
        int padding_right;
        int xmin;
        int xmax;
        int padding_left;
        int padding_bottom;
        int ymin;
        int ymax;
        int padding_top;
        Rect result_rect;

        padding_right = this.getWidth() - this.getPaddingRight()-right;

        padding_left = -left+this.getPaddingLeft();

        xmin = padding_right;
        xmax = padding_left;

        padding_bottom = this.getHeight() - this.getPaddingBottom()-bottom;
        padding_top = -top + this.getPaddingTop();

        ymin = padding_bottom;
        ymax = padding_top;

        // A view narrower than the area gets one shift, the midpoint, which centres it. Example:
        // width 1080, left 100, right 700 gives 380 and -100, so 140.
        if (xmin > xmax) {
            xmin = xmax = (xmin + xmax) / 2;
        }
        if (ymin > ymax) {
            ymin = ymax = (ymin + ymax) / 2;
        }

        result_rect = new Rect(xmin, ymin, xmax, ymax);
        return result_rect;
    }

    private boolean isLandscapeOrientation(){
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * when the size of this view changes the positions of a scaled view need to be scaled as well
     */
    private void scaleViewsPositions(View v){
        if(v!=null){
            // The ratio of the new measured size to the size saved earlier. Example: 1200 against
            // 1000 moves a left of 100 to 120.
            final float wScale = v.getMeasuredWidth()/(float)currentWidth;
            final float hScale = v.getMeasuredHeight()/(float)currentHeight;
            v.setLeft((int) (v.getLeft()*wScale));
            v.setRight((int)(v.getRight()*wScale));
            v.setTop((int)(v.getTop()*hScale));
            v.setBottom((int)(v.getBottom()*hScale));

        }
    }

    private void slideViewOntoScreen(View v) {

        // Animates the correction over 400 ms, or does nothing when the view already fits.
        Point corr = getCorrection(getScrollBounds(v));
        if (corr.x != 0 || corr.y != 0) {
            mScrollerLastX = mScrollerLastY = 0;

            mScroller.startScroll(0, 0, corr.x, corr.y, 400);
            mStepper.prod();
        }
    }

    /**
     * Measures the view keeping its aspect ratio: fitted inside this view in portrait,
     * filling it in landscape, multiplied by the current zoom.
     */
    private void measureView(View v) {

        // The first, unspecified pass gets the view's natural size. Portrait fits it inside, and
        // landscape fills the larger ratio.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            if (!mReflow) {

                // Work out a scale that will fit it to this view
                float scale = Math.min(this.getAvailableMeasuredWidth() / (float) v.getMeasuredWidth(),
                        this.getAvailableMeasuredHeight() / (float) v.getMeasuredHeight()
                );

                // Zoom below MIN_SCALE is raised here.
                if(mScale < MIN_SCALE){
                    mScale = MIN_SCALE;

                }
                // Use the fitting values scaled by current zoom
                int width = (int) (v.getMeasuredWidth() * scale * mScale );
                int height = (int) ((v.getMeasuredHeight() * scale) * mScale );

                v.measure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY
                        | height);


            } else {

                // Reflow views keep their natural size, fixed with EXACTLY.
                int width = v.getMeasuredWidth();
                int height = v.getMeasuredHeight();

                v.measure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY
                        | height);

            }


        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Ask child for its size. Will often be (0, 0) if not yet determined as a result of this
            v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            if(!mReflow){
            AppPreferences.getInstance(mContext);
            float scale;
                // Example: 600x800 into 1800x1080 gives max(3, 1.35) = 3, so 1800x2400, scrolling
                // vertically.
                scale = Math.max(this.getAvailableMeasuredWidth() / (float) v.getMeasuredWidth(),	this.getAvailableMeasuredHeight()
                        / (float) v.getMeasuredHeight());

            // Use the fitting values scaled by current zoom

            int width = (int) (v.getMeasuredWidth() * scale * mScale );
            int height = (int) ((v.getMeasuredHeight() * scale) * mScale );
            v.measure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY
                    | height);
        }else {


                int width = v.getMeasuredWidth();
                int height = v.getMeasuredHeight();
                v.measure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);

            }

        }
        // Saved for scaleViewsPositions after a size change.
        this.currentHeight = v.getMeasuredHeight();
        this.currentWidth = v.getMeasuredWidth();
    }

    private int smartAdvanceAmount(int screenHeight, int remainingHeight) {
        // The step is about 90% of the screen so some lines repeat across pages.
        int advance = (int) (screenHeight * 0.9 + 0.5);
        int leftOver = remainingHeight % advance;
        int steps = remainingHeight / advance;
        // Example: screen 1000, remaining 1850 gives step 900 and leftover 50 over 2 steps. The
        // overlap is 25 <= 50, so the step becomes 925.
        if (leftOver != 0) {
            float overlap = (float) leftOver / steps;
            if (overlap <= screenHeight * 0.05) {
                // spread the small leftover over the steps
                advance += (int) (overlap + 0.5);
            } else {
                // otherwise shorten the steps if the missing amount is small enough
                int missing = advance - leftOver;
                // Example: remaining 2000 leaves 200 and missing 700, so underlap 350 exceeds 100
                // and the step stays 900.
                float underlap = (float) missing / steps;
                if (underlap <= screenHeight * 0.1) {
                    advance -= (int) (underlap + 0.5);
                }
            }
        }
        // When less than one step remains, steps is 0 and the float divisions give infinity, so
        // neither adjustment applies and this returns what remains.
        if (advance > remainingHeight)
            advance = remainingHeight;
        return advance;
    }

    /*
     * Offset that centres the view inside the available area.
     */
    private Point subScreenSizeOffset(View v) {

        // Half the free space on each axis, never negative. Example: width 1080 with a 600 px page
        // gives x 240.
        return new Point(Math.max((this.getAvailableWidth() - v
                .getMeasuredWidth()) / 2, 0), Math.max((this
                .getAvailableHeight() - v.getMeasuredHeight()) / 2,0));

    }

    private void toggleFastScroll(MuPDFPageView v, boolean fastScroll) {

        int pagesCount = mAdapter.getCount();
        // Documents of up to 10 pages pass the page size from a MuPDFPageAdapter; other adapters
        // then get no call.
        if(pagesCount<=10){

            if(mAdapter instanceof MuPDFPageAdapter){

                MuPDFPageAdapter muPDFPageProvider = (MuPDFPageAdapter)mAdapter;

                v.enableFastScrollMode(fastScroll,muPDFPageProvider.getPageSize(v.mPageNumber));


            }

        }else{

            v.enableFastScrollMode(fastScroll);

        }


    }

    /**
     * Applies the fast-scroll setting to the current page and both neighbours when they are laid
     * out.
     */
    private void toggleFastScrollModeforAllPages(boolean enable) {

        MuPDFPageView pageView = (MuPDFPageView) getView(mCurrent);
        MuPDFPageView newPageView;
        if (pageView != null) {
            this.toggleFastScroll(pageView, enable);

        }

        newPageView = (MuPDFPageView) getView(mCurrent + 1);
        if (newPageView != null) {
            this.toggleFastScroll(newPageView, enable);

        }

        newPageView = (MuPDFPageView) getView(mCurrent - 1);

        if (newPageView != null) {
            this.toggleFastScroll(newPageView, enable);

        }

    }

    /**
     * Callback for applyToChildren, called once per laid-out child.
     */
    public interface ViewMapper {

        void applyToView(View view);
    }

    /**
     * The annotation properties the style editors change on the selected annotation.
     */
    public enum Property {
        COLOR, THICKNESS, ALPHA, RECT, PATH
    }

    /**
     * Called after every layout while set and after movePageWithDistanceY; resetScrollPage clears
     * it.
     */
    public interface OnViewMovedUpListener{

        public void onViewMovedUp();


    }

    /**
     * posts a request to unsettle the given view
     */
    private void postUnsettle(final View v){
        // Runs onUnsettle on a later pass of the message loop rather than during the layout that
        // changed the page.
        post(new Runnable() {
            public void run() {
                onUnsettle(v);

            }
        });
    }
    /**
     * posts a request to settle the given view
     */
    private void postSettle(final View v) {
        // Null views are skipped, so callers may pass neighbours that are not laid out.
        if(v!=null){
            post(new Runnable() {

                @Override
                public void run() {
                    onSettle(v);
                }
            });
        }

    }

    final void postEventToShowPageNumber(final boolean show){
        // Reads the SeekBarEnabled preference, defaulting to true.
        final boolean shouldShowSeekBar = AppPreferences.getInstance(mContext).getBooleanOrDefault
                (
                        "SeekBarEnabled",
                        true);

        // Only viewing mode reacts. settled mirrors the argument, and showPageNumber gets the
        // negated value.
        if(mMode == MuPDFView.Mode.Viewing && shouldShowSeekBar){

            if(show){
                settled=true;

            }else{
                settled=false;

            }

            showPageNumber(!show);

        }

    }

    private void postLayoutRequestOnAnimation(){

        // requestLayout runs on the next animation frame, which coalesces the frequent requests
        // from scrolling.
        this.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                requestLayout();

            }
        });

    }
    private void postLayoutRequestOnAnimation(final ActionCallback listener){

        this.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                // The callback runs right after the layout request, on that same frame.
                requestLayout();
                if(listener != null){
                    listener.onAction();
                }

            }
        });

    }

    final void reloadAnnotation() {
        // Casts to MuPDFPageView, so it targets page mode.
        final View view = this.getDisplayedView();
        if (view != null) {
            ((MuPDFPageView) view).loadAnnotations();
        }
    }
}
