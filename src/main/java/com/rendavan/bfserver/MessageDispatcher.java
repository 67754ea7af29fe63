/*
 * Receives PubNub messages, converts each JSON object to a Map and passes it to the MessageRouter
 * listeners registered for its type field plus those registered for all types. The listener set is
 * copied while holding the router's lock, and the callbacks run after it is released, so a
 * listener may add or remove registrations during dispatch.
 */
package com.rendavan.bfserver;

import com.rendavan.annotation.AppUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class MessageDispatcher extends com.pubnub.api.Callback {
	final MessageRouter router;

	public MessageDispatcher(MessageRouter router) {
		super();
		this.router = router;
	}

	@Override
    public final void successCallback(String channel, Object messageObject) {
		MessageRouter router = this.router;
		Map message = MessageRouter.toMap((JSONObject) messageObject);
		// Messages that can't be converted, or lack a non-empty type, are dropped after a failed
		// assertion.
		if (null == message) {
			AppUtils.checkAssertion(false);
			return;
		}
		String event = (String) message.get("type");
		if (null == event || 0 == event.length()) {
			AppUtils.checkAssertion(false);
			return;
		}

		List listeners = new LinkedList();
		synchronized (router.listeners) {
			List list = (List) router.listeners.get(event);
			if (null != list) {
				for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
					MessageListener listener = (MessageListener) iterator.next();
					listeners.add(listener);
				}
			}
			// The empty key holds listeners for every type; one registered both ways is called
			// once.
			list = (List) router.listeners.get("");
			if (null != list) {
				for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
					MessageListener listener = (MessageListener) iterator.next();
					if (!listeners.contains(listener)) {
						listeners.add(listener);
					}
				}
			}
		}

		for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
			MessageListener listener = (MessageListener) iterator.next();
			listener.onMessage(message);
		}
	}
}
