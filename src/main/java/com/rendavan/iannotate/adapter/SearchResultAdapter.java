/*
 * Shows search hits, each a PageMark, as list rows. getView inflates a row once and keeps its
 * views in a SearchResultViewHolder stored as the row's tag. On every bind it sets the row
 * background from selectedPosition, shows an annotation-type icon for annotation hits, and renders
 * the hit's text as HTML. setItems replaces the whole list and asks the list to redraw.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.text.Html;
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
import com.rendavan.iannotate.model.PageMark;
import com.rendavan.iannotate.util.AnnotationIconLoader;

import java.util.ArrayList;

public final class SearchResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Position drawn with the active grey background; -1 matches no row. It is read only in
     * getView, so a change appears on a row only when that row is bound again.
     */
    public int selectedPosition = -1;
    private LayoutInflater inflater;
    /**
     * Raw list whose elements are cast to PageMark when read; null is allowed and acts as an empty
     * list.
     */
    private ArrayList items;

    public SearchResultAdapter(Context context, ArrayList searchResults) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = searchResults;
    }

    private PageMark getSearchResult(int index) {
        // Returns null only when no list is set; an index outside the list throws from
        // ArrayList.get.
        return items != null ? (PageMark) items.get(index) : null;
    }

    public final void setItems(ArrayList searchResults) {
        items = searchResults;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int index) {
        return getSearchResult(index);
    }

    @Override
    public final long getItemId(int index) {
        // The position doubles as the id, so the same id can refer to a different item after
        // setItems.
        return index;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        PageMark pageMark = getSearchResult(position);

        SearchResultViewHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.li_search_result, viewGroup, false);
            holder = new SearchResultViewHolder(this, (byte) 0);
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.li_search_parent);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.text_description);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_of_search_result_image);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }

        // Both branches set a background because a recycled row may still show the highlight from
        // another position.
        if(selectedPosition == position) {
            holder.parentLayout.setBackgroundResource(R.color.search_grey_active);
        } else {
            holder.parentLayout.setBackgroundResource(R.drawable.sel_outline_bg_search);
        }

        // Annotation results show an icon for their annotation type
        if (pageMark.page == 2) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            Annotation2 annotation = pageMark.annotation;
            Annotation.Type type = AnnotationConverter.parseType(annotation.getAnnoType());
            AnnotationIconLoader.getInstance().loadIcon(context, holder.typeIcon, type, AnnotationConverter.getColor(annotation), false);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text lines up across rows;
            // it must be reset here because a recycled row may have shown an icon.
            holder.typeIcon.setVisibility(View.INVISIBLE);
        }

        holder.descriptionView.setText(Html.fromHtml(pageMark.text));
        return convertView;
    }
}
