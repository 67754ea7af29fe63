package com.rendavan.iannotate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps shared by the workspace, document, import and sync tests. */
final class Workspaces {
    static final String EMAIL = "ann@example.com", PASSWORD = "secret12";

    /** Signs in from the start and returns the workspace screen. */
    static DocumentBrowserActivity home() throws Exception {
        return (DocumentBrowserActivity) AppFixture.signIn(EMAIL, PASSWORD);
    }

    /** Lets the screen draw a few frames while time passes, as a display would (drawer slides need them). */
    static void frames(Activity a) {
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            a.getWindow().getDecorView().draw(new Canvas(b));
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the workspace drawer from the header and returns its (loaded) list fragment. */
    static ListView drawer(DocumentBrowserActivity b) {
        click(b, R.id.header_back_imageview);
        frames(b);
        AppFixture.await(() -> b.sessionBrowser != null && b.sessionBrowser.getView() != null
                && list(b).getCount() == b.getAppInstance().getAppData().containers.listSessions(false).size());
        return list(b);
    }

    static ListView list(DocumentBrowserActivity b) {
        return (ListView) b.sessionBrowser.getView().findViewById(R.id.session_list_view);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog's text field (if any) and presses one of its buttons. */
    static void answer(String text, int button) {
        AlertDialog d = dialog();
        if (text != null)
            ((EditText) d.findViewById(R.id.session_name_edit_text)).setText(text);
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Creates a workspace from the drawer's button and waits until the screen shows it. */
    static DocumentAnnotations create(DocumentBrowserActivity b, String name) {
        drawer(b);
        b.findViewById(R.id.create_session_btn).performClick();
        ShadowLooper.idleMainLooper();
        answer(name, DialogInterface.BUTTON_POSITIVE);
        AppFixture.await(() -> b.currentSession != null && name.equals(b.currentSession.getName()));
        return b.currentSession;
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static void reset() {
        AppFixture.reset();
    }

    static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
