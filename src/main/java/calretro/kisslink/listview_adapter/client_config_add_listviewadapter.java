/*
 * Shows a checkable list of MAC and oui entries, where each entry's is_check field holds the
 * selection state. getView copies is_check onto the CheckBox. Ticking the box or tapping the row
 * copies the new state back to the entry, so the selection survives row recycling. add appends
 * unchecked entries, clean empties the list, and get_item_check reports one entry's state.
 */
package calretro.kisslink.listview_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import calretro.kisslink.R;

public class client_config_add_listviewadapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater listContainer;
	
	public static class client_add_ListItem{
		public String bssid;
		public String oui;
		/**
		 * Selection state of this entry; getView reads it and the listeners write it.
		 */
		public boolean is_check = false;
	}
	
	private ArrayList<client_add_ListItem>listItems;

	public client_config_add_listviewadapter(Context context) {
		super();
		this.context = context;
		listItems = new ArrayList<client_add_ListItem>();
		listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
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


    /**
     * View holder stored as the row's tag so recycled rows skip findViewById.
     */
    public static class client_add_ListItemView {       //自定义控件集合  
            public TextView bssid;  
            public TextView oui;
            public CheckBox check;  
     }   
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		client_add_ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new client_add_ListItemView();
            convertView = listContainer.inflate(R.layout.client_config_add_item, null);
            //获取控件对象
            listItemView.bssid = (TextView)convertView.findViewById(R.id.bssid);
            listItemView.check = (CheckBox)convertView.findViewById(R.id.cb);
            listItemView.oui = (TextView) convertView.findViewById(R.id.oui);

            //设置控件集到convertView
            convertView.setTag(listItemView);
        }else {
        	listItemView = (client_add_ListItemView)convertView.getTag();
        }
        
        String bssidstr =listItems.get(position).bssid.toString();
        // Shows only the text before the first "-": "AA:BB-x" displays "AA:BB", and a value with
        // no "-" displays whole.
        listItemView.bssid.setText(bssidstr.split("-")[0]);
        // Prefixes the oui with a label taken from a string resource.
        listItemView.oui.setText(context.getResources().getString(R.string.fragment_routesetting_pinpaimaohao) + listItems.get(position).oui.toString());
        final int pos = position;
        final CheckBox checkBox = listItemView.check;
        // The listener is installed before setChecked runs below. That way the programmatic check
        // fires this row's listener, not one left over from the position the recycled view showed
        // before.
        listItemView.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	client_add_ListItem item = listItems.get(pos);
            	item.is_check = checkBox.isChecked();
            }
        });
        
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v.findViewById(R.id.cb);
				// CheckBox的哪个对象
                CheckBox btnSelect = (CheckBox) checkBox;
                
				client_add_ListItem item = listItems.get(pos);
                // 修改CheckBox的选中状态
                if (btnSelect.isChecked()) {
                	btnSelect.setChecked(false);
                }else{
                	btnSelect.setChecked(true);
                }
                item.is_check = btnSelect.isChecked();
				
            }
        });

        // Restores the box from the model, since a recycled CheckBox still shows the previous
        // entry's state.
        if(listItems.get(position).is_check){
        	listItemView.check.setChecked(true);
        }else{
        	listItemView.check.setChecked(false);
        }
        
        return convertView;
	}
	public void clean(){
		listItems.clear();
	}
	/**
	 * New entries always start unchecked.
	 */
	public void add(String mac,String oui){
		client_add_ListItem item=new client_add_ListItem();
        item.bssid = mac;
        item.oui = oui;
        item.is_check = false;
		listItems.add(item);
	}
	/**
	 * pos must be a valid index into the list.
	 */
	public boolean get_item_check(int pos){
		return listItems.get(pos).is_check;
	}
}
