/*
 * Hosts the PDF viewer fragment together with a top bar showing the document and workspace names,
 * a session drawer and, on tablets, a left drawer that switches between search, annotation list
 * and activity feed. onCreate wires the views, registers the bus handler and the rename/remove
 * broadcast receiver, and then takes one of three start paths: a document passed in the intent,
 * the last saved document meta opened after an AppInitThread finishes, or fragments restored after
 * recreation. Child activities report back through onActivityResult, which reloads, refreshes or
 * forwards to the live pdfFragment depending on the request code. Per-file search results and the
 * last chosen utility view are kept in SearchUtilData, keyed by the document's file path.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.storage.AppInitThread;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.eventbus.UndoEvent;
import com.rendavan.iannotate.fragment.ActivityListFragment;
import com.rendavan.iannotate.fragment.AnnotationListFragment;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.PdfFragment2;
import com.rendavan.iannotate.fragment.AuthCancelListener;
import com.rendavan.iannotate.fragment.SearchResultsFragment;
import com.rendavan.iannotate.fragment.SessionBrowserFragment;
import com.rendavan.iannotate.fragment.SessionItemMarker;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.SearchUtilData;
import com.rendavan.iannotate.view.CustomProgressDialog;
import com.rendavan.iannotate.view.TypeWriterAccessoryController;
import com.rendavan.iannotate.view.TypeWriterView;

/**
 * Serves as the click and key listener for its own top bar and search panel views, and receives
 * fragment attach notifications through onFragmentChanged.
 */
