/*
 * Draws a vertical fast-scroll track and thumb at the right edge of a ReaderView and lets the user
 * drag the thumb through the document. The thumb's height comes from how much of the displayed
 * page fits on screen, split across the page count. Its offset comes from the displayed page index
 * plus how far that page has scrolled past topMargin. Layout runs on delayed handler posts
 * triggered by setAdapterView, size, scale and mode changes, and reader scrolling feeds back
 * through onScroll. A touch passes a pending-drag stage (tap timeout or touch slop) before
 * dragging starts, and the listener gets start, move and end callbacks.
 */
package com.rendavan.iannotate.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.widget.ImageView.ScaleType;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.ReaderView;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Utils;

public class QuickScroller extends ViewGroup {
	private static final String TAG = QuickScroller.class.getSimpleName();
	/** Delay in milliseconds before the decoration is faded out automatically. */
	private static final long FADE_TIMEOUT = 1500;
	private static final int DURATION_FADE_IN = 150;
	private static final int DURATION_FADE_OUT = 300;
	private static final int THUMB_DRAWABLE = 0;
	private static final int TRACK_DRAWABLE = 1;
	/**
	 * Theme attributes read in initialise; THUMB_DRAWABLE and TRACK_DRAWABLE are indexes into this
	 * array, so their order must match it.
	 */
	private static final int[] ATTRS = new int[] {
			android.R.attr.fastScrollThumbDrawable,
			android.R.attr.fastScrollTrackDrawable
	};
	/** Scroll state reported to the list when dragging ends. */
	private static final int SCROLL_STATE_IDLE = 0;

	/** Scroll state reported to the list when dragging begins. */
	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;

	/** Not visible, not transitioning. */
	private static final int STATE_NONE = 0;

	/** Visible, not transitioning. */
	private static final int STATE_VISIBLE = 1;

	/** Dragging, not transitioning. */
	private static final int STATE_DRAGGING = 2;
	/**
	 * Override for the hit-box of the scroller handle in pixels
	 */
	private float mMinimumTouchTarget;

	/**
	 * Duration in milliseconds before pending drag tasks trigger.
	 */
	private static final long TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

	/**
	 * The drawables come from the theme and are shown through the two ImageView children, which
	 * are what the fade and slide animators act on.
	 */
	private Drawable mThumbDrawable;
	private Drawable mTrackDrawable;
	private ImageView mThumbImageView;
	private ImageView mTrackImageView;

	private ReaderView mList;
	private final Rect mContainerRect = new Rect();
	/**
	 * Guards updateLayout so that only one delayed layout pass is pending at a time; the posted
	 * runnable clears it.
	 */
	private boolean mUpdatingLayout;
	private boolean mScrollCompleted;

	/**
	 * Current thumb bounds in this view's coordinates. top follows the thumb's Y translation, and
	 * oldThumbTop keeps the previous top so scrollTo can work from the difference.
	 */
	private final Rect mTempBounds = new Rect();
	private int oldThumbTop =0;
	/** Internal animators used for fading. */
	private AnimatorSet mDecorAnimation;

	/**
	 * One of STATE_NONE, STATE_VISIBLE or STATE_DRAGGING; changed only through setState.
	 */
	private int mState;

	private int mThumbMinWidth;
	private int mThumbMinHeight;
	/**
	 * Screen offset at which a page counts as aligned; the page's top is measured against it.
	 * onFullScreenToggle changes it.
	 */
	private int topMargin;

	/**
	 * Thumb size computed in updateThumbAppearance; mThumbH is 0 when the single-page, unzoomed,
	 * portrait case hides the thumb.
	 */
	int mThumbW;
	int mThumbH;

	private int mScaledTouchSlop;
	private float mInitialTouchY;

	/** Delayed runnable that fades out the decoration. */
	private final Runnable mDeferHide = new Runnable() {
		@Override
		public void run() {
			setState(STATE_NONE);
		}
	};

	/**
	 * Constant used to detect small changes in position.
	 */
	private final float epsilon = 0.1f;

