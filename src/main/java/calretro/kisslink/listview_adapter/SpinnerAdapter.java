/*
 * Feeds a spinner with Fragment_network_station.sta_info rows, showing only each entry's SSID in a
 * station_spinner_item view. update_data builds the list as a first placeholder entry, then a copy
 * of every station passed in, then a final entry. Both the placeholder and the final entry take
 * their SSID from string resources and have empty bssid and authtype and rssi 0. For example, 3
 * stations give 5 rows. Entries accumulate across calls, and clear_data empties them.
 */
package calretro.kisslink.listview_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import calretro.kisslink.R;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config.Fragment_network_station;

public class SpinnerAdapter extends BaseAdapter { 
	   
    private Context context;
    private LayoutInflater mInflater;
    private List<Fragment_network_station.sta_info> mList;  

    public SpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);  
        mList = new ArrayList<Fragment_network_station.sta_info>(); 
        this.context = context;
    }   
   
    public int getCount() {  
        return mList.size();  
    }   
  
    public Object getItem(int position) { 
        return mList.get(position);  
    }   
   
    public long getItemId(int position) {  
        return position;  
    } 
  
    /**
     * Inflates a new row on every call instead of reusing convertView; position must be within
     * mList.
     */
    public View getView(int position, View convertView, ViewGroup parent) {  
    	View view = mInflater.inflate(R.layout.station_spinner_item, null);  
        if (view != null && mList != null) {  
            TextView _TextView1 = (TextView) view.findViewById(R.id.station_spinner_textView1);  
            _TextView1.setText(mList.get(position).getSsid());
        } else {  
            view = null;  
        }  
        return view;  
    }  
    public void clear_data(){
    	mList.clear();
    }
   
    /**
     * Appends to the existing entries without clearing them, so call clear_data first to rebuild
     * the list from scratch.
     */
    public void update_data(List<Fragment_network_station.sta_info> plist) {  
    	Fragment_network_station.sta_info df = new Fragment_network_station.sta_info();
    	{
    		df.ssid = context.getResources().getString(R.string.activity_main_qingxuanzhe);
    		df.bssid = "";
    		df.authtype = "";
    		df.rssi = 0;
    		mList.add(df);
    	}
        Iterator<Fragment_network_station.sta_info> iterator2;  
        iterator2 = plist.iterator(); 
        while (iterator2.hasNext()) {
        	// Each station is copied into a new sta_info field by field, so the spinner's entries
        	// are separate objects from those in plist.
        	Fragment_network_station.sta_info temp = new Fragment_network_station.sta_info();
        	Fragment_network_station.sta_info st = iterator2.next();  
        	temp.ssid = st.ssid;
        	temp.bssid = st.bssid;
        	temp.authtype = st.authtype;
        	temp.rssi = st.rssi;
        	mList.add(temp);
        }  
        {//加一个“手动配置x”字样 
        	Fragment_network_station.sta_info last = new Fragment_network_station.sta_info();
        	last.ssid = context.getResources().getString(R.string.activity_main_shoudongpeizhi);
        	last.bssid = "";
        	last.authtype = "";
        	last.rssi = 0;
    		mList.add(last);
    	}
    }   
}
