package com.rendavan.iannotate;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * The RenameListener is responsible for handling user actions dealing with the rename UI, namely the rename fields
 * and related buttons and keyboard.
 *
 */
final class RenameListener implements View.OnClickListener, TextView.OnEditorActionListener {
    
	final DocumentActionModalActivity activity;
	
	ActionModalViews views;
    
    View mainView;
    
    EditText renameText;
    
    /**
     * Constructs a RenameListener listening for text entry, and button clicks.
     * @param views The edit and action views of the rename UI.
     * @param mainView The view shown again when the rename UI is hidden.
     */
    public RenameListener(DocumentActionModalActivity activity, ActionModalViews views, View mainView) {
    	this.activity = activity;
        this.views = views;
        this.mainView = mainView;
        // All rename views are found under the shared root, so these ids must exist in that
        // hierarchy.
        this.renameText = (EditText) views.findViewById(R.id.rename_text);
        // This listener handles both the keyboard's done key and the OK and cancel buttons.
        this.renameText.setOnEditorActionListener(this);
        views.findViewById(R.id.rename_ok_btn).setOnClickListener(this);
        views.findViewById(R.id.rename_cancel_btn).setOnClickListener(this);
    }

    /**
     * Hides the keyboard and the rename views and shows the main view again.
     */
    final void hideRenameView() {
    	// Closes the keyboard via the rename field's window token, then swaps the rename UI for
    	// the main view.
    	IAnnotateUtils.hideKeyboard(activity, this.renameText.getWindowToken());
    	this.views.setViewsVisibility(View.GONE);
    	this.mainView.setVisibility(View.VISIBLE);
    }
    
    /**
     * This function returns whether the rename field is currently visible or not.
     * @return Whether the rename field is currently visible or not.
     */
    final boolean isEditVisible() {
    	// Only editView is checked; setViewsVisibility always changes actionView with it.
    	return this.views.editView.getVisibility() == View.VISIBLE; 
    }
    
    /**
     * Confirms the rename when the keyboard's 'done' key is pressed.
     */
    @Override
	public final boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
        // Returns true only for the done action, consuming it; other actions get default handling.
        if (actionID == EditorInfo.IME_ACTION_DONE) {
        	DocumentActionModalActivity.applyRename(this.activity, false);
            return true;
        }
        return false;
    }

    @Override
	public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.rename_ok_btn:
            	// The OK button and the done key pass false to applyRename, whereas the modal's
            	// done button passes true.
            	DocumentActionModalActivity.applyRename(this.activity, false);
                break;
            case R.id.rename_cancel_btn:
                // Cancel only hides the rename UI; applyRename is not called.
                hideRenameView();
                break;
            default:
                break;
        }
    }
}
