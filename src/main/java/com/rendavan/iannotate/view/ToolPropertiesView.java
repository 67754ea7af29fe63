/*
 * Bar section for one menu item that fills LinearLayouts with item views. populateSubTools adds a
 * view for each sub tool and restores the one whose id was saved under the item's name, making it
 * activeItem and selectedItem. populateProperties then adds a view for each property. The property
 * with id 1001 is drawn as a color circle in selectedItem's color, and its click opens a palette
 * popup tied to activeItem. The click listeners share the popup reference, and dismissPalette
 * closes it, including when the view becomes GONE. populateSubProperties replaces a container's
 * contents with sub property views.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

public class ToolPropertiesView extends SubToolsLayout
{
  static final String TAG = ToolPropertiesView.class.getSimpleName();
  public ImageView icon;
  StylePropertyListener styleListener;
  public LinearLayout container;

  public MenuItem2 item;
  public MenuItem2 selectedItem;
  /**
   * Set only by populateSubTools when a sub tool matches the saved id; stays null otherwise.
   */
  MenuItem2 activeItem;
 /**
  * Raw list of MenuItem2, cast on read. When it is null or empty, populateProperties returns
  * without touching the container.
  */
 public ArrayList propertyIds;
  public ArrayList subtools;
  /** The divider and the properties row that PdfFragment places in the bar. */
  public ImageView divider;
  public LinearLayout propertiesLayout;
  CircleColorView colorView;
  private ArrayList itemViews;
  /**
   * populateSubProperties appends to this list without clearing it, and the same list is handed to
   * AppState.
   */
  ArrayList subViews;

  /**
   * Created by PropertyItemClickListener and reset to null by dismissPalette.
   */
  ColorPaletteWindow palettePopup = null;
  
  public ToolPropertiesView(Context context, MenuItem2 item)
  {
    super(context);
    this.itemViews = new ArrayList();
    this.subViews = new ArrayList();
    this.item = item;
  }

  // Replaces the views in container with one view per item of subProperties
  static void populateSubProperties(ToolPropertiesView view, LinearLayout container, ArrayList subProperties)
  {
    // Returning here leaves the container's visibility and existing children as they were.
    if ((subProperties == null) || subProperties.isEmpty())
      return;

    container.setVisibility(View.VISIBLE);
    container.removeAllViews();
    for (int i = 0; i < subProperties.size(); i++)
    {
      MenuItem2 m = (MenuItem2)subProperties.get(i);
      MenuItemView itemView = new MenuItemView(view.getContext(), m);
      container.addView(itemView);
      view.subViews.add(itemView);
      // addView gives the child default LinearLayout params when it has none, which is why this
      // read and cast come after addView.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
      // -2 is WRAP_CONTENT and gravity 17 is Gravity.CENTER. The 5 px margins are raw pixels, not
      // dp.
      layoutParams.width = -2;
      layoutParams.setMargins(5, 5, 5, 5);
      layoutParams.gravity = 17;
      new StringBuilder("properties image name=").append(m.getString(MenuItem2.KEY_NAME));
      DebugLog.e();
      new StringBuilder("properties image id=").append(m.getString(MenuItem2.KEY_IMAGE_ID));
      DebugLog.e();
      new StringBuilder("properties enable image id=").append(m.getString(MenuItem2.KEY_IMAGE_ID_ENABLED));
      DebugLog.e();
      new StringBuilder("properties disable image id=").append(m.getString(MenuItem2.KEY_IMAGE_ID_DISABLED));
      DebugLog.e();
      itemView.setOnClickListener(new ClickListener(view, m));
    }
    // AppState receives the list itself, so later appends show up there too.
    AppState.getInstance().subItemViews = view.subViews;
  }

  final void dismissPalette()
  {
    // A second call does nothing because of the null check. Clearing the reference means the next
    // color click builds a new popup.
    if (palettePopup != null) {
      if (palettePopup.isOpen())
        palettePopup.close();
      palettePopup = null;
    }
  }

  public final void populateProperties(LinearLayout container)
  {
    if ((this.propertyIds == null) || (this.propertyIds.size() <= 0))
      return;
    IAnnotateUtils.saveToolSettings(getContext(), this.item.getInt(MenuItem2.KEY_ID), 0);

    container.setVisibility(View.VISIBLE);
    for (int i = 0; i < this.propertyIds.size(); i++)
    {
      MenuItem2 m = (MenuItem2)this.propertyIds.get(i);
      new StringBuilder("Parent item=").append(m.getString(MenuItem2.KEY_NAME));
      DebugLog.e();
      new StringBuilder("properties =").append(this.propertyIds.size());
      DebugLog.e();
      // The property with id 1001 becomes a CircleColorView rather than a MenuItemView and is kept
      // out of itemViews.
      if (m.getInt(MenuItem2.KEY_ID) == 1001)
      {
        int color = IAnnotateUtils.getColorForItem(getContext(), this.selectedItem);

        this.colorView = new CircleColorView(getContext(), color);
        this.colorView.setOnClickListener(new PropertyItemClickListener(this, m));
        this.colorView.setId(1001);
        container.addView(this.colorView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.colorView.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.gravity = 17;
        layoutParams.setMargins(5, 5, 5, 5);

      }
      else
      {
        MenuItemView itemView = new MenuItemView(getContext(), m);
        container.addView(itemView);
        // itemViews is not cleared here, so a repeat call adds to the views from earlier calls
        // before the list goes to AppState.
        this.itemViews.add(itemView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.setMargins(5, 5, 5, 5);
        layoutParams.gravity = 17;
        new StringBuilder("properties image name=").append(m.getString(MenuItem2.KEY_NAME));
        DebugLog.e();
        new StringBuilder("properties image id=").append(m.getString(MenuItem2.KEY_IMAGE_ID));
        DebugLog.e();
        new StringBuilder("properties enable image id=").append(m.getString(MenuItem2.KEY_IMAGE_ID_ENABLED));
        DebugLog.e();
        new StringBuilder("properties disable image id=").append(m.getString(MenuItem2.KEY_IMAGE_ID_DISABLED));
        DebugLog.e();

        itemView.setOnClickListener(new EnabledClickListener(this, m));
      }
    }
    AppState.getInstance().recentItems = this.itemViews;
  }

  public final void populateSubTools(LinearLayout container)
  {
    // Unlike the other populate methods, this one neither shows nor clears the container.
    if ((this.subtools == null) || (this.subtools.size() <= 0))
      return;

    for (int i = 0; i < this.subtools.size(); i++)
      {
        new StringBuilder("subtools =").append(this.subtools.size());
        DebugLog.e();
        MenuItem2 menuItem = (MenuItem2)this.subtools.get(i);
        new StringBuilder("subtools image name=").append(menuItem.getString(MenuItem2.KEY_NAME));
        DebugLog.e();
        new StringBuilder("subtools item id=").append(menuItem.getInt(MenuItem2.KEY_ID));
        DebugLog.e();

        MenuItemView subView = new MenuItemView(getContext(), menuItem);
        container.addView(subView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)subView.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.setMargins(5, 5, 5, 5);
        layoutParams.gravity = 17;
        subView.setOnClickListener(new ToolbarItemClickListener(this, menuItem, container));

        // Select the sub tool whose id was saved for this item
        int savedToolId = AppPreferences.getInstance(getContext()).getIntOrDefault(item.getString(MenuItem2.KEY_NAME), -1);
        // With saved id 7, the sub tool with id 7 is drawn selected in its own color, becomes
        // activeItem and selectedItem, and posts a tool event. Every other sub tool is drawn
        // transparent and unselected. The -1 default matches no tool unless one has id -1.
        if (menuItem.getInt(MenuItem2.KEY_ID) == savedToolId)
        {
          activeItem = menuItem;
          selectedItem = menuItem;
          int color = IAnnotateUtils.getColorForItem(getContext(), menuItem);

          subView.updateState(color, true);
          // The item is marked not clicked before the event, whereas a tap on the color property
          // marks its item clicked.
          selectedItem.setClicked(false);
          SubToolsLayout.postToolEvent(subView, menuItem, false);
        }
        else
        {
          subView.updateState(Color.TRANSPARENT, false);
        }

      }
    }

  public StylePropertyListener getOnStylePropertyChangeListener()
  {
    return this.styleListener;
  }

  public ArrayList getPropertyIdList()
  {
    return this.propertyIds;
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility)
  {
    super.onVisibilityChanged(changedView, visibility);
    // Only GONE closes the palette; INVISIBLE leaves it open.
    if (visibility == View.GONE)
      dismissPalette();
  }

  public void setOnStylePropertyChangeListener(StylePropertyListener l)
  {
    this.styleListener = l;
  }

}
