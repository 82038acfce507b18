package calretro.kisslink.tab_Fragment.router_config_Fragment.user_config;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.R;

/**
 * Product page: shows the product pictures; "buy now" opens the checkout, zhifuActivity.
 */
public class Fragment_sp extends Fragment implements android.view.View.OnClickListener {
	Button imageButton_lijigoumai;//立即购买

	View myView;
	// 统计时长
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Fragment_sp");
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_sp");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_lijigoumai://立即购买
			startActivity(new Intent(getActivity(), zhifuActivity.class));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_sp, container, false);
		myView = view;

		imageButton_lijigoumai = (Button) myView.findViewById(R.id.imageButton_lijigoumai);
		imageButton_lijigoumai.setOnClickListener(this);

		return view;
	}
}
