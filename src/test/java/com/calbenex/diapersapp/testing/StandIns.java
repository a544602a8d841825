package com.calbenex.diapersapp.testing;

import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import standin.api.ApiServer;

/**
 * Starts the API stand-in on the address the build gives the app (system property diapers.server), once per JVM:
 * each Robolectric sandbox loads its own copy of this class, so a taken port means another copy already serves it.
 */
public final class StandIns {

    private StandIns() {
    }

    /** Publishes an entry through the stand-in's back office (admin/publish.do), e.g. "kind=goods&name=..". */
    public static void publish(String query) throws IOException {
        URL url = new URL(System.getProperty("diapers.server") + "admin/publish.do?" + query);
        int status = ((HttpURLConnection) url.openConnection()).getResponseCode();
        if (status != 200) {
            throw new IOException("publish " + query + ": HTTP " + status);
        }
    }

    public static void startServer() throws IOException {
        int port = URI.create(System.getProperty("diapers.server")).getPort();
        try {
            ApiServer.start(port);
        } catch (BindException alreadyServed) {
            // started by an earlier sandbox of this JVM
        }
    }
}
