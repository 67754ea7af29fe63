/*
 * Sends analytics session and event messages to the server through a Connection. Each message goes
 * out as an asynchronous request of type "a" with no result handler. The constructor registers the
 * instance as a connection listener, so a successful login opens a session on its own. A boolean
 * flag pairs start and end calls, so repeated starts or repeated ends send nothing extra.
 */
package com.rendavan.bfserver;

public class Analytics implements ConnectionListener {

    // *************************************************************************
    // Instance Variables
    // *************************************************************************
    private Connection m_server;
    /**
     * True between a sent start and the next sent end, and only the two session methods change it,
     * so logins after the first send no new start until endAnalyticsSession runs.
     */
    private boolean m_analyticsSessionStarted;

    // *************************************************************************
    // Constructors
    // *************************************************************************
    public Analytics(Connection server) {
        m_server = server;
        // This registration is what lets onLogin fire, so without it no session starts unless
        // startAnalyticsSession is called directly.
        m_server.addListener(this);
    }

    // *************************************************************************
    // API
    // *************************************************************************
    public void startAnalyticsSession() {
        if (!m_analyticsSessionStarted) {
            // The flag is set before sending, so a second call made right after this one sees it
            // set and is skipped.
            m_analyticsSessionStarted = true;
            Connection.Request payload = new Connection.Request("a");
            payload.put("sc", "start");
            m_server.executeAsync(payload, null);
        }
    }

    public void endAnalyticsSession() {
        if (m_analyticsSessionStarted) {
            m_analyticsSessionStarted = false;
            Connection.Request payload = new Connection.Request("a");
            payload.put("sc", "end");
            m_server.executeAsync(payload, null);
        }
    }

    public void event(String category, String action) {
        Connection.Request payload = new Connection.Request("a");
        payload.put("t", "event");
        payload.put("ec", category);
        payload.put("ea", action);
        m_server.executeAsync(payload, null);
    }

    public void event(String category, String action, String label) {
        Connection.Request payload = new Connection.Request("a");
        payload.put("t", "event");
        payload.put("ec", category);
        payload.put("ea", action);
        payload.put("el", label);
        m_server.executeAsync(payload, null);
    }

    /**
     * The value is added as a boxed Integer beside the label; the shorter overloads leave out the
     * "el" and "ev" keys instead of sending empty ones.
     */
    public void event(String category, String action, String label, int value) {
        Connection.Request payload = new Connection.Request("a");
        payload.put("t", "event");
        payload.put("ec", category);
        payload.put("ea", action);
        payload.put("el", label);
        payload.put("ev", new Integer(value));
        m_server.executeAsync(payload, null);
    }

    // *************************************************************************
    // ConnectionListener methods
    // *************************************************************************
    @Override
    public void onConnect(Connection server) {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onLogin() {
        startAnalyticsSession();
    }

    @Override
    public void onLoginFailed() {
    }

    public void didUpdateActivityInServer(boolean active, Connection server) {
    }
}
