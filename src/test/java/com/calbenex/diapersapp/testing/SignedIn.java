package com.calbenex.diapersapp.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.activity.start.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * A user of the app on the API stand-in: an account made as the maker's server makes it (ApiCalls.register), logged
 * in through the login screen.
 */
public final class SignedIn {

    public static final String PASSWORD = "secret1";

    private SignedIn() {
    }

    /** An 11-digit phone number not used before in this JVM (the stand-in lives as long as the JVM). */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** A new account logged in through the login screen (state 1): the MainActivity it opens. */
    public static MainActivity newUser() throws Exception {
        String phone = newPhone();
        ApiCalls.register(phone, PASSWORD);
        Intent main = logIn(phone, PASSWORD);
        assertNotNull("login refused", main);
        return (MainActivity) Host.launch(main);
    }

    /**
     * Logs in on the login screen (state 1): the main screen it opens, started but not launched (Host.launch); null
     * when the screen stays, saying why in a toast.
     */
    public static Intent logIn(String phone, String password) throws Exception {
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
        login.findViewById(R.id.login_bt_login).performClick();
        Host.await("login answered", 10000, () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        Intent main = login.isFinishing() ? shadowOf(Host.app()).getNextStartedActivity() : null;
        return main != null && MainActivity.class.getName().equals(main.getComponent().getClassName()) ? main : null;
    }
}
