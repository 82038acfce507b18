package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the home router (a device, not rebuilt here), written from this app's requests
 * (notes/protocol.md §2-§4). It keeps in memory what the app's set/add/del requests send and answers
 * the reads from that state, in the forms the app's parsers read. start() serves /app.cgi on IP:443
 * (HTTPS, self-signed key "router" in stubs/router.p12 relative to the working directory, or the file
 * named by -Drouter.keystore; password "standin") and on IP:80 (plain HTTP): GET query string or POST
 * form body, answered by answer().
 *
 * Requester: id = the phone's Wi-Fi MAC. When id is the router's own MAC (relay, or the app's own
 * polls and Get_Dhcp), the requester is the admin whose uuid equals the request's uuid.
 * A requester that is not in the admin list gets {"status":2} ("not admin") for everything except:
 * display, adminlist reads and discover, app_sec_trust reads, the ssid read, job polls
 * (get_cmd_file, sta/pppoe opt=status), upimg opt=all/upimg, the bss read as "demo_user01", and
 * adminlist opt=add while the admin list is empty from a phone in sec_trust (it becomes admin).
 * adminlist opt=discover&mac=M makes M admin when the list is empty and M is in sec_trust.
 * touch(mac) is the device event of a phone held to the router: it joins sec_trust.
 * State for tests: get(key) (settings below; bss_N.ssid/psw/auth/..., timer.<mac>), trusted(),
 * blocked(), requests(), admins(), secTrust(), bssNames(); reset(false) = no admin, sec_trust empty;
 * trustListOnline(false) = firmware whose trust list leaves out the online field (then aid_list tells).
 */
public class Router {
    public static final String IP = "127.1.0.2";
    public static final String MAC = "cc:10:a3:12:34:50";
    public static final String PHONE_MAC = "02:00:00:aa:bb:01";

    private static final char[] PASS = "standin".toCharArray();
    // upimg&opt=all: filename.split("/")[5] is the image name.
    private static final String IMAGE_DIR = "/tmp/upgrade/image/download/";
    private static final List<String> OPTTYPES = Arrays.asList("display", "adminlist", "app_sec_trust",
            "devtrust", "aid_list", "kickuser", "devname", "client_timer", "bss", "ignore_bss", "ssid",
            "get_cmd_file", "sta", "pppoe", "dns", "channel", "coolkey", "led_ctl", "manet", "clonemac",
            "samba", "locale", "force_mode", "upimg", "factory", "network_mode", "setup_dhcp", "get_dhcp",
            "sdd_timer");
    private static final List<String> LED = Arrays.asList("offtime", "ontime", "ctrltype", "backlight",
            "led_auto", "led_control", "led_min", "led_kcolor", "led_time_off");
    private static final List<String> MODES = Arrays.asList("dhcp", "static", "pppoe", "station");
    private static final String[] FACTORY = {
            "version", "KL-1.2.3.1600", "inbytes", "52428800", "outbytes", "10485760", "wan_mode", "dhcp",
            "dhcp.ip", "192.0.2.10", "dhcp.gateway", "192.0.2.1", "dhcp.mask", "255.255.255.0",
            "dhcp.dns", "192.0.2.1", "dhcp.net", "nat",
            "static.ip", "0.0.0.0", "static.gateway", "", "static.mask", "0.0.0.0", "static.dns", "",
            "pppoe.ip", "198.51.100.7", "pppoe.gateway", "198.51.100.1", "pppoe.mask", "255.255.255.255",
            "pppoe.dns", "198.51.100.1", "pppoe.name", "", "pppoe.password", "",
            "pppoe_status", "UPLINK_PPPOE_DISCONNECTED",
            "station.ip", "192.168.1.23", "station.gateway", "192.168.1.1", "station.mask", "255.255.255.0",
            "station.dns", "192.168.1.1", "station.net", "nat", "sta.ssid", "", "sta.key", "",
            "sta_status", "disconnected",
            "dns.primary", "192.0.2.53", "dns.secondary", "198.51.100.53", "channel.freq", "2437",
            "channel.cb", "0", "led.offtime", "23:00", "led.ontime", "07:00", "led.ctrltype", "1",
            "led.backlight", "1", "led.led_auto", "off", "led.led_control", "on", "led.led_min", "1",
            "led.led_kcolor", "222,93,148", "led.led_time_off", "22:30,07:00", "manet.uos", "0",
            "manet.euos", "0", "clonemac", "CC:10:A3:12:34:5F", "default_mac", "CC:10:A3:12:34:5F",
            "cloneflag", "0", "samba.status", "not running",
            "samba.devs", "[{\"devname\":\"sda1\",\"usedsize\":\"1.2G\",\"totalsize\":\"7.5G\"}]",
            "current_time-zone", "GMT+08:00", "admin_time_zone", "GMT+08:00", "sdd.duration", "0",
            "bss_1.ssid", "KISSLINK-1234", "bss_1.psw", "12345678", "bss_1.auth", "wpa2",
            "bss_2.ssid", "KISSLINK-1234-5G", "bss_2.psw", "87654321", "bss_2.auth", "wpa2"};
    // Devices around the router: mac, list, timer, enc, online, ip, DHCP name ("null" = none).
    private static final String[][] DEVICES = {
            {PHONE_MAC, "trust", "2", "Y", "Y", "127.1.0.100", "android-phone"},
            {"3c:a0:67:11:22:33", "trust", "2", "Y", "Y", "127.1.0.101", "laptop"},
            {"f0:18:98:44:55:66", "trust", "0", "N", "N", "127.1.0.102", "tablet"},
            {"a4:5e:60:77:88:99", "request", "2", "Y", "Y", "127.1.0.103", "null"},
            {"58:40:4e:aa:bb:cc", "request", "2", "Y", "Y", "127.1.0.104", "watch"},
            {"00:1a:2b:3c:4d:5e", "reject", "2", "N", "N", "127.1.0.105", "null"}};
    // Networks the router's station (repeater) side sees: ssid, authtype, rssi, key.
    private static final String[][] NEIGHBOURS = {
            {"HOME-UPLINK", "WPA2", "-45", "uplink123"}, {"CAFE-FREE", "OPEN", "-70", ""},
            {"NEIGHBOUR", "WPA", "-82", "neighbour1"}};

