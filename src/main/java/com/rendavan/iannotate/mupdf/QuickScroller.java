/*
 * Draws a draggable thumb over a track beside a ReaderView and maps between thumb position and
 * document position in both directions. Touches go through onInterceptTouchEvent, which records
 * the down position and arms a pending drag after the tap timeout. A later move starts the drag
 * either there or in onTouchEvent once the finger passes the touch slop; after that, each move
 * turns y into a 0..1 track fraction, moves the thumb and calls scrollTo. When the reader scrolls
 * by itself, onScroll recomputes the thumb translation from the displayed page index and that
 * page's top offset. Layout work runs delayed through updateLayout, and mTempBounds holds the
 * thumb bounds that all these paths share.
 */
package com.rendavan.iannotate.mupdf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Holds two ImageView children, the track and the thumb, and positions them itself by calling
 * layout() directly, so onLayout has nothing to do.
 */
public class QuickScroller extends ViewGroup {
    static final String TAG = QuickScroller.class.getSimpleName();

    /**
     * Current thumb bounds in this view's coordinates; top follows the thumb's translation and is
     * what scrollTo compares against oldThumbTop.
     */
    private final Rect mTempBounds = new Rect();
    private final Rect mContainerRect = new Rect();

    /**
     * Thumb top before the latest setThumbPos or onScroll update; scrollTo treats mTempBounds.top
     * minus this as the drag delta.
     */
    private int oldThumbTop = 0;
    /**
     * Set while an updateLayout run is queued, so repeated calls within the delay collapse into
     * one run.
     */
    boolean mUpdatingLayout;
    /**
     * Thumb height from updateThumbAppearance: 0 for a single portrait page at scale 1, otherwise
     * at least mThumbMinHeight.
     */
    int mThumbH;
    int mThumbW;

    /**
     * Delay in ms before mDeferHide hides the scroller.
     */
    private static final long FADE_TIMEOUT = 1500L;

    private static final int DURATION_FADE_OUT = 300;
    private static final int DURATION_FADE_IN = 150;

    /**
     * A held press can start a drag only after this much time has passed since ACTION_DOWN.
     */
    private static final long TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    /**
     * Scroller states are hidden, shown and idle, and shown while the thumb is dragged; setState
     * animates between hidden and shown.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_DRAGGING = 2;

    private ReaderView mList;

    private int mState;
    /**
     * Height in px of the bar above the reader; it is subtracted from page tops when placing the
     * thumb and is changed by onFullScreenToggle.
     */
    private int topMargin;

    /**
     * Uptime in ms after which a held touch may start a drag, or -1 when no drag is pending.
     */
    private long mPendingDrag = -1;

    /**
     * Y of the ACTION_DOWN that armed the pending drag, used for the slop test and for the first
     * scroll position.
     */
    private float mInitialTouchY;
    private int mScaledTouchSlop;

    private float mMinimumTouchTarget;
    /**
     * False after scrollTo moves the reader, and true again once onScroll runs.
     */
    private boolean mScrollCompleted;

    /**
     * The running fade and slide animation; it is cancelled before a new one starts so two
     * transitions never overlap.
     */
    private AnimatorSet mDecorAnimation;

    private ImageView mThumbImageView;
    private ImageView mTrackImageView;
    // thumb and track dimensions
    private int mThumbMinWidth;
    private int mThumbMinHeight;
    // visual appearance
    private Drawable mThumbDrawable;
    private Drawable mTrackDrawable;

    private static final int THUMB_DRAWABLE = 0;
    private static final int TRACK_DRAWABLE = 1;

    /**
     * Theme attributes read in initialise; THUMB_DRAWABLE and TRACK_DRAWABLE index into this
     * array, so their order must match it.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.fastScrollThumbDrawable,
            android.R.attr.fastScrollTrackDrawable, };
    /**
     * Reader zoom factor; above 1 it shrinks the page height used in scrollTo and triggers
     * updateHqOfViews.
     */
    private float mScale = 1.0f;
    /**
     * When true, the whole scroller height stands for one page instead of being split by the page
     * count.
     */
    private boolean mIsInSinglePageMode = false;
    private OnFastScrollerListener onFastScrollListener;
    /**
     * Tolerance for comparing mScale with 1.
     */
    private final float epsilon = 0.1F;

    /**
     * Callbacks for drag start, each drag move and drag end; setAdapterView registers the
     * ReaderView as the listener.
     */
    public interface OnFastScrollerListener {
        void onScrollInitiated();

        void onContinousScroll();

