/*
 * Shows one workspace: a header with its name, description, owner, creation date and document
 * count, three pages (documents, activity, people) in a ViewPager, and a side drawer with the list
 * of workspaces. currentSession and sessionId are the shared state. onCreate reads the id from the
 * intent or saved state, then calls handleIntent at once if app data is loaded, or starts
 * AppInitThread with a SessionLoadCallback. openSession rebuilds the header and tabs for
 * currentSession. Picking an image goes through requestStoragePermission, handleImageSource and
 * onActivityResult, which either imports an image document or sets the workspace background.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.SessionManager;
import com.rendavan.iannotate.cloud.FileTypes;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.DocumentBrowserFragment;
import com.rendavan.iannotate.fragment.SessionBrowserFragment;
import com.rendavan.iannotate.fragment.ShareCollaboratorFragment;
import com.rendavan.iannotate.inapp.InAppBillingHelper;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.ColorWindow;
import com.rendavan.storage.AppInitThread;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentBrowserActivity extends BaseActivity {

	static final String TAG = DocumentBrowserActivity.class.getSimpleName();
	/**
	 * When this extra is true in the launch intent, handleIntent opens the workspace drawer once
	 * the drawer has been laid out.
	 */
	static final String EXTRA_SHOW_SESSION_BROWSER = "extra_show_session_browser";

	/**
	 * REQUEST_IMAGE_CAPTURE is also the request code passed to requestPermissions, so
	 * onRequestPermissionsResult checks this value too.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 200;
	private static final int REQUEST_IMAGE_SELECT = 201;
	private static final int REQUEST_DRIVE = 100;
	/**
	 * Results that come back with the two _SOURCE codes set the workspace background instead of
	 * importing a document; see onActivityResult.
	 */
	private static final int REQUEST_IMAGE_CAPTURE_SOURCE = 202;
	private static final int REQUEST_IMAGE_SELECT_SOURCE = 203;

	TextView workspaceNameText;
	TextView descriptionText;
	TextView authorNameText;
	TextView createdDateText;
	TextView documentCountText;
	LinearLayout collapseContainer;
	EditText workspaceNameEdit;
	EditText descriptionEdit;
	Button documentsButton;
	Button activitiesButton;
	Button peopleButton;
	ImageView backImage;
	public ViewPager viewPager;

	DrawerLayout drawerLayout;
	View sessionDrawer;
	RelativeLayout addFileRootLayout;

	LinearLayout bottomLayout;
	ColorWindow popupWindow;
	LinearLayout workspaceHeaderLayout;

	SessionBrowserFragment sessionBrowser;

	View drawerRoot;

	TabsPagerAdapter tabsAdapter;
	DocumentAnnotations currentSession;
	private AppInitThread appInitThread;

	/**
	 * Written to the saved state as "current_tab" in onSaveInstanceState; handleIntent reads it
	 * back and passes it to selectTab.
	 */
	private int currentTab;

	/**
	 * Image source (100 gallery, 101 camera) held while the permission dialog is up;
	 * onRequestPermissionsResult passes it to handleImageSource once access is granted.
	 */
	int pendingPermissionTab;

	/**
	 * Local id of the shown workspace document, or -1 when neither the intent nor the saved state
	 * supplied "SessionId".
	 */
	int sessionId;

	/**
	 * When true, the next onStart drops the tab fragments, reopens currentSession and clears the
	 * flag, so the rebuild happens once.
	 */
	boolean reloadOnStart = false;

	/**
	 * Triangle area by the shoelace formula: for (0,0), (4,0), (0,3) the sum is 0*(0-3) + 4*(3-0)
	 * + 0*(0-0) = 12, halved to 6.
	 */
	private static float triangleArea(int x1, int y1, int x2, int y2, int x3,
			int y3) {
		return (float) Math.abs((x1 * (y2 - y3) + x2 * (y3 - y1) + x3
				* (y1 - y2)) / 2.0);
	}

	/**
	 * Attached to each DocumentBrowserFragment as it is reported through onFragmentChanged.
	 */
	final DocumentSelectionListener documentSelectListener = new DocumentSelectionListener(
			this);

	// Checks whether (px, py) lies inside the triangle (0, y1), (x2, y2), (x3, y3)
	static boolean pointInTriangle(int y1, int x2, int y2, int x3, int y3,
			int px, int py) {
		// The point is inside when the three triangles it forms with pairs of corners add up to
		// the whole area; a point on an edge gives one zero part and still counts. Example with
		// corners (0,0), (4,0), (0,3) and point (1,1): a = 6, a1 = 2.5, a2 = 1.5, a3 = 2, sum 6,
		// so inside. With integer coordinates each area is a multiple of 0.5.
		float a, a1, a2;
		a = triangleArea(0, y1, x2, y2, x3, y3);
		a1 = triangleArea(px, py, x2, y2, x3, y3);
		a2 = triangleArea(0, y1, px, py, x3, y3);
		float a3 = triangleArea(0, y1, x2, y2, px, py);
		return a == a3 + (a1 + a2);
	}

	/**
	 * Runs from onCreate when app data is already loaded; otherwise SessionLoadCallback is given
	 * the same bundle. The bundle is either the saved state or the intent extras, so both supply
	 * the same keys.
	 */
	final void handleIntent(Bundle savedInstanceState) {
		// Opened once laid out: a drawer opened before its first layout shows without calling
		// onDrawerOpened, which makes the workspace list.
		if (getIntent().getBooleanExtra(EXTRA_SHOW_SESSION_BROWSER, false))
			drawerLayout.post(new Runnable() {
				public void run() {
					openSessionDrawer();
				}
			});

		// With a known workspace the tabs are built for it and the saved tab is restored;
		// Bundle.getInt yields 0 when "current_tab" is absent, so a fresh launch lands on the
		// documents tab.
		if (sessionId != -1) {
			Bundle extras = new Bundle();
			extras.putInt("SessionId", sessionId);
			setupTabs(extras);

			int tabToSet = savedInstanceState.getInt("current_tab");
			selectTab(tabToSet);
			sessionBrowser = (SessionBrowserFragment) getSupportFragmentManager()
					.findFragmentById(R.id.session_browser);
		}
		// On tablets an intent that carries a data Uri is forwarded to OpenInActivity with the
		// same action, Uri and extras, so the file opens over this browser.
		if (tablet) {

			Intent intent = getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				Intent newIntent = new Intent(intent.getAction(), uri, this,
						OpenInActivity.class);
				Bundle extras = intent.getExtras();
				if (extras != null) {
					newIntent.putExtras(extras);
				}
				newIntent.setAction(intent.getAction());
				startActivity(newIntent);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showPopupView(View popupView, View anchor) {
		if (!tablet) {
			bottomLayout.removeAllViews();
			bottomLayout.addView(popupView);
			LinearLayout scroller = (LinearLayout) popupView
					.findViewById(R.id.scroller);
			scroller.setBackgroundColor(getResources()
					.getColor(R.color.white));
			scroller.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			Animation slideUpAnimation = AnimationUtils.loadAnimation(
					this.getApplicationContext(), R.anim.slide_up_bottom);
			bottomLayout.startAnimation(slideUpAnimation);
			bottomLayout.setVisibility(View.VISIBLE);

		} else {
			popupWindow = new ColorWindow(this, popupView);
			popupWindow.show(anchor);
		}
	}

	/**
	 * Builds the workspace actions popup. Delete is hidden when the user can edit and this is the
	 * only workspace, because both the sessions collection and listSessions(true) hold one entry.
	 * Rename is hidden when the user cannot edit. Every item reports to toolbarClickListener.
	 */
	final void showWorkspaceSettingsPopup(View anchor) {
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popup_workspace_settings, null);
		View renameView = popupView.findViewById(R.id.popup_ws_rename_text);
		popupView.findViewById(R.id.popup_ws_change_bg_text)
				.setOnClickListener(toolbarClickListener);
		View deleteView = popupView.findViewById(R.id.popup_ws_delete_text);
		SessionManager sessionStore = getAppInstance().getAppData().containers;
		if (currentSession.canEdit() && sessionStore.sessions.size() == 1
				&& sessionStore.listSessions(true).size() == 1)
			deleteView.setVisibility(View.GONE);
		else if (!currentSession.canEdit())
			renameView.setVisibility(View.GONE);
		deleteView.setOnClickListener(toolbarClickListener);
		renameView.setOnClickListener(toolbarClickListener);
		popupView.findViewById(R.id.cancel_text).setOnClickListener(
				toolbarClickListener);
		// The fixed id lets code that receives the popup view tell this popup apart from the image
		// source popup.
		popupView.setId(R.id.workspace_actions_popup_view);
		showPopupView(popupView, anchor);
	}

	/**
	 * The document takes its name from nextPhotoName over the workspace's annotations, not from
	 * the file name. Its type is upper-cased, and its size is File.length, which is 0 if the file
	 * is missing. Camera images are imported with 1002, gallery images with 1001.
	 */
	private void saveImageDocument(String filePath, String fileType,
			boolean isCameraImage) {

		File imgFile = new File(filePath);
		FileItem fileItem = new FileItem();
		String fileName = imgFile.getName();
		fileItem.setPath(imgFile.getAbsolutePath());
		new StringBuilder("@@## image path :").append(filePath)
				.append("  file name:").append(fileName).append(" file type: ")
				.append(fileType);
		DebugLog.logImageSave();
		fileItem.setName(IAnnotateUtils.nextPhotoName(currentSession
				.getAnnotations()));
		fileItem.setFileType(fileType.toUpperCase());
		fileItem.setSize(imgFile.length());

		IADoc doc = IAnnotateUtils.createImageDocument(fileItem);
		currentSession.importDocument(doc,
				Integer.valueOf(isCameraImage ? 1002 : 1001));
	}

	// The workspace keeps its background as an asset flagged "backgroundImage", which is not listed as a document.
	private void setBackgroundImage(String filePath) {
		com.rendavan.bfserver.FileNode background = currentSession.document.addAsset(filePath);
		// addAsset can return null, in which case no asset is flagged and the background stays as
		// it was.
		if (background != null)
			background.set(Integer.valueOf(1), "backgroundImage");
	}

	/**
	 * Index i of both arrays styles documentsButton, activitiesButton and peopleButton in that
	 * order, so each array needs at least three entries.
	 */
	private void setTabStyles(int[] tabIds, int[] tabColors) {

		Button[] buttons = new Button[] { documentsButton, activitiesButton,
				peopleButton };

		for (int i = 0; i < 3; i++) {
			Button currentButton = buttons[i];
			currentButton.setBackgroundResource(tabIds[i]);
			currentButton.setTextColor(getResources().getColor(tabColors[i]));
		}
	}

	/**
	 * Each call installs a new TabsPagerAdapter whose extras carry "SessionId" for the page
	 * fragments. An offscreen limit of 1 keeps only the pages next to the current one alive.
	 */
	private void setupTabs(Bundle extras) {
		viewPager.setOffscreenPageLimit(1);
		tabsAdapter = new TabsPagerAdapter(this, getSupportFragmentManager(), extras);
		viewPager.setAdapter(tabsAdapter);
		ViewPager pager = viewPager;
		PageChangeListener pageChangeListener = new PageChangeListener(this);
		pager.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * If write access to external storage is not yet granted, a rationale toast is shown when the
	 * system asks for one. The chosen source is remembered and the permission is requested, and
	 * the answer arrives in onRequestPermissionsResult. With access already granted the source is
	 * handled at once.
	 */
	final void requestStoragePermission(int imageSource) {
		if (ContextCompat.checkSelfPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					"android.permission.WRITE_EXTERNAL_STORAGE")) {
				Toast.makeText(
						this,
						getString(R.string.external_storage_permission_request_msg),
						Toast.LENGTH_LONG).show();
			}
			pendingPermissionTab = imageSource;
			ActivityCompat.requestPermissions(this,
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
					REQUEST_IMAGE_CAPTURE);
		} else {
			handleImageSource(imageSource);
		}
	}

	final void showImageSourcePopup(View anchor) {
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popup_workspace_bg_settings, null);
		// Camera and gallery items start with layout ids and are renamed below by anchor; other
		// anchors leave the layout ids in place.
		View cameraView = popupView.findViewById(R.id.camera_text);
		View galleryView = popupView.findViewById(R.id.gallery_text);
		// The item ids tell the click listener which button opened the popup
		if (anchor.getId() == R.id.header_settings_imageview) {
			cameraView.setId(R.id.settings_camera);
			galleryView.setId(R.id.settings_gallery);
		} else if (anchor.getId() == R.id.add_image_imageview) {
			cameraView.setId(R.id.add_doc_camera);
			galleryView.setId(R.id.add_doc_gallery);
		}
		cameraView.setOnClickListener(toolbarClickListener);
		galleryView.setOnClickListener(toolbarClickListener);
		// onConfigurationChanged checks this id to reposition the popup after rotation.
		popupView.setId(R.id.add_image_popup_view);
		showPopupView(popupView, anchor);
	}

	/**
	 * Children are removed first, so any popup shown in the panel is dropped. The layout params
	 * are cast to RelativeLayout.LayoutParams, so bottomLayout must sit in a RelativeLayout.
	 */
	private void setBottomLayoutVisibility(int visibility) {

		bottomLayout.removeAllViews();

		// Visible: the panel fills the parent below a top margin equal to the header height,
		// covering the content under the header while a header field is edited. Hidden: height and
		// margin go back to 0.
		if (visibility == View.VISIBLE) {

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout
					.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.topMargin = (int) getResources().getDimension(
					R.dimen.workspace_header_height);
			bottomLayout.setVisibility(visibility);

		} else {

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout
					.getLayoutParams();
			layoutParams.height = 0;
			layoutParams.topMargin = 0;
			bottomLayout.setVisibility(visibility);
		}
	}

	/**
	 * 100 opens the gallery picker and 101 the camera; any other value does nothing.
	 */
	final void handleImageSource(int requestIndex) {

		if (requestIndex == 100) // Local Gallery
		{
			IAnnotateUtils.pickImage(this, REQUEST_IMAGE_SELECT);

		} else if (requestIndex == 101) // Image Capture Mode
		{

			// The capture target path is kept so onActivityResult can read the photo, and
			// onSaveInstanceState keeps it if the activity is recreated during capture.
			cameraImagePath = IAnnotateUtils.startCameraCapture(this,
					REQUEST_IMAGE_CAPTURE);
		}
	}

	/**
	 * On phones the panel is hidden and then animated down; ResetHeightAnimationListener is
	 * attached to that animation. On tablets popupWindow must already exist, which it does only
	 * after showPopupView has run.
	 */
	final void dismissPopup() {
		if (!tablet) {
			bottomLayout.setVisibility(View.GONE);
			Animation slideDownAnimation = AnimationUtils.loadAnimation(
					this.getApplicationContext(), R.anim.slide_down_bottom);
			bottomLayout.startAnimation(slideDownAnimation);
			slideDownAnimation
					.setAnimationListener(new ResetHeightAnimationListener(this));
		} else {
			popupWindow.dismiss();
		}
	}

	// The popup shows in bottomLayout on phones and in popupWindow on tablets, as in showPopupView.
	final boolean isPopupShowing() {
		if (!tablet)
			return bottomLayout.getVisibility() == View.VISIBLE;
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * The drawer is locked closed in onCreate, so these calls are what opens and closes it.
	 */
	final void openSessionDrawer() {
		drawerLayout.openDrawer(sessionDrawer);
	}

	final void closeSessionDrawer() {
		drawerLayout.closeDrawer(sessionDrawer);
	}

	/**
	 * Ends any workspace name edit first, so only one header editor is open. The hint text is not
	 * copied into the editor, so a workspace without a description starts with an empty field. The
	 * back icon turns into a back arrow while editing.
	 */
	final void startDescriptionEdit() {
		cancelWorkspaceNameEdit();
		backImage.setImageResource(R.drawable.btn_prev_normal);
		String description = descriptionText.getText().toString();
		if (!description.equals(getString(R.string.workspace_desc_hint))) {
			descriptionEdit.setText(description);
			descriptionEdit.setSelection(description.length());
		}
		descriptionText.setVisibility(View.GONE);
		descriptionEdit.setVisibility(View.VISIBLE);
		descriptionEdit.requestFocus();
		descriptionEdit.getWindowToken();
		IAnnotateUtils.showKeyboard(this);
		setBottomLayoutVisibility(View.VISIBLE);
	}

	/**
	 * With no workspace only the add-file area is hidden; the other header views keep their
	 * previous text.
	 */
	final void updateHeader() {
		if (currentSession == null)
			addFileRootLayout.setVisibility(View.GONE);
		else {
			// Adding files is allowed when the workspace has an entity and full access, or when
			// the user can edit it.
			boolean isShared = (currentSession.getEntity() != null && currentSession
					.hasFullAccess());

			if (isShared || currentSession.canEdit())
				addFileRootLayout.setVisibility(View.VISIBLE);
			else
				addFileRootLayout.setVisibility(View.GONE);

			workspaceNameText.setText(currentSession.getName());
			// An editor of a workspace with no description sees the hint; other users see nothing.
			if (!TextUtils.isEmpty(currentSession.getDescription()))
				descriptionText.setText(currentSession.getDescription());
			else if (currentSession.canEdit())
				descriptionText.setText(R.string.workspace_desc_hint);
			else
				descriptionText.setText("");

			String aUserEmail = IAnnotateUtils.getCurrentUser(this)
					.getEmail();
			String wsOwner = currentSession.getOwner();

			// The owner shows as the "me" string when the owner equals the signed-in user's email.
			authorNameText.setText(aUserEmail.equals(wsOwner) ? getString(R.string.me) : wsOwner);

			createdDateText.setText(IAnnotateUtils.relativeDateLabel(
					currentSession.getCreated(), this));
			updateDocumentCount();

			activitiesButton.setText(getString(R.string.action_activity) + "("
					+ currentSession.getCommentCount() + ")");

			backImage.setImageResource(R.drawable.ic_ai_logo_normal);
		}
	}

	/**
	 * Exactly one document uses the singular string; every other count, including 0, uses the
	 * plural one. For a count of 3 the text is documents_count formatted with 3.
	 */
	final void updateDocumentCount() {
		if (currentSession.getAnnotationCount() == 1)
			documentCountText.setText(String.format(
					getString(R.string.document_count),
					currentSession.getAnnotationCount()));
		else
			documentCountText.setText(String.format(
					getString(R.string.documents_count),
					currentSession.getAnnotationCount()));
	}

	/**
	 * Phones only; tablets keep the sizes from the layout. In portrait the three buttons share the
	 * width by weight 1 each, with the same margin on the left of the first and the right of the
	 * last. In landscape each gets the fixed width and height dimensions.
	 */
	private void updateButtonLayout() {

		if (!tablet) {

			int heightInPixels = getResources().getDimensionPixelSize(
					R.dimen.workspace_header_btn_height);
			int widthInPixels = getResources().getDimensionPixelSize(
					R.dimen.workspace_header_btn_width);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels,
						1.0f);
				params.leftMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.workspace_head_btn_left_margin);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels,
						1.0f);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels,
						1.0f);
				params3.rightMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.workspace_head_btn_left_margin);
				documentsButton.setLayoutParams(params);
				activitiesButton.setLayoutParams(params2);
				peopleButton.setLayoutParams(params3);

			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						widthInPixels, heightInPixels);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						widthInPixels, heightInPixels);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						widthInPixels, heightInPixels);
				documentsButton.setLayoutParams(params);
				activitiesButton.setLayoutParams(params2);
				peopleButton.setLayoutParams(params3);
			}
		}
	}

	/**
	 * Discards the typed name without saving it, then restores the logo icon and hides the
	 * covering panel.
	 */
	final void cancelWorkspaceNameEdit() {

		workspaceNameEdit.setText("");
		workspaceNameEdit.setVisibility(View.GONE);
		workspaceNameText.setVisibility(View.VISIBLE);
		IAnnotateUtils.hideKeyboard(this,
				workspaceNameEdit.getWindowToken());
		backImage.setImageResource(R.drawable.ic_ai_logo_normal);
		setBottomLayoutVisibility(View.GONE);
	}

	/**
	 * Unlike startDescriptionEdit, this commits a pending description edit instead of discarding
	 * it. The cursor is placed at the end of the current name.
	 */
	final void startWorkspaceNameEdit() {
		commitDescriptionEdit();
		backImage.setImageResource(R.drawable.btn_prev_normal);
		String workspaceName = workspaceNameText.getText().toString();
		workspaceNameEdit.setText(workspaceName);
		workspaceNameText.setVisibility(View.GONE);
		workspaceNameEdit.setVisibility(View.VISIBLE);
		workspaceNameEdit.requestFocus();
		workspaceNameEdit.setSelection(workspaceName.length());
		workspaceNameEdit.getWindowToken();
		IAnnotateUtils.showKeyboard(this);
		setBottomLayoutVisibility(View.VISIBLE);
	}

	/**
	 * Acts only while the description editor is showing. The text is trimmed. Empty text restores
	 * the hint and stores "" in the workspace. Non-empty text is stored and logged only when it
	 * differs from what the header shows.
	 */
	final void commitDescriptionEdit() {
		if (descriptionEdit.getVisibility() == View.VISIBLE) {
			String description = descriptionEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(description)) {
				if (!description.equals(descriptionText.getText())) {

					descriptionText.setText(description);
					getAppInstance().logEvent("Workspace", "change",
							"Workspace Description Change");
					currentSession.setDescription(description);
				}
			} else {
				descriptionText.setText(R.string.workspace_desc_hint);
				currentSession.setDescription("");
			}

			descriptionEdit.setText("");
			descriptionEdit.setVisibility(View.GONE);
			descriptionText.setVisibility(View.VISIBLE);
			IAnnotateUtils.hideKeyboard(this,
					descriptionEdit.getWindowToken());
			backImage.setImageResource(R.drawable.ic_ai_logo_normal);
			setBottomLayoutVisibility(View.GONE);
		}

	}

	/**
	 * Removes the fragments the adapter already holds for pages 0 to 2, so a new adapter can
	 * create fresh ones. commitAllowingStateLoss lets this run after the state has been saved, as
	 * from onStart or dialog callbacks.
	 */
	final void removeTabFragments() {
		int[] fragments = new int[] { 0, 1, 2 };

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		for (int fragId : fragments) {
			CallbackFragment callbackFragment = (CallbackFragment) tabsAdapter
					.getExistingFragment(fragId);
			if (callbackFragment != null)
				transaction.remove(callbackFragment);
		}

		transaction.commitAllowingStateLoss();
	}

	@Override
	public final void onFragmentChanged(Fragment frag, boolean isNew) {
		if (frag instanceof DocumentBrowserFragment)
			((DocumentBrowserFragment) frag).documentSelectListener = documentSelectListener;
		else if (frag instanceof SessionBrowserFragment) {
			sessionBrowser = (SessionBrowserFragment) frag;
			sessionBrowser.changeListener = new SessionBrowserListener(this);
			sessionBrowser.sessionCreatedListener = new SessionSelectionListener(
					this);
		} else
			super.onFragmentChanged(frag, isNew);
	}

	private WorkspaceNameKeyListener workspaceNameKeyListener = new WorkspaceNameKeyListener(
			this);;

	/**
	 * The same instance is set on the header views, tab buttons, bottom panel and every popup
	 * item.
	 */
	ToolbarClickListener toolbarClickListener = new ToolbarClickListener(this);

	@Override
	public final void onResponse(Response response) {
		if (response.getName().equals(SimpleRequest.TAG))
			billingHelper.handleResponse(response);
		else
			super.onResponse(response);
	}

	/**
	 * Set from billingHelper.handleActivityResult when a REQUEST_DRIVE result arrives while the
	 * documents tab is shown; onError uses it.
	 */
	private Purchase purchase;
	InAppBillingHelper billingHelper;

	@Override
	public final void onError(FailureResponse failResponse) {
		if (failResponse.getName().equals(SimpleRequest.TAG)) {

			new StringBuilder("purchase: ").append(purchase);
			DebugLog.logPurchaseCheck();
			if (purchase != null && !TextUtils.isEmpty(purchase.getToken())) {
				DebugLog.logPurchaseCheck();
				IAnnotateUtils.storeObject(this, "purchase", purchase);
				billingHelper.verifyPurchase(purchase);
			}
		} else
			super.onError(failResponse);
	}

	@Override
	public final void onPositiveClick(String tag, DialogInterface dlg) {
		if (!"dlg_add_document_upgrade".equals(tag))
			"dlg_pro_upgrade_doc_browser".equals(tag);
		// The add-document upgrade dialog opens the plan screen with 2; the pro upgrade dialog
		// opens a support email. Other tags go to the base class.
		if ("dlg_add_document_upgrade".equals(tag)) {
			IAnnotateUtils.openMyPlanActivity(this, 2);
		} else if ("dlg_pro_upgrade_doc_browser".equals(tag)) {
			IAnnotateUtils.sendSupportEmail(this);
		} else
			super.onPositiveClick(tag, dlg);
	}

	@Override
	public final void onNegativeClick(String tag, DialogInterface dlg) {
		// For the delete dialog the negative button performs the delete. If any workspace remains,
		// the old tab fragments are removed and the first one from listSessions(false) is opened.
		// Otherwise the header is cleared and the drawer opened so the user can choose or create
		// one.
		if ("dlg_session_delete".equals(tag)) {
			currentSession.delete();

			getAppInstance().logEvent("Workspace", "delete",
					"Workspace Delete");

			List sessions = getAppInstance().getAppData().containers
					.listSessions(false);
			if (sessions.size() > 0) {
				removeTabFragments();
				currentSession = (DocumentAnnotations) sessions.get(0);
				openSession();
			} else {
				currentSession = null;
				updateHeader();
				openSessionDrawer();
			}
		} else
			super.onNegativeClick(tag, dlg);
	}

	/**
	 * Does nothing when no workspace is set. The order matters: sessionId is updated first,
	 * because the header, the new tabs and the drawer selection all use it.
	 */
	final void openSession() {
		if (currentSession != null) {
			Bundle extras = new Bundle();
			sessionId = currentSession.document.localId;
			extras.putInt("SessionId", sessionId);
			updateHeader();
			setupTabs(extras);
			selectTab(0);
			if (sessionBrowser != null)
				sessionBrowser.selectSession(sessionId);
		}
	}

	@Override
	public final void onDismissed(String tag, DialogInterface dlg) {
		"dlg_session_delete".equals(tag);

		super.onDismissed(tag, dlg);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			// After a logout in the returning activity this one finishes. If hasCallingActivity()
			// is true, the data is handed back as RESULT_OK; otherwise the login screen is
			// started.
			if (data != null && data.getBooleanExtra("Logout", false)) {
				boolean calledFromAuthActivity = hasCallingActivity();
				if (calledFromAuthActivity)
					setResult(RESULT_OK, data);
				finish();
				if (!calledFromAuthActivity) {
					IAnnotateUtils.startLoginActivity(this);
				}
			}
			break;
		// The open drawer takes priority and gets the result. Otherwise the documents tab passes
		// it to the billing helper and keeps the resulting purchase, and the share tab handles it
		// itself.
		case REQUEST_DRIVE: {
			int currItem = viewPager.getCurrentItem();
			CallbackFragment currentFrag = (CallbackFragment) tabsAdapter
					.getExistingFragment(currItem);
			if (drawerLayout.isDrawerOpen(sessionDrawer)) {
				sessionBrowser.onActivityResult(requestCode, resultCode, data);
				break;
			}
			if (currentFrag instanceof DocumentBrowserFragment) {
				purchase = billingHelper.handleActivityResult(resultCode, data);
				break;
			}
			if (currentFrag instanceof ShareCollaboratorFragment) {
				currentFrag.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
		case REQUEST_IMAGE_CAPTURE:
		case REQUEST_IMAGE_CAPTURE_SOURCE:
			// A successful capture with REQUEST_IMAGE_CAPTURE imports the photo at cameraImagePath
			// as a JPG document; with REQUEST_IMAGE_CAPTURE_SOURCE it becomes the background.
			if (resultCode == Activity.RESULT_OK
					&& requestCode != REQUEST_IMAGE_CAPTURE_SOURCE
					&& requestCode == REQUEST_IMAGE_CAPTURE)
				saveImageDocument(cameraImagePath, "JPG", true);
			else if (resultCode == Activity.RESULT_OK)
				setBackgroundImage(cameraImagePath);
			break;
		case REQUEST_IMAGE_SELECT:
		case REQUEST_IMAGE_SELECT_SOURCE:
			if (data != null && Activity.RESULT_OK == resultCode) {
				// get the file details
				Uri selectedImage = data.getData();
				// The picked Uri is queried for its file path and MIME type. A missing column
				// leaves the path null or keeps the default type "JPG", and the cursor is closed
				// in finally even if reading fails.
				String filePathColumn[] = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.MIME_TYPE };
				if (null != selectedImage) {
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);

					if (cursor != null) {
						String filePath = null;
						String fileType = "JPG";
						try {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								if (columnIndex != -1)
									filePath = cursor.getString(columnIndex);
								int columnIndex1 = cursor
										.getColumnIndex(filePathColumn[1]);
								String mimeType = columnIndex1 != -1 ? cursor
										.getString(columnIndex1) : null;

								if (mimeType != null)
									fileType = FileTypes.getTypeForMimeType(mimeType);
							}
						} finally {
							cursor.close();
						}

						// A found path is imported (REQUEST_IMAGE_SELECT) or set as background
						// (REQUEST_IMAGE_SELECT_SOURCE) before reaching the base class. Without a
						// path, a cursor or a Uri, the method returns without calling
						// super.onActivityResult.
						if (null != filePath) {
							// Local Gallery selected file
							if (requestCode != REQUEST_IMAGE_SELECT_SOURCE
									&& requestCode == REQUEST_IMAGE_SELECT)
								saveImageDocument(filePath, fileType, false);
							else
								setBackgroundImage(filePath);
							break;
						}
						return;
					}
				}
				return;
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * tabIndex must be 0, 1 or 2; any other value leaves both arrays null for setTabStyles. The
	 * active tab uses tab_active with white text. Inactive tabs use the left or right normal
	 * drawable by their side of it: for tab 1 the styles are left, active, right. The activity tab
	 * hides its comment count while it is selected.
	 */
	public final void selectTab(int tabIndex) {

		currentTab = tabIndex;

		int[] tabIds = null;
		int[] tabColors = null;

		switch (tabIndex) {
		case 0:

			tabIds = new int[] { R.drawable.tab_active,
					R.drawable.tab_normal_right,
					R.drawable.tab_normal_right };

			tabColors = new int[] { R.color.white, R.color.black,
					R.color.black };

			if (currentSession != null) {
				activitiesButton.setText(getString(R.string.action_activity)
						+ "(" + currentSession.getCommentCount() + ")");
			}
			break;

		case 1:
			tabIds = new int[] { R.drawable.tab_normal_left,
					R.drawable.tab_active,
					R.drawable.tab_normal_right };
			tabColors = new int[] { R.color.black, R.color.white,
					R.color.black };
			activitiesButton.setText(getString(R.string.action_activity));
			break;

		case 2:
			tabIds = new int[] { R.drawable.tab_normal_left,
					R.drawable.tab_normal_left,
					R.drawable.tab_active };
			tabColors = new int[] { R.color.black, R.color.black,
					R.color.white };

			if (currentSession != null) {
				activitiesButton.setText(getString(R.string.action_activity)
						+ "(" + currentSession.getCommentCount() + ")");
			}
			break;

		}

		setTabStyles(tabIds, tabColors);

	}

	@Override
	public void onBackPressed() {

		if (workspaceNameEdit.getVisibility() == View.VISIBLE) {
			workspaceNameText.setVisibility(View.VISIBLE);
			workspaceNameEdit.setVisibility(View.GONE);
			IAnnotateUtils.hideKeyboard(this,
					workspaceNameEdit.getWindowToken());
			backImage.setImageResource(R.drawable.ic_ai_logo_normal);
		} else if (descriptionEdit.getVisibility() == View.VISIBLE) {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionEdit.setVisibility(View.GONE);
			IAnnotateUtils.hideKeyboard(this,
					descriptionEdit.getWindowToken());
			backImage.setImageResource(R.drawable.ic_ai_logo_normal);
		} else if (drawerLayout.isDrawerOpen(sessionDrawer))
			closeSessionDrawer();
		else if (!tablet && bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE)
			bottomLayout.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (popupWindow != null && popupWindow.isShowing()) {
			if (popupWindow.getAnchorView().getId() == R.id.add_image_popup_view) {
				View toAnchor = findViewById(R.id.add_image_imageview);
				ViewTreeObserver treeObserver = toAnchor.getViewTreeObserver();
				treeObserver
						.addOnGlobalLayoutListener(new ViewBoundsListener(this, toAnchor));

			} else if (popupWindow.getAnchorView().getId() == R.id.sort_image_popup_view) {
				popupWindow.dismiss();
				popupWindow = null;

			}
		}

		updateButtonLayout();

		IAnnotateUtils.fitViewToScreenWidth(this,
				sessionDrawer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isFinishing())
			return;
		setContentView(R.layout.act_document_browser);
		BusProvider.getBus().register(this.eventHandler);
		if (savedInstanceState == null) {
			// A fresh launch reads the workspace id from the intent extras, so the launching
			// intent must carry extras.
			sessionId = getIntent().getExtras().getInt("SessionId", -1);
		} else {
			sessionId = savedInstanceState.getInt("SessionId", -1);
			cameraImagePath = savedInstanceState.getString("camera_img_path");
		}

		// The workspace can only be found when app data is loaded; otherwise currentSession stays
		// null until the load finishes and updateHeader hides the add-file area.
		if (getAppInstance().getAppData() != null) {
			if (sessionId != -1)
				currentSession = getAppInstance().findSession(sessionId);
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed, so a swipe cannot open the drawer and only openSessionDrawer does.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerRoot = drawerLayout;
		sessionDrawer = findViewById(R.id.session_drawer);

		View drawerHeader = findViewById(R.id.session_browser_header);
		WorkspaceToolbar toolbar = new WorkspaceToolbar(drawerHeader);

		toolbar.listener = new ToolbarActionListener(this);

		getActionBar().hide();

		workspaceNameText = (TextView) findViewById(R.id.header_workspace_name_textview);
		descriptionText = (TextView) findViewById(R.id.header_desc_textview);
		authorNameText = (TextView) findViewById(R.id.header_author_name_textview);
		createdDateText = (TextView) findViewById(R.id.header_created_date_textview);
		documentCountText = (TextView) findViewById(R.id.header_no_of_docs_textview);
		collapseContainer = (LinearLayout) findViewById(R.id.collapse_container);
		workspaceNameEdit = (EditText) findViewById(R.id.header_workspace_name_edittext);
		descriptionEdit = (EditText) findViewById(R.id.header_desc_edittext);
		documentsButton = (Button) findViewById(R.id.header_documents_btn);
		activitiesButton = (Button) findViewById(R.id.header_activities_btn);
		peopleButton = (Button) findViewById(R.id.header_people_btn);
		backImage = (ImageView) findViewById(R.id.header_back_imageview);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		addFileRootLayout = (RelativeLayout) findViewById(R.id.add_file_root_layout);
		workspaceHeaderLayout = (LinearLayout) findViewById(R.id.workspace_header_parent_layout);

		final int[] toClick = new int[] { R.id.header_back_imageview,
				R.id.workspace_header_layout, R.id.header_settings_imageview };

		for (int btn : toClick)
			findViewById(btn).setOnClickListener(toolbarClickListener);

		workspaceNameText.setOnClickListener(toolbarClickListener);
		descriptionText.setOnClickListener(toolbarClickListener);
		documentsButton.setOnClickListener(toolbarClickListener);
		activitiesButton.setOnClickListener(toolbarClickListener);
		peopleButton.setOnClickListener(toolbarClickListener);

		workspaceNameEdit.setOnKeyListener(workspaceNameKeyListener);
		descriptionEdit.setOnKeyListener(workspaceNameKeyListener);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setOnClickListener(toolbarClickListener);
		addFileRootLayout.setOnTouchListener(new AddButtonsTouchListener(this));
		IAnnotateUtils.fitViewToScreenWidth(this,
				sessionDrawer);

		updateHeader();
		updateButtonLayout();

		// From here the intent extras stand in for a missing saved state, so handleIntent reads
		// the same keys in both cases.
		if (savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();

		if (getAppInstance().getAppData() == null) {
			if (!isFinishing()) {
				// The thread object is kept in a field and is started only if it is not already
				// running, so one load at a time serves this activity.
				if (appInitThread == null)
					appInitThread = new AppInitThread(this, true);

				// If our thread is not running then start it
				if (!appInitThread.isAlive())
				{
					appInitThread.listener = new SessionLoadCallback(this,
							savedInstanceState);
					appInitThread.start();
				} else {
					DebugLog.logInitWaiting();
				}
			}
		} else
			handleIntent(savedInstanceState);

		drawerLayout.setDrawerListener(new DocumentBrowserPanelListener(this));
		billingHelper = new InAppBillingHelper(this);
	}

	@Override
	protected void onDestroy() {

		if (sessionValid)
			BusProvider.getBus().unregister(eventHandler);
		if (billingHelper != null)
			billingHelper.dispose();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				handleImageSource(pendingPermissionTab);

			} else {
				Toast.makeText(
						this,
						getString(R.string.access_denied_for_opening_external_file),
						Toast.LENGTH_LONG).show();
			}
			return;

		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Target file of the current camera capture, set in handleImageSource and kept across
	 * recreation through "camera_img_path".
	 */
	String cameraImagePath;
	final SessionEventHandler eventHandler = new SessionEventHandler(
			this);

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (currentSession != null)
			outState.putInt("SessionId",
					currentSession.document.localId);
		outState.putInt("current_tab", currentTab);
		if (cameraImagePath != null)
			outState.putString("camera_img_path", cameraImagePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared after the rebuild, so later starts keep the existing tabs.
		if (reloadOnStart) {
			removeTabFragments();
			openSession();
			reloadOnStart = false;
		}
	}

}
