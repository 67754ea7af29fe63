/*
 * Runs the sign-in screen: it binds the email and password fields, validates input and posts a
 * sign-in request through the navigation controller. The request carries either the typed
 * credentials or a Google access token obtained after the Google authentication activity returns.
 * Results come back through onResponse and onError, keyed by the subjects listed in
 * getCallbackKeys. A successful sign-in stores the user and then requests the user's remote
 * connections, and that second reply stores them, sets up Dropbox sessions and finishes the
 * activity. A 409 on sign-in offers the other method through an alert whose positive click returns
 * through onPositiveClick.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.LoginActivity;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.dto.DefaultResponse;
import com.rendavan.iannotate.dto.GetRemotesRequest;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.dto.RemoteDetailsResponse;
import com.rendavan.iannotate.dto.RemotesResponse;
import com.rendavan.iannotate.dto.IannHttpPropertiesProvider;
import com.rendavan.iannotate.dto.SignInRequest;
import com.rendavan.iannotate.dto.UserInfoResponse;
import com.rendavan.iannotate.parser.RemoteListHandler;
import com.rendavan.iannotate.parser.UserLoginHandler;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;
import com.dorvidex.android.library.whistle.transport.HTTPUtils;

import java.util.ArrayList;

/**
 * The SignIn Fragment
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = SignInFragment.class.getSimpleName();

	EditText emailEditText, passwordEditText;

	Button googleSignInButton, signInButton;

	TextView forgotPasswordTextView, createAccountTextView;

	/**
	 * True while the current sign-in uses the Google path; onError reads it on a 409 to decide
	 * which alternative to offer.
	 */
	private boolean usingGoogleSignIn;

	View rootView;

	/**
	 * Email sent with the last sign-in request, restored into the field when the user accepts the
	 * switch-to-password alert.
	 */
	private String savedEmail;

	View[] inputViews;

	/**
	 * Shared by both text fields, so any edit rechecks registerCallbacks(false) and toggles
	 * signInButton.
	 */
	TextWatcher textWatcher = new SignInTextWatcher(this);

	/**
	 * Reached from the sign-in button and the keyboard Done action, it validates strictly,
	 * including the email pattern, before sending anything.
	 */
	final void attemptSignIn() {

		// Resets the stored Google Drive access token before a password-based sign-in.
		AppPreferences.getInstance(getActivity()).putString("google_drive_access_token", "");

		IAnnotateUtils.hideKeyboard(getActivity(), passwordEditText.getWindowToken());

		// On the strict check, blank fields or a malformed email such as "a@b" show the
		// field-incorrect alert instead of sending a request.
		if (registerCallbacks(true)) {

			// Cleared so that a 409 reply to this request offers Google sign-in.
			usingGoogleSignIn = false;

			/*
			 * call sign-in API
			 */

			final String accountType = "rendavan";

			// Password sign-in sends no access token, only the email and password.
			final String accessToken = null;

			final String email = emailEditText.getText().toString().trim().toLowerCase();

			final String password = passwordEditText.getText().toString().trim();

			performSignIn(accountType, accessToken, email, password);
		} else {
			AlertDialogFragment.showAlert(getFragmentManager(), null, getString(R.string.alert_title_login_error), getString(R.string.alert_field_incorrect));
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		// Only tablets get the orientation-specific background, and rootView must already be
		// assigned because updateBackground sets it on that view.
		if (getResources().getBoolean(R.bool.isTab)) {
			updateBackground(getResources().getConfiguration().orientation);
		}
		return rootView;
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Request code 103 matches the one passed to startGoogleAuthentication in
		// startGoogleSignIn.
		switch (requestCode) {

			case 103:

				if (resultCode == Activity.RESULT_OK) {

					// The intent is read only on RESULT_OK, where the token response is taken from
					// the "GDRefreshToken" extra.
					final RefreshTokenResponse refreshToken = (RefreshTokenResponse) data.getSerializableExtra("GDRefreshToken");

					new StringBuilder("@@# Acess token:").append(refreshToken.getAccessToken()).append(" Refresh token : ").append(refreshToken.getRefreshToken());

					DebugLog.log();

					// Only the access token is used to fetch the Google user's info; the refresh
					// token is not kept here.
					IAnnotateUtils.fetchGoogleUserInfo(getBaseActivity(), refreshToken.getAccessToken());
				}

				break;

			default:
				// Other request codes fall through to BaseFragment's handling.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {

		// The view lookups and listener wiring below run only while the host activity is not
		// finishing; otherwise every view field stays unset.
		super.onViewCreated(view, savedInstanceState);

		/**
		 * Getting values passed through bundle
		 */
		if (!getActivity().isFinishing()) {

			// Get the bundle
			final android.os.Bundle bundle = this.getArguments();

			// Locate the EditText
			emailEditText = (EditText) view.findViewById(R.id.email_editText);

			emailEditText.setFocusable(true);

			emailEditText.setFocusableInTouchMode(true);

			boolean isEmailValid = false;

			// A non-empty "email" argument prefills the field and moves focus straight to the
			// password field.
			if (bundle != null) {

				final String email = bundle.getString("email", "");

				if (!email.isEmpty()) {

					emailEditText.setText(email);

					isEmailValid = true;
				}
			}

			// The watcher is added after the prefill, so setting the argument email does not
			// itself trigger a button-state check.
			emailEditText.addTextChangedListener(textWatcher);
			// Locate the EditText
			passwordEditText = (EditText) view.findViewById(R.id.password_editText);

			// Done on the password keyboard submits the same way as the sign-in button.
			passwordEditText.setOnEditorActionListener(new SignInEditorActionListener(this));
			passwordEditText.addTextChangedListener(textWatcher);

			if (isEmailValid) {
				passwordEditText.requestFocus();
			}
			forgotPasswordTextView = (TextView) view.findViewById(R.id.forgot_password_textview);
			forgotPasswordTextView.setOnClickListener(this);

			// Locate the SignIn Button
			signInButton = (Button) view.findViewById(R.id.signin_button);

			// The button starts disabled, and SignInTextWatcher enables it once both fields hold
			// non-blank text.
			signInButton.setEnabled(false);

			// Capture button click
			signInButton.setOnClickListener(this);

			createAccountTextView = (TextView) view.findViewById(R.id.create_account_textview);
			createAccountTextView.setOnClickListener(this);

			googleSignInButton = (Button) view.findViewById(R.id.google_signin_btn);
			googleSignInButton.setOnClickListener(this);

			inputViews = new View[] { emailEditText, passwordEditText, googleSignInButton, signInButton, createAccountTextView };
		}

	}

	/**
	 * Processes given response object based on response subject
	 */
	@Override
	public final void onResponse(final Response response) {

		// The response name selects the branch; a name not matched here leaves handled false and
		// goes to BaseFragment.
		final String responseSubject = response.getName();

		boolean handled = false;

		if ("Sign In".equals(responseSubject)) {

			handled = true;

			final UserInfoResponse userInfoResponse = (UserInfoResponse) response;

			if (userInfoResponse.isLoaded()) {

				// Marks the session as signed in and records the login time in epoch milliseconds
				// before persisting the user.
				AppPreferences.getInstance(getActivity()).putBoolean("logged_in", true);

				AppPreferences.getInstance(getActivity()).putLong("user_login_time", System.currentTimeMillis());

				final User user = userInfoResponse.user;

				// The signed-in user is stored under the "user" key with its new flag cleared.
				user.setNew(false);

				IAnnotateUtils.storeObject(getActivity(), "user", user);

				final GetRemotesRequest getRemotesRequest = new GetRemotesRequest();

				// The remotes request takes its email and auth token from
				// IAnnotateUtils.getCurrentUser, read after the user was stored above.
				final User currentUser = IAnnotateUtils.getCurrentUser(getActivity());

				getRemotesRequest.email = currentUser.getEmail();

				getRemotesRequest.token = currentUser.getAuthToken();

				final RemoteListHandler handler = new RemoteListHandler();

				final HTTPTransport httpTransport = new HTTPTransport(Constants.remotesUrl, HTTPTransport.HttpMethod.GET, getRemotesRequest.getHeaders());

				// The remote list reply is handled in the "Get_Remotes" branch, which completes
				// the login.
				getNavigationController().executeRequest(getRemotesRequest, handler, httpTransport, true, getString(R.string.progress_fetch_remote));
			}
		} else if ("Reset Password".equals(responseSubject)) {

			handled = true;

			final DefaultResponse defaultResponse = (DefaultResponse) response;

			// Only a loaded reply shows the check-your-mail toast; failures arrive in onError.
			if (defaultResponse.isLoaded()) {

				IAnnotateUtils.showToastResource(R.string.check_your_mail, getActivity());
			}

		} else if ("Get_Remotes".equals(responseSubject)) {

			handled = true;

			final RemotesResponse remotesResponse = (RemotesResponse) response;

			if (remotesResponse.isLoaded()) {

				final ArrayList<Remote> remoteConnections = remotesResponse.remotes;

				// An empty list stores nothing, but the login still completes below.
				if (!remoteConnections.isEmpty()) {

					IAnnotateUtils.storeObject(getActivity(), "remote_connections", remoteConnections);

					for (int index = 0; index < remoteConnections.size(); index++) {

						final Remote remoteConnection = remoteConnections.get(index);

						// Each Dropbox remote reconfigures the shared DropboxManager in a fixed
						// order: preferences name, then token, then session, so the token is saved
						// under that remote's name. With several Dropbox remotes, the last one
						// processed stays configured.
						if (remoteConnection.getServiceType().equals("dropbox")) {

							DropboxManager.getInstance(getActivity()).setPrefsName(remoteConnection.getRemoteId());

							DropboxManager.getInstance(getActivity()).saveAccessToken(getActivity(), "oauth2:", remoteConnection.getAccessToken());

							DropboxManager.getInstance(getActivity()).initSession(getActivity());
						}
					}
				}

				final FragmentActivity activity = getActivity();

				// onLoginCompleted runs only when the host is a LoginActivity; other hosts skip
				// it.
				if (activity instanceof LoginActivity) {

					((LoginActivity) activity).onLoginCompleted();
				}

				// The host must be a BaseActivity here, or the cast throws ClassCastException.
				IAnnotateUtils.handleIncomingIntent((BaseActivity) getActivity());

				// Broadcasts the finish-info-activity action to any registered receivers, then
				// closes this activity.
				final Intent finishInfoActivityIntent = new Intent("com.rendavan.android.iannotate.action.FINISH_INFO_ACTIVITY");

				getActivity().sendBroadcast(finishInfoActivityIntent);

				getActivity().finish();
				getActivity().finish();
			}
		}

		// For google login process :
		else if ("User Info".equals(responseSubject)) {

			handled = true;

			final RemoteDetailsResponse remoteDetailsResponse = (RemoteDetailsResponse) response;

			if (remoteDetailsResponse.isLoaded()) {

				final String cloudName = remoteDetailsResponse.cloudName;

				// The Google access token is read from preferences, and the remote details' cloud
				// name goes in the email slot with no password.
				final String accessToken = AppPreferences.getInstance(getActivity()).getString("google_access_token");

				// Set before the request so that a 409 reply offers the password alternative.
				usingGoogleSignIn = true;

				performSignIn("google", accessToken, cloudName, null);
			}
		}

		if (!handled) {
			super.onResponse(response);
		}

	}

	@Override
	public final void onPositiveClick(final String alertId, final DialogInterface dialog) {

		boolean handled = false;

		// Accepting the switch-to-password alert restores the last sent email and clears the
		// password for fresh entry.
		if ("alert_sign_in_rendavan".equals(alertId)) {

			handled = true;

			emailEditText.setText(savedEmail);

			// Clear the password entry text box
			passwordEditText.setText("");

			passwordEditText.requestFocus();
		} else if ("alert_sign_in_google".equals(alertId)) {

			// Accepting the switch-to-Google alert starts the Google flow, which still checks
			// network availability first.
			handled = true;

			startGoogleSignIn();
		}

		if (!handled) {
			super.onPositiveClick(alertId, dialog);
		}
	}

	@Override
	public final String[] getDialogActionKeys() {

		// These alert ids must match those passed to showDeleteAlert in onError; they are appended
		// to BaseFragment's keys.
		final String[] dialogActionKeys = new String[] { "alert_sign_in_rendavan", "alert_sign_in_google" };

		return IAnnotateUtils.concatArrays(super.getDialogActionKeys(), dialogActionKeys);
	}

	@Override
	public final void onError(final FailureResponse failureResponse) {

		boolean handled = false;

		final String responseSubject = failureResponse.getName();

		if ("Sign In".equals(responseSubject)) {

			handled = true;

			// A 401 shows the invalid-credentials alert, a 409 (Conflict) offers the other sign-in
			// method, and any other status goes to handleApiError.
			final int statusCode = failureResponse.getResponseCode();

			if (statusCode == 401) {

				AlertDialogFragment.showAlert(getFragmentManager(), null, getString(R.string.alert_title_login_error), getString(R.string.alert_invalid_credentials));

			} else if (statusCode == 409) {

				// A conflicting Google attempt offers password sign-in, and a conflicting password
				// attempt offers Google sign-in.
				if (usingGoogleSignIn) {

					AlertDialogFragment.showDeleteAlert(getFragmentManager(), "alert_sign_in_rendavan", getString(R.string.alert_title_login_error), getString(R.string.alert_sign_in_rendavan));

				} else {

					AlertDialogFragment.showDeleteAlert(getFragmentManager(), "alert_sign_in_google", getString(R.string.alert_title_login_error), getString(R.string.alert_sign_in_google));
				}

			} else {

				IAnnotateUtils.handleApiError(getBaseActivity(), failureResponse);
			}
		} else if ("Reset Password".equals(responseSubject)) {

			handled = true;

			final int statusCode = failureResponse.getResponseCode();

			// A 404 shows the no-matching-account toast; every other failure is passed to
			// handleEvent.
			if (statusCode == 404) {

				IAnnotateUtils.showToastResource(R.string.no_matching_account_found, getActivity());

			} else {
				this.handleEvent(failureResponse);
			}
		}

		if (!handled) {
			super.onError(failureResponse);
		}

	}

	private void performSignIn(final String accountType, final String accessToken, final String email, final String password) {

		// Remembered so the switch-to-password alert can refill the email field.
		savedEmail = email;

		final SignInRequest signInRequest = new SignInRequest();
		signInRequest.type = accountType;
		signInRequest.accessToken = accessToken;
		signInRequest.email = email;
		signInRequest.password = password;
		// Both provider and type carry the account type, for example "google" on the Google path.
		signInRequest.provider = accountType;

		// Header names and values pair by index, so both arrays must keep the same length and
		// order.
		final String[] headerNamesArray = { "X-Account-Application", "User-Agent", "Content-Type" };

		final String headerAppNameValue = IAnnotateUtils.getPlatformName();

		final String[] headerValuesArray = { headerAppNameValue, "Folia-v1.0", "application/json" };

		final IannHttpPropertiesProvider headers = new IannHttpPropertiesProvider(headerNamesArray, headerValuesArray);

		final HTTPTransport httpTransport = new HTTPTransport(Constants.loginUrl, HTTPTransport.HttpMethod.POST, headers);

		final UserLoginHandler userLoginHandler = new UserLoginHandler();

		// Posts to the login URL with a progress message; onResponse and onError handle the "Sign
		// In" subject.
		getNavigationController().executeRequest(signInRequest, userLoginHandler, httpTransport, true, getString(R.string.progress_sign_in));
	}

	private void startGoogleSignIn()

	{

		// Without a network, the Google activity is not started and a toast is shown instead.
		if (HTTPUtils.isNetworkAvailable(getActivity())) {

			final Bundle loginInfo = new Bundle();

			// The login bundle carries "AddCloud" as false, and the request code 103 routes the
			// result to onActivityResult.
			loginInfo.putBoolean("AddCloud", false);

			IAnnotateUtils.startGoogleAuthentication(getBaseActivity(), this, loginInfo, 103);
		}

		else {

			IAnnotateUtils.showToastResource(R.string.toast_no_network_connection, getActivity());
		}
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {

			case R.id.signin_button:
				attemptSignIn();
				break;

			case R.id.forgot_password_textview:
				// Forgot password opens the reset page through an ACTION_VIEW intent rather than
				// an API request.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.example/forgotPassword")));
				break;

			case R.id.create_account_textview:

				// The sign-in button is disabled before this fragment is replaced by
				// CreateAccountFragment.
				signInButton.setEnabled(false);

				final FragmentManager fm = getActivity().getSupportFragmentManager();

				final CreateAccountFragment signinFragment = new CreateAccountFragment();

				// commitAllowingStateLoss lets the replace go through even after the activity has
				// saved its state, at the risk of the change being lost on restore.
				fm.beginTransaction().replace(R.id.container, signinFragment).commitAllowingStateLoss();
				break;

			case R.id.google_signin_btn:

				startGoogleSignIn();

				break;

		}
	}

	/**
	 * Returns true only when both fields are non-blank after trimming; with isOnButtonClicked the
	 * email must also match Patterns.EMAIL_ADDRESS. For example, "a@b" with a password enables the
	 * button while typing but fails on click.
	 */
	final boolean registerCallbacks(final boolean isOnButtonClicked) {

		boolean shouldEnable = false;

		final String email = emailEditText.getText().toString().trim();

		final boolean isEmailEmpty = TextUtils.isEmpty(email);

		if (!isEmailEmpty) {

			boolean isEmailValid = false;

			// While typing, any non-empty email counts as valid; the pattern check waits for the
			// button press.
			isEmailValid = true;

			if (isOnButtonClicked) {

				isEmailValid = android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
			}

			final boolean shouldEnablePassWordButton = !TextUtils.isEmpty(passwordEditText.getText().toString().trim());

			shouldEnable = shouldEnablePassWordButton && isEmailValid;
		}

		return shouldEnable;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Unlike onCreateView, this runs on every device, not only on tablets.
		updateBackground(newConfig.orientation);
	}

	/**
	 * Portrait uses one tablet background, and every other orientation, including undefined, uses
	 * the landscape one.
	 */
	private void updateBackground(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			rootView.setBackgroundResource(R.drawable.tablet_singnin_bg);
		} else {
			rootView.setBackgroundResource(R.drawable.tablet_singnin_bg_ls);
		}
	}

	@Override
	public final String[] getCallbackKeys() {

		// These subject strings must match those tested in onResponse and onError; they are
		// appended to BaseFragment's keys.
		final String[] callbackKeys = new String[] { "Sign In", "Reset Password",
		/*
		 * For remote connection
		 */"Get_Remotes",
		/*
		 * For google login
		 */"User Info" };

		return IAnnotateUtils.concatArrays(super.getCallbackKeys(), callbackKeys);
	}
}
