/*
 * Lets the user view and change a PPPoE username and password and dial the connection, with
 * workerService doing the actual work. When the view is created it starts workerService with
 * action Get_Ppoe_User. The button sends Add_PPOE, or only Add_PPOE_Dial if the input equals the
 * stored values; a successful Add_PPOE with the checkbox ticked is followed by Add_PPOE_Dial. Each
 * reply comes back through MyResultReceiver, tagged with an "opt" string, and is posted to a
 * main-thread Handler to update the views. Views, stored credentials, the switch state and the
 * cached link status are static fields shared by every instance, and each onCreateView overwrites
 * them.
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
import android.graphics.Point;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;
import calretro.kisslink.workerService;

/**
 * Screen fragment whose slide-out direction depends on is_press_back, which onBackPressed sets and
 * onCreateAnimator clears after building one animator.
 */
public class Fragment_network_pppoe extends BackHandledFragment {
    Context context;
    static Activity myActivity;
    View myView;
    /**
     * Switch state from the last successful Get_Ppoe_User: "off" gives false and any other value
     * gives true. It starts false, so onCreateView does not call enable_pppoe until a fetch has
     * reported the switch on.
     */
    static boolean pppoe_switch = false;
    /**
     * onCreateView sets this before fetching, and onStart clears it, so each new view sends one
     * Get_Ppoe_User request.
     */
    static boolean is_send_pppoe_req = false;
    /**
     * Cached link status that onCreateView uses before a fetch returns. It is set from each
     * successful fetch, which may store null and skip the status block, and it is set to
     * "UPLINK_PPPOE_SUCCESS" after a successful dial.
     */
    static String ppoe_status_default = "UPLINK_PPPOE_FAIL";

    /**
     * The constant names match both the service action strings used in the intents and the "opt"
     * value each reply carries.
     */
    private enum Command {

        Add_PPOE,
        Get_Ppoe_User,
        Add_PPOE_Dial,

        ; //结束标志

        /**
         * Command.valueOf needs an exact, case-sensitive name; an unknown name or a null str
         * throws, and that exception is caught, so the method returns null in those cases.
         */
        public static Command fromString(String str) {
            Command command = null;

            try {
                command = Command.valueOf(str);
            } catch (Exception e) {

            }
            return command;
        }
    }

    /**
     * One receiver is put into every intent as the "receiver" extra, so replies to all three
     * commands come back to the same onReceiveResult.
     */
    static MyResultReceiver resultReceiver;
    /**
     * Created in onCreateView, so runnables posted to it run on the main thread, where views may
     * be touched.
     */
    private static Handler handler = null;//在主线程中
    static EditText wan_username;
    static EditText wan_password;
    static CheckBox ppoe_dial_cb;
    static Button wan_btn;
    static TextView pppoe_status_tv;
    /**
     * Stored credentials, last loaded by Get_Ppoe_User or committed after an Add_PPOE without
     * dialing; the click handler compares input against them.
     */
    static String ppoe_username;
    static String ppoe_password;
    /**
     * Trimmed input from the latest submit, kept so an Add_PPOE success without a dial can commit
     * it as the stored values.
     */
    static String ppoe_username_new;
    static String ppoe_password_new;

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; the name given here must match the one passed to onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("Fragment_network_pppoe"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_network_pppoe");
    }

