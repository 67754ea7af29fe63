/*
 * Holds the views of one document row and handles its clicks for DocumentBrowserFragment. The gear
 * icon opens the action modal for the row's document, and a tap elsewhere on the row opens the
 * document through the fragment's DocumentSelectListener. Both paths act only on documents that
 * have a file, and both read the fragment's documents list at the holder's current adapter
 * position.
 */
package com.rendavan.iannotate.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.DocumentActionModalActivity;
import com.rendavan.iannotate.util.DebugLog;

final class DocumentViewHolder extends RecyclerView.ViewHolder
    implements android.view.View.OnClickListener
{
    final DocumentBrowserFragment fragment;
    ProgressBar progressBar;
    ImageView settingsButton;
    TextView nameView;
    ImageView thumbnailView;
    TextView typeView;

    public DocumentViewHolder(DocumentBrowserFragment documentbrowserfragment, View view)
    {
        super(view);
        fragment = documentbrowserfragment;
        nameView = (TextView)view.findViewById(R.id.document_name_text);
        typeView = (TextView)view.findViewById(R.id.document_type_text);
        settingsButton = (ImageView)view.findViewById(R.id.settings_imageview);
        thumbnailView = (ImageView)view.findViewById(R.id.thumbnail_image);
        progressBar = (ProgressBar)view.findViewById(R.id.download_progress_bar);
        view.setOnClickListener(this);
        // One listener serves both the row and the gear; onClick tells them apart by view id.
        settingsButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view)
    {
        if(view.getId() == R.id.settings_imageview)
        {
            fragment.getApp().trackEvent("Document Action Modal", "click", "Document Settings Button (Gear Icon)");
            // A row without a file ignores the gear.
            if(((Document)fragment.documents.get(getAdapterPosition())).hasFile())
            {
                // The id is stored on the fragment because onActivityResult and the delete dialog
                // later look the document up by it; request code 5 below is the code
                // onActivityResult handles.
                fragment.selectedDocumentId = ((Document)fragment.documents.get(getAdapterPosition())).info.record.recordId;
                String s = DocumentBrowserFragment.TAG;
                (new StringBuilder("@@@@@selectedDocumentId: ")).append(fragment.selectedDocumentId);
                DebugLog.logTrace();
                Intent intent = new Intent(fragment.getActivity(), DocumentActionModalActivity.class);
                intent.putExtra("SessionId", fragment.session.document.localId);
                intent.putExtra("extra_document_id", ((Document)fragment.documents.get(getAdapterPosition())).info.record.recordId);
                fragment.startActivityForResult(intent, 5);
                fragment.getActivity().overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);
            }
        } else if(fragment.documentSelectListener != null)
        {
            // A row tap does nothing when the document has no file.
            int i = getAdapterPosition();
            if(((Document)fragment.documents.get(i)).hasFile())
            {
                fragment.getApp().trackEvent("Workspace", "open", "Document Open");
                fragment.documentSelectListener.onDocumentSelected((Document)fragment.documents.get(i));
            }
        }
    }
}
