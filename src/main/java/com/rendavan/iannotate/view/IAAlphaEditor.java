/*
 * A horizontal row of maxCount swatches, each showing the colour at increasing opacity, from which
 * one is chosen. Swatch i is 1-based and stored as its tag. Its alpha is 255 / maxCount * i in
 * integer arithmetic, so with maxCount 4 the alphas are 63, 126, 189 and 252. A tap moves the
 * selection and reports that alpha; setSelectedAlpha maps an alpha back to a swatch without
 * reporting. Each swatch sits alone inside its own wrapper layout, and the selection helpers
 * depend on that two-level shape.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class IAAlphaEditor extends LinearLayout
{
    private int                       maxCount;
    private int                       color;

    public IAAlphaEditor(Context context, int maxCount, int color)
    {
        super(context);
        this.maxCount = maxCount;
        this.color = color;
        // Starts on the last, most opaque swatch. This must be set before init() compares each
        // index against it.
        selectedIndex = (int)maxCount;
        init();
    }

    private void init()
    {

        for (int i = 1; i <= maxCount; i++)
        {
            LinearLayout alphaItemLayout = new LinearLayout(getContext());
            // Adding the wrapper first makes the parent attach default LinearLayout params, so
            // getLayoutParams is not null and the cast holds.
            addView(alphaItemLayout);
            LinearLayout.LayoutParams params = (LayoutParams)alphaItemLayout
                    .getLayoutParams();
            params.weight = 2f;

            AlphaPaletteView alphaView = new AlphaPaletteView(getContext(), color,
                    255 / maxCount * i);
            alphaItemLayout.addView(alphaView);
            alphaView.setOnClickListener(onClickListener);
            alphaView.setTag(Integer.valueOf(i));
            if (i == selectedIndex)
            {
                alphaView.setSelected(true);
            }
        }
    }

    private int                       selectedIndex;
    protected interface OnAlphaChangedListener
    {
        public void onAlphaChanged(int alpha);
    }

    private void clearSelection(ViewGroup viewGroup)
    {
        // Assumes every child is a wrapper whose first child is an AlphaPaletteView; any other
        // child fails the casts.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout subLinearLayout = ((LinearLayout)viewGroup
                    .getChildAt(i));
            AlphaPaletteView alphaView = (AlphaPaletteView)subLinearLayout
                    .getChildAt(0);
            alphaView.setSelected(false);
        }
    }

    private OnAlphaChangedListener onAlphaChangedListener = null;

    private View.OnClickListener   onClickListener        = new View.OnClickListener()
                                                          {
                                                              @Override
                                                              public void onClick(
                                                                      View v)
                                                              {
                                                                  clearSelection(IAAlphaEditor.this);
                                                                  ((AlphaPaletteView)v).setSelected(true);
                                                                  selectedIndex = (Integer)v
                                                                          .getTag();
                                                                  if (onAlphaChangedListener != null)
                                                                  {
                                                                      // Recomputes the alpha from the 1-based tag with the
                                                                      // same formula used to build the swatch.
                                                                      int alpha = 255/maxCount * selectedIndex;
                                                                      onAlphaChangedListener
                                                                              .onAlphaChanged(alpha);
                                                                  }
                                                              }
                                                          };

    public void setOnAlphaChangedListener(
            OnAlphaChangedListener onAlphaChangedListener)
    {
        this.onAlphaChangedListener = onAlphaChangedListener;
    }

    public void setColor(int color)
    {
        // Recolours existing swatches only. The color field keeps its constructor value, and only
        // init() reads it.
        for (int i = 0; i < getChildCount(); i++)
        {
            ((AlphaPaletteView)((LinearLayout)getChildAt(i)).getChildAt(0))
                    .setCircleColor(color);
        }
    }

    private void setSelection(ViewGroup viewGroup)
    {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout linearLayout = (LinearLayout)viewGroup
                    .getChildAt(i);
            AlphaPaletteView alphaView = (AlphaPaletteView)linearLayout
                    .getChildAt(0);
            alphaView.setSelected(false);
            // Indexes are 1-based, so child position i matches selectedIndex i + 1, and
            // selectedIndex 0 selects nothing.
            if(selectedIndex == (i +1)) {
            	alphaView.setSelected(true);
            } else {
                alphaView.setSelected(false);
            }
        }
    
    }
    
    public void setSelectedAlpha(int alpha)
    {
    	// Picks the highest swatch whose alpha does not exceed it: with maxCount 4, alpha 255 gives 4. Alphas below 255 / maxCount give 0,
    	// which matches no swatch, so nothing is selected.
    	int selectedAlphaIndex = 0;
    	for (int i = 1; i <= maxCount; i++)
    	{
    	    if (255 / maxCount * i <= alpha)
    	    {
    	        selectedAlphaIndex = i;
    	    }
    	}
    	selectedIndex = selectedAlphaIndex;
    	setSelection(this);
    	
    }

}
