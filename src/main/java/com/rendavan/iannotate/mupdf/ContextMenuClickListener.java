/*
 * Routes taps on the page view's floating context menu to actions on the owning MuPDFPageView.
 * These actions delete or edit a selected annotation, add markup, note, typewriter, ink and shape
 * annotations at a text selection or touch point, copy or speak selected text, and open comments.
 * One listener serves every menu item and branches on the tapped view's id. It holds no state
 * beyond the page view reference. Most branches dismiss pageView.floatingdialog before acting, and
 * several first swap its dismiss listener to choose what runs on that close: no follow-up
 * (noActionListener) or the cleanup in ContextMenuDismissListener. Results leave through page view
 * methods, the page view listener, or events posted on the shared bus.
 */
package com.rendavan.iannotate.mupdf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.analytics.Analytics;
import com.rendavan.iannotate.eventbus.AnnotationTypeEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.eventbus.ReadyEvent;
import com.rendavan.iannotate.eventbus.TextEvent;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.mupdf.MuPDFView.Mode;
import com.rendavan.iannotate.mupdf.MuPDFView.TypewriterStatus;
import com.rendavan.iannotate.util.DebugLog;

class ContextMenuClickListener implements View.OnClickListener{
    
    /**
     * The page view whose dialog, edit menu, selection and mode this listener reads and changes;
     * ContextMenuDismissListener also reaches the page view through this field.
     */
    final MuPDFPageView pageView;

    ContextMenuClickListener(MuPDFPageView pageView) {
        this.pageView = pageView;
    }
    
