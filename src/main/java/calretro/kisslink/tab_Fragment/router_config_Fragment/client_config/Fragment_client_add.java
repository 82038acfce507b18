/*
 * Lets the user pick devices from a fetched list and add the checked ones to one of two router
 * lists, chosen by the "list" argument: "wlist" uses the Get_Alist and Add_Wlist service actions,
 * and any other value uses Get_RTlist and Add_Blist. onCreateView builds the list, wires the OK
 * button and starts the first fetch. Every request to workerService carries MyResultReceiver, and
 * its onReceiveResult either fills listitems and the adapter together or shows a message in the
 * dialog inherited from the base class. After a successful add, confirming the message fetches the
 * matching list again. The static is_press_back flag, set in onBackPressed and cleared in
 * onCreateAnimator, picks which way the fragment slides out.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.client_config;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.listview_adapter.client_config_add_listviewadapter;
import calretro.kisslink.oui;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_Client;
import calretro.kisslink.workerService;

import org.json.JSONObject;

public class Fragment_client_add extends BackHandledFragment {

    View myView;
    Activity myActivity;
    Context context;
    client_config_add_listviewadapter adapter;
    ListView listView;
    /**
     * Mode taken from the "list" argument; it is only ever compared with "wlist", so any other
     * value selects the second list and its actions.
     */
    String list = null;
    /**
     * True only between onStart and onStop; onReceiveResult ignores every result outside that
     * window, so neither the rows nor the progress bar change while the fragment is stopped.
     */
    boolean is_activity_run = false;
    private Handler handler = null;
    MyResultReceiver resultReceiver;
    InputMethodManager imm;
    /**
     * Static, so it lives beyond this instance; onBackPressed sets it, and the next
     * onCreateAnimator call reads it and then resets it.
     */
    private static boolean is_press_back = false;
    /**
     * Static and only ever set to true in this class, as soon as an add confirmation is shown and
     * before the user answers it.
     */
    static boolean is_some_thing_change = false;
    /**
     * Same object as this; Fragment_finish uses its tag to check that the fragment is still
     * registered before popping the back stack.
     */
    BackHandledFragment my_fragment;

    /**
     * Parallel to the adapter rows: both get one entry per MAC in the same loop, and the OK
     * handler pairs listitems.get(i) with adapter.get_item_check(i), so the two must keep the same
     * order and length.
     */
    private ArrayList<client_config_add_listviewadapter.client_add_ListItem> listitems;

    /**
     * Marks the start of an analytics page session; onPause ends it, so each session runs from
     * resume to pause.
     */
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("Fragment_client_add");
    }
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_client_add");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.activity_client_config_add, container, false);

        my_fragment = this;
        myView = rootView;
        myActivity = getActivity();
        context = getActivity();
        handler = new Handler();
        // Given handler, ResultReceiver calls onReceiveResult on handler's thread, so the list
        // data and the adapter are changed on the same thread that draws them.
        resultReceiver = new MyResultReceiver(handler);

        setTitleShowBack();

        Bundle args = getArguments();
        // The "list" argument is required: a null Bundle or a missing key throws here. trim() lets
        // a value with spaces around it, such as " wlist ", still match.
        list = args.getString("list").trim();

        TextView client_config_add_title = (TextView)myView.findViewById(R.id.client_config_add_title);
        if(list.equals("wlist")){
            client_config_add_title.setText(myActivity.getResources().getString(R.string.activity_client_tianjiaxinrenmingdan));
        }else{
            client_config_add_title.setText(myActivity.getResources().getString(R.string.activity_client_tianjiaheimingdan));
        }

        // Both start empty and are filled only when the Get_Alist or Get_RTlist result arrives.
        listitems = new ArrayList<>();
        adapter = new client_config_add_listviewadapter(context);

        listView = (ListView) myView.findViewById(R.id.client_config_add_listView);
        listView.setAdapter(adapter);
        // Multiple-choice mode lets several rows be checked at once; the checked state is read
        // back per row through adapter.get_item_check.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Button btn = (Button)myView.findViewById(R.id.btnclientconfigaddOK);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Joins the bssid of each checked row into one comma-separated string. For
                // example, with rows 0 and 2 checked and bssids A and C, wlist becomes "A,C".
                // add_sum counts the checked rows and add_have counts all rows.
                if(list.equals("wlist")){
                    int add_sum = 0;
                    int add_have = 0;
                    String wlist = null;
                    for(int i=0;i<listitems.size();i++){
                        client_config_add_listviewadapter.client_add_ListItem item = listitems.get(i);
                        boolean is_check = adapter.get_item_check(i);
                        if(is_check){
                            if(add_sum == 0){
                                wlist = item.bssid;
                            }else{
                                wlist += "," + item.bssid;
                            }
                            add_sum++;
                        }
                        // Counted for every row, checked or not, so add_have == 0 only when the
                        // list itself is empty.
                        add_have++;
                    }

                    // With nothing checked, no request is sent: an empty list shows one message,
                    // and a non-empty list with no checks shows another. Both buttons just close
                    // the dialog.
                    if(add_sum == 0){
                        if(add_have == 0){
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_qingzhzaiwifishebeishangchangshilianjiekisslink));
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
                        }else{
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_qingzhishaoxuanzheyigeyonghu));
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
                    }else{
                        // Copied into a final local so the dialog listener below can capture it.
                        final String selected_mac = wlist;
                        // Set when the confirmation appears, so it stays true even if the user
                        // then cancels.
                        is_some_thing_change = true;
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_shifoquerentianjia));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {

                                        setDialogGONE();

                                        // Only the positive button sends the request. It passes
                                        // the joined string under "wlist" together with the
                                        // receiver, then shows the progress bar, which
                                        // onReceiveResult hides when the Add_Wlist reply arrives.
                                        String MY_ACTION = "Add_Wlist";
                                        Intent intent = new Intent(myActivity, workerService.class);
                                        intent.putExtra("receiver", resultReceiver);
                                        intent.putExtra("wlist",selected_mac);
                                        intent.setAction(MY_ACTION);
                                        myActivity.startService(intent);

                                        setProgressBarVisible();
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

                }else{
                    // Same joining as the "wlist" branch but without a count of all rows, so an
                    // empty list and a list with nothing checked show the same message.
                    int add_sum = 0;
                    String blist = null;
                    for(int i=0;i<listitems.size();i++){
                        client_config_add_listviewadapter.client_add_ListItem item = listitems.get(i);
                        boolean is_check = adapter.get_item_check(i);
                        if(is_check){
                            if(add_sum == 0){
                                blist = item.bssid;
                            }else{
                                blist += "," + item.bssid;
                            }
                            add_sum++;
                        }
                    }
                    if(add_sum == 0){
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_qingzhishaoxuanzheyigeyonghu));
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
                    }else{
                        final String selected_mac = blist;
                        is_some_thing_change = true;
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_shifoquerentianjia));
                                mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                    @Override
                                    public void setOnPositiveClick() {

                                        setDialogGONE();

                                        // Sends the joined string under the "blist" key; the reply
                                        // is handled under Add_Blist in onReceiveResult.
                                        String MY_ACTION = "Add_Blist";
                                        Intent intent = new Intent(myActivity, workerService.class);
                                        intent.putExtra("receiver", resultReceiver);
                                        intent.putExtra("blist",selected_mac);
                                        intent.setAction(MY_ACTION);
                                        myActivity.startService(intent);

                                        setProgressBarVisible();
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
                }
            }
        });

        // First fetch when the view is built: Get_Alist for "wlist", Get_RTlist otherwise. The
        // progress bar stays visible until a result reaches onReceiveResult while the fragment is
        // started.
        String MY_ACTION;
        if(list.equals("wlist")) {
            MY_ACTION = "Get_Alist";
        }else{
            MY_ACTION = "Get_RTlist";
        }

        Intent intent = new Intent(myActivity, workerService.class);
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
        // From here until the next onStart, results from the service are dropped.
        is_activity_run = false;
        super.onStop();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        // The slide distance is the full display width. With a width of 1080 px, entering goes
        // from 1080 to 0, a normal exit from 0 to -1080 (leftward), and a back exit from 0 to 1080
        // (rightward).
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float displayWidth = size.x;

        Animator animator = null;
        if (enter) {
            // ObjectAnimator sets "translationX" on this fragment by property name, so a
            // setTranslationX(float) setter must be reachable on this object.
            animator = ObjectAnimator.ofFloat(this, "translationX", displayWidth, 0);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the slide-in ends, left_line is hidden and the title view is shown.
                    myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    setTitleViewVISIBLE();

                }
            });
        } else {
            // Exit direction depends on is_press_back: false slides left, true slides right and
            // shows left_line during the slide.
            if (!is_press_back) {

                animator = ObjectAnimator.ofFloat(this, "translationX", 0, -displayWidth);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

            } else {
                animator = ObjectAnimator.ofFloat(this, "translationX", 0, displayWidth);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // left_line is visible only while the rightward back slide runs, and is
                        // hidden again when it ends.
                        myView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });
            }
        }

        // Reset after every call, for enter and exit alike, so one back press affects only the
        // next animator built.
        is_press_back = false;

        // All three slides use the same duration, read from the animator_duration integer
        // resource.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;
    }

    @Override
    public boolean onBackPressed() {

        // The right-sliding exit is kept only if the Clients tab (Fragment_Client, tagged
        // "fragment_coolkey" by main) exists, which also has its own static flag set. Otherwise
        // the flag is cleared and the exit slides left.
        is_press_back = true;

        Fragment_Client fragment_client_setting = (Fragment_Client) myActivity.getFragmentManager().findFragmentByTag("fragment_coolkey");
        if(fragment_client_setting != null) {
            Fragment_Client.is_press_back_to_me = true;
        }else {
            is_press_back = false;
        }
        // Returns false, so the press is not reported as handled here; only the slide flags
        // change.
        return false;
    }

    /**
     * Pops the top back-stack entry, but only while a fragment with this fragment's tag is still
     * registered. It is called from the message button shown for result codes other than 200 and
     * 100.
     */
    private void Fragment_finish(){
        FragmentManager fManager = getActivity().getFragmentManager();
        if (fManager.findFragmentByTag(my_fragment.getTag()) != null) {
            fManager.popBackStack();
        }
    }

    /**
     * Width of the window's visible display frame, which can differ from the full display width
     * that onCreateAnimator uses.
     */
    public int get_screen_width_px(){
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int width = frame.width();
        return width;
    }

    /**
     * Constant names match the "opt" strings returned in the result Bundle; Kickuser has no case
     * in the switches of onReceiveResult.
     */
    private enum Command{
        Get_Alist,
        Get_RTlist,
        Add_Wlist,
        Add_Blist,
        Kickuser;

        /**
         * valueOf throws for a null or unknown name; both cases are caught here and null is
         * returned instead.
         */
        public static Command fromString(String Str){
            Command command = null;
            try{
                command = Command.valueOf(Str);
            }catch (Exception e){}
            return command;
        }
    }

    /**
     * Its callbacks run on the thread of the Handler passed in from onCreateView.
     */
    class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            String data;
            String opt;

            // Chooses a branch by resultCode. Code 200 fills the list or confirms an add, code 100
            // shows a one-button message for each opt, and any other code shows a message whose
            // button also closes this fragment. Each branch hides the progress bar at its end.
            if(is_activity_run){
                if (resultCode == 200) {
                    opt = resultData.getString("opt");
                    switch(Command.fromString(opt)) {
                        case Get_Alist: {
                            // Both lists are cleared before parsing, so a failed parse leaves an
                            // empty list rather than old rows.
                            listitems.clear();
                            adapter.clean();

                            data = resultData.getString("response");
                            try{
                                JSONObject json_data = new JSONObject(data);
                                // Expects data.request to hold comma-separated MACs, for example
                                // "aa:bb:cc:dd:ee:ff,11:22:33:44:55:66", which gives two rows. An
                                // empty string leaves the list empty.
                                String request = json_data.getJSONObject("data").getString("request");
                                if(request.length() > 0){
                                    String[] mac_s = request.split(",");
                                    for(int i=0; i<mac_s.length; i++){
                                        client_config_add_listviewadapter.client_add_ListItem item = new client_config_add_listviewadapter.client_add_ListItem();
                                        // The vendor is looked up from the first three octets:
                                        // "aa:bb:cc:dd:ee:ff" becomes "aa:bb:cc" and then
                                        // "AABBCC". A token shorter than 8 characters throws, and
                                        // control jumps to the catch below.
                                        String mac_tmp = mac_s[i].substring(0,8).replace(":","").toUpperCase();
                                        String oui_s = oui.get_oui_by_mac(myActivity,mac_tmp);
                                        // A null lookup result is shown as "unknown" rather than
                                        // left empty.
                                        if(oui_s == null)oui_s = "unknown";
                                        item.bssid = mac_s[i];
                                        // One entry goes into listitems and one row into the
                                        // adapter per MAC, keeping their indexes aligned for the
                                        // OK handler.
                                        listitems.add(item);
                                        adapter.add(mac_s[i], oui_s);
                                    }
                                }
                            }catch (Exception e){}
                            // Posted to the same handler, so the redraw runs after this callback
                            // returns, still on that thread.
                            Runnable runnableUi=new Runnable(){
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            handler.post(runnableUi);

                            break;
                        }
                        case Get_RTlist: {
                            listitems.clear();
                            adapter.clean();

                            data = resultData.getString("response");
                            try{
                                JSONObject json_data = new JSONObject(data);
                                // Same parsing as Get_Alist, but the MACs come from
                                // data.request_trust.
                                String request = json_data.getJSONObject("data").getString("request_trust");
                                if(request.length() > 0){
                                    String[] mac_s = request.split(",");
                                    for(int i=0; i<mac_s.length; i++){
                                        client_config_add_listviewadapter.client_add_ListItem item = new client_config_add_listviewadapter.client_add_ListItem();
                                        item.bssid = mac_s[i];
                                        String mac_tmp = mac_s[i].substring(0,8).replace(":","").toUpperCase();
                                        String oui_s = oui.get_oui_by_mac(myActivity,mac_tmp);
                                        if(oui_s == null)oui_s = "unknown";
                                        listitems.add(item);
                                        adapter.add(mac_s[i], oui_s);
                                    }
                                }
                            }catch (Exception e){}
                            Runnable runnableUi=new Runnable(){
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            handler.post(runnableUi);

                            break;
                        }
                        case Add_Wlist: {
                            Runnable runnableUi=new Runnable(){
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    // One-button message, since the negative button is hidden.
                                    // Confirming it fetches the list again with Get_Alist and
                                    // shows the progress bar while the request runs.
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_tianjiachenggong));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();

                                            String MY_ACTION = "Get_Alist";
                                            Intent intent = new Intent(myActivity, workerService.class);
                                            intent.putExtra("receiver", resultReceiver);
                                            intent.setAction(MY_ACTION);
                                            myActivity.startService(intent);
                                            setProgressBarVisible();
                                        }

                                        @Override
                                        public void setOnNegativeClick() {
                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);

                            break;
                        }
                        case Add_Blist: {
                            Runnable runnableUi=new Runnable(){
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    // Same as Add_Wlist, but confirming fetches with Get_RTlist.
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_tianjiachenggong));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();

                                            String MY_ACTION = "Get_RTlist";
                                            Intent intent = new Intent(myActivity, workerService.class);
                                            intent.putExtra("receiver", resultReceiver);
                                            intent.setAction(MY_ACTION);
                                            myActivity.startService(intent);
                                            setProgressBarVisible();
                                        }

                                        @Override
                                        public void setOnNegativeClick() {
                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);

                            break;
                        }
                    }
                    // Hidden as soon as the switch ends; a fetch started from a dialog button
                    // shows it again.
                    setProgressBarGone();
                } else if (resultCode == 100) {
                    opt = resultData.getString("opt");
                    switch(Command.fromString(opt)) {
                        case Get_Alist:
                        case Get_RTlist: {
                            // A failed fetch clears both lists before the message, so no old rows
                            // stay behind it.
                            listitems.clear();
                            adapter.clean();

                            Runnable runnableUi=new Runnable(){
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_huoquyonghuxinxishibaidouhaoqingninjianchanindewangluopeizhi));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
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
                        }
                        case Add_Wlist:
                        case Add_Blist: {
                            // A failed add shows its message but leaves the current rows and their
                            // checks as they were.
                            Runnable runnableUi=new Runnable(){
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_client_tianjiashibaidouhaoqingninjianchanindewangluopeizhi));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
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
                        }
                    }
                    setProgressBarGone();
                } else {
                    opt = resultData.getString("opt");
                    switch(Command.fromString(opt)) {
                        // Each opt other than Kickuser shows the same message here, and its button
                        // also pops this fragment through Fragment_finish.
                        case Get_Alist:
                        case Get_RTlist:
                        case Add_Wlist:
                        case Add_Blist: {
                            Runnable runnableUi=new Runnable(){
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_detailninbushiluyouqideguanliyuanwufajinxingcaozuo));
                                    mMyAffirmCancelDialog.setNegativeBtnGONE();
                                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                                        @Override
                                        public void setOnPositiveClick() {
                                            setDialogGONE();
                                            Fragment_finish();
                                        }

                                        @Override
                                        public void setOnNegativeClick() {
                                        }
                                    });
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                    }
                    setProgressBarGone();
                }
            }
        }
    }
}
