/*
 * Binds stamp annotations to cells that show each stamp's bitmap and its image name without the
 * .png part, reusing cells through a holder kept in the view's tag.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.database.StampAnnotation;

import java.util.ArrayList;

public class StampAnnotationsAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<StampAnnotation> stampAnnotationList;
	
	public StampAnnotationsAdapter(Context mContext,ArrayList<StampAnnotation> annotationsList){
		inflater = LayoutInflater.from(mContext);
		this.stampAnnotationList = annotationsList;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty.
		return stampAnnotationList != null ? stampAnnotationList.size() : 0;
	}

	@Override
	public StampAnnotation getItem(int index) {
		return stampAnnotationList != null ? stampAnnotationList.get(index) : null;
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the item id.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		View v = view;
		ViewHolder holder;
		StampAnnotation stampAnnotation = getItem(pos);
		// Only a new view is inflated and searched; a recycled one brings its holder in its tag,
		// so each cell looks up its children once.
		if (view == null) {
			v = inflater.inflate(R.layout.gi_stamp_annotation, parent, false);
			holder = new ViewHolder();
			holder.stampAnnotationName = (TextView)v.findViewById(R.id.stampName_textView);
			holder.stampImageView = (ImageView)v.findViewById(R.id.stamp_imageView);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// replace drops every .png, so approved.png shows as approved.
		holder.stampAnnotationName.setText(stampAnnotation.getStampImageName().replace(".png", ""));
		holder.stampImageView.setImageBitmap(stampAnnotation.getStampBitmap());
		return v;
	}

	private class ViewHolder {
		TextView stampAnnotationName;
		ImageView stampImageView;
	}
}
