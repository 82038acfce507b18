/*
 * Supplies the rows of a client list. Each row shows an icon, a bssid, a username, an oui in
 * parentheses and a checkbox. Callers fill the list with add, which copies each entry, and empty
 * it with clean. getView binds stored items to recycled rows whose child views are cached in a
 * client_ListItemView tag. The checkbox click listener writes back into the item's is_check, so
 * get_item_check reports what the user ticked, and getView reads the flag again whenever a row is
 * reused. Items of type "aidlist" get no visible checkbox.
 */
package calretro.kisslink.listview_adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import calretro.kisslink.R;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.Fragment_client_detail;

public class client_config_listviewadapter extends BaseAdapter {

    private boolean is_edit_mode = false;
    private Context context;
    private LayoutInflater listContainer;
    /**
     * Backing list in insertion order. getItem, get_item, get_item_check and set_timer_status
     * index it directly, so a position out of range throws IndexOutOfBoundsException.
     */
    private ArrayList<client_ListItem> listItems;

    /**
     * One client entry. bssid, username, oui and client_type must be non-null before getView runs,
     * because they are dereferenced there without checks; enc_flag may be null.
     */
    public static class client_ListItem {
        public String bssid;
        public String username;
        public boolean is_check = false;
        /**
         * Starts as timer_none; add copies the caller's value and set_timer_status replaces it.
         */
        public Fragment_client_detail.Timer_Status timer_status = Fragment_client_detail.Timer_Status.timer_none;
        public String oui;
        public String enc_flag;
        public String client_type;
    }

    /**
     * Cached child views of one inflated row, stored as the row's tag so findViewById runs only
     * when a row is first inflated.
     */
    public static class client_ListItemView {
        public ImageView icon;
        public TextView bssid;
        public CheckBox check;
        public TextView username;
        public TextView oui;
    }

    public client_config_listviewadapter(Context context) {
        this.context = context;
        listItems = new ArrayList<client_ListItem>();
        listContainer = LayoutInflater.from(context);
        is_edit_mode = false;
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
        // Ids are positions, so an item's id changes when the list is cleaned and refilled in
        // another order.
        return position;
    }

    int icon_finalWidth = 105, check_finalWidth = 58;

    boolean edit_mode_change = false;

