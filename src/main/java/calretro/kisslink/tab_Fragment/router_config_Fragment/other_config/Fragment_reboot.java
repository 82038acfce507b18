/*
 * Runs a router reboot from a single button and reports the outcome in a dialog. A tap posts a
 * confirmation through mMyAffirmCancelDialog. Confirming starts workerService with action
 * Setup_Factory, fac_flag "reboot" and a MyResultReceiver, and that receiver turns the returned
 * code into an info dialog. The onStart and onStop calls gate result handling through
 * is_activity_run. onBackPressed sets is_press_back, and onCreateAnimator reads it once to pick
 * the exit slide direction.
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

public class Fragment_reboot extends BackHandledFragment
{
	Context context;
	Activity myActivity;
	View myView;
	static Button advance_config_reboot;
	InputMethodManager imm;

	/**
	 * Passed inside the reboot intent so workerService can report back; it is created with a null
	 * Handler in onCreateView.
	 */
	MyResultReceiver resultReceiver;

	private ProgressDialog myDialog;

	/**
	 * True only between onStart and onStop; MyResultReceiver drops every result that arrives while
	 * it is false.
	 */
	boolean is_activity_run = false;
	/**
	 * Set by onBackPressed and read by the next onCreateAnimator call, which uses it to choose the
	 * rightward exit slide and then clears it.
	 */
	boolean is_press_back = false;

	Fragment my_fragment;
	
	/**
	 * Created in onCreateView on the thread that builds the view, so runnables posted to it run
	 * there; both the click confirmation and every result dialog go through it.
	 */
	private Handler handler = null;
	// 统计时长
	@Override
	public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("Fragment_reboot");
		}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_reboot");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		context = getActivity();
		myActivity = getActivity();
		// Inflate the layout for this fragment
		View view=inflater.inflate(R.layout.activity_other_config_reboot, container, false);
		myView=view;
		my_fragment=this;
		handler = new Handler();


		// A null Handler makes onReceiveResult run on whichever thread delivers the result, which
		// is why each dialog below is posted through handler rather than shown directly.
		resultReceiver = new MyResultReceiver(null);

		imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		setTitleShowBack();

		advance_config_reboot = (Button) myView.findViewById(R.id.advance_config_reboot);

		// Width comes from the visible window frame; on a 1080 px frame this gives 810 by 213 px
		// after the int casts truncate.
		double btn_width = get_screen_width_px()*0.75;
		double btn_heigh = btn_width/3.8;
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)advance_config_reboot.getLayoutParams(); //取按钮当前的布局参数
		linearParams.height = (int) (btn_heigh);// 按钮的高为宽的1/3.8
		linearParams.width = (int) btn_width;// 按钮的宽为屏幕宽度的75%
		advance_config_reboot.setLayoutParams(linearParams); //使设置好的布局参数应用到按钮

		advance_config_reboot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//更新UI的代码要在主线程中运行
				Runnable runnableUi = new Runnable() {
					@Override
					public void run() {

						// Only the positive choice starts the service; the negative one just calls
						// setDialogGONE.
						setDialogVISIBLE();
						mMyAffirmCancelDialog.setMessage("是否重启路由器？");
						mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
							@Override
							public void setOnPositiveClick() {
								setDialogGONE();
								// The receiver only reacts when the returned "opt" string is
								// exactly Setup_Factory, the same text used here as the action.
								String MY_ACTION = "Setup_Factory";
								Intent intent = new Intent(myActivity, workerService.class);
								intent.setAction(MY_ACTION);
								intent.putExtra("fac_flag","reboot");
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
				handler.post(runnableUi);
			}
		});

		return view;
	}

	@Override
	public void onStart()
	{
		is_activity_run = true;
		super.onStart();
	}
	@Override
	public void onStop()
	{
		is_activity_run = false;
		super.onStop();
	}

	class MyResultReceiver extends ResultReceiver
	{
		public MyResultReceiver(Handler handler)
		{
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData)
		{
			// Results that arrive while the fragment is stopped are ignored entirely, including
			// the dismissal of myDialog.
			if(is_activity_run)
			{
				String opt = resultData.getString("opt");

				// Code 200 shows a success notice, 100 a network-failure notice, and any other
				// code a not-administrator notice whose confirm button pops this fragment; each
				// branch first dismisses myDialog if it was ever set.
				if (resultCode == 200) //success
				{
					switch(Command.fromString(opt)) {
						case Setup_Factory:
						{
							if(myDialog!=null) {
								myDialog.dismiss();
							}

							//更新UI的代码要在主线程中运行
							Runnable runnableUi = new Runnable() {
								@Override
								public void run() {

									AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
									builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setTitle("提示");
									builder.setMessage("执行成功，请等待客户机重启");
									builder.setPositiveButton("确认", null);
									builder.setCancelable(true);
									builder.create().show();
								}
							};
							handler.post(runnableUi);
							break;
						}
					}

				}
				else if(resultCode == 100) //error
				{
					switch(Command.fromString(opt))
					{
						case Setup_Factory:
						{
							if(myDialog!=null) {
								myDialog.dismiss();
							}

							//更新UI的代码要在主线程中运行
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
					}

				}
				else //other
				{
					switch(Command.fromString(opt))
					{
						case Setup_Factory:
						{
							if(myDialog!=null) {
								myDialog.dismiss();
							}

							//更新UI的代码要在主线程中运行
							Runnable runnableUi = new Runnable() {
								@Override
								public void run() {

									AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
									builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setTitle("提示");
									builder.setMessage("您不是路由器的管理员，无法进行操作");
									builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											// Confirming leaves the screen through
											// Fragment_finish; cancelling the dialog keeps the
											// fragment open.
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
	}

	private enum Command //协议与服务之间的通信处理方法
	{
		Setup_Factory;

		/**
		 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		 * null; both are caught, so fromString("x") and fromString(null) return null.
		 */
		public static Command fromString(String str)
		{
			Command command = null;
			try {
				command = valueOf(str);
			} catch (Exception e) {
				command = null;
			}
			return command;
		}
	}


	/**
	 * Pops the top back-stack entry only while a fragment with this fragment's tag is still
	 * registered with the activity's FragmentManager.
	 */
	private void Fragment_finish() {
		FragmentManager fManager = getActivity().getFragmentManager();

		Fragment fragment = fManager.findFragmentByTag(my_fragment.getTag());
		if (fragment != null) {
			fManager.popBackStack();
		}
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		Display display =getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float displayWidth = size.x;

		ObjectAnimator animator = null;
		if (enter) {
			animator = ObjectAnimator
					.ofFloat(this, "translationX", displayWidth, 0);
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
		} else if(!is_press_back){
			animator = ObjectAnimator
					.ofFloat(this, "translationX", 0, -displayWidth );
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
		}else  {
			animator = ObjectAnimator
					.ofFloat(this, "translationX", 0, displayWidth);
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
		// Cleared here so the back-press direction applies to one exit animation only; later exits
		// fall back to the leftward slide.
		is_press_back = false;
		animator.setDuration(getActivity().getResources().getInteger(
				R.integer.animator_duration));

		return animator;
	}

	/**
	 * Marks this exit as a back press. When "fragment_route_setting" is found, that fragment's
	 * static is_press_back_to_me flag is also set; otherwise the mark is cleared so this fragment
	 * slides left. Returns false in every case.
	 */
	public boolean onBackPressed() {
		is_press_back = true;

		FragmentManager fragmentManager = myActivity.getFragmentManager();
		Fragment_RouteSetting fragment = (Fragment_RouteSetting)
				fragmentManager.findFragmentByTag("fragment_route_setting");

		if(fragment != null){
			Fragment_RouteSetting.is_press_back_to_me = true;
		}
		else{
			is_press_back = false;
		}
		return false;

	}

	//获取屏幕参数
	public int get_screen_width_px(){
		// Uses the decor view's visible display frame, so system decorations covering the window
		// are excluded, unlike the Display.getSize width used in onCreateAnimator.
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);

		int w = frame.width();
		return w;
	}

}
