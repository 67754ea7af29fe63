/*
 * Dialog fragment for viewing, writing or editing the text note attached to an annotation.
 * onCreate reads the note text, page number, index and the add/new flags from the arguments.
 * onViewCreated fills the author and date lines and makes notes by other authors read-only. In add
 * mode it also focuses the editor and cycles the keyboard through HideKeyboardRunnable and
 * ShowKeyboardRunnable on the shared handler. Done, close, the keyboard's done action and
 * configuration changes all go through onPanelOpened, which hides the keyboard, hands an
 * AnnotationUpdateEvent to AppState and finishes the activity.
 */
package com.rendavan.iannotate.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationCreator;
import com.rendavan.annotation.Quad;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.NotesActivity;
import com.rendavan.iannotate.eventbus.AnnotationUpdateEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.RangeEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.IAStyleEditerView;
import com.rendavan.iannotate.view.PanelListener;
import com.rendavan.iannotate.view.StylePropertyListener;

public class NoteEditFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener,
		StylePropertyListener, PanelListener
{

	private static final String	TAG	= NoteEditFragment.class.getSimpleName();

	private String				notesText	= "";
	/**
	 * addNotes selects the editable view over the read-only one; isNewNote means no annotation
	 * exists yet.
	 */
	boolean						addNotes, isNewNote;
	/**
	 * Page number and index are only passed back out in RangeEvent and AnnotationUpdateEvent.
	 */
	private int					pageNumber, index;
	TextView					contentTextView, dateTimeTextView;

	/**
	 * Package-visible so the keyboard helpers can read its window token.
	 */
	EditText					contentEditText;

	/**
	 * Existing annotation, which the caller must set before the view is created. It is used
	 * unchecked in several places whenever isNewNote is false.
	 */
	public Annotation			annotation;
	TextView					emailTextView, doneTextView;
	LinearLayout				textContentLayout;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_notes, null);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getActivity().isFinishing())
		{
			return;
		}

		// notesText must be non-null, because onViewCreated uses its length to place the cursor.
		notesText = getArguments().getString("notes text");
		pageNumber = getArguments().getInt("PageNumber");
		index = getArguments().getInt("Index");

		addNotes = getArguments().getBoolean("Add_Notes");
		isNewNote = getArguments().getBoolean("Is_New_Note");

	}

	@Override
	public void onViewCreated(final View rootView, final Bundle savedInstanceState)
	{

		contentEditText = (EditText) rootView.findViewById(R.id.content_editText);
		contentTextView = (TextView) rootView.findViewById(R.id.content_textView);
		contentEditText.setText(notesText);
		contentEditText.setScroller(new Scroller(getActivity()));
		contentEditText.setSingleLine(false);
		contentEditText.setVerticalScrollBarEnabled(true);
		contentEditText.setMovementMethod(new ScrollingMovementMethod());
		contentTextView.setText(notesText);
		textContentLayout = (LinearLayout) rootView.findViewById(R.id.text_content_layout);
		emailTextView = (TextView) rootView.findViewById(R.id.email_textview);
		doneTextView = (TextView) rootView.findViewById(R.id.done_textview);
		doneTextView.setOnClickListener(this);
		dateTimeTextView = (TextView) rootView.findViewById(R.id.date_time_textview);

		if (!isNewNote)
		{
			// Shows "me" when the annotation's author matches the current user's email, and the
			// author's email otherwise.
			final String currentEmailId = IAnnotateUtils.getCurrentUser(getContext()).getEmail();
			final String authorEmail = annotation.getAuthor();
			emailTextView.setText(authorEmail.equals(currentEmailId) ? getString(R.string.me)
					: authorEmail);
			dateTimeTextView.setText(IAnnotateUtils.formatTimestamp(annotation.getLastModifiedDate(),
					"MMM dd, yyyy")
					+ " at "
					+ IAnnotateUtils.formatTimestamp(annotation.getLastModifiedDate(), "h:mm a"));

			// notes written by someone else are read-only
			if (!annotation.getIa4Annotation().isAuthoredByUser())
			{
				contentEditText.setKeyListener(null);
				contentEditText.setFocusable(false);
			}

		}
		else
		{
			emailTextView.setText(getString(R.string.me));
			dateTimeTextView.setText(IAnnotateUtils.formatTimestamp(System.currentTimeMillis(),
					"MMM dd, yyyy")
					+ " at "
					+ IAnnotateUtils.formatTimestamp(System.currentTimeMillis(), "h:mm a"));
		}

		if (addNotes)
		{
			// The keyboard follows focus only in add mode; in view mode no listener is installed.
			contentEditText.setOnFocusChangeListener(new EditTextFocusListener(this));

			contentEditText.requestFocus();
			contentEditText.setVisibility(View.VISIBLE);
			contentTextView.setVisibility(View.GONE);

			// Read-only notes by other authors skip the keyboard cycle. For other notes the
			// keyboard is hidden 200 ms after this and shown again 500 ms later, about 700 ms in
			// all.
			if (isNewNote || annotation.getIa4Annotation().isAuthoredByUser())
			{
				handler.postDelayed(hideKeyboardRunnable, 200);
			}

		}
		else
		{
			contentEditText.setVisibility(View.GONE);
			contentTextView.setVisibility(View.VISIBLE);
		}

		// The cursor goes after the last character, for example at position 5 for "hello".
		contentEditText.setSelection(notesText.length());
		contentEditText.setOnEditorActionListener(new EditorActionListener(this));

		final ImageView closeImageView = (ImageView) rootView
				.findViewById(R.id.close_imageView);
		closeImageView.setOnClickListener(this);
		textContentLayout.setOnClickListener(this);

		super.onViewCreated(rootView, savedInstanceState);
	}

	/**
	 * Field initializers run at construction, so the handler and both runnables exist before
	 * onViewCreated posts to them.
	 */
	Handler			handler			= new Handler();
	Runnable		showKeyboardRunnable	= new ShowKeyboardRunnable(this);

	Runnable		hideKeyboardRunnable	= new HideKeyboardRunnable(this);

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
		// For an existing note the annotation is deleted first. The RangeEvent then carries the
		// page number as startIndex and the note index as endIndex.
		case R.id.confirm_textView:
			if (!isNewNote)
			{
				annotation.delete();
			}
			RangeEvent rangeEvent = new RangeEvent();
			rangeEvent.startIndex = pageNumber;
			rangeEvent.endIndex = index;
			BusProvider.getBus().post(rangeEvent);

			// Only a NotesActivity host is closed here.
			if (getActivity() instanceof NotesActivity)
			{
				getActivity().finish();
			}

			break;
		case R.id.close_imageView:
			onPanelOpened();
			break;
		case R.id.done_textview:
			onPanelOpened();
			break;
		case R.id.text_content_layout:

			// Taps switch to the editor and show the keyboard only for new notes or the user's own
			// notes; other notes stay read-only.
			if ((annotation == null) || annotation.getIa4Annotation().isAuthoredByUser())
			{
				contentEditText.requestFocus();
				FragmentActivity activity = getActivity();
				contentEditText.getWindowToken();
				IAnnotateUtils.showKeyboard(activity);
				contentEditText.setVisibility(View.VISIBLE);
				contentTextView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		// A configuration change ends editing and finishes the activity with the current text
		// before the superclass handles it.
		onPanelOpened();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStylePropertyChanged(final IAStyleEditerView.Style style, final Object value)

	{
		// value must be an Integer colour; for new notes the colour is read but not applied.
		final int color = (Integer) value;
		DebugLog.e();
		if (!isNewNote)
		{
			annotation.setColor(color);
			// Existing annotations get the colour set and a "color" event carrying the Quad built
			// by AnnotationCreator.toColor.
			Quad quad = AnnotationCreator.toColor(color, 255);
			annotation.fireEvent("color", quad);
		}
	}

	/**
	 * Builds the result from the current editor text and stores it in AppState.eventListener
	 * instead of returning it, then finishes the activity. The deleted flag is set from isNewNote,
	 * and the annotation and colour are included only for existing notes.
	 */
	public final void sendNoteResult()
	{
		final AnnotationUpdateEvent updateEvent = new AnnotationUpdateEvent();
		updateEvent.index = index;
		updateEvent.pageNumber = pageNumber;
		updateEvent.deleted = isNewNote;
		if (!isNewNote)
		{
			updateEvent.annotation = annotation;
			updateEvent.color = annotation.getColor();
		}
		updateEvent.text = contentEditText.getText().toString();
		AppState.getInstance().eventListener = updateEvent;

		getActivity().finish();
	}

	@Override
	public void onDestroy()
	{

		// Pending keyboard callbacks are removed unless the host is a BaseActivity whose session
		// is no longer valid.
		if (!(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isSessionValid())
		{
			handler.removeCallbacks(hideKeyboardRunnable);
			handler.removeCallbacks(showKeyboardRunnable);
		}

		super.onDestroy();
	}

	@Override
	public void onPanelOpened()
	{
		IAnnotateUtils.hideKeyboard(getActivity(), contentEditText.getWindowToken());
		sendNoteResult();

	}

	/**
	 * Nothing is sent on close; all results go out through onPanelOpened.
	 */
	@Override
	public void onPanelClosed()
	{
	}
}
