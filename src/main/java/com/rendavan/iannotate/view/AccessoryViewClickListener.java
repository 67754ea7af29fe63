/*
 * Toggles the typewriter style editor from an accessory button, working entirely on state held by
 * the owning controller. When style mode is off, it asks the controller to show the style
 * keyboard. When style mode is on, it leaves style mode, hides the editor, resets the button
 * label, brings back the soft keyboard and reopens the accessory popup above it.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class AccessoryViewClickListener
    implements android.view.View.OnClickListener
{
	
	
	
	 final TypeWriterAccessoryController owner;

	AccessoryViewClickListener(TypeWriterAccessoryController typewriteraccessorycontroller)
    {
		owner = typewriteraccessorycontroller;
       
    }

    public final void onClick(View view)
    {
         owner.context.getResources().getDimension(R.dimen.accesoryview_height);
       
        if(!owner.typeWriterView.styleMode)
        {
        	owner.showStyleKeyboard(view);
        }
        else
        {
            owner.typeWriterView.setViewDraggable(false);
            owner.typeWriterView.setInStyleMode(false);
            owner.styleEditorView.setVisibility(View.GONE);
            // Only a TextView button gets its label reset; other view types are left unchanged.
            if(view instanceof TextView)
            {
                ((TextView)view).setText(R.string.formatting);
            }
            Context context=owner.typeWriterView.getContext();
            owner.typeWriterView.getWindowToken();
            
            
			IAnnotateUtils.showKeyboard(context);
            // 83 is the gravity argument, equal to Gravity.BOTTOM | Gravity.LEFT. The y offset of
            // keyboardHeight lifts the popup so it sits just above the keyboard.
            owner.accessoryPopup.showAtLocation(owner.rootLayout, 83, 0, owner.keyboardHeight);
           
        }
    }
}
