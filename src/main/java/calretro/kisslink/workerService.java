package calretro.kisslink;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class workerService extends IntentService {
    private static final String ACTION_FOO = "com.example.np.calretro.action.FOO";
    private static final String ACTION_BAZ = "com.example.np.calretro.action.BAZ";

    private static final String EXTRA_PARAM1 = "com.example.np.calretro.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.example.np.calretro.extra.PARAM2";

    private static final String LRURL = "http://debug.router-vendor.example:9999/api";

    // Accepts every certificate chain without checking it.
    private static TrustManager myX509TrustManager = new X509TrustManager() {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {}

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
    };

    public workerService() {
        super("workerService");
    }

    /**
     * Starts this service to perform action Foo with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionFoo(Context context, String param1, String param2) {
        Intent intent = new Intent(context, workerService.class);
        intent.setAction(ACTION_FOO);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Baz with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        Intent intent = new Intent(context, workerService.class);
        intent.setAction(ACTION_BAZ);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    public ContentResolver getContentResolver()
    {
        return super.getContentResolver();
    }

    public static int check_response(String response_json)
    {
        JSONObject json = null;
        int res = -1;
        try {
            json = new JSONObject(response_json);
            res = json.getInt("status");
        } catch (Exception e) {
            return res;
        }
        return res;
    }

    public static String get_router_ip(Context context)
    {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        boolean wifi_enabled = wm.isWifiEnabled();
        String ap_ip = null;

        if (wifi_enabled && isWifiConnect(context)) {
            WifiAdmin wifiInfo = new WifiAdmin(context);
            String WifiMac = wifiInfo.getBSSID();

            if (WifiMac != null) {
                if (main.is_local_ap_config == false)
                    return main.config_ap_ip;
                // Only access points whose BSSID matches one of these prefixes are looked up in the local database.
                String patternStr = "^cc:10:a3.*";
                String patternstr = "^[8,a,b,c,d,e,f]e:10:a3.*";
                if (Pattern.matches(patternStr, WifiMac) ||
                        Pattern.matches(patternstr, WifiMac)) {
                    String DB_NAME = "nb_kisslink";
                    String AP_TABLE_NAME = "ap_info";
                    String DB_PATH = context.getApplicationContext().getDatabasePath(DB_NAME).getPath();

                    DBManager dbManager = new DBManager(context,DB_NAME, DB_PATH, AP_TABLE_NAME);

                    dbManager.open_db(context);

                    ap_ip = dbManager.db_get_ssid_ip(WifiMac);
                    dbManager.close_db();
                }
            }
        }
        return ap_ip;
    }

    public static boolean isWifiConnect(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }


}
