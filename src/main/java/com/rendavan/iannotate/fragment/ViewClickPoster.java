/*
 * Finds a toolbar button for an annotation type and clicks it on a later turn of the message loop.
 * For INK it tries view ids 103 then 104; for SHAPE it tries 110, 111, then 112. Other types, or
 * no matching view, do nothing. The click itself goes through ViewClickRunnable, posted on a new
 * Handler.
 */
package com.rendavan.iannotate.fragment;

import android.os.Handler;
import android.view.View;

import com.rendavan.iannotate.mupdf.Annotation;

// ═════════════════════════════════════════════════════════════════════
// 视图点击Poster：用于模拟用户点击
// ═════════════════════════════════════════════════════════════════════
final class ViewClickPoster implements Runnable {
    private final PdfFragment2 owner;
    private final Annotation.Type annotationType;
    ViewClickPoster(PdfFragment2 owner, Annotation.Type annotationType) {
        this.owner = owner;
        this.annotationType = annotationType;
    }
    @Override
    public final void run() {
        View targetView = null;
        switch (annotationType) {
            case INK: {
                // 墨迹工具按钮的视图ID
                final int[] inkIds = {103, 104};
                // The first id found wins; e.g. if 103 is absent but 104 exists, 104 is clicked.
                for (int id : inkIds) {
                    targetView = owner.toolbarWidget.findViewById(id);
                    if (targetView != null) break;
                }
                break;
            }
            case SHAPE: {
                // 形状工具按钮的视图ID
                final int[] shapeIds = {110, 111, 112};
                // Same first-found rule: 111 is tried only if 110 is absent, and 112 only if both
                // are absent.
                for (int id : shapeIds) {
                    targetView = owner.toolbarWidget.findViewById(id);
                    if (targetView != null) break;
                }
                break;
            }
            default:
                break;
        }
        if (targetView != null) {
            // new Handler() binds to the calling thread's Looper, so run must be called on a
            // thread that has one; the click runs after the current message finishes.
            new Handler().post(new ViewClickRunnable(this, targetView));
        }
    }
}
