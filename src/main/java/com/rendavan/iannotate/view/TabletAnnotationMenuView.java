/*
 * Builds a vertical tablet toolbar of menu icons and expands sub-tool columns when an item is
 * clicked. setMenuList turns a list of items into one row each. A top-level click either goes
 * straight to OnMenuViewClick or rebuilds the rows, marks the clicked icon and inserts that item's
 * sub-tools after its row. A contextual-menu event is then posted on the bus, directly or through
 * ToolBarAnimationWrapper.expandSubmenu. Clicking a sub-tool stores its id in preferences under
 * the parent item's name, and refreshMenuList and later expansions read that id back to pick the
 * sub-tool shown for each group.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.TabletContextualMenuEvent;
import com.rendavan.iannotate.model.IAMenuItem;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.ToolBarAnimationWrapper;
import com.rendavan.iannotate.util.Utils;

import java.util.ArrayList;

public class TabletAnnotationMenuView extends IAMenuView implements MenuView {

	/**
	 * Items that init turns into rows, with row index equal to list index. refreshMenuList
	 * replaces this list without rebuilding views, so the new list only appears on the next init
	 * call.
	 */
	private ArrayList<IAMenuItem> menuList;

	private static final String TAG = TabletAnnotationMenuView.class.getSimpleName();

	/**
	 * Id of the most recently selected sub-tool. It is passed to expandSubmenu when a multi-item
	 * column opens.
	 */
	private int selectedMenuId;
	/**
	 * When false, a top-level click does not paint the clicked icon as selected. It defaults to
	 * true.
	 */
	private boolean highlightMenuView = true;

	public TabletAnnotationMenuView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Rebuilds the rows at once. The list must be non-null because init iterates it.
	 */
	public void setMenuList(ArrayList<IAMenuItem> menuLis) {
		menuList = menuLis;
		init();
	}

	private void init() {

		// Clearing first keeps repeated init calls from appending duplicate rows. It also keeps
		// row i matched to menuList index i, which MenuItemClickListener relies on through
		// getChildAt(menuItemIndex).
		removeAllViews();

		setClickable(true);

		// Collapse Sub Menus if they are left expanded before showing
		TabletContextualMenuEvent event = new TabletContextualMenuEvent();
		// This runs on every rebuild, including the one started by a top-level click.
		event.properties = null;
		BusProvider.getBus().post(event);

		for (int i = 0; i < menuList.size(); i++) {

			final IAMenuItem item = menuList.get(i);

			LinearLayout ln_row = new LinearLayout(getContext());
			final MenuIconView imageView = new MenuIconView(getContext(), item);

			// Item 9 gets no click listener
			if (item.getID() != 9) {
				// The listener captures i, the row's position in this layout, to place the
				// sub-tool column later.
				MenuItemClickListener lisetener = new MenuItemClickListener(item, ln_row, i);
				imageView.setOnClickListener(lisetener);
			}
			ln_row.addView(imageView);
			this.addView(ln_row, i);

			int buttonLocation[] = new int[2];
			ln_row.getLocationOnScreen(buttonLocation);

		}

	}

	public void setHeighLightMenuView(boolean isHighlight) {
		highlightMenuView = isHighlight;
	}

	/**
	 * Builds one entry per model item: the item itself when it has no sub-tools, otherwise the
	 * sub-tool whose id matches the preference stored under the item's name. A stored value of -1,
	 * or no value, selects the first sub-tool. For example, stored id 5 with sub-tool ids 4, 5 and
	 * 6 adds the id-5 sub-tool. If the stored id matches none of them, that group adds nothing.
	 */
	private void refreshMenuList() {
		ArrayList<IAMenuItem> menuList = new ArrayList<IAMenuItem>();
		for (int i = 0; i < Model.getInstance().getMenuList().size(); i++) {
			IAMenuItem item = Model.getInstance().getMenuList().get(i);
			ArrayList<IAMenuItem> subtools = item.getSubtools();

			if (subtools.size() > 0) {
				AppLog.d(TAG, "Item name=" + item.getName());
				if (AppPreferences.getInstance(this.getContext()).getIntOrDefault(item.getName(), -1) == -1) {
					menuList.add(subtools.get(0));
				} else {
					int recentMenuId = AppPreferences.getInstance(this.getContext())
							.getIntOrDefault(item.getName(), -1);

					if (item.getSubtools().size() > 0) {
						for (int j = 0; j < item.getSubtools().size(); j++) {
							IAMenuItem recentMenu = item.getSubtools().get(j);
							if (recentMenu.getID() == recentMenuId) {
								menuList.add(recentMenu);
							}
						}
					}
				}

			} else {
				menuList.add(item);
			}
		}
		this.menuList = menuList;
	}

	public int getSelectedMenuId() {
		return selectedMenuId;
	}

	public void setSelectedMenuId(int selectedMenuId) {
		this.selectedMenuId = selectedMenuId;
	}

	/**
	 * One instance serves each icon in an expanded column. Each holds the column layout, the
	 * parent item, the full sub-tool list and the parent's row index, captured before that index
	 * is raised for insertion.
	 */
	class SubMenuItemClickListener implements OnClickListener {

		LinearLayout subToolsLayout;
		IAMenuItem subMenuItem, parentMenuItem;
		ContextualMenuWrapper contextualMenuWrapper;
		ArrayList<IAMenuItem> subMenuTools;
		int menuItemIndex;

		public SubMenuItemClickListener(LinearLayout subToolsLayout, IAMenuItem subMenuItem, IAMenuItem parentMenuItem,
		    ContextualMenuWrapper contextualMenuWrapper, ArrayList<IAMenuItem> subMenuTools, int index) {
			this.subToolsLayout = subToolsLayout;
			this.subMenuItem = subMenuItem;
			this.parentMenuItem = parentMenuItem;
			this.contextualMenuWrapper = contextualMenuWrapper;
			this.subMenuTools = subMenuTools;
			this.menuItemIndex = index;
		}

		@Override
		public void onClick(View v) {
			int location[] = new int[2];
			v.getLocationOnScreen(location);

			// Remove selected state from all views
			for (int i = 0; i < subToolsLayout.getChildCount(); i++) {
				if (subToolsLayout.getChildAt(i) instanceof LinearLayout) {
					MenuIconView iconView = (MenuIconView) ((LinearLayout) subToolsLayout.getChildAt(i)).getChildAt(0);
					iconView.setSelectedState(0, false);
				}
			}
			((MenuIconView) v).setSelectedState(Utils.getSelectedColor(getContext(), subMenuItem), true);
			setSelectedMenuId(subMenuItem.getID());

			// dispatch on MenuViewClick event to perform required action
			OnMenuViewClick(v, subMenuItem, false);
			// Items 101 and 111 get no divider offset
			int topPosition = (subMenuItem.getID() == 101)
			    || (subMenuItem.getID() == 111) ? 0 : getResources().getDimensionPixelSize(
			    R.dimen.divider_height);
			if (subMenuItem.getID() != 102) {
				TabletContextualMenuEvent event = new TabletContextualMenuEvent();
				event.properties = contextualMenuWrapper.getPropertyMenus(subMenuItem);
				event.parentItem = subMenuItem;
				for (int i = 0; i < subMenuTools.size(); i++) {
					if (subMenuItem.getID() == subMenuTools.get(i).getID()) {
						// topPosition is the measured height × (menuItemIndex − 1) plus the
						// offset. For example, a 48 px icon at index 3 with a 2 px divider gives
						// 48 × 2 + 2 = 98. It is assigned only when the clicked id is found in
						// subMenuTools; otherwise the event keeps its default.
						event.topPosition = (v.getMeasuredHeight() * (menuItemIndex - 1)) + topPosition;
					}
				}
				BusProvider.getBus().post(event);

				// The stored id becomes the group's remembered choice, which is read by
				// refreshMenuList and by later top-level expansions.
				AppPreferences.getInstance(getContext()).putInt(parentMenuItem.getName(),
				    subMenuItem.getID());
			} else {
				// Sub-tool 102 posts the same event but skips the preference write, so it is never
				// remembered as the group's choice.
				TabletContextualMenuEvent event = new TabletContextualMenuEvent();

				event.properties = contextualMenuWrapper.getPropertyMenus(subMenuItem);
				event.parentItem = subMenuItem;
				for (int i = 0; i < subMenuTools.size(); i++) {
					if (subMenuItem.getID() == subMenuTools.get(i).getID()) {
						event.topPosition = (v.getMeasuredHeight() * (menuItemIndex - 1)) + topPosition;
					}
				}
				BusProvider.getBus().post(event);
			}

			// This only swaps menuList; the visible rows stay until init runs again.
			refreshMenuList();
		}

	}

	/**
	 * Handles a click on a top-level row, expanding its sub-tools in place below it.
	 */
	class MenuItemClickListener implements OnClickListener {

		IAMenuItem menuItem;

		LinearLayout menuLayout;

		int menuItemIndex;

		public MenuItemClickListener(IAMenuItem menuItem, LinearLayout linearlayout, int index) {
			this.menuItem = menuItem;
			this.menuLayout = linearlayout;
			this.menuItemIndex = index;
		}

		@Override
		public void onClick(View v) {

			// When canShowSubTools returns false, the click is forwarded with this item and
			// nothing is rebuilt or posted.
			if (!canShowSubTools()) {
				OnMenuViewClick(v, menuItem, true);
				return;
			}

			int location[] = new int[2];
			v.getLocationOnScreen(location);
			// Rebuilding drops any previously expanded column, so menuItemIndex again points at
			// this item's row.
			init();

			// Remove selected state from all views
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof LinearLayout) {
					MenuIconView iconView = (MenuIconView) ((LinearLayout) getChildAt(i)).getChildAt(0);
					iconView.setSelectedState(0, false);
				}
			}
			// This is the freshly built row at the item's index, not the row that held v.
			final LinearLayout outerLayout = (LinearLayout) getChildAt(menuItemIndex);
			MenuIconView lastSelectedChildView = (MenuIconView) outerLayout.getChildAt(0);
			// Item 1 is never painted as selected.
			if (highlightMenuView && menuItem.getID() != 1) {
				lastSelectedChildView.setSelectedState(Utils.getSelectedColor(getContext(), menuItem), true);

			}

			ContextualMenuWrapper contextualMenuWrapper = new ContextualMenuWrapper();
			TabletContextualMenuEvent event = new TabletContextualMenuEvent();

			AppLog.d(TAG, "Menu ID : " + menuItem.getID());
			event.properties = contextualMenuWrapper.getPropertyMenus(menuItem);
			event.parentItem = menuItem;
			boolean isTimerNeeded = false;

			ArrayList<IAMenuItem> submenus = contextualMenuWrapper.getSubtoolMenus(menuItem);
			LinearLayout subMenuLayout = null;
			IAMenuItem subMenuItem;
			// The parent's name is the preference key under which the last chosen sub-tool id is
			// stored.
			IAMenuItem parentMenuItem = contextualMenuWrapper.getParentMenu(menuItem.getParentId());
			IAMenuItem selectedMenuItem = menuItem;

			if (submenus != null && submenus.size() > 0) {

				subMenuLayout = new LinearLayout(getContext());

				// a single sub item takes the place of the menu item
				if (submenus.size() == 1) {
					// The column is later added at this same index, so it replaces the removed
					// row.
					removeViewAt(menuItemIndex);
				}

				// Items 101 and 111 get no divider offset
				int topPosition = (menuItem.getID() == 101)
				    || (menuItem.getID() == 111) ? 0 : getResources().getDimensionPixelSize(
				    R.dimen.divider_height);
				// This uses the same formula as the sub-tool clicks. For example, at index 4 with
				// a 40 px icon and no offset, topPosition is 40 × 3 = 120.
				event.topPosition = (v.getMeasuredHeight() * (menuItemIndex - 1)) + topPosition;
				subMenuLayout.setOrientation(LinearLayout.VERTICAL);

				for (int i = 0; i < submenus.size(); i++) {

					subMenuItem = submenus.get(i);
					LinearLayout ln_row = new LinearLayout(getContext());
					MenuIconView imageView = new MenuIconView(getContext(), subMenuItem);
					// The value is -1 when nothing is stored for the parent.
					final int lastSelectedMenuId = AppPreferences.getInstance(getContext()).getIntOrDefault(
					    parentMenuItem.getName(), -1);

					// For the remembered sub-tool, v is detached from its parent. If v's id equals
					// the remembered id, v is reused as this row's icon. Otherwise the new icon
					// becomes v, and the event switches to this sub-tool's properties, so both the
					// base click and the posted event refer to the remembered sub-tool.
					if (subMenuItem.getID() == lastSelectedMenuId) {

						// Remember the selected sub menu id
						setSelectedMenuId(lastSelectedMenuId);

						// When sub menu is selected State of Selected Item
						// should be true
						if (v.getParent() != null) {
							((ViewGroup) v.getParent()).removeView(v);
						}
						if (v.getId() == lastSelectedMenuId) {
							imageView = (MenuIconView) v;
						} else {
							selectedMenuItem = subMenuItem;
							v = imageView;
							event.properties = contextualMenuWrapper.getPropertyMenus(selectedMenuItem);
							event.parentItem = selectedMenuItem;
						}
						imageView.setSelectedState(Utils.getSelectedColor(getContext(), subMenuItem), true);

						// With several sub-tools, the item's row slides down by the icon height ×
						// i over 300 ms. At the start the row is removed and the selected icon is
						// hidden, and the icon reappears at the end.
						if (submenus.size() > 1) {

							final MenuIconView selectedImageView = imageView;
							TranslateAnimation tranAnim = new TranslateAnimation(0, 0, 0, imageView.getMeasuredHeight()
							    * i) {
								@Override
								protected void applyTransformation(float interpolatedTime, Transformation t) {
									MenuIconView imageView = ((MenuIconView) outerLayout.getChildAt(0));
									// Alpha follows progress: interpolatedTime 0.5 gives 127.
									imageView.setAlphaValue((int) (interpolatedTime * 255), true);
									super.applyTransformation(interpolatedTime, t);
								};
							};
							tranAnim.setDuration(300);
							tranAnim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									removeView(outerLayout);
									selectedImageView.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									selectedImageView.setVisibility(View.VISIBLE);
								}
							});
							outerLayout.startAnimation(tranAnim);

						}
					} else {
						// Sub-tools that are not remembered are shown unselected.
						imageView.setSelectedState(0, false);
					}

					// Each listener receives the parent's row index before the increment below.
					SubMenuItemClickListener lisetener = new SubMenuItemClickListener(subMenuLayout, subMenuItem,
					    parentMenuItem, contextualMenuWrapper, submenus, menuItemIndex);

					imageView.setOnClickListener(lisetener);

					ln_row.addView(imageView);
					ln_row.setBackgroundColor(getResources().getColor(R.color.subtool_bg_color));
					subMenuLayout.addView(ln_row);
				}

				subMenuLayout.setBackgroundColor(getResources().getColor(R.color.subtool_bg_color));

				// Setting Layout params
				LinearLayout.LayoutParams ll_submenu_params = new LinearLayout.LayoutParams(
				    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				subMenuLayout.setLayoutParams(ll_submenu_params);

				RelativeLayout rln_outer_sub_menu_layout = new RelativeLayout(getContext());
				rln_outer_sub_menu_layout.setLayoutParams(ll_submenu_params);
				rln_outer_sub_menu_layout.addView(subMenuLayout);

				// With several sub-tools, the column goes after the item's row (index + 1). With
				// one, it takes the removed row's place.
				if (submenus.size() > 1) {
					menuItemIndex++;
				}
				addView(rln_outer_sub_menu_layout, menuItemIndex);

				// An invisible row holding the first sub-tool's icon is appended at the end. Being
				// INVISIBLE rather than GONE, it still takes layout space.
				LinearLayout dummyLayout = new LinearLayout(getContext());
				final MenuIconView selectedsubMenu = new MenuIconView(getContext(), submenus.get(0));
				dummyLayout.addView(selectedsubMenu);
				dummyLayout.setVisibility(View.INVISIBLE);
				addView(dummyLayout);

			}
			// dispatch on MenuViewClick event to perform required action
			OnMenuViewClick(v, selectedMenuItem, true);

			// With several sub-tools, the event goes to expandSubmenu along with the selected id
			// instead of being posted here.
			if (submenus != null && submenus.size() > 1) {
				final LinearLayout finalSubmenuLayout = subMenuLayout;
				final TabletContextualMenuEvent finalevent = event;
				isTimerNeeded = true;
				ToolBarAnimationWrapper.expandSubmenu(finalSubmenuLayout, finalevent, getSelectedMenuId());

			}

			// Otherwise the event is posted directly. With no sub-tools it carries only this
			// item's properties and the default topPosition.
			if (!isTimerNeeded) {
				BusProvider.getBus().post(event);
			}
		}
	}

}
