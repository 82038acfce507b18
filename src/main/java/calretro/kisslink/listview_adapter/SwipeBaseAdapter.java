/*
 * Binds UserItem entries to swipeable client rows. Each row shows an icon, a name, the MAC with
 * its oui, and an online dot, all chosen from the item's getIoc state. The delete button opens the
 * shared MyAffirmCancelDialog. If the row's MAC equals the phone's own MAC from WifiAdmin, the
 * dialog only informs and has a single button. Otherwise confirming closes the row's swipe and
 * asks the SwipeListView to dismiss that position. Each click installs fresh button callbacks on
 * the dialog before it is used.
 */
package calretro.kisslink.listview_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.List;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.WifiAdmin;
import calretro.kisslink.bean.UserItem;

public class SwipeBaseAdapter extends BaseAdapter {

	private SwipeListView mSwipeListView;
	private Context mContext;
	
	/**
	 * getIoc values: 0 and 1 are the untrusted list, 2 and 3 the trusted list; 0 and 2 mean
	 * online.
	 */
	public static final int UNSAFETY_NET_UP = 0;       //不信任列表+在线
	public static final int UNSAFETY_NET_DOWN = 1; 	   //不信任列表+不在线
	public static final int SAFETY_NET_UP = 2;        //信任列表+在线
	public static final int SAFETY_NET_DOWN = 3;      //信任列表+不在线
	
	private List<UserItem> datas ;
	MyAffirmCancelDialog mMyAffirmCancelDialog;
	
	/**
	 * Shared across all rows and overwritten on every bind, which is why the click handler reads
	 * datas again for its own position.
	 */
	UserItem userItem = null;
	
	public SwipeBaseAdapter(Context context,SwipeListView swipeListView,List<UserItem> datas,MyAffirmCancelDialog myAffirmCancelDialog){
		this.mContext = context;
		this.mSwipeListView = swipeListView;
		this.mMyAffirmCancelDialog = myAffirmCancelDialog;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		 return datas.size() ;
	}

	@Override
	public Object getItem(int position) {
		 return datas.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the ViewHolder from the recycled row's tag or builds one for a newly inflated
		// item_client view.
		final ViewHolder holder;
		
		userItem= datas.get(position);
		
        if(convertView == null){
             holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_client, parent, false);
            holder.ioc = (ImageView)convertView.findViewById(R.id.item_client_swipe_ioc_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_client_swipe_name_tv);
            holder.mac = (TextView) convertView.findViewById(R.id.item_client_swipe_mac_tv);
            holder.state = (ImageView)convertView.findViewById(R.id.item_client_swipe_state_img);
            holder.delete = (Button) convertView.findViewById(R.id.item_client_swipe_delete_btn);
            convertView.setTag(holder);
        }else{
             holder = (ViewHolder) convertView.getTag();
        }
		
        
        // A value outside 0–3 sets no icon background and falls through to the grey dot below.
        int state = userItem.getIoc();
        
        switch(state){
        case UNSAFETY_NET_UP:
        	holder.ioc.setBackgroundResource(R.drawable.client_icn_normal_user_online);
        	break;
        case UNSAFETY_NET_DOWN:
        	holder.ioc.setBackgroundResource(R.drawable.client_icn_normal_user_offline);
        	break;
        case SAFETY_NET_UP:
        	holder.ioc.setBackgroundResource(R.drawable.client_icn_trusted_user_online);
        	break;
        case SAFETY_NET_DOWN:
        	holder.ioc.setBackgroundResource(R.drawable.client_icn_trusted_user_offline);
        	break;
        default:
        	break;
        }
        holder.name.setText(userItem.getName());
        // Shows the MAC followed by the item's oui field in parentheses.
        holder.mac.setText(userItem.getMac() + " ("+ userItem.oui +")");
        if(state == UNSAFETY_NET_UP || state == SAFETY_NET_UP){
        	holder.state.setBackgroundResource(R.drawable.client_dot_green);
        }else{
        	holder.state.setBackgroundResource(R.drawable.client_dot_grey);
        }
        // The listener is replaced on every bind, so a recycled delete button always acts on the
        // position it currently shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WifiAdmin wa= new WifiAdmin(mContext);
				String mac = wa.getMacAddress();
				userItem = datas.get(position);
				// Exact string comparison against the MAC that WifiAdmin reports for this phone.
				if(userItem.getMac().equals(mac)){//不允许删除自己的手机
					mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
					mMyAffirmCancelDialog.setMessage(mContext.getResources().getString(R.string.activity_main_wufashanchuzijideshouji));
					// Only the positive button stays visible, and it just hides the dialog.
					mMyAffirmCancelDialog.setNegativeBtnGONE();
					mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
					{
						@Override
						public void setOnPositiveClick() 
						{
							mMyAffirmCancelDialog.setVisibility(View.GONE);
						}

						@Override
						public void setOnNegativeClick()
						{	
							mMyAffirmCancelDialog.setVisibility(View.GONE);
						}
					});
				}
				else{
					mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
					mMyAffirmCancelDialog.setMessage(mContext.getResources().getString(R.string.activity_main_querenshanchuwenhao));
					mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener()
					{
						@Override
						public void setOnPositiveClick() 
						{   
							mMyAffirmCancelDialog.setVisibility(View.GONE);
							// Closes the swiped-open row before asking the list to dismiss the
							// same position.
							mSwipeListView.closeAnimate(position);
							mSwipeListView.dismiss(position);
						}

						@Override
						public void setOnNegativeClick()
						{	
							mMyAffirmCancelDialog.setVisibility(View.GONE);
						}
					});
					
				}
				
			}
		});
        
        
		return convertView;
	    }
 
     static class ViewHolder{
    	 ImageView ioc;
    	 TextView name;
    	 TextView mac;
    	 ImageView state;
    	 Button delete;
     }


}
