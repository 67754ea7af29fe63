/*
 * Host-side operations: text translation, task posting, settings, data and cache directories, the
 * user session, and readiness and busy state.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.IndexStoreFactory;
import java.util.Map;

public interface AppService {

    String translate(String a_text);

    void postRunnable(Runnable a_task);

    void applySettings(Map a_json);

    String getDataDirectory();

    String getCacheDirectory();

    boolean isOnUiQueue();

    String getUserName();

    String getUserEmail();

    boolean isLoggedIn();

    Map getSettings();

    IndexStoreFactory getAccount();

    void save();

    boolean isReady();

    boolean isBusy();

    String getSessionToken();
}
