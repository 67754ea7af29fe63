/*
 * Binds a list of IAnnotateFile entries to rows of an AdapterView, in a grid or a list layout
 * chosen by the isGridView flag. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the row's tag, and on each bind writes the current position into the tags
 * of the clickable child views. The click handlers read that position back, so a recycled row acts
 * on the item it now shows. Tapping a row passes the position to the layout-selected listener;
 * tapping the check image flips a file's selection and reports it to the checked-change listener.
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
import com.rendavan.iannotate.fragment.OnFileLayoutSelectedListener;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OnFileCheckedChangeListener;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

import java.util.ArrayList;

public class FileBrowserAdapter extends BaseAdapter {

	private static final String TAG = FileBrowserAdapter.class.getSimpleName();

	private Context mContext;
	/**
	 * Read directly by getCount, getItem and getView. setFiles only swaps the reference and
	 * notifies no observers, so a new list shows only once the adapter is notified or redrawn.
	 */
	private ArrayList<IAnnotateFile> files;
	private final LayoutInflater inflater;
	private OnFileCheckedChangeListener onFileCheckedChangeListener;
	private OnFileLayoutSelectedListener onFileLayoutSelectedListener;
	/**
	 * Decides which layout getView inflates and which of gridFileLayout or fileLayout receives the
	 * position tag.
	 */
	private boolean isGridView;

	public FileBrowserAdapter(LayoutInflater inflater,
			ArrayList<IAnnotateFile> files,Context context) {
		this.inflater = inflater;
		this.files = files;
		this.mContext=context;
	}

	public ArrayList<IAnnotateFile> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<IAnnotateFile> files) {
		this.files = files;
	}

	public void setOnFileCheckedChangeListener(
			OnFileCheckedChangeListener onFileCheckedChangeListener) {
		this.onFileCheckedChangeListener = onFileCheckedChangeListener;

	}

	public void setOnFileLayoutSelectedListener(
			OnFileLayoutSelectedListener onFileLayoutSelectedListener) {
		this.onFileLayoutSelectedListener = onFileLayoutSelectedListener;
	}

	public boolean isGridView() {
		return isGridView;
	}

	public void setGridView(boolean isGridView) {
		this.isGridView = isGridView;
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
		// Calls size() on the list directly, so files must not be null here.
		return files.size();
	}

	@Override
	public IAnnotateFile getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup paramViewGroup) {

		ViewHolder holder = null;

		// A view without a tag carries no ViewHolder, so it is inflated afresh instead of being
		// cast.
		if (view == null || view.getTag() == null) {
			holder = new ViewHolder();
			// Only the layout field for the current mode is looked up, so the other one stays null
			// in this holder.
			if (isGridView) {
				view = inflater.inflate(R.layout.picker_entry_grid,
						paramViewGroup, false);
				holder.gridFileLayout = (RelativeLayout) view
						.findViewById(R.id.file_layout);
				holder.gridFileLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The position comes from the Integer tag set at the end of getView,
						// parsed back from its string form: tag 4 gives "4" and then 4.
						int pos = Integer.valueOf(v.getTag().toString());
						if (onFileLayoutSelectedListener != null) {
							AppLog.d(TAG, "Grid file layout listener");
							onFileLayoutSelectedListener
									.OnFileLayoutSelected(pos);
						}
					}
				});
			} else {
				view = inflater.inflate(R.layout.picker_entry, paramViewGroup,
						false);
				holder.fileLayout = (LinearLayout) view
						.findViewById(R.id.file_layout);
				holder.fileLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = Integer.valueOf(v.getTag().toString());
						if (onFileLayoutSelectedListener != null) {
							AppLog.d(TAG, "List file layout listener");
							onFileLayoutSelectedListener
									.OnFileLayoutSelected(pos);
						}
					}
				});

			}
			holder.fileCheckBoxImg = (ImageView) view
					.findViewById(R.id.file_checkbox_image);
			holder.fileName = (TextView) view.findViewById(R.id.name);
			holder.fileIcon = (ImageView) view.findViewById(R.id.file_icon);
			holder.fileInfoLayout = (RelativeLayout) view
					.findViewById(R.id.file_info_layout);
			holder.fileSizeTextView = (TextView) view
					.findViewById(R.id.file_size);
			holder.pageSizeTextView=(TextView)view.findViewById(R.id.page_size);

			holder.downloadProgressBar = (ProgressBar) view
					.findViewById(R.id.download_progress);
			view.setTag(holder);
			// The listener is created once per inflated row and captures this holder, not a
			// position. The position is read from the check image's tag on each click.
			final ViewHolder finalHolder = holder;
			holder.fileCheckBoxImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLog.d(TAG, "Coming into onclick");
					int position = Integer.valueOf(v.getTag().toString());
					AppLog.d(TAG, "position  " + position);
					IAnnotateFile iAnnotateFile = getItem(position);
					// Folders are never toggled. For them the image only has its current selected
					// state re-applied.
					if (!iAnnotateFile.isFolder()) {
						if (!iAnnotateFile.isSelected()) {
							iAnnotateFile.setSelected(true);
						} else {
							iAnnotateFile.setSelected(false);
						}
						if (onFileCheckedChangeListener != null) {
							onFileCheckedChangeListener
									.OnFileCheckedChange(iAnnotateFile,
											iAnnotateFile.isSelected());
						}
					}
					// Updates the image's selected state from the model right after the toggle,
					// without waiting for a rebind.
					finalHolder.fileCheckBoxImg.setSelected(iAnnotateFile
							.isSelected());
				}
			});
		} else {
			holder = (ViewHolder) view.getTag();
		}
		IAnnotateFile iAnnotateFile = files.get(position);

		holder.fileName.setText(iAnnotateFile.getName());
		// Folders get the folder icon at full opacity, with no progress bar and no check image. In
		// list mode their info area is hidden too.
		if (iAnnotateFile.isFolder()) {
			holder.fileIcon.setImageResource(R.drawable.ic_folder_blue);
			holder.fileIcon.setAlpha(1.0f);
			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.fileCheckBoxImg.setVisibility(View.GONE);
			if (!isGridView) {
				holder.fileInfoLayout.setVisibility(View.GONE);
			}
		} else {

			// Storage types 1 and 2 get the PDF icon at full opacity. Any other storage type is
			// cast to CloudFile, and its icon and download state come from that object.
			if (iAnnotateFile.getStorageType() == 1 || iAnnotateFile.getStorageType() == 2) {
				holder.fileIcon.setImageResource(R.drawable.ic_pdf);
				holder.fileIcon.setAlpha(1.0f);
				holder.downloadProgressBar.setVisibility(View.GONE);
			} else {

				String fileType = iAnnotateFile.getFileType();
				// With a null file type setFileIcon is skipped, so the icon from the row's
				// previous binding stays.
				if (fileType != null) {
					setFileIcon(fileType, holder);
				}
				int downloadState = ((CloudFile) iAnnotateFile)
						.getDownloadState();
				AppLog.d(TAG, "Download state " + downloadState);
				// State 2 shows the progress bar over a half-transparent icon, state 1 dims the
				// icon with no bar, and state 3 restores full opacity. Any other value leaves both
				// views as the recycled row had them.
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
			// Size and page count show only on tablets in list mode. The page count appears for
			// storage types 1 and 2. For other types the view is made INVISIBLE, so it still keeps
			// its space.
			if(Utils.isTabletDevice(inflater.getContext())&&!isGridView){
				holder.fileInfoLayout.setVisibility(View.VISIBLE);
				holder.fileSizeTextView.setText(Utils.getFileSize(Long.valueOf(iAnnotateFile.getSize())));	
				int storageType = iAnnotateFile.getStorageType();
				AppLog.d(TAG,"Storage Type"+storageType);
				if(storageType == 1 || storageType == 2){
					AppLog.d(TAG,"Internal Files");
					holder.pageSizeTextView.setVisibility(View.VISIBLE);
					
					holder.pageSizeTextView.setText(Utils.getPageCountAsString(inflater.getContext(),iAnnotateFile));
				}else{
					holder.pageSizeTextView.setVisibility(View.INVISIBLE);
				}
			}

			holder.fileCheckBoxImg.setVisibility(View.VISIBLE);
			// Only files get a position on the check image, which matches it being visible only
			// for files.
			holder.fileCheckBoxImg.setTag(position);
		}

		// Applied to folders and files alike, so a recycled row never keeps a stale selection.
		holder.fileCheckBoxImg.setSelected(iAnnotateFile.isSelected());
		if (isGridView) {

			// The row click listeners parse these tags. They are rewritten on every bind because
			// the row may now show a different position.
			holder.gridFileLayout.setTag(position);
		} else {
			holder.fileLayout.setTag(position);
		}
		return view;
	}

	/**
	 * Matches the exact upper-case type string: "DOCX" gives ic_docx, while "docx" or "TXT" match
	 * nothing and leave the current icon unchanged.
	 */
	private void setFileIcon(String fileType, ViewHolder holder) {
		if (fileType.equals("PDF")) {
			holder.fileIcon.setImageResource(R.drawable.ic_pdf);
		} else if (fileType.equals("DOCX")) {
			holder.fileIcon.setImageResource(R.drawable.ic_docx);
		} else if (fileType.equals("DOC")) {
			holder.fileIcon.setImageResource(R.drawable.ic_doc);
		} else if (fileType.equals("PPT")) {
			holder.fileIcon.setImageResource(R.drawable.ic_ppt);
		} else if (fileType.equals("PPTX")) {
			holder.fileIcon.setImageResource(R.drawable.ic_pptx);
		} else if (fileType.equals("XLS")) {
			holder.fileIcon.setImageResource(R.drawable.ic_xls);
		} else if (fileType.equals("XLSX")) {
			holder.fileIcon.setImageResource(R.drawable.ic_xlsx);
		}
	}
}
