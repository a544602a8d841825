package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's HTTP API (RequestService.serverUrl, "https://api.service.example/") and
 * for the feedback webhook (hooks.pubu.im/services/TOKEN, served here at hooks/services/TOKEN).
 * It answers every request the app sends, doing the real work in memory: accounts,
 * codes and sessions, babies and families, uploaded records and what is computed from them,
 * files, feedback, and what the maker publishes (versions, push contents, algorithm updates,
 * through admin/publish.do). No reply is canned: each comes from what earlier requests stored.
 *
 * The session id comes back from login and registration as "sessionId" in the reply and as the
 * cookie JSESSIONID; it is read from that cookie (or a "sessionId" parameter). Paths under m/ and
 * push/ (and mobile/register2.do) need a known session, else the reply has status 500 (the app
 * then logs in again). A refused request has status 300 and the reason in msg.
 */
public final class ApiServer {

    interface Handler {
        Object handle(Request request, Store.User user) throws Exception;
    }

    /**
     * Paths whose text values the app sends encoded once more (RequestParams(true)); the server
     * decodes them itself. Login does so too for a third-party login (isThired=1).
     */
    private static final Set<String> ENCODED_TWICE = new HashSet<>(Arrays.asList(
            "mobile/register1.do", "mobile/register2.do", "m/uif/user/updateHeadPic.do",
            "m/uif/user/updateUserName.do", "m/uif/user/updateRelation.do", "m/userConfig/add.do",
            "push/pushMsg.do", "m/userLocation/add.do", "mobile/registerEmail.do",
            "m/messageStatus/lByModel.do", "open/version/alg.do"));

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Office office;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Accounts accounts = new Accounts(store);
        Families families = new Families(store);
        Records records = new Records(store, getBaseUrl());
        office = new Office(store, getBaseUrl());

        routes.put("mobile/login.do", accounts::login);                       // 1
        routes.put("mobile/register1.do", accounts::registerByPhone);         // 2
        routes.put("mobile/registerPhone.do", accounts::registerCode);        // 3
        routes.put("m/uif/user/resetPwd.do", accounts::changePassword);       // 4
        routes.put("mobile/forgetPwd2.do", accounts::resetPassword);          // 5
        routes.put("mobile/forgetPwd.do", accounts::resetCode);               // 6
        routes.put("m/uif/user/updateHeadPic.do", accounts::updateHeadPic);   // 13
        routes.put("m/uif/user/updateUserName.do", accounts::updateUserName); // 14
        routes.put("m/uif/user/updateRelation.do", accounts::updateRelation); // 16
        routes.put("m/userConfig/add.do", accounts::userConfig);              // 62
        routes.put("m/dev/upDev.do", accounts::deviceInfo);                   // 120
        routes.put("push/onlineNotice.do", accounts::clientId);               // 150
        routes.put("m/userLocation/add.do", accounts::location);              // 152
        routes.put("mobile/logout.do", accounts::logout);                     // 153
        routes.put("mobile/registerEmail.do", accounts::registerByEmail);     // 180
        routes.put("mobile/forgetPwdToEmail.do", accounts::emailCode);        // 181

        routes.put("mobile/register2.do", families::saveBaby);                // 7
        routes.put("m/baby/detail.do", families::baby);                       // 8
        routes.put("m/baby/join.do", families::join);                         // 9
        routes.put("m/baby/delete.do", families::quit);                       // 10
        routes.put("m/baby/group.do", families::members);                     // 11
        routes.put("m/baby/drop.do", families::drop);                         // 15
        routes.put("push/pushMsg.do", families::message);                     // 151

        routes.put("m/record/realTime/fileUpload.do", records::upload);       // 20
        routes.put("m/record/timesData/search.do", records::search);          // 21, 28
        routes.put("m/record/timesData/searchCount.do", records::count);      // 23
        routes.put("m/comfort/newV.do", records::comfort);                    // 26
        routes.put("m/record/timesData/lastVersion.do", records::version);    // 27
        routes.put("m/babyHealthWeekly/lByModel.do", records::weeklyReports); // 161
        routes.put("health.do", records::reportPage);                         // RequestService.healthUrl

        routes.put("open/version/downLoadUrl.do", office::downloadUrl);       // 12
        routes.put("open/version/getNewSystemVersion.do", office::version);   // 60
        routes.put("open/fb/add.do", office::feedback);                       // 61
        routes.put("ajaxfile/fileUpload.do", office::logFile);                // 100
        routes.put("ajaxfile/picUpload.do", office::picture);                 // 101
        routes.put("m/messageStatus/lByModel.do", office::pushContents);      // 200
        routes.put("open/version/alg.do", office::algorithm);                 // 300
        routes.put("open/ad/getAll.do", office::adverts);                     // 40
        routes.put("open/mall/productCls/getAllWithP.do", office::goods);     // 41
        routes.put("admin/publish.do", office::publish);                      // the maker's back office
        routes.put("admin/feedback.do", office::feedbackReceived);            // the maker's back office
        routes.put("admin/withdraw.do", office::withdraw);                    // the maker's back office

        // Requests are handled one at a time on the server's own thread (no executor is set).
        server.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 at port (0: any free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer(port);
        api.server.start();
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", what RequestService.serverUrl is set to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server at the port given as the first argument (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + api.getBaseUrl() + ", webhook at " + api.getBaseUrl() + "hooks/services/TOKEN");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object reply;
        int httpStatus = 200;
        try {
            Request request = Request.read(exchange);
            if (ENCODED_TWICE.contains(request.path)
                    || (request.path.equals("mobile/login.do") && "1".equals(request.get("isThired")))) {
                request.decodeAgain();
            }
            Integer userId = request.sessionId == null ? null : store.sessions.get(request.sessionId);
            Store.User user = userId == null ? null : store.users.get(userId);
            Handler handler = routes.get(request.path);
            if (handler == null && request.path.startsWith("hooks/services/")) {
                handler = office::webhook;                                     // 63, 64
            } else if (handler == null && request.path.startsWith("files/")) {
                handler = office::file;
            }
            if (handler == null) {
                reply = Reply.status(Reply.NOT_FOUND, "no such path: " + request.path);
            } else if (user == null && (request.path.startsWith("m/") || request.path.startsWith("push/"))) {
                reply = Reply.status(Reply.SESSION_EXPIRED, "session expired");
            } else {
                reply = handler.handle(request, user);
            }
            if (reply instanceof Map && ((Map<?, ?>) reply).get("status").equals(Reply.NOT_FOUND)) httpStatus = 404;
        } catch (Exception e) {
            httpStatus = 400;
            reply = Reply.fail("bad request: " + e);
        }
        byte[] body;
        if (reply instanceof Reply.Raw) {
            exchange.getResponseHeaders().set("Content-Type", ((Reply.Raw) reply).contentType);
            body = ((Reply.Raw) reply).data;
        } else {
            Object session = ((Map<?, ?>) reply).get("sessionId");
            if (session != null) exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(httpStatus, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
