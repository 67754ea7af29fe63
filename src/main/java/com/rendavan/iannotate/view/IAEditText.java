/*
 * A text field for typed annotations. It reports text changes and back-key releases to optional
 * listeners, switches between transparent, bordered and dashed-border backgrounds, and can measure
 * its own text. Before the input method sees a key, it checks the key's device name and a stored
 * preference. Keys from devices whose names contain none of USB, BT or PPAPI are dispatched
 * directly while that preference is off. Keys from any other device mark the field as using an
 * external keyboard.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;

public class IAEditText extends EditText
{
    private static final String TAG                    = IAEditText.class
                                                               .getSimpleName();

    public static final int     BACK_KEY               = 10001;

    public static final int     INPUT_DEVICE_TYPE_VIRTUAL = 1000;
    public static final int     INPUT_DEVICE_TYPE_EXTERNAL = 1001;
    private boolean                       isInEditMode           = false;

    public IAEditText(Context context)
    {
        super(context);
        // isInEditMode is always false here because its initializer has already run, so a new
        // field starts transparent.
        if (isInEditMode)
        {
            setBackgroundResource(R.drawable.border_typewriter);
        }
        else
        {
            setBackgroundColor(Color.TRANSPARENT);
        }
        setGravity(Gravity.LEFT);
        int flag = getInputType();
        // Adds the no-suggestions flag to the existing input type rather than replacing it.
        flag |= EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        setInputType(flag);
    }

    // Measures the text with the given maximum width and unbounded height.
    public Point getTextDimension(int widthPixel)
    {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthPixel, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // measure() overwrites this view's measured size; the next layout pass recomputes it.
        measure(widthMeasureSpec, heightMeasureSpec);
        Point point = new Point(getMeasuredWidth(), getMeasuredHeight());
        return point;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
            int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        
        if (onTextChangeListener != null)
        {
            onTextChangeListener.onTextChanged( text, start, lengthBefore,
                    lengthAfter);
        }
        
    }

    /**
     * Interface for listening EditText text change listener
     */
    public interface OnTextChangeListener
    {
        public void onTextChanged(CharSequence text, int start,
                int lengthBefore, int lengthAfter);
    }

    OnTextChangeListener onTextChangeListener = null;

    public void setOnTextChangeListener(
            OnTextChangeListener onTextChangeListener)
    {
        this.onTextChangeListener = onTextChangeListener;
    }

    OnKeyListener onKeyListener = null;

    @Override
    public void setOnKeyListener(OnKeyListener l)
    {
        super.setOnKeyListener(l);
        // Keeps its own reference so onKeyPreIme can call the listener directly with the BACK_KEY
        // code.
        onKeyListener = l;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
    	boolean result = false;
        String device = event.getDevice().getName();
        AppLog.e(TAG, "deviceName: " + device);
        int keyBoardtype =event.getDevice().getKeyboardType();
        AppLog.e(TAG, "keyboardType: " + keyBoardtype);
        int usbindex = device.indexOf("USB");
        int bluetoothIndex = device.indexOf("BT");
        int ppapiindex = device.indexOf("PPAPI");
        boolean isBlueToothkeyboardConnected = AppPreferences.getInstance(
                this.getContext()).getBooleanOrDefault(
                "bluetooth keyboard is on",
                false);
        // Only the back-key release is reported, with keyCode replaced by BACK_KEY. result stays
        // false, so normal back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (onKeyListener != null)
                onKeyListener.onKey(this, IAEditText.BACK_KEY, event);
        }
        else if (usbindex == -1 && bluetoothIndex == -1 && ppapiindex == -1 && isBlueToothkeyboardConnected == false)
        {
        	result = super.dispatchKeyEvent(event);
        }else{
        	// Returns false for these keys, so they continue through normal dispatch.
        	setInputDeviceType(IAEditText.INPUT_DEVICE_TYPE_EXTERNAL);
        }
        return result;
    }


    /**
     * Starts as virtual and is changed only by onKeyPreIme, which only ever sets it to external.
     */
    int inputDeviceType = IAEditText.INPUT_DEVICE_TYPE_VIRTUAL;
    private void setInputDeviceType(int type) {
    	if(type != inputDeviceType) {
    		
    	}
    	inputDeviceType = type;
    }
    
    public int getInputDeviceType() {
    	return inputDeviceType;
    }
    
    public void setEditMode(boolean mode)
    {
        isInEditMode = mode;
        if (isInEditMode)
        {
            setBackgroundResource(R.drawable.border_typewriter);
        }
        else
        {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setDraggableMode(boolean mode, int color)
    {
        if(mode)
        {
            setBackgroundResource(R.drawable.border_typewriter_draggable);
            // The cast requires border_typewriter_draggable to be a shape drawable. setStroke then
            // redraws its outline dashed in the given colour, with sizes taken from dimension
            // resources.
            GradientDrawable bgShape = (GradientDrawable) getBackground();
            int lineWidth = getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_width); 
            int dashWidth = getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_dash_width);
            int dashGap = getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_dash_gap);
            
            bgShape.setStroke(lineWidth, color, dashWidth, dashGap);
        }
        else
        {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
