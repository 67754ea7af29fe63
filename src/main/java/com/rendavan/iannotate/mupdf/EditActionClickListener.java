/*
 * Handles taps in the edit menu shown for a selected annotation. Its actions are delete with
 * confirmation, a color and property palette, note text editing and comments. Like the context
 * menu listener, it branches on the view id and re-registers pageView.inkActionViewClickListener
 * whenever it switches the menu between its edit and confirm forms. Before each dismiss it swaps
 * the dialog's dismiss listener to choose the cleanup: EditDismissListener after a delete is
 * started, DeleteDismissListener on confirm, and noActionListener when another window takes over.
 */
package com.rendavan.iannotate.mupdf;

import android.app.Activity;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.mupdf.MuPDFView.Mode;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.ColorEditWindow;
import com.rendavan.iannotate.view.ColorPaletteWindow;

class EditActionClickListener implements View.OnClickListener{
    
    final MuPDFPageView pageView;

    EditActionClickListener(MuPDFPageView pageView) {
        this.pageView = pageView;
    }
    
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.edit_textview_delete){
            // deleteMode and sizeChanged are set as the confirm form appears; the captured
            // annotation goes to EditDismissListener for use if the dialog closes.
            pageView.deleteMode = true;
            final Annotation selectedAnnotation = pageView.floatingdialog.selectedAnnotation;
            pageView.sizeChanged = false;
            pageView.editActionView.showDeleteConfirm();
            pageView.editActionView.setClickListener(pageView.inkActionViewClickListener);
            pageView.floatingdialog.setDismissListener(new EditDismissListener(this, selectedAnnotation));
            
        }else if(id==R.id.delete_textview_confirm){
            // Analytics
            IAnnotateApp application = (IAnnotateApp) ((Activity)pageView.getContext()).getApplication();
            application.sendEvent("Toolbar", "delete", "Annotation Delete");
            
            final Annotation selectedAnnotation = pageView.floatingdialog.selectedAnnotation;
            // As in the context menu, the index is stored before deleteSelectedAnnotation, which
            // gets no annotation; the reader returns to Viewing before the delete.
            pageView.mSelectedAnnotationIndex = pageView.getAnnotationIndex(selectedAnnotation);
            pageView.floatingdialog.setDismissListener(new DeleteDismissListener(this));
            pageView.floatingdialog.dismiss();
            pageView.muPdfReaderView.setMode(Mode.Viewing);
            pageView.deleteSelectedAnnotation(false, null);
        }else if(id==R.id.delete_textview_cancel){
            pageView.editActionView.showEditMenu();
            pageView.editActionView.setClickListener(pageView.inkActionViewClickListener);
            
        }else if(id==R.id.edit_textview_edit){
            pageView.editMode = true;
            
            // Analytics
            IAnnotateApp application = (IAnnotateApp) ((Activity)pageView.getContext()).getApplication();
            application.sendEvent("Toolbar", "edit", "Annotation Properties Edit");
            
            // The palette is built for the selected annotation: ColorEditWindow and
            // ColorPaletteWindow reference each other, property changes go to
            // onInkPropertyChangeListener, and ColorDialogCallback receives the annotation. It is
            // shown only after the floating dialog closes under noActionListener, so that close
            // runs no cleanup.
            final Annotation selectedAnnotation = pageView.floatingdialog.selectedAnnotation;
            pageView.mSelectedAnnotationIndex = pageView.getAnnotationIndex(selectedAnnotation);
            
            ColorEditWindow colorWindow = new ColorEditWindow(pageView.mContext);
            colorWindow.setClickListener(pageView.inkActionViewClickListener);
            pageView.colorDialog = new ColorPaletteWindow(pageView.mContext, colorWindow, selectedAnnotation);
            
            pageView.colorDialog.setPropertyChangeListener(pageView.onInkPropertyChangeListener);
            colorWindow.setColorWindow(pageView.colorDialog);
            pageView.colorDialog.setAutoDismiss(true);
            
            pageView.colorDialog.setCallback(new ColorDialogCallback(this,selectedAnnotation));            
            pageView.floatingdialog.setDismissListener(pageView.noActionListener);
            pageView.floatingdialog.dismiss();
            
            // Notes anchor the palette to their icon view; every other type anchors at the
            // annotation's on-screen location within the page view.
            if(selectedAnnotation.type == Type.TEXT){
                pageView.colorDialog.show(pageView.textAnnotationIconView);
            }else{
                pageView.colorDialog.show(pageView.getAnnotationtScreenLocation(selectedAnnotation), pageView);
            }
            
        }else if(id==R.id.done_textView){
            // done_textView only closes the palette, and only if one exists.
            if(pageView.colorDialog != null)
            pageView.colorDialog.dismiss();
            
        } else if(id==R.id.text_container){
            // To edit a note's text, any palette is closed and the floating dialog is dismissed
            // without cleanup. showAlert then opens with the note's current text and the stored
            // selection index.
            pageView.editMode = true;

            if(pageView.colorDialog!= null){
                pageView.colorDialog.dismiss();    
            }
            pageView.floatingdialog.setDismissListener(pageView.noActionListener);
            pageView.floatingdialog.dismiss();
            Annotation annotation = pageView.floatingdialog.selectedAnnotation;
            pageView.showAlert(annotation.getText(), annotation, pageView.mSelectedAnnotationIndex);
            DebugLog.traceText(); 
            // the note leaves edit mode here, since its popup closed without the selection cleanup
            pageView.annotationRender.setModeForAnnotation(false, annotation);
            pageView.resetSelectionForMarkUp();
            
        } else if (id==R.id.add_comment_layout || id==R.id.show_comment_layout) {
            // Reads the record id and page number before dismissing, then opens the comment screen
            // for them; floatingdialog.selectedAnnotation must be set.
            final int annotationID = pageView.floatingdialog.selectedAnnotation.getIa4Annotation().backend.recordId;
            final int pageNo = pageView.floatingdialog.selectedAnnotation.mPageNo;
            pageView.floatingdialog.dismiss();
            pageView.startCommentActivity(annotationID, pageNo);
        }
    }

}
