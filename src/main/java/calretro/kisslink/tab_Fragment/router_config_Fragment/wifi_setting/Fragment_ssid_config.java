/*
 * Shows the router's wireless network entries (BSS slots) as a list and lets the user open, add or
 * delete them. Each start of the fragment sends a Get_Bss action to workerService together with a
 * MyResultReceiver. The receiver decodes the reply into listItems, marks used slots in bss_index,
 * counts them in bssid_sum and hands the list to the adapter. The add button reads those fields to
 * pick the first free slot for Fragment_ssid_add, a row click passes one entry to
 * Fragment_ssid_detail, and a confirmed delete sends Del_Bss, whose success triggers a fresh
 * Get_Bss. Two static flags choose the slide direction of the next enter or exit animation and are
 * cleared after each use.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import calretro.kisslink.ListViewCompat;
import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.SlideView;
import calretro.kisslink.listview_adapter.ssid_config_listviewadapter;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_ssid_config extends BackHandledFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SlideView.OnSlideListener {
    private ListViewCompat listView;
    /**
     * Rows parsed from the last successful Get_Bss, in reply order; positions from row clicks and
     * from the holder's tag index into it, so it must stay in step with what the adapter shows.
     */
    private ArrayList<ssid_config_listviewadapter.ssid_ListItem> listItems;
    private ssid_config_listviewadapter adapter;
    Context context;
    /**
     * Attached to every worker request so each reply comes back to this fragment's
     * onReceiveResult.
     */
    MyResultReceiver resultReceiver;
    /**
     * One flag per slot, where index 0 means "bss 1"; true marks a slot present in the last
     * Get_Bss reply. Six entries cap how many slots can be tracked.
     */
    boolean[] bss_index = new boolean[6];
    /**
     * When set, the next enter animation slides in from the left instead of the right;
     * onCreateAnimator resets it.
     */
    public static boolean is_press_back_to_me = false;
    /**
     * Set by onBackPressed so the next exit animation slides to the right; cleared in
     * onCreateAnimator.
     */
    private static boolean is_press_back = false;
    View myView;
    /**
     * True between onStart and onStop; MyResultReceiver ignores any result that arrives while it
     * is false.
     */
    boolean is_activity_run = false;
    private Handler handler = null;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Blocks the add button while true; the shown code only ever sets it back to false, including
     * after a delete reply.
     */
    private boolean is_edit_mode = false;
    /**
     * Number of entries parsed from the last successful Get_Bss; zero disables the add button, and
     * six or more shows the limit dialog instead of the add screen.
     */
    private int bssid_sum = 0;
    Fragment_ssid_config my_obj;
    /**
     * Entry names joined with commas during Get_Bss parsing; passed to the detail screen as
     * "ssid_all" and set to null whenever the list is cleared.
     */
    private String ssid_all = null;
    Fragment my_fragment;


    /**
     * Constant names match both the intent actions sent to workerService and the "opt" value
     * returned in the result bundle.
     */
    private enum Command {
        Get_Bss, Add_Bss, Del_Bss;

        /**
         * Maps an "opt" string to a constant by exact name; a name with no matching constant, or
         * null, yields null because the exception from valueOf is swallowed.
         */
        public static Command fromString(String str) {
            Command ret = null;
            try {
                ret = Command.valueOf(str);
            } catch (Exception ex) {
            }
            return ret;
        }
    }

    public static Activity myActivity;
    android.view.inputmethod.InputMethodManager imm;

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume; both calls must use the same page name.
        MobclickAgent.onPageEnd("Fragment_ssid_config");
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Context, handler and receiver are set up here, so they exist before onStart sends the
        // first Get_Bss.
        context = getActivity();
        myActivity = getActivity();
        handler = new Handler();
        imm = (android.view.inputmethod.InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        handler = new Handler();
        // The receiver uses the Handler just assigned, which is also the one that UI work is
        // posted to, so results and list updates run on the same thread.
        resultReceiver = new MyResultReceiver(handler);
        my_obj = this;

        setTitleShowBack();
        View view = paramLayoutInflater.inflate(R.layout.activity_ssid_config_new, paramViewGroup, false);
        myView = view;
        my_fragment=this;

        // Slots start unmarked; they are only filled in once a Get_Bss reply is parsed.
        bss_index = init_bss_index(bss_index);

        listItems = new ArrayList<ssid_config_listviewadapter.ssid_ListItem>();
        listView = ((ListViewCompat) view.findViewById(R.id.ssid_list));
        adapter = new ssid_config_listviewadapter((Context) context, my_obj);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        is_edit_mode = false;

        Button btn_down = (Button) view.findViewById(R.id.btnSSID);
        btn_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // Taps are ignored while in edit mode or before any entry has loaded, because
                // bssid_sum is still zero then.
                if (!is_edit_mode && (bssid_sum != 0)) {
                    // With all six slots in use there is no free number to give the add screen, so
                    // a notice dialog is shown instead.
                    if (bssid_sum >= 6) {
                        Runnable runnableUi = new Runnable() {
                            @Override
                            public void run() {
                                setDialogVISIBLE();
                                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ssidgeshuyijingdaodashangxiandouhaowufajixutianjia));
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
                                adapter.notifyDataSetChanged();
                            }
                        };
                        handler.post(runnableUi);
                    } else {
                        FragmentManager fManager = myActivity.getFragmentManager();
                        FragmentTransaction transaction = fManager.beginTransaction();

                        Fragment_ssid_add fragmen_ssid_add = new Fragment_ssid_add();

                        // Picks the lowest unused slot. For example, if the reply held bss 1, 2
                        // and 4, bss_index is [true, true, false, true, false, false], this yields
                        // 3, and the add screen receives "bss 3".
                        int bss_num = get_free_bss(bss_index);
                        String bss_num_str = "bss " + bss_num;

                        Bundle bundle = new Bundle();
                        bundle.putString("bss", bss_num_str);
                        fragmen_ssid_add.setArguments(bundle);

                        // No custom animation is set on this transaction, so the slide comes from
                        // each fragment's onCreateAnimator.
                        transaction.replace(R.id.content, fragmen_ssid_add, "fragmen_ssid_add");
                        transaction.addToBackStack(null);
                        transaction.commit();

                        setProgressBarGone();
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onStart() {
        // Set before the request is sent so that a quick reply is not dropped.
        is_activity_run = true;
        super.onStart();
        // Requests the list on every start, so returning from the add or detail screen reloads it.
        setProgressBarVisible();
        String MY_ACTION = "Get_Bss";
        Intent intent = new Intent(context, workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        context.startService(intent);
    }

    @Override
    public void onStop() {
        is_activity_run = false;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Fragment_ssid_config");
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayWidth = size.x;
        if (enter) {
            if (!is_press_back_to_me) {
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{displayWidth, 0.0F});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // left_line is hidden once this fragment has finished sliding into place.
                        myView.findViewById(R.id.left_line).setVisibility(View.GONE);
                    }
                });
            } else {
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{-displayWidth, 0.0F});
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

            }
        } else {
            if (!is_press_back) {
                // Default exit: this fragment slides off to the left while the next screen enters.
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{0.0F, -displayWidth});
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                animator = ObjectAnimator.ofFloat(this, "translationX", new float[]{0.0F, displayWidth});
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
        // Both flags apply to a single transition; clearing them here returns the next one to the
        // default direction.
        is_press_back = false;
        is_press_back_to_me = false;
        // The duration comes from the shared animator_duration resource, so every slide in the app
        // keeps the same timing.
        animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
        return animator;
    }


    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // While a row is slid open, a tap opens nothing; once the row closes, onSlide clears this
        // reference and taps work again.
        if (mLastSlideViewWithStatusOn == null) {
            FragmentManager fManager = myActivity.getFragmentManager();
            FragmentTransaction transaction = fManager.beginTransaction();

            Fragment_ssid_detail fragmen_ssid_detail = new Fragment_ssid_detail();

            Bundle bundle = new Bundle();
            String ssid_temp = listItems.get(position).ssid;
            bundle.putString("ssid", ssid_temp);
            // Newlines are stripped from the decoded password before it is passed on.
            bundle.putString("psw", listItems.get(position).psw.replace("\n", ""));
            bundle.putString("auth", listItems.get(position).auth);
            bundle.putString("bss", listItems.get(position).bss);
            bundle.putString("ssid_all", ssid_all);
            bundle.putString("sdd_status", listItems.get(position).sdd_status);


            bundle.putString("ignore_ssid", listItems.get(position).ignore_ssid);
            bundle.putString("isolation", listItems.get(position).isolation);
            // Removes any preference values stored under this SSID name followed by "sdd_status"
            // or "isolation" before the detail screen opens.
            pref = PreferenceManager.getDefaultSharedPreferences(myActivity);
            editor = pref.edit();
            editor.remove(ssid_temp+"sdd_status");
            editor.remove(ssid_temp + "isolation");
            editor.commit();

            fragmen_ssid_detail.setArguments(bundle);

            transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_right_exit);
            transaction.replace(R.id.content, fragmen_ssid_detail, "fragment_ssid_detail");
            transaction.addToBackStack(null);
            transaction.commit();

            setProgressBarGone();
        }
    }


    /**
     * The row last reported open by onSlide, or null when none is open; at most one row is kept
     * open at a time.
     */
    private SlideView mLastSlideViewWithStatusOn;

    @Override
    public void onSlide(View view, int status) {

        // Keeps a single open row: when a different row reports, the previously open one is shrunk
        // first.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // Status 2 records the reporting row as the open one; any other status clears the
        // reference.
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        } else {
            mLastSlideViewWithStatusOn = null;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.holder) {
            TextView view = (TextView) myView.findViewById(R.id.ssid);
            // The holder's tag carries the list position as text; it is parsed back to an int and
            // used to index listItems.
            int pos = Integer.parseInt(String.valueOf(v.getTag()));
            // the first two entries are the default SSIDs and cannot be deleted
            if (pos < 2) {
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_wufashanchumorendessid));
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
                // The slot name is captured as a final string, so the delete request uses the
                // tapped row's slot even if listItems is reloaded while the dialog is open.
                final String bss_list_fin = listItems.get(pos).bss;
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        setDialogVISIBLE();
                        mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_shifoquerenshanchu));
                        mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                            @Override
                            public void setOnPositiveClick() {
                                setDialogGONE();
                                String MY_ACTION = "Del_Bss";
                                Intent intent = new Intent(myActivity, workerService.class);
                                intent.putExtra("receiver", resultReceiver);
                                intent.putExtra("bss", bss_list_fin);
                                intent.setAction(MY_ACTION);
                                context.startService(intent);

                                // The progress bar stays shown until the Del_Bss reply arrives.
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

    @Override
    public boolean onBackPressed() {
        // Marks this exit as a back navigation only when the route setting fragment is found; in
        // that case that fragment is also told to enter from the left. Otherwise the flag is
        // cleared again and the default exit slide is used.
        is_press_back = true;
        Fragment_RouteSetting fragment_routesetting = (Fragment_RouteSetting) myActivity.getFragmentManager().findFragmentByTag("fragment_route_setting");
        if (fragment_routesetting != null) {
            Fragment_RouteSetting.is_press_back_to_me = true;
        } else {
            is_press_back = false;
        }
        return false;
    }

    public int get_screen_width_px() {
        // Returns the width in pixels of the window's visible display frame, which can be narrower
        // than the full display.
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int width = frame.width();
        return width;
    }

    /**
     * Clears the given array in place and returns that same array.
     */
    private boolean[] init_bss_index(boolean[] my_bss_index) {
        for (int i = 0; i < my_bss_index.length; i++) {
            my_bss_index[i] = false;
        }
        return my_bss_index;
    }

    // returns the 1-based number of the first unused bss, or -1 if all are taken
    private int get_free_bss(boolean[] my_bss_index) {
        for (int i = 0; i < my_bss_index.length; i++) {
            if (my_bss_index[i] == false) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * num is zero-based, so slot "bss 3" is stored at index 2; an index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void set_bss_index(int num,boolean b_value){
        bss_index[num]=b_value;
    }

    /**
     * Receives worker results for Get_Bss and Del_Bss. It is built with the Handler created in
     * onCreateView, so onReceiveResult runs on that handler's thread; list and dialog updates are
     * also posted to that handler.
     */
    class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler paramHandler) {
            super(paramHandler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (is_activity_run) {
                if (resultCode == 200) {
                    String opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Get_Bss: {
                            // State is reset before parsing so the new reply fully replaces the
                            // old list, slot map and count.
                            ssid_all = null;
                            listItems.clear();
                            bss_index = init_bss_index(bss_index);
                            bssid_sum = 0;

                            String data = resultData.getString("data");
                            try {
                                JSONObject data_js = new JSONObject(data);
                                JSONArray jsonArray = new JSONArray(data_js.getString("data"));
                                // An empty reply empties the adapter and leaves the switch without
                                // showing the list header divider; the progress bar is still
                                // hidden afterwards.
                                if (jsonArray.length() == 0) {
                                    Runnable runnableUi = new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.clean_ssid();
                                            adapter.notifyDataSetChanged();
                                        }
                                    };
                                    handler.post(runnableUi);
                                    break;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject temp_obj = jsonArray.getJSONObject(i);
                                    ssid_config_listviewadapter.ssid_ListItem item = new ssid_config_listviewadapter.ssid_ListItem();

                                    // ssid and psw arrive Base64-encoded and are decoded into
                                    // strings using the platform default charset.
                                    byte[] result = Base64.decode((temp_obj.getString("ssid")).getBytes(), Base64.DEFAULT);
                                    String ssid_de = new String(result);

                                    result = Base64.decode((temp_obj.getString("psw")).getBytes(), Base64.DEFAULT);
                                    String psw_de = new String(result);

                                    // The slot number is the part after the underscore: "bss_3"
                                    // gives "3", which is shown as "bss 3" and marks bss_index[2].
                                    String bss_num_str = temp_obj.getString("bss").split("_")[1];

                                    item.bss = "bss " + bss_num_str;
                                    item.ssid = ssid_de.trim();
                                    item.auth = temp_obj.getString("auth").trim();
                                    item.psw = psw_de;
                                    item.sdd_status = temp_obj.getString("sdd_status").trim();
                                    // ignore_ssid and isolation are optional in the reply; when
                                    // absent, those fields of the item are left unset.
                                    if (temp_obj.has("ignore_ssid")) {
                                        item.ignore_ssid = temp_obj.getString("ignore_ssid").trim();
                                    }
                                    if (temp_obj.has("isolation")) {
                                        item.isolation = temp_obj.getString("isolation").trim();
                                    }
                                    listItems.add(item);
                                    ssid_all = ssid_all + "," + item.ssid;
                                    bssid_sum++;

                                    int bss_num = Integer.parseInt(bss_num_str);
                                    set_bss_index(bss_num - 1, true);
                                }
                            } catch (Exception e) {
                            }
                            // The adapter is refilled from listItems in a Runnable that runs on
                            // the handler thread after this method returns.
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    adapter.clean_ssid();
                                    adapter.init_ssid(listItems);
                                    adapter.notifyDataSetChanged();
                                    myView.findViewById(R.id.ssid_list_header_diliver).setVisibility(View.VISIBLE);
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                        case Del_Bss: {
                            // A successful delete leaves edit mode and at once requests a fresh
                            // Get_Bss with the progress bar shown again. The setProgressBarGone
                            // call below runs first, because this Runnable is only posted.
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    adapter.set_edit_mode(false);
                                    is_edit_mode = false;

                                    setProgressBarVisible();

                                    String MY_ACTION = "Get_Bss";
                                    Intent intent = new Intent(myActivity, workerService.class);
                                    intent.putExtra("receiver", resultReceiver);
                                    intent.setAction(MY_ACTION);
                                    context.startService(intent);
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                    }
                    setProgressBarGone();
                } else if (resultCode == 100) {
                    String opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Get_Bss: {
                            // The list is cleared directly here rather than in the posted
                            // Runnable; the dialog hides its negative button, so only the positive
                            // one closes it.
                            ssid_all = null;
                            listItems.clear();
                            adapter.clean_ssid();
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_SSIDhuoqushibaidouhaoqingjianchawangluo));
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
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                        case Del_Bss: {
                            // A failed delete empties the list and leaves edit mode, but no reload
                            // is requested.
                            ssid_all = null;
                            listItems.clear();
                            adapter.clean_ssid();
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    adapter.set_edit_mode(false);
                                    is_edit_mode = false;
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_shanchuBSSshibaidouhaoqingjianchawangluo));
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
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            handler.post(runnableUi);
                            break;
                        }
                    }
                    setProgressBarGone();
                } else {
                    // For any code other than 200 or 100, both commands are handled the same way:
                    // the list is cleared and one shared message is shown.
                    String opt = resultData.getString("opt");
                    switch (Command.fromString(opt)) {
                        case Get_Bss:
                        case Del_Bss: {
                            ssid_all = null;
                            listItems.clear();
                            adapter.clean_ssid();
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {
                                    setDialogVISIBLE();
                                    mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_admin_detailninbushiluyouqideguanliyuanwufajinxingcaozuo));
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
                                    adapter.notifyDataSetChanged();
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
