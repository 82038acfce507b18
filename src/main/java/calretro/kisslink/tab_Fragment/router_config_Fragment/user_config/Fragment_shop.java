/*
 * Serves as a hub screen that shows the user's kiss code from main.kcode and routes clicks. The
 * purchase and about entries replace R.id.mainc with Fragment_sp or Fragment_about. The balance
 * query entries start workerService with action ZHANG_HU_YU_E and a MyResultReceiver. The back
 * button finishes the activity. The receiver parses a successful reply's JSON and posts the
 * account value into textView_goumaiyitailema through handler.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.user_config;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.R;
import calretro.kisslink.main;
import calretro.kisslink.workerService;

import org.json.JSONObject;

public class Fragment_shop extends Fragment implements android.view.View.OnClickListener
{
	TextView textView_lingqian;
	TextView textView_goumaiyitailema;
	TextView textView_dianjigoumai;//点击购买
	TextView textView_kcode;//kiss码
	ImageButton imageButton_goumai;
	ImageButton imageButton_chaxun;
	TextView textView_guanyu,textView_cx;
	ImageButton shop_back;
	Context context;
	
	/**
	 * Sent with each balance query so workerService can return the result; it is created in
	 * onCreateView with a null Handler.
	 */
	MyResultReceiver resultReceiver;
	Activity myActivity;
	
	View myView;
	
	/**
	 * Created on the view-building thread; the receiver posts its label update here because a
	 * ResultReceiver with a null Handler may be called on another thread.
	 */
	private Handler handler = null;
	// 统计时长
	@Override
	public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("Fragment_shop");
		}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_shop");
	}
	@Override
	public void onClick(View v)
	{
		// A transaction is begun for every click but committed only in the two navigation cases;
		// both add to the back stack so Back returns to this screen.
		FragmentManager fManager = getActivity().getFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		
		switch (v.getId())
		{
		
		case R.id.textView_dianjigoumai ://点击购买
		case R.id.imageButton_goumai ://购买
			Fragment_sp fragment_sp = new Fragment_sp();
			transaction.replace(R.id.mainc, fragment_sp,"fragment_sp");
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		case R.id.textView_guanyu ://关于kisslink
			Fragment_about fragment_about = new Fragment_about();
			transaction.replace(R.id.mainc, fragment_about,"fragment_about");
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
			case R.id.textView_cx ://余额查询
			case R.id.imageButton_chaxun ://余额查询
				String MY_ACTION = "ZHANG_HU_YU_E";
				Intent intent_zhang_hu_yu_e = new Intent(myActivity, workerService.class);
				intent_zhang_hu_yu_e.putExtra("receiver", resultReceiver);
				intent_zhang_hu_yu_e.setAction(MY_ACTION);
				myActivity.startService(intent_zhang_hu_yu_e);
				break;
				
			// Unlike Fragment_about, this back button closes the whole hosting activity instead of
			// popping the back stack.
			case R.id.shop_back ://退出
				myActivity.finish();
				break;
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Inflate the layout for this fragment
		View view=inflater.inflate(R.layout.activity_goumai, container, false);
		myView=view;
		
		textView_lingqian = (TextView) myView.findViewById(R.id.textView_lingqian);
		textView_goumaiyitailema = (TextView) myView.findViewById(R.id.textView_goumaiyitailema);
		textView_kcode = (TextView) myView.findViewById(R.id.textView_kcode);
		// main.kcode is read once at view creation, so a later change only shows after the view is
		// rebuilt.
		textView_kcode.setText("您的kiss码:"+main.kcode);
		
		textView_dianjigoumai = (TextView) myView.findViewById(R.id.textView_dianjigoumai);
		textView_dianjigoumai.setOnClickListener(this);
		
		handler = new Handler();
		
		imageButton_goumai = (ImageButton) myView.findViewById(R.id.imageButton_goumai);
		imageButton_goumai.setOnClickListener(this);
		imageButton_chaxun = (ImageButton) myView.findViewById(R.id.imageButton_chaxun);
		imageButton_chaxun.setOnClickListener(this);

		textView_guanyu = (TextView) myView.findViewById(R.id.textView_guanyu);
		textView_guanyu.setOnClickListener(this);
		
		textView_cx = (TextView) myView.findViewById(R.id.textView_cx);
		textView_cx.setOnClickListener(this);
		
		shop_back = (ImageButton) myView.findViewById(R.id.shop_back);
		shop_back.setOnClickListener(this);
		context = getActivity();
		
		myActivity = getActivity();
		resultReceiver = new MyResultReceiver(null);			
		
			
		return view;
	}


	class MyResultReceiver extends ResultReceiver
	{
		public MyResultReceiver(Handler handler) 
		{
			super(handler);	
		}
		/**
		 * Only a 200 result for ZHANG_HU_YU_E changes the screen; the 100 and other-code branches
		 * match the command but do nothing.
		 */
		protected void onReceiveResult (int resultCode, final Bundle resultData)
		{
				String opt = resultData.getString("opt");

				if(resultCode == 200) //success
				{
					switch(Command.fromString(opt))
					{			
						case ZHANG_HU_YU_E:
						{
							// "data" holds a JSON string whose nested data.account value becomes
							// the label text, e.g. {"data":{"account":"12.5"}} shows 12.5.
							final String data = resultData.getString("data");
							Runnable accountr = new Runnable() 
							{ 
								@Override 
								public void run() 
								{ 
									try 
									{
										JSONObject json;
										json = new JSONObject(data);
										JSONObject data1 = json.getJSONObject("data");
									    String account = data1.getString("account"); 
									    textView_goumaiyitailema.setText(account);
									}
									catch (Exception e) 
									{
										// Any parse failure, such as malformed JSON or a missing
										// "data" or "account" key, leaves the label unchanged.
										return;
									}
							   
								}
							};
							handler.post(accountr);							
							break;
						}
					}
					
				}
				else if(resultCode == 100) //error
				{
					switch(Command.fromString(opt))
					{			
						case ZHANG_HU_YU_E:
						{
							
							break;
						}
					}
				}
				else
				{
					switch(Command.fromString(opt))
					{			
						case ZHANG_HU_YU_E:
						{

							break;
						}
					}
				}
			}
	}

	
private enum Command //协议与服务之间的通信处理方法
{
	ZHANG_HU_YU_E;
	
	/**
	 * Follows the same lookup as Fragment_reboot's Command: an unknown or null name yields null
	 * instead of throwing.
	 */
	public static Command fromString(String str) 
	{
        Command command = null;
        try 
        {
        	command = valueOf(str);
        } catch (Exception e) 
        {
        	command = null;
        }
        return command;
    }
}	

}
