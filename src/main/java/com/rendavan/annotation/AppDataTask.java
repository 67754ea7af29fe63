/*
 * Runnable that calls save on the held AppData's account each time it is run.
 */
package com.rendavan.annotation;

final class AppDataTask implements Runnable {

    final AppData m_appData;

    AppDataTask(AppData a_appData)
    {
        m_appData = a_appData;
    }

    final public void run() {
        m_appData.account.save();
    }
}
