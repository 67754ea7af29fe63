/*
 * Restyles every tab in the layout. On tab-sized screens (the isTab resource), it picks a
 * background based on read mode and the day or night reflow mode. It applies the shared text color
 * states to every tab, and left padding only to tabs other than the selected one.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.MuPDFReflowView.ReflowViewMode;

final class SelectTabRunnable
    implements Runnable
{

    final PdfTabGroupLayout layout;

    SelectTabRunnable(PdfTabGroupLayout pdftabgrouplayout)
    {
        layout = pdftabgrouplayout;
        
    }

    public final void run()
    {
        int i = layout.getTabCount();
        boolean flag = layout.getResources().getBoolean(R.bool.isTab);
        for(int j = 0; j < i; j++)
        {
            View view = layout.getTabAt(j);
            if(flag)
                view.setBackgroundResource(layout.readMode ? ReflowViewMode.DAY != layout.reflowMode ? R.drawable.sel_tab_night_mode : R.drawable.sel_tab_day_mode : R.drawable.sel_pdf_tab_background);
            TextView textView = (TextView)view.findViewById(R.id.file_name_text);
            
            textView.setTextColor(layout.getTextColorStates());
            // The selected tab's padding is left as it is.
            if(view != layout.selectedTab)
            {
                view.setPadding(layout.getResources().getDimensionPixelSize(R.dimen.tab_left_padding), 0, 0, 0);
            }
        }
    }
}
