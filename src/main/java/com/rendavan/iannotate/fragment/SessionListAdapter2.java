/*
 * Adapter that renders SessionBrowserFragment.filteredSessions as session-list rows, reading the
 * fragment's fields directly. Each bind fills a SessionViewHolder2 and syncs the row's checked
 * state with selectedSession by document localId. It also attaches fresh delete and rename
 * listeners that capture the row's session. Those listeners set the fragment's activeSession
 * before opening a dialog, so the dialog targets the tapped row.
 */
package com.rendavan.iannotate.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.SessionManager;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class SessionListAdapter2 extends BaseAdapter {
    final SessionBrowserFragment fragment;

    SessionListAdapter2(SessionBrowserFragment sessionBrowserFragment) {
        fragment = sessionBrowserFragment;
    }

    // Positions refer to the filtered session list
    public DocumentAnnotations getSession(int position) {
        return (DocumentAnnotations) fragment.filteredSessions.get(position);
    }

    @Override
    public int getCount() {
        return fragment.filteredSessions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSession(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are document localIds, so an id follows its session even when filtering shifts
        // positions.
        return getSession(position).document.localId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SessionViewHolder2 holder = null;
        // Only a new row is inflated and gets a holder stored in its tag. Recycled rows reuse the
        // holder, so every field below must be set on every bind.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            view = inflater.inflate(R.layout.li_session_v2, parent, false);
            holder = new SessionViewHolder2(view);
            view.setTag(holder);
        } else {
            holder = (SessionViewHolder2) view.getTag();
        }

        DocumentAnnotations session = getSession(position);
        holder.nameText.setText(session.getName());
        String currentUser = IAnnotateUtils.getCurrentUser(fragment.getActivity()).getEmail();
        String owner = session.getOwner();
        // The owner is shown as the localized "me" string when it exactly matches the signed-in
        // user's email.
        owner = currentUser.equals(owner) ? fragment.getString(R.string.me) : owner;
        holder.ownerText.setText(owner);
        holder.dateText.setText(IAnnotateUtils.relativeDateLabel(session.getModified(),
                fragment.getActivity()));
        // A count of exactly 1 selects the singular format: 1 uses document_count, while 0 or 3
        // use documents_count.
        if (session.getAnnotationCount() == 1) {
            holder.countText.setText(String.format(fragment.getString(R.string.document_count),
                    Integer.toString(session.getAnnotationCount())));
        } else {
            holder.countText.setText(String.format(fragment.getString(R.string.documents_count),
                    Integer.toString(session.getAnnotationCount())));
        }

        // Both branches are needed, or a recycled row would keep a stale checked state.
        if (fragment.selectedSession != null && fragment.selectedSession.document.localId == session.document.localId) {
            fragment.sessionListView.setItemChecked(position, true);
        } else {
            fragment.sessionListView.setItemChecked(position, false);
        }


        View deleteLayout = view.findViewById(R.id.delete_view);
        int margin = fragment.getResources().getDimensionPixelSize(R.dimen.pop_up_widget_margin);
        // Button width is delete_button_width minus one margin. With 80 px and a 10 px margin the
        // button is 70 px plus a 10 px left margin, keeping 80 px in total.
        int width = fragment.getResources().getDimensionPixelSize(R.dimen.delete_button_width) - margin;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, 0, margin);
        params.gravity = Gravity.CENTER_VERTICAL;
        deleteLayout.setLayoutParams(params);

        deleteLayout.setOnClickListener(new SessionDeleteClickListener(this, session));

        SessionManager manager = fragment.getApp().getAppData().containers;

        // Delete is greyed out and disabled when the session is editable, the workspace limit is 1
        // and listSessions(true) returns exactly one session.
        if (session.canEdit() && manager.getWorkspaceLimit() == 1
                && manager.listSessions(true).size() == 1) {
            deleteLayout.setEnabled(false);
            deleteLayout.setAlpha(0.3f);
        } else {
            deleteLayout.setEnabled(true);
            deleteLayout.setAlpha(1f);
        }

        View renameLayout = view.findViewById(R.id.rename_view);
        // Rename reuses the same params object, so both buttons get identical size and margins.
        renameLayout.setLayoutParams(params);
        renameLayout.setOnClickListener(new SessionRenameClickListener(this, session));

        if (session.canRename()) {
            renameLayout.setEnabled(true);
            renameLayout.setAlpha(1f);
        } else {
            renameLayout.setEnabled(false);
            renameLayout.setAlpha(0.3f);
        }

        return view;
    }
}
