/*
 * Shows the router's client list in a swipeable list and lets the user open, add or delete
 * entries. Each router operation in this class starts workerService with an action name and a
 * MyResultReceiver, and the receiver posts its UI work back to the handler created in
 * onCreateView. A Get_Wlist reply is parsed into UserItem rows. Names come from the device_alias
 * store or from a local SQLite table kept by the static helpers. A later Get_AIDlist reply can
 * change the state of those rows and reorder them. The items list is the object the adapter shows,
 * so updates clear and refill it in place, and replies that arrive between onStop and the next
 * onStart are dropped.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.WifiAdmin;
import calretro.kisslink.bean.UserItem;
import calretro.kisslink.database_version_db_manager;
import calretro.kisslink.device_alias;
import calretro.kisslink.listview_adapter.SwipeBaseAdapter;
import calretro.kisslink.main;
import calretro.kisslink.oui;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also handles long clicks on rows itself, using them to start a delete or to refuse one.
 */
public class ClientLeftFragment extends BackHandledFragment implements AdapterView.OnItemLongClickListener {


    private Handler handler;
    private View mView;
    private Activity mActivity;

    private SwipeListView mSwipeListView;
    private SwipeBaseAdapter mSwipeBaseAdapter;
    /**
     * The list the adapter displays. It is created once in getData, before the adapter is built,
     * and after that it is changed only with clear, add, addAll and remove, so the adapter keeps
     * seeing the same object.
     */
    private List<UserItem> items;

    /**
     * Screen width in pixels. It is filled by getDeviceWidth before reload reads it to size the
     * swipe offset.
     */
    private static int sDeviceWidth;
    private ImageButton mAddBtn;

    Fragment my_fragment;
    private Context mContext;

    /**
     * The MAC sent with the next Del_Wlist request. Both swipe-dismiss and long-click set it, and
     * the posted runnable reads it later, when it runs.
     */
    String delete_mac;
    /**
     * Created in onStart, so the Get_Wlist parsing, which runs only while is_activity_run is true,
     * can look up aliases through it.
     */
    device_alias dev_alias;

    String userName = "";

    /**
     * Passed in every service Intent under the key "receiver". It must exist before getData runs,
     * because getData puts it in the first request.
     */
    MyResultReceiver resultReceiver;
    /**
     * Rows from a four-field list reply, split by their fourth field so that the rows with "Y"
     * come first when items is rebuilt.
     */
    private List<UserItem> itemsbuzaixian;
    private List<UserItem> itemszaixian;
    /**
     * Holding lists for three-field list replies. The _d lists take rows with ioc 3 or 1, and the
     * AID reply moves matched rows into the _u lists.
     */
    private List<UserItem> items_s_u;
    private List<UserItem> items_us_u;
    private List<UserItem> items_s_d;
    private List<UserItem> items_us_d;
    /**
     * True only between onStart and onStop. MyResultReceiver returns at once while it is false.
     */
    boolean is_activity_run = false;
    private String MY_ACTION2;
    private Intent intent2;


    /**
     * Names of the service operations. The opt string in a reply is matched against these names.
     */
    private enum Command {
        Get_Wlist, Get_Blist, Get_Alist, Get_RTlist, Del_Wlist, Del_Blist, Add_Wlist, Add_Blist, Kickuser, Get_AIDlist;
        /**
         * valueOf throws for a null name or a name that matches no constant. The exception is
         * swallowed, so the result is null in those cases, and the callers switch on it directly.
         */
        public static Command fromString(String Str){

            Command command=null;

            try{
                command=valueOf(Str);
            }catch(Exception e){

            }
            return command;
        }
    };

