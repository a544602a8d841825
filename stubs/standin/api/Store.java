package standin.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * What the stand-in API server keeps, in memory: accounts, sessions, issued codes, babies with
 * their families and uploaded records, uploaded files, feedback, and what the maker publishes.
 * Every reply is computed from this state.
 */
final class Store {

    static final class User {
        int id;
        String phone, areaCode, email, password, name, headPic, relation, address;
        /** "platform:uid" of a third-party login, else null. */
        String thirdId;
        int sex, babyId;
        long birthday, createdTime;
        String clientId, location, config;
        Map<String, String> device = new LinkedHashMap<>();

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("phone", phone);
            m.put("email", email);
            m.put("userName", name);
            m.put("sex", sex);
            m.put("birthday", birthday);
            m.put("headPic", headPic);
            m.put("headPicMid", headPic);
            m.put("headPicLit", headPic);
            m.put("relation", relation);
            m.put("address", address);
            m.put("createdTime", createdTime);
            m.put("babyId", babyId);
            return m;
        }
    }

    static final class Baby {
        int id, hostId, sex;
        String name, headPic, inviteCode, timeZone = "UTC";
        long birthday, createdTime;
        /** Members in the order they joined; the host first. */
        final List<Integer> members = new ArrayList<>();
        /** Raises with every upload that adds or changes periods; versionTime is when. */
        int dataVersion;
        long versionTime;
        /** Periods keyed by start time. */
        final TreeMap<Long, Period> periods = new TreeMap<>();
        /** Raw readings ('#'-joined DataEntity rows) keyed by reading time. */
        final TreeMap<Long, String> readings = new TreeMap<>();
        /** Comfort rows (waterAvg, airAvg, comfortableAvg) keyed by date. */
        final TreeMap<Long, double[]> comforts = new TreeMap<>();
        /** Users who left the family (quit or dropped); their quit message is still taken. */
        final List<Integer> formerMembers = new ArrayList<>();
        /** Family messages pushed with state 151, oldest first. */
        final List<Map<String, String>> messages = new ArrayList<>();

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("name", name);
            m.put("sex", sex);
            m.put("birthday", birthday);
            m.put("headPic", headPic);
            m.put("headPicMid", headPic);
            m.put("headPicLit", headPic);
            m.put("hostId", hostId);
            m.put("createdTime", createdTime);
            m.put("inviteCode", inviteCode);
            return m;
        }
    }

    /** One uploaded DataTimesEntity row: a wet or stool period. */
    static final class Period {
        int hid, version, userId, color, timeLen;
        float startAngle, endAngle, sweepAngle;
        long startTime, endTime, createdTime;
        boolean isUrine;
        double capacity, bacteriaNum;

        /** Reads a row written by DataTimesEntity.toStringDB(). */
        static Period parse(String[] f) {
            Period p = new Period();
            p.startAngle = Float.parseFloat(f[1]);
            p.endAngle = Float.parseFloat(f[2]);
            p.sweepAngle = Float.parseFloat(f[3]);
            p.color = Integer.parseInt(f[4]);
            p.timeLen = Integer.parseInt(f[5]);
            p.startTime = Long.parseLong(f[6]);
            p.endTime = Long.parseLong(f[7]);
            p.isUrine = Boolean.parseBoolean(f[8]);
            p.capacity = Double.parseDouble(f[9]);
            p.bacteriaNum = Double.parseDouble(f[10]);
            p.userId = Integer.parseInt(f[11]);
            return p;
        }

        boolean sameAs(Period o) {
            return endTime == o.endTime && isUrine == o.isUrine && capacity == o.capacity
                    && bacteriaNum == o.bacteriaNum && timeLen == o.timeLen;
        }

        Map<String, Object> toJson(int babyId) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("hid", hid);
            m.put("startAngle", startAngle);
            m.put("endAngle", endAngle);
            m.put("sweepAngle", sweepAngle);
            m.put("color", color);
            m.put("timeLen", timeLen);
            m.put("startTime", startTime);
            m.put("endTime", endTime);
            m.put("createdTime", createdTime);
            m.put("isUrine", isUrine);
            m.put("capacity", capacity);
            m.put("bacteriaNum", bacteriaNum);
            m.put("babyId", babyId);
            m.put("userId", userId);
            return m;
        }
    }

    private int nextId = 1;
    private final Random random = new Random();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Baby> babies = new LinkedHashMap<>();
    /** Session id to user id. */
    final Map<String, Integer> sessions = new HashMap<>();
    /** Codes sent by SMS or mail: account key (phone or email) to code. */
    final Map<String, String> codes = new HashMap<>();
    /** Mails and SMS sent, oldest first (to, text). */
    final List<String[]> outbox = new ArrayList<>();
    /** Uploaded pictures and log files by their path below the server root. */
    final Map<String, Request.Part> files = new LinkedHashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<Map<String, String>> webhookPosts = new ArrayList<>();
    /** What the maker publishes through admin/publish.do, by kind ("version", "push", "alg"). */
    final Map<String, List<Map<String, String>>> published = new HashMap<>();

    int newId() {
        return nextId++;
    }

    String newToken(int length) {
        String chars = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }

    String newCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    /** A user found by phone number, by e-mail or by third-party id, or null. */
    User findUser(String account) {
        if (account == null || account.isEmpty()) return null;
        for (User u : users.values()) {
            if (account.equals(u.phone) || account.equalsIgnoreCase(u.email) || account.equals(u.thirdId)) return u;
        }
        return null;
    }

    User newUser() {
        User u = new User();
        u.id = newId();
        u.createdTime = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    String openSession(User u) {
        String id = newToken(24);
        sessions.put(id, u.id);
        return id;
    }

    Baby babyByInvite(String code) {
        for (Baby b : babies.values()) {
            if (b.inviteCode.equalsIgnoreCase(code)) return b;
        }
        return null;
    }

    Baby babyOf(User u) {
        return u == null ? null : babies.get(u.babyId);
    }

    /** Takes the user out of their family; a leaving host hands over, an empty family is dropped. */
    void leaveFamily(User u) {
        Baby b = babyOf(u);
        u.babyId = 0;
        u.relation = null;
        if (b == null) return;
        b.members.remove((Integer) u.id);
        b.formerMembers.add(u.id);
        if (b.members.isEmpty()) {
            babies.remove(b.id);
        } else if (b.hostId == u.id) {
            b.hostId = b.members.get(0);
        }
    }

    void joinFamily(User u, Baby b, String relation) {
        if (u.babyId != b.id) leaveFamily(u);
        u.babyId = b.id;
        u.relation = relation;
        if (!b.members.contains(u.id)) b.members.add(u.id);
    }

    List<Map<String, String>> published(String kind) {
        List<Map<String, String>> list = published.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            published.put(kind, list);
        }
        return list;
    }
}
