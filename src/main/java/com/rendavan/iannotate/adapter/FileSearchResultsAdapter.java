/*
 * Binds search-result IAnnotateFile entries to list rows, using the picker_entry layout and a
 * cached ViewHolder per row. For each item it picks an icon and a download indicator from the
 * storage type and download state. The selection check image is shown only on non-tablet devices.
 * There, a click handler reads the row's position from the image's tag, flips that item's
 * selection and reports the change to the checked-change listener.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OnFileCheckedChangeListener;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

import java.util.ArrayList;

public class FileSearchResultsAdapter extends BaseAdapter {
	private static final String TAG = FileSearchResultsAdapter.class.getSimpleName();
	Context mContext;
	private ArrayList<IAnnotateFile> files;
	private final LayoutInflater inflater;
	/**
	 * Computed once in the constructor, so the device check is not repeated for each row.
	 */
	boolean isTablet = false;
	private OnFileCheckedChangeListener onFileCheckedChangeListener;

	public FileSearchResultsAdapter(Context context,ArrayList<IAnnotateFile>mFiles) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		files  = mFiles;
		
		isTablet = Utils.isTabletDevice(context);
	}

	public void setOnFileCheckedChangeListener(
			OnFileCheckedChangeListener onFileCheckedChangeListener) {
		this.onFileCheckedChangeListener = onFileCheckedChangeListener;

	}

	private class ViewHolder {
		RelativeLayout gridFileLayout;
		LinearLayout fileLayout;
		ImageView fileCheckBoxImg;
		TextView fileName;
		TextView fileSizeTextView;
		TextView pageSizeTextView;
		RelativeLayout fileInfoLayout;
		ImageView fileIcon;
		ProgressBar downloadProgressBar;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the AdapterView shows no rows and does not call getItem.
		return files!=null?files.size():0;
	}

	@Override
	public IAnnotateFile getItem(int position) {
		return files!=null?files.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids equal positions: position 3 gives id 3. With no list the id is 0.
		return  files!=null?(long)position:0;
		
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		final IAnnotateFile fileItem=getItem(position);
		// A recycled view is cast straight to its ViewHolder tag, since every view this method
		// inflates gets one.
		if (view == null) {
			
			view = inflater.inflate(R.layout.picker_entry,
					viewGroup, false);
			holder = new ViewHolder();
			holder.fileCheckBoxImg=(ImageView)view.findViewById(R.id.file_checkbox_image);
			holder.fileName = (TextView) view.findViewById(R.id.name);
			holder.fileIcon = (ImageView) view.findViewById(R.id.file_icon);
			holder.fileInfoLayout = (RelativeLayout) view
					.findViewById(R.id.file_info_layout);
			holder.fileSizeTextView = (TextView) view
					.findViewById(R.id.file_size);
			holder.pageSizeTextView=(TextView)view.findViewById(R.id.page_size);
			
			holder.downloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress);
				view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		
		final IAnnotateFile iAnnotateFile = files.get(position);
		if (iAnnotateFile.isFolder()) {
		
			holder.fileIcon.setImageResource(R.drawable.ic_folder_blue);
			holder.fileIcon.setAlpha(1.0f);
			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.fileCheckBoxImg.setVisibility(View.GONE);
			
		} 
		else{
			holder.fileCheckBoxImg.setVisibility(View.VISIBLE);
			int storageType = iAnnotateFile.getStorageType();
			// Only storage type 3 is cast to CloudFile and gets a type-specific icon and download
			// indicator. Every other storage type shows the PDF icon at full opacity with no
			// progress bar.
			if(storageType == 3){
				String fileType = iAnnotateFile.getFileType();
				if (fileType != null) {
					setFileIcon(fileType, holder,((CloudFile) iAnnotateFile).getDownloadState());
				}
				int downloadState = ((CloudFile) iAnnotateFile)
						.getDownloadState();
				AppLog.d(TAG, "Download state " + downloadState);
				// State 2 shows the bar over a half-transparent icon, 1 dims the icon without a
				// bar, and 3 restores full opacity. Other values keep whatever the recycled row
				// had.
				if (downloadState == 2) {
					holder.downloadProgressBar.setVisibility(View.VISIBLE);
					holder.fileIcon.setAlpha(0.5f);
				} else if (downloadState == 1) {
					holder.downloadProgressBar.setVisibility(View.GONE);
					holder.fileIcon.setAlpha(0.5f);
				} else if (downloadState == 3) {
					holder.downloadProgressBar.setVisibility(View.GONE);
					holder.fileIcon.setAlpha(1.0f);
				}
			}
			else{
				holder.fileIcon.setImageResource(R.drawable.ic_pdf);
				holder.fileIcon.setAlpha(1.0f);
				holder.downloadProgressBar.setVisibility(View.GONE);
			}
			
		}
		// On non-tablet devices the listener is replaced on every bind. It reads the position from
		// the tag rather than capturing it. Folders are not excluded here, but their check image
		// is hidden by the folder branch above.
		if(!isTablet){
			final ViewHolder finalHolder = holder;
		holder.fileCheckBoxImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer.valueOf(v.getTag().toString());
				IAnnotateFile iAnnotateFile = getItem(position);
					if (!iAnnotateFile.isSelected()) {
						iAnnotateFile.setSelected(true);
					} else {
						iAnnotateFile.setSelected(false);
					}
					if (onFileCheckedChangeListener != null) {
						onFileCheckedChangeListener.OnFileCheckedChange(iAnnotateFile,
										iAnnotateFile.isSelected());
					}
				
				finalHolder.fileCheckBoxImg.setSelected(iAnnotateFile
						.isSelected());
			}
		});
		
		// Both values are written on each bind, so a recycled row shows and toggles the item now
		// at this position.
		holder.fileCheckBoxImg.setSelected(iAnnotateFile.isSelected());
		holder.fileCheckBoxImg.setTag(position);
		}
		else
		{
			// On tablets the check image is hidden for every row, files included.
			holder.fileCheckBoxImg.setVisibility(View.GONE);
		}
		holder.fileName.setText(fileItem.getName());
		
		
		return view;
	}
	/**
	 * PDF always gets the plain ic_pdf resource. The other known types pass their resource and the
	 * download state to Utils.getFileIcon, which returns the Drawable to show. Unknown types leave
	 * the icon unchanged.
	 */
	private void setFileIcon(String fileType, ViewHolder holder,int downloadState) {
		if ("PDF".equals(fileType)) {
			holder.fileIcon.setImageResource(R.drawable.ic_pdf);
		} else if ("DOCX".equals(fileType)) {
			holder.fileIcon.setImageDrawable(Utils.getFileIcon(R.drawable.ic_docx,downloadState,mContext));
					
		} else if ("DOC".equals(fileType)) {
			holder.fileIcon.setImageDrawable(Utils.getFileIcon(R.drawable.ic_doc_icon,downloadState,mContext));
					
		} else if ("PPT".equals(fileType)) {
			holder.fileIcon.setImageDrawable(Utils.getFileIcon(R.drawable.ic_ppt,downloadState,mContext));
					
		} else if ("PPTX".equals(fileType)) {
			holder.fileIcon.setImageDrawable(Utils.getFileIcon(R.drawable.ic_pptx,downloadState,mContext));
					
		} else if ("XLS".equals(fileType)) {
			holder.fileIcon.setImageDrawable(Utils.getFileIcon(R.drawable.ic_xls,downloadState,mContext));
					
		} else if ("XLSX".equals(fileType)) {
			holder.fileIcon.setImageDrawable(Utils.getFileIcon(R.drawable.ic_xlsx,downloadState,mContext));
					
		}
	}
	
}
