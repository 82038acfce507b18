/*
 * Lets the user view and change a router's LED settings through workerService. onCreateView builds
 * the screen and sends a GET_LED_INFO intent that carries MyResultReceiver. When that reply
 * arrives, the receiver fills in the auto-mode and on/off checkboxes, one of seven preset
 * checkboxes, and the two "HH:mm" times. Tapping a time row opens a TimePickerDialog, whose
 * listener writes client_start_timer or client_end_timer and relabels the list. The save button
 * checks the two times, sends SET_LED_INFO with the current selections and stays disabled until a
 * SET_LED_INFO result comes back. Receiver results arrive off the main thread, so every widget
 * change is posted to handler.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.Fragment_led;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.listview_adapter.client_config_detail_listviewadapter;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.workerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick in this class handles the seven preset checkboxes, the two toggle rows and the
 * save button, all dispatched by view id.
 */
public class Fragment_led_admin extends BackHandledFragment implements View.OnClickListener
{
    /**
     * Root of the inflated layout; every findViewById in onCreateView searches it.
     */
    View myView;
    LinearLayout  led_kaiguan,led_mode_laiguan;
    /**
     * The seven preset checkboxes, which otherC keeps mutually exclusive. On save, each maps to a
     * fixed three-number string sent as led_kcolor. On load, a received triplet is matched back to
     * one of them by value ranges.
     */
    CheckBox c1, c2, c3, c4, c5, c6, c7;
    LinearLayout  led_list_timer_linear_isvisible;
    CheckBox  led_kaiguan_checkbox,led_mode_laiguan_checkbox;
    ListView listView;
    Fragment my_fragment;
    client_config_detail_listviewadapter adapter;

    Button led_save;

    /**
     * Holds the led_min value from the last successful GET_LED_INFO reply.
     */
    private int sta_led_min;

    Context context;
    /**
     * Static, so it is shared by every instance and holds the activity of whichever instance ran
     * onCreateView most recently. Toasts, dialogs and service intents all use it.
     */
    public static Activity myActivity;

    //开始与结束时间，默认 00:00  ------ 23:00
    String client_start_timer = "00:00";
    /**
     * Both times must stay zero-padded "HH:mm", because save splits them on ":" and parses both
     * halves as integers, and the pickers seed themselves from them. The only writers are the two
     * time-set listeners and a GET_LED_INFO reply.
     */
    String client_end_timer = "23:00";

    static String off_time_default = null;
    static String on_time_default = null;
    /**
     * Static and shared across instances. Its only change is a successful Setup_Led result, which
     * copies ctrltype_new into it.
     */
    static String ctrltype_default = "1";
    static String ctrltype_new = "0";

    /**
     * Created in onCreateView, so it is bound to the main thread's looper. Receiver callbacks post
     * their widget updates through it.
     */
    private Handler handler = null;

    /**
     * Constant names must match the "opt" string in a result bundle exactly, because fromString
     * uses valueOf.
     */
    private enum Command
    {
        Get_Led,
        Setup_Led,
        GET_LED_INFO,
        SET_LED_INFO;

        /**
         * Returns the constant whose name equals Str, case-sensitively, or null when valueOf
         * throws: for an unknown name and also for a null Str.
         */
        public static Command fromString(String Str)
        {
            Command command=null;
            try
            {
                command = valueOf(Str);
            }catch (Exception ex)
            {

            }
            return command;
        }
    }

    /**
     * Passed inside each service intent under "receiver" so the service can report back through
     * onReceiveResult.
     */
    MyResultReceiver resultReceiver;


