/*
 * Keeps the process-wide listener registry, keyed by message type, that MessageDispatcher reads,
 * plus the PubNub client whose subscriptions shutdown ends. It also converts org.json objects
 * recursively into plain HashMaps and LinkedLists for listeners. getInstance creates the instance
 * lazily; reset shuts it down and drops it so the next getInstance builds a fresh one.
 */
package com.rendavan.bfserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageRouter {
	private static MessageRouter instance;
	public com.pubnub.api.Pubnub pubnub; 
	/**
	 * Maps a type string to a LinkedList of listeners, with the empty string meaning all types;
	 * guarded by synchronizing on the map itself.
	 */
	Map listeners = new HashMap();

	MessageRouter() {
	}

	/**
	 * Nested arrays and objects are converted recursively; other values, including
	 * JSONObject.NULL, are kept as they are.
	 */
	private static List convertArray(JSONArray array) throws JSONException {
		List list = new LinkedList();
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			if (item instanceof JSONArray) {
				item = convertArray((JSONArray) item);
			} else if (item instanceof JSONObject) {
				item = convertObject((JSONObject) item);
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * Returns null both for a null object and when conversion fails with a JSONException.
	 */
	static Map toMap(JSONObject object) {
		Map map = null;
		try {
			map = convertObject(object);
		} catch (JSONException jsone) {
		}
		return map;
	}

	public static MessageRouter getInstance() {
		if (null == instance) {
			instance = new MessageRouter();
		}
		return instance;
	}

	private static Map convertObject(JSONObject object) throws JSONException {
		if (null == object) {
			return null;
		}
		Map map = new HashMap();
		Iterator keys = object.keys();
		while (keys.hasNext()) {
			Object keyObject = keys.next();
			if (!(keyObject instanceof String)) {
				throw new JSONException("invalid key");
			}
			String key = (String) keyObject;
			Object value = object.get(key);
			if (value instanceof JSONArray) {
				value = convertArray((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = convertObject((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	public static void reset() {
		if (null != instance) {
			instance.shutdown();
		}
		instance = null;
	}

	public final void shutdown() {
		synchronized (listeners) {
			listeners.clear();
		}
		if (null != pubnub) {
			pubnub.unsubscribeAll();
		}
		pubnub = null;
	}

	/**
	 * Removes one entry of the listener from every type list; emptied lists stay in the map.
	 */
	public final void removeListener(MessageListener listener) {
		synchronized (listeners) {
			Iterator iter = listeners.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				List list = (List) listeners.get(key);
				list.remove(listener);
			}
		}
	}

	/**
	 * An empty type list registers the listener for all types under the empty key; a list is
	 * created the first time a type is used.
	 */
	public final void addListener(MessageListener listener, List types) {
		synchronized (listeners) {
			if (types.size() == 0) {
				types = new LinkedList();
				types.add("");
			}
			for (Iterator iter = types.iterator(); iter.hasNext(); ) {
				String type = (String) iter.next();
				List list = (List) listeners.get(type);
				if (null == list) {
					listeners.put(type, list = new LinkedList());
				}
				list.add(listener);
			}
		}
	}
}
