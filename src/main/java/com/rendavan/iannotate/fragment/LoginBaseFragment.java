/*
 * Gets a Google account's email and OAuth access token and hands them to subclasses through
 * onAccountCredentialsObtained, or reports failure through onAccountAuthError. When
 * Utils.isKindleFire() is false, an account picker supplies the email and a background task calls
 * GoogleAuthUtil.getToken, launching a consent activity if Google asks for one. Otherwise
 * GoogleAuthenticationActivity runs, and the token it leaves in preferences is checked against the
 * tokeninfo endpoint to learn the email. The email, accessToken and googleAuthInProgress fields
 * are shared between the background task, onActivityResult and onTaskComplete. It also routes a
 * signed-in user to the next screen.
 */
package com.rendavan.iannotate.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.FileBrowserActivity;
import com.rendavan.iannotate.GoogleAuthenticationActivity;
import com.rendavan.iannotate.LoginActivity;
import com.rendavan.iannotate.PdfActivity;
import com.rendavan.iannotate.codec.TokenInfoCodec;
import com.rendavan.iannotate.dto.IannHttpPropertiesProvider;
import com.rendavan.iannotate.dto.RemoteDetailsResponse;
import com.rendavan.iannotate.dto.UserInfoRequest;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Utils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Handles the Google credential retrieval process.
 */
public abstract class LoginBaseFragment extends BaseFragment {

    /** constants, flags and selection codes */
    protected static enum AccountType {
        /**
         * Only GOOGLE is produced or acted upon in this class.
         */
        RENDAVAN, GOOGLE, LIVE
    };

    /**
     * Intent extra keys written by buildAccountCredentials and read back by subclasses in
     * onAccountCredentialsObtained.
     */
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ACCESS_TOKEN = "access_token";
    /**
     * Request codes that onActivityResult dispatches on.
     */
    public static final int REQ_CODE_GOOGLE_ACCOUNT = 101;
    public static final int REQ_CODE_USER_RECOVERABLE = 102;
    public static final int REQ_CODE_FACEBOOK_ACCOUNT = 103;

    private static final String TAG = LoginBaseFragment.class.getSimpleName();
    /**
     * Used to schedule the token runnable, to list it in getTaskIds and to recognise its
     * completion in onTaskComplete.
     */
    private static final String TASK_GOOGLE_ACCESS_TOKEN_FETCHING = "google_access_token";
    ProgressDialog progressDialog;
    private String email;
    private String accessToken;
    /**
     * Stays true after a UserRecoverableAuthException so that onTaskComplete does not report an
     * error while the consent screen is pending. It is cleared on token success, on IO or auth
     * errors, and when the consent activity returns.
     */
    private boolean googleAuthInProgress;
    /**
     * Result code for the GoogleAuthenticationActivity path, which is used when the account picker
     * is not.
     */
    private static final int REQ_GOOGLE_AUTHENTICATION = 103;

