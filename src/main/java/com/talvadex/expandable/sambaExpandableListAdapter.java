/*
 * Adapts Fragment_samba's state to one group row and a child row per partition. Counts and child
 * data are read from the fragment on each call rather than copied, so the fragment owns the data.
 * Group and child rows share one Holder lookup that inflates a row on first use and reuses its tag
 * afterwards.
 */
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
		// With one group, every groupPosition the list passes is 0, and the methods below ignore
		// it.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group has no data object; getGroupView reads the fragment directly.
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Asks the fragment on every call, so the count follows the list it holds now; an empty
		// list shows the group with no children.
		return fragment_samba.getFenQuList().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition must be below getChildrenCount, since it indexes the fragment's list
		// directly.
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
		// A recycled row keeps the views it was inflated with, and only its text and images are
		// reset below.
		Holder groupHolder = holder(convertView, R.layout.group);
		groupHolder.textView.setText(context.getResources().getString(R.string.samba));
		groupHolder.limageView.setImageResource(R.drawable.zizuwang);
		// Green while the last GET_SAMBA reply said the service runs, grey otherwise.
		if (fragment_samba.isworking)
			groupHolder.rimageView.setImageResource(R.drawable.route_dot_green);
		else
			groupHolder.rimageView.setImageResource(R.drawable.route_dot_grey);
		return groupHolder.row;
	}

	// The row's views, looked up once per inflated row and kept in its tag for reuse.
	class Holder {
		View row;
		TextView textView;
		ImageView rimageView;
		ImageView limageView;
	}

	/**
	 * convertView must be a row this method made, since its tag is cast to Holder; id lookups run
	 * only when a row is first inflated.
	 */
	private Holder holder(View convertView, int layout) {
		if (convertView != null)
			return (Holder) convertView.getTag();
		Holder holder = new Holder();
		holder.row = inflater.inflate(layout, null);
		holder.textView = (TextView) holder.row.findViewById(R.id.name);
		holder.rimageView = (ImageView) holder.row.findViewById(R.id.rimage);
		holder.limageView = (ImageView) holder.row.findViewById(R.id.limage);
		holder.row.setTag(holder);
		return holder;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder childHolder = holder(convertView, R.layout.child);
		// Sizes are shown as the router sends them, e.g. "sda1  1.2G/7.4G".
		FenQu fenQu = (FenQu) getChild(groupPosition, childPosition);
		childHolder.textView.setText(fenQu.getName() + "  " + fenQu.getSize() + "/" + fenQu.getTsize());
		// Both side images are set on every bind so a recycled row never keeps an image from its
		// last use.
		childHolder.limageView.setImageResource(R.drawable.touming);
		childHolder.rimageView.setImageResource(R.drawable.touming);
		return childHolder.row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The page acts on no partition tap.
		return false;
	}

}
