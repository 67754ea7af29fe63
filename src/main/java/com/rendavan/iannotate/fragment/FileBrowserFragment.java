/*
 * Shows the user's annotation sessions as a list or, on tablets, a switchable grid, with sorting,
 * keyword filtering and a slide-in search field. The field `sessions` is the full list; the
 * adapter holds either that list or a filtered copy built by `filterSessions`, and `sortSessions`
 * sorts whichever list the adapter holds. The adapter only exists after the "pull_sessions" task
 * completes, so most methods null-check it first. Per-session actions come back from
 * `DocumentActionModalActivity` through `onActivityResult` with request code 5 and then go through
 * dialogs, permission prompts or background runnables. The receiver, session listener and
 * event-bus registration made in `onCreate` are undone in `onDestroy`.
 */
package com.rendavan.iannotate.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.AddNewFileActivity;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.DocumentActionModalActivity;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.MyAccountActivity;
import com.rendavan.iannotate.MyAccountTabActivity;
import com.rendavan.iannotate.MyPlanActivity;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.CloudFileEvent;
import com.rendavan.iannotate.inapp.InAppBillingHelper;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.TaskQueue;
import com.rendavan.iannotate.view.ColorWindow;
import com.rendavan.iannotate.view.IASearchField;
import com.rendavan.storage.AppInitThread;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FileBrowserFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    static final String TAG = FileBrowserFragment.class.getSimpleName();

    View searchMenu, searchHolder, searchIcon;
    ImageView closeIcon, clearTextIcon;

    IASearchField searchField;

    Handler handler3;

    /**
     * Time of the last accepted click in elapsed-realtime milliseconds; `onClick` ignores clicks
     * that arrive within 500 ms of it.
     */
    private long lastClickTime;

    LinearLayout sortLayout, sortMenuParent;
    ImageView sortIcon;
    TextView sortText;

    ColorWindow sortPopup;

    private InAppBillingHelper billingHelper;

    private Purchase pendingPurchase;

    /**
     * Full, unfiltered session list; filtering always starts from this list, and deletion removes
     * entries from it.
     */
    ArrayList<DocumentAnnotations> sessions = new ArrayList<>();

    /**
     * -1 means no session is selected; it is reset after an action-modal result and when the
     * delete dialog is dismissed.
     */
    int selectedSessionId = -1;

    private BroadcastReceiver renameReceiver = new RenameSessionReceiver(this);

    TextWatcher filterTextWatcher = new FilterTextWatcher(this);

    TaskQueue taskQueue;

    ProgressDialog progressDialog;

    PopupWindow popupWindow;

    /**
     * Set when payment verification fails with HTTP 401; while it is true, `setupAdapter` creates
     * no adapter.
     */
    public boolean accessDenied;

    ListView listView;
    TextView sortByAbcView, sortByModifiedView;

    /**
     * Holds the displayed sort label rather than an enum, and is stored under "sort_type";
     * `sortSessions` compares it with the R.string.sort_by_modified text.
     */
    String sortType;

    TextView greetingText;

    boolean isTab;

    boolean sortPending;

    private AdapterView.OnItemLongClickListener longClickListener = new DocumentItemLongClickListener(this);

    Document currentDocument;

    private SessionEventListener sessionListener;

    String downloadDestination;

    ImageView gridListToggle;
    /**
     * Only ever set on tablets, where it is read from and stored to "is_grid_view"; on phones it
     * stays false, so the list view is used.
     */
    boolean isGridView;

    GridView gridView;

    SessionListAdapter sessionAdapter;

    /**
     * Pixel distance the search icon is currently shifted left; 0 means the search is collapsed.
     */
    int searchSlideDistance;

    /**
     * A search runnable that may be waiting on `handler3`; `onDestroy` removes it so it cannot run
     * after teardown.
     */
    private Runnable pendingSearch;

    DocumentAnnotations selectedSession;
    public SessionItemMarker itemMarker;

    public static void initialize() {
    }

    /**
     * Safe to call before the first pull completes, because the adapter is only created in
     * `setupAdapter`.
     */
    public final void refreshAdapter() {

        if (sessionAdapter != null) {
            sessionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts the adapter's current list when an adapter exists, so a filtered view is reordered in
     * place; otherwise it sorts the master list. A "modified" label sorts in reverse order of the
     * MODIFIED comparator, and any other non-empty label sorts by NAME. An empty label leaves the
     * order unchanged but still refreshes the adapter.
     */
    final void sortSessions() {

        ArrayList<DocumentAnnotations> sessions = this.sessions;
        if (sessionAdapter != null) {
            sessions = sessionAdapter.sessions;
        }


        if (!TextUtils.isEmpty(sortType)) {

            if (sortType.equals(getString(R.string.sort_by_modified))) {
                Collections.sort(sessions, Collections.reverseOrder(
                        getSessionComparator(SessionSortType.MODIFIED)));
            } else {
                Collections.sort(sessions, getSessionComparator(SessionSortType.NAME));
            }
        }

        if (sessionAdapter != null) {
            sessionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh adapter over the full master list and attaches it to whichever view is
     * active, so any filter in effect is dropped. No adapter is created while access is denied.
     */
    private void setupAdapter() {

        if (!accessDenied) {
            sessionAdapter = new SessionListAdapter(this, getActivity(), sessions);
            if (isGridView) {
                gridView.setAdapter(sessionAdapter);
            } else {
                listView.setAdapter(sessionAdapter);
            }
        }
    }

    /**
     * Runs `DownloadFileRunnable` under the key "download_sessions"; when it finishes,
     * `onTaskComplete` clears the selection and toasts `downloadDestination`.
     */
    private void downloadSessions() {
        sessionAdapter.notifyDataSetChanged();
        getNavigationController().executeRunnable(new DownloadFileRunnable(this), "download_sessions", null, false, null);
    }


    final void dismissPopup() {

        if (popupWindow != null && popupWindow.isShowing()) {
            // `dismiss` can throw if the window's host is gone; the exception is logged and
            // ignored so teardown continues.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                DebugLog.warn();
            }
        }
    }

    /**
     * Returns the view that is currently meant to be visible: the grid when in grid mode,
     * otherwise the list.
     */
    AbsListView registerCallbacks(boolean isGridView) {
        return isGridView ? gridView : listView;
    }

    private Comparator getSessionComparator(SessionSortType sessionSortType) {
        return new SessionComparator(this, sessionSortType);
    }

    /**
     * The keyboard is hidden through the given view's window token; the search bar is only
     * collapsed on tablets, because only they have one.
     */
    void hideKeyboardAndCollapseSearch(View reference) {
        IAnnotateUtils.hideKeyboard(getActivity(), reference.getWindowToken());
        if (isTab) {
            collapseSearch();
            searchField.setCursorVisible(false);
        }
    }

    /**
     * Requires a non-null adapter, unlike `refreshAdapter`.
     */
    void sortAndRefreshSessions() {
        sortSessions();
        sessionAdapter.notifyDataSetChanged();
    }

    // Slides the search icon to the left to make room for the search field.
    void expandSearch(boolean immediate) {
        // The icon moves left by its current left edge minus a 4 dp margin. For example, with a
        // left edge of 300 px and a density of 2, the 8 px margin gives a 292 px slide. The stored
        // distance is what `collapseSearch` later reverses.
        searchSlideDistance = searchIcon.getLeft() - IAnnotateUtils.dpToPx(getActivity(), 4);
        new StringBuilder("@@@ xDist = ").append(searchSlideDistance);
        DebugLog.verbose();
        TranslateAnimation animation =
                new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -searchSlideDistance,
                        Animation.ABSOLUTE, searchIcon.getTop(), Animation.ABSOLUTE, searchIcon.getTop());
        // An immediate expansion still animates, but over 20 ms instead of 300 ms; fill-after
        // keeps the icon at its shifted position when the animation ends.
        animation.setDuration(immediate ? 20 : 300);
        animation.setFillAfter(true);
        searchIcon.startAnimation(animation);
        animation.setAnimationListener(new SearchAnimationListener(this));
    }

    /**
     * Only sessions that need an upgrade lead anywhere from here: they open the plan screen with
     * request code 102, which `onActivityResult` handles. Other sessions only get the keyboard
     * hidden and the search collapsed.
     */
    private void openSession(DocumentAnnotations session) {
        hideKeyboardAndCollapseSearch(getView());
        if (session.needsUpgrade()) {
            Intent intent = new Intent(getActivity(), MyPlanActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("Advertising Position", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, 102);
            getActivity().overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);
        }
    }

    /**
     * Access is fetched asynchronously through `SharingLoadCallback`; any exception thrown while
     * starting the fetch is logged and swallowed.
     */
    void loadSession(DocumentAnnotations session) {
        try {
            session.fetchAccess(new SharingLoadCallback(this, session));
        } catch (Exception e) {
            e.toString();
            DebugLog.error();
        }
    }

    /**
     * Treats null and whitespace-only text alike; for example, "   " trims to "" and counts as
     * blank.
     */
    static boolean isBlank(String text) {
        return text == null || TextUtils.isEmpty(text.trim());
    }

    void showLoadingSessions() {
        // The dialog shown here is not kept in `progressDialog`, so `dismissProgressDialog` does
        // not close it.
        IAnnotateUtils.createProgressDialog(getActivity(), null, getString(R.string.progress_loading_sessions)).show();
        new AppInitThread(getActivity().getApplicationContext(), false);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public final void collapseSearch() {
        // Collapses only when the search is expanded and its text is empty, so a search with typed
        // text stays open.
        if (searchSlideDistance != 0 && searchField.getText().toString().isEmpty()) {
            TranslateAnimation Tanim =
                    new TranslateAnimation(Animation.ABSOLUTE, -searchSlideDistance, Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, searchIcon.getTop(), Animation.ABSOLUTE, searchIcon.getTop());
            Tanim.setDuration(300);
            Tanim.setFillAfter(true);
            // The distance is zeroed before starting, so a repeated call sees a collapsed state
            // and does nothing.
            searchSlideDistance = 0;
            searchIcon.startAnimation(Tanim);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.frg_file_browser, viewGroup, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        new StringBuilder("onActivityResult: ").append(requestCode).append(", resultCode: ").append(resultCode)
                .append(", data: ").append(data);
        DebugLog.info();

        switch (requestCode) {
            // Result of picking a cloud file: a non-PDF file is checked through the PDF path
            // derived from its local path, and an unreadable or empty PDF produces an alert named
            // after the cloud file.
            case 1: {

                if (resultCode == Activity.RESULT_OK) {
                    // Get the selected file
                    CloudFile cloudFile = null;
                    if (data != null) {
                        cloudFile = (CloudFile) data
                                .getSerializableExtra("CloudFile");
                    }

                    new StringBuilder("cloudFile: ").append(cloudFile);
                    DebugLog.info();

                    if (cloudFile != null) {
                        String localPath = cloudFile.getLocalPath();
                        if (!cloudFile.getFileType().equals("PDF")) {
                            localPath = IAnnotateUtils.getPdfFilePath(localPath);
                        }

                        File localFile = new File(localPath);

                        // check if the file is a valid pdf.
                        if (!IAnnotateUtils.isReadable(localFile)
                                || IAnnotateUtils.isPdfEmpty(localPath)) {

                            AlertDialogFragment.createAlert("fb_dialog_invalid_pdf",
                                    2,
                                    getString(R.string.alert_title_invalid_pdf),
                                    String.format(getString(R.string.alert_invalid_pdf_with_name), cloudFile.getName()))
                                    .show(getFragmentManager(), null);
                        }
                    }
                }
            }
            break;
            case 2:
                sessionAdapter.notifyDataSetChanged();
                break;
            // Result of picking device files: each non-null file becomes a document.
            case 3:
                DebugLog.info();
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // Get the selected files
                    ArrayList<IAnnotateFile> deviceFiles = (ArrayList<IAnnotateFile>) data
                            .getSerializableExtra("DeviceFiles");
                    for (IAnnotateFile file : deviceFiles) {
                        if (file != null) {

                            IAnnotateUtils.createDocumentFromFile(file);
                        }

                    }
                }
                break;

            case 4:

                if (resultCode == Activity.RESULT_OK) {

                    DebugLog.debug();

                    data.getParcelableExtra("File_Added");
                }
                break;

            // Result of `showSessionActions`. Selection mode is cleared whatever the outcome, and
            // a missing "ActionId" reads as -1, which falls to the default case.
            case 5:

                AppState.getInstance().selectionActive = false;

                if (data != null) {

                    switch (data.getIntExtra("ActionId", -1)) {

                        case R.id.share_btn:
                            IAnnotateUtils.openSessionShare(this, selectedSession);
                            break;

                        case R.id.open_btn:
                            openSession(selectedSession);
                            break;

                        case R.id.duplicate_btn:
                            DocumentAnnotations session = selectedSession;
                            android.support.v7.app.AlertDialog.Builder builder =
                                    new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MaterialDialog);
                            builder.setTitle(getString(R.string.duplicate_title));

                            final EditText editText = new EditText(getActivity());
                            // The copy is offered under the original name plus " - copy", for
                            // example "Report" becomes "Report - copy", and the user can edit it
                            // before confirming.
                            editText.setText(session.getName() + " - copy");

                            builder.setView(editText);

                            builder.setPositiveButton(getString(R.string.ok), new RenameDialogClickListener(this, editText, session));

                            builder.setNegativeButton(getString(R.string.cancel), new DialogDismissClickListener(this, editText));

                            builder.create();
                            builder.show();
                            break;

                        case R.id.download_btn:
                            // Writing to local storage needs the runtime permission; if it is
                            // missing, the download waits for `onRequestPermissionsResult` with
                            // request code 200.
                            if (android.support.v4.content.ContextCompat
                                    .checkSelfPermission(getActivity(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                // Should we show an explanation?
                                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Toast.makeText(
                                            getActivity(),
                                            getString(R.string.download_to_local_storage_permission_request_msg),
                                            Toast.LENGTH_LONG).show();
                                }

                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        200);
                            } else {
                                downloadSessions();
                            }
                            break;
                        case R.id.delete_btn:
                            // from session options
                            final String deleteAlertMsg;
                            {
                                String template =
                                        getString(R.string.alert_session_delete);

                                // The session name is wrapped in bold tags inside the message. The
                                // confirmation dialog is keyed "dlg_session_delete" and answered
                                // in `onNegativeClick` and `onDismissed`.
                                deleteAlertMsg =
                                        String.format(template, ("<b>") + selectedSession.getName() + ("</b>"));
                            }

                            AlertDialogFragment.showTypedAlert(getFragmentManager(), "dlg_session_delete",
                                    getString(R.string.delete), deleteAlertMsg,
                                    7);
                            break;
                        default:
                            break;
                    }
                }

                // Runs after every action-modal result, including unrecognised or absent actions,
                // so no row stays highlighted.
                selectedSessionId = -1;
                sessionAdapter.notifyDataSetChanged();
                break;

            // Return from the plan screen opened by `openSession`; a successful result tells the
            // user which plan is now active.
            case 102:
                refreshAdapter();
                if (resultCode == Activity.RESULT_OK) {
                    IAnnotateUtils.showToast(getString(R.string.currently_on) + " " + getString(R.string.myplan_starter_plan), getActivity());
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Keeps the purchase so that `onError` can store and re-verify it if the server request fails.
     */
    public final void handleBillingResult(int requestCode, Intent data) {
        pendingPurchase = billingHelper.handleActivityResult(requestCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 200) {

            // Downloads only when exactly one result came back and it was a grant; any other
            // outcome shows a denial toast.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                downloadSessions();

            } else {

                Toast.makeText(getActivity(),
                        getString(R.string.access_denied_for_download_to_local),
                        Toast.LENGTH_LONG).show();
            }
            return;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is finishing, none of the registrations below are made.
        if (getActivity().isFinishing())
            return;

        isTab = getResources().getBoolean(R.bool.isTab);

        handler3 = new Handler();
        IAnnotateApp appState = getApp();

        if (selectedSessionId != -1) {
            selectedSession = appState.findSession(selectedSessionId);
        }

        // The receiver, session listener and bus registration are undone in onDestroy().
        IntentFilter renameIntent = new IntentFilter("com.rendavan.android.iannotate.action.RENAME_SESSION");
        getActivity().registerReceiver(renameReceiver, renameIntent);

        sessionListener = new SessionEventListener(this);
        appState.sessionList.add(sessionListener);

        taskQueue = new TaskQueue();
        BusProvider.getBus().register(this);

        progressDialog = new ProgressDialog(getActivity());

        if (!isTab) {
            User user = IAnnotateUtils.getCurrentUser(getActivity());

            // Update Subscription state
            Date currentServerTime =
                    IAnnotateUtils.convertTimeZone(new Date(System.currentTimeMillis()),
                    TimeZone.getTimeZone("UTC"));

            // One day in milliseconds.
            long graceTimeMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
            long expiredMillis = AppPreferences.getInstance(getActivity()).getLongOrDefault("SubscriptionExpiredTime", -1);

            // Downgrade to the free tier three days after the subscription expired
            if (expiredMillis != -1 && expiredMillis + 3 * graceTimeMillis < currentServerTime.getTime()) {
                user.setActive(false);
                user.setTier("free");
                IAnnotateUtils.storeObject(getActivity(), "user", user);
            }

            // Phones schedule `RefreshRunnable` 100 ms after creation.
            new Handler().postDelayed(new RefreshRunnable(this), 100);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity().isFinishing())
            return;

        billingHelper = new InAppBillingHelper((BaseActivity) getActivity());

        // clicks
        for (int id : new int[]{R.id.acc_name_icon_with_text, R.id.add_file_fab}) {
            View v = view.findViewById(id);
            if (v != null)
                v.setOnClickListener(this);
        }

        listView = (ListView) view.findViewById(R.id.session_list_view);
        listView.setOnItemClickListener(this);

        searchHolder = view.findViewById(R.id.search_holder);
        searchIcon = view.findViewById(R.id.search_icon);
        searchMenu = view.findViewById(R.id.search_menu);

        sortMenuParent = (LinearLayout)view.findViewById(R.id.sort_menu_parent);

        listView.setOnTouchListener(new ScrollStateTouchListener(this));

        // Initialize the greeting Text
        User user = IAnnotateUtils.getCurrentUser(getActivity());

        if (user != null) {
            greetingText = (TextView) view.findViewById(R.id.acc_name_icon_with_text);
            greetingText.setText(String.format(getString(R.string.greeting), user.getName()));
            greetingText.setOnClickListener(this);

        }

        sortLayout = (LinearLayout) view.findViewById(R.id.sort_layout);
        sortLayout.setOnClickListener(this);

        sortIcon = (ImageView) view.findViewById(R.id.sort_icon);
        sortText = (TextView) view.findViewById(R.id.sort_text);

        // Falls back to the "modified" label when no sort type has been stored yet.
        sortType = AppPreferences.getInstance(getActivity()).getString("sort_type");
        if (sortType == null || TextUtils.isEmpty(sortType)) {
            sortType = getString(R.string.sort_by_modified);
        }

        sortText.setText(sortType);

        // Search field, grid view and grid/list toggle exist only in the tablet layout. On phones
        // these fields stay null and `isGridView` stays false.
        if (isTab) {
            // Initialize search Icon and fields for Tablet layouts.
            searchField = (IASearchField) view.findViewById(R.id.search_etext);
            // Two text watchers are attached: `filterTextWatcher`, which the grid toggle removes
            // temporarily, and `SearchTextWatcher2`.
            searchField.addTextChangedListener(filterTextWatcher);

            clearTextIcon = (ImageView) view.findViewById(R.id.clear_text_icon);
            clearTextIcon.setVisibility(View.INVISIBLE);
            clearTextIcon.setOnClickListener(new ClearSearchTextClickListener(this));

            closeIcon = (ImageView) view.findViewById(R.id.close_icon);
            closeIcon.setVisibility(View.INVISIBLE);
            closeIcon.setOnClickListener(new SearchCloseClickListener(this));

            searchField.setOnTouchListener(new SearchTouchListener(this));

            searchField.setOnKeyListener(new BackKeyListener(this));

            searchField.addTextChangedListener(new SearchTextWatcher2(this));

            searchField.setOnEditorActionListener(new FileBrowserSearchListener(this));

            gridListToggle = (ImageView) view.findViewById(R.id.grid_list_toggle);
            gridListToggle.setOnClickListener(this);

            gridView = (GridView)view.findViewById(R.id.session_grid_view);
            gridView.setOnItemClickListener(this);
            gridView.setOnTouchListener(new ListTouchListener(this));

            isGridView = AppPreferences.getInstance(getActivity()).getBooleanOrDefault("is_grid_view", false);

            if (isGridView) {

                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                gridListToggle.setImageResource(R.drawable.ic_list_view);
            } else {
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                gridListToggle.setImageResource(R.drawable.ic_grid_view);

            }
            // The search bar starts hidden and is opened through the search menu.
            searchHolder.setVisibility(View.GONE);
            searchMenu.setOnClickListener(new SearchOpenClickListener(this));


            gridView.setOnItemLongClickListener(longClickListener);
        }

        listView.setOnItemLongClickListener(longClickListener);

    }

    final void showSessionActions(DocumentAnnotations documentAnnotations) {

        Intent intent = new Intent(getActivity(), DocumentActionModalActivity.class);
        // Only the session's local id is passed; the result arrives in `onActivityResult` with
        // request code 5 and acts on `selectedSession`.
        intent.putExtra("SessionId", documentAnnotations.document.localId);
        startActivityForResult(intent, 5);
    }

    @Override
    public final void onResponse(Response response) {

        DebugLog.info();
        // A SimpleRequest response goes to the billing helper, then the list is redrawn.
        if (response.getName().equals(SimpleRequest.TAG)) {
            billingHelper.handleResponse(response);
            refreshAdapter();

        } else if ("Payment Verfication Request".equals(response.getName())) {
            IAnnotateUtils.onPaymentSuccess(response, getActivity());
        } else {
            super.onResponse(response);
        }
    }

    @Override
    public final void onTaskComplete(String taskId, Object resCode) {
        // The first pull sorts before any adapter exists, so the master list is sorted and then
        // wrapped by the new adapter.
        if ("pull_sessions".equals(taskId)) {
            // pull complete
            sortSessions();
            setupAdapter();
        } else if ("task_unsharing".equals(taskId)) {
            sessionAdapter.notifyDataSetChanged();
        }

        // This check is separate from the one above, so "pull_sessions" and "task_unsharing"
        // completions are also passed to the superclass.
        if ("download_sessions".equals(taskId)) {
            sessionAdapter.selectedPosition = -1;
            sessionAdapter.notifyDataSetChanged();
            IAnnotateUtils.showToast(String.format(getString(R.string.toast_downloaded_to),
                    downloadDestination), getActivity());
        } else {
            super.onTaskComplete(taskId, resCode);
        }
    }

    @Override
    public final String[] getCallbackKeys() {
        // Response names this fragment handles, added to those of the base class; `onResponse` and
        // `onError` branch on the same strings.
        return IAnnotateUtils.concatArrays(super.getCallbackKeys(),
                new String[]{SimpleRequest.TAG,
                "Payment Verfication Request"});
    }

    @Override
    public final String[] getTaskCompletionKeys() {
        return IAnnotateUtils.concatArrays(super.getTaskCompletionKeys(),
                new String[]{"pull_sessions",
                "download_sessions",
                "task_unsharing"}
        );
    }

    @Override
    public final String[] getDialogActionKeys() {
        // Only the delete confirmation is registered; the base class's keys are not included.
        return new String[]{"dlg_session_delete"};
    }

    @Override
    public final void onError(FailureResponse error) {

        // A 401 on payment verification marks access as denied, which blocks later adapter
        // creation.
        if ("Payment Verfication Request".equals(error.getName())) {
            if (error.getResponseCode() == 401) {
                accessDenied = true;
            }
        } else if (error.getName().equals(SimpleRequest.TAG)) {
            // When the request fails and a purchase with a token is pending, the purchase is
            // stored and verified again.
            if (pendingPurchase != null && !TextUtils.isEmpty(pendingPurchase.getToken())) {
                IAnnotateUtils.storeObject(getActivity(), "purchase", pendingPurchase);
                billingHelper.verifyPurchase(pendingPurchase);
                refreshAdapter();
            }
        } else {
            super.onError(error);
        }
    }

    /**
     * Case-insensitive substring match against the full master list; for example, "inv" matches
     * "Invoice 2" and "My invoices". An empty keyword restores the full list. With no matches, the
     * active view is hidden and the empty view is shown. Nothing happens before the adapter
     * exists.
     */
    public final void filterSessions(String keyword) {

        if (sessionAdapter != null) {

            View emptyView = getView().findViewById(R.id.empty_view);
            AbsListView registerList = registerCallbacks(isGridView);

            if (TextUtils.isEmpty(keyword)) {
                sessionAdapter.updateSessions(sessions);
                registerList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                ArrayList<DocumentAnnotations> newSessions = new ArrayList<>();

                for (DocumentAnnotations session : sessions) {
                    if (session.getName().toLowerCase()
                            .contains(keyword.toLowerCase())) {

                        newSessions.add(session);
                    }
                }

                sessionAdapter.updateSessions(newSessions);

                registerList.setVisibility(newSessions.size() == 0 ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(newSessions.size() == 0 ? View.VISIBLE : View.GONE);

            }
        }
    }

    @Override
    public final void onNegativeClick(String key, DialogInterface dialog) {

        // The delete confirmation arrives as the negative action for this key.
        if ("dlg_session_delete".equals(key)) {

            // An editable session is deleted locally and removed from both the adapter's list and
            // the master list. Otherwise, `ShareLoadRunnable` runs as "task_remove_entity" behind
            // a progress dialog.
            if (selectedSession.canEdit()) {

                selectedSession.delete();
                sessionAdapter.removeSession(selectedSession);
                sessions.remove(selectedSession);

            } else {
                getNavigationController().executeRunnable(new ShareLoadRunnable(this, selectedSession),
                        "task_remove_entity", null, true, getString(R.string.progress_wait));
            }

            sessionAdapter.notifyDataSetChanged();
            if (searchHolder != null) {
                // The empty view is updated only while the search bar is open, because that is
                // when a filtered list can become empty.
                if (searchHolder.getVisibility() == View.VISIBLE) {
                    View emptyView = getView().findViewById(R.id.empty_view);
                    emptyView.setVisibility(sessionAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            super.onNegativeClick(key, dialog);
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {

        // When the fragment is shown again with search text present, a list refresh is posted
        // after 100 ms, and the sessions are re-sorted.
        if (!hidden) { // shown

            if (searchField != null && !searchField.getText().toString().isEmpty()) {
                handler3.postDelayed(new RefreshListRunnable(this), 100);
            }

            if (sessionAdapter != null) {

                sortSessions();
                sessionAdapter.notifyDataSetChanged();
            }

        } else {
            // When hidden, an empty search is collapsed; a search with text is left expanded.
            if (searchField != null && searchField.getText().toString().isEmpty()) {
                collapseSearch();
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (getActivity().isFinishing())
            return;

        // `ProgressHideRunnable` runs 500 ms after the activity is created.
        new Handler().postDelayed(new ProgressHideRunnable(this), 500);
    }

    @Override
    public final void onDismissed(String key, DialogInterface dialog) {

        if ("dlg_session_delete".equals(key)) {
            selectedSessionId = -1;
            sessionAdapter.notifyDataSetChanged();
        }
        super.onDismissed(key, dialog);
    }

    @Override
    public void onClick(View v) {

        // Debounce: for example, clicks at 1000 ms and 1400 ms leave the second one ignored, while
        // a click at 1600 ms is accepted and becomes the new reference time.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        if (isTab) {
            hideKeyboardAndCollapseSearch(searchField);
        }

        switch (v.getId()) {

            case R.id.add_file_fab:
                hideKeyboardAndCollapseSearch(getView());
                startActivityForResult(new Intent(getActivity(), AddNewFileActivity.class),
                        4);
                getActivity().overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);
                break;

            case R.id.grid_list_toggle:
                // The toggle flips the visible view and stores the choice, then rebuilds the
                // adapter over the full list. The search text is cleared with the filter watcher
                // detached, so the clearing triggers no filter pass.
                getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
                if (isGridView) {
                    isGridView = false;
                    listView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    gridListToggle.setImageResource(R.drawable.ic_grid_view);
                } else {
                    isGridView = true;
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridListToggle.setImageResource(R.drawable.ic_list_view);
                }
                AppPreferences.getInstance(getActivity()).putBoolean("is_grid_view", isGridView);
                setupAdapter();
                hideKeyboardAndCollapseSearch(searchField);
                searchField.removeTextChangedListener(filterTextWatcher);
                searchField.setText("");
                searchField.addTextChangedListener(filterTextWatcher);
                break;

            case R.id.acc_name_icon_with_text:
                // Open my Account view
                Activity context = getActivity();
                // Phone layouts use request code 200 and tablet layouts 225. The activity is
                // started from the host activity, so its result goes to the activity rather than
                // to this fragment's `onActivityResult`.
                int requestCode = 200;
                if (isTab) {
                    requestCode = 225;
                }

                ((IAnnotateApp) context.getApplication()).sendEvent("Library View", "open", "My" +
                        " Account View Open");
                // The account screen variant is chosen by `IAnnotateUtils.isTablet`, not by the
                // `isTab` resource flag.
                if (IAnnotateUtils.isTablet(context)) {
                    context.startActivityForResult(new Intent(context,
                            MyAccountTabActivity.class), requestCode);
                } else {
                    context.startActivityForResult(new Intent(context,
                            MyAccountActivity.class), requestCode);
                }
                context.overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);

                break;

            case R.id.sort_layout:

                // A new sort popup is inflated on each tap, and its two entries get their own
                // click listeners.
                RelativeLayout popView =
                        (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popup_sort,
                                null);

                sortPopup = new ColorWindow(getActivity(), popView);
                sortByAbcView = (TextView) popView.findViewById(R.id.sort_by_abc);
                sortByAbcView.setOnClickListener(new SortByNameClickListener2(this));
                sortByModifiedView =
                        (TextView) popView.findViewById(R.id.sort_by_modified);
                sortByModifiedView.setOnClickListener(new SortByModifiedClickListener(this));
                sortPopup.show(sortIcon);
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

        // The list refresh is posted so that it runs after the configuration change has been
        // applied.
        new Handler().post(new ListRefreshRunnable(this));

        if (isTab && isGridView) {
            // The column count is read again from resources, which may give a different value for
            // the new configuration.
            gridView.setNumColumns(getResources().getInteger(R.integer.cols));
        }

        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        new StringBuilder(" session to open:").append(((DocumentAnnotations) parent.getItemAtPosition(position)).getName());
        DebugLog.debug();
        // The item is read through the parent's adapter, so a position in a filtered list maps to
        // the right session.
        openSession((DocumentAnnotations) parent.getItemAtPosition(position));
    }

    @Override
    public final void onDestroy() {

        dismissPopup();

        if (pendingSearch != null) {
            handler3.removeCallbacks(pendingSearch);
        }

        // Listeners, the receiver and the bus registration are released only when the host is not
        // a BaseActivity or its session is still valid.
        if (!(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isSessionValid()) {
            billingHelper.dispose();
            getActivity().unregisterReceiver(renameReceiver);
            IAnnotateApp appState = getApp();
            appState.sessionList.remove(sessionListener);
            BusProvider.getBus().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Event-bus subscriber, active between registration in `onCreate` and unregistration in
     * `onDestroy`; each downloaded cloud file becomes a document.
     */
    @Subscribe
    public void searchFileDownloadCompleted(CloudFileEvent event) {
        IAnnotateUtils.createDocumentFromFile(event.file);
    }
}
