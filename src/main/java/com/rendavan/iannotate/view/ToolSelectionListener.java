/*
 * Receives each ToolView that ToolClickHandler reports as selected.
 */
package com.rendavan.iannotate.view;

public interface ToolSelectionListener {

    public void onToolSelected(ToolView toolView);

}
