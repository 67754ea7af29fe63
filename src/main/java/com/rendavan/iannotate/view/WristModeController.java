/*
 * Controls a semi-transparent panel pinned to the bottom of its parent, which can be opened,
 * resized by dragging its grabber, and closed. show() reads the saved height for the current
 * orientation, defaulting to half the screen height less a tab height, and grows the panel with
 * ExpandAnimation, which enables touch when done. hide() collapses it with CollapseAnimation and
 * disables touch. Drags through WristTouchListener change wristHeight via clampHeight, which saves
 * it. The on/off flag and the heights live in AppPreferences, so restoreWristMode can reopen the
 * panel.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;

public class WristModeController {
    static final String TAG = WristModeController.class.getSimpleName();

    Context context;
    RelativeLayout panel;
    public View panelView;
    View grabber;
    /**
     * hide() animates only while this is true; ExpandAnimation sets it, and hide sets it to false.
     */
    public boolean touchEnabled = false;
    /**
     * True between a down event on the panel and the matching up or cancel.
     */
    boolean touching = false;
    int tabHeight;
    /**
     * Target height in pixels for ExpandAnimation; drags update it.
     */
    int wristHeight;
    int wristMargin;
    /**
     * Screen height minus the tab height. show() sets it, and clampHeight's limits are fractions
     * of it, so show() must run before clamping.
     */
    int maxHeight;

    View.OnTouchListener touchListener;
    LayoutInflater layoutInflater;

    public WristModeController(Context context, LayoutInflater inflater, RelativeLayout panel) {
        // One listener instance is created here and attached or detached as touch is toggled.
        touchListener = new WristTouchListener(this);
        this.context = context;
        this.layoutInflater = inflater;
        this.panel = panel;

        panel.setBackgroundColor(Color.BLACK);
        // The panel rests at 0.5 alpha. isOnGrabber raises it to 0.6, and the touch listener
        // restores 0.5 on up or cancel.
        panel.setAlpha(0.5f);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        // With the bottom edge fixed, height changes make the panel grow or shrink upward.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        grabber = panel.findViewById(R.id.wrist_grabber);

        tabHeight = context.getResources().getDimensionPixelSize(R.dimen.tab_height);
        wristMargin = context.getResources().getDimensionPixelSize(R.dimen.wrist_margin);
    }

    // Clamps the height to 30%..75% of the available height and stores it for the current orientation
    int clampHeight(int height) {
        String key = "wrist mode height landscape";
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            key = "wrist mode height portrait";
        }
        // E.g. maxHeight 1000: heights below 300 become 300, heights of 750 or more become 750,
        // and 500 passes unchanged.
        if (height < maxHeight * 0.3) {
            height = (int) (maxHeight * 0.3);
        }
        if (height >= maxHeight * 0.75) {
            height = (int) (maxHeight * 0.75);
        }
        // Every clamp writes the result, so each drag move saves the height for the current
        // orientation.
        AppPreferences.getInstance(context).putInt(key, height);
        return height;
    }

    // True when the point lies on the grabber (with margin); highlights the panel if so
    boolean isOnGrabber(float x, float y) {
        boolean onGrabber;
        // The hit box is the grabber's bounds widened by wristMargin to the left, right and below,
        // but not above.
        if (x >= grabber.getX() - wristMargin && x <= grabber.getX() + grabber.getWidth() + wristMargin
                && y >= grabber.getY() && y <= grabber.getY() + grabber.getHeight() + wristMargin) {
            // A miss leaves alpha as it is; the touch listener resets it on up or cancel.
            panel.setAlpha(0.6f);
            onGrabber = true;
        } else {
            onGrabber = false;
        }
        return onGrabber;
    }

    final void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        // Detaching the listener stops WristTouchListener from getting any panel touches.
        if (enabled) {
            panel.setOnTouchListener(touchListener);
        }
        else {
            panel.setOnTouchListener(null);
        }
    }

    public final void show() {
        panel.setBackgroundColor(Color.BLACK);
        String key = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "wrist mode height portrait" : "wrist mode height landscape" ;

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        // E.g. screen height 1920 and tab height 120 give maxHeight 1800 and a default wristHeight
        // of 900.
        maxHeight = size.y - context.getResources().getDimensionPixelSize(R.dimen.tab_height);
        wristHeight = AppPreferences.getInstance(context).getIntOrDefault(key, maxHeight / 2);

        // The listener is attached at once, while touchEnabled itself is left for ExpandAnimation
        // to set.
        panel.setOnTouchListener(touchListener);
        View v = panel;
        v.clearAnimation();
        v.measure(-1, -2);

        // The panel starts at 1 pixel; ExpandAnimation then sets each frame's height from
        // wristHeight.
        v.getLayoutParams().height = 1;
        v.bringToFront();
        Animation animation = new ExpandAnimation(this, v);
        // fillAfter keeps the final state applied after the 500 ms run.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        v.setAnimation(animation);
        animation.startNow();

        new StringBuilder("##1319 visibility ").append(v.getVisibility());
        DebugLog.debug();
        new StringBuilder("##1319 showview ").append(wristHeight);
        DebugLog.debug();
    }

    public final void setWristModeOn(boolean on) {
        // Only saves the flag, which restoreWristMode reads; it neither shows nor hides the panel.
        AppPreferences.getInstance(context).putBoolean("wrist mode on", on);
    }

    public final void hide() {
        DebugLog.trace();
        // The collapse runs only while touchEnabled is true; otherwise the method only disables
        // touch.
        if (touchEnabled) {
            panel.setAnimation(null);
            panel.setBackgroundColor(Color.BLACK);
            panel.setOnTouchListener(null);
            panel.invalidate();
            View v = panel;
            // The collapse starts from the measured height rather than the layout-params height,
            // and lasts 100 ms.
            int initialHeight = v.getMeasuredHeight();

            v.clearAnimation();
            Animation animation = new CollapseAnimation(this, initialHeight, v);
            animation.setAnimationListener(new CollapseListener(this));
            animation.setDuration(100);
            animation.setFillAfter(true);
            animation.setRepeatCount(0);
            v.setAnimation(animation);
            animation.startNow();
        }
        setTouchEnabled(false);
    }

    public final void restoreWristMode() {
        // Defaults to off when the flag was never saved.
        boolean open = AppPreferences.getInstance(context).getBooleanOrDefault("wrist mode on", false);
        if(open){
            show();
        }
    }

}
