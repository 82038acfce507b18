/*
 * Builds the router settings menu as an expandable list with seven fixed groups, where only groups
 * 1 and 3 expand. Rows carry no data objects: labels and icons are chosen by position, and status
 * dots are read from the Fragment_RouteSetting passed in each time a row is drawn. Group and child
 * clicks go to that fragment by position and are then left to the list's default handling.
 */
package com.talvadex.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import calretro.kisslink.R;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;

public class MyexpandableListAdapter extends BaseExpandableListAdapter
		implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	private Context context;

	LayoutInflater inflater;
	/**
	 * Source of the WAN mode and feature flags shown as dots, and receiver of every click.
	 */
	private Fragment_RouteSetting fragment_RouteSetting;

	public MyexpandableListAdapter(Context context, Fragment_RouteSetting fragment_RouteSetting) {
		this.context = context;
		this.fragment_RouteSetting = fragment_RouteSetting;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Fixed count; getGroupView has a case for each position 0 to 6, so adding a group needs a
	 * matching case there.
	 */
	@Override
	public int getGroupCount() {
		return 7;
	}

	/**
	 * Views are built from positions alone, so no group object is returned.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Only groups 1 and 3 expand, four children each; group 3 holds mesh, MAC clone, Samba and
		// user optimisation. Every other group reports zero.
		int childrenCount = 0;
		switch (groupPosition) {
		case 1:
			childrenCount = 4;
			break;
		case 3:
			childrenCount = 4;
			break;
		}
		return childrenCount;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are positions and the fixed menu never reorders, so they stay stable.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			// Inflated with no parent, so the root's layout params from the XML are not applied.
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
			// Recycled rows must clear the right image, because only groups 1 and 3 set an arrow
			// below; without this a row reused from group 1 would show an arrow on another group.
			groupHolder.rimageView.setImageResource(R.drawable.touming);
		}
		// Groups 0, 2, 4, 5 and 6 have no children, so they get only a label and left icon.
		switch (groupPosition) {
		case 0:
			groupHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_WIFIshezhi));
			groupHolder.limageView.setImageResource(R.drawable.route_icn_wifi);
			break;
		case 1:
			groupHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_hulianwangshezhi));
			groupHolder.limageView
					.setImageResource(R.drawable.route_icn_internet);
			// The arrow points up while the group is open and down while it is closed.
			if (isExpanded) {
				groupHolder.rimageView
						.setImageResource(R.drawable.route_arrow_up);
			} else
				groupHolder.rimageView
						.setImageResource(R.drawable.route_arrow_down);
			break;
		case 2:
			groupHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_dengguangmoshishezhi));
			groupHolder.limageView.setImageResource(R.drawable.route_icn_light);
			break;
		case 3:
			groupHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_gaojimoshishezhi));
			groupHolder.limageView.setImageResource(R.drawable.gaojishezhi);
			if (isExpanded) {
				groupHolder.rimageView
						.setImageResource(R.drawable.route_arrow_up);
			} else
				groupHolder.rimageView
						.setImageResource(R.drawable.route_arrow_down);
			break;
		case 4:
			groupHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_chongqiluyouqi));
			groupHolder.limageView.setImageResource(R.drawable.route_icn_factory);
			break;
		case 5:
			groupHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_shanchugexinghuashezhi));
			groupHolder.limageView.setImageResource(R.drawable.route_icn_personalize);
			break;
		case 6:
			groupHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_huifuchuchangshezhi));
			groupHolder.limageView.setImageResource(R.drawable.route_icn_reset);
			break;
		}
		return convertView;
	}

	/**
	 * Caches the row's views in its tag so recycled rows skip findViewById.
	 */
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
		// Cleared first so a recycled row never keeps a label for a position with no case below.
		childHolder.textView.setText("");
		switch (groupPosition) {
		case 1:
			if (childPosition == 0) {
				childHolder.limageView.setImageResource(R.drawable.route_icn_dialup);
				childHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_kuandaiPPPOEshezhi));
			} else if (childPosition == 1) {
				childHolder.limageView
						.setImageResource(R.drawable.route_icn_repeater);
				childHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_wuxianzhongjishezhi));
			} else if (childPosition == 2) {
				childHolder.limageView.setImageResource(R.drawable.route_icn_dhcp);
				childHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_DHCPshezhi));
			} else if (childPosition == 3) {
				childHolder.limageView
						.setImageResource(R.drawable.route_icn_static_ip);
				childHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_jingtaiIPshezhi));
			}
			// At most one child gets the green dot, the one matching the fragment's WAN mode:
			// pppoe 0, station 1, dhcp 2, static 3. Any other mode picks position 4, which this
			// group lacks, so no dot shows; e.g. mode "dhcp" makes child 2 green and the rest
			// transparent.
			if ("pppoe".equals(fragment_RouteSetting.getWan_mode())) {
				if (0 == childPosition)
					childHolder.rimageView.setImageResource(R.drawable.route_dot_green);
				else
					childHolder.rimageView.setImageResource(R.drawable.touming);
			} else if ("station".equals(fragment_RouteSetting.getWan_mode())) {
				if (1 == childPosition)
					childHolder.rimageView.setImageResource(R.drawable.route_dot_green);
				else
					childHolder.rimageView.setImageResource(R.drawable.touming);
			} else if ("dhcp".equals(fragment_RouteSetting.getWan_mode())) {
				if (2 == childPosition)
					childHolder.rimageView.setImageResource(R.drawable.route_dot_green);
				else
					childHolder.rimageView.setImageResource(R.drawable.touming);
			} else if ("static".equals(fragment_RouteSetting.getWan_mode())) {
				if (3 == childPosition)
					childHolder.rimageView.setImageResource(R.drawable.route_dot_green);
				else
					childHolder.rimageView.setImageResource(R.drawable.touming);
			} else {
				if (4 == childPosition)
					childHolder.rimageView.setImageResource(R.drawable.route_dot_green);
				else
					childHolder.rimageView.setImageResource(R.drawable.touming);
			}
			break;
		case 2:
			break;
		case 3:
			// Samba gets a transparent dot; the other three rows show green when their fragment
			// flag is on and grey when off: child 0 follows isUOS, child 3 isEUOS, and child 1
			// needs getAdapterclonefla to equal "1".
			if (childPosition == 2) {
				childHolder.limageView.setImageResource(R.drawable.zizuwang);
				childHolder.textView.setText(context.getResources().getString(R.string.samba));
				childHolder.rimageView.setImageResource(R.drawable.touming);
			} else if (childPosition == 0) {
				childHolder.limageView.setImageResource(R.drawable.zizuwang);
				childHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_zizuwang));
				if (!fragment_RouteSetting.isUOS())
					childHolder.rimageView.setImageResource(R.drawable.route_dot_grey);
				else
					childHolder.rimageView.setImageResource(R.drawable.route_dot_green);
			} else if (childPosition == 3) {
				childHolder.limageView.setImageResource(R.drawable.uos);
				childHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_yonghuyouhua));
				if (!fragment_RouteSetting.isEUOS())
					childHolder.rimageView.setImageResource(R.drawable.route_dot_grey);
				else
					childHolder.rimageView.setImageResource(R.drawable.route_dot_green);
			} else if (childPosition== 1) {
				childHolder.limageView.setImageResource(R.drawable.clonemac);
				childHolder.textView.setText(context.getResources().getString(R.string.fragment_routesetting_clonemac));
				if (!fragment_RouteSetting.getAdapterclonefla().equals("1"))
					childHolder.rimageView.setImageResource(R.drawable.route_dot_grey);
				else
					childHolder.rimageView.setImageResource(R.drawable.route_dot_green);
			}
			break;
		case 4:
			break;
		}
		return convertView;
	}

	class ChildHolder {
		TextView textView;
		ImageView rimageView;
		ImageView limageView;
	}

	/**
	 * Must be true, or ExpandableListView won't deliver onChildClick for child rows.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		fragment_RouteSetting.onChildClick(groupPosition, childPosition);
		// False leaves the click unconsumed, so the list still runs its default handling after the
		// fragment reacts.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		fragment_RouteSetting.onGroupClick(groupPosition);
		// False lets the list expand or collapse the group as usual after the fragment is told;
		// groups with no children simply don't open.
		return false;
	}

}
