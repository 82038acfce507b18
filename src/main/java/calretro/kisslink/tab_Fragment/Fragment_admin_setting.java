/*
 * Shows the router's administrator list in a swipeable list and lets the user open, add or delete
 * entries. Each action asks workerService for the current admin list through a MyResultReceiver.
 * The result is parsed on the UI thread into mMessageItems, which backs SlideAdapter. Flags set
 * before the request (isAdd, adapter.isdelte with adapter.deletemac) decide what happens once the
 * fresh list arrives. Opening the add screen and deleting are both allowed only when the phone's
 * own id (main.phone_id) is in that list. A set of static helpers keeps a local SQLite table of
 * admins, keyed by mac, that is recreated when the stored schema version falls behind
 * main.admin_db_version.
 */
package calretro.kisslink.tab_Fragment;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.SlideView;
import calretro.kisslink.WifiAdmin;
import calretro.kisslink.database_version_db_manager;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.router_config_Fragment.admin_config.Fragment_admin_add;
import calretro.kisslink.tab_Fragment.router_config_Fragment.admin_config.Fragment_admin_detail;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Back-handled fragment that also listens for long presses on list rows. Results from
 * workerService are acted on only while is_activity_run is true, which spans onStart to onStop.
 */
public class Fragment_admin_setting  extends  BackHandledFragment implements AdapterView.OnItemLongClickListener {
    /**
     * Static so that the adapter, the receiver and the instance database helpers can reach the
     * host activity. It is set each time onCreateView runs.
     */
    static Activity myActivity;
    Context context;
    /**
     * Replaced by a new receiver on most list requests. The delete request, the back-entry refresh
     * and the post-delete refresh reuse whatever receiver was stored last.
     */
    MyResultReceiver resultReceiver;
    /**
     * When true at the next entry animation, the screen slides in from the left and refreshes the
     * list. It is reset to false after every animation is built, so it affects only one entry.
     */
    public static boolean is_press_back_to_me=false;
    private static final String TAG = "admin_config";

    /**
     * Decremented on each successful Del_Admin result; the list is refreshed once it is at or
     * below zero. Starting from 0, the first success takes it to -1 and triggers the refresh.
     */
    int admin_del_num=0;
    /**
     * Set by the add button so that the next Get_Adminlist result decides between opening the add
     * screen and showing a refusal dialog. The result handler clears it.
     */
    private boolean isAdd;
    private SwipeListView mSwipeListView;
    private SlideView mLastSlideViewWithStatusOn;
    private ListView mListView;
    /**
     * Screen width in pixels, stored statically by onCreateView before reload() uses it for the
     * swipe offset.
     */
    private static int sDeviceWidth;
    /**
     * Checked in onStart: when true it is cleared and a fresh admin list is requested.
     */
    public static boolean is_need_to_update_adminlist=false;
    /**
     * Backing data for SlideAdapter. It is rebuilt from each successful Get_Adminlist result and
     * shrunk by onDismiss, and rows are looked up by position against it.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    SlideAdapter adapter;
    View myView;
    ImageButton btn;
    ArrayList<String> all_list_data;
    InputMethodManager imm;
    /**
     * Created in onCreateView, so it posts to the thread that builds the view. The receiver is
     * built without a handler, so list updates are posted here before they touch the views.
     */
    private Handler handler = null;

    Fragment my_fragment;

    private enum Command
    {
        /**
         * The constant names match the intent action strings sent to workerService and the "opt"
         * value read back from each result bundle.
         */
        Get_Adminlist,Del_Admin;

