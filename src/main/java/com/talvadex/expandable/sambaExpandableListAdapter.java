package com.talvadex.expandable;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import calretro.kisslink.R;
import calretro.kisslink.bean.FenQu;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Fragment_samba.Fragment_samba;

/**
 * List of the Samba page: one group, the Samba service with a dot for whether it runs, and under
 * it one child per partition of the router's storage with its used and total size. It reads the
 * fragment's partition list each time it draws, so notifyDataSetChanged shows the last reply.
 */
public class sambaExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;

	LayoutInflater inflater;
	private Fragment_samba fragment_samba;

	public sambaExpandableListAdapter(Activity activity, Fragment_samba fragment_samba) {
		this.context = activity;
		this.fragment_samba = fragment_samba;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return fragment_samba.getFenQuList().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return fragment_samba.getFenQuList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Child ids are positions in a list that each reply rebuilds.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.group, null);
			groupHolder.textView = (TextView) convertView
					.findViewById(R.id.name);
			groupHolder.rimageView = (ImageView) convertView
					.findViewById(R.id.rimage);
			groupHolder.limageView = (ImageView) convertView
					.findViewById(R.id.limage);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.textView.setText(context.getResources().getString(R.string.samba));
		groupHolder.limageView.setImageResource(R.drawable.zizuwang);
		// Green while the last GET_SAMBA reply said the service runs, grey otherwise.
		if (fragment_samba.isworking)
			groupHolder.rimageView.setImageResource(R.drawable.route_dot_green);
		else
			groupHolder.rimageView.setImageResource(R.drawable.route_dot_grey);
		return convertView;
	}

	class GroupHolder {
		TextView textView;
		ImageView rimageView;
		ImageView limageView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.child, null);
			childHolder.limageView = (ImageView) convertView
					.findViewById(R.id.limage);
			childHolder.textView = (TextView) convertView
					.findViewById(R.id.name);
			childHolder.rimageView = (ImageView) convertView
					.findViewById(R.id.rimage);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Sizes are shown as the router sends them, e.g. "sda1  1.2G/7.4G".
		FenQu fenQu = (FenQu) getChild(groupPosition, childPosition);
		childHolder.textView.setText(fenQu.getName() + "  " + fenQu.getSize() + "/" + fenQu.getTsize());
		childHolder.limageView.setImageResource(R.drawable.touming);
		childHolder.rimageView.setImageResource(R.drawable.touming);
		return convertView;
	}

	class ChildHolder {
		TextView textView;
		ImageView rimageView;
		ImageView limageView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The page acts on no partition tap.
		return false;
	}

}
