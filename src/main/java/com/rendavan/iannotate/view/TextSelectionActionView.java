/*
 * Builds the action bar shown for a text selection from an inflated layout with five buttons:
 * highlight, strikeout, underline, copy and speak. The superclass drives setup: initViews fills
 * the button fields, and bindListeners then wires every one to the shared clickListener.
 * hideMarkupButtons trims the bar to copy and speak for cases where markup isn't offered.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;

import com.rendavan.android.iannotate.R;

/**
 * View to manage Text selection on a page.
 */
public final class TextSelectionActionView extends AnnotationActionView {
    View highlightView;
    View strikeoutView;
    View underlineView;
    View copyView;
    View speakView;

    /**
     * Constructor for Text Selection View
     */
    public TextSelectionActionView(Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // Inflated without a parent, so rootView starts detached and the buttons below are looked
        // up inside it.
        rootView = inflater.inflate(R.layout.text_selection_action_view, null);

        highlightView = rootView.findViewById(R.id.highlight_text);
        strikeoutView = rootView.findViewById(R.id.strikeout_text);
        underlineView = rootView.findViewById(R.id.underline_text);
        copyView = rootView.findViewById(R.id.copy_text);
        speakView = rootView.findViewById(R.id.speak_text);
    }

    @Override
    protected final void bindListeners() {
        // All five buttons share one listener, which has to tell them apart by view; initViews
        // must have run first, because the fields are null until then.
        highlightView.setOnClickListener(clickListener);
        strikeoutView.setOnClickListener(clickListener);
        underlineView.setOnClickListener(clickListener);
        copyView.setOnClickListener(clickListener);
        speakView.setOnClickListener(clickListener);

    }

    /**
     * Hides Annotation markup buttons (Highlight, underline, strike out)
     */
    public final void hideMarkupButtons() {

        // The scroller switches to the smaller callout background to match the shorter row of
        // remaining buttons.
        View scroller = rootView.findViewById(R.id.scroller);
        scroller.setBackgroundResource(R.drawable.callout_box_small);
        highlightView.setVisibility(View.GONE);
        strikeoutView.setVisibility(View.GONE);
        underlineView.setVisibility(View.GONE);

    }
}
