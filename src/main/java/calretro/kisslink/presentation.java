/*
 * Shows details of the connected access point in two swipeable tabs, filled from results that
 * workerService sends back. onCreate links the action bar tabs to the ViewPager, starts the
 * Get_Info request with a ResultReceiver and shows a progress dialog. onReceiveResult dispatches
 * on the result code and the "opt" command and posts UI work through the static handler. The tab
 * fragments store their text views in static fields that the posted runnables write to.
 * flush_app_version compares the device firmware with the latest known version to toggle the
 * upgrade button. myActivity and handler are static so the static helper and nested fragments
 * reach the running screen.
 */
package calretro.kisslink;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import calretro.kisslink.database.ap_version_db;
import calretro.kisslink.upgrade.Upgrade_Firmware_Manager;

import org.json.JSONObject;

public class presentation extends Activity
{	
	ActionBar actionBar;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	InputMethodManager imm;
	public static MyResultReceiver resultReceiver;
	private int layoutId;
	protected final int LAYOUT_APINFO = R.layout.activity_presentation_apinfo;
	protected final int LAYOUT_NETWORK  = R.layout.activity_presentation_network;
	
	String[] tab_title;
	String[] tab_tag = { "NETWORKINFO", "APINFO"};
	ActionBar.TabListener tabListener;
	public static Activity myActivity;
	private ProgressDialog myDialog;
	private static ProgressDialog myUpgradeDialog;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread; the
	 * receiver and flush_app_version depend on onCreate having set it.
	 */
	private static Handler handler = null;
	
	/**
	 * True between onStart and onStop; results that arrive while the screen is not started are
	 * ignored.
	 */
	boolean is_activity_run = false;
	
	private enum Command
	{
		Get_Info,
		Get_Firmware_Version,
		Setup_Factory;

		/**
		 * Matches by exact, case-sensitive constant name, so the "opt" strings must equal the
		 * constant names; any unknown or null string yields null instead of an exception.
		 */
		public static Command fromString(String Str)
		{
			Command command;
			
			try
			{
				command = valueOf(Str);
			}
			catch (Exception ex)
			{
				command = null;
			}

			return command;
		}
	}
	