	/**
	 * The time at which the pending drag may begin. Used to determine if we
	 * can begin a drag or not. Set to -1 if no drag is pending.
	 */
	private long mPendingDrag = -1;
	/**
	 * Reader zoom factor given through setAdapterView or setmScale; 1 means unzoomed.
	 */
	private float mScale =1;
	/**
	 * When true, the whole track stands for the current page alone rather than for all pages. It
	 * is refreshed from preferences in updateThumbAppearance.
	 */
	private boolean mIsInSinglePageMode = false;
	
	public QuickScroller(final Context context) {
		super(context);
		initialise(context);
	}

	/**
	 * Default class constructor called by a layout file.
	 * 
	 * @param context
	 * @param attrs
	 */
	public QuickScroller(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialise(context);
	}

	/**
	 * Default class constructor called by a layout file with a style.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public QuickScroller(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initialise(context);
	}
	/**
	 * Default method used to setup the class upon creation.
	 * 
	 * @param context
	 */
	@SuppressLint({ "NewApi", "Override" })
	private void initialise(final Context context) {
		// In the layout editor nothing is set up, so the children and drawables stay null there.
		if(!isInEditMode()) {
            // Starting as VISIBLE makes a later setState(STATE_VISIBLE) a no-op, with no fade-in.
            mState = STATE_VISIBLE;
            topMargin = context.getResources().getDimensionPixelSize(R.dimen.tab_height);
			mScrollCompleted = true;
			mThumbMinWidth = getResources().getDimensionPixelSize(R.dimen.annotation_landmark_width);
			mThumbMinHeight = getResources().getDimensionPixelSize(R.dimen.scroll_thumb_min_height);
			// With a 0 dp target, the touch slop in isPointInsideX and isPointInsideY is never
			// positive, so no extra hit margin is added.
			mMinimumTouchTarget = Utils.convertDpToPixels(context, 0);
			mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			// Permanent holders for the thumb and track.
			mThumbImageView = new ImageView(getContext());
			mThumbImageView.setScaleType(ScaleType.FIT_XY);
			mTrackImageView = new ImageView(getContext());
			mTrackImageView.setScaleType(ScaleType.FIT_XY);

			// The TypedArray is recycled right after both drawables are read, since it is a pooled
			// resource.
			final TypedArray ta = getContext().getTheme().obtainStyledAttributes(ATTRS);
			mThumbDrawable = ta.getDrawable(THUMB_DRAWABLE);
			mTrackDrawable = ta.getDrawable(TRACK_DRAWABLE);
			ta.recycle();

			// The track is added before the thumb so that the thumb draws on top.
			addView(mTrackImageView);
			addView(mThumbImageView);

			updateAppearance();
		}
	}

	/**
	 * Set the thumbs appearance.
	 */
	private void updateAppearance() {
		if (mThumbDrawable != null) {
			mThumbImageView.setImageDrawable(mThumbDrawable);
			mThumbImageView.setMinimumWidth(mThumbMinWidth);
			mThumbImageView.setMinimumHeight(mThumbMinHeight);
		}
		refreshDrawablePressedState();
	}

	/**
	 * Set the adapter view for the scroller. This is used for pulling out the
	 * viewport values.
	 * 
	 * @param list
	 */
	@SuppressLint("NewApi")
	public void setAdapterView(final ReaderView list,float scale) {
		// The reader is also kept as the scroll listener. updateLayout waits another 500 ms, so
		// the first layout lands about a second after this call.
		mList = list;
		this.mScale =scale;
		onFastScrollListener = list;
       new Handler().postDelayed(new Runnable() {
		
		@Override
		public void run() {
			AppLog.i(TAG, "##@set adapter");
			 updateLayout();
		}
	}, 500);
	}

	/**
	 * The container is this view's measured size at the origin; it is refreshed before each track
	 * layout.
	 */
	private void updateContainerRect() {
		final Rect container = mContainerRect;
		container.left = 0;
		container.top = 0;
		container.right = getMeasuredWidth();
		container.bottom = getMeasuredHeight();
	}

	/**
	 * Centres the track horizontally at its intrinsic width and gives it full height. For example,
	 * a 40 px wide view with a 10 px track gives left 15 and right 25.
	 */
	private void layoutTrackView() {
		final View child = mTrackImageView;
		final Rect container = mContainerRect;
		final int childLeft =((container.right - mTrackDrawable.getIntrinsicWidth())/2);
		final int childTop = container.top;
		final int childRight = childLeft + mTrackDrawable.getIntrinsicWidth();
		final int childBottom = container.bottom;
		child.layout(childLeft, childTop, childRight, childBottom);
	}

