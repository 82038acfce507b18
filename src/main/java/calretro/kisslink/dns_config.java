/*
 * Loads the router's current primary and secondary DNS servers through workerService and lets the
 * user submit new ones. onCreate starts the service with action Get_Dnslist and a
 * MyResultReceiver, and shows a progress dialog. The receiver picks a branch from the result code
 * and the "opt" extra, fills the two EditTexts and keeps the loaded values as a baseline. The save
 * button checks the fields against that baseline and validates them, then asks for confirmation.
 * It holds the pending values in dns_primary_new/dns_secondary_new and starts the service with
 * action Add_Dns; on success the receiver promotes the pending values. is_activity_run, toggled by
 * onStart/onStop, makes the receiver drop results that arrive while the activity is stopped.
 */
package calretro.kisslink;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

public class dns_config extends Activity
{
	/**
	 * Constant names match the intent actions sent to workerService and the "opt" extra that comes
	 * back in each result.
	 */
	private enum Command
	{
		Get_Dnslist, Add_Dns;
		/**
		 * valueOf is case-sensitive and throws for unknown or null text; the exception is
		 * swallowed, so any string that is not exactly a constant name yields null.
		 */
		public static Command fromString(String Str)
		{
			Command command = null;
			try
			{
				command = Command.valueOf(Str);
			}
			catch (Exception e)
			{
			}
			return command;
		}
	};

	/**
	 * One instance travels in every request intent, so both the load and the save results arrive
	 * here. Code 200 means a reply was received, 100 means failure, and any other code falls to
	 * the last branch. It is built with a null Handler, so callbacks run on whatever thread the
	 * sender uses; UI work is therefore posted through handler.
	 */
	class MyResultReceiver extends ResultReceiver
	{
		public MyResultReceiver(Handler handler)
		{
			super(handler);
		}

		protected void onReceiveResult(int resultCode, Bundle resultData)
		{
			// Results that arrive after onStop are ignored entirely, including the dialog
			// dismissal below.
			if (!is_activity_run) return;
			myDialog.dismiss();
			if (resultCode == 200)
			{
				String opt = resultData.getString("opt");
				Command command = Command.fromString(opt);
				switch (command)
				{
				case Get_Dnslist:
					String string = resultData.getString("response");
					try
					{
						String response = string;
						// Only status 0 counts as success. For example,
						// {"status":0,"data":{"primary":"a"}} gives primary "a" and secondary "",
						// because the missing key throws and falls back to the empty string.
						JSONObject json = new JSONObject(response);
						int res = json.getInt("status");
						if (res == 0)
						{
							JSONObject data = json.getJSONObject("data");
							String primary, secondary;
							try
							{
								primary = data.getString("primary");
							}
							catch (Exception e)
							{
								primary = "";
							}
							try
							{
								secondary = data.getString("secondary");
							}
							catch (Exception e)
							{
								secondary = "";
							}
							// These become the baseline that the save button compares against and
							// that the cancel path restores.
							dns_primary = primary;
							dns_secondary = secondary;
							Runnable runnableUi = new Runnable()
							{

								@Override
								public void run()
								{
									// 更新界面
									EditText dns1 = (EditText) findViewById(R.id.dns_main);
									EditText dns2 = (EditText) findViewById(R.id.dns_bak);
									dns1.setText(dns_primary);
									dns2.setText(dns_secondary);
								}
							};
							handler.post(runnableUi);
						}
						else
						{
							// A non-zero status shows the same failure dialog as a parse error
							// below.
							Runnable runnableUi = new Runnable()
							{

								@Override
								public void run()
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
									builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setTitle(getResources().getString(R.string.activity_main_tishi));
									builder.setMessage(myActivity.getResources().getString(R.string.activity_main_huoqudnsxinxishibaidouhaoqingninjianchanindewangluopeizhi));
									builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
									builder.create().show();
								}
							};
							handler.post(runnableUi);
						}

					}
					catch (Exception e)
					{
						// Reached for malformed JSON or a missing "status" or "data" key.
						Log.e("ResultReceiver", "Exception,:" + e.getMessage());

						Runnable runnableUi = new Runnable()
						{

							@Override
							public void run()
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
								builder.setIcon(android.R.drawable.ic_dialog_info);
								builder.setTitle(getResources().getString(R.string.activity_main_tishi));
								builder.setMessage(getResources().getString(R.string.activity_main_huoqudnsxinxishibaidouhaoqingninjianchanindewangluopeizhi));
								builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
								builder.create().show();
							}
						};
						handler.post(runnableUi);
					}
					break;
				case Add_Dns:
					// Successful save: the pending values become the new baseline and are cleared.
					// Both updates run inside the posted runnable, so they happen on the main
					// thread together with the field refresh.
					Runnable runnableUi = new Runnable()
					{

						@Override
						public void run()
						{
							// 更新界面
							myDialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setTitle(getResources().getString(R.string.activity_main_tishi));
							builder.setMessage(getResources().getString(R.string.activity_main_xiugaihcenggongtanhao));
							builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
							builder.create().show();
							dns_primary = dns_primary_new;
							dns_secondary = dns_secondary_new;
							dns_primary_new = "";
							dns_secondary_new = "";
							EditText dns1 = (EditText) findViewById(R.id.dns_main);
							EditText dns2 = (EditText) findViewById(R.id.dns_bak);
							dns1.setText(dns_primary);
							dns2.setText(dns_secondary);

						}
					};
					handler.post(runnableUi);
					break;
				default:
					break;
				}
			}
			else if(resultCode == 100){
				// Failure: the baseline is cleared before either case runs. After a failed load or
				// a failed save, the fields show empty text and the next save compares against
				// empty strings.
				String opt = resultData.getString("opt");
				dns_primary = "";
				dns_secondary = "";
				Command command = Command.fromString(opt);
				switch (command)
				{
					case Get_Dnslist:
						Runnable runnableUi = new Runnable()
						{

							@Override
							public void run()
							{
								// 更新界面

								EditText dns1 = (EditText) findViewById(R.id.dns_main);
								EditText dns2 = (EditText) findViewById(R.id.dns_bak);
								dns1.setText(dns_primary);
								dns2.setText(dns_secondary);
								AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
								builder.setIcon(android.R.drawable.ic_dialog_info);
								builder.setTitle(getResources().getString(R.string.activity_main_tishi));
								builder.setMessage(getResources().getString(R.string.activity_main_huoqudnsxinxishibaidouhaoqingninjianchanindewangluopeizhi));
								builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren), null);
								builder.create().show();
							}
						};
						handler.post(runnableUi);
						break;
					case Add_Dns:
						myDialog.dismiss();
						dns_primary_new = "";
						dns_secondary_new = "";
						// Read here and captured as final so the posted runnable can append it to
						// the failure message.
						final String error_msg = resultData.getString("error");
						
