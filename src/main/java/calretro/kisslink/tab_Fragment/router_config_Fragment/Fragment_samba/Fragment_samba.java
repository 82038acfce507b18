/*
 * Shows whether a router's samba service is running, lets the user switch it on or off, and lists
 * the router's storage partitions. onCreateView builds the view, a main-thread Handler and a
 * MyResultReceiver, then calls getSAMBA. getSAMBA and setSAMBA each start workerService with an
 * action name and that receiver. Replies arrive in MyResultReceiver, which branches on the result
 * code and on the "opt" extra mapped through Command, and posts its UI work on the handler. A 200
 * GET_SAMBA reply rebuilds fenQuList and the checkbox, and a 200 SET_SAMBA reply calls getSAMBA
 * again, so the page re-reads state after each successful change.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.Fragment_samba;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.talvadex.expandable.PinnedHeaderExpandableListView;
import com.talvadex.expandable.sambaExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.bean.FenQu;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 路由器samba服务配置页
 */

public class Fragment_samba extends BackHandledFragment implements View.OnClickListener{


    View myView;
    /**
     * Static, so it holds the activity of the most recently created view for the whole class, not
     * per instance.
     */
    public static Activity myActivity;
    Fragment my_fragment;
    Context context;
    /**
     * Must exist before getSAMBA or setSAMBA runs, because both put it into the Intent; it is
     * created in onCreateView just before the first getSAMBA call.
     */
    MyResultReceiver resultReceiver;
    private CheckBox led_mode_laiguan_checkbox;
    private Handler handler = null;
    private PinnedHeaderExpandableListView expandableListView;
    private sambaExpandableListAdapter adapter;
    /**
     * Updated only by a 200 GET_SAMBA reply: true when the reported smbstatus text lacks "not",
     * false otherwise.
     */
    public boolean isworking = false;


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so analytics times each
        // visible stretch of this page.
        MobclickAgent.onPageStart("Fragment_samba");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Fragment_samba");
    }

    /**
     * Null until onCreateView has run.
     */
    public sambaExpandableListAdapter getAdapter() {
        return adapter;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleShowBack();
        final View view = inflater.inflate(R.layout.activity_samba, container, false);
        myView = view;
        context = getActivity();
        myActivity = getActivity();
        my_fragment = this;
        handler = new Handler();
        // Given handler, onReceiveResult runs on the main thread, so the partition list is
        // changed on the thread that draws it.
        resultReceiver = new MyResultReceiver(handler);

        expandableListView = (PinnedHeaderExpandableListView) myView.findViewById(R.id.expandablelist);

        led_mode_laiguan_checkbox = (CheckBox) myView.findViewById(R.id.led_mode_laiguan_checkbox);
        // The click arrives after the checkbox has already toggled, so isChecked gives the state
        // the user asked for: unchecked means a stop request, checked means a start request.
        led_mode_laiguan_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first; its button listener, set below for the chosen case,
                // decides what a confirmation does.
                setDialogVISIBLE();
                CheckBox c = (CheckBox)v;
                if(!c.isChecked()){
                    mMyAffirmCancelDialog.setMessage("确定关闭samba服务？");
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                        @Override
                        public void setOnPositiveClick() {
                            // Sends "stop" to the service; the checkbox is brought in line with
                            // the router once the success reply triggers getSAMBA.
                            setSAMBA("stop");
                            setDialogGONE();
                        }

                        @Override
                        public void setOnNegativeClick() {
                            setDialogGONE();
                        }
                    });
                }else {
                    mMyAffirmCancelDialog.setMessage("确定开启samba服务？");
                    mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
                        @Override
                        public void setOnPositiveClick() {
                            // Sends "start"; as with stop, the real state is re-read after a 200
                            // reply.
                            setSAMBA("start");
                            setDialogGONE();
                        }

                        @Override
                        public void setOnNegativeClick() {
                            setDialogGONE();
                        }
                    });
                }

            }
        });

        adapter = new sambaExpandableListAdapter(myActivity,this);
        expandableListView.setAdapter(adapter);
        // Read once, so only the groups the adapter reports at attach time are expanded here;
        // partitions added later by getSAMBA are not expanded by this loop.
        final int count = expandableListView.getCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }

        // First status fetch; its reply fills fenQuList and sets the checkbox.
        getSAMBA();
        return view;
    }



    /**
     * smbaction is passed to the service unchanged; in this class it is only "start" or "stop",
     * from the confirmation dialog.
     */
    public void setSAMBA(String smbaction){
        final String MY_ACTION = "SET_SAMBA";
        Intent intent = new Intent(getActivity(),workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.putExtra("smbaction",smbaction);
        intent.setAction(MY_ACTION);
        // Needs the fragment to be attached, since getActivity() supplies both the Intent's
        // context and startService.
        getActivity().startService(intent);
    }
    /**
     * Same request shape as setSAMBA without an smbaction extra; the reply is handled in the
     * GET_SAMBA cases below.
     */
    public void getSAMBA(){
        final String MY_ACTION = "GET_SAMBA";
        Intent intent = new Intent(getActivity(),workerService.class);
        intent.putExtra("receiver", resultReceiver);
        intent.setAction(MY_ACTION);
        getActivity().startService(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Inner (non-static) class, so the reply code can reach the checkbox, adapter, handler and
     * fenQuList of the fragment that created it.
     */
    class MyResultReceiver extends ResultReceiver{

        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Names the action the service carried out; Command.fromString maps it to a switch
            // case.
            String opt = resultData.getString("opt");
            // 200 is the only code that changes page state; 100 and any other code only show a
            // toast.
            if (resultCode == 200) {
                switch (Command.fromString(opt)) {
                    case SET_SAMBA: {
                        final String data = resultData.getString("data");
                        Runnable UOSUrl = new Runnable() {
                            public void run() {
                                try {
                                    if (data == null) {
                                        Toast.makeText(main.myActivity.getBaseContext(), "null", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(main.myActivity.getBaseContext(), data.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    // Re-reads status and partitions after a successful change,
                                    // which also corrects the checkbox.
                                    getSAMBA();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handler.post(UOSUrl);
                        break;
                    }
                    case GET_SAMBA: {
                        final String data = resultData.getString("data");
                        // Cleared at once, before the posted parse runs; if parsing then throws,
                        // the list stays empty or partly filled and notifyDataSetChanged is not
                        // reached.
                        fenQuList.clear();
                        Runnable UOSUrl = new Runnable() {
                            public void run() {
                                try {
                                    // Expected reply shape: an object whose "data" object holds a
                                    // "devs" array and an "smbstatus" string; a missing key throws
                                    // JSONException, which the catch below prints.
                                    JSONObject data_obj = new JSONObject(data).getJSONObject("data");
                                    JSONArray j_arr = data_obj.getJSONArray("devs");
                                    Toast.makeText(main.myActivity.getBaseContext(), j_arr.toString(), Toast.LENGTH_SHORT).show();
                                    // Any status text containing "not" counts as stopped, so a
                                    // value like "not running" unchecks the box and anything else
                                    // checks it.
                                    if (!data_obj.getString("smbstatus").contains("not")){
                                        led_mode_laiguan_checkbox.setChecked(true);
                                        isworking = true;
                                    }else{
                                        led_mode_laiguan_checkbox.setChecked(false);
                                        isworking = false;
                                    }
                                    // Each "devs" entry becomes one FenQu in array order, with its
                                    // used and total sizes kept as the strings the service sent.
                                    for(int i = 0 ; i < j_arr.length();++i){
                                        JSONObject jo = j_arr.getJSONObject(i);
                                        FenQu f = new FenQu();
                                        f.setName(jo.getString("devname"));
                                        f.setSize(jo.getString("usedsize"));
                                        f.setTsize(jo.getString("totalsize"));
                                        fenQuList.add(f);
                                    }
                                    // Called once after all entries are added, so the list redraws
                                    // with the full set.
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handler.post(UOSUrl);
                        break;
                    }

                    default:
                        break;
                }
            }else if(resultCode == 100){
                switch (Command.fromString(opt)) {
                    case SET_SAMBA: {
                        final String data = resultData.getString("data");
                        Runnable UOSUrl = new Runnable() {
                            public void run() {
                                try {
                                    if (data == null) {
                                        Toast.makeText(main.myActivity.getBaseContext(), "null", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(main.myActivity.getBaseContext(), data.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handler.post(UOSUrl);
                        break;
                    }
                    case GET_SAMBA: {
                        final String data = resultData.getString("data");
                        Runnable UOSUrl = new Runnable() {
                            public void run() {
                                Toast.makeText(main.myActivity.getBaseContext(), data, Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.post(UOSUrl);
                        break;
                    }

                    default:
                        break;
                }
            }else{
                switch (Command.fromString(opt)) {
                    case SET_SAMBA: {
                        final String data = resultData.getString("data");
                        Runnable UOSUrl = new Runnable() {
                            public void run() {
                                try {
                                    Toast.makeText(main.myActivity.getBaseContext(), data.toString(), Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handler.post(UOSUrl);
                        break;
                    }
                    case GET_SAMBA: {
                        final String data = resultData.getString("data");
                        Runnable UOSUrl = new Runnable() {
                            public void run() {
                                Toast.makeText(main.myActivity.getBaseContext(), data, Toast.LENGTH_SHORT).show();
                            }
                        };
                        handler.post(UOSUrl);
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }
    /**
     * The constant names must equal the "opt" strings exactly, since valueOf matches names
     * case-sensitively.
     */
    private enum Command {
        SET_SAMBA,GET_SAMBA;
        public static Command fromString(String Str){
            Command command = null;
            try {
                // valueOf throws for a null or unknown name; the exception is swallowed and
                // fromString returns null.
                command = valueOf(Str);
            } catch (Exception ex) {
            }
            return command;
        }
    }

    /**
     * Initialised with the fragment, so getFenQuList never returns null, even before any reply
     * arrives.
     */
    private List<FenQu> fenQuList = new ArrayList<>();

    /**
     * Returns the field itself rather than a copy, so callers see the later clear and add calls
     * made by the GET_SAMBA handler.
     */
    public List<FenQu> getFenQuList() {
        return fenQuList;
    }
}
