/*
 * Shows one of three router client lists in a ListView picked by a spinner, and lets the user open
 * a client's detail page, add entries, or delete the checked ones. Picking a spinner entry,
 * confirming a delete, or coming back from a child fragment starts workerService with an action
 * string and MyResultReceiver. The service answers through onReceiveResult, which switches on
 * resultCode (200, 100, anything else) and on the "opt" text parsed into Command. Every UI change
 * made there is posted to handler. For the first two lists, listItems and adapter are rebuilt
 * together so that row positions agree; the Get_AIDlist list fills only adapter. Static helpers
 * keep a small SQLite table of MAC text to device name, used as a fallback after device_alias.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.client_config;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.database_version_db_manager;
import calretro.kisslink.device_alias;
import calretro.kisslink.listview_adapter.client_config_listviewadapter;
import calretro.kisslink.listview_adapter.client_config_listviewadapter.client_ListItem;
import calretro.kisslink.main;
import calretro.kisslink.oui;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.Fragment_client_detail.Timer_Status;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_client_setting extends BackHandledFragment {
	/**
	 * Operation names as they come back from workerService in the "opt" extra. The receiver
	 * switches on them, and only some constants have a case.
	 */
	private enum Command 
	{
		Get_Wlist,
		Get_Blist,
		Get_Alist,
		Get_RTlist,
		Del_Wlist,
		Del_Blist,
		Add_Wlist,
		Add_Blist,
		Kickuser,
		Get_AIDlist;

		/**
		 * Returns null for any text that names no constant, because valueOf throws for unknown
		 * names and for null, and the exception is swallowed here.
		 */
		public static Command fromString(String Str)
		{
			Command command = null;
			try
			{
				command = Command.valueOf(Str);
			}
			catch(Exception e)
			{
			}
			return command;
		}
	}
	
	/**
	 * Set to this fragment in onCreateView so that Fragment_finish can look itself up by tag.
	 */
	Fragment my_fragment;
	/**
	 * Static, so it is shared by every instance. onBackPressed sets it and onCreateAnimator reads
	 * and clears it to pick the exit direction.
	 */
	private static boolean is_press_back = false;
	/**
	 * Public and static so that other fragments can set it before this one re-enters. The next
	 * onCreateAnimator then slides in from the left and clears it.
	 */
	public static boolean is_press_back_to_me = false;
	
	View myView;
	Activity myActivity;
	Context context;
	private Spinner spinner;
	ArrayAdapter<String> spinner_adapter;
	/**
	 * Static fields, so they always point at the buttons of the most recently created view;
	 * enable_aid_list_mode and disable_aid_list_mode toggle their visibility.
	 */
	static Button btnclientconfig_del;
	static Button btnclientconfig_add;
	/**
	 * Built with a null Handler, so ResultReceiver runs onReceiveResult directly on the thread
	 * that sends the result. That is why each UI step in the receiver goes through handler.post.
	 */
	MyResultReceiver resultReceiver;
	ListView listView;
	/**
	 * Row data for the Get_Wlist and Get_Blist lists, kept in the same order as adapter so a click
	 * position indexes both. It stays empty while the Get_AIDlist list is shown.
	 */
	private  ArrayList<client_config_listviewadapter.client_ListItem> listItems;
	client_config_listviewadapter adapter;
	device_alias dev_alias;
	/**
	 * Comma-joined MAC text of the checked rows. It is stored in a field because the confirmation
	 * dialog's positive callback reads it later, after the click handler has returned.
	 */
	private String selected_mac;
	InputMethodManager imm;
	/**
	 * True between onStart and onStop. Results that arrive outside that window are dropped by the
	 * receiver, which also keeps dev_alias from being read before onStart creates it.
	 */
	boolean is_activity_run=false;
	/**
	 * Created in onCreateView, so it is bound to the looper of the thread that runs fragment
	 * callbacks.
	 */
	private Handler handler = null;
	static final int ID_DELETE = 0;
	static final int ID_MOVE = 1;
	static final int ID_CANCEL = 2;
	private boolean is_edit_mode = false;
	@Override
    public void onResume() {
      super.onResume();  //Always call the superclass method first
      MobclickAgent.onPageStart("Fragment_client_setting");
    }
	@Override
    public void onPause() {
      super.onPause();  //Always call the superclass method first
      MobclickAgent.onPageEnd("Fragment_client_setting");
    }
	/**
	 * Rebuilds the client-name table when check_db returns false, that is, when the table cannot
	 * be read or its recorded version is older than main.client_db_version. Any existing copy is
	 * dropped first, so stored names are lost on a version bump.
	 */
	public static void database_create(Context context)
	{
		final String DB_PATH = context.getResources().getString(R.string.client_info_dbpath);
		final String AP_TABLE_NAME =  context.getResources().getString(R.string.client_info_tablename);
		if(!check_db(context,AP_TABLE_NAME))
		{
			SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);
			db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);
			// The mac column is not unique. update_devicename keeps one row per MAC by updating
			// existing rows before it inserts a new one.
			db.execSQL("CREATE TABLE " + AP_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,  devicename VARCHAR, mac VARCHAR)");
			db.close();
		}
	}
	/**
	 * Returns the devicename of the first row whose mac equals the given text. It returns null
	 * when there is no such row, when the cursor cannot move, or when reading throws. Each branch
	 * inside the try closes both the cursor and the database before the result is returned.
	 */
	public static String get_devicename(Context context,String mac)
	{
		String retVal = null;
		final String DB_PATH = context.getResources().getString(R.string.client_info_dbpath);
		final String AP_TABLE_NAME =  context.getResources().getString(R.string.client_info_tablename);
		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);
		if(db != null)
        {
            // a null mac is looked up as the text "null"
            Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME + " where mac=?", new String[]{String.valueOf(mac)});
            try 
            {
	            if(c.getCount() == 0)
	            {
	            	c.close();
	            	db.close();
	            }
	            else 
	            {
	            	// A fresh cursor sits before the first row, so moveToNext lands on row 0. A
	            	// false result leaves retVal null.
	            	boolean isMoveToFirst = c.moveToNext();
					if(isMoveToFirst)
					{
						retVal=c.getString(c.getColumnIndex("devicename"));
						c.close();
						db.close();
					}
					else
					{
						c.close();
						db.close();
					}
				}
			}
	        catch (Exception e) 
	        {
	        	if (c != null)
	        	{
	        		c.close();
	        	}
	        	if (db != null)
	        	{
	        		db.close();
	        	}
			}
        }
		return retVal;
	}
	/**
	 * Works as an upsert keyed on mac: it inserts a row when none matches and otherwise updates
	 * every row with that mac. For example, update_devicename(ctx, "aa:bb:cc:dd:ee:ff", "Laptop")
	 * adds the row the first time and renames it on later calls.
	 */
	public static void update_devicename(Context context,String mac,String devicename)
	{
		final String DB_PATH = context.getResources().getString(R.string.client_info_dbpath);
		final String AP_TABLE_NAME =  context.getResources().getString(R.string.client_info_tablename);
		SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);
		if(db != null)
        {
            // null values are stored as the text "null"
            Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME + " where mac=?", new String[]{String.valueOf(mac)});
            try 
            {
	            // On the insert path control falls past the try to the close calls below, while
	            // the update path closes and returns early. An exception also lands there after
	            // being swallowed.
	            if(c.getCount() == 0)
	            {
	            	c.close();
	            	db.execSQL("INSERT INTO " + AP_TABLE_NAME + " (mac,devicename) VALUES (?,?)", new Object[]{String.valueOf(mac), String.valueOf(devicename)});
	            }
	            else 
	            {
	            	db.execSQL("UPDATE  " + AP_TABLE_NAME + " SET devicename = ? WHERE mac=?", new Object[]{String.valueOf(devicename), String.valueOf(mac)});
					c.close();
					db.close();
					return;
				}
			}
	        catch (Exception e) 
	        {
			}
			if (c != null)
			{
				c.close();
			}
			db.close();
		}
	}
	/**
	 * Returns true only if three checks pass: the database opens read-only, a query on the named
	 * table compiles, and the version database_version_db_manager stores for the table is at least
	 * main.client_db_version. With a stored 1 and a current 2, it records 2 and returns false, so
	 * database_create drops and rebuilds the table once. On the next call 2 < 2 fails and it
	 * returns true.
	 */
	static boolean check_db(Context context,String AP_TABLE_NAME)
	{
		boolean result = false;
		final String DB_PATH = context.getResources().getString(R.string.client_info_dbpath);
		SQLiteDatabase checkDB = null;
		try
		{
			// OPEN_READONLY never creates the file, so a missing database throws here and the
			// method reports false.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} 
		catch (Exception e)
		{
			return result;
		}
		try
		{
			// rawQuery prepares the statement, so a missing table throws here and the method
			// closes and returns false before it touches the version record.
			checkDB.rawQuery("SELECT * FROM " + AP_TABLE_NAME, null);
		}
		catch (Exception e)
		{
			checkDB.close();
			return result;
		}
		checkDB.close();
		
		int verCode = database_version_db_manager.lookup_version(context, AP_TABLE_NAME);
		if(verCode < main.client_db_version)
		{
			database_version_db_manager.update_db_version(context, AP_TABLE_NAME, main.client_db_version);
		}
		else
		{
			result = true;
		}
		
		return result;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view and wires the spinner, list and buttons. No data is loaded directly: the
        // spinner's first selection triggers the first request.
        View rootView = inflater.inflate(R.layout.activity_client_config, container, false);
        
        my_fragment = this;
        myView = rootView;
        myActivity = getActivity();
        context = getActivity();
        // Handler() binds to the current thread's looper. Fragment lifecycle calls run on the main
        // thread, so posted runnables can touch views.
        handler = new Handler();
        resultReceiver = new MyResultReceiver(null);
        listItems = new  ArrayList<client_config_listviewadapter.client_ListItem>();
        btnclientconfig_add = (Button)myView.findViewById(R.id.btnclientconfig_add); 
        btnclientconfig_del = (Button)myView.findViewById(R.id.btnclientconfig_del); 
		spinner = (Spinner) myView.findViewById(R.id.client_config_spinner);
		// The three entries are added in a fixed order (xinrenmingdan, heimingdan, zaixianyonghu).
		// Every listener here tells them apart by comparing the selected text with these same
		// resource strings.
		spinner_adapter = new ArrayAdapter<String>(myActivity,android.R.layout.simple_dropdown_item_1line);
		spinner_adapter.add(myActivity.getResources().getString(R.string.activity_client_xinrenmingdan));
		spinner_adapter.add(myActivity.getResources().getString(R.string.activity_client_heimingdan));
		spinner_adapter.add(myActivity.getResources().getString(R.string.activity_zaixianyonghu));
		spinner.setAdapter(spinner_adapter);
		// Each selection starts workerService with the matching Get_* action and resultReceiver. A
		// Spinner also reports its initial selection after layout, which fetches the first entry's
		// list without a tap.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) 
            {
            	String select = parent.getItemAtPosition(position).toString();
            	if(select.equals(myActivity.getResources().getString(R.string.activity_client_xinrenmingdan)))
            	{
            		String MY_ACTION = "Get_Wlist";
            		Intent intent = new Intent(myActivity, workerService.class);
            		intent.putExtra("receiver", resultReceiver);
            		intent.setAction(MY_ACTION);
            		myActivity.startService(intent);
            	}
            	else if(select.equals(myActivity.getResources().getString(R.string.activity_client_heimingdan)))
            	{
            		String MY_ACTION = "Get_Blist";
            		Intent intent = new Intent(myActivity, workerService.class);
            		intent.putExtra("receiver", resultReceiver);
            		intent.setAction(MY_ACTION);
            		myActivity.startService(intent);
            	}
            	else
            	{
            		String MY_ACTION = "Get_AIDlist";
            		Intent intent = new Intent(myActivity, workerService.class);
            		intent.putExtra("receiver", resultReceiver);
            		intent.setAction(MY_ACTION);
            		myActivity.startService(intent);
            	}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
            
        });
		adapter = new client_config_listviewadapter(context);
		adapter.clean();
        listView = (ListView)myView.findViewById(R.id.client_config_listView);
        listView.setAdapter(adapter);
        // Multiple choice matches the delete flow below, which reads each row's check state from
        // adapter.get_item_check.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // Consumes touches to the right of left_pad plus 65% of the list width, so the ListView's
        // own touch handling, including item clicks, only sees touches left of that line. Example:
        // display 1080 and list 1000 give left_pad 40 and a threshold of 690, so a touch at x =
        // 700 is consumed and one at x = 300 passes.
        listView.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				float displayWidth = size.x;
				float x_point = event.getX();
				float lv_width = listView.getWidth();
				// Assumes the list is centred horizontally on the screen, since event.getX is
				// measured from the list's left edge.
				float left_pad = (displayWidth - lv_width)/2;			
				double legal_touch_x = left_pad + ((lv_width)*0.65);
				if(x_point > legal_touch_x)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
        });
        // Only the first two spinner entries open Fragment_client_detail. On the zaixianyonghu
        // entry a click does nothing, so listItems.get is never called while listItems is empty in
        // that mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) 
            {
            	Spinner client_type = (Spinner) myView.findViewById(R.id.client_config_spinner);
        		String client_type_s = client_type.getSelectedItem().toString();
        		if(client_type_s.equals(myActivity.getResources().getString(R.string.activity_client_xinrenmingdan)))
        		{
        			client_config_listviewadapter.client_ListItem item = listItems.get(position);
        			String dev;
        			String device_name_in_dhcp = "unknow";
        			
        			device_alias dev_alias = new device_alias(myActivity);
        			// Name resolution: the device_alias name comes first, and the SQLite name is
        			// the fallback. device_name_in_dhcp always takes the SQLite name when one
        			// exists. With alias "Laptop" and stored "host-1", it passes "Laptop" and
        			// "host-1"; with neither, it passes "unknown" and "unknow".
        			dev = dev_alias.lookup_username(item.bssid);
        			if(dev == null)
					{
						dev = get_devicename(context, item.bssid);
						if(dev != null)
						{
							device_name_in_dhcp = dev;
						}
					}
					else
					{
						String dev_tmp = get_devicename(context, item.bssid);
						if(dev_tmp != null)
						{
							device_name_in_dhcp = dev_tmp;
						}
					}
					if(dev == null)
					{
						dev = "unknown";
					}
        			
        			FragmentManager fManager = myActivity.getFragmentManager();
    				FragmentTransaction transaction = fManager.beginTransaction();
    				Fragment_client_detail fragment_client_detail = new Fragment_client_detail();
    				Bundle bundle = new Bundle();
    				// position lets the detail page report back through onFragmentResult with
    				// resultCode 1 for the same row. timer_sum is the current count of rows in
    				// timer_on state.
    				bundle.putInt("position", position);
    				bundle.putString("devicename", dev);
    				bundle.putString("device_name_in_dhcp", device_name_in_dhcp);
    				bundle.putString("bssid", item.bssid);
    				bundle.putInt("timer_status", item.timer_status.value());
    				bundle.putString("enc", item.enc_flag);
    				bundle.putInt("timer_sum", get_timer_on_sum());
    				fragment_client_detail.setArguments(bundle);
    				// Added to the back stack so that back returns here, with the custom slide
    				// animators on enter and exit.
    				transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,R.animator.fragment_slide_right_exit);
    				transaction.replace(R.id.content, fragment_client_detail,"fragment_client_detail");
    				transaction.addToBackStack(null);
    				transaction.commit();
        		}
        		else if(client_type_s.equals(myActivity.getResources().getString(R.string.activity_client_heimingdan)))
        		{
        			client_config_listviewadapter.client_ListItem item = listItems.get(position);
        			String dev;
        			String device_name_in_dhcp = "unknow";
        			
        			device_alias dev_alias = new device_alias(myActivity);
        			dev = dev_alias.lookup_username(item.bssid);
        			if(dev == null)
					{
						dev = get_devicename(context, item.bssid);
						if(dev != null)
						{
							device_name_in_dhcp = dev;
						}
					}
					else
					{
						String dev_tmp = get_devicename(context, item.bssid);
						if(dev_tmp != null)
						{
							device_name_in_dhcp = dev_tmp;
						}
					}
					if(dev == null)
					{
						dev = "unknown";
					}
        			FragmentManager fManager = myActivity.getFragmentManager();
    				FragmentTransaction transaction = fManager.beginTransaction();
    				Fragment_client_detail fragment_client_detail = new Fragment_client_detail();
    				Bundle bundle = new Bundle();
    				bundle.putInt("position", position);
    				bundle.putString("devicename", dev);
    				bundle.putString("device_name_in_dhcp", device_name_in_dhcp);
    				bundle.putString("bssid", item.bssid);
    				bundle.putInt("timer_status", item.timer_status.value());
    				bundle.putString("enc", item.enc_flag);
    				bundle.putInt("timer_sum", get_timer_on_sum());
    				fragment_client_detail.setArguments(bundle);
    				transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,R.animator.fragment_slide_right_exit);
    				transaction.replace(R.id.content, fragment_client_detail,"fragment_client_detail");
    				transaction.addToBackStack(null);
    				transaction.commit();
        		}
            }
        });
        
        // Collects the checked rows into a comma-joined MAC string, asks for confirmation, and on
        // confirm sends Del_Wlist or Del_Blist with that string under "mac". The receiver then
        // toasts and reloads the list.
        btnclientconfig_del.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Spinner client_type = (Spinner) myView.findViewById(R.id.client_config_spinner);
        		String client_type_s = client_type.getSelectedItem().toString();
        		if(client_type_s.equals(myActivity.getResources().getString(R.string.activity_client_xinrenmingdan)))
        		{
        			String client_list = null;
        	    	int del_num = 0;
        	    	for(int index = 0;index < listItems.size();index++)
        	    	{
        	    		client_config_listviewadapter.client_ListItem item = listItems.get(index);
        	    		boolean is_check = adapter.get_item_check(index);		
        	    		// Copies the adapter's check state into the item before testing it, so
        	    		// listItems reflects what the user ticked.
        	    		item.is_check = is_check;     
        	    		if(item.is_check)
        	    		{
        	    			// Joins the MACs without a trailing comma. With rows 0 and 2 checked
        	    			// as "aa:..." and "cc:...", the result is "aa:...,cc:...".
        	    			if(del_num == 0)
        	    			{
        	    				client_list = item.bssid;
        	    			}
        	    			else
        	    			{
        	    				client_list = client_list + "," + item.bssid;
        	    			}
        	    			del_num++;
        	    		}
        	    	}
        	    	// With nothing checked client_list stays null and no dialog is shown.
        	    	if(client_list != null)
        	    	{
        		    	selected_mac = client_list;
        		    	// indexOf is a substring test, so the whole delete is blocked when any
        		    	// selected MAC text contains main.phone_id. That dialog hides its negative
        		    	// button and can only be dismissed.
        		    	if(selected_mac.indexOf(main.phone_id) >= 0)
        				{
        					setDialogVISIBLE();
        					mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_wufashanchuzijideshouji));
        					mMyAffirmCancelDialog.setNegativeBtnGONE();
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
        						}
        					});
        				}
        		    	else
        		    	{
        		    		  // The dialog setup is posted rather than run inline, so it happens
        		    		  // on a later pass of the main looper after the click returns.
        		    		  Runnable runnableUi=new Runnable()
	    	        			{
	    							@Override
	    							public void run() 
	    							{
	    								setDialogVISIBLE();
	    								mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_presentation1_shifoquerenshanchuwenhao));
	    								mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
	    								{
	    									@Override
	    									public void setOnPositiveClick()   				    						
	    			    					{
	    			    						setDialogGONE();
	    			    						Intent intent = new Intent(myActivity, workerService.class);
	    			    		    	    	intent.putExtra("receiver", resultReceiver);
	    			    		    	    	intent.putExtra("mac",selected_mac);
	    			    		    	    	intent.setAction("Del_Wlist");
	    			    		    	    	myActivity.startService(intent);
	    			    					}
	    			    					@Override
	    			    					public void setOnNegativeClick() 
	    			    					{
	    			    						setDialogGONE();
	    			    					}
	    								});
	    							}
	    	        			};
	    	        		handler.post(runnableUi);//更新界面  
        		    	}
        			}
        		}
        		else if(client_type_s.equals(myActivity.getResources().getString(R.string.activity_client_heimingdan)))
        		{
        			String client_list = null;
        	    	int del_num = 0;
        	    	for(int index = 0;index < listItems.size();index++)
        	    	{
        	    		client_config_listviewadapter.client_ListItem item = listItems.get(index);
        	    		boolean is_check = adapter.get_item_check(index);		
        	    		item.is_check = is_check;     
        	    		if(item.is_check)
        	    		{
        	    			if(del_num == 0)
        	    			{
        	    				client_list = item.bssid;
        	    			}
        	    			else
        	    			{
        	    				client_list = client_list + "," + item.bssid;
        	    			}
        	    			del_num++;
        	    		}
        	    	}
        	    	selected_mac = client_list;
        	    	Runnable runnableUi=new Runnable()
        			{
						@Override
						public void run() 
						{
							setDialogVISIBLE();
							mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_presentation1_shifoquerenshanchuwenhao));
							mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
							{
								@Override
								public void setOnPositiveClick()   				    						
		    					{
		    						setDialogGONE();
		    						Intent intent = new Intent(myActivity, workerService.class);
		    		    	    	intent.putExtra("receiver", resultReceiver);
		    		    	    	intent.putExtra("mac",selected_mac);
		    		    	    	intent.setAction("Del_Blist");
		    		    	    	myActivity.startService(intent);
		    					}
		    					@Override
		    					public void setOnNegativeClick() 
		    					{
		    						setDialogGONE();
		    					}
							});
						}
	        		};
	        		handler.post(runnableUi);//更新界面  
        		}			
			}			
        });
        
        // Opens Fragment_client_add with "list" set to "wlist" or "blist" to match the spinner.
        // onFragmentResult handles resultCode 2 with the same "list" text by reloading that list.
        btnclientconfig_add.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Spinner client_type = (Spinner) myView.findViewById(R.id.client_config_spinner);
        		String client_type_s = client_type.getSelectedItem().toString();
        		FragmentManager fManager = myActivity.getFragmentManager();
				FragmentTransaction transaction = fManager.beginTransaction();
				Fragment_client_add fragment_client_add = new Fragment_client_add();
				Bundle bundle = new Bundle();
				if(client_type_s.equals(myActivity.getResources().getString(R.string.activity_client_xinrenmingdan)))
				{
    				bundle.putString("list", "wlist");
				}
				else if(client_type_s.equals(myActivity.getResources().getString(R.string.activity_client_heimingdan)))
				{
					bundle.putString("list", "blist");
				}
				else
				{
					// On the zaixianyonghu entry the method returns before commit, so the
					// transaction it began is dropped and nothing changes.
					return;
				}
				fragment_client_add.setArguments(bundle);
				transaction.replace(R.id.content, fragment_client_add,"fragment_client_add");
				transaction.addToBackStack(null);
				transaction.commit();
			}			
		});
        return rootView;
    }
	@Override
	public void onStart() 
	{
		// Opens the window in which receiver results are handled, and creates the dev_alias that
		// the list builders in the receiver depend on.
		is_activity_run = true;
		dev_alias = new device_alias(myActivity);
		super.onStart();
	}
	@Override
	public void onStop() 
	{
		is_activity_run = false;
		super.onStop();
	}
	/**
	 * Chooses the slide direction from the two static flags. Entering slides in from the right, or
	 * from the left when is_press_back_to_me is set. Leaving slides out to the left, or to the
	 * right when is_press_back is set. With a width of 1080, a normal enter animates translationX
	 * from 1080 to 0.
	 */
	@Override 
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
		Animator animator;
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float displayWidth = size.x;
		if(enter == true)
		{
			if(is_press_back_to_me == false)
			{
				animator = ObjectAnimator.ofFloat(this,"translationX",displayWidth, 0);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.addListener(new AnimatorListenerAdapter()
				{
					@Override
		            public void onAnimationStart(Animator animation) 
					{
						
		            }
					@Override
		            public void onAnimationEnd(Animator animation) {
						// The left_line view is hidden once this page has slid fully into place.
						myView.findViewById(R.id.left_line).setVisibility(View.GONE);
		            }
				});
			}
			else
			{
				animator = ObjectAnimator.ofFloat(this,"translationX",-displayWidth, 0);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.addListener(new AnimatorListenerAdapter()
				{
					@Override
		            public void onAnimationStart(Animator animation) 
					{
						
		            }
					@Override
		            public void onAnimationEnd(Animator animation) {
						myView.findViewById(R.id.left_line).setVisibility(View.GONE);
						}
					});
			}
		}
		else  
		{	
				if(is_press_back == false)
				{
					animator = ObjectAnimator.ofFloat(this,"translationX",0, -displayWidth);
					animator.setInterpolator(new AccelerateDecelerateInterpolator());
				}
				else
				{
					animator = ObjectAnimator.ofFloat(this,"translationX",0, displayWidth);
					animator.setInterpolator(new AccelerateDecelerateInterpolator());
					animator.addListener(new AnimatorListenerAdapter()
					{
						@Override
			            public void onAnimationStart(Animator animation) 
						{
							// While sliding out after a back press, left_line is shown for the
							// length of the animation and hidden again at the end.
							myView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
			            }
						@Override
			            public void onAnimationEnd(Animator animation) {
							myView.findViewById(R.id.left_line).setVisibility(View.GONE);
			            }
					});
				}
		}
		// Both flags are cleared after every animator is built, so each one affects only the next
		// transition.
		is_press_back = false;
		is_press_back_to_me = false;
		animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
		return animator;
	}
    /**
     * Always returns false, leaving the back action to the caller. It marks the exit as a back
     * press only when fragment_route_setting is in the manager, and sets that fragment's flag so
     * it slides in from the left. Otherwise is_press_back is cleared and the default exit
     * direction applies.
     */
    @Override
	public boolean onBackPressed() 
	{
		boolean retVal = false;
		is_press_back = true;
		Fragment_RouteSetting fragment_route_setting = (Fragment_RouteSetting) myActivity.getFragmentManager().findFragmentByTag("fragment_route_setting");
		if(fragment_route_setting != null)
		{
			Fragment_RouteSetting.is_press_back_to_me = true;
		}
		else
		{
			is_press_back = false;
		}
		return retVal;
	} 
	/**
	 * resultCode 1 updates one row's timer status from the detail page, and resultCode 2 reloads
	 * the list named by "list" after an add. Any other code is ignored.
	 */
	public void onFragmentResult(int resultCode, Intent data) 
	{
		if(1 == resultCode)
		{	
			Timer_Status timer_status = Timer_Status.valueOf(data.getExtras().getInt("timer_status"));
			data.getExtras().getString("mac");
			
			int position = data.getExtras().getInt("position");
			// A negative position skips the update. Otherwise adapter and listItems are both
			// changed, but only when the status differs, and the redraw is posted to handler.
			if(position >= 0)
			{
				client_ListItem client = adapter.get_item(position);
				if(client.timer_status != timer_status)
				{
					adapter.set_timer_status(position, timer_status);
					listItems.get(position).timer_status = timer_status;
					Runnable runnableUi=new Runnable()
	    			{
						@Override
						public void run() 
						{
							adapter.notifyDataSetChanged();
						}
	        		};
	        		handler.post(runnableUi);//更新界面  
				}
			}
		}
		else if(2 == resultCode)
		{
			String list = data.getExtras().getString("list");
			if(list != null)
			{
				// Shows the add and delete buttons again before the reload request, since those
				// buttons are hidden while the Get_AIDlist list is shown.
				if(list.equals("wlist"))
				{
					disable_aid_list_mode();
					String MY_ACTION = "Get_Wlist";
					Intent intent = new Intent(myActivity, workerService.class);
					intent.putExtra("receiver", resultReceiver);
					intent.setAction(MY_ACTION);
					myActivity.startService(intent);
				}
				else if(list.equals("blist"))
				{
					disable_aid_list_mode();
					String MY_ACTION = "Get_Blist";
					Intent intent = new Intent(myActivity, workerService.class);
					intent.putExtra("receiver", resultReceiver);
					intent.setAction(MY_ACTION);
					myActivity.startService(intent);
				}
			}
		}
	}
	/**
	 * Shows the add and delete buttons. Called after each Get_Wlist or Get_Blist result is
	 * applied.
	 */
	void disable_aid_list_mode()
	{
		btnclientconfig_add.setVisibility(View.VISIBLE);
		btnclientconfig_del.setVisibility(View.VISIBLE);
	}
	/**
	 * Hides the add and delete buttons while the Get_AIDlist list is shown.
	 */
	void enable_aid_list_mode()
	{
		btnclientconfig_add.setVisibility(View.GONE);
		btnclientconfig_del.setVisibility(View.GONE);
	}
	/**
	 * Counts rows of listItems in timer_on state. It is 0 while the Get_AIDlist list is shown,
	 * because listItems is empty then.
	 */
	int get_timer_on_sum()
	{
		int sum = 0;
		for(int i = 0;i < listItems.size();i++)
		{
			if(listItems.get(i).timer_status == Timer_Status.timer_on)
				sum++;
		}
		return sum;
	}
	 /**
	  * Handles workerService replies. resultCode 200 applies a success for the "opt" operation,
	  * 100 shows a failure dialog, and any other code shows the
	  * activity_admin_detailninbushiluyouqideguanliyuanwufajinxingcaozuo message and clears the
	  * list.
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
        	if(is_activity_run == false)
        		return;
        	else if(resultCode == 200)
        	{
        		String opt = resultData.getString("opt");
        		Command command = Command.fromString(opt);
    			switch(command)
    			{
	        		case Get_Wlist:
	        		{
	        			// The response is comma-separated entries of the form mac-timer with an
	        			// optional third enc field. For example,
	        			// "aa:bb:cc:dd:ee:ff-1-Y,11:22:33:44:55:66-0" gives two rows, the first
	        			// with timer text "1" and enc "Y", the second with no enc.
	        			final String wlist = resultData.getString("response");
	        			Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								// The old rows are cleared inside the posted runnable, so
								// listItems and adapter change together on the main thread.
								listItems.clear();
								adapter.clean();
			        			adapter.set_edit_mode(false);
		            			int unknow_sum = 0;
		                		ArrayList<client_config_listviewadapter.client_ListItem> listItems_Y = new ArrayList<client_config_listviewadapter.client_ListItem>();
		        				ArrayList<client_config_listviewadapter.client_ListItem> listItems_Y_timer_ON = new ArrayList<client_config_listviewadapter.client_ListItem>();
		        				ArrayList<client_config_listviewadapter.client_ListItem> listItems_N_timer_ON = new ArrayList<client_config_listviewadapter.client_ListItem>();
		        				ArrayList<client_config_listviewadapter.client_ListItem> listItems_N = new ArrayList<client_config_listviewadapter.client_ListItem>();
		                		if(wlist.length() > 0)
		                		{
		                			int i;
		                			String[] mac_s = wlist.split(",");
		                			for(i = 0;i < mac_s.length;i++)
		                			{
		                				String mac = mac_s[i].split("-")[0];
		                				String timer_s = mac_s[i].split("-")[1];
		                				// Stays -1 when the timer text is not an integer, and is
		                				// then passed to Timer_Status.valueOf as it is.
		                				int timer_i = -1;
		                				try 
		                				{
											timer_i = Integer.parseInt(timer_s);
										}
		                				catch (Exception e) 
		                				{
										}
		                				String enc_flag = null;
		                				if(mac_s[i].split("-").length >= 3)
		                				{
		                					enc_flag = mac_s[i].split("-")[2];
		                				}
		                				String devicename = null;
		                				devicename = dev_alias.lookup_username(mac);
		                				if(devicename == null)
		                				{
		                					devicename = get_devicename(context, mac);
		                				}
		                				if(devicename == null)
		                				{
		                					// after the first few unknown names, only ask the router now and then
		                					if(unknow_sum > 5)
		                					{
		                						devicename = "unknown";
		                						if(Math.random() > 0.85)
		                						{
		                							String MY_ACTION = "Get_Devname";
				                    				Intent intent = new Intent(myActivity, workerService.class);
				                    				intent.putExtra("receiver", resultReceiver);
				                    				intent.putExtra("mac",mac);
				                    				intent.setAction(MY_ACTION);
				                    				myActivity.startService(intent);
		                						}
		                					}
		                					else
		                					{
		                						devicename = "unknown";
		                						unknow_sum++;
			                					String MY_ACTION = "Get_Devname";
			                    				Intent intent = new Intent(myActivity, workerService.class);
			                    				intent.putExtra("receiver", resultReceiver);
			                    				intent.putExtra("mac",mac);
			                    				intent.setAction(MY_ACTION);
			                    				myActivity.startService(intent);
		                					}
		                				}
		                				// The OUI key is the first 8 characters with colons
		                				// removed, uppercased. "aa:bb:cc:dd:ee:ff" becomes
		                				// "AABBCC". This assumes the MAC text has at least 8
		                				// characters.
		                				String mac_tmp = mac.substring(0, 8).replace(":", "").toUpperCase();
		                				String oui_s = oui.get_oui_by_mac(myActivity, mac_tmp);
		                	    		if(oui_s == null)
		                	    			oui_s = "unknown";
		                				
		                				client_ListItem item = new client_ListItem();
		                				item.bssid = mac;
		                				item.username = devicename;
		                				item.is_check = false;
		                				item.timer_status = Timer_Status.valueOf(timer_i);
		                				item.oui = oui_s;
		                				item.enc_flag = enc_flag;
		                				item.client_type = "wlist";
		                				// Rows are sorted into four buckets: enc "Y" with
		                				// timer_on, enc "Y" otherwise, not "Y" with timer_on, and
		                				// not "Y" otherwise. A missing enc field counts as not
		                				// "Y".
		                				if((item.enc_flag != null))
		                				{
		                					if(item.enc_flag.trim().equals("Y"))
		                    				{
		                    					if(item.timer_status == Timer_Status.timer_on)
				                				{
				                					listItems_Y_timer_ON.add(item);
				                				}
				                				else
				                    			{
			                    					listItems_Y.add(item);
				                    			}
		                    				}
		                    				else
		                    				{
		                    					if(item.timer_status == Timer_Status.timer_on)
				                    			{
		                    						listItems_N_timer_ON.add(item);
				                				}
				                				else
			                    				{
			                    					listItems_N.add(item);
			                    				}
		                    				}
		                				}
		                				else
		                				{
		                					if(item.timer_status == Timer_Status.timer_on)
			                    			{
		                						listItems_N_timer_ON.add(item);
			                    			}
			                    			else
			                    			{
			                    				listItems_N.add(item);
			                    			}
		                				}
		                			}
		                			// The buckets are appended in that fixed order, and the
		                			// response order is kept within each bucket. They are added to
		                			// adapter and listItems in the same order, so positions in the
		                			// two stay equal.
		                			for(i = 0;i < listItems_Y_timer_ON.size();i++)
	                				{
	                					adapter.add(listItems_Y_timer_ON.get(i));
	                					listItems.add(listItems_Y_timer_ON.get(i));
	                				}
	                				
	                    			for(i = 0;i < listItems_Y.size();i++)
	                				{
	                					adapter.add(listItems_Y.get(i));
	                					listItems.add(listItems_Y.get(i));
	                				}
	                    			for(i = 0;i < listItems_N_timer_ON.size();i++)
	                    			{
	                    				adapter.add(listItems_N_timer_ON.get(i));
	                					listItems.add(listItems_N_timer_ON.get(i));
	                    			}
	                				for(i = 0;i < listItems_N.size();i++)
	                				{
	                					adapter.add(listItems_N.get(i));
	                					listItems.add(listItems_N.get(i));
	                				}
	                				listItems_Y_timer_ON.clear();
	                				listItems_Y.clear();
	                				listItems_N_timer_ON.clear();
	                				listItems_N.clear();
		                		}
		                		// Runs for an empty response too, leaving an empty list with the
		                		// add and delete buttons visible.
		                		adapter.notifyDataSetChanged();
		                		disable_aid_list_mode();
							}
	        			};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		case Get_Blist:
	        		{
	        			
	        			// Parsed like the Get_Wlist response, with two differences: unknown names
	        			// stay "unknown" without a Get_Devname request, and the timer defaults to
	        			// 2.
	        			final String blist = resultData.getString("response");
	        			Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								listItems.clear();
								adapter.clean();
			        			adapter.set_edit_mode(false);
		                		ArrayList<client_config_listviewadapter.client_ListItem> listItems_Y = new ArrayList<client_config_listviewadapter.client_ListItem>();
		        				ArrayList<client_config_listviewadapter.client_ListItem> listItems_Y_timer_ON = new ArrayList<client_config_listviewadapter.client_ListItem>();
		        				ArrayList<client_config_listviewadapter.client_ListItem> listItems_N_timer_ON = new ArrayList<client_config_listviewadapter.client_ListItem>();
		        				ArrayList<client_config_listviewadapter.client_ListItem> listItems_N = new ArrayList<client_config_listviewadapter.client_ListItem>();
		                		if(blist.length() > 0)
		                		{
		                			int i;
		                			String[] mac_s = blist.split(",");
		                			for(i = 0;i < mac_s.length;i++)
		                			{
		                				String mac_tmp = mac_s[i].split("-")[0];
		                				String devicename = null;
		                				devicename = dev_alias.lookup_username(mac_tmp);
		                				if(devicename == null)
		                				{
		                					devicename = get_devicename(context, mac_tmp);
		                				}
		                				if(devicename == null)
		                				{
		        	    					devicename = "unknown";
		                				}
		       
		                				// The timer read sits inside the try, so an entry with no
		                				// dash-separated timer, or an unparsable one, keeps the
		                				// default 2.
		                				int timer_i = 2;
		                				try
		                				{
		                					String timer_s = mac_s[i].split("-")[1];
		                					timer_i = Integer.parseInt(timer_s);
		                				}
		                				catch (Exception e) 
		                				{
		                				}
		                				String enc_flag = null;
		                				if(mac_s[i].split("-").length >= 3)
		                				{
		                					enc_flag = mac_s[i].split("-")[2];
		                				}
		                				
		                				String oui_s = oui.get_oui_by_mac(myActivity, mac_tmp.substring(0, 8).replace(":", "").toUpperCase());
		                	    		if(oui_s == null)
		                	    			oui_s = "unknown";

		                				client_ListItem item = new client_ListItem();
		                				item.bssid = mac_tmp;
		                				item.username = devicename;
		                				item.is_check = false;
		                				item.timer_status = Timer_Status.valueOf(timer_i);
		                				item.oui = oui_s;
		                				item.enc_flag = enc_flag;
		                				item.client_type = "blist";
		                				
		                				
		                				if((item.enc_flag != null))
		                				{
		                					if(item.enc_flag.trim().equals("Y"))
		                    				{
		                    					if(item.timer_status == Timer_Status.timer_on)
				                				{
				                					listItems_Y_timer_ON.add(item);
				                				}
				                				else
				                    			{
			                    					listItems_Y.add(item);
				                    			}
		                    				}
		                    				else
		                    				{
		                    					if(item.timer_status == Timer_Status.timer_on)
				                    			{
		                    						listItems_N_timer_ON.add(item);
				                				}
				                				else
			                    				{
			                    					listItems_N.add(item);
			                    				}
		                    				}
		                				}
		                				else
		                				{
		                					if(item.timer_status == Timer_Status.timer_on)
			                    			{
		                						listItems_N_timer_ON.add(item);
			                    			}
			                    			else
			                    			{
			                    				listItems_N.add(item);
			                    			}
		                				}
		                			}
		                			for(i = 0;i < listItems_Y_timer_ON.size();i++)
	                				{
	                					adapter.add(listItems_Y_timer_ON.get(i));
	                					listItems.add(listItems_Y_timer_ON.get(i));
	                				}
	                				
	                    			for(i = 0;i < listItems_Y.size();i++)
	                				{
	                					adapter.add(listItems_Y.get(i));
	                					listItems.add(listItems_Y.get(i));
	                				}
	                    			for(i = 0;i < listItems_N_timer_ON.size();i++)
	                    			{
	                    				adapter.add(listItems_N_timer_ON.get(i));
	                					listItems.add(listItems_N_timer_ON.get(i));
	                    			}
	                				for(i = 0;i < listItems_N.size();i++)
	                				{
	                					adapter.add(listItems_N.get(i));
	                					listItems.add(listItems_N.get(i));
	                				}
	                				listItems_Y_timer_ON.clear();
	                				listItems_Y.clear();
	                				listItems_N_timer_ON.clear();
	                				listItems_N.clear();
		                		}
		                		adapter.notifyDataSetChanged();
		                		disable_aid_list_mode();
							}
	        			};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		case Del_Wlist:
	        		{
	        			// On a successful delete, a toast is shown and the same list is requested
	        			// again. The toast is posted once more, so it runs a pass after the new
	        			// request has been sent.
	        			Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								Runnable runnableUi=new Runnable()
			        			{
									@Override
									public void run() 
									{
										// The toast uses the base context of main.myActivity, not
										// this fragment's context.
										Toast.makeText(main.myActivity.getBaseContext(),myActivity.getResources().getString(R.string.activity_yichuxinrenmingdanchenggong) , Toast.LENGTH_SHORT).show();
									}
			        			};
			        			handler.post(runnableUi);//更新界面  
			        			String MY_ACTION = "Get_Wlist";
			            		Intent intent = new Intent(myActivity, workerService.class);
			            		intent.putExtra("receiver", resultReceiver);
			            		intent.setAction(MY_ACTION);
			            		myActivity.startService(intent);
							}
						};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		case Del_Blist:
	        		{
	        			Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								Runnable runnableUi=new Runnable()
			        			{
									@Override
									public void run() 
									{
										Toast.makeText(main.myActivity.getBaseContext(),myActivity.getResources().getString(R.string.activity_yichuheimingdanchenggong) , Toast.LENGTH_SHORT).show();
									}
			        			};
			        			handler.post(runnableUi);//更新界面  
			        			String MY_ACTION = "Get_Blist";
			            		Intent intent = new Intent(myActivity, workerService.class);
			            		intent.putExtra("receiver", resultReceiver);
			            		intent.setAction(MY_ACTION);
			            		myActivity.startService(intent);
							}
						};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		case Get_AIDlist:
	        		{
	        			// The "data" extra is a JSON object whose "data" member holds the array as
	        			// text, so it is read with getString and parsed a second time.
	        			final String data = resultData.getString("data");
	        			// As in the other cases, the list is rebuilt through handler.
	        			Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
	        			// Rows go only into adapter here, and listItems stays empty, which is why
	        			// item clicks are ignored and the timer sum is 0 in this mode.
	        			listItems.clear();
	        			adapter.clean();
	        			adapter.set_edit_mode(false);
	        			// A JSON error stops the loop but keeps the rows already added; the notify
	        			// and the button hiding below still run.
	        			try 
	        			{
	        				JSONObject data_js = new JSONObject(data);
	        				JSONArray jsonArray = new JSONArray(data_js.getString("data"));
	        				int i;
		        			for(i = 0;i < jsonArray.length();i++)
		        			{
		        				JSONObject temp_obj = jsonArray.getJSONObject(i);
		        				String mac = temp_obj.getString("mac");
		        				String ip = temp_obj.getString("ip");
		        				
		        				String devicename = dev_alias.lookup_username(mac);
		        				if(devicename == null)
		        				{
		        					devicename = get_devicename(context, mac);
		        				}
		        				if(devicename == null)
		        				{
		        					devicename = "unknown";
		        				}
		        				String mac_tmp = mac.substring(0, 8).replace(":", "").toUpperCase();
		                		String oui_s = oui.get_oui_by_mac(myActivity, mac_tmp);
		                		if(oui_s == null)
		                			oui_s = "unknown";
		                		
		                		int timer_i = 2;
		                		if(temp_obj.has("timer") == true)
		                		{
		                			String timer_s = temp_obj.getString("timer");
		                			try
		                			{
		                				timer_i = Integer.parseInt(timer_s);
		                			}
		                			catch (Exception e) 
		                			{
									}
		                		}
		        				
		                		client_ListItem item = new client_ListItem();
		                		// The row's bssid field holds the ip, while the name and OUI
		                		// lookups use the mac.
		                		item.bssid = ip;
		                		item.username = devicename;
		                		item.is_check = false;
		                		item.timer_status = Timer_Status.valueOf(timer_i);
		                		item.oui = oui_s;
		                		item.enc_flag = null;
		                		item.client_type = "aidlist";
		                		adapter.add(item);
		        			}
	        			}
	        			catch (Exception e) 
	        			{
						}
	        			
								adapter.notifyDataSetChanged();
								enable_aid_list_mode();
							}
	        			};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		default:
	        		{
	        			break;
	        		}
        		}
    			
        	}
        	else if(resultCode == 100)
        	{
        		String opt = resultData.getString("opt");
        		Command command = Command.fromString(opt);
    			switch(command)
    			{
	        		// For each failure the list is emptied and a one-button dialog with the
	        		// matching failure text is shown.
	        		case Get_Wlist:
	        		{
	        			// For this case listItems is cleared immediately on the receiver's thread;
	        			// the adapter is cleared later in the posted runnable.
	        			listItems.clear();
	                	Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								adapter.clean();
					    	    adapter.notifyDataSetChanged();
					    	    setDialogVISIBLE();
		    					mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_huoquxinrenmingdanshibaidouhaoqingninjianchawangluo));
		    					mMyAffirmCancelDialog.setNegativeBtnGONE();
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
		    						}
		    					});	    	        				
							}
	        			};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		case Get_Blist:
	        		{
	                	Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								listItems.clear();
								adapter.clean();
					    	    adapter.notifyDataSetChanged();
								setDialogVISIBLE();
		    					mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_huoquheimingdanshibaidouhaoqingninjianchawangluo));
		    					mMyAffirmCancelDialog.setNegativeBtnGONE();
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
		    						}
		    					});	    	        				
							}
	        			};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		// Both delete failures share one message and leave the current rows in place.
	        		case Del_Wlist:
	        		case Del_Blist:
	        		{
	                	Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								setDialogVISIBLE();
		    					mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_yichushibaitanhaoqingjianchawangluo));
		    					mMyAffirmCancelDialog.setNegativeBtnGONE();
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
		    						}
		    					});	    	        				
							}
	        			};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		case Get_AIDlist:
	        		{
	        			Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								listItems.clear();
								adapter.clean();
	            			    adapter.notifyDataSetChanged();
	            			    setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_huoquzaixianmingdanshibai));
		    					mMyAffirmCancelDialog.setNegativeBtnGONE();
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
		    						}
		    					});	    	        				
							}
	        			};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
	        		default:
	        		{
	        			break;
	        		}
        		}
    			
        	}
        	else
        	{
        		String opt = resultData.getString("opt");
        		Command command = Command.fromString(opt);
    			switch(command)
    			{
		    	    // Every Command constant except Get_Devname-style unknown text lands here. The
		    	    // dialog keeps both buttons: positive also pops this fragment through
		    	    // Fragment_finish, negative only closes the dialog.
		    	    case Get_Wlist:
		        	case Get_Blist:
		        	case Del_Wlist:
		        	case Del_Blist:
		        	case Get_AIDlist:
		        	case Get_Alist:
		        	case Get_RTlist:
		        	case Add_Wlist:
		        	case Add_Blist:
		        	case Kickuser:
	        		{
	        			Runnable runnableUi=new Runnable()
	        			{
							@Override
							public void run() 
							{
								setDialogVISIBLE();
		    					mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_detailninbushiluyouqideguanliyuanwufajinxingcaozuo));
		    					mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
		    					{
		    						@Override
		    						public void setOnPositiveClick()   				    						
		    						{
		    							setDialogGONE();
		    	        				Fragment_finish();
		    						}
		    						@Override
		    						public void setOnNegativeClick() 
		    						{
		    							setDialogGONE();
		    						}
		    					});	    	        				
		            			// The rows are cleared as soon as the dialog is set up, whichever
		            			// button the user later picks.
		            			listItems.clear();
								adapter.clean();
			    	    	    adapter.notifyDataSetChanged();
							}
	        			};
	        			handler.post(runnableUi);//更新界面  
	        			break;
	        		}
		    	    default:
		    	    {
		    	    	break;
		    	    }
    			}
        	}
        }      
    }
    /**
     * Pops the top back stack entry only when a fragment with this fragment's tag is still
     * registered in the activity's manager.
     */
    private void Fragment_finish() 
	{
    	FragmentManager fManager = getActivity().getFragmentManager();
		Fragment fragment = fManager.findFragmentByTag(my_fragment.getTag());
		if(fragment != null)
		{
			fManager.popBackStack();
		}
    }
}
