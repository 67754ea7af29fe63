/*
 * Builds a cyan LinearLayout holding a single yellow EditText that fills the container.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EditTextPanel 
{
	private static final String TAG = EditTextPanel.class.getSimpleName();
	public LinearLayout container;
	private EditText editText;
	private Context context;
	public Rect bounds; 
	public EditTextPanel(Context context)
	{
		LayoutInflater.from(context);
		this.context = context;
		container = new LinearLayout(this.context);
		container.setBackgroundColor(Color.CYAN);
		editText = new EditText(this.context);
		container.addView(editText);
		// Layout params are read after addView because addView gives the child default
		// LinearLayout params. A freshly created view has none.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)editText.getLayoutParams();
		
		editText.setBackgroundColor(Color.YELLOW);
		// The params object is changed in place to MATCH_PARENT for both width and height.
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
	}
}
