/*
 * Handles a tap on a top-level row of the menu list. With sub tools off it only posts a tool
 * event. Otherwise it rebuilds the rows, clears every highlight, highlights the tapped row and
 * inserts a vertical strip of the item's siblings. The sibling whose id is saved in preferences
 * under the parent item's name is marked selected. The chosen item's sub menus travel in a
 * ListEvent, which is posted directly or handed to the collapse animation when there is more than
 * one sibling. Each sibling row gets a SubMenuItemClickListener that shares the strip, the sibling
 * list and this row position.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ListEvent;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.MenuAnimations;

import java.util.ArrayList;

/**
 * Click listener for a top-level item of a {@link MenuListView}. Shows the sibling items of the clicked item and
 * posts the resulting list event.
 */
final class MenuItemClickListener implements View.OnClickListener {

  /** The menu item. */
  MenuItem2 menuItem;

  /** The layout. */
  LinearLayout itemLayout;

  /** The parent menu. */
  final MenuListView parentMenu;

  /** The position. */
  int position;

  /**
   * Constructor. to create a new MenuItemClickListener.<br>
   * @param menuListView
   *            the menu list view
   * @param item
   *            the item
   * @param parent
   *            the parent
   * @param pos
   *            the pos
   */
  public MenuItemClickListener(MenuListView menuListView, MenuItem2 item, LinearLayout parent, int pos) {
    // position is the row index inside parentMenu, and onClick may advance it by one, so later
    // uses of this listener see the new value.
    parentMenu = menuListView;
    menuItem = item;
    itemLayout = parent;
    position = pos;
  }

