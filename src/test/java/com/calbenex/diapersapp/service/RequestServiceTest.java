/*
 * Each test first registers a new phone number through RequestHelper against the local API server
 * started by StandIns. Registration asks for a phone code (state 3), whose reply carries the
 * validate code, then registers with it (state 2). Every TaskMessage the app hands back lands in
 * replies, and reply(state) drives the main looper and the started services until a message for
 * that state arrives. The tests then check four things on the same server: auto-login at start, a
 * refused login, re-login after an expired session, and the cached download-URL request.
 */
package com.calbenex.diapersapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.activity.start.TransitionActivity;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.RegisteCodeEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.SignedIn;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.lib.net.util.RequestParams;
import com.calbenex.lib.task.TaskCallback;
import com.calbenex.lib.task.TaskContext;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Requests through RequestHelper and RequestService to the API stand-in over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    /** Sent form-encoded twice on registration (RequestParams(true)) and once on login. */
    private static final String PASSWORD = "pa ss+%&é1";

    private final Application app = Host.app();
    private final List<TaskMessage> replies = new ArrayList<>();
    /**
     * Records every message whatever its task id; reply(state) later picks out the one it needs.
     */
    private final TaskCallback callback = (message, params) -> replies.add(message);
    /**
     * A new number for each test instance, since the server keeps its accounts for the whole JVM
     * and registering a number twice would collide.
     */
    private final String phone = SignedIn.newPhone();

    @Before
    public void register() throws Exception {
        // Safe to call before every test: a port already bound means an earlier sandbox started
        // the server, and the BindException is swallowed.
        StandIns.startServer();
        RequestHelper.requestChinaPhoneCode(callback, phone);
        // The state-3 reply hands the validate code straight back, so registration can go on
        // without an SMS.
        String code = ((RegisteCodeEntity) reply(3).result).getValidateCode();
        RequestHelper.registByChina(callback, phone, code, PASSWORD);
        assertEquals(phone, ((LoginEntity) reply(2).result).getUser().getPhone());
    }

    @Test
    public void autoLoginAtStartReachesTheStandInAndOpensTheMainScreen() throws Exception {
        // TransitionActivity is expected to log in by itself from the prefs, with "first" false,
        // "phone" holding the number and "mid" holding the password.
        Host.grantPermissions();
        PrefsUtils.putBoolean(app, "first", false);
        PrefsUtils.putString(app, "phone", phone);
        PrefsUtils.putString(app, "mid", PASSWORD);
        Robolectric.buildActivity(TransitionActivity.class).setup();

        // Host.await keeps idling the looper and running services, so the login request completes
        // before TransitionActivity starts the next screen.
        Host.await("the main screen", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, MainApplication.getInstance().getCurrentUser().getPhone());
    }

    @Test
    public void wrongPasswordComesBackAsTheErrorMessage() throws Exception {
        RequestHelper.loginByChinaPhone(callback, phone, PASSWORD + "x");
        // reply asserts SUCCESS, so a refused login still arrives as a successful task; the
        // refusal shows only in errorMsg and a LoginEntity with no user.
        TaskMessage login = reply(1);
        assertEquals("wrong password", login.errorMsg);
        assertNull(((LoginEntity) login.result).getUser());
    }

    @Test
    public void expiredSessionLogsInAgainFromThePrefsAndResendsOnce() throws Exception {
        PrefsUtils.putString(app, "phone", phone);
        PrefsUtils.putString(app, "mid", PASSWORD);
        // The server does not know this session, so the next request must first log in again with
        // the phone and "mid" prefs.
        MainApplication.getInstance().setSessionId("expired");

        RequestHelper.updateUserName(callback, "Néné & Co");
        // Status 200 shows the state-14 request was sent again after the re-login and succeeded.
        assertEquals(200, ((SimpleResultEntity) reply(14).result).getStatus());
        assertNotEquals("expired", MainApplication.getInstance().getSessionId());
        // Logging in again reads the stored name back, which shows the accented, ampersand-bearing
        // name survived form encoding.
        RequestHelper.loginByChinaPhone(callback, phone, PASSWORD);
        assertEquals("Néné & Co", ((LoginEntity) reply(1).result).getUser().getName());
        // reply(14) already removed one message, so a count of zero means the resend produced
        // exactly one state-14 reply.
        assertEquals(0, replies.stream().filter(m -> m.taskId == 14).count());
    }

    @Test
    public void cachedGetIsServedFromCacheWithinItsExpiryUntilRefreshed() throws Exception {
        // Seconds since the epoch; the second entry uses version + 1, so it is the newer of the
        // two.
        long version = System.currentTimeMillis() / 1000;
        // publish returns the entry's id, which the finally block needs to withdraw it.
        String first = ApiCalls.publish("version", null, "versionCode", String.valueOf(version), "url", "first.apk");
        String second = null;
        try {
            RequestHelper.getDownloadUrl(callback); // state 12: the download URL, cached
            assertEquals("first.apk", ((SimpleResultEntity) reply(12).result).getMessage());

            second = ApiCalls.publish("version", null, "versionCode", String.valueOf(version + 1),
                    "url", "second.apk");
            RequestHelper.getDownloadUrl(callback);
            // Still first.apk although a newer version is now published: within its expiry the
            // cached reply is served without asking the server.
            assertEquals("first.apk", ((SimpleResultEntity) reply(12).result).getMessage());

            // requestFresh takes a hand-built TaskContext for state 12 with empty params and goes
            // past the cache, so the newer URL comes back.
            TaskContext fresh = new TaskContext(callback);
            fresh.setState(12);
            fresh.setResult(new RequestParams());
            RequestService.requestFresh(fresh);
            assertEquals("second.apk", ((SimpleResultEntity) reply(12).result).getMessage());
        } finally { // the stand-in serves the whole test run: later tests' update checks must not find these
            ApiCalls.post(null, "admin/withdraw.do", "id", first);
            // Null when publishing the second entry threw before assigning it, leaving nothing to
            // withdraw.
            if (second != null) {
                ApiCalls.post(null, "admin/withdraw.do", "id", second);
            }
        }
    }

    /** Waits for the next reply to the request state, which must have succeeded, and takes it. */
    private TaskMessage reply(int state) throws Exception {
        Host.await("reply " + state, 10000, () -> replies.stream().anyMatch(m -> m.taskId == state));
        // The earliest matching message, in the order the callback received it.
        TaskMessage message = replies.stream().filter(m -> m.taskId == state).findFirst().get();
        // Removing it lets a later reply(state) for the same state wait for a new message, as the
        // cache test does three times for state 12.
        replies.remove(message);
        assertEquals(TaskMessage.SUCCESS, message.resultCode);
        return message;
    }
}
