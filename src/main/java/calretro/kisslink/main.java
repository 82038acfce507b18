/*
 * Runs the app's main screen: a bottom tab bar that swaps four fragments into one content area,
 * and a sliding side menu listing routers that can be managed either through the joined Wi-Fi
 * network or remotely. Almost all router and server work is handed to workerService as Intents
 * whose action string names a Command; results come back through the single MyResultReceiver,
 * whose onReceiveResult switches on the "opt" value and the result code. Many public static fields
 * hold the selected router, the connected network, the control mode and the admin-lookup state,
 * and the handlers rewrite them as results arrive. Anything that touches views is posted to the
 * static handler, because results and pollers arrive off the main thread. Two single-thread
 * schedulers poll the router once a second while the user confirms the phone on the router.
 */
package calretro.kisslink;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import calretro.kisslink.jpush.app_version_image_version_map_db;
import calretro.kisslink.listview_adapter.MenuItemBaseAdapter;
import calretro.kisslink.scan_ap_service.ap_info;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.BackHandledInterface;
import calretro.kisslink.tab_Fragment.Fragment_Client;
import calretro.kisslink.tab_Fragment.Fragment_Presentation;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;
import calretro.kisslink.tab_Fragment.Fragment_admin_setting;
import calretro.kisslink.tab_Fragment.Fragment_admin_setting.Database_lookup_result;
import calretro.kisslink.tab_Fragment.Fragment_admin_setting.MessageItem;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.Fragment_client_setting;
import calretro.kisslink.tab_Fragment.router_config_Fragment.user_config.Fragment_user_guanlian;
import calretro.kisslink.upgrade.UpdateManager;
import calretro.kisslink.upgrade.Upgrade_Firmware_Manager;
import calretro.kisslink.utils.DensityUtil;
import calretro.kisslink.utils.NetUtils;
import calretro.kisslink.utils.TimeZoneUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the back-handling host for fragments (setSelectedFragment) and as the open/close
 * listener of the sliding menu, so that opening the menu refreshes the router list and closing it
 * resets the list layout.
 */
public class main extends Activity implements BackHandledInterface, SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener {
    private static final String TAG = "MainActivity, PID=";
    /**
     * Identity of this phone used as "mac" and "id" in admin requests: the lower-case Wi-Fi MAC
     * from WifiManager, or the wlan interface address from getMacAddress when that is unavailable;
     * phone_uuid is the TelephonyManager device id and doubles as the push alias.
     */
    public static String phone_id = null;
    public static String phone_uuid = null;

    /**
     * Versions parsed from the Get_Version result; admin and client fall back to 1 on a parse
     * failure, while scan and dev_alias fall back to -1; oui_db_version is never assigned here.
     */
    public static int admin_db_version = 1;
    public static int client_db_version = 1;
    public static int scan_db_version = 1;
    public static int oui_db_version = 1;
    public static int dev_alias_db_version = 1;

    /**
     * Router currently being managed; all three stay null while the app manages the router the
     * phone is joined to, and are filled in when the user picks another router or remote control
     * from the side menu.
     */
    public static String config_ap_ssid = null;
    public static String config_ap_ip = null;
    public static String config_ap_bssid = null;

    /**
     * Network the phone is joined to, refreshed from WifiAdmin in onResume, slidingOpen and the
     * Get_Bss handler; connected_ap_mac is set only for a BSSID that scan_ap_service.check_bssid
     * accepts, or to the chosen router in remote mode.
     */
    public static String connected_ap_ssid = null;
    public static String connected_ap_bssid = null;
    public static String connected_ap_mac = null;

    /**
     * is_local_ap_config is false only while a non-joined router picked from the menu is being
     * managed; is_local_control is false while managing through the remote list, and
     * NetworkChangeReceiver sets it back to true when the joined BSSID equals config_ap_bssid.
     */
    public static boolean is_local_ap_config = true;
    public static boolean is_local_control = true;

    /**
     * Set by the menu click handler: true when the clicked MAC belongs to a row whose is_long flag
     * is set, i.e. a router from the remote management list.
     */
    public static boolean isfa = false;

    /**
     * app_sec_trust_list is rebuilt from the "sec_trust" or Get_app_sec_trust arrays as a
     * ";"-joined MAC string and is tested with contains(phone_id); get_admin_process moves between
     * "none" (request in flight), "success" and "fail" and gates check_user_permission.
     */
    public static String app_sec_trust_list = null;
    public static String get_admin_process = "none";

    /**
     * Action names of workerService requests whose results this activity handles; the constant
     * names must match the action strings exactly, since results are mapped back with valueOf.
     */
    private enum Command {
        Update_Adminlist, Set_Timezone, Get_Timezone, IS_GUAN_LIAN, ZHU_CE, DENG_LU, Get_Version,
        Get_Adminlist, Get_Administrable_Local_AP, Get_App_Long_Manage_List,
        Get_Ssid, Get_Bss, Get_app_sec_trust, Get_App_Image_Map,
        Get_Info;

        /**
         * Maps the "opt" string of a result to a constant, returning null for any name that is not
         * declared here instead of throwing.
         */
        public static Command fromString(String Str) {
            Command command = null;
            try {
                // Enum.valueOf is case-sensitive and throws IllegalArgumentException for unknown
                // names; the catch turns that into the null return.
                command = valueOf(Str);
            } catch (Exception e) {
            }
            return command;
        }
    }

    /**
     * Login and association state: DENG_LU success stores kcode and sets isdenglu, IS_GUAN_LIAN
     * sets isassociated, and ap_version holds the fourth dotted field of the router version from
     * Get_Info, staying 0 until that result arrives.
     */
    public static String ECS_ID = "";
    public static boolean isdenglu = false;
    public static boolean isassociated = false;
    public static String kcode = "";
    public static int ap_version = 0;

    /**
     * True between onResume and onStop; MyResultReceiver drops every result while it is false.
     */
    boolean is_activity_run = false;

    private int version_code = 0;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String app_file = null;

    public static Activity myActivity = null;
    public static MyResultReceiver resultReceiver = null;
    public static String aptimezone;

    /**
     * Timestamp of the last Get_Bss request, used to send at most one per 24 hours; loop_times
     * counts poll attempts and is shared by both Runner and Runner_add_admin, each of which resets
     * it to 0 before starting.
     */
    static long last_get_bss_time = 0;
    static int loop_times = 0;

    /**
     * Created in onCreate on the main thread; every UI change made from results, schedulers or
     * static callers is posted through it.
     */
    private static Handler handler = null;

    /**
     * Shows a long toast from any thread by posting to handler; it needs onCreate to have run,
     * since both handler and myActivity are set there.
     */
    public static void log(final String message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(myActivity.getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        };
        handler.post(runnable);
    }

    /**
     * myDialog covers router switching and is dismissed by Get_Ssid, Get_Adminlist and other
     * results; myDialog_app_sec_trust belongs to the Runner poll and Add_admin_Dialog to the
     * Runner_add_admin poll.
     */
    private ProgressDialog myDialog;
    private ProgressDialog myDialog_app_sec_trust;
    private ProgressDialog Add_admin_Dialog;

    /**
     * In-layout confirm view reused for every prompt: each use sets it visible, sets the message
     * and installs a new button listener that replaces the previous one.
     */
    private MyAffirmCancelDialog myAffirmCancelDialog;

    private UpdateManager mUpdateManager;

    private ImageButton btn_yonghu_profile;

    private ImageButton switch_ap_btn;
    private TextView top_bar_title;
    private ImageView title_logo;

    private RelativeLayout relativelayout_loading_progressbar;
    private ProgressBar loading_progressbar;
    private Context mContext;

    private SlidingMenu mMenu;
    private ListView main_menu_listview;
    private LinearLayout linearlayout_main_menu_listview;
    private LinearLayout linearlayout_zuguanli;

    private MenuItemBaseAdapter menuItemBaseAdapter;

    /**
     * Every router of the remote management list, handed to groupManageActivity; current_ssid and
     * current_mac name the router whose menu row gets an SSID label.
     */
    private ArrayList<scan_ap_service.ap_info> group_manage;
    private String current_ssid;
    private String current_mac;

    /**
     * Closing the menu only needs the layout reset done in slidingClose.
     */
    @Override
    public void onClose() {
        slidingClose();
    }

    /**
     * Opening the menu by swipe goes through the same refresh as the top-bar button.
     */
    @Override
    public void onOpen() {
        slidingOpen();

    }

    public Fragment_Presentation getFragment_presentation() {
        return fragment_presentation;
    }

    public Context getmContext() {
        return mContext;
    }

    public SlidingMenu getmMenu() {
        return mMenu;
    }

