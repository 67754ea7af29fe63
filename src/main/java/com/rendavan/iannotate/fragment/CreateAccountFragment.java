/*
 * Handles sign-up two ways. For the form, SignUpTextWatcher enables the create button once name,
 * email and password hold text, and submitSignUp validates strictly before calling
 * IAnnotateUtils.createAccount with the 'rendavan' provider. For Google, onClick starts
 * authentication with request code 101, onActivityResult fetches user info with the returned
 * access token and keeps the refresh token, and the 'User Info' response creates a 'google'
 * account. Either path ends in a 'Sign Up' response, which logs the user in and finishes the
 * activity, while sign-up errors go to IAnnotateUtils.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.LoginActivity;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.dto.RemoteDetailsResponse;
import com.rendavan.iannotate.dto.UserResponse;
import com.rendavan.iannotate.service.RegisterGoogleDriveRemoteService;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPUtils;

/**
 * Fragment for creating an account
 */
public class CreateAccountFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = CreateAccountFragment.class.getSimpleName();
    EditText nameEditText;
    EditText emailEditText;
    EditText passwordEditText;
    Button createButton;
    Button googleSignupButton;
    TextView createAccountLink;
    View rootView;
    View[] formViews;
    /**
     * One watcher instance is shared by the name, email and password fields; every edit rechecks
     * all three through registerCallbacks(false).
     */
    TextWatcher textWatcher = new SignUpTextWatcher(this);

    /**
     * Set only by a successful Google result in onActivityResult and read when a 'Sign Up'
     * response has the google provider, to hand to the Drive registration service.
     */
    private String refreshToken;

    /**
     * Submits the form after strict validation; if validation fails, an error alert is shown
     * instead and nothing is sent.
     */
    final void submitSignUp() {
        AppPreferences prefs = AppPreferences.getInstance(getActivity());

        prefs.putString("google_drive_access_token", "");

        IAnnotateUtils.hideKeyboard(getActivity(), passwordEditText.getWindowToken());

        if (registerCallbacks(true)) {
            IAnnotateUtils.createAccount(getBaseActivity(), "rendavan", null,
                    nameEditText.getText().toString().trim(), emailEditText.getText().toString().trim().toLowerCase(),
                    passwordEditText.getText().toString().trim());
        } else {
            AlertDialogFragment.showAlert(getFragmentManager(), null,
                    getString(R.string.alert_title_signup_error), getString(R.string.alert_field_incorrect));
        }
    }

    boolean registerCallbacks(boolean validate) {
        boolean registerListener = false;

        if (!TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            String email = emailEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(email)
                    && (!validate || Patterns.EMAIL_ADDRESS.matcher(email)
                    .matches())) {
                String password = passwordEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(password) && (!validate || password.length() >= 8)) {
                    registerListener = true;
                }
            }
        }

        return registerListener;
    }

    /**
     * Picks the background by the orientation value: 1 selects tablet_singnin_bg, every other
     * value tablet_singnin_bg_ls.
     */
    private void updateBackground(int orientation) {
        if (orientation == 1) {
            rootView.setBackgroundResource(R.drawable.tablet_singnin_bg);
        } else {
            rootView.setBackgroundResource(R.drawable.tablet_singnin_bg_ls);
        }
    }

    public CreateAccountFragment() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_account, null);

        // A finishing activity gets the layout without the background update; onViewCreated makes
        // the same check and then leaves every field unset.
        if (getActivity().isFinishing()) {
            return rootView;
        } else {
            // Only layouts where the isTab resource is true get the orientation-based background
            // here.
            if (getResources().getBoolean(R.bool.isTab)) {
                int orientation = getResources().getConfiguration().orientation;
                updateBackground(orientation);
            }
            return rootView;
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request code 101 is the one onClick passes to startGoogleAuthentication; any other code
        // goes to the superclass. A result other than RESULT_OK is ignored.
        switch (requestCode) {
            case 101:

                if (resultCode == Activity.RESULT_OK) {
                    RefreshTokenResponse refreshTokenResponse = (RefreshTokenResponse) data
                            .getSerializableExtra("GDRefreshToken");

                    new StringBuilder("Acess token:").append(refreshTokenResponse.getAccessToken())
                            .append(" Refresh token : ").append(refreshTokenResponse.getRefreshToken());
                    AppLog.debug();

                    // Fetching user info leads to the 'User Info' response handled in onResponse,
                    // which creates the Google account.
                    IAnnotateUtils.fetchGoogleUserInfo((BaseActivity) getActivity(), refreshTokenResponse.getAccessToken());

                    refreshToken = refreshTokenResponse.getRefreshToken();
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity().isFinishing()) {
            return;
        }
        googleSignupButton = (Button) view.findViewById(R.id.google_signup_btn);

        nameEditText = (EditText) view.findViewById(R.id.name_editText);
        nameEditText.addTextChangedListener(textWatcher);

        emailEditText = (EditText) view.findViewById(R.id.email_editText);
        emailEditText.addTextChangedListener(textWatcher);
        emailEditText.setFocusable(true);
        emailEditText.setFocusableInTouchMode(true);

        passwordEditText = (EditText) view.findViewById(R.id.password_editText);
        passwordEditText.addTextChangedListener(textWatcher);
        passwordEditText.setOnEditorActionListener(new ImeDoneListener(this));

        createButton = (Button) view.findViewById(R.id.create_button);

        createButton.setOnClickListener(this);

        // Starts disabled; SignUpTextWatcher enables it once all three fields hold text.
        createButton.setEnabled(false);

        createAccountLink = (TextView) view.findViewById(R.id.create_account_textview);
        createAccountLink.setOnClickListener(this);

        googleSignupButton.setOnClickListener(this);

        formViews = new View[]{nameEditText, emailEditText,
                passwordEditText, createButton, createAccountLink};

    }

    @Override
    public final void onResponse(Response response) {
        // Dispatches on the response name: 'User Info' and 'Sign Up' are the names added in
        // getCallbackKeys, everything else goes to the superclass.
        if ("User Info".equals(response.getName())) {

            RemoteDetailsResponse detailsResponse = (RemoteDetailsResponse) response;
            if (detailsResponse.isLoaded()) {

                AppPreferences prefs = AppPreferences.getInstance(getActivity());

                String oauthToken = prefs.getString("google_access_token");
                // The OAuth token is read from preferences under 'google_access_token', and
                // cloudName goes in the slot where submitSignUp passes the email, with name and
                // password null.
                IAnnotateUtils.createAccount((BaseActivity) getActivity(), "google", oauthToken, null, detailsResponse.cloudName, null);
            }
        } else if ("Sign Up".equals(response.getName())) {
            AppLog.debug();
            UserResponse userResponse = (UserResponse) response;
            // On success the steps run in this order: store the login, start Drive registration
            // for google accounts, notify a LoginActivity host, handle the incoming intent,
            // broadcast the finish action and finish this activity. An unloaded response is
            // ignored.
            if (userResponse.isLoaded()) {
                IAnnotateUtils.onLoginSuccess((BaseActivity) getActivity(), userResponse);

                if ("google".equals(userResponse.provider)) {
                    Intent intent = new Intent(getActivity(),
                            RegisterGoogleDriveRemoteService.class);
                    intent.putExtra("GDRefreshToken", refreshToken);

                    getActivity().startService(intent);
                }

                FragmentActivity activity = getActivity();
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).onAccountCreated();
                }

                IAnnotateUtils.handleIncomingIntent((BaseActivity) getActivity());

                Intent intent = new Intent("com.rendavan.android.iannotate.action.FINISH_INFO_ACTIVITY");

                getActivity().sendBroadcast(intent);

                getActivity().finish();

            }
        } else {
            super.onResponse(response);
        }
    }

    @Override
    public final void onError(FailureResponse response) {
        // Sign-up errors are handled by IAnnotateUtils, and all other tags go to the parent.
        if("Sign Up".equals(response.getName())) {

            IAnnotateUtils.handleCreateAccountError(getBaseActivity(), response);
        } else {
            super.onError(response);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.create_button:
                submitSignUp();
                break;

            // Replaces the container with a new SignInFragment without adding to the back stack;
            // commitAllowingStateLoss avoids an exception if the activity's state was already
            // saved.
            case R.id.create_account_textview: {
                android.support.v4.app.FragmentManager tabletManager = getActivity().getSupportFragmentManager();
                SignInFragment signInFragment = new SignInFragment();

                tabletManager.beginTransaction()
                        .replace(R.id.container, signInFragment).commitAllowingStateLoss();
            }
            break;

            case R.id.google_signup_btn: {
                // Without a network a toast is shown and no authentication starts.
                if (!HTTPUtils.isNetworkAvailable(getActivity())) {
                    IAnnotateUtils.showToastResource(R.string.toast_no_network_connection,
                            getActivity());
                } else {

                    // The 'AddCloud' flag is passed in the bundle along with this fragment and
                    // request code 101, the same code onActivityResult matches.
                    Bundle b = new Bundle();
                    b.putBoolean("AddCloud", true);

                    IAnnotateUtils.startGoogleAuthentication(getActivity(),
                            this, b, 101);
                }
            }
            break;

            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        // Unlike onCreateView, this applies the background without checking isTab.
        updateBackground(orientation);
    }


    @Override
    public final void onResume() {
        super.onResume();

    }

    /**
     * Adds 'Sign Up' and 'User Info' to the parent's keys; these are the names onResponse and
     * onError check.
     */
    @Override
    public final String[] getCallbackKeys() {
        return IAnnotateUtils.concatArrays(super.getCallbackKeys(), new String[]{"Sign Up", "User Info"});
    }
}
