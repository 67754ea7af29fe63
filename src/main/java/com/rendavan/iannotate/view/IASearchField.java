/*
 * An edit field that handles keys before the input method sees them. A Back key release is passed
 * to the registered OnKeyListener with key code 10001. Any other key is dispatched straight to the
 * view only when the device name contains none of "USB", "BT" or "PPAPI" and the stored "bluetooth
 * keyboard is on" preference is false.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.rendavan.iannotate.util.AppPreferences;

public class IASearchField extends MontserratEditText {
	
	private static final String TAG = IASearchField.class.getSimpleName();
	
	View.OnKeyListener keyListener = null;
	
	int delayMillis = 1000;//1sec
	
	public IASearchField(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		String deviceName = event.getDevice().getName();
		int bIndex = deviceName.indexOf("USB");
		int blIndex = deviceName.indexOf("BT");
		int pIndex = deviceName.indexOf("PPAPI");
		boolean btKeyboardOn = AppPreferences.getInstance(this.getContext())
				.getBooleanOrDefault("bluetooth keyboard is on", false);
		// The method returns false in every path except the direct dispatch, so the input method
		// still receives Back and keys from matching devices.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK
				&& event.getAction() == android.view.KeyEvent.ACTION_UP) {
			if (keyListener != null) {
				keyListener.onKey(this, 10001,
						event);
			}
		} else if (bIndex == -1 && blIndex == -1 && pIndex == -1 && !btKeyboardOn) {
			return super.dispatchKeyEvent(event);
		}
		return false;
	}
	
	@Override
	public void setOnKeyListener(OnKeyListener l) {
	    super.setOnKeyListener(l);
	    keyListener = l;
	}

}
