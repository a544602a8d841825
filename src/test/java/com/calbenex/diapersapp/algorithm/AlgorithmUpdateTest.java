package com.calbenex.diapersapp.algorithm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmUpdateTest {

    private final Application app = Host.app();

    /** The maker publishes a new (encrypted) script for sensor type 1 on the API stand-in's back office. */
    private static void publishScript(byte[] script) throws Exception {
        String boundary = "b0undary";
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("diapers.server")
                + "admin/publish.do?kind=alg&txVersion=2&stype=1").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"diapers.lua\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(script);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void updateCheckDownloadsThePublishedScript() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
        byte[] script = "not decryptable here".getBytes(StandardCharsets.US_ASCII);
        publishScript(script);

        BlueToothService.startService(app, "com.calbenex.blutooth.le.ACTION_BLE_STATE");
        File downloaded = new File(app.getFilesDir(), "tmp.txt");
        Host.await("the script downloaded", 10_000,
                () -> downloaded.exists() && Arrays.equals(script, Files.readAllBytes(downloaded.toPath())));
        // handed to the algorithm, which can't decrypt it without the key: it stays unloaded, readings go on raw
    }
}
