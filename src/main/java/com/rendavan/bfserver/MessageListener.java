/*
 * Receives a dispatched message already converted to a Map.
 */
package com.rendavan.bfserver;

import java.util.Map;

public interface MessageListener {
	void onMessage(Map message);
}
