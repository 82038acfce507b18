package calretro.kisslink;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

/**
 * An IntentService that turns each incoming intent into one router or account request, chosen by
 * the intent's action string. Intents arrive one at a time on the service's single worker thread.
 * Most branches hand the work to a new Thread and return at once, so those requests run in
 * parallel and keep running after the service stops itself on an empty queue. The branches that
 * call their handler directly block the queue until they return, so any intent sent after them
 * waits.
 */
public class workerService extends IntentService{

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
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetSSID(resultReceiver, action);
                    }
                };
                get_stalist.start();
            } else if (ACTION_GET_WLIST.equals(action)) {
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_stalist = new Thread() {
                    @Override
                    public void run() {
                        handleActionGetWlist(resultReceiver, action);
                    }
                };
                get_stalist.start();
            } else if (ACTION_GET_BLIST.equals(action)) {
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
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_auto_config = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETDHCP(resultReceiver, action);
                    }
                };
                get_auto_config.start();
            }else if (ACTION_ADD_NETWORK_MODE.equals(action)){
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
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_Mac_Clone = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETMACCLONE(resultReceiver, action);
                    }
                };
                get_Mac_Clone.start();
            }else if (ACTION_GET_LED_INFO.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_led_info = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETLEDINFO(resultReceiver, action);
                    }
                };
                get_led_info.start();
            }else if (ACTION_GET_UOS_EUOS.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread get_uos_euos = new Thread() {
                    @Override
                    public void run() {
                        handleActionGETUOSEUOS(resultReceiver, action);
                    }
                };
                get_uos_euos.start();
            }else if (ACTION_DENG_LU.equals(action)){
                resultReceiver = intent.getParcelableExtra("receiver");
                Thread handleActionDENGLU = new Thread() {
                    @Override
                    public void run() {
                        handleActionDENGLU(resultReceiver, action);
                    }
                };
                handleActionDENGLU.start();
            }else if (ACTION_ZHU_CE.equals(action)){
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
                final String country = intent.getStringExtra("country");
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
}
