/*
 * Shows a dialog for reading, editing or deleting one text note on a PDF page. The arguments give
 * the note text, page number, annotation index and whether the note is new. For an existing note,
 * the Annotation must be set through setAnnotation before the dialog is created, because the
 * dialog build, saving and color changes all read it. Results leave through the shared bus: Done,
 * cancelling (tap outside or back) and a configuration change each post a
 * TextAnnotationEditedEvent with the current text, and confirming a delete posts a
 * TextAnnotationDeleteEvent. Color picks from the palette are applied straight to an existing
 * annotation.
 */
package com.rendavan.iannotate.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.rendavan.annotationbridge.AnnotateCore;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.TextAnnotationDeleteEvent;
import com.rendavan.iannotate.eventbus.TextAnnotationEditedEvent;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;
import com.rendavan.iannotate.view.IAStyleEditerView;
import com.rendavan.iannotate.view.NotesColorPaletteView;

/**
 * @description <p>
 *              A dialog fragment to add notes,edit notes
 *              </>
 */
public class PopUpDialogFragment extends DialogFragment implements View.OnClickListener,
        NotesColorPaletteView.NotesActionListener, IAStyleEditerView.OnStylePropertyChangeListener {

    EditText       notesEditText;
    /**
     * Keys under which callers pass arguments. onCreate reads the text, page number, index and
     * new-note flag.
     */
    public static final String NOTES_TEXT              = "notes text";
    public static final String EXTRA_ANNOTATION        = "Annotation";
    public static final String EXTRA_PAGE_NUMBER       = "PageNumber";
    public static final String EXTRA_INDEX             = "Index";
    public static final String EXTRA_IS_NEW_NOTE       = "Is_New_Note";

    /**
     * The text the dialog opened with. saveTextAnnotation falls back to it when asked not to use
     * the edited text.
     */
    private String             notesText               = "";
    TextView                   editTextView;
    TextView                   cancelTextView;
    TextView                   confirmTextView;
    TextView                   emailTextView;
    TextView                   dateTimeTextView;
    TextView                   doneTextView;
    LinearLayout               deleteLayout;

    private int                pageNumber;
    LinearLayout               bottomLayout;
    private static final String TAG = PopUpDialogFragment.class.getSimpleName();
    /**
     * Position of the annotation on its page, passed unchanged into both the edit and the delete
     * events.
     */
    private int                annotIndex;
    private Annotation         annotation;
    LinearLayout               addCommentDialog;
    /**
     * When true, there is no stored annotation, and every use of the annotation field is guarded
     * by this flag.
     */
    private boolean             isNewNote;

    public Annotation getAnnotation() {
        return annotation;
    }

    public void setAnnotation(Annotation annotation) {
        this.annotation = annotation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notesText = getArguments().getString(NOTES_TEXT);
        pageNumber = getArguments().getInt(EXTRA_PAGE_NUMBER);
        annotIndex = getArguments().getInt(EXTRA_INDEX);
        isNewNote = getArguments().getBoolean(EXTRA_IS_NEW_NOTE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
		// Routes the clicks wired in onCreateDialog. Cancel leaves the delete prompt, confirm
		// deletes, and done saves and closes.
		switch (v.getId()) {

		// Cancelling the delete prompt swaps it back for the action row.
		case R.id.cancel_textView:
			bottomLayout.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.GONE);
			break;
		case R.id.confirm_textView:
			// Only an existing note has a stored annotation to delete. Either way, the event
			// carries the page and index.
			if (!isNewNote) {
				annotation.delete();
			}
			TextAnnotationDeleteEvent deleteEvent = new TextAnnotationDeleteEvent();
			deleteEvent.pageNumber = pageNumber;
			deleteEvent.annotationIndex = annotIndex;
			BusProvider.getBus().post(deleteEvent);
			// dismiss() does not go through onCancel, so a delete is not followed by an edit
			// event.
			dismiss();
			break;
		case R.id.done_textview:
			// The keyboard is hidden while the edit text's window is still attached, before onDone
			// dismisses the dialog.
			Utils.hideSoftKeyboard(getActivity(),
					notesEditText.getWindowToken());
			onDone();
			break;
		default:
			break;
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sizes the view to three fifths of the display in each dimension. For example, a 1080x1920
     * display gives 648x1152. The display is measured on each call, so a rotation picks up the new
     * size. The view's layout params must be LinearLayout params, or the cast fails.
     */
    private void setMinDimension(TextView tv) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
        params.width = metrics.widthPixels * 3 / 5;
        params.height = metrics.heightPixels * 3 / 5;
        AppLog.i(TAG, "Width " + params.width + " Height " + params.height);
        AppLog.i(TAG, "Width pixels" + metrics.widthPixels + " Height pixels" + metrics.heightPixels);

    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);

        View v = getActivity().getLayoutInflater().inflate(R.layout.popup_layout, null);
        notesEditText = (EditText) v.findViewById(R.id.textView_pop_up_content);
        // The caret is placed after the existing text, so typing appends to it.
        notesEditText.setText(notesText);
        notesEditText.clearFocus();
        notesEditText.setSelection(notesText.length());

        // Multi-line with its own scroller and movement method, so long notes scroll inside the
        // fixed-size box.
        notesEditText.setScroller(new Scroller(getActivity()));
        notesEditText.setSingleLine(false);
        notesEditText.setVerticalScrollBarEnabled(true);
        notesEditText.setMovementMethod(new ScrollingMovementMethod());
        editTextView = (TextView) v.findViewById(R.id.edit_textView);
        cancelTextView = (TextView) v.findViewById(R.id.cancel_textView);
        confirmTextView = (TextView) v.findViewById(R.id.confirm_textView);
        emailTextView = (TextView) v.findViewById(R.id.email_textview);
        doneTextView = (TextView) v.findViewById(R.id.done_textview);
        doneTextView.setOnClickListener(this);
        dateTimeTextView = (TextView) v.findViewById(R.id.date_time_textview);
        // An existing note shows its author and last-modified time. A note not written by this
        // user becomes read-only because its key listener is removed.
        if (!isNewNote) {
            emailTextView.setText(annotation.getAuthor());
            dateTimeTextView.setText(Utils.getFormattedDate(annotation.getLastModifiedDate(), "MMM dd, yyyy")
                    + " at " + Utils.getFormattedDate(annotation.getLastModifiedDate(), "h:mm a"));
            if (!annotation.getIa4Annotation().isAuthoredByUser())
                notesEditText.setKeyListener(null);

        } else {
            // A new note shows the current user's name and the current time.
            emailTextView.setText(Utils.getAuthor(getActivity()));
            dateTimeTextView.setText(Utils.getFormattedDate(System.currentTimeMillis(), "MMM dd, yyyy") + " at "
                    + Utils.getFormattedDate(System.currentTimeMillis(), "h:mm a"));
        }
        bottomLayout = (LinearLayout) v.findViewById(R.id.notes_action_layout);
        deleteLayout = (LinearLayout) v.findViewById(R.id.delete_alert_layout);
        NotesColorPaletteView notesColorPaletteView = (NotesColorPaletteView) v
                .findViewById(R.id.notes_color_palette);
        bottomLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        setMinDimension(notesEditText);
        notesColorPaletteView.setNotesActionListener(this);
        notesColorPaletteView.setOnStylePropertyChangeListener(this);
        if (!isNewNote) {
            // The palette starts at the note's own color, or, for a new note, at the color
            // Utils.getSelectedColor returns.
            notesColorPaletteView.setColor(annotation.getColor());
        } else {
            notesColorPaletteView.setColor(Utils.getSelectedColor(getActivity(), 110));
        }

        // The palette, the action row and the delete prompt all start hidden. The cancel click is
        // what brings the action row back.
        notesColorPaletteView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);

        editTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);

        // The window gets a transparent background, so only the inflated layout's own background
        // is drawn.
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        d.setAlpha(130);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(v);
		// The keyboard opens only when the text can be edited: for new notes and the user's own
		// notes. Short-circuiting keeps a new note from touching the annotation.
		if (isNewNote || annotation.getIa4Annotation().isAuthoredByUser()) {
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		} else {
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		}

        // The window wraps its content and is centred on both axes.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        // A tap outside cancels the dialog, and that path runs through onCancel, which saves the
        // text.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppLog.d(TAG, "On fragment cancelled");

        // Cancelling keeps the edits: the current text is posted like a Done.
        saveTextAnnotation(true);
        super.onCancel(dialog);
    }

    /**
     * Builds and posts the edit event. For an existing note it carries the annotation and its
     * current color; for a new note those fields stay unset. isTextChange picks the live edit text
     * over the original text, and every call here passes true.
     */
    private void saveTextAnnotation(boolean isTextChange) {
        AppLog.d(TAG, "Save text" + notesEditText.getText().toString());
        TextAnnotationEditedEvent event = new TextAnnotationEditedEvent();
        event.index = annotIndex;
        event.pageNumber = pageNumber;
        event.isNewNote = isNewNote;
        if (!isNewNote) {
            event.annotation = annotation;
            event.color = annotation.getColor();
        }
        if (isTextChange)
            event.text = notesEditText.getText().toString();
        else
            event.text = notesText;
        BusProvider.getBus().post(event);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setMinDimension(notesEditText);
        onDone();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDone() {
        saveTextAnnotation(true);
        dismiss();
    }

    @Override
    public void onDelete() {
        bottomLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
    }

	@Override
	public void onStylePropertyChanged(IAStyleEditerView.Style type, Object value) {
		int color = (Integer) value;
		AppLog.d(TAG, "Notes Icon Change");
		if (!isNewNote) {
			annotation.setColor(color);
			com.rendavan.ia4.Annotation.Color colorObj = AnnotateCore.getColor(color, 255);
			annotation.fireEvent("color", colorObj);
		}

	}

}
