/*
 * Hosts the PDF viewer behind a tab bar and, on tablets, a file-browser fragment and a side drawer
 * for search results and annotation lists. Open documents live in openFiles, an insertion-ordered
 * map from path to IADoc whose last key is tab 0; it is persisted as "pdf_file_state", and the
 * selected position is kept in preferences. Files from other apps pass through openUri,
 * openDocumentFromUri and openDocument, which defers session creation and queues later requests
 * until onTaskComplete drains them one at a time. Tab changes go through switchTab and
 * switchToTabWithCallback, which hand follow-up runnables to PdfFragment.changeTab. Otto events
 * and activity results drive search, notes and navigation.
 */
package com.rendavan.iannotate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.cloud.FileTypes;
import com.rendavan.iannotate.eventbus.AccessoryViewEvent;
import com.rendavan.iannotate.eventbus.AnnotationSelectedEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.CloseSideDrawerEvent;
import com.rendavan.iannotate.eventbus.GoToPageEvent;
import com.rendavan.iannotate.eventbus.OutlineItemClickEvent;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.eventbus.UndoEvent;
import com.rendavan.iannotate.eventbus.AnnotationEvent;
import com.rendavan.iannotate.eventbus.TextEvent;
import com.rendavan.iannotate.eventbus.TypeWriterDimensionUpdatedEvent;
import com.rendavan.iannotate.fragment.AlertDialogFragment;
import com.rendavan.iannotate.fragment.AnnotationSelector;
import com.rendavan.iannotate.fragment.AnnotationListFragment;
import com.rendavan.iannotate.fragment.FileBrowserFragment;
import com.rendavan.iannotate.fragment.NoteDialogFragment;
import com.rendavan.iannotate.fragment.PdfFragment;
import com.rendavan.iannotate.fragment.SearchResultsFragment;
import com.rendavan.iannotate.fragment.SessionItemMarker;
import com.rendavan.iannotate.fragment.TabListDialogFragment;
import com.rendavan.iannotate.fragment.TabListFragment;
import com.rendavan.iannotate.fragment.TabListHandler;
import com.rendavan.iannotate.fragment.TaskFragment;
import com.rendavan.iannotate.fragment.UpdateListener;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.model.PageMark;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFReflowView;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.LinkedHashMapSerializeHelper;
import com.rendavan.iannotate.util.SearchUtilData;
import com.rendavan.iannotate.util.SearchUtilData.Views;
import com.rendavan.iannotate.view.ColorWindow;
import com.rendavan.iannotate.view.CustomProgressDialog;
import com.rendavan.iannotate.view.HeightAnimation;
import com.rendavan.iannotate.view.PdfTabGroupLayout;
import com.rendavan.iannotate.view.PdfTabListener;
import com.rendavan.iannotate.view.TabScrollRunnable;
import com.rendavan.iannotate.view.AccessoryViewHelper;
import com.rendavan.iannotate.view.TypeWriterView;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PdfActivity extends BaseActivity implements
        DialogInterface.OnDismissListener, View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener,
        ReaderCallbacks, UpdateListener, SessionItemMarker, PdfTabListener {

	static final String TAG = PdfActivity.class.getSimpleName();

	/**
	 * Viewer fragment tagged "pdf_fragment". It is created in onCreate or found again by tag after
	 * a restore, and attachPdfFragment replaces it. Most methods here expect it to be non-null.
	 */
	public PdfFragment pdfFragment;
	FileBrowserFragment fileBrowserFragment;
	/**
	 * Open documents keyed by file path, in insertion order. Tab positions run the opposite way:
	 * with keys [a, b, c], tab 0 is c and tab 2 is a, so key position = size - 1 - tab position.
	 * The index conversions in this class use that formula, and a newly put document becomes tab
	 * 0.
	 */
	LinkedHashMap<String, IADoc> openFiles = new LinkedHashMap<String, IADoc>();
	/**
	 * True while the file browser is shown instead of the viewer. Several tab operations skip
	 * highlighting a tab while it is set.
	 */
	boolean fileBrowserActive;
	/**
	 * Read from the R.bool.isTab resource in onCreate and used to choose between tablet and phone
	 * behaviour.
	 */
	public boolean isTabletLayout;

	public LinearLayout topBarLayout;
	PdfTabGroupLayout tabGroupLayout;

	public ImageView browseDocButton;
	public ImageView searchFabButton;
	ImageView moreButton;

	/**
	 * Day or night mode of the current document's reflow view. It mirrors the shown IADoc and
	 * picks the top-bar drawables while read mode is on.
	 */
	MuPDFReflowView.ReflowViewMode reflowViewMode;

	public DrawerLayout drawerLayout;
	ActionBarDrawerToggle drawerListener;

	// Search utility
	LinearLayout searchDrawerHeader;

	EditText searchEditText;
	ImageView clearSearchImage;
	CustomProgressDialog searchingDialog;

	public LinearLayout leftDrawer;

	private LinearLayout searchViewLayout;
	private ImageView searchImageButton, annotationsImageButton;

	/*-------> Layout root <-------*/
	View rootView;

	ProgressDialog progressDialog;

	/**
	 * Registered in onCreate for "upload response" broadcasts and unregistered in onDestroy.
	 */
	private PdfActivity$CloudFileUploadReceiver cloudUploadReceiver;

	/*-------> Tabs <-------*/
	ColorWindow tabContextMenu;

	/**
	 * Cleared in onDismiss. onTabRemoved uses its handler when no tab popup is showing.
	 */
	TabListDialogFragment tabListDialog;
	View fileCloseLayout;

	/**
	 * Tab list popup. When it is non-null, back presses dismiss it first, and onTabRemoved looks
	 * up its TabListFragment.
	 */
	PopupWindow tabPopup;

	/*-------> Pending search <-------*/
	int pendingSelectIndex = -1;

	/*-------> Pending Jobs <-------*/
	Queue<Runnable> pendingRunnables = new LinkedList<Runnable>();

	/*-------> Triggers <-------*/
	private boolean skipResume = false;
	/**
	 * Both this flag and skipResume suppress the missing-file check in onResume. This one is
	 * cleared after every resume, while skipResume is cleared only after a resume it suppressed.
	 */
	private boolean skipResumeOnce = false;

	private boolean extraFlag = false;
	private boolean secondaryFlag = false;
	private boolean tertiaryFlag = false;
	/**
	 * Set in onStop while the current document is being released. Results for request 223 that
	 * arrive meanwhile are parked in pendingRunnables.
	 */
	boolean isStopping;

	TextToSpeech textToSpeech;

	/**
	 * Document most recently passed to openDocument(IADoc, boolean). onCreate reads it back as the
	 * document to show, and it is saved across restarts as "ia_doc".
	 */
	IADoc pendingDoc;

	/**
	 * Time of the last accepted click, from SystemClock.elapsedRealtime. onClick drops clicks that
	 * come less than 500 ms after it.
	 */
	private long lastClickTime;

	PopupWindow searchPopup;
	private BroadcastReceiver mediaReceiver = new PdfReloadReceiver(this);
	private BroadcastReceiver sessionReceiver = new SessionUpdateReceiver(this);
	/**
	 * Open-in requests that arrived while a session was being created. onTaskComplete drains them
	 * from the front, one per completed session.
	 */
	private ArrayList<PdfActivity$SessionInfo> pendingSessions = new ArrayList<PdfActivity$SessionInfo>();

	SearchView.OnQueryTextListener queryTextListener = new SearchQueryListener(this);
	private Handler handler2 = new Handler();
	private Runnable pendingRunnable = new ScrollRunnable(this);
	public SearchUtilData.Views searchViews = SearchUtilData.Views.NONE;

	/**
	 * Set while NotesActivity is open on phones. It is cleared when that screen returns with
	 * request 222 or when the activity restarts.
	 */
	boolean suppressReload = false;
	/**
	 * True from openDocument until onTaskComplete finds no queued session; while it is true,
	 * openDocumentFromUri queues requests instead of opening them. Because it is a Boolean object,
	 * onSaveInstanceState saves null as false.
	 */
	Boolean waitingForSession = false;

	/*-------> Tabbed View <-------*/
	private RelativeLayout parentLayout;
	/**
	 * Typewriter view being edited, supplied by AccessoryViewEvent, or null when none is open. Its
	 * presence decides whether back and key presses dismiss the accessory views.
	 */
	private TypeWriterView accessoryView;
	private View typewriterStyleView;
	AccessoryViewHelper accessoryViewHelper = null;

	PdfFragment accessoryAnchor;

	/**
	 * Tab position of the shown document, or -1 when none is shown. It follows the same reversed
	 * order as the tab bar.
	 */
	int selectedTab = -1;
	int tabIndexHint;

	/**
	 * Read mode of the shown document. toggleReadMode copies it to that IADoc, and onTabRemoved
	 * reloads it from the next document.
	 */
	boolean readMode;

	/**
	 * Handles back in priority order. On tablets an open drawer is locked closed. Otherwise the
	 * code pops a back-stack fragment, lets an active file browser consume the press, dismisses
	 * the tab popup, sends the task to the background when no viewer is visible, and finally asks
	 * PdfFragment. If the fragment declines, an open typewriter is dismissed; with no typewriter
	 * the task moves back rather than finishing.
	 */
	@Override
	public void onBackPressed() {
		if (isTabletLayout && drawerLayout.isDrawerOpen(leftDrawer)) {
			// Locking the drawer closed also closes it. Each drawer close in this class is done
			// this way.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			// Check for child fragments if any dismiss it.
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStack();
			} else if (fileBrowserActive && fileBrowserFragment.onBackPressed()) {
				// If file browser is open, let it handle the event
			} else if (tabPopup != null) {
				tabPopup.dismiss();
			} else if (pdfFragment == null || pdfFragment.isHidden()) {
				moveTaskToBack(true);
			} else if (!pdfFragment.onBackPressed()) {
				// An open typewriter takes the back press even when its helper is null. Only with
				// no typewriter does the task move to the background.
				if (accessoryView != null) {
					if (accessoryViewHelper != null) {
						accessoryViewHelper.dismissAccessoryViews();
					}
				} else {
					moveTaskToBack(true);
				}
			}
		}
	}

	/**
	 * The "waiting_for_session" result carries a pair of file path and delete flag. When the flag
	 * is set, the source file is hidden. Then the next queued request is opened, which sets
	 * waitingForSession again; with an empty queue the flag is cleared so new requests open
	 * straight away. Other tags go to the base class.
	 */
	@Override
	public final void onTaskComplete(String tag, Object result) {
		if ("waiting_for_session".equals(tag)) {
			Pair<String, Boolean> filePathBooleanPair = (Pair<String, Boolean>) result;
			// A null result skips the hiding but still advances the queue.
			if (filePathBooleanPair != null && filePathBooleanPair.second) {
				new StringBuilder("Deleting file (").append(filePathBooleanPair.first).append(")");
				DebugLog.error();
				IAnnotateUtils.hideFile(new File(filePathBooleanPair.first));
			}
			if (pendingSessions.size() > 0) {
				PdfActivity$SessionInfo info = pendingSessions.remove(0);
				openDocument(info.iaDoc, info.deleteFileAfterSessionCreated);
			} else {
				waitingForSession = false;
			}
		} else {
			super.onTaskComplete(tag, result);
		}
	}

	/**
	 * Starts LoginActivity from any context. It is used when a logout result arrives on a tablet.
	 */
	public static void startLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Builds the UI and the tab list. A fresh start loads the persisted map and the selected
	 * position from preferences, then adds the document from the "Document" extra or a VIEW
	 * intent. A restore takes both values from the saved bundle. Either way missing files are
	 * dropped, tabs are added in key order, receivers and the bus are registered, and then either
	 * the file browser or the viewer is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class is already finishing, no views or receivers are set up.
		if (isFinishing()) {
			return;
		}
		boolean isDocumentBeingRestored = null != savedInstanceState;
		int currentOrientation = getResources().getConfiguration().orientation;
		// The stored keyboard heights for both orientations are reset to -1 on every creation.
		AppPreferences.getInstance(this).putInt("keyboard height portrait", -1);
		AppPreferences.getInstance(this).putInt("keyboard height landscape", -1);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pdf);

		// Broadcasts that add, rename, update or remove a session all go to sessionReceiver.
		IntentFilter filter = new IntentFilter("com.rendavan.android.iannotate.action.ADD_SESSION");
		filter.addAction("com.rendavan.android.iannotate.action.RENAME_SESSION");
		filter.addAction("com.rendavan.android.iannotate.action.UPDATE_SESSION");
		filter.addAction("com.rendavan.android.iannotate.action.REMOVE_SESSION");
		registerReceiver(sessionReceiver, filter);
		CloudManager.getInstance(this);
		DropboxManager.getInstance(this);

		rootView = findViewById(R.id.pdf_root_view);
		isTabletLayout = getResources().getBoolean(R.bool.isTab);

		// Inflated once and handed to every AccessoryViewHelper created in onAccessoryEvent.
		typewriterStyleView = getLayoutInflater().inflate(R.layout.typewriter_style_view, null);

		fileCloseLayout = findViewById(R.id.file_close_layout);
		fileCloseLayout.setAlpha(0.5f);

		Button closeButton = (Button) findViewById(R.id.close_tab_btn);
		closeButton.setOnClickListener(new HideGroupClickListener(this));

		parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);

		topBarLayout = (LinearLayout) findViewById(R.id.top_bar_layout);
		browseDocButton = (ImageView) findViewById(R.id.browse_doc_image);
		browseDocButton.setOnClickListener(this);

		searchFabButton = (ImageView) findViewById(R.id.search_fab_button);
		updateSearchIcon(false);
		searchFabButton.setOnClickListener(this);

		tabGroupLayout = (PdfTabGroupLayout) findViewById(R.id.pdf_tab_group_layout);
		tabGroupLayout.setPdfTabListener(this);

		// Drawer, search and overflow views are looked up only on tablets. On phones,
		// drawerLayout, searchEditText, moreButton and the search buttons stay null.
		if (IAnnotateUtils.isTablet(this)) {
			moreButton = (ImageView) findViewById(R.id.more_image);
			moreButton.setOnClickListener(this);

			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			searchViewLayout = (LinearLayout) findViewById(R.id.search_view_layout);
			searchDrawerHeader = (LinearLayout) findViewById(R.id.searchUtilDrawerHeader);

			searchImageButton = (ImageView) findViewById(R.id.search_imageButton);
			annotationsImageButton = (ImageView) findViewById(R.id.annotations_list_imageButton);
			searchEditText = (EditText) findViewById(R.id.searchEdittextView);
			clearSearchImage = (ImageView) findViewById(R.id.clear_search_imageView);

			searchImageButton.setOnClickListener(this);
			annotationsImageButton.setOnClickListener(this);
			clearSearchImage.setOnClickListener(this);

			leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
			// The later setDrawerListener call replaces this one, so PanelSlideListener is the
			// listener in effect.
			drawerLayout.setDrawerListener(drawerListener);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			drawerLayout.setFocusableInTouchMode(false);
			drawerLayout.setDrawerListener(new PanelSlideListener(this));

			searchingDialog = new CustomProgressDialog(this);
			searchingDialog.setMessage(getString(R.string.searching_));
			searchingDialog.setCancelable(false);
			// The user cannot cancel this dialog. SearchStopListener is its callback, and
			// onSearchCompletedEvent cancels it.
			searchingDialog.callback = new SearchStopListener(this);

			searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
			searchEditText.setOnKeyListener(new SearchKeyListener(this));
			searchEditText.addTextChangedListener(new SearchTextWatcher2(this));
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		boolean awaitingDocument = false;
		int index;
		if (!isDocumentBeingRestored) {
			Object obj = IAnnotateUtils.loadObject(this, "pdf_file_state");
			if (obj != null) {
				// storeObject is given openFiles itself. Copying the loaded object into a new
				// LinkedHashMap keeps whatever order it iterates in.
				openFiles = new LinkedHashMap<String, IADoc>((HashMap<String, IADoc>) obj);
			}
			// Missing and externally closed files are dropped before any tab position is computed.
			removeMissingFiles();
			IADoc doc;
			boolean hasNoDocument;
			// Initialize open files list
			if (openFiles.size() > 0) {
				String[] paths = openFiles.keySet().toArray(new String[0]);

				// The stored position is clamped. A value of -1, or one past the end (for example
				// 4 when only 3 files remain after removals), falls back to tab 0, the newest
				// file.
				index = AppPreferences.getInstance(PdfActivity.this).getInt("selected_tab_position");
				if (index >= openFiles.size() || index == -1) {
					index = 0;
				}
				// Converts the tab position to a key position. With 3 files and index 0, this
				// reads paths[2], the last inserted key.
				doc = openFiles.get(paths[openFiles.size() - 1 - index]);

				for (int i = 0; i < paths.length; ++i) {
					IADoc iadoc = openFiles.get(paths[i]);
					tabGroupLayout.addTab(iadoc.name(), paths[i]);
				}
				hasNoDocument = false;
			} else {
				doc = null;
				hasNoDocument = true;
				index = -1;
			}

			// A launch from the recents list redelivers the original intent, so its VIEW action is
			// ignored here.
			boolean isFromRecentApps = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
			// Select the given document if it is already open, otherwise add it to the open files
			DebugLog.error();
			IADoc extraDoc = getIntent().getParcelableExtra("Document");
			if (extraDoc != null) {
				// An already open document is selected by its reversed position. The stored IADoc
				// replaces the extra, keeping the page and zoom saved on it.
				if (openFiles.containsKey(extraDoc.path())) {
					ArrayList<String> names = new ArrayList<String>(openFiles.keySet());
					index = names.size() - 1 - names.indexOf(extraDoc.path());
					extraDoc = openFiles.get(extraDoc.path());
				} else {
					// A new document is appended, which makes it tab 0, and the map is persisted
					// straight away.
					openFiles.put(extraDoc.path(), extraDoc);
					tabGroupLayout.addTab(extraDoc.name(), extraDoc.path());
					index = 0;
					IAnnotateUtils.storeObject(this, "pdf_file_state", openFiles);
				}
				hasNoDocument = false;
				doc = extraDoc;
			}
			// If activity not created from history, handle the VIEW intent
			else if (!isFromRecentApps && "android.intent.action.VIEW".equals(intent.getAction())) {
				handleIntent(intent);
				// Sometimes nothing opens synchronously, for example when a download was started
				// or the file was rejected. Then doc is null, and awaitingDocument stops the file
				// browser from being activated.
				doc = pendingDoc;
				hasNoDocument = false;
				awaitingDocument = doc == null;
			}

			pdfFragment = new PdfFragment();
			// The document goes into the fragment arguments only when no session is pending. After
			// a VIEW intent, openDocument has already set waitingForSession, so the fragment
			// starts empty.
			if (doc != null && !waitingForSession) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("Document", doc);
				bundle.putString("MimeType", intent.getType());
				pdfFragment.setArguments(bundle);
			}
			// commitAllowingStateLoss lets the transaction go ahead even after the instance state
			// has been saved.
			fragmentManager.beginTransaction().add(R.id.container, pdfFragment, "pdf_fragment").commitAllowingStateLoss();

			if (hasNoDocument && doc != null) {
				tabGroupLayout.addTab(doc.name(), doc.path());
				openFiles.put(doc.name(), doc);
			}
			// With no document from any source, the activity starts in the file browser.
			if (!awaitingDocument && doc == null) {
				fileBrowserActive = true;
			}
		} else {
			DebugLog.debug();
			// Fragments survive the restore and are found again by the tags they were added with.
			pdfFragment = (PdfFragment) fragmentManager.findFragmentByTag("pdf_fragment");
			fileBrowserFragment = (FileBrowserFragment) fragmentManager.findFragmentByTag("file_browser_fragment");

			fileBrowserActive = savedInstanceState.getBoolean("file_browser_active");
			waitingForSession = savedInstanceState.getBoolean("waiting_for_session");
			pendingDoc = savedInstanceState.getParcelable("ia_doc");

			// The saved list of key/value helpers is rebuilt into a map in the saved order, so tab
			// positions stay the same.
			LinkedHashMap<String, IADoc> savedOpenFiles = toLinkedHashMap((ArrayList<LinkedHashMapSerializeHelper>) savedInstanceState
					.getSerializable("pdf_files_state_map"));
			index = savedInstanceState.getInt("selected_tab_position", -1);

			openFiles = savedOpenFiles;
			removeMissingFiles();

			// Initialize open files list
			if (openFiles.size() > 0) {
				String[] paths = openFiles.keySet().toArray(new String[0]);
				if (index >= openFiles.size() || index == -1) {
					index = 0;
				}
				String selectedPath = paths[openFiles.size() - 1 - index];
				openFiles.get(selectedPath);

				for (int i = 0; i < paths.length; ++i) {
					String name = openFiles.get(paths[i]).name();
					// A document without a name gets its tab label from the path, with the PDF
					// extension stripped.
					if (TextUtils.isEmpty(name)) {
						name = IAnnotateUtils.stripPdfExtension(paths[i]);
					}
					tabGroupLayout.addTab(name, paths[i]);
				}
			}
		}

		// Set after both branches, so a fragment found by tag after a restore also points at this
		// activity.
		pdfFragment.pdfHost = this;

		selectedTab = index;

		// While the file browser is showing, no tab is highlighted, though selectedTab still
		// records the position.
		if (!fileBrowserActive) {
			if (index != -1) {
				tabGroupLayout.setTabSelected(index);
			}
		}

		// Subscribes the @Subscribe methods below to the Otto bus. onDestroy unregisters them.
		BusProvider.getBus().register(this);

		IntentFilter intentFilter = new IntentFilter("upload response");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		cloudUploadReceiver = new PdfActivity$CloudFileUploadReceiver(this);
		registerReceiver(cloudUploadReceiver, intentFilter);

		updateTabBarVisibility();

		{
			IntentFilter mediaFilter = new IntentFilter();
			mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media mount and unmount broadcasts carry file: URIs, so the filter needs this scheme
			// to match them.
			mediaFilter.addDataScheme("file");
			registerReceiver(mediaReceiver, mediaFilter);
		}

		// Keeps the top bar and the missing-file banner above the fragment container.
		topBarLayout.bringToFront();
		fileCloseLayout.bringToFront();

		// The "FileBrowser" extra forces the browser even when a document was chosen.
		if (fileBrowserActive || intent.getBooleanExtra("FileBrowser", false)) {
			new Handler().post(new DeferredRefreshRunnable(this));

			openFileBrowser();
		} else {
			if (fileBrowserFragment != null) {
				fragmentManager.beginTransaction().hide(fileBrowserFragment).commitAllowingStateLoss();
			}
			fragmentManager.beginTransaction().show(pdfFragment).commitAllowingStateLoss();
		}

		User user = IAnnotateUtils.getCurrentUser(this);
		Date currentDate = IAnnotateUtils.convertTimeZone(new Date(System.currentTimeMillis()),
				TimeZone.getTimeZone("UTC"));
		// Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
		long threeDays = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS) * 3;
		long premiumLastUpdated = AppPreferences.getInstance(this).getLongOrDefault("SubscriptionExpiredTime", -1);
		// A value of -1 means no expiry time is stored. Once more than three days have passed
		// since that time, the stored user is downgraded. Example: with expiry at T and now at T +
		// 4 days, T + 3 days < now, so active is cleared and the tier is set to "free".
		if (premiumLastUpdated != -1) {
			if ((threeDays + premiumLastUpdated < currentDate.getTime())) {
				user.setActive(false);
				user.setTier("free");
				IAnnotateUtils.storeObject(this, "user", user);
			}
		}

		new Handler().postDelayed(new PdfHideOverlayRunnable(this), 100L);
	}

	/**
	 * Any scheme that contains "http", so https as well, is downloaded by FileDownloadTask with
	 * this activity as the listener. Other URIs are treated as local paths. A null data URI does
	 * nothing.
	 */
	void handleIntent(Intent intent) {
		DebugLog.verbose();
		Uri docUri = intent.getData();
		if (docUri != null) {
			if (!docUri.getScheme().contains("http")) {
				openUri(docUri);
			} else {
				FileDownloadTask downloadTask = new FileDownloadTask(this, docUri, this);
				downloadTask.execute();
			}
		}
	}

	/**
	 * Only a non-empty file recognised as a PDF is opened. Anything else shows the invalid-PDF
	 * alert, whose positive button finishes the activity in onPositiveClick.
	 */
	void openUri(Uri docUri) {
		File file = new File(docUri.getPath());
		if (IAnnotateUtils.isPdfFile(file) && !IAnnotateUtils.isPdfEmpty(docUri.getPath())) {
			openDocumentFromUri(docUri, false);
		} else {
			AlertDialogFragment invalidPdfDialog = AlertDialogFragment.createAlert(
					"dialog_invalid_pdf",
					2,
					getString(R.string.alert_title_invalid_pdf),
					getString(R.string.alert_invalid_pdf));
			invalidPdfDialog.show(getSupportFragmentManager(), null);
		}
	}

	/**
	 * Builds an IADoc for a file handed in from outside and marks it with source type "openIn".
	 * For "report.v2.pdf", both parts are split at the last dot: the extension is "pdf" (looked up
	 * as "PDF") and the name is "report.v2". The MIME type is set only for extensions in
	 * CloudManager.SUPPORTED_EXTENSIONS. While a session is being created, the request is queued
	 * in pendingSessions instead.
	 */
	private void openDocumentFromUri(Uri docUri, boolean deleteFileAfterSessionCreated) {
		IADoc doc = new IADoc();
		String path = docUri.getPath();
		doc.setPath(path);
		File file = new File(path);
		String name = file.getName();
		doc.setIdentifier(name);

		String fileExtension = name.substring(name.lastIndexOf(".") + 1, name.length());
		if (CloudManager.SUPPORTED_EXTENSIONS.contains(fileExtension.toUpperCase())) {
			doc.setMimeType(FileTypes.getMimeType(fileExtension.toUpperCase()));
		}
		doc.setName(name.substring(0, name.lastIndexOf('.')));

		doc.setSourceType("openIn");
		if (!waitingForSession) {
			openDocument(doc, deleteFileAfterSessionCreated);
		} else {
			PdfActivity$SessionInfo info = new PdfActivity$SessionInfo(this);
			info.iaDoc = doc;
			info.deleteFileAfterSessionCreated = deleteFileAfterSessionCreated;
			pendingSessions.add(info);
		}
	}

	/**
	 * Remembers the document, reports where it was opened from and starts creating its session.
	 *
	 * @param iaDoc
	 * @param deleteFileAfterDone
	 */
	private void openDocument(IADoc iaDoc, boolean deleteFileAfterDone) {
		IAnnotateApp application = (IAnnotateApp) getApplication();
		application.getAppData();

		pendingDoc = iaDoc;

		final String path = iaDoc.path();
		// Set before the deferred runnable runs, so any open-in request that arrives meanwhile is
		// queued by openDocumentFromUri.
		waitingForSession = true;
		String fileIntentActionTitle = "";
		String appLabel;
		String packageName;
		// The calling app's label and package are known only when this activity was started for a
		// result. Otherwise both stay empty, and the event title leaves them out.
		if (getCallingActivity() != null) {
			packageName = getCallingActivity().getPackageName();
			if (packageName != null) {
				try {
					appLabel = (String) getPackageManager().getApplicationLabel(
							getPackageManager().getApplicationInfo(packageName, 0));
				} catch (PackageManager.NameNotFoundException e) {
					DebugLog.exception();
					appLabel = "";
				}
			} else {
				packageName = "";
				appLabel = "";
			}
		} else {
			packageName = "";
			appLabel = "";
		}
		if (!TextUtils.isEmpty(appLabel)) {
			// With label "Notes" and package "a.b.notes", the title is "File Open from Other
			// App(Notes | a.b.notes)".
			fileIntentActionTitle = "File Open from Other App" + "(" + appLabel + " | " + packageName + ")";
		} else {
			fileIntentActionTitle = "File Open from Other App";
		}
		application.sendEvent("Other", "open", fileIntentActionTitle);
		// Session creation runs on a later message-loop pass through DeferredSessionRunnable, so
		// this method returns before the document is loaded.
		new Handler().post(new DeferredSessionRunnable(this, path, deleteFileAfterDone));
	}

	/**
	 * Tablet only: it uses searchEditText and drawerLayout, which phones never set. It hides the
	 * keyboard, then locks the drawer closed.
	 */
	final void closeNavigationPanel() {
		IAnnotateApp application = (IAnnotateApp) getApplication();
		application.sendEvent("Navigation & Document", "close", "Navigation Panel");
		IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Returns names in tab order by walking the keys backwards. Keys [a, b, c] give [c, b, a].
	 */
	private ArrayList<String> getTabNames() {
		ArrayList<String> tabList = new ArrayList<String>();
		String[] paths = openFiles.keySet().toArray(new String[0]);
		for (int i = openFiles.size() - 1; i >= 0; --i) {
			String path = paths[i];
			tabList.add(openFiles.get(path).name());
		}
		return tabList;
	}

	/**
	 * Reverses the paths in the same way, so each list index equals the tab position.
	 */
	private ArrayList<String> getTabPaths() {
		ArrayList<String> keys = new ArrayList<String>(openFiles.keySet());
		ArrayList<String> list = new ArrayList<String>();
		for (int i = keys.size() - 1; i >= 0; --i) {
			list.add(keys.get(i));
		}
		return list;
	}

	/**
	 * Tablet only. It puts the tab bar into library state: full screen and read mode are left, the
	 * browse button is selected and the current tab is deselected. The old selected tab is kept as
	 * the layout's pendingTab, and the tabs are dimmed; closeTabsThen undoes the dimming.
	 */
	final void restoreTabLayout() {
		if (isTabletLayout) {
			if (pdfFragment != null && pdfFragment.fullScreen) {
				pdfFragment.leaveFullScreen();
				animateTopBarHide();
			}
			if (readMode) {
				readMode = false;
				applyReadModeUi(false, false);
			}
			browseDocButton.setSelected(true);
			updateSearchIcon(true);
			// Deselect the current tab
			PdfTabGroupLayout layout = tabGroupLayout;
			if (layout.selectedTab != null) {
				// In read mode the selected tab has a wider left padding and an icon. Both are
				// reset before it loses its selection.
				if (layout.getResources().getBoolean(R.bool.isTab) && layout.readMode) {
					layout.selectedTab.findViewById(R.id.read_mode_imageView).setVisibility(View.GONE);
					layout.selectedTab.setPadding(layout.getResources()
							.getDimensionPixelSize(R.dimen.tab_left_padding), 0, 0, 0);
				}
				layout.selectedTab.setSelected(false);
				layout.pendingTab = layout.selectedTab;
				layout.selectedTab = null;
			}
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			tabGroupLayout.setTabsDimmed(true);
		}
	}

	/**
	 * Maps tab positions to paths; each position must be in 0..size-1. With keys [a, b, c],
	 * indices [0, 2] give [c, a].
	 */
	ArrayList<String> getPathsForIndices(ArrayList<Integer> indices) {
		ArrayList<String> keys = new ArrayList<String>(openFiles.keySet());
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < indices.size(); i++) {
			int index = indices.get(i);
			paths.add(keys.get(keys.size() - 1 - index));
		}
		return paths;
	}

	/**
	 * Rebuilds the map in list order. A later duplicate key overwrites the earlier value but keeps
	 * the first position.
	 */
	private static LinkedHashMap<String, IADoc> toLinkedHashMap(ArrayList<LinkedHashMapSerializeHelper> helper) {
		LinkedHashMap<String, IADoc> map = new LinkedHashMap<String, IADoc>();
		for (LinkedHashMapSerializeHelper h : helper) {
			map.put(h.getKey(), (IADoc) h.getValue());
		}
		return map;
	}

	/**
	 * Short form with no callback that animates both the tab width and the toolbar.
	 */
	void switchToTab(int newTabIndex, int oldTabIndex) {
		switchToTabWithCallback(newTabIndex, oldTabIndex, null, true, true);
	}

	/**
	 * Form with a callback that never animates the tab width.
	 */
	void switchToTab(int newTabIndex, int oldTabIndex, Runnable callback, boolean animateToolbar) {
		switchToTabWithCallback(newTabIndex, oldTabIndex, callback, false, animateToolbar);
	}

	/**
	 * Moves away from the tab at newTabIndex while oldTabIndex is the selected one; the close
	 * paths call it this way. It works out where the selection should land, clears the current
	 * document's search results and preview cache, and then runs PostLoadRunnable with both
	 * indices.
	 */
	final void switchToTabWithCallback(int newTabIndex, int oldTabIndex, Runnable callback, boolean animateTabWidth,
			boolean animateToolbar) {
		if (isTabletLayout) {
			if (newTabIndex == oldTabIndex && pdfFragment.fullScreen) {
				pdfFragment.leaveFullScreen();
				animateTopBarHide();
			}
		}

		// index is where the selection lands once the tab at newTabIndex is gone. Closing selected
		// tab 2 gives 1, and closing selected tab 0 gives 0. Closing tab 3 while tab 1 is selected
		// leaves 1. Closing tab 0 while tab 2 is selected gives 1, because the later tabs shift
		// down.
		int index = -1;
		if (newTabIndex == oldTabIndex) {
			index = newTabIndex == 0 ? 0 : newTabIndex - 1;
		} else if (newTabIndex > oldTabIndex) {
			index = oldTabIndex;
		} else {
			index = oldTabIndex - 1;
		}

		Runnable r = new PostLoadRunnable(this, newTabIndex, index, animateTabWidth, animateToolbar, callback);
		Uri uri = pdfFragment.documentUri;
		if (uri != null) {
			// Search results are stored per encoded document path, so leaving the document drops
			// its entry.
			SearchUtilData.getInstance().clearKey(uri.getEncodedPath());
		}
		// Remove the preview cache of the current document
		if (pdfFragment.core != null) {
			// The cache folder is named after the lower-cased file name without ".pdf":
			// "Report.PDF" under directory D becomes D/previewcache/report/. Its files are deleted
			// one by one first, because File.delete removes only an empty directory.
			String name = new File(pdfFragment.core.getFileName()).getName();
			String previewPath = pdfFragment.core.getFileDirectory() + "/previewcache/"
					+ name.toLowerCase().replace(".pdf", "") + "/";
			File dir = new File(previewPath);
			if (dir.exists()) {
				for (String child : dir.list()) {
					new File(dir.getPath(), child).delete();
				}
			}
			dir.delete();
		}
		// When the selected tab itself is affected, the fragment receives the runnable through
		// changeTab. Otherwise the runnable runs at once.
		if (newTabIndex == oldTabIndex) {
			pdfFragment.changeTab(r, true);
		} else {
			r.run();
		}
		// Tablets also lock the drawer, hide the search keyboard and remove whatever fragment
		// occupies the utility container.
		if (IAnnotateUtils.isTablet(this)) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
			FragmentManager fragmentManager = getSupportFragmentManager();

			Fragment outlineFragment = fragmentManager.findFragmentById(R.id.utility_container);
			if (outlineFragment != null) {
				fragmentManager.beginTransaction().remove(outlineFragment).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Removes the document at removedIndex from openFiles and its view from the tab bar, then
	 * chooses what to show next; nextIndex is a position counted after the removal. After the last
	 * file, the browser opens, or the state is only saved when openBrowserWhenEmpty is false.
	 * Otherwise a tab list handler is updated, and when the selected tab was removed, the document
	 * at nextIndex is loaded.
	 */
	void onTabRemoved(int removedIndex, int nextIndex, boolean openBrowserWhenEmpty, boolean selectNextTab) {
		DebugLog.error();
		searchViews = SearchUtilData.Views.NONE;
		// Measured before the removal: true when this call empties the map.
		boolean lastTab = openFiles.size() == 1;
		// The key is looked up before it is removed. With 3 files, removing tab 0 removes the last
		// key.
		String removedPath = (String) openFiles.keySet().toArray()[openFiles.size() - 1 - removedIndex];
		openFiles.remove(removedPath);
		PdfTabGroupLayout layout = tabGroupLayout;
		layout.tabContainer.removeViewAt(removedIndex);
		// TabScrollRunnable is posted only when the removed position is not the selected one.
		if (removedIndex != layout.getSelectedTabPosition()) {
			layout.post(new TabScrollRunnable(layout));
		}
		// The popup is closed once its list is down to one item.
		if (tabPopup != null && ((TabListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.tab_list_fragment)).handler.getItemCount() == 1) {
			dismissTabPopup();
		}
		if (lastTab) {
			if (!openBrowserWhenEmpty) {
				saveState();
			} else {
				if (!fileBrowserActive) {
					if (isTabletLayout) {
						updateSearchIcon(true);
					}
					restoreTabLayout();
					openFileBrowser();
				}
				selectedTab = -1;
				updateTabBarVisibility();
				saveState();
			}
		} else {
			if (getResources().getBoolean(R.bool.isTab) || tabPopup == null) {
				updateTabBarVisibility();
			}
			if (!selectNextTab) {
				saveState();
			} else {
				TabListHandler handler = null;
				if (tabPopup != null) {
					handler = ((TabListFragment) getSupportFragmentManager().findFragmentById(R.id.tab_list_fragment)).handler;
				} else if (tabListDialog != null) {
					handler = tabListDialog.tabListHandler;
				}
				if (handler != null) {
					// On tablets, the handler removes the list item the user picked
					// (pendingSelectIndex, set in onFileSelected or onFileClosed), and the marker
					// is reset. On phones, the handler removes by tab position and selects the
					// next tab.
					if (isTabletLayout) {
						handler.removeTab(pendingSelectIndex);
						pendingSelectIndex = -1;
					} else {
						handler.removeTab(removedIndex);
						handler.selectTab(nextIndex);
					}
				}
				// Another document loads only when the selected tab went away. If the file at
				// nextIndex is missing, it goes to switchToTab with equal indices, which starts
				// removing it as well, and the method returns without saving.
				if (removedIndex == selectedTab) {
					String nextPath = (String) openFiles.keySet().toArray()[openFiles.size() - 1 - nextIndex];
					if (!new File(nextPath).exists()) {
						selectedTab = nextIndex;
						switchToTab(nextIndex, selectedTab);
						return;
					}
					IADoc doc = openFiles.get(nextPath);
					boolean docReadMode = doc.isReadMode();
					MuPDFReflowView.ReflowViewMode docReflowViewMode = doc.getReflowViewMode();
					// Read mode and reflow mode belong to each document, so the UI is reapplied
					// only when the next document differs.
					if (docReadMode != readMode || docReflowViewMode != reflowViewMode) {
						readMode = docReadMode;
						reflowViewMode = docReflowViewMode;
						applyReadMode();
					}
					selectTabDocument(nextIndex);
				} else if (!fileBrowserActive) {
					tabGroupLayout.setTabSelected(nextIndex);
				}
				selectedTab = nextIndex;
				saveState();
			}
		}
	}

	/**
	 * Converts the document's key index to a tab position (size - 1 - keyIndex). That position is
	 * passed as both the new and the old index, so the selected-tab path is taken. A null document
	 * is ignored.
	 */
	void closeDocumentTab(IADoc doc) {
		ArrayList<String> paths = new ArrayList<String>(openFiles.keySet());
		if (doc != null) {
			int indexOf = paths.indexOf(doc.path());
			int position = paths.size() - 1 - indexOf;
			switchToTab(position, position);
		}
	}

	/**
	 * An empty query clears the stored results for the current document and posts CLEARED, with
	 * the path in text, plus an UndoEvent on the bus. Otherwise tablets show the progress dialog,
	 * which onSearchCompletedEvent cancels, and the fragment starts the search.
	 */
	void performSearch(String query) {
		if (query.isEmpty()) {
			String encodedPath = pdfFragment.documentUri.getEncodedPath();
			SearchUtilData.getInstance().clearKey(encodedPath);
			SearchActionEvent event = new SearchActionEvent(SearchActionEvent.Action.CLEARED);
			event.text = encodedPath;
			BusProvider.getBus().post(event);
			BusProvider.getBus().post(new UndoEvent());
		} else {
			if (IAnnotateUtils.isTablet(this)) {
				searchingDialog.show();
			}
			pdfFragment.startSearch(query);
		}
	}

	/**
	 * Uses the same mapping as getPathsForIndices but returns names. Keys [a, b, c] with indices
	 * [1] give [b].
	 */
	ArrayList<String> getNamesForIndices(ArrayList<Integer> indices) {
		ArrayList<String> names = new ArrayList<String>();
		String[] paths = openFiles.keySet().toArray(new String[0]);
		for (int i = 0; i < indices.size(); i++) {
			int index = indices.get(i);
			String path = paths[paths.length - 1 - index];
			names.add(openFiles.get(path).name());
		}
		return names;
	}

	/**
	 * Creates a new viewer fragment for doc, or an empty one when doc is null, and adds it to the
	 * container under the same tag. With no open files and the browser active, the browser is
	 * hidden first.
	 */
	void attachPdfFragment(IADoc doc) {
		boolean noOpenFiles = openFiles.size() == 0;
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (noOpenFiles && fileBrowserActive) {
			fragmentManager.beginTransaction().hide(fileBrowserFragment).commitAllowingStateLoss();
		}
		pdfFragment = new PdfFragment();
		pdfFragment.pdfHost = this;
		Bundle bundle = new Bundle();
		if (doc != null) {
			bundle.putParcelable("Document", doc);
		}
		pdfFragment.setArguments(bundle);
		fragmentManager.beginTransaction().add(R.id.container, pdfFragment, "pdf_fragment").commitAllowingStateLoss();
	}

	/**
	 * Tablets show the browser fragment in place of the viewer, creating it hidden on first use;
	 * if the activity is not resumed, it finishes instead. Phones start FileBrowserActivity and
	 * pass the open files, tab names and paths.
	 */
	final void openFileBrowser() {
		Bundle bundle = new Bundle();
		if (isTabletLayout) {
			searchFabButton.setVisibility(View.GONE);

			if (!resumed) {
				finish();
			} else {
				FragmentManager fragmentManager = getSupportFragmentManager();
				if (fileBrowserFragment == null) {
					fileBrowserFragment = new FileBrowserFragment();
					fileBrowserFragment.itemMarker = this;
					fileBrowserFragment.setArguments(bundle);
					fragmentManager.beginTransaction().add(R.id.container, fileBrowserFragment, "file_browser_fragment")
							.hide(fileBrowserFragment).commitAllowingStateLoss();
				}

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// The viewer is hidden in its own committed transaction before the browser is
				// shown in a second one.
				if (pdfFragment != null) {
					transaction.hide(pdfFragment);
					transaction.commitAllowingStateLoss();
					transaction = fragmentManager.beginTransaction();
				}
				transaction.show(fileBrowserFragment);
				transaction.commitAllowingStateLoss();
				fileBrowserActive = true;
				updateTabBarVisibility();
			}
		} else {
			// With no open files the browser is told to force a file choice, and this activity
			// finishes after starting it. With files open, it is started for result 223, which
			// onActivityResult handles.
			boolean forceOpenFile = openFiles.size() > 0 ? false : true;
			Intent fileBrowserIntent = new Intent(this, FileBrowserActivity.class);
			bundle.putSerializable("FileStateMap", openFiles);
			ArrayList<String> names = getTabNames();
			// Moves the selected tab's name to the front: names [c, b, a] with selectedTab 1
			// become [b, c, a]. The paths are reordered the same way below, and the selected path
			// is also sent on its own.
			if (selectedTab >= 0 && names.size() != 0) {
				String name = names.remove(selectedTab);
				names.add(0, name);
			}
			bundle.putStringArrayList("file_names", names);
			bundle.putInt("tab_position", selectedTab);
			bundle.putBoolean("ReadMode", readMode);
			ArrayList<String> paths = getTabPaths();
			String path = null;
			if (selectedTab >= 0 && paths.size() != 0) {
				path = paths.remove(selectedTab);
				paths.add(0, path);
			}
			bundle.putString("SelectedFilePath", path);
			bundle.putStringArrayList("file_paths", paths);
			bundle.putBoolean("ForceOpenFile", forceOpenFile);
			fileBrowserIntent.putExtras(bundle);
			fileBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// For phone
			if (openFiles.size() > 0) {
				startActivityForResult(fileBrowserIntent, 223);
			} else {
				// The browser starts only when resumed, but the HIDE_BUTTON broadcast and finish
				// happen either way.
				if (resumed) {
					startActivity(fileBrowserIntent);
				}
				sendBroadcast(new Intent("com.rendavan.android.iannotate.action.HIDE_BUTTON"));
				finish();
			}
		}
	}

	/**
	 * Reverses the tablet openFileBrowser: one transaction hides the browser and shows the viewer.
	 * It uses commit rather than commitAllowingStateLoss, so it has to run before the instance
	 * state is saved. It does nothing when the browser is not active.
	 */
	private void closeFileBrowser() {
		if (fileBrowserActive) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction().hide(fileBrowserFragment);
			if (pdfFragment != null) {
				transaction.show(pdfFragment);
			}
			transaction.commit();
			fileBrowserActive = false;
			searchFabButton.setVisibility(View.VISIBLE);
			updateSearchIcon(false);
		}
	}

	/**
	 * The library tab's close icon is visible only while the browser is active and more than one
	 * file is open.
	 */
	void updateLibraryTabCloseIcon() {
		if (fileBrowserActive) {
			int visibility = openFiles.size() > 1 ? View.VISIBLE : View.GONE;
			View libraryTab = topBarLayout.findViewById(R.id.file_lib_tab_root);
			if (libraryTab != null) {
				libraryTab.findViewById(R.id.close_icon).setVisibility(visibility);
			}
		}
	}

	/**
	 * Day mode picks the day-mode drawables and the black icon; any other mode picks the
	 * night-mode ones.
	 */
	private void updateReflowIcons(MuPDFReflowView.ReflowViewMode mode) {
		int iconResId = mode == MuPDFReflowView.ReflowViewMode.DAY ? R.drawable.ic_ia_black : R.drawable.ic_ia_white;
		browseDocButton.setBackgroundResource(mode == MuPDFReflowView.ReflowViewMode.DAY
				? R.drawable.sel_fb_day_mode
				: R.drawable.sel_fb_night_mode);
		browseDocButton.setImageResource(iconResId);
		topBarLayout.setBackgroundColor(0);
		topBarLayout.setBackgroundResource(mode == MuPDFReflowView.ReflowViewMode.DAY
				? R.drawable.top_bar_day_mode_bg
				: R.drawable.top_bar_night_mode_bg);
		searchFabButton.setImageResource(mode == MuPDFReflowView.ReflowViewMode.DAY
				? R.drawable.search_dark
				: R.drawable.search_light);
	}

	/**
	 * On tablets, undoes restoreTabLayout's dimming and browse-button selection, then runs the
	 * runnable, if any, synchronously.
	 */
	private void closeTabsThen(Runnable runnable) {
		if (isTabletLayout) {
			browseDocButton.setSelected(false);
			tabGroupLayout.setTabsDimmed(false);
			updateSearchIcon(false);
		}
		if (runnable != null) {
			runnable.run();
		}
	}

	/**
	 * Sends the tab bar's current count as the event value.
	 */
	void logTabEvent(boolean added) {
		((IAnnotateApp) getApplication()).sendEventWithValue("Tabs", added ? "open" : "close",
				added ? "New Tab" : "Tab Close", tabGroupLayout.getTabCount());
	}

	/**
	 * Selects the tab at the given position and loads its document in the PdfFragment.
	 */
	void selectTabDocument(int index) {
		if (!fileBrowserActive) {
			tabGroupLayout.setTabSelected(index);
		}
		// Converts the tab position to a key position, as in the other lookups. The stored
		// password is given to the fragment before setDocument.
		String path = openFiles.keySet().toArray(new String[0])[openFiles.size() - 1 - index];
		IADoc doc = openFiles.get(path);

		pdfFragment.password = doc.getPassword();
		pdfFragment.setDocument(doc, new RestoreStateRunnable(this, doc));
	}

	/**
	 * Shows the document in its tab. A document that is not open yet gets a new first tab.
	 */
	void openDocument(IADoc doc) {
		// A new path is appended, so it becomes tab 0 and every existing tab moves up by one.
		// Incrementing selectedTab keeps it on the same document: with 3 files and selectedTab 1,
		// adding a fourth makes it 2.
		if (!openFiles.containsKey(doc.path())) {
			openFiles.put(doc.path(), doc);
			tabGroupLayout.addTab(doc.name(), doc.path());
			logTabEvent(true);
			if (selectedTab != -1) {
				selectedTab++;
			}
		}
		ArrayList<String> paths = new ArrayList<String>(openFiles.keySet());
		// The new document's position is 0; an existing one keeps its reversed position.
		switchTab(paths.size() - 1 - paths.indexOf(doc.path()));
		updateTabs(false);
	}

	/**
	 * Brings the tab bar in line with the open files and stores them.
	 */
	void updateTabs(boolean animate) {
		// Refreshes the overflow button, re-applies the highlight outside the browser, and
		// persists the state.
		updateTabBarVisibility();
		if (!fileBrowserActive && selectedTab != -1) {
			tabGroupLayout.setTabSelected(selectedTab);
		}
		saveState();
	}

	/**
	 * The parameter shadows the field. True shows the browser search icon. False shows the viewer
	 * icon, dark on tablets and light on phones. The button is deselected in both cases.
	 */
	private void updateSearchIcon(boolean fileBrowserActive) {
		if (fileBrowserActive) {
			searchFabButton.setImageResource(R.drawable.sel_file_browser_search);
		} else {
			if (isTabletLayout) {
				searchFabButton.setImageResource(R.drawable.search_dark);
			} else {
				searchFabButton.setImageResource(R.drawable.search_light);
			}
		}
		searchFabButton.setSelected(false);
	}

	/**
	 * Switching while the browser is open closes it first, and the tab is then reloaded even when
	 * it matches selectedTab. Otherwise choosing the current tab only refreshes the bar and hides
	 * the popup. A real switch saves any open typewriter and lets the fragment run
	 * SwitchTabRunnable through changeTab.
	 */
	void switchTab(int selectedTab) {
		((IAnnotateApp) getApplication()).sendEvent("Tabs", "click", "Tab Switch");
		searchViews = SearchUtilData.Views.NONE;

		boolean brwosingDocument = false;
		if (fileBrowserActive) {
			closeTabsThen(null);
			closeFileBrowser();
			brwosingDocument = true;
		}
		updateTabBarVisibility();
		dismissTabPopup();
		boolean sameTabSelected = this.selectedTab == selectedTab;
		if (!sameTabSelected || brwosingDocument) {
			closeAccessoryView();
			if (IAnnotateUtils.isTablet(this)) {
				IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			Runnable runnable = new SwitchTabRunnable(this, selectedTab);
			pdfFragment.changeTab(runnable, true);
		}
	}

	final String getFileNotFoundMessage(String filePath) {
		return getString(R.string.toast_file_not_found, filePath);
	}

	/**
	 * Each call shuts down the previous engine and creates a new TextToSpeech. The text goes to
	 * TtsInitListener, which the engine calls once it has initialised.
	 */
	final void speakText(String strToSpeech) {
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		textToSpeech = new TextToSpeech(this, new TtsInitListener(this, strToSpeech));
	}

	/**
	 * Drops the paths listed in the "closed_files" app file and deletes that file, so the list
	 * applies once; then drops every path whose file no longer exists. An empty map returns before
	 * either step and leaves "closed_files" in place.
	 */
	private void removeMissingFiles() {
		if (openFiles.size() == 0) {
			return;
		} else {
			// check for files closed using intent
			ArrayList<String> closedFiles = (ArrayList<String>) IAnnotateUtils.loadObject(this, "closed_files");
			if (closedFiles != null) {
				for (String path : closedFiles) {
					openFiles.remove(path);
				}
				IAnnotateUtils.deleteAppFile(this, "closed_files");
			}
		}
		// Check for files deleted externally
		String[] paths = openFiles.keySet().toArray(new String[0]);
		for (int i = 0; i < paths.length; ++i) {
			String array = paths[i];
			File file = new File(array);
			if (!file.exists()) {
				openFiles.remove(array);
			}
		}
	}

	/**
	 * When the viewer shows a document whose file has gone, the missing-file banner is shown with
	 * that path. The banner is not hidden here when the file exists.
	 */
	final void checkFileExists() {
		if (!fileBrowserActive && pdfFragment != null && pdfFragment.documentUri != null) {
			String decodedPath = pdfFragment.documentUri.getPath();
			DebugLog.info();
			if (!new File(decodedPath).exists()) {
				TextView textView = (TextView) fileCloseLayout.findViewById(R.id.file_missing_text);
				textView.setText(getFileNotFoundMessage(decodedPath));
				fileCloseLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Persists the tab bar's selected position and the whole map; the next fresh start in onCreate
	 * reads both back.
	 */
	final void saveState() {
		AppPreferences.getInstance(this).putInt("selected_tab_position", tabGroupLayout.getSelectedTabPosition());
		IAnnotateUtils.storeObject(this, "pdf_file_state", openFiles);
	}

	/**
	 * Only the overflow button is toggled, and it exists only on tablets. Worked through the
	 * conditions, a tablet shows it in portrait with more than 3 files or in landscape with more
	 * than 5; a phone would need more than 1 file in either orientation. In tablet landscape, 5
	 * files hide it and 6 show it.
	 */
	final void updateTabBarVisibility() {
		boolean show = true;
		int orientation = getResources().getConfiguration().orientation;
		int count = openFiles.size();
		if (IAnnotateUtils.isTablet(this)) {
			if ((orientation != Configuration.ORIENTATION_PORTRAIT || count <= 3)
					&& (orientation != Configuration.ORIENTATION_LANDSCAPE || count <= 5)) {
				show = false;
			}
		} else if ((orientation != Configuration.ORIENTATION_PORTRAIT || count <= 1)
				&& (orientation != Configuration.ORIENTATION_LANDSCAPE || count <= 1)) {
			show = false;
		}
		if (moreButton != null) {
			if (show) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
				// In read mode the button gets a separator-sized bottom margin and a day or night
				// background.
				if (readMode) {
					layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.separator);
				} else {
					layoutParams.bottomMargin = 0;
				}
				int menuBackgroundResId = -1;
				if (readMode) {
					menuBackgroundResId = reflowViewMode == MuPDFReflowView.ReflowViewMode.DAY
							? R.drawable.sel_overflow_day_mode
							: R.drawable.sel_overflow_night_mode;
				} else {
					menuBackgroundResId = R.drawable.sel_pdf_tab_background;
				}
				moreButton.setBackgroundResource(menuBackgroundResId);
				moreButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any exception from dismiss is logged and ignored.
	 */
	final void dismissSearchPopup() {
		if (searchPopup != null && searchPopup.isShowing()) {
			try {
				searchPopup.dismiss();
			} catch (Exception e) {
				DebugLog.exception();
			}
		}
	}

	/**
	 * Acts only when R.bool.isTab is set. The field itself is not cleared here.
	 */
	final void dismissTabPopup() {
		if (getResources().getBoolean(R.bool.isTab) && tabPopup != null) {
			tabPopup.dismiss();
		}
	}

	/**
	 * Read mode with a non-day reflow uses the read-mode text colours; every other case uses the
	 * black/white selector. Returns null when the XML cannot be parsed.
	 */
	private ColorStateList getTextColorList() {
		XmlResourceParser xml = getResources()
				.getXml(readMode && reflowViewMode != MuPDFReflowView.ReflowViewMode.DAY
						? R.color.sel_read_mode_text
						: R.color.sel_text_black_white);
		ColorStateList list = null;
		try {
			list = ColorStateList.createFromXml(getResources(), xml);
		} catch (Exception e) {
			DebugLog.exception();
		}
		return list;
	}

	/**
	 * Phones animate the top bar between orange and pink. Tablets restyle the selected tab only
	 * when the state changes, then set the margins and icons of the top bar. On the non-animated
	 * path, the tab ends pink with read mode on and orange with it off.
	 */
	private void applyReadModeUi(boolean readModeOn, boolean animate) {
		if (!isTabletLayout) {
			int orange = getResources().getColor(R.color.orange);
			int pink = getResources().getColor(R.color.pink);
			IAnnotateUtils.animateBackgroundColor(topBarLayout, readModeOn ? orange : pink, !readModeOn ? orange : pink);
		} else {
			PdfTabGroupLayout layout = tabGroupLayout;
			MuPDFReflowView.ReflowViewMode mode = reflowViewMode;
			if (readModeOn != layout.readMode) {
				layout.readMode = readModeOn;
				layout.reflowMode = mode;
				if (layout.selectedTab != null) {
					int orange = layout.getResources().getColor(R.color.orange);
					int pink = layout.getResources().getColor(R.color.pink);
					if (animate) {
						IAnnotateUtils.animateBackgroundColor(layout.selectedTab, readModeOn ? orange : pink,
								!readModeOn ? orange : pink);
					} else {
						layout.selectedTab.setBackgroundColor(!readModeOn ? orange : pink);
					}
					layout.selectedTab.setPadding(layout.getResources()
							.getDimensionPixelSize(readModeOn
									? R.dimen.read_mode_selected_tab_left_padding
									: R.dimen.tab_left_padding), 0, 0, 0);
					layout.selectedTab.findViewById(R.id.read_mode_imageView)
							.setVisibility(readModeOn ? View.VISIBLE : View.GONE);
					((TextView) layout.selectedTab.findViewById(R.id.file_name_text))
							.setTextColor(layout.getContext().getResources()
									.getColor(readModeOn ? R.color.sel_text_grey_white : R.color.sel_text_black_white));
				}
				// When animating, the scroll to the selected tab waits 400 ms; otherwise it
				// happens immediately.
				layout.scheduleScrollToSelected(animate ? 400L : 0L);
			}
			if (readModeOn) {
				updateReflowIcons(reflowViewMode);
				((LinearLayout.LayoutParams) tabGroupLayout.getLayoutParams()).bottomMargin = getResources()
						.getDimensionPixelSize(R.dimen.separator);
				((LinearLayout.LayoutParams) browseDocButton.getLayoutParams()).rightMargin = getResources()
						.getDimensionPixelSize(R.dimen.separator);
				browseDocButton.setImageResource(reflowViewMode == MuPDFReflowView.ReflowViewMode.DAY
						? R.drawable.ic_ia_black
						: R.drawable.ic_ia_white);
				browseDocButton.setBackgroundResource(reflowViewMode == MuPDFReflowView.ReflowViewMode.DAY
						? R.drawable.sel_fb_day_mode
						: R.drawable.sel_fb_night_mode);
			} else {
				((LinearLayout.LayoutParams) tabGroupLayout.getLayoutParams()).bottomMargin = 0;
				topBarLayout.setBackgroundColor(getResources().getColor(R.color.grey_bar));
				((LinearLayout.LayoutParams) browseDocButton.getLayoutParams()).rightMargin = 0;
				browseDocButton.setBackgroundResource(R.drawable.sel_grey_orange);
				browseDocButton.setImageResource(R.drawable.ic_ia_white);
				searchFabButton.setImageResource(R.drawable.search_dark);
			}
		}
		updateTabBarVisibility();
	}

	void applyReadModeUi(boolean readModeOn) {
		applyReadModeUi(readModeOn, false);
	}

	/**
	 * Clicks are ignored while a selection is active or within 500 ms of the last accepted click.
	 * After an accepted click at 1,000 ms, a click at 1,200 ms is dropped and one at 1,600 ms is
	 * handled.
	 */
	@Override
	public void onClick(View v) {
		new StringBuilder("#### ignore action = ").append(AppState.getInstance().selectionActive);
		DebugLog.debug();
		if (AppState.getInstance().selectionActive || SystemClock.elapsedRealtime() - lastClickTime < 500) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		switch (v.getId()) {
		case R.id.annotations_list_imageButton:
			showSearchViews(SearchUtilData.Views.ANNOTATIONS);
			break;

		case R.id.search_imageButton:
			showSearchViews(SearchUtilData.Views.SEARCH);
			break;

		case R.id.clear_search_imageView: {
			// Clearing empties the text box and posts the same CLEARED and UndoEvent pair as an
			// empty query in performSearch.
			String encodedPath = pdfFragment.documentUri.getEncodedPath();
			searchEditText.setText("");
			SearchUtilData.getInstance().clearKey(encodedPath);
			SearchActionEvent event = new SearchActionEvent(SearchActionEvent.Action.CLEARED);
			event.text = encodedPath;
			BusProvider.getBus().post(event);
			BusProvider.getBus().post(new UndoEvent());
			break;
		}

		case R.id.more_image:
			FragmentManager fragmentManager = getSupportFragmentManager();
			// A leftover task fragment is removed, and the overflow popup appears 200 ms later.
			TaskFragment taskFragment = (TaskFragment) fragmentManager.findFragmentByTag("task_fragment");
			if (taskFragment != null) {
				fragmentManager.beginTransaction().remove(taskFragment).commitAllowingStateLoss();
			}
			new Handler().postDelayed(new TabOverflowPopup(this), 200);
			break;

		case R.id.browse_doc_image:
			// On tablets the button counts as selected while the browser is active; on phones its
			// own selected state is used. Only a click while it is unselected opens the library.
			boolean selected = isTabletLayout ? fileBrowserActive : browseDocButton.isSelected();
			if (!selected) {
				IAnnotateApp application = (IAnnotateApp) getApplication();
				application.sendEvent("Tabs", "click library button", "Library Open");

				restoreTabLayout();
				openFileBrowser();
				if (pdfFragment != null) {
					pdfFragment.dismissPopup();
					pdfFragment.registerDialogCallbacks(true);
				}

				if (accessoryViewHelper != null) {
					accessoryViewHelper.dismissAccessoryViews();
				}
			}
			break;

		case R.id.search_fab_button:
			Runnable toggleRunnable = new ToggleNavigationRunnable(this);
			// In read mode the toggle first leaves read mode and shows a 2-second notice. Phones
			// then set selectionActive, so onClick ignores further clicks, and run the toggle
			// after 500 ms.
			if (!readMode) {
				toggleRunnable.run();
			} else {
				IAnnotateUtils.showInAppNotification(this, getString(R.string.toast_exit_read_mode), rootView,
						2000, false);
				toggleReadMode();
				if (isTabletLayout) {
					toggleRunnable.run();
				} else {
					AppState.getInstance().selectionActive = true;
					new Handler().postDelayed(toggleRunnable, 500);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the stored read-mode flag for the path, or false for a path that is not open.
	 */
	@Override
	public final boolean isReflowSupported(String uriPath) {
		IADoc doc = openFiles.get(uriPath);
		return doc != null && doc.isReadMode();
	}

	@Override
	public final boolean isHeaderHidden() {
		return false;
	}

	/**
	 * Paths that are not open default to DAY.
	 */
	@Override
	public final MuPDFReflowView.ReflowViewMode getReflowMode(String uriPath) {
		IADoc doc = openFiles.get(uriPath);
		if (doc != null) {
			return doc.getReflowViewMode();
		} else {
			return MuPDFReflowView.ReflowViewMode.DAY;
		}
	}

	/**
	 * Flips read mode and stores it on the current document, then reloads that document's reflow
	 * mode before restyling. The document's path must be a key in openFiles.
	 */
	final void toggleReadMode() {
		Uri documentUri = pdfFragment.documentUri;
		if (accessoryView != null) {
			new Handler().post(new HideKeyboardRunnable(this));
		}
		readMode = !readMode;
		((IADoc) openFiles.get(documentUri.getPath())).setReadMode(readMode);
		reflowViewMode = getReflowMode(documentUri.getPath());

		applyReadMode();
	}

	final void applyReadMode() {
		applyReadModeUi(readMode, true);
	}

	/**
	 * Copies the reader's page, scroll offsets, zoom and the fragment's password into the
	 * fragment's IADoc. onStop calls this before saveState.
	 */
	final void saveDocumentState() {
		if (pdfFragment != null) {
			if (pdfFragment.documentUri != null) {
				// Only a loaded and ready document has a state worth saving
				if (!pdfFragment.hasNoDocument() && pdfFragment.isDocumentReady()) {
					IADoc document = pdfFragment.document;
					if (document != null) {
						// Save the current Page & ZoomState
						document.setPageIndex(pdfFragment.readerView.getDisplayedViewIndex());
						document.setXScroll(pdfFragment.readerView.getXScroll());
						document.setYScroll(pdfFragment.readerView.getYScroll());
						document.setZoomScale(pdfFragment.readerView.getZoomScale());
						document.setPassword(pdfFragment.password);
					}
				}
			}
		}
	}

	/**
	 * On a tablet, tapping the selected tab outside the browser and full screen opens a context
	 * menu with full-screen and read-mode entries styled for the reflow mode. On a phone, tapping
	 * the selected tab in full screen leaves full screen. Any other tap switches tabs.
	 */
	@Override
	public final void onTabSelected(int selected, View v) {
		if (fileBrowserActive) {
			fileBrowserFragment.collapseSearch();
		}
		if (this.selectedTab == selected && !fileBrowserActive && !AppState.getInstance().fullscreen) {
			if (isTabletLayout) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View parentView = inflater.inflate(R.layout.active_tab_context_menu, null);
				// Show tab options
				tabContextMenu = new ColorWindow(this, parentView);
				TextView fullscreenText = (TextView) parentView.findViewById(R.id.fullscreen_text);
				View separator = parentView.findViewById(R.id.divider);
				// Set or hide full screen
				if (!isTabletLayout) {
					fullscreenText.setVisibility(View.GONE);
					separator.setVisibility(View.GONE);
				} else {
					fullscreenText.setOnClickListener(new PdfMenuClickListener(this));
				}
				int read_mode_backgroundResId = -1;
				TextView readModeText = (TextView) parentView.findViewById(R.id.read_mode_text);
				if (!isTabletLayout) {
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) readModeText
							.getLayoutParams();
					int margins = getResources().getDimensionPixelSize(R.dimen.separator);
					marginLayoutParams.bottomMargin = margins;
					marginLayoutParams.rightMargin = margins;
					marginLayoutParams.topMargin = margins;
					marginLayoutParams.leftMargin = margins;
				} else {
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) readModeText
							.getLayoutParams();
					int margins = getResources().getDimensionPixelSize(R.dimen.separator);
					marginLayoutParams.bottomMargin = margins;
					marginLayoutParams.rightMargin = margins;
					marginLayoutParams.leftMargin = margins;

					ViewGroup.MarginLayoutParams marginLayoutParams_fullscreen = (ViewGroup.MarginLayoutParams) fullscreenText
							.getLayoutParams();
					int fullscreenUpdatedMargin = getResources().getDimensionPixelSize(R.dimen.separator);
					marginLayoutParams_fullscreen.rightMargin = fullscreenUpdatedMargin;
					marginLayoutParams_fullscreen.topMargin = fullscreenUpdatedMargin;
					marginLayoutParams_fullscreen.leftMargin = fullscreenUpdatedMargin;
				}

				// Read mode styles the menu for day or night reflow. The label is set again just
				// below for both cases.
				if (readMode) {
					readModeText.setText(R.string.read_mode_exit);
					read_mode_backgroundResId = reflowViewMode == MuPDFReflowView.ReflowViewMode.DAY
							? R.drawable.sel_white_pink
							: R.drawable.sel_black_pink;
					readModeText.setBackgroundResource(read_mode_backgroundResId);
					readModeText.setTextColor(getTextColorList());

					int fullscreenBackgroundId = reflowViewMode == MuPDFReflowView.ReflowViewMode.DAY
							? R.drawable.sel_white_pink
							: R.drawable.sel_black_pink;
					fullscreenText.setBackgroundResource(fullscreenBackgroundId);
					fullscreenText.setTextColor(getTextColorList());
					parentView.findViewById(R.id.scroller).setBackgroundResource(
							reflowViewMode == MuPDFReflowView.ReflowViewMode.DAY ? R.drawable.context_menu_day_mode_bg
									: R.drawable.context_menu_night_mode_bg);
					separator.setBackgroundColor(getResources().getColor(
							reflowViewMode == MuPDFReflowView.ReflowViewMode.DAY ? R.color.day_mode_separator
									: R.color.night_mode_separator));

				} else {
					readModeText.setText(R.string.read_mode_enter);
				}
				readModeText.setText(readMode ? R.string.read_mode_exit : R.string.read_mode_enter);
				readModeText.findViewById(R.id.read_mode_text).setOnClickListener(new ToggleSearchClickListener(this));
				tabContextMenu.setDismissOnOutsideTouch(true);
				tabContextMenu.setDismissListener(new PopupDismissListener(this));
				tabContextMenu.show(v);
			}
		} else if (!isTabletLayout && this.selectedTab == selected && AppState.getInstance().fullscreen) {
			pdfFragment.leaveFullScreen();
		} else {
			switchTab(selected);
		}
	}

	/**
	 * Records the list position for onTabRemoved, then switches by reversed key index. It uses the
	 * tab count in place of the map size, so the two are expected to match.
	 */
	@Override
	public final void onFileSelected(int index, String filePath) {
		if (fileBrowserActive) {
			fileBrowserFragment.collapseSearch();
		}
		pendingSelectIndex = index;
		ArrayList<String> paths = new ArrayList<String>(openFiles.keySet());
		switchTab(tabGroupLayout.getTabCount() - 1 - paths.indexOf(filePath));
	}

	/**
	 * Removals go to the base class. An added FileBrowserFragment gets this activity as its item
	 * marker.
	 */
	@Override
	public final void onFragmentChanged(Fragment fragment, boolean isAddition) {
		if (!isAddition) {
			super.onFragmentChanged(fragment, isAddition);
			return;
		}

		if (fragment instanceof FileBrowserFragment) {
			FileBrowserFragment browserFragment = (FileBrowserFragment) fragment;
			browserFragment.itemMarker = this;
		} else {
			super.onFragmentChanged(fragment, isAddition);
		}
	}

	/**
	 * Exports the session's first document with its annotations to "<name>-Copy.pdf" in the
	 * external cache directory, creating the directory if needed. It then opens the copy as an
	 * open-in file with the delete flag set, so onTaskComplete hides the file once its session
	 * exists. For the name "Notes" the file is "<cache>/Notes-Copy.pdf". If the export fails,
	 * nothing opens.
	 */
	@Override
	public final void onSessionChanged(DocumentAnnotations documentAnnotations) {
		String parentPath = getExternalCacheDir().getPath();
		File file = new File(parentPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		String exportedFilePath = parentPath + File.separator + documentAnnotations.getName() + "-Copy.pdf";
		if (IAnnotateUtils.exportPdfWithAnnotations(documentAnnotations.findDocument(0), true, exportedFilePath)) {
			openDocumentFromUri(Uri.parse(exportedFilePath), true);
		}
	}

	/**
	 * Closes the browser and undims the tabs, then runs OpenDocumentRunnable synchronously.
	 */
	public final void showDocument(IADoc iaDoc) {
		closeFileBrowser();
		closeTabsThen(new OpenDocumentRunnable(this, iaDoc));
	}

	/**
	 * Stores the new mode on the current document, by enum name, and in AppState. Then resets the
	 * toolbar and, on tablets, restyles the tab bar and icons.
	 */
	@Override
	public final void onReflowModeChanged(MuPDFReflowView.ReflowViewMode newReflowViewMode) {
		reflowViewMode = newReflowViewMode;

		((IADoc) openFiles.get(pdfFragment.documentUri.getPath())).setReflowViewMode(newReflowViewMode.name());
		AppState.getInstance().reflowMode = newReflowViewMode;
		pdfFragment.resetToolbar(null);
		if (isTabletLayout) {
			tabGroupLayout.setReflowMode(newReflowViewMode);
			updateReflowIcons(newReflowViewMode);
		}
		updateTabBarVisibility();
	}

	/**
	 * Does nothing when the requested view is already shown. SEARCH restores the last query for
	 * this document and opens the keyboard. ANNOTATIONS hides the keyboard and passes the
	 * session's local id. The choice is recorded per document path, and the matching fragment
	 * replaces the utility container; NONE records the state without replacing anything.
	 */
	final void showSearchViews(SearchUtilData.Views showView) {
		if (searchViews == showView) {
			return;
		}
		searchViews = showView;

		Fragment fragment = null;
		Bundle bundle = new Bundle();
		switch (searchViews) {
		case SEARCH: {
			searchImageButton.setSelected(true);
			annotationsImageButton.setSelected(false);
			searchViewLayout.setVisibility(View.VISIBLE);
			// Show the previously searched text
			String query = "";
			SearchResults savedSearch = SearchUtilData.getInstance()
					.getSearchResults(pdfFragment.documentUri.getEncodedPath());
			if (savedSearch != null) {
				query = savedSearch.query;
			}
			searchEditText.setText(query);
			searchEditText.setSelection(query.length());
			searchEditText.requestFocus();
			searchEditText.getWindowToken();
			IAnnotateUtils.showKeyboard(this);
			fragment = new SearchResultsFragment();
			bundle.putString("file_path", pdfFragment.documentUri.getEncodedPath());
		}
			break;
		case ANNOTATIONS: {
			IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
			searchImageButton.setSelected(false);
			annotationsImageButton.setSelected(true);
			searchViewLayout.setVisibility(View.GONE);

			bundle.putInt("SessionId", pdfFragment.getDocument().container.document.localId);
			fragment = new AnnotationListFragment();
		}
			break;
		default:
			break;
		}
		SearchUtilData.getInstance().putViews(pdfFragment.documentUri.getEncodedPath(), searchViews);
		if (fragment != null) {
			fragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.utility_container, fragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public final void onResponse(Response response) {
		// Only the payment verification response is handled here, through
		// IAnnotateUtils.onPaymentSuccess.
		if ("Payment Verfication Request".equals(response.getName())) {
			IAnnotateUtils.onPaymentSuccess(response, this);
		} else {
			super.onResponse(response);
		}
	}

	@Override
	public final void showHeader(Runnable runnable) {
	}

	/**
	 * Confirming the invalid-PDF alert shown by openUri finishes the activity.
	 */
	@Override
	public final void onPositiveClick(String tag, DialogInterface dialog) {
		if ("dialog_invalid_pdf".equals(tag)) {
			finish();
		} else {
			super.onPositiveClick(tag, dialog);
		}
	}

	/**
	 * The selected position comes from selectedTab while the browser is active, because no tab is
	 * highlighted then, and from the tab bar otherwise.
	 */
	@Override
	public final void onTabClosed(int position) {
		switchToTab(position, fileBrowserActive ? selectedTab : tabGroupLayout.getSelectedTabPosition());
		logTabEvent(false);
	}

	/**
	 * Works like onTabClosed, but starts from the tab list. The list index is stored for
	 * onTabRemoved, and the path is converted to a tab position.
	 */
	@Override
	public final void onFileClosed(int index, String filePath) {
		pendingSelectIndex = index;
		ArrayList<String> paths = new ArrayList<String>(openFiles.keySet());
		switchToTab(openFiles.size() - 1 - paths.indexOf(filePath),
				fileBrowserActive ? selectedTab : tabGroupLayout.getSelectedTabPosition());
		logTabEvent(false);
	}

	/**
	 * For the payment verification request, a 401 marks the browser as access-denied before the
	 * base handling. Other codes for that request are not passed on.
	 */
	@Override
	public final void onError(FailureResponse failure) {
		if ("Payment Verfication Request".equals(failure.getName())) {
			if (failure.getResponseCode() == 401) {
				if (fileBrowserFragment != null) {
					fileBrowserFragment.accessDenied = true;
				}
				super.onError(failure);
			}
		} else {
			super.onError(failure);
		}
	}

	/**
	 * Lets other components close the drawer through the bus.
	 */
	@com.squareup.otto.Subscribe
	public void closeDrawerCalled(CloseSideDrawerEvent event) {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public final void hideHeader() {
	}

	/**
	 * Clears the reflow mode kept in AppState before finishing.
	 */
	@Override
	public void finish() {
		AppState.getInstance().reflowMode = null;
		super.finish();
	}

	/**
	 * Tablets slide the top bar with R.anim.slide_down. Phones run a 350 ms height animation at 25
	 * dp, zoom the browse and search buttons with one shared animation, and remove the bar's click
	 * listener.
	 */
	public final void animateTopBarHide() {
		if (isTabletLayout) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
			animation.setAnimationListener(new ShowViewAnimationListener(this));
			topBarLayout.startAnimation(animation);
		} else {
			HeightAnimation heightAnimation = new HeightAnimation(topBarLayout,
					IAnnotateUtils.dpToPx((Context) this, 25),
					IAnnotateUtils.dpToPx((Context) this, 25), true);
			heightAnimation.setDuration(350);
			topBarLayout.startAnimation(heightAnimation);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
			animation.setDuration(350);
			animation.setAnimationListener(new ShowToolbarsAnimationListener(this));
			browseDocButton.startAnimation(animation);
			searchFabButton.startAnimation(animation);
			topBarLayout.setOnClickListener(null);
		}
	}

	/**
	 * On tablets, a page jump from the bus locks the drawer closed before the fragment moves to
	 * the page.
	 */
	@com.squareup.otto.Subscribe
	public void goToPageEvent(GoToPageEvent event) {
		if (IAnnotateUtils.isTablet(this)) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		pdfFragment.setPageIndex(event.pageNo);
	}

	public final IAnnotateApp getIAnnotateApp() {
		return (IAnnotateApp) getApplication();
	}

	/**
	 * Called by AccessoryViewHelper once its views are dismissed: no typewriter is being edited.
	 */
	public final void resetTypeWriter() {
		accessoryView = null;
	}

	/**
	 * Closing the typewriter means saving it through the helper; resetTypeWriter clears
	 * accessoryView later.
	 */
	public final void closeAccessoryView() {
		if (accessoryViewHelper != null) {
			accessoryViewHelper.saveTypeWriter();
		}
	}

	/**
	 * Passes the selected tab as both indices, so switchToTab takes the path that goes through
	 * changeTab.
	 */
	@Override
	public final void onUpdate() {
		switchToTab(selectedTab, selectedTab);
	}

	/**
	 * Each event replaces the helper with a new one anchored to the current viewer, then shows the
	 * event's typewriter view.
	 */
	@com.squareup.otto.Subscribe
	public void onAccessoryEvent(AccessoryViewEvent event) {
		DebugLog.error();
		accessoryViewHelper = null;
		accessoryView = event.typeWriterView;
		accessoryAnchor = pdfFragment;
		accessoryViewHelper = new AccessoryViewHelper(this, getLayoutInflater(), parentLayout,
				accessoryAnchor, typewriterStyleView);
		accessoryViewHelper.showAccessoryView(accessoryView, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		new StringBuilder("onActivityResult() [requestCode = ").append(requestCode).append("]");
		DebugLog.verbose();
		switch (requestCode) {
		case 100:
			if (fileBrowserFragment != null) {
				fileBrowserFragment.handleBillingResult(resultCode, data);
			}
			break;
		case 221:
			if (pdfFragment != null) {
				PdfFragment fragment = pdfFragment;
				if (fragment.actionModeActive) {
					fragment.exitActionMode(false);
				} else {
					fragment.resetToolbar(null);
				}
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					&& pdfFragment != null && pdfFragment.getActivity() != null) {
				pdfFragment.refreshViews();
			}
			break;
		case 222: {
			// Returning from NotesActivity (started with 222) re-enables reloads. The pending
			// event is posted after 300 ms if the document is not ready yet, and at once
			// otherwise.
			suppressReload = false;
			int delay = !pdfFragment.isDocumentReady() ? 300 : 0;
			new Handler().postDelayed(new PostPendingEventRunnable(this), delay);
			break;
		}
		case 223: {
			searchFabButton.setVisibility(View.VISIBLE);
			// Result of the phone file browser started with 223. If onStop is still releasing the
			// document, ClosedTabsIntentRunnable waits in pendingRunnables instead of running now.
			Runnable runnable = new ClosedTabsIntentRunnable(this, data);
			// Run it once the activity is no longer stopping
			if (isStopping) {
				pendingRunnables.add(runnable);
				break;
			}
			runnable.run();
			break;
		}
		case 225:
			// On tablets, a logout result restarts at the login screen. Phones stop here without
			// refreshing the browser.
			if (data != null && data.hasExtra("Logout")) {
				if (getResources().getBoolean(R.bool.isTab)) {
					startLoginActivity(this);
					finish();
				}
				break;
			}
			if (fileBrowserFragment != null) {
				fileBrowserFragment.refreshAdapter();
			}
			break;
		case 226: {
			// Uses the same 300 ms delay rule as 222, posted on the base class handler.
			int delay = !pdfFragment.isDocumentReady() ? 300 : 0;
			handler.postDelayed(new PostPendingObjectRunnable(this), delay);
			break;
		}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Scrolls to the annotation's centre first, then selects it 750 ms later with
	 * AnnotationSelector.
	 */
	@com.squareup.otto.Subscribe
	public void onAnnotationSelectedEvent(AnnotationSelectedEvent event) {
		if (IAnnotateUtils.isTablet(this)) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		PdfFragment fragment = pdfFragment;
		Annotation annotation = event.annotation;
		fragment.readerView.setSelectedAnnotationPosition(annotation,
				new PointF(annotation.centerX(), annotation.centerY()));
		new Handler().postDelayed(new AnnotationSelector(fragment, annotation), 750L);
	}

	/**
	 * A rotation saves and closes any open typewriter and hides its keyboard. It also refreshes
	 * the overflow button for the new orientation and dismisses the tab popup and context menu.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pdfFragment.isVisible() && accessoryView != null) {
			IAnnotateUtils.hideKeyboard(getApplicationContext(), accessoryView.getWindowToken());
			pdfFragment.registerDialogCallbacks(true);
			closeAccessoryView();
			accessoryView = null;
		}
		updateTabBarVisibility();
		if (tabPopup != null) {
			tabPopup.dismiss();
		}
		if (tabContextMenu != null) {
			tabContextMenu.close();
		}
	}

	/**
	 * Receivers and the bus are unregistered only when sessionValid is set. Failures inside the
	 * try are logged, while sessionReceiver is unregistered outside it.
	 */
	@Override
	protected void onDestroy() {
		dismissSearchPopup();
		if (sessionValid) {
			try {
				unregisterReceiver(cloudUploadReceiver);
				unregisterReceiver(mediaReceiver);
				BusProvider.getBus().unregister(this);
			} catch (Exception e) {
				new StringBuilder("Exception while unregistering receiver [").append(e).append("]");
				DebugLog.info();
			}
			unregisterReceiver(sessionReceiver);
		}

		searchingDialog = null;
		textToSpeech = null;
		super.onDestroy();
	}

	/**
	 * Forgets the tab list dialog when a dialog using this listener is dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		tabListDialog = null;
	}

	public void onFileCloseViewClick(View view) {
	}

	/**
	 * Picks a search result from the tablet list. The position is stored as currentIndex in the
	 * document's saved results before the fragment shows the match, and the drawer is then closed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchResults searchData = SearchUtilData.getInstance()
				.getSearchResults(pdfFragment.documentUri.getEncodedPath());
		PageMark match = (PageMark) searchData.results.get(position);
		searchData.currentIndex = position;
		pdfFragment.showSearchResult(match.type - 1, match.bounds);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Returns true only while a typewriter is open and the key is back on release or code 10001;
	 * the accessory views are then dismissed. Every other key is passed on.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = true;
		new StringBuilder("KeCode [").append(keyCode).append("]");
		DebugLog.debug();
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP || keyCode == 10001)
				&& accessoryView != null) {
			if (accessoryViewHelper != null) {
				accessoryViewHelper.dismissAccessoryViews();
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Escape is always consumed. It closes the navigation panel when the search button is
	 * selected.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			DebugLog.error();
			if (searchFabButton.isSelected()) {
				DebugLog.error();
				closeNavigationPanel();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		DebugLog.error();
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Files closed from outside are listed in "closed_files". The shown document is taken out of
	 * that list and closed last through switchToTabWithCallback, which runs
	 * FileBrowserIntentRunnable afterwards. The other files are closed one by one by tab position.
	 * Without such a list, the runnable runs at once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String currentPath = null;
		DebugLog.error();
		super.onNewIntent(intent);
		Runnable runnable = new FileBrowserIntentRunnable(this, intent);
		// Close the files that were closed from outside first
		ArrayList<String> closedFiles = (ArrayList<String>) IAnnotateUtils.loadObject(this, "closed_files");
		if (closedFiles != null) {
			IAnnotateUtils.deleteAppFile(this, "closed_files");
			Uri documentUri;
			if (pdfFragment != null) {
				documentUri = pdfFragment.documentUri;
			} else {
				documentUri = null;
			}
			if (documentUri != null) {
				currentPath = documentUri.getPath();
			}
			boolean containsCurrent = closedFiles.contains(currentPath);
			if (containsCurrent) {
				closedFiles.remove(currentPath);
			}
			if (closedFiles.size() > 0) {
				ArrayList<Integer> closedIndices = new ArrayList<Integer>();
				Iterator<String> iterator = closedFiles.iterator();
				while (iterator.hasNext()) {
					// Positions are recomputed on each pass from the current key list.
					ArrayList<String> paths = new ArrayList<String>(openFiles.keySet());
					String path = iterator.next();
					int index = openFiles.size() - 1 - paths.indexOf(path);
					closedIndices.add(Integer.valueOf(index));
					switchToTab(index, selectedTab);
					logTabEvent(false);
				}
			}
			if (containsCurrent) {
				switchToTabWithCallback(selectedTab, selectedTab, runnable, false, false);
			} else {
				runnable.run();
			}
		} else {
			runnable.run();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@com.squareup.otto.Subscribe
	public void onOutlineClickEvent(OutlineItemClickEvent event) {
		if (IAnnotateUtils.isTablet(this)) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		PdfFragment fragment = pdfFragment;
		int page = event.pageIndex;
		int x = (int) event.outlineX;
		int y = (int) event.outlineY;
		fragment.readerView.setDisplayedViewPosition(page, x, y);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IAnnotateUtils.hideKeyboard(this, searchFabButton.getWindowToken());
	}

	@Override
	protected void onRestart() {
		// A restart re-enables reloads that onTextAnnotationClickEvent suppressed.
		suppressReload = false;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!skipResume && !skipResumeOnce) {
			DebugLog.debug();
			checkFileExists();
		} else {
			skipResume = false;
		}
		skipResumeOnce = false;
	}

	/**
	 * The map is saved as a list of key/value helpers to keep its order, and onCreate rebuilds it
	 * with toLinkedHashMap. A null waitingForSession is saved as false.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		LinkedHashMap<String, IADoc> map = openFiles;
		ArrayList<LinkedHashMapSerializeHelper> list = new ArrayList<LinkedHashMapSerializeHelper>();
		for (Map.Entry<String, IADoc> entry : map.entrySet()) {
			list.add(new LinkedHashMapSerializeHelper(entry.getKey(), entry.getValue()));
		}
		outState.putSerializable("pdf_files_state_map", list);
		outState.putInt("selected_tab_position", tabGroupLayout.getSelectedTabPosition());
		outState.putInt("selected_tab_position", tabGroupLayout.getSelectedTabPosition());
		outState.putBoolean("waiting_for_session", waitingForSession != null ? waitingForSession.booleanValue() : false);
		outState.putBoolean("file_browser_active", fileBrowserActive);
		outState.putParcelable("ia_doc", pendingDoc);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Both this method and searchItemSelectedEvent receive every SearchActionEvent and filter by
	 * action. This one cancels the tablet searching dialog that performSearch showed.
	 */
	@com.squareup.otto.Subscribe
	public void onSearchCompletedEvent(SearchActionEvent event) {
		if (IAnnotateUtils.isTablet(this) && event.action == SearchActionEvent.Action.COMPLETED) {
			searchingDialog.cancel();
		}
	}

	/**
	 * Runs the save-and-release work once per stop: isStopping blocks repeats and makes results
	 * for 223 wait. With no tabs, the flag is cleared at once; otherwise StopCleanupRunnable goes
	 * through changeTab. Any speech engine is shut down.
	 */
	@Override
	protected void onStop() {
		if (searchFabButton.isSelected() && pdfFragment != null && pdfFragment.isVisible()) {
			IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
		}
		if (!isFinishing() && !isStopping) {
			DebugLog.error();
			isStopping = true;
			saveDocumentState();
			saveState();
			if (tabGroupLayout.getTabCount() == 0) {
				isStopping = false;
				DebugLog.error();
			} else {
				pdfFragment.changeTab(new StopCleanupRunnable(this), true);
			}
		}
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		super.onStop();
	}

	/**
	 * Phones open NotesActivity for result 222 and suppress reloads until it returns, also storing
	 * the annotation in AppState. Tablets show NoteDialogFragment. In both cases the "Index" value
	 * carries endPage.
	 */
	@com.squareup.otto.Subscribe
	public void onTextAnnotationClickEvent(AnnotationEvent event) {
		DebugLog.debug();
		if (getResources().getString(R.string.device_type).equals("phone")) {
			suppressReload = true;
			Intent intent = new Intent(this, NotesActivity.class);
			intent.putExtra("notes text", event.label);
			intent.putExtra("PageNumber", event.startPage);
			intent.putExtra("Index", event.endPage);
			intent.putExtra("Annotation", event.annotation);
			AppState.getInstance().annotation = event.annotation;
			intent.putExtra("Add_Notes", event.selected);
			intent.putExtra("Is_New_Note", event.visible);
			startActivityForResult(intent, 222);
		} else {
			NoteDialogFragment noteDialog = new NoteDialogFragment();
			noteDialog.annotation = event.annotation;
			Bundle bundle = new Bundle();
			bundle.putString("notes text", event.label);
			bundle.putBoolean("Is_New_Note", event.visible);
			bundle.putInt("PageNumber", event.startPage);
			bundle.putInt("Index", event.endPage);
			noteDialog.setArguments(bundle);
			noteDialog.show(getSupportFragmentManager(), "text_annotation_fragment");
		}
	}

	/**
	 * Speech that is playing is stopped, and the new text is retried through ActionEventRunnable
	 * after 500 ms. Otherwise the text is spoken straight away.
	 */
	@com.squareup.otto.Subscribe
	public void onTexttoSpeechCalled(TextEvent event) {
		if (textToSpeech != null && textToSpeech.isSpeaking()) {
			textToSpeech.stop();
			new Handler().postDelayed(new ActionEventRunnable(this, event), 500L);
		} else {
			speakText(event.text);
		}
	}

	@com.squareup.otto.Subscribe
	public void onTypeWriterDimensionUpdated(TypeWriterDimensionUpdatedEvent event) {
		if (accessoryViewHelper != null) {
			accessoryViewHelper.updateTypeWriterHeight(event.height);
		}
	}

	/**
	 * Reacts only to SELECTED events for the shown document's encoded path. A result whose page
	 * field is 2 is shown by rebuilding the reader and jumping to the index in type. Other results
	 * go to showSearchResult with type - 1.
	 */
	@com.squareup.otto.Subscribe
	public void searchItemSelectedEvent(SearchActionEvent event) {
		if (event.text.equals(pdfFragment.documentUri.getEncodedPath())
				&& event.action == SearchActionEvent.Action.SELECTED) {
			if (IAnnotateUtils.isTablet(this)) {
				IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			PageMark match = SearchUtilData.getInstance()
					.getSearchResults(pdfFragment.documentUri.getEncodedPath()).getSelectedResult();
			if (match.page == 2) {
				pdfFragment.readerView.resetupChildren();
				PdfFragment fragment = pdfFragment;
				int pageNumber = match.type;
				fragment.readerView.setDisplayedViewIndex(pageNumber);
			} else {
				pdfFragment.showSearchResult(match.type - 1, match.bounds);
			}
		}
	}
}
