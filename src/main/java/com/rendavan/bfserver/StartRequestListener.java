/*
 * Registers itself on a Connection and, on the first onLogin only, sends one request of type a
 * with sc set to start and no callback; other events are ignored.
 */
package com.rendavan.bfserver;

public final class StartRequestListener implements ConnectionListener {
	public Connection connection;
	private boolean started;

	public StartRequestListener(Connection connection) {
		this.connection = connection;
		this.connection.addListener(this);
	}

	@Override
	public final void onConnect(Connection connection) {
	}

	@Override
	public final void onDisconnect() {
	}

	@Override
	public final void onLogin() {
		if(!started) {
			started = true;
			Connection.Request req = new Connection.Request("a");
			req.put("sc", "start");
			connection.executeAsync(req, null);
		}
	}

	@Override
	public final void onLoginFailed() {
	}

}
