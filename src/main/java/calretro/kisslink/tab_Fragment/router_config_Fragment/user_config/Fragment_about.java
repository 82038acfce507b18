/*
 * Shows a static about page inflated from activity_about_kisslink. Apart from MobclickAgent page
 * timing in onResume and onPause, its only action is the shop_back button, which pops the fragment
 * back stack.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.user_config;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.R;

public class Fragment_about extends Fragment implements android.view.View.OnClickListener{
	ImageButton shop_back;
	Context context;
	
	Activity myActivity;	
	View myView;
	// 统计时长
		@Override
		public void onResume() {
				super.onResume();
				MobclickAgent.onPageStart("Fragment_about");
			}
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("Fragment_about");
		}
	@Override
	public void onClick(View v) {
		// Only shop_back has this fragment as its listener, so this is the sole case handled.
		switch (v.getId()) {
		//返回
		case R.id.shop_back:
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Inflate the layout for this fragment
		View view=inflater.inflate(R.layout.activity_about_kisslink, container, false);
		myView=view;
		context = getActivity();
		
		shop_back = (ImageButton) myView.findViewById(R.id.shop_back);
		shop_back.setOnClickListener(this);
		
		return view;
	}
	
}
