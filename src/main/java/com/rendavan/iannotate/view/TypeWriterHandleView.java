/*
 * Handle view that uses the extend_handle background for handle types 1 and 2, leaves the
 * background unset for any other value, and stores the context and type in inherited fields.
 */
package com.rendavan.iannotate.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.HandleView;

public class TypeWriterHandleView extends HandleView {

	@SuppressLint("NewApi")
	public TypeWriterHandleView(Context context, int difHandle) {
		super(context);
		mContext = context;
		if(difHandle == 1){
			setBackgroundResource(R.drawable.extend_handle);
		}else if(difHandle == 2){
			setBackgroundResource(R.drawable.extend_handle);
		}
		type = difHandle;
	}

}
