package com.rendavan.iannotate.view;

/**
 * SelectionGrabber notifies this when it swaps the selection's start and end.
 */
public interface SelectionListener {
    /**
     * Called when the Text selection gets inverted
     */
    void onSelectionChanged();
}
