package com.rendavan.iannotate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.android.vending.billing.IInAppBillingService;
import com.rendavan.iannotate.host.Servers;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, not part of the suite: {@code mvn -q test -Dtest=Start}. Starts the local servers
 * and the store's billing service, launches SplashActivity, lets its delay run, follows every activity
 * started to the screen the app lands on, prints that screen's view tree and saves its screenshot under
 * target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Servers.start();
        store();
        Activity a = land(Robolectric.buildActivity(SplashActivity.class).setup().get());
        StringBuilder tree = new StringBuilder();
        Screenshots.dump(a.getWindow().getDecorView(), "", tree);
        System.out.print(tree);
        File f = Screenshots.save(a, "start.png");
        System.out.println("landed on " + a.getClass().getName() + ", screenshot: " + f);
        Servers.stop();
    }

    /** Offers the stubs' billing service (it answers unpaid) for the store's BIND intent, as the device's store does. */
    static void store() throws Exception {
        ComponentName billing = new ComponentName("com.android.vending", "Billing");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(billing, new IInAppBillingService.Stub());
    }

    /** Runs the main looper, then builds each activity that is started, until none is. */
    static Activity land(Activity a) throws Exception {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null)
                return a;
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            a = Robolectric.buildActivity(c, next).setup().get();
        }
        return a;
    }
}
