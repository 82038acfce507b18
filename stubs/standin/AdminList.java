/*
 * Keeps, in one static map keyed by lower-cased phone MAC, the routers each phone manages, seeded
 * by reset(). handle decrypts msg, looks the phone up and replies encrypted: a phone with no entry
 * gets status 0 with an empty list, and a msg without a mac gets status 1.
 */
package standin;

import calretro.kisslink.utils.cryptogram;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the admin-list server (a server that is not rebuilt): http://debug.vendor.example:10000/adm
 * ?msg=<cryptogram.encrypt("mac="+phone mac)>, answering (encrypted) {status:0, message:[{apid, run}]}: the
 * routers that phone manages from afar, run "1" for a router that is online.
 */
public class AdminList implements HttpHandler {
    public static final String OTHER_ROUTER = "cc:10:a3:65:43:20";

    // phone mac -> (router mac -> run)
    private static final Map<String, Map<String, String>> managed = new HashMap<String, Map<String, String>>();

    static {
        reset();
    }

    /** The test phone manages the router stand-in (online) and one more router, offline. */
    public static synchronized void reset() {
        managed.clear();
        setManaged(Router.PHONE_MAC, Router.MAC, true);
        setManaged(Router.PHONE_MAC, OTHER_ROUTER, false);
    }

    public static synchronized void setManaged(String phoneMac, String routerMac, boolean run) {
        phoneMac = phoneMac.toLowerCase();
        if (!managed.containsKey(phoneMac)) {
            managed.put(phoneMac, new LinkedHashMap<String, String>());
        }
        managed.get(phoneMac).put(routerMac, run ? "1" : "0");
    }

    public void handle(HttpExchange ex) throws IOException {
        if (!"/adm".equals(ex.getRequestURI().getPath())) {
            StandIns.reply(ex, 404, "");
            return;
        }
        String phone = StandIns.params(cryptogram.desEncrypt(StandIns.request(ex).get("msg"))).get("mac");
        StandIns.reply(ex, 200, cryptogram.encrypt(list(phone)));
    }

    private static synchronized String list(String phone) {
        if (phone == null) {
            return "{\"status\":1,\"message\":\"bad msg\"}";
        }
        JSONArray message = new JSONArray();
        Map<String, String> routers = managed.get(phone.toLowerCase());
        if (routers != null) {
            for (Map.Entry<String, String> router : routers.entrySet()) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("apid", router.getKey());
                row.put("run", router.getValue());
                message.put(new JSONObject(row));
            }
        }
        return "{\"status\":0,\"message\":" + message + "}";
    }
}
