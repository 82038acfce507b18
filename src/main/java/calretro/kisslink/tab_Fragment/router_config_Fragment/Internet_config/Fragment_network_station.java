/*
 * Runs a settings screen that chooses the Wi-Fi network a router joins, and that switches the
 * router between NAT and bridge mode. It asks workerService for the networks the router can see
 * and fills a spinner from the JSON reply. It then sends either the chosen network or a typed-in
 * SSID, auth type and key. Each request is an Intent to workerService that carries resultReceiver.
 * Replies arrive in MyResultReceiver, which switches on the echoed "opt" value and posts all view
 * changes to the main-thread handler. A mode switch sends Add_Network_Mode, and then
 * change_network_mode and pingRunnable poll the phone's Wi-Fi link and the router address until
 * the router answers or the retry limit is hit. Most views and flags are static, so they outlive
 * one fragment instance and are bound again on each onCreateView.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.WifiAdmin;
import calretro.kisslink.listview_adapter.SpinnerAdapter;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_network_station extends BackHandledFragment {

    /**
     * Set to the same activity as myActivity in onCreateView; used only to build the two spinner
     * adapters.
     */
    Context context;
    /**
     * Networks parsed from the latest successful Get_Stalist reply, in reply order. It is cleared
     * at the start of each reply. Entry i appears at SSID_Spinner position i+1, because position 0
     * is treated as "nothing chosen".
     */
    List<sta_info> station_list ;
    /**
     * The static view fields are reassigned by every onCreateView, so after a new instance is
     * created they point at that instance's layout.
     */
    static LinearLayout station_static_ll,station_dynamic_ll,mode_change_ll;
    static TextView  static_station_password_view,station_password_view,station_status_tv;
    static EditText static_ssid,static_station_password;
    static Spinner static_spinner;
    static Spinner SSID_Spinner;
    static EditText station_password;

    /**
     * Holds the three fixed auth choices for manual entry. The chosen text is lowercased before it
     * is sent, so "WPA2" goes out as "wpa2".
     */
    static ArrayAdapter<String> static_auth_adapter;
    /**
     * Backs SSID_Spinner. It is emptied with clear_data when a list reply arrives and refilled
     * from station_list with update_data on the main thread.
     */
    private static SpinnerAdapter adapter;

    private CheckBox station_config_password_eye_ck;
    static Button  network_station_config_btn,nb_station_switch_btn_nat,nb_station_switch_btn_bridge;
    /**
     * Created in onCreateView, so it posts to the thread that inflated the view. Every UI update
     * from the receiver, the pinger and the click listeners goes through it, and the
     * change_network_mode poll also runs on it. It stays null until the first onCreateView.
     */
    private static Handler handler=null;

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String  show_password;
    View myView;
    Fragment my_fragment;

    static Activity myActivity;
    /**
     * State of the mode-switch poll, read by change_network_mode. "start" disconnects the phone,
     * "down" re-adds its network, "up" waits for the link and router, and anything else stops the
     * poll. This class itself assigns only "start" and "none".
     */
    public static String network_mode_change_process = "none";
    /**
     * Last router mode read from a reply's "net_type". It defaults to "nat". It decides which
     * toggle button is drawn as selected and which "opt" a mode switch sends.
     */
    static String ap_station_mode = "nat";
    /**
     * Trimmed "sta_status" from the last list reply. Only the exact value "connected" enables the
     * NAT/bridge buttons and shows the connected status text.
     */
    static String sta_status = "error";
    /**
     * Set true when a list reply starts parsing and false when parsing or the fetch fails.
     * onCreateView's first refresh reads it, so a new instance starts from the last known result.
     */
    static boolean station_switch = false;
    /**
     * Attempt counters for the two pollers. Each is reset to zero when its poll begins, and the
     * give-up test is "greater than 30".
     */
    static int network_mode_change_check_times = 0,network_mode_change_check_ping_times = 0;
    /**
     * Passed as the "receiver" extra on every service Intent, so all replies for this screen come
     * back through one MyResultReceiver.
     */
    static MyResultReceiver resultReceiver;
    static boolean is_wifi_config = false;
    /**
     * Created anew each time the "up" state reaches the ping stage. pingRunnable shuts it down on
     * success or when it gives up.
     */
    static ScheduledExecutorService network_mode_change_scheduler;
    @Override
    public void onResume() {
        // Paired with the page-end call in onPause, so the analytics agent records how long this
        // page was shown.
        super.onResume();
        MobclickAgent.onPageStart("Fragment_network_station"); //统计页面
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_network_station");
    }
    /**
     * One network from a list reply. ssid and authtype are copied from the JSON, bssid is always
     * the string "null", and rssi is required only as a filter: entries without it are dropped.
     */
    public static class sta_info{
        public String ssid;
        public String bssid;
        public String authtype;
        public int rssi;

        public  String getSsid(){
            return ssid;
        }
        public  String getAuthtype(){
            return authtype;
        }
        public  String getBssid(){
            return bssid;
        }
        public  int getRssi(){
            return rssi;
        }
    }
    /**
     * Shared by the NAT and bridge buttons. Tapping the mode that is already active does nothing.
     * Otherwise the user confirms, the phone's current Wi-Fi and its saved configuration are
     * checked, the service is told to switch, and change_network_mode starts polling.
     */
    View.OnClickListener switch_btn_listener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Copied into a final local so the posted runnable can tell which button was tapped
            // after onClick has returned.
            final int view_id = v.getId();
            Runnable runnableUi = new Runnable(){
                public void run() {
                    // Only the NAT button id is tested; any other view using this listener follows
                    // the bridge branch.
                    if (view_id == R.id.nb_station_switch_btn_nat) {
                        if (!ap_station_mode.equals("nat"))  {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qiehuanmoshihuiduankaiwangluolianjiedouhaoqingwenshifoquerenxiugaiwenhao));
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                public void setOnPositiveClick() {
                                    setDialogGONE();
                                    // 获取WIFI连接信息
                                    String SSID = null;
                                    // Before changing mode, the phone must be on Wi-Fi. A null
                                    // SSID means there is no link, so the user sees an OK-only
                                    // prompt and nothing is sent to the router.
                                    WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                                    if(wifiInfo.getWifiInfo() != null) {
                                        SSID = wifiInfo.getSSID();
                                    }
                                    if (SSID == null) {
                                        // 手机未连接wifi
                                        Runnable runnableUi = new Runnable() {
                                            public void run() {
                                                setDialogVISIBLE();
                                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
                                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                    public void setOnPositiveClick() {
                                                        setDialogGONE();
                                                    }
                                                    public void setOnNegativeClick() {}
                                                });
                                            }
                                        };
                                        handler.post(runnableUi);
                                    }else{
                                        // The saved configuration of the current network is needed
                                        // later. The poll disables it by networkId while the
                                        // router switches and then adds it back so the phone can
                                        // rejoin.
                                        WifiAdmin wifi = new WifiAdmin(myActivity);
                                        int wifi_index = wifi.getNetworkId();
                                        WifiConfiguration wc  = wifi.getConfiguration(wifi_index);
                                        //===============特殊处理==============================
                                        is_wifi_config = false;
                                        // No saved configuration for the current network id: the
                                        // same OK-only prompt is shown and the switch does not
                                        // start.
                                        if(wc == null){
                                            Runnable runnableUi = new Runnable() {
                                                public void run() {
                                                    setDialogVISIBLE();
                                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
                                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                        public void setOnPositiveClick() {
                                                            setDialogGONE();
                                                        }
                                                        public void setOnNegativeClick() {}
                                                    });
                                                }
                                            };
                                            handler.post(runnableUi);
                                        }else {
                                            //====切换模式===START
                                            if(ap_station_mode.equals("nat")){
                                                Intent intent = new Intent(myActivity, workerService.class);
                                                intent.putExtra("receiver", resultReceiver);
                                                intent.setAction("Add_Network_Mode");
                                                intent.putExtra("opt", "bridge");
                                                intent.putExtra("mode", "station");
                                                myActivity.startService(intent);
                                            }else if(ap_station_mode.equals("bridge")){
                                                Intent intent = new Intent(myActivity, workerService.class);
                                                intent.putExtra("receiver", resultReceiver);
                                                intent.setAction("Add_Network_Mode");
                                                intent.putExtra("opt", "nat");
                                                intent.putExtra("mode", "station");
                                                myActivity.startService(intent);
                                            }else {return;}
                                            setProgressBarVisible();
                                            // The state must be "start" before the poll is
                                            // scheduled, because its first run, 2 s later, reads
                                            // it and takes the phone off its network. Passing
                                            // "Get_Stalist" makes pingRunnable reload the list
                                            // once the router answers again.
                                            network_mode_change_process = "start";
                                            change_network_mode(SSID,wifi,wc,"Get_Stalist");
                                            //====切换模式===END
                                        }
                                    }
                                }
                                public void setOnNegativeClick() {
                                    setDialogGONE();
                                }
                            });
                        }
                    }else{
                        // Bridge-button path. It mirrors the NAT path, and the request body below
                        // is the same. It proceeds only when the current mode is not "bridge".
                        if (!ap_station_mode.equals("bridge"))  {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qiehuanmoshihuiduankaiwangluolianjiedouhaoqingwenshifoquerenxiugaiwenhao));
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                public void setOnPositiveClick() {
                                    setDialogGONE();
                                    // 获取WIFI连接信息
                                    String SSID = null;
                                    // As in the NAT path, the phone must be on Wi-Fi with a saved
                                    // configuration for its current network before the switch is
                                    // sent.
                                    WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                                    if(wifiInfo.getWifiInfo() != null) {
                                        SSID = wifiInfo.getSSID();
                                    }
                                    if (SSID == null) {
                                        // 手机未连接wifi
                                        Runnable runnableUi = new Runnable() {
                                            public void run() {
                                                setDialogVISIBLE();
                                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
                                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                    public void setOnPositiveClick() {
                                                        setDialogGONE();
                                                    }
                                                    public void setOnNegativeClick() {}
                                                });
                                            }
                                        };
                                        handler.post(runnableUi);
                                    }else{
                                        WifiAdmin wifi = new WifiAdmin(myActivity);
                                        int wifi_index = wifi.getNetworkId();
                                        WifiConfiguration wc  = wifi.getConfiguration(wifi_index);
                                        //===============特殊处理==============================
                                        is_wifi_config = false;
                                        if(wc == null){
                                            Runnable runnableUi = new Runnable() {
                                                public void run() {
                                                    setDialogVISIBLE();
                                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
                                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                        public void setOnPositiveClick() {
                                                            setDialogGONE();
                                                        }
                                                        public void setOnNegativeClick() {}
                                                    });
                                                }
                                            };
                                            handler.post(runnableUi);
                                        }else{
                                            //====切换模式===START
                                            if(ap_station_mode.equals("nat")){
                                                Intent intent = new Intent(myActivity, workerService.class);
                                                intent.putExtra("receiver", resultReceiver);
                                                intent.setAction("Add_Network_Mode");
                                                intent.putExtra("opt", "bridge");
                                                intent.putExtra("mode", "station");
                                                myActivity.startService(intent);
                                            }else if(ap_station_mode.equals("bridge")){
                                                Intent intent = new Intent(myActivity, workerService.class);
                                                intent.putExtra("receiver", resultReceiver);
                                                intent.setAction("Add_Network_Mode");
                                                intent.putExtra("opt", "nat");
                                                intent.putExtra("mode", "station");
                                                myActivity.startService(intent);
                                            }else {return;}
                                            setProgressBarVisible();
                                            network_mode_change_process = "start";
                                            change_network_mode(SSID,wifi,wc,"Get_Stalist");
                                            //====切换模式===END
                                        }
                                    }
                                }
                                public void setOnNegativeClick() {
                                    setDialogGONE();
                                }
                            });
                        }
                    }
                }
            };
            // All of the flow runs in a posted runnable, so it runs on the handler's thread after
            // the click has been handled.
            handler.post(runnableUi);
        }
    };

    boolean is_activity_run = false;
    private boolean flag = true;

    /**
     * Polls the mode switch on the main-thread handler, first 2 s after the call. In "start" it
     * takes the phone off its network, in "down" it adds the network again, and both check again
     * every 15 s. In "up" it checks every 2 s until the phone reports a
     * Wi-Fi SSID. Any other state ends the polling with no message. The count is reset here and
     * tested before it is incremented, so the 32nd run gives up. If the state stays at "start",
     * that is 2 + 31 × 15 = 467 s after this call.
     */
    void change_network_mode(final String ssid,final WifiAdmin wifi,final WifiConfiguration wc,final String ACTION) {
        // Reset on every call, so each switch gets the full retry budget even if an earlier poll
        // gave up at its limit.
        network_mode_change_check_times = 0;
        Runnable runnable =new Runnable() {
            public void run() {
                // This runs once 31 polls have passed without reaching the ping stage. It sets the
                // state to "none" so no switch is seen as running, and it shows the qiehuanshibai
                // message.
                if(network_mode_change_check_times > 30){
                    // Removes any other pending posts of this same runnable, so no stray copy
                    // keeps polling after it gives up.
                    handler.removeCallbacks(this);
                    network_mode_change_process = "none";
                    Runnable runnableUi = new Runnable() {
                        public void run() {
                            setProgressBarGone();
                            mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai));
                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                public void setOnPositiveClick() {
                                    mMyAffirmCancelDialog.setVisibility(View.GONE);
                                }
                                public void setOnNegativeClick() {}
                            });
                        }
                    };
                    handler.post(runnableUi);
                    return;
                }
                network_mode_change_check_times++;
                if(network_mode_change_process.equals("start")){
                    // run() is called directly, not on a new thread, so the disable call runs
                    // inline on the handler thread within this poll.
                    new Runnable(){@Override
                    public void run() {
                        main.log("s "+network_mode_change_process);
                        long t1 = System.currentTimeMillis();
                        // Takes the phone off the network it used when the switch began,
                        // identified by the saved configuration's networkId.
                        wifi.disableWifi(wc.networkId);
                        long t2 = t1 - System.currentTimeMillis();
                        main.log("b   "+t2);
                    }
                    }.run();
                    // The state is not changed here. While it stays "start", the disable call
                    // repeats every 15 s until the state moves on or the limit is reached.
                    handler.postDelayed(this,15*1000);
                }else if(network_mode_change_process.equals("down")){
                    new Runnable(){@Override
                    public void run() {
                        // Adds the saved configuration back so the phone can reconnect. This
                        // repeats every 15 s while the state stays "down".
                        wifi.addNetwork(wc);
                    }
                    }.run();
                    handler.postDelayed(this,15*1000);
                }else if(network_mode_change_process.equals("up")){
                    // 获取WIFI连接信息
                    WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                    if(wifiInfo.getWifiInfo() != null) {
                        String SSID  = wifiInfo.getSSID();
                        if(SSID != null) {
                            // The phone came back on a different SSID from the one recorded before
                            // the switch. The poll stops with a message, and the state is left as
                            // it was.
                            if(!SSID.equals(ssid)){
                                Runnable runnableUi = new Runnable() {
                                    public void run() {
                                        setProgressBarGone();
                                        mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibaidouhaoqingchongxinlianjiekisslinkluyouqi));
                                        mMyAffirmCancelDialog.setNegativeBtnGONE();
                                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                            public void setOnPositiveClick() {
                                                mMyAffirmCancelDialog.setVisibility(View.GONE);
                                            }
                                            public void setOnNegativeClick() {}
                                        });
                                    }
                                };
                                handler.post(runnableUi);
                                return;
                            }
                            // The router address comes from workerService. If it is null, a
                            // message is shown and the poll ends without pinging.
                            String IP = workerService.get_router_ip(myActivity.getBaseContext());
                            if(IP == null) {
                                Runnable runnableUi = new Runnable() {
                                    public void run() {
                                        setProgressBarGone();
                                        mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_weizhicuowu));
                                        mMyAffirmCancelDialog.setNegativeBtnGONE();
                                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                            public void setOnPositiveClick() {
                                                mMyAffirmCancelDialog.setVisibility(View.GONE);
                                            }
                                            public void setOnNegativeClick() {}
                                        });
                                    }
                                };
                                handler.post(runnableUi);
                                return;
                            }
                            // This hands the rest of the work to a background scheduler. The
                            // return stops the handler poll, because it is not posted again.
                            network_mode_change_check_ping_times = 0;
                            network_mode_change_scheduler = Executors.newScheduledThreadPool(1);
                            // With a fixed delay, each ping run starts 2 s after the previous one
                            // ends, beginning at once. Runs never overlap, even when a
                            // reachability probe waits its full timeout.
                            network_mode_change_scheduler.scheduleWithFixedDelay(pingRunnable(ACTION), 0, 2, TimeUnit.SECONDS);
                            return;
                        }
                    }
                    // There is no Wi-Fi info or SSID yet. The poll checks again in 2 s and counts
                    // each try toward the same limit.
                    handler.postDelayed(this,2*1000);
                }
            }
        };
        // The first poll is deferred 2 s, so the service request sent just before can reach the
        // router while the phone is still connected.
        handler.postDelayed(runnable,2*1000);
    }
    /**
     * Builds the job the scheduler runs every 2 s. It runs off the main thread, so each dialog
     * change is posted to handler. On success it starts the service with ACTION, which the toggle
     * sets to "Get_Stalist".
     */
    private Runnable pingRunnable(final String ACTION) {
        return new Runnable(){
            @Override
            public void run() {
                String HostName = workerService.get_router_ip(myActivity.getBaseContext());
                // While the router address is unknown, the run does nothing and the counter does
                // not advance. Such runs never end the poll by themselves.
                if(HostName != null){
                    network_mode_change_check_ping_times++;
                    try {
                        // The router counts as back when a reachability probe succeeds within 500
                        // ms.
                        if (InetAddress.getByName(HostName).isReachable(500)) {
                            Runnable runnableUi = new Runnable() {
                                public void run() {
                                    setProgressBarGone();
                                    mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanchenggong));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        public void setOnPositiveClick() {
                                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                                        }
                                        public void setOnNegativeClick() {}
                                    });
                                }
                            };
                            handler.post(runnableUi);
                            // After the success message is queued, the service is asked for
                            // ACTION. The fresh list, mode and status then arrive in
                            // MyResultReceiver and redraw the screen.
                            Intent intent = new Intent(myActivity, workerService.class);
                            intent.putExtra("receiver", resultReceiver);
                            intent.setAction(ACTION);
                            myActivity.startService(intent);
                            myActivity.findViewById(R.id.relativelayout_loading_progressbar).setVisibility(View.VISIBLE);
                            // Shutting down stops later fixed-delay runs. The return skips the
                            // failure check below.
                            network_mode_change_scheduler.shutdown();
                            return;
                        }
                    } catch (UnknownHostException e1) {
                    } catch (IOException e) {
                    }
                    // Gives up on the 31st counted attempt without a reply. With a 2 s gap after
                    // each run, that is at least 60 s after the scheduler started.
                    if(network_mode_change_check_ping_times > 30){
                        Runnable runnableUi = new Runnable() {
                            public void run() {
                                setProgressBarGone();
                                mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai));
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    public void setOnPositiveClick() {
                                        mMyAffirmCancelDialog.setVisibility(View.GONE);
                                    }
                                    public void setOnNegativeClick() {}
                                });
                            }
                        };
                        handler.post(runnableUi);
                        network_mode_change_scheduler.shutdown();
                    }
                }
            }
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout. Then this instance, its root view and its activity are stored in
        // fields that the listeners and receiver read later.
        View rootView = inflater.inflate(R.layout.activity_network_config_station, container, false);
        my_fragment = this;
        myView = rootView;

        // Shared statically with every callback. These callbacks reach the activity for resources,
        // service starts and the fragment manager.
        myActivity = getActivity();
        context = getActivity();

        // Must be created before any listener or receiver posts to it. It binds to the looper of
        // the thread running onCreateView.
        handler = new Handler();
        // It is built without a handler, so onReceiveResult can run on any thread. That is why
        // every view change in the receiver is wrapped in a handler.post.
        resultReceiver = new MyResultReceiver(null);
        station_list = new ArrayList<sta_info>();
        adapter = new SpinnerAdapter(context);
        pref = PreferenceManager.getDefaultSharedPreferences(myActivity);

        setTitleShowBack();
        setProgressBarVisible();

        station_config_password_eye_ck = (CheckBox)myView.findViewById(R.id.station_config_password_eye_ck);
        // This checkbox toggles only the list-path password field. The manual-entry password is
        // not changed here.
        station_config_password_eye_ck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (station_config_password_eye_ck.isChecked()){
                    station_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = station_password.getText();
                    // Moves the cursor back to the end after the input type changes, so typing
                    // continues after the existing text.
                    Selection.setSelection(etable, etable.length());
                }else{
                    station_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = station_password.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
        static_auth_adapter  = new ArrayAdapter<String>(context, R.layout.drop_down_item);
        static_auth_adapter.add("WPA");
        static_auth_adapter.add("WPA2");
        static_auth_adapter.add("OPEN");
        station_static_ll = (LinearLayout)myView.findViewById(R.id.station_static);
        mode_change_ll = (LinearLayout)myView.findViewById(R.id.mode_change_ll);
        station_dynamic_ll = (LinearLayout)myView.findViewById(R.id.station_dynamic);

        static_ssid = (EditText)myView.findViewById(R.id.static_ssid);
        // Any edit to the manual SSID enables the config button through EditTextWatcher.
        static_ssid.addTextChangedListener(new EditTextWatcher(static_ssid));
        static_spinner = (Spinner)myView.findViewById(R.id.static_SSID_Spinner);
        static_station_password_view=(TextView) myView.findViewById(R.id.static_station_password_view);
        static_station_password = (EditText)myView.findViewById(R.id.static_station_password);

        SSID_Spinner = (Spinner)myView.findViewById(R.id.SSID_Spinner);
        station_password_view = (TextView)myView.findViewById(R.id.station_password_view);
        station_password = (EditText)myView.findViewById(R.id.station_password);

        network_station_config_btn = (Button)myView.findViewById(R.id.network_station_config_btn);
        nb_station_switch_btn_nat= (Button)myView.findViewById(R.id.nb_station_switch_btn_nat);
        nb_station_switch_btn_bridge= (Button) myView.findViewById(R.id.nb_station_switch_btn_bridge);
        station_status_tv = (TextView) myView.findViewById(R.id.station_status_tv);

        nb_station_switch_btn_nat.setOnClickListener(switch_btn_listener);
        nb_station_switch_btn_bridge.setOnClickListener(switch_btn_listener);

        // Sends the station settings. Before confirming, it checks that a list entry is chosen.
        // After the user confirms, it checks the entry or the typed values, then sends Add_STA.
        // Each check failure reuses the same dialog with an OK-only prompt.
        network_station_config_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnableUi = new Runnable(){
                    public void run() {
                        // Position 0 of SSID_Spinner is treated as "no network chosen", so the
                        // user is stopped before the confirm prompt.
                        if((station_dynamic_ll.getVisibility()== View.VISIBLE)&&(SSID_Spinner.getSelectedItemPosition()==0)) {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qingxuanzhewifi));
                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                public void setOnPositiveClick() {
                                    setDialogGONE();
                                }
                                public void setOnNegativeClick() { setDialogGONE(); }
                            });
                            return;
                        }
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_peizhiwuxianzhongjikenenghuiduankaiwangluolianjiedouhaoqingwenshifoquerenxiugaiwenhao));
                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            public void setOnPositiveClick() {
                                setDialogGONE();
                                // The list path is used while the dynamic layout is visible.
                                // Otherwise the manual form, which the spinner's last item
                                // reveals, supplies the values.
                                if(station_dynamic_ll.getVisibility()== View.VISIBLE){
                                    sta_info selected = (sta_info)SSID_Spinner.getSelectedItem();
                                    // A second check after confirmation catches a missing
                                    // selection or an empty SSID. These are not blocked by the
                                    // position test above.
                                    if ((selected == null) || (selected.getSsid().length()==0)) {
                                        setDialogVISIBLE();
                                        mMyAffirmCancelDialog.setMessage(myActivity.getString(R.string.fragment_routesetting_qingxuanzhewifi));
                                        mMyAffirmCancelDialog.setNegativeBtnGONE();
                                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                            @Override
                                            public void setOnPositiveClick() {
                                                setDialogGONE();
                                            }
                                            @Override
                                            public void setOnNegativeClick() {
                                                setDialogGONE();
                                            }
                                        });
                                    }else{
                                        // Every auth type except OPEN (in any case) needs at least
                                        // 8 characters. For example, "abc1234" (7 characters) with
                                        // WPA2 is rejected, while the same key on an OPEN network
                                        // is accepted.
                                        if ((station_password.getText().length() < 8)&&(!selected.getAuthtype().equalsIgnoreCase("OPEN"))) {
                                            setDialogVISIBLE();
                                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qingshuruSSIDmaohao) + selected.getSsid().toString() +
                                                    myActivity.getResources().getString(R.string.fragment_routesetting_demima));
                                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                @Override
                                                public void setOnPositiveClick() {
                                                    setDialogGONE();
                                                }
                                                @Override
                                                public void setOnNegativeClick() {
                                                    setDialogGONE();
                                                }
                                            });
                                        }else{
                                            // The key is kept in show_password so the Add_STA
                                            // reply can put it back in the field and save it to
                                            // preferences.
                                            show_password = station_password.getText().toString();
                                            String MY_ACTION = "Add_STA";
                                            Intent intent = new Intent(myActivity, workerService.class);
                                            intent.putExtra("receiver", resultReceiver);
                                            intent.putExtra("ssid", selected.getSsid().toString());
                                            // On this path the bssid extra is always the literal
                                            // string "null", and the list's authtype is
                                            // lowercased. For example, "WPA2" is sent as "wpa2".
                                            intent.putExtra("bssid", "null");
                                            String authtype= selected.getAuthtype().toString().toLowerCase();
                                            intent.putExtra("authtype", authtype) ;
                                            intent.putExtra("key", show_password);
                                            intent.setAction(MY_ACTION);
                                            myActivity.startService(intent);
                                            // The progress bar stays up until an Add_STA reply
                                            // reaches MyResultReceiver.
                                            setProgressBarVisible();
                                        }
                                    }
                                }else {
                                    //手动输入SSID
                                    EditText ssid_et = static_ssid;
                                    EditText pssword_et = static_station_password;
                                    String ssid = ssid_et.getText().toString();
                                    String pssword = pssword_et.getText().toString();
                                    // The auth choice comes from the fixed WPA/WPA2/OPEN list and
                                    // is lowercased before the checks and the Intent.
                                    String auth_type = static_spinner.getSelectedItem().toString().toLowerCase();
                                    if (ssid.length() == 0) {
                                        setDialogVISIBLE();
                                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qingshuruSSID));
                                        mMyAffirmCancelDialog.setNegativeBtnGONE();
                                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                            @Override
                                            public void setOnPositiveClick() {
                                                setDialogGONE();
                                            }
                                            @Override
                                            public void setOnNegativeClick() {
                                                setDialogGONE();
                                            }
                                        });
                                        return;
                                    }
                                    // The 8-character minimum applies only to "wpa" and "wpa2".
                                    // For example, choosing OPEN with an empty key passes.
                                    if (((auth_type.equals("wpa2"))||(auth_type.equals("wpa")))&&(pssword.length()<8)) {
                                        setDialogVISIBLE();
                                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qingshuruSSID)+ssid+myActivity.getResources().getString(R.string.fragment_routesetting_demima));
                                        mMyAffirmCancelDialog.setNegativeBtnGONE();
                                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                            @Override
                                            public void setOnPositiveClick() {
                                                setDialogGONE();
                                            }
                                            @Override
                                            public void setOnNegativeClick() { setDialogGONE(); }
                                        });
                                        return;
                                    }
                                    // Unlike the list path, this Intent has no bssid extra. Only
                                    // the SSID, auth type and key are sent.
                                    show_password = pssword;
                                    String MY_ACTION = "Add_STA";
                                    Intent intent = new Intent(myActivity, workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    intent.putExtra("ssid", ssid);
                                    intent.putExtra("authtype", auth_type) ;
                                    intent.putExtra("key", pssword);
                                    intent.setAction(MY_ACTION);
                                    myActivity.startService(intent);
                                    setProgressBarVisible();
                                }
                                return;
                            }
                            public void setOnNegativeClick() {
                                setDialogGONE();
                            }
                        });
                    }
                };
                handler.post(runnableUi);
            }
        });

        static_spinner.setAdapter(static_auth_adapter);
        static_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                //获得选中项的值
                String show_message = parent.getItemAtPosition(position).toString();
                // Hiding the password for OPEN also hides the shared eye checkbox, which belongs
                // to the list-path field.
                if (show_message.toUpperCase().equals("OPEN")) {
                    static_station_password_view.setVisibility(View.INVISIBLE);
                    static_station_password.setVisibility(View.INVISIBLE);
                    station_config_password_eye_ck.setVisibility(View.INVISIBLE);
                }else {
                    static_station_password_view.setVisibility(View.VISIBLE);
                    static_station_password.setVisibility(View.VISIBLE);
                    station_config_password_eye_ck.setVisibility(View.VISIBLE);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        SSID_Spinner.setAdapter(adapter);
        // 为下拉列表定义一个点击监听器
        SSID_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position decides the action. Position 0 changes nothing. The last item, when
                // there is more than one, switches to manual entry. Every other position is a
                // network from the list.
                if (position==0){
                    //nothing to do
                }else if ((position == parent.getCount()-1)&&(parent.getCount() > 1)) {
                    // Switching to manual entry hides the list layout and the mode toggle and
                    // shows the static form. Nothing in this class shows them again.
                    station_dynamic_ll.setVisibility(View.GONE);
                    mode_change_ll.setVisibility(View.GONE);
                    station_static_ll.setVisibility(View.VISIBLE);
                } else {
                    // Items between the first and last are list entries, so the cast to sta_info
                    // relies on the adapter placing them there.
                    sta_info select = (sta_info)parent.getItemAtPosition(position);
                    //获得选中项的值
                    String show_message = select.getAuthtype().toUpperCase();
                    if (show_message.equals("OPEN")) {
                        station_password_view.setVisibility(View.INVISIBLE);
                        station_password.setVisibility(View.INVISIBLE);
                        station_config_password_eye_ck.setVisibility(View.INVISIBLE);
                        // An open network needs no key, so the config button is enabled at once.
                        // For a secured network, the button is enabled only after text changes in
                        // the password field.
                        network_station_config_btn.setEnabled(true);
                    }else {
                        station_password.setVisibility(View.VISIBLE);
                        station_password_view.setVisibility(View.VISIBLE);
                        station_config_password_eye_ck.setVisibility(View.VISIBLE);
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // request the station list from the service
        Intent ppoe_intent = new Intent(myActivity, workerService.class);
        // The initial list request. Its reply, or its failure, fills the spinner and sets the mode
        // and status flags.
        ppoe_intent.putExtra("receiver", resultReceiver);
        ppoe_intent.setAction("Get_Stalist");
        myActivity.startService(ppoe_intent);
        setProgressBarVisible();

        // Draws the screen from the static flags before the reply arrives. It uses the last
        // instance's values or the defaults: NAT selected and the buttons disabled.
        Runnable runnableUi = new Runnable(){
            public void run() {
                //更新界面
                if(station_switch)enable_station();
                else disable_station();
                if(ap_station_mode.equals("nat"))station_mode_nat();
                else station_mode_bridge();
                if(sta_status.equals("connected"))enable_switch_btn();
                else disable_switch_btn();
            }
        };
        handler.post(runnableUi);
        return rootView;
    }

    @Override
    public void onStart() {
        // The flag gates MyResultReceiver: replies that arrive between onStop and the next onStart
        // are ignored.
        is_activity_run = true;
        super.onStart();
    }
    @Override
    public void onStop() {
        is_activity_run=false;
        super.onStop();
    }

    /**
     * Set by onBackPressed and cleared by every onCreateAnimator call. It makes only the next exit
     * animation slide right instead of left.
     */
    private static boolean is_press_back = false;
    /**
     * Slides the fragment horizontally by the full display width. On entry it comes from the
     * right; a normal exit goes left, and an exit after back goes right. The duration comes from
     * the animator_duration resource.
     */
    public Animator onCreateAnimator (int transit , boolean enter , int nextAnim ) {
        Display display = getActivity ( ) . getWindowManager ( ) . getDefaultDisplay ( ) ;
        Point size = new Point ( ) ;
        display . getSize ( size ) ;
        float displayWidth = size.x ;
        Animator animator ;
        if ( enter ) {
            animator = ObjectAnimator.ofFloat( this , "translationX" ,
                    displayWidth , 0) ;
            animator.setInterpolator ( new AccelerateDecelerateInterpolator() ) ;
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                }
                public void onAnimationEnd(Animator animation) {
                    // Hides the left_line view once the entry slide ends.
                    View header = myView.findViewById(R.id.left_line);
                    header.setVisibility(View.GONE);
                }
            });
        } else {
            if ( ! is_press_back ) {
                animator = ObjectAnimator
                        . ofFloat ( this , "translationX" , 0 , -displayWidth ) ;
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                // On a back exit, left_line is shown while the slide runs and hidden again at the
                // end.
                animator = ObjectAnimator
                        . ofFloat ( this , "translationX" , 0 , displayWidth ) ;
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        View header = myView.findViewById(R.id.left_line);
                        header.setVisibility(View.VISIBLE);
                    }
                    public void onAnimationEnd(Animator animation) {
                        View header = myView.findViewById(R.id.left_line);
                        header.setVisibility(View.GONE);
                    }
                });
            }
        }
        // Reset after each animation is built, so a later transition is a normal forward exit
        // unless back is pressed again.
        is_press_back = false ;
        animator . setDuration (this.getActivity ( ) . getResources ( ) .
                getInteger (R.integer.animator_duration)) ;
        return animator ;
    }
    @Override
    public boolean onBackPressed(){
        is_press_back = true;
        Fragment_RouteSetting fragment_routesetting;
        fragment_routesetting = (Fragment_RouteSetting) myActivity.getFragmentManager().findFragmentByTag("fragment_route_setting");
        if(( fragment_routesetting != null )){
            fragment_routesetting.is_press_back_to_me =true;
        }else{
            is_press_back = false ;
        }
        return false;
    }
    /**
     * Pops the back stack only if a fragment with this instance's tag is still in the manager.
     * Called after the user acknowledges an Add_STA result or a permission prompt.
     */
    private void Fragment_finish(){
        FragmentManager fManager = this.getActivity().getFragmentManager();
        Fragment fragment =  fManager.findFragmentByTag(my_fragment.getTag());
        if (fragment != null) {
            fManager.popBackStack();
        }
    }

    /**
     * Enables the spinner, the password field and both mode buttons. The config button is left as
     * it is.
     */
    void enable_station(){
        SSID_Spinner.setEnabled(true);
        station_password.setEnabled(true);
        enable_switch_btn();
    }
    /**
     * Only the two mode buttons are disabled. The spinner and password field keep their current
     * state.
     */
    void disable_station(){
        disable_switch_btn();
    }
    /**
     * Draws NAT as selected and bridge as unselected. It changes only backgrounds and text
     * colours, not the enabled state.
     */
    void station_mode_nat(){
        nb_station_switch_btn_nat.setBackgroundResource(R.drawable.switch_button_shape_left_selected);
        nb_station_switch_btn_nat.setTextColor(getResources().getColor(R.color.white));
        nb_station_switch_btn_bridge.setBackgroundResource(R.drawable.switch_button_shape_right_unselected);
        nb_station_switch_btn_bridge.setTextColor(getResources().getColor(R.color.gray));
    }
    void station_mode_bridge(){
        nb_station_switch_btn_bridge.setBackgroundResource(R.drawable.switch_button_shape_right_selected);
        nb_station_switch_btn_bridge.setTextColor(getResources().getColor(R.color.white));
        nb_station_switch_btn_nat.setBackgroundResource(R.drawable.switch_button_shape_left_unselected);
        nb_station_switch_btn_nat.setTextColor(getResources().getColor(R.color.gray));
    }
    void enable_switch_btn(){
        nb_station_switch_btn_nat.setEnabled(true);
        nb_station_switch_btn_bridge.setEnabled(true);
    }
    void disable_switch_btn(){
        nb_station_switch_btn_nat.setEnabled(false);
        nb_station_switch_btn_bridge.setEnabled(false);
    }
    /**
     * Receives every workerService reply for this screen. The "opt" value names the request, and
     * resultCode selects the branch: 200, 100, or anything else.
     */
    class MyResultReceiver extends ResultReceiver {
        /**
         * Create a new ResultReceive to receive results.  Your
         * {@link #onReceiveResult} method will be called from the thread running
         * <var>handler</var> if
         * given, or from an arbitrary thread if null.
         *
         * @param handler
         */
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            // Replies that arrive while the fragment is stopped are dropped whole, including the
            // progress-bar reset at the end of each branch.
            if (is_activity_run) {//此处要判断是否处于运行状态.
                if (resultCode == 200) {
                    String opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        // Mode-switch acknowledgement. It returns before the final progress-bar
                        // reset, so the bar stays up while change_network_mode and pingRunnable
                        // keep polling.
                        case Add_Network_Mode:{
                            Runnable runnableUi = new Runnable() {
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.luyouqiduanyiwanchengpeizhi));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();
                                        }
                                        @Override
                                        public void setOnNegativeClick() {
                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);
                            return;
                        }
                        case Get_Stalist: {
                            station_switch = true;
                            adapter.clear_data();
                            station_list.clear();
                            // The reply is a JSON object whose "data" array mixes network entries
                            // with status entries. Each element is classified by which keys it
                            // has.
                            String data = resultData.getString("response");
                            try {
                                String sta_switch = "off";
                                String connected_ssid = null;
                                JSONObject json = new JSONObject(data);
                                JSONArray sta_list = json.getJSONArray(("data"));
                                int len = sta_list.length();
                                int index = 0;
                                // For example, with data
                                // [{"ssid":"A","authtype":"WPA2","rssi":-40},{"switch":"on","net_type":"bridge","sta_status":"connected","connected_ssid":"A"}],
                                // station_list becomes [A]. The mode becomes "bridge", and the
                                // spinner later selects position 1.
                                for (int i = 0; i < len; ++i) {
                                    try {
                                        final JSONObject obj = sta_list.getJSONObject(i);
                                        sta_info temp = new sta_info();
                                        temp.ssid = obj.getString("ssid");
                                        temp.bssid = "null";
                                        temp.authtype = obj.getString("authtype");
                                        try {
                                            // An entry that has ssid and authtype but no readable
                                            // integer rssi is skipped and does not enter the list.
                                            temp.rssi = obj.getInt("rssi");
                                        } catch (Exception e) {
                                            // entries without rssi are skipped
                                            continue;
                                        }
                                        // index always equals the list size here, so this appends
                                        // in reply order.
                                        station_list.add(index, temp);
                                        index++;
                                    }catch (Exception e) {
                                        // entries without ssid carry the station status
                                        try {
                                            // An element missing ssid or authtype is read as a
                                            // status entry. Each known key is optional, and
                                            // unknown keys are ignored.
                                            final JSONObject obj = sta_list.getJSONObject(i);
                                            if(obj.has("switch"))sta_switch = obj.getString("switch");
                                            if(obj.has("net_type")){
                                                String net = obj.getString("net_type");
                                                // The match is a substring test with "nat" checked
                                                // first. A net_type with neither word leaves
                                                // ap_station_mode unchanged.
                                                if(net.indexOf("nat")>=0)ap_station_mode = "nat";
                                                else if(net.indexOf("bridge")>=0)ap_station_mode = "bridge";
                                            }
                                            if(obj.has("sta_status"))sta_status = obj.getString("sta_status").trim();
                                            if(obj.has("connected_ssid"))connected_ssid = obj.getString("connected_ssid").trim();
                                        } catch (Exception e1) {
                                            // An element that can't be read even as a status entry
                                            // turns the station off for this reply. A later status
                                            // entry can still set "switch" back.
                                            sta_switch = "off";
                                            station_switch = false;
                                        }
                                        continue;
                                    }
                                }
                                // Final copies so the posted runnable sees the values from this
                                // parse.
                                final String sta_switch_fi = sta_switch;
                                final String connected_ssid_fi = connected_ssid;
                                Runnable runnableUi = new Runnable() {
                                    public void run() {
                                        adapter.update_data(station_list);
                                        adapter.notifyDataSetChanged();
                                        if(sta_switch_fi.equals("off")){
                                            disable_station();
                                        }else{
                                            enable_station();
                                        }
                                        if(ap_station_mode.equals("nat")){
                                            station_mode_nat();
                                        }else{
                                            station_mode_bridge();
                                        }
                                        // Each successful list reply adds another watcher to this
                                        // field. Every watcher only enables the config button, so
                                        // setting the text below also enables it.
                                        station_password.addTextChangedListener(new EditTextWatcher(station_password));
                                        if(sta_status.equals("connected")){
                                            enable_switch_btn();
                                            if(connected_ssid_fi != null){
                                                // Looks up the connected SSID in the new list. If it
                                                // is not found, index ends equal to the size and the
                                                // selection is left unchanged.
                                                int index = 0;
                                                for(index = 0;index < station_list.size();index++){
                                                    sta_info temp = station_list.get(index);
                                                    if(connected_ssid_fi.equals(temp.ssid)){
                                                        break;
                                                    }
                                                }
                                                // The +1 skips the placeholder at position 0. For
                                                // example, the third network (index 2) is selected
                                                // at position 3.
                                                if(station_list.size() != index)SSID_Spinner.setSelection(index+1);
                                                station_status_tv.setText(myActivity.getResources().getString(R.string.fragment_routesetting_yilianjie));
                                                station_status_tv.setTextColor(getResources().getColor(R.color.tiffany_blue));
                                                // Restores the last saved key from default
                                                // preferences under "show_password". It falls back
                                                // to the in-memory value when nothing is saved.
                                                show_password = pref.getString("show_password", show_password);
                                                station_password.setText(show_password);
                                            }
                                        } else{
                                            disable_switch_btn();
                                            station_status_tv.setText(myActivity.getResources().getString(R.string.activity_main_weilianjie));
                                            station_status_tv.setTextColor(getResources().getColor(R.color.gray));
                                        }
                                    }
                                };
                                handler.post(runnableUi);
                            }catch (Exception exception) {
                                station_switch = false;
                            }
                            setProgressBarGone();
                            break;
                        }
                        // Successful join. The key is shown and saved, and after OK the fragment
                        // closes through Fragment_finish.
                        case Add_STA:{
                            setProgressBarGone();
                            Runnable runnableUi = new Runnable() {
                                public void run() {
                                    station_status_tv.setText(myActivity.getResources().getString(R.string.fragment_routesetting_yilianjie));
                                    station_status_tv.setTextColor(getResources().getColor(R.color.tiffany_blue));
                                    enable_station();
                                    station_password.setText(show_password);
                                    // commit() writes the key synchronously to the default
                                    // preferences, where the next connected list reply reads it.
                                    editor = pref.edit();
                                    editor.putString("show_password", show_password);
                                    editor.commit();
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_wuxianzhongjiguanlianchenggong));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();
                                            Fragment_finish();
                                        }
                                        @Override
                                        public void setOnNegativeClick() {
                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                        default:
                            break;
                    }
                    setProgressBarGone();
                } else if (resultCode == 100) {
                    String opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Add_STA: {
                            Runnable runnableUi = new Runnable() {
                                public void run() {
                                    station_password.setText(show_password);
                                    station_status_tv.setText(myActivity.getResources().getString(R.string.activity_main_weilianjie));
                                    station_status_tv.setTextColor(getResources().getColor(R.color.gray));
                                    editor = pref.edit();
                                    editor.putString("show_password", show_password);
                                    editor.commit();
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_wuxianzhongjiguanliancaozuowanchengdouhaoqingjianchawangluozhuangtai));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();
                                            Fragment_finish();
                                        }
                                        @Override
                                        public void setOnNegativeClick() {
                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                        case Get_Stalist: {
                            setProgressBarGone();
                            // The list is cleared here, but the adapter is not refreshed in this
                            // branch, so the spinner keeps its current items until a later list
                            // reply.
                            station_switch = false;
                            station_list.clear() ;
                            Runnable runnableUi = new Runnable() {
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_huoquSSIDliebiexinxishibaidouhaoqingninjianchanindewangluopeizhi));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();
                                        }
                                        @Override
                                        public void setOnNegativeClick() {
                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                        default:
                            break;
                    }
                    setProgressBarGone();
                } else {
                    // Any other code, for Get_Stalist or Add_STA, shows a prompt with both
                    // buttons. OK closes the fragment and cancel only hides the dialog.
                    String opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Get_Stalist:
                        case Add_STA: {
                            Runnable runnableUi = new Runnable() {
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();
                                            Fragment_finish();
                                        }
                                        @Override
                                        public void setOnNegativeClick() {
                                            setDialogGONE();
                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                        default:
                            break;
                    }
                    setProgressBarGone();
                }
            }
        }
    }
    /**
     * Constant names must match the "opt" strings exactly, because lookup uses valueOf with no
     * case folding.
     */
    private enum Command {
        Get_Stalist,
        Add_STA,
        Add_Network_Mode;
        /**
         * Returns null for a null or unknown name, because valueOf throws and the exception is
         * swallowed.
         */
        public static Command fromString(String Str) {
            Command command = null;
            try {
                command = valueOf(Str);
            } catch (Exception ex) {
            }
            return command;
        }
    }
    /**
     * Re-enables the config button on every text change in the field it is attached to. It is
     * attached to the manual SSID field and, after each list reply, to the list-path password
     * field.
     */
    class EditTextWatcher implements TextWatcher {
        private EditText et;
        public EditTextWatcher(EditText et) {
            this.et = et;
        }
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            network_station_config_btn.setEnabled(true);
        }
        public void afterTextChanged(Editable editable) {
        }
    }
}
