/*
 * Shows files in a RecyclerView where tapping a row marks its position as selected and reports it
 * to the listener; selected rows are drawn dimmed and disabled. Selection lives in a
 * SparseBooleanArray keyed by adapter position, written by FileSelectionViewHolder and cleared by
 * deselect.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.OnPositionChangedListener;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.SelectionUtils;

import java.util.List;

public final class FileSelectionAdapter extends RecyclerView.Adapter {
    /**
     * Keys are row positions, so if the list changes they refer to whatever file now sits at that
     * position.
     */
    SparseBooleanArray selected;
    public OnPositionChangedListener listener;
    private Context context;
    private List files;

    public FileSelectionAdapter(Context context, List files) {
        this.files   = files;
        this.context = context;
        this.selected = new SparseBooleanArray();
    }

    @Override
    public final int getItemCount() {
        return files.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.li_cloud_file_browser, parent, false);
        FileSelectionViewHolder holder = new FileSelectionViewHolder(this, view);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FileSelectionViewHolder holder = (FileSelectionViewHolder) viewHolder;
        IAnnotateFile file       = (IAnnotateFile)files.get(position);
        holder.icon.setImageResource(IAnnotateUtils.getFileIconResource(file.getFileType()));
        holder.layout.setTag(Integer.valueOf(position));
        holder.name.setText(IAnnotateUtils.stripDocumentExtension(file.getName()));
        // Missing keys read as false; both branches set alpha and enabled state so recycled
        // holders are reset.
        boolean isSelected = this.selected.get(position);
        if(isSelected) {
            holder.icon.setAlpha(0.5f);
            holder.name.setAlpha(0.5f);
            holder.layout.setEnabled(false);
        } else {
            holder.icon.setAlpha(1.0f);
            holder.name.setAlpha(1.0f);
            holder.layout.setEnabled(true);
        }
    }

    /**
     * Casts to FileItem, while binding only needs IAnnotateFile.
     */
    public final FileItem getFile(int position) {
        return (FileItem)files.get(position);
    }

    /**
     * Does nothing for a position that is not selected. Otherwise it removes the position, signals
     * SelectionUtils and redraws all rows so the row becomes tappable again.
     */
    public final void deselect(int position) {
        if(this.selected.indexOfKey(position) >= 0) {
            this.selected.delete(position);
            SelectionUtils.selectionChanged();
            notifyDataSetChanged();
        }
    }
}
