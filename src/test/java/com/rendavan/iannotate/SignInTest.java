package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.IAnnotateUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @After
    public void tearDown() {
        AppFixture.reset();
    }

    @Test
    public void signInLandsOnWorkspaces() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity home = null; try { home = AppFixture.signIn("ann@example.com", "secret123"); } catch (Throwable t) { System.out.println("DBG user=" + Servers.accounts.user("ann@example.com") + " port=" + Servers.accounts.url() + " prop=" + System.getProperty("iannotate.server.url") + " login=" + com.rendavan.iannotate.util.Constants.loginUrl); throw t; }
        assertTrue(home instanceof DocumentBrowserActivity);
        assertTrue(AppPreferences.getInstance(home).getBooleanOrDefault("logged_in", false));
        assertEquals("ann@example.com", IAnnotateUtils.getCurrentUser(home).getEmail());
        assertTrue(Servers.sync.requests().contains("proxyLogin"));
    }
}
