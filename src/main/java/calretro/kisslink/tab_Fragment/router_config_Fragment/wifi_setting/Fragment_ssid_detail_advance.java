/*
 * Shows and edits the advanced settings of one router network, which are passed in through
 * fragment arguments: an sdd switch, a station-isolation checkbox and, for open networks only, an
 * open-mode timer. Each change is sent to workerService as an Intent action together with a
 * MyResultReceiver. The reply arrives in onReceiveResult, which switches on the "opt" extra and
 * posts its dialogs, toasts and checkbox changes to the handler. Switch and isolation changes then
 * continue in wifi_status_change, which polls the static *_change_process fields every two
 * seconds, reconnects when a field reads "down", and when one reads "up" asks the service to check
 * the returned command file before File_Timer_Check stores the new state in shared preferences.
 * Static flags such as sdd_need_popup let code revert a checkbox without reopening the
 * confirmation dialog. is_activity_run, which is set in onStart and cleared in onStop, makes late
 * replies and poll ticks do nothing.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.WifiAdmin;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.utils.TimeZoneUtil;
import calretro.kisslink.workerService;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Fragment_ssid_detail_advance extends BackHandledFragment {

    /**
     * Both this and myActivity are set to getActivity() in onCreateView and stay null before it
     * runs. The anonymous listeners and runnables below use them for resources, services and
     * Intents.
     */
    Context context;
    Activity myActivity;

    View myView;
    /**
     * Set to this in onCreateView so that Fragment_finish can look up this fragment's own tag in
     * the fragment manager before popping.
     */
    Fragment my_fragment;

    InputMethodManager imm;
    private SharedPreferences pref;
    /**
     * Created once from pref and committed only in the File_Timer_Check success branch, after the
     * router has applied a change.
     */
    private SharedPreferences.Editor editor;

    private ProgressDialog myDialog_timer;

    /**
     * True between onStart and onStop. onReceiveResult returns at once while it is false, and a
     * poll tick in wifi_status_change neither acts nor reschedules itself while it is false.
     */
    boolean is_activity_run = false;

    /**
     * Created in onCreateView, so it runs its posts on the looper of the thread that inflates the
     * view. Results reach a receiver built with a null handler, so they are not bound to that
     * thread, and their dialog and widget work is posted here.
     */
    private Handler handler = null;

    /**
     * This row holds the duration field and the unit spinner; timer_on shows it and timer_off
     * hides it.
     */
    private LinearLayout ssid_config_detail_advance_input_time_ll;
    /**
     * Hidden in onCreateView for open networks, together with disabling the sdd switch.
     */
    private LinearLayout ssid_config_detail_active_kiss_ll;

    private TextView timezoneedittext;

    /**
     * The three *_default fields hold the timer as last read from the router: whether it was on,
     * the number shown and the spinner position. The save button compares the widgets against them
     * to decide whether anything changed. Each failure path resets them to false, 0 and 0.
     */
    boolean is_timer_on_default = false;

    int timer_num_default = 0;
    int timer_unit_default = 0;

    /**
     * Only the exact value "enable" checks the sdd switch; any other text, including the fallback
     * argument, leaves it unchecked.
     */
    String sdd_status = "";

    /**
     * The state the user confirmed, "enable" or "disable", set just before the request is sent.
     * File_Timer_Check writes a non-empty value to preferences; an empty string means nothing was
     * requested.
     */
    private String show_sdd_status = "";
    private String show_isolation = "";

    // The action whose command file is being checked by File_Timer_Check.
    private String last_check_action = "";

    /**
     * Reports the page start to the analytics agent. The page name must match the one passed to
     * onPageEnd in onPause for the two calls to pair up.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Fragment_ssid_detail_advance");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_ssid_detail_advance");
    }
    /**
     * Builds the view, reads the network from the arguments, fills every widget from saved
     * preferences or arguments, and attaches each listener only after its widget's initial state
     * is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        myActivity = getActivity();

        View view = inflater.inflate(R.layout.activity_ssid_config_detail_advance, container, false);

        myView = view;

        my_fragment = this;

        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        handler = new Handler();

        // With a null handler, onReceiveResult runs on whichever thread delivers the result rather
        // than on a looper of this fragment's choosing. This is why the handler posts every dialog
        // and checkbox change.
        resultReceiver = new MyResultReceiver(null);

        pref = PreferenceManager.getDefaultSharedPreferences(myActivity);
        editor = pref.edit();

        timezoneedittext = (TextView) myView.findViewById(R.id.timezoneedittext);
        timezoneedittext.setText(myActivity.getResources().getString(R.string.shiqumaohao) + TimeZoneUtil.getCurrentTimeZone());

        // The arguments "ssid", "auth", "bss" and "psw" are all read and trimmed here.
        // "sdd_status" and "isolation" are read only when preferences hold no value for them.
        ssid_default = getArguments().getString("ssid").trim();
        auth_default = getArguments().getString("auth").trim();

        // Preference keys are the SSID with a suffix appended, so the SSID "home" uses
        // "homesdd_status". The literal default "null" marks a key that was never stored, and in
        // that case the argument value is used instead.
        sdd_status = pref.getString(ssid_default + "sdd_status", "null").trim();

        // Unlike sdd_status, this value is not trimmed here. It may stay null if the argument is
        // also absent, and then the checkbox below is disabled.
        isolation = pref.getString(ssid_default + "isolation", "null");

        if ("null".equals(sdd_status)) {
            sdd_status = getArguments().getString("sdd_status").trim();
        }

        if ("null".equals(isolation)) {
            isolation = getArguments().getString("isolation");
        }

        bss_default = getArguments().getString("bss").trim();
        psw_default = getArguments().getString("psw").trim();

        ssid_config_detail_advance_input_time_ll = (LinearLayout)myView.findViewById(R.id.ssid_config_detail_advance_input_time_ll);
        ssid_config_detail_active_kiss_ll = (LinearLayout)myView.findViewById(R.id.ssid_config_detail_active_kiss_ll);

        // Only open networks use the timer. Their current timer is requested at once and the reply
        // arrives as Get_Sdd_Timer_Open. For any other auth value the timer row and the save
        // button are hidden, so no timer code can run.
        if (auth_default.equals("open")) {

            String MY_ACTION = "Get_Sdd_Timer_Open";
            Intent intent = new Intent(myActivity, workerService.class);
            intent.putExtra("receiver", resultReceiver);
            intent.setAction(MY_ACTION);
            myActivity.startService(intent);
            // The progress indicator stays up until the Get_Sdd_Timer_Open reply hides it.
            setProgressBarVisible();
        } else {
            ((LinearLayout)myView.findViewById(R.id.ssid_config_detail_open_timer_ll)).setVisibility(View.GONE);
            ((Button)myView.findViewById(R.id.ssid_config_advance_btn)).setVisibility(View.GONE);
        }

        ssid_config_detail_isolation = (CheckBox) myView.findViewById(R.id.ssid_config_detail_isolation);

        // The stored isolation text decides the box. Anything containing "no " unchecks it: "no
        // sta-isolation" gives unchecked and "sta-isolation all" gives checked, which are the two
        // strings File_Timer_Check saves. A null value disables the box.
        if (isolation != null) {

            isolation = isolation.trim();

            if (isolation.contains("no ")) {
                ssid_config_detail_isolation.setChecked(false);
            } else {
                ssid_config_detail_isolation.setChecked(true);
            }
            ssid_config_detail_isolation.setEnabled(true);
        } else {
            ssid_config_detail_isolation.setEnabled(false);
        }

        // The setChecked calls above run before this listener is attached, so setting the initial
        // state opens no dialog.
        ssid_config_detail_isolation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When iso_need_popup is false, the change came from code reverting the box, not
                // from the user. The listener uses up the flag by setting it back to true and
                // skips the dialog. Cancelling, for example, clears the flag and flips the box;
                // this listener then fires once, restores the flag and returns.
                if (!iso_need_popup) {
                    iso_need_popup = true;
                } else {
                    final boolean isChecked_f = isChecked;

                    // The confirmation dialog is built in a posted runnable, and its message
                    // depends on whether the box was just checked or unchecked.
                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {

                            setDialogVISIBLE();

                            if (isChecked_f) {
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_kaiqiyonghujiangelikenenghuidaozhiyonghudiaoxiandouhaoshifojixuwenhao));
                            } else {
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_guanbiyonghujiangelikenneghuiweixienindeshangwanganquandouhaoshifojixuwenhao));
                            }
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {

                                @Override
                                public void setOnPositiveClick() {

                                    setDialogGONE();

                                    // On confirm, the network's bss and the requested state go to
                                    // the service as Add_Isolation_Status. show_isolation keeps
                                    // the request so File_Timer_Check can store it after the
                                    // router confirms.
                                    Intent intent_tmp = new Intent(myActivity, workerService.class);
                                    intent_tmp.setAction("Add_Isolation_Status");
                                    intent_tmp.putExtra("receiver", resultReceiver);
                                    intent_tmp.putExtra("bss", bss_default);

                                    if (isChecked_f) {
                                        show_isolation = "enable";
                                    } else {
                                        show_isolation = "disable";
                                    }
                                    intent_tmp.putExtra("status", show_isolation);
                                    myActivity.startService(intent_tmp);

                                    setProgressBarVisible();
                                }
                                @Override
                                public void setOnNegativeClick() {

                                    setDialogGONE();

                                    // Cancel undoes the user's tap. The flag is cleared first so
                                    // the resulting listener call does not ask again.
                                    iso_need_popup = false;
                                    ssid_config_detail_isolation.setChecked(!ssid_config_detail_isolation.isChecked());
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                }
            }
        });

        ssid_config_detail_open_timer_switch = (CheckBox) myView.findViewById(R.id.ssid_config_detail_open_timer_switch);
        // The timer switch only enables or hides the inputs through timer_on and timer_off.
        // Nothing is sent to the router until the save button confirms.
        ssid_config_detail_open_timer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timer_on();
                } else {
                    timer_off();
                }
            }
        });

        timer_spinner = (Spinner) myView.findViewById(R.id.ssid_config_detail_active_time_spinner);

        // Positions follow the order of these adds: 0 for the first unit and 1 for the second.
        // build_sdd_open multiplies the number by 60 at position 1, and the Get_Sdd_Timer_Open
        // handler selects positions by the same order.
        timer_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);

        timer_adapter.add(myActivity.getResources().getString(R.string.activity_main_fenzhong));
        timer_adapter.add(myActivity.getResources().getString(R.string.activity_main_xiaoshi));

        timer_spinner.setAdapter(timer_adapter);

        ssid_config_advance_btn = (Button) myView.findViewById(R.id.ssid_config_advance_btn);

        // The save button compares the switch, the number and the unit with the *_default values
        // from the last router read. It sends a new timer only after the user confirms, and
        // otherwise just closes the fragment.
        ssid_config_advance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean timer_switch_tmp = ((CheckBox)myView.findViewById(R.id.ssid_config_detail_open_timer_switch)).isChecked();
                EditText tmp = (EditText)myView.findViewById(R.id.ssid_config_detail_active_time);

                int timer_num = 0;

                // Empty or non-numeric text makes parseInt throw. An error dialog appears only
                // while the timer switch is on, but either way the handler returns without saving
                // and leaves the fragment open.
                try {
                    timer_num = Integer.parseInt(tmp.getText().toString());
                } catch(Exception e){

                    if (timer_switch_tmp) {
                        setDialogVISIBLE();

                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshuruhefadeshijian));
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

                    return;
                }

                // There are three change tests, tried in order. First, the switch differs from the
                // loaded state and the number is non-zero: loaded off, then switched on with 10,
                // sends 10. Second, the switch is on and the number differs: loaded 3, now 5.
                // Third, only the unit position changed, which uses its own message. If the loaded
                // values are left untouched, the fragment just pops.
                if (is_timer_on_default != timer_switch_tmp && timer_num != 0) {

                    final boolean timer_switch_tmp_f = timer_switch_tmp;
                    final int timer_num_f = timer_num;

                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {

                            setDialogVISIBLE();

                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_shifoquerenxiugai));

                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {

                                @Override
                                public void setOnPositiveClick() {

                                    setDialogGONE();

                                    // The fragment pops right after the request is sent, without
                                    // waiting for the Add_Sdd_Timer_Open reply.
                                    add_timer(timer_switch_tmp_f, timer_num_f);
                                    Fragment_finish();

                                    setProgressBarGone();
                                }
                                @Override
                                public void setOnNegativeClick() {

                                    setDialogGONE();
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                } else if (timer_switch_tmp && timer_num_default != timer_num) {

                    final boolean timer_switch_tmp_f = timer_switch_tmp;
                    final int timer_num_f = timer_num;

                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {

                            setDialogVISIBLE();

                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_shifoquerenxiugai));

                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {

                                @Override
                                public void setOnPositiveClick() {

                                    setDialogGONE();

                                    add_timer(timer_switch_tmp_f, timer_num_f);
                                    Fragment_finish();

                                    setProgressBarGone();
                                }
                                @Override
                                public void setOnNegativeClick() {

                                    setDialogGONE();
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                } else if (timer_unit_default != timer_spinner.getSelectedItemPosition()) {

                    final boolean timer_switch_tmp_f = timer_switch_tmp;
                    final int timer_num_f = timer_num;

                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {

                            setDialogVISIBLE();

                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_shifoquerenxiugaishiijanwenhao));

                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {

                                @Override
                                public void setOnPositiveClick() {

                                    setDialogGONE();

                                    add_timer(timer_switch_tmp_f, timer_num_f);
                                    Fragment_finish();

                                    setProgressBarGone();
                                }
                                @Override
                                public void setOnNegativeClick() {

                                    setDialogGONE();
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                } else {
                    Fragment_finish();
                }
            }
        });

        // Sets the initial state before the listener is attached below, for the same reason as the
        // isolation box.
        ssid_config_detail_sdd_switch = (CheckBox) myView.findViewById(R.id.ssid_config_detail_sdd_switch);
        if (sdd_status.equals("enable")) {
            ssid_config_detail_sdd_switch.setChecked(true);
        } else {
            ssid_config_detail_sdd_switch.setChecked(false);
        }

        // Open networks cannot change this setting: the switch is disabled and its row hidden.
        if (auth_default.equals("open")) {
            ssid_config_detail_sdd_switch.setEnabled(false);
            ssid_config_detail_active_kiss_ll.setVisibility(View.GONE);
        }

        ssid_config_detail_sdd_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This works like the isolation listener: a false sdd_need_popup marks a revert
                // made by code, and it is used up here without a dialog.
                if (!sdd_need_popup) {
                    sdd_need_popup = true;
                } else {

                    final boolean isChecked_f = isChecked;

                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {

                            setDialogVISIBLE();

                            if (isChecked_f) {
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_kaiqikissrenzhengkenenghuidaozhiyonghudiaoxiandouhaoshifojixuwenhao));
                            } else {
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_guanbikissrenzhengkenenghuiweixienindeshangwanganquandouhaoshifojixuwenhao));
                            }
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                @Override
                                public void setOnPositiveClick() {

                                    setDialogGONE();

                                    // The progress indicator goes up before the request is sent.
                                    // It is hidden by the reply's failure paths, by the
                                    // File_Timer_Check result, or by the poll timeout.
                                    setProgressBarVisible();

                                    Intent intent_tmp = new Intent(myActivity, workerService.class);
                                    intent_tmp.setAction("Add_Sdd_Status");
                                    intent_tmp.putExtra("receiver", resultReceiver);
                                    intent_tmp.putExtra("bss", bss_default);

                                    if (isChecked_f) {
                                        show_sdd_status = "enable";
                                    } else {
                                        show_sdd_status = "disable";
                                    }
                                    intent_tmp.putExtra("status", show_sdd_status);
                                    myActivity.startService(intent_tmp);
                                }

                                @Override
                                public void setOnNegativeClick() {

                                    setDialogGONE();

                                    sdd_need_popup = false;
                                    ssid_config_detail_sdd_switch.setChecked(!ssid_config_detail_sdd_switch.isChecked());
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        // Set before the super call, so replies and poll ticks may act from the moment the
        // fragment becomes visible.
        is_activity_run = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Once cleared, queued results are ignored and the wifi_status_change poll stops
        // rescheduling itself.
        is_activity_run = false;
        super.onStop();
    }

    /**
     * These widgets and the fields below are static, so they are shared by every instance of this
     * fragment. Each onCreateView reassigns the widgets, while the flags and process states keep
     * their values from one instance to the next.
     */
    static Spinner timer_spinner;
    ArrayAdapter<String> timer_adapter;
    static Button ssid_config_advance_btn;

    static CheckBox ssid_config_detail_open_timer_switch;
    static CheckBox ssid_config_detail_sdd_switch;
    static CheckBox ssid_config_detail_isolation;

    /**
     * Counts poll ticks in wifi_status_change. It is reset to 0 on each call, and a value above 30
     * ends the poll with a failure dialog.
     */
    static int wifi_status_check_time = 0;
    /**
     * When true, the next user change to the matching checkbox opens a confirmation dialog. Code
     * sets it to false just before flipping the box itself.
     */
    static boolean sdd_need_popup = true;
    static boolean iso_need_popup = true;
    /**
     * Poll states read by wifi_status_change: "start" waits, "down" reconnects to the network and
     * waits, "up" checks the command file, and "none" ends polling. This class sets "start" when a
     * reply arrives, "up" when the phone is on a different SSID, and "none" on timeout.
     */
    public static String sdds_change_process = "none";
    public static String iso_change_process = "none";

    /**
     * Static copies of the arguments read in onCreateView. The poll and the result handlers use
     * them after the request has been sent.
     */
    static String ssid_default = "";
    static String bss_default = "";
    static String auth_default = "";
    static String psw_default = "";
    static String isolation = "";

    static boolean is_wifi_config = false;

    /**
     * Recreated in each onCreateView and passed under the "receiver" extra of every Intent, so
     * every service reply for this screen reaches the same onReceiveResult.
     */
    MyResultReceiver resultReceiver;

    /**
     * Slides the fragment horizontally by the full display width. It enters from the right, exits
     * to the left on a normal exit, and exits to the right after a back press.
     */
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The slide distance is the display width from getSize, for example 1080 pixels on a
        // 1080-wide screen.
        int width = size.x;

        Animator animator;

        if(enter) {
            animator = ObjectAnimator.ofFloat(this, "translationX", width, 0);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The left edge line is hidden once the fragment has finished sliding in.
                    myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                }
            });
        } else if (!is_press_back) {
            animator = ObjectAnimator.ofFloat(this, "translationX", 0, -width);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());

        } else {
            animator = ObjectAnimator.ofFloat(this, "translationX", 0, width);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                    // On a back exit, the left edge line shows while the fragment slides out to
                    // the right and is hidden again at the end.
                    myView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    myView.findViewById(R.id.left_line).setVisibility(View.GONE);

                }
            });
        }

        // The flag is cleared after every call, so the next exit slides left unless onBackPressed
        // sets it again.
        is_press_back = false;

        // The duration is read from an integer resource, so enter and exit animations share one
        // length.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));

        return animator;
    }

    /**
     * Set by onBackPressed, and read and cleared by onCreateAnimator, to choose the exit
     * direction.
     */
    private static boolean is_press_back = false;

    /**
     * Sets up a back exit only when the "fragment_ssid_detail" fragment is still in the manager.
     * It then also sets that class's static is_press_back_to_me flag. Without that fragment the
     * flag is cleared and the exit slides left. Returning false means this fragment does not
     * report the back press as handled.
     */
    @Override
    public boolean onBackPressed() {

        is_press_back = true;

        Fragment_ssid_detail fragment_ssid_detail = (Fragment_ssid_detail)myActivity.getFragmentManager().findFragmentByTag("fragment_ssid_detail");

        if (fragment_ssid_detail != null) {
            Fragment_ssid_detail.is_press_back_to_me = true;
        } else {
            is_press_back = false;
        }

        return false;
    }

    /**
     * Unlocks the duration field and unit spinner and shows their row. It is called by the timer
     * switch listener.
     */
    void timer_on() {

        EditText ed = (EditText)myView.findViewById(R.id.ssid_config_detail_active_time);
        ed.setEnabled(true);

        Spinner tmp_sp = (Spinner)myView.findViewById(R.id.ssid_config_detail_active_time_spinner);
        tmp_sp.setEnabled(true);

        ssid_config_detail_advance_input_time_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the duration field and spinner and hides their row. Their values are kept, and the
     * save button still reads them.
     */
    void timer_off() {
        EditText ed = (EditText) myView.findViewById(R.id.ssid_config_detail_active_time);
        ed.setEnabled(false);

        Spinner tmp_sp = (Spinner) myView.findViewById(R.id.ssid_config_detail_active_time_spinner);
        tmp_sp.setEnabled(false);

        ssid_config_detail_advance_input_time_ll.setVisibility(View.GONE);
    }

    /**
     * With the switch off, a duration of 0 is sent, which the Get_Sdd_Timer_Open handler reads
     * back as off. A null result from build_sdd_open means serialising failed; then nothing is
     * sent and the fragment pops. A successful send leads to an Add_Sdd_Timer_Open reply, which
     * reads the timer again.
     */
    void add_timer(boolean timer_switch_tmp, int timer_num) {

        String xml_out = "";

        if (timer_switch_tmp == false) {
            xml_out = build_sdd_open(0);
        } else {
            xml_out = build_sdd_open(timer_num);
        }

        if (xml_out == null) {
            Fragment_finish();
        } else {

            setProgressBarVisible();

            Intent intent = new Intent(myActivity, workerService.class);
            intent.putExtra("receiver", resultReceiver);
            intent.putExtra("xml", xml_out);
            intent.setAction("Add_Sdd_Timer_Open");
            myActivity.startService(intent);
        }
    }

    /**
     * Pops only while this fragment is still found by its tag, so a second call after it is gone
     * does not pop some other back-stack entry.
     */
    private void Fragment_finish() {

        FragmentManager fManager = getActivity().getFragmentManager();

        if (fManager.findFragmentByTag(my_fragment.getTag()) != null) {
            fManager.popBackStack();
        }
    }

    /**
     * Scales the number by the selected unit and wraps it in XML. For 3 at position 1 the duration
     * is 180, giving a sddconfig root with version "1.0" and a single openmode child whose
     * duration attribute is "180". Position 0 sends the number unchanged.
     */
    private String build_sdd_open(int time) {

        int pos = timer_spinner.getSelectedItemPosition();
        if (pos == 1) {
            time = time * 60;
        } else if (pos == 2) {
            time = time * 60 * 24;
        }

        StringWriter xmlWriter = new StringWriter();
        String s = null;
        try {

            // The XML is built with the pull serializer from the platform's factory, with a UTF-8
            // declaration marked standalone.
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = pullFactory.newSerializer();

            xmlSerializer.setOutput(xmlWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "sddconfig");
            xmlSerializer.attribute("", "version", "1.0");

            xmlSerializer.startTag("", "openmode");
            xmlSerializer.attribute("", "duration", time + "");
            xmlSerializer.endTag("", "openmode");

            xmlSerializer.endTag("", "sddconfig");
            xmlSerializer.endDocument();

            // s stays null if any serializer step throws, and add_timer treats a null result as
            // nothing to send.
            s = xmlWriter.toString();

        } catch (Exception e) {

        }

        return s;
    }

    /**
     * Holds the duration read back from the router, in the same unit build_sdd_open sends. A value
     * of 0 means the timer is off.
     */
    private class sdd_open {
        int time;
    }

    /**
     * Reads the duration attribute of the first child of the root, so the output of build_sdd_open
     * parses back to its own number. A null or malformed input, a root with no children, or a
     * missing or non-integer attribute all make some step throw, and the method returns null.
     */
    private sdd_open parse_sdd_open(String input) {

        sdd_open sdd_open1 = null;

        try {

            StringReader read = new StringReader(input);
            InputSource source = new InputSource(read);

            SAXBuilder sb = new SAXBuilder();
            // Never fetch external entities or DTDs
            sb.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = null;

            try {
                doc = sb.build(source);

                Element root = doc.getRootElement();
                List<Element> child = root.getChildren();

                root.getNamespace();

                // Only the first child is read, whatever its name. An empty child list throws
                // IndexOutOfBoundsException, and a missing attribute leaves duration null; both
                // are caught below.
                Attribute duration = child.get(0).getAttribute("duration");

                sdd_open1 = new sdd_open();

                // getIntValue throws DataConversionException, a JDOMException, for text such as
                // "abc", so that case returns null.
                sdd_open1.time = duration.getIntValue();

            } catch (JDOMException e) {

                return null;
            } catch (IOException e) {

                return null;
            }
        } catch (Exception e) {

            return null;
        }

        return sdd_open1;
    }

    class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        // Receives the results sent back by workerService
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Replies that arrive after onStop are dropped, including replies to requests sent
            // just before the fragment popped.
            if (!is_activity_run) {
                return;
            }

            // Result codes split into three groups: 200 is success and runs the follow-up step,
            // 100 is failure and reverts or reports, and any other code shows one shared message
            // whose confirm button closes the fragment.
            if (resultCode == 200) {
                String opt = resultData.getString("opt");

                // opt carries the action name of the original request, and fromString maps it to
                // the Command constant of the same name.
                switch(Command.fromString(opt)) {
                    case Get_Sdd_Timer_Open :
                        // Hidden before parsing, because every path below ends this request.
                        setProgressBarGone();

                        String data = resultData.getString("data");

                        // A null parse result disables the timer switch, so the user cannot edit a
                        // timer that could not be read.
                        final sdd_open open_timer = parse_sdd_open(data);

                        Runnable runnableUi = new Runnable(){
                            @Override
                            public void run() {
                                if (open_timer == null) {
                                    is_timer_on_default = false;
                                    ssid_config_detail_open_timer_switch.setChecked(false);
                                    ssid_config_detail_open_timer_switch.setEnabled(false);
                                } else {

                                    EditText tmp = (EditText)myView.findViewById(R.id.ssid_config_detail_active_time);

                                    Spinner tmp_sp = (Spinner)myView.findViewById(R.id.ssid_config_detail_active_time_spinner);

                                    // A duration of 0 means the timer is off. Any other value is
                                    // shown in the largest listed unit that divides it exactly.
                                    // For example, 2880 shows "2" at position 2 if a third unit
                                    // is listed and "48" at position 1 otherwise, 180 shows "3"
                                    // at position 1, and 90 shows "90" at position 0. The *_default
                                    // fields keep what was loaded so the save button can detect
                                    // edits.
                                    if (open_timer.time == 0) {
                                        ssid_config_detail_open_timer_switch.setChecked(false);
                                        timer_num_default = 0;
                                        is_timer_on_default = false;
                                        tmp.setText("0");
                                        tmp_sp.setSelection(0);
                                        timer_unit_default = 0;
                                        timer_off();
                                    } else {
                                        is_timer_on_default = true;
                                        ssid_config_detail_open_timer_switch.setChecked(true);
                                        if (open_timer.time % (24 * 60) == 0 && timer_adapter.getCount() > 2) {
                                            tmp.setText(open_timer.time / (24 * 60) + "");
                                            timer_num_default = open_timer.time / (24 * 60);
                                            tmp_sp.setSelection(2);
                                            timer_unit_default = 2;
                                        } else if (open_timer.time % (60) == 0) {
                                            tmp.setText(open_timer.time / (60) + "");
                                            timer_num_default = open_timer.time / (60);
                                            tmp_sp.setSelection(1);
                                            timer_unit_default = 1;
                                        } else {
                                            tmp.setText(open_timer.time + "");
                                            timer_num_default = open_timer.time;
                                            tmp_sp.setSelection(0);
                                            timer_unit_default = 0;
                                        }
                                    }
                                }
                            }
                        };
                        handler.post(runnableUi);

                        break;
                    // After a timer change the current value is requested again, so the widgets
                    // and *_default fields show what the router now holds.
                    case Add_Sdd_Timer_Open :

                        if (myDialog_timer != null) {
                            myDialog_timer.dismiss();
                        }

                        String MY_ACTION = "Get_Sdd_Timer_Open";
                        Intent intent = new Intent(myActivity, workerService.class);
                        intent.putExtra("receiver", resultReceiver);
                        intent.setAction(MY_ACTION);
                        myActivity.startService(intent);

                        break;
                    case Add_Sdd_Status :

                        // "start" keeps the poll in wifi_status_change waiting until this field
                        // changes.
                        sdds_change_process = "start";

                        // The configuration saved on the phone for the network it is connected to
                        // now. Its key is updated below and then reused by the poll.
                        WifiAdmin wifi = new WifiAdmin(myActivity);
                        int wifi_index = wifi.getNetworkId();

                        WifiConfiguration wc = wifi.getConfiguration(wifi_index);

                        is_wifi_config = false;

                        // Without a saved configuration the change cannot continue. A one-button
                        // dialog is shown and the case ends without starting the poll.
                        if (wc == null) {

                            Runnable runnableUir = new Runnable(){
                                @Override
                                public void run() {
                                    setDialogVISIBLE();

                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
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
                            handler.post(runnableUir);

                            break;
                        }

                        // The reply's "response" is JSON whose "data" value is itself JSON text
                        // holding "cmd_file". That file name is what File_Timer_Check later asks
                        // the service to check.
                        String response = resultData.getString("response");

                        try {

                            JSONObject data_js = new JSONObject(response);

                            String file_name = new JSONObject(data_js.getString("data")).get("cmd_file").toString();

                            // The network password from the arguments is stored on the
                            // configuration so the poll can pass it to connect_ignore_ssid when
                            // the state reads "down".
                            wc.preSharedKey = psw_default;

                            wifi_status_change(ssid_default, wifi, wc, file_name, opt);

                        } catch (Exception e) {
                            setProgressBarGone();

                            Runnable runnability = new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(myActivity.getApplicationContext(), getResources().getString(R.string.fragment_routesetting_qiehuanshibai), Toast.LENGTH_SHORT).show();
                                    sdd_need_popup = false;
                                    ssid_config_detail_sdd_switch.setChecked(!ssid_config_detail_sdd_switch.isChecked());
                                }
                            };
                            handler.post(runnability);
                        }

                        break;
                    case Add_Isolation_Status :

                        // This mirrors Add_Sdd_Status step by step, but uses iso_change_process
                        // and reverts the isolation box on failure.
                        iso_change_process = "start";

                        WifiAdmin wifi1 = new WifiAdmin(myActivity);
                        int wifi_index1 = wifi1.getNetworkId();

                        WifiConfiguration wc1 = wifi1.getConfiguration(wifi_index1);

                        is_wifi_config = false;

                        if (wc1 == null) {

                            Runnable runnableUir = new Runnable(){
                                @Override
                                public void run() {
                                    setDialogVISIBLE();

                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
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
                            handler.post(runnableUir);

                            break;
                        }

                        String response1 = resultData.getString("response");

                        try {

                            JSONObject data_js = new JSONObject(response1);

                            String file_name = new JSONObject(data_js.getString("data")).get("cmd_file").toString();

                            wc1.preSharedKey = psw_default;

                            wifi_status_change(ssid_default, wifi1, wc1, file_name, opt);

                        } catch (Exception e1) {
                            setProgressBarGone();

                            Runnable runnability = new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai), Toast.LENGTH_SHORT).show();
                                    iso_need_popup = false;
                                    ssid_config_detail_isolation.setChecked(!ssid_config_detail_isolation.isChecked());
                                }
                            };
                            handler.post(runnability);
                        }

                        break;
                    // The router confirmed the change, so each non-empty requested state is saved
                    // under the SSID-based keys. Isolation is stored in the form onCreateView
                    // reads: "enable" becomes "sta-isolation all" and anything else becomes "no
                    // sta-isolation".
                    case File_Timer_Check :

                        if (!"".equals(show_sdd_status)) {
                            editor.putString(ssid_default + "sdd_status", show_sdd_status);
                        }

                        if (!"".equals(show_isolation)) {
                            if ("enable".equals(show_isolation)) {
                                show_isolation = "sta-isolation all";
                            } else {
                                show_isolation = "no sta-isolation";
                            }
                            editor.putString(ssid_default + "isolation", show_isolation);
                        }
                        // commit writes synchronously, so the values are saved before the success
                        // toast is posted.
                        editor.commit();

                        setProgressBarGone();

                        Runnable runnableOk = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanchenggong), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.post(runnableOk);

                        break;
                    default:
                        break;
                }
            } else if (resultCode == 100) {
                String opt = resultData.getString("opt");

                switch(Command.fromString(opt)) {
                    case Get_Sdd_Timer_Open :

                        // A failed read is treated as timer off with 0 in the first unit, and the
                        // switch is disabled below.
                        timer_num_default = 0;
                        timer_unit_default = 0;
                        is_timer_on_default = false;

                        Runnable runnableUir = new Runnable(){
                            @Override
                            public void run() {

                                setDialogVISIBLE();

                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_huoqussidxinxishibai));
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

                                ssid_config_detail_open_timer_switch.setChecked(false);
                                ssid_config_detail_open_timer_switch.setEnabled(false);
                            }
                        };
                        handler.post(runnableUir);


                        break;
                    // Even after a failed change the timer is read again, so the screen shows the
                    // router's actual value.
                    case Add_Sdd_Timer_Open :

                        if (myDialog_timer != null) {
                            myDialog_timer.dismiss();
                        }

                        String MY_ACTION = "Get_Sdd_Timer_Open";
                        Intent intent = new Intent(myActivity, workerService.class);
                        intent.putExtra("receiver", resultReceiver);
                        intent.setAction(MY_ACTION);
                        myActivity.startService(intent);

                        break;
                    case Add_Sdd_Status :

                        // The switch flips back to its state before the tap; the flag is cleared
                        // so the flip opens no dialog.
                        Runnable runnability = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_xiugaikissrenzhengshibai), Toast.LENGTH_SHORT).show();
                                sdd_need_popup = false;
                                ssid_config_detail_sdd_switch.setChecked(!ssid_config_detail_sdd_switch.isChecked());
                            }
                        };
                        handler.post(runnability);

                        break;
                    case Add_Isolation_Status :

                        Runnable runnabilityf = new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_xiugaiyonghujiangelishibai), Toast.LENGTH_SHORT).show();

                                iso_need_popup = false;
                                ssid_config_detail_isolation.setChecked(!ssid_config_detail_isolation.isChecked());
                            }
                        };
                        handler.post(runnabilityf);

                        break;
                    // last_check_action, set just before the check was sent, decides which control
                    // to revert. Add_Isolation_Status reverts the isolation box, and any other
                    // action reverts the sdd switch.
                    case File_Timer_Check :

                        Runnable runnabilityu = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai), Toast.LENGTH_SHORT).show();
                                if ("Add_Isolation_Status".equals(last_check_action)) {
                                    iso_need_popup = false;
                                    ssid_config_detail_isolation.setChecked(!ssid_config_detail_isolation.isChecked());
                                } else {
                                    sdd_need_popup = false;
                                    ssid_config_detail_sdd_switch.setChecked(!ssid_config_detail_sdd_switch.isChecked());
                                }
                            }
                        };
                        handler.post(runnabilityu);

                        break;
                    default:
                        break;
                }

                // Runs after every case in this group, so the progress indicator is hidden
                // whatever failed.
                setProgressBarGone();

            } else {

                String opt = resultData.getString("opt");

                // All five actions share this handling: the timer state is reset, and a dialog
                // whose confirm button closes the fragment is shown. The timer switch is also
                // disabled.
                switch (Command.fromString(opt)) {
                    case Get_Sdd_Timer_Open :
                    case Add_Sdd_Timer_Open :
                    case Add_Isolation_Status :
                    case File_Timer_Check :
                    case Add_Sdd_Status :

                        is_timer_on_default = false;
                        timer_num_default = 0;
                        timer_unit_default = 0;

                        if (myDialog_timer != null) {
                            myDialog_timer.dismiss();
                        }

                        Runnable runnableUi = new Runnable(){
                            @Override
                            public void run() {

                                setDialogVISIBLE();

                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_detailninbushiluyouqideguanliyuanwufajinxingcaozuo));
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

                                ssid_config_detail_open_timer_switch.setChecked(false);
                                ssid_config_detail_open_timer_switch.setEnabled(false);
                            }
                        };
                        handler.post(runnableUi);

                        break;
                    default :
                        break;
                }

                setProgressBarGone();
            }
        }
    }

    /**
     * The constant names must match the Intent action strings sent to workerService, because
     * replies are matched by passing their "opt" text to valueOf.
     */
    private enum Command {
        Get_Sdd_Timer_Open,
        Add_Sdd_Timer_Open,
        Add_Sdd_Status,
        Add_Isolation_Status,
        File_Timer_Check;

        /**
         * Returns null instead of throwing when no constant matches, because valueOf's exception,
         * including for a null string, is caught.
         */
        public static Command fromString(String Str) {
            Command command = null;
            try{
                command =  Command.valueOf(Str);
            } catch(Exception e){
            }
            return command;
        }
    }

    /**
     * Polls every two seconds until the router's change is settled, driven by the *_change_process
     * field for the given action. It needs the command file name from the reply, and the
     * configuration whose preSharedKey was set by the caller.
     */
    void wifi_status_change(String connected_ssid, WifiAdmin wifi, WifiConfiguration wc, final String file_name, final String action) {

        wifi_status_check_time = 0;

        final String file_name_f = file_name;

        final String connected_ssid_f = connected_ssid;

        // If the phone is already on a different SSID, the state goes straight to "up", so the
        // first tick checks the command file instead of waiting.
        if (!wifi.getSSID().equals(connected_ssid)) {

            switch(Command.fromString(action)) {
                case Add_Sdd_Status :
                    sdds_change_process = "up";
                    break;
                case Add_Isolation_Status :
                    iso_change_process = "up";
                    break;
                default:
                    break;
            }
        }

        // Each tick reschedules itself only on the waiting paths: "start", "down", and "up" while
        // Wi-Fi info is still null. Any other state ends the poll without a dialog. Ticks do
        // nothing while the fragment is stopped.
        Runnable runnable = new Runnable() {

            public void run() {
                if (is_activity_run) {
                    // The counter is incremented on every tick that does not time out, so ticks 1
                    // to 31 raise it to 31 and tick 32 times out. That is about 64 seconds after
                    // the call when every tick reschedules after 2 seconds.
                    if (wifi_status_check_time > 30) {
                        // Removes any other pending copy of this runnable before the failure
                        // dialog, so no further tick runs.
                        handler.removeCallbacks(this);

                        switch(Command.fromString(action)) {
                            case Add_Sdd_Status :
                                sdds_change_process = "none";
                                break;
                            case Add_Isolation_Status :
                                iso_change_process = "none";
                                break;
                            default:
                                break;
                        }

                        setProgressBarGone();

                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();

                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai));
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
                    } else {
                        wifi_status_check_time = wifi_status_check_time + 1;

                        // opt stays "none" for actions other than the two below, so the "up" test
                        // fails and the poll ends.
                        String opt = "none";

                        switch(Command.fromString(action)) {
                            case Add_Sdd_Status :
                                opt = sdds_change_process;

                                if (sdds_change_process.equals("start")) {
                                    handler.postDelayed(this, 2 * 1000);
                                    return;
                                } else if (sdds_change_process.equals("down")) {
                                    connect_ignore_ssid(connected_ssid_f, wc.preSharedKey, auth_default);

                                    handler.postDelayed(this, 2 * 1000);
                                    return;
                                }
                                break;
                            case Add_Isolation_Status :
                                opt = iso_change_process;

                                if (iso_change_process.equals("start")) {
                                    handler.postDelayed(this, 2 * 1000);
                                    return;
                                } else if (iso_change_process.equals("down")) {
                                    connect_ignore_ssid(connected_ssid_f, wc.preSharedKey, auth_default);

                                    handler.postDelayed(this, 2 * 1000);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }

                        if (opt.equals("up")) {
                            WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                            // Null Wi-Fi info means no connection yet, so the tick repeats in 2
                            // seconds. Once it is present, the poll ends with either the file
                            // check or a dialog.
                            if (wifiInfo.getWifiInfo() != null) {
                                String SSID = wifiInfo.getSSID();

                                if (SSID != null) {

                                    setProgressBarVisible();

                                    Intent intent_tmp = new Intent(myActivity, workerService.class);
                                    // Saved before sending, so a failed File_Timer_Check knows
                                    // which control to revert.
                                    last_check_action = action;
                                    intent_tmp.setAction("File_Timer_Check");
                                    intent_tmp.putExtra("receiver", resultReceiver);
                                    intent_tmp.putExtra("file", file_name_f);
                                    myActivity.startService(intent_tmp);

                                } else {
                                    // With no SSID, the result depends on getHiddenSSID: if it is
                                    // true, a success dialog appears; otherwise a different
                                    // message appears. Both dialogs close the fragment when
                                    // confirmed.
                                    setProgressBarGone();

                                    if (wifiInfo.getHiddenSSID()) {
                                        Runnable runnableUi = new Runnable() {
                                            @Override
                                            public void run() {

                                                setDialogVISIBLE();

                                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanchenggong));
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
                                    } else {
                                        Runnable runnableUi = new Runnable() {
                                            @Override
                                            public void run() {
                                                setDialogVISIBLE();

                                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibaidouhaoqingchongxinlianjiekisslinkluyouqi));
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
                                    }
                                }
                            } else {
                                //wifi has not started.
                                handler.postDelayed(this, 2 * 1000);
                            }
                        }
                    }
                }
            }
        };

        // The first tick runs 2 seconds after the call, and each rescheduling adds another 2
        // seconds.
        handler.postDelayed(runnable, 2 * 1000);
    }


    /**
     * Adds a hidden-network configuration for the SSID and enables it. The result is
     * enableNetwork's value, or false when there is no Wi-Fi service or addNetwork fails.
     */
    boolean connect_ignore_ssid(String ssid, String psw, String auth) {

        boolean z = false;

        WifiManager mWifiManager = (WifiManager)myActivity.getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager != null) {

            WifiConfiguration wc = new WifiConfiguration();

            if (auth.equals("open")) {
                // WifiConfiguration expects the SSID and a passphrase key wrapped in double
                // quotes, so "home" becomes "\"home\"".
                wc.SSID ="\"" + ssid + "\"";
                // hiddenSSID lets the system probe for the network even when it is not broadcast.
                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.ENABLED;

                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else if (auth.equals("wpa")) {
                wc.SSID ="\"" + ssid + "\"";
                wc.preSharedKey = "\"" + psw+"\"";
                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.ENABLED;

                wc.allowedAuthAlgorithms.set(WifiConfiguration.KeyMgmt.NONE);

                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            } else {
                wc.SSID ="\"" + ssid + "\"";
                wc.preSharedKey = "\"" + psw+"\"";
                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.ENABLED;

                wc.allowedAuthAlgorithms.set(WifiConfiguration.KeyMgmt.NONE);

                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            }

            // addNetwork returns -1 on failure, and then nothing is saved or enabled. Passing true
            // to enableNetwork disables the other saved networks so this one is chosen.
            int id = mWifiManager.addNetwork(wc);
            if (id != -1) {
                mWifiManager.saveConfiguration();
                z = mWifiManager.enableNetwork(id, true);
            }
        }

        return z;
    }

    /**
     * Gets the width of the screen measured in pixels.
     * @return The screen width.
     */
    public int get_screen_width_px() {
        // The visible display frame leaves out areas covered by system windows, so this can be
        // less than the display width that onCreateAnimator reads.
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        return frame.width();
    }
}
