/*
 * Runs the domestic account flows through the real screens against a local test server. These
 * cover registration with an SMS code, login, auto login on restart, password reset, third-party
 * login, logout and re-login after an expired session. Most tests first call register(), which
 * clears the started-activity queue and the toasts, so later checks see only their own effects.
 * Screens reach the server in the background, so outcomes are awaited through awaitToast and
 * awaitStarted. The SMS is simulated with an SMS_RECEIVED broadcast whose PDU smsPdu builds, and
 * the public static helpers are shared with other tests.
 */
package com.calbenex.diapersapp.activity.start;

import static com.calbenex.diapersapp.testing.SignedIn.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.activity.setting.SettingActivity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.diapersapp.view.WebViewDialog;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.wechat.friends.Wechat;

/** Domestic accounts through the screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Application app = Host.app();

    @Before
    public void setUp() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
    }

    @Test
    public void registerWithTheTextedCodeOpensMain() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        type(screen, R.id.register_et_phone, phone);
        // Asking for a code disables the button for a resend countdown.
        screen.findViewById(R.id.register_tv_code).performClick();
        TextView getCode = screen.findViewById(R.id.register_tv_code);
        assertFalse(getCode.isEnabled());
        awaitToast(screen.getString(R.string.register_code_send_success));
        // The broadcast makes the screen fill in the code the server sent: four characters.
        receiveCodeSms();
        assertEquals(4, ((EditText) screen.findViewById(R.id.register_et_code)).length());
        TextView agreement = screen.findViewById(R.id.register_tv_agreement);
        Spanned link = (Spanned) agreement.getText();
        // The agreement text's first clickable span opens the terms in a showing WebViewDialog.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(agreement);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebViewDialog && ShadowDialog.getLatestDialog().isShowing());
        // Advances the main looper 61 s, past the countdown, so the code button is enabled again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(getCode.isEnabled());

        type(screen, R.id.register_et_password, "secret1");
        type(screen, R.id.register_et_password_repeat, "secret1");
        screen.findViewById(R.id.register_bt_next).performClick();
        // The account id and the password are then found in preferences under 'id' and 'mid', with
        // a person config row for the user.
        awaitStarted(MainActivity.class);
        UserInfoEntity user = MainApplication.getInstance().getCurrentUser();
        assertEquals(phone, user.getPhone());
        assertEquals(user.getId(), PrefsUtils.getInt(app, "id", -1));
        assertEquals("secret1", PrefsUtils.getString(app, "mid", ""));
        assertTrue(MainApplication.getInstance().getPersonConfigDao().exists(user.getId()));
    }

    @Test
    public void loginChecksTheFormShowsTheServersRefusalAndOpensMain() throws Exception {
        String phone = register("secret2");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone is refused on the screen with the login_is_null toast.
        type(screen, R.id.login_et_phone, "");
        screen.findViewById(R.id.login_bt_login).performClick();
        assertEquals(screen.getString(R.string.login_is_null), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.login_et_phone, phone);
        type(screen, R.id.login_et_pwd, "wrong22");
        screen.findViewById(R.id.login_bt_login).performClick();
        // awaitToast clears earlier toasts first, so from here the list holds only toasts shown
        // after this click, and the server's refusal text is shown as sent.
        awaitToast("wrong password");
        // no request went out for the empty field: its reply would have been one more toast
        assertEquals(1, ShadowToast.shownToastCount());

        type(screen, R.id.login_et_pwd, "secret2");
        screen.findViewById(R.id.login_bt_login).performClick();
        awaitStarted(MainActivity.class);
        assertEquals(phone, MainApplication.getInstance().getCurrentUser().getPhone());
    }

    @Test
    public void nextStartLogsInWithTheStoredPasswordOrOpensLogin() throws Exception {
        register("secret3");
        // With 'first' false the start screen skips the welcome pages and logs in with the stored
        // credentials.
        PrefsUtils.putBoolean(app, "first", false);
        Robolectric.buildActivity(TransitionActivity.class).setup();
        awaitStarted(MainActivity.class);

        // A stored password the server rejects sends the start screen to the login screen instead.
        PrefsUtils.putString(app, "mid", "changed3");
        Robolectric.buildActivity(TransitionActivity.class).setup();
        awaitStarted(LoginActivity.class);
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception {
        String phone = register("secret4");
        ForgotPwdActivity reset = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        assertEquals(phone, ((EditText) reset.findViewById(R.id.login_forgot_et_phone)).getText().toString());
        reset.findViewById(R.id.login_forgot_tv_code).performClick();
        awaitToast(reset.getString(R.string.register_code_send_success));
        receiveCodeSms();
        type(reset, R.id.login_forgot_et_password, "newpass4");
        type(reset, R.id.login_forgot_et_password_repeat, "newpass4");
        reset.findViewById(R.id.login_forgot_bt_modify).performClick();
        awaitToast(reset.getString(R.string.setting_modify_success));
        assertTrue(reset.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_pwd, "newpass4");
        login.findViewById(R.id.login_bt_login).performClick();
        awaitStarted(MainActivity.class);
    }

    @Test
    public void thirdPartyLoginAndItsAutoLogin() throws Exception {
        // A unique id, so each run logs in a third-party account the server has not seen.
        String uid = "wx" + newPhone();
        // Fills the shared preferences named after the Wechat platform with an id and name; the
        // login below reports that name as the current user's.
        app.getSharedPreferences("sharesdk_" + Wechat.NAME, 0).edit()
                .putString("userId", uid).putString("userName", "Wei Xin").commit();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.share_invite_iv_wechat).performClick();
        awaitStarted(MainActivity.class);
        // login_third marks the session as third-party, and the restart below logs the same id in
        // again from it.
        assertTrue(PrefsUtils.getBoolean(app, "login_third", false));
        assertEquals("Wei Xin", MainApplication.getInstance().getCurrentUser().getName());
        int id = PrefsUtils.getInt(app, "id", -1);

        // Clears the first login's MainActivity start, so awaitStarted sees only the one from the
        // restart.
        shadowOf(app).clearNextStartedActivities();
        PrefsUtils.putBoolean(app, "first", false);
        Robolectric.buildActivity(TransitionActivity.class).setup();
        awaitStarted(MainActivity.class);
        assertEquals(id, MainApplication.getInstance().getCurrentUser().getId());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        register("secret5");
        // Kept so the server can be asked about this session after logout.
        String session = MainApplication.getInstance().getSessionId();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Drops services started while the settings screen was built, so the next peek sees the
        // logout's own BLE disconnect.
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.setting_exit).performClick();
        assertEquals("com.calbenex.blutooth.le.ACTION_BLE_DISCONNECT", shadowOf(app).peekNextStartedService().getAction());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        // The default 'x' tells a stored empty password apart from a missing key.
        assertEquals("", PrefsUtils.getString(app, "mid", "x"));
        shadowOf(app).clearStartedServices(); // the BLE service is not the point here
        // The logout request goes out in the background, so the old session is polled until the
        // server no longer knows it.
        Host.await("logout", 10000, () -> sessionStatus(session) == 500);
    }

    @Test
    public void anExpiredSessionLogsInAgainAndTheRequestIsResent() throws Exception {
        register("secret6");
        // A session id the server does not know makes the next request fail there; RequestHelper
        // has to log in again and resend it.
        MainApplication.getInstance().setSessionId("expired");
        TaskMessage[] reply = new TaskMessage[1];
        // A one-element array lets the callback store the reply for the polling below.
        RequestHelper.getFamilyMembers((message, params) -> reply[0] = message);
        Host.await("family reply", 10000, () -> reply[0] != null);
        assertEquals(TaskMessage.SUCCESS, reply[0].resultCode);
        assertNull(reply[0].errorMsg);
        assertNotEquals("expired", MainApplication.getInstance().getSessionId());
    }

    /**
     * Registers a new phone with the given password, following the same steps as the first test
     * without its extra checks, and returns the phone. The MainActivity start and the toasts are
     * cleared at the end so the caller's checks see only its own effects.
     */
    private String register(String password) throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        type(screen, R.id.register_et_phone, phone);
        screen.findViewById(R.id.register_tv_code).performClick();
        awaitToast(screen.getString(R.string.register_code_send_success));
        receiveCodeSms();
        type(screen, R.id.register_et_password, password);
        type(screen, R.id.register_et_password_repeat, password);
        screen.findViewById(R.id.register_bt_next).performClick();
        awaitStarted(MainActivity.class);
        shadowOf(app).clearNextStartedActivities();
        ShadowToast.reset();
        return phone;
    }

    /** The code SMS arrives: MessageBroadcast posts READ_SMS, the screen fills in the code the server returned. */
    public static void receiveCodeSms() {
        // The PDU goes in the 'pdus' extra as a one-element array, the layout an SMS_RECEIVED
        // broadcast carries.
        Host.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[]{smsPdu("【示例公司】您的验证码")}));
        // Delivers the broadcast and runs what it posts, so the code field is filled before the
        // caller reads it.
        ShadowLooper.idleMainLooper();
    }

    /** The status the API stand-in answers a request of this session with (500: no such session). */
    private static int sessionStatus(String session) throws Exception {
        // Sends the session as a JSESSIONID cookie to an endpoint under the diapers.server system
        // property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("diapers.server") + "m/baby/detail.do").openConnection();
        c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole body as one token, parsed as
            // JSON for its status field.
            return new JSONObject(in.useDelimiter("\\A").next()).getInt("status");
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for a new toast with the text, shown by a reply: toasts shown before are forgotten first. */
    public static void awaitToast(String text) throws Exception {
        ShadowToast.reset();
        Host.await("toast " + text, 10000, () -> ShadowToast.showedToast(text));
    }

    /** Waits until the app has started this screen (the last one started); MainActivity itself is not run. */
    public static void awaitStarted(Class<?> screen) throws Exception {
        // Peeks without removing, so the started intent stays in the queue for any later check.
        Host.await(screen.getSimpleName(), 10000, () -> {
            Intent next = shadowOf(Host.app()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        });
    }

    /** A GSM SMS-DELIVER PDU with the body in UCS-2. */
    private static byte[] smsPdu(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16BE gives two bytes per character, the UCS-2 layout the javadoc names.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The header is fixed except its last byte, the body length in bytes: a 10-character body
        // gives 20.
        byte[] head = {0x00, 0x04, 0x0B, (byte) 0x91, 0x31, 0x58, 0x00, 0x00, 0x00, (byte) 0xF0, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) text.length};
        pdu.write(head, 0, head.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
