/*
 * Robolectric tests of the sign-in and account screens against the local stub servers. They cover
 * password and Google sign-in, refused and incomplete input, account creation, the
 * forgotten-password link, signing out, and a sign-in rejected after the password changed
 * elsewhere. Each test drives the real activities through AppFixture. It checks the outcome in the
 * stored logged_in preference, in the current user, and in the stub servers' records. The fixture
 * is reset after every test.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.IAnnotateUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in, creating an account, a refused sign-in, the forgotten password and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @After
    public void tearDown() {
        AppFixture.reset();
    }

    /**
     * Sets the text of the EditText with the given id in the given activity. If no such view
     * exists, the call fails with a NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signInLandsOnWorkspaces() throws Exception {
        Activity home = AppFixture.signIn("ann@example.com", "secret123");
        assertTrue(AppPreferences.getInstance(home).getBooleanOrDefault("logged_in", false));
        assertEquals("ann@example.com", IAnnotateUtils.getCurrentUser(home).getEmail());
        // proxyLogin in the sync server's request log shows the sign-in also reached the sync
        // server.
        assertTrue(Servers.sync.requests().contains("proxyLogin"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The servers are started here so that bob exists before the sign-in screen opens.
        Servers.start();
        Servers.accounts.addUser("Bob", "bob@example.com", "right-one");
        Activity login = AppFixture.openLogin(R.id.info_sign_in_button);
        type(login, R.id.email_editText, "bob@example.com");
        type(login, R.id.password_editText, "wrong-one");
        login.findViewById(R.id.signin_button).performClick();
        // The refusal shows up as a dialog with the invalid-credentials message. Nothing is
        // stored: logged_in stays false and there is no current user.
        AppFixture.await(() -> login.getString(R.string.alert_invalid_credentials).equals(AppFixture.dialogMessage()));
        assertFalse(AppPreferences.getInstance(login).getBooleanOrDefault("logged_in", false));
        assertNull(IAnnotateUtils.getCurrentUser(login));
    }

    @Test
    public void incompleteFieldsAreRefusedBeforeAnyRequest() throws Exception {
        Activity login = AppFixture.openLogin(R.id.info_sign_in_button);
        type(login, R.id.email_editText, "carl@");
        // The button is disabled while the address is incomplete. performClick still runs the
        // click listener on a disabled view, so the app's own field check is what shows the
        // dialog, and no user carl@ is created on the server.
        assertFalse(login.findViewById(R.id.signin_button).isEnabled());
        type(login, R.id.password_editText, "secret123");
        login.findViewById(R.id.signin_button).performClick();
        AppFixture.await(() -> login.getString(R.string.alert_field_incorrect).equals(AppFixture.dialogMessage()));
        assertNull(Servers.accounts.user("carl@"));
    }

    @Test
    public void createAccountSignsIn() throws Exception {
        Activity create = AppFixture.openLogin(R.id.info_create_account_button);
        type(create, R.id.name_editText, "Dana");
        // The address is typed in mixed case, and the assertions below expect it stored and signed
        // in all in lower case.
        type(create, R.id.email_editText, "Dana@Example.com");
        type(create, R.id.password_editText, "longenough");
        create.findViewById(R.id.create_button).performClick();
        Activity home = AppFixture.next(DocumentBrowserActivity.class);
        assertEquals("Dana", Servers.accounts.user("dana@example.com").get("name"));
        assertEquals("dana@example.com", IAnnotateUtils.getCurrentUser(home).getEmail());
        // The create screen finishes once the workspaces screen opens, and the app then pings the
        // sync server.
        assertTrue(create.isFinishing());
        AppFixture.await(() -> Servers.sync.requests().contains("ping"));
    }

    @Test
    public void forgotPasswordOpensItsPage() throws Exception {
        Activity login = AppFixture.openLogin(R.id.info_sign_in_button);
        login.findViewById(R.id.forgot_password_textview).performClick();
        // The forgotten-password page opens as an ACTION_VIEW intent, which Robolectric records
        // instead of starting.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://"));
    }

    @Test
    public void signOutWipesUserAndOpensSignIn() throws Exception {
        Activity home = AppFixture.signIn("eve@example.com", "secret123");
        home.findViewById(R.id.account_icon).performClick();
        MyAccountActivity account = AppFixture.next(MyAccountActivity.class);
        account.logoutButton.performClick();
        // Robolectric does not carry the account screen's result back by itself, so it is handed
        // to the workspaces screen by hand, and that screen then opens sign-in.
        AppFixture.await(account::isFinishing);
        shadowOf(home).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        AppFixture.next(LoginActivity.class);
        assertFalse(AppPreferences.getInstance(home).getBooleanOrDefault("logged_in", false));
        assertNull(IAnnotateUtils.getCurrentUser(home));
    }

    @Test
    public void googleSignInWithTheTokenTheAuthPageReturns() throws Exception {
        Servers.start();
        // Gus is added with a null password, so the sign-in below relies on the Google token
        // alone.
        Servers.accounts.addUser("Gus", "gus@gmail.example", null);
        Activity login = AppFixture.openLogin(R.id.info_sign_in_button);
        login.findViewById(R.id.google_signin_btn).performClick();
        Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GDAuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        RefreshTokenResponse tokens = new RefreshTokenResponse();
        // The token is issued by the stub cloud server for gus's address. It is returned as the
        // GDRefreshToken extra in the result of the authentication screen.
        tokens.setAccessToken(Servers.cloud.accessToken("gdrive", "gus@gmail.example"));
        shadowOf(login).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("GDRefreshToken", tokens));
        Activity home = AppFixture.next(DocumentBrowserActivity.class);
        assertEquals("gus@gmail.example", IAnnotateUtils.getCurrentUser(home).getEmail());
    }

    @Test
    public void rejectedSignInAsksToSignInAgain() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("hal@example.com", "secret123");
        home.getAppInstance().getAppData().containers.openSession("Reports", null);
        AppFixture.await(() -> home.currentSession != null);
        // Changing the password on the accounts server makes the app's next authenticated request
        // be rejected.
        Servers.accounts.setPassword("hal@example.com", "changed-elsewhere");
        // A down and up touch at 4,20 is dispatched to the add-file area, and this opens
        // AddNewFileActivity.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            home.findViewById(R.id.add_file_root_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 4, 20, 0));
        Activity add = AppFixture.next(AddNewFileActivity.class);
        // The rejection shows the password-expired dialog. Its positive button leads to the
        // sign-in screen and leaves no current user.
        AppFixture.await(() -> add.getString(R.string.toast_password_expired).equals(AppFixture.dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.next(LoginActivity.class);
        assertNull(IAnnotateUtils.getCurrentUser(add));
    }

    @Test
    public void signUpRefusesShortPasswordAndTakenEmail() throws Exception {
        Servers.start();
        Servers.accounts.addUser("Ivy", "ivy@example.com", "first-password");
        Activity create = AppFixture.openLogin(R.id.info_create_account_button);
        type(create, R.id.name_editText, "Ivy");
        type(create, R.id.email_editText, "ivy@example.com");
        type(create, R.id.password_editText, "short");
        create.findViewById(R.id.create_button).performClick();
        // The five-character password is refused with the field-incorrect dialog. The longer
        // password gets through that check, and the server reports the address as already taken.
        AppFixture.await(() -> create.getString(R.string.alert_field_incorrect).equals(AppFixture.dialogMessage()));
        type(create, R.id.password_editText, "second-password");
        create.findViewById(R.id.create_button).performClick();
        AppFixture.await(() -> create.getString(R.string.toast_user_already_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
    }

    @Test
    public void googleSignInOfPasswordAccountOffersPassword() throws Exception {
        Servers.start();
        Servers.accounts.addUser("Jan", "jan@gmail.example", "a-password");
        Activity login = AppFixture.openLogin(R.id.info_sign_in_button);
        login.findViewById(R.id.google_signin_btn).performClick();
        RefreshTokenResponse tokens = new RefreshTokenResponse();
        tokens.setAccessToken(Servers.cloud.accessToken("gdrive", "jan@gmail.example"));
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("GDRefreshToken", tokens));
        // jan's account has a password, so the Google token is answered with a dialog asking for a
        // normal sign-in. Confirming it fills the e-mail field with jan's address and signs no one
        // in.
        AppFixture.await(() -> login.getString(R.string.alert_sign_in_rendavan).equals(AppFixture.dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.await(() -> true);
        assertEquals("jan@gmail.example", ((EditText) login.findViewById(R.id.email_editText)).getText().toString());
        assertNull(IAnnotateUtils.getCurrentUser(login));
    }
}
