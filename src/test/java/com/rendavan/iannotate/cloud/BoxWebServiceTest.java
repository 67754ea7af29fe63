/*
 * Checks the Box web service client against local test servers, which each test starts and
 * tearDown stops. Each test stores a User and a remote connection with IAnnotateUtils.storeObject.
 * It then calls the BoxWebService singleton and checks the stored tokens, a started service intent
 * or a search result.
 */
package com.rendavan.iannotate.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.IAnnotateUtils;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoxWebServiceTest {
    @After
    public void tearDown() {
        Servers.stop();
    }

    /** The Box refresh token stored here was used up (by another device): the one the account server holds is taken and the refresh retried. */
    @Test
    public void aUsedUpRefreshTokenIsReplacedByTheAccountServersOne() throws Exception {
        Servers.start();
        Map<String, Object> account = Servers.accounts.addUser("Jo", "jo@example.com", "secret1");
        User user = new User();
        user.setEmail("jo@example.com");
        user.setAuthToken((String) account.get("auth_token"));
        Application ctx = RuntimeEnvironment.getApplication();
        IAnnotateUtils.storeObject(ctx, "user", user);
        // The cloud server's current Box token for this user, which the refresh is expected to end
        // up with.
        String current = Servers.cloud.token("box", "jo@example.com");
        // Registers the remote on the account server directly over HTTP, with the user's auth
        // token in the Authorization header, so that server holds the current token under a new
        // remote id.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("iannotate.server.url") + "api/v1/remotes").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Token token=\"" + user.getAuthToken() + "\", email=\"jo@example.com\"");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"remote\":{\"name\":\"Box\",\"service_type\":\"box\",\"access_token\":\"" + current + "\"}}").getBytes("UTF-8"));
        }
        // 201 Created means the remote exists; its id is read back from the account server next.
        assertEquals(201, post.getResponseCode());
        Remote remote = new Remote();
        remote.setRemoteId((String) Servers.accounts.remotes("jo@example.com").get(0).get("id"));
        remote.setName("Box");
        remote.setServiceType("box");
        // The stored token differs from the server's current one, so the refresh has to take the
        // account server's.
        remote.setAccessToken("used-up");
        IAnnotateUtils.storeObject(ctx, "remote_connections", new ArrayList<>(Collections.singletonList(remote)));

        String access = BoxWebService.getInstance(ctx).refreshAccessToken(remote.getRemoteId());
        assertNotEquals("", access);
        // After the refresh, the new access token is stored as the remote's obj, and the account
        // server's token replaces the stored access token.
        assertEquals(access, DriveApi.getRemoteObj(ctx, remote.getRemoteId()));
        assertEquals(current, DriveApi.getAccessToken(ctx, remote.getRemoteId()));
        // Robolectric records started services; the next one carries the token that is reported
        // back to the account server.
        Intent report = shadowOf(ctx).getNextStartedService(); // the refresh token the account server is told of
        assertEquals(current, report.getStringExtra("AccessToken"));
    }

    /** A search for two words finds the file so named (the words go into the request's address). */
    @Test
    public void searchForTwoWordsFindsTheFile() throws Exception {
        Servers.start();
        Application ctx = RuntimeEnvironment.getApplication();
        // Clearing both singletons makes getInstance build fresh ones that read the remote stored
        // below, not state left from the other test.
        ReflectionHelpers.setStaticField(BoxWebService.class, "instance", null);
        ReflectionHelpers.setStaticField(CloudManager.class, "instance", null);
        User user = new User();
        user.setEmail("jo@example.com");
        IAnnotateUtils.storeObject(ctx, "user", user);
        // Two files share the word trip; only the one named with both words may match.
        Servers.cloud.put("box", "jo@example.com", "Docs/trip plan.pdf", new byte[] {1});
        Servers.cloud.put("box", "jo@example.com", "Docs/trip.pdf", new byte[] {1});
        Remote remote = new Remote();
        remote.setRemoteId("r1");
        remote.setName("Box");
        remote.setServiceType("box");
        // The remote's obj is the cloud server's access token, so its requests are accepted; the
        // id r1 exists only in local storage.
        remote.setObj(Servers.cloud.accessToken("box", "jo@example.com"));
        IAnnotateUtils.storeObject(ctx, "remote_connections", new ArrayList<>(Collections.singletonList(remote)));

        FileListResponse found = BoxWebService.getInstance(ctx).searchFiles("r1", "trip plan");
        assertEquals(1, found.files.size());
        assertEquals("trip plan.pdf", ((BoxFileItem) found.files.get(0)).getName());
    }
}
