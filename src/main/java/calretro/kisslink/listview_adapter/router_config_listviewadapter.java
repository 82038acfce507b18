/*
 * Supplies rows that each show one title in the list_item_router_setting layout. add appends
 * titles in order. On first inflation, getView caches the arrow icon and title views in the row
 * tag and sets the subject_ll height from the visible window width; afterwards it only replaces
 * the title text.
 */
package calretro.kisslink.listview_adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calretro.kisslink.R;
import calretro.kisslink.main;

public class router_config_listviewadapter extends BaseAdapter {

    private Context context;
    private LayoutInflater listContainer;
    /**
     * Titles in insertion order; getItem and getView index this list directly by position.
     */
    private ArrayList<router_config_ListItem> listItems;

    public static class router_config_ListItem {
        public String title;
    }

    public static class router_config_ListItemView {
        public ImageView icon;
        public TextView title;
    }

    public router_config_listviewadapter(Context context) {
        this.context = context;
        listItems = new ArrayList<router_config_ListItem>();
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
        // Ids equal positions, so they stay unique only within the current list contents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        router_config_ListItemView listItemView;
        if (convertView == null) {
            listItemView = new router_config_ListItemView();
            convertView = listContainer.inflate(R.layout.list_item_router_setting, null);
            listItemView.icon = (ImageView) convertView.findViewById(R.id.router_config_arrow);
            listItemView.title = (TextView) convertView.findViewById(R.id.router_config_title);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.subject_ll);

            ViewGroup.LayoutParams linearParams = ll.getLayoutParams();
            int width = get_listview_width_px();
            // Height is width / 1.73 / 4. For example, 720 px gives 720 / 1.73 ≈ 416.2, then ≈
            // 104.05, truncated to 104 px. This runs only for newly inflated rows, so recycled
            // rows keep their earlier height.
            double ddd = width / 1.73 / 4;
            linearParams.height = (int) (ddd);
            ll.setLayoutParams(linearParams);
            convertView.setTag(listItemView);
        } else {
            listItemView = (router_config_ListItemView) convertView.getTag();
        }

        listItemView.title.setText(listItems.get(position).title);
        return convertView;
    }

    public void add(String title) {
        router_config_ListItem item = new router_config_ListItem();
        item.title = title;
        listItems.add(item);
    }

    /**
     * Visible display frame height of the activity window, read through the static
     * main.myActivity, minus 3 pixels.
     */
    public int get_listview_height_px() {
        Rect frame = new Rect();
        main.myActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.height() - 3;
        return statusBarHeight;
    }

    /**
     * Visible display frame width in pixels, read through the static main.myActivity, which must
     * be set before any row is inflated.
     */
    public int get_listview_width_px() {
        Rect frame = new Rect();
        main.myActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.width();
    }

}