	public presentation()
	{
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		myActivity = this;
		setContentView(R.layout.activity_presentation);
		
		actionBar = getActionBar();
		//自定义菜单栏
		actionBar.setCustomView(R.layout.sec_menu);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_HOME | actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);		
		//设置标题
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.activity_main_xinxizhanshi));
		Button btn_left = (Button)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		myActivity = this;
		
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		handler = new Handler();
		//Tab监听事件	
		tabListener = new ActionBar.TabListener()
		{
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
			{
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
			{
				mViewPager.setCurrentItem(tab.getPosition());	
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
			{
			}
		};
		
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				actionBar.setSelectedNavigationItem(position);				
			}
		});
		// Titles and tab_tag are indexed by pager position, so each array needs one entry for each
		// of the adapter's two pages.
		tab_title = new String[] { getResources().getString(R.string.activity_main_wangluoxinxi),
			      getResources().getString(R.string.activity_main_luyouqixinxi)};
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++)
		{
			ActionBar.Tab tab = actionBar.newTab();
			
			tab.setTabListener(tabListener);
			tab.setText(tab_title[i]);
			tab.setTag(tab_tag[i]);
			actionBar.addTab(tab);
		}		
		
		String MY_ACTION = "Get_Info";
		// With a null handler, onReceiveResult runs on whatever thread delivers the result rather
		// than the main thread, which is why the UI changes in it are posted through handler.
		resultReceiver = new MyResultReceiver(null);
		Intent intent = new Intent(this, workerService.class);
		// 将一个ResultReceiver实例封装到Intent中
		intent.putExtra("receiver", resultReceiver);
		intent.setAction(MY_ACTION);
		startService(intent);
		// Back can cancel it but touching outside cannot; a Get_Info result or a failure result
		// dismisses it.
		myDialog = ProgressDialog.show(this, getResources().getString(R.string.activity_main_zhengzaihuoquxinxi)
				,getResources().getString(R.string.activity_main_lianjiezhongqingshaohou),true,true);
		//点击屏幕外不关闭进度框
		myDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onStart()
	{
		is_activity_run = true;		
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		is_activity_run = false;
		super.onStop();
	}
	
		/**
		 * Trimmed firmware version from the latest Get_Info response; it is null until one
		 * arrives, and flush_app_version then stops before comparing.
		 */
		public static String ap_version_now=null;
		//获取固件相关信息
		static void flush_app_version(){
			Intent intent_firmware = new Intent(myActivity, workerService.class);
			intent_firmware.setAction("Get_Firmware_Version");
			myActivity.startService(intent_firmware);
			
			ap_version_db version_db = new ap_version_db(myActivity);
			final String mac = main.connected_ap_bssid;
			if(mac==null){
				return;
			}
			// The BSSID is converted by scan_ap_service.bssid_convert to the key form that
			// ap_version_db looks up.
			String ap_version_latest = version_db.lookup_ap_version(scan_ap_service.bssid_convert(mac));
			if(ap_version_latest==null || ap_version_now==null){
				return;
			}
			int ap_version_latest_i;
			int ap_version_now_i;
			try{
				ap_version_latest_i = Integer.parseInt(ap_version_latest.split("\\.")[2]);
				ap_version_now_i = Integer.parseInt(ap_version_now.split("\\.")[2]);
			}catch(Exception e){
				return;
			}
			if(ap_version_latest_i>ap_version_now_i){
				// 最新版本号
				final String version = ap_version_latest.split("\\.")[0]+"."+ap_version_latest.split("\\.")[1]+"."+ap_version_latest.split("\\.")[2];
				Runnable runnableUi = new Runnable(){
			        @Override
			        public void run(){
						app_version_update.setVisibility(View.VISIBLE);
						presentation_version_indicator.setText(myActivity.getResources().getString(R.string.activity_main_zuokuohaoyouxinbanben)+version
								+myActivity.getResources().getString(R.string.activity_main_tanhaoyoukuohao));
						presentation_version_indicator.setTextColor(myActivity.getResources().getColor(R.color.green));
			        }
			    };	
				handler.post(runnableUi);
			}
			else{
				// 当前是最新版本
				Runnable runnableUi = new Runnable(){
			        @Override
			        public void run(){
						app_version_update.setVisibility(View.GONE);
						presentation_version_indicator.setText(myActivity.getResources().getString(R.string.activity_main_zuokuohaodanqianbanbenshizuixinbanbenyoukuohao));
						presentation_version_indicator.setTextColor(myActivity.getResources().getColor(R.color.gray));
			
			        }
			    };	
				handler.post(runnableUi);
			}
		}
	// messenger 异步信息传递
		class MyResultReceiver extends ResultReceiver
		{
			public MyResultReceiver(android.os.Handler handler)
			{
				super(handler);
			}

			/**
			 * Code 200 handles each command's success. Code 100 and any other code show a failure
			 * alert for the three known commands; for other codes the OK button also closes this
			 * screen.
			 */
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData)
			{
				// 处理接收到消息
				if (is_activity_run == false)
				{
					return;
				}
				
				String opt = resultData.getString("opt");
				
				if (resultCode == 200)
				{
					switch (Command.fromString(opt))
					{
					case Get_Info ://当前固件信息
						String data = resultData.getString("data");
						try
						{
							// The "data" extra is a JSON string whose "data" object holds the
							// fields read below; a parse failure is swallowed, so the views stay
							// unchanged but the progress dialog is still dismissed.
							final JSONObject data_obj = new JSONObject(data).getJSONObject("data");
							Runnable runnableUi = new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										long inbytes = data_obj.getLong("inbytes");
										long outbytes = data_obj.getLong("outbytes");
										// Uses integer division by 1024 with truncation and
										// inclusive upper bounds: 3000 + 2000 = 5000 bytes gives
										// 5000 / 1024 = 4, shown as "4K"; exactly 1024 shows
										// "1024" with no unit, and 1048576 shows "1024K".
										long bytes_sum = inbytes + outbytes;
										String bytes_sum_s;
										//  x <= 1K 不加单位
										if (bytes_sum <= 1024)
										{
											bytes_sum_s = bytes_sum + "";
										}//  1k < x < 1M 
										else if (bytes_sum > 1024 && bytes_sum <= 1048576)
										{
											bytes_sum_s = bytes_sum / 1024 + "K";
										}//  1M < x < 1G
										else if (bytes_sum > 1048576 && bytes_sum <= 1073741824)
										{
											bytes_sum_s = bytes_sum / 1024 / 1024 + "M";
										}
										//  x > 1G
										else
										{
											bytes_sum_s = bytes_sum / 1024 / 1024 / 1024 + "G";
										}
										presentation_flow_data.setText((bytes_sum_s));//流量 中继数据
										//上网方式
										if(data_obj.getString("wan_mode").toString().equals("station")){
											presentation_wan_mode.setText(myActivity.getResources().getString(R.string.activity_main_wuxianzhongji));
										}else{
											presentation_wan_mode.setText(data_obj.getString("wan_mode").toString());
										}
										// AP固件版本
										ap_version_now=data_obj.getString("version").toString().trim();
										presentation_version.setText(ap_version_now.split("\\.")[0]+
												"."+ap_version_now.split("\\.")[1]+
												"."+ap_version_now.split("\\.")[2]);
										
										presentation_ip.setText(data_obj.getString("wanif_addr"));//IP地址   wanif_addr
										presentation_mac.setText(data_obj.getString("wanif_mac").toString());//MAC地址  wanif_mac
										presentation_ssid.setText(data_obj.getString("ssid").toString());//SSID	ssid
										presentation_username.setText(data_obj.getString("pppoe_username").toString());//PPPoE用户名  pppoe_username
										// One specific placeholder uplink SSID is shown as empty
										// text; any other value is shown as received.
										if(data_obj.getString("sta_uplink_ssid").toString().equals("nanbaonanbao")){
											presentation_station.setText("");//中继上联SSID
										}else{
											presentation_station.setText(data_obj.getString("sta_uplink_ssid").toString());//中继上联SSID
										}
										
										flush_app_version();
									}
									catch (Exception e)
									{
									}									
								}
							};
							handler.post(runnableUi);
							
						}
						catch (Exception e)
						{
						}
						if (myDialog != null) {
							/* 关闭进度条 */
							myDialog.dismiss();
						}
						break;

					case Get_Firmware_Version:
						//获取固件版本
						if (myUpgradeDialog != null) {
			    			myUpgradeDialog.dismiss();
			    		}
						resultData.getString("version");
						 // Each successful firmware version reply starts the upgrade manager's
						 // update check, with this activity as both arguments.
						 Upgrade_Firmware_Manager firmware_manager = new Upgrade_Firmware_Manager(myActivity, myActivity);
						 firmware_manager.checkUpdateInfo();
						break;

					case Setup_Factory:
						// A successful factory reset only shows an information alert, whose OK
						// button just closes the alert.
						Runnable runnableUi = new Runnable()
						{
							@Override
							public void run()
							{
								AlertDialog.Builder dlg_ok = new AlertDialog.Builder(myActivity);
								//提示框图片
								dlg_ok.setIcon(android.R.drawable.ic_dialog_info);
								//标题
								dlg_ok.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
								//提示信息
								dlg_ok.setMessage(myActivity.getResources().getString(R.string.activity_main_zhixinghcneggongqingdengdaikehujichongqi));
								dlg_ok.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
								dlg_ok.setCancelable(true);
								dlg_ok.create().show();
							}
						};	
						handler.post(runnableUi);
						break;

					default:
						break;
					}		
				}else if (resultCode == 100){
					//解析100
					switch (Command.fromString(opt))
					{
					case Setup_Factory:
					case Get_Firmware_Version:
					case Get_Info:
						if (myDialog != null) {
							/* 关闭进度条 */
							myDialog.dismiss();
							}
						if (myUpgradeDialog != null) {
			    			myUpgradeDialog.dismiss();
			    		}
						Runnable runnableUi = new Runnable()
						{
							@Override
							public void run()
							{
								AlertDialog.Builder dlg_ok = new AlertDialog.Builder(myActivity);
								//提示框图片
								dlg_ok.setIcon(android.R.drawable.ic_dialog_info);
								//标题
								dlg_ok.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
								//提示信息
								dlg_ok.setMessage(myActivity.getResources().getString(R.string.activity_main_huoquxinxishibaiqingninjianchanindewangluopeizhi));
								dlg_ok.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
								dlg_ok.setCancelable(true);
								dlg_ok.create().show();
							}
						};	
						handler.post(runnableUi);
					    break;
					
					default:
							break;
					}
					
						
				}
				
				else
				{
					//其他结果码
					switch (Command.fromString(opt))
					{
					case Setup_Factory:
					case Get_Firmware_Version:
					case Get_Info:
						if (myDialog != null) {
							/* 关闭进度条 */
							myDialog.dismiss();
						}
						if (myUpgradeDialog != null) {
			    			myUpgradeDialog.dismiss();
			    		}
						Runnable runnableUi = new Runnable()
						{
							@Override
							public void run()
							{
								AlertDialog.Builder dlg_ok = new AlertDialog.Builder(myActivity);
								//提示框图片
								dlg_ok.setIcon(android.R.drawable.ic_dialog_info);
								//标题
								dlg_ok.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
								//提示信息
								dlg_ok.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
								dlg_ok.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//关闭
										finish();
									}
								});
								dlg_ok.setCancelable(true);
								dlg_ok.create().show();
							}
						};	
						handler.post(runnableUi);
						break;
					default:
						break;
					}
					
				}
				
			}
		}
		
		
	
	//Tab viewpage 绑定
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Position 0 is the network tab and 1 the device tab; other positions return null and are
		 * never requested while getCount returns 2.
		 */
		@Override
		public Fragment getItem(int position)
		{
			if(position == 0)
			{
				return new network_info();
			}
			else if(position == 1)
			{
				return new apinfo();
			}
			return null;
			
		}

		@Override
		public int getCount()
		{
			return 2;
		}
	}
	
	static View network_info_root;
	/**
	 * Stores its text views in the outer class's static fields each time its view is created, so
	 * later Get_Info updates write to the most recently inflated views.
	 */
	public static class network_info extends Fragment{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.activity_presentation_network, container, false);
			network_info_root = rootView;
			presentation_ip = (TextView)network_info_root.findViewById(R.id.presentation_ip);
			presentation_mac = (TextView)network_info_root.findViewById(R.id.presentation_mac);
			presentation_ssid = (TextView)network_info_root.findViewById(R.id.presentation_ssid);
			presentation_username = (TextView)network_info_root.findViewById(R.id.presentation_username);
			presentation_station = (TextView)network_info_root.findViewById(R.id.presentation_station);
			return rootView;			
		}
	}
	
	static TextView presentation_flow_data,presentation_version;
	static TextView presentation_wan_mode,presentation_ip,presentation_mac,presentation_ssid
		,presentation_username,presentation_station,presentation_version_indicator;
	static View ap_info_root;
	static Button app_version_update;
	/**
	 * Like network_info, it stores its views in static fields, and it also wires the upgrade
	 * button. Each view creation calls flush_app_version, which sends another firmware version
	 * request.
	 */
	public static class apinfo extends Fragment{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.activity_presentation_apinfo, container, false);
			ap_info_root = rootView;
			presentation_flow_data = (TextView)ap_info_root.findViewById(R.id.presentation_flow_data);
			presentation_version = (TextView)ap_info_root.findViewById(R.id.presentation_version);
			presentation_wan_mode = (TextView)ap_info_root.findViewById(R.id.presentation_wan_mode);
			app_version_update = (Button)ap_info_root.findViewById(R.id.app_version_update);
			presentation_version_indicator = (TextView)ap_info_root.findViewById(R.id.presentation_version_indicator);
			// 固件升级事件
			app_version_update.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The button only opens a confirmation dialog; confirming runs the
							// upgrade check and cancelling does nothing.
							Runnable runnableUi = new Runnable()
							{
								@Override
								public void run()
								{
											AlertDialog.Builder necessaryMsgDialog = new AlertDialog.Builder(myActivity);
											necessaryMsgDialog.setIcon(android.R.drawable.ic_dialog_info);
											necessaryMsgDialog.setTitle(getResources().getString(R.string.activity_main_tishi));
											necessaryMsgDialog.setMessage(getResources().getString(R.string.activity_main_shifoquerenshengjigujian));
											necessaryMsgDialog.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
															Upgrade_Firmware_Manager firmware_manager = new Upgrade_Firmware_Manager(myActivity, myActivity);
															firmware_manager.checkUpdateInfo();
														}
													});
											necessaryMsgDialog.setNegativeButton(getResources().getString(R.string.fragment_routesetting_quxiao), null);
											necessaryMsgDialog.create().show();
								}
								};	
								handler.post(runnableUi);
						}
					});
			flush_app_version();
			return rootView;						
		}
	}
	
}
