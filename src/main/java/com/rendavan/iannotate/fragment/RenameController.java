/*
 * Drives inline renaming for one item. OK or the keyboard's done action commits through
 * CloudConnectionsFragment.commitRename. Cancel resets the selected position, clears the refresh
 * flag and pending name, hides the keyboard, and swaps the edit views back to the action view.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RenameController implements View.OnClickListener, TextView.OnEditorActionListener {
    final CloudConnectionsFragment fragment;
    View actionView;
    EditActionViews editViews;
    View editorView;
    EditText renameText;

    /**
     * The rename field and both buttons are looked up through editViews, so all three ids must
     * exist in that root tree; this one object listens for editor actions and for clicks on both
     * buttons.
     */
    public RenameController(CloudConnectionsFragment fragment, EditActionViews editViews, View actionView, View editorView) {
        this.fragment = fragment;
        this.editViews = editViews;
        this.actionView = actionView;
        this.editorView = editorView;
        this.renameText = (EditText) this.editViews.findView(R.id.rename_text);
        this.renameText.setOnEditorActionListener(this);
        this.editViews.findView(R.id.rename_ok_btn).setOnClickListener(this);
        this.editViews.findView(R.id.rename_cancel_btn).setOnClickListener(this);
    }

    /**
     * The keyboard is hidden using the rename field's window token before the edit views are
     * hidden, and then the action view is shown again.
     */
    final void cancelRename() {
        CloudConnectionsFragment.resetSelectedPosition(this.fragment);
        this.fragment.shouldRefresh = false;
        IAnnotateUtils.hideKeyboard(this.fragment.getActivity(), this.renameText.getWindowToken());
        this.editViews.setVisibility(View.GONE);
        this.actionView.setVisibility(View.VISIBLE);
        this.fragment.shouldRefresh = false;
        this.fragment.pendingCloudName = null;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.rename_ok_btn: {
                CloudConnectionsFragment.commitRename(this.fragment);
                break;
            }
            case R.id.rename_cancel_btn: {
                this.cancelRename();
                break;
            }
        }

        return;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean flag;
        // actionId 6 is EditorInfo.IME_ACTION_DONE; returning true consumes it, while other
        // actions return false and get default handling.
        if (actionId == 6) {
            CloudConnectionsFragment.commitRename(this.fragment);
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }
}
