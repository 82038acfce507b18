/*
 * Lets the user rename one client device and edit a weekly on-time window for it, and sends that
 * window to workerService as XML. onCreateView reads the device's arguments and wires the
 * controls: a name field, a timer switch, a two-section list (start and end time) and seven
 * weekday checkboxes. It also sends Get_Devname and, for a known timer status, Get_Timer_Config.
 * MyResultReceiver gets the service replies, parses the returned XML back into the checkboxes and
 * the client_start_timer/client_end_timer strings, and refreshes the baseline snapshot
 * client_info. Save compares client_info_new, built from the controls, with that baseline,
 * validates it, asks for confirmation, stores the alias and sends Add_Timer_Config; delete sends
 * Del_Timer_Config.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.client_config;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.device_alias;
import calretro.kisslink.listview_adapter.client_config_detail_listviewadapter;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.utils.TimeZoneUtil;
import calretro.kisslink.workerService;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Fragment_client_detail extends BackHandledFragment {

    /**
     * Sectioned adapter behind listView; it holds one start-time section and one end-time section,
     * and changeSection swaps a section's contents by its title string.
     */
    client_config_detail_listviewadapter adapter;
    /**
     * Passed in every intent to workerService; results come back through its onReceiveResult.
     */
    MyResultReceiver resultReceiver;

    ListView listView;

    /**
     * Current alias shown in the name field; a confirmed save reassigns it. Being static, it is
     * shared by every instance of this class.
     */
    static String devicename;
    private TextView aptimezone_textview,list_timer_textview;
    static EditText devicename_et;
    /**
     * Status from the arguments; it decides at creation whether the timer config is fetched and
     * what the switch shows first.
     */
    Timer_Status timer_status_default;
    /**
     * Set true when an Add_Timer_Config request is sent and reset to false on any failure reply.
     * Together with the snapshot comparison it decides whether a save click passes a result back
     * to the list page.
     */
    boolean is_client_info_change = false;
    /**
     * Holds "none", "success" or "fail" for the last Get_Timer_Config reply; a save with the
     * switch on pops the page when it is "fail".
     */
    String Get_Timer_Config_status = "none";
    static String bssid;
    static String device_name_in_dhcp;
    static String enc;
    CheckBox timer_switch;
    /**
     * Count of timers already on, from the arguments; turning the switch on is refused once it
     * reaches timer_limit.
     */
    static int timer_sum = 0;
    /**
     * One-shot guard: while false, the next onCheckedChanged call is swallowed and the flag goes
     * back to true. Code that calls setChecked itself sets it false first, but only when the state
     * will really change, because CompoundButton fires no callback when the state stays the same.
     */
    static boolean is_timer_switch_need_work = true;
    /**
     * Upper bound compared with timer_sum; also shown in the refusal message.
     */
    static int timer_limit = 5;
    Context context;
    Button btnclienttimer,btnclienttimer_save;
    CheckBox week1_cb, week2_cb,
            week3_cb, week4_cb,
            week5_cb, week6_cb,
            week7_cb;
    private LinearLayout client_config_detail_list_ll;
    private LinearLayout client_config_detail_checkbox_ll;
    static LinearLayout wifi_timer_ll,client_timer_config_ll;

    /**
     * Fallback labels used when the fetched times cannot be formatted.
     */
    String default_start_time = "00:00";
    String default_end_time = "23:00";

    /**
     * Chooses the exit slide direction in onCreateAnimator, which resets it to false after each
     * animator it builds.
     */
    static boolean is_press_back=false;
    /**
     * client_info is the baseline taken at creation and after each successful fetch or add;
     * client_info_new is rebuilt from the controls when saving.
     */
    client_detail client_info,client_info_new;
    /**
     * List position from the arguments, -1 when absent; it is returned with the result so the list
     * page can find its row.
     */
    int position = 0;
    Fragment my_fragment;
    Activity myActivity;
    InputMethodManager imm;
    /**
     * Start time as zero-padded "HH:mm"; build_client_info parses it and build_client_detail_xml
     * writes it out.
     */
    String client_start_timer="00:00";
    /**
     * Pads hour and minute to two digits, so 7 and 5 give "07:05", and stores the result in
     * client_start_timer. It then replaces the start section's single row with the hour,
     * R.string.fragment_routesetting_shi, the minute and R.string.fragment_routesetting_fen. The
     * refresh is posted to handler.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener_start = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
            df.applyPattern("HH:mm");

            String h = "" + hourOfDay;
            String min = "" + minute;
            if (hourOfDay < 10) {
                h = "0" + h;
            }
            if (minute < 10) {
                min = "0" + min;
            }
            String timer_start_s = "" + h + ":" + min;
            client_start_timer = timer_start_s;

            // The label built here is for display only; client_start_timer keeps the parsable
            // "HH:mm" form.
            final String timer = h + myActivity.getResources().getString(R.string.fragment_routesetting_shi) + min + myActivity.getResources().getString(R.string.fragment_routesetting_fen);

            adapter.changeSection(
                    context.getResources().getString(R.string.fragment_routesetting_kaishishijian),
                    new ArrayAdapter<String>(
                            myActivity,
                            R.layout.client_config_detail_timer_item,
                            new String[]{
                                    timer}));

            Runnable runnableUi = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };
            // notifyDataSetChanged runs through handler, so the list redraws on the thread that
            // created handler.
            handler.post(runnableUi);

        }
    };

    /**
     * End time as zero-padded "HH:mm", defaulting to "23:00" to match the initial end label.
     */
    String client_end_timer="23:00";
    /**
     * Mirror of the start listener for the end time. It writes client_end_timer and the end
     * section, so 23 and 0 give "23:00".
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener_end = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String h = "" + hourOfDay;
            String min = "" + minute;
            if (hourOfDay < 10) {
                h = "0" + h;
            }
            if (minute < 10) {
                min = "0" + min;
            }
            String timer_end_s = "" + h + ":" + min;

            SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
            df.applyPattern("HH:mm");
            // Only this string feeds later saves; the section text is rebuilt from it and the
            // localized labels.
            client_end_timer = timer_end_s;

            final String timer = h + myActivity.getResources().getString(R.string.fragment_routesetting_shi) + min + myActivity.getResources().getString(R.string.fragment_routesetting_fen);

            adapter.changeSection(
                    context.getResources().getString(R.string.fragment_routesetting_jieshushijian),
                    new ArrayAdapter<String>(
                            myActivity,
                            R.layout.client_config_detail_timer_item,
                            new String[]{timer}));


            Runnable runnableUi = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };
            handler.post(runnableUi);

        }
    };

    /**
     * Set in onStart and cleared in onStop; MyResultReceiver drops every result while it is false.
     */
    boolean is_activity_run = false;
    /**
     * Created in onCreateView on the thread that builds the view, so every runnable posted to it
     * touches views on that thread.
     */
    private Handler handler = null;
    View myView;

    //便于重组星期
    List<Date> l1 = new ArrayList<Date>(),
            l2 = new ArrayList<Date>(),
            l3 = new ArrayList<Date>(),
            l4 = new ArrayList<Date>(),
            l5 = new ArrayList<Date>(),
            l6 = new ArrayList<Date>(),
            l0 = new ArrayList<Date>();

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under this class name; onPause ends the same page name.
        MobclickAgent.onPageStart("Fragment_client_detail"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_client_detail");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All view lookups below go through myView, the inflated root.
        View rootView = inflater.inflate(R.layout.activity_client_config_detail, container, false);
        my_fragment = this;
        myView = rootView;
        myActivity = getActivity();
        context = getActivity();

        handler = new Handler();

        // resultReceiver is assigned again further down; the intents are all built after that
        // second assignment and use that instance.
        this.resultReceiver = new MyResultReceiver(null);

        setTitleShowBack();
        list_timer_textview = (TextView)myView.findViewById(R.id.list_timer_textview);
        // Shows the phone's time zone from TimeZoneUtil next to the router's time zone held in
        // main.aptimezone.
        list_timer_textview.setText("Tel"+myActivity.getResources().getString(R.string.shiqumaohao)+TimeZoneUtil.getCurrentTimeZone());

        aptimezone_textview = (TextView)myView.findViewById(R.id.aptimezone_textview);
        aptimezone_textview.setText("Ap"+myActivity.getResources().getString(R.string.shiqumaohao) + main.aptimezone+"            ");

        client_config_detail_list_ll = (LinearLayout) myView.findViewById(R.id.client_config_detail_list_ll);
        client_config_detail_checkbox_ll = (LinearLayout) myView.findViewById(R.id.client_config_detail_checkbox_ll);

        btnclienttimer_save = (Button) myView.findViewById(R.id.btnclienttimer_save);

        // trim() is called on these three values, so the arguments must carry devicename,
        // device_name_in_dhcp and bssid.
        devicename = getArguments().getString("devicename").trim();
        device_name_in_dhcp = getArguments().getString("device_name_in_dhcp").trim();
        bssid = getArguments().getString("bssid").trim();

        // A missing timer_status defaults to 2, which Timer_Status.valueOf maps to timer_none;
        // that value sends no fetch.
        timer_status_default = Timer_Status.valueOf(getArguments().getInt("timer_status", 2));
        position = getArguments().getInt("position", -1);
        enc = getArguments().getString("enc");

        timer_sum = getArguments().getInt("timer_sum", 0);
        resultReceiver = new MyResultReceiver(null);

        client_timer_config_ll = (LinearLayout) myView.findViewById(R.id.client_timer_config_ll);
        wifi_timer_ll = (LinearLayout) myView.findViewById(R.id.wifi_timer_ll);

        // Asks the service for this mac's device name; the reply reaches MyResultReceiver with the
        // rest.
        final String MY_ACTION = "Get_Devname";
        Intent intent = new Intent(myActivity, workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.putExtra("mac", bssid);
        intent.setAction(MY_ACTION);
        myActivity.startService(intent);

        devicename_et = (EditText) myView.findViewById(R.id.devicename);

        devicename_et.setText(devicename);

        btnclienttimer_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String dev_name_input = devicename_et.getText().toString().trim();
                // A blank field keeps the current alias, so the save never stores an empty name.
                final String dev_name_tmp = dev_name_input.length() == 0 ? devicename : dev_name_input;

                // A blank or unchanged name puts the current name back in the field; dev_name_tmp
                // is the trimmed input, or the current name when the input is blank.
                if (devicename.equals(dev_name_tmp)) {
                    devicename_et.setText(devicename);
                }

                // Validation and the baseline check apply only with the switch on. With it off,
                // the name is saved and a timer request is sent only to turn off a timer that was on.
                if(timer_switch.isChecked()){
                    //当做很坏的情况，此时应判断整个配置是不是完整状态
                    if(Get_Timer_Config_status.equals("fail")){
                        Fragment_finish();
                    }
                    // Snapshot of the controls now; the checks below and the request after
                    // confirmation use it.
                    client_info_new = build_client_info();

                    //已保存且之后未再改动定时器设定时，带结果返回上一页
                    if((client_detail_cmp(client_info, client_info_new))
                            && (client_info_new!=null)
                            && (is_client_info_change)){

                        // Reached when the controls match the last saved or fetched baseline and a
                        // sent Add has not since failed. The list page gets code 1 with
                        // timer_status (0 or 1), the mac and position, and the click then
                        // continues to the checks and the confirmation dialog.
                        Intent data = new Intent();
                        data.putExtra("timer_status",client_info_new.timer_status.value());
                        data.putExtra("mac",bssid);
                        data.putExtra("position",position);
                        Fragment_finish_with_arg(1, data);
                    }

                    // Equal times are refused, for example 08:00 to 08:00. An end earlier than the
                    // start, such as 22:00 to 06:00, passes and is later treated as crossing
                    // midnight.
                    if (client_info_new.end.equals(client_info_new.start)) {
                        //"开始时间必须小于结束时间"
                        Runnable runnableUit = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_kaishishijianbixuxiaoyujieshushijian));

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
                        handler.post(runnableUit);

                        return;
                    }

                    // A window with no weekday ticked is refused before any request is built.
                    if (week_check_sum(client_info_new.btn) == 0) {
                        //"请至少选择一天"
                        Runnable runnableUit = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_qingzhishaoxuanzheyitian));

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
                        handler.post(runnableUit);
                        return;
                    }
                }

                // The confirmation runs for both switch states; the alias is written only after
                // the positive button.
                Runnable runnableUit = new Runnable() {
                    @Override
                    public void run() {
                        setDialogVISIBLE();
                        //确定修改吗？
                        mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_shifoquerenxiugai));

                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {

                                setDialogGONE();

                                // The alias is stored locally before any timer request, so it
                                // stays changed even if the router later rejects the timer.
                                device_alias da = new device_alias(myActivity);
                                // device_alias.update_username gets the mac, the new name and the
                                // DHCP name; the field devicename then follows it.
                                da.update_username(bssid, dev_name_tmp, device_name_in_dhcp);
                                devicename = dev_name_tmp;

                                // A timer that was on and is switched off is sent too, with
                                // its status off.
                                if (timer_switch.isChecked() || client_info.timer_status == Timer_Status.timer_on) {
                                    if (!timer_switch.isChecked()) {
                                        // With the switch off, client_info_new was not built
                                        // earlier in this click, so it is rebuilt here and carries
                                        // timer_off.
                                        client_info_new = build_client_info();
                                    }
                                    //此时生成的XML文件已经进行了超过end时间断开的处理
                                    is_client_info_change = true;
                                    // True when end is not after start, for example 22:00 to
                                    // 06:00, or equal times saved with the switch off. The XML
                                    // builder then splits the window across two days.
                                    boolean startgreater = false;
                                    if (!client_info_new.end.after(client_info_new.start)) {
                                        startgreater = true;
                                    }
                                    String client_xml = build_client_detail_xml(client_info_new, startgreater);

                                    // Add_Timer_Config carries the mac, the status value as a
                                    // string and the XML. The reply decides the toast or failure
                                    // dialog and clears the progress bar.
                                    Intent intent = new Intent(myActivity, workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    intent.putExtra("mac", bssid);
                                    intent.putExtra("timer_status", "" + client_info_new.timer_status.value());
                                    intent.putExtra("client_info_xml", client_xml);
                                    intent.setAction("Add_Timer_Config");
                                    myActivity.startService(intent);
                                    setProgressBarVisible();
                                } else {
                                    // Neither the new nor the old state has a timer on, so only
                                    // the alias changed and success is shown without asking the
                                    // service.
                                    Toast.makeText(myActivity, myActivity.getResources().getString(R.string.fragment_routesetting_xiugaichenggong), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void setOnNegativeClick() {
                                setDialogGONE();
                                // Cancelling puts the stored alias back, undoing any edit in the
                                // field.
                                devicename_et.setText(devicename);
                            }
                        });
                    }
                };
                handler.post(runnableUit);
            }
        });

        // Initial sections show 00:00 and 23:00 with the localized unit strings, matching the
        // defaults of client_start_timer and client_end_timer.
        adapter = new client_config_detail_listviewadapter(myActivity.getBaseContext());
        // Add Sections
        // Create an ArrayAdapter
        adapter.addSection(context.getResources().getString(R.string.fragment_routesetting_kaishishijian),
                new ArrayAdapter<String>(
                        context,
                        R.layout.client_config_detail_timer_item,
                        new String[]{"00" + context.getResources().getString(R.string.fragment_routesetting_shi) + "00"+ context.getResources().getString(R.string.fragment_routesetting_fen)}));

        adapter.addSection(context.getResources().getString(R.string.fragment_routesetting_jieshushijian),
                new ArrayAdapter<String>(
                        context,
                        R.layout.client_config_detail_timer_item,
                        new String[]{"23" + context.getResources().getString(R.string.fragment_routesetting_shi) + "00"+ context.getResources().getString(R.string.fragment_routesetting_fen)}));

        timer_switch = (CheckBox)myView.findViewById(R.id.timer_switch);
        // Every call, user or programmatic, first checks the one-shot guard; only unguarded calls
        // show or hide the editors.
        timer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!is_timer_switch_need_work){
                    is_timer_switch_need_work = true;
                }
                else {
                    // With timer_sum 5 and timer_limit 5, checking is refused. The runnable sets
                    // the guard again before unchecking, so its own setChecked(false) is swallowed
                    // rather than running timer_off.
                    if (isChecked && timer_sum >= timer_limit) {

                        is_timer_switch_need_work = false;

                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                is_timer_switch_need_work = false;
                                timer_switch.setChecked(false);

                                setDialogVISIBLE();
                                //开启定时器不允许超过N个
                                mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_kaiqidingshiqibuyunxuchaoguo) + timer_limit + context.getResources().getString(R.string.fragment_routesetting_ge));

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

                    } else if (isChecked) {
                        // Showing the editors does not send anything; the router is updated only
                        // by the save button.
                        timer_on();
                    } else {
                        timer_off();
                    }
                }
            }
        });

        btnclienttimer = (Button)myView.findViewById(R.id.btnclienttimer);
        // Asks before deleting; on confirm it sends Del_Timer_Config and hides this button until a
        // later fetch or add succeeds.
        btnclienttimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        setDialogVISIBLE();
                        //确定删除定时器吗？
                        mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_shifoquerenshanchudingshiqi));

                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {

                                setDialogGONE();

                                Intent intent = new Intent(myActivity, workerService.class);
                                intent.putExtra("receiver", resultReceiver);
                                intent.putExtra("mac", bssid);
                                intent.setAction("Del_Timer_Config");
                                myActivity.startService(intent);

                                // Unchecking goes through the switch listener, which hides the
                                // editors unless the guard was left false.
                                timer_switch.setChecked(false);
                                btnclienttimer.setVisibility(View.GONE);

                                setProgressBarVisible();
                            }

                            @Override
                            public void setOnNegativeClick() {
                                setDialogGONE();

                            }
                        });
                    }
                };
                handler.post(runnableUi);

            }
        });

        week1_cb=(CheckBox) myView.findViewById(R.id.week1_cb);
        week2_cb=(CheckBox) myView.findViewById(R.id.week2_cb);
        week3_cb=(CheckBox) myView.findViewById(R.id.week3_cb);
        week4_cb=(CheckBox) myView.findViewById(R.id.week4_cb);
        week5_cb=(CheckBox) myView.findViewById(R.id.week5_cb);
        week6_cb=(CheckBox) myView.findViewById(R.id.week6_cb);
        week7_cb=(CheckBox) myView.findViewById(R.id.week7_cb);


        listView = (ListView) myView.findViewById(R.id.list_timer);
        listView.setAdapter(adapter);
        // Position 1 opens the start picker; any other position opens the end picker. Each picker
        // starts from the stored "HH:mm" string.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                if (arg2 == 1) {
                    int start_h = 0;
                    int start_m = 0;
                    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                    df.applyPattern("HH:mm");

                    try {
                        // The parse result is ignored; hour and minute are read from the
                        // formatter's calendar, which parse updated. A failed parse leaves the
                        // picker at 00:00.
                        df.parse(client_start_timer);

                        start_h = df.getCalendar().get(Calendar.HOUR_OF_DAY);
                        start_m = df.getCalendar().get(Calendar.MINUTE);
                    } catch (Exception e) {

                    }

                    TimePickerDialog dialog = new TimePickerDialog(myActivity, mTimeSetListener_start, start_h, start_m, true);
                    dialog.show();

                } else {

                    int start_h = 0;
                    int start_m = 0;

                    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                    df.applyPattern("HH:mm");

                    try {
                        df.parse(client_end_timer);
                        start_h = df.getCalendar().get(Calendar.HOUR_OF_DAY);
                        start_m = df.getCalendar().get(Calendar.MINUTE);
                    } catch (Exception e) {

                    }

                    TimePickerDialog dialog = new TimePickerDialog(myActivity, mTimeSetListener_end, start_h, start_m, true);
                    dialog.show();


                }

            }

        });

        // Baseline from the untouched controls; a successful fetch replaces it with the router's
        // values.
        client_info = build_client_info();

        /** 根据传入的timer_status初始化定时器状态 *******************************************/
        if(timer_status_default == Timer_Status.timer_on){
            // Sets the guard only when the switch will really change, so checking it here does not
            // run timer_on before the config arrives.
            if(!timer_switch.isChecked()){
                is_timer_switch_need_work = false;
            }
            timer_switch.setChecked(true);

            // Fetches the stored timer for this mac. The controls are filled in MyResultReceiver,
            // and the progress bar stays up until a reply.
            Intent intent_tmp = new Intent(myActivity, workerService.class);
            intent_tmp.putExtra("receiver", resultReceiver);
            intent_tmp.putExtra("mac", bssid);
            intent_tmp.putExtra("timer_status", ""+Timer_Status.timer_on.value());
            intent_tmp.setAction("Get_Timer_Config");
            myActivity.startService(intent_tmp);
            setProgressBarVisible();
        }
        else if(timer_status_default == Timer_Status.timer_off){
            if(timer_switch.isChecked()){
                is_timer_switch_need_work = false;
            }
            timer_switch.setChecked(false);

            // A known but disabled timer is still fetched, so its weekdays and times appear if the
            // user turns it on.
            Intent intent_tmp = new Intent(myActivity, workerService.class);
            intent_tmp.putExtra("receiver", resultReceiver);
            intent_tmp.putExtra("mac", bssid);
            intent_tmp.putExtra("timer_status", ""+Timer_Status.timer_off.value());
            intent_tmp.setAction("Get_Timer_Config");
            myActivity.startService(intent_tmp);
            setProgressBarVisible();
        }
        else {
            if(timer_switch.isChecked()){
                is_timer_switch_need_work = false;
            }
            // timer_none: no request is sent, the editors are hidden and both sections are reset
            // to 00:00 and 23:00.
            timer_switch.setChecked(false);
            //默认为timer_none状态
            timer_off();
            adapter.changeSection(context.getResources().getString(R.string.fragment_routesetting_kaishishijian),
                    new ArrayAdapter<String>(
                            context,
                            R.layout.client_config_detail_timer_item,
                            new String[]{"00" + context.getResources().getString(R.string.fragment_routesetting_shi) + "00"+ context.getResources().getString(R.string.fragment_routesetting_fen)}));

            adapter.changeSection(context.getResources().getString(R.string.fragment_routesetting_jieshushijian),
                    new ArrayAdapter<String>(
                            context,
                            R.layout.client_config_detail_timer_item,
                            new String[]{"23" + context.getResources().getString(R.string.fragment_routesetting_shi) + "00"+ context.getResources().getString(R.string.fragment_routesetting_fen)}));

        }

        return rootView;
    }

    @Override
    public void onStart() {
        // Marks the page live so service replies are handled; onStop clears it.
        is_activity_run = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        is_activity_run = false;
        super.onStop();
    }

    /**
     * Slides in from the right edge on enter, hiding left_line and showing the title when done. On
     * exit it slides left, or right when is_press_back is set, with left_line visible during that
     * slide. The duration comes from R.integer.animator_duration.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        Animator animator = null;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display width in pixels sets how far each slide travels.
        float displayWidth = size.x;

        if (enter) {
            animator = ObjectAnimator.ofFloat(this, "translationX", displayWidth, 0);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    myView.findViewById(R.id.left_line).setVisibility(View.GONE);

                    setTitleViewVISIBLE();
                }
            });

        } else {
            if (!is_press_back) {
                animator = ObjectAnimator.ofFloat(this, "translationX", 0, -displayWidth);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

            } else {

                animator = ObjectAnimator.ofFloat(this, "translationX", 0, displayWidth);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });
            }
        }

        // Reset here so one back-triggered exit does not change later transitions.
        is_press_back = false;
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;

    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press; this class adds no back handling of its own.
        return false;
    }

    /**
     * Snapshot of the timer controls. btn index 0 is week7_cb and 1 to 6 are week1_cb to week6_cb.
     * start and end are Dates parsed from "HH:mm", so they share the formatter's base day and
     * compare by time of day only.
     */
    class client_detail {

        boolean[] btn = new boolean[]{
                false,
                false,
                false,
                false,
                false,
                false,
                false,
        };

        Date start, end;
        Timer_Status timer_status;
    }

    /**
     * Reads every checkbox and the switch into a new client_detail and parses both time strings.
     * If either parse fails, both times become the current moment.
     */
    client_detail build_client_info() {

        client_detail client = new client_detail();

        client.btn[1] = week1_cb.isChecked();
        client.btn[2] = week2_cb.isChecked();
        client.btn[3] = week3_cb.isChecked();
        client.btn[4] = week4_cb.isChecked();
        client.btn[5] = week5_cb.isChecked();
        client.btn[6] = week6_cb.isChecked();
        client.btn[0] = week7_cb.isChecked();

        if (timer_switch.isChecked()) {
            client.timer_status = Timer_Status.timer_on;
        } else {
            client.timer_status = Timer_Status.timer_off;
        }

        SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        df.applyPattern("HH:mm");

        try {
            Date start_temp = df.parse(client_start_timer);
            Date end_temp = df.parse(client_end_timer);

            client.start = start_temp;
            client.end = end_temp;
        } catch (Exception e) {
            // Both fallbacks are separate new Date() calls, so they may differ by a few
            // milliseconds and are not guaranteed equal.
            client.start = new Date();
            client.end = new Date();
        }

        return client;
    }

    /**
     * Hides both editor blocks, disables the weekday boxes and the list, and tells the adapter to
     * draw disabled rows. The redraw is posted to handler.
     */
    void timer_off() {

        client_config_detail_list_ll.setVisibility(View.GONE);
        client_config_detail_checkbox_ll.setVisibility(View.GONE);

        week1_cb.setEnabled(false);
        week2_cb.setEnabled(false);
        week3_cb.setEnabled(false);
        week4_cb.setEnabled(false);
        week5_cb.setEnabled(false);
        week6_cb.setEnabled(false);
        week7_cb.setEnabled(false);

        listView.setEnabled(false);
        adapter.setIs_disable(true);
        Runnable runnableUi = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        handler.post(runnableUi);
    }

    /**
     * Reverse of timer_off: shows and enables the editors and the list, then posts a redraw.
     */
    void timer_on() {

        client_config_detail_list_ll.setVisibility(View.VISIBLE);
        client_config_detail_checkbox_ll.setVisibility(View.VISIBLE);

        week1_cb.setEnabled(true);
        week2_cb.setEnabled(true);
        week3_cb.setEnabled(true);
        week4_cb.setEnabled(true);
        week5_cb.setEnabled(true);
        week6_cb.setEnabled(true);
        week7_cb.setEnabled(true);

        listView.setEnabled(true);
        adapter.setIs_disable(false);

        Runnable runnableUi = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        handler.post(runnableUi);
    }

    /**
     * Locks the switch and hides the editors; enable_config below re-enables only the switch and
     * leaves the editors as they are.
     */
    void disable_config() {
        timer_switch.setEnabled(false);
        timer_off();
    }

    void enable_config() {
        timer_switch.setEnabled(true);
    }

    /**
     * Timer state sent to and read from the service as 0 (off), 1 (on) or 2 (none).
     */
    public enum Timer_Status {
        timer_off(0),
        timer_on(1),
        timer_none(2);

        private int value = 0;

        Timer_Status(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in name lookup with an int lookup; any number other than 0 or 1,
         * such as -1 or 7, gives timer_none.
         */
        public static Timer_Status valueOf(int value) {    //手写的从int到enum的转换函数
            switch (value) {
                case 0:
                    return timer_off;
                case 1:
                    return timer_on;
                default:
                    return timer_none;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Tells build_client_detail_xml whether a day index received a spilled start or end time.
     * Indexes outside 0 to 6 give false.
     */
    public boolean issize(int index){

        switch (index){
            case 0:

                if((l0.size()>0)){return true;}else{return false;}

            case 1:

                if((l1.size()>0)){return true;}else{return false;}

            case 2:

                if((l2.size()>0)){return true;}else{return false;}

            case 3:

                if((l3.size()>0)){return true;}else{return false;}

            case 4:

                if((l4.size()>0)){return true;}else{return false;}

            case 5:

                if((l5.size()>0)){return true;}else{return false;}

            case 6:

                if((l6.size()>0)){return true;}else{return false;}

        }
        return false;
    }

    /**将startgreater分支抽离出来之后，该分支的start,end只代表当前天中有定时器的时间（逆序白名单）***/
    String build_client_detail_xml(client_detail client, Boolean startgreater) {

        // Writes sddconfig/macitem with one weekday element per checked day, each holding one time
        // element. When startgreater is set, a checked day keeps its start and its end spills to
        // the next day. For 22:00 to 06:00 with only index 1 ticked, day 1 gets 22:00 to 23:59
        // (checked 1) and day 2 gets 00:00 to 06:00 (checked 0). Returns null if serialization
        // throws.
        SimpleDateFormat timer_df = new SimpleDateFormat("HH:mm");

        // The lists are cleared and refilled only on this branch; without startgreater they are
        // never read for output, because every use below is also guarded by startgreater.
        if(startgreater){

            //***每次对清空数组***
            l0.clear();
            l1.clear();
            l2.clear();
            l3.clear();
            l4.clear();
            l5.clear();
            l6.clear();

            //***先把该week对应start,end赋给两个week***
            for (int ii = 0; ii < client.btn.length; ii++) {
                if (client.btn[ii]) {
                    switch (ii) {
                        case 0:
                            l0.add(client.start);
                            l1.add(client.end);
                            break;
                        case 1:
                            l1.add(client.start);
                            l2.add(client.end);
                            break;
                        case 2:
                            l2.add(client.start);
                            l3.add(client.end);
                            break;
                        case 3:
                            l3.add(client.start);
                            l4.add(client.end);
                            break;
                        case 4:
                            l4.add(client.start);
                            l5.add(client.end);
                            break;
                        case 5:
                            l5.add(client.start);
                            l6.add(client.end);
                            break;
                        case 6:
                            l6.add(client.start);
                            l0.add(client.end);
                            break;
                    }
                }
            }
        }

        StringWriter xmlWriter = new StringWriter();
        String xml = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = factory.newSerializer();
            xmlSerializer.setOutput(xmlWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "sddconfig");
            xmlSerializer.attribute("", "version", "1.0");
            xmlSerializer.startTag("", "macitem");
            xmlSerializer.attribute("", "mac", "" + bssid);
            xmlSerializer.attribute("", "enable", "1");

                // conftime is the current local date and time plus DAY_OF_WEEK minus 1, which runs
                // from 0 for Sunday to 6 for Saturday.
                Calendar c = Calendar.getInstance();

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss/");
                Date now = new Date(System.currentTimeMillis());

                String conftime = df.format(now) + (c.get(Calendar.DAY_OF_WEEK)-1);
                xmlSerializer.attribute("", "conftime", conftime);

            // A day is written when it is ticked, or in split mode when another day spilled a time
            // into it; such spill-only days get checked="0".
            for (int index = 0; index < client.btn.length; index++) {

                //xml生成，需考虑未改变的那一天，此时已不能用client.btb[index]判断了
                if ((client.btn[index])||(startgreater && issize(index))) {

                    // For one entry, s1 is that entry. For two entries, s1 and e are put in
                    // ascending order, so l2=[06:00, 22:00] gives s1 06:00 and e 22:00.
                    Date s1 = new Date();
                    Date e = new Date();
                    int tsize = -1;

                    switch (index){
                        case 0:
                            tsize = l0.size();
                            if(tsize ==1){
                                s1 = l0.get(0);
                            }
                            else if(tsize ==2){
                                //大小比较
                                s1 = l0.get(0);
                                e = l0.get(1);
                                if(s1.after(e)){
                                    Date t = s1;
                                    s1 = e;
                                    e = t;
                                }
                            }
                            break;
                        case 1:
                            tsize = l1.size();
                            if(tsize ==1){
                                s1 = l1.get(0);
                            }
                            else if(tsize ==2){
                                //大小比较
                                s1 = l1.get(0);
                                e = l1.get(1);
                                if(s1.after(e)){
                                    Date t = s1;
                                    s1 = e;
                                    e = t;
                                }
                            }
                            break;
                        case 2:
                            tsize = l2.size();
                            if(tsize ==1){
                                s1 = l2.get(0);
                            }
                            else if(tsize ==2){
                                //大小比较
                                s1 = l2.get(0);
                                e = l2.get(1);
                                if(s1.after(e)){
                                    Date t = s1;
                                    s1 = e;
                                    e = t;
                                }
                            }
                            break;
                        case 3:
                            tsize = l3.size();
                            if(tsize ==1){
                                s1 = l3.get(0);
                            }
                            else if(tsize ==2){
                                //大小比较
                                s1 = l3.get(0);
                                e = l3.get(1);
                                if(s1.after(e)){
                                    Date t = s1;
                                    s1 = e;
                                    e = t;
                                }
                            }
                            break;
                        case 4:
                            tsize = l4.size();
                            if(tsize ==1){
                                s1 = l4.get(0);
                            }
                            else if(tsize ==2){
                                //大小比较
                                s1 = l4.get(0);
                                e = l4.get(1);
                                if(s1.after(e)){
                                    Date t = s1;
                                    s1 = e;
                                    e = t;
                                }
                            }
                            break;
                        case 5:
                            tsize = l5.size();
                            if(tsize ==1){
                                s1 = l5.get(0);
                            }
                            else if(tsize ==2){
                                //大小比较
                                s1 = l5.get(0);
                                e = l5.get(1);
                                if(s1.after(e)){
                                    Date t = s1;
                                    s1 = e;
                                    e = t;
                                }
                            }
                            break;
                        case 6:
                            tsize = l6.size();
                            if(tsize ==1){
                                s1 = l6.get(0);
                            }
                            else if(tsize ==2){
                                //大小比较
                                s1 = l6.get(0);
                                e = l6.get(1);
                                if(s1.after(e)){
                                    Date t = s1;
                                    s1 = e;
                                    e = t;
                                }
                            }
                            break;
                    }

                    xmlSerializer.startTag("", "weekday");
                    xmlSerializer.attribute("", "day", "" + (index));
                    // loop and timeid are always "1" here, and action is "1" only for a split-mode
                    // day with two entries.
                    xmlSerializer.attribute("", "loop", "1");
                    if (client.btn[index]) {
                        xmlSerializer.attribute("", "checked", "1");
                    } else {
                        xmlSerializer.attribute("", "checked", "0");
                    }

                    if (startgreater){
                        //比较仅是用于控件操作时被设置，这样可以让控件操作时的加载不依赖于client_start_timer,client_end_timer
                        xmlSerializer.attribute("", "startgreater", "1");
                    }
                    else{
                        xmlSerializer.attribute("", "startgreater", "0");
                    }

                    // s and e always carry the whole window as chosen, not the per-day split;
                    // parse_week reads these back in split mode.
                    xmlSerializer.attribute("", "s", "" + timer_df.format(client.start));
                    xmlSerializer.attribute("", "e", "" + timer_df.format(client.end));

                    xmlSerializer.startTag("", "time");

                    // action "1" marks a day holding both a morning end and an evening start. In
                    // the 1-and-2 example it is written with starttime 06:00 and endtime 22:00.
                    if(startgreater) {
                        if (tsize == 2) {
                            xmlSerializer.attribute("", "action", "1");
                        } else {
                            xmlSerializer.attribute("", "action", "0");
                        }
                    }
                    else{
                        xmlSerializer.attribute("", "action", "0");
                    }
                        xmlSerializer.attribute("", "timeid", "1");

                    xmlSerializer.startTag("", "starttime");
                    // In split mode with one entry, the start is that entry when it equals
                    // client_start_timer, otherwise 00:00. The day after a ticked day thus runs
                    // from midnight.
                    try {
                        if(startgreater) {
                            if (tsize==2) {
                                xmlSerializer.text("" + timer_df.format(s1));
                            } else if (tsize == 1) {
                                if (client_start_timer.contains(timer_df.format(s1))) {
                                    xmlSerializer.text("" + timer_df.format(s1));
                                } else {
                                    xmlSerializer.text("00:00");
                                }
                            }
                        }
                        else{
                            xmlSerializer.text("" + timer_df.format(client.start));
                        }
                    } catch (Exception e1) {
                        // If formatting throws, the element still gets text, so the document stays
                        // well formed.
                        xmlSerializer.text("00:00");
                    }
                    xmlSerializer.endTag("", "starttime");

                    xmlSerializer.startTag("", "endtime");
                    // With one entry, the end is that entry when it matches client_end_timer,
                    // otherwise 23:59. A ticked day's evening start therefore runs to the end of
                    // the day.
                    try {
                        if(startgreater) {
                            if (tsize==2) {
                                xmlSerializer.text("" + timer_df.format(e));
                            } else if (tsize == 1) {
                                //直接指定结束时间23:59
                                if (client_end_timer.contains(timer_df.format(s1))) {
                                    xmlSerializer.text("" + timer_df.format(s1));
                                } else {
                                    xmlSerializer.text("23:59");
                                }
                            }
                        }
                        else{
                            xmlSerializer.text("" + timer_df.format(client.end));
                        }
                    } catch (Exception e1) {
                        xmlSerializer.text("00:00");
                    }
                    xmlSerializer.endTag("", "endtime");
                    xmlSerializer.endTag("", "time");
                    xmlSerializer.endTag("", "weekday");

                }
            }

            xmlSerializer.endTag("", "macitem");
            xmlSerializer.endTag("", "sddconfig");
            xmlSerializer.endDocument();

            xml = xmlWriter.toString();
        } catch (Exception e) {
        }

        // Callers send this string unchecked; after any serializer exception it is null.
        return xml;
    }

    /**
     * Ticks the box for a day index using btn's order, so 0 is week7_cb. Other values are ignored,
     * and nothing here ever clears a box.
     */
    void check(int week_index){
        switch (week_index) {
            case 0://week7
                week7_cb.setChecked(true);
                break;
            case 1://week1
                week1_cb.setChecked(true);
                break;
            case 2://week2
                week2_cb.setChecked(true);
                break;
            case 3://week3
                week3_cb.setChecked(true);
                break;
            case 4://week4
                week4_cb.setChecked(true);
                break;
            case 5://week5
                week5_cb.setChecked(true);
                break;
            case 6://week6
                week6_cb.setChecked(true);
                break;
        }
    }

    /**
     * Applies one weekday element to the controls and returns 0 on success or 1 when any attribute
     * or child is missing or non-numeric. Each call overwrites both time strings, so the last
     * weekday parsed sets the times shown.
     */
    int parse_week(Element week) {
        int result = 1;
        try {

            Attribute day = week.getAttribute("day");
            int week_index = day.getIntValue();

            Attribute startgreater = week.getAttribute("startgreater");
            int startgreater_val = startgreater.getIntValue();

            // In split mode only days with checked>0 are ticked, so days that only hold a spilled
            // end stay unticked, as when they were saved.
            if(startgreater_val>0){
                Attribute checked = week.getAttribute("checked");
                int checked_val = checked.getIntValue();

                if(checked_val>0){
                    check(week_index);
                }
            }
            else{
                check(week_index);
            }

            // The box is ticked before the time children are read, so a weekday with a broken time
            // element still ticks its day but returns 1.
            Element time = (Element) week.getChildren().get(0);

            List<Element> time_child = time.getChildren();

            Element starttime = time_child.get(0);
            Element endtime = time_child.get(1);

            // Split mode restores the whole window from s and e, because the per-day
            // starttime/endtime texts hold pieces such as 00:00 or 23:59.
            if(startgreater_val>0){
                Attribute s = week.getAttribute("s");
                Attribute e = week.getAttribute("e");

                client_start_timer = s.getValue();
                client_end_timer = e.getValue();
            }
            else{
                client_start_timer = starttime.getText();
                client_end_timer = endtime.getText();
            }
            result = 0;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Parses the service XML and applies every child of the root's first child as a weekday.
     * Returns 1 only when the input is null, since StringReader rejects null; parse errors are
     * swallowed and still return 0.
     */
    int parse_Client_Info(String input) {
        int result = 0;

        StringReader read;
        try {
            read = new StringReader(input);
        } catch (Exception e) {
            return 1;
        }
        InputSource source = new InputSource(read);
        SAXBuilder sb = new SAXBuilder();
        // 不加载外部实体
        sb.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        try {

            Document doc = sb.build(source);

            Element root = doc.getRootElement();

            Element macitem = (Element) root.getChildren().get(0);

            List<Element> macitem_child = macitem.getChildren();

            // Boxes ticked before this call stay ticked; weekdays only add checks.
            for (int index = 0; index < macitem_child.size(); index++) {

                Element week = macitem_child.get(index);

                parse_week(week);
            }

        } catch (JDOMException | IOException e) {

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Counts true entries, for example three ticked days give 3, and an empty array gives 0.
     */
    int week_check_sum(boolean[] in) {

        int sum = 0;

        for (int index = 0; index < in.length; index++) {

            if (in[index]) {
                sum++;
            }

        }
        return sum;
    }

    /**
     * True only when all seven day flags, the status and both Dates match. Dates compare to the
     * millisecond, so two snapshots parsed from the same "HH:mm" strings are equal.
     */
    public boolean client_detail_cmp(client_detail first, client_detail second) {
        return Arrays.equals(first.btn, second.btn)
                && (first.timer_status == second.timer_status)
                && first.start.equals(second.start)
                && first.end.equals(second.end);
    }

    /**
     * Built with a null Handler, so onReceiveResult runs on whatever thread delivers the result.
     * That is why the view changes below are posted to the fragment's handler.
     */
    class MyResultReceiver extends ResultReceiver {

        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {

            // Replies that arrive after onStop are dropped, including their progress-bar and
            // dialog handling.
            if (is_activity_run) {

                String opt = resultData.getString("opt");

                // 200 is handled as success per command, 100 as a failure of that command, and any
                // other code shows the
                // R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo
                // dialog and turns the timer off.
                if (resultCode == 200) {
                    switch (Command.fromString(opt)) {
                        case Get_Timer_Config:
                            Get_Timer_Config_status = "success";

                            // Read here on the delivery thread; the runnable below parses it and
                            // rebuilds the snapshot on the handler's thread.
                            final String response = resultData.getString("response");

                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    parse_Client_Info(response);

                                    btnclienttimer.setVisibility(View.VISIBLE);

                                    // Rebuilt after parsing so the baseline matches what the
                                    // router returned; a save with nothing changed then compares
                                    // equal.
                                    client_info = build_client_info();
                                    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                                    // The display pattern puts the localized unit strings between
                                    // the two-digit hour and minute.
                                    df.applyPattern("HH" + myActivity.getResources().getString(R.string.fragment_routesetting_shi) + "mm"+ myActivity.getResources().getString(R.string.fragment_routesetting_fen));

                                    String start_time, end_time;
                                    try {
                                        start_time = df.format(client_info.start);
                                        end_time = df.format(client_info.end);

                                    } catch (Exception e) {
                                        start_time = default_start_time;
                                        end_time = default_end_time;
                                        // An unformattable time marks the timer as none, which
                                        // turns the switch off below.
                                        client_info.timer_status = Timer_Status.timer_none;
                                    }

                                    if (client_info.timer_status == Timer_Status.timer_on) {

                                        // The guard stops the programmatic setChecked from running
                                        // timer_on a second time through the listener.
                                        if(!timer_switch.isChecked()){
                                            is_timer_switch_need_work = false;
                                        }
                                        timer_switch.setChecked(true);
                                        timer_on();

                                    } else {

                                        if(timer_switch.isChecked()){
                                            is_timer_switch_need_work = false;
                                        }
                                        timer_switch.setChecked(false);
                                        timer_off();
                                    }

                                    adapter.changeSection(
                                            context.getResources().getString(R.string.fragment_routesetting_kaishishijian),
                                            new ArrayAdapter<String>(
                                                    myActivity,
                                                    R.layout.client_config_detail_timer_item,
                                                    new String[]{start_time}));

                                    adapter.changeSection(
                                            context.getResources().getString(R.string.fragment_routesetting_jieshushijian),
                                            new ArrayAdapter<String>(
                                                    myActivity,
                                                    R.layout.client_config_detail_timer_item,
                                                    new String[]{end_time}));

                                    adapter.notifyDataSetChanged();
                                }
                            };

                            handler.post(runnableUi);
                            break;

                        case Add_Timer_Config:

                            // Both snapshots are rebuilt from the same controls so they compare
                            // equal. With is_client_info_change still true, the next save click
                            // passes the result to the list page.
                            client_info_new = build_client_info();
                            client_info = build_client_info();

                            Runnable runnableUit = new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, ""+myActivity.getResources().getString(R.string.fragment_routesetting_xiugaichenggong), Toast.LENGTH_SHORT).show();

                                    btnclienttimer.setVisibility(View.VISIBLE);
                                }
                            };
                            handler.post(runnableUit);

                            break;
                        case Del_Timer_Config:

                            Runnable runnableUitt = new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, ""+myActivity.getResources().getString(R.string.fragment_routesetting_xiugaichenggong), Toast.LENGTH_SHORT).show();
                                }
                            };
                            handler.post(runnableUitt);

                            // A deleted timer leaves nothing to edit, so the page pops at once;
                            // the toast was only posted and still shows afterwards.
                            Fragment_finish();

                            break;
                    }

                    // The progress bar is hidden for every success reply, before the posted
                    // runnables run.
                    setProgressBarGone();

                } else if (resultCode == 100) {

                    switch (Command.fromString(opt)) {
                        case Add_Timer_Config:

                            // Cleared so a later save does not report a failed change as done.
                            is_client_info_change = false;

                            Runnable runnable_changefailed = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    //修改用户定时器信息失败
                                    mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_xiugaiyonghudingshiqixinxishibai));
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
                            handler.post(runnable_changefailed);
                            break;
                        case Del_Timer_Config:

                            is_client_info_change = false;

                            Runnable runnable_delfailed = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    //删除用户定时器信息失败
                                    mMyAffirmCancelDialog.setMessage(""+myActivity.getResources().getString(R.string.fragment_routesetting_shanchuyonghudingshiqixinxishibai));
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
                            handler.post(runnable_delfailed);
                            break;
                        case Get_Timer_Config:

                            // Marks the fetch as failed; a later save with the switch on pops the
                            // page.
                            Get_Timer_Config_status = "fail";

                            adapter.changeSection(context.getResources().getString(R.string.fragment_routesetting_kaishishijian),
                                    new ArrayAdapter<String>(
                                            myActivity,
                                            R.layout.client_config_detail_timer_item,
                                            new String[]{"00" + context.getResources().getString(R.string.fragment_routesetting_shi) + "00"+ context.getResources().getString(R.string.fragment_routesetting_fen)}));

                            adapter.changeSection(context.getResources().getString(R.string.fragment_routesetting_jieshushijian),
                                    new ArrayAdapter<String>(
                                            myActivity,
                                            R.layout.client_config_detail_timer_item,
                                            new String[]{"23" + context.getResources().getString(R.string.fragment_routesetting_shi) + "00"+ context.getResources().getString(R.string.fragment_routesetting_fen)}));

                            Runnable runnable_getfailed = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    //获取用户信息失败
                                    mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_huoquyonghuxinxishibai));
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

                                    // The editors are hidden after a failed fetch, so a timer that
                                    // was on in the list is shown off here.
                                    timer_switch.setChecked(false);
                                    timer_off();
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            handler.post(runnable_getfailed);
                            break;
                    }

                    setProgressBarGone();

                } else {

                    switch (Command.fromString(opt)) {
                        case Add_Timer_Config:
                        case Del_Timer_Config:
                        case Get_Timer_Config:

                            // Add, delete and fetch share this path, so a failed add or delete
                            // also marks the fetch failed and resets both sections.
                            Get_Timer_Config_status = "fail";

                            is_client_info_change = false;

                            adapter.changeSection(context.getResources().getString(R.string.fragment_routesetting_kaishishijian),
                                    new ArrayAdapter<String>(
                                            myActivity,
                                            R.layout.client_config_detail_timer_item,
                                            new String[]{"00" + context.getResources().getString(R.string.fragment_routesetting_shi) + "00"+ context.getResources().getString(R.string.fragment_routesetting_fen)}));

                            adapter.changeSection(context.getResources().getString(R.string.fragment_routesetting_jieshushijian),
                                    new ArrayAdapter<String>(
                                            myActivity,
                                            R.layout.client_config_detail_timer_item,
                                            new String[]{"23" + context.getResources().getString(R.string.fragment_routesetting_shi) + "00"+ context.getResources().getString(R.string.fragment_routesetting_fen)}));

                            Runnable runnable_failed = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    //您不是此路由器的管理员无法进行此操作
                                    mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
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

                                    timer_switch.setChecked(false);
                                    timer_off();
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            handler.post(runnable_failed);
                            break;
                    }

                    setProgressBarGone();
                }
            }
        }

    }

    /**
     * Names match the action strings put on the intents, so the reply's "opt" string maps back
     * through valueOf.
     */
    private enum Command {
        Get_Timer_Config,
        Add_Timer_Config,
        Del_Timer_Config;

        /**
         * Returns null for a null or unknown string instead of throwing, since valueOf's exception
         * is caught.
         */
        public static Command fromString(String Str) {
            Command ret = null;
            try {
                ret = valueOf(Str);
            } catch (Exception e) {

            }
            return ret;
        }
    }

    /**
     * Pops the top back-stack entry of the activity's FragmentManager only while a fragment with
     * this fragment's tag is still registered.
     */
    private void Fragment_finish() {
        FragmentManager fManager = getActivity().getFragmentManager();
        if(fManager.findFragmentByTag(my_fragment.getTag())!=null){
            fManager.popBackStack();
        }
    }

    /**
     * Shows the trusted list (ClientLeftFragment, tagged "fragment_client_setting" by
     * Fragment_Client) and passes the result to it directly; this page is not popped here. A
     * missing fragment does nothing, and a fragment of another type is caught and printed.
     */
    private void Fragment_finish_with_arg(int rescode, Intent arg) {
        try {
            FragmentManager fManager = getFragmentManager();

            ClientLeftFragment fragment_client_setting = (ClientLeftFragment) fManager.findFragmentByTag("fragment_client_setting");

            if (fragment_client_setting != null) {
                FragmentTransaction transaction = fManager.beginTransaction();
                transaction.show(fragment_client_setting);
                transaction.commit();
                // commit only schedules the transaction, so onFragmentResult runs before the show
                // takes effect.
                fragment_client_setting.onFragmentResult(rescode, arg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
