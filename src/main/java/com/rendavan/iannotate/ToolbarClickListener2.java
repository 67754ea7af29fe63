/*
 * Single click handler for the workspace toolbar's controls, dispatching by view id to the
 * toolbar's current listener.
 */
package com.rendavan.iannotate;

import android.view.View;

import com.rendavan.android.iannotate.R;

final class ToolbarClickListener2 implements View.OnClickListener {
    final WorkspaceToolbar toolbar;

    ToolbarClickListener2(WorkspaceToolbar workspaceToolbar) {
        this.toolbar = workspaceToolbar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The listener may be unset, so each case checks for null and then ignores the click; ids
        // matching no case do nothing.
        switch (view.getId()) {
            case R.id.folia_icon:
                if (this.toolbar.listener != null) {
                    this.toolbar.listener.onFoliaClicked();
                    return;
                }
                return;
            case R.id.sort_btn:
                if (this.toolbar.listener != null) {
                    this.toolbar.listener.onSortClicked();
                    return;
                }
                return;
            case R.id.account_icon:
                ((BaseActivity) this.toolbar.context).getAppInstance().logEvent("Workspace Picker", "click", "Account Icon");
                // The account click is logged as an analytics event even when no listener is set;
                // the cast assumes the toolbar's context is a BaseActivity.
                if (this.toolbar.listener != null) {
                    this.toolbar.listener.onAccountClicked();
                    return;
                }
                return;
            case R.id.close_btn:
                if (this.toolbar.listener != null) {
                    this.toolbar.listener.onCloseClicked();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
