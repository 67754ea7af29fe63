/*
 * Completion callback that ignores its result and calls scrollPageWithMenu(false, 0, null) on the
 * owner.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.CompletionCallback;

// 完成监听器：重置页面滚动时触发
public final class ResetOnCompleteListener implements CompletionCallback {
    private final PdfFragment2 owner;
    public ResetOnCompleteListener(PdfFragment2 owner) {
        this.owner = owner;
    }
    @Override
    public final void onComplete(Object result) {
        owner.scrollPageWithMenu(false, 0, null);
    }
}
