/*
 * Drives the account screens on phone and tablet layouts. openOption starts the local servers with
 * one user, signs in, opens the account screen from its icon and taps an option. Each test then
 * checks the email field and title, saves a screenshot, opens a further option and follows the
 * links it shows. follow fires a text's first clickable span and returns the started view intent,
 * so link schemes are checked without opening a browser.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.host.Servers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The account screens, reached from the workspace screen's account icon. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @After
    public void tearDown() {
        // Resets the shared fixture so the next test signs in afresh.
        AppFixture.reset();
    }

    private static Activity openOption(Class<? extends Activity> screen, int option) throws Exception {
        Servers.start();
        Servers.accounts.addUser("Fay Lee", "fay@example.com", "secret123");
        Activity home = AppFixture.signIn("fay@example.com", "secret123");
        home.findViewById(R.id.account_icon).performClick();
        Activity account = AppFixture.next(screen);
        ListView list = account.findViewById(R.id.my_account_options_list);
        // The row view comes from the list's own adapter, with position and id both set to the
        // option index.
        list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
        AppFixture.await(() -> true);
        return account;
    }

    /** Taps the link in a text, as LinkMovementMethod does, and returns the intent it starts. */
    private static Intent follow(Activity a, int id) {
        TextView t = a.findViewById(id);
        ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
        // The shadow records the activities the screen starts; the span's view intent is the next
        // one.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneAccountShowsMyInfoAndLegalLinks() throws Exception {
        MyAccountActivity account = (MyAccountActivity) openOption(MyAccountActivity.class, 0);
        assertEquals("fay@example.com", ((EditText) account.findViewById(R.id.email_editText)).getText().toString());
        // Back leaves the opened option, after which the title shows the account's name.
        account.onBackPressed();
        assertEquals("Fay Lee", account.getActionBar().getTitle().toString());
        // Runs main-looper work due within 100 ms so the screenshot shows a settled screen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Screenshots.save(account, "account.png");
        ListView list = account.findViewById(R.id.my_account_options_list);
        // Option 3's title must match entry 3 of the options array once its legal texts appear.
        list.performItemClick(null, 3, 3);
        AppFixture.await(() -> account.findViewById(R.id.terms_of_service_text) != null);
        assertEquals(account.getResources().getStringArray(R.array.my_account_options)[3], account.actionBarTitle);
        assertEquals("https", follow(account, R.id.terms_of_service_text).getData().getScheme());
        assertEquals("https", follow(account, R.id.privacy_policy_text).getData().getScheme());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "sw720dp-w1280dp-h800dp")
    public void tabletAccountShowsMyInfoAndMailsSupport() throws Exception {
        Activity account = openOption(MyAccountTabActivity.class, 0);
        // On this layout the title lives in the action bar's custom view.
        assertEquals("Fay Lee", ((TextView) account.getActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
        Screenshots.save(account, "account_tablet.png");
        assertEquals("fay@example.com", ((EditText) account.findViewById(R.id.email_editText)).getText().toString());
        ListView list = account.findViewById(R.id.my_account_options_list);
        // Option 2 shows the support text, whose link must be a mailto address.
        list.performItemClick(null, 2, 2);
        AppFixture.await(() -> account.findViewById(R.id.visit_support_text) != null);
        assertEquals("mailto", follow(account, R.id.visit_support_text).getData().getScheme());
    }
}