						Runnable runnableUi2 = new Runnable()
						{

							@Override
							public void run()
							{
								// 更新界面

								EditText dns1 = (EditText) findViewById(R.id.dns_main);
								EditText dns2 = (EditText) findViewById(R.id.dns_bak);
								dns1.setText(dns_primary);
								dns2.setText(dns_secondary);
								AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
								builder.setIcon(android.R.drawable.ic_dialog_info);
								builder.setTitle(getResources().getString(R.string.activity_main_tishi));
								builder.setMessage(getResources().getString(R.string.activity_main_tianjiadnsxinxishibaidouhaocuowuxinximaohao)+error_msg);
								builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren), null);
								builder.create().show();
							}
						};
						handler.post(runnableUi2);
						break;
					default:
						break;
				}
			
			}
			else
			{
				// Any other result code shows one message for both commands. Confirming finishes
				// the activity; because the dialog is cancelable, dismissing it with back leaves
				// the activity open.
				String opt = resultData.getString("opt");
				Command command = Command.fromString(opt);
				switch (command)
				{
				case Get_Dnslist:
				case Add_Dns:
					if (myDialog.isShowing()) myDialog.dismiss();
					Runnable runnableUi = new Runnable()
					{
						public void run()
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setTitle(getResources().getString(R.string.activity_main_tishi));
							builder.setMessage(getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
							builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren), new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dns_config.this.finish();

								}
							});
							builder.setCancelable(true);
							builder.create().show();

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

	/**
	 * Reused for the Add_Dns request so that both replies reach the same callback.
	 */
	MyResultReceiver resultReceiver;

	private Activity myActivity;
	/**
	 * Replaced by each new request; the receiver dismisses whichever dialog is current.
	 */
	private ProgressDialog myDialog;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Pans the window so the focused field stays visible instead of resizing the layout when
		// the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_dns_config);
		// The custom sec_menu view supplies the tv_title and btn_left looked up below.
		getActionBar().setCustomView(R.layout.sec_menu);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.activity_main_luyoupeizhi));
		Button btn_left = (Button) findViewById(R.id.btn_left);

		btn_left.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dns_config.this.finish();
			}
		});
		dns_primary = "";
		dns_secondary = "";
		myActivity = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Created on the main thread during onCreate, so posted runnables run on the UI thread. It
		// exists before the service is started two lines later, so no result can arrive before it
		// is set.
		handler = new Handler();
		final String MY_ACTION = "Get_Dnslist";
		resultReceiver = new MyResultReceiver(null);
		Intent intent = new Intent(dns_config.this, workerService.class);
		intent.putExtra("receiver", resultReceiver);
		intent.setAction(MY_ACTION);
		startService(intent);
		// Indeterminate and cancelable by back, but not by touching outside (next line).
		myDialog = ProgressDialog.show(dns_config.this, getResources().getString(R.string.activity_main_zhengzaihuoquDNSxinxidiandian), getResources().getString(R.string.activity_main_lianjiehzhongdouhaoqingshaohoudiandian), true, true);
		myDialog.setCanceledOnTouchOutside(false);

		Button btn = (Button) findViewById(R.id.dns_config_btn);
		btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				EditText dns1 = (EditText) findViewById(R.id.dns_main);
				EditText dns2 = (EditText) findViewById(R.id.dns_bak);
				final String primary = dns1.getText().toString();
				final String secondary = dns2.getText().toString();
				// Unchanged input just closes the screen without a request. If the load returned
				// "" and "" and both fields are empty, this branch finishes first, so the
				// empty-input check below is reached only when at least one baseline value is
				// non-empty. The comparison uses the untrimmed text.
				if (dns_primary.equals(primary.toString()) && dns_secondary.equals(secondary.toString()))
				{
					finish();
				}
				else if (primary.length() == 0 && secondary.length() == 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle(getResources().getString(R.string.activity_main_tishi));
					builder.setMessage(getResources().getString(R.string.activity_main_qingshuruDNSdizhi));
					builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren), null);
					builder.create().show();
				}
				else
				if (primary.trim().length() != 0 && !isValidIp(primary.trim().toString()))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle(getResources().getString(R.string.activity_main_tishi));
					builder.setMessage(getResources().getString(R.string.activity_main_qingshuruhefadeIPdizhi));
					builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren), null);
					builder.create().show();
				}
				else if (secondary.trim().length() != 0 && !isValidIp(secondary.trim().toString()))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle(getResources().getString(R.string.activity_main_tishi));
					builder.setMessage(getResources().getString(R.string.activity_main_qingshuruhefadeIPdizhi));
					builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren), null);
					builder.create().show();
				}
				else
				{
					// The pending values are kept in fields rather than captured locals, so the
					// cancel button and the result handler can clear them.
					dns_primary_new = primary;
					dns_secondary_new = secondary;
					Runnable runnableUi = new Runnable()
					{

						@Override
						public void run()
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setTitle(getResources().getString(R.string.activity_main_tishi));
							builder.setMessage(getResources().getString(R.string.activity_main_shifiquerenxiugaidnsdizhi));
							builder.setPositiveButton(getResources().getString(R.string.activity_admin_detailqueren), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									final String MY_ACTION = "Add_Dns";
									// The Add_Dns request carries the pending values as the
									// "primary" and "secondary" extras.
									Intent intent = new Intent(myActivity, workerService.class);
									intent.putExtra("receiver", resultReceiver);
									intent.putExtra("primary", dns_primary_new);
									intent.putExtra("secondary", dns_secondary_new);
									intent.setAction(MY_ACTION);
									startService(intent);
									// Assigned to myDialog so that the receiver dismisses this
									// dialog when the save result arrives.
									myDialog = ProgressDialog.show(myActivity, getResources().getString(R.string.activity_main_zhengzaixiugaidnsxinxidiandian), myActivity.getResources().getString(R.string.activity_main_lianjiezhongqingshaohou), true, true);
								}
							});
							builder.setNegativeButton(myActivity.getResources().getString(R.string.fragment_routesetting_quxiao), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									// Cancel discards the pending values and puts the last loaded
									// values back into the fields.
									dns_primary_new = "";
									dns_secondary_new = "";
									EditText dns1 = (EditText) findViewById(R.id.dns_main);
									EditText dns2 = (EditText) findViewById(R.id.dns_bak);
									dns1.setText(dns_primary);
									dns2.setText(dns_secondary);
								}
							});

							builder.create().show();
						}
					};
					handler.post(runnableUi);

				}
			}
		});

	}

	/**
	 * True between onStart and onStop; the receiver reads it to decide whether to handle a result.
	 */
	boolean is_activity_run;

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

	private Handler handler = null;
	private String dns_primary = "", dns_secondary = "", dns_primary_new = "", dns_secondary_new = "";
	OnClickListener dns_change_yes = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
		}
	};
	/**
	 * Clears the pending values, the same reset the confirm dialog's cancel button performs.
	 */
	OnClickListener dns_change_no = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			dns_primary_new = "";
			dns_secondary_new = "";
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
		// space hides the keyboard of the focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	private static boolean isValidIp(final String ip)
	{
		return InetAddressUtils.isIPv4Address(ip);
	}

}
