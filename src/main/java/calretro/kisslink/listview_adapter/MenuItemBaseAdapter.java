/*
 * Binds a list of scan_ap_service.ap_info entries to item_menu rows, showing each entry's MAC,
 * sometimes its SSID, and a status icon. The icon depends on the entry's is_long flag, on the
 * static main.is_local_control mode, and on whether the MAC matches the formatted
 * main.config_ap_bssid. The adapter keeps the caller's list object itself, so changes the caller
 * makes to that list appear on the next bind.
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

import calretro.kisslink.DBManager;
import calretro.kisslink.R;
import calretro.kisslink.main;
import calretro.kisslink.scan_ap_service;

public class MenuItemBaseAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; getCount and getView read it on every call.
     */
    private ArrayList<scan_ap_service.ap_info> ap_infos ;
    private Context mContext;


    public MenuItemBaseAdapter(Context context, ArrayList<scan_ap_service.ap_info> ap_infoArrayList){
        mContext = context;
        ap_infos = ap_infoArrayList;
    }

    public int getCount() {
        return ap_infos.size() ;
    }

    public Object getItem(int position) {
        return ap_infos.get(position) ;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through a ViewHolder stored as the view's tag, so findViewById runs only
     * once per inflated row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu,parent, false);
            holder.textView_ssid = (TextView) convertView.findViewById(R.id.item_menu_ssid_tv);
            holder.textView_mac = (TextView) convertView.findViewById(R.id.item_menu_mac_tv);
            holder.imageView_long = (ImageView) convertView.findViewById(R.id.imageView_long);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Returns the bare row when there are no entries, without binding any data.
        if(ap_infos.size() == 0){
            return convertView;
        }
        scan_ap_service.ap_info ap_info_ = ap_infos.get(position);

        holder.textView_mac.setText(ap_info_.mac);
        // In local control mode the SSID line is shown whenever the entry has one.
        if(main.is_local_control){//需要显示出ssid
            if(ap_info_.ssid == null || ap_info_.ssid.equals("")){
                // Each branch sets visibility and both text sizes, because a recycled row keeps
                // whatever the previous entry left there.
                holder.textView_ssid.setVisibility(View.GONE);
                holder.textView_mac.setTextSize(17);
                if(ap_info_.is_long){
                    holder.imageView_long.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_romote_unline));
                }else{
                    holder.imageView_long.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_unline));
                }
            }else{
                // With an SSID present, the SSID is shown at size 17 and the MAC shrinks to 10.
                holder.textView_ssid.setVisibility(View.VISIBLE);
                holder.textView_ssid.setText(ap_info_.ssid);
                holder.textView_ssid.setTextSize(17);
                holder.textView_mac.setTextSize(10);
                // The remote icon appears only for an is_long entry whose MAC differs from the
                // formatted configured AP BSSID. An is_long entry that is the configured AP itself
                // gets icn_online.
                if(ap_info_.is_long && !ap_info_.mac.equals(DBManager.mac_format(main.config_ap_bssid))){//说明这个设备是被长链接上的
                    holder.imageView_long.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_remote));
                }else{
                    holder.imageView_long.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_online));
                }
            }
        }else{
            // Outside local control the SSID line is always hidden. An entry that is is_long and
            // matches the configured AP gets the remote icon.
            if(ap_info_.is_long && ap_info_.mac.equals(DBManager.mac_format(main.config_ap_bssid))){//说明这个设备是被长链接上的
                holder.textView_ssid.setVisibility(View.GONE);
                holder.textView_mac.setTextSize(17);
                if(ap_info_.is_long){
                    holder.imageView_long.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_remote));
                }else{
                    holder.imageView_long.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_online));
                }
            }else{
                // Every other entry gets one of the unline icons, chosen by is_long.
                holder.textView_ssid.setVisibility(View.GONE);
                holder.textView_mac.setTextSize(17);
                if(ap_info_.is_long){
                    holder.imageView_long.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_romote_unline));
                }else{
                    holder.imageView_long.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icn_unline));
                }
            }

        }

        return convertView;
    }

    /**
     * Caches the three child views of one row so they can be reused across binds.
     */
    static class ViewHolder{
        TextView textView_ssid;
        TextView textView_mac;
        ImageView imageView_long;
    }
}
