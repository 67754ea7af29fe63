/*
 * Robolectric tests of app launch. They cover SplashActivity seeding the stamp table and loading
 * menu items, and routing to the intro, what's-new or update screens. They also cover the intro
 * pages, a restore without app data, and reopening a saved document. launch builds the splash and
 * follows each started activity through Start.land to the screen the app lands on. The what's-new
 * screen is also saved as a screenshot.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.database.StampDatabase;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.AppUpgradeReceiver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** First launch: the splash, the routing to the start screen, what's new, and the forced update. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @After
    public void tearDown() {
        AppFixture.reset();
    }

    private static Activity launch() throws Exception {
        return Start.land(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void splashSeedsStampsLoadsMenusAndOpensIntro() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each file under the stamp_images assets should become one row of iAnnotate_stamp_images.
        // The count is compared again after a second launch, which shows that seeding adds no
        // extra rows.
        long stamps = splash.getAssets().list("stamp_images").length;
        assertEquals(stamps, DatabaseUtils.queryNumEntries(StampDatabase.getInstance(splash).database, "iAnnotate_stamp_images"));
        AppState state = AppState.getInstance();
        assertFalse(state.defaultItems.isEmpty() || state.dayItems.isEmpty() || state.nightItems.isEmpty() || state.pendingItems.isEmpty());
        Activity info = Start.land(splash);
        assertTrue(info instanceof InfoActivity);
        launch();
        assertEquals(stamps, DatabaseUtils.queryNumEntries(StampDatabase.getInstance(splash).database, "iAnnotate_stamp_images"));
    }

    @Test
    public void invalidVersionOpensUpgrade() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Marking the installed version code as invalid makes the next launch route to the
        // forced-update screen.
        AppPreferences.getInstance(c).putInt("invalid_version", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode);
        assertTrue(launch() instanceof AppUpgradeActivity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void whatsNewAfterUpdateThenStartScreen() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Delivering MY_PACKAGE_REPLACED straight to the receiver records an update, so the next
        // launch shows what's new.
        new AppUpgradeReceiver().onReceive(c, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Activity upgrade = launch();
        assertTrue(upgrade instanceof UpgradeActivity);
        Screenshots.save(upgrade, "upgrade.png");
        java.util.ArrayList<View> forced = new java.util.ArrayList<>();
        // The forced-update text must be absent: after a plain update the screen offers what's
        // new, not an update.
        upgrade.getWindow().getDecorView().findViewsWithText(forced, upgrade.getString(R.string.upgrade_app), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(forced.isEmpty());
        TextView more = upgrade.findViewById(R.id.folia_link_text);
        // The first URLSpan on the more-info text must carry an https address.
        assertTrue(((Spanned) more.getText()).getSpans(0, more.length(), URLSpan.class)[0].getURL().startsWith("https://"));
        upgrade.findViewById(R.id.start_btn).performClick();
        assertTrue(Start.land(upgrade) instanceof InfoActivity);
        // After Start is pressed, a fresh launch goes to the intro, so what's new is shown only
        // once per update.
        assertTrue(launch() instanceof InfoActivity);
    }

    @Test
    public void pingAskingForUpdateOpensUpgrade() throws Exception {
        Servers.start();
        // With minVersion 7 on the sync server, the ping after sign-in opens the update screen.
        // Its button links to the store listing by package id.
        Servers.sync.minVersion = 7;
        AppFixture.signIn("up@example.com", "password1");
        Activity upgrade = AppFixture.next(AppUpgradeActivity.class);
        upgrade.findViewById(R.id.update_btn).performClick();
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + upgrade.getPackageName()));
    }

    @Test
    public void introPagesSwipeThrough() throws Exception {
        InfoActivity info = (InfoActivity) launch();
        java.util.Set<String> pages = new java.util.HashSet<>();
        for (int i = 0; i < info.pager.getAdapter().getCount(); i++) {
            info.pager.setCurrentItem(i);
            // Only resumed fragments whose simple name ends in InfoFragment are collected. The Set
            // makes a page seen twice count once.
            AppFixture.await(() -> true);
            for (android.support.v4.app.Fragment f : info.getSupportFragmentManager().getFragments())
                if (f != null && f.isResumed() && f.getClass().getSimpleName().endsWith("InfoFragment"))
                    pages.add(f.getClass().getSimpleName());
        }
        assertEquals(java.util.Set.of("MarkupInfoFragment", "ManageInfoFragment", "SyncInfoFragment"), pages);
    }

    @Test
    public void restoredWithoutDataRestartsThroughSplash() throws Exception {
        Activity home = AppFixture.signIn("rex@example.com", "password1");
        AppFixture.reset();
        ((IAnnotateApp) home.getApplication()).appData = null;
        Servers.start();
        Activity restored = Robolectric.buildActivity(DocumentBrowserActivity.class, home.getIntent()).create(new android.os.Bundle()).get();
        assertTrue(restored.isFinishing());
        AppFixture.next(SplashActivity.class);
        assertTrue(AppFixture.next(DocumentBrowserActivity.class).getIntent().getBooleanExtra("extra_show_session_browser", false));
    }

    @Test
    public void signedInWithSavedDocumentReopensIt() throws Exception {
        ViewerFixture.open(ViewerFixture.pdf("saved.pdf", "page one"));
        // Waits until the viewer has stored document_meta, which the next splash uses to reopen
        // the PDF viewer.
        AppFixture.await(() -> com.rendavan.iannotate.util.IAnnotateUtils.loadObject(RuntimeEnvironment.getApplication(), "document_meta") != null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFixture.next(PdfActivityV2.class);
    }
}
