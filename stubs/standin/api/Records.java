package standin.api;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Records on the stand-in API server: the chunks SynchService uploads ('#'-joined toStringDB rows:
 * stype 1 readings, 2 periods, 4 comfort averages) kept per baby, and what is computed from them:
 * data versions, period search and counts, comfort figures, weekly reports and their pages.
 */
final class Records {

    private static final long DAY = 24L * 60 * 60 * 1000, WEEK = 7 * DAY;

    private final Store store;
    private final String baseUrl;

    Records(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** 20: one chunk (multipart fileUpload) of rows of type stype for the user's baby. */
    Object upload(Request r, Store.User u) {
        Request.Part file = r.files.get("fileUpload");
        if (file == null) return Reply.fail("fileUpload missing");
        Store.Baby b = store.babyOf(u);
        if (b == null) return Reply.fail("no baby");
        int stype = r.getInt("stype", 0);
        if (stype != 1 && stype != 2 && stype != 4) return Reply.fail("unknown stype " + stype);
        int rows = 0;
        boolean changed = false;
        long now = System.currentTimeMillis();
        for (String line : new String(file.data, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.trim().isEmpty()) continue;
            String[] f = line.trim().split("#");
            rows++;
            if (stype == 1) {
                // DataEntity: id#origData#electricity#humidity#temperature#capacity#time#...
                b.readings.put(Long.parseLong(f[6]), line.trim());
            } else if (stype == 4) {
                // ComfortAvgEntity: waterAvg#airAvg#comfortableAvg#date#userId#babyId
                b.comforts.put(Long.parseLong(f[3]), new double[]{
                        Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])});
            } else {
                Store.Period p = Store.Period.parse(f);
                Store.Period old = b.periods.get(p.startTime);
                if (old != null && old.sameAs(p)) continue;
                p.hid = old != null ? old.hid : store.newId();
                p.createdTime = now;
                p.version = b.dataVersion + 1;
                b.periods.put(p.startTime, p);
                changed = true;
            }
        }
        if (changed) {
            b.dataVersion++;
            b.versionTime = now;
        }
        return Reply.ok("" + rows);
    }

    /**
     * 21 and 28: periods of params.babyId, those of version params.dataVersion or those starting
     * from params.startTime to params.endTime (either may be left out), page cPg.
     */
    Object search(Request r, Store.User u) {
        Store.Baby b = memberBaby(u, r.getInt("params.babyId", u.babyId));
        if (b == null) return Reply.fail("not in this baby's family");
        int version = r.getInt("params.dataVersion", 0);
        long start = r.getLong("params.startTime", 0), end = r.getLong("params.endTime", 0);
        List<Object> found = new ArrayList<>();
        for (Store.Period p : b.periods.values()) {
            if (version > 0 && p.version != version) continue;
            if (p.startTime < start || (end > 0 && p.startTime > end)) continue;
            found.add(p.toJson(b.id));
        }
        return Reply.page(found, r.getInt("cPg", 1), 30);
    }

    /** 23: how many periods of the user's baby started up to params.endTime, as msg. */
    Object count(Request r, Store.User u) {
        Store.Baby b = store.babyOf(u);
        if (b == null) return Reply.fail("no baby");
        long end = r.getLong("params.endTime", Long.MAX_VALUE);
        return Reply.ok("" + b.periods.headMap(end, true).size());
    }

    /** 26: comfort figures: the averages of the comfort rows of the user's baby's last seven days. */
    Object comfort(Request r, Store.User u) {
        Store.Baby b = store.babyOf(u);
        if (b == null) return Reply.fail("no baby");
        Map<String, Object> e = new LinkedHashMap<>();
        String water = "--", air = "--", comfortable = "--";
        if (!b.comforts.isEmpty()) {
            SortedMap<Long, double[]> week = b.comforts.tailMap(b.comforts.lastKey() - WEEK + 1);
            double[] sum = new double[3];
            for (double[] row : week.values()) {
                for (int i = 0; i < 3; i++) sum[i] += row[i];
            }
            water = (int) (sum[0] / week.size()) + "%";
            air = (int) (sum[1] / week.size()) + "%";
            comfortable = (int) (sum[2] / week.size()) + "%";
        }
        e.put("airPermeability", air);
        e.put("waterAbsorption", water);
        e.put("comfortable", comfortable);
        return Reply.ok("ok", e);
    }

    /** 27: the data version of babyId's periods. */
    Object version(Request r, Store.User u) {
        Store.Baby b = memberBaby(u, r.getInt("babyId", u.babyId));
        if (b == null) return Reply.fail("not in this baby's family");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("babyId", b.id);
        e.put("createdTime", b.versionTime);
        e.put("dataVersion", b.dataVersion);
        return Reply.ok("ok", e);
    }

    /** 161: weekly reports of babyId, one per week with periods that ended by endTime, newest first. */
    Object weeklyReports(Request r, Store.User u) {
        Store.Baby b = memberBaby(u, r.getInt("babyId", u.babyId));
        if (b == null) return Reply.fail("not in this baby's family");
        long end = r.getLong("endTime", System.currentTimeMillis());
        List<Object> reports = new ArrayList<>();
        for (Map.Entry<Long, List<Store.Period>> week : weeks(b).descendingMap().entrySet()) {
            long weekStart = week.getKey();
            if (weekStart + WEEK > end) continue;
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("id", b.id * 100000 + (int) (weekStart / WEEK));
            report.put("babyId", b.id);
            report.put("createdTime", weekStart + WEEK);
            report.put("k", key(b, weekStart));
            report.put("title", "Week report " + date(b, weekStart) + " - " + date(b, weekStart + WEEK - DAY));
            report.put("tips", summary(week.getValue()));
            if (b.headPic != null && b.headPic.startsWith(baseUrl)) {
                // the app puts serverUrl before it
                report.put("headPic", b.headPic.substring(baseUrl.length()));
            }
            reports.add(report);
        }
        return Reply.page(reports, r.getInt("cPg", 1), 10);
    }

    /** RequestService.healthUrl + "k=": the page of one weekly report, day by day. */
    Object reportPage(Request r, Store.User u) {
        String[] k = r.get("k", "").split("-");
        Store.Baby b = k.length == 2 ? store.babies.get(Integer.parseInt(k[0])) : null;
        List<Store.Period> periods = null;
        long weekStart = 0;
        if (b != null) {
            for (Map.Entry<Long, List<Store.Period>> week : weeks(b).entrySet()) {
                if (key(b, week.getKey()).equals(r.get("k"))) {
                    weekStart = week.getKey();
                    periods = week.getValue();
                }
            }
        }
        if (periods == null) return Reply.status(Reply.NOT_FOUND, "no such report");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Week report</title></head><body>");
        html.append("<h1>").append(escape(b.name)).append(": ").append(date(b, weekStart)).append(" - ")
                .append(date(b, weekStart + WEEK - DAY)).append("</h1><p>").append(summary(periods)).append("</p><ul>");
        for (int day = 0; day < 7; day++) {
            List<Store.Period> ofDay = new ArrayList<>();
            for (Store.Period p : periods) {
                if (p.startTime >= weekStart + day * DAY && p.startTime < weekStart + (day + 1) * DAY) ofDay.add(p);
            }
            html.append("<li>").append(date(b, weekStart + day * DAY)).append(": ").append(summary(ofDay)).append("</li>");
        }
        html.append("</ul></body></html>");
        return new Reply.Raw("text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Store.Baby memberBaby(Store.User u, int babyId) {
        Store.Baby b = store.babies.get(babyId);
        return b != null && b.members.contains(u.id) ? b : null;
    }

    /** The baby's periods by the start (Monday 00:00 in the baby's time zone) of their week. */
    private static TreeMap<Long, List<Store.Period>> weeks(Store.Baby b) {
        TreeMap<Long, List<Store.Period>> weeks = new TreeMap<>();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(b.timeZone));
        c.setFirstDayOfWeek(Calendar.MONDAY);
        for (Store.Period p : b.periods.values()) {
            c.setTimeInMillis(p.startTime);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            List<Store.Period> list = weeks.get(c.getTimeInMillis());
            if (list == null) weeks.put(c.getTimeInMillis(), list = new ArrayList<>());
            list.add(p);
        }
        return weeks;
    }

    private static String summary(List<Store.Period> periods) {
        int wet = 0, stools = 0;
        double volume = 0;
        for (Store.Period p : periods) {
            if (p.isUrine) {
                wet++;
                volume += p.capacity;
            } else {
                stools++;
            }
        }
        return wet + " wet diapers (" + Math.round(volume) + " ml in all), " + stools + " stools";
    }

    private static String key(Store.Baby b, long weekStart) {
        return b.id + "-" + date(b, weekStart).replace("-", "");
    }

    private static String date(Store.Baby b, long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone(b.timeZone));
        return format.format(new Date(time));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
