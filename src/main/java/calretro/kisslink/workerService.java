package calretro.kisslink;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;
import calretro.kisslink.database.ap_version_db;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.Fragment_client_setting;
import calretro.kisslink.utils.TimeZoneUtil;
import calretro.kisslink.utils.cryptogram;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.json.JSONArray;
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
    static TrustManager myX509TrustManager = new X509TrustManager() {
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

    /**
     * Only delegates to the superclass, so the resolver returned is the same one the service would
     * return without this override.
     */
    @Override
    public ContentResolver getContentResolver()
    {
        return super.getContentResolver();
    }

    /**
     * Turns a reply body into the router's status code by parsing it as a JSON object and reading
     * its "status" member as an int. Any failure returns -1 instead of throwing: a null body, text
     * that is not JSON, a missing "status", or a value that cannot be read as a number. For
     * example {"status":0,"data":{}} gives 0 and "<xml/>" gives -1, while {"status":"2"} gives 2
     * because org.json converts numeric strings. Callers treat 0 as success, 2 as the code-300
     * case and anything else as failure, except handleActionGETCLIENTTIMERSTATUS, which treats -1
     * as success.
     */
    public static int check_response(String response_json)
    {
        JSONObject json = null;
        int res = -1;
        try {
            json = new JSONObject(response_json);
            res = json.getInt("status");
        } catch (Exception e) {
            // res still holds -1 here, because the assignment from getInt never completed when
            // parsing or the read threw.
            return res;
        }
        return res;
    }

    /**
     * Finds the router address used for local requests, or returns null. Wi-Fi must be enabled and
     * connected, and the current BSSID must be known. If main.is_local_ap_config is false,
     * main.config_ap_ip is returned with no further check. Otherwise the BSSID must match one of
     * two fixed prefixes and is looked up in the ap_info table of the nb_kisslink database. Every
     * router handler calls this once per request, so each request opens and closes that database
     * once.
     */
    public static String get_router_ip(Context context)
    {
        // The system service is taken from the context that is passed in; every caller in this
        // class passes the service's base context.
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        boolean wifi_enabled = wm.isWifiEnabled();
        String ap_ip = null;

        // Both conditions are needed because Wi-Fi can be switched on without being associated; in
        // that case the method falls through and returns null.
        if (wifi_enabled && isWifiConnect(context)) {
            WifiAdmin wifiInfo = new WifiAdmin(context);
            // The BSSID comes from a new WifiAdmin built on every call, so it reflects the network
            // the phone is on right now.
            String WifiMac = wifiInfo.getBSSID();

            if (WifiMac != null) {
                // When main.is_local_ap_config is false the configured address wins and the
                // database is not consulted, even for a BSSID outside the patterns below. The
                // value returned is whatever main.config_ap_ip holds, null included.
                if (main.is_local_ap_config == false)
                    return main.config_ap_ip;
                // Only access points whose BSSID matches one of these prefixes are looked up in the local database.
                String patternStr = "^cc:10:a3.*";
                // Pattern.matches must match the whole text and is case-sensitive. A BSSID
                // reported in upper case, such as "CC:10:A3:00:00:01", therefore matches neither
                // pattern and yields null.
                String patternstr = "^[8,a,b,c,d,e,f]e:10:a3.*";
                if (Pattern.matches(patternStr, WifiMac) ||
                        Pattern.matches(patternstr, WifiMac)) {
                    String DB_NAME = "nb_kisslink";
                    String AP_TABLE_NAME = "ap_info";
                    // The database path is resolved through the application context, so the same
                    // file is opened whichever context the caller passes.
                    String DB_PATH = context.getApplicationContext().getDatabasePath(DB_NAME).getPath();

                    // DBManager gets both the database name and its resolved path. open_db must
                    // run before the query and close_db after it, and both happen inside this
                    // call.
                    DBManager dbManager = new DBManager(context,DB_NAME, DB_PATH, AP_TABLE_NAME);

                    dbManager.open_db(context);

                    ap_ip = dbManager.db_get_ssid_ip(WifiMac);
                    dbManager.close_db();
                }
            }
        }
        // A null result has several causes: Wi-Fi off, not connected, no BSSID, a BSSID outside
        // both prefixes, or no match in the database. Handlers cannot tell these apart and report
        // all of them as "no_router_ip".
        return ap_ip;
    }

    /**
     * Reports only the connected state of the Wi-Fi network info. A Wi-Fi network that is still
     * connecting or authenticating counts as not connected, so get_router_ip returns null during
     * that time.
     */
    public static boolean isWifiConnect(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Reads the action and its extras, then either runs the matching handler inline or starts it
     * on a new thread. Nothing is returned to the caller. Results, where a branch sends any, go
     * through the "receiver" extra.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // phone_id is filled lazily and only while it is still null. If Wi-Fi, its connection info
        // or the MAC is unavailable it stays null, and the lookup is retried on the next intent.
        if (main.phone_id == null){
            WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    // getMacAddress() is called a second time below; both calls must return
                    // non-null for the assignment to run.
                    if (info.getMacAddress() != null) {
                        main.phone_id = info.getMacAddress().toLowerCase();//手机的mac地址，防止有空
                    }
                }
            }
        }

        // A null intent skips dispatch entirely and sends no reply, but the phone_id lookup above
        // has already run.
        if (intent != null) {
            // action and resultReceiver are final so the anonymous Thread subclasses can capture
            // them. Each branch assigns resultReceiver at most once, which keeps the
            // definite-assignment rule satisfied.
            final String action;
            final ResultReceiver resultReceiver;
            // Action strings are local constants matched case-sensitively against the intent's
            // action. Senders must use exactly these texts; "Add_Ssid" and "Get_Version" are
            // matched by literals further down instead of constants.
            final String ACTION_GET_ALIST = "Get_Alist";
            final String ACTION_GET_RTLIST = "Get_RTlist";
            final String ACTION_GET_STALIST = "Get_Stalist";
            final String ACTION_GET_DNSLIST = "Get_Dnslist";
            final String ACTION_GET_PPOE = "Get_Ppoe_User";
            final String ACTION_GET_SSID = "Get_Ssid";
            final String ACTION_GET_WLIST = "Get_Wlist";
            final String ACTION_GET_BLIST = "Get_Blist";
            final String ACTION_GET_CHANNEL = "Get_Channel";
            final String ACTION_GET_COOLKEY = "Get_Coolkey";
            final String ACTION_GET_INFO = "Get_Info";
            final String ACTION_GET_APP_IMAGE_MAP = "Get_App_Image_Map";
            final String ACTION_GET_ADMINLIST = "Get_Adminlist";
            final String ACTION_GET_ADMINISTRABLE_LOCAL = "Get_Administrable_Local_AP";
            final String ACTION_GET_BSS = "Get_Bss";
            final String ACTION_GET_DEVNAME = "Get_Devname";
            final String ACTION_GET_SDD_TIMER_OPEN = "Get_Sdd_Timer_Open";
            final String ACTION_GET_DHCP = "Get_Dhcp";
            final String ACTION_GET_TIMER_CONFIG = "Get_Timer_Config";
            final String ACTION_GET_APP_SEC_TRUST = "Get_app_sec_trust";
            final String ACTION_GET_AIDLIST = "Get_AIDlist";
            final String ACTION_GET_LED = "Get_Led";
            final String ACTION_GET_FIRMWARE_VERSION = "Get_Firmware_Version";

            final String ACTION_ADD_BLIST = "Add_Blist";
            final String ACTION_ADD_WLIST = "Add_Wlist";
            final String ACTION_ADD_STA = "Add_STA";
            final String ACTION_ADD_PPOE = "Add_PPOE";
            final String ACTION_ADD_PPOE_DIAL = "Add_PPOE_Dial";
            final String ACTION_ADD_DNS = "Add_Dns";
            final String ACTION_ADD_COOLKEY = "Add_Coolkey";
            final String ACTION_ADD_CHANNEL = "Add_Channel";
            final String ACTION_ADD_ADMINLIST = "Add_Adminlist";
            final String ACTION_ADD_BSS = "Add_Bss";
            final String ACTION_ADD_SDD_TIMER_OPEN = "Add_Sdd_Timer_Open";
            final String ACTION_ADD_NETWORK_MODE = "Add_Network_Mode";
            final String ACTION_ADD_SDD_STATUS = "Add_Sdd_Status";
            final String ACTION_ADD_TIMER_CONFIG = "Add_Timer_Config";
            final String ACTION_ADD_DHCP = "Add_Dhcp";
            final String ACTION_ADD_APP_SEC_TRUST = "Add_App_Sec_Trust";
            final String ACTION_ADD_ISOLATION = "Add_Isolation_Status";
            final String ACTION_IGNORE_BSS = "Ignore_Bss";
            final String ACTION_SETUP_LED = "Setup_Led";
            final String ACTION_DOWNLOAD_IMAGE = "Download_Image";
            final String ACTION_STOP_DOWNLOAD_IMAGE = "Stop_Download_Image";
            final String ACTION_UPGRADE_IMG = "Upgrade_Image";

            final String ACTION_DEL_WLIST = "Del_Wlist";
            final String ACTION_DEL_BLIST = "Del_Blist";
            final String ACTION_DEL_ADMINLIST = "Del_Admin";
            final String ACTION_DEL_BSS = "Del_Bss";
            final String ACTION_DEL_Del_TIMER_CONFIG = "Del_Timer_Config";

            final String ACTION_UPDATE_ADMINLIST = "Update_Adminlist";
            final String ACTION_UPDATE_OUI = "Update_oui";

            final String ACTION_KICKUSER = "Kickuser";

            final String ACTION_FILE_TIMER_CHECKE = "File_Timer_Check";
            final String ACTION_FACTORY_ALL = "Setup_Factory";

            final String ACTION_FORCE_MODE = "Force_Mode";
            final String ACTION_GET_FORCE_MODE = "Get_Force_Mode";
            final String ACTION_GET_Long_Manage_List = "Get_App_Long_Manage_List";
            final String ACTION_SET_Mac_Clone = "SET_Mac_Clone";
            final String ACTION_Close_Mac_Clone = "CLOSE_Mac_Clone";
            final String ACTION_GET_Mac_Clone = "GET_Mac_Clone";

            final String ACTION_GET_UOS_EUOS = "GET_UOS_EUOS";
            final String ACTION_SET_UOS = "SET_UOS";
            final String ACTION_SET_EUOS = "SET_EUOS";

            final String ACTION_GET_LED_INFO = "GET_LED_INFO";
            final String ACTION_SET_LED_INFO = "SET_LED_INFO";

            final String ACTION_DENG_LU = "DENG_LU";
            final String ACTION_ZHU_CE = "ZHU_CE";
            final String ACTION_GUAN_LIAN = "GUAN_LIAN";
            final String ACTION_IS_GUAN_LIAN = "IS_GUAN_LIAN";
            final String ACTION_DUAN_XIN_YAN_ZHENG_MA = "DUAN_XIN_YAN_ZHENG_MA";
            final String ACTION_YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA = "YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA";
            final String ACTION_XIA_DING_DAN = "XIA_DING_DAN";
            final String ACTION_ZHANG_HU_YU_E = "ZHANG_HU_YU_E";

            final String ACTION_GET_TIMEZONE = "Get_Timezone";
            final String ACTION_SET_TIMEZONE = "Set_Timezone";

            final String ACTION_GROUP_MANAGE = "GROUP_MANAGE";
            final String ACTION_GROUP_GETID = "GROUP_GETID";
            final String ACTION_GROUP_ADD = "GROUP_ADD";
            final String ACTION_GROUP_DEL = "GROUP_DEL";
            final String ACTION_SET_GROUP_NAME = "SET_GROUP_NAME";

            final String ACTION_YUN_XU_LIAN_JIE = "YUN_XU_LIAN_JIE";
            final String ACTION_JIA_RU_HEI_MING_DAN = "JIA_RU_HEI_MING_DAN";

            final String ACTION_GET_SAMBA = "GET_SAMBA";
            final String ACTION_SET_SAMBA = "SET_SAMBA";

            // A null or unknown action matches no branch, because equals() on a constant returns
            // false for null. The intent is then dropped silently and the receiver never hears
            // back.
            action = intent.getAction();

            // Each request of this kind starts its own unpooled thread. Repeating the same action
            // therefore runs several requests at once, and their replies can reach the receiver in
            // any order.
            if (ACTION_GET_ALIST.equals(action)) {
                // The receiver extra is read without a check, and whatever it holds, null
                // included, is handed to the handler.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_alist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetAlist(resultReceiver, action);
                    }
                };
                get_alist.start();
            } else if (ACTION_GET_RTLIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_rtlist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetRTlist(resultReceiver, action);
                    }
                };
                get_rtlist.start();
            } else if (ACTION_ADD_BLIST.equals(action)) {
                // Runs on the service thread rather than a new one, so later queued intents wait
                // until this handler returns.
                final String blist = intent.getStringExtra("blist");
                resultReceiver = intent.getParcelableExtra("receiver");
                handleActionAddBlist(resultReceiver, ACTION_ADD_BLIST, blist);
            } else if (ACTION_ADD_WLIST.equals(action)) {
                final String wlist = intent.getStringExtra("wlist");
                resultReceiver = intent.getParcelableExtra("receiver");
                handleActionAddWlist(resultReceiver, ACTION_ADD_WLIST, wlist);
            } else if (ACTION_GET_STALIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetSTAlist(resultReceiver, action);
                    }
                };
                get_stalist.start();
            } else if (ACTION_ADD_STA.equals(action)) {
                // The whole add-station flow is synchronous, including timer_check, so it holds
                // the service queue for as long as polling lasts.
                resultReceiver = intent.getParcelableExtra("receiver");
                String ssid = intent.getStringExtra("ssid");
                String bssid = intent.getStringExtra("bssid");
                String authtype = intent.getStringExtra("authtype");
                String key = intent.getStringExtra("key");
                // For an open network the key extra is replaced by the fixed text "1234", so the
                // next step always has bytes to encode; that value is sent as "MTIzNA==". ssid and
                // authtype must be present, and key must be present unless authtype is "open",
                // because each is dereferenced here without a null check.
                if (authtype.equals("open")) key= "1234";
                // Base64.DEFAULT ends the output with a newline, and trim() removes it. For
                // example, ssid "home" encodes to "aG9tZQ==\n" and is sent as "aG9tZQ==". DEFAULT
                // also breaks lines every 76 output characters, and trim() only strips the ends.
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                String ssid_encode = Base64.encodeToString(ssid.getBytes(), Base64.DEFAULT).trim();
                String key_encode = Base64.encodeToString(key.getBytes(), Base64.DEFAULT).trim();
                String kisslink_router_ip = null;
                // The add request goes out before the router IP is looked up, so the check below
                // cannot stop it. The missing-IP check only decides whether status polling and the
                // reply can go ahead.
                String response = handleActionAddSTA(ssid_encode, bssid, authtype, key_encode);
                // The router IP is fetched through the base context after the request, and only
                // the polling URL depends on it.
                kisslink_router_ip = get_router_ip(getBaseContext());
                // A missing router IP ends the branch only in local-control mode. The receiver
                // then gets code 100 with the fixed text "no_router_ip" rather than a localized
                // message.
                if ((kisslink_router_ip == null) && main.is_local_control) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "no_router_ip");
                    bundle.putString("opt", ACTION_ADD_STA);
                    // Replies use three codes: 100 for failure with "error" and "opt", 200 for
                    // success, and 300 for check result 2. "opt" names the request so one receiver
                    // can serve several actions.
                    resultReceiver.send(100, bundle);
                    return;
                }
                String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=sta&opt=status&uuid=" + main.phone_uuid;
                if (response != null) {
                    // check_response result 0 means the request was accepted, 2 is reported as
                    // code 300, and every other value is reported as the timeout message under
                    // code 100.
                    int check_response_result = check_response(response);
                    if (check_response_result == 0) {
                        // This branch sends no reply on acceptance; the final outcome is left to
                        // timer_check with the status URL and the original action.
                        timer_check(url, resultReceiver, ACTION_ADD_STA);
                    } else if (check_response_result == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", action);
                        // Code 300 carries only "opt" and no "error" text, so the receiver must
                        // tell this case apart by its code.
                        resultReceiver.send(300, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        // The message text comes from main.myActivity's resources, so that
                        // activity reference must be set whenever this branch can fail. A null
                        // response from the handler gets the same message as a rejected one.
                        bundle.putString("error", main.myActivity.getResources().getString(R.string.activity_main_qingqiuchaoshi));
                        bundle.putString("opt", ACTION_ADD_STA);
                        resultReceiver.send(100, bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", main.myActivity.getResources().getString(R.string.activity_main_qingqiuchaoshi));
                    bundle.putString("opt", ACTION_ADD_STA);
                    resultReceiver.send(100, bundle);
                }
            } else if (ACTION_ADD_PPOE.equals(action)) {
                // Synchronous like the station branch, but with no status polling: the check
                // result alone decides the reply.
                resultReceiver = intent.getParcelableExtra("receiver");
                String response = null;
                String username = intent.getStringExtra("username");
                String password = intent.getStringExtra("password");
                // username and password are passed on as read; neither is checked for null here.
                response = handleActionAddPPOE(username, password);
                if (response != null) {
                    int check_response_result = check_response(response);
                    if (check_response_result == 0){
                        Bundle bundle = new Bundle();
                        // Success is reported as code 200 with "error" set to the text "success",
                        // so receivers reading "error" must not treat its presence alone as
                        // failure.
                        bundle.putString("error", "success");
                        bundle.putString("opt", ACTION_ADD_PPOE);
                        resultReceiver.send(200, bundle);
                    }else if (check_response_result == 2){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", action);
                        resultReceiver.send(300, bundle);
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("error", main.myActivity.getResources().getString(R.string.activity_main_qingqiuchaoshi));
                        bundle.putString("opt", ACTION_ADD_PPOE);
                        resultReceiver.send(100, bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", main.myActivity.getResources().getString(R.string.activity_main_qingqiuchaoshi));
                    bundle.putString("opt", ACTION_ADD_PPOE);
                    resultReceiver.send(100, bundle);
                }
            } else if (ACTION_ADD_PPOE_DIAL.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                // The dial request carries only the action name and no extras from the intent.
                String response = handleActionAddPPOEDIAL(action);
                String kisslink_router_ip = null;
                // The same missing-IP rule as the station branch: it aborts only in local-control
                // mode, after the dial request has already gone out.
                kisslink_router_ip = get_router_ip(getBaseContext());
                if ((kisslink_router_ip == null) && main.is_local_control) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "no_router_ip");
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                    return;
                }
                // Differs from the station status URL only in opttype=pppoe.
                String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=pppoe&opt=status&uuid=" + main.phone_uuid;
                if (response != null) {
                    int check_response_result = check_response(response);
                    if (check_response_result == 0){
                        // On acceptance the outcome is again left to timer_check, which blocks the
                        // service thread while it runs.
                        timer_check(url, resultReceiver, ACTION_ADD_PPOE_DIAL);
                    }else if (check_response_result == 2){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", action);
                        resultReceiver.send(300, bundle);
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("error", main.myActivity.getResources().getString(R.string.activity_main_qingqiuchaoshi));
                        bundle.putString("opt", ACTION_ADD_PPOE_DIAL);
                        resultReceiver.send(100, bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", main.myActivity.getResources().getString(R.string.activity_main_qingqiuchaoshi));
                    bundle.putString("opt", ACTION_ADD_PPOE_DIAL);
                    resultReceiver.send(100, bundle);
                }
            } else if (ACTION_GET_DNSLIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_DNSlist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetDNSlist(resultReceiver, action);
                    }
                };
                get_DNSlist.start();
            } else if (ACTION_ADD_DNS.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                String primary = intent.getStringExtra("primary");
                String secondary = intent.getStringExtra("secondary");
                // Synchronous; primary and secondary go to the handler as read, either of them
                // possibly null.
                handleActionAddDNS(resultReceiver, ACTION_ADD_DNS, primary, secondary);
            } else if (ACTION_GET_PPOE.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_ppoe_user = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetPPOE(resultReceiver, action);
                    }
                };
                get_ppoe_user.start();
            } else if ("Add_Ssid".equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                final String ssid = intent.getStringExtra("ssid");
                final String password = intent.getStringExtra("password");
                final String auth = intent.getStringExtra("auth");
                final String bss = intent.getStringExtra("bss");
                // is_connected defaults to false when the sender omits it.
                final boolean is_connected = intent.getBooleanExtra("is_connected", false);
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        // The action name is passed as a literal here, not as the action variable,
                        // though the two are equal in this branch.
                        handleActionAddSSID(resultReceiver, "Add_Ssid", ssid, password, auth, bss, is_connected);
                    }
                };
                get_stalist.start();
            } else if (ACTION_GET_SSID.equals(action)) {
                // The handler splits a successful reply into separate ssid, auth and psw bundle
                // keys instead of forwarding the raw JSON.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetSSID(resultReceiver, action);
                    }
                };
                get_stalist.start();
            } else if (ACTION_GET_WLIST.equals(action)) {
                // Reading the white list runs on its own thread, while Add_Wlist and Del_Wlist run
                // synchronously on the service thread.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetWlist(resultReceiver, action);
                    }
                };
                get_stalist.start();
            } else if (ACTION_GET_BLIST.equals(action)) {
                // The reply for this read carries only the reject member of the router's data,
                // under "response".
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetBlist(resultReceiver, action);
                    }
                };
                get_stalist.start();
            } else if ("Get_Version".equals(action)) {
                // A separate final local is used here instead of resultReceiver; it behaves the
                // same.
                final ResultReceiver resultReceiver_in = intent.getParcelableExtra("receiver");
                Thread get_version_thread = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetVersion(resultReceiver_in, action);
                    }
                };
                get_version_thread.start();
            } else if (ACTION_GET_APP_IMAGE_MAP.equals(action)) {
                // This handler and Get_Version first resolve the server_domain resource and ping
                // it for up to three seconds, so they can take noticeably longer than requests to
                // the router.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetAppImageMap(resultReceiver, action);
                    }
                };
                get_stalist.start();
            } else if (ACTION_GET_ADMINLIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetAdminlist(resultReceiver, action);
                    }
                };
                get_stalist.start();
            } else if (ACTION_DEL_WLIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                String mac = intent.getStringExtra("mac");
                // Delete requests for the lists run synchronously and take the MAC as read,
                // possibly null.
                handleActionDelWLIST(resultReceiver, ACTION_DEL_WLIST, mac);
            } else if (ACTION_DEL_BLIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                String mac = intent.getStringExtra("mac");
                handleActionDelBLIST(resultReceiver, ACTION_DEL_BLIST, mac);
            } else if (ACTION_GET_CHANNEL.equals(action)) {
                // The reply splits the channel data into channel_all, channel_cur and
                // channel_cur_cb keys, where the last two are ints rather than strings.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_CHANNEL = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetCHANNEL(resultReceiver, action);
                    }
                };
                get_CHANNEL.start();
            } else if (ACTION_ADD_CHANNEL.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                String channel = intent.getStringExtra("channel");
                handleActionAddCHANNEL(resultReceiver, ACTION_ADD_CHANNEL, channel);
            } else if (ACTION_GET_COOLKEY.equals(action)) {
                // A successful reply puts "data" as null when the router's data member is not a
                // JSON array, so receivers must handle a null value.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_COOLKEY = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetCOOLKEY(resultReceiver, action);
                    }
                };
                get_COOLKEY.start();
            } else if (ACTION_ADD_COOLKEY.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                // No extras are read for this action; only the receiver is passed.
                handleActionAddCOOLKEY(resultReceiver, ACTION_ADD_COOLKEY);
            } else if (ACTION_GET_INFO.equals(action)) {
                // The info request uses opttype=display on the router; the raw reply is forwarded
                // on success.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_INFO = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetINFO(resultReceiver, action);
                    }
                };
                get_INFO.start();
            } else if (ACTION_DEL_ADMINLIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                String mac = intent.getStringExtra("mac");
                // Synchronous, so the admin-list delete finishes before the next intent is taken.
                handleActionDelADMINLIST(resultReceiver, ACTION_DEL_ADMINLIST, mac);
            } else if (ACTION_ADD_ADMINLIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                String mac = intent.getStringExtra("mac");
                String username = intent.getStringExtra("username");
                String time = intent.getStringExtra("time");
                String uuid = intent.getStringExtra("uuid");
                // Synchronous; all four string extras may be null if the sender omits them.
                handleActionAddADMINLIST(resultReceiver, ACTION_ADD_ADMINLIST, mac, username, time, uuid);
            } else if (ACTION_KICKUSER.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                String mac = intent.getStringExtra("mac");
                String opt = intent.getStringExtra("opt");
                // The "opt" extra is forwarded together with the fixed action name Kickuser.
                handleActionKICKUSER(resultReceiver, ACTION_KICKUSER, mac, opt);
            } else if (ACTION_GET_ADMINISTRABLE_LOCAL.equals(action)) {
                // This runs off the service thread because the handler pings every stored
                // access-point address for up to a second each.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_alist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGET_ADMINISTRABLE_LOCAL(resultReceiver, action);
                    }
                };
                get_alist.start();
            }else if (ACTION_UPDATE_ADMINLIST.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                String mac = intent.getStringExtra("mac");
                String uuid = intent.getStringExtra("uuid");
                String trust_push = intent.getStringExtra("trust_push");
                String updown_push = intent.getStringExtra("updown_push");
                Thread handleActionUPDATE_ADMINLIST = new Thread() {
                    @Override
                    public void run() {
                        // mac, uuid, trust_push and updown_push are not declared final but are
                        // captured by the thread. They must stay unassigned after this point to
                        // remain effectively final.
                        handleActionUPDATE_ADMINLIST(resultReceiver, mac, uuid, action, trust_push, updown_push);
                    }
                };
                handleActionUPDATE_ADMINLIST.start();
            }else if (ACTION_GET_BSS.equals(action)) {
                // The handler tests flag only for null, so any non-null value, even an empty
                // string, switches the query to the fixed demo_user01 identity.
                resultReceiver = intent.getParcelableExtra("receiver");
                final String flag = intent.getStringExtra("flag");
                Thread get_alist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGET_BSS(resultReceiver, action, flag);
                    }
                };
                get_alist.start();
            }else if (ACTION_ADD_BSS.equals(action)) {
                // The four extras are read in the order ssid, password, auth, bss, but the handler
                // takes them as bss, ssid, auth, password; the thread call below maps them by
                // name.
                resultReceiver = intent.getParcelableExtra("receiver");
                final String ssid = intent.getStringExtra("ssid");
                final String password = intent.getStringExtra("password");
                final String auth = intent.getStringExtra("auth");
                final String bss = intent.getStringExtra("bss");
                Thread get_alist = new Thread() {
                    @Override
                    public void run() {
                        handleActionAddBSS(resultReceiver, action, bss, ssid, auth, password);
                    }
                };
                get_alist.start();
            }else if (ACTION_DEL_BSS.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                final String bss = intent.getStringExtra("bss");
                Thread get_alist = new Thread() {
                    @Override
                    public void run() {
                        handleActionDelBSS(resultReceiver, action, bss);
                    }
                };
                get_alist.start();
            }else if (ACTION_GET_DEVNAME.equals(action)) {
                // No receiver is read for this action, so the handler has no channel to reply
                // through.
                final String mac = intent.getStringExtra("mac");
                Thread get_devname = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetDevname(mac);
                    }
                };
                get_devname.start();
            }else if (ACTION_GET_SDD_TIMER_OPEN.equals(action)){
                // Only the receiver is read; the handler's mac argument is fixed to null below, so
                // only the opt=open form of the query is ever sent.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        // The third argument is always null for this action.
                        handleActionGetSDDTIMER(resultReceiver, action, null);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_ADD_SDD_TIMER_OPEN.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String xml = intent.getStringExtra("xml");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionAddSDDTIMEROPEN(resultReceiver, action, xml);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_GET_DHCP.equals(action)){
                // The DHCP read sends main.connected_ap_mac as id even in local mode, unlike most
                // other readers.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETDHCP(resultReceiver, action);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_ADD_NETWORK_MODE.equals(action)){
                // opt and mode are both forwarded as strings and are placed into the form as opt=
                // and mode= without encoding.
                resultReceiver = intent.getParcelableExtra("receiver");
                final String opt = intent.getStringExtra("opt");
                final String mode = intent.getStringExtra("mode");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionADDNETWORKMODE(resultReceiver, action, opt, mode);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_ADD_SDD_STATUS.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // The SDD status and isolation actions read the same bss and status keys; only the
                // handler, and so the opt value sent to the router, differs.
                final String bss = intent.getStringExtra("bss");
                final String status = intent.getStringExtra("status");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionADDSDDSTATUS(resultReceiver, action, bss, status);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_ADD_ISOLATION.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String bss = intent.getStringExtra("bss");
                final String status = intent.getStringExtra("status");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionADDISOSTATUS(resultReceiver, action, bss, status);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_GET_TIMER_CONFIG.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // timer_status is a string extra and goes into the router query unchanged.
                final String mac = intent.getStringExtra("mac");
                final String timer_status = intent.getStringExtra("timer_status");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETCLIENTTIMERSTATUS(resultReceiver, action, mac, timer_status);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_ADD_TIMER_CONFIG.equals(action)){
                // client_info_xml is read as a single string and placed into the form as is,
                // without URL encoding.
                resultReceiver = intent.getParcelableExtra("receiver");
                final String mac = intent.getStringExtra("mac");
                final String timer_status = intent.getStringExtra("timer_status");
                final String client_info_xml = intent.getStringExtra("client_info_xml");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionADDCLIENTTIMERSTATUS(resultReceiver, action, mac, timer_status, client_info_xml);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_DEL_Del_TIMER_CONFIG.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // A timer delete needs only the mac extra, which may be null if the sender left it
                // out.
                final String mac = intent.getStringExtra("mac");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionDELLCLIENTTIMER(resultReceiver, action, mac);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_ADD_DHCP.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // Five DHCP fields are forwarded. After the router accepts them, the handler polls
                // a command file until the change is finished.
                final String type = intent.getStringExtra("type");
                final String ip = intent.getStringExtra("ip");
                final String gw = intent.getStringExtra("gw");
                final String dns_server = intent.getStringExtra("dns_server");
                final String mask = intent.getStringExtra("mask");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionADDDHCP(resultReceiver, action, type, ip, gw, dns_server, mask);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_UPDATE_OUI.equals(action)){
                // No receiver is read; the handler gets only the opt extra.
                final String opt = intent.getStringExtra("opt");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionUpdateOui(opt);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_IGNORE_BSS.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String bss = intent.getStringExtra("bss");
                // is_no_ignore defaults to true when the sender leaves it out.
                final boolean is_no_ignore = intent.getBooleanExtra("is_no_ignore", true);
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionIGNOREBSS(resultReceiver, action, bss, is_no_ignore);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_FILE_TIMER_CHECKE.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // The file name is read from the "file" extra, not from "filename".
                final String filename = intent.getStringExtra("file");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionFILETIMERCHECK(resultReceiver, action, filename);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_FACTORY_ALL.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // fac_flag is forwarded as read; no default is applied here.
                final String fac_flag = intent.getStringExtra("fac_flag");
                Thread factory_reset = new Thread() {
                    @Override
                    public void run() {
                        handleActionFACTORYRESET(resultReceiver, action, fac_flag);
                    }
                };
                factory_reset.start();
            }else if (ACTION_GET_APP_SEC_TRUST.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String opt = intent.getStringExtra("opt");
                Thread get_app_sec_trust = new Thread() {
                    @Override
                    public void run() {
                        handleActionAPPSECTRUST(resultReceiver, action, opt);
                    }
                };
                get_app_sec_trust.start();
            }else if (ACTION_ADD_APP_SEC_TRUST.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // These four extras use the same keys as Add_Adminlist, but here they are sent to
                // the app_sec_trust list instead.
                final String mac = intent.getStringExtra("mac");
                final String username = intent.getStringExtra("username");
                final String time = intent.getStringExtra("time");
                final String uuid = intent.getStringExtra("uuid");
                Thread get_app_sec_trust = new Thread() {
                    @Override
                    public void run() {
                        handleActionAddAPPSECTRUST(resultReceiver, action, mac, username, time, uuid);
                    }
                };
                get_app_sec_trust.start();
            }else if (ACTION_GET_AIDLIST.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_app_id_list = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETAIDLIST(resultReceiver, action);
                    }
                };
                get_app_id_list.start();
            }else if (ACTION_GET_LED.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_app_id_list = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETLED(resultReceiver, action);
                    }
                };
                get_app_id_list.start();
            }else if (ACTION_SETUP_LED.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // The four LED timing extras are strings and reach the router unchanged as
                // offtime, ontime, ctrltype and backlight.
                final String off_time = intent.getStringExtra("off_time");
                final String on_time = intent.getStringExtra("on_time");
                final String ctrltype = intent.getStringExtra("ctrltype");
                final String backlight = intent.getStringExtra("backlight");
                Thread get_app_id_list = new Thread() {
                    @Override
                    public void run() {
                        handleActionSETLED(resultReceiver, action, off_time, on_time, ctrltype, backlight);
                    }
                };
                get_app_id_list.start();
            }else if (ACTION_GET_FIRMWARE_VERSION.equals(action)){
                // The firmware check talks to the server_domain host rather than to the router,
                // and also writes ap_version_db on success.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_app_id_list = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETFWV(resultReceiver, action);
                    }
                };
                get_app_id_list.start();
            }else if (ACTION_DOWNLOAD_IMAGE.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // The download runs on its own thread, so a later stop intent can be handled while
                // the download is still running.
                final String url = intent.getStringExtra("url");
                final String file = intent.getStringExtra("file");
                Thread get_app_id_list = new Thread() {
                    @Override
                    public void run() {
                        handleActionDOWNLOADIMAGE(resultReceiver, action, url, file);
                    }
                };
                get_app_id_list.start();
            }else if (ACTION_STOP_DOWNLOAD_IMAGE.equals(action)){
                // Handled synchronously with no receiver and no extras. Because intents are
                // processed in order, the stop runs only after every earlier synchronous intent
                // has finished.
                handleActionSTOPDOWNLOADIMAGE(action);
            }else if (ACTION_UPGRADE_IMG.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String file = intent.getStringExtra("file");
                // The upgrade runs on the service thread, so intents queued behind it, including a
                // stop request, wait until it returns.
                handleActionUPGRADEIMG(resultReceiver, action, file);
            }else if (ACTION_FORCE_MODE.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // replaceWhichOne is forwarded as read, null if absent.
                final String replaceWhichOne = intent.getStringExtra("replaceWhichOne");
                Thread get_force_mode = new Thread() {
                    @Override
                    public void run() {
                        handleActionFORCEMODE(resultReceiver, action, replaceWhichOne);
                    }
                };
                get_force_mode.start();
            }else if (ACTION_GET_FORCE_MODE.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                intent.getStringExtra("replaceWhichOne");
                Thread get_force_mode = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETFORCEMODE(resultReceiver, action);
                    }
                };
                get_force_mode.start();
            }else if (ACTION_GET_Long_Manage_List.equals(action)){
                // This list comes from a separate admin service keyed only by the phone id; it
                // does not depend on the router address.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_app_im_list = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETLONGMANAGELIST(resultReceiver, action);
                    }
                };
                get_app_im_list.start();
            }else if (ACTION_SET_Mac_Clone.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // The cloned MAC is taken from the "cmac" extra and the close request from
                // "closemac"; the two actions use different keys.
                final String cmac = intent.getStringExtra("cmac");
                Thread SET_Mac_Clone = new Thread() {
                    @Override
                    public void run() {
                        handleActionSETMACCLONE(resultReceiver, action, cmac);
                    }
                };
                SET_Mac_Clone.start();
            }else if (ACTION_Close_Mac_Clone.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String closemac = intent.getStringExtra("closemac");
                Thread SET_Mac_Clone = new Thread() {
                    @Override
                    public void run() {
                        handleActionCLOSEMACCLONE(resultReceiver, action, closemac);
                    }
                };
                SET_Mac_Clone.start();
            }else if (ACTION_SET_LED_INFO.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // All four LED extras are strings and are passed on without defaults.
                final String led_auto = intent.getStringExtra("led_auto");
                final String led_control = intent.getStringExtra("led_control");
                final String led_kcolor = intent.getStringExtra("led_kcolor");
                final String led_time_off = intent.getStringExtra("led_time_off");
                Thread SET_Mac_Clone = new Thread() {
                    @Override
                    public void run() {
                        handleActionSETLEDINFO(resultReceiver, action, led_auto, led_control, led_kcolor, led_time_off);
                    }
                };
                SET_Mac_Clone.start();
            }else if (ACTION_SET_UOS.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // isUOS and isEUOS are read as strings, not booleans, and forwarded unchanged.
                final String isUOS = intent.getStringExtra("isUOS");
                Thread SET_Mac_Clone = new Thread() {
                    @Override
                    public void run() {
                        handleActionSETUOS(resultReceiver, action, isUOS);
                    }
                };
                SET_Mac_Clone.start();
            }else if (ACTION_SET_EUOS.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String isEUOS = intent.getStringExtra("isEUOS");
                Thread SET_Mac_Clone = new Thread() {
                    @Override
                    public void run() {
                        handleActionSETEUOS(resultReceiver, action, isEUOS);
                    }
                };
                SET_Mac_Clone.start();
            }else if (ACTION_GET_Mac_Clone.equals(action)){
                // The clone-MAC read takes no extras; the raw reply goes back under "data" on
                // success.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_Mac_Clone = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETMACCLONE(resultReceiver, action);
                    }
                };
                get_Mac_Clone.start();
            }else if (ACTION_GET_LED_INFO.equals(action)){
                // The LED info read and Get_Led send the same opttype=led_ctl query from two
                // different actions.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_led_info = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETLEDINFO(resultReceiver, action);
                    }
                };
                get_led_info.start();
            }else if (ACTION_GET_UOS_EUOS.equals(action)){
                // A single read returns both manet settings that the SET_UOS and SET_EUOS actions
                // write separately.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_uos_euos = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETUOSEUOS(resultReceiver, action);
                    }
                };
                get_uos_euos.start();
            }else if (ACTION_DENG_LU.equals(action)){
                // The handler saves the server's ECS_ID cookie value in main.ECS_ID. The order and
                // balance actions send whatever main.ECS_ID holds at the time, so this must
                // complete first for them to carry that session.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionDENGLU = new Thread() {
                    @Override
                    public void run() {
                        handleActionDENGLU(resultReceiver, action);
                    }
                };
                handleActionDENGLU.start();
            }else if (ACTION_ZHU_CE.equals(action)){
                // The registration request takes no extras; its handler uses main.phone_uuid for
                // both its uuid and password fields.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionZHUCE = new Thread() {
                    @Override
                    public void run() {
                        handleActionZHUCE(resultReceiver, action);
                    }
                };
                handleActionZHUCE.start();
            }else if (ACTION_GUAN_LIAN.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // The same "sjhm" key is read by three different actions.
                final String sjhm = intent.getStringExtra("sjhm");
                Thread handleActionGUANLIAN = new Thread() {
                    @Override
                    public void run() {
                        handleActionGUANLIAN(resultReceiver, action, sjhm);
                    }
                };
                handleActionGUANLIAN.start();
            }else if (ACTION_IS_GUAN_LIAN.equals(action)){
                // This action only asks about the association and needs no phone number, unlike
                // GUAN_LIAN.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionISGUANLIAN = new Thread() {
                    @Override
                    public void run() {
                        handleActionISGUANLIAN(resultReceiver, action);
                    }
                };
                handleActionISGUANLIAN.start();
            }else if (ACTION_DUAN_XIN_YAN_ZHENG_MA.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String sjhm = intent.getStringExtra("sjhm");
                Thread handleActionDUANXINYANZHENGMA = new Thread() {
                    @Override
                    public void run() {
                        handleActionDUANXINYANZHENGMA(resultReceiver, action, sjhm);
                    }
                };
                handleActionDUANXINYANZHENGMA.start();
            }else if (ACTION_YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String sjhm = intent.getStringExtra("sjhm");
                // Both the sjhm and yzm extras are forwarded; on success the receiver gets sjhm
                // back rather than the reply body.
                final String yzm = intent.getStringExtra("yzm");
                Thread handleActionYANZHENGDUANXINYANZHENGMA = new Thread() {
                    @Override
                    public void run() {
                        handleActionYANZHENGDUANXINYANZHENGMA(resultReceiver, action, sjhm, yzm);
                    }
                };
                handleActionYANZHENGDUANXINYANZHENGMA.start();
            }else if (ACTION_XIA_DING_DAN.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // ks_num is the only int extra here and defaults to 1 when missing.
                final int ks_num = intent.getIntExtra("ks_num", 1);
                // The order extras are all optional strings and reach the handler in the order
                // listed here.
                final String consignee = intent.getStringExtra("consignee");
                // The value stored in country is read from the "province" extra, and the handler
                // sends it to the shop as the country field.
                final String country = intent.getStringExtra("province");
                final String city = intent.getStringExtra("city");
                final String district = intent.getStringExtra("district");
                final String address = intent.getStringExtra("address");
                final String mobile = intent.getStringExtra("mobile");
                final String email = intent.getStringExtra("email");
                final String fcode = intent.getStringExtra("fcode");
                Thread handleActionXIADINGDAN = new Thread() {
                    @Override
                    public void run() {
                        handleActionXIADINGDAN(resultReceiver, action, ks_num, consignee, country, city, district, address, mobile, email, fcode);
                    }
                };
                handleActionXIADINGDAN.start();
            }else if (ACTION_ZHANG_HU_YU_E.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionZHANGHUYUE = new Thread() {
                    @Override
                    public void run() {
                        handleActionZHANGHUYUE(resultReceiver, action);
                    }
                };
                handleActionZHANGHUYUE.start();
            }else if (ACTION_GET_TIMEZONE.equals(action)){
                // The time-zone read has no relay path, so it always needs a local router address.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionGETTIMEZONE = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETTIMEZONE(resultReceiver, action);
                    }
                };
                handleActionGETTIMEZONE.start();
            }else if (ACTION_SET_TIMEZONE.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // No extras are read for this action; only the receiver and the action name are
                // passed.
                Thread handleActionSETTIMEZONE = new Thread() {
                    @Override
                    public void run() {
                        handleActionSETTIMEZONE(resultReceiver, action);
                    }
                };
                handleActionSETTIMEZONE.start();
            }else if (ACTION_GROUP_MANAGE.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String mac = intent.getStringExtra("mac");
                Thread handleActionGROUPMANAGE = new Thread() {
                    @Override
                    public void run() {
                        // Group handlers take the MAC before the action name, unlike most
                        // handlers, which take the action second.
                        handleActionGROUPMANAGE(resultReceiver, mac, action);
                    }
                };
                handleActionGROUPMANAGE.start();
            }else if (ACTION_GROUP_GETID.equals(action)){
                // Getting a group id takes no extras. The handler judges success by the length of
                // the reply rather than by check_response.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionGROUPGETID = new Thread() {
                    @Override
                    public void run() {
                        handleActionGROUPGETID(resultReceiver, action);
                    }
                };
                handleActionGROUPGETID.start();
            }else if (ACTION_GROUP_ADD.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String mac = intent.getStringExtra("mac");
                // gid is read as a string, not an int.
                final String gid = intent.getStringExtra("gid");
                Thread handleActionGROUPADD = new Thread() {
                    @Override
                    public void run() {
                        handleActionGROUPADD(resultReceiver, mac, gid, action);
                    }
                };
                handleActionGROUPADD.start();
            }else if (ACTION_GROUP_DEL.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String mac = intent.getStringExtra("mac");
                Thread handleActionGROUPDEL = new Thread() {
                    @Override
                    public void run() {
                        handleActionGROUPDEL(resultReceiver, mac, action);
                    }
                };
                handleActionGROUPDEL.start();
            }else if (ACTION_SET_GROUP_NAME.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // name and gid are both forwarded as read; the handler takes name first.
                final String name = intent.getStringExtra("name");
                final String gid = intent.getStringExtra("gid");
                Thread handleActionSETGROUPNAME = new Thread() {
                    @Override
                    public void run() {
                        handleActionSETGROUPNAME(resultReceiver, name, gid, action);
                    }
                };
                handleActionSETGROUPNAME.start();
            }else if (ACTION_YUN_XU_LIAN_JIE.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // Both MACs go to a handler that always uses the relay, so this action works
                // without a local router address.
                final String apmac = intent.getStringExtra("apmac");
                final String devmac = intent.getStringExtra("devmac");
                Thread handleActionYUNXULIANJIE = new Thread() {
                    @Override
                    public void run() {
                        // apmac and devmac are forwarded as read.
                        handleActionYUNXULIANJIE(resultReceiver, apmac, devmac, action);
                    }
                };
                handleActionYUNXULIANJIE.start();
            }else if (ACTION_JIA_RU_HEI_MING_DAN.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                final String apmac = intent.getStringExtra("apmac");
                final String devmac = intent.getStringExtra("devmac");
                Thread handleActionJIARUHEIMINGDAN = new Thread() {
                    @Override
                    public void run() {
                        handleActionACTIONJIARUHEIMINGDAN(resultReceiver, apmac, devmac, action);
                    }
                };
                handleActionJIARUHEIMINGDAN.start();
            }else if (ACTION_GET_SAMBA.equals(action)){
                // The samba read is always a local GET and needs a router address even when remote
                // control is on.
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionGETSAMBA = new Thread() {
                    @Override
                    public void run() {
                        handleActionACTIONGETSAMBA(resultReceiver, action);
                    }
                };
                handleActionGETSAMBA.start();
            }else if (ACTION_GET_SAMBA.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionGETSAMBA = new Thread() {
                    @Override
                    public void run() {
                        handleActionACTIONGETSAMBA(resultReceiver, action);
                    }
                };
                handleActionGETSAMBA.start();
            }else if (ACTION_SET_SAMBA.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                // smbaction is passed before the action name.
                final String smbaction = intent.getStringExtra("smbaction");
                Thread handleActionGETSAMBA = new Thread() {
                    @Override
                    public void run() {
                        handleActionACTIONSETSAMBA(resultReceiver, smbaction, action);
                    }
                };
                handleActionGETSAMBA.start();
            }
        }
    }


    /**
     * Sends a samba setting change. In local mode it posts id=phone_id, uuid, opttype=samba and
     * smbaction to the router. In remote mode the body uses id=connected_ap_mac and opttype=manet
     * instead, and is encrypted and posted as msg= to the relay. smbaction is concatenated without
     * URL encoding. Replies map status 0 to 200 with the raw reply under "data", status 2 to 300,
     * and anything else or no reply to 100 with error "error".
     */
    private void handleActionACTIONSETSAMBA(ResultReceiver resultReceiver, String smbaction, String action) {
        final String kisslink_router_ip = get_router_ip(this.getBaseContext());
        // A missing address only ends the request in local mode. With remote control the local URL
        // is built with the text "null" as host and then replaced by the relay address.
        if(kisslink_router_ip == null && main.is_local_control){
            // This early exit is the only path that checks the receiver for null; every reply path
            // below calls send on it directly.
            if(resultReceiver != null){
                Bundle bundle = new Bundle();
                bundle.putString("error", "no_router_ip");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }else {
            // The router URL has no query; all fields travel in the POST body built below.
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String msg = "";
            if(main.is_local_control){
                msg = "id=" + main.phone_id + "&uuid="
                        + main.phone_uuid + "&opttype=samba&smbaction=" + smbaction;
            }else{
                msg = "id=" + main.connected_ap_mac+ "&uuid="
                        + main.phone_uuid + "&opttype=manet&smbaction=" + smbaction;
            }
            try {
                if(main.is_local_control == true){
                    response = CustomerHttpClient.post(url, msg);
                }
                else{
                    // remote control goes through the encrypted relay API
                    url = "http://debug.vendor.example:9999/api";
                    // Only the body is encrypted; the msg= prefix is added afterwards so the relay
                    // sees a single form field.
                    msg = calretro.kisslink.utils.cryptogram.encrypt(msg);
                    msg = "msg=" + msg;
                    response = CustomerHttpClient.post(url, msg);
                    // The relay reply is passed through cryptogram.desEncrypt and trimmed before
                    // check_response reads it.
                    response = calretro.kisslink.utils.cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
                // Exceptions are swallowed. response keeps the last value assigned before the
                // throw: null if the post failed, or the undecrypted reply if the decrypt step
                // threw, which then checks as -1.
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }
            if (response != null) {
                // check_response parses the same text again at each comparison; the result is the
                // same each time, so the branches act as one three-way choice.
                if (check_response(response) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", action);
                    resultReceiver.send(200, bundle);
                }else{
                    if(check_response(response) ==1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                    else{
                        if(check_response(response) ==2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(300, bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }
    }

    /**
     * Reads samba state with a plain GET to the router. It has no relay path, and the address
     * check ignores main.is_local_control. In remote mode without a local router address it
     * therefore answers 100 with "no_router_ip".
     */
    private void handleActionACTIONGETSAMBA(ResultReceiver resultReceiver, String action) {
        final String kisslink_router_ip = get_router_ip(this.getBaseContext());
        if(kisslink_router_ip == null){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", action);
            // The receiver is used without a null check on every path here, so callers must supply
            // one.
            resultReceiver.send(100, bundle);
        }else {
            // The id in this query is main.phone_id, the lower-case Wi-Fi MAC that onHandleIntent
            // stores, not the access point's MAC.
            String url = "https://" + kisslink_router_ip + "/app.cgi" + "?id=" + main.phone_id +"&opttype=samba"+"&uuid="+main.phone_uuid;
            String response = null;
            try {
                response = CustomerHttpClient.get(url);
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if (response != null) {
                if (check_response(response) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", action);
                    resultReceiver.send(200, bundle);
                }else{
                    if(check_response(response) ==1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                    else{
                        if(check_response(response) ==2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(300, bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }
    }


    /**
     * Adds devmac to the reject list of access point apmac. It always goes through the relay,
     * whatever main.is_local_control says, and does no router address lookup. The plain text
     * id=<apmac>&opttype=devtrust&devtype=reject&opt=add&list=<devmac>&uuid=... is encrypted and
     * posted as msg=. Replies are 200 with the decrypted text under "response", 300 for status 2,
     * and 100 otherwise.
     */
    private void handleActionACTIONJIARUHEIMINGDAN(ResultReceiver resultReceiver, final String apmac, final String devmac, final String action) {
        String response = null;
        // apmac and devmac are put into the text as read; a missing extra becomes the word null in
        // the request.
        String msg = "id="+apmac+"&opttype=devtrust&devtype=reject&opt=add&list="+devmac+"&uuid=" + main.phone_uuid;
        try {
            String url = "http://debug.vendor.example:9999/api";
            msg = calretro.kisslink.utils.cryptogram.encrypt(msg);
            msg = "msg=" + msg;
            response = CustomerHttpClient.post(url, msg);
            response = calretro.kisslink.utils.cryptogram.desEncrypt(response).trim();
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }
        // A failed post leaves response null, which checks as -1 and lands in the 100 branch.
        int check_response_result = check_response(response);
        if (check_response_result != 0) {
            if(check_response_result == 2 ){
                if(resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("opt", action);
                    resultReceiver.send(300, bundle);
                }
            }
            else {
                if(resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else{
            Bundle bundle = new Bundle();
            // The success key here is "response", while the trust variant below uses "data" for
            // the same content; receivers must read the matching key.
            bundle.putString("response", response);
            bundle.putString("opt", action);
            resultReceiver.send(200, bundle);
        }
    }


    /**
     * Adds devmac to the trust list of access point apmac by the same relay-only flow as the
     * reject handler, with devtype=trust. No router address is needed, so it also works when the
     * phone is not on the router's Wi-Fi.
     */
    private void handleActionYUNXULIANJIE(ResultReceiver resultReceiver, final String apmac, final String devmac, final String action) {
        String response = null;
        String msg = "id="+apmac+"&opttype=devtrust&devtype=trust&opt=add&list="+devmac+"&uuid=" + main.phone_uuid;
        try {
            String url = "http://debug.vendor.example:9999/api";
            msg = calretro.kisslink.utils.cryptogram.encrypt(msg);
            msg = "msg=" + msg;
            response = CustomerHttpClient.post(url, msg);
            response = calretro.kisslink.utils.cryptogram.desEncrypt(response).trim();
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }

        // The status mapping is the same as for the reject handler: 0 gives 200, 2 gives 300, and
        // anything else, including -1 for no reply, gives 100.
        int check_response_result = check_response(response);
        if (check_response_result != 0) {
            if(check_response_result == 2 ){
                if(resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("opt", action);
                    resultReceiver.send(300, bundle);
                }
            }
            else {
                if(resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("data", response);
            bundle.putString("opt", action);
            resultReceiver.send(200, bundle);
        }
    }

    /**
     * Renames group gid to name by posting gid, opt=alias, format=json and name to the group
     * service on port 10011. The body is read only on HTTP 200, in 4 KB chunks, and decoded as
     * UTF-8. Any other status or an exception leaves result as "". result starts as "" and is
     * never set to null, so a failed request reaches check_response with "" and is reported as
     * 100, not through the null branch.
     */
    private void handleActionSETGROUPNAME(ResultReceiver resultReceiver, final String name, String gid, String action){
        HttpURLConnection conn = null;
        String result = "";

        try {
            URL url = new URL("http://debug.vendor.example:10011/grp");
            // name and gid are joined without URL encoding, so a name containing spaces or &
            // reaches the server as different form fields.
            String content = new String("gid=" + gid + "&" + "opt=alias" + "&format=json" + "&name=" + name);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
            // The length is taken from getBytes() in the platform charset, the same call that
            // produces the bytes written below, so header and body agree.
            conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(content.getBytes());
            // HttpURLConnection sends the request when the response code is first asked for, which
            // is after the body has been written.
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                int BUFFER_SIZE = 1024 * 4;
                InputStream in = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER_SIZE];
                int count = -1;
                // read returns -1 at end of stream. Each chunk of up to 4096 bytes is copied into
                // out as it arrives.
                while((count = in.read(data,0,BUFFER_SIZE)) != -1)
                    out.write(data, 0, count);
                result = new String(out.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // disconnect runs in finally, so the connection is released both after success and
            // after an exception.
            if (conn != null)
                conn.disconnect();
        }

        // This test always passes because result is never null. A failure shows up as
        // check_response("") returning -1.
        if (result != null) {
            if (check_response(result) == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("data", result);
                bundle.putString("opt", action);
                resultReceiver.send(200, bundle);
            }else{
                if(check_response(result) ==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                }
                else{
                    if(check_response(result) ==2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(300, bundle);
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt", action);
            resultReceiver.send(300, bundle);
        }
    }
    
    /**
     * Removes access point mac from the default group with
     * apid=<mac>&gid=default&opt=ap_leave&format=json. No status is checked: the receiver always
     * gets 200 with the body under "data". That body is "" when the HTTP status was not 200 or the
     * request threw, so callers must inspect "data" to learn the outcome.
     */
    private void handleActionGROUPDEL(ResultReceiver resultReceiver, String mac, String action) {
        HttpURLConnection conn = null;
        String result = "";
        try {
            URL url = new URL("http://debug.vendor.example:10011/grp");
            // mac is concatenated without encoding; a missing extra sends apid=null.
            String content = new String("apid=" + mac + "&gid=default" + "&" + "opt=ap_leave"  + "&format=json");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(content.getBytes());
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                int BUFFER_SIZE = 1024 * 4;
                InputStream in = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER_SIZE];
                int count = -1;
                while((count = in.read(data,0,BUFFER_SIZE)) != -1)
                    out.write(data, 0, count);
                result = new String(out.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }
        // The reply is sent whatever happened above, and the receiver is used without a null
        // check.
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        bundle.putString("opt", action);
        resultReceiver.send(200, bundle);
    }

    /**
     * Adds access point mac to group gid with apid, gid and opt=join. Unlike the delete, no format
     * field is sent. The receiver always gets 200 with the raw body, or "", under "data".
     */
    private void handleActionGROUPADD(ResultReceiver resultReceiver, String mac, String gid, String action) {
        HttpURLConnection conn = null;
        String result = "";
        try {
            URL url = new URL("http://debug.vendor.example:10011/grp");
            // Both values go in unencoded; a null gid extra is sent as gid=null.
            String content = new String("apid=" + mac + "&gid=" + gid + "&" + "opt=join" );
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(content.getBytes());
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                int BUFFER_SIZE = 1024 * 4;
                InputStream in = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER_SIZE];
                int count = -1;
                while((count = in.read(data,0,BUFFER_SIZE)) != -1)
                    out.write(data, 0, count);
                result = new String(out.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        bundle.putString("opt", action);
        resultReceiver.send(200, bundle);
    }

    /**
     * Asks the group service for a new id with GET ?gid=default&opt=gengid and a five-second
     * connect timeout. Success is judged by length alone: a body longer than 8 characters is sent
     * as 200 under "data", and anything shorter gives 100. check_response is not used here.
     */
    private void handleActionGROUPGETID(ResultReceiver resultReceiver, String action) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://debug.vendor.example:10011/grp" + "?gid=default&opt=gengid");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream in = new BufferedInputStream(conn.getInputStream());//获得输入流
                // input2byte reads the whole stream through a 100-byte buffer before it is decoded
                // as UTF-8.
                byte[] test = input2byte(in);//将流转化为字节数组
                result = new String(test,"utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }

        if (result != null) {
            // For example, a 12-character reply passes. The "" left after a non-200 status fails,
            // and so does an 8-character reply such as "12345678", since the test is strictly
            // greater than 8.
            if (result.length() > 8) {
                Bundle bundle = new Bundle();
                bundle.putString("data", result);
                bundle.putString("opt", action);
                resultReceiver.send(200, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt", action);
            resultReceiver.send(300, bundle);
        }
    }

    /**
     * Fetches all group data for access point mac with GET
     * ?apid=<mac>&gid=default&opt=all&format=json and a five-second connect timeout. The status is
     * mapped as in the router handlers: 0 gives 200 with the body under "data", 2 gives 300, and
     * anything else gives 100.
     */
    private void handleActionGROUPMANAGE(ResultReceiver resultReceiver, String mac, String action) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            // mac is placed in the query string without encoding, so a missing extra produces
            // apid=null.
            URL url = new URL("http://debug.vendor.example:10011/grp" + "?apid=" + mac + "&gid=default" + "&" + "opt=all"  + "&format=json");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream in = new BufferedInputStream(conn.getInputStream());//获得输入流
                byte[] test = input2byte(in);//将流转化为字节数组
                result = new String(test,"utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }

        // result never becomes null, so the 300 branch at the end is not reached by a failed
        // request; failures come through check_response returning -1.
        if (result != null) {
            if (check_response(result) == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("data", result);
                bundle.putString("opt", action);
                resultReceiver.send(200, bundle);
            }else{
                if(check_response(result) ==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                }
                else{
                    if(check_response(result) ==2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(300, bundle);
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt", action);
            resultReceiver.send(300, bundle);
        }
    }


    /**
     * Pushes the phone's current time zone to the router with opttype=locale. There is no relay
     * path, and the address check ignores main.is_local_control, so a missing router address
     * always ends with 100 and "no_router_ip".
     */
    private void handleActionSETTIMEZONE(ResultReceiver resultReceiver, String action) {
        final String kisslink_router_ip = get_router_ip(this.getBaseContext());
        if(kisslink_router_ip == null){
            if(resultReceiver != null){
                Bundle bundle = new Bundle();
                bundle.putString("error", "no_router_ip");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            // The value is a fixed text naming the router's locale setting; despite the variable's
            // name it has nothing to do with samba.
            String smbA = "locale";
            String msg = "id="+ main.phone_id+"&uuid="
                       + main.phone_uuid+"&opttype=" + smbA
                       + "&timezone=" +  calretro.kisslink.utils.TimeZoneUtil.getCurrentTimeZone();
            try {
                response = CustomerHttpClient.post(url, msg);
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }
            // The usual mapping applies: 0 gives 200 with the reply under "data", 2 gives 300, and
            // anything else or no reply gives 100.
            if (response != null) {
                if (check_response(response) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", action);
                    resultReceiver.send(200, bundle);
                }else{
                    if(check_response(response) ==1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                    else{
                        if(check_response(response) ==2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(300, bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }
    }
    /**
     * Reads the router's locale setting with a GET carrying id=phone_id, opttype=locale and uuid.
     * It is local only and has the same unconditional address check as the setter.
     */
    private void handleActionGETTIMEZONE(ResultReceiver resultReceiver, String action) {
        final String kisslink_router_ip = get_router_ip(this.getBaseContext());
        if(kisslink_router_ip == null){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", action);
            resultReceiver.send(100, bundle);
        }else {
            // The same opttype=locale string is used for reading and writing; the setter posts a
            // timezone field, while this GET carries none.
            String url = "https://" + kisslink_router_ip + "/app.cgi" + "?id=" + main.phone_id +"&opttype=locale"+"&uuid="+main.phone_uuid;
            String response = null;
            try {
                response = CustomerHttpClient.get(url);
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if (response != null) {
                if (check_response(response) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", action);
                    resultReceiver.send(200, bundle);
                }else{
                    if(check_response(response) ==1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                    else{
                        if(check_response(response) ==2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(300, bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }
    }


    /**
     * Queries the shop account with a GET of username=<phone_uuid>&act=act_user_acc, sending
     * ECS_ID=<main.ECS_ID> as a cookie. That value is set by handleActionDENGLU, and the text sent
     * is whatever the field holds at call time. Status 0 gives 200 with the raw body under "data",
     * 2 gives 300, and anything else, including a non-200 HTTP status, gives 100.
     */
    private void handleActionZHANGHUYUE(ResultReceiver resultReceiver,String Action) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php?username="+main.phone_uuid+"&act=act_user_acc");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            //设置cookie
            urlConnection.setRequestProperty("Cookie", "ECS_ID="+main.ECS_ID);
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("GET");
            // 设置 连接超时为5秒
            urlConnection.setConnectTimeout(5000);
            urlConnection.setUseCaches(false);
            // The body is read only when the HTTP status is exactly 200; any other status leaves
            // Res as "".
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                byte[] ret = input2byte(in);
                Res= new String(ret, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        // Res starts as "" and is only replaced by a decoded body, so this test always passes and
        // failures reach the receiver through check_response returning -1.
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }
    /**
     * Handle action XIADINGDAN in the provided background thread with the provided
     * parameters.
     */
    private void handleActionXIADINGDAN(ResultReceiver resultReceiver,String Action,int shopid,String consignee,String country,String city,String district,String address,String mobile,String email,String fcode) {
        // Places a shop order by posting step=done, app=1, the ks_num count and eight address
        // fields, each URL-encoded as UTF-8, along with the ECS_ID session cookie. A missing extra
        // becomes the text "null" through String.valueOf before encoding, so the server receives
        // consignee=null rather than an empty field. The country field carries the value the
        // dispatcher read from the "province" extra.
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/flow_direct.php");

            // 表单参数需经过 URL 编码
            String para=new String("step=done&app=1&ks_num="+shopid+"&consignee="+ URLEncoder.encode(String.valueOf(consignee), "utf-8") +
                    "&country="+URLEncoder.encode(String.valueOf(country), "utf-8")+"&city="+URLEncoder.encode(String.valueOf(city), "utf-8")+"&district="+URLEncoder.encode(String.valueOf(district), "utf-8")+"&address="+URLEncoder.encode(String.valueOf(address), "utf-8")+"&mobile="+URLEncoder.encode(String.valueOf(mobile), "utf-8")+"&email="+URLEncoder.encode(String.valueOf(email), "utf-8")+"&fcode="+URLEncoder.encode(String.valueOf(fcode), "utf-8"));
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            //设置cookie
            urlConnection.setRequestProperty("Cookie", "ECS_ID="+main.ECS_ID);
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            // The length is the byte count of the already-encoded text; that text is ASCII after
            // URLEncoder, so the charset used by getBytes does not change it.
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];

                //写缓冲
                while (true) {
                    // Each read returns up to 4096 bytes; the loop ends only when read returns -1.
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }

                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        // The mapping matches the account query: 0 gives 200, 2 gives 300, and anything else gives
        // 100. The final 300 branch is not reached, because Res is never null.
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }
    /**
     * Verifies an SMS code by posting uuid=phone_uuid, phone=sjhm, auth_code=yanzhengma and
     * act=auth_code. Unlike the other shop handlers, success returns the phone number under "sjhm"
     * instead of the reply body, so the receiver learns which number passed. The number and the
     * code are concatenated without URL encoding.
     */
    private void handleActionYANZHENGDUANXINYANZHENGMA(ResultReceiver resultReceiver,String Action,String sjhm,String yanzhengma) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/smsauth/smsauthtest.php");
            // No cookie is sent here; this request carries only phone_uuid as identity.
            String para=new String("uuid="+ main.phone_uuid +"&phone="+sjhm+"&auth_code="+yanzhengma+"&act=auth_code");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];
                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }
                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                // Only status 0 counts as a passed code; the body itself is not forwarded on
                // success.
                Bundle bundle = new Bundle();
                bundle.putString("sjhm", sjhm);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }

    /**
     * Handle action DUANXINYANZHENGMA in the provided background thread with the provided
     * parameters.
     */
    private void handleActionDUANXINYANZHENGMA(ResultReceiver resultReceiver,String Action,String sjhm) {
        // Requests an SMS code for sjhm with act=get_auth_code. No status is checked: the receiver
        // always gets 200 with the body under "data". That body is "" when the HTTP status was not
        // 200 or the request threw, so the receiver must parse "data" itself.
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/smsauth/smsauthtest.php");
            // sjhm goes into the form without encoding; a missing extra sends phone=null.
            String para=new String("uuid="+ main.phone_uuid +"&phone="+sjhm+"&act=get_auth_code");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];
                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }
                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", Res);
        bundle.putString("opt",Action);
        resultReceiver.send(200, bundle);
    }
    /**
     * Handle action ISGUANLIAN in the provided background thread with the provided
     * parameters.
     */
    private void handleActionISGUANLIAN(ResultReceiver resultReceiver,String Action) {
        // Asks whether phone_uuid is associated, using a GET of
        // uuid=<phone_uuid>&act=uuid_associate with a five-second connect timeout.
        // handleActionGUANLIAN posts the same act with an associate field to create the link.
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php?uuid="+ main.phone_uuid +"&act=uuid_associate");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("GET");
            // 设置 连接超时为5秒
            urlConnection.setConnectTimeout(5000);
            urlConnection.setUseCaches(false);
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {
                // 从流中读取响应信息
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                byte[] ret = input2byte(in);
                Res= new String(ret, "utf-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        // The mapping is the same as the other shop handlers; a missing body shows as
        // check_response("") returning -1 and gives 100.
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }

    /**
     * Associates phone_uuid with phone number sjhm by posting associate=<sjhm>&act=uuid_associate.
     * The reply is mapped 0 to 200 with "data", 2 to 300, and anything else to 100.
     */
    private void handleActionGUANLIAN(ResultReceiver resultReceiver,String Action,String sjhm) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php");
            // sjhm is concatenated as read; a null extra sends associate=null.
            String para=new String("uuid="+ main.phone_uuid +"&associate="+sjhm+"&act=uuid_associate");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];

                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }

                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }
    /**
     * Handle action ZHUCE in the provided background thread with the provided
     * parameters.
     */
    private void handleActionZHUCE(ResultReceiver resultReceiver,String Action) {
        // Registers the app with the shop by posting act=uuid_register, using main.phone_uuid as
        // both uuid and password. handleActionDENGLU posts the same pair, so both requests must
        // see the same phone_uuid.
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php");
            // The same field is used twice; a null phone_uuid is sent as uuid=null&password=null.
            String para=new String("uuid="+ main.phone_uuid +"&password="+ main.phone_uuid +"&act=uuid_register");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];

                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }

                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }
    /**
     * Handle action DENGLU in the provided background thread with the provided
     * parameters.
     */
    private void handleActionDENGLU(ResultReceiver resultReceiver,String Action) {
        // Logs in by posting act=act_uuid_login, with uuid and password both set to
        // main.phone_uuid. On HTTP 200 it first copies the ECS_ID session value from the
        // Set-Cookie headers into main.ECS_ID, which handleActionZHANGHUYUE and
        // handleActionXIADINGDAN send back as a cookie, and only then reads the body.
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php");
            String para=new String("uuid="+ main.phone_uuid +"&password="+ main.phone_uuid +"&act=act_uuid_login");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {
                // 从 Set-Cookie 头中取出 ECS_ID 会话值
                String key = "Set-Cookie";
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                // headers.get returns null when the reply has no Set-Cookie header, and the call
                // on it then throws. The catch below leaves Res as "", so the receiver gets 100
                // and main.ECS_ID keeps its old value.
                Iterator<String> iterator = headers.get(key).iterator();
                StringBuffer sbu = new StringBuffer();
                // Every Set-Cookie value that mentions ECS_ID is appended to one buffer, with no
                // separator between them.
                while (iterator.hasNext()) {
                    String v = iterator.next();
                    if (v.contains("ECS_ID")) {
                        sbu.append(v);
                    }
                }
                // The value is cut between the first = and the first ; in the buffer. For
                // "ECS_ID=ab12cd; path=/" this gives "ab12cd". With no ; present, or with an empty
                // buffer, indexOf gives -1, substring throws, and the body is never read.
                main.ECS_ID=sbu.substring(sbu.indexOf("=")+1,sbu.indexOf(";"));
                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];

                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }

                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }

        // Because ECS_ID is stored before the body is checked, a login that the server answers
        // with a failure status can still replace the saved session value.
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }


    /**
     * Reads the manet settings that the SET_UOS and SET_EUOS handlers write. Locally it sends a
     * GET with opttype=manet and id=phone_id. Remotely it encrypts
     * id=connected_ap_mac&opttype=manet&uuid=... and sends it as the msg query parameter of a GET
     * to the relay. The receiver parameter, named wifi here, is used without a null check on every
     * path.
     */
    private void handleActionGETUOSEUOS(ResultReceiver wifi,String opt){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        // The address only matters in local mode; remotely the https URL with host "null" is built
        // and then replaced.
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle send_bundle = new Bundle();
            send_bundle.putString("error", "no_router_ip");
            send_bundle.putString("opt",opt);
            wifi.send(100,send_bundle);
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=manet&uuid=" + main.phone_uuid;
            String response = null;
            try {
                if(main.is_local_control) {
                    response = CustomerHttpClient.get(url);
                } else {
                    // remote control goes through the relay server with an encrypted query
                    String msg = "id=" + main.connected_ap_mac + "&opttype=manet&uuid=" + main.phone_uuid;
                    msg = cryptogram.encrypt(msg);
                    url = "http://debug.vendor.example:9999/api?msg=" + msg;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                // After an exception, response keeps its last value: null if the GET itself threw,
                // which gives 100 below.
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            // The usual mapping applies: 0 gives 200 with "data", 1 and any other value give 100,
            // and 2 gives 300.
            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    /**
     * Reads the LED settings with opttype=led_ctl, using the same local GET or relay GET split and
     * the same reply mapping as the manet reader. handleActionGETLED sends this same query from a
     * different action.
     */
    private void handleActionGETLEDINFO(ResultReceiver wifi,String opt){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle send_bundle = new Bundle();
            send_bundle.putString("error","no_router_ip");
            send_bundle.putString("opt",opt);
            wifi.send(100,send_bundle);
        } else {
            // Locally the id is phone_id; the relay text below uses connected_ap_mac, as in every
            // router reader here.
            String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=led_ctl&uuid=" + main.phone_uuid;
            String response = null;
            try {
                if(main.is_local_control) {
                    response = CustomerHttpClient.get(url);
                } else {
                    String msg = "id=" + main.connected_ap_mac + "&opttype=led_ctl&uuid=" + main.phone_uuid;
                    msg = cryptogram.encrypt(msg);
                    url = "http://debug.vendor.example:9999/api?msg=" + msg;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else{
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    /**
     * Reads the clone-MAC setting with opttype=clonemac. The raw reply goes back under "data" on
     * status 0; the setters below send clonemac together with cloneflag 1 or 0.
     */
    private void handleActionGETMACCLONE(ResultReceiver wifi,String opt){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle send_bundle = new Bundle();
            send_bundle.putString("error", "no_router_ip");
            send_bundle.putString("opt",opt);
            wifi.send(100,send_bundle);
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=clonemac&uuid=" + main.phone_uuid;
            String response = null;
            try {
                if(main.is_local_control) {
                    response = CustomerHttpClient.get(url);
                } else {
                    String msg = "id=" + main.connected_ap_mac + "&opttype=clonemac&uuid=" + main.phone_uuid;
                    msg = cryptogram.encrypt(msg);
                    url = "http://debug.vendor.example:9999/api?msg=" + msg;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    /**
     * Sets euos to euos_value with a POST of opttype=manet. In remote mode the same body, with
     * id=connected_ap_mac, is encrypted and posted as msg=. The value is the isEUOS string extra
     * passed through unchanged, so the router receives exactly the text the sender supplied.
     */
    private void handleActionSETEUOS(ResultReceiver wifi,String opt,String euos_value){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            // Both the setter and the reader use opttype=manet; the presence of an euos field is
            // what makes this request a write.
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=manet&euos="+euos_value;
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=manet&euos="+euos_value;
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    // The body is replaced by its encrypted form before msg= is prefixed, so the
                    // relay receives a single form field.
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    /**
     * Sets uos to uos_value with the same manet POST as the euos setter. Only the field name
     * differs, and the value is the isUOS string extra, unchanged.
     */
    private void handleActionSETUOS(ResultReceiver wifi,String opt,String uos_value){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                // euos and uos are written by separate requests, so setting one never sends the
                // other.
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=manet&uos="+uos_value;
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=manet&uos="+uos_value;
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    /**
     * Writes LED settings: led_auto, led_control, led_kcolor and led_time_off from the extras,
     * plus a fixed led_min=1. Besides the usual mapping it has one more case: a status of -2 is
     * sent back as code -200 with the reply under "data". check_response returns -1, never -2, for
     * unreadable replies, so only a router status of -2 reaches that branch.
     */
    private void handleActionSETLEDINFO(ResultReceiver wifi,String opt,String led_auto,String led_control,String led_kcolor,String led_time_off){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                // All four extras are concatenated without encoding, and a missing one is sent as
                // the text null.
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&led_auto="+led_auto+"&opttype=led_ctl&led_min=1&led_control="+led_control+"&led_kcolor="+led_kcolor+"&led_time_off="+led_time_off;
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&led_auto="+led_auto+"&opttype=led_ctl&led_min=1&led_control="+led_control+"&led_kcolor="+led_kcolor+"&led_time_off="+led_time_off;
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    }else if(response_error_code== -2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("data", response);
                        send_bundle.putString("opt",opt);
                        wifi.send(-200,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    private void handleActionCLOSEMACCLONE(ResultReceiver wifi,String opt,String mac_clone){
        // Turns MAC cloning off by sending clonemac=<mac> with cloneflag=0. The MAC is upper-cased
        // first, so "aa:bb:cc:00:11:22" becomes "AA:BB:CC:00:11:22". A null closemac extra throws
        // here, before any request, and ends the thread without a reply.
        mac_clone = mac_clone.toUpperCase();
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=clonemac&clonemac="+mac_clone+"&cloneflag=0";
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=clonemac&clonemac="+mac_clone+"&cloneflag=0";
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }
            // No status check is done: the receiver always gets 200 with the raw reply under
            // "data", and that reply may be null after a failure.
            Bundle send_bundle = new Bundle();
            send_bundle.putString("data",response);
            send_bundle.putString("opt",opt);
            wifi.send(200, send_bundle);
        }
    }

    /**
     * Turns MAC cloning on for mac with cloneflag=1. The MAC is upper-cased first, and a null cmac
     * extra throws before any request. Like the close handler, it always replies 200 with the raw
     * reply, which may be null.
     */
    private void handleActionSETMACCLONE(ResultReceiver wifi,String opt,String mac){
        mac = mac.toUpperCase();
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                // The only difference from the close request is cloneflag=1; both send the
                // upper-cased MAC as clonemac.
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=clonemac&clonemac="+mac+"&cloneflag=1";
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=clonemac&clonemac="+mac+"&cloneflag=1";
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }
            Bundle send_bundle = new Bundle();
            send_bundle.putString("data", response);
            send_bundle.putString("opt",opt);
            wifi.send(200,send_bundle);
        }
    }


    /**
     * Fetches the long-term management list from the admin service on port 10000. The only input
     * is mac=phone_id, encrypted and sent as the msg query. It never looks up the router address
     * or checks the local or remote mode.
     */
    private void handleActionGETLONGMANAGELIST(ResultReceiver wifi,String opt){
        String response = null;
        try {
            String msg = "mac="+main.phone_id;
            msg = cryptogram.encrypt(msg);
            String url = "http://debug.vendor.example:10000/adm?msg=" + msg;
            response = CustomerHttpClient.get(url);
            response = cryptogram.desEncrypt(response).trim();
        } catch (RuntimeException e){
            String why = e.getMessage();
        } catch (Exception e){
            String why = e.getMessage();
        }

        if(response != null) {
            // On status 0 only the reply's "message" member is forwarded under "data". If that
            // member is missing, getString throws, the exception is printed, and "" is sent with
            // code 200.
            if (check_response(response) == 0) {
                Bundle send_bundle = new Bundle();
                String message = "";
                try{
                    JSONObject res= new JSONObject(response);
                    message = res.getString("message");
                }catch (Exception e){
                    e.printStackTrace();
                }

                send_bundle.putString("data",message);
                send_bundle.putString("opt",opt);
                wifi.send(200, send_bundle);
            } else {
                int response_error_code = check_response(response);
                if(response_error_code==1){
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("error", "error");
                    send_bundle.putString("opt",opt);
                    wifi.send(100,send_bundle);
                } else if(response_error_code==2){
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("error", "error");
                    send_bundle.putString("opt",opt);
                    wifi.send(300,send_bundle);
                } else {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("error","error");
                    send_bundle.putString("opt",opt);
                    wifi.send(100,send_bundle);
                }
            }
        }else{
            Bundle send_bundle = new Bundle();
            send_bundle.putString("error","error");
            send_bundle.putString("opt",opt);
            wifi.send(100,send_bundle);
        }
    }

    /**
     * Forces a mode with opttype=force_mode and mode=replaceWhichOne, with active=1 and instant=1
     * always set. The replaceWhichOne extra is sent unencoded, and as the text null when absent.
     */
    private void handleActionFORCEMODE(ResultReceiver wifi,String opt,String replaceWhichOne){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=force_mode&mode="+replaceWhichOne+"&active=1&instant=1";
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=force_mode&mode="+replaceWhichOne+"&active=1&instant=1";
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            // The reply mapping is the usual one: 0 gives 200 with "data", 2 gives 300, and
            // anything else or no reply gives 100.
            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }


    /**
     * Reads force_mode with a POST rather than a GET, unlike the other readers. When the router
     * address is missing in local mode it returns early, and replies only if a receiver was given.
     */
    private void handleActionGETFORCEMODE(ResultReceiver receiver,String opt) {
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
	    	if(receiver!=null){
	    		Bundle resultData = new Bundle();
				resultData.putString("error", "no_router_ip");
				resultData.putString("opt", opt);
				receiver.send(100,resultData );
	    	}
	    	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String content = null;
    	if(main.is_local_control){
    		content = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype="+"force_mode";
    	}    	
    	else{
    		content = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype="+"force_mode";
    	}
    	try {    		
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			// The remote host for this and several later handlers differs from the relay host
    			// used above; both receive the same msg= form.
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}        	    		
		} catch (RuntimeException e) {
			e.getMessage();
		} catch (Exception e) {
			e.getMessage();
		}  
		// Apart from the early exit, the receiver is used unchecked on every reply path.
		if(response!=null){
    	   if(check_response(response)==0){ /*success*/
   			    Bundle resultData = new Bundle();
   				resultData.putString("data", response);
   				resultData.putString("opt", opt);
   				receiver.send(200,resultData );
   			}
   			else{
   			  int res = check_response(response);
   			  if(res==1){
		    			 Bundle resultData = new Bundle();
						 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
		    			 receiver.send(100,resultData );
   			    }
   			  else if(res==2){
		    			 Bundle resultData = new Bundle();
						 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
		    			 receiver.send(300,resultData );
   			  }
   			  else{
   				      Bundle resultData = new Bundle();
				      resultData.putString("error", "error");
				      resultData.putString("opt", opt);
	    			  receiver.send(100,resultData );
   			  }
   		   }
    	}
    	else{
	        	Bundle resultData = new Bundle();
				resultData.putString("error", "error");
				resultData.putString("opt", opt);
	        	receiver.send(100,resultData );
    	}
    }
    
    /**
     * Tells the router to install an image file with opttype=upimg, opt=update and
     * file=<filename>. Status 0 is answered inside the try, which then returns. Every other
     * outcome falls through to a second check_response: 2 gives 300, and anything else gives 100
     * with "error" set to the exception message, or "" when the router returned a failure status
     * and nothing threw.
     */
    private void handleActionUPGRADEIMG(ResultReceiver receiver,String opt,String filename) {
     	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	if(receiver!=null){
        		Bundle resultData = new Bundle();
				resultData.putString("error", "no_router_ip");
				resultData.putString("opt", opt);
        		receiver.send(100,resultData );
        	}
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String error_msg="";
    	String content = null;
    	if(main.is_local_control){
    		content = "id="+main.phone_id+"&opttype=upimg"
    	               +"&opt=update"+"&uuid="+main.phone_uuid+"&file="+filename;
    	}
    	else{
    		content = "id="+main.connected_ap_mac+"&opttype=upimg"
 	                   +"&opt=update"+"&uuid="+main.phone_uuid+"&file="+filename;
    	}	
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}
    		
    		// A null reply checks as -1 here and falls through without an exception, so its error
    		// text stays "".
    		if(check_response(response)==0){ /*success*/
    			if(receiver!=null){
        		   Bundle resultData = new Bundle();
    			   resultData.putString("opt", opt);
        		   receiver.send(200,resultData );
    			}
    			return;
    		}
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception e) {
			error_msg = e.getMessage();
		}   	
    	// An exception from the request lands here with response still null, which checks as -1
    	// and takes the 100 branch with the exception's message.
    	int res = check_response(response);
    	if(res==0){
    		
    	}
    	else if(res==2){
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
    			receiver.send(300,resultData );
    		}
    	}
    	else{
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
				resultData.putString("error", error_msg);
    			receiver.send(100,resultData );
    		}
    	}    	
    }
     
    /**
     * Sends opttype=upimg with opt=stop and reports nothing back. The reply is discarded and
     * exceptions are swallowed, so callers cannot tell whether the stop reached the router. In
     * local mode without a router address it returns before sending.
     */
    private void handleActionSTOPDOWNLOADIMAGE(String opt) {
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){ 	
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String content = null;
    	if(main.is_local_control){
    		content = "id="+main.phone_id+"&opttype=upimg"
    	           +"&opt=stop"+"&uuid="+main.phone_uuid;
    	}
    	else{
    		content = "id="+main.connected_ap_mac+"&opttype=upimg"
    	           +"&opt=stop"+"&uuid="+main.phone_uuid;
    	}	
    	try {
    		if(main.is_local_control){
    			CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			// The decrypted reply is computed and then dropped; only a throw from this chain
    			// has any effect, and that throw is swallowed below.
    			cryptogram.desEncrypt(CustomerHttpClient.post(http_url, content)).trim();
    		}    		     		         		    		
		} catch (RuntimeException e) {
			e.getMessage();
		} catch (Exception e) {
			e.getMessage();
		}          
    }

    /**
     * Asks the router to download an image from url into file with opttype=upimg and opt=download.
     * url and file go into the form without encoding, so a url containing & or = would be split
     * into extra form fields by the router. Status 0 gives 200, 2 gives 300, and anything else
     * gives 100 with the exception message or "".
     */
    private void handleActionDOWNLOADIMAGE(ResultReceiver receiver,String opt,String url, String filename) {
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	if(receiver!=null){
        		Bundle resultData = new Bundle();
				resultData.putString("error", "no_router_ip");
				resultData.putString("opt", opt);
        		receiver.send(100,resultData );
        	}
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String error_msg="";
    	String content = null;
    	if(main.is_local_control){
             content = "id="+main.phone_id+"&opttype=upimg"
                             +"&opt=download"+"&uuid="+main.phone_uuid+"&url="+url+"&file="+filename;
    	}
    	else{
    		content = "id="+main.connected_ap_mac+"&opttype=upimg"
                   +"&opt=download"+"&uuid="+main.phone_uuid+"&url="+url+"&file="+filename;
    	}
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}    		
    		
    		// Success is confirmed as soon as the router accepts the request. Progress is not
    		// tracked here; Stop_Download_Image can later send opt=stop.
    		if(check_response(response)==0){ /*success*/
    			if(receiver!=null){
        		   Bundle resultData = new Bundle();
    			   resultData.putString("opt", opt);
        		   receiver.send(200,resultData );
    			}
    			return;
    		}
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception e) {
			error_msg = e.getMessage();
		}    	
    	int res = check_response(response);
    	if(res==0){
    		
    	}
    	else if(res==2){
    		if(receiver!=null){
    			  Bundle resultData = new Bundle();
				  resultData.putString("opt", opt);
    			  receiver.send(300,resultData );
    		}
    	}
    	else{
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);;
				resultData.putString("error", error_msg);
    			receiver.send(100,resultData );
    		}
    	}    	
    }      
    
    /**
     * Checks for a new firmware image on the server_domain host. It pings the host for up to three
     * seconds, reads the version text from port 31083, takes the image name from it, and reads
     * that image's Content-Length from port 31082. The name and size are stored in ap_version_db
     * for the configured BSSID, and on success the receiver gets 200 with the name under
     * "version". Every failure gives 100 with only "opt".
     */
    private void handleActionGETFWV(ResultReceiver receiver,String opt){
    	String hostname = this.getBaseContext().getResources().getText(R.string.server_domain).toString();     	
     	InetAddress address;
     	try {
     		address = InetAddress.getByName(hostname);
     		// isReachable waits up to 3000 ms; if the host does not answer, the request ends with
     		// 100 before any HTTP call.
     		boolean is_reachable = address.isReachable(3000);/*timeout=3000ms*/
     		if(!is_reachable){
     			if(receiver!=null){
	            	Bundle resultData = new Bundle();
	    			resultData.putString("opt", opt);
	            	receiver.send(100,resultData );
     			}
     			return;
     		}	
 		} catch (Exception e) {
 			if(receiver!=null){
	            Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
   	            receiver.send(100,resultData );
 			}
 			return;
 		}
     	String my_ip = address.getHostAddress();
     	// The resolved numeric address is used, so both HTTP requests go to the same host that
     	// answered the ping.
     	String http_url = "http://"+my_ip+":31083/app_version";     
    	String response = CustomerHttpClient.get(http_url);
    	if(response!=null){    		
    		 String version_all = response;
    		 try {
    			 // The version text is split on ;, and field 7, the eighth, is split on = and its
    			 // value trimmed. For "a=1;b=2;c=3;d=4;e=5;f=6;g=7;h=img-2.bin" the result is
    			 // "img-2.bin". A reply with fewer fields throws, and the catch below sends 100.
    			 String ap_version_new = version_all.split(";")[7].split("=")[1].trim();
    			 String mac = main.config_ap_bssid;
    			 // main.config_ap_bssid must be set before this check runs; without it the request
    			 // ends with 100 and nothing is stored.
    			 if(mac == null){
    				 if(receiver!=null){
    					 Bundle resultData = new Bundle();
						 resultData.putString("opt", opt);
    					 receiver.send(100,resultData );
    				 }
    				 return;
    			 }
    			 // scan_ap_service.check_bssid must accept the BSSID, and the value is then
    			 // converted with bssid_convert before it is used as the database key.
    			 if(!scan_ap_service.check_bssid(mac)){
    				 if(receiver!=null){
    					 Bundle resultData = new Bundle();
						 resultData.putString("opt", opt);
    					 receiver.send(100,resultData );
    				 }
    				 return;
    			 }
    			 mac = scan_ap_service.bssid_convert(mac);  
            	 ap_version_db version_db = new ap_version_db(this);
            	  
        		 String image_url_s = "http://"+my_ip+":31082/"+ap_version_new;
        		 URL image_url = new URL(image_url_s);  
        		 URLConnection connection = image_url.openConnection();
        		 // Only the Content-Length header is read from the image URL. A missing header
        		 // makes parseInt throw, and a zero or negative value goes to the 100 branch
        		 // below.
        		 int content_Length_i = Integer.parseInt(connection.getHeaderField("Content-Length"));  
        		 if(content_Length_i>0){
        			 // The record is written before the receiver hears of success, so a receiver
        			 // that then reads ap_version_db finds the new entry.
        			 version_db.update_app_version(mac,ap_version_new,content_Length_i);  
        			 if(receiver!=null){
        				 Bundle resultData = new Bundle();
        				 resultData.putString("opt", opt);
        				 resultData.putString("version",ap_version_new);
        				 receiver.send(200,resultData );
        			 }                		   
        		 }
                 else{
                	 if(receiver!=null){
                		 Bundle resultData = new Bundle();
 			             resultData.putString("opt", opt);
                		 receiver.send(100,resultData );
                	 }
                 }
			} catch (Exception e) {
				if(receiver!=null){
					  Bundle resultData = new Bundle();
					  resultData.putString("opt", opt);
					  receiver.send(100,resultData );
				}
			}
    	} 
    	else{
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
    			receiver.send(100,resultData );
    		}
    	}
   }
    
   /**
    * Writes LED timing with opttype=led_ctl, taking offtime, ontime, ctrltype and backlight
    * straight from the extras. Status 0 gives 200 without data, 2 gives 300, and anything else
    * gives 100 with the exception message or "".
    */
   private void handleActionSETLED(ResultReceiver receiver,String opt,String off,String on,String ctrltype,String backlight){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	if(receiver!=null){
    			Bundle resultData = new Bundle();
 				resultData.putString("error", "no_router_ip");
 				resultData.putString("opt", opt);
    			receiver.send(100,resultData );
        	}
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String error_msg="";
    	String content = null;
    	if(main.is_local_control){
    		 // The four values are concatenated without encoding and become the text null when the
    		 // sender omitted them.
    		 content = "id="+main.phone_id+"&opttype=led_ctl"+"&offtime="+off
                 +"&ontime="+on+"&ctrltype="+ctrltype+"&backlight="+backlight
                 +"&uuid="+main.phone_uuid;
    	}
    	else{
    		 content = "id="+main.connected_ap_mac+"&opttype=led_ctl"+"&offtime="+off
 	                 +"&ontime="+on+"&ctrltype="+ctrltype+"&backlight="+backlight
 	                 +"&uuid="+main.phone_uuid;
    	}
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}
    		
		    // The reply is logged at error level under the tag http-get-respons before it is
		    // checked, on every call, including when it is null.
		    Log.e("http-get-respons", "response="+response);
			if(check_response(response)==0){ /*success*/
				if(receiver!=null){
				   Bundle resultData = new Bundle();
				   resultData.putString("opt", opt);
			       receiver.send(200,resultData );
				}
			return;
		    }
	    } catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception e) {
			error_msg = e.getMessage();
		}    	
		int res = check_response(response);
		if(res==0){
			
		}
		else if(res==2){
			if(receiver!=null){
				Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
				receiver.send(300,resultData );
			}
		}
		else{
			if(receiver!=null){
				Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
				resultData.putString("error", error_msg);
				receiver.send(100,resultData );
			}
		}    	
    }
   
    /**
     * Reads the LED settings with opttype=led_ctl. The receiver is used on every path, including
     * the early exit, so callers must supply one. Replies follow the usual 200 / 300 / 100
     * mapping, with the raw reply under "data" on success.
     */
    private void handleActionGETLED(ResultReceiver receiver,String opt){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	Bundle resultData = new Bundle();
			resultData.putString("error", "no_router_ip");
			resultData.putString("opt", opt);
        	receiver.send(100,resultData );
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi?id="+main.phone_id+"&opttype=led_ctl"
                +"&uuid="+main.phone_uuid;
    	String response=null;
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.get(http_url);
    		}
    		else{
    			String content = "id="+main.connected_ap_mac+"&opttype=led_ctl"
   	                             +"&uuid="+main.phone_uuid;
    			content = cryptogram.encrypt(content);
    			http_url = "http://remote.vendor.example:9999/api"+"?msg="+content;
    			response = CustomerHttpClient.get(http_url);
    			response = cryptogram.desEncrypt(response).trim();
    		}  
		} catch (RuntimeException e) {
			
		} catch (Exception e) {			
		}
		if(response!=null){
	    	   if(check_response(response)==0){ /*success*/
	    		   Bundle resultData = new Bundle();
	   			   resultData.putString("data", response);
	   			   resultData.putString("opt", opt);
	   			   receiver.send(200,resultData );
	    	   }
	    	   else{
	    		  int res = check_response(response);
	    		  if(res==1){
	    				 Bundle resultData = new Bundle();
			    		 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
			    		 receiver.send(100,resultData );
	    			 }
	    		 else if(res==2){
	    				 Bundle resultData = new Bundle();
			    		 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
			    		 receiver.send(300,resultData );
	    			}
	    		 else{
	    			   Bundle resultData = new Bundle();
			    	   resultData.putString("error", "error");
					   resultData.putString("opt", opt);
			    	   receiver.send(100,resultData );
	    		 }
	    	   }
	    }
	    else{
	    	Bundle resultData = new Bundle();
	    	resultData.putString("error", "error");
			resultData.putString("opt", opt);
	    	receiver.send(100,resultData );
	    }
    }
    
    /**
     * Reads the router's aid_list with opttype=aid_list, locally by GET with id=phone_id or
     * remotely through the relay with id=connected_ap_mac. The receiver is used on every path.
     */
    private void handleActionGETAIDLIST(ResultReceiver receiver,String opt){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	Bundle resultData = new Bundle();
			resultData.putString("error", "no_router_ip");
			resultData.putString("opt", opt);
        	receiver.send(100,resultData );
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi?id="+main.phone_id+"&opttype=aid_list"
                +"&uuid="+main.phone_uuid;
    	String response=null;
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.get(http_url);
    		}
    		else{
    			String content = "id="+main.connected_ap_mac+"&opttype=aid_list"
    	                             +"&uuid="+main.phone_uuid;
    			content = cryptogram.encrypt(content);
    			http_url = "http://remote.vendor.example:9999/api"+"?msg="+content;
    			response = CustomerHttpClient.get(http_url);
    			response = cryptogram.desEncrypt(response).trim();
    		}    		
		} catch (RuntimeException e) {
			
		} catch (Exception e) {			
		}
		// No reply, a status other than 0 or 2, or an exception all give 100 with "error" set to
		// "error".
		if(response!=null){
	    	   if(check_response(response)==0){ /*success*/
	    		   Bundle resultData = new Bundle();
	   			   resultData.putString("data", response);
	   			   resultData.putString("opt", opt);
	   			   receiver.send(200,resultData );
	    	   }
	    	   else{
	    		  int res = check_response(response);
	    		  if(res==1){
	    				 Bundle resultData = new Bundle();
			    		 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
			    		 receiver.send(100,resultData );
	    			 }
	    		 else if(res==2){
	    				 Bundle resultData = new Bundle();
			    		 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
			    		 receiver.send(300,resultData );
	    			}
	    		 else{
	    			   Bundle resultData = new Bundle();
	    			   resultData.putString("error", "error");
					   resultData.putString("opt", opt);
			    	   receiver.send(100,resultData );
	    		 }
	    	   }
	    }
	    else{
	    	Bundle resultData = new Bundle();
	    	resultData.putString("error", "error");
			resultData.putString("opt", opt);
	    	receiver.send(100,resultData );
	    }
    }

    /**
     * Adds list, which holds the dispatcher's mac extra, to app_sec_trust together with username
     * and time. The uuid field is the caller's uuid extra, not main.phone_uuid, so the router
     * entry records whichever uuid the sender chose. Status 0 gives 200, 2 gives 300, and anything
     * else gives 100 with the exception message or "".
     */
    private void handleActionAddAPPSECTRUST(ResultReceiver receiver,String opt,String list,
    		                                               String username,String time,String uuid){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	if(receiver!=null){
        		Bundle resultData = new Bundle();
				resultData.putString("error", "no_router_ip");
				resultData.putString("opt", opt);
        		receiver.send(100,resultData );
        	}
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String error_msg="";
    	String content = null;
    	// All four values go into the form unencoded, and any that the sender omitted appear as
    	// the text null.
    	if(main.is_local_control){
             content = "id="+main.phone_id+"&opttype=app_sec_trust"
                             +"&opt=add"+"&list="+list+"&username="+username
                             +"&time="+time+"&uuid="+uuid;
    	}
    	else{
    		 content = "id="+main.connected_ap_mac+"&opttype=app_sec_trust"
                    +"&opt=add"+"&list="+list+"&username="+username
                    +"&time="+time+"&uuid="+uuid;
    	}
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}
    		
    		if(check_response(response)==0){ /*success*/
    			if(receiver!=null){
        		   Bundle resultData = new Bundle();
    			   resultData.putString("opt", opt);
        		   receiver.send(200,resultData );
    			}
    			return;
    		}
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception e) {
			error_msg = e.getMessage();
		}    	
    	int res = check_response(response);
    	if(res==0){
    		
    	}
    	else if(res==2){
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
    			receiver.send(300,resultData );
    		}
    	}
    	else{
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
				resultData.putString("error", error_msg);
    			receiver.send(100,resultData );
    		}
    	}    	
    }
    
    /**
     * Reads app_sec_trust with opt=what, where what is the dispatcher's opt extra. There are only
     * two outcomes: status 0 gives 200 with the raw reply, and anything else, status 2 included,
     * gives 100 with "error". No 300 reply is ever sent here.
     */
    void handleActionAPPSECTRUST(ResultReceiver receiver,String opt,String what){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	Bundle resultData = new Bundle();
			resultData.putString("error", "no_router_ip");
			resultData.putString("opt", opt);
        	receiver.send(100,resultData );
        	return;
        }
    	// The local query carries id=phone_id and the phone's own uuid, unlike the add handler,
    	// which takes its uuid from the caller.
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi?id="+main.phone_id+"&opttype=app_sec_trust"
                +"&opt="+what+"&uuid="+main.phone_uuid;
    	String response=null;
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.get(http_url);
    		}
    		else{
    			String content = "id="+main.connected_ap_mac+"&opttype=app_sec_trust"
    	                             +"&opt="+what+"&uuid="+main.phone_uuid;
    			content = cryptogram.encrypt(content);
    			http_url = "http://remote.vendor.example:9999/api"+"?msg="+content;
    			response = CustomerHttpClient.get(http_url);
    			response = cryptogram.desEncrypt(response).trim();
    		}    		
		} catch (RuntimeException e) {
			
		} catch (Exception e) {			
		}
		if(response!=null){
	    	   if(check_response(response)==0){ 				
	    		   Bundle resultData = new Bundle();
	   			   resultData.putString("data", response);
	   			   resultData.putString("opt", opt);
	   			   receiver.send(200,resultData );
	    	   }
	    	   else{	    		   
	    		   Bundle resultData = new Bundle();
		    	   resultData.putString("error", "error");
				   resultData.putString("opt", opt);
		    	   receiver.send(100,resultData );		    	  
	    	   }
	    }
	    else{
	    	Bundle resultData = new Bundle();
	    	resultData.putString("error", "error");
			resultData.putString("opt", opt);
	    	receiver.send(100,resultData );
	    }
    }


    /**
     * Sends opttype=factory with fac_flag. The receiver gets 200 as soon as the post returns
     * without throwing. The reply is neither checked nor forwarded, so a router answering with a
     * failure status is still reported as 200. Only an exception leads to the 100 at the end.
     */
    void handleActionFACTORYRESET(ResultReceiver result,String tag,String fac_flag) {

        String url;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control) {
                // fac_flag is concatenated as read; a missing extra is sent as fac_flag=null.
                param = "id=" + main.phone_id + "&opttype=factory&fac_flag=" + fac_flag + "&uuid=" + main.phone_uuid;
            } else
                param = "id=" + main.connected_ap_mac + "&opttype=factory&fac_flag=" + fac_flag + "&uuid=" + main.phone_uuid;

            try {
                if (main.is_local_control)
                    CustomerHttpClient.post(url, param);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    // The relay reply is decrypted only for the call and then ignored; a throw
                    // here still reaches the catch and gives 100.
                    cryptogram.desEncrypt(CustomerHttpClient.post(url, param)).trim();
                }

                Bundle data = new Bundle();
                data.putString("opt", tag);
                result.send(200, data);
                return;
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            Bundle data = new Bundle();
            data.putString("opt", tag);
            result.send(100, data);

        }
    }

    /**
     * Starts polling at once without sending any change first. It builds an opttype=get_cmd_file
     * URL for file and hands it to timer_check, which blocks this thread for up to about a minute
     * and sends the only reply.
     */
    void handleActionFILETIMERCHECK(ResultReceiver result,String tag,String file) {
        String url;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            // Locally the id is phone_id and remotely connected_ap_mac. In remote mode timer_check
            // relays only the query part, so a null router_ip in the host does not matter there.
            if (main.is_local_control)
                url = "https://" + router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=get_cmd_file&uuid=" +
                        main.phone_uuid + "&file=" + file;
            else
                url = "https://" + router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_cmd_file&uuid=" +
                        main.phone_uuid + "&file=" + file;

            timer_check(url, result, tag);
        }

    }

    /**
     * Posts ignore_bss for bss, with is_no_ignore rendered as "true" or "false" by string
     * concatenation. Status 0 gives 200 with the reply under "response", 2 gives 300, and anything
     * else gives 100. When the receiver is null no reply is sent at all.
     */
    void handleActionIGNOREBSS(ResultReceiver result, String tag, String param1, boolean no_ignore) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=ignore_bss&bss=" + param1 + "&uuid=" + main.phone_uuid
                        + "&is_no_ignore=" + no_ignore;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=ignore_bss&bss=" + param1 + "&uuid=" + main.phone_uuid
                        + "&is_no_ignore=" + no_ignore;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        try {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            data.putString("response", xmlResult);
                            result.send(200, data);
                            // The inner try covers only building and sending the success bundle;
                            // if that throws, a plain 100 with "opt" is sent instead.
                            return ;
                        } catch (Exception e) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                            return;
                        }
                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            // An exception above leaves xmlResult null or undecrypted; either way it checks as -1
            // and the 100 branch runs.
            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }

        }
    }

    /**
     * Acts only on the texts "read" and "update"; any other value does nothing, and a null opt
     * throws on equals. "read" is handed to oui.read_oui_file. "update" first resolves the
     * server_domain resource, and an unknown host makes it return silently.
     */
    void handleActionUpdateOui(String str){
        if (str.equals("read"))
            new oui(this).read_oui_file("read");
        else if (str.equals("update")){
            String domain=getBaseContext().getResources().getText(R.string.server_domain).toString();
            String ip_server;
            try {

                InetAddress ipaddr= InetAddress.getByName(domain);
                ip_server=ipaddr.getHostAddress();
            } catch (UnknownHostException e) {
                return ;
            }

            String url_downlaod_oui="http://" + ip_server + ":31083/oui";
            getResources().openRawResource(R.raw.oui);

        }
    }



    /**
     * Posts setup_dhcp with opt=add and the type, ip, gw, dns_server and mask values. On status 0
     * it reads data.cmd_file from the reply and polls it with timer_check, which sends the final
     * reply. The command-file URL uses main.connected_ap_mac as id in both modes; in remote mode
     * timer_check relays only the query, so a null router_ip in its host does no harm there.
     */
    void handleActionADDDHCP(ResultReceiver result,String tag,String type,String ip,String gw,
                             String server_ip,String mask) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=setup_dhcp&opt=add&type=" + type +"&uuid=" + main.phone_uuid
                        + "&ip=" + ip + "&gw=" + gw + "&dns_server=" + server_ip + "&mask=" + mask;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=setup_dhcp&opt=add&type=" + type +"&uuid=" + main.phone_uuid
                        + "&ip=" + ip + "&gw=" + gw + "&dns_server=" + server_ip + "&mask=" + mask;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        try {
                            JSONObject xmlresponse = new JSONObject(xmlResult);
                            // data may be a nested object or a JSON string; getString returns the
                            // text of either, which is then parsed again. For
                            // {"status":0,"data":{"cmd_file":"c12"}} the polled file is c12.
                            JSONObject data = new JSONObject(xmlresponse.getString("data"));
                            String file = data.get("cmd_file").toString();
                            String url_get_cmd_file = "https://" + router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_cmd_file&uuid=" +
                                    main.phone_uuid + "&file=" + file;

                            timer_check(url_get_cmd_file, result, tag);
                            return;
                        } catch (Exception e) {
                            // A reply without data or cmd_file is reported as 100, and no polling
                            // happens.
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                            return;
                        }
                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }

        }
    }

    /**
     * Deletes the client timer for mac with opttype=client_timer and opt=del. Status 0 gives 200,
     * 2 gives 300, and anything else gives 100, always with only "opt". A null receiver gets no
     * reply at all.
     */
    void handleActionDELLCLIENTTIMER(ResultReceiver result,String tag,String mac) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=client_timer&opt=del&mac=" + mac + "&uuid=" + main.phone_uuid;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=client_timer&opt=del&mac=" + mac + "&uuid=" + main.phone_uuid;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                // Success is decided by the first reply alone; no command file is polled for this
                // change.
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(200, data);

                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }
        }
    }

    /**
     * Adds or updates a client timer with opt=add, the mac, timer_status and client_info_xml. The
     * XML text is concatenated unencoded, so any & or = inside it reaches the router as extra form
     * fields. The reply mapping matches the timer delete.
     */
    void handleActionADDCLIENTTIMERSTATUS(ResultReceiver result,String tag,String mac,String status,
                                          String client_info) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=client_timer&opt=add&mac=" + mac + "&timer_status=" + status + "&uuid=" + main.phone_uuid
                        +"&client_info_xml="+client_info;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=client_timer&opt=add&mac=" + mac + "&timer_status=" + status + "&uuid=" + main.phone_uuid
                        +"&client_info_xml="+client_info;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(200, data);

                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }

        }
    }

    /**
     * Reads a client's timer with opttype=client_timer, mac and timer_status, by local GET or
     * relay GET. Success here is the -1 result of check_response, meaning the body is not JSON
     * with an integer status, for example an XML document. A JSON reply that carries any status, 0
     * included, is reported as 100.
     */
    void handleActionGETCLIENTTIMERSTATUS(ResultReceiver resultReceiver, String tag_client_info, String mac, String timer_status) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            Bundle data = new Bundle();
            data.putString("error", "no_router_ip");
            data.putString("opt",tag_client_info);
            // No null check is made: a receiver is required even for this early exit.
            resultReceiver.send(100, data);
        }else {
            url = "https://" + router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=client_timer&mac=" + mac
                    + "&timer_status=" + timer_status + "&uuid=" + main.phone_uuid;
            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.get(url);
                } else {
                    String param = "id=" + main.connected_ap_mac + "&opttype=client_timer&mac=" + mac
                            + "&timer_status=" + timer_status + "&uuid=" + main.phone_uuid;
                    param = cryptogram.encrypt(param);
                    url = "http://debug.vendor.example:9999/api?msg=" + param;
                    xmlResult = CustomerHttpClient.get(url);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }

            } catch (RuntimeException e) {

            } catch (Exception e) {

            }
            if (xmlResult != null) {
                // For a body such as <timer>...</timer> check_response gives -1, so it is
                // forwarded under "response" with 200; for {"status":0} it gives 0 and the
                // receiver gets 100.
                if ((check_response(xmlResult) == -1)) {
                    Bundle data = new Bundle();
                    data.putString("response", xmlResult);
                    data.putString("opt", tag_client_info);
                    resultReceiver.send(200, data);
                } else {
                    Bundle data = new Bundle();
                    data.putString("error", "error");
                    data.putString("opt", tag_client_info);
                    resultReceiver.send(100, data);
                }
            } else {

                Bundle data = new Bundle();
                data.putString("error", "error");
                data.putString("opt", tag_client_info);
                resultReceiver.send(100, data);
            }

        }
    }


    /**
     * Sets client isolation on bss with opttype=bss, opt=isolation and status=enable, by local
     * POST or through the relay. Status 0 gives 200 with the reply under "response", 2 gives 300,
     * and anything else gives 100; a null receiver gets nothing.
     */
    void handleActionADDISOSTATUS(ResultReceiver result,String tag,String bss,String enable) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=bss&opt=isolation&bss=" + bss + "&status=" + enable + "&uuid=" + main.phone_uuid;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=bss&opt=isolation&bss=" + bss + "&status=" + enable + "&uuid=" + main.phone_uuid;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        try {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            data.putString("response", xmlResult);
                            result.send(200, data);
                            return;
                        } catch (Exception e) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                            return;
                        }
                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }

        }
    }
    /**
     * Sets the SDD state of bss with opttype=bss, opt=sdd and status=enable. Apart from the opt
     * value, this matches the isolation handler, including its reply codes.
     */
    void handleActionADDSDDSTATUS(ResultReceiver result,String tag,String bss,String enable) {
            String url;
            String xmlResult = null;
            String router_ip=get_router_ip(getBaseContext());
            if ((router_ip==null)&&main.is_local_control)

            {
                //---------add failed info-----
                if(result != null)
                {
                    Bundle data = new Bundle();
                    data.putString("error", "no_router_ip");
                    data.putString("opt",tag);
                    result.send(100, data);
                }
            }else {
                url = "https://" + router_ip + "/app.cgi";
                String param;
                if (main.is_local_control)
                    param = "id=" + main.phone_id + "&opttype=bss&opt=sdd&bss=" + bss + "&status=" + enable + "&uuid=" + main.phone_uuid;
                else
                    param = "id=" + main.connected_ap_mac + "&opttype=bss&opt=sdd&bss=" + bss + "&status=" + enable + "&uuid=" + main.phone_uuid;

                try {
                    if (main.is_local_control) {
                        xmlResult = CustomerHttpClient.post(url, param);
                    } else {
                        url = "http://debug.vendor.example:9999/api";
                        param = cryptogram.encrypt(param);
                        param = "msg=" + param;
                        xmlResult = CustomerHttpClient.post(url, param);
                        xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                    }
                    if ((check_response(xmlResult) == 0)) {
                        if (result != null) {
                            try {
                                Bundle data = new Bundle();
                                data.putString("opt", tag);
                                data.putString("response", xmlResult);
                                result.send(200, data);
                                return;
                            } catch (Exception e) {
                                Bundle data = new Bundle();
                                data.putString("opt", tag);
                                result.send(100, data);
                                return;
                            }
                        }
                        return;
                    }
                } catch (RuntimeException e) {
                    e.getMessage();
                } catch (Exception e) {
                    e.getMessage();
                }

                int check_result = check_response(xmlResult);
                if (check_result!=0) {
                    if (check_result!=2) {
                        if (result != null) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                        }
                    }
                    else {
                        if (result != null) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(300, data);
                        }
                    }
                }

            }
        }

    /**
     * Posts network_mode with the opt and mode texts. Status 0 gives 200 with the reply under
     * "data", 2 gives 300, and anything else gives 100. No reply at all gives 100 with the error
     * text "set net work mode fail".
     */
    void handleActionADDNETWORKMODE(ResultReceiver result,String tag,String opt,String type )
    {

        String xmlResult=null;
        String url="";
        String router_ip=get_router_ip(getBaseContext());

        if ((router_ip==null)&&main.is_local_control)
        {
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url="https://"+router_ip+"/app.cgi";
            String param;
            if(main.is_local_control)
                param="id="+main.phone_id+"&opttype=network_mode&opt="+opt+"&mode="+type+"&uuid="+main.phone_uuid;
            else
                param="id="+main.connected_ap_mac+"&opttype=network_mode&opt="+opt+"&mode="+type+"&uuid="+main.phone_uuid;

            try
            {
                if (main.is_local_control)
                    xmlResult = CustomerHttpClient.post(url, param);
                else {
                    url="http://debug.vendor.example:9999/api";
                    param=cryptogram.encrypt(param);
                    param="msg="+param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult=cryptogram.desEncrypt(xmlResult).trim();
                }
            }
            catch (RuntimeException e)
            {
                e.getMessage();

            }
            catch (Exception e)
            {
                e.getMessage();
            }
            // Unlike several setters, the null check on the reply comes before check_response, so
            // the dedicated error text can be sent.
            if(xmlResult!=null)
            {
                int check_result = check_response(xmlResult);
                if(check_result==0)
                {
                    Bundle data = new Bundle();
                    data.putString("data", xmlResult);
                    data.putString("opt",tag);
                    // The success path and the no-reply path send without a null check, so this
                    // action needs a receiver.
                    result.send(200, data);
                }
                else
                {
                    if (check_result==2) {
                        if (result != null) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(300, data);
                        }
                    } else {
                        if (result != null) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                    }
                }
            }
            }
            else
            {
                Bundle data = new Bundle();
                data.putString("error", "set net work mode fail");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }
    }

	
	/**
	 * Reads DHCP settings with opttype=get_dhcp. The local URL uses main.connected_ap_mac as id,
	 * not phone_id. Status 0 gives 200 with "data", 2 gives 300, anything else gives 100, and no
	 * reply at all gives 100 with the literal error text "Get_Bss fail".
	 */
	void handleActionGETDHCP(ResultReceiver resultReceiver, String action) {
		
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_dhcp&uuid=" + main.phone_uuid;
			
			String response = null;

			try{
				if (main.is_local_control) {
					
					response = CustomerHttpClient.get(url);
					
				} else {
					
					String msg = "id=" + main.connected_ap_mac + "&opttype=get_dhcp&uuid=" + main.phone_uuid;
					msg = cryptogram.encrypt(msg);
					
					// This handler and the others down to UPDATE_ADMINLIST use yet another relay
					// host, with the same msg= query format.
					url = "http://remote-api.example:9999/api?msg=" + msg;
					
					response = CustomerHttpClient.get(url);
					response = cryptogram.desEncrypt(response).trim();
				}
				
			}catch(RuntimeException e){
				
			} catch (Exception e) {

			}

			
			
			if (response != null) {
				int check_response_result = check_response(response);
				
				if (check_response_result == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("data", response);
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);
					
				} else if (check_response_result == 2){
					
					if (resultReceiver != null) {
						
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);

						resultReceiver.send(300, bundle);
					}
					
				} else {
					if (resultReceiver != null) {
						
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);

						resultReceiver.send(100, bundle);
						
					}
					
				}
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("error", "Get_Bss fail");
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
				
			}
		}
		
	}
	
	/**
	 * Sends the open settings of the SDD timer as an xml field, with opttype=sdd_timer and
	 * opt=open. The xml text is concatenated unencoded. Status 0 gives 200, 2 gives 300, and
	 * anything else gives 100; the reply body is not forwarded.
	 */
	void handleActionAddSDDTIMEROPEN(ResultReceiver resultReceiver, String action, String xml) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi";
			
			String response = null;
			String post = null;
			
			if (main.is_local_control) {
				
				// The body contains "&&uuid", so an empty field sits between opt=open and uuid in
				// the form that is sent.
				post = "id=" + main.phone_id + "&opttype=sdd_timer&opt=open&&uuid=" + main.phone_uuid + "&xml=" + xml;
				
			} else {

				post = "id=" + main.connected_ap_mac + "&opttype=sdd_timer&opt=open&&uuid=" + main.phone_uuid + "&xml=" + xml;

			}

			try{
				if (main.is_local_control) {
					
					response = CustomerHttpClient.post(url, post);
					
				} else {
					
					url = "http://remote-api.example:9999/api";
					
					post = cryptogram.encrypt(post);
					post = "msg=" + post;
					
					response = CustomerHttpClient.post(url, post);
					response = cryptogram.desEncrypt(response).trim();

				}
				
				
				int check_response_result = check_response(response);
				if (check_response_result == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);	
					
					return;
				}
				
			}catch(RuntimeException e){
				e.getMessage();
				
			} catch (Exception e) {
				e.getMessage();

			}

			// This second check runs only when the first did not return success; a null reply
			// gives -1 and the 100 branch.
			int check_response_result = check_response(response);
			
			if (check_response_result == 0) {
				
			} else if (check_response_result == 2){
				
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(300, bundle);
				}
				
			} else {
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(100, bundle);
					
				}
				
			}
		}
		
	}
	
	/**
	 * Reads the SDD timer. With mac null it asks for opt=open; with a mac it asks for opt=trust
	 * for that device. onHandleIntent always passes null, so only the opt=open form is reached
	 * from the dispatcher.
	 */
	void handleActionGetSDDTIMER(ResultReceiver resultReceiver, String action, String mac) {
		
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url;
			// The URL is built here and again inside the try with identical text; the copy inside
			// the try is the one used in local mode.
			if (mac == null) {
				url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=sdd_timer&opt=open&uuid=" + main.phone_uuid;
			} else {
				url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=sdd_timer&opt=trust&uuid=" + main.phone_uuid + "&mac=" + mac;
			}
			
			
			String response = null;

			try{
				if (main.is_local_control) {
					if (mac == null) {
						url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=sdd_timer&opt=open&uuid=" + main.phone_uuid;
					} else {
						url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=sdd_timer&opt=trust&uuid=" + main.phone_uuid + "&mac=" + mac;
					}
					
					response = CustomerHttpClient.get(url);
					
				} else {
					
					String msg;
					if (mac == null) {
						msg = "id=" + main.connected_ap_mac + "&opttype=sdd_timer&opt=open&uuid=" + main.phone_uuid;
					} else {
						msg = "id=" + main.connected_ap_mac + "&opttype=sdd_timer&opt=trust&uuid=" + main.phone_uuid + "&mac=" + mac;
					}
					msg = cryptogram.encrypt(msg);
					
					url = "http://remote-api.example:9999/api?msg=" + msg;
					
					response = CustomerHttpClient.get(url);
					response = cryptogram.desEncrypt(response).trim();
				}
				
			}catch(RuntimeException e){
				
			} catch (Exception e) {

			}

			
			
			if (response != null) {
				// An XML reply is recognised by containing "xml" after its first character. A
				// reply starting with <?xml has "xml" at index 2 and qualifies, while one starting
				// with the letters xml, at index 0, does not.
				if (response.indexOf("xml") > 0) {
					try{
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						bundle.putString("opt", action);
						
						resultReceiver.send(200, bundle);
					}catch(Exception e){
						Bundle bundle = new Bundle();
						bundle.putString("error", "Get_Bss fail");
						bundle.putString("opt", action);

						resultReceiver.send(100, bundle);
					}
				} else {
					int check_response_result = check_response(response);
					
					// A JSON reply with status 0 and no "xml" text produces no reply to the
					// receiver.
					if (check_response_result == 0) {
						
					} else if (check_response_result == 2){
						
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);

							resultReceiver.send(300, bundle);
						}
						
					} else {
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);

							resultReceiver.send(100, bundle);
							
						}
						
					}
					
				}
				
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("error", "Get_Bss fail");
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
				
			}
		}
		
	}
	
	/**
	 * Looks up the router's stored name for device mac and, if there is one, writes it through
	 * Fragment_client_setting.update_devicename. Nothing is sent back, because the dispatcher
	 * reads no receiver for this action. In local mode without a router address it does nothing.
	 */
	private void handleActionGetDevname(String mac) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		// This is the inverse of the no-address test used elsewhere: it proceeds when an address
		// exists or remote control is on.
		if (kisslink_router_ip != null || !main.is_local_control) {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=devname&uuid=" + main.phone_uuid + "&mac=" + mac;
			String response = null;
			
			try{
				if (main.is_local_control) {
					
					response = CustomerHttpClient.get(url);
					
				} else {
					
					String msg = "id=" + main.connected_ap_mac + "&opttype=devname&uuid=" + main.phone_uuid + "&mac=" + mac;
					
					msg = cryptogram.encrypt(msg);
					
					url = "http://remote-api.example:9999/api?msg=" + msg;
					
					response = CustomerHttpClient.get(url);
					response = cryptogram.desEncrypt(response).trim();
					
				}
				
			}catch(RuntimeException e){
				
			} catch (Exception e) {

			}
			
			int check_response_result = check_response(response);
			
			if (check_response_result == 0) {
				JSONObject data_js;
				try {
					data_js = new JSONObject(response);
					JSONObject username_js = new JSONObject(data_js.getString("data"));
					// The literal text "null" is skipped, so a JSON null, which getString returns
					// as "null", leaves the stored name unchanged. Any parse error is swallowed
					// and likewise changes nothing.
					if (!username_js.getString("devicename").equals("null")) {
						Fragment_client_setting.update_devicename(getBaseContext(), mac, username_js.getString("devicename"));
					}
					
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Deletes bss with opttype=bss and opt=del. On status 0 it reads data.cmd_file from the reply
	 * and polls it with timer_check, which sends the final reply; without a cmd_file it sends 100.
	 * Status 2 gives 300, and anything else gives 100.
	 */
	private void handleActionDelBSS(ResultReceiver resultReceiver, String action, String bss) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi";
			
			String response = null;

			try{
				String post = null;
				if (main.is_local_control) {
					post = "id=" + main.phone_id + "&opttype=bss&opt=del&bss=" + bss + "&uuid=" + main.phone_uuid;
				} else {
					post = "id=" + main.connected_ap_mac + "&opttype=bss&opt=del&bss=" + bss + "&uuid=" + main.phone_uuid;
					
				}
				
				if (main.is_local_control) {
					response = CustomerHttpClient.post(url, post);
					
				} else {
					url = "http://remote-api.example:9999/api";
					post = cryptogram.encrypt(post);
					post = "msg=" + post;
					
					response = CustomerHttpClient.post(url, post);
					response = cryptogram.desEncrypt(response).trim();

				}
				
				int check_response_result = check_response(response);
				if (check_response_result == 0) {
					try {
						JSONObject data_js = new JSONObject(response);
						JSONObject data = new JSONObject(data_js.getString("data"));
						String file = data.get("cmd_file").toString();
						
						// The polling URL uses connected_ap_mac as id even in local mode, where
						// the delete itself was sent with phone_id.
						String url_get_cmd_file = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_cmd_file&uuid=" + main.phone_uuid + "&file=" + file;
						
						timer_check(url_get_cmd_file, resultReceiver, action);
						
						return;
					} catch (Exception e) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(100, bundle);
						return;
					}
								
				}
				
			}catch(RuntimeException e){
				e.getMessage();
				
			} catch (Exception e) {
				e.getMessage();

			}

			int check_response_result = check_response(response);
			
			if (check_response_result == 0) {
				
			} else if (check_response_result == 2){
				
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(300, bundle);
				}
				
			} else {
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(100, bundle);
					
				}
				
			}
		}
	}

	/**
	 * Creates bss with ssid, auth and password in the form, with no Base64 or URL encoding, unlike
	 * the station and SSID handlers. Status 0 leads to command-file polling through timer_check;
	 * status 2 gives 300, and anything else gives 100.
	 */
	private void handleActionAddBSS(ResultReceiver resultReceiver, String action, String bss, String ssid, String auth, String password) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi";
			
			String response = null;

			try{
				String post = null;
				if (main.is_local_control) {
					// A password containing & or = would split the form, since it is concatenated
					// raw; the router sees whatever fields result.
					post = "id=" + main.phone_id + "&opttype=bss&opt=add&bss=" + bss + "&ssid=" + ssid + "&authtype=" + auth + "&key=" + password + "&uuid=" + main.phone_uuid;
				} else {
					post = "id=" + main.connected_ap_mac + "&opttype=bss&opt=add&bss=" + bss + "&ssid=" + ssid + "&authtype=" + auth + "&key=" + password + "&uuid=" + main.phone_uuid;
					
				}
				
				if (main.is_local_control) {
					response = CustomerHttpClient.post(url, post);
					
				} else {
					url = "http://remote-api.example:9999/api";
					post = cryptogram.encrypt(post);
					post = "msg=" + post;
					
					response = CustomerHttpClient.post(url, post);
					response = cryptogram.desEncrypt(response).trim();

				}
				
				int check_response_result = check_response(response);
				if (check_response_result == 0) {
					
					try {
						JSONObject data_js = new JSONObject(response);
						JSONObject data = new JSONObject(data_js.getString("data"));
						String file = data.get("cmd_file").toString();
						
						String url_get_cmd_file = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_cmd_file&uuid=" + main.phone_uuid + "&file=" + file;
						
						timer_check(url_get_cmd_file, resultReceiver, action);
						
						return;
					} catch (Exception e) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(100, bundle);
						return;
					}
					
				}
				
			}catch(RuntimeException e){
				e.getMessage();
				
			} catch (Exception e) {
				e.getMessage();

			}
			
			
			int check_response_result = check_response(response);
			
			if (check_response_result == 0) {
				
			} else if (check_response_result == 2){
				
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(300, bundle);
				}
				
			} else {
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(100, bundle);
					
				}
				
			}
		}
	}

	/**
	 * Reads the BSS list with opttype=bss by local GET or relay GET. Status 0 gives 200 with the
	 * raw reply under "data", 2 gives 300, and anything else gives 100. No reply at all gives 100
	 * with "Get_Bss fail".
	 */
	private void handleActionGET_BSS(ResultReceiver resultReceiver, String action, String flag) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url;
			String response = null;

			try{
				if (main.is_local_control) {
					
					if (flag == null) {
						url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=bss&uuid=" + main.phone_uuid;
					} else {
						// A non-null flag replaces both id and uuid with the fixed demo_user01
						// text, in local and remote mode alike.
						url = "https://" + kisslink_router_ip + "/app.cgi?id=demo_user01&opttype=bss&uuid=demo_user01";
					}
					response = CustomerHttpClient.get(url);
					
				} else {
					
					String msg;
					
					if (flag == null) {
						msg = "id=" + main.connected_ap_mac + "&opttype=bss&uuid=" + main.phone_uuid;
					} else {
						msg = "id=demo_user01&opttype=bss&uuid=demo_user01";
					}
					
					msg = cryptogram.encrypt(msg);
					
					url = "http://remote-api.example:9999/api?msg=" + msg;
					
					response = CustomerHttpClient.get(url);
					response = cryptogram.desEncrypt(response).trim();
				}
				
			}catch(RuntimeException e){
				
			} catch (Exception e) {

			}

			
			
			if (response != null) {
				
				if (check_response(response) == 0) {
					try{
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						bundle.putString("opt", action);
						
						resultReceiver.send(200, bundle);
					}catch(Exception e){
						Bundle bundle = new Bundle();
						bundle.putString("error", "Get_Bss fail");
						bundle.putString("opt", action);

						resultReceiver.send(100, bundle);
					}
				} else {
					int check_response_result = check_response(response);
					
					if (check_response_result == 0) {
						
					} else if (check_response_result == 2){
						
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);

							resultReceiver.send(300, bundle);
						}
						
					} else {
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);
	
							resultReceiver.send(100, bundle);
							
						}
						
					}
					
				}
				
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("error", "Get_Bss fail");
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
				
			}
		}
	}

	/**
	 * Updates an admin-list entry with opt=update. The form carries mac=main.phone_id, list=<mac
	 * extra>, the caller's uuid, trust_push, updown_push and the current time zone. Status 0 gives
	 * 200 with "data", 2 gives 300, and anything else or no reply gives 100, the latter with the
	 * text "Get_Bss fail".
	 */
	private void handleActionUPDATE_ADMINLIST(ResultReceiver resultReceiver,
			String mac, String uuid, String action, String trust_push, String updown_push) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putString("error", "no_router_ip");
				bundle.putString("opt", action);
	
				resultReceiver.send(100, bundle);
			}
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi";
			
			String response = null;

			String post = null;
			if (main.is_local_control) {
				// Three of the values come straight from the sender and are concatenated
				// unencoded. timezone is read from TimeZoneUtil at the moment the form is built.
				post = "id=" + main.phone_id + "&opttype=adminlist&opt=update&mac=" + main.phone_id + "&list=" + mac + "&uuid=" + uuid
						+ "&trust_push=" + trust_push + "&updown_push=" + updown_push
						+ "&timezone=" + TimeZoneUtil.getCurrentTimeZone();
				
			} else {
				post = "id=" + main.connected_ap_mac + "&opttype=adminlist&opt=update&mac=" + main.phone_id + "&list=" + mac + "&uuid=" + uuid
						+ "&trust_push=" + trust_push + "&updown_push=" + updown_push
						+ "&timezone=" + TimeZoneUtil.getCurrentTimeZone();

			}

			try{
				
				if (main.is_local_control) {
					response = CustomerHttpClient.post(url, post);
					
				} else {
					url = "http://remote-api.example:9999/api";
					post = cryptogram.encrypt(post);
					post = "msg=" + post;
					
					response = CustomerHttpClient.post(url, post);
					response = cryptogram.desEncrypt(response).trim();

				}
				
			}catch(RuntimeException e){
				e.getMessage();
				
			} catch (Exception e) {
				e.getMessage();

			}
			
			if (response != null) {
				
				if (check_response(response) == 0) {
					try{
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						bundle.putString("opt", action);
						
						resultReceiver.send(200, bundle);
					}catch(Exception e){
						Bundle bundle = new Bundle();
						bundle.putString("error", "Get_Bss fail");
						bundle.putString("opt", action);

						resultReceiver.send(100, bundle);
					}
				} else {
					int check_response_result = check_response(response);
					
					if (check_response_result == 0) {
						
					} else if (check_response_result == 2){
						
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);

							resultReceiver.send(300, bundle);
						}
						
					} else {
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);
	
							resultReceiver.send(100, bundle);
							
						}
						
					}
					
				}
				
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("error", "Get_Bss fail");
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
				
			}
		}
		
		
	}
	
	/**
	 * Lists stored access points that can be managed now. It reads every row of ap_info and keeps
	 * those whose ip passes ip_connected_check, which means on the phone's network, answering a
	 * ping, and resolving to a MAC that check_bssid accepts. The result is a JSON array of {ip,
	 * mac, time} under "result".
	 */
	private void handleActionGET_ADMINISTRABLE_LOCAL(ResultReceiver resultReceiver, String action) {
		String DB_NAME = "nb_kisslink", 
				AP_TABLE_NAME = "ap_info";
		
		Context context = getBaseContext();
		// The path is resolved through the application context, like get_router_ip, so both use
		// the same database file.
		String DB_PATH = getApplicationContext().getDatabasePath(DB_NAME).getPath();
		
		DBManager dbManager = new DBManager(getBaseContext(), DB_NAME, DB_PATH, AP_TABLE_NAME);
		dbManager.open_db(context);
		
		// 从数据库读取所有数据
		ArrayList<scan_ap_service.ap_info> ap_list = dbManager.get_all_list();
		dbManager.close_db();
		
		
		// A null list from DBManager is reported as 100, while an empty list is success.
		if (ap_list == null) {
			Bundle bundle = new Bundle();
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else if (ap_list.size() == 0) {
			
			Bundle bundle = new Bundle();
			bundle.putString("opt", action);
			// An empty table still gives 200, with "result" put as null rather than "[]".
			bundle.putString("result", null);

			resultReceiver.send(200, bundle);
			
			
		} else {
			try {
				
				JSONArray result = new JSONArray();
				for (int i = 0; i < ap_list.size(); i++) {
					scan_ap_service.ap_info tmp = ap_list.get(i);
					
					// Each check can wait up to a second for the ping, so the reply time grows
					// with the number of stored rows; 10 unreachable entries can take about 10
					// seconds.
					if (ip_connected_check(tmp.ip) == true) {
						JSONObject member = new JSONObject();
						member.put("ip", tmp.ip);
						member.put("mac", tmp.mac);
						member.put("time", tmp.time);
						result.put(member);
						
					}
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				bundle.putString("result", result.toString());

				resultReceiver.send(200, bundle);
				
			} catch (Exception e) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
			}
		}
		
		
	}


	/**
	 * Posts kickuser for mac with the caller's opt text. Status 0 gives 200, and 2 gives 300. Any
	 * other status gives 100 with "error" set to "", because error_msg is only filled by an
	 * exception. An exception gives 100 with its message. A null receiver gets no reply.
	 */
	private void handleActionKICKUSER(ResultReceiver resultReceiver, String action, String mac, String opt) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putString("error", "no_router_ip");
				bundle.putString("opt", action);
				resultReceiver.send(100, bundle);
			}
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}

		String body = "";
		String error_msg = "";

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=kickuser&mac=" + mac + "&opt=" + opt + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=kickuser&mac=" + mac + "&opt=" + opt + "&uuid=" + main.phone_uuid;
		}

		try {
			String response;

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			// The whole status mapping runs inside the try, so only an exception from the request
			// or decrypt step reaches the send after the catch blocks.
			if (check_response(response) == 0) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);
				}
				return;
			}

			int result = check_response(response);

			if (result != 0) {
				if (result == 2) {
					if (resultReceiver != null) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(300, bundle);
					}
				} else {
					if (resultReceiver != null) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						bundle.putString("error", error_msg);
						resultReceiver.send(100, bundle);
					}
				}
			}
			return;
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception ex) {
			error_msg = ex.getMessage();
		}

		// the request failed with an exception
		if (resultReceiver != null) {
			Bundle bundle = new Bundle();
			bundle.putString("opt", action);
			bundle.putString("error", error_msg);
			resultReceiver.send(100, bundle);
		}

	}

	/**
	 * Adds mac to the admin list with username, time and the caller's uuid, using opt=add. Status
	 * 0 gives 200, 2 gives 300, and anything else gives 100 with the exception message, or "" when
	 * the router simply refused.
	 */
	private void handleActionAddADMINLIST(ResultReceiver resultReceiver, String action, String mac, String username, String time,
			String uuid) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putString("error", "no_router_ip");
				bundle.putString("opt", action);
				resultReceiver.send(100, bundle);
			}
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {
			// uuid here is the sender's extra, not main.phone_uuid, and list holds the mac extra.
			body = "id=" + main.phone_id + "&opttype=adminlist&opt=add&list=" + mac + "&username=" + username + "&time="
					+ time + "&uuid=" + uuid;

		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=adminlist&opt=add&list=" + mac + "&username=" + username + "&time="
					+ time + "&uuid=" + uuid;
		}
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);
				}
				return;
			}

		} catch (RuntimeException e) {

			error_msg = e.getMessage();
		} catch (Exception ex) {

			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	/**
	 * Deletes mac from the admin list with opt=del and the phone's own uuid. It runs synchronously
	 * on the service thread, and its early exit and success paths use the receiver without a null
	 * check.
	 */
	private void handleActionDelADMINLIST(ResultReceiver resultReceiver, String action, String mac) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=adminlist&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=adminlist&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}

		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception ex) {
			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	/**
	 * Deletes mac from the reject list with devtype=reject and opt=del. The reply mapping matches
	 * the admin-list delete, and the receiver is required on the early exit and success paths.
	 */
	private void handleActionDelBLIST(ResultReceiver resultReceiver, String action, String mac) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {

			body = "id=" + main.phone_id + "&opttype=devtrust&devtype=reject&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=devtrust&devtype=reject&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;
		}

		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}
		} catch (RuntimeException e) {

			error_msg = e.getMessage();
		} catch (Exception ex) {

			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	/**
	 * Deletes mac from the trust list with devtype=trust and opt=del; apart from the devtype this
	 * is the reject-list delete.
	 */
	private void handleActionDelWLIST(ResultReceiver resultReceiver, String action, String mac) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=devtrust&devtype=trust&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;

		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=devtrust&devtype=trust&opt=del&list=" + mac + "&uuid="
					+ main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}
		} catch (RuntimeException e) {

			error_msg = e.getMessage();
		} catch (Exception ex) {

			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	/**
	 * Sets the router channel to the channel text with opttype=channel. Status 0 gives 200, 2
	 * gives 300, and anything else gives 100 with the exception message or "".
	 */
	private void handleActionAddCHANNEL(ResultReceiver resultReceiver, String action, String channel) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {
			// channel is put in as the sender gave it; a missing extra sends channel=null.
			body = "id=" + main.phone_id + "&opttype=channel&channel=" + channel + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=channel&channel=" + channel + "&uuid=" + main.phone_uuid;
		}
		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception ex) {
			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	/**
	 * Changes the SSID settings of bss. The password is Base64-encoded, while ssid, bss and
	 * authtype are sent as read. On status 0 it either replies 200 at once, when is_connect is
	 * set, or follows the data.cmd_file from the reply with timer_check. Status 2 gives 300.
	 */
	private void handleActionAddSSID(ResultReceiver resultReceiver, String action, String ssid, String password, String authtype,
			String bss, boolean is_connect) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}

		String body = "";
		String response = null;

		// Base64.DEFAULT ends its output with a newline, and the bytes become a String without
		// trim, so the password "abc" is sent as "YWJj" followed by a newline. password must be
		// non-null: a null extra throws here, outside the try, and the thread ends with no reply.
		byte[] encode = Base64.encode(password.getBytes(), Base64.DEFAULT);

		String passworde = new String(encode);

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=ssid&bss=" + bss + "&ssid=" + ssid + "&authtype=" + authtype + "&key="
					+ passworde + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=ssid&bss=" + bss + "&ssid=" + ssid + "&authtype=" + authtype + "&key="
					+ passworde + "&uuid=" + main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				// With is_connect set the reply is sent immediately and the command file is not
				// followed.
				if (is_connect) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);
					return;
				} else {
					// poll the router for the command file named in the response
					try {
						JSONObject data_js = new JSONObject(response);
						JSONObject data = new JSONObject(data_js.getString("data"));
						String file = data.get("cmd_file").toString();
						// As in the BSS handlers, the polling URL uses connected_ap_mac as id
						// whatever the mode.
						String url_get_cmd_file = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac
								+ "&opttype=get_cmd_file" + "&uuid=" + main.phone_uuid + "&file=" + file;
						timer_check(url_get_cmd_file, resultReceiver, action);
						return;
					} catch (Exception e) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(100, bundle);
						return;
					}
				}
			}

		} catch (

		RuntimeException e)

		{
			e.getMessage();
		} catch (

		Exception ex)

		{
			ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {

					// When is_connect is set, a failure other than 2 is still reported as 200 with
					// only the opt key, so the receiver cannot tell it from success.
					if (is_connect) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(200, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(100, bundle);
					}
				}
			}

		}

	}

