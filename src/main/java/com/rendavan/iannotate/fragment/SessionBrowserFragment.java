/*
 * Lists the user's sessions, loaded on a background AppInitThread, and lets the user search,
 * create, rename and remove them. allSessions holds every loaded session and filteredSessions the
 * subset matching the search text; filterSessions rebuilds the subset, registerCallbacks sorts it
 * under sortLock and posts SessionListRefresher, which redraws the list and moves the selected
 * session to the top through selectSession. SessionEventHandler2 applies bus events to the lists,
 * and dialog callbacks are routed by tag. Billing results and responses are passed to an
 * InAppBillingHelper.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.inapp.InAppBillingHelper;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.MontserratEditText;
import com.rendavan.iannotate.view.SwipeListView;
import com.rendavan.storage.AppInitThread;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This Fragment is responsible for loading and presenting list of currently
 * available sessions to the user.
 */
public class SessionBrowserFragment extends BaseFragment {

	/**
	 * The same handler instance is given to the bus in onCreate, onResume and onPause, so it must
	 * not be replaced.
	 */
	private final SessionEventHandler2 eventHandler = new SessionEventHandler2(
			this);
	/**
	 * Tracks whether eventHandler is on the bus, so onResume and onPause neither register nor
	 * unregister it twice.
	 */
	private boolean busRegistered;

	static final String LOG_TAG = SessionBrowserFragment.class.getSimpleName();
	/**
	 * Every loaded session; replaced wholesale by SessionLoadListener and by the reload event, and
	 * edited under sortLock when events add or remove entries.
	 */
	List allSessions = new ArrayList();
	/**
	 * The sessions shown in the list: allSessions narrowed by the search text, sorted by name,
	 * with the selected session moved to index 0.
	 */
	List filteredSessions = new ArrayList();
	DocumentAnnotations selectedSession;
	DocumentAnnotations activeSession;
	/**
	 * -1 until an argument or a list event picks a session; selectSession stores the id even
	 * before the views exist.
	 */
	int selectedSessionId = -1;
	/**
	 * Set while a load is running; SessionLoadListener clears it once the data arrives.
	 */
	AppInitThread sessionLoader;
	/**
	 * Replaced by a new adapter in onViewCreated, so helpers read this field each time rather than
	 * keeping their own copy.
	 */
	SessionListAdapter2 sessionAdapter = new SessionListAdapter2(this);
	SwipeListView sessionListView;
	View createSessionButton;
	public MontserratEditText searchEditText;
	ImageView clearSearchButton;
	TextView noResultsView;
	/**
	 * Shared by registerCallbacks and SessionEventHandler2 so sorting and list edits made from
	 * events do not interleave.
	 */
	final Object sortLock = new Object();
	/**
	 * Created in createSession and dismissed by the event handler when the add event carrying 101
	 * arrives.
	 */
	ProgressDialog progressDialog;
	/**
	 * Weak keys let cached views be collected; the map is emptied on configuration change so views
	 * built for the old configuration are not reused.
	 */
	Map viewCache = new WeakHashMap();
	final WorkspaceSearchTextWatcher searchTextWatcher = new WorkspaceSearchTextWatcher(
			this);
	final SearchBoxImeBackListener imeBackListener = new SearchBoxImeBackListener(
			this);
	public OnActionListener changeListener;
	public OnSessionSelectedListener sessionCreatedListener;
	private InAppBillingHelper purchaseHelper;
	/**
	 * Result of the purchase flow, kept so onError can store it and retry verification.
	 */
	private Purchase pendingPurchase;

	/**
	 * Closes the swiped list item, if one is open.
	 */
	final void closeOpenedItem() {
		if (sessionListView != null && sessionListView.itemOpened) {
			sessionListView.closeOpenedItem();
		}
	}

