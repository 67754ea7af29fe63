/*
 * Logs in on a background thread with a proxyLogin request, marked as a login so it may go out
 * without a token, carrying email, optional service and token, and device details from the host.
 * On a reply with auth and no error, the new credentials are set on the Connection and saved
 * through the host, then notifyLoggedIn and connect run in that order. Otherwise each listener
 * gets onLoginFailed and the host's handleLoginFailure runs.
 */
package com.rendavan.bfserver;

import com.rendavan.annotation.AppUtils;

import java.util.HashMap;
import java.util.Iterator;

public final class LoginTask implements Runnable {
	final Connection connection;
	final String email;	
	final String service;
	final String token;

	public LoginTask(Connection connection, String email, String service, String token) {
		this.connection = connection;
		this.email = email;
		this.service = service;
		this.token = token;
	}

	@Override
	public final void run() {
		Connection.Response response = null;

		Connection conn = this.connection;
        String email = this.email;
        String service = this.service;
		String token = this.token;
		Connection.Request request = new Connection.Request("proxyLogin", false, true, null, false);
		// An email already held by the connection wins over the one passed in.
		if ( null != conn.email && conn.email.length() > 0 ) {
			email = conn.email;
		}
		request.put("email", email);
		if(null != service) {
			request.put("service", service);
		}
		if(null != token) {
			request.put("token", token);
		}
		request.put("platform", "android");
		request.put("deviceIdentifier", conn.host.getDeviceIdentifier());
		request.put("deviceType", conn.host.getDeviceType());
		request.put("osVersion", conn.host.getOsVersion());

		// Any exception is swallowed, so a network error falls through to the failure path with a
		// null response.
		try {
			response = conn.execute(request);
		} catch ( Exception e ) {
			conn.getClass().getSimpleName();
			AppUtils.getWarningCount();
		}

		if(null != response && null != response.get("auth") && null == response.get("error")) {
			conn.email = email;
            conn.token = (String) response.get("auth");
            conn.channel = (String) response.get("channel");
            // Settings are saved only for a non-empty token, together with the server URL, so the
            // Connection constructor reuses them only for the same server.
            if (null != conn.token && 0 != conn.token.length()) {
				HashMap settings = new HashMap();
				settings.put("server", conn.serverUrl);
				settings.put("email", conn.email);
				settings.put("token", conn.token);
				if (null != conn.channel && conn.channel.length() > 0) {
					settings.put("channel", conn.channel);
				}
				conn.host.saveSettings(settings);
			}
			conn.notifyLoggedIn();
			conn.connect();
        } else {
			// Listeners are skipped once the connection is closed.
			if( !conn.closed ) {

				synchronized( conn.listeners ) {
					for(Iterator iter = conn.listeners.iterator(); iter.hasNext(); ) {
						ConnectionListener listener = (ConnectionListener) iter.next();
						listener.onLoginFailed();
					}
				}
			}
			conn.host.handleLoginFailure();
		}
	}
}