// ADD DNS

	private void handleActionAddDNS(ResultReceiver resultReceiver, String action, String primary, String secondary) {

		// Sets primary and secondary DNS with opttype=dns. Status 0 gives 200, 2 gives 300, and
		// anything else gives 100, always carrying only "opt". It runs synchronously on the
		// service thread.
		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}

		String body = "";
		String response = null;

		if (main.is_local_control) {
			// A null primary or secondary extra is sent as the text null, since the values are
			// concatenated as read.
			body = "id=" + main.phone_id + "&opttype=dns&primary=" + primary + "&secondary=" + secondary + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=dns&primary=" + primary + "&secondary=" + secondary + "&uuid="
					+ main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {

				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}

		} catch (

		RuntimeException e)

		{
			e.getMessage();
		} catch (

		Exception ex)

		{
			ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {

					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	/**
	 * Posts opttype=coolkey with no other fields. On status 0 the raw reply goes back under
	 * "data"; exceptions are swallowed, and a null reply checks as -1, giving 100. It runs
	 * synchronously on the service thread.
	 */
	private void handleActionAddCOOLKEY(ResultReceiver resultReceiver, String action) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=coolkey&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=coolkey&uuid=" + main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

		} catch (RuntimeException e) {

		} catch (Exception ex) {

		}

		// The status mapping runs after the catch blocks for every outcome, so success and failure
		// share one exit path.
		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {

					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(100, bundle);
				}
			}

		} else {
			Bundle bundle = new Bundle();
			bundle.putString("data", response);
			bundle.putString("opt", action);
			resultReceiver.send(200, bundle);
		}
	}

	// PPPOE

	private String handleActionAddPPOEDIAL(String action) {

		// Sends the PPPoE connect request with opt=connect and returns the raw reply, or null. It
		// returns null without sending when the router address is missing in local mode. The
		// dispatcher checks the reply and, on status 0, polls the pppoe status URL.
		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			return null;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=pppoe&opt=connect" + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=pppoe&opt=connect" + "&uuid=" + main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

		} catch (RuntimeException e) {

		} catch (Exception ex) {

		}

		// null here means no address in local mode, or an exception in the request; the caller
		// reports both the same way.
		return response;

	}


    /**
     * Posts the station request and returns the reply, or null when the address is missing in
     * local mode or the request threw. Every field goes through encodeParam, so the Base64 text
     * from the dispatcher has its = padding percent-encoded: "aG9tZQ==" is sent as "aG9tZQ%3D%3D".
     * id and uuid are not encoded.
     */
    private String handleActionAddSTA(String ssid, String bssid, String authtype, String key) {
        String response = null;
        String id = null;
        final String opttype = "sta";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        // This empty branch makes the method return null without sending anything.
        if(kisslink_router_ip == null && main.is_local_control){

        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            // bssid and authtype are encoded as well; a missing bssid becomes the text "null"
            // through encodeParam.
            String get_data = "id=" + id + "&opttype=" + opttype + "&ssid=" + encodeParam(ssid) + "&bssid=" + encodeParam(bssid) + "&authtype=" + encodeParam(authtype) + "&key=" + encodeParam(key) + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    // local control talks to the router directly
                    response = CustomerHttpClient.post(url, get_data);
                }
                else{
                    // otherwise the request goes encrypted through the cloud relay
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    String ecb_get_data = "msg=" + encrypted_data;
                    response = CustomerHttpClient.post(url, ecb_get_data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }
        return response;
    }

    /**
     * Posts opttype=pppoe with name and password, both URL-encoded, and returns the reply or null.
     * The dispatcher maps the result itself: 0 gives 200 with "error" set to "success", 2 gives
     * 300, and anything else gives 100.
     */
    private String handleActionAddPPOE(String account, String passwd) {

        String response = null;
        String id = null;
        final String opttype = "pppoe";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            // The credentials are not Base64-encoded here, unlike the station key; encodeParam
            // alone protects & and = in them.
            String get_data = "id=" + id + "&opttype=" + opttype + "&name=" + encodeParam(account) + "&password=" + encodeParam(passwd) + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    response = CustomerHttpClient.post(url, get_data);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    String ecb_get_data = "msg=" + encrypted_data;
                    response = CustomerHttpClient.post(url, ecb_get_data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }
        return response;
    }

    /**
     * Reads the trust list with devtype=trust. On status 0 only data.trust is forwarded, under
     * "response"; a reply without that member gives 100 with "wlist fail". Status 2 gives 300,
     * anything else 100, and no reply at all gives 100 with "Get_wlist fail".
     */
    private void handleActionGetWlist(ResultReceiver result_receiver,String mode) {
        String response = null;
        String id = null;
        final String opttype = "devtrust";
        final String devtype = "trust";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else{
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&devtype=" + devtype + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    // The local request is a GET, so the form text becomes the query string after
                    // ?.
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null){
                if(check_response(response) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getString accepts a string or array member and returns its text; the
                        // receiver gets that text, not the whole reply.
                        response = data.getString("trust");
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "wlist fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);
                }
                else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if(result_receiver != null){
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_wlist fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
            }
        }

    }

    /**
     * Adds list, URL-encoded, to the trust list with opt=add. Status 0 gives 200 with the reply
     * under "data", 2 gives 300, and anything else, including no reply, gives 100.
     */
    private void handleActionAddWlist(ResultReceiver result_receiver, String mode, String list) {
        String response = null;
        String id = null;
        final String opttype = "devtrust";
        final String devtype = "trust";
        String opt = "add";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&devtype=" + devtype + "&opt=" + opt + "&list="+ encodeParam(list) + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    response = CustomerHttpClient.post(url, get_data);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    String ecb_get_data = "msg=" + encrypted_data;
                    response = CustomerHttpClient.post(url, ecb_get_data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }

            // Unlike the readers, there is no separate null check; a null reply checks as -1 and
            // reaches the default branch.
            int result = check_response(response);
            switch (result){
                case 0: {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);
                    break;
                }
                case 2:
                    if(result_receiver != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", mode);
                        result_receiver.send(300, bundle);
                    }
                    break;
                default:
                    if(result_receiver != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                    break;
            }

        }
    }

    /**
     * Adds list, URL-encoded, to the reject list. The codes are the same as for the trust add, but
     * the success key is "response" rather than "data", so receivers must read the key that
     * matches the action.
     */
    private void handleActionAddBlist(ResultReceiver result_receiver, String mode, String list) {
        String response = null;
        String id = null;
        final String opttype = "devtrust";
        final String devtype = "reject";
        String opt = "add";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&devtype=" + devtype + "&opt=" + opt + "&list="+ encodeParam(list) + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    response = CustomerHttpClient.post(url, get_data);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    String ecb_get_data = "msg=" + encrypted_data;
                    response = CustomerHttpClient.post(url, ecb_get_data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            int result = check_response(response);
            switch (result){
                case 0: {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);
                    break;
                }
                case 2:
                    if(result_receiver != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", mode);
                        result_receiver.send(300, bundle);
                    }
                    break;
                default:
                    if(result_receiver != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the router's display data with opttype=display. Status 0 gives 200 with the raw reply,
     * 2 gives 300, anything else gives 100, and no reply gives 100 with "Get_Info fail".
     */
    private void handleActionGetINFO(ResultReceiver result_receiver, String mode) {
        String response = null;
        String id = null;
        final String opttype = "display";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }

            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null) {
                if (check_response(response) == 0) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", response);
                        bundle.putString("opt", mode);
                        result_receiver.send(200, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "Get_Info fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                } else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_Info fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
            }
        }
    }

    /**
     * Reads the admin list with opttype=adminlist. It always adds mac=main.phone_id, so the router
     * can mark the phone's own entry. The reply mapping matches the info reader, with
     * "Get_Adminlist fail" as the text when there is no reply.
     */
    private void handleActionGetAdminlist(ResultReceiver result_receiver, String mode) {
        String response = null;
        String id = null;
        final String opttype = "adminlist";
        String uuid = null;
        String mac = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            // The mac field repeats phone_id in both modes, while id switches to connected_ap_mac
            // remotely.
            mac = main.phone_id;
            String get_data = "id=" + id + "&opttype=" + opttype + "&uuid=" + uuid + "&mac=" + mac;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null) {
                if (check_response(response) == 0) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", response);
                        bundle.putString("opt", mode);
                        result_receiver.send(200, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "Get_Adminlist fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                } else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Get_Adminlist fail");
                    bundle.putString("opt", mode);
                    result_receiver.send(100, bundle);
            }
        }
    }

    /**
     * Reads channel data and unpacks it. data.all becomes the JSON text channel_all, or null for
     * an empty array, and data.current supplies the ints freq and cb. Any missing member gives 100
     * with "Get_Channel fail".
     */
    private void handleActionGetCHANNEL(ResultReceiver result_receiver, String mode) {
        String response = null;
        String id = null;
        final String opttype = "channel";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null) {
                if (check_response(response) == 0) {
                    String all = null;
                    int freq;
                    int cb;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray chanel_all = data.getJSONArray("all");
                        JSONObject chanel_new = data.getJSONObject("current");
                        // For {"status":0,"data":{"all":[1,6,11],"current":{"freq":6,"cb":0}}} the
                        // receiver gets channel_all "[1,6,11]", channel_cur 6 and channel_cur_cb
                        // 0.
                        if(chanel_all.length() == 0){
                            all = null;
                        }
                        else{
                            all = chanel_all.toString();
                        }
                        freq = chanel_new.getInt("freq");
                        cb = chanel_new.getInt("cb");
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "Get_Channel fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("channel_all", all);
                    bundle.putInt("channel_cur", freq);
                    bundle.putInt("channel_cur_cb", cb);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);

                } else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_Channel fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
            }
        }
    }

    /**
     * Reads the coolkey data. On status 0 the raw reply is forwarded under "data" only when its
     * data member is a JSON array; otherwise "data" is null, still with code 200.
     */
    private void handleActionGetCOOLKEY(ResultReceiver result_receiver, String mode) {
        String response = null;
        String id = null;
        final String opttype = "coolkey";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null) {
                if (check_response(response) == 0) {
                    try {
                        Bundle bundle = new Bundle();
                        JSONObject jsonObject;
                        JSONArray data_array = null;
                        jsonObject = new JSONObject(response);
                        try{
                            // getJSONArray throws when data is missing or is not an array, and
                            // that is caught here to select the null case.
                            data_array = jsonObject.getJSONArray("data");
                        }catch (Exception e){
                            data_array = null;
                        }
                        // only hand the response on when it carries a data array
                        if(data_array != null) {
                            bundle.putString("data", response);
                        }
                        else{
                            bundle.putString("data", null);
                        }
                        bundle.putString("opt", mode);
                        result_receiver.send(200, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "Get_Coolkey fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                } else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Get_Coolkey fail");
                    bundle.putString("opt", mode);
                    result_receiver.send(100, bundle);
            }
        }
    }

    /**
     * Fetches the whole app version text from port 31083 of the server_domain host after a ping of
     * up to three seconds. On success it is sent under "version"; every failure gives 100 with
     * "Get_Version fail". A null receiver is tolerated on all paths.
     */
    private void handleActionGetVersion(ResultReceiver result_receiver, String mode) {
        String url ;
        String s = null;
        String IP = getBaseContext().getResources().getText(R.string.server_domain).toString();
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(IP);
            boolean b = inetAddress.isReachable(3000);
            if(!b){
                if (result_receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Get_Version fail");
                    bundle.putString("opt", mode);
                    result_receiver.send(100, bundle);
                }
                return;
            }
        } catch (Exception e) {
            if (result_receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_Version fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
            }
            return;
        }

        IP = inetAddress.getHostAddress();
        url = "http://" + IP + ":31083";
        url += "/app_version";
            // The GET runs outside any try, so an exception thrown here would end the thread
            // without a reply.
            s = CustomerHttpClient.get(url);
            if(s != null){
                if(result_receiver != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("version", s);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);
                }
            }
            else{
                if(result_receiver != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Get_Version fail");
                    bundle.putString("opt", mode);
                    result_receiver.send(100, bundle);
                }
            }
    }

    /**
     * Fetches the app image map from port 31083 of the server_domain host, after the same
     * three-second ping as the version check. Success gives 200 with the body under "data". A
     * failed ping gives 100 with "Get_Version fail", and a null body gives 100 with "<action>
     * fail".
     */
    private void handleActionGetAppImageMap(ResultReceiver result_receiver, String mode) {
        String url ;
        String s = null;
        String IP = getBaseContext().getResources().getText(R.string.server_domain).toString();
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(IP);
            boolean b = inetAddress.isReachable(3000);
            if(!b){
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_Version fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
                return;
            }
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("error", "Get_Version fail");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
            return;
        }

        IP = inetAddress.getHostAddress();
        url = "http://" + IP + ":31083";
        url += "/app_image_map";
        s = CustomerHttpClient.get(url);
        if(s != null){
            Bundle bundle = new Bundle();
            bundle.putString("data", s);
            bundle.putString("opt", mode);
            result_receiver.send(200, bundle);
        }
        else{
            Bundle bundle = new Bundle();
            // The error text is built from the action name, for example "Get_App_Image_Map fail".
            bundle.putString("error", mode + " fail");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
    }

    /**
     * URL-encodes one form value as UTF-8. A null value first becomes the text "null", so the
     * field is still present. For example "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must provide, so this path is not expected;
            // it turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }


	/**
	 * Fetches the reject list (blacklist) from the router and reports it to
	 * the receiver.
	 */
	private void handleActionGetBlist(ResultReceiver rec_receiver,
			String opt_conf) {

		// Reads the reject list with devtype=reject by local GET or relay GET. On status 0 only
		// data.reject is forwarded, under "response". A missing member gives 100 with "blist
		// fail", and no reply gives 100 with "Get_blist fail".
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=devtrust&devtype=reject&uuid=" + main.phone_uuid;
		String response = null;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=devtrust&devtype=reject&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}
		if (response == null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("error", "Get_blist fail");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);
			return;
		}

		if (check_response(response) == 0) {
			String blist;
			try {
				JSONObject js = new JSONObject(response);
				JSONObject js1 = js.getJSONObject("data");
				blist = js1.getString("reject");

			} catch (Exception e) {
				Bundle mBundle = new Bundle();
				mBundle.putString("error", "blist fail");
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
				return;
			}

			Bundle mBundle = new Bundle();
			mBundle.putString("response", blist);
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(200, mBundle);
		} else {
			// The else branch is only reached with a non-zero result, so the ret == 0 return never
			// triggers; 2 gives 300 and anything else gives 100.
			int ret = check_response(response);
			if (ret == 0)
				return;
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the wireless settings (ssid, auth, psw) from the router and
	 * reports them to the receiver.
	 */
	private void handleActionGetSSID(ResultReceiver rec_receiver, String opt_conf) {

		// On status 0 the ssid, auth and psw members of data are sent as separate keys. A reply
		// missing any of them gives 100 with "Get_ssid fail". The early exit and success paths
		// require a receiver.
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=ssid&uuid=" + main.phone_uuid;
		String response = null;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac + "&opttype=ssid&uuid="
						+ main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}
		if (response == null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("error", "Get_ssid fail");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);
			return;
		}

		if (check_response(response) == 0) {
			String ssid;
			String auth;
			String psw;
			try {
				JSONObject js = new JSONObject(response);
				JSONObject js1 = js.getJSONObject("data");
				ssid = js1.getString("ssid");
				auth = js1.getString("auth");
				// All three members are required; getString throws for a missing one, so a partial
				// reply is never forwarded.
				psw = js1.getString("psw");
			} catch (Exception e) {

				Bundle mBundle = new Bundle();
				mBundle.putString("error", "Get_ssid fail");
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);

				return;
			}

			Bundle mBundle = new Bundle();
			mBundle.putString("ssid", ssid);
			mBundle.putString("auth", auth);
			mBundle.putString("psw", psw);
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(200, mBundle);

		} else {
			int ret = check_response(response);
			if (ret == 0)
				return;
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}
	}

	/**
	 * Fetches the list of devices requesting trust from the router and
	 * reports the raw response to the receiver.
	 */
	private void handleActionGetRTlist(ResultReceiver rec_receiver,
			String opt_conf) {
		// Reads the request_trust list. The raw reply goes back under "response" on status 0, 2
		// gives 300, and anything else gives 100. There is no separate null check: a null reply
		// checks as -1 and gives 100.
		String response = null;
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=devtrust&devtype=request_trust&uuid=" + main.phone_uuid;

		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=devtrust&devtype=request_trust&uuid="
						+ main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}

		int ret = check_response(response);
		if (ret == 0) {
			if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("response", response);
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(200, mBundle);
			}

			return;
		} else {
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the list of pending device requests from the router and
	 * reports the raw response to the receiver.
	 */
	private void handleActionGetAlist(ResultReceiver rec_receiver,
			String opt_conf) {
		// Reads the request list with devtype=request, which differs from the request_trust reader
		// above only in that value. The reply codes are the same.
		String response = null;
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=devtrust&devtype=request&uuid=" + main.phone_uuid;

		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=devtrust&devtype=request&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}

		int ret = check_response(response);
		if (ret == 0) {
			if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("response", response);
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(200, mBundle);
			}

			return;
		} else {
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the list of connected stations from the router and reports the
	 * raw response to the receiver.
	 */
	private void handleActionGetSTAlist(ResultReceiver rec_receiver,
			String opt_conf) {
		// Reads the connected stations with opttype=sta and opt=ssid. The no-address reply tags
		// "opt" with the literal "Get_Stalist" rather than the opt_conf argument, which is the
		// same text when called from the dispatcher.
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", "Get_Stalist");
			rec_receiver.send(100, mBundle);

			return;
		}

		String response = null;
		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=sta&opt=ssid&uuid=" + main.phone_uuid;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=sta&opt=ssid&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}

		// A null reply reaches check_response directly and is reported as 100; there is no
		// dedicated error text.
		int ret = check_response(response);
		if (ret == 0) {
			if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("response", response);
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(200, mBundle);
			}
		} else {
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the DNS settings from the router and reports the raw response
	 * to the receiver.
	 */
	private void handleActionGetDNSlist(ResultReceiver rec_receiver,
			String opt_conf) {
		// Reads DNS settings with opttype=dns. The raw reply is forwarded under "response" on
		// status 0; no reply gives 100 with "Get_DNSlist fail".
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=dns&uuid=" + main.phone_uuid;
		String response = null;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=dns&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}
		if (response == null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("error", "Get_DNSlist fail");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}
		if (check_response(response) == 0) {

			Bundle mBundle = new Bundle();
			mBundle.putString("response", response);
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(200, mBundle);


		} else {
			int ret = check_response(response);
			if (ret == 0)
				return;
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the PPPoE settings from the router and reports them to the
	 * receiver.
	 */
	private void handleActionGetPPOE(ResultReceiver rec_receiver, String opt_conf) {
		// Reads PPPoE settings with opt=info. On status 0 it sends name as username, plus password
		// and switch. pppoe_status defaults to "error" when the router omits it. The no-reply text
		// is "Get_DNSlist fail".
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id+ "&opttype=pppoe&opt=info&uuid=" + main.phone_uuid;
		String response = null;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac + "&opttype=pppoe&opt=info&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}
		if (response == null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("error", "Get_DNSlist fail");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);
			return;
		}
		if (check_response(response) == 0) {
			// The raw reply is put in the bundle first, so it travels under "response" on both the
			// success path and the parse-failure path.
			Bundle mBundle = new Bundle();
			mBundle.putString("response", response);
			String username;
			String password;
			String pppoeswitch;
			String pppoe_status = "error";
			try {
				JSONObject js = new JSONObject(response);
				JSONObject js1 = js.getJSONObject("data");
				username = js1.getString("name");
				password = js1.getString("password");
				pppoeswitch = js1.getString("switch");
				// pppoe_status is optional: only its absence is tolerated, and a missing name,
				// password or switch throws.
				if(js1.has("pppoe_status"))
				    pppoe_status=js1.getString("pppoe_status");
			} catch (Exception e) {
				mBundle.putString("error", "Get_PPOE fail");
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
				return;
			}

			mBundle.putString("username", username);
			mBundle.putString("password", password);
			mBundle.putString("switch", pppoeswitch);
			mBundle.putString("pppoe_status", pppoe_status);
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(200, mBundle);

		} else {
			int ret = check_response(response);
			if (ret == 0)
				return;
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	public String long2ip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	/**
	 * Polls the given url every two seconds until the router reports the
	 * status of the pending change, then reports the outcome to the receiver.
	 */
	private timer_res timer_check(String url, ResultReceiver result_rec,
			String opt_conf) {
		// error_msg is assigned on every path that leaves the loop, which the compiler requires
		// before the final send.
		String error_msg;
		String response = null;

		// sum counts passes. The check at the top of the loop ends it on the 30th pass, before
		// sleeping, so at most 29 polls run, each after a two-second sleep, about 58 seconds in
		// all.
		int sum = 0;
		while (true) {

			sum++;
			if (sum >= 30) {
				// Every failure reason uses the same fixed Chinese error text, so receivers cannot
				// tell a timeout from a FAIL status by the wording.
				error_msg = "网络配置错误";
				break;
			}

			try {
				// The sleep comes before each request, so even a change that is already done is
				// first checked two seconds after the call.
				Thread.sleep(2000);
			} catch (Exception e) {
				error_msg = "网络配置错误";
				break;
			}

			try {
				if (main.is_local_control) {
					response = CustomerHttpClient.get(url);
				} else {
					String msg = url.substring(url.indexOf("?") + 1, url.length());
					msg = cryptogram.encrypt(msg);
					// url stays unchanged so every poll sends the same query
					String server_url = "http://debug.router.example:9999/api?msg=" + msg;
					response = CustomerHttpClient.get(server_url);
					response = cryptogram.desEncrypt(response).trim();
				}

			} catch (RuntimeException e) {
				error_msg = "网络配置错误";
				break;

			} catch (Exception e1) {
				error_msg = "网络配置错误";
				break;

			}
			if (response == null) {
				error_msg = "网络配置错误";
				break;
			}
			String status;
			try {
				// A non-zero status ends polling at once and forwards the reply's "message" as the
				// error. If that member is missing, getString throws, and the catch below sends
				// the generic text with the reply instead.
				if (check_response(response) != 0) {

					String result_msg = new JSONObject(response)
							.getString("message");
					Bundle mBundle = new Bundle();
					mBundle.putString("error", result_msg);
					mBundle.putString("opt", opt_conf);
					result_rec.send(100, mBundle);

					return timer_res.FAIL;

				}

				JSONObject js = new JSONObject(response);
				JSONObject js1 = js.getJSONObject("data");
				status = js1.getString("status");
				// data.status drives the loop. FAIL and any unknown text stop with failure,
				// INPROGRESS waits for the next pass, and SUCCESS replies 200 with "error" set to
				// "SUCCESS".
				if (status.equals("FAIL")) {
					error_msg = "网络配置错误";
					break;
				} else if (status.equals("INPROGRESS"))
					continue;
				else if (status.equals("SUCCESS")) {
					Bundle mBundle = new Bundle();
					mBundle.putString("error", "SUCCESS");
					mBundle.putString("opt", opt_conf);
					result_rec.send(200, mBundle);
					return timer_res.SUCCESS;
				}
				error_msg = "网络配置错误";
				break;
			} catch (Exception e) {
				error_msg = "网络配置错误";
				break;
			}
		}
		// The failure reply includes the last reply body under "response". That is null when the
		// request itself failed or when no poll ran because the first sleep was interrupted.
		Bundle mBundle = new Bundle();
		mBundle.putString("response", response);
		mBundle.putString("error", error_msg);
		mBundle.putString("opt", opt_conf);
		result_rec.send(100, mBundle);

		return timer_res.FAIL;
	}

	/**
	 * Outcomes of timer_check. Its callers ignore the returned value, and timer_check returns only
	 * SUCCESS or FAIL; the 30-pass limit also ends as FAIL.
	 */
	private enum timer_res {
		SUCCESS, FAIL, TIMEOUT
	}

	/**
	 * Decides whether ip_val is an access point that can be managed from here. The phone's own
	 * address minus its last octet must appear in ip_val, the host must answer within 1000 ms, and
	 * the MAC that scan_ap_service.getMACFromIP resolves for it must pass check_bssid. Any
	 * exception counts as false.
	 */
	private boolean ip_connected_check(String ip_val) {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifiManager.getDhcpInfo();

		long getewayIpL = d.gateway;
		long2ip(getewayIpL);
		long netmaskIpL = d.netmask;
		long2ip(netmaskIpL);
		long subnet = (getewayIpL & netmaskIpL);
		String subnet_L = long2ip(subnet);

		int last_dot = subnet_L.lastIndexOf(".");

		long ipaddrlong = d.ipAddress;
		String ipstr = long2ip(ipaddrlong);

		ipstr = ipstr.substring(0, ipstr.lastIndexOf("."));

		String ip_part = subnet_L.substring(0, last_dot + 1);

		// The test uses contains(), so the prefix text may appear anywhere in ip_val, not only at
		// its start.
		if (ip_val.contains(ipstr)) {
			try {
				InetAddress addr = InetAddress.getByName(ip_val);
				boolean reachable = addr.isReachable(1000);
				if (reachable) {// 如果连接上
					String mac = scan_ap_service.getMACFromIP(ip_val);
					// the address must belong to a known access point
					if (mac != null) {
						if (scan_ap_service.check_bssid(mac))
							return true;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Reads the stream to its end 100 bytes at a time and returns everything read as one array.
	 * InputStream.read with a non-zero length returns at least one byte or -1, so only end of
	 * stream stops the loop. The stream is left open for the caller.
	 */
	public static final byte[] input2byte(InputStream inStream)
			throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		return in2b;
	}
}