        void onScrollEnded();
    }

    /**
     * Posted on the reader by postAutoHide; when it runs, the scroller is hidden.
     */
    private final Runnable mDeferHide = new Runnable() {
        @Override
        public void run() {
            setState(STATE_NONE);
        }
    };

    /**
     * Every constructor ends with initialise, which builds the child views.
     */
    public QuickScroller(Context context) {
        super(context);
        initialise(context);
    }

    public QuickScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
    }

    public QuickScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise(context);
    }

    private boolean isPointInsideX(float x) {
        final float offset = mThumbImageView.getTranslationX();
        final float left = offset + mThumbImageView.getLeft();
        final float right = offset + mThumbImageView.getRight();

        final float adjustment = Math.max(0, mMinimumTouchTarget - (right - left));

        return x <= mThumbImageView.getRight() + adjustment;
    }

    /**
     * Returns whether a coordinate is within the range of the scroll thumb.
     *
     * @param y y-coordinate
     * @return true if the coordinate is within the scroll thumb
     */
    private boolean isPointInsideY(float y) {
        final float offset = mThumbImageView.getTranslationY();
        final float top = offset + mThumbImageView.getTop();
        final float bottom = offset + mThumbImageView.getBottom();
        final float adjustment = Math.max(0, mMinimumTouchTarget - (bottom - top));

        return y >= top - adjustment / 2 && y <= bottom + adjustment / 2;
    }

    /**
     * Clears the pending drag, shows the pressed state, and stops the reader from intercepting
     * touches or flinging, so the finger moves only the thumb.
     */
    private void beginDrag() {
        mPendingDrag = -1;
        setState(STATE_DRAGGING);

        if (mList != null) {
            // ViewGroup does the right thing already, but there might be
            // other classes that depend on this.
            mList.requestDisallowInterceptTouchEvent(true);
            // 1: touch scroll
            mList.reportScrollStateChange(1);
        }
        cancelFling();
    }

    /**
     * Sends the reader a synthetic ACTION_CANCEL at (0,0) so its touch handling ends any fling in
     * progress; the event is recycled afterwards.
     */
    private void cancelFling() {
        // Cancel the list view's fling.
        final MotionEvent cancelFling = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        mList.onTouchEvent(cancelFling);
        cancelFling.recycle();
    }

    private void cancelPendingDrag() {
        mPendingDrag = -1;
    }

    /**
     * Maps y to a 0..1 fraction of the track; with a track from 0 to 1000, y=250 gives 0.25, y=-10
     * gives 0, and a track of zero height gives 0.
     */
    private float getPosFromMotionEvent(float y) {
        final ImageView track = mTrackImageView;

        final float offset = track.getTop();
        final float trackSize = track.getBottom() - offset;
        if (trackSize <= 0) {
            return 0;
        }

        return IAnnotateUtils.clamp((y - offset) / trackSize, 0, 1);
    }

    /**
     * Builds one AnimatorSet that animates the same property to the same value on every given view
     * at once; views are walked last to first, so the last view's animator anchors the builder and
     * the rest play with it, and an empty views array gives an empty set.
     */
    private static Animator groupAnimatorOfFloat(Property<View, Float> property, float value, View... views) {
        AnimatorSet combinedAnim = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        for (int i = views.length - 1; i >= 0; --i) {
            final Animator anim = ObjectAnimator.ofFloat(views[i], property, value);
            if (builder == null) {
                builder = combinedAnim.play(anim);
            } else {
                builder.with(anim);
            }
        }
        return combinedAnim;
    }

    private void initialise(Context context) {
        // In the layout editor the method returns here, leaving the children and drawables unset.
        if (isInEditMode()) {
            return;
        }
        mState = STATE_VISIBLE;
        topMargin = context.getResources().getDimensionPixelSize(
                R.dimen.tab_height);
        mScrollCompleted = true;
        mThumbMinWidth = getResources().getDimensionPixelSize(R.dimen.annotation_landmark_width);
        mThumbMinHeight = getResources().getDimensionPixelSize(
                R.dimen.scroll_thumb_min_height);
        mMinimumTouchTarget = IAnnotateUtils.dpToPx(context, 0);

        final ViewConfiguration config = ViewConfiguration.get(context);
        mScaledTouchSlop = config.getScaledTouchSlop();
        mThumbImageView = new ImageView(getContext());
        mThumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mTrackImageView = new ImageView(getContext());
        mTrackImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Get both drawables
        final TypedArray res = getContext().getTheme().obtainStyledAttributes(ATTRS);
        mThumbDrawable = res.getDrawable(THUMB_DRAWABLE);
        mTrackDrawable = res.getDrawable(TRACK_DRAWABLE);
        res.recycle();
        // The track is added first so the thumb draws over it.
        addView(mTrackImageView);
        addView(mThumbImageView);
        updateAppearance();
    }

    private boolean isPointInside(float x, float y) {
        return true;
    }

    /**
     * Places the thumb at mTempBounds and then translates it to where the displayed page sits in
     * the document. The view height is split evenly per page, and topPos is the page index minus
     * the fraction of the page already scrolled above topMargin, times the per-page height. For
     * example, 10 pages in a 1000 px view give 100 px per page; on page 3 with its top 50 px above
     * topMargin and a height of 500, topPos is (3 + 0.1) * 100 = 310.
     */
    private void layoutThumbView(MuPDFPageView selectedView) {
        mThumbImageView.layout(mTempBounds.left, mTempBounds.top, mTempBounds.right, mTempBounds.bottom);
        final int i = this.mIsInSinglePageMode ? 1 : mList.getPageCount();
        float heightOfDoc = ((float) getMeasuredHeight() / i);
        final float percentageBelowTopOfView = selectedView.getTop() - topMargin;
        final int idxOf = this.mIsInSinglePageMode ? 0 : mList.getDisplayedViewIndex();
        final float topPos = (idxOf - (percentageBelowTopOfView / selectedView.getHeight())) * heightOfDoc;
        int newTopPos = IAnnotateUtils.clampInt((int) topPos,
                getMeasuredHeight() - mThumbImageView.getBottom());
        mThumbImageView.setTranslationY(newTopPos);
        // mTempBounds follows the translation so later drags measure from here.
        mTempBounds.top = newTopPos;
        mTempBounds.bottom = mTempBounds.top + mThumbH;
    }

    /**
     * Centres the track at its intrinsic width within the container and stretches it over the full
     * container height; a 40 px wide view with an 8 px track places it from 16 to 24.
     */
    final void layoutTrackView() {
        final int right = mContainerRect.right;

        final int trackLeft = (right - mTrackDrawable.getIntrinsicWidth()) / 2;
        final int trackRight = trackLeft + mTrackDrawable.getIntrinsicWidth();

        final View trackView = mTrackImageView;
        trackView.layout(trackLeft, mContainerRect.top, trackRight, mContainerRect.bottom);
    }

    private void postAutoHide() {
        mList.removeCallbacks(mDeferHide);
        mList.postDelayed(mDeferHide, FADE_TIMEOUT);
    }

    /**
     * Shows the pressed look only while dragging, and only on drawables whose images depend on
     * state.
     */
    private void refreshDrawablePressedState() {
        final boolean pressed = mState == STATE_DRAGGING;

        if (mThumbDrawable.isStateful()) {
            mThumbImageView.setPressed(pressed);
        }
        if (mTrackDrawable.isStateful()) {
            mTrackImageView.setPressed(pressed);
        }
    }

    /**
     * Moves the reader in one of two ways. If a page's share of the scroller divided by the zoom
     * is taller than the minimum thumb height, or in single-page mode, the thumb's movement since
     * the last update becomes a scroll relative to the displayed page's height. Otherwise the
     * fraction picks a page index directly. In both cases, reaching page 0 notifies the reader's
     * listener.
     */
    private void scrollTo(float position) {
        // For example, 1000 px over 20 pages at scale 1 gives 50 px per page.
        final float pageHeight = (float) getMeasuredHeight() / mList.getPageCount() / mScale;

        if (pageHeight > mThumbMinHeight || this.mIsInSinglePageMode) {
            // Thumb travel in px since setThumbPos last stored oldThumbTop.
            final float diff = mTempBounds.top - oldThumbTop;
            // Divides thumb travel by the page-to-view height ratio times the thumb height; a 10
            // px move with a 2000 px page, a 1000 px view and a 100 px thumb gives 10 / (2 * 100)
            // = 0.05.
            final float newPosition = (diff / ((float) (((MuPDFPageView) mList.getDisplayedView()).getHeight())
                    / getMeasuredHeight() * mThumbH));
            @SuppressWarnings("deprecation")
            final MuPDFPageView selectedView = (MuPDFPageView) mList.getDisplayedView();
            mList.scrollViewToPosition(newPosition);
            if (selectedView.mPageNumber == 0 && mList.readerViewListener != null) {
                mList.readerViewListener.onFirstPageReached();
            }
        } else {
            final int count = mList.getPageCount();
            // Fractions above 0.985 snap to 1 so the last page is reachable; with 50 pages, 0.99
            // gives 50, limited by count - 1 to index 49, and 0.5 gives 25.
            final int newIndex = IAnnotateUtils.clampInt(
                    (int) (count * (position > 0.985F ? 1 : position)), count - 1);
            mList.setDisplayedViewIndex(newIndex);
            if (newIndex == 0 && mList.readerViewListener != null) {
                mList.readerViewListener.onFirstPageReached();
            }
        }
        // Orientation 2 is landscape; when the reader is zoomed or in landscape, it refreshes its
        // high-quality renders after the move.
        if (mScale > 1.0f || getResources().getConfiguration().orientation == 2) {
            mList.updateHqOfViews();
        }
        mScrollCompleted = false;
    }

    /**
     * Ignores a repeated state so no animation restarts; hidden runs the fade-out, while visible
     * and dragging share the fade-in, and the pressed look is then refreshed.
     */
    final void setState(int state) {
        if (state == mState) {
            return;
        }

        switch (state) {
            case STATE_NONE:
                transitionToHidden();
                break;
            case STATE_VISIBLE:
            case STATE_DRAGGING:
                transitionToVisible();
                break;
        }

        // This must be stored before refreshDrawablePressedState runs, since that method reads it.
        mState = state;

        refreshDrawablePressedState();
    }

    /**
     * Centres the thumb on the track fraction, keeps it inside the track, and records the old and
     * new tops for scrollTo.
     */
    private void setThumbPos(float position) {
        final View track = mTrackImageView;
        final View thumb = mThumbImageView;

        final float offset = track.getTop();
        final float trackBottom = track.getBottom();

        // At minimum thumb height that height is added to the scaled span; for a track of 0..1000,
        // a 100 px thumb and position 0.5, the result is (100 + 1000) * 0.5 - 50 = 500.
        float top = ((mThumbH == mThumbMinHeight ? mThumbH : 0) + trackBottom - offset) * position + offset
                - thumb.getHeight() / 2;

        top = IAnnotateUtils.clamp(top, offset, trackBottom - thumb.getHeight());
        thumb.setTranslationY(top);
        // oldThumbTop has to be saved before mTempBounds.top changes, because scrollTo uses the
        // difference between them.
        oldThumbTop = mTempBounds.top;
        mTempBounds.top = (int) top;
        mTempBounds.bottom = mTempBounds.top + thumb.getBottom();
    }

    /**
     * Arms a drag that can begin once the tap timeout has passed.
     */
    private void startPendingDrag() {
        mPendingDrag = SystemClock.uptimeMillis() + TAP_TIMEOUT;
    }

    /**
     * Fades the thumb and track to transparent while sliding them left by the thumb's width.
     */
    private void transitionToHidden() {
        if (mDecorAnimation != null) {
            mDecorAnimation.cancel();
        }

        final Animator exitAnim = groupAnimatorOfFloat(View.ALPHA, 0f, mThumbImageView, mTrackImageView)
                .setDuration(DURATION_FADE_OUT);

        final float translationX = -mThumbImageView.getWidth();
        final Animator slideAnim = groupAnimatorOfFloat(View.TRANSLATION_X, translationX, mThumbImageView,
                mTrackImageView).setDuration(DURATION_FADE_OUT);

        mDecorAnimation = new AnimatorSet();
        mDecorAnimation.playTogether(exitAnim, slideAnim);
        mDecorAnimation.start();
    }

    /**
     * Undoes the hide by animating to full opacity and zero horizontal offset.
     */
    private void transitionToVisible() {
        if (mDecorAnimation != null) {
            mDecorAnimation.cancel();
        }

        final Animator enterAnim = groupAnimatorOfFloat(View.ALPHA, 1f, mThumbImageView, mTrackImageView)
                .setDuration(DURATION_FADE_IN);

        final Animator slideAnim = groupAnimatorOfFloat(View.TRANSLATION_X, 0, mThumbImageView, mTrackImageView)
                .setDuration(DURATION_FADE_IN);

        mDecorAnimation = new AnimatorSet();
        mDecorAnimation.playTogether(enterAnim, slideAnim);
        mDecorAnimation.start();
    }

    /**
     * Applies the drawables only when the theme supplied them; the thumb also gets its minimum
     * size.
     */
    private void updateAppearance() {
        if (mThumbDrawable != null) {
            mThumbImageView.setImageDrawable(mThumbDrawable);
            mThumbImageView.setMinimumWidth(mThumbMinWidth);
            mThumbImageView.setMinimumHeight(mThumbMinHeight);
        }
        if (mTrackDrawable != null) {
            mTrackImageView.setImageDrawable(mTrackDrawable);
        }

        refreshDrawablePressedState();
    }

    /**
     * The container spans the measured size, so this has to run after measurement and before
     * layoutTrackView reads it.
     */
    final void updateContainerRect() {
        final Rect container = mContainerRect;
        container.left = 0;
        container.top = 0;
        container.right = getMeasuredWidth();
        container.bottom = getMeasuredHeight();
    }

    /**
     * Sizes the thumb from the displayed page and lays it out; it does nothing before
     * setAdapterView supplies the reader, and if no page view is shown yet it retries every 200
     * ms.
     */
    final void updateThumbAppearance() {
        if (mList != null) {
            @SuppressWarnings("deprecation")
            final MuPDFPageView selectedView = (MuPDFPageView) mList.getDisplayedView();
            if (selectedView != null) {
                DebugLog.log();
                int height = 0;
                // A single page in portrait at scale 1 gets height 0.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        && mList.getPageCount() == 1 && Math.abs(mScale - 1.0f) < epsilon) {
                    DebugLog.log();
                    height = 0;
                } else {
                    // A 1000 px view, a 2000 px page and 10 pages give 0.5 * 1000 / 10 = 50, which
                    // is then raised to mThumbMinHeight if smaller.
                    final float ratio = (float) getMeasuredHeight() / selectedView.getHeight();
                    AppPreferences.getInstance(getContext());
                    mIsInSinglePageMode = false;
                    height = (int) (ratio * getMeasuredHeight() / (mIsInSinglePageMode ? 1 : mList.getPageCount()));
                }
                mThumbW = mThumbDrawable.getIntrinsicWidth();
                mThumbH = (height == 0) ? height : height > mThumbMinHeight ? height : mThumbMinHeight;

                // just use intrinsic widths
                final int left = getMeasuredWidth() - mThumbW;
                // The thumb is pinned to the right edge at its drawable's intrinsic width.
                mTempBounds.left = left;

                mTempBounds.top = 0;
                mTempBounds.right = left + mThumbW;
                mTempBounds.bottom = mTempBounds.top + mThumbH;
                DebugLog.log();
                layoutThumbView(selectedView);
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateThumbAppearance();
                    }
                }, 200);
            }
        }

    }

    /**
     * Sets the top inset to the bar shown above the reader: none on tablets in full screen, the
     * document-name label on other devices in full screen, and the tab bar otherwise; the thumb is
     * then repositioned.
     */
    public void onFullScreenToggle(boolean isFullScreen) {
        if (isFullScreen) {
            if (IAnnotateUtils.isTablet(getContext())) {
                topMargin = 0;
            } else {
                topMargin = getResources().getDimensionPixelSize(R.dimen.doc_name_label_height);
            }
        }
        else {
            topMargin = getResources().getDimensionPixelSize(R.dimen.tab_height);
        }
        onScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While enabled, the method claims every event, so the scroller handles each one itself.
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointInside(ev.getX(), ev.getY())) {
                    mInitialTouchY = ev.getY();
                    startPendingDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPointInside(ev.getX(), ev.getY())) {
                    // A move after the tap timeout starts the drag here, first scrolling to where
                    // the finger went down.
                    if (mPendingDrag >= 0 && mPendingDrag <= SystemClock.uptimeMillis()) {
                        beginDrag();
                        scrollTo(getPosFromMotionEvent(mInitialTouchY));
                        // Intercept the touch event just as drag starts
                        // and don't wait for onTouchEvent but instead
                        // start processing it here immediately.
                        return onTouchEvent(ev);
                    }
                    break;
                }
                // a move outside the thumb cancels the pending drag
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelPendingDrag();
                break;
        }
        return true;
    }

    /**
     * Children are placed by layoutTrackView and layoutThumbView instead.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Schedules a relayout only when the requested mode differs from the stored one.
     */
    public void onPageModeChanged(boolean isSinglePage) {
        if (mIsInSinglePageMode != isSinglePage) {
            updateLayout();
        }
    }

    /**
     * Keeps the thumb in step with reader scrolling using the per-page formula from
     * layoutThumbView, but leaves it alone during a drag so the finger stays in control.
     */
    public void onScroll() {
        if (!isEnabled()) {
            setState(STATE_NONE);
        } else {
            if (mState != STATE_DRAGGING) {
                @SuppressWarnings("deprecation")
                final MuPDFPageView selectedView = (MuPDFPageView) mList.getDisplayedView();
                final int i = mIsInSinglePageMode ? 1 : mList.getPageCount();
                float heightOfDoc = ((float) getMeasuredHeight() / i);
                final float topPos = ((mIsInSinglePageMode ? 0 : mList.getDisplayedViewIndex()) - ((float) (selectedView.getTop() - topMargin) / selectedView
                        .getHeight()))
                        * heightOfDoc;

                int newTopPos = IAnnotateUtils.clampInt((int) topPos,
                        getMeasuredHeight() - mThumbImageView.getBottom());
                mThumbImageView.setTranslationY(newTopPos);
                // Saves the previous top so the next scrollTo measures from here.
                this.oldThumbTop = this.mTempBounds.top;
                mTempBounds.top = newTopPos;
                mTempBounds.bottom = mTempBounds.top + mThumbImageView.getBottom();
            }
            mScrollCompleted = true;
        }
    }

    /**
     * Any size change reschedules the delayed layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    /**
     * A move beyond the touch slop while a drag is pending starts the drag; while dragging, each
     * move sets the thumb, notifies the listener and scrolls the reader.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (!isEnabled()) {
            return false;
        }
        boolean handled = false;

        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // onScrollEnded fires on every up, whether or not a drag was running.
                if (onFastScrollListener != null) {
                    onFastScrollListener.onScrollEnded();
                }
                if (mState == STATE_DRAGGING) {
                    if (mList != null) {
                        // Gives touch interception back to the reader and reports it idle before
                        // returning to the plain visible state.
                        mList.requestDisallowInterceptTouchEvent(false);
                        // 0: idle
                        mList.reportScrollStateChange(0);
                    }

                    setState(STATE_VISIBLE);
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPendingDrag >= 0 && Math.abs(me.getY() - mInitialTouchY) > mScaledTouchSlop) {
                    beginDrag();
                    if (onFastScrollListener != null) {
                        onFastScrollListener.onScrollInitiated();
                    }
                }
                if (mState == STATE_DRAGGING) {
                    final float pos = getPosFromMotionEvent(me.getY());
                    setThumbPos(pos);
                    if (onFastScrollListener != null) {
                        onFastScrollListener.onContinousScroll();
                    }
                    scrollTo(pos);
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelPendingDrag();
                if (onFastScrollListener != null) {
                    onFastScrollListener.onScrollEnded();
                }
                break;
        }

        if (handled) {
            return true;
        }

        return true;
    }

    /**
     * Binds the reader, which also becomes the drag listener, and lays out after 500 ms;
     * updateThumbAppearance keeps retrying if no page is shown by then.
     */
    public void setAdapterView(ReaderView list, float mScale) {
        mList = list;
        this.mScale = mScale;
        onFastScrollListener = list;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                DebugLog.log();
                updateLayout();
            }
        }, 500);
    }

    /**
     * A new zoom changes the thumb size, so a relayout is scheduled.
     */
    public void setmScale(float mScale) {
        this.mScale = mScale;
        updateLayout();
    }

    /**
     * Any value other than VISIBLE slides the scroller right by its width plus a margin over 500
     * ms and marks it GONE at the end; VISIBLE slides it back from that offset, and fill-after
     * keeps the final position drawn.
     */
    public void toggleVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            TranslateAnimation slide = new TranslateAnimation(0, getWidth()
                    + getResources().getDimensionPixelSize(R.dimen.landmark_margin), 0, 0);
            slide.setDuration(500);
            slide.setFillAfter(true);
            slide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }
            });
            startAnimation(slide);
        }
        else {

            TranslateAnimation slide = new TranslateAnimation(getWidth()
                    + getResources().getDimensionPixelSize(R.dimen.landmark_margin), 0, 0, 0);
            slide.setDuration(500);
            slide.setFillAfter(true);
            startAnimation(slide);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses repeated calls into one run 500 ms later that updates the container before the
     * track, since layoutTrackView reads it, then sizes the thumb and shows the scroller.
     */
    public void updateLayout() {
        DebugLog.log();
        if (!mUpdatingLayout) {
            mUpdatingLayout = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateContainerRect();
                    layoutTrackView();
                    updateThumbAppearance();
                    setVisibility(View.VISIBLE);
                    // Cleared only after the work runs, so calls made during the wait are dropped.
                    mUpdatingLayout = false;
                }
            }, 500);
        }
    }
}
