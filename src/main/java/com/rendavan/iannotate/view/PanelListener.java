/*
 * Callbacks for when a panel opens and when it closes.
 */
package com.rendavan.iannotate.view;

public interface PanelListener {
    void onPanelOpened();

    void onPanelClosed();

}