    /**
     * Starts a Umeng page-view record named "Fragment_led_admin". onPause ends it under the same
     * name, so the two names must stay equal.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("Fragment_led_admin");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_led_admin");
    }


    /**
     * Wires all widgets, fills the time list with the 00:00 / 23:00 defaults and fires the initial
     * GET_LED_INFO request. Until its reply arrives, the screen shows those defaults with no
     * preset selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        setTitleShowBack();
        View view = inflater.inflate(R.layout.activity_led_admin,container,false);

        myView = view;
        this.context = this.getActivity();
        myActivity = this.getActivity();
        // Stores this fragment so Fragment_finish can look it up by tag from inside callbacks.
        this.my_fragment = this;

        handler = new Handler();

        // With a null handler, onReceiveResult runs on whatever thread delivers the result rather
        // than the main thread. That is why the receiver posts UI changes to handler.
        resultReceiver = new MyResultReceiver(null);


        // For these ids, onClick passes the clicked box to otherC, which turns it into a
        // single-choice group.
        c1 = (CheckBox) myView.findViewById(R.id.c1);
        c2 = (CheckBox) myView.findViewById(R.id.c2);
        c3 = (CheckBox) myView.findViewById(R.id.c3);
        c4 = (CheckBox) myView.findViewById(R.id.c4);
        c5 = (CheckBox) myView.findViewById(R.id.c5);
        c6 = (CheckBox) myView.findViewById(R.id.c6);
        c7 = (CheckBox) myView.findViewById(R.id.c7);
        c1.setOnClickListener(this);
        c2.setOnClickListener(this);
        c3.setOnClickListener(this);
        c4.setOnClickListener(this);
        c5.setOnClickListener(this);
        c6.setOnClickListener(this);
        c7.setOnClickListener(this);

        led_list_timer_linear_isvisible = (LinearLayout) myView.findViewById(R.id.led_list_timer_linear_isvisible);


        led_mode_laiguan_checkbox = (CheckBox) myView.findViewById(R.id.led_mode_laiguan_checkbox);
        // When the checkbox itself is tapped, it has already toggled before this runs, so
        // isChecked gives the new state. Unchecked shows the on/off row and hides the timer list.
        // Checked does the reverse.
        led_mode_laiguan_checkbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // led_kaiguan is assigned a few lines below, but this listener only runs on a
                // later tap, after onCreateView has finished.
                if(led_mode_laiguan_checkbox.isChecked()==false)
                {
                    led_list_timer_linear_isvisible.setVisibility(View.GONE);
                    led_kaiguan.setVisibility(View.VISIBLE);
                }
                else
                {
                    led_list_timer_linear_isvisible.setVisibility(View.VISIBLE);
                    led_kaiguan.setVisibility(View.GONE);
                }
            }
        });

        led_kaiguan_checkbox = (CheckBox) myView.findViewById(R.id.led_kaiguan_checkbox);
        // This id has no case in onClick and falls through to default, so a direct tap just
        // toggles the box. The row listener on led_kaiguan toggles it in code instead.
        led_kaiguan_checkbox.setOnClickListener(this);

        led_kaiguan = (LinearLayout) myView.findViewById(R.id.led_kaiguan);
        led_mode_laiguan = (LinearLayout) myView.findViewById(R.id.led_mode_laiguan);

        // Taps on either row land in onClick, which flips the matching checkbox by hand so the
        // whole row acts as a toggle.
        led_kaiguan.setOnClickListener(this);
        led_mode_laiguan.setOnClickListener(this);


        led_save = (Button)myView.findViewById(R.id.led_save);
        // Save runs validation and the SET_LED_INFO request in onClick.
        led_save.setOnClickListener(this);



        // Two sections with one item each. The first is the start time (client_start_timer), the
        // second the end time (client_end_timer). Labels are hours + shi resource + minutes + fen
        // resource, matching the field defaults "00:00" and "23:00".
        adapter =new client_config_detail_listviewadapter(myActivity.getBaseContext());
        adapter.addSection(context.getResources().getString(R.string.fragment_presentation1_guandnegshijian), new ArrayAdapter<String>(context, R.layout.client_config_detail_timer_item,new String[]{"00"+context.getResources().getString(R.string.fragment_routesetting_shi)+"00"+context.getResources().getString(R.string.fragment_routesetting_fen)}));
        adapter.addSection(context.getResources().getString(R.string.fragment_presentation1_kaidengshijian), new ArrayAdapter<String>(context, R.layout.client_config_detail_timer_item,new String[]{"23"+context.getResources().getString(R.string.fragment_routesetting_shi)+"00"+context.getResources().getString(R.string.fragment_routesetting_fen)}));

        listView = (ListView) myView.findViewById(R.id.led_list_timer);
        listView.setAdapter(adapter);
        // Chooses the picker by list position and seeds it with the currently stored time.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
            {
                // Position 1 opens the start-time picker; every other position, including any
                // header row the adapter may produce, opens the end-time picker.
                if(arg2==1)
                {
                    int start_h = 0;
                    int start_m = 0;
                    // A date-format instance is reshaped to "HH:mm". After parse, its internal
                    // Calendar holds the parsed time. For "07:30", HOUR_OF_DAY is 7 and MINUTE is
                    // 30. If parsing throws, the picker falls back to 0:00.
                    SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance();
                    df.applyPattern("HH:mm");
                    try
                    {
                        df.parse(client_start_timer);
                        start_h = df.getCalendar().get(Calendar.HOUR_OF_DAY);
                        start_m = df.getCalendar().get(Calendar.MINUTE);

                    } catch (Exception e)
                    {

                    }
                    // The final true selects 24-hour mode, which matches the "HH:mm" strings the
                    // listeners build.
                    TimePickerDialog dialog = new TimePickerDialog(myActivity, mTimeSetListener_start, start_h, start_m, true);
                    dialog.show();
                }
                else
                {
                    // Same steps as the start branch, applied to client_end_timer and
                    // mTimeSetListener_end.
                    int start_h = 0;
                    int start_m = 0;
                    SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance();
                    df.applyPattern("HH:mm");
                    try
                    {
                        df.parse(client_end_timer);
                        start_h = df.getCalendar().get(Calendar.HOUR_OF_DAY);
                        start_m = df.getCalendar().get(Calendar.MINUTE);

                    } catch (Exception e)
                    {

                    }
                    TimePickerDialog dialog = new TimePickerDialog(myActivity, mTimeSetListener_end, start_h, start_m, true);
                    dialog.show();
                }
            }
        });

        // progressBar and relativelayout_loading_progressbar are not declared in this class. The
        // null check guards both, and every reply branch for GET_LED_INFO or SET_LED_INFO hides
        // them again.
        if(progressBar!=null)
        {
            progressBar.setVisibility(View.VISIBLE);
            relativelayout_loading_progressbar.setVisibility(View.VISIBLE);
        }

        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(myActivity.getBaseContext(), context.getResources().getString(R.string.fragment_presentation1_jiazaidengguanxinxi), 1).show();
        // The reply comes back through resultReceiver with opt "GET_LED_INFO", which
        // onReceiveResult handles under each result code.
        Intent intent = new Intent(myActivity, workerService.class);
        intent.setAction("GET_LED_INFO");
        intent.putExtra("receiver", resultReceiver);
        myActivity.startService(intent);

        return  view;
    }



    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onBackPressed()
    {
    return false;
    }

    /**
     * Pops the back stack only while this fragment can still be found under its tag, so a repeat
     * call after it has left does nothing.
     */
    private void Fragment_finish()
    {
        FragmentManager fManager = getActivity().getFragmentManager();
        if (fManager.findFragmentByTag(my_fragment.getTag()) != null)
        {
            fManager.popBackStack();
        }
    }


