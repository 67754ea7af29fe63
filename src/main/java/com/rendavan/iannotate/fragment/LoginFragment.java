/*
 * Drives the login screen: email/password sign-in, Google sign-in through the base class, account
 * creation and a link to the password reset page. A successful "Sign In" response stores the login
 * flag, login time and user, then fetches "Get_Remotes". That response stores remote connections,
 * configures the Dropbox wrapper for any dropbox entry, opens the next screen and finishes the
 * host. Google credentials from the base class go through the same signIn call with provider
 * "google" and no password. Request names returned by getRequestNames must match those checked in
 * onRequestCompleted and onRequestFailed. While the Google picker flow runs, the input views are
 * disabled, and they are re-enabled on success or error.
 */
package com.rendavan.iannotate.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.analytics.AnalyticsUtil;
import com.rendavan.iannotate.cloud.IADropboxWrapper;
import com.rendavan.iannotate.codec.GetRemoteCodec;
import com.rendavan.iannotate.codec.ResetPasswordCodec;
import com.rendavan.iannotate.codec.SignInCodec;
import com.rendavan.iannotate.dto.GetRemoteRequest;
import com.rendavan.iannotate.dto.GetRemoteResponse;
import com.rendavan.iannotate.dto.IannHttpPropertiesProvider;
import com.rendavan.iannotate.dto.ResetPasswordRequest;
import com.rendavan.iannotate.dto.ResetPasswordResponse;
import com.rendavan.iannotate.dto.SignInRequest;
import com.rendavan.iannotate.dto.SignInResponse;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.Utils;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;
import com.dorvidex.android.library.whistle.transport.HTTPUtils;

import java.util.ArrayList;