    /**
     * Makes sure the client-name table exists in the current schema. When check_db reports false,
     * the table is dropped and created again, and any stored names are lost.
     */
    public static void database_create(Context context){
        String DB_PATH = context.getResources().getString(R.string.client_info_dbpath);
        String AP_TABLE_NAME = context.getResources().getString(R.string.client_info_tablename);
         // check_db also returns false when the stored schema version is older. In that case it
         // has already raised the stored version, so the next call sees true and leaves the table
         // alone.
         if(check_db(context, AP_TABLE_NAME) == false){
			SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);
			// Dropping first lets the same CREATE work whether the table is missing or only stale.
			db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);
			db.execSQL("CREATE TABLE " + AP_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
	                " devicename VARCHAR, mac VARCHAR)");
			db.close();
        }
    }

    /**
     * Returns the devicename stored for a MAC, or null when there is no row or the query fails.
     * The cursor and database are closed before each return inside the try.
     */
    public static String get_devicename(Context context, String mac){
        String DB_PATH = context.getResources().getString(R.string.client_info_dbpath);
        String AP_TABLE_NAME = context.getResources().getString(R.string.client_info_tablename);
        SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);
        String devicename = null;
        if(db == null){
            return null;
        }
        // The MAC is bound as a parameter. String.valueOf turns a null mac into the text "null".
        String cmd = "SELECT * FROM "+AP_TABLE_NAME+" where mac=?";
        Cursor c = db.rawQuery(cmd, new String[]{String.valueOf(mac)});
        try {
            if(c.getCount() == 0){
            	c.close();
            	db.close();
                return null;
            }
            // Only the first matching row is read. If the table holds several rows for one MAC,
            // the rest are ignored.
            if (c.moveToNext()) {
                devicename = c.getString(c.getColumnIndex("devicename"));
                c.close();
                db.close();
                return devicename;
            }
        }catch (Exception e){
        	if(c != null)
        		c.close();
        	if(db != null)
        		db.close();
        	return null;
		}
        c.close();
        db.close();
        return null;
    }

    /**
     * Inserts or updates the name for a MAC, keyed by the mac column. Any exception from the query
     * or write is swallowed, so the caller gets no sign that the write failed.
     */
    public static void update_devicename(Context context, String mac, String devicename){
        String DB_PATH = context.getResources().getString(R.string.client_info_dbpath);
        String AP_TABLE_NAME = context.getResources().getString(R.string.client_info_tablename);
        SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);
        if(db == null){
            return;
        }
        String cmd = "SELECT * FROM "+AP_TABLE_NAME+" where mac=?";
        Cursor c = db.rawQuery(cmd, new String[]{String.valueOf(mac)});
        try {
            // When the MAC is already present, every row with that MAC gets the new name. When it
            // is absent, one new row is inserted.
            if(c.getCount() != 0){
                cmd = "UPDATE  "+AP_TABLE_NAME+" SET devicename = ? WHERE mac=?";
                db.execSQL(cmd, new Object[]{devicename, String.valueOf(mac)});
				c.close();
                db.close();
                return;
            }else{
				c.close();
				// Column order here is (mac, devicename), and the bound values follow that order.
				cmd = "INSERT INTO " + AP_TABLE_NAME + " (mac,devicename)" + " VALUES (?,?)";
                db.execSQL(cmd, new Object[]{String.valueOf(mac), devicename});
            }
        }catch (Exception e){
		}
        if(c != null)
		    c.close();
        if(db != null)
			db.close();
        return;
    }

     /**
      * Returns true only if the database opens read-only, the table can be queried, and the stored
      * version is not below main.client_db_version.
      */
     static boolean check_db(Context context, String AP_TABLE_NAME){
        String DB_PATH = context.getResources().getString(R.string.client_info_dbpath);
        SQLiteDatabase db = null;
        try{
            // The two flags are separate bits, so adding them gives the same mask as combining
            // them with OR.
            db = SQLiteDatabase.openDatabase(DB_PATH, null,SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch(Exception e){
            return false;
        }
        String cmd = "SELECT * FROM "+AP_TABLE_NAME;
		try {
			// The query result is not used. This only tests that the table exists; a missing table
			// makes rawQuery throw.
			db.rawQuery(cmd, null);
		}catch (Exception e){
			db.close();
			return false;
		}
        db.close();
        int ver_code = database_version_db_manager.lookup_version(context, AP_TABLE_NAME);
        // For example, a stored version of 1 with client_db_version 2 raises the stored value to 2
        // and returns false, so database_create rebuilds the table.
        if(ver_code < main.client_db_version)
        {
            database_version_db_manager.update_db_version(context, AP_TABLE_NAME, main.client_db_version);
            return false;
        }
        return true;

    }

    /**
     * Order matters here. The receiver, handler and activity are set before getData sends the
     * first request, and items must exist before the adapter is built around it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_client_left, null);

        mContext = getActivity();
        handler = new Handler();
        mActivity = getActivity();
        my_fragment = this;
        setTitleViewGone();
        // With a null Handler, onReceiveResult runs on whichever thread delivers the result, so
        // each branch posts its UI work to handler instead of touching views directly.
        resultReceiver  = new MyResultReceiver(null);
        //初始化控件
        mSwipeListView = (SwipeListView) mView.findViewById(R.id.client_left_swipelistview);
        //初始化数据
        getData();

        items_s_u = new ArrayList<UserItem>();
        items_us_u = new ArrayList<UserItem>();
        items_s_d = new ArrayList<UserItem>();
        items_us_d = new ArrayList<UserItem>();
        itemszaixian = new ArrayList<UserItem>();
        itemsbuzaixian = new ArrayList<UserItem>();

        // The adapter takes the items list and the dialog, so later in-place changes to items show
        // after notifyDataSetChanged.
        mSwipeBaseAdapter = new SwipeBaseAdapter(mContext, mSwipeListView, items, mMyAffirmCancelDialog);
        mSwipeListView.setAdapter(mSwipeBaseAdapter);
        mSwipeListView.setOnItemLongClickListener(this);
        // The add button's listener is attached in a posted runnable, so it is wired on a later
        // turn of the main loop, after onCreateView returns.
        Runnable addRun = new Runnable() {
            @Override
            public void run() {

                mAddBtn = (ImageButton) mView.findViewById(R.id.client_left_add_btn);
                mAddBtn .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        FragmentManager    fManager = mActivity.getFragmentManager();
                        FragmentTransaction 	transaction = fManager.beginTransaction();
                        Fragment_client_add fragment_client_add =  new Fragment_client_add();
                        Bundle bundle = new Bundle();
                        // The key "list" with value "wlist" tells Fragment_client_add which list
                        // it is adding to.
                        bundle.putString("list", "wlist");
                        fragment_client_add.setArguments(bundle);
                        transaction.replace(R.id.content, fragment_client_add);
                        // Adding the transaction to the back stack makes Back return to this list
                        // instead of leaving the screen.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            }
        };
        handler.post(addRun);
        // Must run before reload, which uses sDeviceWidth for the left offset.
        sDeviceWidth = getDeviceWidth();
        reload();
        // A tap on a row's front view opens the detail screen. A dismiss removes rows and asks the
        // service to delete one MAC.
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                userName =  items.get(position).getName();
                UserItem item = items.get(position);
               // Two names are worked out. dev prefers the alias, then the stored name, then
               // "unknown". device_name_in_dhcp is the stored name, or "unknow" when there is
               // none.
               String device_name_in_dhcp = "unknow";
                device_alias dev_alias = new device_alias(mActivity);
                String mac = item.getMac() ;
                // For example, with no alias but a stored name of "tv", both dev and
                // device_name_in_dhcp become "tv". With the alias "den" and no stored name, dev is
                // "den" and device_name_in_dhcp stays "unknow".
                String dev = dev_alias.lookup_username(mac);
                if(dev == null)
                {
                    String dev_tmp = get_devicename(mContext, mac);
                    if(dev_tmp == null)
                        ;
                    else
                        dev = device_name_in_dhcp = dev_tmp;
                }
                else{
                    String dev_tmp = get_devicename(mContext, mac);
                    if(dev_tmp == null)
                        ;
                    else
                        device_name_in_dhcp = dev_tmp;
                }
                if(dev == null)
                    dev = "unknown";
                FragmentManager fManager = mActivity.getFragmentManager();
                FragmentTransaction transaction = fManager.beginTransaction();
                Fragment_client_detail fragment_client_detail = new Fragment_client_detail();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("devicename", dev);
                bundle.putString("device_name_in_dhcp", device_name_in_dhcp);
                bundle.putString("bssid", mac);
                bundle.putInt("timer_status", item.timer_status.value());
                // ioc 2 and 3 are the states the list parser gives to rows whose third field is
                // "Y", so the "enc" flag repeats that field.
                int state = item.getIoc();
                if(state == 2 || state == 3)
                    bundle.putString("enc", "Y");
                else
                    bundle.putString("enc", "N");
                // The count of rows with timer_on, taken over the whole list at the moment of the
                // tap.
                bundle.putInt("timer_sum", get_timer_on_sum());
                fragment_client_detail.setArguments(bundle);
                transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_right_exit);
                transaction.replace(R.id.content, fragment_client_detail);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // Positions arrive in reverse sorted order, so removing the higher indexes first
                // keeps the lower ones valid.
                for (int position : reverseSortedPositions) {
                    UserItem item = items.get(position);
                    // Each pass overwrites delete_mac, so the MAC sent is the one from the last
                    // position processed.
                    delete_mac = item.getMac();
                    items.remove(position);
                }
                // The delete request is posted, but the row is already gone from items. A failed
                // Del_Wlist reply later reloads the list.
                Runnable runnableUi=new  Runnable(){
                    @Override
                    public void run() {

                        Intent intent = new Intent(mActivity, workerService.class);
                        intent.putExtra("receiver", resultReceiver);
                        intent.putExtra("mac", delete_mac);
                        intent.setAction("Del_Wlist");
                        mActivity.startService(intent);
                    }
                };
                handler.post(runnableUi);
                mSwipeBaseAdapter.notifyDataSetChanged();
            }
        });
        return mView;
    }

    /**
     * Returns false in every case and does no back handling of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Result of Fragment_client_detail: code 1 carries the device's timer state and its row.
     */
    public void onFragmentResult(int resultCode, Intent data) {
        // A position of -1 means the key was missing, and the update is skipped. A missing
        // timer_status falls back to 2 before the conversion.
        int position = data.getIntExtra("position", -1);
        if (resultCode == 1 && position >= 0) {
            items.get(position).timer_status = Fragment_client_detail.Timer_Status.valueOf(data.getIntExtra("timer_status", 2));
            mSwipeBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the progress bar and sends Get_Wlist. The bar is hidden by whichever reply handler
     * finishes the load, or by the error branches.
     */
    public void getData() {
        setProgressBarVisible();
        // This replaces the items object. It is only safe before the adapter holds the list, as it
        // is when onCreateView calls this.
        items = new ArrayList<UserItem>();
        String MY_ACTION = "Get_Wlist";
        Intent intent = new Intent(mActivity, workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        mActivity.startService(intent);
    }

    /**
     * Sets up swipe behaviour. The mode and action values are passed to SwipeListView as they are.
     */
    private void reload() {
        mSwipeListView.setSwipeMode(3);
        mSwipeListView.setSwipeActionLeft(0);
        // For example, on a 1080-pixel-wide screen the offset is 1080 - 220 = 860 pixels.
        mSwipeListView.setOffsetLeft(sDeviceWidth - 220);// 设置距离右侧剩余宽度
        mSwipeListView.setAnimationTime(0L); // Animation time 动画消失时间
        mSwipeListView.setSwipeOpenOnLongPress(false); // enable or disable
        // SwipeOpenOnLongPress 长按触发
    }

    private int getDeviceWidth() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        return metric.widthPixels; // 屏幕宽度（像素）
    }


    /**
     * The flag and dev_alias are set together, so any reply that gets past the is_activity_run
     * check can use dev_alias.
     */
    @Override
    public void onStart() {
        is_activity_run = true;
        dev_alias = new device_alias(mActivity);
        super.onStart();
    }

    @Override
    public void onStop() {
        // From here on, replies are dropped until the fragment starts again.
        is_activity_run = false;
        super.onStop();
    }

    /**
     * Counts the rows whose timer_status is timer_on. An empty list gives 0.
     */
    int get_timer_on_sum(){
        int sum = 0;
        for (int i = 0; i< items.size(); i++)
        {
            if(items.get(i).timer_status == Fragment_client_detail.Timer_Status.timer_on)
                sum++;
        }
        return sum;
    }
    /**
     * Pops the back stack only while this fragment can still be found by its tag in the activity's
     * FragmentManager.
     */
    private void Fragment_finish(){

        final FragmentManager  fm = getActivity().getFragmentManager();
        if(fm.findFragmentByTag(my_fragment.getTag())!=null){
            fm.popBackStack();
        }
    }

    /**
     * Confirms and deletes the long-pressed row. It refuses when the row's MAC matches this
     * phone's own Wi-Fi MAC.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View arg1,
                                   int index, long arg3) {
        UserItem item = items.get(index);
        delete_mac = item.getMac();
        WifiAdmin WifiAdmin = new WifiAdmin(mContext);
        String mac = WifiAdmin.getMacAddress();
        // This is an exact, case-sensitive string comparison between the row's MAC and the MAC
        // that WifiAdmin reports.
        if(delete_mac.equals(mac) ) {
            setDialogVISIBLE();
            mMyAffirmCancelDialog.setMessage(getActivity().getString(R.string.activity_main_wufashanchuzijideshouji));
            mMyAffirmCancelDialog.setNegativeBtnGONE();
            mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                @Override
                public void setOnPositiveClick() {
                    setDialogGONE();
                }
                @Override
                public void setOnNegativeClick() {
                }
            } );
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }

        // The index is copied into a final local so the dialog callback can remove that row later.
        final int index1 = index;
        setDialogVISIBLE();
        mMyAffirmCancelDialog.setMessage(getActivity().getResources().getString(R.string.activity_main_querenshanchuwenhao));
        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
            @Override
            public void setOnPositiveClick() {
                setDialogGONE();
                // The row is removed from the list before the service replies, in the same way as
                // a swipe dismiss.
                items.remove(index1);
                Runnable runnableUi=new  Runnable(){
                    @Override
                    public void run() {

                        Intent intent = new Intent(mActivity, workerService.class);
                        intent.putExtra("receiver", resultReceiver);
                        intent.putExtra("mac", delete_mac);
                        intent.setAction("Del_Wlist");
                        mActivity.startService(intent);
                    }
                };
                handler.post(runnableUi);
                mSwipeBaseAdapter.notifyDataSetChanged();

            }
            @Override
            public void setOnNegativeClick() {
                setDialogGONE();
            }
        } );

        return true;
    }

    /**
     * Turns workerService replies into UI updates. Code 200 applies the result, code 100 shows a
     * failure dialog per operation, and any other code shows one shared dialog.
     */
    class  MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            // Also keeps posted work from touching views or dev_alias while the fragment is
            // stopped.
            if(is_activity_run == false)
                return;

            if(resultCode == 200) {
                String opt = resultData.getString("opt");
                switch (Command.fromString(opt)) {
                    case Get_Wlist:
                        // The reply text is a comma-separated list of entries. Each entry is a MAC
                        // followed by hyphen-separated fields, for example
                        // "aa:bb:cc:dd:ee:ff-1-Y-N".
                        final String wlist =  resultData.getString("response");
                        Runnable runnableUi=new  Runnable(){
                            @Override
                            public void run() {
                                // An empty reply clears the list.
                                if(wlist.length() > 0) {
                                    // Only the first entry is checked. Four or more hyphen fields
                                    // choose the path that reads the fourth field; fewer choose
                                    // the three-field path, which then asks for the AID list.
                                    String[] timer_s_a = wlist.split(",")[0].split("-");
                                    String enc_flag;
                                    String mac, timer_s;
                                    int timer_i;
                                    String devicename;
                                    int  unknow_sum = 0;
                                    // Four-field path: the fourth field is read directly here, so
                                    // no Get_AIDlist request is sent from this branch.
                                    if(timer_s_a.length > 3)
                                    {
                                        String zaixian_flag;
                                        items.clear();
                                        items_s_d.clear();
                                        items_us_d.clear();
                                        items_s_u.clear();
                                        items_us_u.clear();
                                        itemszaixian.clear();
                                        itemsbuzaixian.clear();

                                        String[] mac_s = wlist.split(",");
                                        for (int i = 0; i < mac_s.length; i++) {
                                            mac =  mac_s[i].split("-")[0];
                                            timer_s = mac_s[i].split("-")[1];
                                            // A timer field that is not a number leaves timer_i at
                                            // -1 before it is converted to a Timer_Status.
                                            timer_i = -1;
                                            try {
                                                timer_i = Integer.parseInt(timer_s);
                                            }catch (Exception e){}
                                            enc_flag = mac_s[i].split("-")[2].trim();

                                            // The alias is looked up first, and the stored name is
                                            // used only when no alias exists.
                                            devicename = dev_alias.lookup_username(mac);
                                            if(devicename == null)
                                                devicename = get_devicename(mContext, mac);
                                            zaixian_flag = mac_s[i].split("-")[3].trim();

                                            // unknow_sum counts up from 0. The first six unnamed
                                            // MACs each send a Get_Devname request, and later ones
                                            // send one only when Math.random() is above 0.85, so
                                            // the number of requests per reply stays small.
                                            if(devicename == null)
                                            {
                                                if(unknow_sum > 5)
                                                {
                                                    devicename = "unknown";
                                                    if(Math.random() > 0.85){
                                                        final String MY_ACTION = "Get_Devname";
                                                        Intent intent = new Intent(mActivity, workerService.class);
                                                        intent.putExtra("receiver", resultReceiver);
                                                        intent.putExtra("mac",  mac);
                                                        intent.setAction(MY_ACTION);
                                                        mActivity.startService(intent);
                                                    }
                                                }
                                                else
                                                {
                                                    devicename = "unknown";
                                                    unknow_sum++;
                                                    final String MY_ACTION = "Get_Devname";
                                                    Intent intent = new Intent(mActivity, workerService.class);
                                                    intent.putExtra("receiver", resultReceiver);
                                                    intent.putExtra("mac",  mac);
                                                    intent.setAction(MY_ACTION);
                                                    mActivity.startService(intent);
                                                }

                                            }
                                            // The first 8 characters carry the vendor prefix. For
                                            // example, "aa:bb:cc:dd:ee:ff" becomes "aa:bb:cc" and
                                            // then "AABBCC". A MAC shorter than 8 characters makes
                                            // substring throw.
                                            String mac_tmp = mac.substring(0, 8).replace(":", "").toUpperCase();
                                            String oui_s = oui.get_oui_by_mac(mActivity, mac_tmp);
                                            if(oui_s == null)
                                                oui_s = "unknown";

                                            UserItem item = new UserItem();
                                            // Mapping of fields to ioc: Y/Y gives 2, Y/other gives
                                            // 3, N/Y gives 0, and N/other gives 1. A third field
                                            // that is neither "Y" nor "N" leaves setIoc uncalled.
                                            if("Y".equals(enc_flag)){
                                                if("Y".equals(zaixian_flag))
                                                    item.setIoc(2);
                                                else
                                                    item.setIoc(3);
                                            }
                                            else if("N".equals(enc_flag)){
                                                if("Y".equals(zaixian_flag))
                                                    item.setIoc(0);
                                                else
                                                    item.setIoc(1);
                                            }
                                            item.setName(devicename);
                                            item.setMac(mac);
                                            item.oui = oui_s;
                                            item.timer_status = Fragment_client_detail.Timer_Status.valueOf(timer_i);
                                            // Rows with ioc 0 or 2 go into itemszaixian, and all
                                            // others go into itemsbuzaixian.
                                            if(item.getIoc() == 0 || item.getIoc() == 2)
                                                itemszaixian.add(item);
                                            else
                                                itemsbuzaixian.add(item);
                                        }
                                        // The rebuilt list puts every itemszaixian row before
                                        // every itemsbuzaixian row. Inside each group the reply's
                                        // order is kept.
                                        items.addAll(itemszaixian);
                                        items.addAll(itemsbuzaixian);
                                        mSwipeBaseAdapter.notifyDataSetChanged();
                                        setProgressBarGone();
                                    }
                                    else
                                    {
                                        // Three-field path: every row starts as ioc 3 or 1, and
                                        // the AID reply moves the matched rows to 2 or 0.
                                        items.clear();
                                        items_s_d.clear();
                                        items_us_d.clear();
                                        items_s_u.clear();
                                        items_us_u.clear();
                                        String[] mac_s = wlist.split(",");
                                        for (int i = 0; i < mac_s.length; i++) {
                                            mac =  mac_s[i].split("-")[0];
                                            timer_s = mac_s[i].split("-")[1];
                                            timer_i = -1;
                                            try {
                                                timer_i = Integer.parseInt(timer_s);
                                            }catch (Exception e){}
                                            enc_flag = mac_s[i].split("-")[2].trim();
                                            devicename = dev_alias.lookup_username(mac);
                                            if(devicename == null)
                                                devicename = get_devicename(mContext, mac);
                                            if(devicename == null)
                                            {
                                                if(unknow_sum > 5)
                                                {
                                                    devicename = "unknown";
                                                    if(Math.random() > 0.85){
                                                        final String MY_ACTION = "Get_Devname";
                                                        Intent intent = new Intent(mActivity, workerService.class);
                                                        intent.putExtra("receiver", resultReceiver);
                                                        intent.putExtra("mac",  mac);
                                                        intent.setAction(MY_ACTION);
                                                        mActivity.startService(intent);
                                                    }
                                                }
                                                else
                                                {
                                                    devicename = "unknown";
                                                    unknow_sum++;
                                                    final String MY_ACTION = "Get_Devname";
                                                    Intent intent = new Intent(mActivity, workerService.class);
                                                    intent.putExtra("receiver", resultReceiver);
                                                    intent.putExtra("mac",  mac);
                                                    intent.setAction(MY_ACTION);
                                                    mActivity.startService(intent);
                                                }

                                            }
                                            String mac_tmp = mac.substring(0, 8).replace(":", "").toUpperCase();
                                            String oui_s = oui.get_oui_by_mac(mActivity, mac_tmp);
                                            if(oui_s == null)
                                                oui_s = "unknown";
                                            UserItem item = new UserItem();
                                            // A third field other than "Y" or "N" leaves the row
                                            // in no holding list, although it is still added to
                                            // items.
                                            if("Y".equals(enc_flag)){
                                                item.setIoc(3);
                                                items_s_d.add(item);
                                            }
                                            else if("N".equals(enc_flag)){
                                                item.setIoc(1);
                                                items_us_d.add(item);
                                            }
                                            item.setName(devicename);
                                            item.setMac(mac);
                                            item.oui = oui_s;
                                            item.timer_status = Fragment_client_detail.Timer_Status.valueOf(timer_i);
                                            items.add(item);
                                        }
                                        // The progress bar stays visible on this path. It is
                                        // hidden when the AID reply has been handled.
                                        MY_ACTION2 = "Get_AIDlist";
                                        intent2 = new Intent(mActivity, workerService.class);
                                        intent2.putExtra("receiver", resultReceiver);
                                        intent2.setAction(MY_ACTION2);
                                        mActivity.startService(intent2);
                                        mSwipeBaseAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    items.clear();
                                    items_s_d.clear();
                                    items_us_d.clear();
                                    items_s_u.clear();
                                    items_us_u.clear();
                                    mSwipeBaseAdapter.notifyDataSetChanged();
                                    setProgressBarGone();
                                }
                            }
                        };
                        handler.post(runnableUi);
                        // falls through: the AID list handling is posted as well
                    case Get_AIDlist:
                        final Runnable getAIDListRun = new Runnable() {
                            @Override
                            public void run() {
                                // The reply is expected to hold a JSON object whose "data" member
                                // is itself a string holding a JSON array of objects with a "mac"
                                // key.
                                String data = resultData.getString("data");
                                try {
                                    JSONObject data_js = new JSONObject(data);
                                    // Any exception during parsing or matching is caught below,
                                    // and the rebuild of items is skipped.
                                    JSONArray jsonArray = new JSONArray(data_js.getString("data"));
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject jsonobj = jsonArray.getJSONObject(i);
                                        String mac =jsonobj.getString("mac");
                                        for(UserItem item:items )
                                        {
                                            if(mac.equals(item.getMac())) {
                                                // Only rows still at 3 or 1 are moved. A MAC listed
                                                // twice finds its row already at 2 or 0 and changes
                                                // nothing.
                                                if (item.getIoc() == 3) {
                                                    item.setIoc(2);
                                                    items_s_u.add(item);
                                                    items_s_d.remove(item);
                                                }
                                                else if (item.getIoc() == 1) {
                                                    item.setIoc(0);
                                                    items_us_u.add(item);
                                                    items_us_d.remove(item);
                                                }
                                            }

                                        }
                                    }
                                    // items is rebuilt only from the four holding lists, in the
                                    // order s_u, us_u, s_d, us_d. For example, rows A(3), B(1) and
                                    // C(3) with C in the reply become C, A, B.
                                    items.clear();
                                    items.addAll(items_s_u);
                                    items.addAll(items_us_u);
                                    items.addAll(items_s_d);
                                    items.addAll(items_us_d);
                                    mSwipeBaseAdapter.notifyDataSetChanged();
                                    setProgressBarGone();
                                }catch (Exception e){
                                }
                            }
                        };
                        handler.post(getAIDListRun);
                        break;
                    // A successful delete only shows a toast. The row was already removed from
                    // items when the request was sent.
                    case Del_Wlist:
                        Runnable runnableUi1=new  Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(main.myActivity.getBaseContext(), getActivity().getString(R.string.activity_yichuxinrenmingdanchenggong), Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.post(runnableUi1);
                        break;
                    default:
                        break;
                }

            }else if(resultCode == 100) {

                // Code 100 gives each operation its own one-button failure dialog. The progress
                // bar is hidden after the switch.
                String opt = resultData.getString("opt");

                switch (Command.fromString(opt)) {

                    // The adapter is refreshed first, so it shows whatever items holds before the
                    // dialog appears.
                    case Get_Wlist:
                        Runnable runnableUy=new  Runnable(){
                            @Override
                            public void run() {
                                mSwipeBaseAdapter.notifyDataSetChanged();
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(getActivity().getResources().getString(R.string.activity_client_huoquxinrenmingdanshibaidouhaoqingninjianchawangluo));
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        setDialogGONE();
                                    }
                                    @Override
                                    public void setOnNegativeClick() {

                                    }
                                } );
                            }
                        };
                        handler.post(runnableUy);

                        break;
                    case Get_AIDlist:
                        Runnable runnableUx=new  Runnable(){
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(getActivity().getResources().getString(R.string.activity_client_huoquzaixianmingdanshibai));
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                mMyAffirmCancelDialog.setOnButtonClickListener( new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        setDialogGONE();
                                    }
                                    @Override
                                    public void setOnNegativeClick() {
                                    }
                                } );
                            }
                        };
                        handler.post(runnableUx);
                        break;
                    // Besides the dialog, a new Get_Wlist request is sent, so the row that was
                    // removed locally comes back from the router's list.
                    case Del_Wlist:
                        Runnable runnableUi1=new  Runnable(){
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(getActivity().getResources().getString(R.string.fragment_presentation1_yichushibaitanhaoqingjianchawangluo));
                                mMyAffirmCancelDialog.setNegativeBtnGONE();
                                mMyAffirmCancelDialog.setOnButtonClickListener( new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        setDialogGONE();
                                    }
                                    @Override
                                    public void setOnNegativeClick() {

                                    }
                                } );
                            }
                        };
                        handler.post(runnableUi1);
                        final String MY_ACTION = "Get_Wlist";

                        Intent intent = new Intent(mActivity, workerService.class);
                        intent.putExtra("receiver", resultReceiver);
                        intent.setAction(MY_ACTION);
                        mActivity.startService(intent);

                        break;
                    // These operations are not started from this screen, and a code-100 reply for
                    // them only hides the progress bar.
                    case Get_Blist:
                    case Get_Alist:
                    case Get_RTlist:
                    case Del_Blist:
                    case Add_Wlist:
                    case Add_Blist:
                    case Kickuser:
                        break;
                }
                setProgressBarGone();
            } else{

                // Any other result code shows the same two-button dialog for every listed
                // operation.
                String opt = resultData.getString("opt");
                switch (Command.fromString(opt)) {
                    case Get_Wlist:
                    case Get_AIDlist:
                    case Del_Wlist:
                    case Get_Blist:
                    case Get_Alist:
                    case Get_RTlist:
                    case Del_Blist:
                    case Add_Wlist:
                    case Add_Blist:
                    case Kickuser:
                        Runnable runnableUi=new  Runnable(){
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(getActivity().getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {
                                        setDialogGONE();
                                        // Confirming also closes this screen through
                                        // Fragment_finish. Cancelling only hides the dialog.
                                        Fragment_finish();
                                    }
                                    @Override
                                    public void setOnNegativeClick() {
                                        setDialogGONE();
                                    }
                                } );

                                mSwipeBaseAdapter.notifyDataSetChanged();
                            }
                        };
                        handler.post(runnableUi);
                        break;
                }
                // Runs for every reply in this branch, whichever operation it belongs to.
                setProgressBarGone();
            }
        }
    }
}