    private static final Map<String, String> settings = new TreeMap<String, String>();
    private static final List<JSONObject> admins = new ArrayList<JSONObject>();
    private static final List<String> secTrust = new ArrayList<String>();
    private static final List<String[]> devs = new ArrayList<String[]>();
    private static final List<String> coolkey = new ArrayList<String>();
    private static final Map<String, String[]> jobs = new HashMap<String, String[]>();
    private static final Map<String, int[]> images = new LinkedHashMap<String, int[]>();
    private static final List<HttpServer> own = new ArrayList<HttpServer>();
    private static int jobCount;
    private static long upgradingUntil;

    static {
        reset();
    }

    public static synchronized void reset() {
        reset(true);
    }

    /** Factory state; phoneIsAdmin false: no admin and nothing in sec_trust. */
    public static synchronized void reset(boolean phoneIsAdmin) {
        settings.clear();
        for (int i = 0; i < FACTORY.length; i += 2) {
            settings.put(FACTORY[i], FACTORY[i + 1]);
        }
        for (String bss : new String[] {"bss_1", "bss_2"}) {
            bssDefaults(bss);
        }
        admins.clear();
        secTrust.clear();
        if (phoneIsAdmin) {
            admins.add(admin(PHONE_MAC, "Administrator", "2024-1-1", "null"));
            secTrust.add(PHONE_MAC);
        }
        devs.clear();
        for (String[] d : DEVICES) {
            devs.add(d.clone());
        }
        coolkey.clear();
        jobs.clear();
        images.clear();
        upgradingUntil = 0;
    }

    public static synchronized String get(String key) {
        return settings.get(key);
    }

    public static synchronized List<String> trusted() {
        return macs("trust");
    }

    public static synchronized List<String> blocked() {
        return macs("reject");
    }

    public static synchronized List<String> requests() {
        return macs("request");
    }

    public static synchronized List<String> admins() {
        List<String> list = new ArrayList<String>();
        for (JSONObject a : admins) {
            list.add(a.optString("mac"));
        }
        return list;
    }

    public static synchronized List<String> secTrust() {
        return new ArrayList<String>(secTrust);
    }

    public static synchronized List<String> bssNames() {
        List<String> list = new ArrayList<String>();
        for (int n = 1; n <= 6; n++) {
            if (settings.containsKey("bss_" + n + ".ssid")) {
                list.add(settings.get("bss_" + n + ".ssid"));
            }
        }
        return list;
    }

    /** Whether the trust list's entries carry the online field (mac-timer-enc-online or mac-timer-enc). */
    public static synchronized void trustListOnline(boolean on) {
        settings.put("devtrust.online", on ? "Y" : "N");
    }

    /** A phone held to the router: it joins sec_trust. */
    public static synchronized void touch(String mac) {
        if (!secTrust.contains(mac.toLowerCase())) {
            secTrust.add(mac.toLowerCase());
        }
    }

    public static synchronized String answer(String query) {
        Map<String, String> q = parse(query);
        String t = q.get("opttype");
        String opt = q.get("opt");
        try {
            if (!OPTTYPES.contains(t)) {
                return fail(1, "unknown opttype");
            }
            if (!isAdmin(q) && !open(t, opt, q)) {
                return fail(2, "not admin");
            }
            return handle(t, opt, q);
        } catch (Exception e) {
            return fail(1, String.valueOf(e.getMessage()));
        }
    }

