/*
 * Text field for typewriter annotations. It tracks whether typing comes from an external keyboard,
 * and it forwards text changes and back-key releases to registered listeners. onKeyPreIme checks
 * each key event's device name and a stored preference. A match switches inputDeviceType from 1000
 * to 1001, which getInputDeviceType reports. setEditMode swaps the background between a border
 * drawable and transparency.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;

public class TypewriterEditText extends EditText {

	OnKeyListener keyListener = null;
	/**
	 * The field starts at 1000 and only ever changes to 1001, never back.
	 */
	int inputDeviceType = 1000;
	private static final String TAG = TypewriterEditText.class.getSimpleName();

	private boolean editMode = false;

	public TypewriterEditText(Context context) {
		super(context);
		// editMode is always false here, so every new field starts with a transparent background.
		if (editMode) {
			setBackgroundResource(R.drawable.border_typewriter);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
		setGravity(Gravity.LEFT);
		// This adds the no-suggestions flag to the existing input type rather than replacing it.
		setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}
	
	public Point measureForWidth(int width) {
        getContext().getResources().getDisplayMetrics();
        
        // Width is an upper bound and height is unbounded, so the returned height is what the text
        // needs when wrapped to that width.
        this.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return new Point(getMeasuredWidth(), getMeasuredHeight());
        
    }


	public int getInputDeviceType() {
		return inputDeviceType;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		int i = 0, j = 0, k = 0;
		boolean btkeyboard = false;
		InputDevice device = event.getDevice();
		String InputDeviceName = device != null ? device.getName() : "";
		DebugLog.info();
		int y = device != null ? device.getKeyboardType() : InputDevice.KEYBOARD_TYPE_NONE;
		DebugLog.info();

		// indexOf gives -1 when the text is absent. Only a device name without USB, BT or PPAPI,
		// with the preference off, counts as the built-in keyboard.
		i = InputDeviceName.indexOf("USB");
		j = InputDeviceName.indexOf("BT");
		k = InputDeviceName.indexOf("PPAPI");

		// The preference is read again on every key event and defaults to false.
		btkeyboard = AppPreferences.getInstance(getContext())
				.getBooleanOrDefault("bluetooth keyboard is on", false);

		// If back button is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (keyListener != null) {
				// The back-key release reaches keyListener with 10001 in place of the real key
				// code. The method still returns false afterwards.
				keyListener.onKey(this, 10001, event);
			}

		} else if (i == -1 && j == -1 && k == -1 && !btkeyboard) {
			// For built-in keyboard events, the result of dispatchKeyEvent decides whether the
			// event counts as consumed before the input method sees it.
			return super.dispatchKeyEvent(event);
		} else {
			// any other means of keyboarding marks the device as an
			// external input device
			setInputDeviceType(1001);
		}

		// External-keyboard events and the back-key release fall through to false and go on
		// through normal dispatch.
		return false;
	}
	
	private void setInputDeviceType(int type) {
		this.inputDeviceType = type;
	}

	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		super.setOnKeyListener(listener);
		// The listener is also kept here so that onKeyPreIme can call it directly.
		this.keyListener = listener;
	}
	
	@Override
	protected void onTextChanged(CharSequence s, int start, int before,
			int count) {
		super.onTextChanged(s, start, before, count);
		
		// The listener receives only the full text, not the start and count values.
		if (textChangeListener != null) {
            textChangeListener.onTextChanged(s);
        }
	}
	
	OnTextChangeListener textChangeListener = null;
    public void setOnTextChangeListener(OnTextChangeListener l) {
        textChangeListener = l;
    }
	
	 /**
	  * The background follows the flag immediately, just as in the constructor.
	  */
	 public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (this.editMode) {
            setBackgroundResource(R.drawable.border_typewriter);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
