/*
 * Lets the user add a Wi-Fi network entry (SSID, authentication type and password) to the BSS
 * passed in as the "bss" argument. The button handler checks the input in a fixed order and stops
 * at the first failure with a one-button message. On success it asks for confirmation, then starts
 * workerService with the "Add_Bss" action and a MyResultReceiver. The receiver's callback closes
 * the fragment or reports failure, but only while is_activity_run is true between onStart and
 * onStop. is_press_back links onBackPressed to onCreateAnimator so a back press slides the page
 * out to the right instead of the left.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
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

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.workerService;

/**
 * Caches the inflated view, activity and input manager in onCreateView so the listeners and the
 * receiver can reach them later. ssid_new, auth_new and psw_new hold the trimmed values of the
 * last input that passed the first three checks.
 */
public class Fragment_ssid_add extends BackHandledFragment {
    View myView;
    Context context;
    Activity  myActivity;
    Fragment my_fragment;
    InputMethodManager imm;
    ArrayAdapter<String> adapter;
    private Spinner spinner;
    private EditText ssid_config_password;
    private CheckBox ssid_config_password_eye_ck;
    String bss_default = "";
    /**
     * True only between onStart and onStop; MyResultReceiver drops every result that arrives while
     * it is false.
     */
    boolean is_activity_run = false;
    /**
     * Set by onBackPressed and read by the next onCreateAnimator call, which resets it to false
     * whatever direction it chose.
     */
    boolean is_press_back=false;
    String ssid_new = "";
    String auth_new = "";
    String psw_new = "";
    /**
     * Created in onCreateView on the thread that builds the view, so runnables posted to it run on
     * that thread.
     */
    private Handler handler = null;
    MyResultReceiver resultReceiver;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Fragment_ssid_add");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_ssid_add");
    }

    //判断字符串是否只包含编码小于127的字符
    public static boolean isPureAscii(String url){
        boolean ok = true;
        for(int i=0;i<url.length();i++){

            char c = url.charAt(i);

            if((int)c>=127 || (int)c<0){
                ok = false;
                break;
            }
        }
        return ok;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        myActivity = getActivity();
        LayoutInflater inflater_ssid = inflater;
        View rootView = inflater_ssid.inflate(R.layout.activity_ssid_config_add,container, false);
        myView = rootView;
        my_fragment = this;
        // Fetched here with the activity context; onCreateView must run before any listener or the
        // receiver uses these fields.
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new Handler();
        // A null handler means onReceiveResult runs on whatever thread delivers the result. That
        // is why its dialog work is posted through handler.
        resultReceiver = new MyResultReceiver(null);

        //控制密码显示与隐藏
        ssid_config_password = (EditText) myView.findViewById(R.id.ssid_config_password);
        ssid_config_password_eye_ck = (CheckBox) myView.findViewById(R.id.ssid_config_password_eye_ck);
        ssid_config_password_eye_ck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches move the cursor to the end of the text after changing the input
                // type, so typing continues where the user left off. Checked shows the text as a
                // visible password; unchecked restores the masked password type.
                if (ssid_config_password_eye_ck.isChecked()) {
                    ssid_config_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = ssid_config_password.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    ssid_config_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = ssid_config_password.getText();
                    Selection.setSelection(etable, etable.length());
                }

            }
        });

        //获取传进来的bss
        bss_default = getArguments().getString("bss").trim();

        spinner = (Spinner)myView.findViewById(R.id.SSID_auth_Spinner);
        // Only "WPA2" and "WPA" are added, in that order, so the first selection is WPA2.
        adapter = new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line);
        adapter.add("WPA2");
        adapter.add("WPA");
        spinner.setPrompt(myActivity.getResources().getString(R.string.fragment_routesetting_qingxuanzheyanzhengfangshi));
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The comparison ignores case, so any "open" entry would hide the password field
                // and its label. INVISIBLE keeps their layout space, so the rest of the form does
                // not shift.
                if (parent.getItemAtPosition(position).toString().toUpperCase().equals("OPEN")) {
                    TextView temp = (TextView) myView.findViewById(R.id.ssid_config_password);
                    temp.setVisibility(View.INVISIBLE);
                    TextView temp1 = (TextView) myView.findViewById(R.id.ssid_config_text);
                    temp1.setVisibility(View.INVISIBLE);
                } else {
                    TextView temp = (TextView) myView.findViewById(R.id.ssid_config_password);
                    temp.setVisibility(View.VISIBLE);
                    TextView temp1 = (TextView) myView.findViewById(R.id.ssid_config_text);
                    temp1.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btn = (Button)myView.findViewById(R.id.ssid_config_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText ssid_et = (EditText)myView.findViewById(R.id.ssid_config_name);
                EditText psw_et = (EditText)myView.findViewById(R.id.ssid_config_password);
                Spinner auth_sp = (Spinner)myView.findViewById(R.id.SSID_auth_Spinner);

                // Both texts are trimmed before any check, so "  MyNet  " is validated and sent as
                // "MyNet". auth is lowercased, so a WPA2 selection is sent as "wpa2".
                final String ssid = ssid_et.getText().toString().trim();
                final String password = psw_et.getText().toString().trim();
                final String auth = auth_sp.getSelectedItem().toString().toLowerCase();


                // The checks run in order and stop at the first failure: empty SSID, then empty
                // password for a non-open type, then non-ASCII SSID, then password length and
                // spaces. Each failure shows the dialog with only the positive button, which just
                // closes the dialog.
                if (ssid.length() == 0) {//判断ssid name是否为空
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources()
                            .getString(R.string.fragment_routesetting_qingshuruSSID));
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

                } else if (!auth.toString().toUpperCase().equals("OPEN") && password.length() == 0) { //判断当加密方式不为open的时候，密码是否为空
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources()
                            .getString(R.string.fragment_routesetting_qingshuruwifidemima));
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

                }else if (!isPureAscii(ssid)) {  //如果包含非法字符或汉字 给出提示
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources()
                            .getString(R.string.fragment_routesetting_ssidzhongbaohanfeifazifu));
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
                } else {
                    ssid_new = ssid.trim();
                    auth_new = auth;
                    psw_new = password.trim();


                    //判断密码是否少于8位、多于63位或包含空格
                    if (!auth_new.equals("open") && (psw_new.length() < 8 || psw_new.length() > 63 || psw_new.contains(" "))) {
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources()
                                .getString(R.string.fragment_routesetting_mimabuhefadouhaoqingshuru8dao63weideyingwenmimadouhaobingqiebunengbaohankongge));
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

                    } else {
                        // Posted to handler, so the confirmation dialog appears after the click
                        // handler returns. Confirming sends the same trimmed ssid and password
                        // that passed the checks. Cancelling closes the dialog and pops this
                        // fragment.
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources()
                                        .getString(R.string.fragment_routesetting_shifoquerentianjia));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        setDialogGONE();
                                        // The progress indicator stays up until MyResultReceiver
                                        // calls setProgressBarGone. That only happens if a result
                                        // arrives while the fragment is started.
                                        setProgressBarVisible();
                                        final String MY_ACTION = "Add_Bss";
                                        Intent intent = new Intent(myActivity,workerService.class);
                                        intent.putExtra("receiver",resultReceiver);
                                        intent.putExtra("ssid",ssid);
                                        intent.putExtra("password",password);
                                        intent.putExtra("auth",auth);
                                        intent.putExtra("bss",bss_default);
                                        // workerService tells requests apart by this action, and
                                        // it must put the same "Add_Bss" text under "opt" in its
                                        // reply, since Command.fromString matches it exactly.
                                        intent.setAction(MY_ACTION);
                                        myActivity.startService(intent);
                                    }

                                    @Override
                                    public void setOnNegativeClick() {
                                        setDialogGONE();
                                        Fragment_finish();
                                    }
                                });

                            }
                        };
                        handler.post(runnableUi);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        is_activity_run = true;
        super.onStart();
    }

    @Override
    public void onStop() {

        is_activity_run = false;
        super.onStop();
    }

    public int get_screen_width_px() {
        Rect frame = new Rect();
        // Returns the width of the part of the window that is visible on screen, which can differ
        // from the full display width used by onCreateAnimator.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.width();
    }

    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        // All slides move the full display width in pixels, so the page starts or ends exactly one
        // screen to the side.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayWidth = size.x;
        Animator animator = null;
        // Entering slides in from the right (translationX from width to 0). Leaving after a back
        // press slides out to the right; any other exit slides out to the left. For example, on a
        // 1080 px display an ordinary exit goes from 0 to -1080 and a back-press exit from 0 to
        // 1080.
        if (enter) {
            animator = ObjectAnimator.ofFloat(this, "translationX", displayWidth, 0);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The left_line view stays hidden whenever the page is at rest. It is shown
                    // only during a back-press exit slide, from onAnimationStart in that branch.
                    myView.findViewById(R.id.left_line).setVisibility(View.GONE);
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
        // Reset here so a back press affects only the very next transition.
        is_press_back=false;
        // The duration comes from the animator_duration integer resource, so every slide in the
        // app that uses that resource runs at the same speed.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;
    }

    @Override
    public boolean onBackPressed() {

        // The flag is kept only if a Fragment_ssid_config with tag "fragment_ssid_config" is
        // registered. In that case that fragment's static is_press_back_to_me is set as well, so
        // both pages know the transition came from a back press. Returns false in every case.
        is_press_back=true;
        FragmentManager fManager = myActivity.getFragmentManager();
        Fragment_ssid_config exist = (Fragment_ssid_config) fManager.findFragmentByTag("fragment_ssid_config");
        if (exist != null) {
            Fragment_ssid_config.is_press_back_to_me = true;
        }else
            is_press_back=false;
        return false;
    }




    //关闭当前Fragment
    private void Fragment_finish() {
        // Pops the back stack only while a fragment with this fragment's tag is still registered.
        // This keeps a late confirm or result callback from popping some other entry.
        FragmentManager fManager = getActivity().getFragmentManager();
        Fragment exist = fManager.findFragmentByTag(my_fragment.getTag());
        if (exist!=null) {
            fManager.popBackStack();
        }

    }
    static int wifi_status_check_time = 0;
    class MyResultReceiver extends ResultReceiver {

        public MyResultReceiver(Handler handler) { super(handler);}

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (is_activity_run) {
                if (resultCode == 200) {
                    String opt = resultData.getString("opt");

                    switch (Command.fromString(opt)) {
                        case Add_Bss:

                            Fragment_finish();
                            break;
                        default:
                            break;
                    }
                    setProgressBarGone();
                } else if (resultCode == 100) {
                    String opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Add_Bss:

                            Log.e("resultData",""+resultData);

                            Fragment_finish();
                            break;
                        default:
                            break;
                    }
                    setProgressBarGone();
                }else {
                    String opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Add_Bss:
                            // This callback may run off the thread that owns the views, so the
                            // dialog is built in a runnable posted to handler.
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources()
                                            .getString(R.string.activity_admin_detailninbushiluyouqideguanliyuanwufajinxingcaozuo));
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
                        default:
                            break;
                    }
                    setProgressBarGone();

                }
            }
        }
    }

    private enum Command {

        Add_Bss;

        /**
         * Maps the exact constant name, case-sensitive, to a Command. A name that matches nothing
         * leaves the result null instead of throwing. For example, "Add_Bss" maps to Add_Bss,
         * while "add_bss" gives null.
         */
        public static Command fromString(String Str) {
            Command command = null;
            try {
                command = Command.valueOf(Str);
            } catch (Exception allE) {
            }
            return command;
        }
    }
}
