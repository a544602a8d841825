package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply envelope the app's parser reads: {"status":200,"msg":..,"entity":{..}} or
 * {"status":200,"entities":[..],"page":{..}}. Status 200 is success (AppConfig.successStatus), 500 an
 * unknown session (AppConfig.sessionExpiredStatus, the app logs in again), 300 a refused request.
 */
final class Reply {

    static final int OK = 200, REFUSED = 300, NOT_FOUND = 404, SESSION_EXPIRED = 500;

    /** A reply that is not JSON: an uploaded file or a report page. */
    static final class Raw {
        final String contentType;
        final byte[] data;

        Raw(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private Reply() {
    }

    static Map<String, Object> status(int status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    static Map<String, Object> ok(String msg) {
        return status(OK, msg);
    }

    static Map<String, Object> ok(String msg, Object entity) {
        Map<String, Object> m = ok(msg);
        m.put("entity", entity);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return status(REFUSED, msg);
    }

    static Map<String, Object> list(List<?> entities) {
        Map<String, Object> m = ok("" + entities.size());
        m.put("entities", entities);
        return m;
    }

    /** Page cPg (from 1) of all, with the page object the app reads (nextPage, totalPages...). */
    static Map<String, Object> page(List<?> all, int cPg, int pageSize) {
        int page = Math.max(cPg, 1);
        int totalPages = (all.size() + pageSize - 1) / pageSize;
        int from = Math.min((page - 1) * pageSize, all.size());
        Map<String, Object> m = list(new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size()))));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("cPg", page);
        p.put("pageSize", pageSize);
        p.put("totalRows", all.size());
        p.put("totalPages", totalPages);
        p.put("nextPage", page + 1);
        p.put("haveNextPage", page < totalPages);
        m.put("page", p);
        return m;
    }
}