    /**
     * Obtains credentials for an account selected by the user from an Google
     * account accessible by the device. Based on device type, an appropriate
     * mechanism for authorization is used.
     */
    public void obtainGoogleAccountCredentials() {

        if (!Utils.isKindleFire()) {

            googleAuthInProgress = true;
            // Limits the picker to Google accounts; passing false for alwaysPromptForAccount lets
            // the picker return a single matching account without showing a choice.
            String[] accountType = new String[] { "com.google" };
            boolean alwaysPromptForAccount = false;
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountType,
                    alwaysPromptForAccount, null, null, null, null);
            try {
                startActivityForResult(intent, REQ_CODE_GOOGLE_ACCOUNT);
            } catch(Exception e) {
                AppLog.w(TAG, e);
                Utils.displayLongToast(e.getMessage(), getActivity());
            }

        } else {
            Intent intent = new Intent(getActivity(), GoogleAuthenticationActivity.class);
            intent.putExtra("RemoveCookie",true);
            startActivityForResult(intent, REQ_GOOGLE_AUTHENTICATION);

        }
    }

    @Override
    public String[] getTaskIds() {
        // The only task id this class reacts to in onTaskComplete.
        return new String[] { TASK_GOOGLE_ACCESS_TOKEN_FETCHING };
    }

    @Override
    public String[] getRequestNames() {
        String[] requestNames = super.getRequestNames();
        // onRequestCompleted matches the tokeninfo response by this same name, so the two strings
        // must stay equal.
        String[] thisRequestNames = new String[] { "User Info" };

        return Utils.joinArrays(requestNames, thisRequestNames);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQ_CODE_GOOGLE_ACCOUNT:
                if (resultCode == Activity.RESULT_OK) {
                    // get the email
                    email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    AppLog.d(TAG, "email = " + email);

                    if (!TextUtils.isEmpty(email)) {
                        // retrieve access token
                        getTaskFragment().executeRunnable(new Runnable() {

                            @Override
                            public void run() {
                                // Cleared first so that a token from an earlier attempt cannot be
                                // taken as success if this fetch fails.
                                accessToken = null;
                                try {
                                    accessToken = GoogleAuthUtil.getToken(getActivity(), email,
                                            "oauth2:email profile");
                                    googleAuthInProgress = false;
                                    AppLog.d(TAG, "google access token obtained");
                                } catch (UserRecoverableAuthException ue) {
                                    AppLog.w(TAG, ue);
                                    // Consent is needed, so the flag is left set and the result
                                    // arrives later under REQ_CODE_USER_RECOVERABLE instead of
                                    // through onTaskComplete.
                                    startActivityForResult(ue.getIntent(), REQ_CODE_USER_RECOVERABLE);
                                } catch (IOException ie) {
                                    // IO and auth failures leave accessToken null with the flag
                                    // cleared, so onTaskComplete reports an error.
                                    googleAuthInProgress = false;
                                    AppLog.w(TAG, ie);
                                } catch (GoogleAuthException ge) {
                                    googleAuthInProgress = false;
                                    AppLog.w(TAG, ge);
                                }
                            }
                        }, TASK_GOOGLE_ACCESS_TOKEN_FETCHING, null, true, getString(R.string.progress_wait));
                    } else {
                        // inform caller that account could not be obtained
                        onAccountAuthError(AccountType.GOOGLE, null);
                    }
                } else {
                    // inform caller that we couldn't get user's google account
                    onAccountAuthError(AccountType.GOOGLE, null);
                }
                break;

            case REQ_CODE_USER_RECOVERABLE:
                if (resultCode == Activity.RESULT_OK) {
                    // After consent, the token comes back in the result extras rather than from a
                    // task. It is stored as google_drive_access_token, and subclasses are notified
                    // directly here.
                    Bundle extras = data.getExtras();
                    accessToken = extras.getString(AccountManager.KEY_AUTHTOKEN);
                    AppLog.d(TAG, "google access token obtained");

					// add access token to prefs
					AppPreferences.getInstance(getActivity()).putString("google_drive_access_token", accessToken);

                    onAccountCredentialsObtained(buildAccountCredentials(), AccountType.GOOGLE);
                } else {
                    // inform caller that we couldn't get user's google account
                    onAccountAuthError(AccountType.GOOGLE, null);
                }
                // Cleared for both outcomes because the consent round trip is over.
                googleAuthInProgress = false;
                break;
            case REQ_GOOGLE_AUTHENTICATION:
                if (resultCode == Activity.RESULT_OK) {

                    // The token is read from the google_access_token preference. It is sent twice:
                    // as a Bearer header, and as the query parameter built by getUserInfoUrl. The
                    // "User Info" response is handled in onRequestCompleted; a non-OK result does
                    // nothing here.
                    UserInfoRequest request = new UserInfoRequest();
                    TokenInfoCodec codec = new TokenInfoCodec();
                    String accesToken = AppPreferences.getInstance(getActivity())
                            .getString("google_access_token");
                    AppLog.d(TAG, "Google Access Token read from preferences");
                    String[] headerParameters = new String[] { "Authorization" };
                    String[] headerValues = new String[] { "Bearer " + accesToken };
                    HTTPTransport transport = new HTTPTransport(getUserInfoUrl(getActivity()),
                            HTTPTransport.HttpMethod.GET, new IannHttpPropertiesProvider(
                            headerParameters, headerValues));

                    getTaskFragment().executeRequest(request, codec, transport, true, false,
                            getString(R.string.progress_user_info));

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Packs the current email and accessToken fields into an Intent; either value may be null.
     */
    private Intent buildAccountCredentials() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
        return intent;
    }

    /** currently implemented for listening google-access-token retrieval */
    @Override
    public void onTaskComplete(String taskId, Object objData) {
        // Three outcomes: a token means success; no token with the flag cleared means error; no
        // token with the flag still set means consent is pending, so nothing is reported yet.
        if (TASK_GOOGLE_ACCESS_TOKEN_FETCHING.equals(taskId)) {
            if (!TextUtils.isEmpty(accessToken)) {
                onAccountCredentialsObtained(buildAccountCredentials(), AccountType.GOOGLE);
            } else {
                if (!googleAuthInProgress) {
                    onAccountAuthError(AccountType.GOOGLE, null);
                }
            }
        } else {
            super.onTaskComplete(taskId, objData);
        }
    }

    /**
     * Callback function for when google account consent has been retrieved
     * from the user.
     */
    protected abstract void onAccountCredentialsObtained(Object object, AccountType accountType);

    /**
     * Override to add handling of account authorization errors.
     */
    protected void onAccountAuthError(AccountType accountType, Object object) {
        // Only GOOGLE errors produce a toast; subclasses override and call super to add their own
        // handling.
        if (accountType == AccountType.GOOGLE) {
            Utils.displayLongToast(R.string.toast_google_auth_error, getActivity());
        }
    }

    /**
     * Opens PdfActivity when the host was launched with ACTION_VIEW, when a non-empty
     * "pdf_file_state" map is stored, or when R.bool.isTab is true; otherwise it opens
     * FileBrowserActivity. The launching intent's extras and action are forwarded. For example, a
     * phone launched from the launcher with no saved files goes to FileBrowserActivity.
     */
    protected void startNextActivity() {

        Intent startIntent = getActivity().getIntent();
        Bundle extras = startIntent.getExtras();
        LinkedHashMap<String, IADoc> filesState = (LinkedHashMap<String, IADoc>) Utils.retrieveObject(
                getActivity(), "pdf_file_state");

        Intent intent;
        if (Intent.ACTION_VIEW.equals(startIntent.getAction())
                || (filesState != null && !(filesState.isEmpty()))
                || getResources().getBoolean(R.bool.isTab)) {
            intent = new Intent(startIntent.getAction(), startIntent.getData(), getActivity(),
                    PdfActivity.class);
        } else {
            intent = new Intent(getActivity(), FileBrowserActivity.class);
        }

        if (extras != null) {
            intent.putExtras(extras);
        }
        // Re-applied because the FileBrowserActivity intent is built without the launching action.
        intent.setAction(startIntent.getAction());
        startActivity(intent);

        // Broadcast by action name so that any registered receiver can close itself once the next
        // screen starts.
        Intent i = new Intent("com.rendavan.android.iannotate.action.FINISH_INFO_ACTIVITY");
        getActivity().sendBroadcast(i);
    }

    protected void showWaitingDialog() {

        Activity activity = getActivity();
        // Only a LoginActivity host shows the dialog; other hosts get nothing.
        if (activity instanceof com.rendavan.iannotate.LoginActivity) {
            LoginActivity loginActivity = (LoginActivity) activity;
            loginActivity.showWaitingDialog();
        }

    }

    @Override
    public void onRequestCompleted(Response response) {
        if ("User Info".equals(response.getName())) {
            RemoteDetailsResponse tokenInfoResponse = (RemoteDetailsResponse) response;
            if (tokenInfoResponse.isLoaded()) {
                // The email comes from the tokeninfo response's cloudName, and the token is
                // re-read from the same preference that was used for the request.
                email = tokenInfoResponse.cloudName;
                accessToken = AppPreferences.getInstance(getActivity())
                        .getString("google_access_token");
                onAccountCredentialsObtained(buildAccountCredentials(), AccountType.GOOGLE);
            }
        } else {
            super.onRequestCompleted(response);
        }
    }

    public String getUserInfoUrl(Context context) {

        // The base URL comes from the iannotate.google.api.url system property, with a default
        // base when the property is unset. The path appends the stored token as the access_token
        // query parameter.
        String url = System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "oauth2/v1/tokeninfo?access_token="
                + AppPreferences.getInstance(context).getString(
                "google_access_token");
        AppLog.d(TAG, "UserInfoUrl built");

        return url;
    }

    public void showRequestErrorMessage(FailureResponse failureResponse) {

        // 400 and 403 ask the user to contact support; every other code gets the generic failure
        // toast.
        if ((failureResponse.getResponseCode() == 400)||(failureResponse.getResponseCode() == 403)) {
            Utils.displayLongToast(R.string.contact_support_error_msg, getActivity());
        } else {
            displayRequestFailureToast(failureResponse);
        }
    }

}
