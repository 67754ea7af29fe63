/*
 * Action panel shown for an existing annotation: an author line, edit and delete actions with an
 * inline delete confirmation, and a control that adds or shows comments. The base constructor
 * calls initViews, which inflates the layout and looks up each child, and then adds the root view.
 * bindAnnotation fills in the author and comment state. setClickListener in the base class routes
 * every tap through bindListeners to one shared listener. showEditMenu and showDeleteConfirm swap
 * between the edit row and the confirmation row.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.IAnnotateUtils;

public final class EditActionView extends AnnotationActionView {

	LinearLayout addCommentLayout;
	LinearLayout showCommentLayout;
	TextView showCommentsView;
	TextView cancelButton;
	TextView confirmButton;
	LinearLayout deleteAlertLayout;
	TextView deleteButton;
	TextView editButton;
	LinearLayout editLayout;
	TextView authorView;
	View actionView;
	View textContainer;

    /**
     * The base constructor stores type before it calls initViews, so the TEXT check in initViews
     * already sees it.
     */
    public EditActionView(Context context, Annotation.Type type)
    {
        super(context, type);
    }

    public final void bindAnnotation(int i, String s, boolean flag)
    {
        // When flag is false, the action area is hidden (8 is GONE) and its four buttons lose
        // their listeners. A later setClickListener call would bind them again.
        if(!flag)
        {
            actionView.setVisibility(8);
            editButton.setOnClickListener(null);
            deleteButton.setOnClickListener(null);
            confirmButton.setOnClickListener(null);
            cancelButton.setOnClickListener(null);
        }
        String s1 = IAnnotateUtils.getCurrentUser(getContext()).getEmail();
        String s2;
        // The author appears as the "me" string when s equals the current user's email, and
        // otherwise as the prefix from getEmailPrefix. s must not be null, since equals is called
        // on it.
        if(s.equals(s1))
            s2 = getContext().getString(R.string.me);
        else
            s2 = IAnnotateUtils.getEmailPrefix(s);
        authorView.setText(s2);
        // With i comments the label reads "show", then " i ", then the singular or plural word.
        // For example, 3 gives "show 3 comments". A count of zero or below shows the add-comment
        // control instead (0 is VISIBLE, 8 is GONE).
        if(i > 0)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(getResources().getString(R.string.show));
            stringbuilder.append((new StringBuilder(" ")).append(i).append(" ").toString());
            if(i == 1)
                stringbuilder.append(getResources().getString(R.string.comment));
            else
                stringbuilder.append(getResources().getString(R.string.comments));
            showCommentsView.setText(stringbuilder);
            addCommentLayout.setVisibility(8);
            showCommentLayout.setVisibility(0);
        } else
        {
            addCommentLayout.setVisibility(0);
            showCommentLayout.setVisibility(8);
        }
    }

    /**
     * All seven controls share one listener, which has to tell them apart by the view it receives.
     */
    @Override
    protected final void bindListeners()
    {
        // Each of the seven views gets the same listener, which has to be set through
        // setClickListener first. If it is still null, the views are left without a handler.
        editButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        addCommentLayout.setOnClickListener(clickListener);
        showCommentLayout.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        textContainer.setOnClickListener(clickListener);
    }

    @Override
    protected final void initViews()
    {
        // super.initViews must run first, because it sets the inflater used on the next line.
        super.initViews();
        // The layout is inflated without a parent. The base constructor adds rootView to this
        // layout after initViews returns.
        rootView = (ViewGroup)inflater.inflate(R.layout.edit_action_view_v2, null);
        actionView = rootView.findViewById(R.id.edit_action_view);
        editButton = (TextView)rootView.findViewById(R.id.edit_textview_edit);
        deleteButton = (TextView)rootView.findViewById(R.id.edit_textview_delete);
        authorView = (TextView)rootView.findViewById(R.id.author_textView);
        editLayout = (LinearLayout)rootView.findViewById(R.id.edit_layout);
        deleteAlertLayout = (LinearLayout)rootView.findViewById(R.id.delete_alert_layout);
        addCommentLayout = (LinearLayout)rootView.findViewById(R.id.add_comment_layout);
        showCommentLayout = (LinearLayout)rootView.findViewById(R.id.show_comment_layout);
        showCommentsView = (TextView)rootView.findViewById(R.id.textView_show_comments);
        cancelButton = (TextView)rootView.findViewById(R.id.delete_textview_cancel);
        confirmButton = (TextView)rootView.findViewById(R.id.delete_textview_confirm);
        // Only a note's text opens in its editor from here.
        textContainer = rootView.findViewById(R.id.text_container);
        // Only TEXT makes the container visible (0). For any other type it keeps the visibility
        // set in the layout.
        if(type == Annotation.Type.TEXT)
            textContainer.setVisibility(0);
    }

    /**
     * Each of these two methods shows one row (0) and hides the other (8).
     */
    public final void showDeleteConfirm()
    {
        editLayout.setVisibility(8);
        deleteAlertLayout.setVisibility(0);
    }

    public final void showEditMenu()
    {
        editLayout.setVisibility(0);
        deleteAlertLayout.setVisibility(8);
    }
}
