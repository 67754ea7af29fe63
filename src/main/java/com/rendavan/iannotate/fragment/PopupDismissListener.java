/*
 * When the popup closes, resets the fragment's more button to its dark icon on a transparent
 * background.
 */
package com.rendavan.iannotate.fragment;

import android.graphics.Color;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.view.DismissListener;

final class PopupDismissListener implements DismissListener {
    private final ConnectionFileBrowserFragment fragment;

    PopupDismissListener(ConnectionFileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.moreImage.setImageResource(R.drawable.ic_more_dark);
        fragment.moreImage.setBackgroundColor(Color.TRANSPARENT);
    }
}