    Fragment my_fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_network_config_pppoe, container, false);
        my_fragment = this;
        myView = rootView;
        myActivity = getActivity();
        context = getActivity();
        // The receiver gets a null Handler, so onReceiveResult runs on whatever thread the service
        // sends the reply from; that is why every view change there is posted through this
        // handler.
        handler = new Handler();//在主线程中
        resultReceiver = new MyResultReceiver(null);

        setTitleShowBack();

        // These static fields are replaced on each view creation, so static helpers and the
        // receiver always work on the newest view.
        wan_username = (EditText) myView.findViewById(R.id.wan_username);
        wan_password = (EditText) myView.findViewById(R.id.wan_password);
        ppoe_dial_cb = (CheckBox) myView.findViewById(R.id.wan_config_auto_checkbox);
        pppoe_status_tv = (TextView) myView.findViewById(R.id.pppoe_status_tv);
        wan_btn = (Button) myView.findViewById(R.id.network_wan_config_btn);
        wan_btn.setEnabled(true);
        wan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText username = wan_username;
                final EditText password = wan_password;
                // Checks run in order: empty username, then empty password, each giving its own
                // one-button dialog; only input with both fields non-empty after trimming reaches
                // a request.
                if (username.getText().toString().trim().length() == 0) {//用户名为空
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshuruyonghuming));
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
                } else if (password.getText().toString().trim().length() == 0) {//密码为空
                    setDialogVISIBLE();
                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshurumima));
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
                } else {
                    // Saved before the request so that a later Add_PPOE reply can compare and
                    // commit them.
                    ppoe_username_new = username.getText().toString().trim();
                    ppoe_password_new = password.getText().toString().trim();
                    if (ppoe_username_new.length() == 0 || ppoe_password_new.length() == 0) {
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_yonghuminghuomimabukeweikong));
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
                    } else {

                        // If the trimmed input equals the values last loaded or saved, only a dial
                        // is requested and Add_PPOE is skipped. ppoe_username and ppoe_password
                        // stay null until a Get_Ppoe_User result sets them, and a null stored
                        // value never counts as equal.
                        if (ppoe_username_new.equals(ppoe_username) && ppoe_password_new.equals(ppoe_password)) {

                            final CheckBox ppoe_dial = ppoe_dial_cb;
                            // Unchanged credentials need no save step, so only the dial is
                            // requested; the start is posted, so it runs after this click handler
                            // returns.
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    String MY_ACTION = "Add_PPOE_Dial";

                                    Intent intent = new Intent(myActivity, workerService.class);
                                    intent.setAction(MY_ACTION);
                                    intent.putExtra("receiver", resultReceiver);
                                    myActivity.startService(intent);
                                    setProgressBarVisible();
                                }
                            };
                            handler.post(runnableUi);
                        } else {
                            // Credentials differ from the stored ones, or none are stored, so they
                            // are saved first. The dial follows from the Add_PPOE reply only if
                            // the checkbox is ticked then.
                            String MY_ACTION = "Add_PPOE";

                            Intent intent = new Intent(myActivity, workerService.class);
                            intent.setAction(MY_ACTION);
                            intent.putExtra("receiver", resultReceiver);
                            intent.putExtra("username", username.getText().toString().trim());
                            intent.putExtra("password", password.getText().toString().trim());
                            myActivity.startService(intent);
                            setProgressBarVisible();
                        }
                    }
                }
            }
        });


        // Fetch the current PPPoE settings once per view. The reply fills the fields and the
        // status asynchronously through MyResultReceiver.
        if (!is_send_pppoe_req) {
            is_send_pppoe_req = true;

            final Intent intent = new Intent(myActivity, workerService.class);
            intent.putExtra("receiver", resultReceiver);
            intent.setAction("Get_Ppoe_User");
            myActivity.startService(intent);
            setProgressBarVisible();
        }

        // Until the fetch replies, the UI reflects the values cached from the previous fetch. A
        // first view has the switch off and the status "UPLINK_PPPOE_FAIL", so it shows the gray
        // not-connected text.
        if (pppoe_switch) {
            enable_pppoe();
        } else {
            disable_pppoe();
        }
        // The connected text and tiffany_blue color appear only when the cached status is
        // "UPLINK_PPPOE_SUCCESS" and the switch is on; every other non-null status gets the gray
        // text. In both cases the checkbox is ticked.
        if (ppoe_status_default != null) {
            if (ppoe_status_default.equals("UPLINK_PPPOE_SUCCESS") && pppoe_switch) {
                pppoe_status_tv.setText(myActivity.getResources().getString(R.string.fragment_routesetting_yilianjie));

                pppoe_status_tv.setTextColor(getResources().getColor(R.color.tiffany_blue));
                ppoe_dial_cb.setChecked(true);
            } else {
                pppoe_status_tv.setText(myActivity.getResources().getString(R.string.activity_main_weilianjie));
                pppoe_status_tv.setTextColor(getResources().getColor(R.color.gray));
                ppoe_dial_cb.setChecked(true);

            }
        }
        return rootView;
    }

    /**
     * Static so the receiver's runnables can call it; it relies on the static view fields set in
     * onCreateView.
     */
    static void enable_pppoe() {
        wan_username.setEnabled(true);
        wan_password.setEnabled(true);
        ppoe_dial_cb.setEnabled(true);
    }

    static void disable_pppoe() {
    }

    /**
     * Set only between onStart and onStop; replies that arrive while the fragment is stopped are
     * dropped without touching views.
     */
    boolean is_activity_run = false;

    @Override
    public void onStart() {
        is_activity_run = true;
        super.onStart();
        // Clearing the flag here lets the next onCreateView, for example on return from the back
        // stack, fetch again.
        is_send_pppoe_req = false;
    }

    @Override
    public void onStop() {
        is_activity_run = false;
        super.onStop();
    }

    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();


        //获取屏幕大小
        display.getSize(size);

        // With a display 1080 px wide: entering slides from 1080 to 0, leaving forward slides from
        // 0 to -1080, and leaving by back press slides from 0 to 1080.
        float displayWidth = size.x;
        final Animator animator;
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
                }
            });
        } else if (!is_press_back) {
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
        // Cleared after every animator, so one back press affects only the next transition.
        is_press_back = false;
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;
    }

    private static boolean is_press_back = false;

    @Override
    public boolean onBackPressed() {
        // Marks a back-press exit only if "fragment_route_setting" is in the fragment manager; in
        // that case it also raises Fragment_RouteSetting.is_press_back_to_me. Otherwise
        // is_press_back falls back to false, so the exit slides left.
        is_press_back = true;
        Fragment_RouteSetting fragment_routesetting = (Fragment_RouteSetting) myActivity.getFragmentManager().findFragmentByTag("fragment_route_setting");//回退栈中的碎片
        if (fragment_routesetting != null) {
            Fragment_RouteSetting.is_press_back_to_me = true;
        } else {
            is_press_back = false;//在回退栈找不到对应我的碎片
        }
        return false;
    }

    /**
     * Pops the back stack only if a fragment with this fragment's tag is still registered. It is
     * called from the reply dialog for unrecognized result codes.
     */
    private void Fragment_finish() {

        FragmentManager fManager = getActivity().getFragmentManager();
        if (fManager.findFragmentByTag(my_fragment.getTag()) == null) {
        } else {
            fManager.popBackStack();//如果弹出栈中是此碎片，弹出
        }
    }


    /**
     * Handles replies from workerService. resultCode 200 is success, 100 is failure, and any other
     * code shows a fixed dialog. The command is read from the "opt" string, and view work is
     * posted to handler.
     */
    class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {//处理服务请求返回的数据

            if (is_activity_run) {
                String opt;//当前请求的指令
                // In each branch the progress bar is hidden after the switch, and the posted
                // runnables may still be pending at that point.
                if (resultCode == 200) {//请求成功
                    opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Get_Ppoe_User: {//获取PPPOE配置成功之后，更新界面
                            final String user = resultData.getString("username");
                            final String psw = resultData.getString("password");
                            final String ppoe_switch = resultData.getString("switch");
                            final String pppoe_status = resultData.getString("pppoe_status");//获取pppoe的连接状态
                            // Cached right away on the receiver thread so a view created later
                            // starts from this status, even before the posted runnable runs.
                            ppoe_status_default = resultData.getString("pppoe_status");//获取pppoe的连接状态
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    // The fetched values become the stored baseline that the click
                                    // handler compares against.
                                    ppoe_username = user;
                                    ppoe_password = psw;
                                    wan_username.setText(ppoe_username);
                                    wan_password.setText(ppoe_password);
                                    // A new pair of watchers is added on each successful fetch;
                                    // any edit re-enables wan_btn.
                                    wan_username.addTextChangedListener(new EditTextWatcher(wan_username));
                                    wan_password.addTextChangedListener(new EditTextWatcher(wan_password));
                                    //判断当前状态
                                    if (ppoe_switch.equals("off")) {
                                        pppoe_switch = false;
                                        disable_pppoe();
                                    } else {//on
                                        pppoe_switch = true;
                                        enable_pppoe();
                                    }
                                    if (pppoe_status != null) {
                                        if (pppoe_status.equals("UPLINK_PPPOE_SUCCESS") && pppoe_switch) {
                                            pppoe_status_tv.setText(myActivity.getResources().getString(R.string.fragment_routesetting_yilianjie));

                                            pppoe_status_tv.setTextColor(getResources().getColor(R.color.tiffany_blue));
                                            ppoe_dial_cb.setChecked(true);
                                        } else {
                                            pppoe_status_tv.setText(myActivity.getResources().getString(R.string.activity_main_weilianjie));
                                            pppoe_status_tv.setTextColor(getResources().getColor(R.color.gray));
                                            ppoe_dial_cb.setChecked(true);

                                        }
                                    }
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                        // The save succeeded. If the checkbox is ticked, the dial is chained;
                        // otherwise the new input is committed as the stored credentials. On the
                        // dial path ppoe_username and ppoe_password keep their old values.
                        case Add_PPOE: {
                            final CheckBox ppoe_dial = ppoe_dial_cb;
                            if (ppoe_dial.isChecked()) {

                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {
                                        final String MY_ACTION = "Add_PPOE_Dial";

                                        Intent intent = new Intent(myActivity, workerService.class);
                                        intent.setAction(MY_ACTION);
                                        intent.putExtra("receiver", resultReceiver);
                                        myActivity.startService(intent);
                                        setProgressBarVisible();
                                    }
                                };
                                handler.post(runnableUi);
                            } else {//不拔号
                                // No dial, so the submitted values become the baseline and are
                                // written back into the fields.
                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {


                                        ppoe_dial_cb.setChecked(ppoe_dial_cb.isChecked());
                                        ppoe_username = ppoe_username_new;
                                        ppoe_password = ppoe_password_new;
                                        wan_username.setText(ppoe_username);
                                        wan_password.setText(ppoe_password);
                                    }
                                };
                                handler.post(runnableUi);
                            }

                            break;
                        }
                        // Dial succeeded: show connected and cache "UPLINK_PPPOE_SUCCESS" so a
                        // recreated view starts as connected.
                        case Add_PPOE_Dial: {
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    pppoe_status_tv.setText(myActivity.getResources().getString(R.string.fragment_routesetting_yilianjie));
                                    pppoe_status_tv.setTextColor(getResources().getColor(R.color.tiffany_blue));
                                    ppoe_status_default = "UPLINK_PPPOE_SUCCESS";
                                    ppoe_dial_cb.setChecked(ppoe_dial_cb.isChecked());
                                    ppoe_dial_cb.setChecked(ppoe_dial_cb.isChecked());
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_PPPOElianjiechenggong));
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
                            handler.post(runnableUi);
                            break;
                        }
                    }
                    setProgressBarGone();
                } else if (resultCode == 100) {//请求失败
                    opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Get_Ppoe_User: {//获取PPPOE配置失败
                            // An empty baseline can never equal accepted input, because empty
                            // input is rejected earlier, so after a failed fetch every submit
                            // sends Add_PPOE.
                            ppoe_username = "";
                            ppoe_password = "";
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    disable_pppoe();
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_huoquPPPPOEpeizhishibai));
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
                            handler.post(runnableUi);
                            break;
                        }
                        case Add_PPOE: {//设置PPPOE用户名密码失败，恢复原值
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {

                                    // The baseline was not changed on this path, so the fields
                                    // fall back to the last fetched or committed values.
                                    wan_username.setText(ppoe_username);
                                    wan_password.setText(ppoe_password);
                                }
                            };
                            handler.post(runnableUi);


                            break;
                        }
                        // Dial failed: the status shows gray not-connected text, but
                        // ppoe_status_default keeps its previous value.
                        case Add_PPOE_Dial: {

                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    ppoe_dial_cb.setChecked(ppoe_dial_cb.isChecked());
                                    pppoe_status_tv.setText(myActivity.getResources().getString(R.string.activity_main_weilianjie));
                                    pppoe_status_tv.setTextColor(getResources().getColor(R.color.gray));

                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_PPPOEbohaoshibaitanhao));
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
                            handler.post(runnableUi);
                            break;
                        }
                    }

                    setProgressBarGone();
                } else {
                    // Any result code other than 200 or 100 gets the same message for all three
                    // commands. This dialog keeps its negative button, and its positive button
                    // also closes this page.
                    opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Get_Ppoe_User:
                        case Add_PPOE:
                        case Add_PPOE_Dial: {
                            Runnable runnableUi = new Runnable() {
                                @Override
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
                    }

                    setProgressBarGone();
                }
            }
        }
    }

    /**
     * Keeps the EditText it watches; only onTextChanged acts, on every change to the text.
     */
    class EditTextWatcher implements TextWatcher {
        private EditText et;

        public EditTextWatcher(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-enables the submit button after any edit to a watched field.
            wan_btn.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

}
