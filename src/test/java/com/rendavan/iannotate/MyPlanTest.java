package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import com.android.vending.billing.IInAppBillingService;
import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.IAnnotateUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyPlanTest {
    static User signIn(String email) throws Exception {
        Servers.start();
        java.util.Map<String, Object> j = Servers.accounts.addUser("Kim", email, "secret1");
        User u = new User();
        u.setEmail(email);
        u.setAuthToken((String) j.get("auth_token"));
        u.setTier("free");
        android.content.Context c = RuntimeEnvironment.getApplication();
        com.rendavan.iannotate.util.AppPreferences.getInstance(c).putBoolean("logged_in", true);
        IAnnotateUtils.storeObject(c, "user", u);
        ((IAnnotateApp) c).initAppData();
        return u;
    }

    @After
    public void tearDown() {
        Servers.stop();
    }

    /** K1: a free user opens the plans, taps "upgrade"; the store answers unpaid and the plan stays free. */
    @Test
    public void upgradeAnsweredUnpaidLeavesTheFreePlan() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        signIn("kim@example.com");
        ComponentName billing = new ComponentName("com.android.vending", "Billing");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(billing, new IInAppBillingService.Stub());
        Intent i = new Intent(app, MyPlanActivity.class).putExtra("Advertising Position", 1);
        MyPlanActivity a = Robolectric.buildActivity(MyPlanActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ViewPager pager = a.findViewById(R.id.myplan_viewpager);
        assertEquals(1, pager.getCurrentItem());
        Button upgrade = pager.findViewWithTag(1);
        assertEquals(a.getString(R.string.upgrade_to_starter), upgrade.getText().toString());
        upgrade.performClick();
        ShadowLooper.idleMainLooper();
        User u = IAnnotateUtils.getCurrentUser(a);
        assertTrue(u.isInFreePlan());
        assertTrue(Servers.accounts.payments().isEmpty());
    }
}
