/*
 * Publishes an algorithm script to the local API server. It then checks that starting
 * BlueToothService with the BLE state action downloads the script, byte for byte, to tmp.txt in
 * the app's files directory.
 */
package com.calbenex.diapersapp.algorithm;

import android.app.Application;

import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmUpdateTest {

    private final Application app = Host.app();

    @Test
    public void updateCheckDownloadsThePublishedScript() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
        byte[] script = "not decryptable here".getBytes(StandardCharsets.US_ASCII);
        // txVersion and stype are sent as fields of the published record.
        ApiCalls.publish("alg", script, "txVersion", "2", "stype", "1"); // a new (encrypted) script for sensor type 1

        BlueToothService.startService(app, "com.calbenex.blutooth.le.ACTION_BLE_STATE");
        File downloaded = new File(app.getFilesDir(), "tmp.txt");
        // The download runs in the background, so the test waits until the file exists and its
        // bytes match.
        Host.await("the script downloaded", 10_000,
                () -> downloaded.exists() && Arrays.equals(script, Files.readAllBytes(downloaded.toPath())));
        // handed to the algorithm, which can't decrypt it without the key: it stays unloaded, readings go on raw
    }
}
