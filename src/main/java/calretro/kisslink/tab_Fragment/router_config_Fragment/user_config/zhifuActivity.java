/*
 * Runs a one-item checkout screen in which the user fills in a recipient, a province, city and
 * county read from citypicker, a street address, a phone number and an email. The submit view
 * (textView_tijiao) validates these fields, writes a summary into textview_wuliudizhi and sets
 * isShouHuoDiZhi. Only after that does the pay button start workerService with action
 * XIA_DING_DAN, passing MyResultReceiver to get the order back. On a 200 result the receiver reads
 * order_sn, builds a bill JSON from mList and hands it with URL to PayActivity.CallPayActivity,
 * while other codes show a failure toast. The two LinearLayouts are swapped so that only the cart
 * or the address form shows at a time.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.user_config;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calretro.kisslink.R;
import calretro.kisslink.liandong.CityPicker;
import calretro.kisslink.main;
import calretro.kisslink.workerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zhifuActivity extends Activity implements OnClickListener {
	
	private ListView mListView;
	private TextView amountView;
	/**
	 * Holds the cart lines: calculate sums them for display, onReceiveResult sums them again for
	 * the bill, and the pay button reads only the first entry.
	 */
	private List<Good> mList;
	private GoodsAdapter myAdapter;
	private EditText edittext_shoujianren;
	
	public static final String URL = "http://www.paystore.example/pingxx/testpay.php";
	/**
	 * Created while the Activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; the receiver relies on this to touch views.
	 */
	private Handler handler = new Handler(); 
	private Activity activity;
	/**
	 * Replaced with a new instance on every pay tap that passes the address check.
	 */
	private MyResultReceiver resultReceiver;
	private EditText editText_address;
	private EditText editText_tel;
	private EditText editText_email;
	private TextView textView_shouhuodizhi;
	private CityPicker citypicker;
	private LinearLayout linearlayout_jiesuangouwuche;
	private LinearLayout linearlayout_shouhuodizhi;
	
	private TextView textView_tijiao;
	private TextView textView_fanhui;
	private TextView textview_wuliudizhi	;
	/**
	 * Becomes true only after a submit passes every field check, and nothing here sets it back to
	 * false, so the pay button sends the form fields as they stand at tap time.
	 */
	private boolean isShouHuoDiZhi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifu);
		activity=this;
		
		edittext_shoujianren=(EditText) findViewById(R.id.edittext_shoujianren);
		editText_address=(EditText) findViewById(R.id.editText_address);
		editText_tel=(EditText) findViewById(R.id.editText_tel);
		editText_email=(EditText) findViewById(R.id.editText_email);
		
		linearlayout_jiesuangouwuche=(LinearLayout)findViewById(R.id.linearlayout_jiesuangouwuche);
		linearlayout_shouhuodizhi=(LinearLayout)findViewById(R.id.linearlayout_shouhuodizhi);
		 
		mListView = (ListView) findViewById(R.id.listView);

		amountView = (TextView) findViewById(R.id.textview_amount);
		citypicker=(CityPicker)findViewById(R.id.citypicker);
		textView_shouhuodizhi=(TextView)findViewById(R.id.textView_shouhuodizhi);
		// Opens the address form by hiding the cart panel.
		textView_shouhuodizhi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linearlayout_jiesuangouwuche.setVisibility(View.GONE);
				linearlayout_shouhuodizhi.setVisibility(View.VISIBLE);
			}
		});
		
		textView_fanhui=(TextView)findViewById(R.id.textView_fanhui);
		textView_fanhui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts as a back step: while the address form is shown it returns to the cart,
				// otherwise it closes the screen.
				if (linearlayout_shouhuodizhi.getVisibility()==View.VISIBLE) {
					linearlayout_shouhuodizhi.setVisibility(View.INVISIBLE);
					linearlayout_jiesuangouwuche.setVisibility(View.VISIBLE);
				}
				else {
					finish();
				}
				
				
			}
		});
		textview_wuliudizhi=(TextView)findViewById(R.id.textview_wuliudizhi) 	;
		
		textView_tijiao=(TextView)findViewById(R.id.textView_tijiao);
		textView_tijiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str_shoujianren=edittext_shoujianren.getText().toString();
				String str_address=editText_address.getText().toString();
				String str_tel=editText_tel.getText().toString();
				String str_email=editText_email.getText().toString();
				
				// Checks run in a fixed order (recipient, address, phone, then email) and stop at
				// the first failure, each with its own toast.
				if (str_shoujianren.length()==0) {
		        	Toast toast = Toast.makeText(getApplicationContext(), 
		        			getApplicationContext().getResources().getString(R.string.fragment_routesetting_shoujianrenbunengweikong), Toast.LENGTH_SHORT);
		        	toast.show();
				}
				else if (str_address.length()==0) {
		        	Toast toast = Toast.makeText(getApplicationContext(), 
		        			getApplicationContext().getResources().getString(R.string.fragment_routesetting_shouhuodizhibunengweikong), Toast.LENGTH_SHORT);
		        	toast.show();
				}
				else {
					// The first branch takes a mobile number starting 13, 15, 17 or 18 followed by
					// eight digits, such as 13812345678; the second takes a leading 0, two or
					// three digits, a dash and seven or eight digits, such as 010-12345678.
					String regExp = "^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}|[0]{1}[0-9]{2,3}-[0-9]{7,8}$";  
					Pattern p = Pattern.compile(regExp);  
					Matcher m = p.matcher(str_tel);  
					if (m.find())  
					{
						// The email is checked only after the phone passes.
						if (checkEmail(str_email)) {
							//通过以上验证
							textview_wuliudizhi.setText(
									getApplicationContext().getResources().getString(R.string.fragment_routesetting_shoujianrenmaohao)
									+str_shoujianren
									+"\n"+
									getApplicationContext().getResources().getString(R.string.fragment_routesetting_shouhuodizhimaohao)
									+citypicker.getProvincePicker().getSelectedTextCode()	+citypicker.getCityPicker().getSelectedTextCode()+citypicker.getCounyPicker().getSelectedTextCode()
									+str_address
									+"\n"+
									getApplicationContext().getResources().getString(R.string.fragment_routesetting_shoujihaomamaohao)
									+str_tel
									+"\n"+
									getApplicationContext().getResources().getString(R.string.fragment_routesetting_dianziyouxiangmaohao)
									+str_email
									);
							// Returns to the cart view and unlocks the pay button through
							// isShouHuoDiZhi.
							linearlayout_jiesuangouwuche.setVisibility(View.VISIBLE);
							linearlayout_shouhuodizhi.setVisibility(View.GONE);
							isShouHuoDiZhi=true;
						}
						else {
							Toast toast = Toast.makeText(getApplicationContext(), 
				        			getApplicationContext().getResources().getString(R.string.fragment_routesetting_dianziyouxianggeshicuowu), Toast.LENGTH_SHORT);
				        	toast.show();
						}
						
					}  
					else  
					{
						Toast toast = Toast.makeText(getApplicationContext(), 
			        			getApplicationContext().getResources().getString(R.string.fragment_routesetting_shoujihaomageshicuowu), Toast.LENGTH_SHORT);
			        	toast.show();
					}
					
				}
				
			}
		});

		// A single fixed item with price 239.00 and count 1, so both calculate and the bill start
		// from this one entry.
		mList = new ArrayList<Good>();
		mList.add(new Good("kisslink", R.drawable.display1, 1, 239.00f));

		// Run once before the adapter exists, so amountView shows 239.00 from the start.
		calculate();
		myAdapter = new GoodsAdapter(this , mList);
		mListView.setAdapter(myAdapter);

		findViewById(R.id.button).setOnClickListener(this);

		// Recomputes the total whenever the adapter reports a data change.
		myAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				calculate();
				super.onChanged();
			}
		});

		// Static flags on PayActivity enable the WECHAT and ALIPAY channels and disable UPMP and
		// BFB; being static, they hold for every later PayActivity call in the process.
		PayActivity.SHOW_CHANNEL_WECHAT = true;
		PayActivity.SHOW_CHANNEL_UPMP = false;
		PayActivity.SHOW_CHANNEL_BFB = false;
		PayActivity.SHOW_CHANNEL_ALIPAY = true;

		PingppLog.DEBUG = true;
	}
	 /**
		 * 检测邮箱合法性
		 */
		public static boolean checkEmail(String email){
			boolean flag = false;
			try{
				String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(email);
				flag = matcher.matches();
			}catch(Exception e){
				flag = false;
			}
			return flag;
		}

	private void calculate() {
		// Sums price times count as a float and shows it with two decimals; with the single
		// default item, 239.00 × 1 gives "239.00".
		float amount = 0;
		for (Good good : mList) {
			amount += (good.getPrice() * good.getCount());
		}
		amountView.setText(String.format("%.2f", amount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			// 支付逻辑
			final Good good = mList.get(0);

			// The order request is sent only once a submit has validated the form; otherwise the
			// user is sent to the address form.
			if (isShouHuoDiZhi) {
				
			
			
			//发送到服务器取得订单号 
			 final String MY_ACTION = "XIA_DING_DAN";
			 // With a null handler, results are delivered on whatever thread the service sends
			 // them from, which is why onReceiveResult posts its UI work to handler.
			 resultReceiver = new MyResultReceiver(null);
			 Intent intent = new Intent(getApplicationContext(), workerService.class);
			 intent.putExtra("receiver", resultReceiver);
			 // ks_num carries the count of the first cart entry only.
			 intent.putExtra("ks_num", good.getCount());
			 intent.putExtra("consignee", edittext_shoujianren.getText().toString());
			 // The request carries each picker's selected text, while the summary shown on submit
			 // uses getSelectedTextCode.
			 intent.putExtra("province", citypicker.getProvincePicker().getSelectedText());
			 intent.putExtra("city", citypicker.getCityPicker().getSelectedText());
			 intent.putExtra("district", citypicker.getCounyPicker().getSelectedText());
			 intent.putExtra("address", editText_address.getText().toString());
			 intent.putExtra("mobile", editText_tel.getText().toString());
			 intent.putExtra("email", editText_email.getText().toString());
			 intent.putExtra("fcode", main.kcode);
			 // The action name matches the Command constant that onReceiveResult uses, via opt, to
			 // route the reply.
			 intent.setAction(MY_ACTION);
			 startService(intent);
			}else {
				//提示收货地址 
				Runnable runnableUi=new Runnable(){
				    @Override
				    public void run() {
				        //更新界面
				    	Toast.makeText(activity, activity.getResources().getString(R.string.fragment_routesetting_qingtiancxieshouhuodizhitanhao), Toast.LENGTH_SHORT).show();
				    	linearlayout_jiesuangouwuche.setVisibility(View.GONE);
						linearlayout_shouhuodizhi.setVisibility(View.VISIBLE);
				    }

				};

				// Shows a prompt and opens the address form, the same panel swap that
				// textView_shouhuodizhi performs.
				handler.post(runnableUi); 
				
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	}

	
	//接收服务的结果 
	class MyResultReceiver extends ResultReceiver {

		public MyResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// opt names the finished command; data is parsed as JSON below.
			final String opt = resultData.getString("opt");
			final String data = resultData.getString("data");

			 // 200 starts payment; 100 and every other code show the same order-failure toast.
			 if (resultCode == 200) {
				 switch (Command.fromString(opt)) {
	                 case XIA_DING_DAN:
	                 
	                 Runnable xiadingdan=new Runnable(){
	 				    @Override
	 				    public void run() {
	 				        //更新界面
	 				    	String order_sn = "";
	 				    	try {
	 				    		// The order number is nested: the outer object's data field is
	 				    		// read as a string and parsed again, and order_sn comes from that
	 				    		// inner object, as in {"data":{"order_sn":...}}. If any step
	 				    		// throws, order_sn keeps its initial value and the bill is still
	 				    		// built.
	 				    		JSONObject jo = new JSONObject(data);		
	 			    			String jsondata = jo.getString("data");
	 			    			JSONObject jsondata123 =new JSONObject(jsondata);
	 							order_sn = jsondata123.getString("order_sn");							 
	 						} catch (JSONException e) {								
								e.printStackTrace();
							} catch (Exception e1) {						
								e1.printStackTrace();
							}
	                    	
	 						SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddhhmmss");
	 		                Date curDate=new Date(System.currentTimeMillis());//获取当前时间  
	 		                String str=sdf.format(curDate);  
	 		                
	 		                // amount is an int, so += casts each float product down; the ×100
	 		                // turns 239.00 × 1 into 23900, and billList gets one line per item,
	 		                // such as "kisslink x 1".
	 		                int  amount = 0; 
	 		                JSONArray billList = new JSONArray(); 
	 		                for (Good good : mList) {
	 		                	amount +=(good.getPrice() * good.getCount() * 100);
	 		                	billList.put(good.getName() + " x " + good.getCount());
	 		    			}
	 						
	 						// 自定义的额外信息 选填
	 						JSONObject extras = new JSONObject();
	 						try {
	 							extras.put("extra1", "extra1");
	 							extras.put("extra2", "extra2");
	 						} catch (JSONException e) {
	 							e.printStackTrace();
	 						} catch (Exception e) {
	 							e.printStackTrace();
	 						}
	 						
	 						// 构建账单json对象
	 						JSONObject bill = new JSONObject();	 				    	 
	 						// display is wrapped in a one-element array and holds a name from
	 						// resources plus the item lines.
	 						JSONObject display = new JSONObject();
	 						try {
	 							display.put("name", getResources().getString(R.string.fragment_routesetting_shangpin));
	 							display.put("contents", billList);

	 							JSONArray display1 = new JSONArray(); 
	 							display1.put(display);
	 							
	 							// order_no reuses the order_sn parsed above.
	 							bill.put("order_no", order_sn);
	 							bill.put("amount",amount);
	 							bill.put("display", display1);
	 							bill.put("extras", extras);
	 						} catch (JSONException e) {
	 							e.printStackTrace();
	 						} catch (Exception e) {
	 							e.printStackTrace();
	 						}
	 						String bill1 = bill.toString();
	 						// Runs on the UI thread through handler and opens the payment screen
	 						// with the bill JSON and URL.
	 						PayActivity.CallPayActivity(activity, bill1, URL);
	 						
	 						
	 				    }
	 				};
	 				//在work thread中执行更新UI的操作
	 				handler.post(xiadingdan); 
	 				 
	                 break;
				 }
			 }
			 else if (resultCode == 100) {
				 switch (Command.fromString(opt)) {
	                 case XIA_DING_DAN:
	                 // Shown for code 100, with the same text as the fallback branch.
	                 Toast toast = Toast.makeText(getApplicationContext(), activity.getResources().getString(R.string.fragment_routesetting_xiadanshibai), Toast.LENGTH_SHORT);
	                 toast.show();
	                 break;
				 }
			 }
			 else {
				 switch (Command.fromString(opt)) {
                 case XIA_DING_DAN:
                 Toast toast = Toast.makeText(getApplicationContext(), activity.getResources().getString(R.string.fragment_routesetting_xiadanshibai), Toast.LENGTH_SHORT);
                 toast.show();
                 break;
				 }
			 }
		}

	}
	
	private enum Command		
	{
		XIA_DING_DAN;			
		public static Command fromString(String Str)		
		{
			Command command = null;
			  
			try			
			{ 
				// valueOf throws for null or for any name that is not a constant; both cases are
				// caught, so null is returned instead.
				command = Command.valueOf(Str);
				
			}
			catch(Exception e1)			
			{				
				}
			return command;	
			}
		}
}
