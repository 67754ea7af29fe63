/*
 * Controls a half-transparent black panel pinned to the bottom of its parent: it animates the
 * panel up to a stored height, lets the user resize it by dragging a grabber, and shrinks it away
 * on hide. The height is clamped to 30–75% of the screen height minus the tab bar and saved per
 * orientation in AppPreferences; separate keys record whether the panel is switched on and whether
 * it is being touched. showWristView must run before any drag, since it sets screenHeight used for
 * clamping. isShowing turns true only when the expand animation reaches its target, and
 * ACTION_DOWN starts a drag only while it is true.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.PdfFragment;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;

/**
 * Controls the wrist mode view
 * 
 */
public class WristViewHelper {
    private static final String TAG = WristViewHelper.class.getSimpleName();
    PdfFragment currentFragment;
    RelativeLayout wristView;
    Context mContext;
    LayoutInflater inflater;
    View wristGrabber;
    boolean isShowing = false;
    int tabBarHeight;
    /**
     * Extra slack in pixels added around the grabber's hit area.
     */
    int wristMargin;
    /**
     * Target panel height in pixels, loaded by showWristView, changed by drags and used as the end
     * point of expand.
     */
    int wristHeight;
    /**
     * Display height minus tab height, set in showWristView; it stays 0 before that, which would
     * clamp every drag height to 0.
     */
    int screenHeight;

    private View wristMenu;

    /**
     * True from a touch down until up or cancel, mirroring the "wrist mode touch" preference.
     */
    private boolean touched = false;

    /**
     * wristView must already carry RelativeLayout.LayoutParams, because of the cast, and contain a
     * child with id wrist_grabber.
     */
    public WristViewHelper(Context context, LayoutInflater inflator, RelativeLayout wristView, PdfFragment fragment) {

        this.mContext = context;
        this.inflater = inflator;
        this.wristView = wristView;
        this.currentFragment = fragment;
        this.wristView.setBackgroundColor(Color.BLACK);
        this.wristView.setAlpha(0.5f);
        LayoutParams lp = (LayoutParams) wristView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wristGrabber = wristView.findViewById(R.id.wrist_grabber);
        tabBarHeight = context.getResources().getDimensionPixelSize(R.dimen.tab_height);
        wristMargin = context.getResources().getDimensionPixelSize(R.dimen.wrist_margin);
    }

    /**
     * Consumes every event it gets by returning true; touchDown and the y anchor last for one
     * drag.
     */
    View.OnTouchListener grabListener = new View.OnTouchListener() {
        boolean touchDown = false;
        float y = 0;
        float y1 = 0;

        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The "wrist mode touch" preference is true throughout a gesture and false after
                // up or cancel.
                touched = true;
                AppPreferences.getInstance(mContext).putBoolean("wrist mode touch",
                        true);
                if (isShowing) {
                    if (isInGrabber(event.getX(), event.getY())) {
                        touchDown = true;
                        y = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                AppPreferences.getInstance(mContext).putBoolean("wrist mode touch",
                        false);
                touchDown = false;
                wristView.setAlpha(0.5f);
                touched = false;
                break;
            case MotionEvent.ACTION_MOVE:
                AppPreferences.getInstance(mContext).putBoolean("wrist mode touch",
                        true);
                if (touchDown) {
                    AppLog.d(TAG, "##1309 touch move " + event.getY());

                    // y is not reset after each step: the panel is bottom-aligned, so growing it
                    // moves its top with the finger and, once layout runs, y1 - y is only the
                    // latest step; dragging up 20px gives -20 and a height of 400 becomes 420.
                    y1 = event.getY();
                    float tempHeight = y1 - y;
                    AppLog.d(TAG, "##1309 tempheight " + tempHeight);
                    int height = wristView.getLayoutParams().height;
                    AppLog.d(TAG, "##1309 before " + height);
                    int newHeight = (int) (height - tempHeight);

                    // canUpdate clamps the height and also saves it.
                    wristHeight = canUpdate(newHeight);
                    AppLog.d(TAG, "##1309 tempheight " + tempHeight + " height " + height);
                    wristView.getLayoutParams().height = wristHeight;
                    wristView.requestLayout();
                    AppLog.d(TAG, "##1319 showview default " + wristHeight);
                } else {
                    // A move that enters the grabber starts a drag even if the down landed
                    // elsewhere; this path does not check isShowing.
                    if (isInGrabber(event.getX(), event.getY())) {
                        touchDown = true;
                        y = event.getY();
                    }
                }
                break;
            }

            return true;
        }
    };

    /**
     * @return true if the touch event relative locations lies inside the wrist
     *         grabber view, false otherwise.
     * @param y
     * @param x
     */
    private boolean isInGrabber(float x, float y) {
        // Both values are local to the panel, like the grabber's getX and getY; the margin widens
        // both sides but only extends the bottom. A hit raises the panel alpha to 0.6, which
        // ACTION_UP and ACTION_CANCEL set back to 0.5.
        boolean isInsideGrabber = false;
        boolean isInXBounds = false;
        boolean isInYBounds = false;
        if ((x >= (wristGrabber.getX() - wristMargin))
                && (x <= (wristGrabber.getX() + wristGrabber.getWidth() + wristMargin))) {
            isInXBounds = true;
        }

        if ((y >= (wristGrabber.getY()))
                && (y <= wristGrabber.getY() + wristGrabber.getHeight() + wristMargin)) {
            isInYBounds = true;
        }
        if (isInYBounds && isInXBounds) {
            wristView.setAlpha(0.6f);
            isInsideGrabber = true;
        }

        return isInsideGrabber;
    }

