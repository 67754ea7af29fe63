package com.rendavan.iannotate.view;

/**
 * The window that holds a colour editor; the editor closes it when its configuration changes.
 */
public interface ColorEditPopup {
    void close();
}
