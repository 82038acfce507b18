/*
 * Supplies rows that each show one title string. add appends titles in order. getView inflates
 * list_item_router_setting, caches the title TextView in the row tag and sizes the row's
 * subject_ll container from the visible window width.
 */
package calretro.kisslink.listview_adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calretro.kisslink.R;
import calretro.kisslink.main;

public class other_config_listview_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater listContainer;
    /**
     * Titles in insertion order; getItem and getView index this list by position.
     */
    private ArrayList<other_config_ListItem> listItems;

    public static class other_config_ListItem {
        public String title;
    }

    public static class router_config_ListItemView {
        public TextView title;
    }

    public other_config_listview_adapter(Context context) {
        this.context = context;
        listItems = new ArrayList<other_config_ListItem>();
        listContainer = LayoutInflater.from(context);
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
        // Ids equal positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        router_config_ListItemView listItemView;
        // Inflation, view lookup and row sizing happen only for a new row; a recycled row just has
        // its title text replaced.
        if (convertView == null) {
            listItemView = new router_config_ListItemView();
            convertView = listContainer.inflate(R.layout.list_item_router_setting, null);
            listItemView.title = (TextView) convertView.findViewById(R.id.router_config_title);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.subject_ll);

            ViewGroup.LayoutParams linearParams = ll.getLayoutParams();
            int width = get_listview_width_px();
            // Row height is the window width divided by 1.73 and then by 4. For example, 1080 px
            // gives 1080 / 1.73 ≈ 624.3, then ≈ 156.1, truncated to 156 px. The height is set only
            // on inflation, so reused rows keep the value computed then.
            double ddd=width / 1.73/4;
            linearParams.height = (int)(ddd);
            ll.setLayoutParams(linearParams);
            convertView.setTag(listItemView);
        } else {
            listItemView = (router_config_ListItemView) convertView.getTag();
        }

        listItemView.title.setText(listItems.get(position).title);
        return convertView;
    }

    public void add(String title) {
        other_config_ListItem item = new other_config_ListItem();
        item.title =title;
        listItems.add(item);
    }

    /**
     * Width in pixels of the activity window's visible display frame, read through the static
     * main.myActivity, which must be non-null here.
     */
    public int get_listview_width_px() {
        Rect frame = new Rect();
        main.myActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.width();
    }

}
