// Not a stand-in itself: starts the local stand-ins for the app's outside servers (SyncServer,
// AccountServer, CloudServer) on 127.0.0.1 and points the app at them through the system
// properties its code reads, each defaulting in the code to the real address:
//   iannotate.backend.url          sync backend (AppData)              default https://api.example
//   iannotate.server.url           account server (IAnnotateUtils)     default https://a.x.example/
//   iannotate.box.api.url          Box API, token                      default https://api.box.com
//   iannotate.box.upload.url       Box uploads                         default https://upload.box.com
//   iannotate.google.api.url       Drive, token, token info            default https://www.googleapis.com/
//   iannotate.google.accounts.url  Google code exchange (GDUtils)      default https://accounts.google.com/o/oauth2/
//   iannotate.graph.url            OneDrive Graph                      default https://graph.microsoft.com
//   iannotate.microsoft.login.url  OneDrive token                      default https://login.microsoftonline.com
//   iannotate.live.api.url         OneDrive Live API uploads           default https://apis.live.net
//   iannotate.onedrive.api.url     OneDrive item lookup                default https://api.onedrive.com
//   iannotate.live.login.url       OneDrive Live token                 default https://login.live.com
//   dropbox.api.url                Dropbox SDK stand-in                no default
// Some of these are read once, when a class loads (util/Constants, cloud/GDUtils), so a later
// start binds the same ports again when it can.
package com.rendavan.iannotate.host;

import java.io.IOException;
import java.net.URL;

public final class Servers {
    public static SyncServer sync;
    public static AccountServer accounts;
    public static CloudServer cloud;
    private static final String[] CLOUD = {"iannotate.box.api.url", "", "iannotate.box.upload.url", "", "iannotate.google.api.url", "/",
            "iannotate.google.accounts.url", "/o/oauth2/", "iannotate.graph.url", "", "iannotate.microsoft.login.url", "",
            "iannotate.live.api.url", "", "iannotate.onedrive.api.url", "", "iannotate.live.login.url", "", "dropbox.api.url", ""};

    private Servers() {
    }

    /** Starts the three servers with empty state (once; later calls do nothing until stop). */
    public static synchronized void start() throws IOException {
        if (sync != null)
            return;
        cloud = new CloudServer();
        accounts = new AccountServer();
        sync = new SyncServer();
        accounts.cloud = cloud;
        sync.accounts = accounts;
        start(cloud, "dropbox.api.url");
        start(accounts, "iannotate.server.url");
        start(sync, "iannotate.backend.url");
        System.setProperty("iannotate.backend.url", sync.url());
        System.setProperty("iannotate.server.url", accounts.url() + "/");
        for (int i = 0; i < CLOUD.length; i += 2)
            System.setProperty(CLOUD[i], cloud.url() + CLOUD[i + 1]);
    }

    private static void start(LocalServer server, String property) throws IOException {
        try {
            server.start(new URL(System.getProperty(property)).getPort());
        } catch (Exception e) {
            server.start(0);
        }
    }

    /** Stops the three servers and drops their state; the addresses stay set for the next start. */
    public static synchronized void stop() {
        for (LocalServer s : new LocalServer[] {sync, accounts, cloud})
            if (s != null)
                s.stop();
        sync = null;
        accounts = null;
        cloud = null;
    }
}
