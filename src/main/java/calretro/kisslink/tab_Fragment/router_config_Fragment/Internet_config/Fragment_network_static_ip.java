/*
 * Shows, checks and submits a static IP setup (address, gateway, DNS server, mask) that is read
 * from and sent through workerService. onCreateView wires the form and at once starts a Get_Dhcp
 * request. MyResultReceiver gets the reply; when the uplink type is UPLINK_STATIC it fills the
 * form and records the loaded values as defaults. The commit button validates the fields, compares
 * them with those defaults and, after the user confirms, starts an Add_Dhcp request. Replies are
 * split by result code and opt, and every dialog change is posted to a UI-thread handler. Slide
 * animations pick their direction from a flag that onBackPressed sets.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Pattern;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.WifiAdmin;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;
import calretro.kisslink.utils.NetUtils;
import calretro.kisslink.workerService;

import org.json.JSONObject;

public class Fragment_network_static_ip extends BackHandledFragment {

    /**
     * Widgets are static, so every instance shares them, and each onCreateView points them at the
     * newest inflated view; static methods such as enable_static depend on that.
     */
    static EditText static_ip;
    static EditText static_dns_ip;
    static EditText static_gw_ip;
    static Button static_ip_commit_btn;

    /**
     * Values the form held just after a Get_Dhcp reply filled it. The commit handler compares the
     * _new values against these, and submits only when at least one of the four differs. They stay
     * empty when the uplink type was not UPLINK_STATIC.
     */
    static String static_ip_default = "";
    static String static_gw_ip_default = "";
    static String static_dns_ip_default = "";
    static String static_code_ip_default = "";

    /**
     * Trimmed field text captured at the start of each commit click, before any validation, then
     * compared with the _default values.
     */
    static String static_ip_new="";
    static String static_gw_ip_new="";
    static String static_dns_ip_new="";
    static String static_code_ip_new="";

    Fragment my_fragment;
    View myView;


    Context context;

    private String currentSsid;
    private WifiConfiguration mWifiConfiguration;
    private WifiAdmin wa;

    private EditText static_code_ip;

    /**
     * Set in onCreateView and used by listeners and the receiver for resources, starting the
     * service and finding the route-setting fragment.
     */
    static Activity myActivity;

    /**
     * Created in onCreateView on the UI thread, so any Runnable posted to it, from the click
     * handler or from MyResultReceiver, runs on the UI thread.
     */
    private static Handler handler = null;

    /**
     * Sent as the "receiver" extra with every workerService request, so that replies for both
     * Get_Dhcp and Add_Dhcp come back to the same object.
     */
    static MyResultReceiver resultReceiver;

    /**
     * Values of the last submission, set only when the mask check passes. They are sent as extras,
     * and an Add_Dhcp failure reply writes ip_f, gw_f and dns_f back into the form.
     */
    private String ip_f;
    private String gw_f;
    private String dns_f;
    private String mask;

    private int networkId;

    /**
     * True between onStart and onStop. MyResultReceiver ignores any reply that arrives while it is
     * false.
     */
    boolean is_activity_run=false;

    @Override
    public void onResume() {
        super.onResume();
        // Opens page tracking for this screen; onPause closes it with the same page name.
        MobclickAgent.onPageStart("Fragment_network_static_ip");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_network_static_ip");
    }

    /**
     * Turns on the address and DNS fields. The gateway and mask fields are not touched here.
     */
    static void enable_static() {
        static_ip.setEnabled(true);
        static_dns_ip.setEnabled(true);
    }

    static void disable_static() {
    }

    public static boolean checkIP(String value) {
        Pattern pattern = Pattern
                .compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
        return pattern.matcher(value).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.activity_network_config_static_ip,
                container, false);

        my_fragment =this;
        myView=rootView;

        myActivity = getActivity();
        context = getActivity();

        // The handler has to be built here on the UI thread before the Get_Dhcp request below,
        // because replies post their UI work to it.
        handler = new Handler();  //ui线程中获取

        // With a null handler, ResultReceiver runs onReceiveResult on whatever thread delivers the
        // result, not on the UI thread. That is why the receiver posts its UI changes to handler.
        resultReceiver = new MyResultReceiver(null);

        setTitleShowBack();

        wa = new WifiAdmin(myActivity);

        //初始某些控件
        static_ip = (EditText)myView.findViewById(R.id.static_ip);
        static_gw_ip = (EditText)myView.findViewById(R.id.static_gw_ip);
        static_dns_ip = (EditText)myView.findViewById(R.id.static_dns_ip);
        static_code_ip = (EditText)myView.findViewById(R.id.static_code_ip);
        static_ip_commit_btn = (Button)myView.findViewById(R.id.static_ip_commit_btn);

        // Validation runs in this order: all four fields non-empty, all four pass checkIP, the
        // address is not a reserved form, the values differ from the loaded defaults, and
        // NetUtils.checkMask accepts the mask. Only then is the confirmation dialog shown.
        static_ip_commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                static_ip_new=static_ip.getText().toString().trim();
                static_gw_ip_new=static_gw_ip.getText().toString().trim();
                static_dns_ip_new=static_dns_ip.getText().toString().trim();
                static_code_ip_new=static_code_ip.getText().toString().trim();
                //检测是否有空
                if(static_dns_ip.getText().toString().trim().length()==0 || static_gw_ip.getText().toString().trim().length()==0
                        || static_ip.getText().toString().trim().length()==0 || static_code_ip.getText().toString().trim().length()==0)
                {
                    Runnable runnableUi=new Runnable(){
                        @Override
                        public void run() {
                            //更新界面
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshurujingtaiIPpeizhi));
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
                    // The click already runs on the UI thread, so posting only delays the dialog
                    // until after this handler returns.
                    handler.post(runnableUi);
                }
                else
                {
                    //检测ip是否正确
                    if(checkIP(static_ip.getText().toString().trim()) && checkIP(static_gw_ip.getText().toString().trim())
                            && checkIP(static_dns_ip.getText().toString().trim()) && checkIP(static_code_ip.getText().toString().trim()))
                    {
                        String ip_check=static_ip.getText().toString().trim();
                        if(ip_check.startsWith("0.") || ip_check.endsWith(".0") || ip_check.endsWith(".255") || (!ip_check.startsWith("*") && Integer.parseInt(ip_check.split("\\.")[0])<=239 && Integer.parseInt(ip_check.split("\\.")[0])>=224))
                        {
                            Runnable checkIPDialog=new Runnable(){
                                @Override
                                public void run() {
                                    //更新界面
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_shurudeIPbaohanteshuziduan));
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
                            };
                            handler.post(checkIPDialog);
                        }
                        else {
                            // If all four values equal the loaded defaults, no branch is taken and
                            // the click shows nothing and sends nothing.
                            if(!(static_ip_new.equals(static_ip_default)) || !(static_gw_ip_new.equals(static_gw_ip_default)) || !(static_dns_ip_new.equals(static_dns_ip_default)) || !(static_code_ip_new.equals(static_code_ip_default))) {
                                /*设置*/
                                ip_f = static_ip.getText().toString().trim();
                                gw_f = static_gw_ip.getText().toString().trim();
                                dns_f = static_dns_ip.getText().toString().trim();
                                mask = static_code_ip.getText().toString().trim();

                                //检查子网掩码
                                if(NetUtils.checkMask(mask)) {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_shifokaiqijingtaiIPmoshiwenhao));
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            //是
                                            currentSsid = wa.getSSID();
                                            List<WifiConfiguration> listWifiConfiguration = wa.getConfiguration();
                                            for (WifiConfiguration wc : listWifiConfiguration) {
                                                if (currentSsid != null && currentSsid.equals(wc.SSID)) {
                                                    mWifiConfiguration = wc;
                                                    break;
                                                }
                                            }

                                            setDialogGONE();

                                            // The Add_Dhcp request carries "type" = "static" and
                                            // the four values. The reply later reaches
                                            // MyResultReceiver with opt "Add_Dhcp".
                                            Intent intent = new Intent(myActivity, workerService.class);
                                            intent.setAction("Add_Dhcp");
                                            intent.putExtra("receiver", resultReceiver);

                                            intent.putExtra("type", "static");
                                            intent.putExtra("ip", ip_f);
                                            intent.putExtra("gw", gw_f);
                                            intent.putExtra("dns_server", dns_f);
                                            intent.putExtra("mask", mask);
                                            myActivity.startService(intent);
                                            // The progress bar stays up until onReceiveResult
                                            // hides it for whichever result code comes back.
                                            setProgressBarVisible();
                                        }

                                        @Override
                                        public void setOnNegativeClick() {
                                            //否
                                            setDialogGONE();
                                        }
                                    });
                                }
                                else
                                {
                                    // Reached when the format checks pass but NetUtils.checkMask
                                    // rejects the mask.
                                    Runnable runnableUi=new Runnable(){
                                        @Override
                                        public void run() {
                                            //更新界面
                                            setDialogVISIBLE();
                                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshuruhefadizhi));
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
                            }
                        }
                    }
                    else
                    {
                        // Reached when any of the four fields fails checkIP.
                        Runnable runnableUi=new Runnable(){
                            @Override
                            public void run() {
                                //更新界面
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshuruhefadizhi));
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
                }
            }
        });

        //开始动态请求
        Intent dhcp_intent = new Intent(myActivity, workerService.class);
        dhcp_intent.putExtra("receiver", resultReceiver);
        dhcp_intent.setAction("Get_Dhcp");
        myActivity.startService(dhcp_intent);
        setProgressBarVisible();

        return rootView;
    }

    @Override
    public void onStart() {
        // Set before super.onStart so that replies are accepted once the fragment is started.
        is_activity_run = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        is_activity_run = false;
        super.onStop();
    }


    /**
     * Static and one-shot: onBackPressed sets it, and the next onCreateAnimator reads it and then
     * resets it to false.
     */
    private static boolean is_press_back = false;  //标记是否按返回键

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        //设置动画
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayWidth = size.x;

        Animator animator = null;

        if (enter) {
            // Entering slides in from the right edge (translationX from width down to 0), then
            // hides left_line once the slide ends.
            animator = ObjectAnimator.ofFloat(this,"translationX",displayWidth, 0f);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        }
        else {
            // An ordinary exit, for example when another fragment is pushed on top, slides this
            // view off to the left (0 to -width).
            if(is_press_back==false)
            {
                animator = ObjectAnimator.ofFloat(this,"translationX",0f,-displayWidth);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            else
            {
                // An exit caused by back slides to the right and shows left_line only while the
                // slide runs.
                animator = ObjectAnimator.ofFloat(this,"translationX",0f,displayWidth);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
            }
        }
        // Runs after both branches, so a back press affects only the one animation that follows
        // it.
        is_press_back=false;
        // Every branch assigns animator, so the duration applies to enter, forward-exit and
        // back-exit slides alike.
        animator.setDuration(getActivity().getResources()
                .getInteger(R.integer.animator_duration));
        return animator;
    }

    @Override
    public boolean onBackPressed() {
        // The flag stays set only when the route-setting fragment is found by tag; in that case
        // that fragment's own back flag is raised too. Otherwise the flag is cleared, so this
        // fragment's exit slides left.
        is_press_back =true;
        Fragment_RouteSetting fg=(Fragment_RouteSetting)myActivity.getFragmentManager().findFragmentByTag("fragment_route_setting");
        if(fg!=null)
        {
            Fragment_RouteSetting.is_press_back_to_me=true;
        }
        else
        {
            is_press_back =false;
        }
        return false;
    }

    //Handler 接收数据并通知UI显示
    class MyResultReceiver extends ResultReceiver{

        public MyResultReceiver(Handler Myhandler) {
            super(Myhandler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // A reply that arrives while the fragment is stopped is dropped, including its
            // setProgressBarGone call.
            if(is_activity_run) {

                // On success, Get_Dhcp fills the form and Add_Dhcp shows a confirmation dialog.
                // Whatever opt is, the progress bar is hidden afterwards.
                if(resultCode==200)
                {
                    String opt=resultData.getString("opt");
                    //根据不同的请求由handler来显示通知
                    switch (Command.fromString(opt))
                    {
                        case Get_Dhcp:
                            String dhcp_ip_s="";
                            String gw_ip_s="";
                            String uplinktype="";
                            String dns_server="";
                            String wan_status="";
                            String mask="";

                            // The payload is a JSON string that holds a nested "data" object, and
                            // the fields are read from that inner object.
                            String data=resultData.getString("data");
                            // Each field starts as "". If a key is missing or the JSON is bad, the
                            // exception is swallowed: fields read before the failure keep their
                            // values and the rest stay empty, which then fails the uplink-type
                            // test below.
                            try {
                                JSONObject data_js=new JSONObject(data);
                                data_js=data_js.getJSONObject("data");
                                // The "switch" and "net_type" values are read and thrown away, but
                                // a missing key still throws and stops the fields after it from
                                // being read.
                                data_js.getString("switch").trim();
                                uplinktype=data_js.getString("uplinktype").trim();
                                dhcp_ip_s=data_js.getString("ip").trim();
                                gw_ip_s=data_js.getString("gateway").trim();
                                data_js.getString("net_type").trim();
                                dns_server=data_js.getString("dns_server").trim();
                                wan_status=data_js.getString("wan_status").trim();
                                mask=data_js.getString("mask").trim();
                            }catch (Exception e)
                            {

                            }
                            //更新界面
                            final String dhcp_ip_f=dhcp_ip_s;
                            final String gw_ip_f=gw_ip_s;
                            final String uplinktype_f=uplinktype;
                            final String dns_server_f=dns_server;
                            final String wan_status_f=wan_status;
                            final String mask_f=mask;

                            Runnable runnableUi=new  Runnable(){
                                @Override
                                public void run() {
                                    // The static fields are enabled for the UPLINK_STATIC and
                                    // UPLINK_DOWNLINK uplink types, and for UPLINK_STATION only
                                    // when wan_status is "inter_downlink". For any other type the
                                    // form is left as it is.
                                    if(uplinktype_f.equals("UPLINK_STATIC") || uplinktype_f.equals("UPLINK_DOWNLINK") || (wan_status_f.equals("inter_downlink") && uplinktype_f.equals("UPLINK_STATION")))
                                    {
                                        //设置
                                        enable_static();
                                        // Only the UPLINK_STATIC type fills the form and records
                                        // defaults. The other two enabling cases leave the fields
                                        // and defaults empty, so a later submit counts as changed.
                                        if (uplinktype_f.equals("UPLINK_STATIC")) {
                                            if(dhcp_ip_f.contains("0.0.0.0")) {
                                                static_ip.setText("");
                                                static_ip.requestFocus();
                                            }
                                            else{
                                                static_ip.setText(dhcp_ip_f);
                                            }
                                            static_gw_ip.setText(gw_ip_f);
                                            static_dns_ip.setText(dns_server_f);
                                            if(mask_f.contains("0.0.0.0")) {
                                                static_code_ip.setText("");
                                            }else{
                                                static_code_ip.setText(mask_f);
                                            }

                                            static_ip_default=static_ip.getText().toString().trim();
                                            static_gw_ip_default=static_gw_ip.getText().toString().trim();
                                            static_dns_ip_default=static_dns_ip.getText().toString().trim();
                                            static_code_ip_default=static_code_ip.getText().toString().trim();

                                            //监听其是否改变文本框
                                            static_ip.addTextChangedListener(new EditTextWatcher(static_ip));
                                            static_gw_ip.addTextChangedListener(new EditTextWatcher(static_gw_ip));
                                            static_dns_ip.addTextChangedListener(new EditTextWatcher(static_dns_ip));
                                            static_code_ip.addTextChangedListener(new EditTextWatcher(static_code_ip));
                                        }

                                    }
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        // Shows a dialog with only a positive button. The fields keep the values
                        // that were just submitted.
                        case Add_Dhcp:
                            //收到的是添加静态ip地址
                            Runnable runnableUi2=new Runnable(){
                                @Override
                                public void run() {
                                    //更新界面
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_jingtaiIPpeizhichenggong));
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
                            handler.post(runnableUi2);
                            break;
                        default:
                            break;
                    }
                    // Runs for every opt, including default.
                    setProgressBarGone();
                }
                else if(resultCode==100)
                {
                    String opt=resultData.getString("opt");
                    //根据不同的请求由handler来显示通知
                    switch (Command.fromString(opt)) {
                        case Get_Dhcp:
                            //给出获取失败的通知
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    //更新界面
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_huoqujingtaiIPpeizhishibai));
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
                        case Add_Dhcp:
                            //收到的是添加静态ip地址
                            Runnable runnableUi2 = new Runnable() {
                                @Override
                                public void run() {
                                    // Writes ip_f, gw_f and dns_f back into their fields; the mask
                                    // field keeps its current text.
                                    disable_static();
                                    //还原静态表单
                                    static_ip.setText(ip_f);
                                    static_gw_ip.setText(gw_f);
                                    static_dns_ip.setText(dns_f);
                                    //更新界面
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getString(R.string.activity_main_tianjiajingtaiIPshibai));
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
                            handler.post(runnableUi2);
                            break;
                        default:
                            break;
                    }
                    setProgressBarGone();
                }
                else
                {
                    String opt=resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Get_Dhcp:
                        case Add_Dhcp:
                            final Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    //更新界面
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();
                                            // Runs after the dialog is hidden, so the back-stack
                                            // pop happens with the dialog already gone.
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
                        default:
                            break;
                    }
                    setProgressBarGone();
                }
            }
        }
    }

    /**
     * Pops the back stack only while this fragment is still registered in the manager under its
     * own tag. Otherwise it does nothing.
     */
    private void Fragment_finish() {
        FragmentManager fManager=getActivity().getFragmentManager();
        if(fManager.findFragmentByTag(my_fragment.getTag())!=null) {
            fManager.popBackStack();
        }
    }

    /**
     * Holds its EditText but reacts the same way for each field: any change in any field
     * re-enables the shared commit button.
     */
    class EditTextWatcher implements TextWatcher {
        private EditText et;

        public EditTextWatcher(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        /**
         * Called for every edit, including deleting text, so clearing a field still enables the
         * button; the click handler then catches the empty field.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //改变按钮可以点击
            static_ip_commit_btn.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Names the opt values in service replies. Only Get_Dhcp and Add_Dhcp have switch cases;
     * Add_Network_Mode falls to default.
     */
    private enum Command
    {
        Get_Dhcp,
        Add_Dhcp,
        Add_Network_Mode;

        /**
         * Converts a reply's opt string to a constant by exact, case-sensitive name. "Get_Dhcp"
         * gives Get_Dhcp, while "get_dhcp" or null give null.
         */
        public static Command fromString(String Str)
        {
            Command command = null;
            try {
                // valueOf throws for an unknown name (IllegalArgumentException) or for null
                // (NullPointerException). Both are caught, so command stays null.
                command = valueOf(Str);
            }catch (Exception e)
            {

            }
            return command;
        }
    }
}
