package com.calbenex.diapersapp.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.diapersapp.activity.start.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * A user of the app on the API stand-in: an account made as the maker's server makes it, logged in through the
 * login screen; and what the maker does on the server (its back office, another phone of the user).
 */
public final class SignedIn {

    public static final String PASSWORD = "secret1";
    private static final Random random = new Random();

    private SignedIn() {
    }

    /** Registers a new phone number with PASSWORD (states 3 and 2, sent straight to the stand-in); returns it. */
    public static String register() throws Exception {
        String phone;
        JSONObject code;
        do {  // the stand-in lives as long as the JVM: a number taken by an earlier test is refused
            phone = "139" + String.format("%08d", random.nextInt(100000000));
            code = post("mobile/registerPhone.do", "phone", phone).optJSONObject("entity");
        } while (code == null);
        post("mobile/register1.do", "phone", phone, "code", code.getString("validateCode"),
                "password", PASSWORD, "rePwd", PASSWORD);
        return phone;
    }

    /** A new account logged in through the login screen (state 1): the MainActivity it opens. */
    public static MainActivity newUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(register());
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.login_bt_login).performClick();
        Host.await("login", 10000, login::isFinishing);
        Activity main = Host.launchNext();
        assertTrue(main instanceof MainActivity);
        return (MainActivity) main;
    }

    /**
     * The maker publishes (admin/publish.do) an entry of kind with the fields (name, value, ...) and a file (its
     * url; none when null); the entry's id.
     */
    public static String publish(String kind, byte[] file, String... fields) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] all = new String[fields.length + 2];
        all[0] = "kind";
        all[1] = kind;
        System.arraycopy(fields, 0, all, 2, fields.length);
        for (int i = 0; i < all.length; i += 2) {
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"\r\n\r\n" + all[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (file != null) {
            body.write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"app.apk\"\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write("--B--\r\n".getBytes(StandardCharsets.UTF_8));
        return send("admin/publish.do", "multipart/form-data; boundary=B", body.toByteArray())
                .getJSONObject("entity").getString("id");
    }

    /** POSTs the form (name, value, ...) to the stand-in without a session; its JSON reply. */
    public static JSONObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("diapers.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }
}
