package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The maker's side of the stand-in API server: uploaded pictures and log files (served back under
 * files/), feedback and the feedback webhook, and what the maker publishes through
 * admin/publish.do: app versions ("version": versionCode, versionName, descript, url), push
 * contents ("push": title, content, img, url, cycle), algorithm updates ("alg": txVersion,
 * path), store adverts ("advert": pic, url) and goods ("goods": category, name, pic, price,
 * symbol). A published entry may name conditions (appType, stype, hardwareVersion, deviceChannel,
 * dealerNo); it then only goes to requests that send the same values. admin/withdraw.do takes one back.
 */
final class Office {

    private final Store store;
    private final String baseUrl;

    Office(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** 100: a log file (multipart fileUpload); msg is its URL. */
    Object logFile(Request r, Store.User u) {
        Request.Part part = r.files.get("fileUpload");
        return part == null ? Reply.fail("fileUpload missing") : Reply.ok(keep("log", part));
    }

    /** 101: a picture (multipart picUpLoad); msg is its URL. */
    Object picture(Request r, Store.User u) {
        Request.Part part = r.files.get("picUpLoad");
        return part == null ? Reply.fail("picUpLoad missing") : Reply.ok(keep("pic", part));
    }

    /** GET files/...: an uploaded file. */
    Object file(Request r, Store.User u) {
        Request.Part part = store.files.get(r.path);
        return part == null ? Reply.status(Reply.NOT_FOUND, "no such file") : new Reply.Raw(part.contentType, part.data);
    }

    /** 61: feedback (stype, content, contactInfo, userId, relateFile). */
    Object feedback(Request r, Store.User u) {
        if (r.get("content", "").isEmpty()) return Reply.fail("content missing");
        store.feedback.add(new LinkedHashMap<>(r.params));
        return Reply.ok("" + store.feedback.size());
    }

    /** The maker's back office: the feedback received (state 61), oldest first. */
    Object feedbackReceived(Request r, Store.User u) {
        return Reply.list(store.feedback);
    }

    /** 63, 64: a post to the feedback webhook (text, attachments[0][...], displayUser[...]). */
    Object webhook(Request r, Store.User u) {
        if (r.get("text", "").isEmpty()) return Reply.fail("text missing");
        Map<String, String> post = new LinkedHashMap<>(r.params);
        post.put("token", r.path.substring("hooks/services/".length()));
        store.webhookPosts.add(post);
        return Reply.ok("" + store.webhookPosts.size());
    }

    /** 60: the newest published version for the app (stype, appType); none: no entity. */
    Object version(Request r, Store.User u) {
        Map<String, String> v = newest("version", "versionCode", r.params, "stype", "appType");
        if (v == null) return Reply.ok("no version published");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("versionCode", Integer.parseInt(v.get("versionCode")));
        e.put("versionName", v.get("versionName"));
        e.put("descript", v.get("descript"));
        e.put("url", v.get("url"));
        return Reply.ok("ok", e);
    }

    /** 12: the download URL of the newest published version for the appType, as msg. */
    Object downloadUrl(Request r, Store.User u) {
        Map<String, String> v = newest("version", "versionCode", r.params, "appType");
        return v == null ? Reply.fail("no version published") : Reply.ok(v.get("url"));
    }

    /** 200: the published push contents whose conditions match the sent ones (conditions JSON). */
    Object pushContents(Request r, Store.User u) {
        Map<String, String> given = Json.readFlat(r.get("conditions"));
        given.put("appType", r.get("appType", ""));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> p : store.published("push")) {
            if (!matches(p, given, "appType", "hardwareVersion", "deviceChannel", "dealerNo")) continue;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", Integer.parseInt(p.get("id")));
            e.put("title", p.get("title"));
            e.put("content", p.get("content"));
            e.put("img", p.get("img"));
            e.put("url", p.get("url"));
            e.put("cycle", Integer.parseInt(p.getOrDefault("cycle", "0")));
            e.put("createdTime", Long.parseLong(p.get("createdTime")));
            e.put("updateTime", Long.parseLong(p.get("createdTime")));
            list.add(e);
        }
        return Reply.list(list);
    }

