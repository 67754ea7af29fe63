/*
 * Shows one note annotation's text in a dialog, either read-only or editable, and reports edits
 * and deletions as events on the shared bus. onCreate reads the page number, index, text and mode
 * flags from the arguments; for an existing note, setAnnotation must already have been called,
 * because onViewCreated reads the annotation's author, date and authorship. onDone, the close
 * button, the IME Done action and a configuration change all post a TextAnnotationEditedEvent,
 * then finish the host NotesActivity or dismiss the dialog. A Handler runs delayed keyboard tasks,
 * and onDestroy removes them.
 */
package com.rendavan.iannotate.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotationbridge.AnnotateCore;
import com.rendavan.iannotate.NotesActivity;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.TextAnnotationDeleteEvent;
import com.rendavan.iannotate.eventbus.TextAnnotationEditedEvent;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;
import com.rendavan.iannotate.view.IAStyleEditerView;
import com.rendavan.iannotate.view.NotesColorPaletteView;

public class NotesFragment extends DialogFragment implements View.OnClickListener, NotesColorPaletteView.NotesActionListener, IAStyleEditerView.OnStylePropertyChangeListener {

    /**
     * Original note text from the arguments: the initial content of both views, and the text saved
     * when saveTextAnnotation is called with false.
     */
    private String notesText = "";
    EditText notesEditText;
    TextView notesContent;
    private int pageNumber;
    private int annotIndex;
    public static final String EXTRA_INDEX = "Index";
    public static final String EXTRA_PAGE_NUMBER = "PageNumber";
    public static final String EXTRA_ANNOTATION = "Annotation";
    public static final String EXTRA_IS_NEW_NOTE = "Is_New_Note";
    public static final String NOTES_TEXT = "notes text";
    public static final String EXTRA_ADD_NOTES = "Add_Notes";
    private static final String TAG = NotesFragment.class.getSimpleName();

    LinearLayout textContentLayout;
    TextView emailTextView;
    TextView doneTextView;
    /**
     * Chooses the starting mode: true shows the EditText for editing, false shows the plain
     * TextView.
     */
    boolean addNotes;
    Annotation annotation;
    private boolean isNewNote;
    TextView dateTimeTextView;
    /**
     * Both keyboard runnables are posted on this handler, so onDestroy can cancel whichever is
     * still pending.
     */
    private Handler handler= new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, and NOTES_TEXT must be present, because onViewCreated
        // calls notesText.length(); missing int or boolean keys read as 0 or false.
        notesText = getArguments().getString(NOTES_TEXT);
        pageNumber = getArguments().getInt(EXTRA_PAGE_NUMBER);
        annotIndex = getArguments().getInt(EXTRA_INDEX);
        addNotes = getArguments().getBoolean(EXTRA_ADD_NOTES);
        isNewNote = getArguments().getBoolean(EXTRA_IS_NEW_NOTE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notes, null);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Saves and closes before the configuration change completes, so text typed before a
        // rotation is posted instead of being dropped.
        onDone();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        notesEditText = (EditText) view.findViewById(R.id.content_editText);
        notesContent = (TextView) view.findViewById(R.id.content_textView);
        // Both views get the same text; only one is visible at a time, depending on addNotes or a
        // tap on the content layout.
        notesEditText.setText(notesText);

        // A Scroller, multi-line mode and ScrollingMovementMethod together let long text scroll
        // inside the field instead of growing it.
        notesEditText.setScroller(new Scroller(getActivity()));
        notesEditText.setSingleLine(false);
        notesEditText.setVerticalScrollBarEnabled(true);
        notesEditText.setMovementMethod(new ScrollingMovementMethod());

        notesContent.setText(notesText);

        textContentLayout = (LinearLayout) view.findViewById(R.id.text_content_layout);

        emailTextView = (TextView) view.findViewById(R.id.email_textview);
        doneTextView = (TextView) view.findViewById(R.id.done_textview);
        doneTextView.setOnClickListener(this);
        dateTimeTextView = (TextView) view.findViewById(R.id.date_time_textview);
        // An existing note shows its stored author and last-modified time; a new note shows the
        // current user and the current time.
        if (!isNewNote) {
            emailTextView.setText(annotation.getAuthor());
            // The label joins a date pattern and a time pattern with " at ", both built from the
            // same timestamp.
            dateTimeTextView.setText(Utils.getFormattedDate(annotation.getLastModifiedDate(), "MMM dd, yyyy") + " at " + Utils.getFormattedDate(annotation.getLastModifiedDate(), "h:mm a"));
            // Removing the key listener and focusability makes the field read-only for notes
            // written by someone else.
            if (!annotation.getIa4Annotation().isAuthoredByUser()) {
                notesEditText.setKeyListener(null);
                notesEditText.setFocusable(false);
            }
        } else {
            emailTextView.setText(Utils.getAuthor(getActivity()));
            dateTimeTextView.setText(Utils.getFormattedDate(System.currentTimeMillis(), "MMM dd, yyyy") + " at " + Utils.getFormattedDate(System.currentTimeMillis(), "h:mm a"));
        }

