/*
 * Lets the user view and change a channel: onCreate builds the spinner, starts workerService with
 * action Get_Channel and a MyResultReceiver, and shows a progress dialog until a reply arrives.
 * The receiver fills channel_data and the "channel-N" spinner items, and remembers the current
 * channel in default_channel. Pressing the config button and confirming sends Add_Channel with the
 * chosen number through the same receiver, which then reports success or failure in a dialog.
 * Replies arrive off the main thread, so list and dialog updates are posted through handler, which
 * onCreate creates on the main thread.
 */
package calretro.kisslink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class channel_config extends Activity{
	/**
	 * Created in onCreate just before the Get_Channel request and reused by the Add_Channel
	 * request, so the confirm handler relies on onCreate having run first.
	 */
	MyResultReceiver resultReceiver;
	/**
	 * Holds whichever progress dialog was opened last; each request replaces it and the receiver
	 * dismisses it.
	 */
	private ProgressDialog myDialog;
	/**
	 * Keyed by the Integer parsed from the text after '-' in a spinner item, holding the value
	 * shown beside that item; emptied on every successful Get_Channel reply.
	 */
	Map channel_data;
	ArrayAdapter<String> adapter;
	Activity myActivity;
	InputMethodManager imm;
	private Handler handler = null;
	private Spinner spinner;
	/**
	 * True between onStart and onStop; while false, onReceiveResult ignores replies entirely,
	 * including dismissing the progress dialog.
	 */
	boolean is_activity_run = false;
	/**
	 * Text compared with the number after '-' in the selected item; set from a Get_Channel reply,
	 * from a confirmed change, or to "" after a failed reply.
	 */
	private String default_channel;
	/**
	 * Spinner position saved at confirmation and reselected when Add_Channel succeeds.
	 */
	private int default_channel_index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_config);
		
		getActionBar().setCustomView(R.layout.sec_menu);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayOptions(18);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		TextView title=(TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.activity_admin_Channelshezhi));
		Button btn_left=(Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});


		myActivity = this;
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		handler = new Handler();	
		channel_data = new Hashtable();
		spinner = (Spinner)findViewById(R.id.channel_config_channel);
		// Each drop-down row is inflated from channel_spinner and shows the item text plus its
		// channel_data value followed by "%"; e.g. "channel-6" looks up key 6.
		adapter = new ArrayAdapter(myActivity.getBaseContext(),
				android.R.layout.simple_dropdown_item_1line){
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.channel_spinner, parent, false);
				TextView label1=(TextView)view.findViewById(R.id.spinner_item_label1);
				TextView label2=(TextView)view.findViewById(R.id.spinner_item_label2);
				String temp = adapter.getItem(position).toString();
				int channel_num = Integer.parseInt(temp.split("-")[1]);
				label1.setText(temp);
				label2.setText((channel_data.get(channel_num)).toString()+"%");
				return view;
			}
		};	
		adapter.setDropDownViewResource(R.layout.channel_spinner);
		spinner.setAdapter(adapter);
		// Copies the selected entry's channel_data value into channel_config_channel_per;
		// unparsable item text or a missing key is swallowed by the empty catch, leaving the
		// previous text.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView channel_per = (TextView)findViewById(R.id.channel_config_channel_per);
				String s = parent.getItemAtPosition(position).toString().toUpperCase();					
				try{
					int channel_num = Integer.parseInt(s.split("-")[1]);
					channel_per.setText(channel_data.get(channel_num).toString()); 	
					
				}catch(Exception e){
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
        
		Button channel_config_btn = (Button)findViewById(R.id.channel_config_btn);
		
		channel_config_btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Spinner channle_sp = (Spinner)findViewById(R.id.channel_config_channel);
				// Nothing is selected until a reply has filled the list, so an early click does
				// nothing.
				if(channle_sp.getSelectedItem() == null)
					return;
				// For "channel-6" this gives "6", which is compared as text with default_channel.
				String new_channel = channle_sp.getSelectedItem().toString().split("-")[1];
				

				// default_channel is null until a Get_Channel reply arrives.
				if(default_channel.equals(new_channel)){
					// Choosing the current channel again closes the screen without contacting the
					// service.
					finish();
					return;
				}
				// Only the positive button sends the change; the negative button just closes the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(myActivity); 
				builder.setIcon(android.R.drawable.ic_dialog_info); 
				builder.setTitle(getResources().getString(R.string.activity_main_tishi ));
				builder.setMessage(getResources().getString(R.string.activity_main_xiugaixindaokenenghuidaozhisuoyouyonghudiaoxiandouhaoshifojixuwenhao));
				builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren ), 
						new DialogInterface.OnClickListener(){
					 	@Override
					 	public void onClick(DialogInterface dialog, int which) {	 
			        	// Stored once the change is confirmed so the Add_Channel success handler can
			        	// reselect default_channel_index.
			        	default_channel = new_channel;
			        	default_channel_index = spinner.getSelectedItemPosition();
			        	//Add_Channel
			        	String MY_ACTION = "Add_Channel";	    
						// The Add_Channel request carries the number text after '-'; its reply
						// reaches resultReceiver with "opt" set to the action name.
						Intent intent = new Intent(myActivity, workerService.class);
						intent.putExtra("receiver", resultReceiver);
						intent.putExtra("channel", new_channel);
						intent.setAction(MY_ACTION);
						startService(intent);
						
						// The dialog can be cancelled with the back key (last argument true) but
						// not by touching outside it.
						myDialog = ProgressDialog.show(myActivity, getResources().getString(R.string.activity_admin_zhengzaixiugaixindaodiandain), 
								getResources().getString(R.string.activity_admin_lianjiezhongdouhaoqingshaohoudiandian), true
								, true);
						myDialog.setCanceledOnTouchOutside(false); 	
					       	
					 	}
					}
				); 
				builder.setNegativeButton("否", null); 
				builder.create().show(); 
			}
		});
		// The spinner stays empty until this request's reply is handled.
		String MY_ACTION = "Get_Channel";
		// With a null Handler, ResultReceiver calls onReceiveResult on the thread that sends the
		// result, which is why the receiver posts its UI work to handler.
		resultReceiver = new MyResultReceiver(null);
		Intent intent = new Intent(this,workerService.class);
		intent.putExtra("receiver",resultReceiver);
		intent.setAction(MY_ACTION);
		startService(intent);
		myDialog = ProgressDialog.show(this, getResources().getString(R.string.activity_admin_zhengzaihuoquchannelxinxidiandian ), 
				getResources().getString(R.string.activity_admin_lianjiezhongdouhaoqingshaohoudiandian ), true, true); 
		myDialog.setCanceledOnTouchOutside(false); 

	} 
    protected void onStart() {
    	is_activity_run = true;
    	super.onStart();

    }
    protected void onStop() {
    	is_activity_run = false;
    	super.onStop();

    }
    /**
     * Maps a reply's "opt" text to the request it answers; fromString returns null for any other
     * text instead of throwing.
     */
    private enum Command {
    	 Get_Channel,
    	 Add_Channel;
		public static Command fromString(String Str) {
			Command command = null;
			try {
				command = valueOf(Str);
			} catch (Exception e) {
			}
			return command;
		}		
	};
    /**
     * Returns its argument unchanged, so items and keys use whatever number is passed in: a
     * converted channel number in the single-channel reply, a raw freq in the list reply.
     */
    private int channel_to_num(int channel){
    	return channel;
    }
	/**
	 * Dispatches on resultCode: 200 fills the list or confirms a change, 100 reports failure for
	 * either request, and any other code shows an alert whose button closes the screen.
	 */
	class MyResultReceiver extends ResultReceiver{
		public MyResultReceiver(Handler handler){
			super(handler);
		}
		@Override
		protected void onReceiveResult(int resultCode, final Bundle resultData) {
			if(is_activity_run == false){
				return;
			}
			String opt = resultData.getString("opt");
			if(resultCode == 200){
				switch(Command.fromString(opt)){
				case Get_Channel:
						channel_data.clear();
						String channel_all = resultData.getString("channel_all");
						int channel_cur = resultData.getInt("channel_cur");
						int channel_cur_cb = resultData.getInt("channel_cur_cb");
						// Holds the raw channel_cur value first so the loop below can match it
						// against each entry's freq.
						default_channel = channel_cur+"";
						// Converts a 2.4 GHz frequency in MHz to a channel number with integer
						// division: 2437 gives (2437-2412)/5+1 = 6, and 2412 gives 1.
						channel_cur = (channel_cur-2412)/5+1;	
						// Without a channel_all list, the spinner gets only the current channel,
						// keyed by its converted number with channel_cur_cb as its value, and
						// default_channel is overwritten with that number.
						if(channel_all == null){
							final int channel_num = channel_to_num(channel_cur);
							final String channel = "channel-"+channel_num;
							default_channel = channel_num+"";
							channel_data.put(channel_num, channel_cur_cb);
							Runnable runnableUi = new Runnable() {  
								public void run() {  
									adapter.add(channel);
									adapter.notifyDataSetChanged();
						        	myDialog.dismiss();
								}
							};
							handler.post(runnableUi);
							return;
						}
						// Stays 0 when no freq matches default_channel, so the first entry is
						// selected.
						int cur_index = 0;
						List<String> temp_list = new ArrayList<String>();
						try{
							// channel_all is a JSON array of objects with integer "freq" and "cb";
							// e.g. [{"freq":2437,"cb":40}] puts 2437→40 into channel_data and adds
							// item "channel-2437".
							JSONArray jsonArray= new JSONArray(channel_all);
				    		for(int i=0;i<jsonArray.length();i++){
					    		JSONObject temp_obj = jsonArray.getJSONObject(i);
					    		int freq = temp_obj.getInt("freq");
					    		int cb = temp_obj.getInt("cb");
					    		channel_data.put(channel_to_num(freq), cb);
				                if(default_channel.equals(freq+""))
				                	cur_index = i;
				                String temp = "channel-"+channel_to_num(freq);
				                temp_list.add(temp);
				    		}
				    		// Final copies let the posted Runnable read the index and list.
				    		final int index = cur_index;
				    		final List<String> fin_list = temp_list;
				    		Runnable runnableUi = new Runnable() {  
								public void run() {
									for(int i =0;i<fin_list.size();i++){
										adapter.add(fin_list.get(i).toString());
									}
									adapter.notifyDataSetChanged();
									spinner.setSelection(index);
									myDialog.dismiss();
								}
							};
							handler.post(runnableUi);
				    		
						}catch(Exception e){
							myDialog.dismiss();
							Runnable runnableUi = new Runnable() {  
								public void run() {  
									adapter.notifyDataSetChanged();
									AlertDialog.Builder builder = new AlertDialog.Builder(myActivity); 
									builder.setIcon(android.R.drawable.ic_dialog_info); 
									builder.setTitle(getResources().getString(R.string.activity_main_tishi ));
									builder.setMessage(getResources().getString(R.string.activity_admin_huoquchannelxinxishibaidouhaoqingjianchanindewangluopeizhi ));
									builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren ), null); 
									builder.setCancelable(true); 
									builder.create().show(); 
								}
							};
							handler.post(runnableUi);
							
						}
						break;
				// On success, reselects the position saved at confirmation and shows a success
				// alert; the list itself is not reloaded.
				case Add_Channel:
					myDialog.dismiss();
					Runnable runnableUi = new Runnable() {  
						public void run() {  
							adapter.notifyDataSetChanged();
							spinner.setSelection(default_channel_index);
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity); 
							builder.setIcon(android.R.drawable.ic_dialog_info); 
							builder.setTitle(getResources().getString(R.string.activity_main_tishi ));
							builder.setMessage(getResources().getString(R.string.activity_admin_xiugaixindaochenggong));
							builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren ), null); 
							builder.setCancelable(true); 
							builder.create().show(); 
						}
					};
					handler.post(runnableUi);
					break;
				}
			}else if(resultCode == 100){
				switch(Command.fromString(opt)){
				case Get_Channel:
					// With default_channel set to "", a later button press compares against "", so
					// any selected channel counts as a change.
					default_channel = "";
					myDialog.dismiss();
					Runnable runnableUi = new Runnable() {  
						public void run() {  
							adapter.notifyDataSetChanged();
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity); 
							builder.setIcon(android.R.drawable.ic_dialog_info); 
							builder.setTitle(getResources().getString(R.string.activity_main_tishi ));
							builder.setMessage(getResources().getString(R.string.activity_admin_huoquxindaoxinxishibaidouhaoqinghjianchanindewangluopeizhi ));
							builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren ), null); 
							builder.setCancelable(true); 
							builder.create().show(); 
						}
					};
					handler.post(runnableUi);
					break;
				case Add_Channel:
					default_channel = "";
					myDialog.dismiss();
					Runnable runnableUi1 = new Runnable() {  
						public void run() {  
							adapter.notifyDataSetChanged();
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity); 
							builder.setIcon(android.R.drawable.ic_dialog_info); 
							builder.setTitle(getResources().getString(R.string.activity_main_tishi ));
							builder.setMessage(getResources().getString(R.string.activity_admin_xiugaixindaoshibaidouhaoqingninjianchanindewangluopeizhi ));
							builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren ), null); 
							builder.setCancelable(true); 
							builder.create().show(); 
						}
					};
					handler.post(runnableUi1);					
					break;
				}
			}else{
				// Here the dialog is dismissed only if still showing, and confirming the alert
				// finishes the activity.
				switch(Command.fromString(opt)){
				case Get_Channel:
				case Add_Channel:
					if(myDialog.isShowing())
						myDialog.dismiss();
					Runnable runnableAuthFail = new Runnable() {  
						public void run() {  
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity); 
							builder.setIcon(android.R.drawable.ic_dialog_info); 
							builder.setTitle(getResources().getString(R.string.activity_main_tishi ));
							builder.setMessage(getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo ));
							builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren ), new DialogInterface.OnClickListener(){
						        @Override 
						        public void onClick(DialogInterface dialog, int which) { 						      
						        	finish();		       	
						        } 
						    }); 
							builder.setCancelable(true); 
							builder.create().show(); 
						}
					};
					handler.post(runnableAuthFail);
					break;
				}
			}
		}
	}


}
