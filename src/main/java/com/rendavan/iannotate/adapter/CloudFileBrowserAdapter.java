/*
 * Feeds a RecyclerView with cloud files and folders plus, while more pages exist, a trailing
 * progress row that asks for the next page. getItemCount adds that row when hasMore is set, and
 * getItemViewType tells the two row kinds apart by position. onCreateViewHolder and
 * onBindViewHolder then create and fill the matching holder. Binding the trailing row calls
 * loadMoreListener.refresh() and sets moreRequested, so later binds of that row do not repeat the
 * request until the caller clears the flag.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.OnPositionChangedListener;
import com.rendavan.iannotate.fragment.Refreshable;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

public final class CloudFileBrowserAdapter extends RecyclerView.Adapter {
    /**
     * Must be set whenever hasMore can be true, since the progress row calls it without a null
     * check.
     */
    public Refreshable loadMoreListener;
    public OnPositionChangedListener listener;
    /**
     * Public flags owned by the caller: hasMore adds the progress row, and moreRequested records
     * that refresh() was already called for it.
     */
    public boolean hasMore;
    public boolean moreRequested;
    private Context context;
    private ArrayList files;
    private boolean showCloudType;
    private boolean dimUnavailable;

    public CloudFileBrowserAdapter(Context context, ArrayList files, boolean showCloudType, boolean dimUnavailable) {
        this.context = context;
        this.files   = files;
        this.hasMore = false;
        this.showCloudType = showCloudType;
        this.dimUnavailable = dimUnavailable;
    }

    @Override
    public final int getItemCount() {
        // Example: 20 files with hasMore gives 21 rows, the last one at position 20 being the
        // progress row; a null list gives 0.
        return files != null ? (hasMore ? files.size()+1 : files.size()) : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 0 is a file row and type 1 the progress row. files is non-null here because a null
        // list yields no rows.
        return position < files.size() ? 0 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        switch(type) {
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.li_cloud_file_browser, parent, false);
                holder = new CloudFileViewHolder(this, view);
                break;
            case 1:
                View progressView = LayoutInflater.from(context).inflate(R.layout.list_item_more, parent, false);
                holder = new ProgressViewHolder(this, progressView);
                break;
        }
        return  holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 0) {
            CloudFileViewHolder cloudHolder = (CloudFileViewHolder) holder;
            IAnnotateFile file       = (IAnnotateFile)files.get(position);
            // Folders are always shown at full opacity and enabled, resetting whatever a recycled
            // holder showed.
            if(file.isFolder()){
                cloudHolder.icon.setImageResource(R.drawable.ic_folder_blue);
                cloudHolder.layout.setTag(Integer.valueOf(position));
                cloudHolder.icon.setAlpha(1.0f);
                cloudHolder.name.setAlpha(1.0f);
                cloudHolder.cloudType.setAlpha(1.0f);
                cloudHolder.layout.setEnabled(true);
            } else {
                cloudHolder.icon.setImageResource(IAnnotateUtils.getFileIconResource(file.getFileType()));
                cloudHolder.layout.setTag(Integer.valueOf(position));

                int downloadState = ((CloudFile)file).getDownloadState();
                // Download states 2 and 4 dim the row to half opacity and disable the tap; other
                // states restore it.
                if(downloadState == 2 || downloadState == 4) {
                    cloudHolder.icon.setAlpha(0.5f);
                    cloudHolder.name.setAlpha(0.5f);
                    cloudHolder.cloudType.setAlpha(0.5f);
                    cloudHolder.layout.setEnabled(false);
                } else {
                    cloudHolder.icon.setAlpha(1.0f);
                    cloudHolder.name.setAlpha(1.0f);
                    cloudHolder.cloudType.setAlpha(1.0f);
                    cloudHolder.layout.setEnabled(true);
                }
                // With showCloudType, storage types 4, 3, 6 and 7 each map to their own drawable;
                // any other type leaves the image the recycled holder already had.
                if(this.showCloudType) {
                    cloudHolder.cloudType.setVisibility(View.VISIBLE);
                    int storageType = ((CloudFile)file).getStorageType();
                    int cloudImage  = -1;
                    if(storageType == 4) {
                        cloudImage = R.drawable.ic_drive_dark;
                    } else if (storageType == 3) {
                        cloudImage = R.drawable.ic_dropbox_dark;
                    } else if (storageType == 6) {
                        cloudImage = R.drawable.ic_onedrive_dark;
                    } else if (storageType == 7) {
                        cloudImage = R.drawable.ic_box_dark;
                    }

                    if(cloudImage != -1) {
                        cloudHolder.cloudType.setImageResource(cloudImage);
                    }

                } else if(this.dimUnavailable) {
                    // Without cloud type display, dimUnavailable dims and disables every file row,
                    // overriding the download-state result above.
                    cloudHolder.icon.setAlpha(0.5f);
                    cloudHolder.name.setAlpha(0.5f);
                    cloudHolder.cloudType.setAlpha(0.5f);
                    cloudHolder.layout.setEnabled(false);
                }
            }
            // The name is shown without its document extension for both files and folders.
            cloudHolder.name.setText(IAnnotateUtils.stripDocumentExtension(file.getName()));
        } else {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            viewHolder.progressLayout.setVisibility(View.VISIBLE);

            // The row stays visible while a request is outstanding; once hasMore is false it is
            // hidden.
            if(hasMore && !moreRequested) {
                moreRequested = true;
                loadMoreListener.refresh();
            } else if(!hasMore) {
                viewHolder.progressLayout.setVisibility(View.GONE);
            }

        }
    }



    /**
     * Only valid below files.size(); the progress row has no file behind it.
     */
    public final IAnnotateFile getFile(int position) {
        return (IAnnotateFile)files.get(position);
    }
}
