package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.MenuAnimations;

import java.util.ArrayList;

/**
 * LinearLayout based {@link ToolBar} extension.
 */
public final class ToolPanelLayout extends ToolBar {


    /**
     * Construct a {@link ToolPanelLayout} instance.
     *
     * @param context   context in which the menu layout will be created
     * @param tools     tools being added to this menu layout
     * @param style     the {@link ToolDivider} passed to the tool bar
     * @param listener  the {@link ToolSelectionListener} passed to the tool bar
     * @param toolFactory  the {@link ToolProvider} passed to the tool bar
     */
    public ToolPanelLayout(Context context,
            ArrayList tools,
            ToolDivider style,
            ToolSelectionListener listener,
            ToolProvider toolFactory) {

        super(context, tools, style, listener, toolFactory);
        // Vertical orientation keeps the tools in one column, so the sub tool layout can replace a
        // tapped tool in the same slot.
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public final void onToolClicked(ToolView item) {
        // The index is read before removal so the sub tool layout takes the tapped tool's slot and
        // the other tools keep their order.
        final int index = indexOfChild(item);
        removeView(item);

        addView(subToolLayout, index);
        final Animation fadeIn = MenuAnimations.fadeIn(subToolLayout);
        fadeIn.setDuration(300);
        subToolLayout.startAnimation(fadeIn);

        // This holds the tool's toolId, not its child index; resetTools treats -1 as nothing
        // selected.
        selectedIndex = item.getTool().id;
    }


    @Override
    final ViewGroup getSubToolLayout() {
        final LinearLayout subToolLayout = new LinearLayout(getContext());
        subToolLayout.setOrientation(LinearLayout.VERTICAL);
        subToolLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subToolLayout.setBackgroundResource(R.color.sub_menu_bg);
        subToolLayout.setGravity(Gravity.CENTER);
        return subToolLayout;
    }


    @Override
    public final void resetTools() {

        // -1 means no tool is selected, so there is nothing to restore.
        if (selectedIndex == -1) {
            return;
        }

        // Read before removal so the selected tool view goes back into the slot the sub tool
        // layout held.
        final int selectedPosition = indexOfChild(subToolLayout);
        final Animation fadeOut = MenuAnimations.fadeOut(subToolLayout);
        fadeOut.setDuration(300);
        subToolLayout.startAnimation(fadeOut);
        subToolLayout.removeAllViews();
        removeView(subToolLayout);

        clearSelectedTool();

        addView(selectedToolView, selectedPosition);
        selectedToolView = null;
        // With both fields cleared, a second reset returns early at the -1 check.
        selectedIndex = -1;
    }

}
