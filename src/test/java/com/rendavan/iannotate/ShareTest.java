package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import com.android.vending.billing.IInAppBillingService;
import com.rendavan.iannotate.util.IAnnotateUtils;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.host.Servers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @After
    public void tearDown() throws Exception {
        Workspaces.reset();
    }

    /** G3: on the people tab, invite a person by e-mail; the sync server keeps the new permission. Then K1, K2. */
    @Test
    public void inviteByEmailUpToThePlanLimit() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("max@example.com", "secret1");
        home.getAppInstance().getAppData().containers.openSession("Team", null);
        AppFixture.await(() -> home.currentSession != null && home.currentSession.document.containerId != null);
        home.findViewById(R.id.header_people_btn).performClick();
        AppFixture.await(() -> home.findViewById(R.id.collaborator_text) != null && !home.taskFragment.isTaskRunning());
        ((EditText) home.findViewById(R.id.collaborator_text)).setText("sam@example.com");
        home.findViewById(R.id.add_collaborator_btn).performClick();
        String cid = Servers.sync.cids().get(0);
        AppFixture.await(() -> Servers.sync.permissions(cid).toString().contains("sam@example.com"));
        limitLeadsToUnpaidUpgrade(home, cid);
    }

    /** K1, K2: the free plan holds five people; the next invite offers the plans, where the store answers unpaid. */
    static void limitLeadsToUnpaidUpgrade(DocumentBrowserActivity home, String cid) throws Exception {
        for (int n = 2; n < 6; n++) {
            AppFixture.await(() -> !home.taskFragment.isTaskRunning());
            ((EditText) home.findViewById(R.id.collaborator_text)).setText("p" + n + "@example.com");
            home.findViewById(R.id.add_collaborator_btn).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5, Servers.sync.permissions(cid).size());
        Workspaces.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ComponentName billing = new ComponentName("com.android.vending", "Billing");
        shadowOf(home.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(home.getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(home.getApplication()).setComponentNameAndServiceForBindService(billing, new IInAppBillingService.Stub());
        MyPlanActivity plans = AppFixture.next(MyPlanActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Button upgrade = plans.<ViewPager>findViewById(R.id.myplan_viewpager).findViewWithTag(1);
        assertEquals(plans.getString(R.string.upgrade_to_starter), upgrade.getText().toString());
        upgrade.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(IAnnotateUtils.getCurrentUser(plans).isInFreePlan());
        assertTrue(Servers.accounts.payments().isEmpty());
    }
}
