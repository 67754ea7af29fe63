/*
 * Shows a note's text in a dialog for viewing, editing, recoloring or deleting, and posts the
 * result to the event bus. onCreate reads the text, page number, index and new-note flag from the
 * arguments and registers a receiver for share-change broadcasts. onCreateDialog builds the view
 * from those values and from the annotation field, which must be set beforehand for an existing
 * note. The done button, cancellation, configuration changes and share broadcasts all save through
 * saveNote, while confirming a delete posts a RangeEvent instead.
 */
package com.rendavan.iannotate.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationCreator;
import com.rendavan.annotation.Quad;
import com.rendavan.iannotate.eventbus.AnnotationUpdateEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.RangeEvent;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.IAStyleEditerView;
import com.rendavan.iannotate.view.NotesColorPaletteView;
import com.rendavan.iannotate.view.PanelListener;
import com.rendavan.iannotate.view.StylePropertyListener;

/**
 * Fragment class which represents dialog and handles its lifecycle.
 */
public class NoteDialogFragment extends DialogFragment implements View.OnClickListener, StylePropertyListener, PanelListener,
        NotesColorPaletteView.NotesActionListener {

    /**
     * Both layouts start hidden. The cancel button shows actionLayout, and onPanelClosed hides
     * both.
     */
    LinearLayout actionLayout, deleteAlertLayout;
    EditText noteText;
    private static final String TAG = NoteDialogFragment.class.getSimpleName();
    /**
     * Must be set by the caller before the dialog is created when Is_New_Note is false. It is read
     * directly in onCreateDialog, saveNote, onClick and onStylePropertyChanged.
     */
    public Annotation annotation;
    /**
     * Replaced by the "notes text" argument in onCreate. onCreateDialog calls length() on it, so
     * that argument has to be present.
     */
    private String initialText = "";
    private int pageNumber;
    private int index;
    /**
     * Decides the author label, the colour source, the keyboard mode, whether the annotation is
     * sent in saveNote, and whether style changes apply.
     */
    private boolean isNewNote;

    /**
     * Registered in onCreate(Bundle) and unregistered in onDismiss.
     */
    BroadcastReceiver shareReceiver = new ShareActionReceiver(this);

    TextView emailLabel;
    TextView dateTimeLabel;
    TextView editButton;

    TextView cancelButton;
    TextView confirmButton;
    TextView doneButton;

    /**
     * Sets the text view to three fifths of the screen's pixel width and height. A 1080 by 1920
     * screen gives 648 by 1152. The view's layout params must be LinearLayout ones.
     */
    private void sizeToScreen(TextView textView) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.width = displayMetrics.widthPixels * 3 / 5;
        params.height = displayMetrics.heightPixels * 3 / 5;
        new StringBuilder("Width ").append(params.width).append(" Height ").append(params.width);
        DebugLog.logDebug();
        new StringBuilder("Width pixels").append(displayMetrics.widthPixels).append(" Height pixels")
                .append(displayMetrics.heightPixels);
        DebugLog.logDebug();
    }

    /**
     * For a new note the event's annotation stays null, which onAnnotationTextChanged treats as a
     * request to add a note at its stored point. An existing note sends the annotation and its
     * current colour. The deleted field carries isNewNote as it is.
     */
    private void saveNote() {
        new StringBuilder("Save text").append(noteText.getText().toString());
        DebugLog.logError();
        AnnotationUpdateEvent annotationUpdateEvent = new AnnotationUpdateEvent();
        annotationUpdateEvent.index = index;
        annotationUpdateEvent.pageNumber = pageNumber;
        annotationUpdateEvent.deleted = isNewNote;
        if (!isNewNote) {
            annotationUpdateEvent.annotation = annotation;
            annotationUpdateEvent.color = annotation.getColor();
        }
        annotationUpdateEvent.text = noteText.getText().toString();
        BusProvider.getBus().post(annotationUpdateEvent);
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // Returns before registering the receiver or reading any arguments when the activity is
        // finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        // Listens for the same three actions that ShareActionReceiver checks before closing the
        // dialog.
        final IntentFilter filter = new IntentFilter("com.rendavan.android.iannotate.action.REVOKE_SHARE");
        filter.addAction("com.rendavan.android.iannotate.action.ACTION_VIEW_ONLY");
        filter.addAction("com.rendavan.android.iannotate.action.ACTION_COLLABORATE");
        getActivity().registerReceiver(shareReceiver, filter);
        initialText = getArguments().getString("notes text");
        pageNumber = getArguments().getInt("PageNumber");
        index = getArguments().getInt("Index");
        isNewNote = getArguments().getBoolean("Is_New_Note");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // Creates the Dialog with the dialog theme
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);

        // Inflates the Layout for the dialog and set the
        // same as content view for the dialog
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.popup_layout, null);

        // The caret goes to the end of the initial text, and the scroller and movement method let
        // long notes scroll inside the field.
        noteText = (EditText) view.findViewById(R.id.textView_pop_up_content);
        noteText.setText(initialText);
        noteText.clearFocus();
        noteText.setSelection(initialText.length());
        Scroller mScroller = new Scroller(getActivity());
        noteText.setScroller(mScroller);
        noteText.setSingleLine(false);
        noteText.setVerticalScrollBarEnabled(true);
        noteText.setMovementMethod(new ScrollingMovementMethod());
        editButton = (TextView) view.findViewById(R.id.edit_textView);
        cancelButton = (TextView) view.findViewById(R.id.cancel_textView);
        confirmButton = (TextView) view.findViewById(R.id.confirm_textView);
        emailLabel = (TextView) view.findViewById(R.id.email_textview);
        doneButton = (TextView) view.findViewById(R.id.done_textview);
        doneButton.setOnClickListener(this);
        dateTimeLabel = (TextView) view.findViewById(R.id.date_time_textview);
        // For an existing note, the author shows as the "me" string when it matches the current
        // user's email. The date line joins two formats of the annotation's last modified time
        // with " at ".
        if(!isNewNote) {
            final String email = IAnnotateUtils.getCurrentUser(getContext()).getEmail();
            final String user = annotation.getAuthor();
            emailLabel.setText(user.equals(email) ? getString(R.string.me) : user);
            dateTimeLabel.setText(
                    IAnnotateUtils.formatTimestamp(annotation.getLastModifiedDate(), "MMM dd, yyyy") + " at " +
                            IAnnotateUtils.formatTimestamp(annotation.getLastModifiedDate(), "h:mm a"));
            // Notes by other authors lose their key listener, so their text cannot be typed into.
            if (!annotation.getIa4Annotation().isAuthoredByUser()) {
                noteText.setKeyListener(null);
            }
        } else {
            // A new note is labelled as the user's and stamped with the current time.
            emailLabel.setText(getString(R.string.me));
            dateTimeLabel.setText(IAnnotateUtils
                    .formatTimestamp(System.currentTimeMillis(), "MMM dd, yyyy") + " at " + IAnnotateUtils.formatTimestamp(System.currentTimeMillis(), "h:mm a"));
        }

        actionLayout = (LinearLayout) view.findViewById(R.id.notes_action_layout);
        deleteAlertLayout = (LinearLayout) view.findViewById(R.id.delete_alert_layout);

        final NotesColorPaletteView palette = (NotesColorPaletteView) view.findViewById(R.id.notes_color_palette);
        actionLayout.setVisibility(View.GONE);
        deleteAlertLayout.setVisibility(View.GONE);

        sizeToScreen(noteText);
        palette.setNotesActionListener(this);
        palette.setOnStylePropertyChangeListener(this);
        // An existing note's palette starts on its colour, and a new note uses the type default
        // looked up for 109. The palette itself stays hidden.
        if(!isNewNote)
            palette.setColor(annotation.getColor());
        else
            palette.setColor(IAnnotateUtils.getColorForType((Context) getActivity(), 109));
        palette.setVisibility(View.GONE);

        actionLayout.setVisibility(view.GONE);
        deleteAlertLayout.setVisibility(view.GONE);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The window background is a fully transparent colour drawable with its alpha set to 130
        // of 255.
        Drawable d = new ColorDrawable(0);
        d.setAlpha(130);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(view);

        // Set the layout params for the dialog
        WindowManager.LayoutParams dialogWindowAttributes = dialog
                .getWindow().getAttributes();
        // The keyboard shows for new notes and for the user's own notes, and stays hidden for
        // other authors' notes, matching their read-only text.
        if(isNewNote) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            if (!annotation.getIa4Annotation().isAuthoredByUser()) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } else {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        dialogWindowAttributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindowAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindowAttributes.gravity = Gravity.CENTER;
        // Dismiss the dialog when the user touches outside
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Cancelling, including a touch outside the dialog, still saves the current text before the
     * dialog closes.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        DebugLog.logError();
        saveNote();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_textView:
                actionLayout.setVisibility(View.VISIBLE);
                deleteAlertLayout.setVisibility(View.GONE);
                break;
            // Confirm deletes an existing annotation and posts a RangeEvent carrying the page
            // number in startIndex and the note index in endIndex. It then closes without saving.
            case R.id.confirm_textView:
                if(!isNewNote)
                    annotation.delete();
                RangeEvent rangeEvent = new RangeEvent();
                rangeEvent.startIndex = pageNumber;
                rangeEvent.endIndex = index;
                BusProvider.getBus().post(rangeEvent);
                dismiss();
                break;
            // Hides the keyboard, then saves and calls dismiss() through onPanelOpened.
            case R.id.done_textview:
                IAnnotateUtils.hideKeyboard(getActivity(), noteText.getWindowToken());
                onPanelOpened();
                break;
            default:
                break;
        }
    }

    /**
     * A configuration change resizes the field to the new screen, then saves and dismisses the
     * dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        sizeToScreen(noteText);
        onPanelOpened();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with the registration in onCreate(Bundle).
        getActivity().unregisterReceiver(shareReceiver);
        super.onDismiss(dialog);
    }

    /**
     * The value must be an Integer colour. For an existing note it is stored and fired as a
     * "color" event with the Quad from AnnotationCreator.toColor, with 0xFF passed as the second
     * argument. New notes ignore the change.
     */
    @Override
    public void onStylePropertyChanged(IAStyleEditerView.Style style, Object value) {
        int i = (int) value;
        DebugLog.logError();
        if(!isNewNote) {
            annotation.setColor(i);
            Quad q = AnnotationCreator.toColor(i, 0xFF);
            annotation.fireEvent("color", q);
        }
    }

    /**
     * The palette's done and delete buttons take the panel callbacks.
     */
    @Override public final void onDone() {
        onPanelOpened();
    }

    /**
     * Delete from the palette only hides the action and alert layouts, and the annotation is not
     * removed here.
     */
    @Override public final void onDelete() {
        onPanelClosed();
    }

    @Override public final void onPanelClosed() {
        this.actionLayout.setVisibility(View.GONE);
        this.deleteAlertLayout.setVisibility(View.GONE);
    }

    /**
     * The done button, onDone, configuration changes and ShareActionReceiver all close the dialog
     * through this save-then-dismiss step.
     */
    @Override public final void onPanelOpened() {
        saveNote();
        dismiss();
    }
}
