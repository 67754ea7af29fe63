/*
 * Connection state events sent to registered listeners by Connection and LoginTask.
 */
package com.rendavan.bfserver;

public interface ConnectionListener {
	void onConnect(Connection server);

	void onLogin();

	void onDisconnect();

	void onLoginFailed();
}
