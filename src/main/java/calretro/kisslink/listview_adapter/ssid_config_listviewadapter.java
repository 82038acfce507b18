/*
 * Supplies the rows of an SSID list, wrapping each inflated ssid_config_item layout in a
 * SlideView. The Fragment_ssid_config passed to the constructor becomes each row's slide listener
 * and the click listener of the row's holder view. That view carries the row position as an
 * Integer tag, so the fragment can tell which entry was hit. init_ssid replaces the list with
 * partial copies of the given entries, and getView binds the SSID text and a security icon chosen
 * from the auth string.
 */
package calretro.kisslink.listview_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import calretro.kisslink.R;
import calretro.kisslink.SlideView;
import calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting.Fragment_ssid_config;

public class ssid_config_listviewadapter extends BaseAdapter {

    private boolean is_edit_mode = false;
    private Context context;
    private LayoutInflater listContainer;
    private ArrayList<ssid_ListItem> listItems;
    /**
     * Fragment that receives slide events and holder clicks from every row this adapter builds.
     */
    Fragment_ssid_config obj;

    public static class ssid_ListItem {
        public String bss;
        public String ssid;
        public String psw;
        public String auth;
        public String ignore_ssid;
        public String isolation;
        public String sdd_status;
        public boolean is_check = false;
        /**
         * Set by getView to the row view now showing this item.
         */
        public SlideView slideView;
    }

    public static class ssid_ListItemView_ViewHolder {
        public ImageView wifi_icon;
        public TextView ssid;
        public ViewGroup deleteHolder;

        /**
         * Looks the child views up through the SlideView wrapper, so setContentView must have
         * placed the inflated layout inside it before this constructor runs.
         */
        public ssid_ListItemView_ViewHolder(View view) {
            wifi_icon = (ImageView) view.findViewById(R.id.router_config_arrow);
            ssid = (TextView) view.findViewById(R.id.ssid);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    public ssid_config_listviewadapter(Context context, Fragment_ssid_config myobj) {
        this.context = context;
        listItems = new ArrayList<ssid_ListItem>();
        listContainer = LayoutInflater.from(context);
        is_edit_mode = false;
        obj = myobj;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int icon_finalWidth = 105, check_finalWidth = 58;

    boolean edit_mode_change = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is either null or a SlideView this method returned earlier, so the cast
        // holds for the views the list recycles.
        SlideView slideView = (SlideView) convertView;
        ssid_ListItemView_ViewHolder holder = null;
        if (slideView == null) {
            View itemView = listContainer.inflate(R.layout.ssid_config_item, null);
            slideView = new SlideView(context);
            slideView.setContentView(itemView);

            holder = new ssid_ListItemView_ViewHolder(slideView);
            slideView.setOnSlideListener(obj);
            slideView.setTag(holder);
        } else {
            holder = (ssid_ListItemView_ViewHolder) slideView.getTag();
        }
        holder.ssid.setText(listItems.get(position).ssid.toString());
        // The position tag is rebound on every bind, so it stays correct when a SlideView is
        // reused for another row.
        holder.deleteHolder.setOnClickListener(obj);
        holder.deleteHolder.setTag(Integer.valueOf(position));

        // The icon is chosen by substring. An auth such as "wpa2-psk" contains "wpa" and gets the
        // wpa icon, and a value containing "open" takes the open icon because that test comes
        // first.
        if (listItems.get(position).auth.toString().contains("open")) {
            holder.wifi_icon.setImageResource(R.drawable.wifiopen);
        } else if (listItems.get(position).auth.toString().contains("wpa")) {
            holder.wifi_icon.setImageResource(R.drawable.wifiwpa);
        }

        // The item stores the row view now showing it, and shrink is called on that view each time
        // the row is bound.
        ssid_ListItem item = listItems.get(position);
        item.slideView = slideView;
        item.slideView.shrink();

        return slideView;
    }

    /**
     * Replaces the list with copies holding only bss, ssid and auth. psw, ignore_ssid, isolation,
     * sdd_status and slideView stay null, and is_check stays false. ssid and auth must be
     * non-null, because getView calls toString on them.
     */
    public void init_ssid(ArrayList<ssid_ListItem> listItems_in) {
        listItems.clear();
        for (int i = 0; i < listItems_in.size(); i++) {
            ssid_ListItem item = new ssid_ListItem();
            item.bss = listItems_in.get(i).bss;
            item.ssid = listItems_in.get(i).ssid;
            item.auth = listItems_in.get(i).auth;
            listItems.add(item);
        }
    }

    /**
     * Removes all entries; the list shows the change once notifyDataSetChanged is called on this
     * adapter.
     */
    public void clean_ssid() {
        listItems.clear();
    }

    public void set_edit_mode(boolean edit_mode) {
        is_edit_mode = edit_mode;
        edit_mode_change = true;
    }

    /**
     * Reads is_check of the item at pos, which init_ssid always leaves false.
     */
    public boolean get_item_check(int pos) {
        return listItems.get(pos).is_check;
    }

}
