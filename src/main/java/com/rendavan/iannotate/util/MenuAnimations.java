package com.rendavan.iannotate.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ListEvent;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.view.MenuItemView;
import com.rendavan.iannotate.view.MenuListView;

/**
 * Static helpers for the menu transitions. The 300 ms durations here match those in
 * MenuSwitchCallback.
 */
public class MenuAnimations {

    private static final String TAG = MenuAnimations.class.getSimpleName();

    /**
     * Slide animation from left to right
     *
     * @param slideInRightLayer View to be animated to right
     */
    public static void slideInMenuRight(View slideInRightLayer) {
        // The application context is enough to load the animation resource.
        Context context = slideInRightLayer.getContext().getApplicationContext();
        slideInRightLayer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_menu_right));
    }

    /**
     * Slides every menu item except the selected one up and hides it afterwards;
     * the row of the selected item is made invisible.
     *
     * @param menuWrapper    LinearLayout holding the menu item rows
     * @param selectedMenuId Id of the selected menu item
     */
    static void hideUnselectedItems(LinearLayout menuWrapper, int selectedMenuId) {
        // Every child must be a LinearLayout whose first child is a MenuItemView, or the casts
        // throw. Empty rows are skipped.
        for (int index = 0; index < menuWrapper.getChildCount(); index++) {
            LinearLayout freelineItem = (LinearLayout) menuWrapper.getChildAt(index);
            if (freelineItem.getChildCount() > 0) {
                MenuItemView menuItemView = (MenuItemView) freelineItem.getChildAt(0);
                if (menuItemView.getMenuItem().getInt(MenuItem2.KEY_ID) != selectedMenuId) {
                    // Type 2 is RELATIVE_TO_PARENT, so the item moves from 0 to -1 parent heights,
                    // a full slide upward.
                    TranslateAnimation translateAnimation = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 0.0F, 2, -1.0F);
                    translateAnimation.setDuration(300);
                    translateAnimation.setAnimationListener(new HideAfterAnimationListener(menuItemView));
                    menuItemView.startAnimation(translateAnimation);
                } else {
                    // INVISIBLE keeps the row's space, unlike GONE. MenuSwitchCallback draws a
                    // copy of this item over it.
                    freelineItem.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Slides the menu items in; the row of the selected item stays invisible until its animation ends.
     *
     * @param menuTopWrapper Top LinearLayout of menu list
     * @param event          Event posted on the bus
     * @param selectedMenuId Id of the selected menu item
     */
    public static void collapseMenu(LinearLayout menuTopWrapper,
                                    ListEvent event, int selectedMenuId) {
        // Despite the name, this is a height scale from 0 to 1, run over 300 ms.
        Animation collapseAnimation = MenuAnimations.fadeIn(menuTopWrapper);
        collapseAnimation.setDuration(300);
        menuTopWrapper.startAnimation(collapseAnimation);

        // Posted as the animation starts, not after it ends.
        BusProvider.getBus().post(event);

        LinearLayout menuContainer = (LinearLayout) menuTopWrapper.getChildAt(0);
        final int menuChildCount = menuContainer.getChildCount();
        // Walks the children from last to first. Every child must be a MenuItemView.
        for (int v = menuChildCount - 1; v >= 0; --v) {
            MenuItemView menuItemView = (MenuItemView) menuContainer.getChildAt(v);
            LinearLayout menuItemParent = (LinearLayout) menuItemView.getParent();

            // Starts one parent height above (-1) and slides down to 0.
            TranslateAnimation slideAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, -1,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0);

            slideAnimation.setDuration(300);
            // The listener keeps the selected item's parent invisible until this slide ends.
            slideAnimation.setAnimationListener(new MenuItemAnimationListener(menuItemView, selectedMenuId, menuItemParent));
            menuItemParent.startAnimation(slideAnimation);
        }
    }

    /**
     * Slides the given view out to the left and starts the menu switch transition.
     *
     * @param menuListView     View holding the menu items
     * @param statusBarLayer   View to slide out, may be null
     * @param onCompleteAction Action to be done after transition animation, if any.
     */
    public static void hideMenuView(MenuListView menuListView, View statusBarLayer, CompletionCallback onCompleteAction) {
        // The menu switch starts right away, so it runs at the same time as the status bar
        // slide-out, not after it.
        CompletionCallback showNewMenuAction = new MenuSwitchCallback(menuListView, onCompleteAction);
        // Skipped when there is no layer or it is detached.
        if (statusBarLayer != null && statusBarLayer.getParent() != null) {
            Context context = statusBarLayer.getContext().getApplicationContext();
            Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.slide_menu_left);
            hideAnim.setAnimationListener(new RemoveViewAnimationListener(statusBarLayer));
            statusBarLayer.startAnimation(hideAnim);
        }
        showNewMenuAction.onComplete(null);
    }

    /**
     * Animation on the view going from 0 to 1
     *
     * @param target View to be animated
     * @return Animation object for the view
     */
    public static Animation fadeIn(View target) {
        return new HeightScaleAnimation(target, 0f, 1f);
    }

    /**
     * Animation on the view going from 1 to 0
     *
     * @param target View to be animated
     * @return Animation object for the view
     */
    public static Animation fadeOut(View target) {
        return new HeightScaleAnimation(target, 1f, 0f);
    }
}
