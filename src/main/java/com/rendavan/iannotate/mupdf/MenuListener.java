/*
 * Callback through which a view asks its host to show or hide the menu.
 */
package com.rendavan.iannotate.mupdf;

public interface MenuListener {
    public void toggleMenu(boolean show);
}
