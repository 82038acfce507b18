/*
 * Edits one router wireless network from the phone: its name, its security type and password, and
 * whether its name is broadcast, starting from the values passed in the fragment arguments. The
 * save button checks the form, asks for confirmation and starts workerService with action
 * "Add_Ssid". The broadcast checkbox does the same with action "Ignore_Bss", and each request
 * carries a MyResultReceiver through which the service reports back. After an "Add_Ssid" success
 * for the network the phone is joined to, change_wifi_configuration rebuilds the phone's Wi-Fi
 * profile; after an "Ignore_Bss" success, wifi_status_change polls the phone's connection every
 * two seconds using the static phase strings. Replies and poll ticks that arrive while
 * is_activity_run is false, outside the onStart to onStop span, are dropped.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.WifiAdmin;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.workerService;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The static fields below are class-wide, so every instance sees one value and that value outlives
 * this fragment's view; result callbacks and animations depend on that sharing.
 */
public class Fragment_ssid_detail extends BackHandledFragment {

    /**
     * When false, the next click on the broadcast switch skips the confirmation and only sets this
     * back to true. A revert of the switch leaves it true, so each tap asks.
     */
    public static boolean ignore_need_popup = true;
    /**
     * Phase of a broadcast change: "none" when idle, "start" once the service has accepted the
     * request, and "up" when the phone's SSID already differs from the edited one as polling
     * begins. The poll loops also act on "down", and a give-up resets the phase to "none".
     */
    public static String ignore_bss_change_process="none";
    /**
     * Same phases as ignore_bss_change_process, chosen when the reply's opt is "Add_Sdd_Status";
     * wifi_status_change acts when either string holds a phase, so both steer one loop.
     */
    public static String sdds_change_process="none";
    /**
     * When true, the next enter animation slides in from the left edge (-width to 0) instead of
     * from the right; onCreateAnimator sets it back to false on every call, enter or exit.
     */
    public static boolean is_press_back_to_me=false;

    /**
     * Comma-separated names of the router's networks, from the "ssid_all" argument; a renamed
     * network whose new name equals one entry is refused as a duplicate.
     */
    String ssid_all=null;
    /**
     * Values accepted by the last save, kept so an "Add_Ssid" success can copy them into the
     * *_default fields; ssid_new holds the trimmed name and is cleared when the confirmation is
     * cancelled.
     */
    String ssid_new="",auth_new="",psw_new="";
    /**
     * Reset to false and zero when the service returns a result code other than 200 or 100.
     */
    boolean is_timer_on_default=false;
    int timer_num_default=0,timer_unit_default=0;
    /**
     * This instance, so that Fragment_finish can find itself by tag from inside anonymous
     * callbacks.
     */
    Fragment my_fragment;

    /**
     * Static copy of the arguments, handed unchanged to Fragment_ssid_detail_advance by the
     * advanced settings button.
     */
    static Bundle in_arg;
    Context context;
    /**
     * Created in onCreateView on the thread that builds the view, so runnables posted to it change
     * views on that thread even when posted from a result callback.
     */
    private Handler handler = null;
    Activity myActivity;
    View myView;
    Bundle savedState;
    /**
     * Starts checked unless the "ignore_ssid" argument contains "no ". It is static so that result
     * callbacks can flip it back after a failed or cancelled change.
     */
    static CheckBox no_ignore_ssid_switch;
    static Button ssid_config_advance_btn;
    /**
     * Current router values of the edited network. After an "Add_Ssid" success for the connected
     * network they become the saved values, and they persist across instances because they are
     * static.
     */
    static String ssid_default = "", auth_default = "", psw_default = "", bss_default="";
    /**
     * Makes ignore_bss_change restart Wi-Fi and re-add the profile only once per poll run; an
     * "Ignore_Bss" success clears it before polling starts.
     */
    static boolean is_wifi_config = false;
    /**
     * Poll tick count shared by wifi_status_change and ignore_bss_change, reset to 0 when either
     * starts. Ticks 0 to 30 run, and the 32nd tick, about 64 s after the start at 2 s each, gives
     * up.
     */
    static int wifi_status_check_time = 0;

    String ignore_ssid;
    static boolean sdd_need_popup = true;
    /**
     * Dismissed only when the service returns a result code other than 200 or 100.
     */
    private ProgressDialog myDialog_timer;
    /**
     * Replaced with a fresh receiver before each "Add_Ssid" request; the broadcast request reuses
     * the one made in onCreateView.
     */
    MyResultReceiver resultReceiver;
    ArrayAdapter<String> timer_adapter;
    ArrayAdapter<String> adapter;
    private EditText ssid_config_password;
    private CheckBox ssid_config_password_eye_ck;
    InputMethodManager imm;
    boolean is_activity_run=false;
    private Spinner spinner;
    String sdd_status;
    String isolation;


