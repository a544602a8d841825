package standin.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Accounts of the stand-in API server: codes sent by SMS or mail, registration by phone or e-mail,
 * login by password or third-party id, passwords, profile fields, logout, and what the app
 * reports about the user (config, device, client id, location).
 */
final class Accounts {

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    /** 1: login by phone or e-mail with the password, or by a third-party id (isThired=1). */
    Object login(Request r, Store.User current) {
        Store.User u;
        if ("1".equals(r.get("isThired"))) {
            String thirdId = r.get("thiredPlatform", "") + ":" + r.get("phone", "");
            u = store.findUser(thirdId);
            if (u == null) {
                u = store.newUser();
                u.thirdId = thirdId;
            }
            u.name = r.get("userName", u.name);
            u.headPic = r.get("headPic", u.headPic);
        } else {
            u = store.findUser(r.get("phone"));
            if (u == null) return Reply.fail("account not registered");
            if (!r.get("password", "").equals(u.password)) return Reply.fail("wrong password");
        }
        return loggedIn(u, "login ok");
    }

    /** 3: a code to register a phone number not yet taken; the reply carries it (validateCode). */
    Object registerCode(Request r, Store.User current) {
        String phone = r.get("phone", "");
        if (phone.isEmpty()) return Reply.fail("phone missing");
        if (store.findUser(phone) != null) return Reply.fail("phone already registered");
        return Reply.ok("code sent", sendCode(r.get("areaCode", ""), phone));
    }

    /** 6: a code to reset the password of a registered phone number, carried in the reply too. */
    Object resetCode(Request r, Store.User current) {
        String phone = r.get("phone", "");
        if (store.findUser(phone) == null) return Reply.fail("phone not registered");
        return Reply.ok("code sent", sendCode(r.get("areaCode", ""), phone));
    }

    /** 181: mails a code to reset the password of a registered e-mail (state 5 takes it). */
    Object emailCode(Request r, Store.User current) {
        String email = r.get("email", "");
        if (store.findUser(email) == null) return Reply.fail("e-mail not registered");
        sendCode("", email);
        return Reply.ok("mail sent");
    }

    /** 2: registration by phone with the code of state 3; logs the new user in. */
    Object registerByPhone(Request r, Store.User current) {
        String phone = r.get("phone", "");
        String code = store.codes.get(phone);
        if (code == null || !code.equals(r.get("code"))) return Reply.fail("wrong code");
        String refused = checkNewAccount(phone, r.get("password", ""), r.get("rePwd"));
        if (refused != null) return Reply.fail(refused);
        store.codes.remove(phone);
        Store.User u = store.newUser();
        u.phone = phone;
        u.areaCode = r.get("areaCode");
        u.password = r.get("password");
        u.name = r.get("userName", phone);
        return loggedIn(u, "registered");
    }

    /** 180: registration by e-mail; logs the new user in. */
    Object registerByEmail(Request r, Store.User current) {
        String email = r.get("email", "");
        if (!email.contains("@")) return Reply.fail("not an e-mail address");
        String refused = checkNewAccount(email, r.get("password", ""), r.get("rePwd"));
        if (refused != null) return Reply.fail(refused);
        Store.User u = store.newUser();
        u.email = email;
        u.password = r.get("password");
        u.name = r.get("userName", email);
        return loggedIn(u, "registered");
    }

    /** 5: a new password (pwd, rePwd) for a phone or e-mail, with the code of state 6 or 181. */
    Object resetPassword(Request r, Store.User current) {
        String account = r.get("phone", "");
        Store.User u = store.findUser(account);
        if (u == null) return Reply.fail("account not registered");
        String code = store.codes.get(account);
        if (code == null || !code.equals(r.get("validateCode"))) return Reply.fail("wrong code");
        String pwd = r.get("pwd", "");
        if (pwd.isEmpty() || !pwd.equals(r.get("rePwd"))) return Reply.fail("passwords differ");
        store.codes.remove(account);
        u.password = pwd;
        return Reply.ok("password reset");
    }

    /** 4: a new password (newPwd, rePwd) given the current one (password). */
    Object changePassword(Request r, Store.User u) {
        if (!r.get("password", "").equals(u.password)) return Reply.fail("wrong password");
        String pwd = r.get("newPwd", "");
        if (pwd.isEmpty() || !pwd.equals(r.get("rePwd"))) return Reply.fail("passwords differ");
        u.password = pwd;
        return Reply.ok("password changed");
    }

    /** 13 */
    Object updateHeadPic(Request r, Store.User u) {
        u.headPic = r.get("headPic");
        return Reply.ok("saved");
    }

    /** 14 */
    Object updateUserName(Request r, Store.User u) {
        String name = r.get("userName", "");
        if (name.isEmpty()) return Reply.fail("name missing");
        u.name = name;
        return Reply.ok("saved");
    }

    /** 16: the user's relation to the baby of their family. */
    Object updateRelation(Request r, Store.User u) {
        u.relation = r.get("relation");
        return Reply.ok("saved");
    }

    /** 62: the app's settings as JSON (config). */
    Object userConfig(Request r, Store.User u) {
        u.config = r.get("config");
        return Reply.ok("saved");
    }

    /** 120: the bound sensor (deviceMac, deviceChannel, dealerNo, retentionNo). */
    Object deviceInfo(Request r, Store.User u) {
        u.device.putAll(r.params);
        return Reply.ok("saved");
    }

    /** 150: the push client id (cId) of the user's phone. */
    Object clientId(Request r, Store.User u) {
        u.clientId = r.get("cId");
        return Reply.ok("saved");
    }

    /** 152 */
    Object location(Request r, Store.User u) {
        u.location = r.get("location");
        u.address = u.location;
        return Reply.ok("saved");
    }

    /** 153: ends the session the request came with. */
    Object logout(Request r, Store.User u) {
        store.sessions.remove(r.sessionId);
        return Reply.ok("logged out");
    }

    private String checkNewAccount(String account, String password, String rePwd) {
        if (store.findUser(account) != null) return "account already registered";
        if (password.isEmpty()) return "password missing";
        if (!password.equals(rePwd)) return "passwords differ";
        return null;
    }

    /** Issues a code for the account; it is "sent" to the outbox and printed. */
    private Map<String, Object> sendCode(String areaCode, String account) {
        String code = store.newCode();
        store.codes.put(account, code);
        store.outbox.add(new String[]{account, code});
        System.out.println("standin api: code " + code + " sent to " + areaCode + " " + account);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", store.outbox.size());
        e.put("phone", account);
        e.put("validateCode", code);
        return e;
    }

    private Map<String, Object> loggedIn(Store.User u, String msg) {
        Map<String, Object> reply = Reply.ok(msg, u.toJson());
        reply.put("sessionId", store.openSession(u));
        return reply;
    }
}