    private static String handle(String t, String opt, Map<String, String> q) throws Exception {
        String mode = settings.get("wan_mode");
        if (t.equals("display")) {
            return ok(new JSONObject().put("inbytes", Long.parseLong(settings.get("inbytes")))
                    .put("outbytes", Long.parseLong(settings.get("outbytes"))).put("version", settings.get("version"))
                    .put("wan_mode", mode).put("wanif_addr", wan("ip")).put("wanif_mac", settings.get("clonemac"))
                    .put("ssid", settings.get("bss_1.ssid")).put("pppoe_username", settings.get("pppoe.name"))
                    .put("sta_uplink_ssid", settings.get("sta.ssid")));
        } else if (t.equals("get_dhcp")) {
            return ok(new JSONObject().put("switch", mode.equals("dhcp") ? "on" : "off")
                    .put("uplinktype", "UPLINK_" + mode.toUpperCase()).put("ip", wan("ip"))
                    .put("gateway", wan("gateway")).put("net_type", mode + "_" + net(mode))
                    .put("dns_server", wan("dns")).put("wan_status", "inter_uplink").put("mask", wan("mask")));
        } else if (t.equals("adminlist")) {
            return adminlist(opt, q);
        } else if (t.equals("app_sec_trust")) {
            if ("add".equals(opt)) {
                touch(need(q, "list"));
                return ok(null);
            }
            JSONArray list = new JSONArray();
            for (String mac : secTrust) {
                list.put(new JSONObject().put("mac", mac));
            }
            return ok(list.toString());
        } else if (t.equals("devtrust")) {
            return devtrust(need(q, "devtype"), opt, q);
        } else if (t.equals("aid_list")) {
            JSONArray list = new JSONArray();
            for (String[] d : devs) {
                if (d[1].equals("trust") && d[4].equals("Y")) {
                    list.put(new JSONObject().put("mac", d[0]).put("ip", d[5]));
                }
            }
            return ok(list.toString());
        } else if (t.equals("kickuser")) {
            String[] d = dev(need(q, "mac"), false);
            if (d == null) {
                return fail(1, "no such device");
            }
            d[4] = "N";
            return ok(null);
        } else if (t.equals("devname")) {
            String[] d = dev(need(q, "mac"), false);
            return ok(new JSONObject().put("devicename", d == null ? "null" : d[6]));
        } else if (t.equals("client_timer")) {
            return clientTimer(opt, need(q, "mac").toLowerCase(), q);
        } else if (t.equals("bss") || t.equals("ignore_bss") || t.equals("ssid")) {
            return bss(t, opt, q);
        } else if (t.equals("get_cmd_file")) {
            return poll(need(q, "file"));
        } else if (t.equals("sta")) {
            return sta(opt, q);
        } else if (t.equals("pppoe")) {
            return pppoe(opt, q);
        } else if (t.equals("dns")) {
            if (q.containsKey("primary")) {
                settings.put("dns.primary", q.get("primary"));
                settings.put("dns.secondary", str(q.get("secondary")));
                return ok(null);
            }
            return ok(new JSONObject().put("primary", settings.get("dns.primary"))
                    .put("secondary", settings.get("dns.secondary")));
        } else if (t.equals("channel")) {
            return channel(q.get("channel"));
        } else if (t.equals("coolkey")) {
            // The one request is both Add_Coolkey (POST) and Get_Coolkey (GET, never sent): optimise now.
            coolkey.add(0, new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()));
            JSONArray list = new JSONArray();
            for (String date : coolkey) {
                list.put(new JSONObject().put("date", date));
            }
            return ok(list);
        } else if (t.equals("led_ctl")) {
            return led(q);
        } else if (t.equals("manet")) {
            return manet(q);
        } else if (t.equals("clonemac")) {
            if (q.containsKey("cloneflag")) {
                boolean on = "1".equals(q.get("cloneflag"));
                String mac = on ? need(q, "clonemac").toUpperCase() : settings.get("default_mac");
                if (!mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) {
                    return fail(1, "bad mac");
                }
                settings.put("clonemac", mac);
                settings.put("cloneflag", on ? "1" : "0");
                return ok(null);
            }
            return ok(new JSONObject().put("clonemac", settings.get("clonemac"))
                    .put("default_mac", settings.get("default_mac")).put("cloneflag", settings.get("cloneflag")));
        } else if (t.equals("samba")) {
            if (q.containsKey("smbaction")) {
                return samba(q.get("smbaction"));
            }
            return ok(new JSONObject().put("smbstatus", settings.get("samba.status"))
                    .put("devs", new JSONArray(settings.get("samba.devs"))));
        } else if (t.equals("locale")) {
            if (q.containsKey("timezone")) {
                settings.put("current_time-zone", q.get("timezone"));
                return ok(null);
            }
            return ok(new JSONObject().put("current_time-zone", settings.get("current_time-zone"))
                    .put("admin_time_zone", settings.get("admin_time_zone")));
        } else if (t.equals("force_mode")) {
            if (q.containsKey("mode")) {
                setMode(q.get("mode"));
            }
            return ok(new JSONObject().put("mode", settings.get("wan_mode")));
        } else if (t.equals("network_mode")) {
            String net = need(q, "opt");
            if (!net.equals("nat") && !net.equals("bridge")) {
                return fail(1, "bad opt");
            }
            setMode(need(q, "mode"));
            settings.put(q.get("mode") + ".net", net);
            return ok(new JSONObject().put("mode", q.get("mode")).put("net_type", q.get("mode") + "_" + net));
        } else if (t.equals("setup_dhcp")) {
            return setupDhcp(opt, q);
        } else if (t.equals("sdd_timer")) {
            if (!"open".equals(opt)) {
                return fail(1, "unknown opt");
            }
            if (q.containsKey("xml")) {
                Matcher m = Pattern.compile("duration=[\"'](\\d+)[\"']").matcher(q.get("xml"));
                if (!m.find()) {
                    return fail(1, "bad xml");
                }
                settings.put("sdd.duration", m.group(1));
                return ok(null);
            }
            return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><sddconfig version=\"1.0\">"
                    + "<openmode duration=\"" + settings.get("sdd.duration") + "\" /></sddconfig>";
        } else if (t.equals("upimg")) {
            return upimg(opt, q);
        } else {
            return factory(need(q, "fac_flag"));
        }
    }

    private static String adminlist(String opt, Map<String, String> q) throws Exception {
        if ("add".equals(opt)) {
            String mac = need(q, "list").toLowerCase();
            JSONObject a = find(mac);
            if (a == null) {
                admins.add(admin(mac, need(q, "username"), str(q.get("time")), str(q.get("uuid"))));
            } else {
                a.put("username", need(q, "username")).put("time", str(q.get("time"))).put("uuid", str(q.get("uuid")));
            }
            return ok(null);
        } else if ("del".equals(opt)) {
            if (!admins.remove(find(need(q, "list").toLowerCase()))) {
                return fail(1, "no such admin");
            }
            return ok(null);
        } else if ("update".equals(opt)) {
            JSONObject a = find(need(q, "list").toLowerCase());
            if (a == null) {
                return fail(1, "no such admin");
            }
            for (String k : new String[] {"uuid", "trust_push", "updown_push"}) {
                if (q.containsKey(k)) {
                    a.put(k, q.get(k));
                }
            }
            if (q.containsKey("timezone")) {
                settings.put("admin_time_zone", q.get("timezone"));
            }
            return ok(null);
        } else if ("discover".equals(opt)) {
            String mac = str(q.get("mac")).toLowerCase();
            if (admins.isEmpty() && secTrust.contains(mac)) {
                admins.add(admin(mac, "Administrator", new SimpleDateFormat("yyyy-M-d").format(new Date()),
                        str(q.get("uuid"))));
            }
        } else if (opt != null) {
            return fail(1, "unknown opt");
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : admins) {
            list.put(a);
        }
        JSONArray trust = new JSONArray();
        for (String mac : secTrust) {
            trust.put(new JSONObject().put("mac", mac));
        }
        return ok(new JSONObject().put("admin", list.toString()).put("sec_trust", trust.toString()));
    }

    private static String devtrust(String type, String opt, Map<String, String> q) throws Exception {
        if (opt == null) {
            if (!Arrays.asList("trust", "reject", "request", "request_trust").contains(type)) {
                return fail(1, "unknown devtype");
            }
            StringBuilder text = new StringBuilder();
            for (String[] d : devs) {
                if (d[1].equals(type) || (type.equals("request_trust") && !d[1].equals("reject"))) {
                    text.append(text.length() == 0 ? "" : ",").append(d[0]);
                    if (type.equals("trust") || type.equals("reject")) {
                        text.append('-').append(d[2]).append('-').append(d[3]);
                    }
                    if (type.equals("trust") && !"N".equals(settings.get("devtrust.online"))) {
                        text.append('-').append(d[4]);
                    }
                }
            }
            return ok(new JSONObject().put(type, text.toString()));
        }
        if (!type.equals("trust") && !type.equals("reject") || !opt.equals("add") && !opt.equals("del")) {
            return fail(1, "unknown devtype or opt");
        }
        for (String mac : need(q, "list").split(",")) {
            if (mac.trim().length() == 0) {
                continue;
            }
            if (opt.equals("add")) {
                String[] d = dev(mac.trim(), true);
                d[1] = type;
                if (type.equals("reject")) {
                    d[4] = "N";
                }
            } else {
                String[] d = dev(mac.trim(), false);
                if (d != null && d[1].equals(type)) {
                    devs.remove(d);
                }
            }
        }
        return ok(null);
    }

    private static String clientTimer(String opt, String mac, Map<String, String> q) throws Exception {
        if ("add".equals(opt)) {
            int status = Integer.parseInt(need(q, "timer_status"));
            settings.put("timer." + mac, need(q, "client_info_xml"));
            timer(mac, "" + status);
            return ok(null);
        } else if ("del".equals(opt)) {
            settings.remove("timer." + mac);
            timer(mac, "2");
            return ok(null);
        } else if (opt != null) {
            return fail(1, "unknown opt");
        }
        String xml = settings.get("timer." + mac);
        if (xml != null) {
            return xml;
        }
        StringBuilder doc = new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"
                + "<sddconfig version=\"1.0\"><macitem mac=\"" + mac + "\" enable=\"0\" conftime=\"\">");
        for (int day = 0; day < 7; day++) {
            doc.append("<weekday day=\"" + day + "\" loop=\"1\" checked=\"1\" startgreater=\"0\" s=\"00:00\""
                    + " e=\"23:00\"><time action=\"0\" timeid=\"1\"><starttime>00:00</starttime>"
                    + "<endtime>23:00</endtime></time></weekday>");
        }
        return doc.append("</macitem></sddconfig>").toString();
    }

    private static String bss(String t, String opt, Map<String, String> q) throws Exception {
        if (t.equals("bss") && opt == null) {
            JSONArray list = new JSONArray();
            for (int n = 1; n <= 6; n++) {
                String b = "bss_" + n;
                if (settings.containsKey(b + ".ssid")) {
                    list.put(new JSONObject().put("bss", b).put("ssid", b64(settings.get(b + ".ssid")))
                            .put("psw", b64(settings.get(b + ".psw"))).put("auth", settings.get(b + ".auth"))
                            .put("sdd_status", settings.get(b + ".sdd_status"))
                            .put("ignore_ssid", settings.get(b + ".ignore_ssid"))
                            .put("isolation", settings.get(b + ".isolation")));
                }
            }
            return ok(list);
        }
        if (t.equals("ssid") && !q.containsKey("bss")) {
            return ok(new JSONObject().put("ssid", settings.get("bss_1.ssid"))
                    .put("auth", settings.get("bss_1.auth")).put("psw", settings.get("bss_1.psw")));
        }
        // The app writes "bss N", Get_Bss gives "bss_N".
        String b = need(q, "bss").trim().replace(' ', '_');
        if (!b.matches("bss_[1-6]")) {
            return fail(1, "bad bss");
        }
        boolean exists = settings.containsKey(b + ".ssid");
        if (t.equals("bss") && "add".equals(opt)) {
            if (exists) {
                return fail(1, "bss in use");
            }
            return setSsid(b, need(q, "ssid"), str(q.get("key")), need(q, "authtype"), true);
        }
        if (!exists) {
            return fail(1, "no such bss");
        }
        if (t.equals("ssid")) {
            return setSsid(b, need(q, "ssid"), unb64(str(q.get("key"))), need(q, "authtype"), false);
        } else if (t.equals("ignore_bss")) {
            settings.put(b + ".ignore_ssid", "false".equals(q.get("is_no_ignore")) ? "ignore_ssid" : "no ignore_ssid");
        } else if ("del".equals(opt)) {
            if (b.equals("bss_1") || b.equals("bss_2")) {
                return fail(1, "default bss");
            }
            removePrefix(b + ".");
        } else if ("sdd".equals(opt)) {
            settings.put(b + ".sdd_status", need(q, "status"));
        } else if ("isolation".equals(opt)) {
            settings.put(b + ".isolation", "enable".equals(need(q, "status")) ? "sta-isolation all" : "no sta-isolation");
        } else {
            return fail(1, "unknown opt");
        }
        return job();
    }

    private static String setSsid(String b, String ssid, String key, String auth, boolean added) throws Exception {
        if (ssid.trim().length() == 0 || !Arrays.asList("open", "wpa", "wpa2").contains(auth)) {
            return fail(1, "bad ssid or authtype");
        }
        if (added) {
            bssDefaults(b);
        }
        settings.put(b + ".ssid", ssid);
        settings.put(b + ".psw", key);
        settings.put(b + ".auth", auth);
        return job();
    }

    private static String sta(String opt, Map<String, String> q) throws Exception {
        if ("ssid".equals(opt)) {
            JSONArray list = new JSONArray();
            for (String[] n : NEIGHBOURS) {
                list.put(new JSONObject().put("ssid", n[0]).put("authtype", n[1]).put("rssi", Integer.parseInt(n[2])));
            }
            return ok(list.put(new JSONObject().put("switch", settings.get("wan_mode").equals("station") ? "on" : "off")
                    .put("net_type", "station_" + net("station")).put("sta_status", settings.get("sta_status"))
                    .put("connected_ssid", settings.get("sta.ssid"))));
        } else if ("status".equals(opt)) {
            return poll("sta");
        } else if (opt != null) {
            return fail(1, "unknown opt");
        }
        String ssid = unb64(need(q, "ssid"));
        String key = unb64(str(q.get("key")));
        boolean joined = false;
        for (String[] n : NEIGHBOURS) {
            joined |= n[0].equals(ssid) && (n[1].equals("OPEN") || n[3].equals(key));
        }
        settings.put("sta.ssid", ssid);
        settings.put("sta.key", key);
        settings.put("sta_status", joined ? "connected" : "disconnected");
        settings.put("wan_mode", "station");
        jobs.put("sta", new String[] {joined ? "SUCCESS" : "FAIL", "0"});
        return ok(null);
    }

    private static String pppoe(String opt, Map<String, String> q) throws Exception {
        if ("info".equals(opt)) {
            return ok(new JSONObject().put("name", settings.get("pppoe.name"))
                    .put("password", settings.get("pppoe.password"))
                    .put("switch", settings.get("wan_mode").equals("pppoe") ? "on" : "off")
                    .put("pppoe_status", settings.get("pppoe_status")));
        } else if ("connect".equals(opt)) {
            boolean up = settings.get("pppoe.name").length() > 0 && settings.get("pppoe.password").length() > 0;
            settings.put("pppoe_status", up ? "UPLINK_PPPOE_SUCCESS" : "UPLINK_PPPOE_FAIL");
            settings.put("wan_mode", "pppoe");
            jobs.put("pppoe", new String[] {up ? "SUCCESS" : "FAIL", "0"});
            return ok(null);
        } else if ("status".equals(opt)) {
            return poll("pppoe");
        } else if (opt != null) {
            return fail(1, "unknown opt");
        }
        settings.put("pppoe.name", need(q, "name"));
        settings.put("pppoe.password", need(q, "password"));
        settings.put("pppoe_status", "UPLINK_PPPOE_DISCONNECTED");
        return ok(null);
    }

    private static String channel(String value) throws Exception {
        int freq = Integer.parseInt(settings.get("channel.freq"));
        if (value != null) {
            int v = Integer.parseInt(value.replace("channel-", "").trim());
            freq = v < 2412 ? 2407 + 5 * v : v;
            if (freq < 2412 || freq > 2472 || (freq - 2412) % 5 != 0) {
                return fail(1, "bad channel");
            }
            settings.put("channel.freq", "" + freq);
            return ok(null);
        }
        JSONArray all = new JSONArray();
        for (int f = 2412; f <= 2472; f += 5) {
            all.put(new JSONObject().put("freq", f).put("cb", 0));
        }
        return ok(new JSONObject().put("all", all).put("current",
                new JSONObject().put("freq", freq).put("cb", Integer.parseInt(settings.get("channel.cb")))));
    }

    private static String led(Map<String, String> q) throws Exception {
        boolean write = false;
        for (String k : LED) {
            if (q.containsKey(k)) {
                if (k.equals("led_min")) {
                    Integer.parseInt(q.get(k));
                }
                settings.put("led." + k, q.get(k));
                write = true;
            }
        }
        if (write) {
            return ok(null);
        }
        JSONObject data = new JSONObject();
        for (String k : LED) {
            data.put(k, k.equals("led_min") ? (Object) Integer.parseInt(settings.get("led." + k)) : settings.get("led." + k));
        }
        return ok(data);
    }

    private static String manet(Map<String, String> q) throws Exception {
        if (q.containsKey("smbaction")) {
            // Remote SET_SAMBA is sent as opttype=manet.
            return samba(q.get("smbaction"));
        }
        boolean write = false;
        for (String k : new String[] {"uos", "euos"}) {
            if (q.containsKey(k)) {
                settings.put("manet." + k, "" + Integer.parseInt(q.get(k)));
                write = true;
            }
        }
        if (write) {
            return ok(null);
        }
        return ok(new JSONObject().put("uos", Integer.parseInt(settings.get("manet.uos")))
                .put("euos", Integer.parseInt(settings.get("manet.euos"))));
    }

    private static String samba(String action) throws Exception {
        if (!action.equals("start") && !action.equals("stop")) {
            return fail(1, "bad smbaction");
        }
        settings.put("samba.status", action.equals("start") ? "running" : "not running");
        return ok(new JSONObject().put("smbstatus", settings.get("samba.status")));
    }

    private static String setupDhcp(String opt, Map<String, String> q) throws Exception {
        String type = need(q, "type");
        if (!"add".equals(opt) || !type.equals("static") && !type.equals("dhcp")) {
            return fail(1, "unknown opt or type");
        }
        if (type.equals("static")) {
            String[][] fields = {{"ip", "ip"}, {"gw", "gateway"}, {"mask", "mask"}, {"dns_server", "dns"}};
            for (String[] f : fields) {
                if (!need(q, f[0]).matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
                    return fail(1, "bad " + f[0]);
                }
            }
            for (String[] f : fields) {
                settings.put("static." + f[1], q.get(f[0]));
            }
        }
        setMode(type);
        return job();
    }

    private static String upimg(String opt, Map<String, String> q) throws Exception {
        if ("all".equals(opt)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, int[]> e : images.entrySet()) {
                list.put(new JSONObject().put("filename", IMAGE_DIR + e.getKey()).put("size", e.getValue()[0]));
            }
            return ok(list.toString());
        } else if ("upimg".equals(opt)) {
            return ok(System.currentTimeMillis() < upgradingUntil ? "app_update running" : "idle");
        } else if ("download".equals(opt)) {
            final String url = need(q, "url");
            final String file = need(q, "file");
            final int[] image = {0, 0};
            images.put(file, image);
            Thread fetch = new Thread("router-upimg") {
                public void run() {
                    boolean done = false;
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        InputStream in = conn.getInputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            synchronized (Router.class) {
                                if (images.get(file) != image) {
                                    break;
                                }
                                image[0] += n;
                            }
                        }
                        in.close();
                        done = n == -1;
                    } catch (IOException e) {
                        // the job fails
                    }
                    synchronized (Router.class) {
                        if (images.get(file) == image) {
                            if (done) {
                                image[1] = 1;
                            } else {
                                images.remove(file);
                            }
                        }
                    }
                }
            };
            fetch.setDaemon(true);
            fetch.start();
            return ok(null);
        } else if ("stop".equals(opt)) {
            for (Iterator<int[]> i = images.values().iterator(); i.hasNext(); ) {
                if (i.next()[1] == 0) {
                    i.remove();
                }
            }
            return ok(null);
        } else if ("update".equals(opt)) {
            String file = need(q, "file");
            int[] image = images.get(file);
            if (image == null || image[1] == 0) {
                return fail(1, "no image " + file);
            }
            // the image's name carries its version: KL-a.b.c.NNNN.bin
            Matcher m = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.)?(\\d+)\\D*$").matcher(file);
            if (m.find()) {
                settings.put("version", "KL-" + (m.group(1) == null ? "1.2.3." : m.group(1)) + m.group(2));
            }
            upgradingUntil = System.currentTimeMillis() + 1500;
            return ok(null);
        }
        return fail(1, "unknown opt");
    }

    private static String factory(String flag) throws Exception {
        if (flag.equals("all")) {
            String version = settings.get("version");
            reset(false);
            settings.put("version", version);
        } else if (!flag.equals("fac") && !flag.equals("reboot")) {
            return fail(1, "bad fac_flag");
        }
        if (!flag.equals("reboot")) {
            admins.clear();
            secTrust.clear();
            devs.clear();
            coolkey.clear();
            removePrefix("timer.");
        }
        jobs.clear();
        images.clear();
        upgradingUntil = 0;
        settings.put("inbytes", "0");
        settings.put("outbytes", "0");
        return ok(null);
    }

    // --- requester, state helpers ---

    private static boolean isAdmin(Map<String, String> q) {
        String id = q.get("id");
        if (id == null) {
            return false;
        }
        boolean viaRouter = id.length() == 17 && id.substring(0, 16).equalsIgnoreCase(MAC.substring(0, 16));
        for (JSONObject a : admins) {
            if (viaRouter ? a.optString("uuid").equals(q.get("uuid")) : a.optString("mac").equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /** What a requester that is not admin still gets. */
    private static boolean open(String t, String opt, Map<String, String> q) {
        if (t.equals("display") || t.equals("get_cmd_file")) {
            return true;
        } else if (t.equals("adminlist")) {
            return opt == null || opt.equals("discover")
                    || opt.equals("add") && admins.isEmpty() && secTrust.contains(str(q.get("id")).toLowerCase());
        } else if (t.equals("app_sec_trust")) {
            return !"add".equals(opt);
        } else if (t.equals("sta") || t.equals("pppoe")) {
            return "status".equals(opt);
        } else if (t.equals("upimg")) {
            return "all".equals(opt) || "upimg".equals(opt);
        } else if (t.equals("ssid")) {
            return !q.containsKey("bss");
        }
        return t.equals("bss") && opt == null && "demo_user01".equals(q.get("id"));
    }

    private static JSONObject admin(String mac, String username, String time, String uuid) {
        try {
            return new JSONObject().put("username", username).put("mac", mac).put("time", time).put("uuid", uuid)
                    .put("trust_push", "1").put("updown_push", "0");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(String mac) {
        for (JSONObject a : admins) {
            if (a.optString("mac").equals(mac)) {
                return a;
            }
        }
        return null;
    }

    /** The device with this MAC (any case); create: a new, unlisted offline one if none. */
    private static String[] dev(String mac, boolean create) {
        for (String[] d : devs) {
            if (d[0].equalsIgnoreCase(mac)) {
                return d;
            }
        }
        if (!create) {
            return null;
        }
        String[] d = {mac, "", "2", "N", "N", "0.0.0.0", "null"};
        devs.add(d);
        return d;
    }

    private static void timer(String mac, String status) {
        String[] d = dev(mac, false);
        if (d != null) {
            d[2] = status;
        }
    }

    private static void removePrefix(String prefix) {
        for (Iterator<String> i = settings.keySet().iterator(); i.hasNext(); ) {
            if (i.next().startsWith(prefix)) {
                i.remove();
            }
        }
    }

    private static List<String> macs(String list) {
        List<String> macs = new ArrayList<String>();
        for (String[] d : devs) {
            if (d[1].equals(list)) {
                macs.add(d[0]);
            }
        }
        return macs;
    }

    private static void bssDefaults(String b) {
        settings.put(b + ".sdd_status", "disable");
        settings.put(b + ".ignore_ssid", "no ignore_ssid");
        settings.put(b + ".isolation", "no sta-isolation");
    }

    private static void setMode(String mode) {
        if (!MODES.contains(mode)) {
            throw new IllegalArgumentException("bad mode " + mode);
        }
        settings.put("wan_mode", mode);
    }

    private static String net(String mode) {
        String net = settings.get(mode + ".net");
        return net == null ? "nat" : net;
    }

    /** The WAN side's ip/gateway/mask/dns in the current mode; PPPoE and station only when connected. */
    private static String wan(String field) {
        String mode = settings.get("wan_mode");
        if (mode.equals("pppoe") && !settings.get("pppoe_status").equals("UPLINK_PPPOE_SUCCESS")
                || mode.equals("station") && !settings.get("sta_status").equals("connected")) {
            return field.equals("ip") || field.equals("mask") ? "0.0.0.0" : "";
        }
        return settings.get(mode + "." + field);
    }

    /** A command file job (polled by get_cmd_file): the first poll is INPROGRESS, then the result. */
    private static String job() throws Exception {
        String name = "cmd_" + (++jobCount);
        jobs.put(name, new String[] {"SUCCESS", "0"});
        return ok(new JSONObject().put("cmd_file", name));
    }

    private static String poll(String name) throws Exception {
        String[] job = jobs.get(name);
        if (job == null) {
            return fail(1, "no such job " + name);
        }
        int polls = Integer.parseInt(job[1]) + 1;
        job[1] = "" + polls;
        return ok(new JSONObject().put("status", polls == 1 ? "INPROGRESS" : job[0]));
    }

    private static String ok(Object data) throws Exception {
        JSONObject reply = new JSONObject().put("status", 0);
        return (data == null ? reply : reply.put("data", data)).toString();
    }

    private static String fail(int status, String message) {
        return "{\"status\":" + status + ",\"message\":" + JSONObject.quote(message) + "}";
    }

    private static String need(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String b64(String s) throws Exception {
        return Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
    }

    private static String unb64(String s) throws Exception {
        return new String(Base64.getMimeDecoder().decode(s.trim()), "UTF-8");
    }

    /**
     * k=v&k=v, first value of a key wins. Values stay as sent, except the ones the app URL-encodes
     * (Add_STA's ssid/bssid/authtype/key, Add_PPOE's name/password, Add_Wlist/Add_Blist's list);
     * xml and client_info_xml (raw XML, sent last) run to the end.
     */
    static Map<String, String> parse(String query) {
        Map<String, String> q = new HashMap<String, String>();
        String rest = query == null ? "" : query;
        while (rest.length() > 0) {
            int amp = rest.indexOf('&');
            String part = amp < 0 ? rest : rest.substring(0, amp);
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            if (key.equals("xml") || key.equals("client_info_xml")) {
                part = rest;
                amp = -1;
            }
            if (key.length() > 0 && !q.containsKey(key)) {
                q.put(key, eq < 0 ? "" : part.substring(eq + 1));
            }
            rest = amp < 0 ? "" : rest.substring(amp + 1);
        }
        String t = q.get("opttype");
        List<String> encoded = "sta".equals(t) && q.get("opt") == null ? Arrays.asList("ssid", "bssid", "authtype", "key")
                : "pppoe".equals(t) && q.get("opt") == null ? Arrays.asList("name", "password")
                : "devtrust".equals(t) ? Arrays.asList("list") : new ArrayList<String>();
        for (String key : encoded) {
            if (q.containsKey(key)) {
                try {
                    q.put(key, URLDecoder.decode(q.get(key), "UTF-8"));
                } catch (Exception e) {
                    // kept as sent
                }
            }
        }
        return q;
    }

    // --- servers ---

    /** HTTPS on IP:443 and HTTP on IP:80, /app.cgi; idempotent; throws when it cannot bind. */
    public static synchronized void start() {
        if (!own.isEmpty()) {
            return;
        }
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("router.keystore", "stubs/router.p12"));
            keys.load(in, PASS);
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serve(https, 443);
            serve(HttpServer.create(), 80);
        } catch (Exception e) {
            for (HttpServer server : own) {
                server.stop(0);
            }
            own.clear();
            throw new IllegalStateException("router stand-in: " + e, e);
        }
    }

    private static void serve(HttpServer server, int port) throws IOException {
        // Robolectric loads this class once per sandbox: a server that another copy started is
        // found in the system properties (shared by every loader) and replaced.
        String key = "standin.router." + port;
        Object held = System.getProperties().get(key);
        if (held instanceof HttpServer) {
            ((HttpServer) held).stop(0);
        }
        server.bind(new InetSocketAddress(IP, port), 0);
        server.createContext("/app.cgi", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String query = ex.getRequestURI().getRawQuery();
                if ("POST".equals(ex.getRequestMethod())) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = ex.getRequestBody();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    query = new String(body.toByteArray(), "UTF-8");
                }
                byte[] reply = answer(query).getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                ex.sendResponseHeaders(200, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "router-" + port);
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        own.add(server);
        System.getProperties().put(key, server);
    }
}
