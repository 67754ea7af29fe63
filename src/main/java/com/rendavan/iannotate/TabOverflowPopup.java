/*
 * Toggles the tab overflow popup, on tablet layouts only; on other layouts a run does nothing. A
 * run while activity.tabPopup exists dismisses it. A run without one inflates the layout, shows a
 * PopupWindow below the more button and fills its tab list with the off-screen tabs.
 * OutsideTouchListener dismisses the popup on outside touches, TabOverflowLayoutListener caps its
 * height, and TabOverflowDismissListener clears the field and restores fragments when it closes.
 */
package com.rendavan.iannotate;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.TabListFragment;
import com.rendavan.iannotate.fragment.TabListHandler;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

/**
 * Runnable used for tab overflow population and UI creation.
 */
final class TabOverflowPopup implements Runnable {
    final PdfActivity activity;

    TabOverflowPopup(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void run() {
        if (activity.getResources().getBoolean(R.bool.isTab)) {
            // An open search has its keyboard hidden before the popup opens or closes.
            if (activity.searchFabButton.isSelected()) {
                DebugLog.logDebug();
                IAnnotateUtils.hideKeyboard(activity, activity.searchEditText.getWindowToken());
            }

            new StringBuilder("tabListFloatingWindow = ").append(activity.tabPopup);
            DebugLog.logDebug();
            // The drawer is locked closed on both the show and the dismiss path.
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (activity.tabPopup != null) {
                activity.tabPopup.dismiss();
            } else {
                activity.moreButton.setSelected(true);
                final View layout = LayoutInflater.from(activity)
                        .inflate(R.layout.multi_tabs_action_view, null);

                ViewGroup.MarginLayoutParams upParams = (ViewGroup.MarginLayoutParams) layout
                        .findViewById(R.id.arrow_up).getLayoutParams();
                // The up arrow's right margin depends on the screen shown: 16 dp while the file
                // browser is active, 60 dp otherwise.
                if (activity.fileBrowserActive) {
                    upParams.rightMargin = IAnnotateUtils.dpToPx(activity, 16);
                } else {
                    upParams.rightMargin = IAnnotateUtils.dpToPx(activity, 60);
                }


                layout.addOnLayoutChangeListener(new TabOverflowLayoutListener(this));

                this.activity.findViewById(R.id.container).getHeight();
                DebugLog.logDebug();

                ViewGroup.LayoutParams params = layout
                        .findViewById(R.id.scroller).getLayoutParams();
                // Worked: on a 1200 px wide screen the scroller is 400 px wide, while the popup
                // window itself wraps its content.
                params.width = IAnnotateUtils.getScreenWidth(activity) / 3;

                activity.tabPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                activity.tabPopup.setTouchable(true);
                activity.tabPopup.setFocusable(true);
                activity.tabPopup.setOutsideTouchable(true);
                // A background drawable is set along with outside-touchable, as PopupWindow needs
                // one for outside touches to dismiss it on older platform versions.
                activity.tabPopup.setBackgroundDrawable(new BitmapDrawable());
                activity.tabPopup.setTouchInterceptor(new OutsideTouchListener(this));
                activity.tabPopup.setOnDismissListener(new TabOverflowDismissListener(this));

                // The same -14 dp offset is applied on both axes, shifting the popup left and up
                // relative to the more button.
                int offset = IAnnotateUtils.dpToPx(activity, -14);
                activity.tabPopup.showAsDropDown(activity.moreButton, offset, offset);

                TabListFragment fragment = (TabListFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.tab_list_fragment);
                // The tab list fragment must already be attached; its handler is switched to the
                // overflow context before it receives data.
                final TabListHandler handler = fragment.handler;
                handler.context = TabListHandler.TabContext.TAB_OVERFLOW;
                ArrayList<Integer> offscreenPositions = activity.tabGroupLayout
                        .getOffScreenTabPositions();

                // Paths and names come from the same off-screen positions, so their entries line
                // up by index.
                handler.setFilePaths(activity.getPathsForIndices(offscreenPositions));
                handler.setFileNames(activity.getNamesForIndices(offscreenPositions), true);
            }
        }
    }
}