public class LoginFragment extends LoginBaseFragment implements View.OnClickListener {
    private static final String TAG = LoginFragment.class.getSimpleName();
    EditText passwordEditText;
    EditText emailEditText;
    TextView forgotPasswordTextView;
    Button signInBtn;
    TextView createAccTextView;
    Button googleBtn;
    LinearLayout innerLayout;
    ScrollView scrollView;
    RelativeLayout rootLayout;
    /**
     * Kept so that setBackgroundImage can change the background later from onConfigurationChanged.
     */
    View rootView;
    /**
     * The views that disableInputFields and enableInputFields toggle together; it is null until
     * onViewCreated runs.
     */
    View[] inputFields;
    private boolean loginWithGoogleAccount = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // The background image is applied at creation only on tablets.
        if (getResources().getBoolean(R.bool.isTab)) {
            setBackgroundImage(getResources().getConfiguration().orientation);
        }
        return rootView;
    }

    @Override
    public String[] getRequestNames() {
        String[] requestNames = super.getRequestNames();
        // Each name must equal the response name tested in onRequestCompleted and onRequestFailed,
        // or those responses reach the superclass instead.
        String[] thisRequestNames = new String[] { "Sign In", "Reset Password", "Get_Remotes" };

        return Utils.joinArrays(requestNames, thisRequestNames);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailEditText = (EditText) view.findViewById(R.id.email_editText);
        emailEditText.setFocusable(true);
        emailEditText.setFocusableInTouchMode(true);

        passwordEditText = (EditText) view.findViewById(R.id.password_editText);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action takes the same path as the sign-in button; other
                // actions are left unhandled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doSignIn();
                    handled = true;
                }
                return handled;
            }
        });

        forgotPasswordTextView = (TextView) view.findViewById(R.id.forgot_password_textview);
        forgotPasswordTextView.setOnClickListener(this);

        signInBtn = (Button) view.findViewById(R.id.signin_button);
        signInBtn.setOnClickListener(this);

        createAccTextView = (TextView) view.findViewById(R.id.create_account_textview);
        createAccTextView.setOnClickListener(this);

        googleBtn = (Button) view.findViewById(R.id.google_signin_btn);
        googleBtn.setOnClickListener(this);

        inputFields = new View[] { emailEditText, passwordEditText, googleBtn, signInBtn, createAccTextView };
    }

    /**
     * Blanks the stored google_drive_access_token before any password sign-in, then hides the
     * keyboard. The request is sent only if validateInputs passes.
     */
    private void doSignIn() {

        AppPreferences.getInstance(getActivity()).putString(
				"google_drive_access_token", "");

        Utils.hideSoftKeyboard(getActivity(), passwordEditText.getWindowToken());
        if (validateInputs()) {
            loginWithGoogleAccount = false;
            // The email is trimmed and lower-cased; the password is only trimmed. "rendavan"
            // also becomes the request extra used to pick the analytics label.
            signIn("rendavan", null, emailEditText.getText().toString().trim().toLowerCase(), (passwordEditText.getText()
                    .toString().trim()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_account_textview:
                // The sign-in button is disabled before CreateAccountFragment replaces this
                // fragment in R.id.container.
                signInBtn.setEnabled(false);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                CreateAccountFragment fragment = new CreateAccountFragment();
                fm.beginTransaction().replace(R.id.container, fragment).commit();
                break;
            case R.id.google_signin_btn:
                // Without a network, only a toast is shown. Inputs are disabled only when
                // Utils.isKindleFire() is false, which is the account-picker path;
                // onAccountCredentialsObtained or onAccountAuthError re-enables them.
                if (HTTPUtils.isNetworkAvailable(getActivity())) {
                    if (!Utils.isKindleFire()) {
                        disableInputFields();
                    }

                    obtainGoogleAccountCredentials();
                } else {
                    Utils.displayLongToast(R.string.toast_no_network_connection, getActivity());
                }
                break;
            case R.id.signin_button:
                doSignIn();
                break;
            case R.id.forgot_password_textview:
                // Opens the password reset page in an external browser rather than calling
                // resetPassword.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/main.html#/users/password/new"));
                startActivity(browserIntent);
                break;
        }

    }

    /**
     * Builds the shared sign-in request for both password and Google logins and POSTs it to
     * Constants.loginUrl. It sends the app id and a fixed User-Agent header. The provider is also
     * set as the request extra, which onRequestCompleted reads back to choose the analytics label.
     */
    private void signIn(String authProvider, String accessToken, String email, String password) {
        SignInRequest signInRequest = new SignInRequest();
        signInRequest.authProvider = authProvider;
        signInRequest.accessToken = accessToken;
        signInRequest.email = email;
        signInRequest.password = password;
        signInRequest.setExtra(authProvider);

        String[] headerParameters = new String[] { "X-Account-Application",
                "User-Agent" };
        String[] headerValues = new String[] { Utils.getAppId(),
                "Folia-v1.0" };
        HTTPTransport transport = new HTTPTransport(Constants.loginUrl,
                HTTPTransport.HttpMethod.POST, new IannHttpPropertiesProvider(
						headerParameters, headerValues));
        SignInCodec signInCodec = new SignInCodec();
        getTaskFragment().executeRequest(signInRequest, signInCodec,
				transport, true, false,
                getString(R.string.progress_sign_in));
    }

    private boolean validateInputs() {

        String mEmail = emailEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mEmail)) {
            Utils.displayLongToast(R.string.email_empty, getActivity());
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            Utils.displayLongToast(R.string.invalid_email, getActivity());
            return false;
        }

        String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Utils.displayLongToast(R.string.password_empty, getActivity());
            return false;
        }
        return true;
    }

    private void disableInputFields() {
        for (int i = 0; i < inputFields.length; i++) {
            inputFields[i].setEnabled(false);
        }
    }

    private void enableInputFields() {
        for (int i = 0; i < inputFields.length; i++) {
            inputFields[i].setEnabled(true);
        }
    }

    @Override
    public void onRequestCompleted(Response response) {

        if ("Sign In".equals(response.getName())) {
            SignInResponse signInResponse = (SignInResponse) response;
            // Responses that are not loaded are ignored here.
            if (signInResponse.isLoaded()) {
                String extra = (String) response.getExtra();
                String signInLabel;
                // Any extra other than "rendavan" or "google", including null, is labelled Live.
                if ("rendavan".equals(extra)) {
                    signInLabel = "Sign in with Rendavan";
                } else if ("google".equals(extra)) {
                    signInLabel = "Sign in with Google";
                } else {
                    signInLabel = "Sign in with Live";
                }
                // The login flag and time are written before the user object is stored.
                AppPreferences.getInstance(getActivity()).putBoolean(
						"logged_in", true);
				AppPreferences.getInstance(getActivity()).putLong(
						"user_login_time",
                        System.currentTimeMillis());
                User user = signInResponse.getUserAccess();
                // The user is stored under "user" before fetchUserConnections runs, because that
                // method reads it back through Utils.getUser.
                user.setNew(false);
                Utils.storeObject(getActivity(), "user", user); //TODO: replace string with const
                if (Utils.isKindleFire()) {
                    // The analytics event is sent only when Utils.isKindleFire() is true.
                    AnalyticsUtil.logFlurryAnalyticsEvents("Other", signInLabel, "sign-in");
                }
                fetchUserConnections();
            }
        } else if ("Reset Password".equals(response.getName())) {
            ResetPasswordResponse resetPasswordResponse = (ResetPasswordResponse) response;
            if (resetPasswordResponse.isLoaded()) {
                Utils.displayLongToast(R.string.check_your_mail, getActivity());
            }
        } else if ("Get_Remotes".equals(response.getName())) {
            GetRemoteResponse getRemoteResponse = (GetRemoteResponse) response;
            if (getRemoteResponse.isLoaded()) {
                ArrayList<Remote> connectList = getRemoteResponse.getRemoteList();
                // The list is stored only when non-empty. Each "dropbox" entry sets the wrapper's
                // remote id and token and then initialises it, so with several dropbox entries the
                // last one processed wins.
                if (!connectList.isEmpty()) {
                    Utils.storeObject(getActivity(), "remote_connections", connectList);
                    for (int i = 0; i < connectList.size(); i++) {
                        Remote item = connectList.get(i);
                        if (item.getServiceType().equals("dropbox")) {
                            IADropboxWrapper.getInstance(getActivity()).setRemoteId(item.getRemoteId());
                            IADropboxWrapper.getInstance(getActivity()).storeToken(getActivity(), "oauth2:", item.getAccessToken());
                            IADropboxWrapper.getInstance(getActivity()).init(getActivity());
                        }
                    }
                }
                // Runs whenever the remotes response loaded, even if the list was empty: shows the
                // wait dialog, opens the next screen, then finishes the host.
                showWaitingDialog();
                startNextActivity();
                getActivity().finish();
            }
        } else {
            super.onRequestCompleted(response);
        }
    }

    @Override
    public void onRequestFailed(FailureResponse failureResponse) {

        if ("Sign In".equals(failureResponse.getName())) {
            // 401 means bad credentials; other codes go to showRequestErrorMessage, where 400 and
            // 403 ask the user to contact support.
            if (failureResponse.getResponseCode() == 401) {
                Utils.displayLongToast(R.string.toast_invalid_credentials, getActivity());
            } else {
                showRequestErrorMessage(failureResponse);
            }
        } else if ("Reset Password".equals(failureResponse.getName())) {
            // 404 means no account matches the email.
            if (failureResponse.getResponseCode() == 404) {
                Utils.displayLongToast(R.string.no_matching_account_found, getActivity());
            } else {
                super.displayRequestFailureToast(failureResponse);
            }
        } else {
            super.onRequestFailed(failureResponse);
        }
    }

    @Override
    protected void onAccountCredentialsObtained(Object object, AccountType accountType) {
        // Re-enables the inputs that the Google button disabled. The provider stays null for
        // non-GOOGLE types, which onRequestCompleted then labels as Live. The password is passed
        // as null because the access token authenticates.
        loginWithGoogleAccount = true;
        enableInputFields();
        String authProvider = null;
        if (AccountType.GOOGLE == accountType) {
            authProvider = "google";
        }
        Intent intent = (Intent) object;
        String email = intent.getStringExtra(EXTRA_EMAIL);
        String accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        signIn(authProvider, accessToken, email, null);
    }

    @Override
    protected void onAccountAuthError(AccountType accountType, Object object) {
        super.onAccountAuthError(accountType, object);
        // The base class shows its toast first, and then the inputs disabled for the picker are
        // restored.
        enableInputFields();
    }

    private boolean validateEmail(String email) {
        // Applies the same email pattern that validateInputs uses.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void resetPassword(String mEmail) {
        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
        resetPasswordRequest.email = mEmail;

        // POSTs to Constants.passwordResetUrl with no header provider; success shows
        // check_your_mail, and 404 shows no_matching_account_found.
        HTTPTransport transport = new HTTPTransport(
				Constants.passwordResetUrl, HTTPTransport.HttpMethod.POST, null);
        ResetPasswordCodec resetPasswordCodec = new ResetPasswordCodec();
        getTaskFragment().executeRequest(resetPasswordRequest,
				resetPasswordCodec, transport, true, false,
                getString(R.string.progress_resetting_pasword));
    }

    private void fetchUserConnections() {

        GetRemoteRequest getRemoteRequest = new GetRemoteRequest();
        // Needs the user stored by the sign-in success branch; its email and auth token populate
        // the request headers.
        User user = Utils.getUser(getActivity());
        getRemoteRequest.setEmail(user.getEmail());
        getRemoteRequest.setAuthToken(user.getAuthToken());

        GetRemoteCodec codec = new GetRemoteCodec();
        HTTPTransport transport = new HTTPTransport(Constants.remotesUrl,
				HTTPTransport.HttpMethod.GET, getRemoteRequest.getHeaders());
        getTaskFragment().executeRequest(getRemoteRequest, codec, transport,
				true, false, getString(R.string.progress_fetch_remote));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike onCreateView, this applies the background on every orientation change without
        // checking R.bool.isTab.
        setBackgroundImage(newConfig.orientation);
    }

    private void setBackgroundImage(int orientationMode) {
        // Portrait gets one image; every other orientation gets the landscape one.
        if (orientationMode == Configuration.ORIENTATION_PORTRAIT) {
            rootView.setBackgroundResource(R.drawable.tablet_singnin_bg);
        } else {
            rootView.setBackgroundResource(R.drawable.tablet_singnin_bg_ls);
        }
    }
}
