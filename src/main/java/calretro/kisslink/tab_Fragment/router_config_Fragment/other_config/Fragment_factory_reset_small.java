/*
 * Shows one button that, once the user confirms, asks workerService to delete the user's
 * personalised router settings and then shows the outcome in an alert. onCreateView sizes the
 * button and hooks its click to the inherited confirm dialog. Confirming starts the service with
 * action "Setup_Factory", fac_flag "fac" and a MyResultReceiver, and shows a progress dialog until
 * a reply comes. MyResultReceiver maps the result code to a success, network-failure or
 * not-administrator alert, and confirming the last one leaves the screen through Fragment_finish.
 * is_activity_run, set in onStart and cleared in onStop, gates those results, and is_press_back,
 * set in onBackPressed, picks the direction of the next exit slide.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.other_config;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;
import calretro.kisslink.workerService;

public class Fragment_factory_reset_small extends BackHandledFragment {
    /**
     * Assigned this in onCreateView; Fragment_finish uses its tag to look the fragment up before
     * popping the back stack.
     */
    Fragment my_fragment;// 记录当前fragment随时备用
    View myView;
    /**
     * Holds the same activity as context; both are taken from getActivity() in onCreateView.
     */
    Activity myActivity;
    Context context;
    InputMethodManager imm;
    //　接收消息的handler
    private Handler handler = null;
    /**
     * Stays null until the user first confirms; MyResultReceiver dismisses it on every handled
     * result.
     */
    private ProgressDialog myDialog;

    /**
     * Static, so it is shared across instances and replaced on every onCreateView call.
     */
    static Button advance_config_fac;

    /**
     * True from onStart until onStop; results reaching MyResultReceiver at other times are
     * ignored.
     */
    boolean is_activity_run = false;
    /**
     * Written by onBackPressed and read, then cleared, by the next onCreateAnimator call.
     */
    boolean is_press_back = false;

    public Fragment_factory_reset_small() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matched by onPageEnd in onPause, so analytics time the page only while it is resumed.
        MobclickAgent.onPageStart("Fragment_factory_reset_small");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_factory_reset_small");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        myActivity = getActivity();
        View view = inflater.inflate(R.layout.activity_other_config_factory_reset_small, container, false);
        myView = view;
        my_fragment = this;
        handler = new Handler();

        // A null handler makes ResultReceiver run onReceiveResult on the sender's thread, which is
        // why the alerts there go through handler.
        resultReceiver = new MyResultReceiver(null);
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        setTitleShowBack();

        advance_config_fac = (Button) myView.findViewById(R.id.advance_config_fac);
        // The button takes 75% of the visible window width at a 3.8:1 ratio; for example, a 720 px
        // frame gives 540 px wide and 142 px high, since the int cast drops 142.1 to 142.
        double btn_width = get_screen_width_px() * 0.75;
        double btn_heigh = btn_width / 3.80;
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) advance_config_fac.getLayoutParams();
        linearParams.height = (int)btn_heigh;
        linearParams.width = (int)btn_width;
        advance_config_fac.setLayoutParams(linearParams);
        advance_config_fac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing and configuring the confirm dialog is posted rather than done inside
                // onClick itself.
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        setDialogVISIBLE();
                        // Asks whether to delete the user's personalised settings and warns that
                        // the router will restart; both listeners hide the dialog before acting.
                        mMyAffirmCancelDialog.setMessage("是否删除用户的个性化设置？(该操作会造成路由器重启)");
                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {
                                setDialogGONE();

                                String MY_ACTION = "Setup_Factory";
                                Intent intent = new Intent(myActivity, workerService.class);
                                intent.setAction(MY_ACTION);
                                // "fac" is what sets this request apart from the "all" wipe sent
                                // by Fragment_factory_reset; action and receiver are the same.
                                intent.putExtra("fac_flag", "fac");
                                intent.putExtra("receiver", resultReceiver);
                                myActivity.startService(intent);
                                // Indeterminate and cancelable with the back key, but the next
                                // line blocks closing it by touching outside; MyResultReceiver
                                // dismisses it when a result arrives.
                                myDialog = ProgressDialog.show(
                                        myActivity,
                                        "正在执行删除操作",
                                        "连接中,请稍后..",
                                        true, true);
                                myDialog.setCanceledOnTouchOutside(false);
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

        return view;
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

    private void Fragment_finish() {
        FragmentManager fManager = getActivity().getFragmentManager();
        // Pops whatever entry is on top of the back stack, and only while a fragment with this
        // fragment's tag is still in the manager.
        if (fManager.findFragmentByTag(my_fragment.getTag()) != null) {
            fManager.popBackStack();
        }
    }

    // 播放Fragment切换动画
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // 从右向左滑入
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The raw display width is used as the slide distance for entering and for both kinds of
        // exit.
        float displayWidth = size.x;

        Animator animator;
        // Entering slides from the right edge to zero and hides left_line once it finishes.
        if (enter) {
            animator = ObjectAnimator.ofFloat(this, "translationX", displayWidth, 0f);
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
        }
        // 滑出
        else {
            // A normal exit slides left off screen; an exit after a back press slides right and
            // shows left_line only while it runs.
            if (!is_press_back) {
                animator = ObjectAnimator.ofFloat(this, "translationX", 0f, -displayWidth);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                animator = ObjectAnimator.ofFloat(this, "translationX", 0f, displayWidth);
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

        // Cleared whichever branch ran, so a back press affects only the next exit animation.
        is_press_back = false;
        // Duration comes from the animator_duration integer resource, so the enter and exit slides
        // last the same time.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;
    }

    @Override
    public boolean onBackPressed() {
        is_press_back = true;
        // is_press_back stays true only if a fragment tagged "fragment_route_setting" exists, and
        // then that class's static is_press_back_to_me is also set; otherwise it is cleared again.
        // Always returns false.
        Fragment_RouteSetting fragment_routesetting = (Fragment_RouteSetting) myActivity.getFragmentManager().findFragmentByTag("fragment_route_setting");
        if (fragment_routesetting != null) {
            Fragment_RouteSetting.is_press_back_to_me = true;
        } else {
            is_press_back = false;
        }
        return false;
    }

    public int get_screen_width_px() {
        Rect frame = new Rect();
        // Width of the decor view's visible display frame, which can be smaller than the raw
        // display size used for the slides.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int width_px = frame.width();
        return width_px;
    }

    /**
     * Built in onCreateView and passed as the "receiver" extra with each reset request to
     * workerService.
     */
    MyResultReceiver resultReceiver;


    /**
     * Handles workerService's reply, reading the finished command's name from "opt" in resultData.
     */
    class MyResultReceiver extends ResultReceiver {

        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            if (is_activity_run) {
                // here we obtain the feedback from workerService
                String opt = resultData.getString("opt");
                // 200 means success, 100 means failure with a network hint, and any other code is
                // shown as lacking administrator rights.
                if (resultCode == 200) {
                    // Only Setup_Factory is handled, so an alert appears only when opt names that
                    // command.
                    switch (Command.fromString(opt)) {
                        case Setup_Factory:
                            // The progress dialog is dismissed right away, and only building the
                            // alert is posted to handler.
                            if (myDialog != null)
                                myDialog.dismiss();
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                    builder.setIcon(android.R.drawable.ic_dialog_info);
                                    builder.setTitle("提示");
                                    // Reports success and asks the user to wait for the device to
                                    // restart.
                                    builder.setMessage("执行成功，请等待客户机重启");
                                    builder.setPositiveButton("确认", null);
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }
                            };
                            handler.post(runnableUi);
                            break;
                    }
                } else if (resultCode == 100) {
                    // 执行失败
                    switch (Command.fromString(opt)) {
                        case Setup_Factory:
                            if (myDialog != null)
                                myDialog.dismiss();
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                    builder.setIcon(android.R.drawable.ic_dialog_info);
                                    builder.setTitle("提示");
                                    builder.setMessage("执行失败，请检查网络");
                                    builder.setPositiveButton("确认", null);
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }
                            };
                            handler.post(runnableUi);
                            break;
                    }
                } else {
                    switch (Command.fromString(opt)) {
                        case Setup_Factory:
                            if (myDialog != null)
                                myDialog.dismiss();
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                    builder.setIcon(android.R.drawable.ic_dialog_info);
                                    builder.setTitle("提示");
                                    builder.setMessage("您不是路由器的管理员，无法进行操作");
                                    // The not-administrator alert alone has a listener; confirming
                                    // it calls Fragment_finish.
                                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Fragment_finish();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }
                            };
                            handler.post(runnableUi);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Command names that may come back in "opt"; Setup_Factory is the only value.
     */
    private enum Command {
        Setup_Factory;

        public static Command fromString(String Str) {
            Command command = null;
            try {
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for null; the catch swallows both, so fromString returns
                // null in those cases.
                command = Command.valueOf(Str);
            } catch (Exception e) {

            }
            return command;
        }
    }
}
