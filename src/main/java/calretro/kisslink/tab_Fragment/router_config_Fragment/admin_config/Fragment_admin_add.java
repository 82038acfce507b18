/*
 * Lets the user pick a device MAC address from a list fetched by workerService and register it
 * under a new admin name. onCreateView starts a Get_Wlist request, and its result fills the
 * spinner. On Add, the name is validated, stored locally, and sent to the service as
 * Add_Adminlist, followed by a separate Add_App_Sec_Trust request. Results come back through
 * MyResultReceiver, which posts UI work to the main-thread Handler and ignores results outside
 * onStart/onStop. The static is_press_back flag is set in onBackPressed and consumed in
 * onCreateAnimator to choose the exit slide direction.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.admin_config;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.main;
import calretro.kisslink.oui;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_admin_setting;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.Fragment_client_setting;
import calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting.Fragment_ssid_add;
import calretro.kisslink.workerService;

/* Class:  Fragment_admin_add
 * 		添加管理员界面
 * 		此界面用于添加某个终端到admin_list中
 * */
public class Fragment_admin_add extends BackHandledFragment {
	Context context;
	Activity myActivity;
	View myView;
	Fragment my_fragment;

	MySpinnerAdapter spinner_adapter;private Spinner spinner;
	InputMethodManager imm;
	ListView listView;
	/**
	 * True only between onStart and onStop; onReceiveResult drops every service result while it is
	 * false.
	 */
	boolean is_activity_run=false;

	/**
	 * Static, so it is shared by all instances: onBackPressed sets it and the next
	 * onCreateAnimator call reads it and resets it.
	 */
	private static boolean is_press_back = false;

	private enum Command {
		Get_Wlist,
		Add_Adminlist,
		Add_App_Sec_Trust;

		/**
		 * Returns null instead of throwing when the string matches no constant or is null, because
		 * valueOf's exception is swallowed.
		 */
		public static Command fromString(String Str) {
			Command command = null;
			try {
				command = Command.valueOf(Str);
			}catch (Exception e){}
			return command;
		}
	}

	/**
	 * Holds the MAC strings that back the spinner; the adapter, getCustomView and the Add click
	 * all index into this same list by position.
	 */
	ArrayList<String> spinnerValues;

	private Handler handler=null;
	MyResultReceiver resultReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		context=getActivity();
		myActivity=getActivity();
		View view = inflater.inflate(R.layout.activity_admin_add, container,false);
		myView=view;
		my_fragment = this;
		imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Created here on the UI thread, so runnables posted from receiver callbacks run on the
		// main thread and may touch views and dialogs.
		handler=new Handler();
		// With a null handler, onReceiveResult runs on whatever thread delivers the result, which
		// is why UI changes inside it go through handler.post.
		resultReceiver = new MyResultReceiver(null);

		// 顶部动作栏
		setTitleShowBack();
		/* button "Add"
		 * 按下后首先进行正确性检测，如admin_list中 是否已存在同名admin name，是否选取admin device 等；
		 * 然后进行基本配置
		 * 若上述配置无问题，则交由Service进行网络配置，并显示progressbar
		 *
		 * Service命令：Add_Adminlist
		 * */
		Button btn=(Button) myView.findViewById(R.id.btnAdminNew);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText  username = (EditText) myView.findViewById(R.id.add_admin_username);

