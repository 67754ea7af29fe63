/*
 * Wraps a PopupWindow that shares one context, content view, background and focus flag. The
 * constructor installs a touch interceptor that dismisses the window on outside touches. show()
 * copies the stored settings into the window but does not place it on screen, so setContentView
 * and setFocusable must be called before it. show() throws if no content view has been set.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup
{
	
	public    BasePopup(Context context) 
	{
        this.context = context;
        popupWindow = new PopupWindow(context);
        popupWindow.setTouchInterceptor(new PopupTouchListener(this));
        // "window" is the value of Context.WINDOW_SERVICE.
        windowManager = (WindowManager)context.getSystemService("window");
        
    }

    protected final void show()
    {
        if(contentView == null)
            throw new IllegalStateException("setContentView was not called with a view to display.");
        // When no background is given, an empty BitmapDrawable is set, so the window always has
        // some background drawable.
        if(backgroundDrawable == null)
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        else
            popupWindow.setBackgroundDrawable(backgroundDrawable);
        // -2 is WRAP_CONTENT, so the popup is sized to its content in both dimensions.
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        popupWindow.setTouchable(true);
        // The single focusable flag controls both focus and outside-touch handling.
        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(focusable);
        popupWindow.setContentView(contentView);
    }

    protected void onDismiss()
    {
    }

    public final void setOnDismissListener(android.widget.PopupWindow.OnDismissListener ondismisslistener)
    {
        popupWindow.setOnDismissListener(ondismisslistener);
    }

    public final void setFocusable(boolean flag)
    {
        focusable = flag;
    }

    public final void dismiss()
    {
        popupWindow.dismiss();
    }

    public final boolean isShowing()
    {
        return popupWindow.isShowing();
    }

    public final View getContentView()
    {
        return contentView;
    }

    public final void setContentView(View view)
    {
        contentView = view;
        popupWindow.setContentView(view);
    }

    protected Context context;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    protected View contentView;
    protected Drawable backgroundDrawable;
    protected boolean focusable;

    {
        // These initializers run before the constructor body, so a new popup starts focusable with
        // no background drawable.
        backgroundDrawable = null;
        focusable = true;
    }
}