    /**
     * Refreshes connection fields and then requests Get_Administrable_Local_AP; its result fills
     * the menu list and, when a network is up, chains Get_App_Long_Manage_List, so the menu
     * content is rebuilt on every open.
     */
    public void slidingOpen() {
        WifiAdmin wifiInfo = new WifiAdmin(myActivity);
        if (wifiInfo != null) {
            if (wifiInfo.getSSID() != null && wifiInfo.getBSSID() == null) {
            }
            // The BSSID is normalised with DBManager.mac_format so later comparisons against list
            // MACs use one format.
            connected_ap_ssid = wifiInfo.getSSID();
            connected_ap_bssid = DBManager.mac_format(wifiInfo.getBSSID());
            // Only while managing the joined router in local mode does the joined network also
            // become the managed router; a router picked from the list keeps its own config_ap
            // values, which then decide the highlighted row.
            if (is_local_ap_config) {
                if (is_local_control) {
                    config_ap_bssid = DBManager.mac_format(wifiInfo.getBSSID());
                    config_ap_ssid = wifiInfo.getSSID();
                }
                current_ssid = wifiInfo.getSSID();
                current_mac = DBManager.mac_format(wifiInfo.getBSSID());
            } else {
                current_ssid = config_ap_ssid;
                current_mac = DBManager.mac_format(config_ap_bssid);
            }
        }

        // phone_id is sent so workerService can include this phone in the request; the reply is
        // handled by the Get_Administrable_Local_AP cases of MyResultReceiver.
        String MY_ACTION = "Get_Administrable_Local_AP";
        Intent intent = new Intent(myActivity, workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.putExtra("phone_id", phone_id);
        intent.setAction(MY_ACTION);
        startService(intent);


    }

    /**
     * Undoes the weighted heights that the Get_App_Long_Manage_List handler applies to long lists,
     * returning both the list and the group row to wrap_content before the adapter redraws.
     */
    public void slidingClose() {
        LinearLayout.LayoutParams lpmenu = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        main_menu_listview.setLayoutParams(lpmenu);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearlayout_zuguanli.setLayoutParams(lp);

        menuItemBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Set in init_view; setChioceItem and onBackPressed both need it, so init_view must run before
     * the first tab is chosen.
     */
    FragmentManager fManager;

    private LinearLayout route_setting = null;
    private LinearLayout admin_setting = null;
    private LinearLayout cookey = null;
    private LinearLayout presentation = null;

    private TextView route_setting_textView;
    private TextView admin_setting_textView;
    private TextView cookey_textView;
    private TextView presentation_textView;

    private ImageView route_setting_image;
    private ImageView admin_setting_image;
    private ImageView cookey_image;
    private ImageView presentation_image;

    /**
     * Each tab fragment is kept so setChioceItem can tell whether it is already on screen; a
     * hidden one is replaced by a fresh instance rather than reused.
     */
    private Fragment_Presentation fragment_presentation;
    private Fragment_RouteSetting fragment_routesetting;
    private Fragment_Client fragment_client;
    private Fragment_admin_setting fragment_admin_setting;
    private Fragment_user_guanlian fragment_user_guanlian;

    /**
     * Latest fragment that registered through setSelectedFragment; onBackPressed gives it the
     * first chance to handle Back and clears it once it is no longer visible.
     */
    private BackHandledFragment mBackHandedFragment;

    private ArrayList<ap_info> ap_infoArrayList;

    private IntentFilter intentFilter;
    private NetworkChangeReceiver networkChangeReceiver;

    private int screenWidth;
    private int screenHeight;

    /**
     * Set false by NetworkChangeReceiver when no network is connected and true otherwise.
     */
    public static boolean shifolianwangorkisslink = true;

    /**
     * Order matters: myActivity, the menu, handler, the dialog view and resultReceiver are set up
     * before checkCurrentBssidIsKisslink and the service requests that use them, and init_view
     * runs before setChioceItem(0) because it sets fManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myActivity is the static reference that pollers, runnables and log() use for context, so
        // it is assigned before anything else.
        myActivity = this;
        mContext = myActivity;

        // The layout hosts the SlidingMenu; this activity listens to its open and close so the
        // router list refreshes and resets itself.
        setContentView(R.layout.layout_main_sliding);
        mMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        mMenu.setOnOpenListener(this);
        mMenu.setOnCloseListener(this);

        // Screen size in pixels is kept for the Get_App_Long_Manage_List handler, which converts
        // the height to dip to decide when the list must share space by weight.
        WindowManager wm = (WindowManager) myActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        presentation_image = (ImageView) findViewById(R.id.presentation_image);
        route_setting_image = (ImageView) findViewById(R.id.route_setting_image);
        cookey_image = (ImageView) findViewById(R.id.cookey_image);
        admin_setting_image = (ImageView) findViewById(R.id.admin_setting_image);

        presentation_textView = (TextView) findViewById(R.id.presentation_textView);
        route_setting_textView = (TextView) findViewById(R.id.route_setting_textView);
        cookey_textView = (TextView) findViewById(R.id.cookey_textView);
        admin_setting_textView = (TextView) findViewById(R.id.admin_setting_textView);

        // The group management row opens groupManageActivity with the remote list only when
        // ap_version exceeds 1507; at or below it, including 0 before Get_Info has answered, it
        // offers a firmware check instead.
        linearlayout_zuguanli = (LinearLayout) findViewById(R.id.linearlayout_zuguanli);
        linearlayout_zuguanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ap_version > 1507) {
                    Intent intent = new Intent(getBaseContext(), groupManageActivity.class);
                    intent.putExtra("group_manage", group_manage);
                    startActivity(intent);
                    slidingClose();
                    mMenu.showContent(true);
                } else {
                    myAffirmCancelDialog.setVisibility(View.VISIBLE);
                    myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.nindeapbanbenguodidouhaoqingninlianwangshengjiap));
                    myAffirmCancelDialog.setOnButtonClickListener(new MyButtonLister2());
                }
            }
        });

        top_bar_title = (TextView) findViewById(R.id.top_bar_title);

        // Created here on the main thread, so posted runnables always run on the UI thread
        // whatever thread posts them.
        handler = new Handler();

        // Built with a null Handler, so onReceiveResult runs on whatever thread workerService
        // sends from; that is why every view change in it goes through handler.post.
        resultReceiver = new MyResultReceiver(null);
        // Resetting to 0 makes the first successful admin lookup of this activity request Get_Bss
        // at once, since any current time is more than a day after 0.
        last_get_bss_time = 0;

        title_logo = (ImageView) findViewById(R.id.title_logo_img);

        myAffirmCancelDialog = (MyAffirmCancelDialog) findViewById(R.id.main_mydialog);

        relativelayout_loading_progressbar = (RelativeLayout) findViewById(R.id.relativelayout_loading_progressbar);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

        // The "isNew" key written by the Get_Version handler is kept in these default preferences.
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = pref.edit();

        // Runs before the list views are bound, but the dialog's buttons can only be pressed after
        // onCreate returns on the main thread, so slidingOpen and slidingClose find the views
        // ready by then.
        checkCurrentBssidIsKisslink(this);

        // Listens for connectivity changes for the lifetime of the activity; onDestroy unregisters
        // it.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);

        {//init_db
            // The database version map is created and initialised first, then the admin, client
            // and group tables are created so later lookups and updates find them.
            database_version_db_manager db_v = new database_version_db_manager(getBaseContext(), getBaseContext().getString(R.string.db_v_map), getBaseContext().getString(R.string.db_v_map_tablename));
            db_v.database_create(this);
            db_v.init_db();

            Fragment_admin_setting.database_create(getBaseContext());
            Fragment_client_setting.database_create(getBaseContext());
            Fragment_group_manage.database_create(getBaseContext());
        }

        // The app version code is read from resources and later compared with the server's version
        // in the Get_Version handler.
        version_code = getVerCode(getBaseContext());

        init_view();

        // Both services are started without an action first; later requests reuse the same running
        // workerService.
        Intent woservice_intent = new Intent(myActivity, workerService.class);
        startService(woservice_intent);

        Intent service_intent = new Intent(myActivity, scan_ap_service.class);
        startService(service_intent);

        mUpdateManager = new UpdateManager(this, myActivity);

        // connected_ap_mac is set only for a joined router whose BSSID passes check_bssid;
        // otherwise it stays null until remote mode fills it.
        if (scan_ap_service.isWifiConnect(myActivity)) {
            String bssid = scan_ap_service.get_router_bssid(myActivity);
            if (bssid != null) {
                if (scan_ap_service.check_bssid(bssid)) {
                    connected_ap_mac = DBManager.mac_format(bssid);
                }
            }
        }

        // Prefers the MAC reported by WifiManager, lower-cased so it matches the MACs in admin
        // lists.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                if (info.getMacAddress() != null) {
                    phone_id = info.getMacAddress().toLowerCase();
                }
            }
        }
        // When WifiInfo gives no MAC, or gives this fixed address, the wlan interface address from
        // getMacAddress is used instead.
        if (phone_id == null || phone_id.contains("02:00:00:00:00:00")) {
            phone_id = getMacAddress();
        }
        // The device id becomes phone_uuid, which is sent in admin requests and compared with the
        // uuid stored for this phone in check_user_permission.
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        phone_uuid = tm.getDeviceId();

        // Asks workerService to read the OUI data; no receiver is attached, so no result comes
        // back to this activity.
        Intent intent_oui = new Intent(this, workerService.class);
        intent_oui.setAction("Update_oui");
        intent_oui.putExtra("opt", "read");
        startService(intent_oui);

        //推送
        JPushInterface.setDebugMode(true); // 设置开启日志
        // phone_uuid is registered as the push alias, so it must be read before this call.
        JPushInterface.setAlias(myActivity, phone_uuid, null);
        JPushInterface.init(myActivity);     // 初始化 JPush
        // Keeps a single push notification in the notification bar.
        JPushInterface.setLatestNotificationNumber(myActivity, 1);

        // Shows the home tab; the tab styling is posted to handler while the fragment transaction
        // commits immediately.
        setChioceItem(0); //默认选载第一行标签


        //=============slidingmenu_listview
        main_menu_listview = (ListView) findViewById(R.id.main_menu_listview);
        linearlayout_main_menu_listview = (LinearLayout) findViewById(R.id.linearlayout_main_menu_listview);
        btn_yonghu_profile = (ImageButton) findViewById(R.id.btn_yonghu_profile); //用户中心按钮
        // Associated users go to shopActivity; others get Fragment_user_guanlian in the content
        // area, added to the back stack so Back returns to the previous tab.
        btn_yonghu_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearChioce();
                if (isassociated) { //是关联用户，则跳转至商城界面
                    startActivity(new Intent(getBaseContext(), shopActivity.class));
                } else { //不是关联用户，则跳转至登录绑定界面
                    FragmentTransaction transaction = fManager.beginTransaction();
                    fragment_user_guanlian = new Fragment_user_guanlian();
                    transaction.replace(R.id.content, fragment_user_guanlian, "fragment_user_guanlian");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        //未采用中文环境，不显示用户中心按钮
        if (!Locale.getDefault().getLanguage().contains("zh")) {
            btn_yonghu_profile.setVisibility(View.GONE);
        }

        // Toggles the menu and runs slidingOpen or slidingClose itself, since the open and close
        // listeners may not fire for programmatic toggles.
        switch_ap_btn = (ImageButton) findViewById(R.id.switch_ap_btn);
        switch_ap_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenu.isMenuShowing()) {
                    slidingClose();
                    mMenu.showContent();
                } else {
                    slidingOpen();
                    mMenu.showMenu();
                }

            }
        });
        // ap_infoArrayList backs the menu adapter, so handlers mutate it in place and call
        // notifyDataSetChanged rather than replacing it.
        ap_infoArrayList = new ArrayList<ap_info>();
        group_manage = new ArrayList<ap_info>();
        menuItemBaseAdapter = new MenuItemBaseAdapter(mContext, ap_infoArrayList);
        main_menu_listview.setAdapter(menuItemBaseAdapter);

        // Decides, from the clicked row's MAC and whether that MAC is in the remote list, whether
        // to ignore the click, offer remote control or offer local management of that router.
        main_menu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The MAC is read from the row view, while select_index later indexes
                // ap_infoArrayList, so the adapter's position must match the list order.
                TextView tv = (TextView) view.findViewById(R.id.item_menu_mac_tv);
                final String config_mac = tv.getText().toString();
                final int select_index = position;
                // isfa becomes true if any entry with this MAC has is_long set, so a MAC present
                // both locally and remotely counts as remote.
                isfa = false;
                for (int t = 0; t < ap_infoArrayList.size(); t++) {
                    ap_info ai = ap_infoArrayList.get(t);
                    if (ai.mac.equals(config_mac) && ai.is_long) { //用户点击远程
                        isfa = true;
                    }
                }
                // The flag ends up true when the clicked kind matches the current mode: a remote
                // row while is_local_control is false, or a local row while it is true.
                boolean yuanchengbendiChange = false;
                if (isfa != is_local_control) {
                    yuanchengbendiChange = true;
                }

                // Clicking the router already being managed, in the mode already in use, only
                // closes the menu.
                if (DBManager.eaqual11ac(config_mac, DBManager.mac_format(config_ap_bssid)) && yuanchengbendiChange) {
                    //当前连接的AP是用户点击的AP，且点击的视角发生了变化
                    slidingClose();
                    mMenu.showContent();
                } else if (isfa) {
                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {
                            slidingClose();
                            mMenu.showContent();
                            myAffirmCancelDialog.setVisibility(View.VISIBLE);
                            myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_shifojiangAPPdangqianguanlideluyouqixiugaiweiyuanchengluyouqimaohao) + config_mac);
                            myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                    // connected_ap_mac and config_ap_bssid both take the clicked
                                    // MAC so later router requests are addressed to the remote
                                    // router.
                                    is_local_control = false;
                                    connected_ap_mac = config_mac;
                                    config_ap_bssid = config_mac;
                                    fragment_presentation.Get_Info();
                                    fragment_presentation.Get_Version();
                                }

                                @Override
                                public void setOnNegativeClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                } else {
                    // Local row: after confirmation, either return to the joined router or start
                    // managing the clicked router by IP.
                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {
                            slidingClose();
                            mMenu.showContent();
                            myAffirmCancelDialog.setVisibility(View.VISIBLE);
                            myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_shifojiangAPPdanqianguanlideluyouqixiugaiweimaohao) + config_mac);
                            myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {
                                    // The joined router's path resets all config_ap fields so the
                                    // joined network is the managed router again, clears
                                    // get_admin_process and refetches the admin list before
                                    // showing the home tab.
                                    is_local_control = true;
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                    //判断点击的路由器MAC是否等于手机连接AP的MAC
                                    if (connected_ap_bssid.equals(config_mac)) {
                                        get_admin_process = "none";
                                        String MY_ACTION = "Get_Adminlist";
                                        Intent intent = new Intent(myActivity, workerService.class);
                                        intent.putExtra("receiver", resultReceiver);
                                        intent.setAction(MY_ACTION);
                                        startService(intent);

                                        // Clearing config_ap_bssid lets onResume refill it from
                                        // the joined network.
                                        is_local_ap_config = true;
                                        config_ap_ip = null;
                                        config_ap_bssid = null;
                                        config_ap_ssid = null;
                                        setChioceItem(0);
                                    }

                                    //否则切换到点击的路由器
                                    else {
                                        // Managing a router other than the joined one: its IP and
                                        // MAC come from ap_infoArrayList at the clicked position,
                                        // and Get_Ssid is requested; that result fills
                                        // config_ap_ssid and fetches its admin list, and a failure
                                        // restores local mode.
                                        is_local_ap_config = false;

                                        try {
                                            config_ap_ip = String.valueOf(ap_infoArrayList.get(select_index).ip);
                                            config_ap_bssid = String.valueOf(DBManager.mac_format(ap_infoArrayList.get(select_index).mac));
                                            String MY_ACTION = "Get_Ssid";
                                            Intent intent = new Intent(myActivity, workerService.class);
                                            intent.setAction(MY_ACTION);
                                            intent.putExtra("receiver", resultReceiver);
                                            startService(intent);

                                            // This dialog stays up until the Get_Ssid or
                                            // Get_Adminlist result dismisses it; the user can
                                            // still cancel it with Back.
                                            myDialog = ProgressDialog.show(myActivity, getResources().getString(R.string.activity_main_zhengzaiqiehuanguanliluyouqidinadian), getResources().getString(R.string.activity_main_lianjiezhongdouhaoqingshaohoudiandian), true, true);
                                            myDialog.setCanceledOnTouchOutside(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void setOnNegativeClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                }

            }
        });

    }

    /**
     * When a network is joined and check_bssid rejects its BSSID, asks the user to pick a router;
     * the single button opens the side menu, or closes it if it is already open.
     */
    private void checkCurrentBssidIsKisslink(Context context) {
        WifiAdmin wa = new WifiAdmin(context);
        String netAPMac = wa.getBSSID();
        if (netAPMac != null) {
            boolean ischeck = scan_ap_service.check_bssid(netAPMac);
            // No prompt appears when getBSSID returns null, for example with no Wi-Fi connection.
            if (!ischeck) {
                myAffirmCancelDialog.setVisibility(View.VISIBLE);
                myAffirmCancelDialog.setMessage(getResources().getString(R.string.activity_main_jianchedaonindangqianlianjiedeWIFIbushiKisslinkwangluodouhaoqingshoudongxuanzheyaoguanlideluyouqi));
                myAffirmCancelDialog.setNegativeBtnGONE();
                myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                    @Override
                    public void setOnPositiveClick() {
                        if (mMenu.isMenuShowing()) {
                            slidingClose();
                            mMenu.showContent();
                        } else {
                            slidingOpen();
                            mMenu.showMenu();
                        }
                        myAffirmCancelDialog.setVisibility(View.GONE);
                    }

                    @Override
                    public void setOnNegativeClick() {
                        myAffirmCancelDialog.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Firmware-upgrade prompt listener: the positive button hides the dialog and starts
     * Upgrade_Firmware_Manager.checkUpdateInfo.
     */
    class MyButtonLister2 implements MyAffirmCancelDialog.OnButtonClickListener {

        @Override
        public void setOnPositiveClick() {
            myAffirmCancelDialog.setVisibility(View.GONE);
            Upgrade_Firmware_Manager firmware_manager = new Upgrade_Firmware_Manager(myActivity, myActivity);
            firmware_manager.checkUpdateInfo();
        }

        @Override
        public void setOnNegativeClick() {
            myAffirmCancelDialog.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Index 0 to 3 selects home, router settings, clients and admin settings; any other index
     * commits nothing and styles nothing.
     */
    public void setChioceItem(int index) {
        // The transaction is opened for every index, but it is committed only when a fragment is
        // actually replaced; the break paths leave it uncommitted, so nothing changes.
        FragmentTransaction transaction = fManager.beginTransaction();
        switch (index) {
            case 0://首页
                // Tab colours and title are posted to handler, so they update after this method
                // returns, even when the fragment itself is left in place.
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        clearChioce();
                        presentation_textView.setTextColor(getResources().getColor(R.color.tabblue));
                        presentation_image.setImageResource(R.drawable.tab_btn_homeblue);
                        title_logo.setVisibility(View.VISIBLE);
                        top_bar_title.setVisibility(View.GONE);
                    }
                };
                handler.post(runnableUi);

                // A fragment that is already visible is kept, so tapping the current tab does not
                // reload it; a hidden one is replaced by a new instance, discarding any earlier
                // state.
                if (fragment_presentation == null) {
                    fragment_presentation = new Fragment_Presentation();
                    transaction.replace(R.id.content, fragment_presentation, "fragment_presentation");
                } else {
                    if (!fragment_presentation.isVisible()) {
                        fragment_presentation = new Fragment_Presentation();
                        transaction.replace(R.id.content, fragment_presentation, "fragment_presentation");
                    } else {
                        break;
                    }
                }
                transaction.commit();

                break;

            case 1://路由器设置
                Runnable runnableUi1 = new Runnable() {
                    @Override
                    public void run() {
                        clearChioce();
                        route_setting_textView.setTextColor(getResources().getColor(R.color.tabblue));
                        route_setting_image.setImageResource(R.drawable.tab_btn_routerblue);
                        title_logo.setVisibility(View.GONE);
                        top_bar_title.setVisibility(View.VISIBLE);
                        top_bar_title.setText(R.string.activity_main_luyouqishezhi);
                    }
                };
                handler.post(runnableUi1);

                if (fragment_routesetting == null) {
                    fragment_routesetting = new Fragment_RouteSetting();
                    transaction.replace(R.id.content, fragment_routesetting, "fragment_route_setting");
                } else {
                    if (!fragment_routesetting.isVisible()) {
                        fragment_routesetting = new Fragment_RouteSetting();
                        transaction.replace(R.id.content, fragment_routesetting, "fragment_route_setting");
                    } else {
                        break;
                    }
                }
                transaction.commit();
                break;

            case 2: //终端设置
                // The clients tab also hides title_view directly, outside the posted runnable.
                this.findViewById(R.id.title_view).setVisibility(View.GONE);
                Runnable runnableUi2 = new Runnable() {
                    @Override
                    public void run() {
                        clearChioce();
                        cookey_textView.setTextColor(getResources()
                                .getColor(R.color.tabblue));
                        cookey_image.setImageResource(R.drawable.tab_btn_terminalsblue);
                        title_logo.setVisibility(View.GONE);
                        top_bar_title.setVisibility(View.VISIBLE);
                        top_bar_title.setText(R.string.activity_main_zhongduanshezhi);
                    }
                };
                handler.post(runnableUi2);

                if (fragment_client == null) {
                    fragment_client = new Fragment_Client();
                    transaction.replace(R.id.content, fragment_client, "fragment_coolkey");
                } else {
                    if (!fragment_client.isVisible()) {
                        fragment_client = new Fragment_Client();
                        transaction.replace(R.id.content, fragment_client, "fragment_coolkey");
                    } else {
                        break;
                    }
                }
                transaction.commit();
                break;
            case 3://管理员设置
                Runnable runnableUi3 = new Runnable() {
                    @Override
                    public void run() {
                        clearChioce();
                        admin_setting_textView.setTextColor(getResources().getColor(R.color.tabblue));
                        admin_setting_image.setImageResource(R.drawable.tab_btn_userblue);
                        title_logo.setVisibility(View.GONE);
                        top_bar_title.setVisibility(View.VISIBLE);
                        top_bar_title.setText(R.string.activity_main_guanliyuanshezhi);
                    }
                };
                handler.post(runnableUi3);

                if (fragment_admin_setting == null) {
                    fragment_admin_setting = new Fragment_admin_setting();
                    transaction.replace(R.id.content, fragment_admin_setting, "fragment_admin_setting");
                } else {
                    if (!fragment_admin_setting.isVisible()) {
                        fragment_admin_setting = new Fragment_admin_setting();
                        transaction.replace(R.id.content, fragment_admin_setting, "fragment_admin_setting");
                    } else {
                        break;
                    }
                }
                transaction.commit();
                break;
        }

    }

    //全部清除颜色选中状态
    public void clearChioce() {
        // Resets all four tabs to the grey colour and plain icons; the tab cases of setChioceItem
        // call it before highlighting the selected one.
        presentation_textView.setTextColor(getResources().getColor(
                R.color.tabhui));
        route_setting_textView.setTextColor(getResources().getColor(
                R.color.tabhui));
        cookey_textView.setTextColor(getResources()
                .getColor(R.color.tabhui));
        admin_setting_textView.setTextColor(getResources().getColor(R.color.tabhui));

        route_setting_image.setImageResource(R.drawable.tab_btn_router);
        admin_setting_image.setImageResource(R.drawable.tab_btn_user);
        cookey_image.setImageResource(R.drawable.tab_btn_terminals);
        presentation_image.setImageResource(R.drawable.tab_btn_home);
    }

    /**
     * fManager must be set before setChioceItem runs, and all four tab containers share
     * tab_view_listener.
     */
    private void init_view() {
        fManager = myActivity.getFragmentManager();

        route_setting = (LinearLayout) findViewById(R.id.route_setting);
        route_setting.setOnClickListener(tab_view_listener);

        admin_setting = (LinearLayout) findViewById(R.id.admin_setting);
        admin_setting.setOnClickListener(tab_view_listener);

        cookey = (LinearLayout) findViewById(R.id.cookey);
        cookey.setOnClickListener(tab_view_listener);

        presentation = (LinearLayout) findViewById(R.id.presentation);
        presentation.setOnClickListener(tab_view_listener);
    }

    /**
     * Time of the previous tab click, used by tab_view_listener to ignore taps that follow too
     * closely.
     */
    long long_curr = System.currentTimeMillis();

    /**
     * Home is always reachable; the other tabs need check_permision, and taps within 50 ms of the
     * previous one are ignored.
     */
    private View.OnClickListener tab_view_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Example: clicks at 1000 ms and 1030 ms are 30 ms apart, so the second does
                // nothing; long_curr is updated either way, so quick repeated taps keep being
                // ignored.
                if (System.currentTimeMillis() - long_curr > 50) {
                    switch (v.getId()) {
                        case R.id.presentation:
                            setChioceItem(0);
                            break;
                        case R.id.route_setting:
                            if (check_permision()) {
                                setChioceItem(1);
                            }
                            break;
                        case R.id.cookey:
                            if (check_permision()) {
                                setChioceItem(2);
                            }
                            break;
                        case R.id.admin_setting:
                            if (check_permision()) {
                                setChioceItem(3);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recorded after the switch, even when a tab change threw, so the next tap is measured
            // from this one.
            long_curr = System.currentTimeMillis();
        }
    };

    /**
     * In remote mode the || short-circuits and check_user_permission, with its dialogs and
     * requests, never runs; the router version check applies in both modes.
     */
    private boolean check_permision() {
        return (!is_local_control || check_user_permission()) && check_ap_version();
    }

    /**
     * Passes while ap_version is 0 or no mapping row exists for the app's version code; otherwise
     * the router version must lie within the stored min and max.
     */
    private boolean check_ap_version() {
        if (ap_version > 0 && myActivity != null) {
            app_version_image_version_map_db map_db = new app_version_image_version_map_db(myActivity);
            // Rows come from the Get_App_Image_Map handler; for example a row mapping this app to
            // min 1500 and max 1600 allows ap_version 1550 and rejects 1601.
            app_version_image_version_map_db.image_version res = map_db.lookup_app_image(myActivity.getResources().getInteger(R.integer.app_versionCode));
            if (res != null) {
                if (ap_version > res.max_version || ap_version < res.min_version) {
                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {
                            myAffirmCancelDialog.setVisibility(View.VISIBLE);
                            myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.nindeapbanbenguodidouhaoqingninlianwangshengjiap));
                            myAffirmCancelDialog.setOnButtonClickListener(new MyButtonLister2());
                        }
                    };
                    Runnable runnableUilong = new Runnable() {
                        @Override
                        public void run() {
                            myAffirmCancelDialog.setVisibility(View.VISIBLE);
                            myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_yuanchengmoshiwufashiyongcigongneng));
                            myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                }

                                @Override
                                public void setOnNegativeClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                }
                            });
                        }
                    };
                    // The local mode prompt offers a firmware upgrade through MyButtonLister2,
                    // while remote mode only says the feature is unavailable.
                    if (is_local_control) {
                        handler.post(runnableUi);
                    } else {
                        handler.post(runnableUilong);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when the admin lookup has finished and this phone's MAC is a stored admin
     * whose uuid is "null" or equals phone_uuid; every false path shows a toast or dialog.
     */
    private boolean check_user_permission() {

        // "none" means a Get_Adminlist request is still in flight, so the user is asked to wait
        // instead of being judged on stale data.
        if (get_admin_process.equals("none")) {
            Runnable runnableUi = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(myActivity.getBaseContext(), getResources().getString(R.string.activity_main_zhengzaihuoquguanliyuanxinxidouhaoqingshaohou), Toast.LENGTH_SHORT).show();
                }
            };
            handler.post(runnableUi);
            return false;
        }
        if (get_admin_process.equals("fail")) {
            Runnable runnableUi = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(myActivity.getBaseContext(), getResources().getString(R.string.activity_huoquguanliyuanshibai), Toast.LENGTH_SHORT).show();
                }
            };
            handler.post(runnableUi);
            return false;
        }
        // With no stored admins the user is offered to become one via MyButtonLister, but only
        // until they accept; the method then carries on with the lookup below.
        if (Fragment_admin_setting.database_get_count(myActivity.getBaseContext()) == 0 && !showAdminDialog) {
            myAffirmCancelDialog.setVisibility(View.VISIBLE);
            myAffirmCancelDialog.setMessage(getResources().getString(R.string.activity_main_luyouqidangqianmeiyouguanliyuandouhaoshifojiangbenjishezhiweiluyouqideguanliyuan));
            myAffirmCancelDialog.setOnButtonClickListener(new MyButtonLister());
        }

