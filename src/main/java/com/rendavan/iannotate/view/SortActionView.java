package com.rendavan.iannotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;

/**
 * The Class SortActionView to hold view for sort options.
 *
 */
public class SortActionView extends IAActionView  {
  
    /** The sort alphabetical view. */
    LinearLayout sortAlphabetical;
    
    /** The sort file size view. */
    LinearLayout sortFileSize;
    
    /**
     * Instantiates a new sort action view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public SortActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new sort action view.
     *
     * @param context the context
     */
    public SortActionView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.rendavan.iannotate.view.IAActionView#init()
     */
    protected void init() {
        super.init();

        // Inflated without a parent, so the layout root's layout_ attributes are not applied;
        // mRootView is the inherited field the base class uses.
        mRootView = (ViewGroup) mInflater.inflate(
                R.layout.sort_action_view, null);
        
        sortAlphabetical = (LinearLayout) mRootView.findViewById(R.id.sort_alphabetical);
        sortFileSize = (LinearLayout) mRootView.findViewById(R.id.sort_filesize);

    }
    
    /* (non-Javadoc)
     * @see com.rendavan.iannotate.view.IAActionView#setListener()
     */
    @Override
    protected void setListener() {
        // Both rows share the inherited click listener; init() must have found both views before
        // this runs.
        sortAlphabetical.setOnClickListener(onclickListener);
        sortFileSize.setOnClickListener(onclickListener);
    }
}
