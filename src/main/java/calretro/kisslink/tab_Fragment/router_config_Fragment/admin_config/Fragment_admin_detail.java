/*
 * Shows one router admin's detail screen, where two checkboxes turn that admin's trust push and
 * up/down push on or off, and keeps them in step with a background service. onCreateView reads
 * uuid, username and bssid from the arguments and starts the service with Get_Adminlist;
 * MyResultReceiver then fills both boxes from the returned admin list. A click asks for
 * confirmation. Confirming sends Update_Adminlist with the new value for that setting and the last
 * confirmed value for the other; cancelling flips the box back. Static fields hold the confirmed
 * values and the popup flags, and results arriving between onStop and onStart are dropped.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_admin_setting;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_admin_detail extends BackHandledFragment {
	String TAG = "admin_detail";

	/**
	 * Static, so the receiver and posted tasks reach the views built by the most recent
	 * onCreateView; a newer instance overwrites them.
	 */
	static CheckBox admin_config_detail_trust_sw, admin_config_detail_updown_sw;
	static TextView admin_config_detail_username;

	ListView listView;
	View myView;
	Fragment my_fragment;
	Context context;
	Activity myActivity;
	InputMethodManager imm;

	MyResultReceiver resultReceiver;
	private String uuid, bssid;
	/**
	 * Last values confirmed by the service for this admin. A confirmed click sends the untouched
	 * setting from here, and a failed update restores both boxes from here.
	 */
	static boolean is_trust_push_on_default = false;
	static boolean is_updown_push_on_default = false;
	/**
	 * Cleared whenever the code flips a box back itself, or when loaded values differ; set to true
	 * again at the start of the next click on that box.
	 */
	static boolean trust_need_popup = true;
	static boolean updown_need_popup = true;
	/**
	 * Static, so the mark set in onBackPressed is still there when onCreateAnimator builds the
	 * exit transition; it is reset after every animator is built.
	 */
	private static boolean is_press_back = false;
	/**
	 * True only between onStart and onStop; MyResultReceiver ignores results outside that window.
	 */
	boolean is_activity_run = false;
	/**
	 * Created in onCreateView on the main thread, so every task posted here runs on the UI thread.
	 */
	private Handler handler = null;

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the page-end call in onPause, so each visible period is counted once.
		MobclickAgent.onPageStart("Fragment_admin_detail");    //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_admin_detail");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_admin_detail, container, false);
		my_fragment = this;
		myView = rootView;
		myActivity = getActivity();
		context = getActivity();
		handler = new Handler();
		// With a null handler, ResultReceiver delivers onReceiveResult on the sender's thread,
		// which is why every view change in the receiver is posted to handler.
		resultReceiver = new MyResultReceiver(null);
		// The "uuid", "username" and "bssid" arguments must all be present. A uuid equal to the
		// literal text "null" marks an admin whose changes are refused in both click handlers.
		uuid = (getArguments().getString("uuid").trim());
		setTitleShowBack();
		admin_config_detail_username = (TextView) myView.findViewById(R.id.admin_config_detail_username);
		admin_config_detail_trust_sw = (CheckBox) myView.findViewById(R.id.admin_config_detail_trust_sw);
		admin_config_detail_updown_sw = (CheckBox) myView.findViewById(R.id.admin_config_detail_updown_sw);

		admin_config_detail_trust_sw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox c = (CheckBox) v;
				// Read after the click has already toggled the box, so this is the value the user
				// is asking for.
				final boolean isChecked_f = c.isChecked();

				if (trust_need_popup == false)
					trust_need_popup = true;

				Runnable runnableUi = new Runnable() {
					@Override
					public void run() {
						// With no uuid the change cannot be sent, so the dialog only informs
						// (negative button hidden) and the box is flipped back.
						if (uuid == null || "null".equals(uuid)) {
							setDialogVISIBLE();
							mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailjianchedaogaiguanliyuanmeiyoushiyongAPPwufacaozuorenzhengtuisonggongneng));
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
							trust_need_popup = false;
							// Undoes the click, e.g. unchecked, clicked to checked, set back to
							// unchecked.
							admin_config_detail_trust_sw.setChecked(admin_config_detail_trust_sw.isChecked() ? false : true);
						} else {
							setDialogVISIBLE();
							if (isChecked_f)
								mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailkaiqihougaiguanliyuanjianghuishoudaorenzhengtuisongxinxishifojixu));
							else
								mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailguanbihougaiguanliyuanjiangbuhuishoudaorenzhengtuisongxinxishifojixu));
							mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
								@Override
								public void setOnPositiveClick() {
									setDialogGONE();
									// The request carries trust_push as the new value and
									// updown_push from the last confirmed value, so only one
									// setting changes. Example: trust clicked on while up/down is
									// confirmed on gives "1" and "1".
									String MY_ACTION = "Update_Adminlist";
									Intent intent = new Intent(main.myActivity, workerService.class);
									intent.putExtra("receiver", resultReceiver);
									intent.putExtra("mac", bssid);
									intent.putExtra("uuid", uuid);
									intent.putExtra("trust_push", isChecked_f ? "1" : "0");
									intent.putExtra("updown_push", is_updown_push_on_default ? "1" : "0");
									intent.setAction(MY_ACTION);
									myActivity.startService(intent);
									// The spinner stays up until MyResultReceiver hides it after
									// any result.
									setProgressBarVisible();
								}

								@Override
								public void setOnNegativeClick() {
									setDialogGONE();
									trust_need_popup = false;
									// Cancelling restores the state from before the click.
									admin_config_detail_trust_sw.setChecked(admin_config_detail_trust_sw.isChecked() ? false : true);
								}
							});
						}
					}
				};
				// All dialog work runs as a task posted to the main-thread handler.
				handler.post(runnableUi);

			}
		});

		// Mirrors the trust handler with the two settings swapped: updown_push carries the new
		// value and trust_push the confirmed one.
		admin_config_detail_updown_sw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox c = (CheckBox) v;
				final boolean isChecked_f = c.isChecked();

				if (updown_need_popup == false)
					updown_need_popup = true;

				Runnable runnableUi = new Runnable() {
					@Override
					public void run() {
						if (uuid == null || "null".equals(uuid)) {
							setDialogVISIBLE();
							mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailjianchedaogaiguanliyuanmeiyoushiyongAPPwufacaozuoshangxiaxiantuisongxinxigongneng));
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
							updown_need_popup = false;
							admin_config_detail_updown_sw.setChecked(admin_config_detail_updown_sw.isChecked() ? false : true);
						} else {
							setDialogVISIBLE();
							if (isChecked_f)
								mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailkaiqihougaiguanliyuanhuishoudaoshangxiaxiantuisongxinxishifojixu));
							else
								mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailguanbihougaiguanliyuanjiangbuhuishoudaoshangxiaxiantuisongxinxishifojixu));
							mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
								@Override
								public void setOnPositiveClick() {
									setDialogGONE();
									String MY_ACTION = "Update_Adminlist";
									Intent intent = new Intent(main.myActivity, workerService.class);
									intent.putExtra("receiver", resultReceiver);
									intent.putExtra("mac", bssid);
									intent.putExtra("uuid", uuid);
									// Example: up/down clicked off while trust is confirmed on
									// gives updown_push "0" and trust_push "1".
									intent.putExtra("updown_push", isChecked_f ? "1" : "0");
									intent.putExtra("trust_push", is_trust_push_on_default ? "1" : "0");
									intent.setAction(MY_ACTION);
									myActivity.startService(intent);
									setProgressBarVisible();
								}

								@Override
								public void setOnNegativeClick() {
									setDialogGONE();
									updown_need_popup = false;
									admin_config_detail_updown_sw.setChecked(admin_config_detail_updown_sw.isChecked() ? false : true);
								}
							});
						}
					}
				};
				handler.post(runnableUi);

			}
		});

		admin_config_detail_username.setText(getArguments().getString("username").trim());
		// bssid is the admin's mac. It is sent with every update and selects this admin's row in
		// the loaded list.
		bssid = (getArguments().getString("bssid").trim());
		// The initial load. Its result sets the confirmed values and both checkboxes.
		String MY_ACTION = "Get_Adminlist";
		Intent intent = new Intent(context, workerService.class);
		intent.putExtra("receiver", resultReceiver);
		intent.setAction(MY_ACTION);
		myActivity.startService(intent);
		setProgressBarVisible();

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

	/**
	 * Pops the top back stack entry, but only while a fragment with this fragment's tag is still
	 * registered.
	 */
	private void Fragment_finish() {
		FragmentManager fManager = getActivity().getFragmentManager();
		Fragment fragment = fManager.findFragmentByTag(my_fragment.getTag());
		if (fragment != null)
			fManager.popBackStack();
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

		// The full display width is the slide distance for every transition below.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float displayWidth = size.x;

		Animator animator;

		// Entering slides in from the right edge to 0 and hides left_line when the slide ends.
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
		} else {
			// A plain exit slides left by the full width. An exit after back slides right instead
			// and shows left_line only while it moves.
			if (is_press_back == false) {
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
		// Reset here so that the next exit defaults to sliding left unless another back press
		// marks it.
		is_press_back = false;
		animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
		return animator;

	}

	@Override
	public boolean onBackPressed() {
		// Marked as a back exit only when the admin settings fragment is present, which is also
		// told through its static is_press_back_to_me flag; otherwise the mark is cleared again.
		is_press_back = true;
		Fragment_admin_setting fragment_admin_setting = (Fragment_admin_setting) myActivity.getFragmentManager().findFragmentByTag("fragment_admin_setting");
		if (fragment_admin_setting != null) {
			Fragment_admin_setting.is_press_back_to_me = true;
		} else {
			is_press_back = false;
		}
		return false;
	}


	/**
	 * Handles the service results for both commands. 200 is success, 100 an error, and any other
	 * code shows a third message and disables both boxes.
	 */
	class MyResultReceiver extends ResultReceiver {
		public MyResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (is_activity_run == false)
				return;

			String opt = resultData.getString("opt");

			if (resultCode == 200) {
				switch (Command.fromString(opt)) {
					case Get_Adminlist:
						String data = resultData.getString("data");
						boolean is_trust_push_on_tmp = false;
						boolean is_updown_push_on_tmp = false;

						try {
							// Expects an object whose "data" object holds "admin", parsed as an
							// array of entries with username, mac, time, uuid, trust_push and
							// updown_push. Any parse failure keeps the flags found so far, which
							// is both false if it fails early.
							JSONObject data_js = new JSONObject(data);
							JSONArray jsonArray = new JSONArray(data_js.getJSONObject("data").getString("admin"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject temp_obj = jsonArray.getJSONObject(i);
								Fragment_admin_setting.MessageItem item = new Fragment_admin_setting.MessageItem();
								item.iconRes = R.drawable.admin_icon;
								item.username = temp_obj.getString("username");
								item.mac = temp_obj.getString("mac");
								item.time = temp_obj.getString("time");
								item.uuid = temp_obj.getString("uuid");

								// For each entry matching this phone's id with the literal uuid
								// "null", an update is sent with the phone's uuid, trust on and
								// up/down off. Its result goes to main's receiver, not this one.
								if (main.phone_id != null && main.phone_id.equals(item.mac) && item.uuid.equals("null")) { //如果本机在列表中，并且没有uuid
									String MY_ACTION = "Update_Adminlist";
									Intent intent = new Intent(main.myActivity, workerService.class);
									intent.putExtra("mac", main.phone_id);
									intent.putExtra("uuid", main.phone_uuid);
									intent.putExtra("trust_push", "1");
									intent.putExtra("updown_push", "0");
									intent.putExtra("receiver", main.resultReceiver);
									intent.setAction(MY_ACTION);
									main.myActivity.startService(intent); //自动后台发uuid给服务器
								}

								// Only the row whose mac equals bssid sets the flags, and "1"
								// means on. With no matching row both stay false; if several rows
								// match, any "1" wins.
								if (bssid.equals(temp_obj.getString("mac"))) {
									String push_switch = temp_obj.getString("trust_push");
									if (push_switch.equals("1"))
										is_trust_push_on_tmp = true;

									push_switch = temp_obj.getString("updown_push");
									if (push_switch.equals("1"))
										is_updown_push_on_tmp = true;
								}
							}
						} catch (Exception e) {
						}

							final boolean is_trust_push_on_tmp_f = is_trust_push_on_tmp;
							final boolean is_updown_push_on_tmp_f = is_updown_push_on_tmp;
							Runnable runnableUi = new Runnable() {
								@Override
								public void run() {
									// Stored as the confirmed values before the boxes are set, so
									// later clicks and failed updates use them.
									is_trust_push_on_default = is_trust_push_on_tmp_f;
									is_updown_push_on_default = is_updown_push_on_tmp_f;

									if (is_trust_push_on_default != admin_config_detail_trust_sw.isActivated())
										trust_need_popup = false;
									if (is_updown_push_on_default != admin_config_detail_updown_sw.isActivated())
										updown_need_popup = false;

									// Both branches re-enable the box, undoing a disable left by
									// an earlier failure; only the checked state differs.
									if (is_trust_push_on_tmp_f) {
										admin_config_detail_trust_sw.setEnabled(true);
										admin_config_detail_trust_sw.setChecked(true);
									} else {
										admin_config_detail_trust_sw.setEnabled(true);
										admin_config_detail_trust_sw.setChecked(false);
									}

									if (is_updown_push_on_tmp_f) {
										admin_config_detail_updown_sw.setEnabled(true);
										admin_config_detail_updown_sw.setChecked(true);
									} else {
										admin_config_detail_updown_sw.setEnabled(true);
										admin_config_detail_updown_sw.setChecked(false);
									}
								}
							};
							handler.post(runnableUi);

						break;
					case Update_Adminlist:
						// On success the current box states become the confirmed values. Example:
						// trust just confirmed on makes the next up/down update send trust_push
						// "1".
						is_trust_push_on_default = admin_config_detail_trust_sw.isChecked();
						is_updown_push_on_default = admin_config_detail_updown_sw.isChecked();
						Runnable runnableUi2 = new Runnable() {
							@Override
							public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailgenxinchenggong));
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
						handler.post(runnableUi2);
						break;
					default:
						break;
				}
				// Hidden after every 200 result, including unknown commands.
				setProgressBarGone();
			} else if (resultCode == 100) { //100是报错代码
				switch (Command.fromString(opt)) {
					// A failed load resets the confirmed values to false, disables both boxes
					// until a later successful load, and the dialog's positive button leaves the
					// screen.
					case Get_Adminlist:
						is_trust_push_on_default = false;
						is_updown_push_on_default = false;
						Runnable runnableUi = new Runnable() {
							@Override
							public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_huoquguanliyuanshibai));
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
								admin_config_detail_trust_sw.setEnabled(false);
								admin_config_detail_updown_sw.setEnabled(false);
							}
						};
						handler.post(runnableUi);
						break;
					case Update_Adminlist:
						Runnable runnableUi2 = new Runnable() {
							@Override
							public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailgenxinshibai));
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
								// A failed update puts both boxes back to the last confirmed
								// values, undoing the click that caused it.
								admin_config_detail_trust_sw.setChecked(is_trust_push_on_default);
								admin_config_detail_updown_sw.setChecked(is_updown_push_on_default);
							}
						};
						handler.post(runnableUi2);
						break;
					default:
						break;
				}
				setProgressBarGone();
			} else {
				switch (Command.fromString(opt)) {
					case Get_Adminlist:
					case Update_Adminlist:
						// Both commands get the same handling here: confirmed values cleared,
						// boxes disabled, and the positive button leaves the screen.
						is_trust_push_on_default = false;
						is_updown_push_on_default = false;
						Runnable runnableUi = new Runnable() {
							@Override
							public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(context.getResources().getString(R.string.activity_admin_detailninbushiluyouqideguanliyuanwufajinxingcaozuo));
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
								admin_config_detail_trust_sw.setEnabled(false);
								admin_config_detail_updown_sw.setEnabled(false);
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


	/*
       *定义常量，用于标识命令类型
       * */
	private enum Command {
		Get_Adminlist, Update_Adminlist;

		/**
		 * Maps opt to the constant with exactly that name. Null or unknown text gives null, e.g.
		 * "Get_Adminlist" gives Get_Adminlist but "get_adminlist" gives null.
		 */
		public static Command fromString(String Str) {
			Command command = null;
			try {
				command = valueOf(Str);
			} catch (Exception e) {

			}
			return command;
		}
	}

}
