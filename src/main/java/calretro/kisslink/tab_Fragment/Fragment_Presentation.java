/*
 * Shows a status page for the connected router: link state, WAN mode, client count and firmware
 * version, plus buttons for firmware upgrade and a throttled Add_Coolkey request. Work is sent to
 * workerService as intents whose action names a Command, with a MyResultReceiver attached; results
 * come back to onReceiveResult, which posts UI changes to a main-thread Handler. A chain runs from
 * onResume: Get_Info, then Get_Version, then flush_ap_version compares versions and fires
 * Get_Firmware_Version. Views and the handler live in static fields so the static version helpers
 * can reach them; onCreateView must run before any result arrives.
 */
package calretro.kisslink.tab_Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skyfishjy.library.RippleBackground;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.database.ap_version_db;
import calretro.kisslink.main;
import calretro.kisslink.scan_ap_service;
import calretro.kisslink.upgrade.Upgrade_Firmware_Manager;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Presentation extends BackHandledFragment{
    /**
     * Static so that flush_ap_version, upAP and the update helpers can reach them without an
     * instance; each onCreateView overwrites them, so the most recently created view is the one
     * updated.
     */
    private static Context context;
    private static Activity myActivity;
    private static TextView mApTv;
    static Button app_version_update;
    static Button ap_version_update;
    /**
     * Current router firmware string, such as "abc-1.4.12", set from the Get_Info reply; null
     * until the first reply parses.
     */
    public static String ap_version_now=null;
    /**
     * Three-part target version such as "abc-1.5.3", stored by enable_update when a newer firmware
     * is found.
     */
    public static String ap_version_up="";
    private TextView mIntentTv;
    private TextView mKissLinkTv;
    private TextView mClientTv;
    private TextView mAPPTv;
    private ImageView mLeftLink;
    public static int admin_db_version=1;
    public static int client_db_version=1;
    public static int scan_db_version =1;
    public static int oui_db_version =1;
    public static int dev_alias_db_version = 1;
    private ImageButton mZENBtn;
    /**
     * Created in onCreateView on the main thread; results arrive on the sender's thread, so every
     * view change is posted through this handler.
     */
    private static Handler handler = null;
    /**
     * True after disable_update and false after enable_update; the firmware button's click chooses
     * its dialog from this flag.
     */
    private static boolean apIsNew = false;
    View myview;
    /**
     * Holds the most recently created receiver; the ZEN button sends Add_Coolkey with whatever
     * instance is stored here at click time.
     */
    public MyResultReceiver resultReceiver;
    /**
     * Constant names must match the "opt" string in result bundles exactly, because valueOf is
     * case-sensitive.
     */
    private enum Command{
        Get_Info,
        Get_Firmware_Version,
        Setup_Factory,
        Get_AIDlist,
        Get_Version,
        Add_Coolkey;

        /**
         * Returns null instead of throwing when the name is null or matches no constant, since
         * valueOf's exception is swallowed.
         */
        public static Command fromString(String Str){
            Command command = null;
            try{
                command = Command.valueOf(Str);
            }catch(Exception _e){

            }

            return command;
        }
    }
    /**
     * Decodes replies from workerService: the result code picks the success (200), failure (100)
     * or other branch, and the bundle's "opt" picks the command within that branch.
     */
    class MyResultReceiver extends ResultReceiver {

        /**
         * Every call site here passes null, so onReceiveResult runs on the thread that sends the
         * result, not on the main thread.
         */
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {

            // Results arriving after onStop are dropped, so no view or dialog is touched while the
            // fragment is not started.
            if (is_activity_run) {
                String opt = resultData.getString("opt");

                if (resultCode == 200) { // Successful
                    // A null or unknown opt falls to default and only hides the progress bar
                    // below.
                    switch(Command.fromString(opt)){
                        case Get_Info:{
                            final String data = resultData.getString("data");
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                        try {
                                            // Expected reply shape is {"data": {"inbytes",
                                            // "outbytes", "version", "wan_mode"}}; any missing key
                                            // or bad JSON jumps to the catch and leaves the labels
                                            // as they were.
                                            JSONObject obj = new JSONObject(data);
                                            JSONObject data_obj = obj.getJSONObject("data");

                                            long inbytes = data_obj.getLong("inbytes");
                                            long outbytes = data_obj.getLong("outbytes");
                                            long bytes_sum = inbytes + outbytes;
                                            String flow;
                                            if (bytes_sum <= 1024) {
                                                flow = "" + bytes_sum;
                                            } else if (bytes_sum > 1024 && bytes_sum <= 1024 * 1024) {
                                                flow = bytes_sum / 1024 + "K";
                                            } else if (bytes_sum > 1024 * 1024 && bytes_sum <= 1024 * 1024 * 1024) {
                                                flow = bytes_sum / 1024 / 1024 + "M";
                                            } else {
                                                flow = bytes_sum / 1024 / 1024 / 1024 + "G";
                                            }

                                            // Stored in the shared static so flush_ap_version can
                                            // compare it once the Get_Version reply arrives.
                                            ap_version_now = data_obj.getString("version").toString().trim();
                                            String wan_mode = data_obj.getString("wan_mode");
                                            // Only the four known raw modes get a localized label;
                                            // any other value is shown as sent.
                                            if ("pppoe".equals(wan_mode)) wan_mode=myActivity.getResources().getString(R.string.fragment_routesetting_PPPOEmoshi);
                                            else if ("station".equals(wan_mode)) wan_mode=myActivity.getResources().getString(R.string.fragment_routesetting_wuxianzhongjimoshi);
                                            else if ("dhcp".equals(wan_mode)) wan_mode=myActivity.getResources().getString(R.string.fragment_routesetting_DHCPmoshi);
                                            else if ("static".equals(wan_mode)) wan_mode=myActivity.getResources().getString(R.string.fragment_routesetting_jingtaiIPmoshi);

                                            mKissLinkTv.setText(wan_mode);
                                            // Takes the text between the first '-' and the last
                                            // '.': for "abc-1.4.12" the label becomes "1.4".
                                            String ap_version_now_show = ap_version_now.substring(ap_version_now.indexOf("-") + 1, ap_version_now.lastIndexOf("."));
                                            // Text after the last '.': for "abc-1.4.12" this is
                                            // "12", which parseInt turns into main.ap_version =
                                            // 12; a non-numeric tail throws and is caught below.
                                            String str_apversion = ap_version_now.substring(ap_version_now.lastIndexOf(".") + 1, ap_version_now.length());
                                            main.ap_version = Integer.parseInt(str_apversion);
                                            mApTv.setText(ap_version_now_show);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    // Sits outside the try, so the Get_Version request is sent
                                    // even when the Get_Info reply failed to parse.
                                    final String MY_ACTION_Version = "Get_Version";
                                    // A fresh receiver per request, also stored in the field for
                                    // later ZEN button clicks.
                                    resultReceiver = new MyResultReceiver(null);
                                    Intent intent_version = new Intent(getActivity(), workerService.class);
                                    intent_version.putExtra("receiver", resultReceiver);
                                    intent_version.setAction(MY_ACTION_Version);
                                    getActivity().startService(intent_version);
                                }
                            };
                            handler.post(runnableUi);
                        }
                        break;

                        case Get_AIDlist:{
                            Runnable getAIDListRun = new Runnable() {
                                @Override
                                public void run() {
                                    // Payload is a JSON object whose "data" field holds a JSON
                                    // array of clients; parse errors are ignored and the count
                                    // stays unchanged.
                                    String data = resultData.getString("data");
                                    JSONObject data_js;
                                    JSONArray jsonArray;
                                    try {
                                        data_js = new JSONObject(data);
                                        jsonArray = new JSONArray(data_js.getString("data"));
                                        // Shows the number of array entries, so an empty array
                                        // displays "0".
                                        mClientTv.setText(""+jsonArray.length());
                                    } catch (Exception e) {
                                    }
                                }
                            };
                            handler.post(getAIDListRun);
                        }
                        break;

                        case Get_Version:{
                            Runnable versionRun = new Runnable() {
                                @Override
                                public void run() {
                                    String tempend="";
                                    try {
                                        // The version text is ';'-separated "key=value" pairs;
                                        // only the value of the last pair is used, so
                                        // "a=1;b=abc-1.5.3" yields "abc-1.5.3".
                                        String version = resultData.getString("version");
                                        String[] arr = version.split(";");
                                        tempend = arr[arr.length - 1].split("=")[1];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // On a parse failure tempend stays "", which makes
                                    // flush_ap_version's split index fail and return early, unless
                                    // local control replaces it with the stored value.
                                    flush_ap_version(tempend);
                                    // A successful Get_Version reply is what marks the router as
                                    // connected in the UI.
                                    mIntentTv.setText(myActivity.getResources().getString(R.string.fragment_routesetting_yilianjie));
                                    mLeftLink.setBackgroundResource(R.drawable.presentation_img_connected);
                                }
                            };
                            handler.post(versionRun);
                        }
                        break;

                        case Get_Firmware_Version:{
                            String firmware_version = resultData.getString("version");
                            // Not posted to the handler, so the manager is built and
                            // checkUpdateInfo runs on the thread that delivered the result.
                            Upgrade_Firmware_Manager firmware_manager = new Upgrade_Firmware_Manager(myActivity,myActivity);
                            firmware_manager.checkUpdateInfo();
                        }
                        break;

                        case Setup_Factory:{
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    // Single-button notice; the positive button only hides the
                                    // shared dialog.
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_zhixinghcneggongqingdengdaikehujichongqi));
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
                        }
                        break;

                        case Add_Coolkey:{
                            Runnable getVersionRunn = new Runnable() {
                                @Override
                                public void run() {
                                    // Stops the ripple started by the ZEN button click.
                                    rippleBackground.stopRippleAnimation();
                                    String data = resultData.getString("data");
                                    JSONObject data_js = null;
                                    // A reply without "data" only stops the ripple: no toast, and
                                    // longTime keeps its value.
                                    if (data != null) {
                                        String time = null;
                                        try {
                                            data_js = new JSONObject(data);
                                            JSONArray data_js2 = data_js.getJSONArray("data");
                                            JSONObject datajs = data_js2.getJSONObject(0);
                                            time = datajs.getString("date");
                                            // Pattern uses hyphens in the time part; a date in any
                                            // other layout throws ParseException, which is caught,
                                            // so longTime stays unchanged and no toast appears.
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                                            Date date = format.parse(time);
                                            // The router-reported time replaces the click time, so
                                            // the ZEN button's 60-second window is measured from
                                            // this value on the next press.
                                            longTime = date.getTime();
                                            Toast.makeText(myActivity, myActivity.getResources().getString(R.string.activity_main_youhuawangluohuanjingchenggong), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            };
                            handler.post(getVersionRunn);
                        }
                        break;

                        default:
                            break;
                    }
                    // Hidden after every success reply, including unknown commands.
                    setProgressBarGone();
                } else if (resultCode == 100) { // fail
                    // Failure replies: only Get_Version, Get_Firmware_Version, Setup_Factory and
                    // Add_Coolkey get a UI reaction.
                    switch(Command.fromString(opt)) {
                        case Get_Version: {
                            Runnable getVersionRunn = new Runnable() {
                                @Override
                                public void run() {
                                    // A failed version query hides the firmware button and shows
                                    // the disconnected state.
                                    ap_version_update.setVisibility(View.GONE);
                                    mIntentTv.setText(myActivity.getResources().getString(R.string.activity_main_weilianjie));
                                    mLeftLink.setBackgroundResource(R.drawable.presentation_img_disconnected);
                                }
                            };
                            handler.post(getVersionRunn);
                        }
                        break;

                        // Both failures share one notice dialog.
                        case Get_Firmware_Version:
                        case Setup_Factory:{
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_huoquxinxishibaiqingninjianchanindewangluopeizhi));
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
                        }
                        break;

                        // Stops the ripple and then shows a notice dialog.
                        case Add_Coolkey:{
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    rippleBackground.stopRippleAnimation();
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_choufacoolkeyshibaidouhaoqingjianchanindewangluopeizhi));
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
                        }
                        break;

                        default:

                            break;
                    }
                    setProgressBarGone();
                } else {
                    // Any result code other than 200 or 100 lands here.
                    switch(Command.fromString(opt)) {
                        case Get_Info:
                        case Get_Firmware_Version:
                        // These three commands get a single-button notice in this branch.
                        case Setup_Factory:{
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_ninbushiluyouqideguanliyuandouhaowufajinxingchaozuo));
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
                        }
                        break;

                        // Here Add_Coolkey only stops the ripple, with no dialog.
                        case Add_Coolkey:{
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    rippleBackground.stopRippleAnimation();
                                }
                            };
                            handler.post(runnableUi);
                        }
                        break;

                        default:
                            break;
                    }
                    setProgressBarGone();
                }
            }
        }
    }

    /**
     * Decides between the "latest" and "upgrade" states of the firmware button by comparing the
     * latest version with ap_version_now, then requests Get_Firmware_Version. It runs on the
     * result thread and posts only the button updates.
     */
    static void flush_ap_version(String ap_version_latest){
        int ap_version_latest_i;
        int ap_version_now_i;
        int ap_version_latest_ii;
        int ap_version_now_ii;
        int ap_version_latest_iii;
        int ap_version_now_iii;
        ap_version_db version_db=new ap_version_db(myActivity);

        // No configured router means nothing to compare, so no button change and no firmware
        // request.
        final String bssid = main.config_ap_bssid;

        if(bssid==null) return;

        // In local control the value passed in is replaced by the version recorded for this
        // router, keyed by the converted bssid; a missing record gives null and stops below.
        if(main.is_local_control){
            ap_version_latest = version_db.lookup_ap_version(scan_ap_service.bssid_convert(bssid));
        }

        // Both strings must be known; otherwise the method ends silently.
        if(ap_version_latest!=null&&ap_version_now!=null){
            try{
                // From "abc-1.4.12": i = 12 (third dot part), ii = 4 (second), iii = 1 (part after
                // '-' in the first dot part).
                ap_version_latest_i=Integer.parseInt(ap_version_latest.split("\\.")[2]);
                ap_version_now_i=Integer.parseInt(ap_version_now.split("\\.")[2]);
                ap_version_latest_ii=Integer.parseInt(ap_version_latest.split("\\.")[1]);
                ap_version_now_ii=Integer.parseInt(ap_version_now.split("\\.")[1]);
                ap_version_latest_iii=Integer.parseInt(ap_version_latest.split("\\.")[0].split("-")[1]);
                ap_version_now_iii=Integer.parseInt(ap_version_now.split("\\.")[0].split("-")[1]);
            }catch(Exception e){
                return;
            }

            // Together these three tests are a major, minor, patch comparison, true only when
            // latest is strictly higher: now 1.4.12 with latest 1.5.3 passes the second test;
            // latest 1.3.20 fails all three, since 3 < 4.
            if(ap_version_latest_iii > ap_version_now_iii){
                upAP(ap_version_latest);
            }else if (ap_version_latest_ii > ap_version_now_ii && ap_version_latest_iii >=ap_version_now_iii ) {
                upAP(ap_version_latest);
            }else if( ap_version_latest_i > ap_version_now_i && ap_version_latest_ii >= ap_version_now_ii &&
                    ap_version_latest_iii >= ap_version_now_iii){
                upAP(ap_version_latest);
            } else {
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        disable_update();
                    }
                };
                handler.post(runnableUi);
            }
            // Sent without a "receiver" extra, so no reply reaches this fragment's receiver.
            Intent intent_firmware = new Intent(myActivity,workerService.class);
            intent_firmware.setAction("Get_Firmware_Version");
            myActivity.startService(intent_firmware);
        }
    }
    /**
     * Cuts the latest version to its first three dot parts and posts enable_update with it.
     */
    private static void upAP(String ap_version_latest){
        final String version = ap_version_latest.split("\\.")[0] +"."+ ap_version_latest.split("\\.")[1] +
                "."+ ap_version_latest.split("\\.")[2];
        Runnable runnableUi = new Runnable() {
            @Override
            public void run() {
                enable_update(version);
            }
        };
        handler.post(runnableUi);
    }
    /**
     * Shows the firmware button with the pre_icn_new_true drawable and sets apIsNew, so a click
     * reports the firmware as current.
     */
    static void disable_update(){
        ap_version_update.setVisibility(View.VISIBLE);
        ap_version_update.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pre_icn_new_true));
        apIsNew = true;
    }
    /**
     * Shows the button with the upgrade drawable, records the target version and clears apIsNew,
     * so a click offers the upgrade.
     */
    static void enable_update(String version){
        ap_version_update.setVisibility(View.VISIBLE);
        ap_version_up = version;
        apIsNew = false;
        ap_version_update.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pre_icn_upgrade));
    }
    /**
     * Ripple view started when Add_Coolkey is sent and stopped when any reply to it arrives.
     */
    private RippleBackground rippleBackground;
    /**
     * Set in onResume before any request is sent and cleared in onStop; the receiver checks it
     * first.
     */
    boolean is_activity_run = false;
    /**
     * Holds a millisecond time: the last ZEN click or the date from an Add_Coolkey reply, and
     * briefly the elapsed time during a click; 0 lets the first click through.
     */
    private Long longTime = 0L;
    @Override
    public void onPause() {

        super.onPause();
        // Pairs with onPageStart in onResume for analytics page timing.
        MobclickAgent.onPageEnd("Fragment_Presentation");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.fragment_presentation1, container, false);
        // Refreshes the statics used by the static helpers, so they act on this view's widgets.
        context = getActivity();
        myActivity = getActivity();
        // A no-argument Handler binds to the current thread's looper; onCreateView runs on the
        // main thread, so posted runnables touch views there.
        handler = new Handler();
        rippleBackground=(RippleBackground)myview.findViewById(R.id.content);
        // Records this fragment as current under the "currentFragment" key.
        editor.putString("currentFragment", "left");
        editor.commit();
        // Hidden first, then shown once the view is built; each receiver result hides it again.
        setProgressBarGone();
        setTitleShowEdit();

        // 得到当前屏幕的像素尺寸：
        WindowManager windowManager = myActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        final int screenWidth = display.getWidth();

        mIntentTv = (TextView) myview.findViewById(R.id.presentation_intent_tv);
        mKissLinkTv = (TextView) myview.findViewById(R.id.presentation_kisslink_tv);
        mClientTv = (TextView) myview.findViewById(R.id.presentation_client_tv);
        mApTv = (TextView) myview.findViewById(R.id.presentation_ap_tv);
        mAPPTv = (TextView) myview.findViewById(R.id.presentation_app_tv);
        mZENBtn = (ImageButton) myview.findViewById(R.id.presentation_zen_btn);
        app_version_update = (Button) myview.findViewById(R.id.app_version_update);
        ap_version_update = (Button) myview.findViewById(R.id.ap_version_update);
        mLeftLink = (ImageView) myview.findViewById(R.id.presentation_link_left_img);

        // Width is three quarters of the screen and height follows the fixed ratio: an 800 px
        // screen gives 600 by 800*355*3/600/4 = 355 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth*3/4, screenWidth*355*3/600/4);
        mLeftLink.setLayoutParams(lp);
        mAPPTv.setText(R.string.app_versionName);


        // The default "null" text means a missing key counts like any value other than "true",
        // hiding the button.
        String isNew = pref.getString("isNew", "null");
        if("true".equals(isNew)){
            app_version_update.setVisibility(View.VISIBLE);
            // Both dialog buttons just close the shared dialog.
            app_version_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_dangqianAPPyijingshizuixinbanben));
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
                }
            });
        }else{
            app_version_update.setVisibility(View.GONE);
        }

        mAPPTv.setText(R.string.app_versionName);
        // The click posts to the handler; the chosen dialog depends on apIsNew and
        // main.is_local_control at click time.
        ap_version_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        // Set by disable_update: only a notice that closes on either button.
                        if(apIsNew){
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_dangqiangujianyijingshizuixinbanben));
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
                        }else {
                            setDialogVISIBLE();
                            // Local control asks for confirmation and starts the firmware check
                            // only on the positive button.
                            if (main.is_local_control) {
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_jianchadaoyouxindegujianbanben) + myActivity.getResources().getString(R.string.fragment_routesetting_douhaoshifoshengjiwenhao));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        setDialogGONE();
                                        Upgrade_Firmware_Manager firmware_manager = new Upgrade_Firmware_Manager(myActivity, myActivity);
                                        firmware_manager.checkUpdateInfo();
                                    }
                                    @Override
                                    public void setOnNegativeClick() {
                                        setDialogGONE();
                                    }
                                });
                            } else {
                                // Remote mode shows a notice; both buttons hide the dialog view
                                // directly.
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_yuanchengmoshiwufashiyongcigongneng));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        mMyAffirmCancelDialog.setVisibility(View.GONE);
                                    }
                                    @Override
                                    public void setOnNegativeClick() {
                                        mMyAffirmCancelDialog.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                };
                handler.post(runnableUi);
            }
        });

        mZENBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only runs the throttle and request when main.shifolianwangorkisslink is true;
                // otherwise a notice dialog is shown.
                if (main.shifolianwangorkisslink){
                    Date date = new Date();
                    // Converts longTime from the last timestamp into elapsed milliseconds.
                    longTime = date.getTime() - longTime;
                    // A press 30 000 ms after the last one shows the wait dialog; 60 000 ms or
                    // more sends the request.
                    if(longTime <60*1000){
                        MyAffirmCancelDialog myDialog = new MyAffirmCancelDialog(myActivity);
                        myDialog.setMessage("");
                        myDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {
                            }

                            @Override
                            public void setOnNegativeClick() {
                            }
                        });
                        // The throttle notice reuses the shared dialog with only the positive
                        // button.
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_nincaozuochananniudecishuguoyupinfandouhaoqing60miaohouzaishi));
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
                    }else{
                        rippleBackground.startRippleAnimation();
                        final String MY_ACTION = "Add_Coolkey";
                        Intent intent = new Intent(myActivity,workerService.class);
                        // Sends the receiver currently held in the field, last set by onResume or
                        // a Get_Info reply.
                        intent.putExtra("receiver", resultReceiver);
                        intent.setAction(MY_ACTION);
                        myActivity.startService(intent);
                        Toast.makeText(myActivity, myActivity.getResources().getString(R.string.fragment_routesetting_zhengzaiweininyouhuawangluohuanjing), Toast.LENGTH_SHORT).show();
                    }
                    // Runs for both outcomes, so every press, even a rejected one, restarts the
                    // 60-second window.
                    longTime = date.getTime();
                }else{
                    // Reached when main.shifolianwangorkisslink is false; both buttons hide the
                    // dialog.
                    mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                    mMyAffirmCancelDialog.setMessage(main.myActivity.getResources().getString(R.string.activity_main_jianchedaonindangqianmeiyoulianjiehulianwangqiemeiyoulianjiekisslinkluyouqi));
                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                        @Override
                        public void setOnPositiveClick() {
                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                        }
                        @Override
                        public void setOnNegativeClick() {
                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        setProgressBarVisible();
        return myview;
    }

    /**
     * Sends Get_Info with a new receiver; the reply triggers Get_Version.
     */
    public void Get_Info() {
        final String MY_ACTION = "Get_Info";
        resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(myActivity, workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        myActivity.startService(intent);
    }

    /**
     * Sends Get_Version on its own with a new receiver; its reply leads to flush_ap_version.
     */
    public void Get_Version() {
        final String MY_ACTION = "Get_Version";
        resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(myActivity, workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        myActivity.startService(intent);

    }
    @Override
    public void onResume() {
        // Set before the requests so their replies are not dropped.
        is_activity_run = true;
        Get_Info();
        final String MY_ACTION_ADlist = "Get_AIDlist";
        // Replaces the receiver Get_Info just stored; each request still carries its own instance,
        // so both replies are delivered.
        resultReceiver = new MyResultReceiver(null);
        Intent intent_adlist = new Intent(getActivity(), workerService.class);
        intent_adlist.putExtra("receiver", resultReceiver);
        intent_adlist.setAction(MY_ACTION_ADlist);
        getActivity().startService(intent_adlist);
        super.onResume();
        // Pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart("Fragment_Presentation");
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        // After this, late service replies are ignored until the next onResume.
        is_activity_run = false;
        super.onStop();
    }
    /**
     * Slides the fragment horizontally by the full display width, using a duration from resources.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayWidth = size.x;
        Animator animator;
        if (enter)
        {
            // Enters from the right edge to its resting position.
            animator = ObjectAnimator.ofFloat(this, "translationX", displayWidth , 0);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After entering, hides the left_line view and shows the title bar.
                    myview.findViewById(R.id.left_line).setVisibility(View.GONE);
                    setTitleViewVISIBLE();
                }
            });
        } else {
            // Exits by sliding left off screen.
            animator = ObjectAnimator.ofFloat(this, "translationX", 0, -displayWidth);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animator.setDuration(context.getResources().getInteger(R.integer.animator_duration));

        return animator;
    }

    /**
     * Returns false for every back press; the fragment does no back handling itself.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
