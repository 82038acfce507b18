/*
 * An accept loop hands each connection to StandIns.pool, where serve reads one request by hand,
 * merges query and form body into one parameter map, issues a fresh ECS_ID cookie when the request
 * brings none, and closes the socket after one reply. answer then picks the action by path and act
 * (step for flow_direct.php) under the class lock, against static maps of users by uuid, sessions
 * to uuid, pending SMS codes and phones verified per uuid.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the shop and account server (a server that is not rebuilt; sign-in and SMS are plain
 * stand-ins), http://www.vendor-mall.example/shop/: user.php (uuid_register, act_uuid_login with the session
 * in Set-Cookie ECS_ID, uuid_associate query/set, act_user_acc), smsauth/smsauthtest.php (get_auth_code
 * keeps a 6-digit code per phone and sends no SMS, auth_code checks it) and flow_direct.php (step=done keeps
 * an order). Replies {"status":0,"data":{…}}, or a non-zero status with a message.
 * Plain HTTP/1.1 on a ServerSocket, not com.sun.net.httpserver: that server writes "Set-cookie", and the
 * app looks the header up as "Set-Cookie" in HttpURLConnection.getHeaderFields(), which the JDK keys as sent.
 */
public class Mall implements Runnable {
    private static final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, String> verified = new HashMap<String, String>();
    private static final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    private static final Random random = new Random();
    private final ServerSocket server;

    Mall(ServerSocket server) {
        this.server = server;
    }

    public static synchronized void reset() {
        users.clear();
        sessions.clear();
        smsCodes.clear();
        verified.clear();
        orders.clear();
    }

    /** The code that get_auth_code issued for this phone number and auth_code has not used yet. */
    public static synchronized boolean registered(String uuid) {
        return users.containsKey(uuid);
    }

    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static synchronized List<Map<String, String>> orders() {
        return new ArrayList<Map<String, String>>(orders);
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                StandIns.pool.execute(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = line(in).split(" ");
            int length = 0;
            String session = null;
            for (String header = line(in); header.length() > 0; header = line(in)) {
                String name = header.substring(0, header.indexOf(':')).trim();
                String value = header.substring(header.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(value);
                } else if (name.equalsIgnoreCase("Cookie")) {
                    for (String c : value.split(";")) {
                        if (c.trim().startsWith("ECS_ID=")) {
                            session = c.trim().substring(7);
                        }
                    }
                }
            }
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);
            String[] uri = request[1].split("\\?", 2);
            Map<String, String> p = StandIns.params(uri.length > 1 ? uri[1] : null);
            p.putAll(StandIns.params(new String(body, "UTF-8")));
            StringBuilder headers = new StringBuilder();
            if (session == null) { // a new session on every request without one, as the shop's server does
                session = UUID.randomUUID().toString().replace("-", "");
                headers.append("Set-Cookie: ECS_ID=" + session + "; path=/\r\n");
            }
            byte[] answer = answer(uri[0], p, session).getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + answer.length
                    + "\r\n" + headers + "Connection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(answer);
            out.flush();
        } catch (Exception e) {
            System.err.println("standin mall: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), "ISO-8859-1");
    }

    private static synchronized String answer(String path, Map<String, String> p, String session) {
        String act = "/shop/flow_direct.php".equals(path) ? "step_" + p.get("step") : p.get("act");
        String uuid = p.get("uuid");
        Map<String, String> user = users.get(uuid);
        boolean userPhp = "/shop/user.php".equals(path);
        boolean sms = "/shop/smsauth/smsauthtest.php".equals(path);
        if (userPhp && "act_uuid_login".equals(act)) {
            if (user == null || !user.get("password").equals(p.get("password"))) {
                return fail("unknown user");
            }
            sessions.put(session, uuid);
            return ok("kcode", user.get("kcode"));
        }
        if (userPhp && "uuid_register".equals(act)) {
            if (user != null) {
                return fail("user exists");
            }
            user = new HashMap<String, String>();
            user.put("password", p.get("password"));
            user.put("kcode", String.format("K%08d", random.nextInt(100000000)));
            user.put("account", "0.00");
            users.put(uuid, user);
            return ok("kcode", user.get("kcode"));
        }
        if (userPhp && "uuid_associate".equals(act) && user != null) {
            if (!p.containsKey("associate")) {
                return ok("associatd", user.containsKey("associate") ? "1" : "0");
            }
            // Setting an association succeeds only for the phone whose code auth_code last
            // accepted for this same uuid.
            if (!p.get("associate").equals(verified.get(uuid))) {
                return fail("phone not verified");
            }
            user.put("associate", p.get("associate"));
            return ok("associatd", "1");
        }
        // The balance is given only when act_uuid_login bound this cookie's session to the same
        // uuid that username names.
        if (userPhp && "act_user_acc".equals(act) && session != null && p.get("username") != null
                && p.get("username").equals(sessions.get(session))) {
            return ok("account", users.get(p.get("username")).get("account"));
        }
        if (sms && "get_auth_code".equals(act) && p.get("phone") != null) {
            smsCodes.put(p.get("phone"), String.format("%06d", random.nextInt(1000000)));
            return ok("phone", p.get("phone"));
        }
        if (sms && "auth_code".equals(act)) {
            if (p.get("auth_code") == null || !p.get("auth_code").equals(smsCodes.get(p.get("phone")))) {
                return fail("wrong code");
            }
            smsCodes.remove(p.get("phone"));
            verified.put(uuid, p.get("phone"));
            return ok("phone", p.get("phone"));
        }
        if ("step_done".equals(act) && session != null && sessions.containsKey(session)) {
            Map<String, String> order = new LinkedHashMap<String, String>(p);
            order.put("uuid", sessions.get(session));
            order.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%03d", orders.size() + 1));
            orders.add(order);
            return ok("order_sn", order.get("order_sn"));
        }
        return fail("unknown user, not logged in or bad request");
    }

    private static String ok(String key, String value) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(key, value);
        return "{\"status\":0,\"data\":" + new JSONObject(data) + "}";
    }

    private static String fail(String message) {
        return "{\"status\":1,\"message\":\"" + message + "\"}";
    }
}