	/**
	 * Places the thumb at mTempBounds, then moves it by translation. The amount is the page index
	 * minus the fraction of the page above topMargin, times the height per page. With height 1000,
	 * 10 pages, index 3 and the page 500 px above topMargin out of 1000 px, this gives (3 + 0.5) *
	 * 100 = 350.
	 */
	private void layoutThumbView(MuPDFPageView pageView) {
		final View child = mThumbImageView;
		child.layout(mTempBounds.left, mTempBounds.top, mTempBounds.right, mTempBounds.bottom);
		int pString = 1;
		if(!mIsInSinglePageMode)
			pString = mList.getPageCount();
		float heightPerPage = (float)getMeasuredHeight()/pString;
		int dy = (int) (((mIsInSinglePageMode ? 0 : mList.getDisplayedViewIndex()) - ((float)(pageView.getTop() - topMargin)/pageView.getHeight())) * heightPerPage);
		// The upper bound keeps the thumb inside the view. The thumb's layout top is 0 here, so
		// getBottom equals the thumb height.
		dy = Utils.constrain(dy, 0, getMeasuredHeight() - mThumbImageView.getBottom());
		mThumbImageView.setTranslationY(dy);
		mTempBounds.top = dy;
		mTempBounds.bottom = mTempBounds.top + mThumbH;
	}

