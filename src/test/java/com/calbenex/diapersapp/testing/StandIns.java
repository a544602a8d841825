package com.calbenex.diapersapp.testing;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import standin.api.ApiServer;

/**
 * Starts the API stand-in and the MQTT broker on the addresses the build gives the app (system properties
 * diapers.server and diapers.broker), once per JVM: each Robolectric sandbox loads its own copy of this class, so a
 * taken port means another copy already serves it.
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

    /** The real moquette broker, in memory, plain TCP only, with its telemetry off. */
    public static void startBroker() throws IOException {
        URI broker = URI.create(System.getProperty("diapers.broker"));
        Properties config = new Properties();
        config.setProperty("host", broker.getHost());
        config.setProperty("port", String.valueOf(broker.getPort()));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        // moquette leaves threads behind when its bind fails: try the port first
        try (ServerSocket probe = new ServerSocket(broker.getPort(), 1, InetAddress.getByName(broker.getHost()))) {
            probe.close();
        } catch (BindException alreadyServed) {
            return; // started by an earlier sandbox of this JVM
        }
        new Server().startServer(new MemoryConfig(config));
    }
}
