/*
 * Shows one session's name, owner and collaborator list, and lets the user copy its share link,
 * add a collaborator by email with contact-email autocomplete, and remove all sharing. Long
 * operations follow one order: set a Boolean flag, start a wait runnable through the navigation
 * controller under a task key, then call SharePermissions with a callback. RemoveShareCallback is
 * the shown example: its result clears the flag. Status text appears in messageLayout and is
 * hidden 3 seconds later by hideMessageTask on handler4. onCreate must resolve session before
 * onViewCreated reads it, and both skip all work when the activity is finishing.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.Entity;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.ThumbnailLoader;
import com.rendavan.iannotate.view.ColorWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionShareFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks,
		View.OnClickListener {

	static final String TAG = SessionShareFragment.class.getSimpleName();

	ListView collaboratorList;

	ColorWindow shareDialog;

	/**
	 * dialogTop and dialogLeft place a dialogWidth by dialogHeight box at the display centre;
	 * updateDialogPosition computes them.
	 */
	int dialogTop;

	int dialogLeft;

	/**
	 * Dialog size is read from arguments or saved state only on tablets, and stays 0 otherwise.
	 */
	private int dialogHeight;

	private int dialogWidth;

	private int sessionId;

	TextView copyLinkText;

	LinearLayout messageLayout;

	ImageView clearButton;

	ImageView addCollaboratorButton;

	TextView messageText;

	CollaboratorAdapter collaboratorAdapter;

	/**
	 * Per-operation busy flags. WaitWhileRefreshingRunnable and WaitWhileRemovingRunnable poll
	 * isRefreshing and isRemovingShare every 100 ms and return once the flag is false.
	 */
	Boolean isLoadingSharing = false;

	Boolean isSharing = false;

	Boolean isRefreshing = false;
	
	Boolean isRemovingShare = false;

	boolean hasLoaded;

	public DocumentAnnotations session;

	/**
	 * Created in onCreate and used only to post and cancel hideMessageTask.
	 */
	Handler handler4;

	private ThumbnailLoader loadingWorker;

	/**
	 * Provides publicAccess, collaborator lookup, and the share and unshare calls. onClick,
	 * addCollaborator and startRemoveSharing dereference it, so it must be assigned before they
	 * run.
	 */
	public SharePermissions sessionManager;

	int pendingPosition;

	public AutoCompleteTextView collaboratorInput;

	List<Entity> sharingEntities = new ArrayList<Entity>();

	/**
	 * A single instance is kept so removeCallbacks in showMessage and onDestroy can cancel a
	 * pending hide.
	 */
	private Runnable hideMessageTask = new HideMessageRunnable(this);

	/**
	 * Starts true, so the registerCallbacks(false) call in onViewCreated runs the zoom-out on
	 * first display.
	 */
	private boolean buttonsVisible = true;
	
	public SessionShareFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_session_share, container,
				false);
		return contentView;
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// 201 is the request code passed by requestContactsPermission; other codes go to the
		// superclass.
		if (requestCode == 201) {
			// Only a single granted result starts the contacts loader. On denial a long toast is
			// shown and the input gets no suggestions.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initContactLoader();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.read_contacts_permission_denied),
						Toast.LENGTH_LONG).show();
			}
			// In both outcomes focus returns to the collaborator field, and HideKeyboardRunnable3
			// is posted 200 ms later.
			collaboratorInput.requestFocus();
			collaboratorInput.postDelayed(new HideKeyboardRunnable3(this), 200);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is finishing nothing is initialized and session stays null;
		// onViewCreated and onActivityCreated make the same check.
		if (!getActivity().isFinishing()) {
			handler4 = new Handler();

			// A fresh start reads the arguments, with SessionId defaulting to -1. A recreation
			// reads the values onSaveInstanceState wrote.
			if (savedInstanceState == null) {
				Bundle outState = this.getArguments();
				if (outState != null) {
					sessionId = outState.getInt("SessionId", -1);
					if (IAnnotateUtils.isTablet(getActivity())) {
						dialogHeight = outState.getInt("DialogHeight");
						dialogWidth = outState.getInt("DialogWidth");
					}
				}
			} else {
				sessionId = savedInstanceState.getInt("SessionId");
				if (IAnnotateUtils.isTablet(getActivity())) {
					dialogHeight = savedInstanceState.getInt("DialogHeight");
					dialogWidth = savedInstanceState.getInt("DialogWidth");
				}
			}

			// session must be resolved here because onViewCreated reads its name, owner and
			// canDelete right away.
			session = getApp().getSession(sessionId);
			updateDialogPosition();
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!getActivity().isFinishing()) {

			((TextView) view.findViewById(R.id.name_text)).setText(session
					.getName());
			String currentUser = IAnnotateUtils.getCurrentUser(getActivity())
					.getEmail();
			String owner = session.getOwner();
			owner = currentUser.equals(owner) ? getString(R.string.me) : owner;
			((TextView) view.findViewById(R.id.owner_text)).setText(owner);
			collaboratorInput = (AutoCompleteTextView) view
					.findViewById(R.id.collaborator_text);
			
			collaboratorList = (ListView) view
					.findViewById(R.id.collaborator_list);
			copyLinkText = (TextView) view.findViewById(R.id.copy_link);
			copyLinkText.setOnClickListener(this);
			collaboratorInput.setThreshold(1);
			collaboratorInput
					.setOnEditorActionListener(new EditorDoneActionListener(
							this));
			collaboratorInput
					.addTextChangedListener(new SearchTextWatcher4(this));
			collaboratorInput
					.setOnFocusChangeListener(new FocusChangeListener(this));
			addCollaboratorButton = (ImageView) view
					.findViewById(R.id.add_collaborator_btn);
			addCollaboratorButton.setOnClickListener(this);
			messageLayout = (LinearLayout) view
					.findViewById(R.id.message_layout);
			messageText = (TextView) view.findViewById(R.id.message_textview);
			clearButton = (ImageView) view
					.findViewById(R.id.clear_edit_text_imageView);
			clearButton.setOnClickListener(this);
			registerCallbacks(false);
			// When the session cannot be deleted, the add-collaborator row is hidden.
			if (!session.canDelete()) {
				view.findViewById(R.id.new_collaborator_layout).setVisibility(
						View.GONE);
			}

		}
	}


	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		List contacts = new ArrayList();
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
		// the adapter gets an empty list. Each row contributes the projection's first column.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			contacts.add(cursor.getString(0));
			cursor.moveToNext();
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, contacts);
		collaboratorInput.setAdapter(arrayAdapter);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
	}

	@Override
	public final void onPositiveClick(String key, DialogInterface dialog) {
		// Confirming the copy-link alert copies the private link.
		if ("dialog_copy_link".equals(key)) {
			copyPublicLink();
			showMessage(getString(R.string.message_copy_private_link));
		} else {
			super.onPositiveClick(key, dialog);
		}
	}

	@Override
	public final void onTaskComplete(String key, Object task) {
		if ("load_sharing_task".equals(key)) {
			// A new CollaboratorAdapter is installed each time the sharing load finishes, so the
			// list shows the latest fetch.
			collaboratorAdapter = new CollaboratorAdapter(this);
			collaboratorList.setAdapter(collaboratorAdapter);
		} else {
			super.onTaskComplete(key, task);
		}

	}

	@Override
	public final String[] getTaskCompletionKeys() {
		// Appends the four task keys this fragment starts to the parent's list. Only
		// load_sharing_task is handled in onTaskComplete; the rest fall through to super.
		return IAnnotateUtils.concatArrays(super.getTaskCompletionKeys(),
				new String[] { "load_sharing_task", "sharing_task",
						"task_remove_sharing", "task_make_public" });
	}

	@Override
	public final String[] getDialogActionKeys() {
		return IAnnotateUtils.concatArrays(super.getDialogActionKeys(),
				new String[] { "dialog_copy_link" });
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!getActivity().isFinishing()) {
			// The first refresh is delayed 500 ms through RefreshRunnable2 on a Handler bound to
			// the main thread.
			new Handler().postDelayed(new RefreshRunnable2(this), 500);
		}
	}

	final void initContactLoader() {
		// Uses loader id 0 with this fragment as callbacks; initLoader reuses an existing loader
		// with that id instead of restarting it.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// Queries contact data rows of the email MIME type, sorted descending by data1, the
		// address column.
		return new android.support.v4.content.CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactProjection.PROJECTION,
				"mimetype = ?",
				new String[] { "vnd.android.cursor.item/email_v2" },
				"data1 DESC");
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Dialog size is saved on every device, including phones where it is 0.
		outState.putInt("SessionId", sessionId);
		outState.putInt("DialogHeight", dialogHeight);
		outState.putInt("DialogWidth", dialogWidth);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copy_link:
			getApp().trackEvent("Share", "click",
					IAnnotateUtils.getLocalizedString(getActivity(), R.string.copy_link));
			// Editors copy at once only when publicAccess is set; otherwise the dialog_copy_link
			// alert asks first and onPositiveClick does the copy. Non-editors always copy at once,
			// with a message naming public or private access.
			if (session.canEdit()) {
				if (sessionManager.publicAccess) {
					copyPublicLink();
					showMessage(getString(R.string.message_copy_link));
				} else {
					AlertDialogFragment.showDeleteAlert(getFragmentManager(), "dialog_copy_link", getString(R.string.title_copy_link),
							getString(R.string.alert_copy_link));
				}
			} else {
				copyPublicLink();
				showMessage(getString(sessionManager.publicAccess ? R.string.message_copy_public_link
						: R.string.message_copy_private_link));
			}
			break;
		case R.id.clear_edit_text_imageView:
			collaboratorInput.getText().clear();
			break;
		case R.id.add_collaborator_btn:
			addCollaborator();
			break;
		case R.id.cancel:
			if (shareDialog != null) {
				shareDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	final void addCollaborator() {
		IAnnotateUtils.hideKeyboard(getActivity(), collaboratorInput.getWindowToken());
		boolean isValid = validateCollaboratorEmail();
		if (isValid) {
			// Checks run in order: valid email, not the owner (exact, case-sensitive match), not
			// already an entity. Entering an existing collaborator's email gives the duplicate
			// toast and sends no request.
			if (session.getOwner().equals(
					collaboratorInput.getText().toString().trim())) {
				IAnnotateUtils.showToastResource(R.string.toast_same_user_sharing, getActivity());
			} else if (sessionManager
					.findUserEntity(collaboratorInput.getText().toString().trim()) != null) {
				IAnnotateUtils.showToastResource(R.string.toast_duplicate_sharing, getActivity());
			} else {
				// The flag and the wait task under sharing_task are in place before shareWith
				// starts, so SharingCallback2 finds them set when it reports.
				isSharing = true;
				getNavigationController().executeRunnable(
						new WaitWhileSavingRunnable(this), "sharing_task", null, true, getString(R.string.progress_wait));
				sessionManager.shareWith(collaboratorInput.getText()
						.toString().trim(), Entity.Role.COLLABORATE,
						new SharingCallback2(this));
			}
		}
	}

	private boolean validateCollaboratorEmail() {
		boolean isValid = false;
		String collaboratorEmail = collaboratorInput.getText()
				.toString().trim();
		// Check if email is empty
		if (TextUtils.isEmpty(collaboratorEmail)) {
			IAnnotateUtils.showToastResource(R.string.toast_collaborator_empty, getActivity());
			// Email is not empty : check the pattern
		} else if (!Patterns.EMAIL_ADDRESS.matcher(
				collaboratorEmail).matches()) {
			IAnnotateUtils.showToastResource(R.string.invalid_email, getActivity());
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void updateDialogPosition() {
		@SuppressWarnings("deprecation")
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// On a 1280x800 display with an 800x600 dialog, dialogLeft is 240 and dialogTop is 100.
		dialogTop = (height - dialogHeight) / 2;
		dialogLeft = (width - dialogWidth) / 2;
	}

	private void copyPublicLink() {
		String publishUrl = session.getShareUrl();
		DebugLog.e();
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		// Puts session.getShareUrl() on the clipboard as plain text labelled PublishURL, replacing
		// the current clip.
		ClipData clip = ClipData.newPlainText("PublishURL", publishUrl);
		clipboard.setPrimaryClip(clip);
	}

	final void registerCallbacks(boolean buttonVisibility) {
		// Does nothing when the buttons are already in the requested state. Both buttons run the
		// same 150 ms zoom animation; when zooming in, they become VISIBLE only when it ends.
		if (buttonVisibility != buttonsVisible) {
			buttonsVisible = buttonVisibility;
			if (buttonVisibility) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.zoom_in);
				anim.setDuration(150);
				anim.setAnimationListener(new ShowButtonsAnimationListener(this));
				clearButton.startAnimation(anim);
				addCollaboratorButton.startAnimation(anim);
			} else {
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.zoom_out);
				anim.setDuration(150);
				anim.setAnimationListener(new ViewHidingAnimationListener(this));
				clearButton.startAnimation(anim);
				addCollaboratorButton.startAnimation(anim);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (shareDialog != null) {
			// Any open share dialog is dismissed and the centre is recomputed for the new display
			// size.
			shareDialog.dismiss();
		}
		updateDialogPosition();
	}

	@Override
	public final void onDestroy() {
		// Cleanup is skipped only for a BaseActivity host whose session is invalid. super.onDestroy()
		// always runs.
		if (!(getActivity() instanceof BaseActivity)
				|| ((BaseActivity) getActivity()).isSessionValid()) {
			// Stops the thumbnail worker and cancels any pending message hide so it cannot touch
			// views after destruction.
			if (loadingWorker != null) {
				loadingWorker.interrupt();
			}
			if (handler4 != null) {
				handler4.removeCallbacks(hideMessageTask);
			}
		}
		super.onDestroy();
	}

	final void showMessage(String message) {
		messageLayout.setVisibility(View.VISIBLE);
		messageText.setText(message);
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in);
		messageLayout.startAnimation(animation);
		// Cancelling before reposting restarts the timer: a second message shown 2 s after the
		// first stays visible a full 3 s.
		handler4.removeCallbacks(hideMessageTask);
		handler4.postDelayed(hideMessageTask, 3000);
	}

	// Maps a viewer option position to its role
	static Entity.Role roleForViewerOption(int position) {
		// 0 gives VIEWONLY and 1 gives NONE; any other position yields null.
		Entity.Role role;
		switch (position) {
		case 0:
			role = Entity.Role.VIEWONLY;
			break;
		case 1:
			role = Entity.Role.NONE;
			break;
		default:
			role = null;
			break;
		}
		return role;
	}

	// Maps a collaborator option position to its role
	static Entity.Role roleForCollaboratorOption(int position) {
		// Collaborator options add COLLABORATE at 0, which shifts VIEWONLY to 1 and NONE to 2; 3
		// or more, or a negative, gives null.
		Entity.Role role;
		switch (position) {
		case 0:
			role = Entity.Role.COLLABORATE;
			break;
		case 1:
			role = Entity.Role.VIEWONLY;
			break;
		case 2:
			role = Entity.Role.NONE;
			break;
		default:
			role = null;
			break;
		}
		return role;
	}

	final boolean markLoaded() {
		hasLoaded = true;
		return true;
	}

	final void requestContactsPermission() {
		// Any result other than granted (0) triggers the request, after a rationale toast when the
		// system reports one is due. An already granted permission starts the loader directly.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_CONTACTS") != 0) {
			if (shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS")) {
				Toast.makeText(getActivity(),
						getString(R.string.read_contatcs_permission_request_msg),
						Toast.LENGTH_LONG).show();
			}
			requestPermissions(new String[] { "android.permission.READ_CONTACTS" }, 201);
		} else {
			initContactLoader();
		}
	}

	final void loadSharing() {
		// Runs only while attached and while the navigation controller has no running task, so a
		// second call during a load is ignored.
		if (getActivity() != null && isAdded() && !getNavigationController().isTaskRunning()) {
			isLoadingSharing = true;
			getNavigationController().executeRunnable(
					new WaitWhileLoadingRunnable(this), "load_sharing_task", null, true, getString(R.string.progress_wait));
			// The fetch starts after the wait task is registered under load_sharing_task; that
			// task's completion installs the collaborator adapter in onTaskComplete.
			session.fetchAccess(new ShareLoadCallback(this));
		}
	}

	final void removeOwnerEntities() {
		if (sharingEntities != null && !sharingEntities.isEmpty()) {
			// The iterator's remove drops entries during traversal; roles [OWNER, COLLABORATE,
			// VIEWONLY] become [COLLABORATE, VIEWONLY].
			Iterator iterator = sharingEntities.iterator();
			while (iterator.hasNext()) {
				if (((Entity) iterator.next()).role == Entity.Role.OWNER) {
					iterator.remove();
				}
			}
		}
	}

	final void startRemoveSharing() {
		// The order is flag, wait task, then unshareAll. RemoveShareCallback's runnables clear
		// isRemovingShare on the UI thread, and that lets WaitWhileRemovingRunnable return.
		isRemovingShare = true;
		getNavigationController().executeRunnable(
				new WaitWhileRemovingRunnable(this), "task_remove_sharing", null, true, getString(R.string.progress_wait));
		sessionManager.unshareAll(new RemoveShareCallback(this));
	}

}
