package com.calbenex.diapersapp.testing;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * What another phone or the maker does on the API stand-in, straight over HTTP: registers an account, creates a
 * baby, uploads diaper periods, publishes in the back office. Replies are the JSON the stand-in sends.
 */
public final class ApiCalls {

    private ApiCalls() {
    }

    /** Posts the form (key, value, key, value...) to path with the session (none when null); the reply. */
    public static JSONObject post(String session, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return send(session, path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Registers the phone number with the password (states 3 and 2); the new session. */
    public static String register(String phone, String password) throws Exception {
        String code = post(null, "mobile/registerPhone.do", "phone", phone).getJSONObject("entity").getString("validateCode");
        return post(null, "mobile/register1.do", "phone", phone, "code", code, "password", password, "rePwd", password)
                .getString("sessionId");
    }

    /** Creates a baby hosted by the session's user with the given relation (state 7); its id. */
    public static int createBaby(String session, String name, String relation) throws Exception {
        post(session, "mobile/register2.do", "name", name, "relation", relation, "sex", "1", "birthday", "2024-01-02");
        return post(session, "m/baby/detail.do").getJSONObject("entity").getInt("id");
    }

    /**
     * Uploads a wet period of 10 minutes and 80 ml starting at each time (state 20, stype 2, DataTimesEntity rows:
     * the length in minutes, as the app writes it).
     */
    public static void uploadWetPeriods(String session, long... startTimes) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (long start : startTimes) {
            rows.append("0#0#30#30#1#10#").append(start).append('#').append(start + 10 * 60000).append("#true#80#0#0\n");
        }
        String boundary = "----periods";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"stype\"\r\n\r\n2\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileUpload\"; filename=\"p.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + rows + "\r\n--" + boundary + "--\r\n";
        send(session, "m/record/realTime/fileUpload.do", "multipart/form-data; boundary=" + boundary,
                body.getBytes(StandardCharsets.UTF_8));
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
        return send(null, "admin/publish.do", "multipart/form-data; boundary=B", body.toByteArray())
                .getJSONObject("entity").getString("id");
    }

    private static JSONObject send(String session, String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("diapers.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (session != null) c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        JSONObject reply = new JSONObject(read(c.getInputStream()));
        if (reply.getInt("status") != 200) throw new IOException(path + ": " + reply);
        return reply;
    }

    /** The stream's text (UTF-8), read to its end and closed: a reply, or a file the stand-in serves. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
