/*
 * Shows a document outline as a flat list whose rows expand and collapse in place: tapping an
 * arrow inserts that group's children into the item list just after its row, or removes them,
 * collapsing expanded descendants first. A Boolean list is kept index-aligned with the item list,
 * gaining or losing one entry beside each row inserted or removed.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.OutlineGroup;
import com.rendavan.iannotate.mupdf.OutlineItem;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;
import com.rendavan.iannotate.view.MontserratTextView;

import java.util.ArrayList;
import java.util.LinkedList;

public class SPOutlineAdapter extends BaseAdapter {

	private static final String TAG = SPOutlineAdapter.class.getSimpleName();

	private Context mContext;
	private ArrayList<OutlineGroup> items ;
	private LayoutInflater inflater;
	/**
	 * One flag per shown row, at the same index as its row in items; every insert or removal in
	 * items is mirrored here.
	 */
	private LinkedList<Boolean> selectionMap;
	private ViewHolder holder;

	public SPOutlineAdapter(Context context, ArrayList<OutlineGroup> items) {
		this.mContext = context;
		this.items = items;
		inflater = LayoutInflater.from(mContext);
		selectionMap = new LinkedList<Boolean>();
	}

	public ArrayList<OutlineGroup> getItems() {
		return items;
	}

	public LinkedList<Boolean> getSelectionStateMap(){
		return selectionMap;
	}

	/**
	 * Copies the entries rather than keeping dataMap itself; with null, one false flag per current
	 * item is added instead.
	 */
	public void setSelectionStateMap(LinkedList<Boolean> dataMap){
		if(dataMap != null){
			this.selectionMap.clear();
			this.selectionMap.addAll(dataMap);
		}else if(items != null){
			initSelectionMap();
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public OutlineGroup getItem(int position) {
		return items == null? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			view = inflater.inflate(R.layout.li_outline, parent, false);
			holder = new ViewHolder();
			holder.arrowImage = (ImageView)view.findViewById(R.id.arrow_image_view);
			holder.titleText = (MontserratTextView)view.findViewById(R.id.outline_item_textview);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		final OutlineGroup groupItem = getItem(position);
		OutlineItem outlineItem = groupItem.getOutlineItem();
		final ArrayList<OutlineGroup> groups = groupItem.getOutlineGroups();

		// Left padding is 16dp plus one arrow_width per level, so a level-2 item gets 16dp + 2 ×
		// arrow_width.
		int paddingleft = Utils.convertDpToPixels(mContext, 16);

		// indent one arrow width per outline level
		for(int i =0; i< outlineItem.level; i++){
			paddingleft += mContext.getResources().getDimensionPixelSize(R.dimen.arrow_width);
		}

		int padding = Utils.convertDpToPixels(mContext, 8);
		view.setPadding(paddingleft, padding, padding, padding);
		holder.titleText.setText(outlineItem.title);

		if(groupItem.getOutlineGroups().size() > 0){

			holder.arrowImage.setVisibility(View.VISIBLE);

			if(groupItem.isExpanded()){
				holder.arrowImage.setImageResource(R.drawable.ic_arrow_down_green);
			}else{
				holder.arrowImage.setImageResource(R.drawable.ic_arrow_right_green);
			}

			holder.arrowImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If all children are already in items the group is open, so it closes;
					// otherwise the flags are added before the children are inserted after this
					// row, keeping both lists aligned.
					if (!items.containsAll(groups)) {
						items.get(position).setExpanded(true);
						addSelection(position,groups.size());
						items.addAll(position + 1, groups);

					} else {
						items.get(position).setExpanded(false);
						removeSelection(position,groups.size());
					}
					notifyDataSetChanged();
				}
			});
			
		}else{
			holder.arrowImage.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	// collapses the group at position, recursively collapsing expanded children
	private void removeSelection(int position, int size) {

		int position1 ;
		// On collapse, a top-level row's flag turns false and a nested row's turns true.
		if(items.get(position).getOutlineItem().level == 0){
			selectionMap.set(position, false);
			position1 = position + 1;
		}else{
			selectionMap.set(position, true);
			position1 = position + 1;
		}

		// Each pass removes at the same index position1, because later children slide into it, and
		// an expanded child is collapsed first so its descendants go before it. Example: row 3
		// with children B (open, child B1) and C removes B1 at 5, then B at 4, then C, which is
		// now at 4.
		for (int i = 0; i < size; i++) {
			OutlineGroup group = items.get(position1);

			if (group.isExpanded()) {
				group.setExpanded(false);
				removeSelection(position1,
						getItem(position1).getOutlineGroups().size());
			}

			items.remove(position1);
			selectionMap.remove(position1);
		}
	}
	
	/**
	 * Sets the row's flag and inserts size true flags after it; position 2 with 3 children adds
	 * flags at 3, 4 and 5.
	 */
	private void addSelection(int position, int size) {
		AppLog.i(TAG, "added group size :" + size);
		selectionMap.set(position, true);
		++position;
		for (int i = 0; i < size; i++) {
			
			selectionMap.add(position + i,true);
		}
	
	}

	private class ViewHolder {
		MontserratTextView titleText;
		ImageView arrowImage;
	}
	
	private void initSelectionMap(){
		int index = 0;
		for(OutlineGroup item:items){
			selectionMap.add(index, false);
		}
	}
}
