/*
 * Group state lives in static maps: members keeps groups and their routers in insertion order,
 * names holds aliases, and issued holds the gids handed out. join first removes the routers from
 * every group, so a router sits in at most one group, and a group left empty is dropped while its
 * alias stays. alias also accepts an issued gid that no router has joined yet, and join refuses
 * the gid default.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the group server (a server that is not rebuilt): http://debug.vendor.example:10011/grp keeps
 * groups of routers in memory. GET opt=gengid gives a new gid (plain text); GET opt=all&apid=m1,m2 gives
 * {status:0, message:{<gid>:{gid, name, member:[mac…]}}} for the groups holding any asked router, listing
 * only the asked routers; POST opt=join (apid, gid) moves routers into a group, opt=ap_leave (apid) takes
 * them out of theirs, opt=alias (gid, name) names a group.
 */
public class Groups implements HttpHandler {
    private static final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();
    private static final Map<String, String> names = new HashMap<String, String>();
    private static final Set<String> issued = new HashSet<String>();
    private static int lastGid;

    public static synchronized void reset() {
        members.clear();
        names.clear();
        issued.clear();
    }

    public void handle(HttpExchange ex) throws IOException {
        if (!"/grp".equals(ex.getRequestURI().getPath())) {
            StandIns.reply(ex, 404, "");
            return;
        }
        StandIns.reply(ex, 200, answer(StandIns.request(ex)));
    }

    private static synchronized String answer(Map<String, String> p) {
        String opt = p.get("opt");
        String gid = p.get("gid");
        List<String> apids = Arrays.asList(String.valueOf(p.get("apid")).split(","));
        if ("gengid".equals(opt)) {
            gid = "grp" + System.currentTimeMillis() + "_" + (++lastGid);
            issued.add(gid);
            return gid;
        }
        if ("all".equals(opt)) {
            return all(apids);
        }
        if ("join".equals(opt) && gid != null && !"default".equals(gid)) {
            join(gid, apids);
            return "{\"status\":0}";
        }
        if ("ap_leave".equals(opt)) {
            leave(apids);
            return "{\"status\":0}";
        }
        if ("alias".equals(opt) && p.get("name") != null && (members.containsKey(gid) || issued.contains(gid))) {
            names.put(gid, p.get("name"));
            return "{\"status\":0}";
        }
        return "{\"status\":1,\"message\":\"bad request\"}";
    }

    /** A test's own setting: these routers in group gid, as opt=join puts them. */
    public static synchronized void join(String gid, String... apids) {
        join(gid, Arrays.asList(apids));
    }

    /** The gid of the group holding this router, or null. */
    public static synchronized String groupOf(String mac) {
        for (Map.Entry<String, Set<String>> group : members.entrySet()) {
            if (group.getValue().contains(mac)) {
                return group.getKey();
            }
        }
        return null;
    }

    /** The name opt=alias gave this group, or null. */
    public static synchronized String name(String gid) {
        return names.get(gid);
    }

    private static void join(String gid, List<String> apids) {
        leave(apids);
        if (!members.containsKey(gid)) {
            members.put(gid, new LinkedHashSet<String>());
        }
        members.get(gid).addAll(apids);
    }

    private static void leave(List<String> apids) {
        Iterator<Set<String>> groups = members.values().iterator();
        while (groups.hasNext()) {
            Set<String> group = groups.next();
            group.removeAll(apids);
            if (group.isEmpty()) {
                groups.remove();
            }
        }
    }

    private static String all(List<String> apids) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Set<String>> group : members.entrySet()) {
            JSONArray member = new JSONArray();
            for (String mac : group.getValue()) {
                if (apids.contains(mac)) {
                    member.put(mac);
                }
            }
            if (member.length() > 0) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("gid", group.getKey());
                row.put("name", names.containsKey(group.getKey()) ? names.get(group.getKey()) : "");
                row.put("member", member);
                message.put(group.getKey(), new JSONObject(row));
            }
        }
        return "{\"status\":0,\"message\":" + new JSONObject(message) + "}";
    }
}
