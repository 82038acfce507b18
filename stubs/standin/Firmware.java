/*
 * Keeps the latest app, the latest image and the app-to-image ranges in static fields that reset()
 * seeds and the set methods replace. handle picks by local port: images come from the 31082 map,
 * everything else from file(), and null becomes a 404. app_version text is built on each request,
 * so a setLatestApp between requests shows at once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the firmware server (a server that is not rebuilt), host fw.vendor.example (R.string
 * server_domain): port 31083 serves /app_version (one line "k=v;…", read by index: [0] latest app
 * versionCode, [2] APK file, [3]-[6] DB versions, [7] latest router image), /app_image_map (lines
 * "k=<app versionCode>;k=<image_min>;k=<image_max>"), /oui and the APK files; port 31082 the router images.
 */
public class Firmware implements HttpHandler {
    /** The app's own R.integer.app_versionCode. */
    public static final int APP_VERSION_CODE = 20;

    private static int latestApp;
    private static String apkFile;
    private static String imageFile;
    private static final Map<String, byte[]> apks = new HashMap<String, byte[]>();
    private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private static final Map<Integer, int[]> imageRanges = new LinkedHashMap<Integer, int[]>();

    static {
        reset();
    }

    /**
     * No app update, and the latest router image is the router stand-in's own firmware (KL-1.2.3.1600: the
     * app compares the image name's "<p>-a.b.c" with the router's version, Fragment_Presentation
     * flush_ap_version); app 20 takes images 1500..9999.
     */
    public static synchronized void reset() {
        apks.clear();
        images.clear();
        imageRanges.clear();
        setLatestApp(APP_VERSION_CODE, "kisslink_" + APP_VERSION_CODE + ".apk");
        setLatestImage("KL-1.2.3.1600.bin", new byte[64 * 1024]);
        setImageRange(APP_VERSION_CODE, 1500, 9999);
    }

    public static synchronized void setLatestApp(int versionCode, String file) {
        setLatestApp(versionCode, file, new byte[0]);
    }

    public static synchronized void setLatestApp(int versionCode, String file, byte[] content) {
        latestApp = versionCode;
        apkFile = file;
        apks.put(file, content);
    }

    public static synchronized void setLatestImage(String file, byte[] content) {
        imageFile = file;
        images.put(file, content);
    }

    public static synchronized void setImageRange(int appVersionCode, int imageMin, int imageMax) {
        imageRanges.put(appVersionCode, new int[] { imageMin, imageMax });
    }

    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        byte[] content = ex.getLocalAddress().getPort() == 31082 ? image(name) : file(name);
        StandIns.reply(ex, content == null ? 404 : 200, content == null ? new byte[0] : content);
    }

    private static synchronized byte[] image(String name) {
        return images.get(name);
    }

    private static synchronized byte[] file(String name) throws IOException {
        if ("app_version".equals(name)) {
            return ("app_version=" + latestApp + ";app_size=" + apks.get(apkFile).length + ";app_file=" + apkFile
                    + ";admin_db=1;client_db=1;scan_db=1;dev_alias_db=1;ap_version_latest=" + imageFile).getBytes("UTF-8");
        }
        if ("app_image_map".equals(name)) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<Integer, int[]> range : imageRanges.entrySet()) {
                text.append("app_version=").append(range.getKey()).append(";image_min=").append(range.getValue()[0])
                        .append(";image_max=").append(range.getValue()[1]).append("\n");
            }
            return text.toString().getBytes("UTF-8");
        }
        if ("oui".equals(name)) {
            // the OUI table the app carries as res/raw/oui
            File oui = new File("res/raw/oui");
            return oui.isFile() ? Files.readAllBytes(oui.toPath()) : null;
        }
        return apks.get(name);
    }
}
