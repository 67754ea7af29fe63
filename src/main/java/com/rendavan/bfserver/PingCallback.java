/*
 * Handles the reply to the ping sent by Connection.connect: when updateRequired reads as 1 it
 * blocks further requests on the owner and tells its host; failures are ignored.
 */
package com.rendavan.bfserver;

final class PingCallback implements ResponseCallback {
	final Connection owner;
	final Connection target;

	PingCallback(Connection owner, Connection target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onFailure() {
	}

	@Override
	public final void onSuccess(Connection.Response response) {
		if(1 == Record.toInt(response.get("updateRequired"))) {
			owner.updateRequired = true;
			owner.host.onUpdateRequired();
		}
	}
}
