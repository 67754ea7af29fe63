/*
 * Keeps one process-wide notifier that subscribes to a PubNub channel for a server connection and
 * passes incoming messages on to registered listeners. connectWithServer subscribes through
 * setupPubnubWithChannel. Each received message is converted from org.json objects into plain maps
 * and lists, and its "type" field selects the listeners registered for that type plus the
 * catch-all ones under the empty key, which are then called in turn. The listener map is the lock
 * for registration changes and dispatch lookups; disconnect clears it and discards the singleton.
 */
package com.rendavan.bfserver;

import com.rendavan.ia4.Utils;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************************************************************************
 * A singleton that manages server notifications.
 */
public class Notifier {
    /**
     * Null until setupPubnubWithChannel runs, and null again after doDisconnect.
     */
    Pubnub m_pubnub;
    /**
     * Maps a type name to its listeners; the empty-string key holds listeners that want every
     * type. Guarded by synchronizing on this map.
     */
    Map<String, List<Listener>> m_typeListeners;

    /**
     * Package-private; code outside the package reaches the object through instance().
     */
    Notifier() {
        m_typeListeners = new HashMap<String, List<Listener>>();
    }

    public static interface Listener {
        // map of the notification's JSON attributes.
        public void handleServerNotification(Map<String, Object> notification);
    }

    /**
     * Listeners are dropped along with the subscription, so a reconnect starts with none
     * registered.
     */
    void doDisconnect() {
        synchronized (m_typeListeners) {
            m_typeListeners.clear();
        }

        if (null != m_pubnub)
            m_pubnub.unsubscribeAll();
        m_pubnub = null;
    }

    void setupPubnubWithChannel(String channel) {
        if (null != m_pubnub)
            doDisconnect();

        // After the doDisconnect above, m_pubnub is null, so this check rejects a null or empty
        // channel and leaves the notifier unsubscribed.
        if (null != m_pubnub || null == channel || 0 == channel.length()) {
            Utils.ASSERT_NOT_REACHED();
            return;
        }

        // The null first argument is the publish key, so this client only subscribes.
        m_pubnub = new Pubnub(null /*publish*/, "YOUR_PUBNUB_SUBSCRIBE_KEY");
        {
            try {
                m_pubnub.subscribe(channel, new Callback() {
                        @Override
                        public void successCallback(String channel, Object message) {
                            // Every message on the channel goes through handleIncomingMessage.
                            handleIncomingMessage(message);
                        }
                    });
            }
            catch (PubnubException e) {
                // A failed subscribe is only logged; m_pubnub stays assigned, so the next setup
                // call still disconnects it first.
                Utils.w(getClass().getSimpleName(), "pubnub subscribe exception", e);
            }
        }
    }


    private static Notifier s_notifier;

    /**
     * Created on the first call and reused until disconnect() clears it.
     */
    public static Notifier instance() {
        if (null == s_notifier)
            s_notifier = new Notifier();
        return s_notifier;
    }

    public static void connectWithServer(Connection server) {
        instance().setupPubnubWithChannel(server.channel);
    }

    /**
     * Discarding the singleton means the next instance() call builds a fresh notifier with an
     * empty listener map.
     */
    public static void disconnect() {
        if (null != s_notifier)
            s_notifier.doDisconnect();
        s_notifier = null;
    }

    public void addNotificationListener(Listener listener) {
        addNotificationListenerForTypes(listener, null);
    }

    /**
     * A listener added twice for the same type appears twice in that list, and is then notified
     * twice per matching message.
     */
    public void addNotificationListenerForTypes(Listener listener, List<String> types) {
        synchronized (m_typeListeners) {

            // an empty type registers the listener for every notification
            if (null == types || 0 == types.size()) {
                types = new LinkedList<String>();
                types.add("");
            }

            for (String type : types) {
                List<Listener> typeList = m_typeListeners.get(type);
                if (null == typeList) {
                    typeList = new LinkedList<Listener>();
                    m_typeListeners.put(type, typeList);
                }
                typeList.add(listener);
            }
        }
    }

    public void removeNotificationListener(Listener listener) {
        synchronized (m_typeListeners) {
            // Removes one occurrence from each list; lists that become empty stay in the map.
            for (String key : m_typeListeners.keySet()) {
                List<Listener> listeners = m_typeListeners.get(key);
                listeners.remove(listener);
            }
        }
    }


    /**
     * Recursively converts nested arrays and objects into Java lists and maps; other values are
     * kept as JSONArray.get returns them.
     */
    static List<Object> jsonToList(JSONArray source) throws JSONException {
        List<Object> result = new LinkedList<Object>();
        for (int i = 0; i < source.length(); ++i) {
            Object item = source.get(i);
            if (item instanceof JSONArray)
                item = jsonToList((JSONArray)item);
            else if (item instanceof JSONObject)
                item = jsonToMap((JSONObject)item);
            result.add(item);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> jsonToMap(JSONObject source) throws JSONException {
        if (null == source)
            return null;
        Map<String, Object> result = new HashMap<String, Object>();
        for (Iterator<String> keysItr = source.keys(); keysItr.hasNext();) {
            Object keyObj = keysItr.next();
            // keys() is walked as raw objects, so a non-String key surfaces as a JSONException
            // rather than a ClassCastException.
            if (false == keyObj instanceof String)
                throw new JSONException("invalid key");
            String key = (String)keyObj;

            Object item = source.get(key);
            if (item instanceof JSONArray)
                item = jsonToList((JSONArray)item);
            else if (item instanceof JSONObject)
                item = jsonToMap((JSONObject)item);
            result.put(key, item);
        }
        return result;
    }

    /**
     * Turns a conversion failure into a logged null, which handleIncomingMessage treats as an
     * unreachable case.
     */
    static Map<String, Object> convertJson(JSONObject source) {
        try {
            return jsonToMap(source);
        }
        catch (JSONException e) {
            Utils.wtf("Notifier", "converting json", e);
            return null;
        }
    }


    void handleIncomingMessage(Object message) {
        // The message must be a JSONObject; anything else throws ClassCastException here.
        Map<String, Object> payload = convertJson((JSONObject)message);
        if (null == payload) {
            Utils.ASSERT_NOT_REACHED();
            return;
        }
        String type = (String)payload.get("type");
        if (null == type || 0 == type.length()) {
            Utils.ASSERT_NOT_REACHED();
            return;
        }
        // Listeners are copied under the lock and called after it is released, so a listener can
        // register or remove listeners during its callback without disturbing this loop.
        List<Listener> listeners = new LinkedList<Listener>();

        synchronized(m_typeListeners) {
            List<Listener> typeList = m_typeListeners.get(type);
            if (null != typeList)
                for (Listener l : typeList)
                    listeners.add(l);

            // Catch-all listeners are appended only if not already present, so a listener
            // registered for both "chat" and "" is called once for a "chat" message.
            typeList = m_typeListeners.get("");
            if (null != typeList)
                for (Listener l : typeList)
                    if (false == listeners.contains(l))
                        listeners.add(l);
        }

        for (Listener listener : listeners)
            listener.handleServerNotification(payload);
    }

}
