/*
 * Shows the handler's file names as tabs in the pdf_tab layout, with ArrayAdapter filling
 * file_name_text. Each bind forces the tab height, sets padding according to the handler's
 * context, and wires the close icon with its position tag, a touch listener and a close listener.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

final class TabAdapter extends ArrayAdapter<String> {


    final TabListHandler handler;

    public TabAdapter(TabListHandler tabListHandler) {
        // ArrayAdapter uses the passed fileNames list directly, so positions here line up with
        // handler.filePaths only while both lists are kept in step.
        super(tabListHandler.fragment.getActivity(), R.layout.pdf_tab, R.id.file_name_text, tabListHandler.fileNames);
        this.handler = tabListHandler;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View item = super.getView(position, convertView, parent);
        // Applied on every bind, so rows that are reused also take the tab_height value.
        item.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.tab_height);
        TextView fileNameText = (TextView) item.findViewById(R.id.file_name_text);
        ImageView fileCloseIcon = (ImageView) item.findViewById(R.id.close_icon);

        // A null context skips all padding changes, so a reused row keeps whatever padding it had.
        if (handler.context != null) {
            switch (handler.context) {
            case TAB_OVERFLOW:
                fileNameText.setPadding(getContext().getResources()
                        .getDimensionPixelSize(R.dimen.tab_left_padding), 0, 0, 0);
                break;
            case SP_OVERFLOW:
                getContext();
                ImageView overflowImage = (ImageView) item.findViewById(R.id.overflow_image);

                // Only the selected tab shows the overflow image and gets tab_bar_left_padding.
                // Other tabs reset it to zero, so a reused row does not keep the selected look.
                if (handler.selectedPosition == position) {
                    int padding = getContext().getResources().getDimensionPixelSize(R.dimen.tab_bar_left_padding);
                    overflowImage.setVisibility(View.VISIBLE);
                    item.setPadding(padding, 0, 0, 0);
                } else {
                    overflowImage.setVisibility(View.GONE);
                    item.setPadding(0, 0, 0, 0);
                }
                break;
            default:
                break;
            }
        }

        // The tag carries the current position, because a reused icon may have shown another tab.
        fileCloseIcon.setTag(Integer.valueOf(position));
        fileCloseIcon.setOnTouchListener(new OverflowTouchListener(this));
        fileCloseIcon.setOnClickListener(new TabCloseClickListener(this));
        return item;
    }
}
