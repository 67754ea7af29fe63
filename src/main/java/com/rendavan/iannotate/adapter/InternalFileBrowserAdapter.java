/*
 * Binds a list of FileItem entries to li_cloud_file_browser rows. Each row shows a file-type icon,
 * the name passed through Utils.removeExtention, and a selection image. Positions are written to
 * the tags of the row layout and the selection image on every bind. Their click handlers read them
 * back to report a row selection or to flip the item's selection. Each item's convert state
 * decides whether the row is dimmed and disabled.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.OnFileLayoutSelectedListener;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OnFileCheckedChangeListener;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

import java.util.List;

public class InternalFileBrowserAdapter extends BaseAdapter {

	private static final String TAG = InternalFileBrowserAdapter.class
			.getSimpleName();
	private Context context;
	private List<FileItem> fileList;
	private OnFileCheckedChangeListener onFileCheckedChangeListener;
	private OnFileLayoutSelectedListener onFileLayoutSelectedListener;

	public InternalFileBrowserAdapter(Context mContext,
			List<FileItem> fileList) {

		this.fileList = fileList;
		this.context = mContext;
	}

	public void setOnFileCheckedChangeListener(
			OnFileCheckedChangeListener onFileCheckedChangeListener) {
		this.onFileCheckedChangeListener = onFileCheckedChangeListener;
	}

	public void setOnFileLayoutSelectedListener(
			OnFileLayoutSelectedListener onFileLayoutSelectedListener) {
		this.onFileLayoutSelectedListener = onFileLayoutSelectedListener;
	}

	private class ViewHolder {
		LinearLayout fileLayout;
		ImageView fileSelectionImage;
		ImageView fileTypeImage;
		TextView fileNameTextView;
	}

	@Override
	public int getCount() {
		return fileList != null ? fileList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is null, and then getCount is 0, so the AdapterView does
		// not ask for rows.
		return fileList != null ? fileList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A view without a ViewHolder tag is inflated afresh rather than cast.
		if (view == null || view.getTag() == null) {

			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.li_cloud_file_browser, parent, false);
			viewHolder.fileLayout = (LinearLayout) view
					.findViewById(R.id.file_layout);
			viewHolder.fileSelectionImage = (ImageView) view
					.findViewById(R.id.file_selection_icon);
			viewHolder.fileTypeImage = (ImageView) view
					.findViewById(R.id.file_icon);
			viewHolder.fileNameTextView = (TextView) view
					.findViewById(R.id.file_name);

			// Registered once per inflated row. The position is read from the layout's tag on each
			// click, so recycling keeps it correct.
			viewHolder.fileLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int postion = Integer.valueOf(v.getTag().toString());

					if (onFileLayoutSelectedListener != null) {
						onFileLayoutSelectedListener
								.OnFileLayoutSelected(postion);
					}
				}
			});

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Items are stored as FileItem and read here as IAnnotateFile. They are cast back to
		// FileItem below to get the convert state.
		IAnnotateFile file = (IAnnotateFile) getItem(position);

		// Utils.getFileIcon turns the type string into a drawable resource id.
		viewHolder.fileTypeImage
				.setImageResource(Utils.getFileIcon(file.getFileType()));
		viewHolder.fileSelectionImage.setVisibility(View.VISIBLE);
		viewHolder.fileSelectionImage.setTag(position);
		viewHolder.fileLayout.setTag(position);

		// Replaced on every bind. It flips the item's flag and notifies the listener. It does not
		// change the image's own selected state, which getView sets from the item.
		viewHolder.fileSelectionImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int postion = Integer.valueOf(v.getTag().toString());
				IAnnotateFile cloudFile = (IAnnotateFile) getItem(postion);

				if (!cloudFile.isSelected()) {
					cloudFile.setSelected(true);
				} else {
					cloudFile.setSelected(false);
				}

				if (onFileCheckedChangeListener != null) {
					onFileCheckedChangeListener
							.OnFileCheckedChange(cloudFile, cloudFile.isSelected());
				}

			}
		});

		viewHolder.fileSelectionImage.setSelected(file.isSelected());
		viewHolder.fileNameTextView.setText(Utils.removeExtention(file.getName()));
		int convertState = ((FileItem) file).getFileConvertState();
		AppLog.d(TAG, "convertState " + convertState);
		// Convert state 2 hides the selection image but keeps its space, halves the opacity of
		// icon and name, and disables the row layout.
		if(convertState==2){
			viewHolder.fileSelectionImage.setVisibility(View.INVISIBLE);
			viewHolder.fileTypeImage.setAlpha(0.5f);
			viewHolder.fileNameTextView.setAlpha(0.5f);
			viewHolder.fileLayout.setEnabled(false);
		}else{
			viewHolder.fileSelectionImage.setVisibility(View.VISIBLE);
			viewHolder.fileTypeImage.setAlpha(1.0f);
			viewHolder.fileNameTextView.setAlpha(1.0f);
			viewHolder.fileLayout.setEnabled(true);
		}
		
		return view;
	}

}