    public Fragment_ssid_detail() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and is paired with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart("Fragment_ssid_detail");
    }

    @Override
    public void onPause() {
        // Hides the progress indicator before the fragment leaves the foreground, so a pending
        // request does not leave it showing on return.
        setProgressBarGone();
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_ssid_detail");


    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        myActivity = getActivity();
        View view = inflater.inflate(R.layout.activity_ssid_config_detial, container, false);
        myView = view;
        my_fragment=this;
        imm=(InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new Handler();
        // With a null handler, ResultReceiver runs onReceiveResult on whichever thread sends the
        // result. That is why every view change inside it goes through handler.post.
        resultReceiver = new MyResultReceiver(null);
        myDialog_timer = new ProgressDialog(myActivity);

        ssid_config_password = (EditText) myView.findViewById(R.id.ssid_config_password);
        ssid_config_password_eye_ck = (CheckBox) myView.findViewById(R.id.ssid_config_password_eye_ck);

        // Shows the password as plain text while checked and masks it otherwise; after each switch
        // the caret is put back at the end of the text.
        ssid_config_password_eye_ck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(ssid_config_password_eye_ck.isChecked()) {
                    ssid_config_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = ssid_config_password.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    ssid_config_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = ssid_config_password.getText();
                    Selection.setSelection(etable, etable.length());
                }

            }
        });

        //取出bundle
        in_arg = getArguments();
        // All of these arguments are trimmed except psw, ignore_ssid and isolation, so these keys
        // must be present or trim() fails. The password keeps its spaces so the no-change
        // comparison on save is exact.
        ssid_default = getArguments().getString("ssid").trim();
        auth_default = getArguments().getString("auth").trim();
        psw_default = getArguments().getString("psw");
        bss_default = getArguments().getString("bss").trim();
        ssid_all = getArguments().getString("ssid_all").trim();
        sdd_status=getArguments().getString("sdd_status").trim();
        ignore_ssid=getArguments().getString("ignore_ssid");
        isolation = getArguments().getString("isolation");

        // Final copies for the form-filling runnable posted at the end of onCreateView.
        final String ssid=ssid_default;
        final String auth=auth_default;
        final String psw=psw_default;

        no_ignore_ssid_switch = (CheckBox) myView.findViewById(R.id.ssid_config_detail_ignore_ssid);

        //开关显示初值
        if(ignore_ssid==null) {
            // A missing "ignore_ssid" argument disables the box, so no broadcast change can be
            // requested.
            no_ignore_ssid_switch.setEnabled(false);
        }

        // Any value containing "no " leaves the box unchecked, and so does a missing value; every
        // other value checks it.
        if (ignore_ssid != null) {
            if (ignore_ssid.contains("no ")) {
                no_ignore_ssid_switch.setChecked(false);

            } else {
                no_ignore_ssid_switch.setChecked(true);
            }
        } else {
            no_ignore_ssid_switch.setChecked(false);
        }

        no_ignore_ssid_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox) v;
                boolean isChecked_f;
                // onClick runs after the box has toggled, so isChecked_f is the opposite of the
                // new state. For example, unchecking a checked box gives isChecked_f true, which
                // picks the first message and sends is_no_ignore=true.
                if(c.isChecked()==false) {
                    isChecked_f=true;
                } else {
                    isChecked_f=false;
                }


                if(ignore_need_popup==false) {
                    ignore_need_popup=true;
                } else {
                    final boolean z=isChecked_f;
                    // Confirming sends the request. Cancelling only flips the box back, so nothing
                    // reaches the router.
                    Runnable runnableUi=new Runnable(){
                        @Override
                        public void run() {
                            setDialogVISIBLE();

                            if(z==true) {
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_kaiqiguangbomoshikenenghuidaozhiyonghudiaoxiandouhaoshifojixuwenhao));
                            } else {
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_kaiqiyinchangmoshikenenghuidaozhiyonghudiaoxiandouhaoshifojixuwenhao));
                            }

                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                public void setOnPositiveClick() {
                                    setDialogGONE();


                                    setProgressBarVisible();

                                    // The network is identified by bss_default, and z is sent as
                                    // "is_no_ignore"; onReceiveResult handles the reply under the
                                    // Ignore_Bss command.
                                    Intent intent=new Intent(myActivity,workerService.class);
                                    String MY_ACTION="Ignore_Bss";
                                    intent.putExtra("receiver",resultReceiver);
                                    intent.putExtra("bss",bss_default);
                                    intent.putExtra("is_no_ignore",z);
                                    intent.setAction(MY_ACTION);
                                    myActivity.startService(intent);
                                    setProgressBarVisible();

                                }

                                public void setOnNegativeClick() {
                                    setDialogGONE();
                                    // Reverting with setChecked does not fire onClick, so the next tap asks again.
                                    no_ignore_ssid_switch.setChecked(!no_ignore_ssid_switch.isChecked());
                                }
                            });

                        }
                    };
                    handler.post(runnableUi);

                }

                return;


            }
        });



        no_ignore_ssid_switch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            }
        });

        //ssid加密方式选框
        spinner = (Spinner) myView.findViewById(R.id.SSID_auth_Spinner);
        // An open network offers only "KISS", and any other auth offers "WPA" then "WPA2".
        // Position 0 is therefore "KISS" or "WPA" and position 1 is "WPA2", and this screen cannot
        // switch a network between open and secured.
        adapter = new ArrayAdapter<String>
                (myActivity, R.layout.drop_down_item);
        if (auth_default.toLowerCase().equals("open") == true) {
            adapter.add("KISS");
        } else {
            adapter.add("WPA");
            adapter.add("WPA2");
        }
        spinner.setPrompt(myActivity.getResources().getString(R.string.fragment_routesetting_qingxuanzheyanzhengfangshi));
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "KISS" hides the password field, its label and the show-password box.
                // Save then skips every password check, because "KISS" maps to "open".
                if (parent.getItemAtPosition(position).toString().toUpperCase().equals("KISS")) {
                    TextView temp = (TextView) myView.findViewById(R.id.ssid_config_password);
                    temp.setVisibility(View.GONE);
                    TextView temp1 = (TextView) myView.findViewById(R.id.ssid_config_text);
                    temp1.setVisibility(View.GONE);
                    ssid_config_password_eye_ck.setVisibility(View.GONE);
                } else {
                    TextView temp = (TextView) myView.findViewById(R.id.ssid_config_password);
                    temp.setVisibility(View.VISIBLE);
                    TextView temp1 = (TextView) myView.findViewById(R.id.ssid_config_text);
                    temp1.setVisibility(View.VISIBLE);
                    ssid_config_password_eye_ck.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //高级设置按钮
        ssid_config_advance_btn = (Button) myView.findViewById(R.id.ssid_config_advance_btn);
        // Replaces this fragment in R.id.content with the advanced screen and adds the swap to the
        // back stack, so back returns here; with is_press_back false, this fragment's exit slides
        // to the left.
        ssid_config_advance_btn.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fManager = myActivity.getFragmentManager();
                FragmentTransaction transaction = fManager.beginTransaction();
                Fragment_ssid_detail_advance fragment_ssid_detail_advance = new Fragment_ssid_detail_advance();
                fragment_ssid_detail_advance.setArguments(in_arg);
                transaction.replace(R.id.content, fragment_ssid_detail_advance, "fragment_ssid_detail_advance");
                transaction.addToBackStack(null);
                transaction.commit();


                return;
            }
        });

        //ssid设置按钮
        Button btn = (Button) myView.findViewById(R.id.ssid_config_btn);
        // Runs the checks in a fixed order; the first failure shows a one-button dialog and ends
        // the click without a request. A valid change asks for confirmation before anything is
        // sent to workerService.
        btn.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText ssid_et = (EditText) myView.findViewById(R.id.ssid_config_name);
                EditText psw_et = (EditText) myView.findViewById(R.id.ssid_config_password);
                Spinner auth_sp = (Spinner) myView.findViewById(R.id.SSID_auth_Spinner);

                String ssid_temp;
                String password;

                // Runs of whitespace collapse to one space, e.g. "my   net" becomes "my net".
                // Leading and trailing spaces stay until the trim into ssid_new. The untrimmed
                // form is not sent; the service gets the trimmed name as "ssid".
                ssid_temp = ssid_et.getText().toString().replaceAll("\\s+", " ");
                final String ssid = ssid_temp;
                password = psw_et.getText().toString();
                // Spinner labels map to the router's auth values: "KISS" to "open", "WPA" to
                // "wpa", "WPA2" to "wpa2". Any other label passes through unchanged.
                String temp_auth=auth_sp.getSelectedItem().toString();
                if ("KISS".equals(temp_auth)) {
                    temp_auth = "open";
                } else if ("WPA".equals(temp_auth)) {
                    temp_auth = "wpa";
                } else if ("WPA2".equals(temp_auth)) {
                    temp_auth = "wpa2";
                }
                final String auth=temp_auth;

                //判定ssid格式
                if(ssid.length()==0 || ssid.length()>32) {
                    // The length is counted on the collapsed but untrimmed name, so "   a  "
                    // becomes " a " and counts as 3. An empty field or more than 32 characters is
                    // refused.
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ssidchangdubuhefadouhaoqingchongxinshuru));
                    // Every check dialog hides the negative button and only closes on OK; the form
                    // keeps what was typed.
                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                        public void setOnPositiveClick() {
                            setDialogGONE();

                        }

                        public void setOnNegativeClick() {
                        }
                    });
                    return;
                }

                //判定密码格式
                if(!auth.toString().toUpperCase().equals("OPEN")) {
                    // Only secured types need a password. An empty one is refused here, before the
                    // 8-to-63 length check further down.
                    if(password.length()==0) {
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qingshuruwifidemima));
                        mMyAffirmCancelDialog.setNegativeBtnGONE();
                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                            public void setOnPositiveClick() {
                                setDialogGONE();

                            }

                            public void setOnNegativeClick() {
                            }
                        });
                        return;
                    }
                }

                //原ssid长度
                if(ssid_default.length()==0 || ssid_default.length()>32) {
                    // The save is also refused when the stored name itself is empty or longer than
                    // 32, even if the new name is valid.
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ssidchangdubuhefadouhaoqingchongxinshuru));
                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                        public void setOnPositiveClick() {
                            setDialogGONE();

                        }

                        public void setOnNegativeClick() {
                        }
                    });
                    return;
                }

                //检查全是ascii
                if (isPureAscii(ssid) == false) {
                    // A name with any character at or above code 127, such as an accented letter,
                    // is refused.
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ssidzhongbaohanfeifazifu));
                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                        public void setOnPositiveClick() {
                            setDialogGONE();

                        }

                        public void setOnNegativeClick() {
                        }
                    });
                    return;
                }

                //和原来相同
                if (ssid.equals(ssid_default) &&
                        auth.equals(auth_default) &&
                        (auth.equals("open") || password.equals(psw_default))) {
                    // Nothing changed: the same name, the same auth, and for a secured type the
                    // same password. For "open" the password is not compared. The click ends
                    // silently and no request is sent.
                    return;
                } else {
                    //判定是否和其他名称的ssid重合
                    if(!ssid.equals(ssid_default)) {
                        // The duplicate check runs only for a renamed network and compares the new
                        // name exactly with each entry. Entries are not trimmed after the split,
                        // so with "a, home" the entry is " home" and "home" passes.
                        String[] ssid_all_tmp=ssid_all.split(",");
                        List<String> temp_list= Arrays.asList(ssid_all_tmp);
                        if(temp_list.contains(ssid)) {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ssidyijingcunzai));
                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                public void setOnPositiveClick() {

                                    setDialogGONE();

                                }

                                public void setOnNegativeClick() {
                                }
                            });
                            return;
                        }
                    }

                    // The trimmed name is stored for the success path, so " my net " is saved and
                    // sent as "my net".
                    ssid_new=ssid.trim();
                    auth_new=auth;
                    psw_new=password;

                    if(!auth_new.equals("open")) {
                        //密码长度
                        if (psw_new.length() < 8 || psw_new.length() > 63) {
                            // Passphrases must be 8 to 63 characters: 7 is refused, 8 and 63 pass,
                            // and 64 is refused.
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_mimabuhefadouhaoqingshuru8dao63weideyingwenmimadouhaobingqiebunengbaohankongge));
                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                public void setOnPositiveClick() {
                                    setDialogGONE();

                                }

                                public void setOnNegativeClick() {
                                }
                            });
                            return;
                        }

                        //密码是否为纯ascii
                        if (isPureAscii(psw_new) == false) {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_mimazhongbaohanfeifazifu));
                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                public void setOnPositiveClick() {
                                    setDialogGONE();

                                }

                                public void setOnNegativeClick() {
                                }
                            });
                            return;
                        }
                    }

                    // Reads the phone's current SSID before the dialog opens, so is_connected
                    // reflects the connection at click time rather than at confirmation.
                    WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                    final String connected_ap_ssid = wifiInfo.getSSID();

                    Runnable runnableUi=new Runnable(){
                        @Override
                        public void run() {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_shifoquerenxiugai));
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                public void setOnPositiveClick() {
                                    setDialogGONE();

                                    final String MY_ACTION = "Add_Ssid";
                                    // Each save request gets its own receiver.
                                    resultReceiver = new MyResultReceiver(null);
                                    Intent intent = new Intent(myActivity, workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    intent.putExtra("ssid", ssid.trim());

                                    String intent_psw;
                                    // After the checks above, an empty password is possible only
                                    // for "open". The service then gets the literal "1234", so the
                                    // extra is never empty.
                                    if ("".equals(password)) {
                                        intent_psw = "1234";
                                    } else {
                                        intent_psw = password;
                                    }
                                    intent.putExtra("password", intent_psw);
                                    intent.putExtra("auth", auth);
                                    intent.putExtra("bss", bss_default);

                                    // is_connected tells the service whether the phone is on the
                                    // network being changed, judged by the name before the edit.
                                    if (ssid_default.equals(connected_ap_ssid)) {
                                        intent.putExtra("is_connected", true);
                                    } else {
                                        intent.putExtra("is_connected", false);
                                    }

                                    intent.setAction(MY_ACTION);
                                    myActivity.startService(intent);

                                    setProgressBarVisible();

                                }

                                // Cancel drops the pending name and restores the stored one in the
                                // name field; the password and security choice stay as typed.
                                public void setOnNegativeClick() {
                                    setDialogGONE();

                                    ssid_new = "";
                                    EditText temp = (EditText) myView.findViewById(R.id.ssid_config_name);
                                    temp.setText(ssid_default);
                                }
                            });

                        }
                    };
                    handler.post(runnableUi);



                    return;
                }


            }
        });

        // Fills the form after onCreateView returns. It sets the stored name, and for "wpa" or
        // "wpa2" also the password and the matching spinner position. Any other auth selects
        // position 0, which is "KISS" for an open network, and leaves the password empty.
        Runnable runnableUi=new Runnable(){
            @Override
            public void run() {
                EditText temp = (EditText) myView.findViewById(R.id.ssid_config_name);
                temp.setText(ssid_default);

                if (auth.equals("wpa") == true) {
                    spinner.setSelection(0);
                    EditText temp1 = (EditText) myView.findViewById(R.id.ssid_config_password);
                    temp1.setText(psw);
                } else if (auth.equals("wpa2") == true) {
                    spinner.setSelection(1);
                    EditText temp1 = (EditText) myView.findViewById(R.id.ssid_config_password);
                    temp1.setText(psw);
                } else {
                    spinner.setSelection(0);
                }

                return;
            }
        };
        handler.post(runnableUi);


        return view;
    }

    @Override
    public void onStart() {
        // Opens the gate read by onReceiveResult and by the poll runnables.
        is_activity_run=true;
        super.onStart();
    }


    @Override
    public void onStop() {
        // Closing the gate also ends any running poll loop on its next tick, because the runnable
        // returns without reposting itself.
        is_activity_run=false;
        super.onStop();
    }



    /**
     * Receives workerService replies. Code 200 takes the success path, 100 the failure path, and
     * any other code shows a dialog with an empty message for the known request types. In each
     * case the "opt" string picks the request the reply belongs to.
     */
    class MyResultReceiver extends ResultReceiver {

        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Replies that arrive while the fragment is stopped are discarded, and nothing replays
            // them later.
            if(!is_activity_run) {
                return;
            }
            if (resultCode == 200) {
                String opt = resultData.getString("opt");

                // fromString gives null for an opt that matches no Command constant.
                Command command = Command.fromString(opt);
                switch (command) {
                    case Get_Ssid:
                        break;
                    case Add_Ssid:
                        // If the edited network is the one the phone was joined to, the new values
                        // become the stored ones and the phone profile is rebuilt. Otherwise the
                        // screen simply closes.
                        if (ssid_default.equals(main.connected_ap_ssid)) {
                            // The stored values are updated before change_wifi_configuration,
                            // whose loop compares ssid_default with this same trimmed name. That
                            // comparison therefore passes, and only the connection state decides
                            // when the loop ends. The call sleeps 2 s per try on the thread that
                            // delivered the result.
                            ssid_default = ssid_new.trim();
                            auth_default = auth_new;
                            psw_default = psw_new;
                            change_wifi_configuration(ssid_new.trim(), psw_new, auth_new);
                            main.config_ap_ssid=ssid_default;
                            return;
                        } else {
                            main.config_ap_ssid=ssid_default;
                            setProgressBarGone();
                            Fragment_finish();
                            return;
                        }
                    case Ignore_Bss:
                        // Marks the change as accepted; the poll loop keeps waiting while the
                        // phase is "start".
                        if(opt.equals("Add_Sdd_Status")) {
                            sdds_change_process="start";
                        } else {
                            ignore_bss_change_process="start";
                        }

                        // Reads the phone's current network profile. When none is returned, a
                        // one-button message dialog is shown and no polling starts.
                        WifiAdmin wifi = new WifiAdmin(myActivity);
                        int wifi_index = wifi.getNetworkId();
                        WifiConfiguration wc = wifi.getConfiguration(wifi_index);

                        is_wifi_config = false;

                        if(wc==null) {
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        public void setOnPositiveClick() {
                                            setDialogGONE();

                                            return;
                                        }

                                        public void setOnNegativeClick() {

                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);
                        } else {
                            // The response is JSON whose "data" field is itself a JSON string
                            // holding "cmd_file". That name goes to the poll loop for the later
                            // "File_Timer_Check" request. Any parse failure hides progress, shows
                            // a toast and flips the box back.
                            final String response = resultData.getString("response");


                            try {
                                JSONObject data_js = new JSONObject(response);
                                JSONObject data_js1 = new JSONObject(data_js.getString("data"));
                                String file_name = data_js1.get("cmd_file").toString();

                                // The key is stored unquoted, because connect_ignore_ssid wraps it
                                // in quotes when the poll loop reaches "down".
                                wc.preSharedKey = psw_default;

                                wifi_status_change(ssid_default, wifi, wc, file_name, opt);
                            }  catch(Exception e) {
                                setProgressBarGone();
                                Runnable runnableUi=new Runnable(){
                                    @Override
                                    public void run() {
                                        Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai), Toast.LENGTH_SHORT).show();
                                        no_ignore_ssid_switch.setChecked(!no_ignore_ssid_switch.isChecked());
                                    }
                                };
                                handler.post(runnableUi);
                            }

                        }
                        break;

                    // The check started by the poll loop succeeded, so progress is hidden and a
                    // toast is shown; the screen stays open.
                    case File_Timer_Check:
                        setProgressBarGone();
                        Runnable runnableUi=new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanchenggong), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.post(runnableUi);

                    default:
                        break;
                }

            } else if (resultCode == 100) {
                // Code 100: each request type undoes its visible effect.
                String opt = resultData.getString("opt");

                Command command = Command.fromString(opt);
                switch (command) {
                    case Get_Ssid:
                        break;
                    case Add_Ssid:
                        // Restores the form to the stored values and shows a failure dialog, then
                        // calls Fragment_finish in the same runnable, without waiting for OK.
                        setProgressBarGone();


                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                EditText temp = (EditText) myView.findViewById(R.id.ssid_config_name);
                                temp.setText(ssid_default);
                                EditText temp1 = (EditText) myView.findViewById(R.id.ssid_config_password);
                                temp1.setText(psw_default);

                                // Spinner positions follow the adapter built in onCreateView: 0
                                // for "open" and "wpa", and 1 for anything else.
                                if (auth_default.equals("open") == true) {
                                    spinner.setSelection(0);

                                } else if (auth_default.equals("wpa") == true) {
                                    spinner.setSelection(0);
                                } else {
                                    spinner.setSelection(1);
                                }
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_wifigengxinshibai));
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    public void setOnPositiveClick() {
                                        setDialogGONE();

                                    }

                                    public void setOnNegativeClick() {
                                    }
                                });
                                Fragment_finish();
                            }
                        };
                        handler.post(runnableUi);


                        break;
                    case Ignore_Bss:
                        // A failed broadcast change flips the box back to its state before the
                        // tap.
                        setProgressBarGone();
                        Runnable runnableUi1 = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai), Toast.LENGTH_SHORT).show();
                                no_ignore_ssid_switch.setChecked(!no_ignore_ssid_switch.isChecked());
                            }
                        };
                        handler.post(runnableUi1);
                        break;
                    case File_Timer_Check:
                        setProgressBarGone();
                        Runnable runnableUi2 = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.post(runnableUi2);
                        break;
                    default:
                        break;
                }


                setProgressBarGone();
            } else {
                // Any other code: for the three request types, the timer fields are reset, the
                // timer dialog is dismissed and a dialog with an empty message is shown. Its OK
                // closes this screen and its cancel only hides the dialog.
                String opt = resultData.getString("opt");

                Command command = Command.fromString(opt);
                switch (command) {
                    case Get_Ssid:
                        break;
                    case Add_Ssid:
                    case Ignore_Bss:
                    case File_Timer_Check:
                        is_timer_on_default=false;
                        timer_num_default=0;
                        timer_unit_default=0;
                        setProgressBarGone();
                        if(myDialog_timer!=null) {
                            myDialog_timer.dismiss();
                        }
                        Runnable runnableUi=new Runnable(){
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage("");
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                    public void setOnPositiveClick() {
                                        setDialogGONE();
                                        Fragment_finish();


                                    }

                                    public void setOnNegativeClick() {
                                        setDialogGONE();
                                    }
                                });
                            }
                        };
                        handler.post(runnableUi);


                    default:
                        break;
                }

                setProgressBarGone();
            }
        }


    }




    /**
     * Duration parsed from an sdd open response.
     */
    private class sdd_open {
        int time;
    }


    /**
     * Animates translationX by the display width. Entry is from the right, or from the left when
     * is_press_back_to_me is set; exit is to the left, or to the right when back was pressed here.
     * The left_line view is shown only during the back exit.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayWidth = size.x;

        Animator animator;
        if (enter) {
            if(is_press_back_to_me==false) {
                // Normal entry slides in from the right edge (width to 0).
                animator = ObjectAnimator.ofFloat(this, "translationX",
                        new float[]{displayWidth, 0});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        //do nothing
                    }

                    public void onAnimationEnd(Animator animation) {
                        // left_line is hidden when either enter animation ends.
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });
            } else {
                animator = ObjectAnimator.ofFloat(this, "translationX",
                        new float[]{-displayWidth, 0});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        //do nothing
                    }

                    public void onAnimationEnd(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // Normal exit, for example when the advanced screen replaces this one, slides to the
            // left (0 to -width) with no listener, so left_line is left as it is.
            if(is_press_back==false ) {
                animator = ObjectAnimator.ofFloat(this, "translationX",
                        new float[]{0, -displayWidth});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());


            } else {
                // Exit after back slides to the right and shows left_line only for the length of
                // the slide.
                animator = ObjectAnimator.ofFloat(this, "translationX",
                        new float[]{0, displayWidth});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                    }

                    public void onAnimationEnd(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });

            }

        }
        // Both flags are cleared on every call, so one back press steers only the next transition.
        is_press_back=false;
        is_press_back_to_me=false;

        // Every transition uses the same duration, read from an integer resource.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;
    }



    /**
     * Request names as they arrive in a reply's "opt" string.
     */
    private static enum Command {
        Get_Ssid,
        Add_Ssid,
        Ignore_Bss,
        File_Timer_Check;


        /**
         * valueOf is case-sensitive and throws for unknown names or null. The exception is
         * swallowed and null is returned, so "ignore_bss" gives null.
         */
        public static Command fromString(String Str) {
            Command command = null;
            try {
                command = Command.valueOf(Str);
            } catch (Exception e) {
            }
            return command;
        }
    }

    /**
     * Set by onBackPressed and read by the next exit animation; because it is static, every
     * instance shares it.
     */
    private static boolean is_press_back = false;

    /**
     * Marks this screen as leaving by back so its exit slides right, and sets
     * Fragment_ssid_config's flag so that screen enters from the left. If no fragment is tagged
     * "fragment_ssid_config", the flag is cleared and the exit slides left. Returns false in every
     * case.
     */
    @Override
    public boolean onBackPressed() {
        is_press_back=true;
        FragmentManager fm=myActivity.getFragmentManager();
        Fragment_ssid_config fragment_ssid_config= (Fragment_ssid_config) fm.findFragmentByTag("fragment_ssid_config");
        if(fragment_ssid_config!=null) {
            Fragment_ssid_config.is_press_back_to_me=true;
        } else {
            is_press_back=false;
        }

        return false;
    }


    /**
     * Adds a hidden-network phone profile for the given name and auth, saves the list and switches
     * to it. It returns false when WifiManager is null or addNetwork fails, and otherwise whatever
     * enableNetwork reports. Name and password are wrapped in double quotes, the form
     * WifiConfiguration uses for plain-text values.
     */
    boolean connect_ignore_ssid(String ssid,String psw,String eth_susi_auth) {
        WifiManager mWifiManager = (WifiManager) myActivity.getSystemService(Context.WIFI_SERVICE);
        int netId;

        if (mWifiManager != null) {
            WifiConfiguration wc = new WifiConfiguration();
            // Only "open" gets a keyless profile and only "wpa" gets the WPA protocol. Any other
            // value, including an unexpected one, gets RSN (WPA2), and both secured kinds allow
            // TKIP and CCMP.
            if (eth_susi_auth.equals("open")) {
                wc.SSID = "\"" + ssid + "\"";
                wc.hiddenSSID = true;
                wc.status= WifiConfiguration.Status.ENABLED;
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else if (eth_susi_auth.equals("wpa")) {
                wc.SSID = "\"" + ssid + "\"";
                wc.preSharedKey = "\"" + psw + "\"";
                wc.hiddenSSID = true;
                wc.status= WifiConfiguration.Status.ENABLED;
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            } else {
                wc.SSID = "\"" + ssid + "\"";
                wc.preSharedKey = "\"" + psw + "\"";
                wc.hiddenSSID = true;
                wc.status= WifiConfiguration.Status.ENABLED;
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            }

            // addNetwork returns -1 on failure, so only a valid id is saved and enabled.
            // enableNetwork's true argument disables the other networks, so the phone moves to
            // this one.
            netId = mWifiManager.addNetwork(wc);
            if(netId!=-1) {
                mWifiManager.saveConfiguration();
                return mWifiManager.enableNetwork(netId, true);
            }

        }

        return false;
    }



    /**
     * Polls every 2 s after an accepted broadcast change. Phase "start" waits, "down" re-adds the
     * phone profile for connected_ssid on every tick, and "up" starts "File_Timer_Check" with
     * file_name once the phone reports an SSID. The loop stops once the tick limit is passed, when
     * is_activity_run is false, in "up" once the SSID is read, and on any tick whose phase matches
     * none of the three.
     */
    void wifi_status_change(String connected_ssid,WifiAdmin wifi,WifiConfiguration wc,String file_name,String action) {
        wifi_status_check_time=0;

        final String file_name_f=file_name;
        final String connected_ssid_f=connected_ssid;
        final WifiConfiguration wc_f=wc;


        // If the phone is already on a different SSID when polling begins, the phase jumps from
        // "start" to "up" before the first tick.
        if(!wifi.getSSID().equals(connected_ssid)) {
            if(action.equals("Add_Sdd_Status")) {
                sdds_change_process="up";
            } else {
                ignore_bss_change_process="up";
            }
        }

        Runnable runnable=new Runnable(){
            @Override
            public void run(){
                // Returning without reposting ends the loop for good; a later onStart does not
                // resume it.
                if(!is_activity_run) {
                    return;
                }

                // Above 30 ticks, both phases return to "none", progress is hidden, and a failure
                // dialog closes the screen on OK.
                if (wifi_status_check_time > 30) {
                    handler.removeCallbacks(this);
                    sdds_change_process="none";
                    ignore_bss_change_process="none";
                    setProgressBarGone();
                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai));
                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                public void setOnPositiveClick() {
                                    setDialogGONE();
                                    Fragment_finish();

                                }

                                public void setOnNegativeClick() {
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);

                } else {


                    wifi_status_check_time++;
                    // Each tick counts toward the limit before the phase is examined, including
                    // the ticks spent waiting in "start".
                    if (sdds_change_process.equals("start") || ignore_bss_change_process.equals("start")) {
                        handler.postDelayed(this, 2000);

                    } else if (sdds_change_process.equals("down") || ignore_bss_change_process.equals("down")) {

                        // Passes the profile's key, set earlier to psw_default, and the stored
                        // auth. The result is not checked, and the next tick looks at the phase
                        // again.
                        connect_ignore_ssid(connected_ssid_f, wc_f.preSharedKey, auth_default);

                        handler.postDelayed(this, 2000);
                    } else if (sdds_change_process.equals("up") || ignore_bss_change_process.equals("up")) {

                        // Without Wi-Fi info the loop retries in 2 s. With info, either branch
                        // below ends the loop.
                        WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                        if (wifiInfo.getWifiInfo() != null) {
                            String SSID = wifiInfo.getSSID();
                            if (SSID != null) {
                                // The reply to this request arrives in onReceiveResult under
                                // File_Timer_Check; the loop is not reposted.
                                setProgressBarVisible();
                                Intent intent_tmp = new Intent(myActivity, workerService.class);

                                intent_tmp.setAction("File_Timer_Check");



                                intent_tmp.putExtra("receiver", resultReceiver);
                                intent_tmp.putExtra("file", file_name_f);

                                myActivity.startService(intent_tmp);

                            } else {
                                setProgressBarGone();
                                setProgressBarGone();

                                // With no SSID, the dialog depends on whether the phone reports a
                                // hidden network: one message if it does, another if not. OK on
                                // either closes the screen.
                                if (wifiInfo.getHiddenSSID() == true) {
                                    Runnable runnableUi = new Runnable() {
                                        @Override
                                        public void run() {
                                            setDialogVISIBLE();
                                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanchenggong));
                                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                                public void setOnPositiveClick() {
                                                    setDialogGONE();
                                                    Fragment_finish();

                                                }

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
                                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                                public void setOnPositiveClick() {
                                                    setDialogGONE();
                                                    Fragment_finish();

                                                }

                                                public void setOnNegativeClick() {
                                                }
                                            });

                                        }
                                    };
                                    handler.post(runnableUi);

                                }
                            }
                        } else {
                            // No Wi-Fi info yet, so the loop tries again in 2 s.
                            handler.postDelayed(this, 2000);
                        }

                    }
                }
            }
        };
        // The first tick runs 2 s after the call, not immediately.
        handler.postDelayed(runnable,2000);

    }


    /**
     * A second poll loop for a broadcast change, driven only by ignore_bss_change_process. In
     * "down" it restarts the phone's Wi-Fi and re-adds wc once. In "up" it compares the phone's
     * SSID with connected_ssid: a match shows a success toast and stops, and a mismatch shows a
     * dialog whose OK closes the screen.
     */
    void ignore_bss_change(String connected_ssid,WifiAdmin wifi,WifiConfiguration wc) {
        wifi_status_check_time=0;

        final String ssid=connected_ssid;
        Runnable runnable=new Runnable(){
            @Override
            public void run(){
                if(!is_activity_run) {
                    return;
                }

                if (wifi_status_check_time > 30) {
                    handler.removeCallbacks(this);
                    ignore_bss_change_process="none";
                    setProgressBarGone();

                    Runnable runnableUi = new Runnable() {
                        @Override
                        public void run() {
                            setDialogVISIBLE();
                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai));
                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                public void setOnPositiveClick() {
                                    setDialogGONE();
                                    Fragment_finish();

                                }

                                public void setOnNegativeClick() {
                                }
                            });
                        }
                    };
                    handler.post(runnableUi);



                } else {


                    wifi_status_check_time++;
                    // It shares the tick counter and the 30-tick limit with wifi_status_change;
                    // starting either resets the count for both.
                    if (ignore_bss_change_process.equals("start")) {
                        handler.postDelayed(this, 2000);

                    } else if (ignore_bss_change_process.equals("down")) {
                        // is_wifi_config limits the Wi-Fi restart and re-add to one per run, while
                        // later "down" ticks only wait.
                        if (is_wifi_config == false) {
                            is_wifi_config = true;
                            wifi.closeWifi();
                            wifi.openWifi();

                            wifi.addNetwork(wc);

                        }
                        handler.postDelayed(this, 2000);
                    } else if (ignore_bss_change_process.equals("up")) {

                        WifiAdmin wifiInfo = new WifiAdmin(myActivity);
                        if (wifiInfo.getWifiInfo() != null) {
                            String SSID = wifiInfo.getSSID();
                            if (SSID != null) {
                                // The SSID is compared as WifiAdmin returns it with the name
                                // passed in, so the formats of the two must match for a success.
                                if (SSID.equals(ssid) == false) {
                                    Runnable runnableUi = new Runnable() {
                                        @Override
                                        public void run() {
                                            setDialogVISIBLE();
                                            mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibaidouhaoqingchongxinlianjiekisslinkluyouqi));
                                            mMyAffirmCancelDialog.setNegativeBtnGONE();
                                            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                                public void setOnPositiveClick() {
                                                    setDialogGONE();
                                                    Fragment_finish();

                                                }

                                                public void setOnNegativeClick() {
                                                }
                                            });
                                        }
                                    };
                                    handler.post(runnableUi);



                                    return;

                                } else {
                                    // Success hides progress and shows a toast without reposting,
                                    // so the loop ends and the screen stays open.
                                    Runnable runnableUi = new Runnable() {
                                        @Override
                                        public void run() {
                                            setProgressBarGone();
                                            Toast.makeText(myActivity.getApplicationContext(), myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanchenggong), Toast.LENGTH_SHORT).show();


                                        }
                                    };
                                    handler.post(runnableUi);


                                }

                            } else {
                                // Unlike wifi_status_change, a null SSID here means wait another 2
                                // s rather than end the loop.
                                handler.postDelayed(this, 2000);
                            }
                        } else {
                            handler.postDelayed(this, 2000);
                        }
                    }
                }
            }
        };
        handler.postDelayed(runnable,2000);

    }

    /**
     * Re-adds a hidden-network phone profile under the new name on each pass and switches to it,
     * until Wi-Fi reports connected. It sleeps 2 s per pass on the calling thread. For "open", a
     * failed addNetwork returns with no message; for secured types it restores the stored name and
     * shows a failure dialog.
     */
    private void change_wifi_configuration(String ssid_new,String psw,String auth)
    {
        int sleep_time=0;
        String ssid_temp=ssid_new;
        boolean flag=false;
        while(flag==false) {
            try {
                // An interrupted sleep skips the increment, so that pass does not count toward the
                // limit.
                Thread.sleep(2000);
                sleep_time++;
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            // Checked after each sleep, so the 31st counted sleep ends the wait after about 62 s.
            // A dialog then asks the user to join by hand, and its OK puts the new name in the
            // field.
            if(sleep_time>30) {
                setProgressBarGone();
                final Runnable show_dialog=new Runnable(){
                    @Override
                    public void run() {
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ssidxiugaichenggongdouhaoqingshoudonglianjieWIFIjuhao));
                        mMyAffirmCancelDialog.setNegativeBtnGONE();
                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                            public void setOnPositiveClick() {


                                EditText temp = (EditText) myView.findViewById(R.id.ssid_config_name);
                                temp.setText(ssid_temp);
                                setDialogGONE();
                            }

                            public void setOnNegativeClick() {
                                setDialogGONE();
                            }
                        });
                    }
                };
                handler.post(show_dialog);
                return;

            }

            // A new profile is built on every pass, so a slow connection adds one profile per 2 s
            // try.
            WifiManager wifiManager = (WifiManager) myActivity.getSystemService(myActivity.WIFI_SERVICE);
            WifiConfiguration wc = new WifiConfiguration();
            if (auth.equals("open") == true) {
                wc.SSID = "\"" + ssid_new + "\"";
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wc.hiddenSSID=true;

                int netId = wifiManager.addNetwork(wc);


                // For "open", the profile is enabled before the list is saved; the secured
                // branches below keep that same order.
                if(netId==-1) {
                    return;
                }

                wifiManager.enableNetwork(netId, true);

                wifiManager.saveConfiguration();

            } else {
                // "wpa" gets the WPA protocol and any other secured value gets RSN; the name and
                // key are quoted as in connect_ignore_ssid.
                if (auth.equals("wpa")) {
                    wc.SSID = "\"" + ssid_new + "\"";
                    wc.preSharedKey = "\"" + psw + "\"";
                    wc.hiddenSSID = true;
                    wc.status= WifiConfiguration.Status.ENABLED;
                    wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                    int netId = wifiManager.addNetwork(wc);

                    if (netId == -1) {
                        setProgressBarGone();
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ssidgenxinshibai));
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                    public void setOnPositiveClick() {
                                        setDialogGONE();

                                    }

                                    public void setOnNegativeClick() {
                                    }
                                });
                                EditText temp = (EditText) myView.findViewById(R.id.ssid_config_name);
                                temp.setText(ssid_default);

                            }
                        };
                        handler.post(runnableUi);

                        return;
                    }

                    wifiManager.enableNetwork(netId, true);

                    wifiManager.saveConfiguration();


                } else {
                    //wpa2
                    wc.SSID = "\"" + ssid_new + "\"";
                    wc.preSharedKey = "\"" + psw + "\"";
                    wc.hiddenSSID = true;
                    wc.status= WifiConfiguration.Status.ENABLED;
                    wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                    int netId = wifiManager.addNetwork(wc);

                    if (netId == -1) {
                        setProgressBarGone();
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                EditText temp = (EditText) myView.findViewById(R.id.ssid_config_name);
                                temp.setText(ssid_default);

                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ssidgenxinshibai));
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                                    public void setOnPositiveClick() {
                                        setDialogGONE();

                                    }

                                    public void setOnNegativeClick() {
                                    }
                                });

                            }
                        };
                        handler.post(runnableUi);

                        return;
                    }

                    wifiManager.enableNetwork(netId, true);

                    wifiManager.saveConfiguration();

                }

            }


            // The loop ends only when Wi-Fi is connected, because the caller sets ssid_default to
            // this same name before the call.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected() && ssid_default.equals(ssid_new)) {
                flag=true;
            }

        }

        // Success shows the stored name, which is now the new one, with a dialog whose OK closes
        // the screen.
        setProgressBarGone();

        Runnable runnableUi=new Runnable(){
            @Override
            public void run() {
                EditText temp = (EditText) myView.findViewById(R.id.ssid_config_name);
                temp.setText(ssid_default);

                setDialogVISIBLE();
                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_wifigengxinchenggong));
                mMyAffirmCancelDialog.setNegativeBtnGONE();
                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener(){
                    public void setOnPositiveClick() {
                        setDialogGONE();
                        Fragment_finish();


                    }

                    public void setOnNegativeClick() {
                    }
                });
            }
        };
        handler.post(runnableUi);

    }



    /**
     * Parses XML and returns the integer "duration" attribute of the root's first child element.
     * It returns null on any failure: malformed XML, no child, a missing attribute or a
     * non-integer value. For "<r><c duration=\"30\"/></r>" the result holds time 30.
     */
    private sdd_open parse_sdd_open(String input) {
        StringReader read = null;
        try {
            read = new StringReader(input);
        } catch(Exception e) {
            return null;
        }
        InputSource source = new InputSource(read);
        SAXBuilder sb = new SAXBuilder();
        // external entities resolve to empty content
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
            // Only the first child is read; any later children and their attributes are ignored.
            Attribute duration = child.get(0).getAttribute("duration");

            sdd_open sdd_open = new sdd_open();
            // getIntValue throws for non-numeric text, and the catch below turns that into null.
            sdd_open.time = duration.getIntValue();


            return sdd_open;
        } catch (JDOMException | IOException e) {
            return null;
        } catch(Exception e) {
            return null;
        }

    }





    /**
     * Pops the top back-stack entry, but only while this fragment can still be found by its own
     * tag. popBackStack is asynchronous and removes whatever entry is on top.
     */
    private void Fragment_finish() {


        FragmentManager fManager = getActivity().getFragmentManager();
        Fragment fragment = fManager.findFragmentByTag(my_fragment.getTag());
        if (fragment != null) {
            fManager.popBackStack();

        }
    }


    /**
     * "纯ascii"
     */
    private boolean isPureAscii(String url) {
        // Accepts only characters below 127, so DEL and everything above it are refused. For
        // example "café" fails at "é" (233), and an empty string returns true.
        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            if (ch >= 127 || ch < 0) {
                return false;
            }
        }
        return true;
    }

}
