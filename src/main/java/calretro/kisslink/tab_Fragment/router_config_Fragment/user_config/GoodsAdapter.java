package calretro.kisslink.tab_Fragment.router_config_Fragment.user_config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import calretro.kisslink.R;

/**
 * Cart rows (goods_item): picture, name, unit price and count with plus/minus. A count change
 * calls notifyDataSetChanged, so registered observers (zhifuActivity's total) are told.
 */
public class GoodsAdapter extends BaseAdapter {
	private Activity activity;
	private List<Good> mList;

	public GoodsAdapter(Activity activity, List<Good> list) {
		this.activity = activity;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.goods_item, parent, false);

		final Good good = mList.get(position);
		((ImageView) convertView.findViewById(R.id.image)).setImageResource(good.getDrawable());
		((TextView) convertView.findViewById(R.id.name)).setText(good.getName());
		((TextView) convertView.findViewById(R.id.price)).setText(String.format("%.2f", good.getPrice()));
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(good.getCount()));

		convertView.findViewById(R.id.addCount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				good.setCount(good.getCount() + 1);
				notifyDataSetChanged();
			}
		});
		convertView.findViewById(R.id.reduceCount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 至少购买一件
				if (good.getCount() > 1) {
					good.setCount(good.getCount() - 1);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
}