    /** 300: the newest published algorithm for the sent conditions (stype); none: version 0. */
    Object algorithm(Request r, Store.User u) {
        Map<String, String> given = Json.readFlat(r.get("conditions"));
        given.put("appType", r.get("appType", ""));
        Map<String, String> a = newest("alg", "txVersion", given, "stype", "appType");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("txVersion", a == null ? 0 : Integer.parseInt(a.get("txVersion")));
        e.put("path", a == null ? "" : a.get("path"));
        return Reply.ok("ok", e);
    }

    /** 40: the published adverts (pic, url). */
    Object adverts(Request r, Store.User u) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> a : store.published("advert")) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("pic", a.get("pic"));
            e.put("url", a.get("url"));
            list.add(e);
        }
        return Reply.list(list);
    }

    /** 41: page cPg of the published goods, GOODS_PAGE per category, as categories (name) holding hddMallProducts. */
    Object goods(Request r, Store.User u) {
        int from = (Integer.parseInt(r.get("cPg", "1")) - 1) * GOODS_PAGE;
        Map<String, List<Object>> categories = new LinkedHashMap<>();
        for (Map<String, String> g : store.published("goods")) {
            List<Object> products = categories.computeIfAbsent(g.get("category"), k -> new ArrayList<>());
            Map<String, Object> e = new LinkedHashMap<>();
            for (String key : new String[] {"name", "pic", "price", "symbol"}) e.put(key, g.get(key));
            products.add(e);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Object>> c : categories.entrySet()) {
            List<Object> all = c.getValue();
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("name", c.getKey());
            e.put("hddMallProducts", all.subList(Math.min(from, all.size()), Math.min(from + GOODS_PAGE, all.size())));
            list.add(e);
        }
        return Reply.list(list);
    }

    private static final int GOODS_PAGE = 10;

    /**
     * The maker's back office: publishes an entry of kind (version, push, alg, advert, goods) with the other
     * parameters as its fields; an attached "file" part is kept and becomes its url (path for alg).
     */
    Object publish(Request r, Store.User u) {
        String kind = r.get("kind", "");
        String number = kind.equals("version") ? "versionCode" : kind.equals("alg") ? "txVersion"
                : kind.matches("push|advert|goods") ? "id" : null;
        if (number == null) return Reply.fail("kind is version, push, alg, advert or goods");
        Map<String, String> entry = new LinkedHashMap<>(r.params);
        entry.remove("kind");
        entry.put("id", "" + store.newId());
        entry.put("createdTime", "" + System.currentTimeMillis());
        Request.Part file = r.files.get("file");
        if (file != null) entry.put(kind.equals("alg") ? "path" : "url", keep(kind, file));
        if (!entry.getOrDefault(number, "").matches("\\d+")) return Reply.fail(number + " must be a number");
        store.published(kind).add(entry);
        return Reply.ok("published", entry);
    }

    /** The maker's back office withdraws a published entry (id) of any kind. */
    Object withdraw(Request r, Store.User u) {
        String id = r.get("id", "");
        for (List<Map<String, String>> entries : store.published.values()) {
            if (entries.removeIf(e -> id.equals(e.get("id")))) return Reply.ok("withdrawn");
        }
        return Reply.fail("nothing published under id " + id);
    }

    private String keep(String kind, Request.Part part) {
        String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "files/" + kind + "/" + store.newId() + "/" + (name.isEmpty() ? "file" : name);
        store.files.put(path, part);
        return baseUrl + path;
    }

    /** The published entry of kind with the highest number field among those matching given. */
    private Map<String, String> newest(String kind, String number, Map<String, String> given, String... keys) {
        Map<String, String> best = null;
        for (Map<String, String> e : store.published(kind)) {
            if (matches(e, given, keys) && (best == null
                    || Integer.parseInt(e.get(number)) >= Integer.parseInt(best.get(number)))) {
                best = e;
            }
        }
        return best;
    }

    /** An entry matches when each condition key it names has the value given. */
    private static boolean matches(Map<String, String> entry, Map<String, String> given, String... keys) {
        for (String key : keys) {
            String want = entry.get(key);
            if (want != null && !want.isEmpty() && !want.equals(given.get(key))) return false;
        }
        return true;
    }
}
