/*
 * Checks that AppPreferences writes to the private shared-preferences file "Imp_pos_preference",
 * so code that reads that file directly sees what putString stored.
 */
package com.rendavan.iannotate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {
    @Test
    public void valuesPersistInThePrivatePreferenceFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        // A key that was never written reads as null.
        assertNull(prefs.getString("last_document"));
        prefs.putString("last_document", "doc-1");
        assertEquals("doc-1", ctx.getSharedPreferences("Imp_pos_preference", Context.MODE_PRIVATE)
                .getString("last_document", null));
    }
}
