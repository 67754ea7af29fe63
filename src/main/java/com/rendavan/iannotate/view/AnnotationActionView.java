package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.iannotate.mupdf.Annotation;

/**
 * Base annotation action view. Subclasses inflate their views in
 * <code>initViews()</code> and attach the click listener in
 * <code>bindListeners()</code>.
 */
public abstract class AnnotationActionView extends LinearLayout {

    protected LayoutInflater inflater;
    View.OnClickListener clickListener = null;
    protected Annotation.Type type;
    protected View rootView;

    /**
     * initViews runs inside the constructor, before subclass field initialisers and constructor
     * bodies. Overrides must call super to get the inflater.
     */
    public AnnotationActionView(Context context) {
        super(context);

        initViews();

        // rootView is added only if initViews set it.
        if(rootView!=null)
            addView(rootView);

    }

    public AnnotationActionView(Context context, Annotation.Type type) {
        super(context);
        this.type = type;

        initViews();

        // call addView
        if(rootView!=null)
            addView(rootView);

    }
    
    /**
     * Override! if need be.
     */
    protected void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Attach listeners effectively.
     */
    protected abstract void bindListeners();
    
    /**
     * Set the click listener and bind it to the views.
     * @param l the click listener
     */
    public void setClickListener(View.OnClickListener l) {
        // Listeners are bound only here, so until this is called clickListener is null.
        this.clickListener = l;
        bindListeners();
    }
    
}
