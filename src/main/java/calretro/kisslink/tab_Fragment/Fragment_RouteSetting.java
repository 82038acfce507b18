/*
 * Shows the router settings screen as an expandable list and turns taps on it into requests to
 * workerService, each started with an Intent action and a MyResultReceiver that carries the reply
 * back. Replies arrive in MyResultReceiver.onReceiveResult. There the "opt" string and the result
 * code (200, 100 or other) pick a branch that updates flags such as quite, lighton, isUOS, isEUOS
 * and wan_mode, refreshes the adapter, or fills the shared confirm view. Opening a network page
 * takes two steps: the click sets replaceWhichOne and isSkip and asks for the WAN mode, and the
 * Get_Info reply then opens the matching page or asks to force the mode first. Child pages are
 * kept in static fields so that removeFragments and removeOtherFragments can later take them out
 * of the fragment manager.
 */
package calretro.kisslink.tab_Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.talvadex.expandable.MyexpandableListAdapter;
import com.talvadex.expandable.PinnedHeaderExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.editTextDialog;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Fragment_led.Fragment_led_admin;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Fragment_samba.Fragment_samba;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config.Fragment_network_dhcp;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config.Fragment_network_pppoe;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config.Fragment_network_static_ip;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config.Fragment_network_station;
import calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting.Fragment_ssid_config;
import calretro.kisslink.upgrade.Upgrade_Firmware_Manager;
import calretro.kisslink.workerService;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_RouteSetting extends BackHandledFragment {
    private View mView;
    private MyexpandableListAdapter adapter;
    private PinnedHeaderExpandableListView expandableListView;
    /**
     * Created in onCreateView on the thread that builds the view. Reply branches post their view
     * and adapter work through it because each MyResultReceiver is built with a null handler, so
     * onReceiveResult runs on whichever thread sends the result.
     */
    private Handler handler = null;
    private Context mContext;
    /**
     * Set true only by a network child click. Cleared by onStart and by the Get_Info reply that
     * consumes it, so a Get_Info reply opens a network page only while a click is pending.
     */
    private boolean isSkip = false;
    /**
     * Names the network page a pending click wants: 0 PPPoE, 1 station, 2 DHCP, 3 static. The
     * Get_Info reply matches it against wan_mode, and the value is only read while isSkip is true.
     */
    public int replaceWhichOne;
    private boolean isUOS = false;
    private boolean isEUOS = false;
    /**
     * Mirrors the router backlight and is false only when the last Get_Led reply had backlight
     * "0". Each backlight tap flips it right after starting its request, without waiting for the
     * reply.
     */
    private boolean lighton;
    /**
     * True when the last Get_Led reply had ctrltype "0". Quiet-mode requests send ctrltype "0" to
     * turn the mode on and "1" to turn it off, and the flag changes when the request is started,
     * not when the reply arrives.
     */
    private boolean quite;
    /**
     * Progress dialog shown while a "fac" or "all" Setup_Factory request runs. Both the 200 and
     * the 100 Setup_Factory replies dismiss it before showing their notice.
     */
    private ProgressDialog myDialog;
    /**
     * Static so that the static removeFragments can reach the fragment manager. It is set on every
     * onCreateView and stays null before the first one; in that case removeFragments does nothing.
     */
    private static Activity myActivity;
    private Animation mAnimation_D2U;
    private Animation mAnimation_U2D;
    private boolean led_flag = false;

    /**
     * Raw mode string from the last Get_Info reply, compared against "pppoe", "station", "dhcp"
     * and "static". It is null until that reply parses.
     */
    private String wan_mode;


    /**
     * When true, the next enter animation slides in from the left instead of the right.
     * onCreateAnimator clears it after every animator it builds, so the flag affects a single
     * transition.
     */
    public static boolean is_press_back_to_me = false;

    /**
     * Most requests replace this with a fresh receiver. Every instance is an inner
     * MyResultReceiver of this fragment, so all replies reach the same onReceiveResult whichever
     * instance a request carried.
     */
    MyResultReceiver resultReceiver;
    private boolean isSAMBA = false;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Fragment_RouteSetting");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_RouteSetting");
    }

    /**
     * Reflects the last GET_UOS_EUOS reply (true only when uos is 1) or the last confirmed toggle
     * of group 3, child 0.
     */
    public boolean isUOS() {
        return isUOS;
    }

    /**
     * Reflects the last GET_UOS_EUOS reply (true only when euos is 1) or the last confirmed toggle
     * of group 3, child 3.
     */
    public boolean isEUOS() {
        return isEUOS;
    }

    public boolean isSAMBA() {
        return isSAMBA;
    }

    public void setIsSAMBA(boolean isSAMBA) {
        this.isSAMBA = isSAMBA;
    }

    /**
     * Null until the first Get_Info reply has been parsed.
     */
    public String getWan_mode() {
        return wan_mode;
    }

    // Fragment_led_admin
    static String ctrltype_default = "1";
    /**
     * Rewritten from lighton before each quiet-mode request ("1" when the backlight is on) and
     * sent as the backlight extra, so toggling quiet mode keeps the backlight as it is.
     */
    static String backlight_default = "1";
    /**
     * Copied into ctrltype_default by every successful Setup_Led reply. After such a reply
     * ctrltype_default is "0" until the next backlight tap recomputes it from quite.
     */
    static String ctrltype_new = "0";
    /**
     * Both times start as null and are passed unchanged as off_time and on_time in every Setup_Led
     * request built here. This class only reads them.
     */
    static String off_time_default = null;
    static String on_time_default = null;
    /**
     * Each static page reference is set when its page is created here and cleared by
     * removeFragments or removeOtherFragments. The static modifier lets the static removeFragments
     * reach them without an instance.
     */
    private static Fragment_led_admin fragment_led_admin;

    // Fragment_ssid_config
    private static Fragment_ssid_config fragment_ssid_config;

    private static Fragment_network_pppoe fragment_network_pppoe;
    private static Fragment_network_station fragment_network_station;
    private static Fragment_network_dhcp fragment_network_dhcp;
    private static Fragment_network_static_ip fragment_network_static_ip;

    private static Fragment_samba fragment_samba;

    /**
     * Queues removal of the led, ssid and four network pages on the caller's transaction without
     * committing it, so the caller must commit. A page is removed only if a fragment with its tag
     * is still in the manager, but its static reference is cleared either way, so a later call
     * skips that page. When myActivity is null nothing happens.
     */
    public static void removeFragments(FragmentTransaction transaction) {
        if (myActivity != null) {
            if (fragment_led_admin != null) {
                // Looking the page up by tag means a page the manager no longer holds is not
                // passed to remove; the static reference is dropped in any case.
                if (myActivity.getFragmentManager().findFragmentByTag("fragment_led_admin") != null)
                    transaction.remove(fragment_led_admin);
                fragment_led_admin = null;
            }
            if (fragment_ssid_config != null) {
                if (myActivity.getFragmentManager().findFragmentByTag("fragment_ssid_config") != null)
                    transaction.remove(fragment_ssid_config);
                fragment_ssid_config = null;
            }
            if (fragment_network_pppoe != null) {
                if (myActivity.getFragmentManager().findFragmentByTag("fragment_network_pppoe") != null)
                    transaction.remove(fragment_network_pppoe);
                fragment_network_pppoe = null;
            }
            if (fragment_network_station != null) {
                if (myActivity.getFragmentManager().findFragmentByTag("fragment_network_station") != null)
                    transaction.remove(fragment_network_station);
                fragment_network_station = null;
            }
            if (fragment_network_dhcp != null) {
                if (myActivity.getFragmentManager().findFragmentByTag("fragment_network_dhcp") != null)
                    transaction.remove(fragment_network_dhcp);
                fragment_network_dhcp = null;
            }
            if (fragment_network_static_ip != null) {
                if (myActivity.getFragmentManager().findFragmentByTag("fragment_network_static_ip") != null)
                    transaction.remove(fragment_network_static_ip);
                fragment_network_static_ip = null;
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters of the layout's root element are
        // not resolved against container.
        mView = inflater.inflate(R.layout.fragment_routesetting, null);
        // Set before any request starts: removeFragments needs myActivity, Fragment_finish needs
        // my_fragment, and onReceiveResult drops every reply that arrives while is_activity_run is
        // still false.
        myActivity = getActivity();
        my_fragment = this;
        is_activity_run = true;
        // Stores "left" under currentFragment in editor and commits it straight away.
        editor.putString("currentFragment", "left");
        editor.commit();
        // Must exist before the first request below is started, because reply branches post their
        // UI work through it.
        handler = new Handler();
        setProgressBarGone();
        setTitleShowEdit();
        mAnimation_D2U = AnimationUtils.loadAnimation(myActivity, R.anim.arrows_rotate_180);
        mAnimation_D2U.setFillAfter(true);
        mAnimation_U2D = AnimationUtils.loadAnimation(myActivity, R.anim.arrows_rotate_180f);
        mAnimation_U2D.setFillAfter(true);
        // First of the requests started on creation. The Get_Led reply fills quite, lighton,
        // adapterctrltype and adapterbacklight. getUosEuos and getCloneMacInfo follow once the
        // adapter is attached, and onStart adds Get_Info.
        resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(myActivity, workerService.class);
        intent.setAction("Get_Led");
        intent.putExtra("receiver", resultReceiver);
        myActivity.startService(intent);
        expandableListView = (PinnedHeaderExpandableListView) mView.findViewById(R.id.expandablelist);
        // The adapter receives this fragment and is registered below as both the child and the
        // group click listener of the list.
        adapter = new MyexpandableListAdapter(myActivity, this);
        expandableListView.setAdapter(adapter);
        final int count = expandableListView.getCount();
        for (int i = 0; i < count; i++) {
        }
        expandableListView.setOnChildClickListener(adapter);
        expandableListView.setOnGroupClickListener(adapter);

        // Both replies are handled in onReceiveResult: GET_UOS_EUOS sets isUOS and isEUOS, and
        // GET_Mac_Clone fills the text field of editTextDialog and adapterclonefla.
        getUosEuos();
        getCloneMacInfo();
        return mView;
    }

    public MyexpandableListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        isSkip = false;
        getWanMode();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayWidth = size.x;
        Animator animator;
        if (enter) {
            if (is_press_back_to_me == false) {
                animator = ObjectAnimator.ofFloat(this, "translationX", displayWidth, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Both enter paths hide left_line once the slide ends; only the forward
                        // enter also makes the title view visible again.
                        mView.findViewById(R.id.left_line).setVisibility(View.GONE);
                        setTitleViewVISIBLE();
                    }
                });

            } else {
                animator = ObjectAnimator.ofFloat(this, "translationX", -displayWidth, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });
            }
        } else {
            animator = ObjectAnimator.ofFloat(this, "translationX",
                    0, -displayWidth);

            animator.setInterpolator(new AccelerateDecelerateInterpolator());

        }
        // Cleared for every animator, entering or leaving, so a return triggered by back changes
        // only the one transition it was set for.
        is_press_back_to_me = false;
        // The length comes from the integer resource animator_duration and is taken as
        // milliseconds, as setDuration expects.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;

    }

    /**
     * Commits its own transaction, which removes only the ssid page and only when a fragment
     * tagged "fragment_ssid_config" is in the manager and the static reference is set. The click
     * handlers call it first, before building their own transaction; it commits even when nothing
     * was queued.
     */
    private void removeOtherFragments() {
        FragmentTransaction transaction = myActivity.getFragmentManager().beginTransaction();
        if (myActivity.getFragmentManager().findFragmentByTag("fragment_ssid_config") != null) {
            if (fragment_ssid_config != null) {
                transaction.remove(fragment_ssid_config);
                fragment_ssid_config = null;
            }
        }
        transaction.commit();
    }

    /**
     * Set to this in onCreateView. Fragment_finish looks up its tag to decide whether to pop the
     * back stack.
     */
    Fragment my_fragment;

    /**
     * Pops the top back-stack entry only if a fragment carrying this fragment's tag is present;
     * otherwise nothing happens. popBackStack is asynchronous, so the pop runs on a later pass of
     * the main loop. It is called from the OK button of the notice for non-200, non-100 Get_Led
     * and Setup_Led replies.
     */
    private void Fragment_finish() {
        FragmentManager fManager = getActivity().getFragmentManager();
        if (fManager.findFragmentByTag(this.my_fragment.getTag()) != null)
            fManager.popBackStack();
    }

    /**
     * Each request helper builds a fresh receiver and starts workerService with a single action.
     * The reply's opt names that action and picks the branch in onReceiveResult. The helpers call
     * getActivity(), so the fragment must be attached.
     */
    public void getUosEuos() {
        String MY_ACTION = "GET_UOS_EUOS";
        resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(getActivity(), workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        getActivity().startService(intent);

    }

    /**
     * Also sent again just before the MAC dialog opens, so its reply writes the router's
     * default_mac into the dialog field.
     */
    public void getCloneMacInfo() {
        String MY_ACTION = "GET_Mac_Clone";
        resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(getActivity(), workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        getActivity().startService(intent);
    }

    /**
     * The Get_Info reply sets wan_mode and show. If isSkip is set when the reply arrives, the
     * reply also resolves the pending network-page click using replaceWhichOne.
     */
    private void getWanMode() {

        String MY_ACTION = "Get_Info";
        resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(getActivity(), workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        getActivity().startService(intent);

    }

    /**
     * Handles taps on child rows by group: group 1 opens network pages, group 2 toggles the LED
     * modes, and group 3 opens samba and the options gated by the ap_version check. Pages are
     * opened with replace on R.id.content inside one transaction; toggles and dialogs queue
     * nothing in it.
     */
    public void onChildClick(int groupPosition, int childPosition) {
        // Runs first and commits separately, so any ssid page is gone before the new transaction
        // is built.
        removeOtherFragments();
        FragmentManager fManager = getActivity().getFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        switch (groupPosition) {
            case 1:  //网络设置
            {

                // Network pages are only offered under local control. The page is not opened here
                // but after the Get_Info reply reports the current WAN mode.
                if (main.is_local_control) {
                        if (childPosition == 0) //PPPOE
                        {
                            // replaceWhichOne has to be set before getWanMode starts the request,
                            // because the reply reads it. For example, child 2 sets 2, and a reply
                            // with wan_mode "dhcp" then opens the DHCP page directly.
                            replaceWhichOne = 0;
                            isSkip = true;
                            getWanMode();
                        } else if (childPosition == 1) //无线中继
                        {
                            replaceWhichOne = 1;
                            isSkip = true;
                            getWanMode();
                        } else if (childPosition == 2) //自动获取
                        {
                            replaceWhichOne = 2;
                            isSkip = true;
                            getWanMode();
                        } else if (childPosition == 3) //静态地址
                        {
                            replaceWhichOne = 3;
                            isSkip = true;
                            getWanMode();
                        }
                } else {
                    // Under remote control a notice appears with the negative button hidden, and
                    // both callbacks only hide it.
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_yuanchengmoshiwufashiyongcigongneng));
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
            }
            break;
            case 2: //灯光设置
            {
                if (childPosition == 0) //勿扰模式
                {
                    // When quiet mode is on, the tap turns it off at once with ctrltype "1".
                    // Turning it on goes through a confirmation and sends ctrltype "0". In both
                    // cases the current backlight state is sent along, so the backlight setting
                    // stays the same.
                    if (quite) {
                        Intent intent = new Intent(myActivity, workerService.class);                            //提交服务启动
                        intent.setAction("Setup_Led");
                        intent.putExtra("receiver", resultReceiver);
                        intent.putExtra("off_time", off_time_default);
                        intent.putExtra("on_time", on_time_default);
                        // With lighton true the request sends backlight "1", and with lighton
                        // false it sends "0".
                        if (lighton)
                            backlight_default = "1";
                        else
                            backlight_default = "0";
                        intent.putExtra("backlight", backlight_default);
                        intent.putExtra("ctrltype", "1");
                        myActivity.startService(intent);                            //启动服务
                        // The flag changes as soon as the request is started and does not wait for
                        // the Setup_Led reply.
                        quite = false;

                    } else {
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.dengguanwuraomoshikaiqihou2200dao700weizidongxudengshijiandouhaobingqiedengguangchangliangmoshibukedianji));
                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {
                                setDialogGONE();
                                Intent intent = new Intent(myActivity, workerService.class);                            //提交服务启动
                                intent.setAction("Setup_Led");
                                intent.putExtra("receiver", resultReceiver);
                                intent.putExtra("off_time", off_time_default);
                                intent.putExtra("on_time", on_time_default);
                                if (lighton)
                                    backlight_default = "1";
                                else
                                    backlight_default = "0";
                                intent.putExtra("backlight", backlight_default);
                                intent.putExtra("ctrltype", "0");
                                myActivity.startService(intent);                            //启动服务
                                // quite becomes true only after the user confirms. Cancelling
                                // leaves both the flag and the router unchanged.
                                quite = true;
                            }

                            @Override
                            public void setOnNegativeClick() {
                                setDialogGONE();
                            }
                        });

                    }

                } else if (childPosition == 1) { //灯光常量模式
                    // The backlight toggle sends the opposite of lighton as backlight and
                    // recomputes ctrltype_default from quite, so quiet mode keeps its state. For
                    // example, with quite true and lighton true it sends ctrltype "0" and
                    // backlight "0" and then sets lighton to false.
                    if (lighton) {
                        Intent intent = new Intent(myActivity, workerService.class);                            //提交服务启动
                        intent.setAction("Setup_Led");
                        intent.putExtra("receiver", resultReceiver);
                        intent.putExtra("off_time", off_time_default);
                        intent.putExtra("on_time", on_time_default);
                        if (quite)
                            ctrltype_default = "0";
                        else
                            ctrltype_default = "1";
                        intent.putExtra("ctrltype", ctrltype_default);
                        intent.putExtra("backlight", "0");
                        myActivity.startService(intent);                            //启动服务
                        lighton = false;
                    } else {
                        Intent intent = new Intent(myActivity, workerService.class);                            //提交服务启动
                        intent.setAction("Setup_Led");
                        intent.putExtra("receiver", resultReceiver);
                        intent.putExtra("off_time", off_time_default);
                        intent.putExtra("on_time", on_time_default);
                        if (quite)
                            ctrltype_default = "0";
                        else
                            ctrltype_default = "1";
                        intent.putExtra("ctrltype", ctrltype_default);
                        intent.putExtra("backlight", "1");
                        myActivity.startService(intent);                            //启动服务
                        lighton = true;
                    }
                }
            }
            break;
            case 3:
            {
                // Child 2 queues the samba page before the version check. With ap_version at 1507
                // or lower, the page is queued and the upgrade notice is shown as well.
                if (childPosition == 2) {
                    fragment_samba = new Fragment_samba();
                    transaction.replace(R.id.content, fragment_samba, "fragment_samba");
                }
                // Children 0, 1 and 3 need ap_version above 1507. At 1507 or lower, a tap on any
                // child of this group shows the upgrade notice instead.
                if (main.ap_version > 1507) {
                    if (childPosition == 0) {
                        // isUOS decides which way the toggle goes. The flag changes in the confirm
                        // callback before the SET_UOS reply, and a 200 reply only redraws the
                        // list.
                        if (isUOS) {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_quedingguanbizizuwanggongnengwenhao));
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {

                                    isUOS = false;
                                    String MY_ACTION = "SET_UOS";
                                    resultReceiver = new MyResultReceiver(null);
                                    Intent intent = new Intent(getActivity(), workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    // The state is sent as the string "1" or "0", not as a boolean
                                    // extra.
                                    intent.putExtra("isUOS", "0");
                                    intent.setAction(MY_ACTION);
                                    getActivity().startService(intent);
                                    setDialogGONE();

                                }

                                @Override
                                public void setOnNegativeClick() {
                                    setDialogGONE();
                                }
                            });
                        } else {

                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_quedingkaiqizizuwanggongnengwenhao));
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {
                                    isUOS = true;
                                    String MY_ACTION = "SET_UOS";
                                    resultReceiver = new MyResultReceiver(null);
                                    Intent intent = new Intent(getActivity(), workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    intent.putExtra("isUOS", "1");
                                    intent.setAction(MY_ACTION);
                                    getActivity().startService(intent);
                                    setDialogGONE();

                                }

                                @Override
                                public void setOnNegativeClick() {
                                    setDialogGONE();
                                }
                            });
                        }
                    } else if (childPosition == 3) {
                        // Same confirm-then-send pattern as child 0, using SET_EUOS, the isEUOS
                        // flag and the isEUOS extra.
                        if (isEUOS) {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_quedingguanbiyonghuyouhuagongnengwenhao));
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {

                                    isEUOS = false;
                                    String MY_ACTION = "SET_EUOS";
                                    resultReceiver = new MyResultReceiver(null);
                                    Intent intent = new Intent(getActivity(), workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    intent.putExtra("isEUOS", "0");
                                    intent.setAction(MY_ACTION);
                                    getActivity().startService(intent);
                                    setDialogGONE();

                                }

                                @Override
                                public void setOnNegativeClick() {
                                    setDialogGONE();
                                }
                            });
                        } else {

                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_querenkaiqiyonghuyouhuagongnengwenhao));
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {
                                    isEUOS = true;
                                    String MY_ACTION = "SET_EUOS";
                                    resultReceiver = new MyResultReceiver(null);
                                    Intent intent = new Intent(getActivity(), workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    intent.putExtra("isEUOS", "1");
                                    intent.setAction(MY_ACTION);
                                    getActivity().startService(intent);
                                    setDialogGONE();

                                }

                                @Override
                                public void setOnNegativeClick() {
                                    setDialogGONE();
                                }
                            });
                        }
                    } else if (childPosition == 1) {
                        // Reads the clone state again so the GET_Mac_Clone reply puts default_mac
                        // into the field. If that reply arrives after the user has started typing,
                        // it replaces the typed text.
                        getCloneMacInfo();
                        setEditDialogVISIBLE();
                        editTextDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_kelongmac));
                        editTextDialog.setOnButtonClickListener(new editTextDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {
                                // 克隆
                                String value = editTextDialog.geteditText().getText().toString();

                                // Accepts exactly six colon-separated pairs of hex digits in
                                // either case, such as "0a:1B:2c:3D:4e:5F". "0a-1b-2c-3d-4e-5f" or
                                // an address with five pairs fails. The ^ and $ anchors make
                                // find() test the whole text rather than a substring of it.
                                String patternMac = "^[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:" +
                                        "[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}$";
                                Pattern pa = Pattern.compile(patternMac);
                                if (pa.matcher(value).find()) {
                                    // The dialog closes only for a valid address. An invalid one
                                    // keeps it open and shows a short toast.
                                    setEditDialogGONE();
                                    String MY_ACTION = "SET_Mac_Clone";
                                    resultReceiver = new MyResultReceiver(null);
                                    Intent intent = new Intent(getActivity(), workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    intent.putExtra("cmac", value);
                                    intent.setAction(MY_ACTION);
                                    getActivity().startService(intent);

                                } else {
                                    Toast.makeText(main.myActivity.getBaseContext(), myActivity.getResources().getString(R.string.fragment_routesetting_macdizhigeshicuowutanhao),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void setOnNegativeClick() {
                                //还原
                                String value = editTextDialog.geteditText().getText().toString();
                                String MY_ACTION = "CLOSE_Mac_Clone";
                                resultReceiver = new MyResultReceiver(null);
                                Intent intent = new Intent(getActivity(), workerService.class);
                                intent.putExtra("receiver", resultReceiver);
                                intent.putExtra("closemac", value);
                                intent.setAction(MY_ACTION);
                                getActivity().startService(intent);
                                setEditDialogGONE();
                            }

                            @Override
                            public void setOnquxiaoClick() {
                                setEditDialogGONE();
                            }
                        });
                    }
                } else {
                    // Shown by setting the view's visibility directly. The positive button hides
                    // it and starts the firmware update check through Upgrade_Firmware_Manager,
                    // and the negative button only hides it.
                    mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.nindeapbanbenguodidouhaoqingninlianwangshengjiap));
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                        @Override
                        public void setOnPositiveClick() {
                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                            Upgrade_Firmware_Manager firmware_manager = new Upgrade_Firmware_Manager(myActivity, myActivity);
                            firmware_manager.checkUpdateInfo();
                        }

                        @Override
                        public void setOnNegativeClick() {
                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                        }
                    });
                }


            }
            break;
        }


        // A click that added a page ends in a committed transaction on the "route_setting" back
        // stack entry.
        if (!transaction.isEmpty()) {
            transaction.addToBackStack("route_setting");
            transaction.commit();
        }


    }

    /**
     * Handles taps on group headers. Group 0 opens the ssid page, group 2 opens the LED page when
     * ap_version is above 1507, group 4 asks to reboot, and groups 5 and 6 ask to reset but are
     * refused under remote control. Any other group number queues nothing.
     */
    public void onGroupClick(int groupPosition) {
        removeOtherFragments();
        FragmentManager fManager = getActivity().getFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        switch (groupPosition) {
            case 0:
                fragment_ssid_config = new Fragment_ssid_config();
                transaction.replace(R.id.content, fragment_ssid_config, "fragment_ssid_config");
                break;
            case 2:
                if (main.ap_version > 1507) {
                    fragment_led_admin = new Fragment_led_admin();
                    transaction.replace(R.id.content, fragment_led_admin, "fragment_led_admin");

                }
                else {
                    mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.nindeapbanbenguodidouhaoqingninlianwangshengjiap));
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                        @Override
                        public void setOnPositiveClick() {
                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                            Upgrade_Firmware_Manager firmware_manager = new Upgrade_Firmware_Manager(myActivity, myActivity);
                            firmware_manager.checkUpdateInfo();
                        }

                        @Override
                        public void setOnNegativeClick() {
                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                        }
                    });
                }

                break;
            case 4:
                // Reboot is allowed under remote control too, unlike groups 5 and 6. It sends
                // Setup_Factory with fac_flag "reboot" and no progress dialog, so the reply's
                // notice is the only feedback.
                setDialogVISIBLE();
                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.chongqiluyouqihuizhongduandangqiansuoyoulianjiedouhaobingxuyaoyifenzhonghuifujuhao));
                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                    @Override
                    public void setOnPositiveClick() {
                        setDialogGONE();
                        String MY_ACTION = "Setup_Factory";
                        Intent intent = new Intent(myActivity, workerService.class);
                        intent.setAction(MY_ACTION);
                        intent.putExtra("fac_flag", "reboot");
                        intent.putExtra("receiver", resultReceiver);
                        myActivity.startService(intent);
                    }

                    @Override
                    public void setOnNegativeClick() {
                        setDialogGONE();
                    }
                });
                break;
            case 5:
                if (main.is_local_control) {
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.shanchugexinghuashezhihuiqingchuluyouqidessiddouhaoxinrenmingdandouhaoheimingdandouhaodengguangdengpeizhidouhaobingchongqiluyouqijuhao));
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                        @Override
                        public void setOnPositiveClick() {
                            setDialogGONE();
                            String MY_ACTION = "Setup_Factory";
                            Intent intent = new Intent(myActivity, workerService.class);
                            intent.setAction(MY_ACTION);
                            // fac_flag is "fac" here, "all" in group 6 and "reboot" in group 4 and
                            // after MAC cloning. The same Setup_Factory reply branches handle all
                            // three.
                            intent.putExtra("fac_flag", "fac");
                            intent.putExtra("receiver", resultReceiver);
                            myActivity.startService(intent);

                            // Shown after the request has started and dismissed by the
                            // Setup_Factory reply. The last argument lets back cancel it, while
                            // touches outside it are ignored.
                            myDialog = ProgressDialog.show(myActivity, myActivity.getResources().getString(R.string.zhengzaizhixingshanchucaozuo), myActivity.getResources().getString(R.string.lianjiezhongdouhaoqingshaohoudiandian), true, true);
                            myDialog.setCanceledOnTouchOutside(false);
                        }

                        @Override
                        public void setOnNegativeClick() {
                            setDialogGONE();
                        }
                    });
                } else {
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getString(R.string.activity_admin_yuanchengmoshiwufashiyongcigongneng));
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

                break;
            case 6:
                if (main.is_local_control) {
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.huifuchuchangshezhihuishanchuluyouqishangdeyonghushezhidouhaohuifudaochuchangzhuangtaidouhaobingchongqiluyouqijuhao));
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                        @Override
                        public void setOnPositiveClick() {
                            setDialogGONE();
                            String MY_ACTION = "Setup_Factory";
                            Intent intent = new Intent(myActivity, workerService.class);
                            intent.setAction(MY_ACTION);
                            intent.putExtra("fac_flag", "all");
                            intent.putExtra("receiver", resultReceiver);
                            myActivity.startService(intent);

                            myDialog = ProgressDialog.show(myActivity, myActivity.getResources().getString(R.string.zhengzaizhixingshanchucaozuo),
                                    myActivity.getResources().getString(R.string.lianjiezhongdouhaoqingshaohoudiandian), true, true);
                            myDialog.setCanceledOnTouchOutside(false);
                        }

                        @Override
                        public void setOnNegativeClick() {
                            setDialogGONE();
                        }
                    });

                } else {
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_yuanchengmoshiwufashiyongcigongneng));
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
                break;

        }
        // Only group 0, and group 2 when ap_version is above 1507, queue a page, so only those
        // taps reach this commit.
        if (!transaction.isEmpty()) {
            transaction.addToBackStack("route_setting");
            transaction.commit();
        }

    }

    /**
     * Set true in onCreateView. onReceiveResult ignores every reply while it is false.
     */
    boolean is_activity_run = false;

    /**
     * Display label for wan_mode, built in the Get_Info reply and placed in the mode-switch
     * prompts. An unrecognised mode keeps the previous label, and the label is empty before any
     * reply.
     */
    String show = "";


    /**
     * Raw ctrltype, backlight and cloneflag strings from the router, empty until their replies
     * arrive. adapterclonefla is also set to "1" or "0" when a clone or restore is followed by a
     * confirmed reboot.
     */
    private String adapterctrltype = "";
    private String adapterbacklight = "";
    private String adapterclonefla = "";

    public String getAdapterctrltype() {
        return adapterctrltype;
    }

    public String getAdapterbacklight() {
        return adapterbacklight;
    }

    public String getAdapterclonefla() {
        return adapterclonefla;
    }

    /**
     * The receiver handed to workerService with every request. It is built with a null handler, so
     * onReceiveResult runs on the thread that sends the result; that is why most branches wrap
     * view and adapter work in a Runnable posted to handler.
     */
    class MyResultReceiver extends ResultReceiver {

        public MyResultReceiver(Handler handler) {
            super(handler);
        }


        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Replies that arrive before onCreateView has set is_activity_run are dropped.
            if (!is_activity_run)
                return;
            // opt names the action that produced the reply, and Command.fromString turns it into
            // the constant the switches use.
            String opt = resultData.getString("opt");
            // 200 is the success branch and 100 the failure branch. Any other code matters only
            // for Get_Led and Setup_Led, which show a notice whose OK leaves this screen.
            if (resultCode == 200) {
                switch (Command.fromString(opt)) {
                    case SET_UOS: {
                        // The flag already changed in the confirm callback, so success only
                        // redraws the list.
                        final Runnable UOSUrl = new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }

                        };
                        handler.post(UOSUrl);
                        break;
                    }
                    case SET_EUOS: {
                        final Runnable EUOSUrl = new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }

                        };
                        handler.post(EUOSUrl);
                        break;
                    }
                    case GET_UOS_EUOS: {
                        final String data = resultData.getString("data");

                        final Runnable EUOSUrl = new Runnable() {
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(data);
                                    JSONObject data_obj = obj.getJSONObject("data");
                                    // Expects {"data":{"uos":n,"euos":n}}, where 1 means on and
                                    // any other number means off. A reply missing either key
                                    // throws before either flag is set, so both keep their old
                                    // values. This branch does not redraw the list.
                                    int uos = data_obj.getInt("uos");
                                    int euos = data_obj.getInt("euos");

                                    if (uos == 1) {
                                        isUOS = true;
                                    } else {
                                        isUOS = false;
                                    }

                                    if (euos == 1) {
                                        isEUOS = true;
                                    } else {
                                        isEUOS = false;
                                    }
                                } catch (Exception e) {
                                }
                            }

                        };
                        handler.post(EUOSUrl);
                        break;
                    }
                    case SET_Mac_Clone: {
                        final Runnable SetMacCloneUrl = new Runnable() {
                            public void run() {
                                // Success asks whether to reboot. adapterclonefla becomes "1" only
                                // if the user confirms, and the reboot then reuses the
                                // Setup_Factory "reboot" request and its reply notice.
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.shifochongqiluyouqishimacdizhishengxiao));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {


                                        adapterclonefla = "1";
                                        adapter.notifyDataSetChanged();
                                        setDialogGONE();


                                        String MY_ACTION = "Setup_Factory";
                                        Intent intent = new Intent(myActivity, workerService.class);
                                        intent.setAction(MY_ACTION);
                                        intent.putExtra("fac_flag", "reboot");
                                        intent.putExtra("receiver", resultReceiver);
                                        myActivity.startService(intent);
                                    }

                                    @Override
                                    public void setOnNegativeClick() {
                                        setDialogGONE();
                                    }
                                });
                            }
                        };
                        handler.post(SetMacCloneUrl);
                        break;
                    }
                    case CLOSE_Mac_Clone: {
                        final Runnable CloseMacCloneUrl = new Runnable() {
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.shifochongqiluyouqishimacdizhishengxiao));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {

                                        // Restore is marked as "0" only when the reboot is
                                        // confirmed; cancelling leaves adapterclonefla as it was.
                                        adapterclonefla = "0";
                                        adapter.notifyDataSetChanged();
                                        setDialogGONE();

                                        String MY_ACTION = "Setup_Factory";
                                        Intent intent = new Intent(myActivity, workerService.class);
                                        intent.setAction(MY_ACTION);
                                        intent.putExtra("fac_flag", "reboot");
                                        intent.putExtra("receiver", resultReceiver);
                                        myActivity.startService(intent);
                                    }

                                    @Override
                                    public void setOnNegativeClick() {
                                        setDialogGONE();
                                    }
                                });
                            }
                        };
                        handler.post(CloseMacCloneUrl);
                        break;
                    }
                    case GET_Mac_Clone: {
                        final String data = resultData.getString("data");
                        final Runnable MacCloneUrl = new Runnable() {
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(data);
                                    JSONObject data_obj = obj.getJSONObject("data");
                                    // clonemac is read only so that the key is required. If it is
                                    // missing, the exception skips both the field update and
                                    // adapterclonefla.
                                    data_obj.getString("clonemac");
                                    String default_mac = data_obj.getString("default_mac");

                                    // Runs inside the posted Runnable because it changes a view.
                                    editTextDialog.geteditText().setText(default_mac);
                                    adapterclonefla = data_obj.getString("cloneflag");
                                } catch (Exception e) {

                                }

                            }

                        };
                        handler.post(MacCloneUrl);
                        break;
                    }
                    case Get_Info:
                        // Unlike the other branches, this one parses, looks up the label and
                        // begins the transaction on the receiving thread. Only the list refresh
                        // and the prompts are posted.
                        final String data = resultData.getString("data");

                        try {
                            JSONObject obj = new JSONObject(data);
                            JSONObject data_obj = obj.getJSONObject("data");
                            wan_mode = data_obj.getString("wan_mode");
                            // The transaction is begun for every reply but committed only when a
                            // pending click opens a page, either here or later from a prompt's
                            // confirm callback.
                            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                            if ("pppoe".equals(wan_mode))
                                show = "PPPOE";
                            else if ("station".equals(wan_mode))
                                show = getResources().getString(R.string.activity_main_wuxianzhongji);
                            else if ("dhcp".equals(wan_mode))
                                show = "DHCP";
                            else if ("static".equals(wan_mode))
                                show = getResources().getString(R.string.activity_main_jingtaiIP);

                            final Runnable stateUrl = new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            handler.post(stateUrl);
                            // Resolves a pending click. For example, with replaceWhichOne 0 and
                            // wan_mode "dhcp", show becomes "DHCP" and the prompt names the
                            // current mode. Confirming sends Force_Mode with "pppoe" and then
                            // opens the PPPoE page without waiting for that reply. isSkip is
                            // cleared first so that a later Get_Info reply, such as the one from
                            // onStart, does not open the page again.
                            if (replaceWhichOne == 0 && isSkip) {
                                isSkip = false;
                                if ("pppoe".equals(wan_mode)) {
                                    fragment_network_pppoe = new Fragment_network_pppoe();
                                    transaction.replace(R.id.content, fragment_network_pppoe, "fragment_network_pppoe");
                                    transaction.addToBackStack("route_setting");
                                    transaction.commit();
                                } else {
                                    Runnable alertRun = new Runnable() {
                                        public void run() {
                                            setDialogVISIBLE();
                                            mMyAffirmCancelDialog.setMessage(getResources().getString(R.string.activity_main_xianzailuyouqishi) + show + myActivity.getResources().getString(R.string.activity_main_moshidouhaoshifoqiehuandao));
                                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                @Override
                                                public void setOnPositiveClick() {
                                                    setDialogGONE();
                                                    String MY_ACTION = "Force_Mode";
                                                    // Force_Mode has no case in onReceiveResult, so its
                                                    // reply reaches default whatever its code.
                                                    resultReceiver = new MyResultReceiver(null);
                                                    Intent intent = new Intent(getActivity(), workerService.class);
                                                    intent.putExtra("receiver", resultReceiver);
                                                    intent.putExtra("replaceWhichOne", "pppoe");
                                                    intent.setAction(MY_ACTION);
                                                    getActivity().startService(intent);

                                                    fragment_network_pppoe = new Fragment_network_pppoe();
                                                    transaction.replace(R.id.content, fragment_network_pppoe, "fragment_network_pppoe");
                                                    transaction.addToBackStack("route_setting");
                                                    transaction.commit();
                                                }

                                                @Override
                                                public void setOnNegativeClick() {
                                                    setDialogGONE();
                                                }
                                            });
                                        }
                                    };
                                    handler.post(alertRun);
                                }
                            } else if (replaceWhichOne == 1 && isSkip) {
                                // Branches 1 to 3 repeat branch 0 for the station, DHCP and static
                                // pages, sending "station", "dhcp" and "static" as the Force_Mode
                                // value.
                                isSkip = false;
                                if ("station".equals(wan_mode)) {
                                    fragment_network_station = new Fragment_network_station();
                                    transaction.replace(R.id.content, fragment_network_station, "fragment_network_station");
                                    transaction.addToBackStack("route_setting");
                                    transaction.commit();
                                } else {
                                    Runnable alertRun = new Runnable() {
                                        public void run() {
                                            setDialogVISIBLE();
                                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_xianzailuyouqishi) + show + myActivity.getResources().getString(R.string.activity_main_moshidouhaoshifoqiehuandaowuxianzhongjimoshiwenhao));
                                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                @Override
                                                public void setOnPositiveClick() {
                                                    setDialogGONE();
                                                    String MY_ACTION = "Force_Mode";
                                                    resultReceiver = new MyResultReceiver(null);
                                                    Intent intent = new Intent(getActivity(), workerService.class);
                                                    intent.putExtra("receiver", resultReceiver);
                                                    intent.putExtra("replaceWhichOne", "station");
                                                    intent.setAction(MY_ACTION);
                                                    getActivity().startService(intent);

                                                    fragment_network_station = new Fragment_network_station();
                                                    transaction.replace(R.id.content, fragment_network_station, "fragment_network_station");
                                                    transaction.addToBackStack("route_setting");
                                                    transaction.commit();
                                                }

                                                @Override
                                                public void setOnNegativeClick() {
                                                    setDialogGONE();
                                                }
                                            });
                                        }
                                    };
                                    handler.post(alertRun);
                                }
                            } else if (replaceWhichOne == 2 && isSkip) {
                                isSkip = false;
                                if ("dhcp".equals(wan_mode)) {
                                    fragment_network_dhcp = new Fragment_network_dhcp();
                                    transaction.replace(R.id.content, fragment_network_dhcp, "fragment_network_dhcp");
                                    transaction.addToBackStack("route_setting");
                                    transaction.commit();
                                } else {
                                    Runnable alterRun = new Runnable() {
                                        public void run() {
                                            setDialogVISIBLE();
                                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_xianzailuyouqishi) + show + myActivity.getResources().getString(R.string.activity_main_moshidouhaoshifoqiehuandaidhcpmoshi));
                                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                @Override
                                                public void setOnPositiveClick() {
                                                    setDialogGONE();
                                                    String MY_ACTION = "Force_Mode";
                                                    resultReceiver = new MyResultReceiver(null);
                                                    Intent intent = new Intent(getActivity(), workerService.class);
                                                    intent.putExtra("receiver", resultReceiver);
                                                    intent.putExtra("replaceWhichOne", "dhcp");
                                                    intent.setAction(MY_ACTION);
                                                    getActivity().startService(intent);

                                                    fragment_network_dhcp = new Fragment_network_dhcp();
                                                    transaction.replace(R.id.content, fragment_network_dhcp, "fragment_network_dhcp");
                                                    transaction.addToBackStack("route_setting");
                                                    transaction.commit();
                                                }

                                                @Override
                                                public void setOnNegativeClick() {
                                                    setDialogGONE();
                                                }
                                            });
                                        }
                                    };
                                    handler.post(alterRun);
                                }
                            } else if (replaceWhichOne == 3 && isSkip) {
                                isSkip = false;
                                if ("static".equals(wan_mode)) {
                                    fragment_network_static_ip = new Fragment_network_static_ip();
                                    transaction.replace(R.id.content, fragment_network_static_ip, "fragment_network_static_ip");
                                    transaction.addToBackStack("route_setting");
                                    transaction.commit();
                                } else {
                                    Runnable alertRun = new Runnable() {
                                        public void run() {
                                            setDialogVISIBLE();
                                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_xianzailuyouqishi) + show + myActivity.getResources().getString(R.string.activity_main_moshidouhaoshifoqiehuandaojingtaiIPmoshiwenhao));
                                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                                @Override
                                                public void setOnPositiveClick() {
                                                    setDialogGONE();
                                                    String MY_ACTION = "Force_Mode";
                                                    resultReceiver = new MyResultReceiver(null);
                                                    Intent intent = new Intent(getActivity(), workerService.class);
                                                    intent.putExtra("receiver", resultReceiver);
                                                    intent.putExtra("replaceWhichOne", "static");
                                                    intent.setAction(MY_ACTION);
                                                    getActivity().startService(intent);

                                                    fragment_network_static_ip = new Fragment_network_static_ip();
                                                    transaction.replace(R.id.content, fragment_network_static_ip, "fragment_network_static_ip");
                                                    transaction.addToBackStack("route_setting");
                                                    transaction.commit();
                                                }

                                                @Override
                                                public void setOnNegativeClick() {
                                                    setDialogGONE();
                                                }
                                            });
                                        }
                                    };
                                    handler.post(alertRun);
                                }
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case Get_Led:
                        // Parses {"data":{"offtime","ontime","ctrltype","backlight"}} in that
                        // order. A reply missing offtime therefore leaves ctrltype and backlight
                        // empty, which yields quite false and lighton true.
                        led_flag = true;
                        final String data2 = resultData.getString("data");
                        String ctrltype = "";
                        String backlight = "";
                        try {
                            JSONObject data_js = new JSONObject(data2);
                            JSONObject data_obj = data_js.getJSONObject("data");
                            data_obj.getString("offtime");
                            data_obj.getString("ontime");
                            ctrltype = data_obj.getString("ctrltype");
                            backlight = data_obj.getString("backlight");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final String ctrlt = ctrltype;
                        final String backl = backlight;
                        // The adapter strings are set on the receiving thread, while quite and
                        // lighton are set later inside the posted Runnable.
                        adapterctrltype = ctrltype;
                        adapterbacklight = backlight;

                        final Runnable lightRun = new Runnable() {
                            public void run() {
                                if ("0".equals(ctrlt))
                                    quite = true;
                                else
                                    quite = false;

                                if ("0".equals(backl))
                                    lighton = false;
                                else
                                    lighton = true;

                                adapter.notifyDataSetChanged();


                            }

                        };
                        handler.post(lightRun);
                        break;
                    case Setup_Led:
                        // Success only resets ctrltype_default to ctrltype_new. quite and lighton
                        // already changed when the request was sent, and this branch does not
                        // redraw the list.
                        ctrltype_default = ctrltype_new;
                        break;
                    case Setup_Factory:
                        // Dismissed before the notice so the progress dialog from group 5 or 6
                        // does not stay on top of it. myDialog is null if no reset has been
                        // requested yet.
                        if (myDialog != null)
                            myDialog.dismiss();
                        Runnable runnableUi = new Runnable() {
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_zhixingchenggongdouhaoqingdengdaikehujichongqi));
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
                        handler.post(runnableUi);
                        break;
                    default:
                        break;

                }

            } else if (resultCode == 100) {
                // Failure replies show a notice for Get_Led, Setup_Led and Setup_Factory. Failures
                // of any other action reach default and give no feedback.
                switch (Command.fromString(opt)) {
                    case Get_Led:
                        final Runnable runnableUi = new Runnable() {
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_huoquluyouqixinxishibaidouhaoqingjianchawangluo));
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
                        handler.post(runnableUi);
                        break;
                    case Setup_Led:
                        final Runnable runnableUi2 = new Runnable() {
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_xiugaibeiguangdengshibaidouhaoqingjianchawangluo));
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
                        handler.post(runnableUi2);
                        break;
                    case Setup_Factory:
                        if (myDialog != null)
                            myDialog.dismiss();
                        final Runnable runnableUi3 = new Runnable() {
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_zhixingshibaidouhaoqingjianchawangluo));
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
                        handler.post(runnableUi3);
                        break;
                    default:
                        break;
                }


            } else {
                // For codes other than 200 and 100, Get_Led and Setup_Led share a notice with the
                // negative button hidden, and its OK also calls Fragment_finish.
                switch (Command.fromString(opt)) {
                    case Get_Led:
                    case Setup_Led:
                        final Runnable runnableUi = new Runnable() {
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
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
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Constant names must match the reply's opt strings exactly, case included, because fromString
     * resolves them with valueOf.
     */
    private enum Command {
        SET_UOS, SET_EUOS,
        Get_Info,
        GET_Mac_Clone, CLOSE_Mac_Clone, GET_UOS_EUOS,
        Get_Led,
        Setup_Led, Force_Mode, SET_Mac_Clone,
        Setup_Factory;

        /**
         * Returns null for a null name or a name that matches no constant, because valueOf throws
         * and the exception is swallowed.
         */
        public static Command fromString(String commandName) {
            Command command = null;
            try {
                command = valueOf(commandName);  //valueOf()根据给定的name返回相应的枚举对象。
            } catch (Exception ignored) {
            }
            return command;
        }
    }
}
