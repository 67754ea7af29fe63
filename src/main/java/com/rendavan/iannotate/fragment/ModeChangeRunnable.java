/*
 * Callback passed to the reader view's style update that syncs the owner's UI with the current
 * mode. In Drawing, EditingInk or Erase mode it disables toolbar tool 1000. In ZoomInk mode it
 * removes the magnifier if its handle is visible. It then refreshes undo/redo in every mode except
 * Text and ZoomInk.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.iannotate.mupdf.MuPDFView;

final class ModeChangeRunnable implements Runnable {
    private final StylePropertyListener owner;
    ModeChangeRunnable(StylePropertyListener owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        // 如果当前模式为绘制、编辑墨迹或擦除
        if (owner.owner.readerView.getMode() == MuPDFView.Mode.Drawing ||
                owner.owner.readerView.getMode() == MuPDFView.Mode.EditingInk ||
                owner.owner.readerView.getMode() == MuPDFView.Mode.Erase) {
            // 通知工具栏更新
            owner.owner.toolbarWidget.setToolEnabled(1000, false);
        } else if (owner.owner.readerView.getMode() == MuPDFView.Mode.ZoomInk) {
            // 如果当前模式为缩放墨迹，且放大镜可见，则移除放大镜
            if (owner.owner.magnifierHandle != null &&
                    owner.owner.magnifierHandle.getVisibility() == View.VISIBLE) {
                // Only a visible handle triggers removal, and a null handle is skipped.
                owner.owner.removeMagnifier();
            }
        }

        // The three drawing modes also get this refresh, after the toolbar change above.
        if (owner.owner.readerView.getMode() != MuPDFView.Mode.Text &&
                owner.owner.readerView.getMode() != MuPDFView.Mode.ZoomInk) {
            owner.owner.updateUndoRedo();
        }
    }
}