	/**
	 * Calls made while a pass is pending are dropped, not queued. The single delayed pass reads
	 * whatever state exists when it runs.
	 */
	public void updateLayout() {
		AppLog.i(TAG, "##@updateLayout");
		if(!mUpdatingLayout) {
			mUpdatingLayout = true;
            new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateContainerRect();
					layoutTrackView();
					updateThumbAppearance();
					setVisibility(View.VISIBLE);
					mUpdatingLayout = false;
				}
			}, 500);
			
		}
	}

	/**
	 * The thumb height is the view height times (view height / page view height), divided by the
	 * page count. With a 1000 px view, a 2000 px page view and 10 pages: 1000 * 0.5 / 10 = 50.
	 */
	private void updateThumbAppearance() {
		int height = 0;
		if(mList!=null){
			MuPDFPageView pageView = ((MuPDFPageView)mList.getDisplayedView());
			if(pageView != null){
				AppLog.i(TAG, "@@# updateThumbAppearance called scale: "+mScale + " diff:" +Math.abs(mScale-1f));
			// A single page in portrait at about scale 1 (within 0.1) gives height 0, so the thumb
			// has no height.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && mList.getPageCount() ==1 && (Math.abs(mScale-1f) <0.1f)) {
				height =0;
				AppLog.i(TAG, "@@# updateThumbAppearance height:" + height);
			}else{
				float heightRatio = ((float)getMeasuredHeight()/pageView.getHeight());
				mIsInSinglePageMode = AppPreferences.getInstance(getContext()).getBooleanOrDefault("Single-Page View", false);
				int pString = 1;
				if(!mIsInSinglePageMode)
					pString = mList.getPageCount();
				
				height  =(int)((((float)getMeasuredHeight() * heightRatio))/pString);
			}
			
			
			mThumbW = mThumbDrawable.getIntrinsicWidth();
			// A zero height stays zero. Any other height is raised to at least mThumbMinHeight.
			mThumbH = height == 0 ? 0 : height <= mThumbMinHeight ? mThumbMinHeight : height;

			// The thumb is pinned to the right edge at its intrinsic width, starting at top 0;
			// layoutThumbView then applies the vertical offset.
			int l = (getMeasuredWidth() - mThumbW);
			int t = 0;
			int r = l+mThumbW;
			int b = t+mThumbH;
			mTempBounds.left = l;
			mTempBounds.top = t;
			mTempBounds.right = r;
			mTempBounds.bottom = b;
			AppLog.i(TAG, "updateAppearance"+mTempBounds.toString());
			layoutThumbView(pageView);
		  }else{
			  // The displayed view is not ready yet, try again shortly.
			  new Handler().postDelayed(new Runnable() {
				
				// If the reader has no displayed view yet, this re-posts itself every 200 ms until
				// one exists. With no reader set, it does nothing.
				@Override
				public void run() {
					updateThumbAppearance();
				}
			}, 200);
		  }
		}
	}

	/**
	 * The children are placed directly by layoutTrackView and layoutThumbView, so the framework
	 * layout pass places nothing.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l,
			final int t, final int r, final int b) {
		
	}

	/**
	 * While enabled this returns true for the gesture, so events come to this view's onTouchEvent.
	 * A down starts a pending drag. A move after the tap timeout begins dragging, jumps to the
	 * initial touch position, and is handled as a touch move.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			final boolean inList = isPointInside(ev.getX(), ev.getY());
			if (inList) {
				mInitialTouchY = ev.getY();
				startPendingDrag();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancelPendingDrag();
			break;

		case MotionEvent.ACTION_MOVE:
			if (!isPointInside(ev.getX(), ev.getY())) {
				cancelPendingDrag();
				break;
			}
			// A negative mPendingDrag means no drag is pending; otherwise it is the uptime at
			// which the drag may begin.
			if (mPendingDrag >= 0 && mPendingDrag <= SystemClock.uptimeMillis()) {
				beginDrag();

				final float pos = getPosFromMotionEvent(mInitialTouchY);
				scrollTo(pos);
				return onTouchEvent(ev);

			}
			break;
		}

		return true;
	}
	/**
	 * Sends a synthetic ACTION_CANCEL into the reader to stop any fling in progress. The event
	 * comes from a pool, so it is recycled afterwards.
	 */
	private void cancelFling() {
		final MotionEvent cancelFling = MotionEvent.obtain(
				0, 0,
				MotionEvent.ACTION_CANCEL,
				0, 0, 0);
		mList.onTouchEvent(cancelFling);
		cancelFling.recycle();
	}
	private void cancelPendingDrag() {
		mPendingDrag = -1;
	}

	/**
	 * Begins pending drag on the track. A pending drag may be canceled if the
	 * user lifts their finger before {@link #TAP_TIMEOUT} expires.
	 */
	private void startPendingDrag() {
		mPendingDrag = SystemClock.uptimeMillis() + TAP_TIMEOUT;
	}

	
	
	/**
	 * Clears the pending drag, shows the pressed state, stops the reader from intercepting,
	 * reports the touch-scroll state and stops any fling.
	 */
	private void beginDrag() {
		mPendingDrag = -1;
		setState(STATE_DRAGGING);

		if (mList != null) {
			mList.requestDisallowInterceptTouchEvent(true);
			mList.reportScrollStateChange(SCROLL_STATE_TOUCH_SCROLL);
		}

		cancelFling();
	}





	
	/**
	 * Up ends the drag: the reader's interception and idle state are restored and the thumb goes
	 * back to VISIBLE. Move can start a drag once it passes the touch slop, even before the tap
	 * timeout. While dragging, each move repositions the thumb and scrolls.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		if (!isEnabled()) {
			return false;
		}

		switch (me.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			if(onFastScrollListener!=null)
				onFastScrollListener.onScrollEnded();
			if (mState == STATE_DRAGGING) {
				if (mList != null) {
					mList.requestDisallowInterceptTouchEvent(false);
					mList.reportScrollStateChange(SCROLL_STATE_IDLE);
				}

				// Release the drawables
				setState(STATE_VISIBLE);

				return true;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (mPendingDrag >= 0 && Math.abs(me.getY() - mInitialTouchY) > mScaledTouchSlop) {
				beginDrag();
				if(onFastScrollListener!=null)
					onFastScrollListener.onScrollInitiated();
			}

			if (mState == STATE_DRAGGING) {
				final float pos = getPosFromMotionEvent(me.getY());
				// The order matters: setThumbPos updates mTempBounds.top and oldThumbTop first,
				// and scrollTo then uses their difference.
				setThumbPos(pos);
				if(onFastScrollListener!=null)
					onFastScrollListener.onContinousScroll();
				scrollTo(pos);
			
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelPendingDrag();
			if(onFastScrollListener!=null)
				onFastScrollListener.onScrollEnded();
			break;
		}

		return true;
	}

	/**
	 * Set the scrollState of the fast scroll widget. We transition between
	 * scrollState by way of animations. The fade animation is shown when
	 * entering/exiting the visible scrollState. The dragging scrollState
	 * shows the decorations as in the visible scrollState.
	 * 
	 * @param state
	 *            The new scrollState to transition to.
	 */
	private void setState(final int state) {
		if (state == mState) {
			return;
		}

		switch (state) {
		case STATE_NONE:
			transitionToHidden();
			break;
		case STATE_VISIBLE:
			transitionToVisible();
			break;
		case STATE_DRAGGING:
			transitionToVisible();
			break;
		}

		mState = state;
		refreshDrawablePressedState();
	}

	/**
	 * Post a delayed task to automatically transition away from the visible
	 * scrollState.
	 */
	private void postAutoHide() {
		// Removing the callback first keeps at most one hide pending, so each call restarts the
		// 1.5 s timeout.
		mList.removeCallbacks(mDeferHide);
		mList.postDelayed(mDeferHide, FADE_TIMEOUT);
	}

	/**
	 * Refresh the thumb drawable pressed scrollState.
	 */
	private void refreshDrawablePressedState() {
		// The pressed state is shown only while dragging, and only on drawables that are stateful.
		final boolean isPressed = (mState == STATE_DRAGGING);
		if (mThumbDrawable.isStateful()) {
			mThumbImageView.setPressed(isPressed);
		}
		if (mTrackDrawable.isStateful()) {
			mTrackImageView.setPressed(isPressed);
		}
	}
	
	/**
	 * Animate decorations (thumb) from hidden to visible.
	 */
	private void transitionToVisible() {
		// Cancel any in-progress animation.
		if (mDecorAnimation != null) {
			// Cancelling the running set stops a fade-out and a fade-in from fighting over the
			// same properties.
			mDecorAnimation.cancel();
		}
		final Animator fadeIn = groupAnimatorOfFloat(View.ALPHA, 1f, mThumbImageView, mTrackImageView)
				.setDuration(DURATION_FADE_IN);
		final Animator slideIn = groupAnimatorOfFloat(View.TRANSLATION_X, 0f, mThumbImageView, mTrackImageView)
				.setDuration(DURATION_FADE_IN);
		mDecorAnimation = new AnimatorSet();
		mDecorAnimation.playTogether(fadeIn, slideIn);
		mDecorAnimation.start();
	}

	/**
	 * Animate decorations (including thumb) away.
	 */
	private void transitionToHidden() {
		if (mDecorAnimation != null) {
			mDecorAnimation.cancel();
		}
		final Animator fadeOut = groupAnimatorOfFloat(View.ALPHA, 0f, mThumbImageView, mTrackImageView)
				.setDuration(DURATION_FADE_OUT);
		// Hiding also slides both views left by the thumb's width while they fade over 300 ms.
		final Animator slideOut = groupAnimatorOfFloat(View.TRANSLATION_X, -mThumbImageView.getWidth(),
				mThumbImageView, mTrackImageView).setDuration(DURATION_FADE_OUT);
		mDecorAnimation = new AnimatorSet();
		mDecorAnimation.playTogether(fadeOut, slideOut);
		mDecorAnimation.start();
	}
	/**
	 * Two modes. When the per-page share of the height, divided by the scale, is above the minimum
	 * thumb height (or in single-page mode), the thumb's movement scrolls within the page.
	 * Otherwise the position picks a page index directly.
	 */
	private void scrollTo(final float position) {

		
		float calculatedHeight = (float)getMeasuredHeight()/mList.getPageCount();
		float actualheight = (calculatedHeight/mScale );
		if(actualheight >mThumbMinHeight || mIsInSinglePageMode){
			float diff = (mTempBounds.top - oldThumbTop);
			MuPDFPageView pdfView = (MuPDFPageView)mList.getDisplayedView();
			float zoomFactor2 = (float)pdfView.getHeight()/getMeasuredHeight();
			float heightPerPage = mThumbH * zoomFactor2;
			if (heightPerPage != 0) {
				// The thumb delta is divided by the thumb height scaled to the page. With a 2000
				// px page view in a 1000 px view, mThumbH 50 and a delta of 20, the value is 20 /
				// 100 = 0.2.
				float dy =  (diff/(heightPerPage));
				mList.scrollViewToPosition(dy);
			}
		}else{
		int count = mList.getPageCount();

		// Positions above 0.985 snap to 1 so the last page is reachable. With 10 pages, 0.99 gives
		// index 10, which is clamped to 9; 0.42 gives index 4.
		final float boostedPos = position > 0.985f ? 1 : position;
		// Work out which page we need to be on.
		final int fastPosition = (int) (count * boostedPos);

		final int validPosition = Utils.constrain(
				fastPosition, 0, count - 1);
		
		mList.setDisplayedViewIndex(validPosition);
		}

		
		// Views are refreshed in high quality after scrolling only when zoomed in or in landscape.
		if(mScale>1|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)		
			mList.updateHqOfViews();
		mScrollCompleted = false;
	}

	/**
	 * Get if the point at x, y is within the fast scroller.
	 *
	 * @param x
	 * @param y
	 * @return Always true: every point is treated as inside the scroller.
	 */
	private boolean isPointInside(final float x, final float y) {
		return true;
	}

	/**
	 * Accepts x up to the thumb's right edge plus any shortfall of the thumb width below
	 * mMinimumTouchTarget.
	 */
	private boolean isPointInsideX(final float x) {
		float offset = 0f;
		final float thumbX = mThumbImageView.getTranslationX();
		final float thumbLeft = mThumbImageView.getLeft() + thumbX;
		final float thumbRight = mThumbImageView.getRight() + thumbX;
		final float touchSlop = mMinimumTouchTarget - (thumbRight - thumbLeft);
		if (touchSlop > 0f) {
			offset = touchSlop;
		}
		return x <= mThumbImageView.getRight() + offset;
	}

	/**
	 * Accepts y within the thumb's translated top and bottom, widened evenly on both sides when
	 * the thumb is shorter than mMinimumTouchTarget.
	 */
	private boolean isPointInsideY(final float y) {
		float offset = 0f;
		final float thumbY = mThumbImageView.getTranslationY();
		final float thumbTop = mThumbImageView.getTop() + thumbY;
		final float thumbBottom = mThumbImageView.getBottom() + thumbY;
		final float touchSlop = mMinimumTouchTarget - (thumbBottom - thumbTop);
		if (touchSlop > 0f) {
			offset = touchSlop / 2;
		}
		return (y >= thumbTop - offset) && y <= (thumbBottom + offset);
	}

	/**
	 * The track spans the full height, so this is y divided by the height, clamped to the range 0
	 * to 1. For example, y 250 in 1000 px gives 0.25. A track with no height gives 0.
	 */
	private float getPosFromMotionEvent(final float y) {
		// The pos of the motionEvent is returned as the relative
		// pos within the track view.
		final View trackImage = mTrackImageView;
		final float top = trackImage.getTop();
		final float bottom = trackImage.getBottom();

		final float offset = top;
		final float range = bottom - top;
		if (range <= 0) {
			return 0;
		}
		return Utils.constrain((y - offset) / range, 0, 1);
	}

	/**
	 * Centres the thumb on the position along the track. The range grows by the thumb height when
	 * the thumb is at its minimum height. For a 0–1000 track, a 50 px thumb and position 0.5:
	 * middle 500, top 475, clamped to the range 0 to 950.
	 */
	private void setThumbPos(final float position) {

		final View trackImage = mTrackImageView;
		final View thumbImage = mThumbImageView;

		final float top = trackImage.getTop();
		final float bottom = trackImage.getBottom();

		final float offset = top;
		final float range = bottom + (mThumbH == mThumbMinHeight ? mThumbH : 0) - top;

		float thumbMiddle = + position * range + offset;
		float dy = Utils.constrain(thumbMiddle - thumbImage.getHeight() / 2,
				top, bottom-thumbImage.getHeight());
		thumbImage.setTranslationY(dy);
		// The old top is saved before it is overwritten, so that scrollTo can measure how far this
		// move went.
		oldThumbTop =mTempBounds.top;
		mTempBounds.top =(int) dy;
		// The thumb's layout top is 0, so getBottom here is its height.
		mTempBounds.bottom = mTempBounds.top + thumbImage.getBottom();


	}

	/**
	 * Constructs an animator for a float attribute on several views.
	 *
	 * @param property
	 *            The property being animated. Should never be null.
	 * @param value
	 *            The value to set the property to.
	 * @param views
	 *            The set of views to build the animator for.
	 * @return the final constructed animator.
	 */
	private static Animator groupAnimatorOfFloat(Property<View, Float> property,
			final float value, final View... views) {
		final AnimatorSet animSet = new AnimatorSet();
		AnimatorSet.Builder builder = null;
		for (int i = views.length - 1; i >= 0; i--) {
			final Animator anim = ObjectAnimator.ofFloat(views[i], property, value);

			if (builder == null) {
				builder = animSet.play(anim);
			} else {
				builder.with(anim);
			}
		}
		return animSet;
	}

	/**
	 * Set to the reader in setAdapterView.
	 */
	private OnFastScrollerListener onFastScrollListener;
	
	/**
	 * onScrollInitiated fires when a drag starts through the touch-slop path. onContinousScroll
	 * fires on every dragging move, and onScrollEnded on every up or cancel.
	 */
	public interface OnFastScrollerListener{
		void onScrollInitiated();
		void onContinousScroll();
		void onScrollEnded();
	}
	/**
	 * Called as the reader scrolls; this repositions the thumb with the same formula as
	 * layoutThumbView. It is skipped while dragging, so the finger-driven position is not
	 * overwritten. When disabled, this hides the decorations instead.
	 */
	public void onScroll() {
		if (!isEnabled()) {
			setState(STATE_NONE);
		} else {
			if (mState != STATE_DRAGGING) {
				MuPDFPageView pageView = ((MuPDFPageView)mList.getDisplayedView());
				int pString = 1;
				if(!mIsInSinglePageMode)
					pString = mList.getPageCount();
				float heightPerPage = (float)getMeasuredHeight()/pString;
				int dy = (int) (((mIsInSinglePageMode ? 0 : mList.getDisplayedViewIndex()) - ((float)(pageView.getTop() - topMargin)/pageView.getHeight())) * heightPerPage);
				dy = Utils.constrain(dy, 0, getMeasuredHeight() - mThumbImageView.getBottom());
				mThumbImageView.setTranslationY(dy);
				oldThumbTop =mTempBounds.top;
				mTempBounds.top = dy;
				mTempBounds.bottom = mTempBounds.top + mThumbImageView.getBottom();
			}

			mScrollCompleted = true;
		}
	}

	/**
	 * The thumb height and the scroll mode depend on the scale, so a new layout pass is queued.
	 */
	public void setmScale(float mScale) {
		this.mScale = mScale;
		updateLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout();
	}

	/**
	 * The field is not assigned here. The delayed pass re-reads the mode from preferences, so only
	 * a real change queues a layout.
	 */
	public void onPageModeChanged(boolean mIsInSinglePageMode){
		if(this.mIsInSinglePageMode != mIsInSinglePageMode)
			updateLayout();
		
	}
	
	/**
	 * In full screen, tablets use no top offset and other devices use the document label height;
	 * otherwise the tab height is used. The thumb is then repositioned against the new offset.
	 */
	public void onFullScreenToggle(boolean isFullScreen){
		if(isFullScreen){
			if((Utils.isTabletDevice(getContext()))){
				topMargin = 0;
			}else{
			topMargin =  getResources().getDimensionPixelSize(R.dimen.doc_name_label_height);
			}
		}else
			topMargin = getResources().getDimensionPixelSize(R.dimen.tab_height);
		onScroll();
	}
	
	/**
	 * Hiding slides the view off to the right by its width plus a margin over 500 ms, then sets it
	 * GONE. Showing slides it back from that offset. fillAfter keeps the end position after the
	 * animation.
	 */
	public void toggleVisibility(int visibility){
		if(visibility!=View.VISIBLE){
			Animation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    getWidth() + getResources().getDimensionPixelSize(R.dimen.landmark_margin),                 // toXDelta
                    0,  // fromYDelta
                    0);                // toYDelta
	animate.setDuration(500);
	animate.setFillAfter(true);
	animate.setAnimationListener(new Animation.AnimationListener() {
		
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
	startAnimation(animate);
}else{
		Animation animate = new TranslateAnimation(
				getWidth() +  getResources().getDimensionPixelSize(R.dimen.landmark_margin),                 // fromXDelta
                0,                 // toXDelta
                0,  // fromYDelta
                0);                
		animate.setDuration(500);
		animate.setFillAfter(true);
		startAnimation(animate);
		setVisibility(View.VISIBLE);
}
		}
}
