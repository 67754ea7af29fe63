/*
 * Binds the browser fragment's document list to rows, showing the name, a type label coloured by
 * file type, and a thumbnail. Rows read the fragment's documents list directly, so the fragment
 * must call notifyDataSetChanged after it replaces or re-sorts that list. A thumbnail comes from
 * the cache when possible. Otherwise a ThumbnailLoader is appended to the fragment's renderQueue,
 * and each loader receives the queue's listener.
 */
package com.rendavan.iannotate.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.cloud.FileTypes;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.TaskQueue;
import com.rendavan.iannotate.util.ThumbnailLoader;

public final class DocumentAdapter extends RecyclerView.Adapter
{
    final DocumentBrowserFragment fragment;

    DocumentAdapter(DocumentBrowserFragment documentbrowserfragment)
    {
        fragment = documentbrowserfragment;
    }

    @Override
    public final int getItemCount()
    {
        // Counts the fragment's current list, which filterDocuments and sortDocuments replace or
        // reorder.
        return fragment.documents.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.li_document, viewgroup, false);
        return new DocumentViewHolder(fragment, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder eb1, int i)
    {
        DocumentViewHolder holder = (DocumentViewHolder)eb1;
        Document document = (Document)fragment.documents.get(i);
        holder.nameView.setText(document.getName());
        String s = FileTypes.getTypeForMimeType(document.getMimeType());
        holder.typeView.setText(s);
        holder.typeView.setTextColor(FileTypes.getColorForType(fragment.getActivity(), s));
        holder.thumbnailView.setTag(Integer.valueOf(i));
        // The image is reset to white and the progress bar is shown before any load, so a recycled
        // row does not keep the previous document's thumbnail.
        holder.thumbnailView.setImageResource(R.color.white);
        holder.progressBar.setVisibility(0);
        s = DocumentBrowserFragment.TAG;
        (new StringBuilder("@@@@@documentCanRender: ")).append(document.hasFile());
        DebugLog.logTrace();
        // A document without a file keeps the white placeholder and the visible progress bar.
        if(document.hasFile())
        {
            fragment.getActivity();
            boolean flag = ThumbnailLoader.loadFromCache(document, holder.thumbnailView);
            s = DocumentBrowserFragment.TAG;
            DebugLog.logTrace();
            // On a cache hit the thumbnail is already set, so the else branch only hides the
            // progress bar.
            if(!flag)
            {
                // Queue the thumbnail render; only the first queued loader is started here
                ThumbnailLoader thumbnailloader = new ThumbnailLoader(fragment.getActivity(), document.getFilePath(), holder.thumbnailView, holder.progressBar, i);
                TaskQueue queue = fragment.renderQueue;
                thumbnailloader.completionListener = queue.listener;
                queue.tasks.add(thumbnailloader);
                (new StringBuilder("##Queue execute ")).append(queue.tasks.size());
                DebugLog.logDebug();
                // A size of one means the queue was empty before this add, so this loader is
                // started at once; later loaders are only appended here, not started.
                if(queue.tasks.size() == 1)
                {
                    ((ThumbnailLoader)queue.tasks.get(0)).start();
                    queue.status = 1;
                }
            } else
            {
                holder.progressBar.setVisibility(8);
            }
        }
    }
}