	/**
	 * Asks for confirmation before removing the active session.
	 */
	final void showRemoveSessionDialog() {
		// The message depends on whether the user can edit the session; onNegativeClick deletes
		// the session for this dialog's tag.
		if (activeSession != null) {
			String sessionName = activeSession.getName();
			String message = activeSession.canEdit()
					? getString(R.string.alert_session_delete_by_owner, sessionName)
					: getString(R.string.alert_session_delete_by_sharee, sessionName);
			AlertDialogFragment.showTypedAlert(getActivity().getSupportFragmentManager(),
					"dialog_remove_session", getString(R.string.remove), message, 7);
		}
	}

	/**
	 * Displays a dialog for entering a new name of the active session.
	 */
	final void showRenameSessionDialog() {
		if (activeSession != null) {
			// The fixed id lets onPositiveClick find this field inside the dialog, and its editor
			// listener renames on action id 6 without a button press.
			EditText sessionNameEditText = new EditText(getContext());
			sessionNameEditText.setId(R.id.session_name_edit_text);
			sessionNameEditText.setSingleLine();
			sessionNameEditText.setText(activeSession.getName());
			sessionNameEditText.requestFocus();
			sessionNameEditText
					.setOnEditorActionListener(new RenameSessionEditorListener(
							this));

			AlertDialogFragment dialog = AlertDialogFragment
					.createViewAlert(
							"dialog_rename_session",
							getString(R.string.rename),
							sessionNameEditText);
			dialog.show(getFragmentManager(), "dialog_rename_session");
		}
	}

