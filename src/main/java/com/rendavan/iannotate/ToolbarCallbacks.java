/*
 * Actions the workspace toolbar reports to its host when its controls are clicked.
 */
package com.rendavan.iannotate;

public interface ToolbarCallbacks {
    void onAccountClicked();

    void onCloseClicked();

    void onFoliaClicked();

    void onSortClicked();

}
