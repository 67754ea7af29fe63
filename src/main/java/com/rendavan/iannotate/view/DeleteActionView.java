/*
 * Delete confirmation action view: init inflates the delete layout and finds the cancel and
 * confirm buttons, and setListener gives both the same click listener, so init must run before
 * setListener.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

public class DeleteActionView extends IAActionView {

	public DeleteActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteActionView(Context context) {
		super(context);
	}

	/**
	 * Null until init runs; setListener dereferences both.
	 */
	TextView cancelButton, confirmButton;

	@Override
	protected void init() {
		super.init();
		mRootView = (ViewGroup) mInflater.inflate(R.layout.delete_action_view,
				null);
		cancelButton = (TextView) mRootView
				.findViewById(R.id.delete_textview_cancel);
		confirmButton = (TextView) mRootView
				.findViewById(R.id.delete_textview_confirm);

	}

	@Override
	protected void setListener() {
		cancelButton.setOnClickListener(onclickListener);
		confirmButton.setOnClickListener(onclickListener);
	}

}
