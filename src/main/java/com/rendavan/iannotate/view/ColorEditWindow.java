/*
 * Color-editing action view built from the edit_color_picker layout, whose done text uses the
 * inherited clickListener. When the configuration changes, any attached ColorEditPopup is closed
 * and an EnabledEvent is posted on the shared bus.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EnabledEvent;

public final class ColorEditWindow extends AnnotationActionView {

    TextView doneText;
    LinearLayout doneLayout;

    ColorEditPopup colorWindow;

    public ColorEditWindow(Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        rootView = (ViewGroup) inflater.inflate(
                R.layout.edit_color_picker, null);
        doneText = (TextView) rootView.findViewById(R.id.done_textView);
        doneLayout = (LinearLayout) rootView.findViewById(R.id.done_layout);
    }

    @Override
    protected final void bindListeners() {
        // Relies on doneText, which is assigned in initViews, so this must run after initViews.
        doneText.setOnClickListener(clickListener);
    }

    @Override
    protected final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With no popup attached, nothing is closed and no event is posted.
        if (colorWindow != null) {
            colorWindow.close();
            EnabledEvent event = new EnabledEvent();
            BusProvider.getBus().post(event);
        }
    }

    public final void setColorWindow(final ColorEditPopup colorWindow) {
        this.colorWindow = colorWindow;
    }

    public final void setDoneVisibility(final int visibility) {
        // doneLayout is only set by initViews, so this must not be called before it.
        doneLayout.setVisibility(visibility);
    }
}
