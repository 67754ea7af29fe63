/*
 * Otto event subscribers that keep the document browser in step with changes to sessions and their
 * documents. Otto calls each @Subscribe method for events of its parameter type once this object
 * is registered on the bus. All three methods read and change the activity's shared state:
 * currentSession, tabsAdapter and the tab fragments at pager positions 0 (documents), 1 (activity
 * list) and 2 (collaborators). Events about a session other than the current one are mostly
 * ignored. The order of the steps inside each branch matters: lists are changed, then sorted, then
 * the adapter is told.
 */
package com.rendavan.iannotate;

import android.content.Intent;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.eventbus.NoteEvent;
import com.rendavan.iannotate.eventbus.ToolEvent;
import com.rendavan.iannotate.fragment.DocumentBrowserFragment;
import com.rendavan.iannotate.fragment.SessionActivityListFragment;
import com.rendavan.iannotate.fragment.ShareCollaboratorFragment;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.List;

final class SessionEventHandler {
    final DocumentBrowserActivity activity;

    SessionEventHandler(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @com.squareup.otto.Subscribe
    public final void onSessionDocumentUpdateEvent(ToolEvent dcp) {
        // The session is matched by localId rather than by reference. Only mode 6 acts, and only
        // once the document has a file; it redraws the page-0 list without reloading its data.
        if(activity.currentSession != null && dcp.pageInfo.container.document.localId == activity.currentSession.document.localId)
            switch(dcp.mode) {

                case 6:
                    if(dcp.pageInfo.hasFile())
                        ((DocumentBrowserFragment)activity.tabsAdapter.getExistingFragment(0)).documentAdapter.notifyDataSetChanged();
                    break;
            }
    }

    @com.squareup.otto.Subscribe
    public final void onSessionManagerUpdateEvent(NoteEvent bk) {
        // Index 1 shows a share notification for a read-only session, but only when
        // shouldShowNotifications() returns true.
        if (bk.index == 1) {
            DocumentAnnotations documentannotations = bk.note;
            if (!documentannotations.canEdit() && activity.getAppInstance().shouldShowNotifications()) {
                IAnnotateUtils.showShareNotification(activity, activity.drawerRoot, documentannotations);
            }

            // With no tabs built yet, the session in the event becomes current and is opened, and
            // the early return skips the checks below.
            if (activity.tabsAdapter == null) {
                activity.currentSession = bk.note;
                activity.openSession();
                return;
            }
        }
        else if ((bk.index == 3)) {

                // A DocumentMeta saved under "document_meta" that points at the removed session is
                // deleted, and a REMOVE_DOCUMENT broadcast goes out. If nothing was saved,
                // loadObject gives null and this step is skipped.
                DocumentMeta documentmeta = (DocumentMeta) IAnnotateUtils.loadObject(activity, "document_meta");
                if ((documentmeta != null)
                        && (documentmeta.getSessionId() == bk.note.document.localId)) {
                    IAnnotateUtils.deleteAppFile(activity, "document_meta");
                    Intent intent = new Intent(
                            "com.rendavan.android.iannotate.action.REMOVE_DOCUMENT");
                    activity.sendBroadcast(intent);
                }

                // The check is by reference. If the current session is affected, switches to the
                // first remaining session. It reloads at once only while the activity is running;
                // otherwise it defers to onStart. With no sessions left, it clears the header
                // and goes back.
                if (activity.currentSession == bk.note) {
                    List list = activity.getAppInstance().getAppData().containers.listSessions(
                            false);
                    if (list.size() > 0) {
                        activity.currentSession = (DocumentAnnotations) list.get(0);
                        if (activity.resumed) {
                            activity.removeTabFragments();
                            activity.openSession();
                        } else {
                            activity.reloadOnStart = true;
                        }
                    } else {
                        activity.currentSession = null;
                        activity.updateHeader();
                        activity.openSessionDrawer();
                        return;
                    }
                }

                // Index 3 always ends here, whether or not the current session was affected.
                return;
            }

        // Index 4 refreshes the header only for the current session, compared by reference. Index
        // 5 redraws the page-0 list whenever tabs and a current session both exist.
        if (bk.index == 4) {

            if (bk.note == activity.currentSession) {
                activity.updateHeader();
                return;
            }
        }
        else if (bk.index == 5)
            if (activity.tabsAdapter != null && activity.currentSession != null) {
                ((DocumentBrowserFragment)activity.tabsAdapter.getExistingFragment(0)).documentAdapter.notifyDataSetChanged();
            }
    }

    @com.squareup.otto.Subscribe
    public final void onSessionUpdateEvent(NoteChangeEvent bi) {
        // Fetched before the session check. Nothing is updated until the pager exists; page 0 is
        // expected to exist once it does.
        if (activity.tabsAdapter == null) {
            return;
        }
        DocumentBrowserFragment documentbrowserfragment = (DocumentBrowserFragment) activity.tabsAdapter.getExistingFragment(0);

        // Only events about the current session, matched by localId, change the tabs.
        if (activity.currentSession != null && bi.owner.document.localId == activity.currentSession.document.localId) {
            switch (bi.index) {
                default:
                    break;
                // Index 1 adds a document. The contains check keeps a document that is already
                // listed from being added twice. After the add, the list is re-sorted, redrawn and
                // counted, and the activity tab is reloaded.
                case 1:
                    IAnnotateUtils.showNotificationForEvent(activity, activity.drawerRoot, bi);
                    Document document = bi.note;

                    new StringBuilder("@@## addSessionDocument path ")
                            .append(document.getRelativePath());
                    DebugLog.debug();

                    if (!documentbrowserfragment.documents.contains(document)) {
                        documentbrowserfragment.documents.add(document);
                    }

                    documentbrowserfragment.sortDocuments();
                    documentbrowserfragment.documentAdapter.notifyDataSetChanged();
                    ((SessionActivityListFragment) activity.tabsAdapter.getExistingFragment(1))
                            .reloadSessions();
                    activity.updateDocumentCount();
                    break;

                // Index 2 removes the document, then re-sorts, redraws and recounts, but does not
                // reload the activity tab.
                case 2:
                    Document document1 = bi.note;
                    DebugLog.error();
                    documentbrowserfragment.documents.remove(document1);
                    documentbrowserfragment.sortDocuments();
                    documentbrowserfragment.documentAdapter.notifyDataSetChanged();
                    activity.updateDocumentCount();
                    break;

                // Index 3 refreshes the header and reloads sharings only if the page-2 fragment
                // has already been created.
                case 3:
                    activity.updateHeader();
                    ShareCollaboratorFragment sharecollaboratorfragment = (ShareCollaboratorFragment) activity.tabsAdapter.getExistingFragment(2);

                    if (sharecollaboratorfragment != null) {
                        sharecollaboratorfragment.loadSharings();
                    }
                    break;
                // Index 7 writes the activity button label as the action_activity string followed
                // by the comment count in parentheses; 4 comments gives the label then "(4)". It
                // then reloads the activity list.
                case 7:
                    activity.activitiesButton
                            .setText((new StringBuilder())
                                    .append(activity
                                            .getString(R.string.action_activity))
                                    .append("(")
                                    .append(activity.currentSession
                                            .getCommentCount())
                                    .append(")").toString());
                    ((SessionActivityListFragment) activity.tabsAdapter.getExistingFragment(1))
                            .reloadSessions();
                    break;

                // Index 6 takes the full annotation list when the search box is empty. Otherwise
                // it re-applies the current query through filterDocuments. Both paths then sort
                // and redraw.
                case 6:
                    if (documentbrowserfragment.searchEditText.getText()
                            .toString().isEmpty()) {
                        documentbrowserfragment.documents = documentbrowserfragment.session
                                .getAnnotations();
                    } else {
                        documentbrowserfragment
                                .filterDocuments(documentbrowserfragment.searchEditText
                                        .getText().toString());
                    }
                    documentbrowserfragment.sortDocuments();
                    documentbrowserfragment.documentAdapter
                            .notifyDataSetChanged();
                    break;
            }
        }
    }
}
