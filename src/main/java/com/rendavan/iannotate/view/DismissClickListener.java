/*
 * Click handler that closes the owning ToolPropertiesView's palette popup, if one exists, and then
 * posts a CloseEvent on the shared bus.
 */
package com.rendavan.iannotate.view;

import android.view.View;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.CloseEvent;

public final class DismissClickListener implements View.OnClickListener
{
  final ToolPropertiesView owner;

  public DismissClickListener(ToolPropertiesView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    this.owner.dismissPalette();
    CloseEvent event = new CloseEvent();
    BusProvider.getBus().post(event);
  }
}