    /**
     * Makes the seven checkboxes act like radio buttons. First all are unchecked and given their
     * plain drawables; then only the box whose tag equals "c1" to "c7" is checked and given its
     * "check" drawable. A tapped box that was already checked stays checked. If v's tag matches
     * none of the names, all seven end up unchecked.
     */
    public void otherC(CheckBox v)
    {
        c1.setChecked(false);
        c2.setChecked(false);
        c3.setChecked(false);
        c4.setChecked(false);
        c5.setChecked(false);
        c6.setChecked(false);
        c7.setChecked(false);
        c1.setBackgroundResource(R.drawable.a);
        c2.setBackgroundResource(R.drawable.b);
        c3.setBackgroundResource(R.drawable.c);
        c4.setBackgroundResource(R.drawable.d);
        c5.setBackgroundResource(R.drawable.e);
        c6.setBackgroundResource(R.drawable.f);
        c7.setBackgroundResource(R.drawable.g);


        // i runs from 1 to 7, building the tag names "c1" to "c7". The tag comparison uses equals,
        // so each tag must be exactly such a String.
        for (int i = 1; i < 8; i++)
        {
            String c = "c";
            c = c + String.valueOf(i);
            if (c.equals(v.getTag()))
            {
                v.setChecked(true);
                switch (i)
                {
                    case 1:
                        c1.setBackgroundResource(R.drawable.acheck);
                        break;
                    case 2:
                        c2.setBackgroundResource(R.drawable.bcheck);
                        break;
                    case 3:
                        c3.setBackgroundResource(R.drawable.ccheck);
                        break;
                    case 4:
                        c4.setBackgroundResource(R.drawable.dcheck);
                        break;
                    case 5:
                        c5.setBackgroundResource(R.drawable.echeck);
                        break;
                    case 6:
                        c6.setBackgroundResource(R.drawable.fcheck);
                        break;
                    case 7:
                        c7.setBackgroundResource(R.drawable.gcheck);
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * Dispatches by view id. The preset ids go to otherC, the two row ids flip their checkbox,
     * save validates and sends. Any other id, including led_kaiguan_checkbox, does nothing.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.c4:
            {
                otherC(c4);
            }
            break;
            case R.id.c1:
            {
                otherC(c1);
            }
            break;
            case R.id.c2:
            {
                otherC(c2);
            }
            break;
            case R.id.c3:
            {
                otherC(c3);
            }
            break;
            case R.id.c5:
            {
                otherC(c5);

            }
            break;
            case R.id.c6:
            {
                otherC(c6);

            }
            break;
            case R.id.c7:
            {
                otherC(c7);
            }
            break;


            // A tap on the row does not toggle the checkbox, so this reads the old state, flips it
            // and applies the same visibility rule as the checkbox listener.
            case R.id.led_mode_laiguan:
            {
                if(led_mode_laiguan_checkbox.isChecked()==true)
                {
                    led_list_timer_linear_isvisible.setVisibility(View.GONE);
                    led_kaiguan.setVisibility(View.VISIBLE);
                    led_mode_laiguan_checkbox.setChecked(false);
                }
                else
                {
                    led_list_timer_linear_isvisible.setVisibility(View.VISIBLE);
                    led_kaiguan.setVisibility(View.GONE);
                    led_mode_laiguan_checkbox.setChecked(true);

                }
            }
            break;

            // Flips the on/off checkbox when its surrounding row is tapped.
            case R.id.led_kaiguan:
            {
                if(led_kaiguan_checkbox.isChecked()==true)
                {
                    led_kaiguan_checkbox.setChecked(false);
                }
                else
                {
                    led_kaiguan_checkbox.setChecked(true);
                }
            }
            break;

            // Collects three settings, requires the two times to differ by more than 15 minutes,
            // then sends SET_LED_INFO and disables save until a SET_LED_INFO result of any code
            // re-enables it.
            case R.id.led_save:
            {
                //led_kcolor
                String led_kcolor = "";
                // Checked in order c1 to c7, and the first checked box wins. If none is checked,
                // led_kcolor goes out as the empty string. Each value is the one the load path
                // maps back to the same box.
                if(c1.isChecked())
                {
                    led_kcolor = "222,93,148";
                }
                else if(c2.isChecked())
                {
                    led_kcolor = "255,0,168";
                }
                else if(c3.isChecked())
                {
                    led_kcolor = "180,255,2";
                }
                else if(c4.isChecked())
                {
                    led_kcolor = "0,255,216";
                }
                else if(c5.isChecked())
                {
                    led_kcolor = "227,23,13";
                }
                else if(c6.isChecked())
                {
                    led_kcolor = "250,150,0";
                }
                else if(c7.isChecked())
                {
                    led_kcolor = "100,100,100";
                }
                // "on" when the auto-mode checkbox is checked, otherwise "off"; led_control
                // follows the same rule for the on/off checkbox.
                String led_auto = null;
                if(led_mode_laiguan_checkbox.isChecked())
                {
                    led_auto = "on";
                }
                else
                {
                    led_auto = "off";
                }
                String led_control = null;
                if(led_kaiguan_checkbox.isChecked())
                {
                    led_control = "on";
                }
                else
                {
                    led_control = "off";
                }

                // Identical strings are rejected before the minute arithmetic: the shared dialog
                // shows with only its positive button and closes on either button.
                if(client_start_timer.equals(client_end_timer))
                {
                    mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                    mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.fragment_routesetting_kaishishijianyujiesushijianbunengxiangtong));
                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
                    {
                        @Override
                        public void setOnPositiveClick()
                        {
                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                        }

                        @Override
                        public void setOnNegativeClick()
                        {
                            mMyAffirmCancelDialog.setVisibility(View.GONE);
                        }
                    });
                    Runnable runnableUi = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(myActivity.getBaseContext(), "开始时间与结束时间不能相同", 0);
                        }
                    };
                    handler.post(runnableUi);

                }
                else
                {
                    //校验时间差大于15分钟
                    String[] s_arr = client_start_timer.split(":");
                    String[] e_arr = client_end_timer.split(":");
                    // Converts "HH:mm" to minutes since midnight. "08:30" gives 30 + 8*60 = 510
                    // and "23:00" gives 1380, so the difference is 870.
                    int s_i = Integer.parseInt(s_arr[1])+Integer.parseInt(s_arr[0])*60;
                    int e_i = Integer.parseInt(e_arr[1])+Integer.parseInt(e_arr[0])*60;
                    // The limit is strict: "10:00" and "10:15" differ by exactly 15 and go to the
                    // else branch. The difference is a plain absolute value, so the order of the
                    // two times does not matter.
                    if(Math.abs(s_i-e_i)>15)
                    {
                        // Sent as "start,end", for example "08:30,23:00", the same layout the
                        // GET_LED_INFO reply is split by.
                        String led_time_off = client_start_timer +","+client_end_timer;
                        Intent intent = new Intent(myActivity, workerService.class);
                        intent.setAction("SET_LED_INFO");
                        intent.putExtra("receiver", resultReceiver);
                        intent.putExtra("led_auto",led_auto);
                        intent.putExtra("led_control",led_control);
                        intent.putExtra("led_kcolor",led_kcolor);
                        intent.putExtra("led_time_off",led_time_off);

                        myActivity.startService(intent);
                        // Prevents a second save while a request is pending. Every SET_LED_INFO
                        // result branch calls setClickable(true).
                        led_save.setClickable(false);
                        if(progressBar!=null)
                        {
                            progressBar.setVisibility(View.VISIBLE);
                            relativelayout_loading_progressbar.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // A gap of 15 minutes or less shows the shared dialog with only its
                        // positive button; either button hides it and nothing is sent.
                        mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
                        mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.xiangchashiwumin));
                        mMyAffirmCancelDialog.setNegativeBtnGONE();
                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
                        {
                            @Override
                            public void setOnPositiveClick()
                            {
                                mMyAffirmCancelDialog.setVisibility(View.GONE);
                            }

                            @Override
                            public void setOnNegativeClick()
                            {
                                mMyAffirmCancelDialog.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * Receives replies from workerService. The branch is chosen first by result code (200, -200,
     * 100, anything else) and then by the bundle's "opt" string through Command.fromString.
     */
    class MyResultReceiver extends ResultReceiver
    {
        public MyResultReceiver(Handler handler)
        {
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            // Each branch reads "opt" and, where it needs it, "data", which must be a JSON string
            // whose object holds a nested "data" object.
            String opt = resultData.getString("opt");
            // 200 is success. GET_LED_INFO and Get_Led apply the received state, SET_LED_INFO
            // confirms the save, and Setup_Led updates ctrltype_default.
            if(resultCode==200)
            {
                switch (Command.fromString(opt))
                {
                    case GET_LED_INFO:
                        {
                            String data = resultData.getString("data");

                            try
                            {
                                // Reads five fields from the nested object. led_time_off must
                                // contain a comma and led_kcolor must hold at least three
                                // comma-separated integers; a missing key or wrong type throws
                                // JSONException, which is only printed.
                                JSONObject data_js = new JSONObject(data).getJSONObject("data");
                                final String led_auto = data_js.getString("led_auto");
                                final String led_control = data_js.getString("led_control");
                                int led_min = data_js.getInt("led_min");
                                final String led_kcolor = data_js.getString("led_kcolor");
                                String led_time_off = data_js.getString("led_time_off");
                                // Posted because this callback may run off the main thread. The
                                // captured values are final locals for that reason.
                                Runnable lightRun = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Same visibility rule as the mode checkbox: "on" shows
                                        // the timer list and hides the on/off row; any other value
                                        // does the reverse.
                                        if(led_auto.equals("on"))
                                        {
                                            led_list_timer_linear_isvisible.setVisibility(View.VISIBLE);
                                            led_kaiguan.setVisibility(View.GONE);
                                            led_mode_laiguan_checkbox.setChecked(true);
                                        }
                                        else
                                        {
                                            led_list_timer_linear_isvisible.setVisibility(View.GONE);
                                            led_kaiguan.setVisibility(View.VISIBLE);
                                            led_mode_laiguan_checkbox.setChecked(false);
                                        }

                                        if (led_control.equals("on"))
                                        {
                                            led_kaiguan_checkbox.setChecked(true);
                                        }
                                        else
                                        {
                                            led_kaiguan_checkbox.setChecked(false);
                                        }

                                        // Splits the triplet into three ints. For "222,93,148"
                                        // these are 222, 93 and 148.
                                        String[] led_kc_str_arr = led_kcolor.split(",");
                                        int led_one = Integer.parseInt(led_kc_str_arr[0]);
                                        int led_two = Integer.parseInt(led_kc_str_arr[1]);
                                        int led_three = Integer.parseInt(led_kc_str_arr[2]);

                                        // Each preset matches a window around its save value:
                                        // about ±10 on the first two numbers, with inclusive
                                        // bounds, and a band on the third with exclusive bounds.
                                        // "222,93,148" falls in 212–232, 83–103, 139–157 and
                                        // selects c1. "250,150,0" fails the earlier windows and
                                        // lands on c6.
                                        if(212<=led_one&&led_one<=232&&83<=led_two&&led_two<=103&&138<led_three&&led_three<158)
                                        {
                                            c1.setChecked(true);
                                            c1.setBackgroundResource(R.drawable.acheck);
                                        }
                                        else if(245<=led_one&&led_one<=255&&0<=led_two&&led_two<=10&&158<led_three&&led_three<178)
                                        {
                                            c2.setChecked(true);
                                            c2.setBackgroundResource(R.drawable.bcheck);
                                        }
                                        else if(170<=led_one&&led_one<=190&&245<=led_two&&led_two<=255&&0<led_three&&led_three<12)
                                        {
                                            c3.setChecked(true);
                                            c3.setBackgroundResource(R.drawable.ccheck);
                                        }
                                        else if(0<=led_one&&led_one<=10&&245<=led_two&&led_two<=255&&206<led_three&&led_three<226)
                                        {
                                            c4.setChecked(true);
                                            c4.setBackgroundResource(R.drawable.dcheck);
                                        }
                                        else if(217<=led_one&&led_one<=237&&13<=led_two&&led_two<=33&&3<led_three&&led_three<23)
                                        {
                                            c5.setChecked(true);
                                            c5.setBackgroundResource(R.drawable.echeck);
                                        }
                                        else if(240<=led_one&&led_one<=255&&140<=led_two&&led_two<=160&&0<=led_three&&led_three<17 )
                                        {
                                            c6.setChecked(true);
                                            c6.setBackgroundResource(R.drawable.fcheck);
                                        }
                                        else if(90<=led_one&&led_one<=110&&90<=led_two&&led_two<=110&&90<led_three&&led_three<110 )
                                        {
                                            c7.setChecked(true);
                                            c7.setBackgroundResource(R.drawable.gcheck);
                                        }
                                        else
                                            {
                                            // A triplet outside every window falls back to c1, so
                                            // one preset is always shown after a successful load.
                                            c1.setChecked(true);
                                            c1.setBackgroundResource(R.drawable.acheck);
                                        }
                                    }
                                };
                                handler.post(lightRun);

                                // Stored for later reads; nothing in this receiver displays it.
                                sta_led_min = led_min;


                                // "08:30,23:00" sets client_start_timer to "08:30" and
                                // client_end_timer to "23:00". Each half is split again on ":" to
                                // build the two list labels.
                                String[] time = led_time_off.split(",");
                                client_start_timer = time[0];
                                client_end_timer = time[1];

                                String[] start = time[0].split(":");
                                String[] end = time[1].split(":");

                                String timer = start[0]+context.getResources().getString(R.string.fragment_routesetting_shi)+start[1]+context.getResources().getString(R.string.fragment_routesetting_fen);
                                // changeSection replaces a section by its title, so the titles
                                // used here must match the ones passed to addSection in
                                // onCreateView. The refresh itself is posted below.
                                adapter.changeSection(context.getResources().getString(R.string.fragment_presentation1_guandnegshijian), new ArrayAdapter<String>(myActivity, R.layout.client_config_detail_timer_item, new String[]{timer}));
                                timer = end[0]+context.getResources().getString(R.string.fragment_routesetting_shi)+end[1]+context.getResources().getString(R.string.fragment_routesetting_fen);
                                adapter.changeSection(context.getResources().getString(R.string.fragment_presentation1_kaidengshijian), new ArrayAdapter<String>(myActivity, R.layout.client_config_detail_timer_item, new String[]{timer}));

                                // Refreshes the list and hides the loading indicator on the main
                                // thread once both sections have been replaced.
                                Runnable runnableUi = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        adapter.notifyDataSetChanged();
                                        if(progressBar!=null)
                                        {
                                            progressBar.setVisibility(View.GONE);
                                            relativelayout_loading_progressbar.setVisibility(View.GONE);
                                        }
                                    }
                                };
                                handler.post(runnableUi);

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case SET_LED_INFO:
                        {
                            // Re-enables save and shows the success message from the
                            // xiugaidengguanshezhichenggongtanhao resource.
                            String data = resultData.getString("data");
                            Runnable runnableUi = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(progressBar!=null)
                                    {
                                        progressBar.setVisibility(View.GONE);
                                        relativelayout_loading_progressbar.setVisibility(View.GONE);
                                    }
                                    led_save.setClickable(true);
                                    Toast.makeText(myActivity.getBaseContext(), context.getResources().getString(R.string.fragment_presentation1_xiugaidengguanshezhichenggongtanhao), Toast.LENGTH_LONG).show();

                                }
                            };
                            handler.post(runnableUi);


                        }
                        break;

                    // Uses a different reply layout: ctrltype and backlight strings, with offtime
                    // and ontime read but not applied. If parsing fails, both stay empty, which
                    // leaves the mode box unchecked and the on/off box checked.
                    case Get_Led:
                    {
                        led_flag=true;
                        String data = resultData.getString("data");
                        String ctrltype = "";
                        String backlight = "";
                        try
                        {
                            JSONObject data_js = new JSONObject(data).getJSONObject("data");
                            String offtime = data_js.getString("offtime");
                            String ontime = data_js.getString("ontime");
                            ctrltype = data_js.getString("ctrltype");
                            backlight = data_js.getString("backlight");

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // Copied into final locals so the posted Runnable can capture them.
                        final String ctrlt = ctrltype;
                        final String backl = backlight;
                        Runnable lightRun = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Here the mapping is reversed compared with GET_LED_INFO:
                                // ctrltype "0" checks the auto-mode box, and only backlight "0"
                                // unchecks the on/off box.
                                if("0".equals(ctrlt))
                                    {led_mode_laiguan_checkbox.setChecked(true);}
                                else
                                    {led_mode_laiguan_checkbox.setChecked(false);}

                                if("0".equals(backl))
                                    {led_kaiguan_checkbox.setChecked(false);}
                                else
                                    {led_kaiguan_checkbox.setChecked(true);}
                            }
                        };
                        handler.post(lightRun);

                    }
                    break;


                    // Copies ctrltype_new into the static ctrltype_default, which changes it for
                    // every instance of this fragment.
                    case Setup_Led:
                    {
                        ctrltype_default = ctrltype_new;
                    }
                    break;

                    default:
                        break;
                }
            }
            else if(resultCode==-200)
            {
                // With -200, only SET_LED_INFO is handled, and exactly as under 200: save is
                // re-enabled and the same success resource is shown.
                switch (Command.fromString(opt))
                {
                    case SET_LED_INFO:
                    {
                        String data = resultData.getString("data");
                        Runnable runnableUi = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(progressBar!=null)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                                }
                                led_save.setClickable(true);
                                Toast.makeText(myActivity.getBaseContext(), context.getResources().getString(R.string.fragment_presentation1_xiugaidengguanshezhichenggongtanhao), Toast.LENGTH_LONG).show();

                            }
                        };
                        handler.post(runnableUi);


                    }
                    break;

                    default:
                        break;
                }
            }
            else if(resultCode==100)
            {
                // 100 is treated as failure. SET_LED_INFO and GET_LED_INFO hide the loader and
                // show failure toasts, while Get_Led and Setup_Led open the shared dialog.
                switch (Command.fromString(opt))
                {
                    case SET_LED_INFO:
                    {
                        String data = resultData.getString("data");
                        Runnable runnableUi = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(progressBar!=null)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                                }
                                led_save.setClickable(true);
                                Toast.makeText(myActivity.getBaseContext(), context.getResources().getString(R.string.fragment_presentation1_xiugaidenggguanshezhishibaitanhao), Toast.LENGTH_LONG).show();

                            }
                        };
                        handler.post(runnableUi);


                    }
                    break;

                    // On a failed load, the loader is hidden but the widgets keep whatever state
                    // onCreateView gave them.
                    case GET_LED_INFO:
                    {
                        String data = resultData.getString("data");
                        Runnable runnableUi = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(progressBar!=null)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                                }
                                Toast.makeText(myActivity.getBaseContext(), context.getResources().getString(R.string.fragment_presentation1_jiazaidengguanxinxishibai), Toast.LENGTH_LONG).show();

                            }
                        };
                        handler.post(runnableUi);


                    }
                    break;

                    // setDialogVISIBLE and setDialogGONE act on the same mMyAffirmCancelDialog
                    // that the save path shows and hides directly.
                    case Get_Led:
                    {
                        Runnable runnableUi = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_presentation1_huoquluyouqixinxishibaidouhaoqingjianchawangluo));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
                                {
                                    @Override
                                    public void setOnPositiveClick()
                                    {
                                        setDialogGONE();
                                    }

                                    @Override
                                    public void setOnNegativeClick()
                                    {
                                        setDialogGONE();
                                    }
                                });
                            }
                        };
                        handler.post(runnableUi);

                    }
                    break;

                    // Both dialog buttons only hide the dialog, so the user stays on this screen.
                    case Setup_Led:
                    {
                        Runnable runnableUi = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_presentation1_xiugaibeiguangdengshibaidouhaoqingjianchawangluo));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
                                {
                                    @Override
                                    public void setOnPositiveClick()
                                    {
                                        setDialogGONE();
                                    }

                                    @Override
                                    public void setOnNegativeClick()
                                    {
                                        setDialogGONE();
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
            }
            else
            {
                // Any other code is handled like 100, except that Setup_Led shows a different
                // message and closes the screen on confirm.
                switch (Command.fromString(opt))
                {
                    case SET_LED_INFO:
                    {
                        String data = resultData.getString("data");
                        Runnable runnableUi = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(progressBar!=null)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                                }
                                led_save.setClickable(true);
                                Toast.makeText(myActivity.getBaseContext(), context.getResources().getString(R.string.fragment_presentation1_xiugaidenggguanshezhishibaitanhao), Toast.LENGTH_LONG).show();

                            }
                        };
                        handler.post(runnableUi);


                    }
                    break;

                    case GET_LED_INFO:
                    {
                        String data = resultData.getString("data");
                        Runnable runnableUi = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(progressBar!=null)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                                }
                                Toast.makeText(myActivity.getBaseContext(), context.getResources().getString(R.string.fragment_presentation1_jiazaidengguanxinxishibai), Toast.LENGTH_LONG).show();

                            }
                        };
                        handler.post(runnableUi);


                    }
                    break;


                    case Setup_Led:
                    {
                        Runnable runnableUi = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_presentation1_ninbushiluyouqideguanliyuandouhaowufajinxingchaozuo));
                                // Only the positive button stays visible, so the confirm below is
                                // the expected way out.
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
                                {
                                    @Override
                                    public void setOnPositiveClick()
                                    {
                                        setDialogGONE();
                                        // After hiding the dialog, this pops the back stack
                                        // through Fragment_finish.
                                        Fragment_finish();
                                    }

                                    @Override
                                    public void setOnNegativeClick()
                                    {
                                        setDialogGONE();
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
            }
        }
    }
    /**
     * Runs when the start picker is confirmed. It zero-pads, stores client_start_timer, replaces
     * the first section's label and posts a refresh.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener_start = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            String h=String.valueOf(hourOfDay);
            String min=String.valueOf(minute);
            // Padding keeps the "HH:mm" form that save splits. Hour 7 and minute 5 give "07:05".
            if (hourOfDay<10) h="0"+h;
            if (minute<10) min="0"+min;
            String timer_start_s = h+":"+min;
            SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance();
            df.applyPattern("HH:mm");
            client_start_timer = timer_start_s;
            String timer = h+context.getResources().getString(R.string.fragment_routesetting_shi)+min+context.getResources().getString(R.string.fragment_routesetting_fen);
            // Uses the same section title as the first addSection call, so this replaces the start
            // label rather than adding a section.
            adapter.changeSection(context.getResources().getString(R.string.fragment_presentation1_guandnegshijian), new ArrayAdapter<String>(myActivity, R.layout.client_config_detail_timer_item, new String[]{timer}));
            Runnable runnableUi = new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.notifyDataSetChanged();
                }
            };
            handler.post(runnableUi);
        }

    };
    /**
     * Same steps as mTimeSetListener_start, but it writes client_end_timer and replaces the second
     * section's label.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener_end = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            String h = String.valueOf(hourOfDay);
            String min = String.valueOf(minute);
            if (hourOfDay < 10) h = "0" + h;
            if (minute < 10) min = "0" + min;
            String timer_end_s = h + ":" + min;
            SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance();
            df.applyPattern("HH:mm");
            client_end_timer = timer_end_s;

            String timer = h+context.getResources().getString(R.string.fragment_routesetting_shi)+min+context.getResources().getString(R.string.fragment_routesetting_fen);
            adapter.changeSection(context.getResources().getString(R.string.fragment_presentation1_kaidengshijian), new ArrayAdapter<String>(myActivity, R.layout.client_config_detail_timer_item, new String[]{timer}));
            Runnable runnableUi = new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.notifyDataSetChanged();
                }
            };
            handler.post(runnableUi);
        }
    };





    /**
     * Set to true each time a Get_Led result with code 200 arrives.
     */
    private boolean led_flag = false;
}