	/**
	 * Returns true only for a non-empty name that IAnnotateUtils.isValidFileName accepts;
	 * otherwise a long centered toast explains the problem. Callers trim first, so all-whitespace
	 * input counts as empty.
	 */
	final boolean validateSessionName(String sessionName) {
		boolean valid = false;
		if (TextUtils.isEmpty(sessionName)) {
			IAnnotateUtils.showCenteredLongToast(
					getString(R.string.toast_session_name_empty),
					getContext());
		} else if (!IAnnotateUtils.isValidFileName(sessionName)) {
			IAnnotateUtils.showCenteredLongToast(
					getString(R.string.toast_invalid_session_name),
					getContext());
		} else
			valid = true;

		return valid;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frg_session_browser, container,
				false);
	}

	@Override
	public final void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Request code 100 carries a purchase result; a non-OK result leaves pendingPurchase
		// unchanged, and other codes go to the base class.
		switch (reqCode) {

		case 100:
			if (resultCode == Activity.RESULT_OK) {
				pendingPurchase = purchaseHelper.handleActivityResult(resultCode, data);
			}
			break;
		default:
			super.onActivityResult(reqCode, resultCode, data);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// A finishing activity skips bus registration and helper creation, which is why onPause
		// checks purchaseHelper for null.
		if (getActivity().isFinishing()) {
			return;
		}

		// Registering here means events arrive from creation onward; busRegistered stops onResume
		// from registering a second time.
		BusProvider.getBus().register(eventHandler);
		busRegistered = true;

		Bundle args = getArguments();
		if (args != null) {
			selectedSessionId = args
					.getInt("extra_selected_session_id", -1);
		}

		purchaseHelper = new InAppBillingHelper((BaseActivity) getActivity());
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		if (getActivity().isFinishing()) {
			return;
		}

		sessionListView = (SwipeListView) view
				.findViewById(R.id.session_list_view);
		createSessionButton = view.findViewById(R.id.create_session_btn);
		searchEditText = (MontserratEditText) view
				.findViewById(R.id.document_search_edittext);
		clearSearchButton = (ImageView) view
				.findViewById(R.id.clear_search_imageView);
		noResultsView = (TextView) view.findViewById(R.id.no_results_textview);

		// A fresh adapter for the new view; the session lists it reads live on the fragment and
		// survive view recreation.
		sessionAdapter = new SessionListAdapter2(this);
		sessionListView.setAdapter(sessionAdapter);
		sessionListView.setCanDelete(true);
		sessionListView.setRightViewWidth(getResources().getDimensionPixelSize(
				R.dimen.remove_and_rename_button_width));
		sessionListView.setOnItemClickListener(new WorkspacePickerItemClickListener(this));
		// Applies the id from the arguments now that adapter and list exist; with no sessions
		// loaded yet it only stores the id.
		selectSession(selectedSessionId);
		clearSearchButton.setVisibility(View.INVISIBLE);

		View.OnClickListener clickListener = new SessionButtonClickListener(this);

		searchEditText.setOnClickListener(clickListener);

		clearSearchButton.setOnClickListener(clickListener);
		searchEditText.addTextChangedListener(searchTextWatcher);
		searchEditText
				.setOnEditorActionListener(new WorkspaceSearchEditorActionListener(
						this));
		searchEditText.setOnEditTextImeBackListener(imeBackListener);

		createSessionButton.setOnClickListener(clickListener);

		if (getActivity().isFinishing()) {
			return;
		}

		// A loader that is still alive is left to finish and only the create button is refreshed;
		// otherwise a new thread loads the sessions and SessionLoadListener fills the lists.
		if ((sessionLoader == null) || (!sessionLoader.isAlive())) {
			sessionLoader = new AppInitThread(getActivity(), true);

			sessionLoader.listener = new SessionLoadListener(this);

			sessionLoader.start();
		} else {
			DebugLog.info();

			updateCreateButton();
		}
	}

	@Override
	public final void onResponse(Response response) {

		// Responses named SimpleRequest.TAG belong to the purchase flow and go to the billing
		// helper.
		if (response.getName().equals(SimpleRequest.TAG)) {
			purchaseHelper.handleResponse(response);
		} else {
			super.onResponse(response);
		}
	}

	@Override
	public final void onPositiveClick(String tag, DialogInterface dialog) {

		if (!"dialog_add_workspace_upgrade".equals(tag)) {
			"dialog_pro_upgrade_session_browser".equals(tag);
		}

		if ("dialog_new_session".equals(tag)) {

			// The keyboard is hidden before validation, so it goes away even when the name is
			// rejected.
			hideKeyboardLater();

			EditText sessionNameEditText = (EditText) ((android.support.v7.app.AlertDialog) dialog)
					.findViewById(R.id.session_name_edit_text);

			String sessionName = sessionNameEditText.getText().toString()
					.trim();

			// A rejected name returns early, leaving the toast from validateSessionName as the
			// only feedback.
			if (!validateSessionName(sessionName)) {
				return;
			}

			createSession(sessionName);
		} else if ("dialog_add_workspace_upgrade".equals(tag)) {
			IAnnotateUtils.openMyPlanActivity(this, 102);
		} else if ("dialog_pro_upgrade_session_browser".equals(tag)) {
			IAnnotateUtils.sendSupportEmail(getActivity());
		} else if ("dialog_rename_session".equals(tag)) {
			EditText sessionNameEditText = (EditText) ((android.support.v7.app.AlertDialog) dialog)
					.findViewById(R.id.session_name_edit_text);

			String sessionName = sessionNameEditText.getText().toString()
					.trim();

			renameSession(sessionName);
		} else {
			super.onPositiveClick(tag, dialog);
		}
	}

	/**
	 * Does nothing without an active session, for an invalid name or for the current name;
	 * otherwise the new name is set on the session directly.
	 */
	void renameSession(String sessionName) {
		if (activeSession != null && validateSessionName(sessionName)
				&& !activeSession.getName().equals(sessionName)) {
			activeSession.setName(sessionName);
		}
	}

	@Override
	public final void onNegativeClick(String tag, DialogInterface dialog) {
		if ("dialog_new_session".equals(tag)) {

			hideKeyboardLater();
		} else if ("dialog_remove_session".equals(tag)) {
			// For the remove dialog the negative button is the one that deletes the active
			// session.
			if (activeSession != null)
				activeSession.delete();
		} else
			super.onNegativeClick(tag, dialog);
	}

	@Override
	public final void onDismissed(String tag, DialogInterface dialog) {

		// Both name dialogs hide the keyboard however they are closed.
		if ("dialog_new_session".equals(tag)
				|| "dialog_rename_session".equals(tag)) {
			hideKeyboardLater();
		} else {
			super.onDismissed(tag, dialog);
		}
	}

	/**
	 * This creates session from the given name.
	 */
	void createSession(String sessionName) {
		// The progress dialog stays up until SessionEventHandler2 sees an add event whose value is
		// the 101 passed here.
		progressDialog = IAnnotateUtils.createLoadingDialog(getContext(),
				getString(R.string.progress_create_session));
		progressDialog.show();
		getApp().getAppData().containers.openSession(sessionName,
				Integer.valueOf(101));
	}

	/**
	 * Sorts the filtered sessions by name and refreshes the list. Unless
	 * {@code sort} is set, the stored sort order is toggled first.
	 */
	public final void registerCallbacks(boolean sort) {
		// Sorting and the atoz_sorted preference (default true) are handled under sortLock so
		// event handlers editing the lists wait. Example: a stored true with sort false stores and
		// uses false, giving a Z to A order.
		synchronized (sortLock) {
			boolean ascending;
			AppPreferences prefs = AppPreferences
					.getInstance(getContext());

			if (sort) {
				ascending = prefs.getBooleanOrDefault(
						"atoz_sorted", true);
			} else {

				// Toggles the stored sort order.
				ascending = !prefs.getBooleanOrDefault(
						"atoz_sorted", true);
				prefs.putBoolean("atoz_sorted",
						ascending);
			}

			DebugLog.debug();

			Collections.sort(filteredSessions,
					new SessionNameComparator(this, ascending));
		}

		// The refresh is posted to handler outside the lock, so the adapter and selection update
		// after the sort has finished.
		handler.post(new SessionListRefresher(this));
	}

	/**
	 * Updates the state of the create button based on the condition.
	 */
	final void updateCreateButton() {

		// Container state 0 disables creation; any other state enables it.
		if (getApp().getAppData().containers.getState() == 0)
			createSessionButton.setEnabled(false);
		else
			createSessionButton.setEnabled(true);
	}

	@Override
	public final String[] getCallbackKeys() {
		// The added key matches the name checked in onResponse and onError.
		return IAnnotateUtils.concatArrays(super.getCallbackKeys(),
				new String[] { SimpleRequest.TAG });
	}

	@Override
	public final String[] getDialogActionKeys() {
		// Lists every tag that the dialog callbacks above handle.
		return IAnnotateUtils.concatArrays(super.getDialogActionKeys(),
				new String[] { "dialog_new_session", "dialog_rename_session",
						"dialog_remove_session",
						"dialog_add_workspace_upgrade",
						"dialog_pro_upgrade_session_browser" });
	}

	/**
	 * Selects the session that has the specified identifier.
	 * 
	 * @param id
	 *            The identifier of the session to be selected.
	 */
	public final void selectSession(int id) {

		// The id is stored first, so a call made before the views exist still takes effect when
		// onViewCreated calls selectSession again.
		selectedSessionId = id;

		if (sessionAdapter == null || sessionListView == null) {
			return;
		}

		// Only the filtered list is searched, so a session hidden by the search text is not
		// selected and both lists stay unchanged.
		selectedSession = null;
		for (Iterator iterator = filteredSessions.iterator(); iterator
				.hasNext();) {
			DocumentAnnotations session = (DocumentAnnotations) iterator.next();
			if (session.document.localId == id) {
				selectedSession = session;
				break;
			}
		}

		if (selectedSession != null) {
			int i = 0;

			// Example: a match at filtered index 3 is moved to index 0, shifting indices 0 to 2
			// down by one.
			for (i = 0; i < filteredSessions.size(); ++i) {
				DocumentAnnotations session = (DocumentAnnotations) filteredSessions
						.get(i);

				if (selectedSession.document.localId == session.document.localId) {
					break;
				}
			}
			if (i >= filteredSessions.size()) {
				i = 0;
			}
			filteredSessions.remove(i);
			filteredSessions.add(0, selectedSession);

			// The same move is made in allSessions so a later filter keeps the selected session
			// first.
			for (i = 0; i < allSessions.size(); ++i) {
				DocumentAnnotations session = (DocumentAnnotations) allSessions
						.get(i);

				if (selectedSession.document.localId == session.document.localId) {
					break;
				}
			}
			if (i >= allSessions.size()) {
				i = 0;
			}
			allSessions.remove(i);
			allSessions.add(0, selectedSession);

			if (sessionAdapter != null) {
				sessionAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Filters sessions for the given name only and updates the list.
	 * 
	 * @param name
	 *            The name of the string to filter.
	 */
	public final void filterSessions(String name) {

		if (allSessions != null) {
			// An empty name restores every session; otherwise matching is a case-insensitive
			// substring test, so rep matches Q1 Report.
			if (name.isEmpty()) {
				filteredSessions.clear();
				filteredSessions.addAll(allSessions);
			} else {
				// The non-empty search text is remembered in AppState; the clear button resets it
				// to null.
				AppState.getInstance().pendingName = name;
				filteredSessions.clear();
				for (Iterator iterator = allSessions.iterator(); iterator
						.hasNext();) {
					DocumentAnnotations session = (DocumentAnnotations) iterator
							.next();

					if (session.getName().toLowerCase()
							.contains(name.toLowerCase())) {
						filteredSessions.add(session);
					}
				}
			}

			// The empty-state label follows the filtered count, including when allSessions itself
			// is empty.
			if (filteredSessions.size() == 0) {
				noResultsView.setVisibility(View.VISIBLE);
			} else {
				noResultsView.setVisibility(View.GONE);
			}
			// Sorted in the stored order; the refresher updates the list.
			registerCallbacks(true);
		}
	}

	@Override
	public final void onError(FailureResponse error) {
		// A failed purchase request stores the pending purchase and retries verification, but only
		// when it carries a non-empty token.
		if (error.getName().equals(SimpleRequest.TAG)) {
			new StringBuilder("purchase: ").append(pendingPurchase);
			DebugLog.debug();

			if (pendingPurchase != null
					&& !TextUtils.isEmpty(pendingPurchase.getToken())) {
				DebugLog.debug();
				IAnnotateUtils.storeObject(getContext(),
						"purchase", pendingPurchase);
				purchaseHelper.verifyPurchase(pendingPurchase);
			}
		} else {
			super.onError(error);
		}
	}

	/* open/close methods */

	@Override
	public void onResume() {
		super.onResume();
		// onCreate normally registered already, so this only registers again after onPause removed
		// the handler.
		if (!busRegistered) {
			BusProvider.getBus().register(eventHandler);
			busRegistered = true;
		}
	}

	@Override
	public final void onPause() {

		// Unregistering and interrupting the loader happen only for a host that is not a
		// BaseActivity or whose session is valid; otherwise the handler stays on the bus while
		// paused.
		if (!(getActivity() instanceof BaseActivity)
				|| (((BaseActivity) getActivity()).isSessionValid())) {
			if (busRegistered) {
				BusProvider.getBus().unregister(eventHandler);
				busRegistered = false;
			}

			// Stops a load that has not finished; onViewCreated starts a new one when this thread
			// is no longer alive.
			if (sessionLoader != null && sessionLoader.isAlive()) {
				sessionLoader.interrupt();
			}

			Message.obtain().what = 1;
		}

		// The billing helper is disposed on every pause, whatever the session state.
		if (purchaseHelper != null) {
			purchaseHelper.dispose();
		}
		super.onPause();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);

		// Cached views were built for the old configuration, so they are dropped.
		viewCache.clear();
	}

}