        if (addNotes) {
            notesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard follows focus: it opens when the field gains focus and closes
                    // when it loses it.
                    if (hasFocus) {
                        Utils.showSoftKeyboard(getActivity(), notesEditText.getWindowToken());
                    } else {
                        Utils.hideSoftKeyboard(getActivity(), notesEditText.getWindowToken());
                    }
                }
            });
            notesEditText.requestFocus();
            notesEditText.setVisibility(View.VISIBLE);
            notesContent.setVisibility(View.GONE);
            // Only editable notes get the delayed task: it hides the keyboard after 200 ms and
            // shows it 500 ms later, so the keyboard settles about 700 ms after the view is
            // created.
            if (isNewNote || annotation.getIa4Annotation().isAuthoredByUser())
                handler.postDelayed(keyboardHidingAndShowingTask, 200);
        } else {
            notesEditText.setVisibility(View.GONE);
            notesContent.setVisibility(View.VISIBLE);
        }

        // Puts the caret after the last character, ready to append.
        notesEditText.setSelection(notesText.length());
        notesEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard saves and closes; returning false still lets the
                // default editor action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDone();
                }
                return false;
            }
        });

        ImageView closeButton = (ImageView) view.findViewById(R.id.close_imageView);

        closeButton.setOnClickListener(this);
        textContentLayout.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the edit event. An existing note also carries its annotation and current color, while
     * a new note sends only the index, page and flag. saveText picks between the field's current
     * text and the original text.
     */
    private void saveTextAnnotation(boolean saveText) {
        TextAnnotationEditedEvent edit = new TextAnnotationEditedEvent();
        edit.index = annotIndex;
        edit.pageNumber = pageNumber;
        edit.isNewNote = isNewNote;
        if (!isNewNote) {
            edit.annotation = annotation;
            edit.color = annotation.getColor();
        }
        if (saveText)
            edit.text = notesEditText.getText().toString();
        else
            edit.text = this.notesText;
        BusProvider.getBus().post(edit);
    }


    /**
     * Sets the field's height to a third of the display height, for example 640 px on a 1920 px
     * tall screen.
     */
    private void setNotesEditTextDimension() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(notesEditText.getLayoutParams());

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int height;
        height = metrics.heightPixels;
        layoutParams.height = height / 3;
        notesEditText.setLayoutParams(layoutParams);
    }


    public Annotation getAnnotation() {
        return annotation;
    }

    /**
     * For an existing note, this must be called before the view is created, since onViewCreated
     * and the click and color handlers dereference it.
     */
    public void setAnnotation(Annotation annotation) {
        this.annotation = annotation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // The underlying annotation is deleted only for an existing note, but the delete event
            // with page and index is posted in both cases.
            case R.id.confirm_textView:
                if (!isNewNote) {
                    annotation.delete();
                }
                TextAnnotationDeleteEvent evt = new TextAnnotationDeleteEvent();
                evt.pageNumber = pageNumber;
                evt.annotationIndex = annotIndex;
                BusProvider.getBus().post(evt);
                if (getActivity() instanceof NotesActivity) getActivity().finish();
                break;

            case R.id.done_textview:
                onDone();
                break;

            // Closing also saves, so the close button and Done behave the same.
            case R.id.close_imageView:
                onDone();
                break;

            case R.id.text_content_layout:
                // A null annotation means a new note. New notes and notes the user wrote can
                // switch from read view to edit view when tapped.
                if (annotation == null || annotation.getIa4Annotation().isAuthoredByUser()) {
                    notesEditText.requestFocus();
                    Utils.showSoftKeyboard(getActivity(), notesEditText.getWindowToken());
                    notesEditText.setVisibility(View.VISIBLE);
                    notesContent.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onDone() {
        saveTextAnnotation(true);
        Utils.hideSoftKeyboard(getActivity(), notesEditText.getWindowToken());
        if (getActivity() instanceof NotesActivity) getActivity().finish();
        else
            dismiss();
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onStylePropertyChanged(IAStyleEditerView.Style type, Object value) {
        // value must be an Integer color, otherwise the cast throws. A new note has no annotation,
        // so its color is not applied here.
        int selectedColor = (Integer) value;
        AppLog.d(TAG, "Color Change Listener in Notes Fragment");
        if (!isNewNote) {
            annotation.setColor(selectedColor);
            // The color is converted with alpha 255 (fully opaque) before the "color" event is
            // fired on the annotation.
            com.rendavan.ia4.Annotation.Color color = AnnotateCore.getColor(selectedColor, 255);
            annotation.fireEvent("color", color);
        }
    }

    /**
     * Only posts the edit event; closing is left to the caller.
     */
    public void onBackPressed() {
        saveTextAnnotation(true);
    }

    Runnable keyboardShowingTask = new Runnable() {

        @Override
        public void run()
        {
            Utils.showSoftKeyboard(getActivity(), notesEditText.getWindowToken());
        }
    };

    // Hides the keyboard, then shows it again after a short delay
    Runnable keyboardHidingAndShowingTask = new Runnable() {

        @Override
        public void run()
        {
            Utils.hideSoftKeyboard(getActivity(), notesEditText.getWindowToken());
            handler.postDelayed(keyboardShowingTask, 500);
        }
    };

    @Override
    public void onDestroy() {
        // Cancels both keyboard tasks so neither runs against a destroyed fragment.
        handler.removeCallbacks(keyboardHidingAndShowingTask);
        handler.removeCallbacks(keyboardShowingTask);
        super.onDestroy();
    }
}