        /**
         * Maps an "opt" string to a Command. Unknown names and null both make valueOf throw, and
         * either case is caught and returned as null.
         */
        public static Command fromString(String Str){
            Command command = null;
            try {
                command=Command.valueOf(Str);
            } catch (Exception e) {
                command = null;
            }
            return command;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_admin_config, container, false);
        myView=view;
        myActivity = getActivity();
        context=getActivity();
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        handler=new Handler();
        editor.putString("currentFragment","left");
        editor.commit();
        setTitleShowEdit();
        my_fragment=this;
        btn=(ImageButton) myView.findViewById(R.id.admin_add_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The add button does not open the add screen directly; it fetches the list first
                // so that the result handler can check whether this phone is an admin.
                isAdd=true;
                setProgressBarGone();
                //get admin list from router
                String MY_ACTION="Get_Adminlist";
                resultReceiver = new MyResultReceiver(null);
                Intent intent = new Intent(myActivity, workerService.class);
                intent.putExtra("receiver", resultReceiver);
                intent.setAction(MY_ACTION);
                myActivity.startService(intent);
            }
        });



        // The adapter reads mMessageItems directly, so the list starts empty and fills on
        // notifyDataSetChanged after a result.
        mSwipeListView = (SwipeListView) myView.findViewById(R.id.admin_swipelistview);
        adapter=new SlideAdapter(myActivity, mSwipeListView);
        mSwipeListView.setAdapter(adapter);
        mSwipeListView.setOnItemLongClickListener(this);
        // Must run before reload(), which derives the left offset from this width.
        sDeviceWidth = getDeviceWidth();

        reload();


        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // Tapping a row opens the detail screen for that admin, passing username, mac as
                // "bssid" and uuid. The transaction goes on the back stack so back returns here.
                super.onClickFrontView(position);

                FragmentManager fManager = myActivity.getFragmentManager();
                FragmentTransaction transaction = fManager.beginTransaction();
                Fragment_admin_detail fragment_admin_detail = new Fragment_admin_detail();
                Bundle bundle = new Bundle();
                bundle.putString("username", mMessageItems.get(position).username);
                bundle.putString("bssid", mMessageItems.get(position).mac);
                bundle.putString("uuid", mMessageItems.get(position).uuid);

                fragment_admin_detail.setArguments(bundle);
                transaction.replace(R.id.content, fragment_admin_detail, "fragment_admin_detail");
                transaction.addToBackStack(null);
                transaction.commit();
                setProgressBarGone();
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // Positions arrive in reverse order, so removing a higher index first does not
                // shift the lower ones still to be removed. For [5, 2], row 5 goes first and row 2
                // is still row 2. Each removed row is also deleted from the local table by mac.
                for (int position : reverseSortedPositions) {
                    MessageItem item = mMessageItems.get(position);
                    delete_mac = item.mac;
                    mMessageItems.remove(position);
                    database_del_admin(item);
                }
                setProgressBarVisible();
                //delete admin from router
                String MY_ACTION="Del_Admin";
                Intent intent = new Intent(myActivity, workerService.class);
                intent.putExtra("receiver", resultReceiver);
                intent.putExtra("mac", delete_mac);
                intent.setAction(MY_ACTION);
                myActivity.startService(intent);
                adapter.notifyDataSetChanged();
            }
        });

        // Initial load. The progress bar stays visible until a result branch hides it.
        setProgressBarVisible();
        //get admin list from router
        String MY_ACTION="Get_Adminlist";
        resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(getActivity(), workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        getActivity().startService(intent);
        return view;
    }






    /**
     * Width in physical pixels from the display metrics of the fragment's resources.
     */
    private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }


    private void reload() {

        // Swipe settings applied once after the adapter is set. The open offset leaves a strip at
        // the right edge: on a 1080-pixel-wide screen the offset is 1080 - 220 = 860.
        mSwipeListView.setSwipeMode(3);

        mSwipeListView.setSwipeActionLeft(0);
        mSwipeListView.setOffsetLeft(sDeviceWidth - 220);

        // An animation time of 0 lets the close-then-dismiss sequence in deleteAdmin run without a
        // visible delay.
        mSwipeListView.setAnimationTime(0);
        mSwipeListView.setSwipeOpenOnLongPress(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking for this screen in the analytics agent; onPause ends it.
        MobclickAgent.onPageStart("Fragment_admin_setting");
    }

    @Override
    public void onPause() {

        // Hides the progress bar before pausing so that it is not left showing if no result
        // arrives while stopped.
        setProgressBarGone();
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_admin_setting");
    }



    /**
     * Makes sure the admin table exists with the current schema. It drops and recreates the table
     * whenever check_db reports that the table is missing or that its version was behind, so the
     * table ends up empty in that case.
     */
    public static void database_create(Context context){

        String DB_PATH = context.getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME = context.getResources().getString(R.string.admin_info_tablename);

        if (false == Fragment_admin_setting.check_db(context, AP_TABLE_NAME))
        {
            SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);
            db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);

            db.execSQL("CREATE TABLE " + AP_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time VARCHAR,mac VARCHAR, username VARCHAR, uuid VARCHAR)");
            db.close();
        }
    }

    /**
     * Inserts the item only if no row with the same mac exists, so adding a duplicate mac leaves
     * the table unchanged. Query errors are swallowed, and the method returns true in every case.
     */
    public static boolean database_add_admin(MessageItem item,Context context)
    {
        String DB_PATH=context.getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME=context.getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db= context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if(db!=null)
        {
            // first check if it is already in the database
            String sql="SELECT * FROM "+ AP_TABLE_NAME+" where mac=?";
            // String.valueOf turns a null field into the text "null", which is then matched and
            // stored as ordinary text.
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(item.mac)});
            try {
                if (c.getCount()==0) {
                    // do the real insert db operation
                    sql="INSERT INTO "+ AP_TABLE_NAME+" (time,mac,username,uuid) VALUES (?,?,?,?)";
                    db.execSQL(sql, new Object[]{String.valueOf(item.time), String.valueOf(item.mac), String.valueOf(item.username), String.valueOf(item.uuid)});
                }
            }catch (Exception e){

            }
            db.close();
        }
        return true;
    }

    /**
     * Replaces the whole table with the given list. Every row is deleted first and then each item
     * is inserted in list order, so an empty list leaves an empty table.
     */
    public static void database_update_admin(Context context,List<MessageItem> messageItems)
    {
        String DB_PATH=context.getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME=context.getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db= context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if(db==null)
        {
            db.close();
        }
        else
        {
            // first delete all item in the list
            String cmd="DELETE FROM "+ AP_TABLE_NAME;
            db.execSQL(cmd);
            // add all items to the list
            for(int i=0;i<messageItems.size();i++)
            {
                MessageItem item=messageItems.get(i);
                cmd="INSERT INTO " + AP_TABLE_NAME
                        + " (time,mac,username,uuid) VALUES (?,?,?,?)";
                db.execSQL(cmd, new Object[]{String.valueOf(item.time), String.valueOf(item.mac), String.valueOf(item.username), String.valueOf(item.uuid)});
            }
            db.close();
        }
    }

    /**
     * Returns the number of rows in the admin table by running a full SELECT and counting the
     * cursor. It returns 0 when the database or cursor is null.
     */
    public static int database_get_count(Context context)
    {
        // count the stored items

        String DB_PATH=context.getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME=context.getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db= context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if(db!=null) {
            String sql = "SELECT * FROM " + AP_TABLE_NAME;
            Cursor c = db.rawQuery(sql, null);
            if (c == null) {
                db.close();
            } else {

                int count = c.getCount();
                db.close();
                return count;
            }
        }
        return 0;
    }

    /**
     * Looks up the row for a mac and returns it as a MessageItem, or null when there is no match
     * or the query throws.
     */
    public static MessageItem database_get_item(Context context,String mac)
    {
        // whether mac is in the list.
        MessageItem res=null;
        String DB_PATH=context.getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME=context.getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db= context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if(db==null)
        {
            res=null;
        }
        else
        {
            String sql= "SELECT * FROM " + AP_TABLE_NAME+" where mac=?";
            Cursor c= db.rawQuery(sql, new String[]{String.valueOf(mac)});

            try {
                if(c.getCount()==0)
                {
                    db.close();
                    return null;
                }
                // Returns on the first matching row. Only username, mac and uuid are filled, so
                // time and iconRes keep their defaults.
                while (c.moveToNext()) {
                    res=new MessageItem();
                    res.username=c.getString(c.getColumnIndex("username"));
                    res.mac=c.getString(c.getColumnIndex("mac"));
                    res.uuid=c.getString(c.getColumnIndex("uuid"));
                    db.close();
                    return res;
                }
            }catch (Exception e){
                res=null;
            }
        }
        return res;
    }

    /**
     * Result type for the lookup helpers. In the shown code they return only SUCCESS or FAIL.
     */
    public enum Database_lookup_result
    {
        NONE,
        SUCCESS,
        FAIL
    }

    /**
     * SUCCESS when at least one row has this mac. FAIL when none does, the database is null, or
     * the query throws.
     */
    public static Database_lookup_result database_lookup(Context context,String mac)
    {
        // whether mac is in the list.
        String DB_PATH=context.getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME=context.getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db= context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if(db==null)
        {
            return Database_lookup_result.FAIL;
        }
        else
        {
            String sql="SELECT * FROM "+ AP_TABLE_NAME+" where mac=?";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(mac)});

            try {
                if(c.getCount()==0)
                {
                    db.close();
                    return Database_lookup_result.FAIL;

                }
                db.close();
                return Database_lookup_result.SUCCESS;
            }catch (Exception e){
                return Database_lookup_result.FAIL;
            }
        }
    }


    /**
     * Same test as database_lookup but matched on the username column.
     */
    public static Database_lookup_result database_lookup_by_username(Context context,String username)
    {
        // whether username is in the list.
        String DB_PATH=context.getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME=context.getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db= context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if(db==null)
        {
            return Database_lookup_result.FAIL;
        }
        else
        {
            String sql="SELECT * FROM "+ AP_TABLE_NAME+" where username=?";
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(username)});

            try {
                if(c.getCount()==0)
                {
                    db.close();
                    return Database_lookup_result.FAIL;

                }
                db.close();
                return Database_lookup_result.SUCCESS;
            }catch (Exception e){
                return Database_lookup_result.FAIL;
            }
        }
    }

    /**
     * Collects the username of every row in table order. An empty table returns null rather than
     * an empty list, and so does a query error, so callers must check for null.
     */
    public static ArrayList<String> database_get_admin_username(Context context)
    {
        String DB_PATH=context.getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME=context.getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db= context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if(db==null)
        {
            return null;
        }
        else
        {
            ArrayList<String> username=new ArrayList<String>();

            String sql= "SELECT * FROM " + AP_TABLE_NAME;
            Cursor c= db.rawQuery(sql, null);

            try {
                if(c.getCount()==0)
                {
                    db.close();
                    return null;
                }

                while (c.moveToNext()) {
                    username.add(c.getString(c.getColumnIndex("username")));
                }
                db.close();
                return username;
            }catch (Exception e){
                return null;
            }
        }
    }

    /**
     * Returns true only when the table can be queried and its recorded version is current. A lower
     * recorded version is bumped to main.admin_db_version and false is returned, so the caller
     * rebuilds the table.
     */
    static boolean check_db(Context context,String AP_TABLE_NAME){
        boolean result=false;

        SQLiteDatabase checkDB = null;
        String dbPath = context.getResources().getString(R.string.admin_info_dbpath);
        try{
            // Opening read-only fails when the database file does not exist, and querying fails
            // when the table is missing. Both land in the catch and return false.
            checkDB = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String selectString = "SELECT * FROM " + AP_TABLE_NAME;
            checkDB.rawQuery(selectString, null);

        }catch(Exception e){
            return false;
        }

        if(checkDB != null){
            checkDB.close();
            // Example: a stored version of 1 against main.admin_db_version 2 records 2 and returns
            // false. A stored version of 2 returns true.
            int verCode=database_version_db_manager.lookup_version(context,AP_TABLE_NAME);
            if( verCode<main.admin_db_version)
            {
                database_version_db_manager.update_db_version(context,AP_TABLE_NAME,main.admin_db_version);
                result = false;
            }
            else
            {
                result = true;
            }
        }
        return result;
    }



    private void dump_db(){
        String DB_PATH=myActivity.getBaseContext().getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME=myActivity.getBaseContext().getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db= myActivity.getBaseContext().openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if(db!=null)
        {
            String sql="SELECT * FROM "+ AP_TABLE_NAME;
            Cursor c = db.rawQuery(sql, null);
            if( c.getCount()>0){
                while (c.moveToNext()) {
                }
            }
            db.close();
        }
    }

    /**
     * Replaces this screen with the add-admin screen in R.id.content and puts it on the back
     * stack. It is reached only from the Get_Adminlist result when isAdd was set and this phone is
     * an admin.
     */
    private void addAdmin() {
        FragmentManager fManager = myActivity.getFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        Fragment_admin_add fragment_admin_add = new Fragment_admin_add();
        transaction.replace(R.id.content, fragment_admin_add,"fragment_admin_add");
        transaction.addToBackStack(null);
        transaction.commit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Set before the refresh below is sent, so its result is not dropped by the
        // is_activity_run check in onReceiveResult.
        is_activity_run=true;
        if(is_need_to_update_adminlist)
        {
            is_need_to_update_adminlist=false;
            String  MY_ACTION="Get_Adminlist";
            resultReceiver = new MyResultReceiver(null);
            Intent intent = new Intent(getActivity(), workerService.class);
            intent.putExtra("receiver", resultReceiver);
            intent.setAction(MY_ACTION);
            getActivity().startService(intent);

            setProgressBarVisible();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // After this, every result that arrives is ignored until the next onStart.
        is_activity_run=false;
        super.onStop();
    }
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, final int nextAnim) {
        Animator animator;
        //获取屏幕宽度
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayWidth = size.x;

        if (enter) {
            // Normal entry slides in from the right and, when it ends, hides the left_line view
            // and shows the title view. Returning entry slides in from the left and refreshes the
            // list when it ends.
            if (!is_press_back_to_me)
            {
                animator = ObjectAnimator.ofFloat(this, "translationX", displayWidth,0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                        setTitleViewVISIBLE();

                    }
                });
            }
            else{
                animator = ObjectAnimator.ofFloat(this, "translationX", -displayWidth,0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                        // refresh the admin list when coming back to this screen
                        String  MY_ACTION="Get_Adminlist";
                        // Reuses the stored receiver instead of creating a new one, so the result
                        // goes to the receiver that was built last.
                        Intent intent = new Intent(myActivity, workerService.class);
                        intent.putExtra("receiver", resultReceiver);
                        intent.setAction(MY_ACTION);
                        myActivity.startService(intent);
                        setProgressBarVisible();


                    }
                });
            }

        } else {
            animator = ObjectAnimator.ofFloat(this, "translationX", 0, -displayWidth);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        // Cleared for every transition, entering or exiting, so only the next entry after the flag
        // is set counts as a return.
        is_press_back_to_me=false;
        // Duration comes from a shared integer resource, so all these transitions run for the same
        // time.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * One administrator row as parsed from the router list or read from the local table. username,
     * mac, time and uuid mirror the table columns.
     */
    public static class MessageItem {

        public int iconRes;
        public String username;
        public String mac;
        public String time;
        public String uuid;
        public boolean is_check=false;
    }

    /**
     * Caches the row's child views on the row itself through setTag, so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder {

        public ImageView icon;
        public TextView username;
        public TextView mac;
        public ImageView state;
        public Button delete;
    }
    /**
     * Mac of the last row removed in onDismiss, sent with the Del_Admin request.
     */
    String delete_mac;
    /**
     * Adapter over mMessageItems. It also holds the pending-delete state (isdelte and deletemac)
     * that the receiver reads when the next list arrives.
     */
    private class SlideAdapter extends BaseAdapter {

        private Context mContext;
        private SwipeListView mSwipeListView;
        private LayoutInflater mInflater;
        /**
         * Shared scratch field that both getView and deleteAdmin overwrite, so it holds whichever
         * row was touched last.
         */
        MessageItem messageItem;
        /**
         * Set by the delete button or a long press before the list refresh. The result handler
         * uses deletemac to find the row again in the new list.
         */
        private String deletemac;
        private boolean isdelte;
        public SlideAdapter(Context context, SwipeListView swipeListView) {
            mContext = context;
            mSwipeListView = swipeListView;
            mInflater=myActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mMessageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change whenever rows are removed.
            return position;
        }

        /**
         * Asks for confirmation before deleting the admin at the given position. A row whose mac
         * equals this device's mac from WifiAdmin cannot be deleted: that case shows a one-button
         * notice and returns.
         */
        private void deleteAdmin(final int position)
        {
            WifiAdmin wa=new WifiAdmin(myActivity);
            String mac=wa.getMacAddress();
            messageItem = mMessageItems.get(position);
            if(messageItem.mac.equals(mac))
            {
                setDialogVISIBLE();
                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_wufashanchuzijideshouji));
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
                return;
            }
            else{
                setDialogVISIBLE();
                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_querenshanchuwenhao));
                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                    @Override
                    public void setOnPositiveClick() {
                        setDialogGONE();
                        // Closing first and then dismissing lets the swipe list run its dismiss
                        // path, which calls onDismiss to remove the row, delete it locally and
                        // send Del_Admin.
                        mSwipeListView.closeAnimate(position);
                        mSwipeListView.dismiss(position);
                    }

                    @Override
                    public void setOnNegativeClick() {
                        setDialogGONE();
                    }
                });


                return;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            messageItem = mMessageItems.get(position);
            final ViewHolder holder;
            // A null convertView means no recycled row is available, so the row is inflated once
            // and its holder is stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_client, parent, false);

                holder.icon = (ImageView) convertView.findViewById(R.id.item_client_swipe_ioc_img);
                holder.username = (TextView)convertView.findViewById(R.id.item_client_swipe_name_tv);
                holder.mac = (TextView)convertView.findViewById(R.id.item_client_swipe_mac_tv);
                holder.state = (ImageView)convertView.findViewById(R.id.item_client_swipe_state_img);


                holder.delete = (Button) convertView.findViewById(R.id.item_client_swipe_delete_btn);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.icon.setBackgroundResource(R.drawable.admin_icn_admin);
            holder.username.setText(messageItem.username);
            holder.mac.setText(messageItem.mac);
            holder.state.setBackgroundResource(R.color.white);

            // The listener is set again on every bind so that a recycled row's button uses the
            // current position.
            holder.delete.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View v) {
                    isdelte=true;
                    // Only the mac is kept, because positions can change once the refreshed list
                    // replaces mMessageItems.
                    deletemac=mMessageItems.get(position).mac;
                    String  MY_ACTION="Get_Adminlist";
                    resultReceiver = new MyResultReceiver(null);
                    Intent intent = new Intent(myActivity, workerService.class);
                    intent.putExtra("receiver", resultReceiver);
                    intent.setAction(MY_ACTION);
                    myActivity.startService(intent);
                    setProgressBarVisible();
                }
            });
            return convertView;
        }


    }
    boolean is_activity_run=false;

    /**
     * A long press on a row starts the same delete flow as the delete button: it stores the row's
     * mac, refreshes the list and lets the result handler call deleteAdmin.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        adapter.isdelte=true;
        adapter.deletemac=mMessageItems.get(i).mac;
        String  MY_ACTION="Get_Adminlist";
        resultReceiver = new MyResultReceiver(null);
        Intent intent = new Intent(myActivity, workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        myActivity.startService(intent);
        setProgressBarVisible();
        // Returning true consumes the long press, so no click is delivered for the same touch.
        return true;
    }

    /**
     * Receives workerService results. It branches first on the result code and then on the "opt"
     * command echoed in the bundle.
     */
    class MyResultReceiver extends ResultReceiver
    {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            // Drops results that arrive while the fragment is stopped, including any pending add
            // or delete decisions, since those flags are handled only in the dropped branch.
            if(false==is_activity_run)
                return ;


            // Code 200 handles Del_Admin by possibly refreshing, and Get_Adminlist by rebuilding
            // the list and then resolving any pending add or delete.
            if(resultCode==200)
            {
                String opt1=resultData.getString("opt");
                switch (Command.fromString(opt1)) {
                    case Del_Admin:
                        // Each successful delete decrements the counter; when it is at or below
                        // zero, a fresh list is requested so the screen shows the router's state.
                        admin_del_num--;
                        if (admin_del_num <= 0) {
                            //update the screen for delete
                            String MY_ACTION = "Get_Adminlist";
                            Intent intent = new Intent(myActivity, workerService.class);
                            intent.putExtra("receiver", resultReceiver);
                            intent.setAction(MY_ACTION);
                            myActivity.startService(intent);

                            setProgressBarVisible();
                        }
                        break;


                    case Get_Adminlist: {
                        setProgressBarGone();
                        // Read here so the posted runnable can capture the raw JSON text.
                        final String data = resultData.getString("data");
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                // Cleared on the UI thread before parsing. On a parse error the
                                // list stays empty or holds only the rows read before the error.
                                mMessageItems.clear();
                                boolean has_mac=false;
                                try {
                                    JSONObject data_js = new JSONObject(data);
                                    // Expects an object whose "data" object has an "admin" member.
                                    // That value is read as a string and parsed again as an array
                                    // of objects with username, mac, time and uuid.
                                    String sou_da = data_js.getJSONObject("data").getString("admin");
                                    //must convert to list;
                                    JSONArray jsonArray = new JSONArray(
                                            sou_da);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp_obj = jsonArray
                                                .getJSONObject(i);

                                        MessageItem item = new MessageItem();
                                        item.iconRes = R.drawable.admin_icon;
                                        item.username=temp_obj.getString("username");
                                        item.mac  = temp_obj.getString("mac");
                                        item.time = temp_obj.getString("time");
                                        item.uuid  = temp_obj.getString("uuid");
                                        mMessageItems.add(item);


                                        // has_mac marks that this phone's id appears in the
                                        // router's admin list. It gates both adding and deleting
                                        // below.
                                        if(main.phone_id!=null&& main.phone_id.equals(item.mac))
                                        {
                                            has_mac=true;
                                            // The uuid is compared with the text "null". When it
                                            // matches, an Update_Adminlist request is sent through
                                            // main's activity and receiver, carrying this phone's
                                            // uuid.
                                            if(item.uuid.equals("null"))
                                            {
                                                // if the uuid is null update the value when see him in the list;
                                                String  MY_ACTION="Update_Adminlist";
                                                Intent intent = new Intent(main.myActivity, workerService.class);
                                                intent.putExtra("mac", main.phone_id);
                                                intent.putExtra("uuid", main.phone_uuid);
                                                intent.putExtra("trust_push", "1");
                                                intent.putExtra("updown_push", "0");
                                                intent.putExtra("receiver", main.resultReceiver);
                                                intent.setAction(MY_ACTION);
                                                main.myActivity.startService(intent);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // Example: with isAdd set and main.phone_id equal to one parsed
                                // mac, the add screen opens; otherwise a refusal dialog is shown.
                                // In both cases isAdd is cleared first.
                                if(isAdd)
                                {
                                    isAdd=false;
                                    if(has_mac)
                                    {
                                        addAdmin();
                                    }
                                    else{
                                        setDialogVISIBLE();
                                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_ninbushiluyouqideguanliyuandouhaowufajinxingchaozuo));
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


                                }
                                // deletemac was taken before this refresh, so the row is found
                                // again by its mac in the freshly parsed mMessageItems.
                                if(adapter.isdelte)
                                {
                                    adapter.isdelte=false;
                                    // Deletion is offered only if this phone is an admin. If
                                    // deletemac is no longer in the list, idx stays -1 and nothing
                                    // is shown.
                                    if(has_mac) {
                                        int idx=-1;
                                        for(int k=0;k<mMessageItems.size();k++)
                                        {
                                            if(mMessageItems.get(k).mac.equals(adapter.deletemac))
                                            {
                                                idx=k;
                                                break;
                                            }
                                        }
                                        if(idx>=0)
                                        {
                                            adapter.deleteAdmin(idx);
                                        }
                                    }else{
                                        setDialogVISIBLE();
                                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_ninbushiluyouqideguanliyuandouhaowufajinxingchaozuo));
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
                                }

                                // Redraws with the rebuilt list after the add and delete
                                // decisions, then hides the progress bar.
                                adapter.notifyDataSetChanged();
                                dump_db();
                                setProgressBarGone();
                            }
                        };
                        handler.post(runnableUi);
                    }
                    break;
                }
            }
            else if(resultCode==100)
            {
                // Code 100 on Get_Adminlist empties the list and shows an error dialog. The list
                // is not redrawn here, so it updates on the next notifyDataSetChanged.
                String opt1=resultData.getString("opt");
                switch (Command.fromString(opt1)) {

                    case Get_Adminlist:
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                mMessageItems.clear();
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_huoquguanliyuanxinxishibaidouhaoqingninjianchanindewangluopeizhi));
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
                // Hidden for every code-100 result, whatever its command.
                setProgressBarGone();
            }
            else
            {
                // Any other code on Get_Adminlist shows a refusal dialog and leaves the current
                // list untouched.
                String opt1=resultData.getString("opt");
                switch (Command.fromString(opt1))
                {
                    case Get_Adminlist:
                        setProgressBarGone();
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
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
                setProgressBarGone();
            }

        }	}


    /**
     * Removes every local row with this item's mac; no rows are removed if none match. It uses the
     * host activity's base context, so myActivity must already be set by onCreateView.
     */
    void database_del_admin(MessageItem item) {
        String DB_PATH = myActivity.getBaseContext().getResources().getString(R.string.admin_info_dbpath);
        String AP_TABLE_NAME = myActivity.getBaseContext().getResources().getString(R.string.admin_info_tablename);
        SQLiteDatabase db = myActivity.getBaseContext().openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);

        if (db != null) {
            String sql = "DELETE FROM " + AP_TABLE_NAME + " WHERE mac = ?";

            db.execSQL(sql, new Object[]{String.valueOf(item.mac)});
            db.close();
        }
    }
}
