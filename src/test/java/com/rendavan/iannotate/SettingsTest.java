/*
 * Robolectric test of the page-number switch in account settings. It checks that the switch starts
 * on, and that turning it off stores false under the "SeekBarEnabled" preference. It then checks
 * that the switch shows off again when the settings are reopened, and that the document viewer
 * then hides its page-number text.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;
import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppPreferences;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void tearDown() throws Exception {
        Workspaces.reset();
    }

    /** Account, settings, the page-number switch off; the choice is kept and shown again, and the viewer shows no page number. */
    @Test
    public void pageNumberSwitchIsRemembered() throws Exception {
        DocumentBrowserActivity b = (DocumentBrowserActivity) AppFixture.signIn("lee@example.com", "secret1");
        b.findViewById(R.id.account_icon).performClick();
        MyAccountActivity a = AppFixture.next(MyAccountActivity.class);
        ListView options = a.findViewById(R.id.my_account_options_list);
        // Row 1 of the options list opens the settings that hold the switch. Idling the main
        // looper lets the posted screen change run before the switch is looked up.
        options.performItemClick(options.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        Switch s = a.findViewById(R.id.show_page_no_switch);
        assertTrue(s.isChecked());
        s.performClick();
        assertFalse(AppPreferences.getInstance(a).getBooleanOrDefault("SeekBarEnabled", true));
        // Going back returns to the options list, so reopening row 1 rebuilds the switch from the
        // stored preference rather than from the earlier view.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        options = a.findViewById(R.id.my_account_options_list);
        options.performItemClick(options.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(((Switch) a.findViewById(R.id.show_page_no_switch)).isChecked());
        // the viewer leaves the page number out
        Workspaces.create(b, "Lee");
        assertFalse(Workspaces.add(b, "Doc").findViewById(R.id.page_number_text).isShown());
    }
}
