package standin.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Babies and their families on the stand-in API server: a baby is created by its host and has an
 * invite code; others join with it (confirming with isFroce=1 when they leave another family),
 * quit, or are dropped by the host. Family messages (state 151) are kept per baby.
 */
final class Families {

    private final Store store;

    Families(Store store) {
        this.store = store;
    }

    /**
     * 7: creates a baby with the user as host when id is 0 or unknown, else edits the user's baby
     * (name, sex, birthday yyyy-MM-dd, headPic, timeZone) and the user's relation. Replies the user.
     */
    Object saveBaby(Request r, Store.User u) throws ParseException {
        if (u == null) return Reply.status(Reply.SESSION_EXPIRED, "session expired");
        Store.Baby b = store.babies.get(r.getInt("id", 0));
        if (b == null) {
            b = new Store.Baby();
            b.id = store.newId();
            b.hostId = u.id;
            b.createdTime = System.currentTimeMillis();
            do {
                b.inviteCode = store.newToken(6);
            } while (store.babyByInvite(b.inviteCode) != null);
            store.babies.put(b.id, b);
            store.joinFamily(u, b, r.get("relation", u.relation));
        } else if (!b.members.contains(u.id)) {
            return Reply.fail("not in this baby's family");
        }
        b.name = r.get("name", b.name);
        b.sex = r.getInt("sex", b.sex);
        b.headPic = r.get("headPic", b.headPic);
        b.timeZone = r.get("timeZone", b.timeZone);
        if (!r.get("birthday", "").isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone(b.timeZone));
            b.birthday = format.parse(r.get("birthday")).getTime();
        }
        u.relation = r.get("relation", u.relation);
        return Reply.ok("saved", u.toJson());
    }

    /** 8: the baby with the given invite code, or without one the user's own baby. */
    Object baby(Request r, Store.User u) {
        String code = r.get("inviteCode", "");
        Store.Baby b = code.isEmpty() ? store.babyOf(u) : store.babyByInvite(code);
        if (b == null) return code.isEmpty() ? Reply.ok("no baby") : Reply.fail("invite code not found");
        return Reply.ok("ok", b.toJson());
    }

    /** 9: joins the family of babyId with its invite code; from another family only with isFroce=1. */
    Object join(Request r, Store.User u) {
        Store.Baby b = store.babies.get(r.getInt("babyId", 0));
        if (b == null || !b.inviteCode.equalsIgnoreCase(r.get("inviteCode", ""))) return Reply.fail("invite code not found");
        if (u.babyId != 0 && u.babyId != b.id && !"1".equals(r.get("isFroce"))) {
            // the app asks the user, then sends the request again with isFroce=1
            return Reply.fail("isFroce");
        }
        store.joinFamily(u, b, r.get("relation", u.relation));
        return Reply.ok("joined");
    }

    /** 10: the user quits the family of babyId. */
    Object quit(Request r, Store.User u) {
        if (u.babyId == 0 || u.babyId != r.getInt("babyId", 0)) return Reply.fail("not in this baby's family");
        store.leaveFamily(u);
        return Reply.ok("quit");
    }

    /** 11: the members of the user's family, host first. */
    Object members(Request r, Store.User u) {
        List<Object> list = new ArrayList<>();
        Store.Baby b = store.babyOf(u);
        if (b != null) {
            for (int id : b.members) list.add(store.users.get(id).toJson());
        }
        return Reply.list(list);
    }

    /** 15: the host drops member dropId from the family of babyId. */
    Object drop(Request r, Store.User u) {
        Store.Baby b = store.babies.get(r.getInt("babyId", 0));
        if (b == null || b.hostId != u.id) return Reply.fail("only the host drops members");
        Store.User member = store.users.get(r.getInt("dropId", 0));
        if (member == null || member == u || member.babyId != b.id) return Reply.fail("not a member");
        store.leaveFamily(member);
        return Reply.ok("dropped");
    }

    /**
     * 151: a message to the family of babyId (content, time, state, msgType, sender...); from a
     * member, or the quit message (msgType 8) of one who left, sent once the quit is done.
     */
    Object message(Request r, Store.User u) {
        Store.Baby b = store.babies.get(r.getInt("babyId", 0));
        boolean leaving = b != null && b.formerMembers.contains(u.id) && r.getInt("msgType", 0) == 8;
        if (b == null || !(b.members.contains(u.id) || leaving)) return Reply.fail("not in this baby's family");
        Map<String, String> msg = new LinkedHashMap<>(r.params);
        msg.put("userId", "" + u.id);
        msg.put("receivedTime", "" + System.currentTimeMillis());
        b.messages.add(msg);
        return Reply.ok("" + b.messages.size());
    }
}