				// Returns a negative position when nothing is selected, for example while the
				// device list is still empty; then only a dialog is shown and nothing is sent.
				int pos = spinner.getSelectedItemPosition();
				if (pos<0) {
					Runnable runnableUi = new Runnable() {
						@Override
						public void run() {
							setDialogVISIBLE();
							mMyAffirmCancelDialog.setMessage(getActivity().getResources()
									.getString(R.string.fragment_presentation1_qingxuanzheyitaishebei));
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
				}
				else {
					// The selected row's MAC is read only after the position is known to be valid.
					final String mac = spinnerValues.get(pos).toString().trim();
					if (username.getText().toString().trim().length() == 0) {
						Runnable runnableUi = new Runnable() {
							@Override
							public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(getActivity().getResources()
										.getString(R.string.fragment_presentation1_qingshuruguanliyuanmingcheng));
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
					} else if (username.getText().toString().trim().equals("Administrator"))   // 判断管理员名称是否为Administrator
					{
						Runnable runnableUi = new Runnable() {
							@Override
							public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(getActivity().getResources()
										.getString(R.string.fragment_presentation1_guanliyuanbunengshiAdministrator));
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
					} else {
						// A SUCCESS result means an admin with this trimmed name already exists
						// locally, so the add is refused.
						Fragment_admin_setting.Database_lookup_result result = Fragment_admin_setting.database_lookup_by_username(main.myActivity.getBaseContext(),
								username.getText().toString().trim());
						if (result == Fragment_admin_setting.Database_lookup_result.SUCCESS)   // 判断该管理员名称是否存在
						{
							Runnable runnableUi = new Runnable() {
								@Override
								public void run() {
									setDialogVISIBLE();
									mMyAffirmCancelDialog.setMessage(getActivity().getResources()
											.getString(R.string.fragment_routesetting_guanliyuanmingchengyijingcunzai));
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
						} else if (!Fragment_ssid_add.isPureAscii(username.getText().toString().trim())) {
							Runnable runnableUi = new Runnable() {
								@Override
								public void run() {
									setDialogVISIBLE();
									mMyAffirmCancelDialog.setMessage(getActivity().getResources()
											.getString(R.string.fragment_routesetting_yonghumingzhongbaohanfeifazifu));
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
						} else {
							// 新建一个管理员
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
							String time = dateFormat.format(new Date());

							Fragment_admin_setting.MessageItem item = new Fragment_admin_setting.MessageItem();
							item.username = username.getText().toString().trim();
							item.mac = mac;
							item.time = time;
							// The admin row is written locally before the router request is sent,
							// so it stays stored even if the service later reports failure.
							Fragment_admin_setting.database_add_admin(item, context);   // 插入数据库

							String MY_ACTION = "Add_Adminlist";
							Intent intent = new Intent(myActivity, workerService.class);
							intent.putExtra("receiver", resultReceiver);
							intent.putExtra("mac", mac);
							intent.putExtra("username", username.getText().toString());
							intent.putExtra("time", time);
							// The first request sends the literal text "null" as uuid, while the
							// trust request below carries main.phone_uuid.
							intent.putExtra("uuid", "null");
							intent.setAction(MY_ACTION);
							myActivity.startService(intent);

							setProgressBarVisible();

							// No receiver extra is attached to this second intent, so this
							// fragment's receiver is not passed along for the trust request.
							Intent intent_sec = new Intent(myActivity, workerService.class);
							intent_sec.putExtra("mac", mac);
							intent_sec.putExtra("username", username.getText().toString());
							intent_sec.putExtra("time", time);
							intent_sec.putExtra("uuid", main.phone_uuid);
							intent_sec.setAction(Command.Add_App_Sec_Trust.name());
							myActivity.startService(intent_sec);


							setProgressBarVisible();
						}
					}
				}

			}
		});

		/* spinner */
		spinnerValues = new ArrayList<String>();
		spinner = (Spinner)myView.findViewById(R.id.add_admin_spinner_select);

		// The adapter wraps spinnerValues itself, which is still empty here and is filled later by
		// the Get_Wlist result.
		spinner_adapter = new MySpinnerAdapter(context,
				R.layout.admin_config_add_spinner_item,
				spinnerValues);
		spinner.setSelection(0);
		spinner.setAdapter(spinner_adapter);




		/* get wlist
		 * 以Get_Wlist命令启动网络配置service
		 * Service：Get_Wlist
		 * */
		String MY_ACTION = "Get_Wlist";
		// A device-list request is sent each time the view is created, and the progress bar stays
		// up until a result arrives.
		Intent intent = new Intent(myActivity,workerService.class);
		intent.putExtra("receiver", resultReceiver);
		intent.setAction(MY_ACTION);
		myActivity.startService(intent);

		setProgressBarVisible();


		return view;
	}


	@Override
	public void onStart(){
		is_activity_run=true;
		super.onStart();
	}

	@Override
	public void onStop(){
		is_activity_run=false;
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and is ended in onPause under the same page name.
		MobclickAgent.onPageStart("Fragment_admin_add");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_admin_add");
	}

	/**
	 * 动画
	 * @param enter 如果enter true,说明是入栈,反之说明出栈动画.
	 * 			如果true,是打开fragment,如果false是关闭fragment
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		Animator animator;

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		// The full display width is the slide distance, so the view moves completely on or off
		// screen.
		float width = size.x;

		// Entering slides in from the right edge (translationX from width to 0), then hides
		// left_line once the slide ends.
		if (enter) {    //新fragment弹入动画
			animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{width, 0});
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					//清除分割线
					myView.findViewById(R.id.left_line).setVisibility(View.GONE);
				}
			});
		} else {
			// Without a back press, the exit slides left (0 to -width); after a back press it
			// slides right (0 to width) and shows left_line only while moving.
			if (!is_press_back) {
				animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{0, -width});
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
			}else {
				animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{0, width});
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation) {
						//首先显示分割线
						myView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						//清除分割线
						myView.findViewById(R.id.left_line).setVisibility(View.GONE);
					}
				});
			}
		}

		// Reset after each use so a single back press affects only this one exit animation.
		is_press_back = false;

		animator.setDuration(getActivity().getResources()
				.getInteger(R.integer.animator_duration));
		return animator;
	}

	/**
	 * 若按返回键，通知Fragment_admin_setting是从本界面返回的
	 */
	@Override
	public boolean onBackPressed() {

		// Set before the lookup, then cleared again below if the settings fragment is not present,
		// so the exit falls back to the leftward slide.
		is_press_back = true;

		Fragment_admin_setting set_fragment =
				(Fragment_admin_setting)myActivity.getFragmentManager().findFragmentByTag("fragment_admin_setting");

		// Tells the settings fragment that it is being returned to from this screen.
		if (set_fragment != null)
			Fragment_admin_setting.is_press_back_to_me = true;
		else
			is_press_back = false;

		return false;
	}

	// 令Fragment_admin_setting更新管理员列表，并关闭本界面
	private void Fragment_finish() {

		FragmentManager fManager = getActivity().getFragmentManager();

		Fragment_admin_setting fragment = (Fragment_admin_setting) fManager.findFragmentByTag("fragment_admin_setting");
		// The static flag is set only when the settings fragment exists, so it reloads its admin
		// list.
		if (fragment != null)
			Fragment_admin_setting.is_need_to_update_adminlist = true;

		// popBackStack is called only while this fragment is still registered under its own tag;
		// it pops the top back-stack entry.
		if (fManager.findFragmentByTag(my_fragment.getTag()) != null) {
			//移除fragment
			fManager.popBackStack();
		}
		return;
	}


	// 获取屏宽
	public int get_screen_width_px() {
		Rect frame = new Rect();
		// Uses the visible display frame of the decor view rather than the raw display size.
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int screen_width = frame.width();
		return screen_width;
	}

	// spinner配置
	public class MySpinnerAdapter extends ArrayAdapter<String>{

		public MySpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<String> objects) {
			super(ctx, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}
		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position, for both the closed spinner and the
			// drop-down list.
			View mySpinner = myActivity.getLayoutInflater().inflate(R.layout.admin_config_add_spinner_item, parent, false);

			TextView device_name = (TextView) mySpinner.findViewById(R.id.admin_config_add_devicename);
			TextView mac = (TextView) mySpinner.findViewById(R.id.admin_config_add_mac);
			TextView oui_t = (TextView) mySpinner.findViewById(R.id.admin_config_add_oui);

			String mac_s = spinnerValues.get(position).toString().trim();
			// Missing device names and vendor names are both shown as "unknown".
			String dev_s = Fragment_client_setting.get_devicename(myActivity,mac_s);

			// Takes the first three octets as the vendor prefix: "aa:bb:cc:dd:ee:ff" becomes
			// "aa:bb:cc", then "aabbcc", then "AABBCC". Each entry must therefore be at least 8
			// characters long.
			String mac_tmp = mac_s.substring(0,8).replace(":","").toUpperCase();



			String oui_s = oui.get_oui_by_mac(myActivity,mac_tmp);

			if(oui_s == null)
				oui_s = "unknown";

			if(dev_s == null)
				dev_s = "unknown";

			mac.setText(mac_s);
			oui_t.setText("("+oui_s+")");
			device_name.setText(dev_s);

			return mySpinner;
		}
	}

	class MyResultReceiver extends ResultReceiver
	{
		public MyResultReceiver(Handler handler) {
			super(handler);
		}
		@Override
		protected void onReceiveResult(int resultCode, final Bundle resultData)
		{
			if(is_activity_run){
				// Code 200 is handled as success and code 100 as failure; any other code shows the
				// message in the last branch.
				if(resultCode==200)
				{
					String opt = resultData.getString("opt");
					switch (Command.fromString(opt))
					{
						case Get_Wlist:
							final String wlist=resultData.getString("response");
							Runnable runnableUi = new Runnable(){
								@Override
								public void run(){
									spinnerValues.clear();
									spinner_adapter.clear();
									// The response is a comma-separated list; an entry like
									// "aa:bb:cc:dd:ee:ff-2" keeps only the text before its first
									// dash. An empty response leaves the spinner empty.
									if(wlist.length()>0){
										String[] mac_s = wlist.split(",");
										for(int i=0;i<mac_s.length;i++) {

											if(mac_s[i].contains("-"))
											{
												mac_s[i] = mac_s[i].split("-")[0];
											}

											Fragment_admin_setting.database_lookup(context,mac_s[i]);

											spinnerValues.add(mac_s[i]);
										}
									}
									// Runs after the refill on the UI thread, so the spinner
									// redraws from the updated list.
									spinner_adapter.notifyDataSetChanged();
								}
							};
							handler.post(runnableUi);break;
						case Add_Adminlist:
							runnableUi = new Runnable(){
								@Override
								public void run(){
									// A successful add closes this screen and makes the settings
									// fragment refresh its list.
									Fragment_finish();
								}
							};
							handler.post(runnableUi);break;
						default:break;
					}

					// The progress bar is hidden for any 200 result, including ones whose opt
					// matches no case.
					setProgressBarGone();
				}
				else if(resultCode==100){
					String opt = resultData.getString("opt");
					switch(Command.fromString(opt)){
						case Get_Wlist:
							Runnable runnableUi = new Runnable(){
								@Override
								public void run(){
									setDialogVISIBLE();
									mMyAffirmCancelDialog.setMessage(getActivity().getResources().getString(R.string.activity_main_tianjiaxinrenshibaidouhaoqingninjianchanindewangluopeizhi));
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
						case Add_Adminlist:
							runnableUi = new Runnable(){
								@Override
								public void run(){
									setDialogVISIBLE();
									mMyAffirmCancelDialog.setMessage(getActivity().getResources().getString(R.string.activity_main_tianjiaguanliyuanshibaidouhaoqingninjianchanindewangluopeizhi));
									mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
										@Override
										public void setOnPositiveClick() {
											// The OK button also closes the screen after a failed
											// add, while the other button keeps the user here.
											setDialogGONE();
											// return to the source fragment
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
						default:	break;
					}
					setProgressBarGone();
				}
				else{
					// Both request types share one dialog here; its OK button also closes the
					// screen.
					String opt = resultData.getString("opt");
					switch(Command.fromString(opt)){
						case Get_Wlist:
						case Add_Adminlist:
							handler.post(new Runnable(){
								@Override
								public void run(){
									setDialogVISIBLE();
									mMyAffirmCancelDialog.setMessage(getActivity().getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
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
							});break;
						default:break;
					}
					// Hidden directly rather than posted, and run for every result code in this
					// branch.
					setProgressBarGone();
				}

			}
		}
	}
}
