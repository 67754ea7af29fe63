/*
 * Runnable that syncs the fragment's toolbar with the reader's current mode, reaching the fragment
 * through the StyleChangeHandler it holds. In Drawing, EditingInk and Erase modes it disables the
 * submenu item with id 102, and in ZoomInk it removes a magnifier that is showing. Undo and redo
 * buttons are refreshed in every mode except Text and ZoomInk.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.view.MenuItemView;

final class ToolbarRefresher implements Runnable {
    final StyleChangeHandler holder;

    ToolbarRefresher(StyleChangeHandler fragmentHolder) {
        this.holder = fragmentHolder;
    }

    @Override
    public final void run() {
        if (this.holder.fragment.readerView.getMode() == MuPDFView.Mode.Drawing || this.holder.fragment.readerView.getMode() == MuPDFView.Mode.EditingInk || this.holder.fragment.readerView.getMode() == MuPDFView.Mode.Erase) {
            ((MenuItemView) this.holder.fragment.activeSubMenu.findViewById(102)).setEnabled(false);
        } else if (this.holder.fragment.readerView.getMode() == MuPDFView.Mode.ZoomInk && this.holder.fragment.magnifierWindow != null && this.holder.fragment.magnifierWindow.getVisibility() == 0) {
            // Visibility 0 is View.VISIBLE, so an existing but hidden magnifier is left in place.
            this.holder.fragment.removeMagnifier();
        }
        if (this.holder.fragment.readerView.getMode() != MuPDFView.Mode.Text && this.holder.fragment.readerView.getMode() != MuPDFView.Mode.ZoomInk) {
            this.holder.fragment.updateUndoRedoButtons();
        }
    }
}
