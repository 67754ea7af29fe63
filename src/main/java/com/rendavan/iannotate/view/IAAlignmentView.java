/*
 * A row of three equal-width buttons for left, centre and right alignment that behave like a radio
 * group. A tap clears all three, reports the matching code 0, 1 or 2 to the listener if one is
 * set, and marks that button selected. setAlignment marks a button without reporting anything.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.Utils;

public class IAAlignmentView extends LinearLayout
{
	private static final int LEFT = 0;
	private static final int CENTER = 1;
	private static final int RIGHT = 2;
	
	protected interface OnAlignmentChangedListener {
		public void onAlignmentChanged(int alignment);
	}
	
	public IAAlignmentView(Context context)
    {
	    super(context);
	    // init() reads onclickListener, which is already set because field initializers run before
	    // the rest of the constructor body.
	    init();
    }
	
	Button leftAlign;
	Button centerAlign;
	Button rightAlign;
	
	private void init() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPixels(getContext(), 50));
		setLayoutParams(params);
		
		leftAlign = new Button(getContext());
		centerAlign = new Button(getContext());
		rightAlign = new Button(getContext());
		
		leftAlign.setBackgroundResource(R.drawable.sel_alignment_left);
		rightAlign.setBackgroundResource(R.drawable.sel_alignment_right);
		centerAlign.setBackgroundResource(R.drawable.sel_alignment_center);
		// All three buttons share one params object. With weight 1 each and WRAP_CONTENT width,
		// spare width is split evenly.
		LayoutParams buttonparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonparams.setMargins(5, 0, 5, 0);
		buttonparams.weight = 1.0f;
		leftAlign.setLayoutParams(buttonparams);
		rightAlign.setLayoutParams(buttonparams);
		centerAlign.setLayoutParams(buttonparams);
		
		addView(leftAlign);
		addView(centerAlign);
		addView(rightAlign);
		
		leftAlign.setOnClickListener(onclickListener);
		centerAlign.setOnClickListener(onclickListener);
		rightAlign.setOnClickListener(onclickListener);

	}
	
	OnClickListener onclickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			// Clearing first keeps at most one button selected after any tap.
			reset();
			if(v == leftAlign) {
				if(listener != null)
					listener.onAlignmentChanged(LEFT);
			    leftAlign.setSelected(true);
			} else if(v == rightAlign) {
				if(listener != null)
					listener.onAlignmentChanged(RIGHT);
			    rightAlign.setSelected(true);
			} else if(v == centerAlign) {
				if(listener != null)
					listener.onAlignmentChanged(CENTER);
			    centerAlign.setSelected(true);
			}
			
		}
	};
	
	public void setAlignment(int align) {
		reset();
		// The codes match LEFT, CENTER and RIGHT. Any other value leaves all three unselected, and
		// the listener is not told.
		switch(align) {
		case 0:
			leftAlign.setSelected(true);
			break;
		case 1:
			centerAlign.setSelected(true);
			break;
		case 2:
			rightAlign.setSelected(true);
			break;
		}
	}
	
	private void reset() {
		leftAlign.setSelected(false);
		rightAlign.setSelected(false);
		centerAlign.setSelected(false);
	}
	
	OnAlignmentChangedListener listener;
	
	public void setOnAlignmentChangedListener(
	        OnAlignmentChangedListener listener)
    {
		this.listener = listener;
    }
    
}