    /**
     * With screenHeight 1000, a height of 250 becomes 300, 800 becomes 750 and 500 is kept; the
     * result is saved under the current orientation's key, so portrait and landscape keep separate
     * heights.
     */
    private int canUpdate(int height) {
        String prefkey = "wrist mode height landscape";
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            prefkey = "wrist mode height portrait";
        }
        if (height < (screenHeight * 0.3)) {
            height = (int) (screenHeight * 0.3);
        }
        if (height >= (screenHeight * 0.75)) {
            height = (int) (screenHeight * 0.75);
        }
        AppPreferences.getInstance(mContext).putInt(prefkey, height);
        return height;

    }

    /**
     * screenHeight is computed again on each call from the display size; with no saved height it
     * defaults to half of it, e.g. 1824 gives 912.
     */
    public void showWristView() {
        this.wristView.setBackgroundColor(Color.BLACK);
        String prefkey = "wrist mode height landscape";
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            prefkey = "wrist mode height portrait";

        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenHeight = (size.y - mContext.getResources().getDimensionPixelSize(R.dimen.tab_height));
        int defaultHeight = screenHeight / 2;
        wristHeight = AppPreferences.getInstance(mContext).getIntOrDefault(prefkey,
                defaultHeight);
        // The listener is attached now, but ACTION_DOWN ignores the grabber until expand sets
        // isShowing.
        wristView.setOnTouchListener(grabListener);
        expand(wristView);

        AppLog.d(TAG, "##1319 showview " + wristHeight);
    }

    /**
     * Sets {@link #isShowing} and attaches or removes the touch listener.
     * 
     * @param showing
     *            whether the wrist view is showing
     */
    private void setShowing(boolean showing) {
        isShowing = showing;
        if (isShowing)
            wristView.setOnTouchListener(grabListener);
        else
            wristView.setOnTouchListener(null);
    }

    /**
     * Collapses only when showing, but always clears isShowing and the touch listener.
     */
    public void hide() {
        AppLog.i(TAG, "##1309 hideview");
        if (isShowing) {
            // Drops any running expand animation before collapsing.
            wristView.setAnimation(null);
            this.wristView.setBackgroundColor(Color.BLACK);
            wristView.setOnTouchListener(null);
            wristView.invalidate();
            collapse(wristView);
        }
        setShowing(false);
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * The panel starts at 1px and each frame sets it to wristHeight times progress, truncated;
     * e.g. 600 at half progress is 300. isShowing turns true once a frame reaches wristHeight or
     * leaves the height unchanged.
     */
    public void expand(final View v) {
        v.clearAnimation();
        int widthSpec = LayoutParams.MATCH_PARENT;
        int heightSpec = LayoutParams.WRAP_CONTENT;
        v.measure(widthSpec, heightSpec);
        v.getLayoutParams().height = 1;
        v.bringToFront();
        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                AppLog.i(TAG, "##1319 applyTransformation " + wristHeight + " Interpolated time "
                        + interpolatedTime);
                int height = (int) (wristHeight * interpolatedTime);
                AppLog.i(TAG, "##1319 applyTransformation height now " + v.getLayoutParams().height);
                if (v.getLayoutParams().height == height) {
                    setShowing(true);

                } else {
                    v.getLayoutParams().height = height;
                    v.requestLayout();
                    v.bringToFront();
                    if (height == wristHeight) {
                        setShowing(true);

                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Runs 500ms once and keeps its final state; startNow begins it at once instead of waiting
        // for the next draw.
        expandAnimation.setFillAfter(true);
        expandAnimation.setDuration(500);
        expandAnimation.setRepeatCount(0);
        v.setAnimation(expandAnimation);

        expandAnimation.startNow();
        AppLog.d(TAG, "##1319 visibility " + v.getVisibility());

    }

    /**
     * Shrinks from the measured height to 0 over 100ms, calling requestLayout only when a frame
     * changes the height.
     */
    private void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        v.clearAnimation();
        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                int height = initialHeight - (int) (initialHeight * interpolatedTime);

                if (v.getLayoutParams().height != height) {
                    v.getLayoutParams().height = height;
                    v.requestLayout();
                }

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        expandAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Detaches the finished animation from the panel.
                wristView.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                wristView.getLayoutParams().height = 0;
                wristView.requestLayout();
            }
        });
        expandAnimation.setDuration(100);
        expandAnimation.setFillAfter(true);
        expandAnimation.setRepeatCount(0);
        v.setAnimation(expandAnimation);

        expandAnimation.startNow();

    }

    /**
     * Save the wrist mode visbility.
     * 
     * @param visibility
     *            the visibility boolean
     */
    public void saveVisibility(boolean visibility) {
        // Saved under "wrist mode on"; showWristViewIfneeded reads it back, with false when unset.
        AppPreferences.getInstance(mContext).putBoolean("wrist mode on",
                visibility);
    }

    /**
     * @return thr visibility value of the wrist mode.
     */
    public boolean getVisibility() {
        return AppPreferences.getInstance(mContext).getBooleanOrDefault("wrist mode on",
                false);
    }

    /**
     * shows wrist view depending on the saved visibility value.
     */
    public void showWristViewIfneeded() {
        if (getVisibility()) {
            showWristView();
        }
    }

    public void setWristMenu(View wristmenu) {
        wristMenu = wristmenu;
    }

    public View getWristMenu() {
        return wristMenu;
    }

}
