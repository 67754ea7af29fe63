/*
 * Turns a list of annotations into rows for an Android list view, reusing each inflated row
 * through a ViewHolder kept in the row's tag. Every row shows an icon chosen by annotation type
 * and colour, the note or marked-up text, and an author-and-date line. A fixed-width delete view
 * in the row reports taps, with the row position, to an optional listener. setAnnotationsList
 * swaps the data and asks the list to redraw, and a null list gives zero rows.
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
import com.rendavan.annotationbridge.AnnotationParser;
import com.rendavan.ia4.Annotation;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.util.BitmapLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AnnotationsListAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<Annotation> mAnnotationsList;
    /**
     * Optional; while null, taps on a row's delete view do nothing.
     */
    private OnDeleteItemListener deleteListener = null;

    public AnnotationsListAdapter(Context context, ArrayList<Annotation> annotationsList)
    {
        mAnnotationsList = annotationsList;
        mContext = context;
    }

    public void setAnnotationsList(ArrayList<Annotation> annotationsList){
    	this.mAnnotationsList=annotationsList;
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list view asks for no rows.
        return (mAnnotationsList == null) ? 0 : mAnnotationsList.size();
    }

    @Override
    public Annotation getItem(int position)
    {
        // Null only when the list is null; otherwise an out-of-range position throws from the
        // list's get.
        return (mAnnotationsList == null) ? null : mAnnotationsList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every position reports the same id.
        return 0;
    }
    private class ViewHolder
    {
		private ImageView annotationIcon;
		private TextView annotationNoteTextview;
		private TextView annotationAuthorDetailsTextview;
		View deleteView;
	}
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	// A final copy is needed because the click listener below captures it; a fresh listener is
    	// attached on each bind, so a recycled row reports its current position.
    	final int itemPosition = position;
        Annotation annotationData = getItem(position);
        ViewHolder holder=null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.li_annotation, parent, false);
            holder=new ViewHolder();
            holder.annotationIcon = (ImageView) convertView.findViewById(R.id.annotationIconView);
			holder.annotationNoteTextview = (TextView) convertView.findViewById(R.id.notes_text);
			holder.annotationAuthorDetailsTextview=(TextView) convertView.findViewById(R.id.author_details);
			holder.deleteView=convertView.findViewById(R.id.delete_view);
			convertView.setTag(holder);
		}
        else{
        	holder=(ViewHolder)convertView.getTag();
        }
        
        // The width comes from a dimension resource and is applied to the delete view again on
        // every bind, reused rows included.
        int mRightViewWidth = mContext.getResources().getDimensionPixelSize(R.dimen.delete_button_width);
        
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
        		mRightViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.deleteView.setLayoutParams(layoutParams);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(deleteListener!=null){
					deleteListener.onItemDeleted(v, itemPosition);
				}
				
			}
		});
		
		// The annotation's own type value is mapped to the local Type, which picks the icon; the
		// colour comes from the same annotation.
		Type annotType = AnnotationParser.getAnnotationType(annotationData.annotationType());
		BitmapLoader.getInstance().loadBitmap(mContext, holder.annotationIcon, annotType,
				AnnotationParser.getIA4AnnotationColor(annotationData));
		// Contents win when present; if they are empty, highlight, strikeout and underline show
		// their marked-up text, and every other type hides the note. Each branch sets visibility
		// because a recycled row may still carry the previous row's state.
		if(TextUtils.isEmpty(annotationData.contents())){
			if(annotType == Type.HIGHLIGHT
					||annotType == Type.STRIKEOUT
					||annotType == Type.UNDERLINE){
				holder.annotationNoteTextview.setVisibility(View.VISIBLE);
				holder.annotationNoteTextview.setText(annotationData.markupText());
			}
			else{
				holder.annotationNoteTextview.setVisibility(View.GONE);
			}
		}
		else{
			holder.annotationNoteTextview.setVisibility(View.VISIBLE);
			holder.annotationNoteTextview.setText(annotationData.contents());
		}

		// Abbreviated month, two-digit day and four-digit year, formatted in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		String dateformat = sdf.format(annotationData.lastModified());
		// Shown as author, a spaced dash, then the formatted last-modified date.
		holder.annotationAuthorDetailsTextview.setText(annotationData.author()+" - "+dateformat);
        return convertView;
    }

    /**
     * Receives the tapped delete view and the position of its row.
     */
    public interface OnDeleteItemListener{
    	public void onItemDeleted(View itemId,int itemPosition);
    }

	public void setDeleteListener(OnDeleteItemListener deleteListener) {
		this.deleteListener = deleteListener;
	}
}
