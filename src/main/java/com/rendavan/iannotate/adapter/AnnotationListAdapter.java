/*
 * Supplies annotation rows to an AdapterView, reusing row views through a holder kept in each
 * view's tag. Each getView fills the icon via AnnotationIconLoader and shows the note or markup
 * text and the author with the last-modified date. It also shows a delete button whose click
 * reaches deleteListener with the row position, and that button is only active for annotations the
 * current user wrote.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationConverter;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.util.AnnotationIconLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * An adapter that provides annotations in a list.
 *
 */
public final class AnnotationListAdapter extends BaseAdapter {
    /**
     * Public and may be null, in which case the list reports no rows.
     */
    public ArrayList annotations;
    /**
     * Read on each delete click through AnnotationDeleteClickListener, so it can be assigned after
     * rows are shown.
     */
    public AnnotationDeleteListener deleteListener = null;
    private Context         context;

    public AnnotationListAdapter(Context context, ArrayList annotations) {
        this.annotations  = annotations;
        this.context      = context;
    }

    private Annotation2 getAnnotation(int position) {
        return annotations == null ? null : (Annotation2)annotations.get(position);
    }

    @Override
    public final int getCount() {
        return annotations == null ? 0 : annotations.size();
    }

    @Override
    public final Object getItem(int position) {
        return getAnnotation(position);
    }

    @Override
    public final long getItemId(int index) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        final Annotation2 annotation = getAnnotation(position);
        AnnotationViewHolder holder;
        // A null view means there is nothing to recycle: inflate the row, look up its views once
        // and keep them in the tag for later calls.
        if (view == null) {
            view                 = LayoutInflater.from(context).inflate(R.layout.li_annotation, parent, false);
            holder               = new AnnotationViewHolder(this);
            holder.icon          = (ImageView)view.findViewById(R.id.annotationIconView);
            holder.notes         = (TextView)view.findViewById(R.id.notes_text);
            holder.authorDetails = (TextView)view.findViewById(R.id.author_details);
            holder.deleteView    = view.findViewById(R.id.delete_view);
            view.setTag(holder);
        } else {
            holder = (AnnotationViewHolder) view.getTag();
        }
        // Width and a fresh click listener are set on every call because a recycled row may have
        // held another position.
        int width = context.getResources().getDimensionPixelSize(R.dimen.delete_button_width);
        LinearLayout.LayoutParams deletelayoutParams 
        = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
        holder.deleteView.setLayoutParams(deletelayoutParams);
        holder.deleteView.setOnClickListener(new AnnotationDeleteClickListener(this,position));
        final Annotation.Type annoType = AnnotationConverter.parseType(annotation.getAnnoType());
        AnnotationIconLoader.getInstance().loadIcon(context, holder.icon, annoType, AnnotationConverter.getColor(annotation), false);

        // Non-empty contents are shown as-is. For highlight, strikeout and underline with empty
        // contents the markup text is shown instead, and any other type hides the note line.
        if (TextUtils.isEmpty(annotation.getContents())) {
            if(annoType == Type.HIGHLIGHT || annoType == Type.STRIKEOUT || annoType == Type.UNDERLINE) {
                holder.notes.setVisibility(View.VISIBLE);
                holder.notes.setText(annotation.getMarkupText());
            } else {
                holder.notes.setVisibility(View.GONE);
            }
        } else {
            holder.notes.setVisibility(View.VISIBLE);
            holder.notes.setText(annotation.getContents());
        }

        // The date pattern is abbreviated month, two-digit day and four-digit year, formatted in
        // the default locale.
        String dateString = new SimpleDateFormat("MMM dd, yyyy").format(annotation.getLastModified());
        holder.authorDetails.setText(annotation.getAuthor() + " - " + dateString);
        //only allow deletion of annotations authored by the current user
        if (!annotation.isAuthoredByUser()) {
            // Both branches set the enabled state and alpha, so recycled rows never keep the
            // previous row's state; 0.3 alpha greys out the disabled button.
            holder.deleteView.setEnabled(false);
            holder.deleteView.setAlpha(0.3f);
        } else {
            holder.deleteView.setEnabled(true);
            holder.deleteView.setAlpha(1.0f);
        }
        return view;
    }
}
