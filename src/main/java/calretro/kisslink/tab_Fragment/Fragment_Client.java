/*
 * Client screen with two tabs, left and right, each backed by a child fragment shown in the
 * client_fragment container. onCreateView builds both children and restores the last chosen tab
 * from preferences. It uses the key "currentFragment" and falls back to left when nothing is
 * stored. Tab clicks call switchTab to move the indicator and recolour the labels, call
 * replaceFragment to swap the child, and save the choice. onCreateAnimator slides the whole screen
 * sideways. Two static flags choose the direction and are cleared after each animator is built, so
 * a set flag affects only one transition.
 */
package calretro.kisslink.tab_Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.R;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.ClientLeftFragment;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.ClientRightFragment;

public class Fragment_Client extends BackHandledFragment implements View.OnClickListener{
    private static final String TAG = Fragment_Client.class.getSimpleName();

    public static final int TAB_LEFT = 0;
    public static final int TAB_RIGHT = 1;

    /**
     * Read by onCreateAnimator to make the enter slide come from the left, then reset to false
     * there.
     */
    public static boolean is_press_back_to_me = false;
    private static boolean is_press_back = false;

    /**
     * Holds the last tab passed to switchTab, either TAB_LEFT or TAB_RIGHT.
     */
    private int mCurrentTabState = 0;

    private View mView;

    //左侧界面
    private ClientLeftFragment leftFragment = null;
    //右侧界面
    private ClientRightFragment rightFragment = null;

    //切换制表区
    private TextView mLeftTv, mRightTv;
    //切换可是区域
    private View mLeftView;
    private FrameLayout fragment;
    //用来表示当前显示的界面
    private Fragment currentFragment;

    private Activity mActivity;
    private FragmentTransaction transaction;

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("Fragment_Client");
    }

    @Override
    public void onPause() {
        // Cleared before pausing so that the first replaceFragment after the view is rebuilt
        // always commits, even for the same tab.
        currentFragment = null;
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("Fragment_Client");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes of the root element are not
        // applied from a container.
        mView = inflater.inflate(R.layout.activity_client, null);
        mActivity = getActivity();
        mLeftTv = (TextView) mView.findViewById(R.id.client_left_tv);
        mRightTv = (TextView) mView.findViewById(R.id.client_right_tv);
        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        // Hides any loading overlay left visible by the previous screen, and then the shared title
        // bar.
        setProgressBarGone();
        mLeftView = mView.findViewById(R.id.client_left_view);
        setTitleViewGone();
        //实例化界面
        leftFragment = new ClientLeftFragment();
        rightFragment = new ClientRightFragment();

        setTitleShowEdit();
        //恢复上次选中的界面
        String currentFragmentFlag = pref.getString("currentFragment", "left");
        if("left".equals(currentFragmentFlag)){
            replaceFragment(null, leftFragment);
            switchTab(TAB_LEFT);
        }
        else{
            replaceFragment(null, rightFragment);
            switchTab(TAB_RIGHT);
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // The title bar is hidden again on every transition, whether entering or leaving.
        setTitleViewGone();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Worked example: on a 1080-pixel-wide display, the normal enter animates translationX
        // from 1080 to 0, so the screen slides in from the right edge.
        float displayWidth = size.x;
        Animator animator;
        if (enter) {
            if (!is_press_back_to_me) {
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{displayWidth, 0});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The divider with id left_line is hidden once the slide finishes.
                        mView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });
            } else {
                // Entering from -1080 to 0 slides the screen in from the left instead.
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{-displayWidth, 0});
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
            if (!is_press_back) {
                // The normal exit animates from 0 to -1080, sliding the screen off to the left.
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{0, -displayWidth});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                // The exit used for back goes from 0 to +1080, sliding off to the right, and keeps
                // left_line visible only while it moves.
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{0, displayWidth});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });
            }
        }
        // Both flags reset here, so the next transition uses the default directions unless a flag
        // is set again first.
        is_press_back = false;
        is_press_back_to_me = false;
        // The duration comes from a resource integer, so every direction runs for the same length.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));

        return animator;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, so this screen claims no back press.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.client_left_tv:
                switchTab(TAB_LEFT);
                // Swaps the child, then saves the choice with commit, which writes synchronously
                // and is read back in onCreateView.
                replaceFragment(rightFragment, leftFragment);//左边
                editor.putString("currentFragment", "left");
                editor.commit();
                break;
            case R.id.client_right_tv:
                switchTab(TAB_RIGHT);
                replaceFragment(leftFragment, rightFragment);//右边
                editor.putString("currentFragment", "right");
                editor.commit();
                break;
        }
    }

    private void switchTab(int clickTab) {
        WindowManager wm = getActivity().getWindowManager();
        // Worked example: on a 1080-pixel display, width is 540, so the indicator is 540*3/4 = 405
        // pixels wide.
        int width = wm.getDefaultDisplay().getWidth()/2;
        ViewGroup.LayoutParams params = mLeftView.getLayoutParams();
        params.width = width*3/4;
        mLeftView.setLayoutParams(params);

        String currentFragmentFlag = pref.getString("currentFragment", "null");

        if (clickTab == TAB_LEFT) {
            // Selecting left slides the indicator from 540 to 540/8 = 67 (integer division);
            // selecting right slides it from 67 to 67+540 = 607 over 500 ms.
            ObjectAnimator.ofFloat(mLeftView, "translationX",width,width/8).setDuration(500).start();
            mLeftTv.setTextColor(getResources().getColor(R.color.white));
            mRightTv.setTextColor(getResources().getColor(R.color.client_n));
        } else {
            ObjectAnimator.ofFloat(mLeftView, "translationX",width/8,width/8+width).setDuration(500).start();
            mRightTv.setTextColor(getResources().getColor(R.color.white));
            mLeftTv.setTextColor(getResources().getColor(R.color.client_n));
        }

        mCurrentTabState = clickTab;
    }


    private void replaceFragment(Fragment from, Fragment to) {
        // When the target is already shown, no transaction is made.
        if (currentFragment != to) {
            transaction = getFragmentManager().beginTransaction();
            // replace removes whatever is in the container, and both children use the same tag.
            transaction.replace(R.id.client_fragment , to, "fragment_client_setting");
            // commit schedules the transaction asynchronously, while currentFragment is updated at
            // once so that a second quick tap on the same tab is ignored.
            transaction.commit();
            currentFragment = to;
        }
    }



}
