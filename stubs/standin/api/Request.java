package standin.api;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in API server: its path, its parameters from the query string and from
 * a url-encoded or multipart/form-data body, its file parts (kept in memory) and its session id.
 */
final class Request {

    /** A file part of a multipart body. */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The path below the server root, without the leading slash, e.g. "mobile/login.do". */
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    /** The session id from the JSESSIONID cookie, or from a "sessionId" parameter; may be null. */
    String sessionId;

    private Request(String path) {
        this.path = path;
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request(exchange.getRequestURI().getPath().replaceFirst("^/+", ""));
        r.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            r.parseMultipart(body, type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            r.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) r.sessionId = kv[1];
            }
        }
        if (r.sessionId == null) r.sessionId = r.params.get("sessionId");
        return r;
    }

    /** Decodes every text parameter once more: the app form-encodes some values twice. */
    void decodeAgain() throws UnsupportedEncodingException {
        for (Map.Entry<String, String> e : params.entrySet()) {
            e.setValue(URLDecoder.decode(e.getValue(), "UTF-8"));
        }
    }

    String get(String key) {
        return params.get(key);
    }

    String get(String key, String def) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, "" + def).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long getLong(String key, long def) {
        try {
            return Long.parseLong(get(key, "" + def).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Splits a multipart/form-data body at its boundary lines; text parts become params. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next boundary
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    String contentType = headers.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
                    files.put(name, new Part(fileName, contentType.equals(headers) ? "application/octet-stream" : contentType, data));
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
