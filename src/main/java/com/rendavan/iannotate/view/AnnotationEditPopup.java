/*
 * Popup of actions for a single annotation. Delete is a two-step flow that swaps the main row for
 * a confirmation row. Tapping the text container dismisses the popup and posts an AnnotationEvent
 * on the shared bus.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.AnnotationEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.mupdf.Annotation;

public class AnnotationEditPopup extends BasePopup 
									implements View.OnClickListener,  PopupWindow.OnDismissListener
{
	private Annotation annotation;
	private TextEditListener listener;
	private static final String TAG = AnnotationEditPopup.class.getSimpleName();
	private String text; 
	private int pageX, pageY;
	LinearLayout confirmLayout;
	LinearLayout mainLayout;

	protected AnnotationEditPopup()
	{
		super(null);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Delete does not remove anything yet; it only shows the confirm row. The annotation
			// is deleted only from the confirm case.
			case R.id.delete_textView:
			{
				mainLayout.setVisibility(View.GONE);
				confirmLayout.setVisibility(View.VISIBLE);
				
			}break;
			
			// The popup is dismissed before the annotation is deleted.
			case R.id.confirm_textView:
			{
				dismiss();
				annotation.delete();
			}break;
			
			case R.id.edit_textView:
			{
				dismiss();
				if (listener != null)
				{
				}
				
			}break;
			// The event carries pageX as startPage and pageY as endPage. It is marked selected and
			// not visible before being posted.
			case R.id.text_container:
			{
				
				
				dismiss();
				AnnotationEvent event = new AnnotationEvent();
				event.label = text;
				event.startPage = pageX;
				event.endPage = pageY;
				event.annotation = this.annotation;
				event.selected = true;
				event.visible = false;
				BusProvider.getBus().post(event);
				
				
			}break;
			
			// Cancel undoes the delete step by restoring the main row and hiding the confirmation
			// row.
			case R.id.cancel_textView:
			{
				mainLayout.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);
				
			}break;
		}
		
	}

	@Override
	public void onDismiss() 
	{
	}
}
