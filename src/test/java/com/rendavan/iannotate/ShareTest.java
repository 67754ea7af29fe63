/*
 * Robolectric tests of sharing a synced workspace against the local stub servers. They cover
 * inviting people, changing a role and removing someone, and a duplicate invite. They also cover
 * copying a private link, the free plan's limits on people and documents, and resending a stored
 * purchase. The static peopleTabWithSam signs in, opens a workspace and invites sam; four of the
 * tests start from it, and limitLeadsToUnpaidUpgrade continues from its state. Outcomes are read
 * from Servers.sync and Servers.accounts rather than only from the UI.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.model.IADoc;
import java.io.File;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

    /** On the people tab, invite a person by e-mail; the sync server keeps the new permission. */
    @Test
    public void inviteByEmailUpToThePlanLimit() throws Exception {
        DocumentBrowserActivity home = peopleTabWithSam();
        // The first container id on the sync server is taken as the workspace just shared.
        limitLeadsToUnpaidUpgrade(home, Servers.sync.cids().get(0));
    }

    /** Signs in, makes a synced workspace, opens its people tab and invites sam@example.com. */
    static DocumentBrowserActivity peopleTabWithSam() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("max@example.com", "secret1");
        home.getAppInstance().getAppData().containers.openSession("Team", null);
        // Waits until the opened session has a container id, so the invite below has a synced
        // workspace to target.
        AppFixture.await(() -> home.currentSession != null && home.currentSession.document.containerId != null);
        home.findViewById(R.id.header_people_btn).performClick();
        // Waits for the people tab's text field to exist and for the task fragment to be idle
        // before typing the address.
        AppFixture.await(() -> home.findViewById(R.id.collaborator_text) != null && !home.taskFragment.isTaskRunning());
        ((EditText) home.findViewById(R.id.collaborator_text)).setText("sam@example.com");
        home.findViewById(R.id.add_collaborator_btn).performClick();
        // Success is read from the sync server's permission list, so the helper returns only once
        // sam's invite has reached the server.
        AppFixture.await(() -> Servers.sync.permissions(Servers.sync.cids().get(0)).toString().contains("sam@example.com"));
        return home;
    }

    /** Sam's role menu makes sam view-only, then removes sam; the sync server follows. */
    @Test
    public void changeRoleThenRemove() throws Exception {
        DocumentBrowserActivity home = peopleTabWithSam();
        String cid = Servers.sync.cids().get(0);
        String[] before = {Servers.sync.permissions(cid).toString()};
        // Menu entry 2 makes sam view-only, which is checked below as p=1, then entry 3 removes
        // sam. Each pass waits for the permissions to differ from the previous snapshot.
        for (int choice : new int[] {2, 3}) {
            android.widget.ListView people = home.findViewById(R.id.collaborator_list);
            View[] role = new View[1];
            AppFixture.await(() -> {
                if (home.taskFragment.isTaskRunning())
                    return false;
                // Measuring and laying out the list at a fixed 720x1280 makes it create its row
                // views, so that findViewsWithText can find sam's row.
                people.measure(0, 0);
                people.layout(0, 0, 720, 1280);
                java.util.ArrayList<View> rows = new java.util.ArrayList<>();
                people.findViewsWithText(rows, "sam@example.com", View.FIND_VIEWS_WITH_TEXT);
                // Walks up from the matched text view through its parents until one of them
                // contains a role_view, which is the role button for sam's row.
                for (View r = rows.isEmpty() ? null : rows.get(0); r != null && role[0] == null; r = (View) r.getParent())
                    role[0] = r.findViewById(R.id.role_view);
                return role[0] != null;
            });
            role[0].performClick();
            ((android.view.ViewGroup) CloudTest.inPopup(home, R.id.scroller)).getChildAt(choice).performClick();
            // Idling the looper lets the popup entry's click post its work before the wait below
            // compares permissions.
            ShadowLooper.idleMainLooper();
            // Waits until the permission list differs from the snapshot taken before this choice,
            // so each of the two steps is confirmed on its own.
            AppFixture.await(() -> !Servers.sync.permissions(cid).toString().equals(before[0]) && !home.taskFragment.isTaskRunning());
            before[0] = Servers.sync.permissions(cid).toString();
            if (choice == 2)
                assertTrue(before[0].contains("email=sam@example.com, p=1}"));
        }
        // After the removal one permission entry is left, so sam's entry is gone and no entry was
        // added in its place.
        assertEquals(1, Servers.sync.permissions(cid).size());
    }

    /** An address typed with spaces around it is that address: inviting sam again is refused as a duplicate. */
    @Test
    public void inviteWithSpacesIsADuplicate() throws Exception {
        DocumentBrowserActivity home = peopleTabWithSam();
        String cid = Servers.sync.cids().get(0);
        // Waits for the invite task from peopleTabWithSam to end, so the snapshot below is taken
        // after it has settled.
        AppFixture.await(() -> !home.taskFragment.isTaskRunning());
        String before = Servers.sync.permissions(cid).toString();
        ((EditText) home.findViewById(R.id.collaborator_text)).setText(" sam@example.com ");
        home.findViewById(R.id.add_collaborator_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The padded address counts as the existing invitee, so the duplicate toast appears and
        // the permission list stays exactly as before.
        assertEquals(home.getString(R.string.toast_duplicate_sharing), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(before, Servers.sync.permissions(cid).toString());
    }

    /** "Copy link" of a private workspace, confirmed, puts the workspace's link on the clipboard and says it is private. */
    @Test
    public void copyPrivateLink() throws Exception {
        DocumentBrowserActivity home = peopleTabWithSam();
        AppFixture.await(() -> !home.taskFragment.isTaskRunning());
        home.findViewById(R.id.copy_link).performClick();
        // Confirms the dialog that Copy link opens, before the clipboard and the message text are
        // read.
        Workspaces.answer(null, DialogInterface.BUTTON_POSITIVE);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) home.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(home.currentSession.getShareUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(home.getString(R.string.message_copy_private_link), Workspaces.text(home, R.id.message_textview));
    }

    /** The free plan holds five people; the next invite offers the plans, where the store answers unpaid. */
    static void limitLeadsToUnpaidUpgrade(DocumentBrowserActivity home, String cid) throws Exception {
        // Tries to invite p2 to p5. The count stops at five permissions, so one of these invites
        // is refused and leaves the upgrade dialog open, and the next step presses that dialog's
        // positive button.
        for (int n = 2; n < 6; n++) {
            AppFixture.await(() -> !home.taskFragment.isTaskRunning());
            ((EditText) home.findViewById(R.id.collaborator_text)).setText("p" + n + "@example.com");
            home.findViewById(R.id.add_collaborator_btn).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5, Servers.sync.permissions(cid).size());
        Workspaces.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyPlanActivity plans = AppFixture.next(MyPlanActivity.class);
        // Runs the main looper for a second of clock time, so posted and delayed work on the plans
        // screen is done before the pager's button tagged 1 is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Button upgrade = plans.<ViewPager>findViewById(R.id.myplan_viewpager).findViewWithTag(1);
        assertEquals(plans.getString(R.string.upgrade_to_starter), upgrade.getText().toString());
        upgrade.performClick();
        ShadowLooper.idleMainLooper();
        // The stub store answers unpaid, so the user stays on the free plan and the accounts
        // server records no payment.
        assertTrue(IAnnotateUtils.getCurrentUser(plans).isInFreePlan());
        assertTrue(Servers.accounts.payments().isEmpty());
    }

    /** A free workspace holds 20 documents; "add document" then offers the upgrade, where Yes asks the store, which answers unpaid. */
    @Test
    public void documentLimitOffersAnUnpaidUpgrade() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("max@example.com", "secret1");
        DocumentAnnotations s = home.getAppInstance().getAppData().containers.openSession("Full", null);
        File f = ViewerFixture.pdf("a.pdf", "a");
        // Imports twenty copies of one PDF under distinct identifiers and names, filling the
        // workspace up to the 20-document limit.
        for (int i = 0; i < 20; i++) {
            IADoc doc = new IADoc();
            doc.setPath(f.getPath()); doc.setIdentifier("a" + i + ".pdf"); doc.setName("a" + i);
            doc.setSourceType("openIn"); doc.setMimeType("application/pdf");
            s.importDocument(doc, 1000);
        }
        AppFixture.await(() -> home.currentSession == s && s.getAnnotations().size() == 20);
        CloudTest.tap(home.findViewById(R.id.add_file_root_layout), 4, 20);
        ShadowLooper.idleMainLooper();
        // No activity is started: at the limit, the tap on the add-file area opens the upgrade
        // dialog instead of the add-file screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        android.widget.TextView message = (android.widget.TextView) Workspaces.dialog().findViewById(R.id.upgrade_popup_message_text);
        assertEquals(home.getString(R.string.message_import_doc), message.getText().toString());
        Workspaces.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(IAnnotateUtils.getCurrentUser(home).isInFreePlan());
        // The unpaid answer leaves the count at 20, so no document was imported.
        assertEquals(20, s.getAnnotations().size());
    }

    /** A purchase kept after a failed check is sent again when the network comes back; the server answers unpaid. */
    @Test
    public void storedPurchaseIsRetriedOnNetworkChange() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("max@example.com", "secret1");
        // Stores a subscription purchase whose JSON carries the token tok-1, which the accounts
        // server must receive when the purchase is resent.
        IAnnotateUtils.storeObject(home, "purchase", new Purchase("subs", "{\"productId\":\"starter_12_trial\",\"purchaseToken\":\"tok-1\"}", "sig"));
        // The connectivity broadcast triggers the resend. Idling the looper and running the
        // services lets the queued work reach the server.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        CloudTest.runServices(home);
        AppFixture.await(() -> !Servers.accounts.payments().isEmpty());
        assertTrue(Servers.accounts.payments().get(0).toString().contains("tok-1"));
        assertTrue(IAnnotateUtils.getCurrentUser(home).isInFreePlan());
        // The purchase is still stored after the unpaid answer, with the same token.
        assertEquals("tok-1", ((Purchase) IAnnotateUtils.loadObject(home, "purchase")).getToken());
    }
}
