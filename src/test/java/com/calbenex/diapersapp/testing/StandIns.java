package com.calbenex.diapersapp.testing;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;

import standin.api.ApiServer;

/**
 * Starts the API stand-in on the address the build gives the app (system property diapers.server), once per JVM:
 * each Robolectric sandbox loads its own copy of this class, so a taken port means another copy already serves it.
 */
public final class StandIns {

    private StandIns() {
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
