/*
 * Base for action panels. Each constructor lets the subclass build mRootView in init() and then
 * adds it as the only child if it is non-null. Click handling is delegated: the listener is stored
 * and the subclass is asked to wire it.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.iannotate.mupdf.Annotation;

public abstract class IAActionView extends LinearLayout
{
    protected LayoutInflater mInflater;
    protected View           mRootView;
    protected Annotation.Type mAnnotType;
    public IAActionView(Context context)
    {
        super(context);
        init();
        if(mRootView != null) addView(mRootView);
    }

    public IAActionView(Context context, AttributeSet attr)
    {
        super(context, attr);
        init();
        if(mRootView != null) addView(mRootView);
    }
    
    public IAActionView(Context context, Annotation.Type type)
    {
        super(context);
        // mAnnotType is set before init() so an overriding init can read it. init runs inside this
        // constructor, before any subclass field initializers.
        mAnnotType = type;
        init();
        if(mRootView != null) addView(mRootView);
    }
    
    protected void init()
    {
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    
    View.OnClickListener onclickListener = null;
    
    public void setClickListener(View.OnClickListener l)
    {
        onclickListener = l;
        setListener();
    }
    
    protected abstract void setListener();
}
