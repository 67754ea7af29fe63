/*
 * Click handler for the color property. It marks the item clicked, posts a tool event, and opens a
 * new ColorPaletteWindow around a fresh ColorPickerPanel, wired to the owner's style listener and
 * color view.
 */
package com.rendavan.iannotate.view;

import android.view.View;

import com.rendavan.iannotate.model.MenuItem2;

final class PropertyItemClickListener implements View.OnClickListener
{
  final ToolPropertiesView owner;
  final MenuItem2 item;

  PropertyItemClickListener(ToolPropertiesView owner, MenuItem2 item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onClick(View v)
  {
    this.item.setClicked(true);
    SubToolsLayout.postToolEvent(v, this.item, false);

    ColorPickerPanel palette = new ColorPickerPanel(owner.getContext());
    // Reads owner.activeItem, which only populateSubTools sets, so a saved sub tool must have
    // matched first.
    owner.palettePopup = new ColorPaletteWindow(owner.getContext(), palette, owner.activeItem.getInt(MenuItem2.KEY_ID), 0);
    palette.setColorWindow(owner.palettePopup);

    owner.palettePopup.setOnStylePropertyChangeListener(this.owner.styleListener);
    owner.palettePopup.setColorView(this.owner.colorView);

  }
}
