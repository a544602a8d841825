/*
 * Drives the overseas account screens end to end against the local API server, building each
 * activity directly with Robolectric instead of reaching it through the app's own navigation. One
 * test registers by email, logs in with the same address and password, and then asks for a
 * password-reset mail. The other registers by phone with an SMS code, resets the password with a
 * second code, and logs in with the new password. Each step waits for a MainActivity start or a
 * toast before the next one begins. The list of started activities is cleared between flows so
 * that each awaitStarted only sees the newest start.
 */
package com.calbenex.diapersapp.activity.start.oversea;

import static com.calbenex.diapersapp.activity.start.AccountsTest.awaitStarted;
import static com.calbenex.diapersapp.activity.start.AccountsTest.awaitToast;
import static com.calbenex.diapersapp.activity.start.AccountsTest.receiveCodeSms;
import static com.calbenex.diapersapp.activity.start.AccountsTest.type;
import static com.calbenex.diapersapp.testing.SignedIn.newPhone;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.lib.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Overseas accounts: the screens AppConfig.isDomestic() picks in the overseas build, launched directly. */
@RunWith(RobolectricTestRunner.class)
public class OverseasAccountsTest {

    @Before
    public void setUp() throws Exception {
        // Both tests call the API and open screens, so the server and the permissions are set up
        // before each one.
        StandIns.startServer();
        Host.grantPermissions();
    }

    @Test
    public void emailRegistrationLoginAndResetMail() throws Exception {
        // The address carries a fresh number from newPhone, so each run registers an email the
        // server has not seen before.
        String email = "m" + newPhone() + "@example.org";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_et_email, email);
        type(register, R.id.register_et_password, "mailpw1");
        type(register, R.id.register_et_password_repeat, "mailpw1");
        register.findViewById(R.id.register_bt_next).performClick();
        awaitStarted(MainActivity.class);
        // Email registration has to leave login_type set to 1; the default of 0 would mean nothing
        // was stored.
        assertEquals(1, PrefsUtils.getInt(Host.app(), "login_type", 0));
        // Without this, the MainActivity start left over from registration could satisfy the
        // awaitStarted call after login.
        shadowOf(Host.app()).clearNextStartedActivities();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to its email fields before they are typed into.
        login.findViewById(R.id.login_tv_login_by_email).performClick();
        type(login, R.id.login_et_email, email);
        type(login, R.id.login_et_pwd, "mailpw1");
        login.findViewById(R.id.login_bt_login).performClick();
        awaitStarted(MainActivity.class);

        ForgotPwdActivity reset = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        // The reset screen must prefill the address of the account just used, so the send click
        // needs no typing first.
        assertEquals(email, ((EditText) reset.findViewById(R.id.login_forgot_et_email)).getText().toString());
        reset.findViewById(R.id.login_forgot_bt_modify).performClick();
        awaitToast(reset.getString(R.string.find_pwd_en_send_email_success));
    }

    @Test
    public void phoneRegistrationWithCountryCodeResetAndLogin() throws Exception {
        String phone = newPhone();
        RegisterPhoneActivity register = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        type(register, R.id.register_et_phone, phone);
        register.findViewById(R.id.register_tv_code).performClick();
        // The code request must report success before receiveCodeSms is called for that code.
        awaitToast(register.getString(R.string.register_code_send_success));
        receiveCodeSms();
        type(register, R.id.register_et_password, "phonepw1");
        type(register, R.id.register_et_password_repeat, "phonepw1");
        register.findViewById(R.id.register_bt_next).performClick();
        awaitStarted(MainActivity.class);
        shadowOf(Host.app()).clearNextStartedActivities();

        ForgotPhonePwdActivity reset = Robolectric.buildActivity(ForgotPhonePwdActivity.class).setup().get();
        // No phone number is typed on the reset screen before its code is requested.
        reset.findViewById(R.id.login_forgot_tv_code).performClick();
        awaitToast(reset.getString(R.string.register_code_send_success));
        receiveCodeSms();
        type(reset, R.id.login_forgot_et_password, "phonepw2");
        type(reset, R.id.login_forgot_et_password_repeat, "phonepw2");
        reset.findViewById(R.id.login_forgot_bt_modify).performClick();
        awaitToast(reset.getString(R.string.setting_modify_success));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_login_by_phone).performClick();
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_pwd_phone, "phonepw2");
        // Logging in with phonepw2 shows that the reset replaced phonepw1.
        login.findViewById(R.id.login_bt_login).performClick();
        awaitStarted(MainActivity.class);
    }
}
