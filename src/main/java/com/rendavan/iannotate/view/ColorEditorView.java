/*
 * Action view that inflates the color-edit layout and routes its done button to the inherited
 * click listener. On a configuration change it dismisses the attached color window and posts an
 * EditingDoneEvent on the shared bus.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EditingDoneEvent;

public class ColorEditorView extends IAActionView {

	FloatingWindow colorWindow;
	TextView cancelButton, doneButton;
	LinearLayout doneLayout;

	public ColorEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorEditorView(Context context) {
		super(context);
	}

	public void setColorWindow(FloatingWindow colorWindow) {
		this.colorWindow = colorWindow;

	}

	@Override
	protected void init() {
		super.init();
		// doneButton and doneLayout are looked up here, so setListener and setDoneVisibility rely
		// on init having run.
		mRootView = (ViewGroup) mInflater.inflate(
				R.layout.edit_color_picker, null);
		doneButton = (TextView) mRootView.findViewById(R.id.done_textView);
		doneLayout = (LinearLayout) mRootView.findViewById(R.id.done_layout);

	}

	@Override
	protected void setListener() {
		doneButton.setOnClickListener(onclickListener);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Without a window set through setColorWindow, a configuration change posts no event.
		if (colorWindow != null) {
			colorWindow.dismiss();
			EditingDoneEvent editingdoneEvent = new EditingDoneEvent();
			BusProvider.getBus().post(editingdoneEvent);
		}
	}

	public void setDoneVisibility(int visibility) {
		doneLayout.setVisibility(visibility);
	}

}
