/*
 * A toolbar row that, when a tool is clicked, saves its current children, swaps them for a
 * sub-tool layout that slides up, and records the clicked tool's id in selectedIndex. resetTools
 * slides the layout out and re-adds the saved children, putting selectedToolView in place of the
 * chosen tool. It then clears selectedIndex back to -1, which means no tool is open. onToolClicked
 * must run before resetTools can restore anything.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class SubToolMenuView extends ToolBar
{
    public SubToolMenuView(Context context, ArrayList arraylist, ToolDivider tooldivider, ToolSelectionListener toolselectionlistener, ToolProvider toolprovider)
    {
        super(context, arraylist, tooldivider, toolselectionlistener, toolprovider);
        savedChildren = new ArrayList();
        // 0 is HORIZONTAL. The layout params that follow are MATCH_PARENT width (-1) and
        // WRAP_CONTENT height (-2), and gravity 17 is CENTER.
        setOrientation(0);
        setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
        setGravity(17);
    }

    private void addTools()
    {
        for(Iterator iterator = savedChildren.iterator(); iterator.hasNext();)
        {
            View view = (View)iterator.next();
            // selectedIndex holds a tool id rather than a position. The saved view whose id
            // matches it is swapped for selectedToolView.
            if(view.getId() == selectedIndex)
                view = selectedToolView;
            addView(view);
        }

    }

    final ViewGroup getSubToolLayout()
    {
        LinearLayout linearlayout = new LinearLayout(getContext());
        linearlayout.setOrientation(0);
        linearlayout.setBackgroundResource(R.color.sub_menu_bg);
        linearlayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
        linearlayout.setGravity(17);
        return linearlayout;
    }

    public final void onToolClicked(ToolView toolview)
    {
        // The children are copied before removeAllViews, because once they are removed there is no
        // other record of them for addTools to restore.
        savedChildren.clear();
        int i = getChildCount();
        for(int j = 0; j < i; j++)
        {
            View view = getChildAt(j);
            savedChildren.add(view);
        }

        removeAllViews();
        addView(subToolLayout);
        // The first two type codes are 0 (ABSOLUTE), so x stays fixed. Y runs from 1.0 of the
        // layout's own height (type 1, RELATIVE_TO_SELF) to 0, so the sub-tools slide up into
        // place over 300 ms.
        TranslateAnimation translateanimation = new TranslateAnimation(0, 0.0F, 0, 0.0F, 1, 1.0F, 2, 0.0F);
        translateanimation.setDuration(300L);
        subToolLayout.startAnimation(translateanimation);
        selectedIndex = toolview.getTool().id;
    }

    public final void resetTools()
    {
        // When selectedIndex is -1, no sub-tool layout is showing, so there is nothing to undo.
        if(selectedIndex != -1)
        {
            // The reverse slide runs from 0 down to 1.0 of the parent's height (type 2,
            // RELATIVE_TO_PARENT).
            TranslateAnimation translateanimation = new TranslateAnimation(0, 0.0F, 0, 0.0F, 1, 0.0F, 2, 1.0F);
            translateanimation.setDuration(300L);
            subToolLayout.startAnimation(translateanimation);
            subToolLayout.removeAllViews();
            removeView(subToolLayout);
            clearSelectedTool();
            addTools();
            selectedToolView = null;
            selectedIndex = -1;
        }
    }

    private ArrayList savedChildren;
}
