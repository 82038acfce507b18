/*
 * Shows a list of client MAC entries fetched from a background service, and keeps a local SQLite
 * table that maps MACs to device names. onCreateView sends a "Get_Blist" request to workerService
 * carrying a MyResultReceiver, and the receiver parses the reply into items and refreshes the
 * adapter. Removing an entry, by swipe dismiss or by long press and confirm, drops it from items
 * and sends a "Del_Blist" request with delete_mac. The static helpers create, read and update the
 * name table and are also used while building each row. Results are ignored unless the fragment is
 * between onStart and onStop.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.client_config;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.bean.UserItem;
import calretro.kisslink.database_version_db_manager;
import calretro.kisslink.device_alias;
import calretro.kisslink.listview_adapter.SwipeBaseAdapter;
import calretro.kisslink.main;
import calretro.kisslink.oui;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.workerService;

/**
 * The fragment registers itself as the long-click listener of the swipe list, so onItemLongClick
 * below handles deletion by confirmation dialog.
 */
public class ClientRightFragment extends BackHandledFragment implements
		AdapterView.OnItemLongClickListener {
	private Activity mActivity;
	private Context mContext;
	/**
	 * Created in onCreateView, so it posts to the main thread's looper; every change to items and
	 * the views from receiver callbacks goes through it.
	 */
	private Handler handler;
	private ImageButton mAddBtn;
	private SwipeListView mSwipeListView;
	private View mView;
	private SwipeBaseAdapter mSwipeBaseAdapter;
	/**
	 * Static screen width in pixels, set in onCreateView just before reload() uses it to size the
	 * swipe offset.
	 */
	private static int sDeviceWidth;

	/**
	 * Shared by the adapter, the swipe listener, the long-click handler and the receiver; the
	 * receiver clears and refills this same instance rather than replacing it.
	 */
	private List<UserItem> items;
	private TextView client_right_blist_tv;
	/**
	 * Gate for MyResultReceiver: true from onStart to onStop, so results that arrive while stopped
	 * are dropped.
	 */
	boolean is_activity_run = false;
	device_alias dev_alias;
	MyResultReceiver resultReceiver;
	/**
	 * Written at removal time and read later by a posted runnable, so it holds only the most
	 * recently captured MAC.
	 */
	String delete_mac;
	Fragment my_fragment;

	// 创建ClientInfo表
	public static void database_create(Context context) {
		String DB_PATH = context.getResources().getString(
				R.string.client_info_dbpath);
		String AP_TABLE_NAME = context.getResources().getString(
				R.string.client_info_tablename);

		boolean db_is_exist = check_db(context, AP_TABLE_NAME);

		if (db_is_exist == false) {

			SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, 0, null);
			db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);
			db.execSQL("CREATE TABLE "
					+ AP_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,  devicename VARCHAR, mac VARCHAR)");
			db.close();
		}
	}

	/**
	 * Returns the devicename of the first row matching mac, or null when there is no row, the
	 * database is null, or the query throws; the cursor and database are closed on every path.
	 */
	public static String get_devicename(Context context, final String mac) {
		String devicename = null;
		String DB_PATH = context.getResources().getString(
				R.string.client_info_dbpath);
		String AP_TABLE_NAME = context.getResources().getString(
				R.string.client_info_tablename);
		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, 0, null);

		if (db == null) {
			return null;
		}

		Cursor cursor = null;
		try {
			// String.valueOf turns a null mac into the literal text "null", so the query still
			// runs and simply matches nothing in that case.
			cursor = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME
					+ " where mac=?", new String[] { String.valueOf(mac) });
			if (cursor.getCount() == 0) {
				cursor.close();
				db.close();
				return null;
			} else {
				if (cursor.moveToNext()) {
					devicename = cursor.getString(cursor
							.getColumnIndex("devicename"));
					cursor.close();
					db.close();
				} else {
					cursor.close();
					db.close();
					return null;
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			return null;
		}
		return devicename;
	}

	/**
	 * Inserts a row when no row has this mac, otherwise updates devicename on every row with it;
	 * exceptions are swallowed and the database is still closed.
	 */
	public static void update_devicename(Context context, final String mac,
			final String devicename) {
		String DB_PATH = context.getResources().getString(
				R.string.client_info_dbpath);
		String AP_TABLE_NAME = context.getResources().getString(
				R.string.client_info_tablename);
		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, 0, null);

		if (db == null) {
			return;
		}

		Cursor cursor = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME
				+ " where mac=?", new String[] { String.valueOf(mac) });
		try {
			if (cursor.getCount() == 0) {
				cursor.close();
				db.execSQL("INSERT INTO " + AP_TABLE_NAME
						+ " (mac,devicename) " + "VALUES (?,?)",
						new Object[] { String.valueOf(mac),
								String.valueOf(devicename) });
			} else {
				db.execSQL("UPDATE  " + AP_TABLE_NAME
						+ " SET devicename = ? WHERE mac=?",
						new Object[] { String.valueOf(devicename),
								String.valueOf(mac) });
				cursor.close();
				db.close();
				return;
			}
		} catch (Exception e) {

		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}

	/**
	 * True only when the file opens read-only, the table can be queried, and its stored version is
	 * at least main.client_db_version. A lower version is bumped and false returned: stored 1 with
	 * current 2 gives false and records 2, so the next call returns true.
	 */
	static boolean check_db(Context context, String AP_TABLE_NAME) {
		String DB_PATH = context.getResources().getString(
				R.string.client_info_dbpath);
		SQLiteDatabase checkDB = null;
		try {
			// Opening read-only fails when the file does not exist yet, which reports false and
			// leads database_create to build the table.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS
							| SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			return false;
		}
		try {
			// Only probes that the table exists; a missing table throws and reports false.
			checkDB.rawQuery("SELECT * FROM " + AP_TABLE_NAME, null);
		} catch (Exception e) {
			checkDB.close();
			return false;
		}

		checkDB.close();
		int ver_code = database_version_db_manager.lookup_version(context,
				AP_TABLE_NAME);
		if (ver_code < main.client_db_version) {
			database_version_db_manager.update_db_version(context,
					AP_TABLE_NAME, main.client_db_version);
		} else {
			return true;
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_client_right, null);
		mContext = getActivity();
		handler = new Handler();
		mActivity = getActivity();
		my_fragment = this;
		// A ResultReceiver with a null handler runs onReceiveResult on whatever thread delivers
		// the result, which is why its UI work is posted to handler.
		resultReceiver = new MyResultReceiver(null);

		setTitleViewGone();
		client_right_blist_tv = (TextView) mView
				.findViewById(R.id.client_right_blist_tv);
		mSwipeListView = (SwipeListView) mView
				.findViewById(R.id.client_right_swipelistview);
		// Must run after resultReceiver exists, since it goes into the intent, and before the
		// adapter is built, because getData assigns the list the adapter is given.
		getData();

		mSwipeBaseAdapter = new SwipeBaseAdapter(mContext,
				(SwipeListView) mSwipeListView, items, mMyAffirmCancelDialog);

		mSwipeListView.setAdapter(mSwipeBaseAdapter);
		mSwipeListView.setOnItemLongClickListener(this);

		mAddBtn = (ImageButton) mView.findViewById(R.id.client_right_add_btn);
		mAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fManager = mActivity.getFragmentManager();
				FragmentTransaction transaction = fManager.beginTransaction();
				Fragment_client_add fragment_client_add = new Fragment_client_add();
				Bundle bundle = new Bundle();
				bundle.putString("list", "blist");
				fragment_client_add.setArguments(bundle);
				transaction.replace(R.id.content, fragment_client_add);
				transaction.addToBackStack(null);
				transaction.commit();
				setProgressBarGone();
			}
		});

		// Must be assigned before reload(), which derives the swipe offset from it.
		sDeviceWidth = getDeviceWidth();
		reload();
		mSwipeListView
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onClickFrontView(int position) {
						super.onClickFrontView(position);
						// The display name prefers the alias lookup and falls back to the stored
						// table name; device_name_in_dhcp is always the table name. For example,
						// alias "Tv" with table name "android-1" passes "Tv" and "android-1"; no
						// alias and no row passes "unknown" and "unknow".
						UserItem item = items.get(position);
						String dev = "unknown";
						String device_name_in_dhcp = "unknow";
						device_alias dev_alias = new device_alias(mActivity);
						String mac = item.getMac();
						String dev_tmp = dev_alias.lookup_username(mac);
						if (dev_tmp == null) {
							dev_tmp = get_devicename(mContext, mac);
							if (dev_tmp != null) {
								device_name_in_dhcp = dev_tmp;
								dev = dev_tmp;
							}
						} else {
							dev = dev_tmp;
							dev_tmp = get_devicename(mContext, mac);
							if (dev_tmp != null) {
								device_name_in_dhcp = dev_tmp;
							}
						}

						// 启动子Fragment;
						FragmentManager fManager = mActivity
								.getFragmentManager();
						FragmentTransaction transaction = fManager
								.beginTransaction();
						Fragment_client_detail fragment_client_detail = new Fragment_client_detail();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("devicename", dev);
						bundle.putString("device_name_in_dhcp",
								device_name_in_dhcp);
						bundle.putString("bssid", mac);
						bundle.putInt("timer_status",
								item.timer_status.value());

						// The receiver sets ioc 3 for flag "Y" and 1 for "N", so this maps the
						// value back to the same flag; 2 is also read as "Y".
						int state = item.getIoc();
						if (state == 2 || state == 3) {
							bundle.putString("enc", "Y");
						} else {
							bundle.putString("enc", "N");
						}
						// Counts timer_on across the whole list, not just the clicked item.
						bundle.putInt("timer_sum", get_timer_on_sum());

						fragment_client_detail.setArguments(bundle);
						transaction.setCustomAnimations(
								R.animator.fragment_slide_left_enter,
								R.animator.fragment_slide_right_exit);
						transaction.replace(R.id.content,
								fragment_client_detail);
						transaction.addToBackStack(null);
						transaction.commit();
						setProgressBarGone();
					}

					@Override
					public void onDismiss(int[] reverseSortedPositions) {
						// Positions arrive highest first, so each removal leaves the lower
						// positions still to be removed valid. delete_mac ends up as the MAC at
						// the lowest position, and only one delete request is sent.
						for (int position : reverseSortedPositions) {
							UserItem item = items.get(position);
							delete_mac = item.getMac();
							items.remove(position);
						}
						Runnable runnableUi = new Runnable() {
							@Override
							public void run() {
								String MY_ACTION = "Del_Blist";
								Intent intent = new Intent(mActivity,
										workerService.class);
								intent.putExtra("receiver", resultReceiver);
								intent.putExtra("mac", delete_mac);
								intent.setAction(MY_ACTION);
								mActivity.startService(intent);
								setProgressBarVisible();
							}
						};
						// The service start runs on a later loop turn, after notifyDataSetChanged
						// below has already redrawn the shortened list.
						handler.post(runnableUi);

						mSwipeBaseAdapter.notifyDataSetChanged();
					}
				});
		return mView;
	}

	/**
	 * Number of items whose timer_status is timer_on, for example 2 of 5 entries gives 2.
	 */
	int get_timer_on_sum() {
		int sum = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).timer_status == Fragment_client_detail.Timer_Status.timer_on) {
				sum++;
			}
		}
		return sum;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public void getData() {
		// the list arrives later through resultReceiver
		items = new ArrayList<UserItem>();
		String MY_ACTION = "Get_Blist";
		Intent intent = new Intent(mActivity, workerService.class);
		intent.putExtra("receiver", resultReceiver);
		intent.setAction(MY_ACTION);
		mActivity.startService(intent);
		setProgressBarVisible();
	}

	private void reload() {
		/*
		 * SwipeListView preferences
		 */
		mSwipeListView.setSwipeMode(3);
		mSwipeListView.setSwipeActionLeft(0);

		// Leaves 220 pixels of the row in view when opened; on a 1080-pixel-wide screen the offset
		// is 860.
		mSwipeListView.setOffsetLeft(sDeviceWidth - 220);

		mSwipeListView.setAnimationTime(0); // Animation time
		mSwipeListView.setSwipeOpenOnLongPress(false); // enable or disable
														// SwipeOpenOnLongPress
	}

	@Override
	public void onStart() {
		is_activity_run = true;
		// dev_alias is recreated here because the receiver's list parsing reads it, and results
		// are only processed after this point.
		dev_alias = new device_alias(mActivity);
		super.onStart();
	}

	@Override
	public void onStop() {
		is_activity_run = false;
		super.onStop();
	}

	private int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Pops the back stack only while a fragment with this fragment's tag is still registered, so
	 * the pop does not happen once this fragment is gone.
	 */
	private void Fragment_finish() {
		FragmentManager fManager = getActivity().getFragmentManager();
		if (fManager.findFragmentByTag(my_fragment.getTag()) != null) {
			fManager.popBackStack();
		}
	}

	/**
	 * Constant names match the "opt" strings the service returns; fromString yields null for any
	 * string that matches none of them.
	 */
	private enum Command {
		Get_Wlist, Get_Blist, Get_Alist, Get_RTlist, Del_Wlist, Del_Blist, Add_Wlist, Add_Blist, Kickuser, Get_AIDlist;

		public static Command fromString(String Str) {
			Command command = null;
			try {
				command = valueOf(Str);
			} catch (Exception ex) {
			}
			return command;
		}
	}

	/**
	 * Captures the row's MAC and position at press time. Confirming removes that index and posts a
	 * delete request, while cancelling only hides the dialog. Returning true consumes the long
	 * press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		UserItem item = items.get(position);
		delete_mac = item.getMac();
		final int index = position;

		setDialogVISIBLE();
		mMyAffirmCancelDialog.setMessage(getActivity().getResources()
				.getString(R.string.activity_main_querenshanchuwenhao));

		mMyAffirmCancelDialog
				.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {

					@Override
					public void setOnPositiveClick() {
						setDialogGONE();
						items.remove(index);
						Runnable runnableUi = new Runnable() {
							@Override
							public void run() {
								String MY_ACTION = "Del_Blist";
								Intent intent = new Intent(mActivity,
										workerService.class);
								intent.putExtra("receiver", resultReceiver);
								intent.putExtra("mac", delete_mac);
								intent.setAction(MY_ACTION);
								mActivity.startService(intent);
								setProgressBarVisible();
							}
						};
						handler.post(runnableUi);
						mSwipeBaseAdapter.notifyDataSetChanged();
					}

					@Override
					public void setOnNegativeClick() {
						setDialogGONE();
					}
				});
		return true;
	}

	class MyResultReceiver extends ResultReceiver {
		public MyResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Results delivered while the fragment is stopped are discarded entirely, including
			// the progress bar update.
			if (!is_activity_run) {
				return;
			}
			// Code 200 applies the reply, code 100 shows an error dialog, and any other code shows
			// a dialog whose confirm button closes this fragment.
			if (resultCode == 200) {
				String opt = resultData.getString("opt");
				switch (Command.fromString(opt)) {
				case Get_Blist:
					// Comma-separated entries of the form mac-timer-flag; "AA:BB:CC:DD:EE:FF-1-Y"
					// becomes MAC "AA:BB:CC:DD:EE:FF", timer 1 and ioc 3.
					final String blist = resultData.getString("response");
					Runnable runnableUi = new Runnable() {
						@Override
						public void run() {
							// An empty response skips parsing and leaves items as they were; the
							// empty-label check below still runs.
							if (blist.length() > 0) {
								items.clear();
								String mac_s[] = blist.split(",");
								for (int i = 0; i < mac_s.length; i++) {
									String mac_tmp = mac_s[i].split("-")[0];
									String devicename = dev_alias
											.lookup_username(mac_tmp);
									// Same name order as the front-view click: alias first, then
									// the stored table, then "unknown".
									if (devicename == null) {
										devicename = get_devicename(mContext,
												mac_tmp);
									}

									if (devicename == null) {
										devicename = "unknown";
									}
									// timer
									int timer_i = 2;
									try {
										String timer_s = mac_s[i].split("-")[1];
										timer_i = Integer.parseInt(timer_s);
									} catch (Exception e) {

									}

									String enc_flag = mac_s[i].split("-")[2]
											.trim();
									// The lookup key is the first three octets with colons removed
									// and upper-cased, so "aa:bb:cc:dd:ee:ff" gives "AABBCC".
									String oui_s = oui.get_oui_by_mac(
											mActivity,
											mac_tmp.substring(0, 8)
													.replace(":", "")
													.toUpperCase());
									if (oui_s == null) {
										oui_s = "unknown";
									}
									UserItem item = new UserItem();

									item.setMac(mac_tmp);
									item.setName(devicename);
									item.timer_status = Fragment_client_detail.Timer_Status
											.valueOf(timer_i);
									// A flag other than "Y" or "N" leaves ioc at whatever UserItem
									// starts with.
									if ("Y".equals(enc_flag)) {
										item.setIoc(3);

									} else if ("N".equals(enc_flag)) {
										item.setIoc(1);
									}

									item.oui = oui_s;
									items.add(item);
								}
							}
							if (items.size() == 0) {
								client_right_blist_tv.setVisibility(View.VISIBLE);
								client_right_blist_tv
										.setText(getActivity()
												.getResources()
												.getString(
														R.string.fragment_presentation1_heimingdanweikong));
							} else {
								client_right_blist_tv.setVisibility(View.GONE);
							}
							mSwipeBaseAdapter.notifyDataSetChanged();
						}

					};
					handler.post(runnableUi);
					break;
				case Del_Blist:
					// The toast is posted from inside another posted runnable, so it appears two
					// loop turns later.
					Runnable runnableUi2 = new Runnable() {
						@Override
						public void run() {
							Runnable runnableUi = new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											main.myActivity.getBaseContext(),
											getActivity()
													.getResources()
													.getString(
															R.string.activity_yichuheimingdanchenggong),
											Toast.LENGTH_SHORT).show();
								}
							};
							handler.post(runnableUi);
						}
					};
					handler.post(runnableUi2);
					break;
				default:
					break;
				}
				// Called directly on the delivering thread, not through handler, before the posted
				// runnables have run.
				setProgressBarGone();
			} else if (resultCode == 100) {
				String opt = resultData.getString("opt");
				switch (Command.fromString(opt)) {
				case Get_Blist:
					Runnable runnableUi = new Runnable() {

						@Override
						public void run() {
							setDialogVISIBLE();
							mMyAffirmCancelDialog
									.setMessage(getActivity()
											.getResources()
											.getString(
													R.string.fragment_presentation1_huoquheimingdanshibaidouhaoqingjianchawangluo));
							mMyAffirmCancelDialog.setNegativeBtnGONE();
							mMyAffirmCancelDialog
									.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {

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
					break;
				case Del_Blist:
					Runnable runnableUi2 = new Runnable() {
						@Override
						public void run() {
							setDialogVISIBLE();
							mMyAffirmCancelDialog
									.setMessage(getActivity()
											.getResources()
											.getString(
													R.string.fragment_presentation1_yichushibaitanhaoqingjianchawangluo));
							mMyAffirmCancelDialog.setNegativeBtnGONE();
							mMyAffirmCancelDialog
									.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {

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
					handler.post(runnableUi2);

					// re get
					String MY_ACTION = "Get_Blist";
					Intent intent = new Intent(mActivity, workerService.class);
					intent.putExtra("receiver", resultReceiver);
					intent.setAction(MY_ACTION);
					mActivity.startService(intent);
					setProgressBarVisible();
					// Get Blist end
					break;
				default:
					break;
				}
				setProgressBarGone();
			} else {
				String opt = resultData.getString("opt");
				switch (Command.fromString(opt)) {
				case Get_Wlist:
				case Get_Blist:
				case Get_Alist:
				case Get_RTlist:
				case Get_AIDlist:
				case Add_Wlist:
				case Add_Blist:
				case Del_Wlist:
				case Del_Blist:
				case Kickuser:
					// Every Command constant leads to the same dialog here; confirming pops this
					// fragment through Fragment_finish.
					Runnable runnableUi = new Runnable() {

						@Override
						public void run() {
							setDialogVISIBLE();
							mMyAffirmCancelDialog
									.setMessage(getActivity()
											.getResources()
											.getString(
													R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
							mMyAffirmCancelDialog
									.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {

										@Override
										public void setOnPositiveClick() {
											setDialogGONE();
											// Fragment close
											Fragment_finish();
										}

										@Override
										public void setOnNegativeClick() {
											setDialogGONE();
										}
									});
							mSwipeBaseAdapter.notifyDataSetChanged();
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
