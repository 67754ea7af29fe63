package com.rendavan.bfserver;

import static org.junit.Assert.assertEquals;

import java.util.*;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Live messages reach the listeners registered on the router for their type, through MessageDispatcher. */
public class MessageRouterTest {
    private final List<String> heard = new ArrayList<>();

    private MessageListener listener(String name) {
        return message -> heard.add(name + ":" + message.get("type") + (message.get("rev") == null ? "" : ((Map) message.get("rev")).get("n")));
    }

    @After
    public void tearDown() {
        MessageRouter.reset();
    }

    /** No types means every message; typed listeners hear their types first; one on both lists hears a message once; removed or untyped: nothing. */
    @Test
    public void listenersHearTheirTypesOnly() throws Exception {
        MessageRouter router = MessageRouter.getInstance();
        MessageListener both = listener("both"), gone = listener("gone");
        router.addListener(listener("all"), new ArrayList());
        router.addListener(listener("share"), Collections.singletonList("share"));
        router.addListener(both, Arrays.asList("object", "mod"));
        router.addListener(both, new ArrayList());
        router.addListener(gone, Arrays.asList("object", "share"));
        router.addListener(gone, new ArrayList());
        router.removeListener(gone);
        for (String json : new String[] {"{type:share,rev:{n:4}}", "{type:object}", "{type:''}", "{cid:c1}"})
            new MessageDispatcher(router).successCallback("channel", new JSONObject(json));
        assertEquals(Arrays.asList("share:share4", "all:share4", "both:share4", "both:object", "all:object"), heard);
    }
}
