package com.rendavan.iannotate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.AppData;
import com.rendavan.bfserver.MessageRouter;
import com.rendavan.iannotate.database.StampDatabase;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.util.AppPreferences;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared test steps: the local servers, signing in through the real screens, waiting, and the reset between tests. */
public final class AppFixture {
    private AppFixture() {
    }

    /**
     * Starts the local servers, launches the app and signs in from the start screen as a user does
     * (Sign In, email, password, sign in); waits until the app has logged in to the sync server and
     * pinged it. Returns the screen the app lands on (DocumentBrowserActivity).
     */
    public static Activity signIn(String email, String password) throws Exception {
        Activity login = openLogin(R.id.info_sign_in_button);
        ((EditText) login.findViewById(R.id.email_editText)).setText(email);
        ((EditText) login.findViewById(R.id.password_editText)).setText(password);
        login.findViewById(R.id.signin_button).performClick();
        Activity home = next(DocumentBrowserActivity.class);
        await(() -> Servers.sync.requests().contains("ping"));
        return home;
    }

    /** Starts the local servers, the store's billing service and the app, and taps the given button of the intro screen; returns LoginActivity. */
    public static Activity openLogin(int button) throws Exception {
        Servers.start();
        Start.store();
        Activity info = Start.land(Robolectric.buildActivity(SplashActivity.class).setup().get());
        info.findViewById(button).performClick();
        return next(LoginActivity.class);
    }

    /** Waits (idling the main looper) for the app to start an activity of the given class, and builds it. */
    public static <T extends Activity> T next(Class<T> c) {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
                next[0] = i;
            return next[0] != null;
        });
        return Robolectric.buildActivity(c, next[0]).setup().get();
    }

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                        + ", dialog: " + ShadowDialog.getLatestDialog());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Stops the servers and drops the app's static state, so the next test starts afresh. */
    public static void reset() {
        Servers.stop();
        AppData.reset();
        if (StampDatabase.getInstance(RuntimeEnvironment.getApplication()).database != null)
            StampDatabase.getInstance(RuntimeEnvironment.getApplication()).database.close();
        MessageRouter.reset();
        // Handlers of earlier tests' screens stay on the app's static bus; search results stay by file path.
        for (String m : new String[] {"handlersByType", "producersByType"})
            ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(com.rendavan.iannotate.eventbus.BusProvider.getBus(), m)).clear();
        // Events left queued when a handler threw stay in the bus's per-thread queue and would go first.
        ((ThreadLocal<java.util.Queue<?>>) org.robolectric.util.ReflectionHelpers.getField(com.rendavan.iannotate.eventbus.BusProvider.getBus(), "eventsToDispatch")).get().clear();
        com.rendavan.iannotate.model.DocumentSession.clearInstance();
        for (String m : new String[] {"searchResultsMap", "stateMap", "viewsMap"})
            ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(com.rendavan.iannotate.util.SearchUtilData.class, m)).clear();
        for (Class<?> c : new Class<?>[] {AppPreferences.class, StampDatabase.class, AppState.class})
            org.robolectric.util.ReflectionHelpers.setStaticField(c, "instance", null);
    }
}
