package com.calbenex.diapersapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.start.LoginActivity;
import com.calbenex.diapersapp.common.AppConfig;

import org.robolectric.Robolectric;

/** Carers of a baby: new phone numbers, and logging in on the app's login screen. */
public final class Carers {

    public static final String PASSWORD = "secret1";

    private Carers() {
    }

    /** An 11-digit phone number not used before in this JVM. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /**
     * Logs in on the login screen; the main screen it opens, launched on the messages tab as from a family
     * message's notification.
     */
    public static Activity logIn(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.login_bt_login).performClick();
        Host.await("login", 10000, login::isFinishing);
        Intent main = shadowOf(Host.app()).getNextStartedActivity().putExtra("flag", AppConfig.modeOne);
        return Host.launch(main);
    }
}
