/*
 * Shared click handler for the three buttons of an AlignmentSelector. It reads the selector's
 * package-private buttons and listener directly, reports 0 for left, 1 for center and 2 for right,
 * and then marks the clicked button as selected.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class AlignmentClickListener implements View.OnClickListener{

	final AlignmentSelector selector;
	
	public AlignmentClickListener(AlignmentSelector selector) {
		this.selector = selector;
	}

	@Override
	public void onClick(View v) {
		// Clearing first leaves only the clicked button selected. A view that matches none of the
		// three buttons ends with all of them cleared and no callback.
		selector.clearSelection();
		if(v == selector.leftButton)
		{
		    if(selector.listener != null)
		        selector.listener.onAlignmentChanged(0);
		    selector.leftButton.setSelected(true);
		} else
		if(v == selector.rightButton)
		{
		    if(selector.listener != null)
		        selector.listener.onAlignmentChanged(2);
		    selector.rightButton.setSelected(true);
		} else
		if(v == selector.centerButton)
		{
		    if(selector.listener != null)
		        selector.listener.onAlignmentChanged(1);
		    selector.centerButton.setSelected(true);
		}
	}

}