        // Not finding phone_id lists the known admin usernames, refetches the admin list and
        // refuses; a null username list refuses silently.
        Database_lookup_result result = Fragment_admin_setting.database_lookup(myActivity.getBaseContext(), phone_id);
        if (result != Database_lookup_result.SUCCESS) {
            ArrayList<String> username = Fragment_admin_setting.database_get_admin_username(myActivity.getBaseContext());
            if (username == null) {

            } else {
                // Joins usernames with commas, e.g. ["Administrator","guest"] gives
                // "Administrator,guest"; the loop's null start avoids a leading comma.
                String userlist = null;
                for (int i = 0; i < username.size(); i++) {
                    if (userlist == null) {
                        userlist = username.get(i);
                    } else {
                        userlist = userlist + "," + username.get(i);
                    }
                }

                myAffirmCancelDialog.setVisibility(View.VISIBLE);
                myAffirmCancelDialog.setMessage(getResources().getString(R.string.activity_main_ninbushiluyouqideguanliyuandouhaoguanliyuanID) + userlist + getResources().getString(R.string.activity_main_douhaohuoqingshaodengjiangnintianjiaweiguanliyuan));
                myAffirmCancelDialog.setNegativeBtnGONE();
                myAffirmCancelDialog.setOnButtonClickListener(new MyButtonLister4());
                String MY_ACTION = "Get_Adminlist";
                Intent intent = new Intent(myActivity, workerService.class);
                intent.putExtra("receiver", resultReceiver);
                intent.setAction(MY_ACTION);
                myActivity.startService(intent);
            }
            return false;
        } else {
            // A stored uuid of the literal text "null" means none has been recorded yet, so this
            // phone's uuid is pushed with Update_Adminlist and access is granted.
            MessageItem res = Fragment_admin_setting.database_get_item(myActivity, phone_id);
            if (res != null) {
                if (res.uuid.trim().equals("null")) {
                    String MY_ACTION = "Update_Adminlist";
                    Intent intent = new Intent(myActivity, workerService.class);
                    intent.putExtra("mac", phone_id);
                    intent.putExtra("uuid", phone_uuid);
                    intent.putExtra("trust_push", "1");
                    intent.putExtra("updown_push", "0");
                    intent.putExtra("receiver", resultReceiver);
                    intent.setAction(MY_ACTION);
                    myActivity.startService(intent);
                } else if (!res.uuid.equals(phone_uuid)) {
                    // A different recorded uuid refuses access without any message.
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Set true once the user accepts the admin offer and false if they decline, so only acceptance
     * suppresses the offer for the rest of the activity's life.
     */
    private boolean showAdminDialog = false;

    /**
     * Listener for the offer made when no admin exists: accepting runs change_ap_admin.
     */
    class MyButtonLister extends MyButtonLister4 {
        @Override
        public void setOnPositiveClick() {
            myAffirmCancelDialog.setVisibility(View.GONE);
            change_ap_admin();
            showAdminDialog = true;
        }

        @Override
        public void setOnNegativeClick() {
            myAffirmCancelDialog.setVisibility(View.GONE);
            showAdminDialog = false;
        }
    }

    /**
     * Plain listener whose buttons only hide the dialog; MyButtonLister extends it.
     */
    class MyButtonLister4 implements MyAffirmCancelDialog.OnButtonClickListener {

        @Override
        public void setOnPositiveClick() {
            myAffirmCancelDialog.setVisibility(View.GONE);
        }

        @Override
        public void setOnNegativeClick() {
            myAffirmCancelDialog.setVisibility(View.GONE);
        }
    }

    /**
     * A phone already on the trusted list is added as "Administrator" straight away; otherwise a
     * one-second poll waits until the router lists an admin.
     */
    private void change_ap_admin() {
        // app_sec_trust_list is a ";"-joined MAC string, so contains checks a substring of it.
        if (app_sec_trust_list != null && app_sec_trust_list.contains(phone_id)) {
            Runnable runnableUi = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_tianjiaguanliyuanchenggongdouhaoIDmaohaoAdministrator), Toast.LENGTH_LONG).show();
                }
            };
            handler.post(runnableUi);

            // The pattern yields year-month-day with month and day not zero-padded.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
            String time = dateFormat.format(new Date());

            //添加管理员账号
            Intent intent = new Intent(myActivity, workerService.class);
            intent.putExtra("mac", phone_id);
            intent.putExtra("username", "Administrator");
            intent.putExtra("time", time);
            intent.putExtra("uuid", phone_uuid);
            intent.setAction("Add_Adminlist");
            myActivity.startService(intent);

            // Refetching the admin list lets the Get_Adminlist handler store the new admin and set
            // get_admin_process to "success".
            Intent intent_admin = new Intent(myActivity, workerService.class);
            intent_admin.putExtra("receiver", resultReceiver);
            intent_admin.setAction("Get_Adminlist");
            myActivity.startService(intent_admin);
        } else {
            // Cancelling the dialog also stops the poll, so a user who gives up leaves no
            // background requests.
            Add_admin_Dialog = ProgressDialog.show(myActivity, getResources().getString(R.string.activity_main_qingyongshoujiqukissluyouqi), getResources().getString(R.string.activity_main_lianjiezhongdouhaoqingshaohoudiandian), true, true);
            Add_admin_Dialog.setCanceledOnTouchOutside(false);
            Add_admin_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (scheduler != null) {
                        scheduler.shutdown();
                    }
                }
            });

            // Any earlier scheduler is shut down before a new one is built, so at most one
            // Runner_add_admin is polling.
            loop_times = 0;

            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
            }
            scheduler = Executors.newScheduledThreadPool(1);
            // No initial delay and one second between the end of one run and the start of the
            // next, so a slow request stretches the interval.
            scheduler.scheduleWithFixedDelay(new Runner_add_admin(), 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Executor for Runner_add_admin; each run shuts it down itself when it finishes, whether it
     * succeeds or fails.
     */
    ScheduledExecutorService scheduler;

    /**
     * Polls the router's adminlist discover call until it returns a non-empty admin array, the
     * router IP is lost, the router answers with an error, or 61 attempts pass.
     */
    private class Runner_add_admin implements Runnable {

        @Override
        public void run() {
            // A null router IP means the phone is no longer on a router workerService can reach,
            // which ends the poll at once.
            String kisslink_router_ip = workerService.get_router_ip(myActivity.getBaseContext());
            if (kisslink_router_ip == null) {
                Add_admin_Dialog.dismiss();
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_tianjiaguanliyuanshibai), Toast.LENGTH_SHORT).show();
                    }
                };
                handler.post(runnableUi);
                scheduler.shutdown();
            } else if (loop_times > 60) {
                // loop_times is tested before it is incremented, so attempts run with counts 0 to
                // 60, 61 requests, and the run that sees 61 reports failure.
                Add_admin_Dialog.dismiss();
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_tianjiaguanliyuanshibai), Toast.LENGTH_SHORT).show();
                    }
                };
                handler.post(runnableUi);
                scheduler.shutdown();
            } else {
                // loop_times is shared with Runner, so the two polls running together would count
                // each other's attempts.
                loop_times++;

                // The router is addressed by IP over HTTPS, with connected_ap_mac as id and this
                // phone's uuid and MAC.
                String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + connected_ap_mac + "&opttype=adminlist&opt=discover&uuid=" + phone_uuid + "&mac=" + phone_id;
                String response = null;
                // Exceptions leave response null, which skips every branch below, so a failed
                // request just waits for the next tick.
                try {
                    response = CustomerHttpClient.get(url);
                } catch (RuntimeException e) {
                } catch (Exception e) {
                }

                if (response != null) {
                    // check_response returning 0 is the only case parsed; any other value ends the
                    // poll with a failure toast.
                    int json_res = workerService.check_response(response);
                    if (json_res == 0) {
                        try {
                            JSONObject data_js = new JSONObject(response);
                            JSONArray jsonArray = new JSONArray(data_js.getJSONObject("data").getString("admin"));

                            // An empty admin array keeps the poll running; the first non-empty one
                            // replaces the stored admin table and ends the poll with a success
                            // toast.
                            if (jsonArray.length() != 0) {
                                Add_admin_Dialog.dismiss();
                                List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
                                mMessageItems.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject temp_obj = jsonArray.getJSONObject(i);
                                    MessageItem item = new MessageItem();
                                    item.iconRes = R.drawable.admin_icn_admin;
                                    item.username = temp_obj.getString("username");
                                    item.mac = temp_obj.getString("mac");
                                    item.time = temp_obj.getString("time");
                                    item.uuid = temp_obj.getString("uuid");
                                    mMessageItems.add(item);
                                }

                                Fragment_admin_setting.database_update_admin(myActivity.getBaseContext(), mMessageItems);

                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_tianjiaguanliyuanchenggongdouhaoIDmaohaoAdministrator), Toast.LENGTH_LONG).show();
                                    }
                                };
                                handler.post(runnableUi);
                                scheduler.shutdown();
                            }

                        } catch (Exception e) {
                            // A malformed reply ends the poll with a failure toast; the inner try
                            // repeats the same steps if the first attempt throws.
                            try {
                                Add_admin_Dialog.dismiss();
                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_tianjiaguanliyuanshibai), Toast.LENGTH_SHORT).show();
                                    }
                                };
                                handler.post(runnableUi);
                                scheduler.shutdown();
                            } catch (Exception ee) {
                                Add_admin_Dialog.dismiss();
                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_tianjiaguanliyuanshibai), Toast.LENGTH_SHORT).show();
                                    }
                                };
                                handler.post(runnableUi);
                                scheduler.shutdown();
                            }
                        }
                    } else {
                        Add_admin_Dialog.dismiss();
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_tianjiaguanliyuanshibai), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.post(runnableUi);
                        scheduler.shutdown();
                    }
                }

            }

        }

    }

    /**
     * Adds and enables a network for the given SSID and key, then polls every 2 seconds until the
     * phone has joined it or 16 checks have passed; auth "open" uses no key, "wpa" uses WPA-PSK
     * over WPA, and any other value uses WPA-PSK over RSN.
     */
    private void change_wifi_configuration(final String ssid_new, final String psw, final String auth) {
        final String ssid_new_fi = ssid_new;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wc = new WifiConfiguration();
        int networkId;
        if (auth.equals("open")) {
            // WifiConfiguration expects plain-text SSIDs and passphrases wrapped in double quotes;
            // hiddenSSID makes the system probe for the network even if it is not broadcast.
            wc.SSID = "\"" + ssid_new + "\"";
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.hiddenSSID = true;
            networkId = wifiManager.addNetwork(wc);
            if (networkId == -1) {
                return;
            }
            wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
        } else if (auth.equals("wpa")) {
            // TKIP and CCMP are both allowed as group and pairwise ciphers, so either cipher the
            // router uses is accepted.
            wc.SSID = "\"" + ssid_new + "\"";
            wc.preSharedKey = "\"" + psw + "\"";
            wc.hiddenSSID = true;
            wc.status = WifiConfiguration.Status.ENABLED;
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            networkId = wifiManager.addNetwork(wc);
            // 如果没有网络id，说明添加失败。
            if (networkId == -1) {
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        relativelayout_loading_progressbar.setVisibility(View.GONE);
                        myAffirmCancelDialog.setVisibility(View.VISIBLE);
                        myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qiehuangengaoanquanxingwangluoshibai));
                        myAffirmCancelDialog.setNegativeBtnGONE();
                        myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {
                                myAffirmCancelDialog.setVisibility(View.GONE);
                            }

                            @Override
                            public void setOnNegativeClick() {
                                myAffirmCancelDialog.setVisibility(View.GONE);
                            }
                        });
                    }
                };
                handler.post(runnableUi);
                return;
            }
            wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
        } else {
            wc.SSID = "\"" + ssid_new + "\"";
            wc.preSharedKey = "\"" + psw + "\"";
            wc.hiddenSSID = true;
            wc.status = WifiConfiguration.Status.ENABLED;
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            networkId = wifiManager.addNetwork(wc);
            // 如果没有网络id，说明添加失败。
            if (networkId == -1) {
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        relativelayout_loading_progressbar.setVisibility(View.GONE);
                        myAffirmCancelDialog.setVisibility(View.VISIBLE);
                        myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qiehuangengaoanquanxingwangluoshibai));
                        myAffirmCancelDialog.setNegativeBtnGONE();
                        myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {
                                myAffirmCancelDialog.setVisibility(View.GONE);
                            }

                            @Override
                            public void setOnNegativeClick() {
                                myAffirmCancelDialog.setVisibility(View.GONE);
                            }
                        });
                    }
                };
                handler.post(runnableUi);
                return;
            }
            wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
        }

        // 每2秒检查一次是否已连上新网络，超过15次则提示失败
        wifi_status_check_time = 0;
        // Each run reschedules itself with postDelayed until the SSID matches and the Wi-Fi
        // connection is up; removeCallbacks drops any pending copy before a final dialog.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Example: runs with counts 0 to 15 make 16 checks about 2 s apart, so failure is
                // shown on the 17th run, roughly 34 s after the network was added.
                if (wifi_status_check_time > 15) {
                    handler.removeCallbacks(this);
                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {
                            relativelayout_loading_progressbar.setVisibility(View.GONE);
                            myAffirmCancelDialog.setVisibility(View.VISIBLE);
                            myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qiehuangengaoanquanxingwangluoshibai));
                            myAffirmCancelDialog.setNegativeBtnGONE();
                            myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                }

                                @Override
                                public void setOnNegativeClick() {
                                    myAffirmCancelDialog.setVisibility(View.GONE);
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                } else {
                    wifi_status_check_time++;
                    WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                    // A null WifiInfo stops the poll without any dialog, leaving the loading bar
                    // visible.
                    if (wifiInfo.getWifiInfo() != null) {
                        String SSID = wifiInfo.getSSID();
                        if (SSID == null) {
                            handler.postDelayed(this, 2000);
                        } else if (SSID.equals(ssid_new_fi)) {
                            // The SSID alone is not enough: polling continues until
                            // ConnectivityManager reports the Wi-Fi network as connected.
                            ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (mWifi == null) {
                                handler.postDelayed(this, 2000);
                            } else if (!mWifi.isConnected()) {
                                handler.postDelayed(this, 2000);
                            } else {
                                handler.removeCallbacks(this);
                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        relativelayout_loading_progressbar.setVisibility(View.GONE);
                                        myAffirmCancelDialog.setVisibility(View.VISIBLE);
                                        myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qiehuangenggaoanquanxingwangluochenggongtanhao));
                                        myAffirmCancelDialog.setNegativeBtnGONE();
                                        myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                            @Override
                                            public void setOnPositiveClick() {
                                                myAffirmCancelDialog.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void setOnNegativeClick() {
                                                myAffirmCancelDialog.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                };
                                handler.post(runnableUi);
                            }
                        } else {
                            handler.postDelayed(this, 2000);
                        }
                    } else {
                        // Without connection info the poll ends here without a final dialog.
                        handler.removeCallbacks(this);
                    }
                }
            }
        };
        // The first check comes 2 seconds after the network is enabled.
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Reset to 0 before each poll starts; counts the checks done by the current
     * change_wifi_configuration poll.
     */
    private int wifi_status_check_time;

    /**
     * Single sink for workerService results: the "opt" string in the bundle names the command, and
     * resultCode 200, 100 or anything else selects one of three switch blocks.
     */
    public class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            // main passes null, so no Handler is bound and results are delivered on the sender's
            // thread.
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Results that arrive while the activity is stopped are dropped, not queued; onResume
            // requests the main data again.
            if (is_activity_run) {
                String opt = resultData.getString("opt");
                // Command.fromString gives null for an unknown opt, and switching on null throws,
                // so opt must be one of the declared names.
                if (resultCode == 200) {
                    // Code 200 parses the payload of each command and chains follow-up requests.
                    switch (Command.fromString(opt)) {
                        // Only a toast is posted; the router-side change is done by workerService.
                        case Set_Timezone: {
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.shiqushezhichenggongdouhaochongqiluyouqishengxiao), Toast.LENGTH_SHORT).show();
                                }
                            };
                            handler.post(runnableUi);
                        }
                        break;
                        // The router's current and admin time zones are compared with the phone's
                        // through TimeZoneUtil; only an Administrator phone pushes corrections.
                        case Get_Timezone: {
                            String data = resultData.getString("data");
                            JSONObject jo;

                            try {
                                jo = new JSONObject(data);
                                String datajo = jo.getString("data");
                                JSONObject jod = new JSONObject(datajo);
                                String currt = jod.getString("current_time-zone");
                                String admint = jod.getString("admin_time_zone");

                                // aptimezone is stored even for non-administrators.
                                aptimezone = currt;

                                // isAdministrator is set by the Get_Adminlist handler, so
                                // corrections only happen after an admin list naming this phone as
                                // "Administrator" has been parsed.
                                if (isAdministrator) {

                                    if (!currt.equals(TimeZoneUtil.getCurrentTimeZone()) || !admint.equals(TimeZoneUtil.getCurrentTimeZone())) {

                                        if (!currt.equals(TimeZoneUtil.getCurrentTimeZone()) || !admint.equals(TimeZoneUtil.getCurrentTimeZone())) {
                                            Runnable runnableUi = new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            };
                                            handler.post(runnableUi);
                                        }

                                        // A different current zone is fixed with Set_Timezone,
                                        // whose 200 result shows a toast.
                                        if (!currt.equals(TimeZoneUtil.getCurrentTimeZone())) {
                                            Intent intent_settimezone = new Intent(myActivity, workerService.class);
                                            intent_settimezone.putExtra("receiver", resultReceiver);
                                            intent_settimezone.setAction("Set_Timezone");
                                            startService(intent_settimezone);
                                        }
                                        // A different admin zone is refreshed by pushing
                                        // Update_Adminlist for this phone.
                                        if (!admint.equals(TimeZoneUtil.getCurrentTimeZone())) {
                                            String MY_ACTION = "Update_Adminlist";
                                            Intent intent1 = new Intent(myActivity, workerService.class);
                                            intent1.putExtra("mac", phone_id);
                                            intent1.putExtra("uuid", phone_uuid);
                                            intent1.putExtra("trust_push", "1");
                                            intent1.putExtra("updown_push", "0");
                                            intent1.putExtra("receiver", resultReceiver);
                                            intent1.setAction(MY_ACTION);
                                            myActivity.startService(intent1);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                        // "associatd" 0 or 1 sets isassociated; any other value leaves it
                        // unchanged, and the profile button routes on it.
                        case IS_GUAN_LIAN: {
                            try {
                                String datab = resultData.getString("data");
                                JSONObject jsonb = new JSONObject(datab);
                                String data = jsonb.getString("data");
                                JSONObject json = new JSONObject(data);
                                int associatd = json.getInt("associatd");
                                if (associatd == 0) {
                                    isassociated = false;
                                } else if (associatd == 1) {
                                    isassociated = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                        // A 200 login stores kcode and asks IS_GUAN_LIAN; the 100 result for the
                        // same command requests ZHU_CE instead.
                        case DENG_LU: {
                            try {
                                String datab = resultData.getString("data");
                                JSONObject jsonb = new JSONObject(datab);
                                String data = jsonb.getString("data");
                                JSONObject json = new JSONObject(data);
                                // kcode is the only field read from the nested data object here.
                                kcode = json.getString("kcode");

                                isdenglu = true;
                                String IS_GUAN_LIAN_ACTION = "IS_GUAN_LIAN";
                                Intent intent_igl = new Intent(myActivity,
                                        workerService.class);
                                intent_igl.putExtra("receiver", resultReceiver);
                                intent_igl.setAction(IS_GUAN_LIAN_ACTION);
                                startService(intent_igl);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        // The version string is ";"-separated "key=value" fields read by position:
                        // 0 the newest app version code, 2 the app file, 3 to 6 the admin, client,
                        // scan and dev_alias database versions.
                        case Get_Version: {
                            String version_all = resultData.getString("version");
                            // Example: "a=12;b=x;c=app.apk;d=3;e=4;f=5;g=6" gives new_version_code
                            // 12, app_file "app.apk" and versions 3, 4, 5 and 6; an unparsable
                            // field 0 keeps new_version_code at 1.
                            String s = version_all.split(";")[0].split("=")[1].trim();// 最新app版本号
                            int  new_version_code = 1;
                            try {
                                new_version_code = Integer.parseInt(s);
                            } catch (Exception e) {
                            }

                            // Only fields 0 and 3 to 6 go through parseInt guards; a string with
                            // fewer than six fields throws here, and field 6 is optional because
                            // the outer catch turns its absence into -1.
                            String s1 = version_all.split(";")[3].split("=")[1].trim();
                            try {
                                admin_db_version = Integer.parseInt(s1);
                            } catch (Exception e) {
                                admin_db_version = 1;
                            }
                            String s2 = version_all.split(";")[4].split("=")[1].trim();
                            try {
                                client_db_version = Integer.parseInt(s2);
                            } catch (Exception e) {
                                client_db_version = 1;
                            }
                            String s3 = version_all.split(";")[5].split("=")[1].trim();
                            try {
                                scan_db_version = Integer.parseInt(s3);

                            } catch (Exception e) {
                                scan_db_version = -1;
                            }
                            try {
                                String s4 = version_all.split(";")[6].split("=")[1].trim();
                                try {
                                    dev_alias_db_version = Integer.parseInt(s4);
                                } catch (Exception e) {
                                    dev_alias_db_version = -1;
                                }
                            } catch (Exception e) {
                                dev_alias_db_version = -1;
                            }


                            // The admin and client tables are created again after the versions are
                            // read.
                            Fragment_admin_setting.database_create(getBaseContext());
                            Fragment_client_setting.database_create(getBaseContext());
                            // Only a newer server version code starts the update flow; otherwise
                            // "isNew" is recorded as "true".
                            if (new_version_code > version_code) {
                                // Unlike the other fields, the file name is not trimmed.
                                app_file = version_all.split(";")[2].split("=")[1];
                                String s5 = getBaseContext().getResources().getText(R.string.server_domain).toString();
                                String ip;
                                try {
                                    // server_domain is resolved here, on the receiver's thread; if
                                    // resolution fails the case breaks and the update is skipped
                                    // without touching "isNew".
                                    ip = InetAddress.getByName(s5).getHostAddress();
                                } catch (UnknownHostException e) {
                                    break;
                                }

                                // The download URL is built from the resolved IP on port 31083 and
                                // handed to UpdateManager on the main thread.
                                final String url = "http://" + ip + ":31083/" + app_file;

                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        // 更新程序
                                        mUpdateManager.update_apk_url(url);
                                        mUpdateManager.checkUpdateInfo();
                                        // "isNew" is set to "false" whenever a newer version
                                        // exists, and also by the 100 result.
                                        editor.putString("isNew", "false");
                                        editor.commit();
                                    }
                                };
                                handler.post(runnableUi);
                            } else {
                                // "true" means the installed version code is at least the
                                // server's.
                                editor.putString("isNew", "true");
                                editor.commit();
                            }
                        }
                        break;

                        // Replaces the stored admin table, decides whether this phone is an admin
                        // or trusted, and either requests Get_Bss or starts the trust poll.
                        case Get_Adminlist: {
                            boolean has_mac = false;

                            List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
                            mMessageItems.clear();

                            String data = resultData.getString("data");
                            try {
                                JSONObject data_js = new JSONObject(data);
                                // The admin array arrives as a JSON string inside data.admin and
                                // is parsed a second time.
                                JSONArray jsonArray_admin = new JSONArray(data_js.getJSONObject("data").getString("admin"));

                                for (int i = 0; i < jsonArray_admin.length(); i++) {
                                    JSONObject temp_obj = jsonArray_admin.getJSONObject(i);
                                    MessageItem item = new MessageItem();
                                    item.iconRes = R.drawable.admin_icn_admin;
                                    item.username = temp_obj.getString("username");
                                    item.mac = temp_obj.getString("mac");
                                    item.time = temp_obj.getString("time");
                                    item.uuid = temp_obj.getString("uuid");
                                    mMessageItems.add(item);

                                    // Only the entry whose MAC equals phone_id drives
                                    // isAdministrator, the time-zone check and the uuid push.
                                    if (phone_id != null && phone_id.equals(item.mac)) {
                                        has_mac = true;
                                        // isAdministrator is true only when this phone's entry is
                                        // named "Administrator"; a later fetch can clear it.
                                        if ("Administrator".equals(item.username)) {
                                            isAdministrator = true;
                                        } else {
                                            isAdministrator = false;
                                            Runnable runnableUi = new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            };
                                        }

                                        // Get_Timezone is requested on every admin list that
                                        // contains this phone; its handler applies corrections
                                        // only when isAdministrator is set.
                                        Intent intent_timezone = new Intent(myActivity, workerService.class);
                                        intent_timezone.putExtra("receiver", resultReceiver);
                                        intent_timezone.setAction("Get_Timezone");
                                        startService(intent_timezone);

                                        // The literal text "null" means no uuid has been stored,
                                        // so this phone's uuid is pushed.
                                        if (item.uuid.equals("null")) {
                                            String MY_ACTION = "Update_Adminlist";
                                            Intent intent3 = new Intent(myActivity, workerService.class);
                                            intent3.putExtra("mac", phone_id);
                                            intent3.putExtra("uuid", phone_uuid);
                                            intent3.putExtra("trust_push", "1");
                                            intent3.putExtra("updown_push", "0");
                                            intent3.putExtra("receiver", resultReceiver);
                                            intent3.setAction(MY_ACTION);
                                            myActivity.startService(intent3);
                                        }

                                    }
                                }

                                // The trusted list is rebuilt from data.sec_trust, and a phone on
                                // it also counts as has_mac.
                                app_sec_trust_list = null;
                                JSONArray jsonArray_sec_trust = new JSONArray(data_js.getJSONObject("data").getString("sec_trust"));

                                // Example: two trusted entries give null, then "null;m1", then
                                // "null;m1;m2", since the string starts from null; only contains()
                                // is used on it.
                                for (int i = 0; i < jsonArray_sec_trust.length(); i++) {
                                    JSONObject temp_obj = jsonArray_sec_trust.getJSONObject(i);
                                    app_sec_trust_list = app_sec_trust_list + ";" + temp_obj.getString("mac");
                                    if (phone_id != null && phone_id.equals(temp_obj.getString("mac"))) {
                                        has_mac = true;
                                    }
                                }
                            } catch (Exception e) {
                            }

                            // Runs even when parsing stopped part-way, because the catch above is
                            // empty, so whatever was parsed replaces the stored admins.
                            Fragment_admin_setting.database_update_admin(getBaseContext(), mMessageItems);

                            // Marked "success" even after a parse error, so check_user_permission
                            // then checks the stored table.
                            get_admin_process = "success";

                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                            // A known phone asks for Get_Bss at most once a day; an unknown phone
                            // starts the trust poll unless its dialog is already showing.
                            if (has_mac) {
                                long now = System.currentTimeMillis();
                                // 24*60*60*1000 = 86,400,000 ms, so with last_get_bss_time at 0
                                // the first request always passes and repeats need a full day.
                                if (now > (last_get_bss_time + 24 * 60 * 60 * 1000)) {
                                    last_get_bss_time = System.currentTimeMillis();
                                    Intent intent_bss = new Intent(myActivity, workerService.class);
                                    intent_bss.putExtra("receiver", resultReceiver);
                                    // The extra "flag" with value "hack" is sent only on this
                                    // path; the 100 retry and Runner's request omit it.
                                    intent_bss.putExtra("flag", "hack");
                                    intent_bss.setAction("Get_Bss");
                                    startService(intent_bss);
                                }
                            } else {
                                // The dialog check keeps repeated admin lists from starting more
                                // than one trust poll.
                                if (myDialog_app_sec_trust == null || !myDialog_app_sec_trust.isShowing()) {
                                    Runnable runnableUi = new Runnable() {
                                        @Override
                                        public void run() {
                                            myDialog_app_sec_trust = ProgressDialog.show(myActivity, getResources().getString(R.string.activity_main_renzhengzhongdiandiandian), getResources().getString(R.string.activity_main_jianchedaogaiappshoucilianjiewenluyoudouhaoqingyongshoujiqukissluyouqi), true, true);
                                            myDialog_app_sec_trust.setCanceledOnTouchOutside(false);
                                            myDialog_app_sec_trust.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    if (app_sec_trust_scheduler != null) {
                                                        app_sec_trust_scheduler.shutdown();
                                                    }
                                                }
                                            });

                                            loop_times = 0;

                                            // An earlier trust scheduler is shut down first so
                                            // only one Runner polls.
                                            if (app_sec_trust_scheduler != null && !app_sec_trust_scheduler.isShutdown()) {
                                                app_sec_trust_scheduler.shutdown();
                                            }
                                            app_sec_trust_scheduler = Executors.newScheduledThreadPool(1);
                                            // Starts immediately and then runs one second after
                                            // each run ends, like the add-admin poll.
                                            app_sec_trust_scheduler.scheduleWithFixedDelay(new Runner(), 0, 1, TimeUnit.SECONDS);
                                        }
                                    };
                                    handler.post(runnableUi);
                                }
                            }
                        }
                        break;

                        // Adds running remote routers not already in the menu and rebuilds
                        // group_manage from every entry; the list is changed on the main thread
                        // because the adapter reads it there.
                        case Get_App_Long_Manage_List: {
                            final String data = resultData.getString("data");
                            // Everything runs in a posted runnable because ap_infoArrayList backs
                            // the adapter.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // group_manage is cleared first, so it always holds exactly
                                    // the latest reply.
                                    group_manage.clear();
                                    try {
                                        JSONArray jsonArray = new JSONArray(data);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject temp_obj = jsonArray.getJSONObject(i);
                                            ap_info temp = new ap_info();
                                            // Remote entries carry only "apid"; they get an SSID
                                            // only when it equals current_mac.
                                            temp.mac = temp_obj.getString("apid");
                                            if (temp.mac.equals(current_mac)) {
                                                temp.ssid = current_ssid;
                                            }

                                            // An entry is added to the menu only when no local row
                                            // has the same MAC and its "run" field is "1"; exact
                                            // string equality is used here, not eaqual11ac.
                                            boolean f = true;
                                            for (int t = 0; t < ap_infoArrayList.size(); t++) {
                                                ap_info ai = ap_infoArrayList.get(t);
                                                if (ai.mac.equals(temp.mac)) {
                                                    f = false;
                                                }
                                            }
                                            // Entries whose run is not "1" still go into
                                            // group_manage, only the menu skips them.
                                            if (!temp_obj.getString("run").equals("1")) {
                                                f = false;
                                            }
                                            if (f) {
                                                temp.is_long = true;
                                                ap_infoArrayList.add(temp);
                                            }
                                            // Every entry, including duplicates and non-running
                                            // ones, goes to group_manage.
                                            group_manage.add(temp);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // How many rows fit: e.g. a height of 640 dip gives (640 - 56)
                                    // / 55 = 10 with integer division.
                                    int ts = (DensityUtil.px2dip(mContext, screenHeight) - 56) / 55;
                                    // When the rows reach that count, list and group row switch to
                                    // zero height with weights 8 and 1 so the group row stays
                                    // visible; slidingClose undoes this.
                                    if (ap_infoArrayList.size() >= ts) {
                                        LinearLayout.LayoutParams lpmenu = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                0);
                                        lpmenu.weight = 8.0f;
                                        main_menu_listview.setLayoutParams(lpmenu);

                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                0);
                                        lp.weight = 1f;
                                        linearlayout_zuguanli.setLayoutParams(lp);
                                    }


                                    // The loading bar is hidden once the remote entries are in.
                                    menuItemBaseAdapter.notifyDataSetChanged();
                                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                                }
                            });
                        }
                        break;
                        // Rebuilds the menu from the local routers, then, if a network is up, asks
                        // for the remote list; that order lets the remote handler drop remote
                        // entries already listed locally.
                        case Get_Administrable_Local_AP: {
                            final String data = resultData.getString("result");
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the list drops the remote rows too; they come back
                                    // only when Get_App_Long_Manage_List answers.
                                    ap_infoArrayList.clear();
                                    try {
                                        JSONArray jsonArray = new JSONArray(data);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject temp_obj = jsonArray.getJSONObject(i);
                                            ap_info temp = new ap_info();
                                            temp.ip = temp_obj.getString("ip");
                                            temp.mac = temp_obj.getString("mac");
                                            // eaqual11ac decides which row shows current_ssid;
                                            // those rows and the duplicate test use it rather than
                                            // exact equality.
                                            if (DBManager.eaqual11ac(temp.mac, current_mac)) {
                                                temp.ssid = current_ssid;
                                            }
                                            if (temp.mac.equals(connected_ap_bssid)) {
                                            }
                                            // A MAC that eaqual11ac matches against an earlier
                                            // entry is skipped, so the first occurrence wins.
                                            boolean ischongfu = false;
                                            for (int l = 0; l < ap_infoArrayList.size(); l++) {
                                                ap_info ai = ap_infoArrayList.get(l);
                                                if (DBManager.eaqual11ac(temp.mac, ai.mac)) {
                                                    ischongfu = true;
                                                }
                                            }
                                            if (!ischongfu) {
                                                ap_infoArrayList.add(temp);
                                            }
                                        }
                                        menuItemBaseAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                    }

                                    // Without a connection the loading bar is left as it is and no
                                    // remote list is requested.
                                    if (NetUtils.isConnected(mContext)) {
                                        relativelayout_loading_progressbar.setVisibility(View.GONE);
                                        String MY_ACTION_ = "Get_App_Long_Manage_List";
                                        Intent intent_ = new Intent(myActivity, workerService.class);
                                        intent_.putExtra("receiver", resultReceiver);
                                        intent_.setAction(MY_ACTION_);
                                        startService(intent_);
                                    }
                                }
                            };
                            handler.post(runnableUi);
                        }
                        break;
                        // Success means the chosen router answered, so its admin list is fetched
                        // with get_admin_process back at "none"; check_user_permission then waits
                        // for it.
                        case Get_Ssid: {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }

                            // Resetting to "none" makes tab taps show the waiting toast until the
                            // new admin list arrives.
                            get_admin_process = "none";
                            String MY_ACTION = "Get_Adminlist";
                            Intent intent = new Intent(myActivity, workerService.class);
                            intent.putExtra("receiver", resultReceiver);
                            intent.setAction(MY_ACTION);
                            startService(intent);

                            // The chosen router's SSID is stored last; the menu click had already
                            // set its IP and BSSID.
                            config_ap_ssid = resultData.getString("ssid");
                        }
                        break;
                        // Looks for entries with bss "_1" and "_2"; when the phone is joined to
                        // the first SSID, it offers to switch to the second with that entry's
                        // password and auth.
                        case Get_Bss: {
                            String data = resultData.getString("data");

                            String bss1_ssid = null;
                            String bss2_ssid = null;
                            String bss2_auth = null;
                            String bss2_psw = null;

                            try {
                                JSONObject data_js = new JSONObject(data);

                                JSONArray jsonArray = new JSONArray(data_js.getString("data"));

                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp_obj = jsonArray.getJSONObject(i);

                                        // Base64 ssid and psw are decoded with the platform
                                        // default charset and trimmed before use.
                                        byte[] result = Base64.decode(temp_obj.getString("ssid").getBytes(), Base64.DEFAULT);
                                        String ssid_de = new String(result);

                                        result = Base64.decode(temp_obj.getString("psw").getBytes(), Base64.DEFAULT);
                                        String psw_de = new String(result);

                                        // The index is the text after the first "_" in the bss
                                        // field, e.g. "x_2" gives "2"; values other than "1" and
                                        // "2" are ignored, and a later entry overwrites an earlier
                                        // one.
                                        String bss_num_str = temp_obj.getString("bss").split("_")[1];

                                        if (bss_num_str.equals("1")) {
                                            bss1_ssid = ssid_de.trim();
                                        }
                                        if (bss_num_str.equals("2")) {
                                            bss2_ssid = ssid_de.trim();
                                            bss2_auth = temp_obj.getString("auth").trim();
                                            bss2_psw = psw_de.trim();
                                        }

                                    }
                                    // Both SSIDs must be present; the offer appears only when the
                                    // joined SSID equals the first one exactly.
                                    if (bss1_ssid != null && bss2_ssid != null) {
                                        WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                                        if (wifiInfo != null && wifiInfo.getSSID() != null) {
                                            connected_ap_ssid = wifiInfo.getSSID();

                                            if (connected_ap_ssid.equals(bss1_ssid)) {
                                                final String ssid = bss2_ssid;
                                                final String psw = bss2_psw;
                                                final String auth = bss2_auth;

                                                Runnable runnableUi = new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        myAffirmCancelDialog.setVisibility(View.VISIBLE);
                                                        myAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_jianyininqiehuandaogenggaoanquandeXwangluowenhao));
                                                        myAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                            @Override
                                                            public void setOnPositiveClick() {
                                                                myAffirmCancelDialog.setVisibility(View.GONE);

                                                                relativelayout_loading_progressbar.setVisibility(View.VISIBLE);

                                                                // The current network is disabled before the new one
                                                                // is added, so the system does not fall back to it
                                                                // while change_wifi_configuration polls.
                                                                WifiAdmin cur_admin = new WifiAdmin(myActivity);
                                                                int cur_index = cur_admin.getNetworkId();
                                                                cur_admin.disableWifi(cur_index);

                                                                // change_wifi_configuration is the method that hides
                                                                // the loading bar shown just above, on success or
                                                                // failure.
                                                                change_wifi_configuration(ssid, psw, auth);
                                                            }

                                                            @Override
                                                            public void setOnNegativeClick() {
                                                                myAffirmCancelDialog.setVisibility(View.GONE);
                                                            }
                                                        });

                                                    }
                                                };
                                                handler.post(runnableUi);
                                            }
                                        }

                                    }
                                }

                            } catch (Exception e) {

                            }

                        }
                        break;
                        // Replaces app_sec_trust_list with the ";"-joined MACs of the reply,
                        // starting from null just as in the Get_Adminlist handler.
                        case Get_app_sec_trust: {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }

                            String data = resultData.getString("data");

                            // The list is reset before parsing, so a malformed reply leaves it
                            // null.
                            app_sec_trust_list = null;
                            try {
                                JSONObject data_js = new JSONObject(data);

                                JSONArray jsonArray = new JSONArray(data_js.getString("data"));

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject temp_obj = jsonArray.getJSONObject(i);
                                    app_sec_trust_list = app_sec_trust_list + ";" + temp_obj.getString("mac");
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                        // Each line is "key=app;key=min;key=max"; e.g. "a=30;b=1500;c=1600" stores
                        // app version 30 with image range 1500 to 1600 for check_ap_version.
                        case Get_App_Image_Map: {
                            String data = resultData.getString("data");
                            // A malformed or non-numeric line is skipped on its own by the
                            // per-line catch.
                            String[] app_ver_list = data.split("\n");
                            for (int i = 0; i < app_ver_list.length; i++) {
                                try {
                                    String app_ver_s = app_ver_list[i].split(";")[0].split("=")[1];
                                    String image_min_s = app_ver_list[i].split(";")[1].split("=")[1];
                                    String image_max_s = app_ver_list[i].split(";")[2].split("=")[1];
                                    int app_ver_i = Integer.parseInt(app_ver_s);
                                    int image_min_i = Integer.parseInt(image_min_s);
                                    int image_max_i = Integer.parseInt(image_max_s);

                                    app_version_image_version_map_db.image_version tmp = new app_version_image_version_map_db.image_version();
                                    tmp.max_version = image_max_i;
                                    tmp.min_version = image_min_i;

                                    app_version_image_version_map_db map_db = new app_version_image_version_map_db(myActivity);
                                    map_db.update_app_image(tmp, app_ver_i);
                                } catch (Exception e) {

                                }
                            }
                        }
                        break;
                        // Only the router version is used: the fourth "."-separated part, e.g.
                        // "1.0.2.1508" gives 1508, which the group-row click and check_ap_version
                        // compare.
                        case Get_Info: {
                            String data = resultData.getString("data");
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(data);
                                JSONObject data_obj = obj.getJSONObject("data");
                                // A version with fewer than four parts or a non-number leaves
                                // ap_version at its previous value.
                                ap_version = Integer.parseInt(data_obj.getString("version").toString().split("\\.")[3]);
                            } catch (Exception e) {

                            }
                        }
                    }
                } else if (resultCode == 100) {
                    // Code 100 handlers mostly clean up dialogs, fall back, or retry.
                    switch (Command.fromString(opt)) {

                        // A failed login falls back to ZHU_CE.
                        case DENG_LU: {
                            String ZHU_CE_ACTION = "ZHU_CE";
                            Intent intent_zc = new Intent(myActivity,
                                    workerService.class);
                            intent_zc.putExtra("receiver", resultReceiver);
                            intent_zc.setAction(ZHU_CE_ACTION);
                            startService(intent_zc);
                        }
                        break;

                        // "isNew" is recorded as "false", the same as when an update is available.
                        case Get_Version: {
                            editor.putString("isNew", "false");
                            editor.commit();
                        }
                        break;
                        // Marks the lookup failed, then retries after 3 seconds if the phone is
                        // still on a router that check_bssid accepts; each retry that fails
                        // schedules the next one.
                        case Get_Adminlist: {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                            get_admin_process = "fail";

                            if (scan_ap_service.isWifiConnect(myActivity)) {
                                String bssid = scan_ap_service.get_router_bssid(myActivity);
                                if (bssid != null) {
                                    if (scan_ap_service.check_bssid(bssid)) {
                                        Runnable runnableUi = new Runnable() {
                                            @Override
                                            public void run() {
                                                // 3秒后重新获取管理员列表
                                                get_admin_process = "none";
                                                String MY_ACTION = "Get_Adminlist";
                                                Intent intent = new Intent(myActivity, workerService.class);
                                                intent.putExtra("receiver", resultReceiver);
                                                intent.setAction(MY_ACTION);
                                                myActivity.startService(intent);
                                            }
                                        };
                                        // The retry sets get_admin_process back to "none" so tab
                                        // taps wait for it rather than reporting failure.
                                        handler.postDelayed(runnableUi, 3000);
                                    }
                                }
                            }
                        }
                        break;
                        // Only hides the loading bar; the menu keeps its local rows.
                        case Get_App_Long_Manage_List: {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                                }
                            });
                        }
                        break;
                        case Get_Administrable_Local_AP: {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), myActivity.getResources().getString(R.string.activity_main_huoquluyouxinxishibaidouhaoqingjianchawangluopeizhi), Toast.LENGTH_SHORT).show();
                                }
                            };
                            handler.post(runnableUi);
                        }
                        break;
                        // Switching failed, so the selection is cleared and the app returns to
                        // managing the joined router.
                        case Get_Ssid: {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }

                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), myActivity.getResources().getString(R.string.activity_main_qiehuanguanliluyouqishibaidouhaoqingjianchawangluopeizhi), Toast.LENGTH_SHORT).show();
                                }
                            };
                            handler.post(runnableUi);

                            // With config_ap_bssid null, onResume later refills it from the joined
                            // network.
                            is_local_ap_config = true;
                            config_ap_ip = null;
                            config_ap_bssid = null;
                            config_ap_ssid = null;
                        }
                        break;
                        // Retries Get_Bss after 3 seconds while a router accepted by check_bssid
                        // is joined; the retry does not update last_get_bss_time.
                        case Get_Bss: {
                            if (scan_ap_service.isWifiConnect(myActivity)) {
                                String bssid = scan_ap_service.get_router_bssid(myActivity);
                                if (bssid != null) {
                                    if (scan_ap_service.check_bssid(bssid)) {
                                        Runnable runnableUi = new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent_bss = new Intent(myActivity, workerService.class);
                                                intent_bss.putExtra("receiver", resultReceiver);
                                                intent_bss.setAction("Get_Bss");
                                                startService(intent_bss);
                                            }
                                        };
                                        handler.postDelayed(runnableUi, 3000);
                                    }
                                }
                            }
                        }
                        break;
                        // Only the switching dialog is dismissed; app_sec_trust_list is left as it
                        // was.
                        case Get_app_sec_trust:
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                            break;
                    }
                } else {
                    // Any other result code only shows a toast for the two fetch commands or marks
                    // the admin lookup failed.
                    switch (Command.fromString(opt)) {

                        case Get_Version:
                        case Get_Administrable_Local_AP: {
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), myActivity.getResources().getString(R.string.activity_main_huoquluyouxinxishibaidouhaoqingjianchawangluopeizhi), Toast.LENGTH_SHORT).show();
                                }
                            };
                            handler.post(runnableUi);
                        }
                        break;
                        // "fail" makes check_user_permission show the failure toast until a later
                        // fetch succeeds.
                        case Get_Adminlist:
                            get_admin_process = "fail";
                            break;
                    }
                }
            }
        }

    }

    /**
     * Both values come from app resources rather than the package manager, so they follow whatever
     * R.integer.app_versionCode and R.string.app_versionName hold.
     */
    public static int getVerCode(Context context) {
        int verCode = context.getResources().getInteger(R.integer.app_versionCode);
        return verCode;
    }

    public static String getVerName(Context context) {
        String verName = context.getResources().getText(R.string.app_versionName).toString();
        return verName;
    }

    String macAdress = "";

    /**
     * Builds the MAC of interfaces whose display name contains "wlan", or returns an empty string
     * when none has a hardware address; the field is reset on each call.
     */
    public String getMacAddress() {
        macAdress = "";
        try {
            // A SocketException while listing interfaces leaves whatever had been built so far.
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            while (nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                byte[] mac_b = nif.getHardwareAddress();
                if (mac_b != null) {
                    // Interfaces without a hardware address give null and are skipped.
                    if (nif.getDisplayName().contains("wlan")) {
                        for (int i = 0; i < mac_b.length; i++) {
                            if (i != 0) {
                                macAdress += ":";
                            }
                            // & 0xFF stops sign extension, so byte -1 becomes "ff" rather than
                            // "ffffffff", and a single digit is padded, so 0x0a becomes "0a".
                            String temp_str = Integer.toHexString(mac_b[i] & 0xFF);
                            if (temp_str.length() == 1) {
                                temp_str = "0" + temp_str;
                            }
                            macAdress += temp_str;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return macAdress;
    }

    /**
     * While the confirm view is shown any key release only hides it; otherwise Back needs two
     * presses within 2 seconds to stop both services and finish.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // This check comes before the key code, so the key is consumed for every key, not only
        // Back.
        if (myAffirmCancelDialog.getVisibility() == View.VISIBLE) {
            myAffirmCancelDialog.setVisibility(View.GONE);
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // firstTime starts at 0, so the first Back always lands here: it pops one
                // back-stack entry, shows the toast and starts the 2-second window.
                if (secondTime - firstTime > 2000) {
                    getFragmentManager().popBackStack();
                    Toast.makeText(this, getResources().getString(R.string.activity_main_zaianyicituichuKisslink), Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    // A second Back within 2000 ms stops both services before finishing, which
                    // falls through to super.onKeyUp.
                    stopService(new Intent(this, workerService.class));
                    stopService(new Intent(this, scan_ap_service.class));
                    finish();
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Time of the previous Back release for the double-press exit.
     */
    private long firstTime = 0;
    /**
     * Set only by the Get_Adminlist handler and read by the Get_Timezone handler.
     */
    public boolean isAdministrator = false;

    /**
     * Pairs with registerReceiver in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(myActivity);
    }

    /**
     * Re-enables result handling, refreshes the joined network, then sends six workerService
     * requests whose results arrive separately through MyResultReceiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Set before any request is sent so their results are not dropped by onReceiveResult.
        is_activity_run = true;
        myActivity = this;
        {
            WifiAdmin wifiInfo = new WifiAdmin(myActivity);
            if (wifiInfo != null) {
                try {
                    if (wifiInfo.getSSID() != null) {

                        connected_ap_ssid = wifiInfo.getSSID();
                        connected_ap_bssid = wifiInfo.getBSSID();

                        // With no router chosen, the joined router becomes the managed one in
                        // local configuration; a router chosen from the menu is kept.
                        if (config_ap_bssid == null) {
                            config_ap_bssid = connected_ap_bssid;
                            is_local_ap_config = true;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        // The push library is resumed here and paused in onPause, as with the analytics agent
        // above.
        JPushInterface.onResume(myActivity);

        {
            // Get_Version drives the app update check and the database versions.
            String MY_ACTION = "Get_Version";
            Intent intent_version = new Intent(this, workerService.class);
            intent_version.putExtra("receiver", resultReceiver);
            intent_version.setAction(MY_ACTION);
            startService(intent_version);
        }
        {
            // Get_Firmware_Version carries no receiver, so its result never reaches this activity.
            Intent intent_firmware = new Intent(this, workerService.class);
            intent_firmware.setAction("Get_Firmware_Version");
            startService(intent_firmware);
        }
        {
            Intent intent_get_info = new Intent(myActivity, workerService.class);
            intent_get_info.putExtra("receiver", resultReceiver);
            intent_get_info.setAction("Get_Info");
            startService(intent_get_info);
        }
        {
            Intent intent_map = new Intent(this, workerService.class);
            intent_map.putExtra("receiver", resultReceiver);
            intent_map.setAction("Get_App_Image_Map");
            startService(intent_map);
        }
        {
            // Each resume refetches the admin list, which in turn can start the time-zone check,
            // the Get_Bss request or the trust poll.
            Intent intent7 = new Intent(this, workerService.class);
            intent7.putExtra("receiver", resultReceiver);
            intent7.setAction("Get_Adminlist");
            startService(intent7);
        }
        {
            // Login leads to IS_GUAN_LIAN on success or ZHU_CE on failure.
            String DENG_LU_ACTION = "DENG_LU";
            Intent intent_dl = new Intent(myActivity, workerService.class);
            intent_dl.putExtra("receiver", resultReceiver);
            intent_dl.setAction(DENG_LU_ACTION);
            startService(intent_dl);
        }
    }

    /**
     * Cleared before super so results arriving during the stop are already dropped.
     */
    @Override
    protected void onStop() {
        is_activity_run = false;
        super.onStop();
    }

    /**
     * On each connectivity change, returns to local control when the new BSSID is the managed
     * router, records whether any network is connected, and repeats the router check when one is.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WifiAdmin wa = new WifiAdmin(context);
            String netAPMac = wa.getBSSID();
            String formatmac = DBManager.mac_format(netAPMac);
            // Both sides go through mac_format before comparing; a different BSSID does not switch
            // local control off.
            if (config_ap_bssid != null) {
                if (DBManager.mac_format(config_ap_bssid).equals(formatmac)) {
                    is_local_control = true;
                }
            }
            // Set true first and cleared only when NetUtils reports no connection.
            shifolianwangorkisslink = true;
            if (NetUtils.isConnected(context)) {
                checkCurrentBssidIsKisslink(context);
            } else {
                shifolianwangorkisslink = false;
            }
        }
    }


    /**
     * Called by fragments as they become active, so onBackPressed can reach the current one.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    // 按返回键时，先交给当前可见的fragment处理，再回退栈或退出
    @Override
    public void onBackPressed() {
        // The registered fragment handles Back only while visible; a hidden one is forgotten.
        // Either way the back stack is popped afterwards, whatever the fragment did.
        if (mBackHandedFragment != null) {
            if (mBackHandedFragment.isVisible()) {
                if (mBackHandedFragment instanceof BackHandledFragment) {
                    mBackHandedFragment.onBackPressed();
                }
            } else {
                mBackHandedFragment = null;
            }
        }
        // With an empty back stack Back falls to the default and finishes the activity.
        if (fManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            fManager.popBackStack();
        }

    }

    /**
     * Executor for Runner; replaced in the Get_Adminlist handler and shut down by Runner itself or
     * by cancelling its dialog.
     */
    ScheduledExecutorService app_sec_trust_scheduler;

    /**
     * Polls the router's app_sec_trust discover call once a second until this phone's MAC appears
     * in the list, the router IP is lost, the router answers with an error, or 61 attempts pass.
     */
    private class Runner implements Runnable {

        @Override
        public void run() {
            // A null router IP ends the poll with a failure toast.
            String kisslink_router_ip = workerService.get_router_ip(myActivity.getBaseContext());
            if (kisslink_router_ip == null) {
                if (myDialog_app_sec_trust != null) {
                    myDialog_app_sec_trust.dismiss();
                }
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_renzhengshibai), Toast.LENGTH_SHORT).show();
                    }
                };
                handler.post(runnableUi);
                app_sec_trust_scheduler.shutdown();
            } else if (loop_times > 60) {
                // As in Runner_add_admin, counts 0 to 60 make 61 requests and the run that sees 61
                // gives up.
                if (myDialog_app_sec_trust != null) {
                    myDialog_app_sec_trust.dismiss();
                }
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_renzhengshibai), Toast.LENGTH_SHORT).show();
                    }
                };
                handler.post(runnableUi);
                app_sec_trust_scheduler.shutdown();
            } else {
                // Incremented before the request, so failed requests count too.
                loop_times = loop_times + 1;

                // Unlike the add-admin call, id here is phone_id rather than the router MAC.
                String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + phone_id + "&opttype=app_sec_trust&opt=discover&uuid=" + phone_uuid + "&mac=" + phone_id;
                String response = null;

                url = url + "";

                try {
                    response = CustomerHttpClient.get(url);
                } catch (RuntimeException e) {
                } catch (Exception e) {
                }

                // A null response, including any swallowed exception, skips the checks and waits
                // for the next tick.
                if (response != null) {
                    int json_res = workerService.check_response(response);
                    if (json_res == 0) {
                        try {
                            JSONObject data_js = new JSONObject(response);
                            JSONArray jsonArray = new JSONArray(data_js.getString("data"));

                            boolean has_mac = false;

                            // A reply without this phone's MAC keeps the poll running.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp_obj = jsonArray.getJSONObject(i);
                                if (temp_obj.getString("mac").equals(phone_id)) {
                                    has_mac = true;
                                }
                            }

                            response = response + "";

                            // On success the poll stops, Get_Bss is requested subject to the same
                            // one-day limit, and the full trusted list is fetched with opt "all".
                            if (has_mac) {
                                if (myDialog_app_sec_trust != null) {
                                    myDialog_app_sec_trust.dismiss();
                                }
                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_renzhengchenggong), Toast.LENGTH_LONG).show();
                                    }
                                };
                                handler.post(runnableUi);
                                app_sec_trust_scheduler.shutdown();

                                // 24*60*60*1000 ms is one day; this shares last_get_bss_time with
                                // the Get_Adminlist handler, so success here also delays that
                                // handler's request.
                                long now = System.currentTimeMillis();
                                if (now > (last_get_bss_time + 24 * 60 * 60 * 1000)) {
                                    last_get_bss_time = System.currentTimeMillis();
                                    Intent intent_bss = new Intent(myActivity, workerService.class);
                                    intent_bss.putExtra("receiver", resultReceiver);
                                    intent_bss.setAction("Get_Bss");
                                    startService(intent_bss);
                                }

                                // Its result replaces app_sec_trust_list through the
                                // Get_app_sec_trust handler.
                                Intent intent_app_sec_trust = new Intent(myActivity, workerService.class);
                                intent_app_sec_trust.putExtra("receiver", resultReceiver);
                                intent_app_sec_trust.putExtra("opt", "all");
                                intent_app_sec_trust.setAction("Get_app_sec_trust");
                                startService(intent_app_sec_trust);
                            }


                        } catch (Exception e) {
                            try {
                                if (myDialog_app_sec_trust != null) {
                                    myDialog_app_sec_trust.dismiss();
                                }
                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_renzhengshibai), Toast.LENGTH_SHORT).show();
                                    }
                                };
                                handler.post(runnableUi);
                                app_sec_trust_scheduler.shutdown();
                            } catch (Exception ee) {
                                if (myDialog_app_sec_trust != null) {
                                    myDialog_app_sec_trust.dismiss();
                                }
                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_renzhengshibai), Toast.LENGTH_SHORT).show();
                                    }
                                };
                                handler.post(runnableUi);
                                app_sec_trust_scheduler.shutdown();
                            }
                        }
                    } else {
                        // A non-zero check_response ends the poll with the failure toast.
                        if (myDialog_app_sec_trust != null) {
                            myDialog_app_sec_trust.dismiss();
                        }
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myActivity.getBaseContext(), myActivity.getResources().getString(R.string.activity_main_renzhengshibai), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.post(runnableUi);
                        app_sec_trust_scheduler.shutdown();

                    }
                }

            }

        }

    }

}
