package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Launcher of the stand-ins for what the app talks to outside this repo (servers and a device that are
 * not rebuilt): the router, the cloud relay, the admin-list, group, firmware and shop servers, all on
 * loopback (stubs/hosts names them). The one place that tests and the app's start use.
 */
public class StandIns {
    // Servers of this class loader. Robolectric loads this class once per sandbox, so a server that another
    // sandbox's copy started is found in the system properties (shared by every loader) and replaced.
    private static final List<Object> own = new ArrayList<Object>();
    static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized void start() {
        Router.start();
        serve(9999, new Relay());
        serve(10000, new AdminList());
        serve(10011, new Groups());
        serve(31083, new Firmware());
        serve(31082, new Firmware());
        serve(80, null); // the shop
    }

    public static synchronized void reset() {
        Router.reset();
        AdminList.reset();
        Groups.reset();
        Firmware.reset();
        Mall.reset();
    }

    /** Serves the handler on 127.0.0.1:port, or the shop (handler null) on a plain socket, see Mall. */
    private static void serve(int port, HttpHandler handler) {
        String key = "standin.server." + port;
        Object held = System.getProperties().get(key);
        if (own.contains(held)) {
            return;
        }
        try {
            if (held instanceof HttpServer) {
                ((HttpServer) held).stop(0);
            } else if (held instanceof ServerSocket) {
                ((ServerSocket) held).close();
            }
            InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
            Object server;
            if (handler != null) {
                HttpServer http = HttpServer.create(address, 0);
                http.createContext("/", handler);
                http.setExecutor(pool);
                http.start();
                server = http;
            } else {
                ServerSocket socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(address);
                pool.execute(new Mall(socket));
                server = socket;
            }
            own.add(server);
            System.getProperties().put(key, server);
        } catch (IOException e) {
            System.err.println("standin: port " + port + ": " + e);
        }
    }

    static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /** k=v&k=v; values URL-decoded as UTF-8 where they decode, else kept raw (the app sends some raw). */
    static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    // raw value
                }
                map.put(pair.substring(0, eq), value);
            }
        }
        return map;
    }

    /** Query parameters, and for a POST the form body's too. */
    static Map<String, String> request(HttpExchange ex) throws IOException {
        Map<String, String> map = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            map.putAll(params(body(ex)));
        }
        return map;
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        reply(ex, code, (text == null ? "" : text).getBytes("UTF-8"));
    }

    static void reply(HttpExchange ex, int code, byte[] content) throws IOException {
        ex.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        OutputStream out = ex.getResponseBody();
        out.write(content);
        out.close();
    }
}