    /**
     * Picks the encrypted-client icon only when the type is "wlist" or "aidlist" and enc_flag,
     * after trimming, is exactly "Y". For example, type "wlist" with enc_flag " Y" gives
     * user_icon_enc_y, while "y", "N" or a null flag give user_icon.
     */
    int get_user_icon(client_ListItem in) {
        if ((in.client_type.equals("wlist") || in.client_type.equals("aidlist")) && in.enc_flag != null) {
            if (in.enc_flag.trim().equals("Y")) {
                return R.drawable.user_icon_enc_y;
            }
        }
        return R.drawable.user_icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        client_ListItemView listItemView;
        // On first use, inflate the row layout and cache its children in a holder kept as the tag;
        // later calls reuse the view the list hands back and only rebind data.
        if (convertView == null) {
            listItemView = new client_ListItemView();
            convertView = listContainer.inflate(R.layout.client_config_item, null);
            listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
            listItemView.username = (TextView) convertView.findViewById(R.id.username);
            listItemView.bssid = (TextView) convertView.findViewById(R.id.bssid);
            listItemView.check = (CheckBox) convertView.findViewById(R.id.cb);
            listItemView.oui = (TextView) convertView.findViewById(R.id.oui);
            convertView.setTag(listItemView);
        } else {
            listItemView = (client_ListItemView) convertView.getTag();
        }

        // Decodes a new bitmap from the chosen drawable on every bind, through readBitMap.
        listItemView.icon.setImageBitmap(readBitMap(context, get_user_icon(listItems.get(position))));
        listItemView.bssid.setText(listItems.get(position).bssid.toString());
        listItemView.username.setText(listItems.get(position).username.toString());
        listItemView.oui.setText("(" + listItems.get(position).oui.toString() + ")");
        // The oui text is red only when the value equals this exact literal and gray otherwise.
        // Both branches set the colour, since a recycled row would otherwise keep the previous
        // item's colour.
        if (listItems.get(position).oui.equals("KISSLINK")) {
            listItemView.oui.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            listItemView.oui.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // A new listener is attached on every bind, so a reused row writes to the item now at this
        // position rather than the one it showed before.
        final int pos = position;
        listItemView.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                client_ListItem item = listItems.get(pos);
                item.is_check = cb.isChecked();
            }
        });

        // Restores the box from the item after the listener is set. setChecked does not invoke an
        // OnClickListener, so this does not write back into the item.
        if (listItems.get(position).is_check == true) {
            listItemView.check.setChecked(true);
        } else {
            listItemView.check.setChecked(false);
        }

        // Visibility is set in both branches so that a row reused from an "aidlist" item shows its
        // checkbox again for other types.
        if (listItems.get(position).client_type.equals("aidlist")) {
            listItemView.check.setVisibility(View.GONE);
        } else {
            listItemView.check.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Decodes a drawable resource from its raw stream as RGB_565, which stores 2 bytes per pixel
     * with no alpha channel, half the memory of ARGB_8888.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Removes all items; the list view redraws only once notifyDataSetChanged is called on this
     * adapter.
     */
    public void clean() {
        listItems.clear();
    }

    /**
     * Stores a copy rather than the caller's object and always starts it unchecked, so later
     * changes to the argument never reach the list.
     */
    public void add(client_ListItem in) {
        client_ListItem item = new client_ListItem();
        item.bssid = in.bssid;
        item.username = in.username;
        item.is_check = false;
        item.timer_status = in.timer_status;
        item.oui = in.oui;
        item.enc_flag = in.enc_flag;
        item.client_type = in.client_type;
        listItems.add(item);
    }

    public void set_edit_mode(boolean edit_mode) {
        is_edit_mode = edit_mode;
        edit_mode_change = true;
    }

    public boolean get_item_check(int pos) {
        return listItems.get(pos).is_check;
    }

    /**
     * Returns the stored item itself, so changes made through it show up on the next getView.
     */
    public client_ListItem get_item(int pos) {
        return listItems.get(pos);
    }

    /**
     * Overwrites the timer status of the item at pos in place and leaves its other fields alone.
     */
    public void set_timer_status(int pos, Fragment_client_detail.Timer_Status t) {
        listItems.get(pos).timer_status = t;
    }

    private void delete_anim(final client_ListItemView listItemView) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    listItemView.icon.setVisibility(View.INVISIBLE);
                } else {
                    if (interpolatedTime > 0 && interpolatedTime < 0.1) {
                        listItemView.check.setVisibility(View.VISIBLE);
                    } else {
                        listItemView.icon.getLayoutParams().width = icon_finalWidth - (int) (icon_finalWidth * interpolatedTime);
                        listItemView.check.getLayoutParams().width = 0 + (int) (check_finalWidth * interpolatedTime);
                        listItemView.icon.requestLayout();
                        listItemView.check.requestLayout();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setAnimationListener(al);
        anim.setDuration(500);
        listItemView.icon.startAnimation(anim);
    }

    private void add_anim(final client_ListItemView listItemView) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                listItemView.check.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime < 1) {
                    listItemView.icon.getLayoutParams().width = 0 + (int) (icon_finalWidth * interpolatedTime);
                    listItemView.icon.requestLayout();
                    listItemView.check.getLayoutParams().width = check_finalWidth - (int) (check_finalWidth * interpolatedTime);
                    listItemView.check.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setAnimationListener(al);
        anim.setDuration(500);
        listItemView.icon.setVisibility(View.VISIBLE);
        listItemView.icon.startAnimation(anim);
    }

    /**
     * Returns the height of the activity window's visible display frame minus 3 pixels. It reads
     * the window through the static main.myActivity, which must be set when this runs.
     */
    int get_listview_height_px() {
        Rect frame = new Rect();
        main.myActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.height() - 3;
        return statusBarHeight;
    }

   int  visble_size=10;
}
