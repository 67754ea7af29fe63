/*
 * A horizontal row of maxCount line-thickness swatches from which one is chosen. Swatches are
 * 0-based with the index as tag, and each is given i + 1 and maxCount to draw its line. A tap
 * moves the selection and reports a width looked up in an integer array resource, which is chosen
 * by the current menu ID. setSelectedThickness maps a width back to a swatch without reporting.
 * Each swatch sits alone in a wrapper layout, and the selection helpers depend on that shape.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;

public class IAThicknessEditor extends LinearLayout
{
    private static final int          THICKNESS_FACTOR       = 6;

    private int                       maxCount;
    private int                       color;

    public IAThicknessEditor(Context context, int maxCount, int color)
    {
        super(context);
        this.maxCount = maxCount;
        this.color = color;
        // selectedIndex is still 0 when init() runs, so the first swatch starts selected.
        // onClickListener is already set because field initializers run before the constructor
        // body.
        init();
    }

    private void init()
    {

        for (int i = 0; i < maxCount; i++)
        {
            LinearLayout thicknessItemLayout = new LinearLayout(getContext());
            // Adding the wrapper first gives it default LinearLayout params, so the cast and
            // weight assignment work. Equal weights give equal widths.
            addView(thicknessItemLayout);
            LinearLayout.LayoutParams params = (LayoutParams)thicknessItemLayout
                    .getLayoutParams();
            params.weight = 1f;

            LineThicknessView thickNessView = new LineThicknessView(
                    getContext(), color, i + 1, maxCount);
            thickNessView.setCircleColor(color);
            thickNessView.setTag(Integer.valueOf(i));
            if (i == selectedIndex)
            {
                thickNessView.setSelected(true);
            }
            thickNessView.setOnClickListener(onClickListener);
            thicknessItemLayout.addView(thickNessView);
        }
    }

    private int                        selectedIndex;
    /**
     * Picks which width table is used. It stays 0, which selects the general table, until
     * setMenuId or setSelectedThickness sets it.
     */
    private int menuID;
    private OnThicknessChangedListener onThicknessChangedListener = null;

    private View.OnClickListener       onClickListener             = new View.OnClickListener()
                                                                   {
                                                                       @Override
                                                                       public void onClick(
                                                                               View v)
                                                                       {
                                                                           clearSelection(IAThicknessEditor.this);
                                                                           ((LineThicknessView)v)
                                                                                   .setSelected(true);
                                                                           selectedIndex = (Integer)v
                                                                                   .getTag();
                                                                          
                                                                       
                                                                           if (onThicknessChangedListener != null)
                                                                           {
                                                                               
                                                                               int arrayResID = R.array.annotation_widths;

                                                                               // ink menus use their own width table
                                                                               if(menuID == 101 || menuID == 111) {
                                                                                   arrayResID = R.array.ink_annotation_widths;
                                                                               }

                                                                               // The array is read on each tap. It must have at
                                                                               // least maxCount entries, or the index lookup
                                                                               // throws.
                                                                               int[] annotation_widths = getContext()
                                                                                       .getResources()
                                                                                       .getIntArray(arrayResID);

                                                                               // Reports the table entry, not the swatch index:
                                                                               // tapping the third swatch reports
                                                                               // annotation_widths[2].
                                                                               onThicknessChangedListener
                                                                                       .onThicknessChanged(annotation_widths[selectedIndex]);

                                                                           }

                                                                       }
                                                                   };

    public void setColor(int color)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            ((LineThicknessView)((LinearLayout)getChildAt(i)).getChildAt(0))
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
            LineThicknessView alphaView = (LineThicknessView)linearLayout
                    .getChildAt(0);
            // Unlike IAAlphaEditor, indexes here are 0-based, so child i matches selectedIndex i.
            if (selectedIndex == i)
            {
                alphaView.setSelected(true);
            }
            else
            {
                alphaView.setSelected(false);
            }
        }
    }

    private void clearSelection(ViewGroup viewGroup)
    {
        // Assumes each child is a wrapper whose first child is a LineThicknessView.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout subLinearLayout = ((LinearLayout)viewGroup
                    .getChildAt(i));
            LineThicknessView alphaView = (LineThicknessView)subLinearLayout
                    .getChildAt(0);
            alphaView.setSelected(false);
        }
    }

    protected interface OnThicknessChangedListener
    {
        public void onThicknessChanged(int thickness);
    }

    public void setOnThicknessChangedListener(
            OnThicknessChangedListener onThicknessChangedListener)
    {
        this.onThicknessChangedListener = onThicknessChangedListener;
    }
    
    public void setSelectedThickness(int thickness, int menuID)
    {
    	// Storing the menu ID here also changes which table later taps read.
    	this.menuID =menuID;
    	int arrayResID = R.array.annotation_widths;
        if(this.menuID == 101 || this.menuID == 111) {
            arrayResID = R.array.ink_annotation_widths;
    	}
    	int _selectedIndex = 0;
        int[] annotation_widths = getContext()
                .getResources().getIntArray(arrayResID);
        // Stops at the first entry at least as large as thickness. For a table such as {2, 4, 8},
        // thickness 3 or 4 gives index 1, and 9 gives 3.
        for(int widthFactor : annotation_widths) {
        	if(widthFactor >= thickness) {
        		break;
        	}
        	_selectedIndex++;
        	
        }
        // An index past the last swatch, as when thickness exceeds every entry, leaves every
        // swatch unselected.
        this.selectedIndex = _selectedIndex ;
        setSelection(this);
    }
      public void setMenuId(int menuId)
    {
        this.menuID = menuId;
    }
}
