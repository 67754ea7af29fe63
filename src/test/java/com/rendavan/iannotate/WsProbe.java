package com.rendavan.iannotate;

import android.app.Activity;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.IAnnotateUtils;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WsProbe {
    @Test
    public void probe() throws Exception {
        Servers.start();
        IAnnotateApp app = (IAnnotateApp) RuntimeEnvironment.getApplication();
        Map<String, Object> j = Servers.accounts.addUser("Ann", "ann@b.example", "secret1");
        User u = new User();
        u.setEmail("ann@b.example"); u.setName("Ann"); u.setAuthToken((String) j.get("auth_token")); u.setUserId(1); u.setTier("free");
        AppPreferences.getInstance(app).putBoolean("logged_in", true);
        AppPreferences.getInstance(app).putLong("user_login_time", System.currentTimeMillis());
        IAnnotateUtils.storeObject(app, "user", u);
        Activity a = Start.land(Robolectric.buildActivity(SplashActivity.class).setup().get());
        for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        System.out.println("landed " + a.getClass().getName() + " appData=" + app.appData + " reqs=" + Servers.sync.requests());
        DocumentBrowserActivity b = (DocumentBrowserActivity) a;
        System.out.println("open0=" + b.drawerLayout.isDrawerOpen(b.sessionDrawer) + " visible=" + b.drawerLayout.isDrawerVisible(b.sessionDrawer)+ " lock=" + b.drawerLayout.getDrawerLockMode(b.sessionDrawer) + " w=" + b.drawerLayout.getWidth());
        b.openSessionDrawer();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); b.getWindow().getDecorView().draw(new android.graphics.Canvas(bm)); }
        System.out.println("open=" + b.drawerLayout.isDrawerOpen(b.sessionDrawer) + " frag=" + b.getSupportFragmentManager().findFragmentById(com.rendavan.android.iannotate.R.id.session_browser));
        a.findViewById(com.rendavan.android.iannotate.R.id.create_session_btn).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(com.rendavan.android.iannotate.R.id.session_name_edit_text)).setText("Taxes");
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        System.out.println("sessions " + app.appData.containers.listSessions(false) + " reqs=" + Servers.sync.requests() + " cids=" + Servers.sync.cids());
        StringBuilder tree = new StringBuilder();
        Screenshots.dump(a.getWindow().getDecorView(), "", tree);
        System.out.print(tree);
        Screenshots.save(a, "ws.png");
    }
}
