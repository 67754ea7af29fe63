/*
 * Receives Otto bus events for PdfActivityV2 and turns them into actions on its PdfFragment2
 * reader, drawer, dialogs and text-to-speech. Navigation events for a page, outline entry,
 * annotation, activity item or search result first lock the drawer closed on tablets, then move
 * the reader view. Session events can close the activity and send the user to
 * DocumentBrowserActivity; when the activity is not resumed the intent is parked in pendingIntent
 * instead. Two handlers subscribe to SearchActionEvent, so both run for every such event and each
 * filters by action.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;

import com.squareup.otto.Subscribe;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.eventbus.AnnotationEvent;
import com.rendavan.iannotate.eventbus.ItemEvent;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.eventbus.NoteEvent;
import com.rendavan.iannotate.eventbus.OffsetEvent;
import com.rendavan.iannotate.eventbus.GoToPageEvent;
import com.rendavan.iannotate.eventbus.OutlineItemClickEvent;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.eventbus.SearchActionEvent.Action;
import com.rendavan.iannotate.eventbus.SelectedAnnotationEvent;
import com.rendavan.iannotate.eventbus.TextEvent;
import com.rendavan.iannotate.eventbus.ViewEvent;
import com.rendavan.iannotate.fragment.NoteDialogFragment;
import com.rendavan.iannotate.fragment.PdfFragment2;
import com.rendavan.iannotate.mupdf.MuPDFView.Mode;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.PageMark;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.SearchUtilData;
import com.rendavan.iannotate.view.TypeWriterAccessoryController;

import java.util.List;

final class PdfBusEventHandler  {

    final PdfActivityV2 activity;

    PdfBusEventHandler(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Subscribe
    public final void goToPageEvent(GoToPageEvent pageevent)
    {
    	if (activity.tablet)
        {
            // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED: on tablets the drawer is closed
            // and held shut while the reader jumps.
            activity.drawerLayout.setDrawerLockMode(1);
        }
    	PdfFragment2 pdffragment2 = activity.pdfFragment;
    	int i = pageevent.pageNo;
    	// flag is true when the fragment has no core; the jump happens only with a core and a
    	// document on screen, otherwise the event is dropped.
    	boolean flag;
    	if(pdffragment2.core == null)
    	{
    		flag = true;
    	} else
    	{
    		flag = false;
    	}
    	if(flag == false && pdffragment2.isDocumentShowing())
    	{
    		// The quick scroller layout is refreshed before pageNo is passed unchanged as the
    		// displayed view index.
    		pdffragment2.quickScroller.updateLayout();
    		pdffragment2.readerView.setDisplayedViewIndex(i);
    	}
    }

    @Subscribe
    public final void onAccessoryEvent(ViewEvent viewevent)
    {
        String s = PdfActivityV2.TAG;
        DebugLog.logAccessoryEvent();
        // Each event discards the previous controller and builds a new one around the TypeWriter
        // view carried by the event.
        activity.accessoryController = null;
        activity.typeWriterView = viewevent.view;
        activity.accessoryController = new TypeWriterAccessoryController(activity, activity.getLayoutInflater(), activity.parentLayout, activity.pdfFragment, activity.typewriterStyleView);
        activity.accessoryController.attachTypeWriter(activity.typeWriterView, activity);
    }

    @Subscribe
    public final void onActivitySelected(ItemEvent itemevent)
    {
        if (activity.tablet)
        {
            activity.drawerLayout.setDrawerLockMode(1);
        }
        // An event without an item only locks the drawer; otherwise the item's page backend record
        // id becomes the fragment's pending selection, which focusPendingAnnotation then moves to.
        if (itemevent.item != null)
        {
            activity.pdfFragment.selectedAnnotationId = itemevent.item.getPage().backend.recordId;
            activity.pdfFragment.focusPendingAnnotation();
        }
    }

    @Subscribe
    public final void onAnnotationSelectedEvent(SelectedAnnotationEvent selectedannotationevent)
    {
        if (activity.tablet)
        {
            activity.drawerLayout.setDrawerLockMode(1);
        }
        activity.pdfFragment.focusAnnotation(selectedannotationevent.annotation);
    }

    @Subscribe
    public final void onOutlineClickEvent(OutlineItemClickEvent scaleevent)
    {
        if (activity.tablet)
        {
            activity.drawerLayout.setDrawerLockMode(1);
        }
        PdfFragment2 pdffragment2 = activity.pdfFragment;
        // Outline coordinates are floats truncated toward zero before the reader positions that
        // page, e.g. 12.9 becomes 12.
        int i = (int)scaleevent.outlineX;
        int j = (int)scaleevent.outlineY;
        pdffragment2.readerView.setDisplayedViewPosition(scaleevent.pageIndex, i, j);
    }

    @Subscribe
    public final void onSearchCompletedEvent(SearchActionEvent searchactionevent)
    {
        // Reacts only to COMPLETED events on tablets, cancelling the activity's progress dialog;
        // searchItemSelectedEvent handles SELECTED.
        if (activity.tablet && searchactionevent.action == Action.COMPLETED)
        {
            activity.progressDialog.cancel();
        }
    }

    @Subscribe
    public final void onSessionManagerUpdateEvent(NoteEvent noteevent)
    {
        // Index 1: a note the user cannot edit triggers a share notification, but only if the app
        // allows notifications.
        if (noteevent.index == 1)
        {
            DocumentAnnotations dannotations = noteevent.note;
            if (!dannotations.canEdit() && activity.getAppInstance().shouldShowNotifications())
            {
                IAnnotateUtils.showShareNotification(activity, activity.parentLayout, dannotations);
            }
        } else
        if (noteevent.index == 3 && activity.documentMeta != null && activity.documentMeta.getSessionId() == noteevent.note.document.localId)
        {
            // Index 3 for the session of the open document: the saved document_meta file is
            // deleted and the browser opens on the first remaining session, or on the session
            // browser when none remain.
            IAnnotateUtils.deleteAppFile(activity, "document_meta");
            List list = activity.getAppInstance().getAppData().containers.listSessions(false);
            Intent intent = new Intent(activity, DocumentBrowserActivity.class);
            // 0x10008000 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so the browser
            // starts in a fresh task with the old one cleared.
            intent.addFlags(0x10008000);
            if (list.size() > 0)
            {
                // The order returned by listSessions(false) decides which session is picked, since
                // index 0 is used.
                intent.putExtra("SessionId", ((DocumentAnnotations)list.get(0)).document.localId);
            } else
            {
                intent.putExtra("extra_show_session_browser", true);
            }
            // While inactive, the intent is kept in pendingIntent for later instead of
            // being started now.
            if (activity.resumed)
            {
                activity.finish();
                activity.startActivity(intent);
            } else
            {
                activity.pendingIntent = intent;
            }
        }
    }

    @Subscribe
    public final void onSessionUpdateEvent(NoteChangeEvent notechangeevent)
    {
        // Index 1 only shows a notification for the change; index 2 leaves the document when the
        // changed note is the very object getDocument() returns. Other indexes are ignored.
        switch (notechangeevent.index)
        {
        case 1:
            IAnnotateUtils.showNotificationForEvent(activity, activity.parentLayout, notechangeevent);
            break;
        case 2:
            if (notechangeevent.note == activity.pdfFragment.getDocument())
            {
                IAnnotateUtils.deleteAppFile(activity, "document_meta");
                Intent intent = new Intent(activity, DocumentBrowserActivity.class);
                intent.addFlags(0x10008000);
                // Unlike the NoteEvent path, the browser is pointed at the note's container
                // document id, with no session-browser fallback.
                intent.putExtra("SessionId", notechangeevent.note.container.document.localId);
                if (activity.resumed)
                {
                    activity.finish();
                    activity.startActivity(intent);
                    break;
                }
                // An inactive activity parks the intent in pendingIntent, as in
                // onSessionManagerUpdateEvent.
                activity.pendingIntent = intent;
            }
            break;
        default:
            break;
        }
    }

    @Subscribe
    public final void onTextAnnotationClickEvent(AnnotationEvent annotationevent)
    {
        String s = PdfActivityV2.TAG;
        DebugLog.logTextAnnotationClick();
        // Phones open NotesActivity for result with request code 222; other device types show
        // NoteDialogFragment in place. Both get the same label, page and index fields under the
        // same keys, but the dialog receives the annotation as a field and gets no Add_Notes
        // value.
        if (activity.getResources().getString(R.string.device_type).equals("phone"))
        {
            Intent intent = new Intent(activity, NotesActivity.class);
            intent.putExtra("notes text", annotationevent.label);
            intent.putExtra("PageNumber", annotationevent.startPage);
            intent.putExtra("Index", annotationevent.endPage);
            intent.putExtra("Annotation", annotationevent.annotation);
            // The annotation is also placed in the shared AppState alongside the extra.
            AppState.getInstance().annotation = annotationevent.annotation;
            intent.putExtra("Add_Notes", annotationevent.selected);
            intent.putExtra("Is_New_Note", annotationevent.visible);
            activity.startActivityForResult(intent, 222);
            return;
        }
        NoteDialogFragment notedialogfragment = new NoteDialogFragment();
        notedialogfragment.annotation = annotationevent.annotation;
        Bundle bundle = new Bundle();
        bundle.putString("notes text", annotationevent.label);
        bundle.putBoolean("Is_New_Note", annotationevent.visible);
        bundle.putInt("PageNumber", annotationevent.startPage);
        bundle.putInt("Index", annotationevent.endPage);
        notedialogfragment.setArguments(bundle);
        notedialogfragment.show(activity.getSupportFragmentManager(), "text_annotation_fragment");
    }

    @Subscribe
    public final void onTexttoSpeechCalled(TextEvent textevent)
    {
        boolean flag;
        // A null textToSpeech counts as not speaking. If speech is playing it is stopped and the
        // new text is spoken 500 ms later through TtsDelayedRunnable; otherwise speak runs at
        // once.
        if (activity.textToSpeech != null && activity.textToSpeech.isSpeaking())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (flag)
        {
            activity.textToSpeech.stop();
            (new Handler()).postDelayed(new TtsDelayedRunnable(this, textevent), 500L);
            return;
        } else
        {
            activity.speak(textevent.text);
            return;
        }
    }

    @Subscribe
    public final void onTypeWriterDimensionUpdated(OffsetEvent offsetevent)
    {
        if (activity.accessoryController != null)
        {
            // offsetX from the event is used as the height to scroll by; with no controller no
            // TypeWriter is attached and the event is dropped.
            activity.accessoryController.scrollByHeight(offsetevent.offsetX);
        }
    }

    @Subscribe
    public final void searchItemSelectedEvent(SearchActionEvent searchactionevent)
    {
        String s = searchactionevent.text;
        // Only SELECTED events for the file open in this fragment are handled; text carries the
        // file path, as SearchStopListener2 fills it.
        if (s.equals(activity.pdfFragment.getDocument().getFilePath()) && searchactionevent.action == Action.SELECTED)
        {
            if (activity.tablet)
            {
                IAnnotateUtils.hideKeyboard(activity, activity.searchEditText.getWindowToken());
                activity.drawerLayout.setDrawerLockMode(1);
            }
            SearchUtilData.getInstance();
            PageMark pagemark = SearchUtilData.getSearchResults(activity.pdfFragment.getDocument().getFilePath()).getSelectedResult();
            // A mark whose page field is 2 rebuilds the reader children and jumps by index to
            // type. Any other mark switches the reader to Searching mode and positions it on the
            // mark's bounds at view type - 1, e.g. type 5 shows view 4.
            if (pagemark.page == 2)
            {
                activity.pdfFragment.readerView.resetupChildren();
                PdfFragment2 pdffragment2 = activity.pdfFragment;
                int i = pagemark.type;
                pdffragment2.readerView.setDisplayedViewIndex(i);
                return;
            } else
            {
                PdfFragment2 pdffragment2_1 = activity.pdfFragment;
                int j = pagemark.type - 1;
                RectF rectf = pagemark.bounds;
                pdffragment2_1.readerView.setMode(Mode.Searching);
                pdffragment2_1.readerView.setDisplayedViewPosition(j, rectf);
            }
        }
    }
}
