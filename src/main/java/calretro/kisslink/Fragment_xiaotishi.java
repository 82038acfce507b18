/*
 * Shows a static screen from fragment_xiaotishi with two separately scrollable text views and a
 * back button that pops the fragment back stack. onResume and onPause report page start and end to
 * the analytics agent under the same page name, so each visible period is timed.
 */
package calretro.kisslink;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class Fragment_xiaotishi extends Fragment implements View.OnClickListener{
	View myView;
	ImageButton shop_back;
	Context context;
	Activity myActivity;
	TextView textView2;
	TextView textView4;
	
	@Override
	public void onResume() {		
		super.onResume();
		MobclickAgent.onPageStart("Fragment_xiaotishi"); 	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_xiaotishi");
	}
	
	@Override
	public void onClick(View v) {
		FragmentManager fm=getActivity().getFragmentManager();
		fm.beginTransaction();
		switch(v.getId())
		{
		case R.id.shop_back:
			// Returns to the screen that was on the back stack before this fragment was added.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView=inflater.inflate(R.layout.fragment_xiaotishi, container,false);
		shop_back=(ImageButton) myView.findViewById(R.id.shop_back);
		shop_back.setOnClickListener(this);
		context=getActivity();
		myActivity = getActivity();
		textView2 = (TextView) myView.findViewById(R.id.textView2);
		// Lets the text scroll inside the view's fixed bounds instead of being clipped.
		textView2.setMovementMethod(new ScrollingMovementMethod());
		textView4 = (TextView) myView.findViewById(R.id.textView4);
		textView4.setMovementMethod(new ScrollingMovementMethod());
		return myView;
	}
	
}