    /**
     * Dispatches on v.getId(); an id that matches no branch does nothing beyond looking up the
     * application object.
     */
    public void onClick(View v) {
        int id = v.getId();
        // The page view's context must be an Activity, or this cast throws before any branch runs.
        IAnnotateApp application = (IAnnotateApp) ((Activity)pageView.getContext()).getApplication();
        // First step of deletion: the edit menu switches to its confirm/cancel form and the
        // handler is re-registered, so the next tap returns here as delete_textview_confirm or
        // delete_textview_cancel. The annotation is captured now so that, if the dialog closes
        // without a confirm, ContextMenuDismissListener can call setModeForAnnotation(false, ...)
        // on that same annotation.
        if(id == R.id.edit_textview_delete){
            final Annotation selectedAnnotation = pageView.floatingdialog.selectedAnnotation;
            pageView.editActionView.showDeleteConfirm();
            pageView.editActionView.setClickListener(pageView.actionViewClickListener);
            pageView.floatingdialog.setDismissListener(new ContextMenuDismissListener(this, selectedAnnotation));
            
            
        }else if(id==R.id.delete_textview_confirm){
            // Analytics
            IAnnotateApp application1 = (IAnnotateApp) ((Activity)pageView.getContext()).getApplication();
            application1.sendEvent("Toolbar", "delete", "Annotation Delete");
            
            final Annotation selectedAnnotation = pageView.floatingdialog.selectedAnnotation;
            // Stores the selected annotation's index on the page view before
            // deleteSelectedAnnotation runs, since that call is passed no annotation.
            pageView.mSelectedAnnotationIndex = pageView.getAnnotationIndex(selectedAnnotation);
            // Swapping in noActionListener before dismiss stops the listener installed by the
            // delete step from running its cleanup on this close.
            pageView.floatingdialog.setDismissListener(pageView.noActionListener);
            pageView.floatingdialog.dismiss();
            // An open typewriter box is detached and emptied before the delete; the parent check
            // skips a box that was never attached.
            if(pageView.typeWriterView != null && pageView.typeWriterView.getParent()!=null){
                pageView.removeView(pageView.typeWriterView);
                pageView.typeWriterView.setText("");
            }
            pageView.deleteSelectedAnnotation(false, null);

        }else if(id==R.id.delete_textview_cancel){
            // Cancel returns the menu to its edit form and keeps its buttons routed here; the
            // dismiss listener set by the delete step stays in place.
            pageView.editActionView.showEditMenu();
            pageView.editActionView.setClickListener(pageView.actionViewClickListener);
            
        }else if(id==R.id.edit_textview_edit){
            // editMode is set before the dialog closes; what the posted ReadyEvent triggers is up
            // to bus subscribers.
            pageView.editMode = true;
            // Analytics
            IAnnotateApp application1 = (IAnnotateApp) ((Activity)pageView.getContext()).getApplication();
            application1.sendEvent("Toolbar", "edit", "Annotation Properties Edit");
            
            pageView.floatingdialog.setDismissListener(pageView.noActionListener);
            pageView.floatingdialog.dismiss();
            pageView.typeWriterView.setViewDraggable(false);
            
            BusProvider.getBus().post(new ReadyEvent());
            
        }else if(id==R.id.highlight_text){
            // Each markup item logs an analytics event and closes the menu. It applies markup to
            // the current selection only when isValidDocForCurrentTier() is true; otherwise the
            // choice goes to onContextMenuClick with no metadata.
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Highlight"));
            pageView.floatingdialog.dismiss();
            if(pageView.pageViewListener.isValidDocForCurrentTier())
                pageView.applyMarkup(Mode.MarkupHighlight, Type.HIGHLIGHT);
            else
                pageView.pageViewListener.onContextMenuClick(Type.HIGHLIGHT, null);
        }else if(id==R.id.strikeout_text){
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Strikeout"));
            pageView.floatingdialog.dismiss();
            if(pageView.pageViewListener.isValidDocForCurrentTier())
                pageView.applyMarkup(Mode.MarkupStrikeOut, Type.STRIKEOUT);
            else
                pageView.pageViewListener.onContextMenuClick(Type.HIGHLIGHT, null);
        }else if(id==R.id.underline_text){
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Underline"));
            pageView.floatingdialog.dismiss();
            if(pageView.pageViewListener.isValidDocForCurrentTier())
                pageView.applyMarkup(Mode.MarkupUnderline, Type.UNDERLINE);
            else
                pageView.pageViewListener.onContextMenuClick(Type.HIGHLIGHT, null);
        }else if(id==R.id.copy_text){
            DebugLog.trace();
            // Analytics
            application.sendEvent("Navigation & Document", "click", String.format("Context Menu Click - %s", Analytics.ACTION_COPY));
            
            // copySelection supplies the selected text. It goes on the clipboard through the API
            // the running platform offers: ClipData on HONEYCOMB and later, the older
            // android.text.ClipboardManager below that.
            String text = pageView.copySelection();
            // Gets a handle to the clipboard service.
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) pageView.mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE); 
                // "MuPDF" is only the clip's label; the copied text is its content.
                ClipData clip = ClipData.newPlainText("MuPDF", text);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) pageView.mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE); 
                clipboard.setText(text);
            }
            // After the toast, the selection, handles and reader mode are reset in turn, so the
            // page returns to plain viewing with nothing selected.
            Toast.makeText(pageView.getContext(), R.string.toast_copy_successful, Toast.LENGTH_SHORT).show();
            pageView.floatingdialog.dismiss();
            pageView.deselectText();
            pageView.hideHandles();
            pageView.muPdfReaderView.setMode(Mode.Viewing);
        }else if(id==R.id.speak_text){
            // Analytics
            application.sendEvent("Navigation & Document", "click", String.format("Context Menu Click - %s", Analytics.ACTION_SPEAK));
            
            // Speech is not produced here: the selected text is posted as a TextEvent for a bus
            // subscriber, then the same teardown as copy follows.
            TextEvent event = new TextEvent();
            event.text = pageView.copySelection();
            BusProvider.getBus().post(event);
            pageView.floatingdialog.dismiss();
            pageView.deselectText();
            pageView.hideHandles();
            pageView.muPdfReaderView.setMode(Mode.Viewing);
        }else if(id==R.id.note_text){
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Text"));
            pageView.floatingdialog.dismiss();
            if(pageView.pageViewListener.isValidDocForCurrentTier()){
                // The note is placed at the page view's last recorded touch point, and the
                // AnnotationTypeEvent carries the type and coordinates to whichever subscriber
                // creates it.
                float lastTouchX = pageView.lastTouchX;
                float lastTouchY = pageView.lastTouchY;
                AnnotationTypeEvent event = new AnnotationTypeEvent();
                event.x = lastTouchX;
                event.y = lastTouchY;
                event.type = Type.TEXT;
                BusProvider.getBus().post(event);
            }else
                pageView.pageViewListener.onContextMenuClick(Type.HIGHLIGHT, null);
        }else if(id==R.id.typewriter_text){
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Typewriter"));
                
            pageView.floatingdialog.dismiss();
            if(pageView.pageViewListener.isValidDocForCurrentTier()){
                // FreeText mode is set before showTypeWriterView opens the box, and the status it
                // returns picks the follow-up.
                pageView.muPdfReaderView.setMode(Mode.FreeText);
                TypewriterStatus status = pageView.showTypeWriterView(pageView.lastTouchX, pageView.lastTouchY);
                if(status == TypewriterStatus.ADDED){
                    
                    // On ADDED at a point with no existing free-text annotation, the popup closes,
                    // an EnabledEvent is posted and the reader drops back to Viewing. If a
                    // free-text annotation was hit, FreeText mode stays.
                    if(!pageView.isHitFreeTextAnnotation(pageView.lastTouchX, pageView.lastTouchY)){
                        pageView.dismissPopup(false);
                        EnabledEvent enabled = new EnabledEvent();
                        BusProvider.getBus().post(enabled);
                        pageView.muPdfReaderView.setMode(Mode.Viewing);
                    }
                }else if(status == TypewriterStatus.INPUT){
                    // On INPUT, a FREETEXT AnnotationTypeEvent without coordinates is posted; any
                    // other status does nothing more.
                    AnnotationTypeEvent event = new AnnotationTypeEvent();
                    event.type = Type.FREETEXT;
                    BusProvider.getBus().post(event);
                }
            } else
                pageView.pageViewListener.onContextMenuClick(Type.HIGHLIGHT, null);
            
        }else if(id == R.id.ink_text){
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Ink"));
            
            pageView.floatingdialog.dismiss();
            // The ink, line, square and circle items skip the tier check and pass a subtool id in
            // AnnotationMeta to the page view listener.
            AnnotationMeta annotationMeta = new AnnotationMeta();
            // Draw Mode
            annotationMeta.subtoolId = 103;
            pageView.pageViewListener.onContextMenuClick(Type.INK, annotationMeta);
        }else if(id == R.id.shape_text){
            // The generic shape item logs nothing and hands off to enableShapeMode.
            pageView.floatingdialog.dismiss();
            pageView.enableShapeMode();
        }else if(id == R.id.arrow_text){
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Line"));
            
            
            pageView.floatingdialog.dismiss();
            AnnotationMeta annotationMeta = new AnnotationMeta();
            annotationMeta.subtoolId = 110; // Line Mode
            pageView.pageViewListener.onContextMenuClick(Type.SHAPE, annotationMeta);
        }else if(id == R.id.rectange_text){
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Square"));
            
            pageView.floatingdialog.dismiss();
            AnnotationMeta annotationMeta = new AnnotationMeta();
            annotationMeta.subtoolId = 111; // Square Mode
            pageView.pageViewListener.onContextMenuClick(Type.SHAPE, annotationMeta);
        }else if(id == R.id.circle_text){
            application.sendEvent("Context Menu", "add", String.format("%s Annotation Add", "Circle"));
            
            pageView.floatingdialog.dismiss();
            AnnotationMeta annotationMeta = new AnnotationMeta();
            annotationMeta.subtoolId = 112; // Circle Mode
            pageView.pageViewListener.onContextMenuClick(Type.SHAPE, annotationMeta);
        } else if (id==R.id.add_comment_layout || id==R.id.show_comment_layout) {
            // The record id and page number are read before dismissing, then the comment screen
            // opens for them; these items require floatingdialog.selectedAnnotation to be set.
            final int annotationID = pageView.floatingdialog.selectedAnnotation.getIa4Annotation().backend.recordId;
            final int pageNo = pageView.floatingdialog.selectedAnnotation.mPageNo;
            pageView.floatingdialog.dismiss();
            pageView.startCommentActivity(annotationID, pageNo);
        }
    }

}
