/*
 * Builds a horizontal toolbar for one parent menu item: a row of subtool icons, an optional
 * divider, and a row of property icons in which item 1001 becomes a color circle. setMenuList
 * stores both lists and rebuilds all views through init. A subtool click clears the other
 * highlights, saves the chosen id under the parent's name in AppPreferences (except 102), and
 * swaps the property row by subtool id. The palette popup opened from the circle is kept in
 * floatingdialog. It is dismissed on the back image, on a subtool click, or when the view goes
 * GONE. Icon lists are handed to the Model singleton.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BackButtonEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.IAMenuItem;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Utils;

import java.util.ArrayList;

public class ContextualMenuView extends IAMenuView {

	private static final String TAG = ContextualMenuView.class.getSimpleName();
	private IAMenuItem parentItem;
	private ArrayList<IAMenuItem> properties;
	private ArrayList<IAMenuItem> subtools;
	/**
	 * Set to the restored default subtool and on clicks of subtool 110. It supplies the color
	 * circle's initial color and drives the 109 check in init.
	 */
	private IAMenuItem selectedItem;
	/**
	 * Follows every subtool click and the restored default. Its id is passed to each
	 * ColorPaletteWindow.
	 */
	private IAMenuItem selectedSubItem;
	private CircleColorView colorView;
	private ArrayList<MenuIconView> menuIconViewList = new ArrayList<MenuIconView>();
	private ArrayList<MenuIconView> eraseMenuIconList = new ArrayList<MenuIconView>();
	LinearLayout propertiesLayout;
	/**
	 * Open palette popup, or null when none; dismissColorDialog resets it.
	 */
	ColorPaletteWindow floatingdialog = null;
	IAStyleEditerView.OnStylePropertyChangeListener onStylePropertyChangeListener;
	ImageView dividerView;

	public ContextualMenuView(Context context, IAMenuItem currItem) {
		super(context);
		this.parentItem = currItem;
	}

	public void setMenuList(ArrayList<IAMenuItem> subTools,
			ArrayList<IAMenuItem> properties) {
		this.properties = properties;
		this.subtools = subTools;
		// Both lists must be assigned before init, because init reads them to build the rows.
		init();
	}

	private void init() {
		// Clearing first makes repeated setMenuList calls replace the toolbar rather than append
		// to it.
		this.removeAllViews();

		// Create a root layout
		LinearLayout rootLayer = new LinearLayout(getContext());
		rootLayer.setOrientation(LinearLayout.HORIZONTAL);
		rootLayer.setGravity(Gravity.CENTER);
		rootLayer.setBackgroundColor(getResources().getColor(
				R.color.file_browser_bg));
		this.addView(rootLayer);
		LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) rootLayer
				.getLayoutParams();
		rootParams.width = LinearLayout.LayoutParams.FILL_PARENT;

		// Create submenu layout
		final LinearLayout subtoolsLayout = new LinearLayout(getContext());
		rootLayer.addView(subtoolsLayout);
		LinearLayout.LayoutParams subtoolsLPs = (LinearLayout.LayoutParams) subtoolsLayout
				.getLayoutParams();
		subtoolsLPs.width = LinearLayout.LayoutParams.WRAP_CONTENT;

		ImageView backImage = new ImageView(getContext());
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                dismissColorDialog();
                
				BusProvider.getBus().post(new BackButtonEvent());
			}
		});

		backImage.setImageResource(R.drawable.ic_done);

		// Subtools are built before properties so the saved default subtool sets selectedItem,
		// which addPropertyMenus and the 109 check below read.
		addSubtoolMenus(subtoolsLayout);

		// Add Divider View
		dividerView = new ImageView(getContext());
		// dividerView is always created but only added when there are properties; click handlers
		// toggle its visibility either way.
		if (properties != null && properties.size() > 0) {
			dividerView.setImageResource(R.drawable.vertical_divider_light);

			rootLayer.addView(dividerView);
			LinearLayout.LayoutParams divierParams = (LinearLayout.LayoutParams) dividerView
					.getLayoutParams();

			// 16 dp converted to pixels for the margins on both sides of the divider.
			int padding = Utils.convertDpToPixels(this.getContext(), 16);
			divierParams.setMargins(padding, 0, padding, 0);
		}

		// Create properties menu layout
		propertiesLayout = new LinearLayout(getContext());
		rootLayer.addView(propertiesLayout);
		LinearLayout.LayoutParams propertiesPs = (LinearLayout.LayoutParams) propertiesLayout
				.getLayoutParams();
		propertiesPs.width = LinearLayout.LayoutParams.WRAP_CONTENT;

		addPropertyMenus(propertiesLayout);
		this.setBackgroundColor(Color.BLACK);
		// A restored 109 subtool hides the property row and divider, matching what clicking 109
		// does.
		if (selectedItem != null && selectedItem.getID() == 109) {

			propertiesLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);

		}

	}

	private void addPropertyMenus(LinearLayout propertiesLayout) {
		if (properties != null && properties.size() > 0) {
			Utils.saveColorPropsGlobally(getContext(), parentItem.getID(), 0);
			// Cleared so a rebuild does not leave stale icons in the list handed to Model.
			menuIconViewList.clear();
			propertiesLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < properties.size(); i++) {
				final IAMenuItem item = properties.get(i);
				AppLog.d(TAG, "Parent item=" + item.getName());
				AppLog.d(TAG, "properties =" + properties.size());
				// Item 1001 becomes a CircleColorView showing selectedItem's color. Each click
				// creates a new ColorPaletteWindow anchored to the circle, using selectedSubItem's
				// id.
				if (item.getID() == 1001) {
					int color = Utils.getSelectedColor(getContext(),
							selectedItem);

					colorView = new CircleColorView(getContext(), color);
					colorView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							item.setClicked(true);
                            
							OnMenuViewClick(v, item, false);
							ColorPickerActionView view = new ColorPickerActionView(ContextualMenuView.this.getContext());
				       	 	floatingdialog = new ColorPaletteWindow(ContextualMenuView.this.getContext(),view,selectedSubItem.getID(), 0);
				       	    // The action view and the window reference each other so the view can
				       	    // dismiss the window on a configuration change.
				       	    view.setColorWindow(floatingdialog);
				       	    floatingdialog.setOnStylePropertyChangeListener(onStylePropertyChangeListener);
				       	    floatingdialog.show(colorView);
						}
					});
					colorView.setId(1001);
					propertiesLayout.addView(colorView);
					LinearLayout.LayoutParams colorViewLP = (LinearLayout.LayoutParams) colorView
							.getLayoutParams();
					colorViewLP.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					colorViewLP.gravity = Gravity.CENTER;
					colorViewLP.setMargins(5, 5, 5, 5);
				} else {
					MenuIconView subToolView = new MenuIconView(getContext(),
							item);
					propertiesLayout.addView(subToolView);
					menuIconViewList.add(subToolView);
					LinearLayout.LayoutParams propertyPs = (LinearLayout.LayoutParams) subToolView
							.getLayoutParams();
					propertyPs.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					propertyPs.setMargins(5, 5, 5, 5);
					propertyPs.gravity = Gravity.CENTER;
					AppLog.d(TAG, "properties image name=" + item.getName());
					AppLog.d(TAG, "properties image id=" + item.getImageId());
					AppLog.d(TAG,
							"properties enable image id="
									+ item.getImageIdEnabled());
					AppLog.d(TAG,
							"properties disable image id="
									+ item.getImageIdDisabled());

					subToolView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicks on disabled property icons are ignored.
							if (v.isEnabled()) {
								item.setClicked(true);
								OnMenuViewClick(v, item, false);
							}
						}
					});
				}
			}
			Model.getInstance().setMenuIconViewList(menuIconViewList);
		}
	}

	/**
	 * Replaces the property row with the given list; a null or empty list leaves the row
	 * unchanged. These clicks pass a null view to OnMenuViewClick.
	 */
	private void addErasePropertyMenu(LinearLayout propertiesLayout,
			ArrayList<IAMenuItem> erasePropertyMenusList) {
		if (erasePropertyMenusList != null && !erasePropertyMenusList.isEmpty()) {
			propertiesLayout.setVisibility(View.VISIBLE);
			propertiesLayout.removeAllViews();

			for (int i = 0; i < erasePropertyMenusList.size(); i++) {
				final IAMenuItem item = erasePropertyMenusList.get(i);
				MenuIconView subToolView = new MenuIconView(getContext(), item);
				propertiesLayout.addView(subToolView);
				eraseMenuIconList.add(subToolView);
				LinearLayout.LayoutParams eraseProperyPs = (LinearLayout.LayoutParams) subToolView
						.getLayoutParams();
				eraseProperyPs.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				eraseProperyPs.setMargins(5, 5, 5, 5);
				eraseProperyPs.gravity = Gravity.CENTER;

				AppLog.d(TAG, "properties image name=" + item.getName());
				AppLog.d(TAG, "properties image id=" + item.getImageId());
				AppLog.d(TAG, "properties enable image id="
						+ item.getImageIdEnabled());
				AppLog.d(TAG, "properties disable image id="
						+ item.getImageIdDisabled());

				subToolView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.setClicked(true);
						OnMenuViewClick(null, item, false);
					}
				});
			}

			Model.getInstance().setEraseMenuIconList(eraseMenuIconList);

		}
	}

	private void addSubtoolMenus(final LinearLayout subtoolsLayout) {
		if (subtools != null && subtools.size() > 0) {

			for (int i = 0; i < subtools.size(); i++) {

				AppLog.d(TAG, "subtools =" + subtools.size());
				final IAMenuItem item = subtools.get(i);
				AppLog.d(TAG, "subtools image name=" + item.getName());
				AppLog.d(TAG, "subtools item id=" + item.getID());

				MenuIconView subToolView = new MenuIconView(getContext(), item);
				subtoolsLayout.addView(subToolView);
				LinearLayout.LayoutParams subToolViewPs = (LinearLayout.LayoutParams) subToolView
						.getLayoutParams();
				subToolViewPs.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				subToolViewPs.setMargins(5, 5, 5, 5);
				subToolViewPs.gravity = Gravity.CENTER;

				subToolView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppLog.i(TAG, "###Color subtools onclick");
                        dismissColorDialog();
						selectedSubItem = item;
						// Every subtool loses its highlight before the clicked one is highlighted
						// with its own color.
						for (int i = 0; i < subtoolsLayout.getChildCount(); i++) {
							if (subtoolsLayout.getChildAt(i) instanceof MenuIconView) {
								MenuIconView subToolView = (MenuIconView) subtoolsLayout
										.getChildAt(i);
								subToolView.setSelectedState(0, false);
							}
						}
						MenuIconView menuIconView = (MenuIconView) v;
						menuIconView.setSelectedState(
								Utils.getSelectedColor(getContext(), item),
								true);
						// 102 is never saved as the default, so reopening the menu restores the
						// last other subtool.
						if (item.getID() != 102) {
							AppPreferences
									.getInstance(getContext())
									.putInt(
											parentItem.getName(), item.getID());
						}

						// colorView exists only when the properties contained 1001; the circle
						// switches to the new subtool's color.
						if (colorView != null) {
							Utils.saveColorPropsGlobally(getContext(),
									item.getID(), 0);
							colorView.setCircleColor(Utils.getSelectedColor(
									getContext(), item));
						}

						if (item.getID() == 102) {
							ContextualMenuWrapper menuWrapper = new ContextualMenuWrapper();
							ArrayList<IAMenuItem> erasePropertyMenusList = menuWrapper
									.getPropertyMenus(item);
							addErasePropertyMenu(propertiesLayout,
									erasePropertyMenusList);
						}

						// 101 and 110 rebuild the property row. 110 updates selectedItem first so
						// the circle uses its color, while 109 empties the row and hides the
						// divider.
						if (item.getID() == 101) {
							propertiesLayout.removeAllViews();
							addPropertyMenus(propertiesLayout);
						}
						if (item.getID() == 110) {
							propertiesLayout.removeAllViews();
							selectedItem = item; 
							addPropertyMenus(propertiesLayout);
							dividerView.setVisibility(View.VISIBLE);
						}
						if (item.getID() == 109) {
							propertiesLayout.removeAllViews();
							dividerView.setVisibility(View.GONE);
						}

						// User clicks mark the item clicked true, whereas restoring the default
						// below marks it false before calling OnMenuViewClick.
						item.setClicked(true);
						OnMenuViewClick(v, item, false);
					}
				});

				// Select the sub tool last saved for this parent menu
				int defaultId = AppPreferences.getInstance(getContext())
						.getIntOrDefault(parentItem.getName(), -1);
				if (item.getID() == defaultId) {
					selectedSubItem = item;
					selectedItem = item;
					subToolView.setSelectedState(
							Utils.getSelectedColor(getContext(), item), true);
					selectedItem.setClicked(false);
					OnMenuViewClick(subToolView, item, false);
				} else
					subToolView.setSelectedState(0, false);

			}
		}
	}

	

	public IAStyleEditerView.OnStylePropertyChangeListener getOnStylePropertyChangeListener() {
		return onStylePropertyChangeListener;
	}

	public void setOnStylePropertyChangeListener(
			IAStyleEditerView.OnStylePropertyChangeListener onStylePropertyChangeListener) {
		this.onStylePropertyChangeListener = onStylePropertyChangeListener;
	}

	public ArrayList<IAMenuItem> getPropertyIdList() {
		return properties;
	}
	
	/**
	 * Clearing the reference means later calls do nothing until a new popup is opened.
	 */
	private void dismissColorDialog(){
		if(floatingdialog!=null){
			if(floatingdialog.isShowing()){
				floatingdialog.dismiss();
			}
			floatingdialog = null;
		}
	}
	
	 @Override
	    protected void onVisibilityChanged(View changedView,int visibility){
		 super.onVisibilityChanged(changedView, visibility);
		  // Only GONE closes the popup; INVISIBLE leaves it showing.
		  if(visibility==View.GONE){
			  dismissColorDialog();
		  }
		  
	 }
}
