/*
 * EditText that loads a Source Sans Pro font from assets, chosen by styled attribute index 0:
 * value 2 picks the bold file and anything else, including the default 1, the regular file. Font
 * loading is skipped in the layout editor, and the one-argument constructor applies no font. A
 * back-key release seen before the input method handles it is reported to an optional
 * LayoutListener, and the event is then passed on unchanged.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SourceSansProEditText extends EditText {

	LayoutListener backKeyListener;

	private Typeface typeface;

	public SourceSansProEditText(Context context) {
		super(context);
	}

	public SourceSansProEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {
			
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
					com.rendavan.resources.StyleAttrs.SourceSansProTextView, 0, 0);
			String fontFileName;
			try {
				int fontStyle = a.getInt(0, 1);
				
				switch (fontStyle) {
				case 2:
					fontFileName = "font/source-sans-pro.bold.ttf";
					break;
				default:
					fontFileName = "font/source-sans-pro.regular.ttf";
					break;
				}
			} finally {
				// Recycled in finally so the TypedArray is released even if reading the style
				// throws.
				a.recycle();
			}
		
			// use the specified font from assets
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
				setTypeface(typeface);
			}
		}
		
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	
	    // Only the release of the back key triggers the listener, so one press calls updateLayout
	    // once.
	    if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP) ) {      
	        if(backKeyListener!=null)
	        	backKeyListener.updateLayout();
	    }
									
	    return super.onKeyPreIme(keyCode, event);
	}

	public void setBackKeyListener(LayoutListener backKeyListener) {
		this.backKeyListener = backKeyListener;
		
	}
	
}
