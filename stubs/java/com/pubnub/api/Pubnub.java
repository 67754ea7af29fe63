// Stand-in for the PubNub 3.x Java/Android SDK (not served by any registry): only the members this
// app calls. There is no PubNub network here: subscribers are kept per channel in this process, and
// deliver(...) hands a message to them, as a publish on that channel would.
package com.pubnub.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Pubnub {

    /** Callbacks of every live client, per channel. */
    private static final Map<String, List<Callback>> SUBSCRIBERS = new HashMap<String, List<Callback>>();

    private final Map<String, List<Callback>> subscriptions = new HashMap<String, List<Callback>>();

    public Pubnub(String publishKey, String subscribeKey) {
    }

    public void subscribe(String channel, Callback callback) throws PubnubException {
        if (channel == null || channel.length() == 0 || callback == null) {
            throw new PubnubException("Missing channel or callback");
        }
        synchronized (SUBSCRIBERS) {
            add(subscriptions, channel, callback);
            add(SUBSCRIBERS, channel, callback);
        }
    }

    public void unsubscribeAll() {
        synchronized (SUBSCRIBERS) {
            for (Map.Entry<String, List<Callback>> entry : subscriptions.entrySet()) {
                List<Callback> all = SUBSCRIBERS.get(entry.getKey());
                if (all != null) {
                    for (Callback callback : entry.getValue()) {
                        all.remove(callback);
                    }
                    if (all.isEmpty()) {
                        SUBSCRIBERS.remove(entry.getKey());
                    }
                }
            }
            subscriptions.clear();
        }
    }

    /**
     * Hands a message (for example a JSONObject) to every callback subscribed to the channel, on the
     * calling thread. Returns how many callbacks got it.
     */
    public static int deliver(String channel, Object message) {
        List<Callback> callbacks;
        synchronized (SUBSCRIBERS) {
            List<Callback> all = SUBSCRIBERS.get(channel);
            callbacks = all == null ? new ArrayList<Callback>() : new ArrayList<Callback>(all);
        }
        for (Iterator<Callback> it = callbacks.iterator(); it.hasNext(); ) {
            it.next().successCallback(channel, message);
        }
        return callbacks.size();
    }

    private static void add(Map<String, List<Callback>> map, String channel, Callback callback) {
        List<Callback> list = map.get(channel);
        if (list == null) {
            list = new ArrayList<Callback>();
            map.put(channel, list);
        }
        list.add(callback);
    }
}
