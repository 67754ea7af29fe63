/*
 * Wraps an inflated toolbar view. One shared click listener is attached to its four controls and
 * to the root view, and clicks are forwarded to the ToolbarCallbacks held in listener.
 */
package com.rendavan.iannotate;

import android.content.Context;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

public final class WorkspaceToolbar {
    /**
     * Null until assigned; the click listener ignores clicks while it is null.
     */
    ToolbarCallbacks listener;
    Context context;
    View view;

    public WorkspaceToolbar(View view) {
        this.context = view.getContext();
        this.view = view;
        View findViewById = view.findViewById(R.id.folia_icon);
        View findViewById2 = view.findViewById(R.id.account_icon);
        View findViewById3 = view.findViewById(R.id.sort_btn);
        View findViewById4 = view.findViewById(R.id.close_btn);
        ToolbarClickListener2 toolbarClickListener2 = new ToolbarClickListener2(this);
        findViewById.setOnClickListener(toolbarClickListener2);
        findViewById2.setOnClickListener(toolbarClickListener2);
        findViewById3.setOnClickListener(toolbarClickListener2);
        findViewById4.setOnClickListener(toolbarClickListener2);
        view.setOnClickListener(toolbarClickListener2);
        // Tablets hide the close button; 8 is View.GONE.
        if (IAnnotateUtils.isTablet(this.context)) {
            findViewById4.setVisibility(8);
        }
    }
}
