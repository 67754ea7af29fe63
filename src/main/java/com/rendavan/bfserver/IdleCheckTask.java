/*
 * Runs 500 ms after the request count falls to zero and clears busy only if the count is still
 * zero and the connection is open.
 */
package com.rendavan.bfserver;

final class IdleCheckTask implements Runnable {
	final Connection connection;

	IdleCheckTask(Connection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		Connection c = connection;
		if(!c.closed && 0 == c.activeRequests) {
			c.setBusy(false);
		}
	}
}
