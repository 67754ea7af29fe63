/*
 * Hosts a side panel for one document with three tabs: text search results, the annotation list
 * and an activity feed, each shown as a fragment in one container. Searches travel over the event
 * bus. submitSearchQuery posts a STARTED or CLEARED event tagged with the file path. This activity
 * runs or stops the search task for events carrying its own path, and closes the progress dialog
 * on COMPLETED. The chosen tab and the last query are kept per file path in the SearchUtilData
 * singleton and in the saved instance state, so reopening or recreating the panel restores them.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationManager;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.eventbus.UndoEvent;
import com.rendavan.iannotate.fragment.ActivityListFragment;
import com.rendavan.iannotate.fragment.AnnotationListFragment;
import com.rendavan.iannotate.fragment.SearchResultsFragment;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.model.DocumentSession;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.SearchUtilData;
import com.rendavan.iannotate.view.CustomProgressDialog;

public class SearchUtilActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SearchUtilActivity.class.getSimpleName();

	private ImageView searchButton;
	private ImageView annotationsButton;
	private ImageView activityFeedButton;
	private ImageView closeViewButton;

	private LinearLayout searchViewLayout;
	public EditText searchEditText;
	ImageView clearSearchButton;
	private int sessionId;
	private int documentId;
	private Document documentSession;
	/**
	 * Runs searches on the document's MuPDF core; onCreate builds it even when getting the core
	 * failed and muPdfCore is still null.
	 */
	private SearchTaskBase searchResultsController;
	CustomProgressDialog searchingDialog;
	String filePath;
    /**
     * The SEARCH default is always overwritten in onCreate, from the saved state or from the
     * per-file cache.
     */
    private SearchUtilData.Views currentView = SearchUtilData.Views.SEARCH;
	private MuPDFCore muPdfCore;
	private AnnotationManager searchOptions;
    /**
     * Comes from the "displayed index" extra and is passed unchanged to every startSearch call.
     */
    private int displayedIndex;
    /**
     * Registered only between onResume and onPause, so annotation updates are received only while
     * the panel is in the foreground.
     */
    private BroadcastReceiver updateReceiver = new AnnotationsRefreshReceiver(this);

    /** Starts a search for the query, or clears the results when the query is empty. */
    static void submitSearchQuery(SearchUtilActivity activity, String query) {
        // An empty query starts no search. It drops the cached results for this file, then posts
        // CLEARED and an UndoEvent, the same sequence as the clear button in onClick.
        if (query.isEmpty()) {
            SearchUtilData.getInstance().removeSearchResults(activity.filePath);
            SearchActionEvent clearTextEvent = new SearchActionEvent(SearchActionEvent.Action.CLEARED);
            clearTextEvent.text = activity.filePath;
            BusProvider.getBus().post(clearTextEvent);
            BusProvider.getBus().post(new UndoEvent());
        } else {
            SearchActionEvent startEvent = new SearchActionEvent(SearchActionEvent.Action.STARTED);
            startEvent.text = activity.filePath;
            startEvent.query = query;
            BusProvider.getBus().post(startEvent);
            // The dialog cannot be cancelled by the user; onSearchCompletedEvent closes it when a
            // COMPLETED event arrives.
            activity.searchingDialog.show();
        }
    }

    /**
     * A new fragment is created only when none with the tab's tag exists. Otherwise only that
     * tab's button is reselected, so the existing fragment and its state are kept. In both cases
     * the tab becomes current and is stored for the file path.
     */
    private void showView(SearchUtilData.Views view) {
        Fragment fragment = null;
        String tag = null;

        switch (view) {
            case ANNOTATIONS:
                // The annotation tab has no text input, so the keyboard and the search bar are
                // both hidden.
                if (getSupportFragmentManager().findFragmentByTag("annotations_fragment") == null) {
                    IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
                    searchButton.setSelected(false);
                    activityFeedButton.setSelected(false);
                    annotationsButton.setSelected(true);
                    searchViewLayout.setVisibility(View.GONE);
                    fragment = new AnnotationListFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("SessionId", sessionId);
                    bundle.putInt("extra_document_id", documentId);
                    fragment.setArguments(bundle);
                    tag = "annotations_fragment";
                }
                else {
                    annotationsButton.setSelected(true);
                }
                break;
            case SEARCH:
                if (getSupportFragmentManager().findFragmentByTag("search_fragment") == null) {
                    searchButton.setSelected(true);
                    activityFeedButton.setSelected(false);
                    annotationsButton.setSelected(false);
                    searchViewLayout.setVisibility(View.VISIBLE);
                    fragment = new SearchResultsFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("file_path", filePath);
                    fragment.setArguments(bundle);
                    tag = "search_fragment";

                    // The keyboard is hidden only when a query is already present; an empty field
                    // keeps it available for typing.
                    if (!searchEditText.getText().toString().isEmpty()) {
                        IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
                    }
                }
                else
                    searchButton.setSelected(true);
                break;
            case ACTIVITY:
                if (getSupportFragmentManager().findFragmentByTag("activity_fragment") == null) {
                    IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
                    searchButton.setSelected(false);
                    activityFeedButton.setSelected(true);
                    annotationsButton.setSelected(false);
                    searchViewLayout.setVisibility(View.GONE);
                    fragment = new ActivityListFragment();

                    // The session and document ids reach the activity feed as one serializable
                    // DocumentMeta rather than as separate ints.
                    DocumentMeta documentMeta = new DocumentMeta(sessionId, documentId);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("document_meta", documentMeta);
                    fragment.setArguments(bundle);
                    tag = "activity_fragment";
                }
                else {
                    activityFeedButton.setSelected(true);
                }
                break;
        }

        currentView = view;
        // Stored under the file path so the next panel opened for this document starts on the same
        // tab.
        SearchUtilData.getInstance().putViews(filePath, currentView);

        // fragment stays null when the tab's fragment already existed, so no transaction runs and
        // the shown fragment is not recreated.
        if (fragment != null && tag != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.utility_container, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pop animation pair is played on leaving, in place of the default transition.
        overridePendingTransition(R.anim.pop_slide_in_left, R.anim.pop_slide_out_right);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.search_imageButton:
            showView(SearchUtilData.Views.SEARCH);
            break;
        case R.id.annotations_list_imageButton:
            showView(SearchUtilData.Views.ANNOTATIONS);
            break;
        case R.id.activity_feed_imageButton:
            showView(SearchUtilData.Views.ACTIVITY);
            break;
        case R.id.close_view_imageButton:
            // The keyboard is hidden before finishing so it does not stay up over the screen
            // underneath.
            IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
            getAppInstance().trackEvent("Navigation & Document",
                    "close",
                    "Navigation Panel");
            finish();
            overridePendingTransition(R.anim.pop_slide_in_left, R.anim.pop_slide_out_right);
            break;
        case R.id.clear_search_imageView:
            // Same steps as the empty-query branch of submitSearchQuery: the field is emptied,
            // cached results are dropped, CLEARED is posted tagged with this file path, then an
            // UndoEvent.
            searchEditText.setText("");
            SearchUtilData.getInstance().removeSearchResults(filePath);
            SearchActionEvent clearTextEvent = new SearchActionEvent(SearchActionEvent.Action.CLEARED);
            clearTextEvent.text = filePath;
            BusProvider.getBus().post(clearTextEvent);
            BusProvider.getBus().post(new UndoEvent());
            break;
        default:
            break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The base class may already have finished the activity; nothing else is set up in that
        // case.
        if (isFinishing()) {
            return;
        }
		setContentView(R.layout.act_sp_search_utility);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		// Registers both @Subscribe methods; onDestroy unregisters only when sessionValid is true.
		BusProvider.getBus().register(this);
		searchViewLayout = (LinearLayout) findViewById(R.id.search_view_layout);

		searchButton			= (ImageView) findViewById(R.id.search_imageButton);
		annotationsButton		= (ImageView) findViewById(R.id.annotations_list_imageButton);
		activityFeedButton		= (ImageView) findViewById(R.id.activity_feed_imageButton);
		searchEditText			= (EditText) findViewById(R.id.searchEdittextView);
		closeViewButton			= (ImageView) findViewById(R.id.close_view_imageButton);
		clearSearchButton		= (ImageView) findViewById(R.id.clear_search_imageView);

		searchButton.setOnClickListener(this);
		annotationsButton.setOnClickListener(this);
		activityFeedButton.setOnClickListener(this);
		closeViewButton.setOnClickListener(this);
		clearSearchButton.setOnClickListener(this);

		searchingDialog = new CustomProgressDialog(this);
		searchingDialog.setMessage(getString(R.string.searching_));
		searchingDialog.setCancelable(false);
		searchingDialog.callback = new SearchStopListener3(this);

		searchEditText.setOnEditorActionListener(new SearchEditorActionListener2(this));
		searchEditText.setOnKeyListener(new SearchKeyListener3(this));
		searchEditText.addTextChangedListener(new SearchTextWatcher4(this));

		// The session and document ids from the extras select the document; its file path then
		// keys the per-file cache and filters bus events.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            displayedIndex = extras.getInt("displayed index");
			sessionId = extras.getInt("SessionId");
			documentId = extras.getInt("extra_document_id");
            documentSession = getAppInstance().findDocument(sessionId, documentId);
			filePath = documentSession.getFilePath();
		}

		// A failure to get the core is only logged, and muPdfCore stays null.
		try {
            muPdfCore = DocumentSession.getInstance(documentSession).core;
		} catch (Exception e) {
            DebugLog.logException();
		}

		searchResultsController = new SearchCompletionTask(this, this, muPdfCore);

		String newQuery = "";

		// Saved state takes priority over the per-file cache. It restores the search bar
		// visibility, the typed text and the tab, and the tab falls back to ANNOTATIONS when its
		// key is missing.
		if (savedInstanceState != null) {
			//restore from saved instance
			searchViewLayout.setVisibility(savedInstanceState.getInt("search_layout_visibility", View.GONE));
			String query = savedInstanceState.getString("search_term", "");

			searchEditText.setText(query);

			// The stored ordinal indexes Views.values(), so reordering that enum changes which tab
			// a saved state restores.
			currentView = SearchUtilData.Views.values()[
                savedInstanceState.getInt("current_active_view", SearchUtilData.Views.ANNOTATIONS.ordinal())
            ];
        } else {
			currentView = SearchUtilData.getInstance().getViews(filePath);

			// A cached search for this file pre-fills the field with its query; without one the
			// field is set to the empty string.
			SearchResults previousSearch = SearchUtilData.getInstance().getSearchResults(filePath);

			if (previousSearch != null) {
				newQuery = previousSearch.query;
			}

			searchEditText.setText(newQuery);
			// Puts the caret after the restored query, so further typing appends to it.
			searchEditText.setSelection(newQuery.length());
		}

		searchOptions = DocumentSession.getInstance(documentSession).annotationStore;
		// Called last, once filePath, sessionId and documentId are set, because the fragments it
		// creates receive them as arguments.
		showView(currentView);
	}


	@Override
	protected void onDestroy() {
		searchingDialog = null;

        if (sessionValid)
		    BusProvider.getBus().unregister(this);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// per lifecycle recevier should be registered in on resume and
		// unregistered in onpause
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.rendavan.android.iannotate.action.UPDATE_ANNOTATION");
		// Listens only for the UPDATE_ANNOTATION action and, as a local broadcast, only within
		// this app.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These three keys are the ones onCreate reads back when savedInstanceState is non-null.
		outState.putInt("search_layout_visibility", searchViewLayout.getVisibility());
		outState.putString("search_term", searchEditText.getText().toString());
		outState.putInt("current_active_view", currentView.ordinal());

		super.onSaveInstanceState(outState);
	}

	@Subscribe
	public void onSearchCompletedEvent(SearchActionEvent event) {
		// Otto delivers every SearchActionEvent to both subscriber methods. This one reacts only
		// to COMPLETED, and does not check the file path.
		if (event.action == SearchActionEvent.Action.COMPLETED) {
			searchingDialog.cancel();
		}
	}

	@Subscribe
	public void searchStartedEvent(SearchActionEvent event) {
		// Events carrying another document's path, or no path at all, are ignored.
		if (event.text == null || !event.text.equals(filePath)) {
			return;
		}

		if (event.action == SearchActionEvent.Action.STARTED) {
			// The query, the displayed index and the document's annotation store are handed to the
			// search task together.
			searchResultsController.startSearch(event.query, displayedIndex, searchOptions);
		}
		else if (event.action == SearchActionEvent.Action.STOPPED) {
			searchResultsController.stopSearch();
		}
	}
}
