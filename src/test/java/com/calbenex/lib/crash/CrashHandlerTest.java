/*
 * Checks that the app's default uncaught-exception handler writes the exception to the error log
 * and then calls exit. In tests, ShadowBaseApplication only counts the exit instead of ending the
 * JVM.
 */
package com.calbenex.lib.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.ShadowBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsWrittenToTheErrorLogAndTheAppExits() throws Exception {
        MainApplication app = (MainApplication) Host.app();
        // The log path is set by the app only after its startup work runs on the looper, so the
        // test waits for it.
        Host.await("error log path", 5000, () -> app.getLogFilePath() != null);
        // The counter is static and survives earlier tests, so only the increase is checked.
        int exits = ShadowBaseApplication.exits;

        Thread worker = new Thread("worker");
        // The handler is called directly with a thread that never ran, so no real thread dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, new IllegalStateException("sensor gone"));

        String log = new String(Files.readAllBytes(Paths.get(app.getLogFilePath())), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: sensor gone"));
        assertEquals(exits + 1, ShadowBaseApplication.exits);
    }
}
