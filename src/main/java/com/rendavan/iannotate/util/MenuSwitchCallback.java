/*
 * Plays the switch from the current menu to a selected entry. It finds the menu's item wrapper,
 * lays a freshly drawn copy of the selected item over it, and slides that copy up while fading it.
 * It then collapses the wrapper and slides the other items away. The wrapper's collapse carries a
 * CallbackAnimationListener, whose end calls the stored callback; when no wrapper is found, the
 * callback is called straight away instead.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.view.MenuItemView;
import com.rendavan.iannotate.view.MenuListView;

/**
 * Class to display transition from old menu to new menu on selection
 */
final class MenuSwitchCallback implements CompletionCallback {
    final MenuListView menuView;
    final CompletionCallback callback;

    /**
     * @param menuView The menu view holding the menu items
     * @param callback Callback invoked when the transition is done
     */
    MenuSwitchCallback(MenuListView menuView, CompletionCallback callback) {
        this.menuView = menuView;
        this.callback = callback;
    }

    public final void onComplete(Object object) {
        // Records whether a wrapper was animated, because in that case the callback is left to the
        // end of the animation instead of being called here.
        boolean whetherSelectedViewFound = false;
        for (int childIndex = 0; childIndex < menuView.getChildCount(); ++childIndex) {
            if (menuView.getChildAt(childIndex) instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) menuView.getChildAt(childIndex);
                View view = relativeLayout.getChildAt(0);
                if (view instanceof LinearLayout) {
                    LinearLayout freelineWrapper = (LinearLayout) view;
                    // Only a wrapper with more than one row counts; a RelativeLayout whose wrapper
                    // has a single row is skipped and the scan moves on to the next child.
                    if (freelineWrapper.getChildCount() > 1) {
                        for (int freelineItemIndex = 0; freelineItemIndex < freelineWrapper.getChildCount(); freelineItemIndex++) {
                            LinearLayout freelineItem = (LinearLayout) freelineWrapper.getChildAt(freelineItemIndex);
                            if (freelineItem.getChildCount() > 0) {
                                MenuItemView menuItemView = (MenuItemView) freelineItem.getChildAt(0);
                                if (menuItemView.getMenuItem().getInt(MenuItem2.KEY_ID) == menuView.getSelectedMenuId()) {
                                    Context context = menuView.getContext();
                                    RelativeLayout repaintedRelativeLayout = new RelativeLayout(context);
                                    RelativeLayout.LayoutParams repaintedLayoutParams = new RelativeLayout.LayoutParams(-2, -2);

                                    // The copy is built from the same menu item and drawn in its
                                    // selected state with that item's color, so it can stand in
                                    // for the original row, which hideUnselectedItems makes
                                    // invisible.
                                    MenuItemView repaintedMenuItemView = new MenuItemView(context, menuItemView.getMenuItem());
                                    repaintedMenuItemView.updateState(IAnnotateUtils.getColorForItem(context, menuItemView.getMenuItem()), true);
                                    // The copy starts level with the original row: at index 3 with
                                    // a row height of 48 pixels, the top margin is 144, which
                                    // FadeSlideAnimation then brings down to 0.
                                    repaintedLayoutParams.topMargin = (freelineItemIndex * freelineItem.getMeasuredHeight());
                                    repaintedMenuItemView.setLayoutParams(repaintedLayoutParams);
                                    repaintedRelativeLayout.addView(repaintedMenuItemView);
                                    relativeLayout.addView(repaintedRelativeLayout);
                                    Animation animation = new FadeSlideAnimation(this, repaintedMenuItemView, repaintedLayoutParams.topMargin);
                                    animation.setDuration(260);
                                    repaintedMenuItemView.startAnimation(animation);
                                }
                            }
                        }
                        // The wrapper's height shrinks from full to zero over 300 ms, and the end
                        // of this animation is what reports completion to the callback.
                        Animation fadeOutAnimation = MenuAnimations.fadeOut(view);
                        fadeOutAnimation.setDuration(300);
                        fadeOutAnimation.setAnimationListener(new CallbackAnimationListener(this));
                        view.startAnimation(fadeOutAnimation);

                        MenuAnimations.hideUnselectedItems(freelineWrapper, menuView.getSelectedMenuId());
                        whetherSelectedViewFound = true;
                        // Stops after the first matching wrapper, so at most one wrapper per menu
                        // is animated.
                        break;
                    }
                }
            }
        }
        if (!whetherSelectedViewFound && callback != null) {
            callback.onComplete(null);
        }
    }
}
