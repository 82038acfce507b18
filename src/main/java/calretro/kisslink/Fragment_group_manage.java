/*
 * Lets the user view, select, regroup and rename groups of devices in an expandable list, while a
 * local SQLite table maps each server group id (gid) to a numeric row id and a display name. Each
 * change goes to workerService as an Intent action that carries a MyResultReceiver.
 * onReceiveResult parses the replies and posts their UI work to the main-thread handler. A
 * GROUP_MANAGE reply rebuilds groupList, which ExAdapter renders, and identifiers that match no
 * group are collected under a trailing "NO GROUP" entry. Edit-mode selections are tracked both as
 * checked flags on Group and City objects and as string tokens in isgroupcheckedlist. The row id
 * also picks one of five colours through id % 5.
 */
package calretro.kisslink;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exlistview.City;
import com.exlistview.Group;
import com.exlistview.MyExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calretro.kisslink.utils.JsonUtil;
import calretro.kisslink.utils.PatternUtil;
import calretro.kisslink.utils.SortUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_group_manage extends Fragment implements View.OnClickListener {

	View myView;

	private xiaoTiShiDialog xiaotishidialog;
	private SharedPreferences preferences;

	Context context;

	Activity myActivity;
	ExAdapter adapter;
	MyExpandableListView exList;

	ImageButton shop_back, imageButton_xiaotishi;
	TextView textView_guanyu;

	/**
	 * Timestamps of the last click on the edit toggle, the add control and the delete control.
	 * Each handler turns its value into an elapsed time, acts only when that time passes a
	 * threshold, then stores the current time again.
	 */
	Long l1, ladd, ldel;
	private zumingEditTextDialog z;
	/**
	 * Identifiers still waiting to be placed. GROUP_MANAGE parsing removes those found in a group,
	 * turns the rest into the NO GROUP entry, then clears the list. It must therefore be refilled
	 * before each further GROUP_MANAGE request.
	 */
	private ArrayList<scan_ap_service.ap_info> group_manage;
	/**
	 * Identifiers used to refill group_manage after GROUP_ADD or GROUP_DEL. The list starts as a
	 * copy of the fragment argument and is replaced by the running entries of a
	 * Get_App_Long_Manage_List reply.
	 */
	private ArrayList<scan_ap_service.ap_info> group_managecopy;
	private String mac_arr_copy;
	/**
	 * Position in groupList of the group whose rename dialog is open. The zuming click sets it and
	 * the dialog's positive button reads it.
	 */
	private int whichname;
	/**
	 * Flipped by textView_guanyu. While it is false, checkboxes and rename icons are hidden and
	 * child clicks change nothing.
	 */
	private boolean isedit;
	TextView textview_add, textview_del;

	/**
	 * Every helper below opens this absolute path. Rows get an autoincrement id, the server gid
	 * and a name; the code here never writes the color and beiyong columns.
	 */
	static String DB_PATH = "/data/data/calretro.kisslink/databases/nb_kisslink";
	static String AP_TABLE_NAME = "Long_group";
	/**
	 * Flattened selection rebuilt by reFlashGridView. A checked Group stands for all of its
	 * children; otherwise each checked City is listed on its own.
	 */
	private List<Object> gridList = new ArrayList<Object>();
	/**
	 * Selection tokens: a bare row id such as "3" when a whole group is checked, and ":3|1" for
	 * child 1 of the group with row id 3. Only the first token decides whether to add to an
	 * existing group or create one, so the order of checking matters.
	 */
	private List<String> isgroupcheckedlist = new ArrayList<String>();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Fragment_group_manage"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_group_manage");
	}

	// //////////////////////////////////////////数据库部分//////////////////////////////////////////////////////////

	public static void database_create(Context context) {

		// The table is created only when check_db cannot read it, so existing rows are kept across
		// calls.
		if (check_db(context) == false) {

			SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

			db.execSQL("CREATE TABLE IF NOT EXISTS " + AP_TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, gid VARCHAR,name VARCHAR, color VARCHAR, beiyong VARCHAR)");

			db.close();

		}
	}

	/**
	 * Returns true when the file opens read-only and a query on the table runs. A missing file or
	 * table makes these calls throw, and any exception yields false.
	 */
	static boolean check_db(Context context) {

		boolean ret = true;

		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			db.rawQuery("SELECT * FROM " + AP_TABLE_NAME, null);

			db.close();
		}

		catch (Exception e) {
			ret = false;
		}

		return ret;

	}

	/**
	 * Upserts by gid, with the id parameter compared against the gid column. An existing row has
	 * its name replaced; otherwise a row with a new autoincrement id is inserted. The first time a
	 * gid is stored therefore fixes its row id, its sort position and its colour.
	 */
	public static void update_db_info_by_id(Context context, String id, String name) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);
		if (db != null) {
			String sql = "SELECT * FROM " + AP_TABLE_NAME + " where gid=?";

			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			try {
				if (cursor.getCount() != 0) {
					db.execSQL("UPDATE  " + AP_TABLE_NAME + " SET name = ? WHERE gid = ?", new Object[] { String.valueOf(name), String.valueOf(id) });
					db.close();
					return;
				}
				
				db.execSQL("INSERT INTO " + AP_TABLE_NAME + " (gid,name) VALUES (?,?)", new Object[] { String.valueOf(id), String.valueOf(name) });

				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			
			db.close();
		}
	}

	/**
	 * Maps a row id back to its gid. Only the first matching row is read, and the method returns
	 * "" when no row matches or reading throws.
	 */
	public static String lookup_gid_db_info_by_id(Context context, int pos) {
		String str_ret = "";

		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);

		if (db != null) {
			String sql = "SELECT * FROM " + AP_TABLE_NAME + " where id='" + pos + "'";

			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.getCount() == 0) {
					db.close();
					return "";
				}

				while (cursor.moveToNext()) {

					str_ret = cursor.getString(cursor.getColumnIndex("gid"));

					db.close();
					return str_ret;
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
			db.close();
		}

		return str_ret;
	}

	/**
	 * Returns the stored display name for a gid, or "" when no row exists or reading throws.
	 * Callers treat "" as no name and fall back to "Group" plus the row id.
	 */
	public static String lookup_name_db_info_by_gid(Context context, String gid) {
		String str_ret = "";

		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);

		if (db != null) {
			String sql = "SELECT * FROM " + AP_TABLE_NAME + " where gid=?";

			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(gid) });
			try {
				if (cursor.getCount() == 0) {
					db.close();
					return "";
				}

				while (cursor.moveToNext()) {

					str_ret = cursor.getString(cursor.getColumnIndex("name"));

					db.close();
					return str_ret;
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
			db.close();
		}

		return str_ret;
	}

	/**
	 * Returns the row id for a gid, or -1 when the gid is not stored, as for the NO GROUP entry.
	 * In Java -1 % 5 is -1, so such groups land on the default branch of each colour switch.
	 */
	public static int lookup_db_info_by_gid(Context context, String gid) {
		int str_ret = -1;

		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);

		if (db != null) {
			String sql = "SELECT * FROM " + AP_TABLE_NAME + " where gid=?";

			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(gid) });
			try {
				if (cursor.getCount() == 0) {
					db.close();
					return -1;
				}

				while (cursor.moveToNext()) {

					str_ret = cursor.getInt(cursor.getColumnIndex("id"));

					db.close();
					return str_ret;
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
			db.close();
		}

		return str_ret;
	}

	/**
	 * Returns the highest row id, or -1 for an empty table. The adapters add one to it to choose
	 * the preview colour for a group about to be created: highest 4 gives 5 and colour index 0.
	 */
	public static int lookup_db_info_max_di(Context context) {
		int str_ret = -1;

		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, SQLiteDatabase.OPEN_READWRITE, null);

		if (db != null) {
			String sql = "SELECT * FROM " + AP_TABLE_NAME + " order by id desc limit 1";

			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.getCount() == 0) {
					db.close();
					return -1;
				}

				while (cursor.moveToNext()) {

					str_ret = cursor.getInt(cursor.getColumnIndex("id"));

					db.close();
					return str_ret;
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
			db.close();
		}

		return str_ret;
	}

	//////////////////////////////////////// 数据库部分

	@Override
	public void onClick(View v) {
		// Handles the two header buttons registered in onCreateView. Back finishes the hosting
		// activity; the other puts Fragment_xiaotishi in R.id.mainc and records the change on the
		// back stack, so Back returns here.
		FragmentManager fManager;
		FragmentTransaction transaction;
		fManager = getActivity().getFragmentManager();
		transaction = fManager.beginTransaction();

		switch (v.getId()) {
		case R.id.shop_back:
			myActivity.finish();
			break;

		case R.id.imageButton_xiaotishi:
			Fragment_xiaotishi fragment_xiaotishit = new Fragment_xiaotishi();
			transaction.replace(R.id.mainc, fragment_xiaotishit, "fragment_xiaotishit");
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}
	}

	/**
	 * Clears every checked flag on groups and children. Callers clear isgroupcheckedlist alongside
	 * it so flags and tokens stay in step.
	 */
	public void reFlashGridViewCheckfalse() {
		for (int i = 0; i < groupList.size(); i++) {
			Group p = groupList.get(i);
			if (p.isChecked()) {
				p.setChecked(false);
			}

			List<City> c = p.getCityList();

			for (int q = 0; q < c.size(); q++) {
				City ct = c.get(q);
				if (ct.isChecked()) {
					ct.setChecked(false);
				}
			}

		}
	}

	/**
	 * When the selection is about to be sent, call this before reFlashGridViewCheckfalse, because
	 * it reads the flags that method clears. A checked group adds only itself, and its children
	 * are then not visited.
	 */
	public void reFlashGridView() {
		gridList.clear();

		for (int i = 0; i < groupList.size(); i++) {
			Group p = groupList.get(i);
			if (p.isChecked()) {
				gridList.add(p);
			} else {

				List<City> c = p.getCityList();

				for (int q = 0; q < c.size(); q++) {
					City ct = c.get(q);
					if (ct.isChecked()) {
						gridList.add(ct);
					}
				}
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		myView = inflater.inflate(R.layout.fragment_group_manage, container, false);

		// Created on the thread running onCreateView. MyResultReceiver has no handler, so its
		// callbacks post all UI work through this one.
		handler = new Handler();
		shop_back = (ImageButton) myView.findViewById(R.id.shop_back);
		shop_back.setOnClickListener(this);
		imageButton_xiaotishi = (ImageButton) myView.findViewById(R.id.imageButton_xiaotishi);
		imageButton_xiaotishi.setOnClickListener(this);

		context = getActivity();
		myActivity = (Activity) getActivity();

		// Passed as the "receiver" extra in every Intent to workerService. A ResultReceiver built
		// with a null handler runs onReceiveResult on whichever thread calls send.
		resultReceiver = new MyResultReceiver(null);

		adapter = new ExAdapter(myActivity);
		exList = (MyExpandableListView) myView.findViewById(R.id.list);
		exList.setAdapter(adapter);

		exList.setonRefreshListener(new MyExpandableListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh drops the selection, resets the add and delete backgrounds to
				// an3 and an4 (the drawables used when nothing is selected), and requests the list
				// again. The reply then chains into GROUP_MANAGE.
				textview_add.setBackgroundResource(R.drawable.an3);
				textview_del.setBackgroundResource(R.drawable.an4);
				isgroupcheckedlist.clear();
				reFlashGridViewCheckfalse();

				String MY_ACTION_ = "Get_App_Long_Manage_List";
				Intent intent_ = new Intent(myActivity, workerService.class);
				intent_.putExtra("receiver", resultReceiver);

				intent_.setAction(MY_ACTION_);
				myActivity.startService(intent_);
			}
		});

		exList.setGroupIndicator(null);
		exList.setDivider(null);

		textView_guanyu = (TextView) myView.findViewById(R.id.textView_guanyu);
		// Set to the current time so a click within the threshold right after the view is created
		// is also ignored.
		l1 = System.currentTimeMillis();
		ladd = System.currentTimeMillis();
		ldel = System.currentTimeMillis();

		xiaotishidialog = (xiaoTiShiDialog) myView.findViewById(R.id.xiaotishidialog);

		preferences = myActivity.getSharedPreferences("count", Context.MODE_PRIVATE);
		int count = preferences.getInt("count", 0);
		// The hint appears each time the view is created until the negative button stores count =
		// 1. The positive button only hides it for now.
		if (count == 0) {
			xiaotishidialog.setVisibility(View.VISIBLE);
			xiaotishidialog.setMessage(myActivity.getResources().getString(R.string.fenzutishi));

			xiaotishidialog.setOnButtonClickListener(new xiaoTiShiDialog.OnButtonClickListener() {

				@Override
				public void setOnPositiveClick() {
					xiaotishidialog.setVisibility(View.GONE);
				}

				@Override
				public void setOnNegativeClick() {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("count", 1);
					editor.commit();
					xiaotishidialog.setVisibility(View.GONE);
				}
			});

		}

		textView_guanyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Debounce: if the previous click was at 10,000 ms and this one is at 10,050 ms,
				// 50 is not above 100, so the toggle is skipped. l1 is reset either way, so a run
				// of quick taps keeps being ignored.
				l1 = System.currentTimeMillis() - l1;
				if (l1 > 100) {
					LinearLayout l = (LinearLayout) myView.findViewById(R.id.l_add_del);
					isedit = !isedit;
					if (isedit == true) {
						// The same one-time hint pattern as in onCreateView, with its own "gount"
						// key, shown on entering edit mode.
						int gount = preferences.getInt("gount", 0);
						if (gount == 0) {
							xiaotishidialog.setVisibility(View.VISIBLE);
							xiaotishidialog.setMessage(myActivity.getResources().getString(R.string.fenzutishi1));

							xiaotishidialog.setOnButtonClickListener(new xiaoTiShiDialog.OnButtonClickListener() {

								@Override
								public void setOnPositiveClick() {
									xiaotishidialog.setVisibility(View.GONE);
								}

								@Override
								public void setOnNegativeClick() {
									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt("gount", 1);
									editor.commit();
									xiaotishidialog.setVisibility(View.GONE);
								}
							});
						}

						// In edit mode the list gets height 0 and weight 8, so the parent splits
						// height between it and the add/delete bar. Leaving edit mode makes the
						// bar INVISIBLE, which still occupies layout, and returns the list to
						// MATCH_PARENT. notifyDataSetChanged then redraws rows so their controls
						// show or hide.
						l.setVisibility(View.VISIBLE);

						LinearLayout.LayoutParams lp;

						lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
						lp.weight = 8;
						exList.setLayoutParams(lp);
					} else {
						l.setVisibility(View.INVISIBLE);

						LinearLayout.LayoutParams lp;
						lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

						exList.setLayoutParams(lp);
					}
					adapter.notifyDataSetChanged();
				}
				l1 = System.currentTimeMillis();
			}
		});

		textview_del = (TextView) myView.findViewById(R.id.textview_del);
		textview_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Uses a 500 ms debounce, like the edit toggle. The selection is copied into
				// gridList before flags and tokens are cleared, then expanded into identifiers,
				// with a checked group contributing every child name. For children "a" and "b" the
				// mac extra is "a,b".
				ldel = System.currentTimeMillis() - ldel;
				if (ldel > 500) {
					reFlashGridView();
					textview_add.setBackgroundResource(R.drawable.an3);
					textview_del.setBackgroundResource(R.drawable.an4);
					isgroupcheckedlist.clear();
					reFlashGridViewCheckfalse();

					String mac = "";

					List<String> temp = new ArrayList<String>();
					for (int u = 0; u < gridList.size(); u++) {
						if (gridList.get(u) instanceof Group) {
							Group p = (Group) gridList.get(u);
							List<City> c = p.getCityList();

							for (int q = 0; q < c.size(); q++) {
								City ct = c.get(q);
								temp.add(ct.getName());
							}

						} else if (gridList.get(u) instanceof City) {
							City ct = (City) gridList.get(u);
							temp.add(ct.getName());
						}

					}

					for (int i = 0; i < temp.size(); i++) {
						if (i == 0) {
							mac += temp.get(i);
						} else {
							mac += "," + temp.get(i);
						}

					}

					// GROUP_DEL is sent only when there is at least one identifier; otherwise
					// onRefreshComplete is called directly.
					if (temp.size() > 0) {
						String MY_ACTION = "GROUP_DEL";
						Intent intent = new Intent(myActivity, workerService.class);
						intent.putExtra("receiver", resultReceiver);

						intent.putExtra("mac", mac);

						intent.setAction(MY_ACTION);
						myActivity.startService(intent);
					}
					else
					{
						exList.onRefreshComplete();
					}
				}
				ldel = System.currentTimeMillis();

			}
		});

		textview_add = (TextView) myView.findViewById(R.id.textview_add);
		textview_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ladd = System.currentTimeMillis() - ladd;
				if (ladd > 500) {

					// The first token decides the target. A bare row id means a whole group was
					// checked first, so everything selected is sent with that group's gid. A child
					// token means a new group is needed, so GROUP_GETID is requested and the
					// selection stays until the reply arrives.
					if (isgroupcheckedlist.size() > 0) {

						String strfirst = isgroupcheckedlist.get(0);

						if (strfirst.contains("|") == false) {

							reFlashGridView();

							textview_add.setBackgroundResource(R.drawable.an3);
							textview_del.setBackgroundResource(R.drawable.an4);
							isgroupcheckedlist.clear();
							reFlashGridViewCheckfalse();
							String mac = "";

							List<String> temp = new ArrayList<String>();
							for (int u = 0; u < gridList.size(); u++) {
								Object o = gridList.get(u);
								if (o instanceof Group) {
									Group p = (Group) o;
									List<City> c = p.getCityList();

									for (int q = 0; q < c.size(); q++) {
										City ct = c.get(q);
										temp.add(ct.getName());
									}

								} else if (o instanceof City) {
									City ct = (City) o;
									temp.add(ct.getName());
								}

							}

							for (int i = 0; i < temp.size(); i++) {
								if (i == 0) {
									mac += temp.get(i);
								} else {
									mac += "," + temp.get(i);
								}
							}

							// strfirst is a row id here, for example "3"; it is turned back into
							// the gid stored for row 3, or "" if there is none.
							String gid = Fragment_group_manage.lookup_gid_db_info_by_id(context, Integer.parseInt(strfirst));

							if (temp.size() > 0) {
								String MY_ACTION = "GROUP_ADD";

								Intent intent = new Intent(myActivity, workerService.class);
								intent.putExtra("receiver", resultReceiver);

								intent.putExtra("mac", mac);

								intent.putExtra("gid", gid);
								intent.setAction(MY_ACTION);
								myActivity.startService(intent);
							}
							else
							{
								exList.onRefreshComplete();
							}
						} else {
							// Flags and tokens are left in place because the GROUP_GETID reply
							// rebuilds gridList from the flags before it sends GROUP_ADD.
							String MY_ACTION = "GROUP_GETID";
							Intent intent = new Intent(myActivity, workerService.class);
							intent.putExtra("receiver", resultReceiver);

							intent.setAction(MY_ACTION);
							myActivity.startService(intent);
						}
					}
					else
					{
						exList.onRefreshComplete();
					}

				}

				ladd = System.currentTimeMillis();

			}
		});

		z = (zumingEditTextDialog) myView.findViewById(R.id.zuming_edit_text_dialog);
		// An empty gid or an empty name shows a toast and leaves the dialog open; every other
		// outcome, valid or rejected, hides it.
		z.setOnButtonClickListener(new zumingEditTextDialog.OnButtonClickListener() {

			@Override
			public void setOnPositiveClick() {
				// Group names hold the server gid, so this is the gid of the group picked by the
				// zuming click.
				String gid = groupList.get(whichname).getName();

				if ("".equals(gid.trim())) {
					Toast.makeText(myActivity, myActivity.getResources().getString(R.string.zuidhuoqushibai), Toast.LENGTH_LONG).show();
				} else {
					String name = z.geteditText().getText().toString();

					if ("".equals(name.trim())) {
						Toast.makeText(myActivity, myActivity.getResources().getString(R.string.nindemingzibunengweikong), Toast.LENGTH_LONG).show();
					} else {
						// Each character is tested on its own, and a single failing character
						// marks the whole name invalid.
						char[] c = name.toCharArray();
						boolean ist = true;
						for (int i = 0; i < c.length; i++) {
							String str = "" + c[i];
							if (PatternUtil.is_number(str) == false && PatternUtil.is_alpha(str) == false && PatternUtil.is_chinese(str) == false) {
								ist = false;
							}
						}

						if (ist == false) {
							Toast.makeText(myActivity, myActivity.getResources().getString(R.string.nindemingzizhinengbaokuozimushuzihanzi), Toast.LENGTH_LONG).show();

						// Names with other characters, or longer than 15 characters, are rejected.
						// Otherwise SET_GROUP_NAME goes to the service, and the list reloads on success.
						} else if (name.length() > 15) {
							Toast.makeText(myActivity, myActivity.getResources().getString(R.string.mingzitaichangle), Toast.LENGTH_LONG).show();
						} else {

							String name1 = z.geteditText().getText().toString();

							String MY_ACTION_G_NAME = "SET_GROUP_NAME";
							Intent intent_g_name = new Intent(myActivity, workerService.class);
							intent_g_name.putExtra("receiver", resultReceiver);

							intent_g_name.putExtra("name", name);

							intent_g_name.putExtra("gid", gid);

							intent_g_name.setAction(MY_ACTION_G_NAME);
							myActivity.startService(intent_g_name);
						}

						z.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void setOnNegativeClick() {

				z.setVisibility(View.GONE);
			}
		});

		// The "group_manage" argument holds the initial identifiers. They are copied into
		// group_managecopy and joined, so three entries a, b, c give "a,b,c".
		group_manage = (ArrayList<scan_ap_service.ap_info>) getArguments().getSerializable("group_manage");
		group_managecopy = new ArrayList<scan_ap_service.ap_info>();
		String mac_arr = "";
		for (int i = 0; i < group_manage.size(); i++) {

			scan_ap_service.ap_info temp = new scan_ap_service.ap_info();
			temp.mac = group_manage.get(i).mac;
			group_managecopy.add(temp);
			if (i != 0) {
				mac_arr += "," + temp.mac;
			} else {
				mac_arr += temp.mac;
			}
		}

		// If there are identifiers, GROUP_MANAGE is requested at once and the pull indicator is
		// shown; if there are none, refreshdata first fetches the list from the service.
		if (group_manage.size() > 0) {

			String MY_ACTION = "GROUP_MANAGE";
			Intent intent = new Intent(myActivity, workerService.class);
			intent.putExtra("receiver", resultReceiver);

			intent.putExtra("mac", mac_arr);

			intent.setAction(MY_ACTION);
			myActivity.startService(intent);
			exList.ReleaseToRefresh();
		} else {
			refreshdata();
		}
		mac_arr_copy = mac_arr;

		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// In edit mode this toggles one child and adds or removes its token. idforyans is
				// -1 for a group absent from the table, which gives tokens such as ":-1|2". The
				// buttons use an1 and an2 while anything is selected. Returning false lets the
				// list's own click handling run too.
				if (isedit) {
					String gidforyans = groupList.get(groupPosition).getName();
					int idforyans = lookup_db_info_by_gid(myActivity, gidforyans);

					City city = groupList.get(groupPosition).getCityList().get(childPosition);
					city.setChecked(!city.isChecked());
					if (city.isChecked()) {
						isgroupcheckedlist.add(":" + idforyans + "|" + childPosition);

					} else {
						isgroupcheckedlist.remove(":" + idforyans + "|" + childPosition);
					}

					reFlashGridView();

					if (gridList.size() > 0) {
						textview_add.setBackgroundResource(R.drawable.an1);
						textview_del.setBackgroundResource(R.drawable.an2);
					} else {
						textview_add.setBackgroundResource(R.drawable.an3);
						textview_del.setBackgroundResource(R.drawable.an4);
					}

					adapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		return myView;

	}

	private void refreshdata() {

		// Follows the same steps as pull-to-refresh, with ReleaseToRefresh called on the list
		// before the request.
		exList.ReleaseToRefresh();
		textview_add.setBackgroundResource(R.drawable.an3);
		textview_del.setBackgroundResource(R.drawable.an4);
		isgroupcheckedlist.clear();
		reFlashGridViewCheckfalse();

		String MY_ACTION_ = "Get_App_Long_Manage_List";
		Intent intent_ = new Intent(myActivity, workerService.class);
		intent_.putExtra("receiver", resultReceiver);

		intent_.setAction(MY_ACTION_);
		myActivity.startService(intent_);
	}

	/**
	 * Draws rows straight from groupList. Each group row and child row also looks up its gid's row
	 * id, its stored name and the current highest id in the table.
	 */
	class ExAdapter extends BaseExpandableListAdapter {

		Context context;

		public ExAdapter(Context context1) {
			context = context1;
		}

		// group
		@Override
		public int getGroupCount() {

			return groupList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return groupList.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Recycled views keep their old listeners, so the click listeners are attached again
			// on each call to capture the current groupPosition and group.
			View view = convertView;

			final Group group = (Group) getGroup(groupPosition);
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.member_listview, null);
			}

			LinearLayout l = (LinearLayout) view.findViewById(R.id.rlinear);
			LinearLayout.LayoutParams lp;
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

			lp.weight = 1;

			l.setLayoutParams(lp);

			final ImageView zuming = (ImageView) view.findViewById(R.id.zuming);
			zuming.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records which group is being renamed and fills the text with the stored
					// name, or with "Group" plus the row id when no name is stored.
					whichname = groupPosition;
					z.setVisibility(View.VISIBLE);

					String gid = groupList.get(whichname).getName();

					if ("".equals(gid.trim())) {
						Toast.makeText(myActivity, myActivity.getResources().getString(R.string.zuidhuoqushibai), Toast.LENGTH_LONG).show();
					} else {

						int id = lookup_db_info_by_gid(myActivity, gid);
						String gname = lookup_name_db_info_by_gid(myActivity, gid);
						if ("".equals(gname)) {
							z.geteditText().setText("Group" + id);
						} else {
							z.geteditText().setText(gname);
						}

					}

				}
			});

			final CheckBox yuan = (CheckBox) view.findViewById(R.id.yuan);

			if (isedit) {

				zuming.setVisibility(View.VISIBLE);

				yuan.setVisibility(View.VISIBLE);
			} else {
				zuming.setVisibility(View.INVISIBLE);

				yuan.setVisibility(View.INVISIBLE);
			}

			// The group's name is its gid. gid below is the table row id (-1 if the gid is
			// unknown), and gname is the stored display name.
			String name = group.getName();

			final int gid = lookup_db_info_by_gid(myActivity, name);

			String gname = lookup_name_db_info_by_gid(myActivity, name);

			yuan.setChecked(group.isChecked());

			yuan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checking a group adds its bare id token, then a child token for each child
					// not yet checked. Unchecking removes the group token and the tokens of the
					// checked children. List.remove drops the first equal string.
					group.setChecked(!group.isChecked());
					if (group.isChecked()) {
						isgroupcheckedlist.add("" + gid);
						for (int y = 0; y < group.getCityList().size(); y++) {
							City city = group.getCityList().get(y);
							if (!city.isChecked()) {
								city.setChecked(true);
								isgroupcheckedlist.add(":" + gid + "|" + y);
							}

						}
					} else {
						isgroupcheckedlist.remove("" + gid);
						for (int y = 0; y < group.getCityList().size(); y++) {
							City city = group.getCityList().get(y);
							if (city.isChecked()) {
								city.setChecked(false);
								isgroupcheckedlist.remove(":" + gid + "|" + y);
							}
						}

					}

					reFlashGridView();

					if (gridList.size() > 0) {
						textview_add.setBackgroundResource(R.drawable.an1);
						textview_del.setBackgroundResource(R.drawable.an2);
					} else {
						textview_add.setBackgroundResource(R.drawable.an3);
						textview_del.setBackgroundResource(R.drawable.an4);
					}

					notifyDataSetChanged();
				}
			});

			ImageView image = (ImageView) view.findViewById(R.id.tubiao);
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.btn_browser1);
			} else {
				image.setBackgroundResource(R.drawable.btn_browser2);
			}
			TextView title = (TextView) view.findViewById(R.id.textview_p);

			// An unknown gid longer than 10 characters is cut to its first 8, and the title shows
			// the name if it contains "NO GROUP", otherwise "Group" plus the position. "NO GROUP"
			// has 8 characters and stays whole. A known gid shows its stored name or "Group" plus
			// the row id.
			if (gid == -1) {

				if (name.length() > 10) {
					name = name.substring(0, 8);
				}
				if (name.contains("NO GROUP")) {
					title.setText(name);
				} else {
					title.setText("Group" + groupPosition);
				}
			} else {
				if ("".equals(gname)) {
					title.setText("Group" + gid);
				} else {
					title.setText(gname);
				}

			}

			ImageView ImageView_wificolor = (ImageView) view.findViewById(R.id.ImageView_wificolor);

			// The NO GROUP entry is drawn in rgb(175,175,175) with its rename and check controls
			// hidden, even in edit mode. Other groups take their colour from row id % 5; for
			// example id 7 gives 2, rgb(255,70,255) and wifi2.
			if (group.getName().contains("NO GROUP")) {
				zuming.setVisibility(View.INVISIBLE);
				yuan.setVisibility(View.INVISIBLE);
				ImageView_wificolor.setBackgroundResource(R.drawable.wifino);
				title.setTextColor(Color.rgb(175, 175, 175));
			} else {
				switch (gid % 5) {
				case 0:
					title.setTextColor(Color.rgb(0, 174, 239));
					ImageView_wificolor.setBackgroundResource(R.drawable.wifi5);
					break;
				case 1:
					title.setTextColor(Color.rgb(0, 200, 100));
					ImageView_wificolor.setBackgroundResource(R.drawable.wifi1);
					break;
				case 2:
					title.setTextColor(Color.rgb(255, 70, 255));
					ImageView_wificolor.setBackgroundResource(R.drawable.wifi2);
					break;
				case 3:
					title.setTextColor(Color.rgb(255, 100, 0));
					ImageView_wificolor.setBackgroundResource(R.drawable.wifi3);
					break;
				case 4:
					title.setTextColor(Color.rgb(160, 80, 255));
					ImageView_wificolor.setBackgroundResource(R.drawable.wifi4);
					break;
				default:
					title.setTextColor(Color.rgb(222, 222, 222));
					ImageView_wificolor.setBackgroundResource(R.drawable.wifi1);
					break;
				}
			}

			// A checked group is shown in the colour it will end up with. If the first token is a
			// child token, a new group is coming and its id is taken as highest + 1 (an empty
			// table gives -1 + 1 = 0, colour index 0). If the first token is a bare id, that
			// group's id picks the colour.
			int nextColor = lookup_db_info_max_di(context) + 1;

			if (isgroupcheckedlist.size() > 0) {
				String strfirst = isgroupcheckedlist.get(0);
				if (group.isChecked()) {

					if (strfirst.contains("|")) {

						switch (nextColor % 5) {
						case 0:
							title.setTextColor(Color.rgb(0, 174, 239));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi5);
							break;
						case 1:
							title.setTextColor(Color.rgb(0, 200, 100));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi1);
							break;
						case 2:
							title.setTextColor(Color.rgb(255, 70, 255));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi2);
							break;
						case 3:
							title.setTextColor(Color.rgb(255, 100, 0));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi3);
							break;
						case 4:
							title.setTextColor(Color.rgb(160, 80, 255));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi4);
							break;
						default:
							title.setTextColor(Color.rgb(0, 200, 100));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi1);
							break;
						}

					} else {
						int whichonegroup = Integer.parseInt(strfirst);
						switch (whichonegroup % 5) {
						case 0:
							title.setTextColor(Color.rgb(0, 174, 239));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi5);
							break;
						case 1:
							title.setTextColor(Color.rgb(0, 200, 100));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi1);
							break;
						case 2:
							title.setTextColor(Color.rgb(255, 70, 255));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi2);
							break;
						case 3:
							title.setTextColor(Color.rgb(255, 100, 0));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi3);
							break;
						case 4:
							title.setTextColor(Color.rgb(160, 80, 255));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi4);
							break;
						default:
							title.setTextColor(Color.rgb(0, 200, 100));
							ImageView_wificolor.setBackgroundResource(R.drawable.wifi1);
							break;
						}
					}

				}
			}

			return view;
		}

		/************************** child *************************/
		@Override
		public int getChildrenCount(int groupPosition) {
			return groupList.get(groupPosition).getCityList().size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupList.get(groupPosition).getCityList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Children follow their group's scheme: grey for NO GROUP, otherwise the group's row
			// id % 5 picks the text colour and the luyouqi drawable. A checked child in an active
			// selection is shown in the target colour, computed as in getGroupView.
			View view = convertView;
			City city = (City) getChild(groupPosition, childPosition);
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.member_childitem, null);
			}
			final CheckBox yuan = (CheckBox) view.findViewById(R.id.child_image_yuan);
			if (isedit) {
				yuan.setVisibility(View.VISIBLE);
			} else {
				yuan.setVisibility(View.INVISIBLE);
			}

			yuan.setChecked(city.isChecked());

			TextView title = (TextView) view.findViewById(R.id.child_text);

			title.setText(city.getName());
			ImageView child_image = (ImageView) view.findViewById(R.id.child_image);

			final Group group = (Group) getGroup(groupPosition);
			String gidforyans = groupList.get(groupPosition).getName();
			int idforyans = lookup_db_info_by_gid(myActivity, gidforyans);

			if (group.getName().contains("NO GROUP")) {
				child_image.setBackgroundResource(R.drawable.luyouqino);
				title.setTextColor(Color.rgb(175, 175, 175));
			} else {
				switch (idforyans % 5) {
				case 0:
					title.setTextColor(Color.rgb(0, 174, 239));
					child_image.setBackgroundResource(R.drawable.luyouqi5);
					break;
				case 1:
					title.setTextColor(Color.rgb(0, 200, 100));
					child_image.setBackgroundResource(R.drawable.luyouqi1);
					break;
				case 2:
					title.setTextColor(Color.rgb(255, 70, 255));
					child_image.setBackgroundResource(R.drawable.luyouqi2);
					break;
				case 3:
					title.setTextColor(Color.rgb(255, 100, 0));
					child_image.setBackgroundResource(R.drawable.luyouqi3);
					break;
				case 4:
					title.setTextColor(Color.rgb(160, 80, 255));
					child_image.setBackgroundResource(R.drawable.luyouqi4);
					break;
				default:
					title.setTextColor(Color.rgb(222, 222, 222));
					child_image.setBackgroundResource(R.drawable.luyouqino);
					break;
				}
			}

			int nextColor = lookup_db_info_max_di(context);

			nextColor++;

			if (isgroupcheckedlist.size() > 0) {

				String strfirst = isgroupcheckedlist.get(0);
				if (city.isChecked()) {

					if (strfirst.contains("|")) {

						switch (nextColor % 5) {
						case 0:
							title.setTextColor(Color.rgb(0, 174, 239));
							child_image.setBackgroundResource(R.drawable.luyouqi5);
							break;
						case 1:
							title.setTextColor(Color.rgb(0, 200, 100));
							child_image.setBackgroundResource(R.drawable.luyouqi1);
							break;
						case 2:
							title.setTextColor(Color.rgb(255, 70, 255));
							child_image.setBackgroundResource(R.drawable.luyouqi2);
							break;
						case 3:
							title.setTextColor(Color.rgb(255, 100, 0));
							child_image.setBackgroundResource(R.drawable.luyouqi3);
							break;
						case 4:
							title.setTextColor(Color.rgb(160, 80, 255));
							child_image.setBackgroundResource(R.drawable.luyouqi4);
							break;
						default:
							title.setTextColor(Color.rgb(0, 200, 100));
							child_image.setBackgroundResource(R.drawable.luyouqi1);
							break;
						}

					} else {
						int whichonegroup = Integer.parseInt(strfirst);
						switch (whichonegroup % 5) {
						case 0:
							title.setTextColor(Color.rgb(0, 174, 239));
							child_image.setBackgroundResource(R.drawable.luyouqi5);
							break;
						case 1:
							title.setTextColor(Color.rgb(0, 200, 100));
							child_image.setBackgroundResource(R.drawable.luyouqi1);
							break;
						case 2:
							title.setTextColor(Color.rgb(255, 70, 255));
							child_image.setBackgroundResource(R.drawable.luyouqi2);
							break;
						case 3:
							title.setTextColor(Color.rgb(255, 100, 0));
							child_image.setBackgroundResource(R.drawable.luyouqi3);
							break;
						case 4:
							title.setTextColor(Color.rgb(160, 80, 255));
							child_image.setBackgroundResource(R.drawable.luyouqi4);
							break;
						default:
							title.setTextColor(Color.rgb(0, 200, 100));
							child_image.setBackgroundResource(R.drawable.luyouqi1);
							break;
						}
					}

				}
			}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Uses the same five-colour table as the renderers, keyed by num % 5. A negative num such as
	 * -1 hits default and gives rgb(0,200,100).
	 */
	private int getGroupColor(int num) {
		int rgb = 0;
		switch (num % 5) {
		case 0:
			rgb = Color.rgb(0, 174, 239);
			break;
		case 1:
			rgb = Color.rgb(0, 200, 100);
			break;
		case 2:
			rgb = Color.rgb(255, 70, 255);
			break;
		case 3:
			rgb = Color.rgb(255, 100, 0);
			break;
		case 4:
			rgb = Color.rgb(160, 80, 255);
			break;

		default:
			rgb = Color.rgb(0, 200, 100);
			break;
		}

		return rgb;
	}

	/**
	 * Picks the colour for the next group by count: real groups plus one. With 3 entries including
	 * NO GROUP, num = 3 - 1 + 1 = 3, which gives rgb(255,100,0).
	 */
	private int getNewColor() {

		boolean ishasnogroup = false;

		for (int i = 0; i < groupList.size(); i++) {
			Group p = groupList.get(i);
			if (p.getName().contains("NO GROUP")) {
				ishasnogroup = true;
			}
		}

		int num = groupList.size();
		if (ishasnogroup) {
			num--;
		}
		num++;

		int rgb = 0;
		switch (num % 5) {
		case 0:
			rgb = Color.rgb(0, 174, 239);
			break;
		case 1:
			rgb = Color.rgb(0, 200, 100);
			break;
		case 2:
			rgb = Color.rgb(255, 70, 255);
			break;
		case 3:
			rgb = Color.rgb(255, 100, 0);
			break;
		case 4:
			rgb = Color.rgb(160, 80, 255);
			break;

		default:
			rgb = Color.rgb(0, 200, 100);
			break;
		}

		return rgb;

	}

	/**
	 * The groups ExAdapter shows, in the order the last GROUP_MANAGE reply built, with any NO
	 * GROUP entry appended last.
	 */
	private List<Group> groupList = new ArrayList<Group>();

	private Handler handler = null;

	/**
	 * The constant names match the action strings sent to workerService and the "opt" values read
	 * back; fromString returns null for any other string.
	 */
	private enum Command {
		SET_GROUP_NAME,

		GROUP_MANAGE,

		GROUP_GETID,

		GROUP_ADD,

		Get_App_Long_Manage_List,

		GROUP_DEL;

		public static Command fromString(String Str) {
			Command command = null;
			try {
				command = Command.valueOf(Str);
			} catch (Exception e) {
			}
			return command;
		}
	}

	MyResultReceiver resultReceiver;

	class MyResultReceiver extends ResultReceiver {
		public MyResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, final Bundle resultData) {

			final String opt = resultData.getString("opt");

			// Only code 200 leads to parsing of reply data. For code 100 and every other code,
			// each opt just redraws and ends the refresh, except SET_GROUP_NAME, whose posted
			// runnable does nothing.
			if (resultCode == 200) {

				Runnable accountr;
				switch (Command.fromString(opt)) {
				case SET_GROUP_NAME: {

					// A successful rename reloads everything through refreshdata.
					String data = resultData.getString("data");

					accountr = new Runnable() {
						public void run() {
							refreshdata();
						}
					};

					handler.post(accountr);

					break;
				}

				case Get_App_Long_Manage_List: {

					// data is a JSON array of objects, and only those whose "run" is "1" have
					// their "apid" kept. The kept identifiers replace group_managecopy and are
					// appended to group_manage, which are then joined and sent as GROUP_MANAGE.
					final String data = resultData.getString("data");

					accountr = new Runnable() {
						public void run() {
							group_managecopy.clear();
							try {
								JSONArray jsonArray = new JSONArray(data);

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject temp_obj = jsonArray.getJSONObject(i);

									scan_ap_service.ap_info temp = new scan_ap_service.ap_info();
									temp.mac = temp_obj.getString("apid");

									boolean f = true;

									if (temp_obj.getString("run").equals("1")) {
										f = true;
									} else {
										f = false;
									}

									if (f) {
										group_managecopy.add(temp);
									}

								}

								if (group_managecopy.size() > 0) {

									for (int i = 0; i < group_managecopy.size(); i++) {
										scan_ap_service.ap_info t = new scan_ap_service.ap_info();

										t.mac = group_managecopy.get(i).mac;
										group_manage.add(t);
									}

									String mac_arr = "";

									for (int i = 0; i < group_manage.size(); i++) {
										scan_ap_service.ap_info temp = group_manage.get(i);

										if (i != 0) {
											mac_arr += "," + temp.mac;
										} else {
											mac_arr += temp.mac;
										}

									}

									if (group_manage.size() > 0) {

										String MY_ACTION = "GROUP_MANAGE";
										Intent intent = new Intent(myActivity, workerService.class);
										intent.putExtra("receiver", resultReceiver);

										intent.putExtra("mac", mac_arr);

										intent.setAction(MY_ACTION);
										myActivity.startService(intent);
									} else {
										exList.onRefreshComplete();
									}
								} else {
									exList.onRefreshComplete();

									Toast.makeText(myActivity, myActivity.getResources().getString(R.string.meiyoukeyifenzudeluyouqi), Toast.LENGTH_SHORT).show();

								}

							} catch (Exception e) {

								e.printStackTrace();
							}

						}
					};

					handler.post(accountr);

					break;
				}

				case GROUP_MANAGE: {

					// data is a JSON object whose "message" maps keys to group objects with
					// "member" (a JSON array of identifiers), "gid" and "name". Each name is
					// written to the table first, which gives a new gid the row id used for
					// sorting below.
					final String data = resultData.getString("data");

					accountr = new Runnable() {
						public void run() {
							try {
								List<Group> groupListtemp = new ArrayList<Group>();

								groupList.clear();

								Map map = JsonUtil.toMap(new JSONObject(data).toString());
								Map map_str_message = JsonUtil.toMap(map.get("message").toString());

								Iterator iterator = map_str_message.keySet().iterator();

								while (iterator.hasNext()) {
									Map map_group = JsonUtil.toMap(map_str_message.get(iterator.next().toString()).toString());

									String menber = map_group.get("member").toString();
									String gid = map_group.get("gid").toString();
									String name = map_group.get("name").toString();

									update_db_info_by_id(myActivity, gid, name);

									Group group = new Group();

									// A gid already seen in this reply is still built but not
									// added, so only its first occurrence appears.
									boolean ischongfu = false;
									for (int p = 0; p < groupListtemp.size(); p++) {
										if (groupListtemp.get(p).getName().equals(gid)) {
											ischongfu = true;
										}
									}

									group.setName(gid);

									group.setChecked(false);
									List<City> cityList = new ArrayList<City>();
									JSONArray jsonArray = new JSONArray(menber);
									for (int j = 0; j < jsonArray.length(); j++) {
										String temp = jsonArray.get(j).toString();

										City city = new City();
										city.setName(temp);

										city.setChecked(false);
										cityList.add(city);

										city.addObserver(group);
										group.addObserver(city);

										// Identifiers found in a group are removed from
										// group_manage; whatever is left after all groups becomes
										// the NO GROUP entry.
										for (int g = 0; g < group_manage.size(); g++) {
											scan_ap_service.ap_info tempapinfo = group_manage.get(g);

											if (tempapinfo.mac.equals(temp)) {
												group_manage.remove(tempapinfo);
											}
										}

									}
									group.setCityList(cityList);

									if (!ischongfu) {
										groupListtemp.add(group);
									}
								}

								// Row ids are collected, passed through SortUtil.bubbleSort, and
								// each one is mapped back to its gid, so matching groups move into
								// groupList in that order.
								int[] groupListtempsarr = new int[groupListtemp.size()];

								for (int pis = 0; pis < groupListtemp.size(); pis++) {
									String tgid = groupListtemp.get(pis).getName();
									groupListtempsarr[pis] = lookup_db_info_by_gid(context, tgid);

								}

								groupListtempsarr = SortUtil.bubbleSort(groupListtempsarr);

								for (int ta = 0; ta < groupListtempsarr.length; ta++) {
									String gidtempstr = lookup_gid_db_info_by_id(context, groupListtempsarr[ta]);

									for (int ha = 0; ha < groupListtemp.size(); ha++) {
										if (gidtempstr != null) {
											if (gidtempstr.equals(groupListtemp.get(ha).getName())) {
												groupList.add(groupListtemp.remove(ha));
											}
										}
									}

								}

								groupListtemp.clear();

								if (group_manage.size() > 0) {
									Group group = new Group();

									group.setName("NO GROUP");

									group.setChecked(false);
									List<City> cityList = new ArrayList<City>();

									for (int j = 0; j < group_manage.size(); j++) {
										scan_ap_service.ap_info tempapinfo = group_manage.get(j);

										City city = new City();
										city.setName(tempapinfo.mac);

										city.setChecked(false);
										cityList.add(city);

										city.addObserver(group);
										group.addObserver(city);

									}
									group.setCityList(cityList);

									groupList.add(group);

								}
								// Emptied here, which is why the GROUP_ADD and GROUP_DEL replies
								// refill it from group_managecopy before asking again.
								group_manage.clear();

								textview_add.setBackgroundResource(R.drawable.an3);
								textview_del.setBackgroundResource(R.drawable.an4);
								isgroupcheckedlist.clear();
								reFlashGridViewCheckfalse();

							} catch (Exception e) {
								e.printStackTrace();

							}

							// Runs even when parsing throws. groupList was cleared at the start,
							// so the list then shows only the groups added before the failure.
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;
				}

				case GROUP_GETID: {

					// data is the gid for the new group. The still-checked selection is flattened
					// as the add button does and sent as GROUP_ADD with that gid; the later
					// GROUP_MANAGE reply clears tokens and flags.
					final String data = resultData.getString("data");

					accountr = new Runnable() {
						public void run() {

							reFlashGridView();

							String mac = "";

							List<String> temp = new ArrayList<String>();
							Object o = new Object();
							for (int u = 0; u < gridList.size(); u++) {
								o = gridList.get(u);
								if (o instanceof Group) {
									Group p = (Group) o;
									List<City> c = p.getCityList();

									for (int q = 0; q < c.size(); q++) {
										City ct = c.get(q);
										temp.add(ct.getName());
									}

								} else if (o instanceof City) {
									City ct = (City) o;
									temp.add(ct.getName());
								}

							}

							for (int i = 0; i < temp.size(); i++) {
								if (i == 0) {
									mac += temp.get(i);
								} else {
									mac += "," + temp.get(i);
								}

							}

							if (temp.size() > 0) {
								String MY_ACTION = "GROUP_ADD";
								Intent intent = new Intent(myActivity, workerService.class);
								intent.putExtra("receiver", resultReceiver);

								intent.putExtra("mac", mac);

								intent.putExtra("gid", data);
								intent.setAction(MY_ACTION);
								myActivity.startService(intent);
							}

						}

					};

					handler.post(accountr);

					break;
				}

				case GROUP_ADD: {

					String data = resultData.getString("data");

					accountr = new Runnable() {
						public void run() {

							// After a successful add, the saved identifiers go back into
							// group_manage and GROUP_MANAGE is requested, so the list shows the
							// new membership.
							for (int i = 0; i < group_managecopy.size(); i++) {
								scan_ap_service.ap_info t = new scan_ap_service.ap_info();

								t.mac = group_managecopy.get(i).mac;
								group_manage.add(t);
							}

							String mac_arr = "";

							for (int i = 0; i < group_manage.size(); i++) {
								scan_ap_service.ap_info temp = group_manage.get(i);

								if (i != 0) {
									mac_arr += "," + temp.mac;
								} else {
									mac_arr += temp.mac;
								}

							}

							if (group_manage.size() > 0) {

								String MY_ACTION = "GROUP_MANAGE";
								Intent intent = new Intent(myActivity, workerService.class);
								intent.putExtra("receiver", resultReceiver);

								intent.putExtra("mac", mac_arr);

								intent.setAction(MY_ACTION);
								myActivity.startService(intent);
							} else {
								exList.onRefreshComplete();
							}

						}

					};

					handler.post(accountr);

					break;
				}

				case GROUP_DEL: {

					String data = resultData.getString("data");

					accountr = new Runnable() {
						public void run() {

							// Same reload as after GROUP_ADD, so removed identifiers reappear
							// under NO GROUP if no group lists them.
							for (int i = 0; i < group_managecopy.size(); i++) {
								scan_ap_service.ap_info t = new scan_ap_service.ap_info();

								t.mac = group_managecopy.get(i).mac;
								group_manage.add(t);
							}

							String mac_arr = "";

							for (int i = 0; i < group_manage.size(); i++) {
								scan_ap_service.ap_info temp = group_manage.get(i);

								if (i != 0) {
									mac_arr += "," + temp.mac;
								} else {
									mac_arr += temp.mac;
								}

							}

							if (group_manage.size() > 0) {

								String MY_ACTION = "GROUP_MANAGE";
								Intent intent = new Intent(myActivity, workerService.class);
								intent.putExtra("receiver", resultReceiver);

								intent.putExtra("mac", mac_arr);

								intent.setAction(MY_ACTION);
								myActivity.startService(intent);
							} else {
								exList.onRefreshComplete();
							}

						}

					};

					handler.post(accountr);

					break;
				}

				default:
					break;
				}

			} else if (resultCode == 100) {
				Runnable accountr;
				switch (Command.fromString(opt)) {
				// The rename dialog already hid itself when the request was sent, so an
				// unsuccessful reply leaves the screen as it is.
				case SET_GROUP_NAME:
					accountr = new Runnable() {
						public void run() {

						}

					};

					handler.post(accountr);

					break;

				case Get_App_Long_Manage_List:
					accountr = new Runnable() {
						public void run() {

							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				case GROUP_MANAGE:
					accountr = new Runnable() {
						public void run() {

							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				case GROUP_GETID:

					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				case GROUP_ADD:

					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				case GROUP_DEL:

					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				default:

					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;
				}

			} else {

				Runnable accountr;
				switch (Command.fromString(opt)) {
				case SET_GROUP_NAME:
					accountr = new Runnable() {
						public void run() {

						}

					};

					handler.post(accountr);

					break;

				case Get_App_Long_Manage_List:
					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				case GROUP_MANAGE:
					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				case GROUP_GETID:

					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				case GROUP_ADD:

					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				case GROUP_DEL:

					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;

				default:

					accountr = new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							exList.onRefreshComplete();
						}

					};

					handler.post(accountr);

					break;
				}

			}
		}
	}

}