  @Override
  public final void onClick(View view) {

    // Without sub tools the tap is only forwarded as a tool event for the tapped view and item,
    // and the rows are left unchanged.
    if (!parentMenu.showSubTools) {
      MenuListView.postToolEvent(view, menuItem, true);
    } else {

      int[] position1 = new int[2];
      view.getLocationOnScreen(position1);

      // Rebuilding removes every child and re-adds one row per menu item, so child indices match
      // item indices again before position is used below; it also posts a ListEvent with null
      // items.
      parentMenu.rebuildMenu();

      // update all rows accordingly
      for (int i = 0; i < parentMenu.getChildCount(); i++) {
        // Each row is expected to be a LinearLayout whose first child is a MenuItemView; other
        // children are skipped.
        if (parentMenu.getChildAt(i) instanceof LinearLayout) {
          LinearLayout layout2 = (LinearLayout)parentMenu.getChildAt(i);
          ((MenuItemView)layout2.getChildAt(0)).updateState(0, false);
        }
      }

      // position indexes the freshly rebuilt rows, so this is the new view for the tapped item,
      // not the view passed in.
      LinearLayout layout = (LinearLayout)parentMenu.getChildAt(position);
      MenuItemView itemView = (MenuItemView)layout.getChildAt(0);
      // Highlighting happens only when highlightMenuView is set, and item id 101 is never
      // highlighted here.
      if (parentMenu.highlightMenuView) {
        if (menuItem.getInt(MenuItem2.KEY_ID) != 101) {
          itemView.updateState(IAnnotateUtils.getColorForItem(parentMenu.getContext(), menuItem), true);
        }
      }

      // childLayout and siblings stay null when the item has no siblings, and the final branch
      // then posts the event directly.
      LinearLayout childLayout = null;
      ArrayList<MenuItem2> siblings = null;
      MenuItemHelper menuHelper = new MenuItemHelper();
      ListEvent listEvent = new ListEvent();

      new StringBuilder("Menu ID : ").append(menuItem.getInt(MenuItem2.KEY_ID));
      DebugLog.verbose();
      listEvent.items = MenuItemHelper.getSubMenus(menuItem);
      listEvent.folder = menuItem;

      siblings = MenuItemHelper.getSiblings(menuItem);
      // parentItem's KEY_NAME is the preference key for the remembered sibling, so it is
      // dereferenced for every sibling below and must exist whenever siblings is non-empty.
      MenuItem2 parentItem = MenuItemHelper.findById(menuItem.getInt(MenuItem2.KEY_MENU_PARENT));
      // finalItem is the item reported by the tool event at the end; it switches to the remembered
      // sibling when that sibling's view is not reused.
      MenuItem2 finalItem = menuItem;
      if (siblings != null && siblings.size() > 0) {
        childLayout = new LinearLayout(parentMenu.getContext());

        // With exactly one sibling the tapped row is removed, so the strip added later at the same
        // index takes its place; with more siblings the row stays and the strip goes one below it.
        if (siblings.size() == 1) {
          parentMenu.removeViewAt(position);
        }

        int height = 0;
        // Items 103 and 104 add no divider height to the offset.
        if (menuItem.getInt(MenuItem2.KEY_ID) != 103 && menuItem.getInt(MenuItem2.KEY_ID) != 104) {
          height = parentMenu.getResources().getDimensionPixelSize(R.dimen.divider_height);
        }
        // Offset of the strip, for example a 48 px row at position 3 with a 2 px divider gives 48
        // * 2 + 2 = 98.
        listEvent.count = view.getMeasuredHeight() * (position - 1) + height;

        childLayout.setOrientation(LinearLayout.VERTICAL);
        View previousView = view;
        for (int subitems = 0; subitems < siblings.size(); subitems++) {
          MenuItem2 subitem = siblings.get(subitems);
          LinearLayout subitemLayout = new LinearLayout(parentMenu.getContext());
          MenuItemView subitemView = new MenuItemView(parentMenu.getContext(), subitem);
          // Yields -1 when nothing has been saved, and then no sibling matches.
          int draftId = AppPreferences.getInstance(parentMenu.getContext())
              .getIntOrDefault(parentItem.getString(MenuItem2.KEY_NAME), -1);
          if (subitem.getInt(MenuItem2.KEY_ID) == draftId) {
            parentMenu.setSelectedMenuId(draftId);

            // The previous view is detached first so it can be reused as the selected sibling's
            // view without already having a parent.
            if (previousView.getParent() != null) {
              ((ViewGroup)previousView.getParent()).removeView(previousView);
            }

            // If the previous view's id equals the saved id it becomes the sibling's view;
            // otherwise the event and finalItem switch to the sibling and its sub menus.
            if (previousView.getId() == draftId) {
              subitemView = (MenuItemView)previousView;
            } else {
              listEvent.items = MenuItemHelper.getSubMenus(subitem);
              listEvent.folder = subitem;
              finalItem = subitem;
            }
            subitemView.updateState(IAnnotateUtils.getColorForItem(parentMenu.getContext(), subitem), true);
            previousView = subitemView;
            // With several siblings, the original row slides down by row height times sibling
            // index while its icon fades in; the listener removes that row at the start of the
            // animation and keeps the selected view hidden until the end.
            if (siblings.size() > 1) {
              SlideInAnimation slideInAnimation = new SlideInAnimation(this, view.getMeasuredHeight()
                  * subitems, layout);

              slideInAnimation.setDuration(300);
              slideInAnimation.setAnimationListener(new SubMenuAnimationListener(this, layout, subitemView));
              layout.startAnimation(slideInAnimation);
            }
          } else {
            subitemView.updateState(0, false);
          }
          // The listener captures position before the increment below, so every sibling sees the
          // tapped row's original index.
          subitemView.setOnClickListener(new SubMenuItemClickListener(parentMenu, childLayout, subitem, parentItem,
              menuHelper, siblings, position));
          subitemLayout.addView(subitemView);
          subitemLayout.setBackgroundColor(parentMenu.getResources().getColor(R.color.subtool_bg_color));

          childLayout.addView(subitemLayout);

        }
        childLayout.setBackgroundColor(parentMenu.getResources().getColor(R.color.subtool_bg_color));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        childLayout.setLayoutParams(params);

        RelativeLayout roelativeLayout = new RelativeLayout(parentMenu.getContext());
        roelativeLayout.setLayoutParams(params);
        roelativeLayout.addView(childLayout);
        // With several siblings the tapped row stays in place, so the strip is inserted just after
        // it.
        if (siblings.size() > 1) {
          position = position + 1;
        }
        parentMenu.addView(roelativeLayout, position);
        // Being INVISIBLE rather than GONE, this appended row still takes layout space at the end
        // of the menu.
        LinearLayout roelativeLayout1 = new LinearLayout(parentMenu.getContext());

        MenuItemView view1 = new MenuItemView(parentMenu.getContext(), siblings.get(0));
        roelativeLayout1.addView(view1);
        roelativeLayout1.setVisibility(View.INVISIBLE);
        parentMenu.addView(roelativeLayout1);
        // From here view is the selected sibling's view if one matched, otherwise still the tapped
        // view.
        view = previousView;

      }
      MenuListView.postToolEvent(view, finalItem, true);

      // With several siblings the event is given to MenuAnimations.collapseMenu together with the
      // selected id instead of being posted here.
      if (siblings != null && siblings.size() > 1) {
        MenuAnimations.collapseMenu(childLayout, listEvent, parentMenu.getSelectedMenuId());
      } else {
        BusProvider.getBus().post(listEvent);
      }
    }
  }

}
