/*
 * Horizontal row of three equal-width buttons that works as a single-choice alignment picker, with
 * 0 for left, 1 for center and 2 for right. All three buttons share one AlignmentClickListener,
 * which reads this class's package-private button and listener fields and notifies the listener.
 * setAlignment changes the shown choice without notifying anyone, so it suits restoring a stored
 * value.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

public final class AlignmentSelector extends LinearLayout
{
	/**
	 * This runs as a field initializer, after super(context) but before the constructor body
	 * creates the buttons. The handler only keeps this reference until clicks arrive.
	 */
	View.OnClickListener clickHandler = new AlignmentClickListener(this);
	
	/**
	 * This may stay null. The click handler checks it before every callback.
	 */
	OnAlignmentChangedListener listener;
	Button leftButton;
	Button centerButton;
	Button rightButton;
	
	final void clearSelection()
	{
		leftButton.setSelected(false);
		rightButton.setSelected(false);
		centerButton.setSelected(false);
	}

	/**
	 * A value other than 0, 1 or 2 leaves all three buttons unselected.
	 */
	public final void setAlignment(int i)
	{
		clearSelection();
		switch(i)
		{
		default:
			break;
			
		case 0:
			leftButton.setSelected(true);
			break;
			
		case 2:
			rightButton.setSelected(true);
			break;
			
		case 1:
			centerButton.setSelected(true);
			break;
		}
	}

	public AlignmentSelector(Context context)
	{
		super(context);
		// Orientation 0 is horizontal. The row fills the parent's width (-1) and is 50 dp tall.
		setOrientation(0);
		setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, IAnnotateUtils.dpToPx(getContext(), 50)));
		leftButton = new Button(getContext());
		centerButton = new Button(getContext());
		rightButton = new Button(getContext());
		leftButton.setBackgroundResource(R.drawable.sel_alignment_left);
		rightButton.setBackgroundResource(R.drawable.sel_alignment_right);
		centerButton.setBackgroundResource(R.drawable.sel_alignment_center);
		// One params object is shared by all three buttons. Width is wrap_content (-2), but each
		// button has weight 1, so the leftover width is split evenly. The side margins are 5
		// pixels.
		android.widget.LinearLayout.LayoutParams generallayoutparams = new android.widget.LinearLayout.LayoutParams(-2, -1);
		generallayoutparams.setMargins(5, 0, 5, 0);
		generallayoutparams.weight = 1.0F;
		leftButton.setLayoutParams(generallayoutparams);
		rightButton.setLayoutParams(generallayoutparams);
		centerButton.setLayoutParams(generallayoutparams);
		addView(leftButton);
		addView(centerButton);
		addView(rightButton);
		leftButton.setOnClickListener(clickHandler);
		centerButton.setOnClickListener(clickHandler);
		rightButton.setOnClickListener(clickHandler);
	}

	public final void setOnAlignmentChangedListener(OnAlignmentChangedListener alignmentchangedlistener)
	{
		listener = alignmentchangedlistener;
	}
}