public class PdfActivityV2 extends BaseActivity implements View.OnClickListener,
		View.OnKeyListener, AuthCancelListener, SessionItemMarker {

	static final String TAG = PdfActivityV2.class.getSimpleName();

	public TypeWriterView typeWriterView;
	/**
	 * Registered on the event bus in onCreate and unregistered in onDestroy, so it only receives
	 * events while the activity is set up.
	 */
	private final PdfBusEventHandler busEventHandler = new PdfBusEventHandler(this);
	/**
	 * Listens for the rename and remove document broadcasts registered in onCreate.
	 */
	private BroadcastReceiver documentActionReceiver = new DocumentActionReceiver(this);

	/**
	 * The document currently shown; set from the launch intent, a child activity result,
	 * onNewIntent, a saved file, or rebuilt from the restored fragment after recreation.
	 */
	DocumentMeta documentMeta = null;
	private Handler mainHandler = new Handler();
	/**
	 * When non-null, onStart finishes this activity and launches this intent instead, then clears
	 * it so the relaunch happens once.
	 */
	Intent pendingIntent = null;
	TextToSpeech textToSpeech;
	PdfFragment2 pdfFragment;
	RelativeLayout parentLayout;
	LinearLayout topBarLayout;
	View drawerView;
	DrawerLayout drawerLayout;
	/**
	 * Non-null while typewriter text editing has accessory popups; back handling and the workspace
	 * button call finishEditing on it first.
	 */
	TypeWriterAccessoryController accessoryController = null;
	int pendingState;
	/** Set while the header is hidden (full screen); HeaderVisibilityController keeps it. */
	boolean isFullscreen;
	/** The page SearchScrollRunnable scrolls to. */
	int scrollPosition;
	boolean pendingCheck;
	
	TextView documentNameText;
	TextView workspaceNameText;
	ImageView browseSessionsImage, searchUtilButton, topBarDivider,
			workspaceDivider;

	LinearLayout searchViewLayout;
	LinearLayout searchUtilDrawerHeader;
	ImageView searchImageButton;
	ImageView annotationsButton;
	ImageView activityFeedButton;
	EditText searchEditText;
	ImageView clearSearchButton;
	ImageView closeViewButton;
	CustomProgressDialog progressDialog;

	View typewriterStyleView;
	
	View sessionDrawer;
	LinearLayout leftDrawer;
	SessionBrowserFragment sessionBrowserFragment;

	/**
	 * Posted to scroll the reader to scrollPosition after a search.
	 */
	private Runnable searchScrollRunnable = new SearchScrollRunnable(this);
	

	/**
	 * Only refreshes the top bar titles from the app's document lookup; the PDF itself is loaded
	 * by loadDocument or pdfFragment.setDocument.
	 */
	void openDocumentById(int sessionId, int documentId) {
		Document document = getAppInstance().findDocument(sessionId, documentId);
		updateTitles(document);
	}

	/**
	 * A null document, such as one not found by findDocument, leaves the previous titles in place.
	 */
	private void updateTitles(final Document document) {
		if (document != null) {
			documentNameText.setText(document.getName());
			workspaceNameText.setText(document.container.getName());
		}
	}

	/**
	 * An annotation id of -1 means no annotation is preselected.
	 */
	void openDocument(DocumentMeta documentMeta) {
		loadDocument(documentMeta, -1);
	}

	// An empty query clears the current search, anything else starts a new one
	void performSearch(String query) {
		// The query must be non-null; clearing removes the stored results for this file, posts
		// CLEARED carrying the file path, then posts an UndoEvent.
		if (query.isEmpty()) {
			String filePath = pdfFragment.getDocument().getFilePath();
			SearchUtilData.getInstance();
			SearchUtilData.removeSearchResults(filePath);
			SearchActionEvent searchEvent = new SearchActionEvent(
					SearchActionEvent.Action.CLEARED);
			searchEvent.text = filePath;
			BusProvider.getBus().post(searchEvent);
			BusProvider.getBus().post(new UndoEvent());
		} else {
			// The progress dialog is only created on tablets in onCreate, so it is shown only
			// there.
			if (tablet) {
				progressDialog.show();
			}
			PdfFragment2 pdfFragment = this.pdfFragment;
			// The search starts from the page currently displayed in the reader.
			int displayedViewIndex = pdfFragment.readerView.getDisplayedViewIndex();
			pdfFragment.annotationPresenter.startSearch(query, displayedViewIndex,
					pdfFragment.readerView.getAnnotationSource());
		}
	}

	/**
	 * Creates a new PdfFragment2 with the document meta and annotation id as arguments and adds it
	 * to R.id.container; commitAllowingStateLoss lets the transaction run even after instance
	 * state has been saved.
	 */
	private void loadDocument(DocumentMeta documentMeta, int annotationId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_document_meta", documentMeta);
		bundle.putInt("extra_annotation_id", annotationId);
		openDocumentById(documentMeta.getSessionId(),
				documentMeta.getDocumentId());
		pdfFragment = new PdfFragment2();
		pdfFragment.setArguments(bundle);
		FragmentTransaction t;
		t = getSupportFragmentManager().beginTransaction();
		t.add(R.id.container, pdfFragment).commitAllowingStateLoss();
	}

	/**
	 * Any previous engine is shut down first, and the text is handed to SpeechInitListener because
	 * a TextToSpeech instance cannot speak until its init callback has run.
	 */
	void speak(String text) {
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		textToSpeech = new TextToSpeech(this, new SpeechInitListener(this, text));
	}

	/**
	 * Logs the close, hides the soft keyboard from the search box, and locks the drawer closed,
	 * which also closes it if it is open.
	 */
	final void closeSearchPanel() {

		getAppInstance().sendEvent("Navigation & Document", "close",
				"Navigation Panel");
		IAnnotateUtils.hideKeyboard(PdfActivityV2.this,
				searchEditText.getWindowToken());
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

	}

	/**
	 * Attaches this activity's listeners to fragments as they are attached: a document-select
	 * listener on the session browser and a header visibility controller on the PDF fragment; any
	 * other fragment goes to the base class.
	 */
	@Override
	public final void onFragmentChanged(Fragment f, boolean refreshLibrary) {

		if (f instanceof SessionBrowserFragment) {
			((SessionBrowserFragment) f).sessionCreatedListener = new PdfDocumentSelectListener(
					this);

		} else if (f instanceof PdfFragment2) {
			((PdfFragment2) f).menuController = new HeaderVisibilityController(
					this);

		} else
			super.onFragmentChanged(f, refreshLibrary);

	}

	public final void dismissAccessoryPopups() {
		if (accessoryController != null) {
			accessoryController.dismissPopups();
		}
	}

	/**
	 * Locking closed both closes an open drawer and stops it being swiped open, so this is also
	 * used as the way to close drawers.
	 */
	final void lockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Does nothing unless the utility container currently holds the annotation list.
	 */
	public final void refreshUtilityFragment() {
		CallbackFragment fragment = (CallbackFragment) getSupportFragmentManager()
				.findFragmentById(R.id.utility_container);
		if (fragment instanceof AnnotationListFragment) {
			((AnnotationListFragment) fragment).refreshAnnotations();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int delay = 0;
		switch (requestCode) {

		// Codes 223 and 1000 share handling: a logout result deletes the saved document meta and
		// goes to login; otherwise the returned document is loaded into the existing pdfFragment.
		case 223: // DocumentBrowserActivity
		case 1000:

			if (data != null) {
				boolean logOut = data.getBooleanExtra("Logout", false);
				if (logOut) {
					IAnnotateUtils.deleteAppFile(this, "document_meta");
					IAnnotateUtils.startLoginActivity(this);
					finish();
					return;
				}

				documentMeta = (DocumentMeta) data
						.getSerializableExtra("extra_document_meta");
				int annotationId = data.getIntExtra("extra_annotation_id",
						-1);
				
				if (tablet) {
					lockDrawer();
				}
				if (documentMeta != null) {
					openDocumentById(documentMeta.getSessionId(),
							documentMeta.getDocumentId());
					// The selected annotation id is assigned before setDocument, and -1 leaves the
					// previous selection untouched.
					if (annotationId != -1) {
						pdfFragment.selectedAnnotationId = annotationId;
					}
					pdfFragment.setDocument(documentMeta);

				}
			}
			break;

		// Code 224 only reacts to a logout result.
		case 224:
			if (data != null && data.getBooleanExtra("Logout", false)) {
				IAnnotateUtils.startLoginActivity(this);
				finish();
			}
			break;
		// Refreshes one annotation view on one page, and only when both the annotation id and the
		// page index came back.
		case 6:
			if (resultCode == RESULT_OK) {
				int anvId = data.getIntExtra("extra_annotation_id", -1);
				int position = data.getIntExtra("page index", -1);
				if (position != -1 && anvId != -1) {
					PdfFragment2 pdfFragment = this.pdfFragment;
					if (pdfFragment.readerView != null) {
						MuPDFPageView pageView = (MuPDFPageView) pdfFragment.readerView
								.getView(position);
						pageView.updateAnnotationView(anvId);
					}

				}

			}
			break;
		// Forwarded to the session browser only while the session drawer is open.
		case 100:
			if (drawerLayout.isDrawerOpen(sessionDrawer)) {
				sessionBrowserFragment.onActivityResult(requestCode,
						resultCode, data);
			}
			break;
			
		// The pending work is delayed 300 ms when the document is not yet showing and runs with 0
		// delay otherwise.
		case 1001: { // SearchUtilActivity
			if (!pdfFragment.isDocumentShowing()) {
				delay = 300;
			}
			handler.postDelayed(new PendingEventDispatcher(this), delay);
		}
			break;
		// Same delay rule as 1001, but posted on a fresh Handler to run PendingTaskDispatcher.
		case 222: {
			if (!pdfFragment.isDocumentShowing()) {
				delay = 300;
			}
			new Handler().postDelayed(new PendingTaskDispatcher(this), delay);
		}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);

		}

	}

	/**
	 * Handled in priority order: finish typewriter editing, close an open drawer, let the fragment
	 * consume it, and otherwise move the task to the back instead of finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		// An open typewriter edit takes the back press first
		if (typeWriterView != null && accessoryController != null) {
			accessoryController.finishEditing();
		} else if (drawerLayout.isDrawerOpen(sessionDrawer)
				|| (tablet && drawerLayout.isDrawerOpen(leftDrawer))) {
			lockDrawer();
		} else if (pdfFragment != null && pdfFragment.onBackPressed2()) {
			// handled by the fragment
		} else {
			this.moveTaskToBack(true);
			return;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.search_util_button:
			// The selected state marks the tablet search panel as open, so a second tap closes it;
			// it is only set to selected on tablets.
			if (searchUtilButton.isSelected()) {
				closeSearchPanel();
			} else {
				if (IAnnotateUtils.isTablet(this)) {
					searchUtilButton.setSelected(true);
				}
				if (pdfFragment != null && pdfFragment.isDocumentShowing()) {
					getAppInstance().sendEvent("Navigation & Document", "open",
							"Navigation Panel");

					if (pdfFragment.readerView != null)
						pdfFragment.readerView.removeActionView();

					// The fragment's callbacks are registered before the panel opens.
					pdfFragment.registerCallbacks(true);
					if (IAnnotateUtils.isTablet(this)) {
						searchUtilDrawerHeader
								.setVisibility(LinearLayout.VISIBLE);
						SearchUtilData.getInstance();
						// Reopens whichever utility view was last chosen for this file.
						showView(SearchUtilData.getViews(pdfFragment
								.getDocument().getFilePath()));
						drawerLayout.openDrawer(leftDrawer);

					} else {
						// On phones the panel is a separate activity; its result arrives as
						// request code 1001 and is dispatched after the delay in onActivityResult.
						Intent intent = new Intent(PdfActivityV2.this,
								SearchUtilActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("displayed index",
								pdfFragment.readerView.getDisplayedViewIndex());
						bundle.putInt("SessionId",
								pdfFragment.getDocument().container.document.localId);
						bundle.putInt("extra_document_id",
								pdfFragment.getDocument().info.record.recordId);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1001);
					}
				}
			}
			break;

		case R.id.browse_sessions_image:
			// Any open typewriter edit is finished before the workspace picker opens.
			if (accessoryController != null) {
				accessoryController.finishEditing();
			}
			pdfFragment.consumeBackPress();
			getAppInstance().sendEvent("Workspace Picker", "open",
					"Workspace Picker Open");
			// The session browser fragment is created only the first time and reused afterwards,
			// with its callbacks re-registered.
			if (getSupportFragmentManager().findFragmentById(R.id.session_browser) == null) {
				sessionBrowserFragment = new SessionBrowserFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("extra_selected_session_id",
						documentMeta.getSessionId());

				sessionBrowserFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.session_browser, sessionBrowserFragment)
						.commitAllowingStateLoss();
			} else {
				sessionBrowserFragment.registerCallbacks(true);
			}

			sessionBrowserFragment.selectSession(documentMeta.getSessionId());
			drawerLayout.openDrawer(sessionDrawer);
			break;
		case R.id.search_image_button:
			showView(SearchUtilData.Views.SEARCH);
			break;
		case R.id.annotations_list_image_button:
			showView(SearchUtilData.Views.ANNOTATIONS);
			break;
		case R.id.activity_feed_imageButton:
			showView(SearchUtilData.Views.ACTIVITY);
			break;
		// Same clearing as an empty query in performSearch, and the search box is emptied as well.
		case R.id.clear_search_image_view:
			String filePath = pdfFragment.getDocument().getFilePath();
			searchEditText.setText("");
			SearchUtilData.getInstance();
			SearchUtilData.removeSearchResults(filePath);
			SearchActionEvent searchEvent = new SearchActionEvent(
					SearchActionEvent.Action.CLEARED);
			searchEvent.text = filePath;
			BusProvider.getBus().post(searchEvent);
			BusProvider.getBus().post(new UndoEvent());
			break;
		case R.id.close_view_imageButton:
			closeSearchPanel();
			break;
			
			// The chosen document comes back through request code 223 in onActivityResult.
			case R.id.workspace_name_textview:
				Intent intent = new Intent(this,
						DocumentBrowserActivity.class);
				intent.putExtra("SessionId", pdfFragment.documentMeta.getSessionId());
				startActivityForResult(intent, 223);
				break;
				

		}

	}

	/**
	 * With typewriter editing active, a configuration change abandons the edit: keyboard hidden,
	 * popups dismissed and the view reference cleared; the session drawer is then resized to the
	 * new screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pdfFragment.isDocumentShowing()
				&& this.typeWriterView != null) {
			IAnnotateUtils.hideKeyboard(getApplicationContext(),
					typeWriterView.getWindowToken());
			pdfFragment.registerCallbacks(true);
			this.dismissAccessoryPopups();
			this.typeWriterView = null;
		}
		IAnnotateUtils.fitViewToScreenWidth(this, sessionDrawer);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup is skipped when the activity is already finishing after the base onCreate.
		if (!isFinishing()) {
			// The no-title window feature must be requested before setContentView.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_pdf_v2);

			BusProvider.getBus().register(busEventHandler);

			IntentFilter filter = new IntentFilter("com.rendavan.android.iannotate.action.RENAME_DOCUMENT");
			filter.addAction("com.rendavan.android.iannotate.action.REMOVE_DOCUMENT");
			registerReceiver(documentActionReceiver, filter);

			// Read from a resource boolean; later branches use this to choose the tablet or phone
			// layout behaviour.
			tablet = getResources().getBoolean(R.bool.isTab);

			parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
			topBarLayout = (LinearLayout) findViewById(R.id.top_bar_layout);
			browseSessionsImage = (ImageView) findViewById(R.id.browse_sessions_image);
			documentNameText = (TextView) findViewById(R.id.document_name_textview);
			searchUtilButton = (ImageView) findViewById(R.id.search_util_button);
			searchUtilButton.setSelected(false);
			topBarDivider = (ImageView) findViewById(R.id.top_bar_divider);
			workspaceNameText = (TextView) findViewById(R.id.workspace_name_textview);
			workspaceDivider = (ImageView) findViewById(R.id.workspace_divider);
			workspaceNameText.setOnClickListener(this);
			browseSessionsImage.setOnClickListener(this);
			searchUtilButton.setOnClickListener(this);
			LayoutInflater inflater = getLayoutInflater();
			typewriterStyleView = inflater.inflate(
					R.layout.typewriter_style_view, null);

			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// Drawers start locked closed and are only opened in code, from the top bar buttons.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			drawerLayout.setFocusableInTouchMode(false);

			sessionDrawer = findViewById(R.id.session_drawer);
			View workspaceToolbar = findViewById(R.id.session_browser_header);
			final WorkspaceToolbar sessionBrowserToolbar = new WorkspaceToolbar(
					workspaceToolbar);
			sessionBrowserToolbar.listener = new PdfActionsCallback(this);

			// These search panel views exist only on tablets, so on phones the fields stay null.
			if (tablet) {
				searchViewLayout = (LinearLayout) findViewById(R.id.search_view_layout);
				searchUtilDrawerHeader = (LinearLayout) findViewById(R.id.search_util_drawer_header);
				searchImageButton = (ImageView) findViewById(R.id.search_image_button);
				annotationsButton = (ImageView) findViewById(R.id.annotations_list_image_button);
				activityFeedButton = (ImageView) findViewById(R.id.activity_feed_imageButton);
				searchEditText = (EditText) findViewById(R.id.search_edit_text_view);
				clearSearchButton = (ImageView) findViewById(R.id.clear_search_image_view);
				closeViewButton = (ImageView) findViewById(R.id.close_view_imageButton);
				searchImageButton.setOnClickListener(this);
				annotationsButton.setOnClickListener(this);
				activityFeedButton.setOnClickListener(this);
				clearSearchButton.setOnClickListener(this);
				closeViewButton.setOnClickListener(this);

				leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);

				drawerLayout
						.setDrawerListener(new DrawerCloseListener(this));

				// initialize the custom progress dialog for utility view search
				progressDialog = new CustomProgressDialog(this);
				progressDialog.setMessage(getString(R.string.searching_));
				progressDialog.setCancelable(false);
				// The dialog cannot be cancelled by the user; the SearchStopListener2 callback is
				// used instead.
				progressDialog.callback = new SearchStopListener2(this);

				searchEditText
						.setOnEditorActionListener(new SearchSubmitEditorListener(this));
				searchEditText.setOnKeyListener(new SearchKeyListener2(this));
				searchEditText
						.addTextChangedListener(new SearchTextWatcher3(this));
			}

			// Keeps the top bar drawn above the fragment container in the parent layout.
			topBarLayout.bringToFront();

			// A fresh start loads from the intent, or from the saved document meta when the intent
			// has none.
			if (savedInstanceState == null) {
				documentMeta = (DocumentMeta) getIntent().getSerializableExtra(
						"extra_document_meta");
				if (documentMeta != null) {
					int annotationId = getIntent().getIntExtra(
							"extra_annotation_id", -1);
					loadDocument(documentMeta, annotationId);

				} else {

					// The saved meta is opened only after AppInitThread finishes, through
					// SessionOpenCallback.
					Object obj = IAnnotateUtils.loadObject(
							PdfActivityV2.this,
							"document_meta");
					if (obj != null) {
						documentMeta = (DocumentMeta) obj;
						AppInitThread initThread = new AppInitThread(this, true);
						initThread.listener = new SessionOpenCallback(this,
								documentMeta);
						initThread.start();

					}

				}

			} else {

				// After recreation the fragment manager has restored the fragments, so they are
				// looked up again and documentMeta is rebuilt from the restored document's ids.
				pdfFragment = (PdfFragment2) getSupportFragmentManager()
						.findFragmentById(R.id.container);
				sessionBrowserFragment = (SessionBrowserFragment) getSupportFragmentManager()
						.findFragmentById(R.id.session_browser);
				Document document = pdfFragment.getDocument();

				updateTitles(document);
				if (document != null) {
					documentMeta = new DocumentMeta(
							document.container.document.localId,
							document.info.record.recordId);
				}

			}

			drawerView = drawerLayout;

			if (tablet) {
				topBarLayout
						.setOnClickListener(new NoopClickListener(this));
			}

			// A document opened from another app shows its text annotation after a 500 ms delay.
			boolean openIn = getIntent().getBooleanExtra("OpenIn", false);
			if (openIn && documentMeta != null) {
				final DocumentMeta d = documentMeta;
				handler.postDelayed(new TextAnnotationShowRunnable(this, d),
						500);

			}
			IAnnotateUtils.fitViewToScreenWidth(this, sessionDrawer);

		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering is tied to sessionValid, matching the registration that happens only when
		// setup ran.
		if (sessionValid) {
			BusProvider.getBus().unregister(busEventHandler);
			unregisterReceiver(documentActionReceiver);
		}

		textToSpeech = null;
		super.onDestroy();

	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		new StringBuilder("KeCode [").append(keyCode).append("]");
		DebugLog.debug();
		
		// Consumes the back key release (action 1, ACTION_UP) or key code 10001 while typewriter
		// editing is active, finishing the edit.
		if (((keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getAction() == 1) || keyCode == 10001)
				&& typeWriterView != null) {
			if (this.accessoryController != null)
				this.accessoryController.finishEditing();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean drawerState = drawerLayout.isDrawerOpen(sessionDrawer);
		// Escape closes the search panel first, otherwise the session drawer, and is consumed even
		// when neither is open.
		if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			DebugLog.verbose();
			if (searchUtilButton.isSelected()) {// selected i.e search panel is
												// open
				DebugLog.verbose();
				closeSearchPanel();
			} else if (drawerState) {
				drawerLayout.closeDrawer(sessionDrawer);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		drawerLayout.isDrawerOpen(sessionDrawer);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses the existing pdfFragment rather than adding a new one, closing any open drawer
		// first.
		documentMeta = (DocumentMeta) intent
				.getSerializableExtra("extra_document_meta");
		int annotationId = intent.getIntExtra("extra_annotation_id", -1);
		if (documentMeta != null) {
			lockDrawer();
			openDocumentById(documentMeta.getSessionId(),
					documentMeta.getDocumentId());
			if (annotationId != -1) {
				pdfFragment.selectedAnnotationId = annotationId;
			}
			pdfFragment.setDocument(documentMeta);

			// Documents opened from another app also show an import notification anchored to the
			// drawer layout.
			boolean openIn = intent.getBooleanExtra("OpenIn", false);
			if (openIn) {
				Document document = getAppInstance().findDocument(
						documentMeta.getSessionId(),
						documentMeta.getDocumentId());
				IAnnotateUtils.showImportSuccessNotification(this, drawerView,
						document.getName());
			}
		}
	}

	@Override
	protected void onPause() {

		// Both editors may hold the soft keyboard, so each is hidden when present.
		if (searchEditText != null) {
			IAnnotateUtils.hideKeyboard(PdfActivityV2.this,
					searchEditText.getWindowToken());
		}
		if (typeWriterView != null) {
			IAnnotateUtils.hideKeyboard(PdfActivityV2.this,
					typeWriterView.getWindowToken());
		}
		super.onPause();

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {

		if (pendingIntent != null) {
			finish();
			startActivity(pendingIntent);
			pendingIntent = null;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Speech stops when the activity is no longer visible; speak creates a new engine when
		// needed.
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		super.onStop();
	}

	/**
	 * Updates the three tab buttons, builds the matching fragment with its arguments, records the
	 * choice for this file, and swaps the fragment into the utility container.
	 */
	private void showView(SearchUtilData.Views view) {
		Fragment frag = null;
		Bundle bundle = new Bundle();
		String fragTag = null;
		String query;
		switch (view) {
		case SEARCH: {
			searchImageButton.setSelected(true);
			annotationsButton.setSelected(false);
			activityFeedButton.setSelected(false);
			searchViewLayout.setVisibility(LinearLayout.VISIBLE);
			frag = new SearchResultsFragment();
			SearchResults sf;
			SearchUtilData.getInstance();
			sf = SearchUtilData.getSearchResults(pdfFragment.getDocument().getFilePath());
			// The box is refilled with the last query stored for this file, or left empty when
			// none exists.
			query = "";
			if (sf != null) {
				query = sf.query;
			}
			searchEditText.setText(query);
			searchEditText.setSelection(query.length());
			searchEditText.requestFocus();
			searchEditText.getWindowToken();
			IAnnotateUtils.showKeyboard(PdfActivityV2.this);
			
			bundle.putString("file_path", pdfFragment.getDocument()
					.getFilePath());
			fragTag = "search_fragment";
		}
			break;
		case ANNOTATIONS: {
			IAnnotateUtils.hideKeyboard(PdfActivityV2.this,
					searchEditText.getWindowToken());
			searchImageButton.setSelected(false);
			activityFeedButton.setSelected(false);
			annotationsButton.setSelected(true);
			searchViewLayout.setVisibility(LinearLayout.GONE);
			frag = new AnnotationListFragment();
			bundle.putInt("SessionId",
					pdfFragment.session.document.localId);
			bundle.putInt("extra_document_id",
					pdfFragment.getDocument().info.record.recordId);
			fragTag = "annotations_fragment";
		}
			break;
		case ACTIVITY: {
			IAnnotateUtils.hideKeyboard(PdfActivityV2.this,
					searchEditText.getWindowToken());
			searchImageButton.setSelected(false);
			activityFeedButton.setSelected(true);
			annotationsButton.setSelected(false);
			searchViewLayout.setVisibility(LinearLayout.GONE);
			frag = new ActivityListFragment();
			bundle.putSerializable("document_meta" ,new DocumentMeta(
					pdfFragment.session.document.localId,pdfFragment.getDocument().info.record.recordId)
					);
			frag.setArguments(bundle);
			fragTag = "activity_fragment";
		}
		}
		SearchUtilData.getInstance();
		// Saving the choice here lets the search button reopen the same view for this document.
		SearchUtilData.putViews(pdfFragment.getDocument().getFilePath(), view);
		// show the selected utility fragment
		if (frag != null) {
			frag.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.utility_container, frag,
					fragTag);
			transaction.commitAllowingStateLoss();
		}

	}

}
