/*
 * Lets the user view and change a router's primary and secondary DNS addresses by sending commands
 * to workerService and handling its replies. onCreateView inflates the form, starts a Get_Dnslist
 * request behind a progress dialog and wires the button. The button validates the input and, after
 * a confirmation dialog, starts an Add_Dns request. MyResultReceiver gets each reply, closes the
 * progress dialog and branches on the result code and on the command name in "opt". dns_primary
 * and dns_secondary hold the last values known for the router, while dns_primary_new and
 * dns_secondary_new hold a confirmed edit until its reply arrives; UI work goes through handler.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.R;
import calretro.kisslink.workerService;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

public class Fragment_dns_config extends Fragment {


    private Context context;
    private View myView;
	private Handler handler=null;
	private Activity myActivity;
    /**
     * Last values known for the router. The button compares the text fields against them to decide
     * whether anything changed, and the cancel and failure paths write them back into the fields.
     */
    private String dns_primary = "";
    private String dns_secondary = "";
    /**
     * The pair the user confirmed, kept between the Add_Dns request and its reply. A successful
     * reply copies it into dns_primary and dns_secondary, while cancel or a 100-coded reply clears
     * it.
     */
    private String dns_primary_new = "";
    private String dns_secondary_new = "";
    private ProgressDialog myDialog;
	InputMethodManager imm;
	/**
	 * Set at the end of onCreateView; onReceiveResult drops every reply while it is false.
	 */
	boolean is_activity_run = false;
	//command result receiver
	MyResultReceiver resultReceiver;

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking through MobclickAgent, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("Fragment_dns_config"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_dns_config");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The application context starts the service and fetches system services, while the
		// activity is kept for the dialogs, which need an activity context to be shown.
		context = this.getActivity().getApplicationContext();
		myActivity = this.getActivity();
		// Created here on the main thread, so the receiver callbacks can post their UI work back
		// to it.
		handler = new Handler();
		// Cleared so the fields count as empty until the Get_Dnslist reply fills them.
		dns_primary = "";
		dns_secondary = "";

		//get the keyboard input service
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = inflater.inflate(R.layout.fragment_route_setting, container, false);
		myView = view;

		//Get the current DNS configuration
		String MY_ACTION ="Get_Dnslist";
		// No handler is given, so onReceiveResult is not posted to the main thread; its callbacks
		// post UI updates through handler instead. The same receiver is passed again with each
		// Add_Dns request.
		resultReceiver = new MyResultReceiver(null);

		//get dns list
		Intent intent = new Intent(context,workerService.class);
		intent.putExtra("receiver", resultReceiver);
		intent.setAction(MY_ACTION);
		// onReceiveResult reads the command name from the reply's "opt" extra to route the reply
		// to the matching case.
		context.startService(intent);

		//Create the progress dialog
		myDialog = ProgressDialog.show(myActivity,
				myActivity.getResources().getString(R.string.activity_main_zhengzaihuoquDNSxinxidiandian),
				myActivity.getResources().getString(R.string.activity_main_lianjiehzhongdouhaoqingshaohoudiandian), true, true);
		// The last argument of show made the dialog cancelable with the back key, while this line
		// stops a tap outside from hiding it.
		myDialog.setCanceledOnTouchOutside(false);

		//Get the button
		Button btn = (Button)myView.findViewById(R.id.dns_config_btn);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText dns1 = (EditText)myView.findViewById(R.id.dns_main);
				EditText dns2 = (EditText)myView.findViewById(R.id.dns_bak);

				//Check to see if the user really change the DNS configuration
				String primary = dns1.getText().toString();
				String secondary = dns2.getText().toString();

				if(!dns_primary.equals(primary.toString()) || !dns_secondary.equals(secondary.toString())) {

					//if both primary and secondary are empty
					if(primary.length() == 0 && secondary.length() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
						builder.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshuruDNSdizhi));
						builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren),null);
						builder.create().show();
					}//end if both empty

					//if primary is not empty and not a valid IP address
					else if(primary.trim().length() != 0 && !isValidIp(primary.trim().toString())) {

						AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
						builder.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshuruhefadeIPdizhi));
						builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren),null);
						builder.create().show();

					}//end primary is invalid

					//if secondary is not empty and not a valid IP address
					else if(secondary.trim().length() != 0 && !isValidIp(secondary.trim().toString())) {

						AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
						builder.setMessage(myActivity.getResources().getString(R.string.activity_main_qingshuruhefadeIPdizhi));
						builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren),null);
						builder.create().show();
					}//end secondary is invalid
					else {

						//--------------------------------------------------------------------------------
						//get DNS configuration from user
						//--------------------------------------------------------------------------------
						dns_primary_new = primary;
						dns_secondary_new = secondary;

						//Create alertDialog to confirm the modification
						Runnable runnableUi=new Runnable(){
							@Override
							public void run() {

							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
								builder.setIcon(android.R.drawable.ic_dialog_info);
								builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
								builder.setMessage(myActivity.getResources().getString(R.string.activity_main_shifiquerenxiugaidnsdizhi));
								builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), new DialogInterface.OnClickListener() {

                                    @Override
									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();
                                        // Sends the pending pair. The reply comes to
                                        // MyResultReceiver, which commits the pair on success or
                                        // clears it.
                                        String MY_ACTION ="Add_Dns";

										//Send the new DNS configuration to the router.
										Intent intent = new Intent(myActivity, workerService.class);
										intent.putExtra("receiver", resultReceiver);
										intent.putExtra("primary", dns_primary_new);
										intent.putExtra("secondary", dns_secondary_new);
										intent.setAction(MY_ACTION);
										context.startService(intent);

										//Create the progress dialog
										myDialog = ProgressDialog.show(myActivity,
                                                myActivity.getResources().getString(R.string.activity_main_zhengzaixiugaidnsxinxidiandian),
												myActivity.getResources().getString(R.string.activity_admin_lianjiezhongdouhaoqingshaohoudiandian), true, true);
									}
								});
								builder.setNegativeButton(myActivity.getResources().getString(R.string.fragment_routesetting_quxiao), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancel drops the pending pair and puts the last router
										// values back into the fields, undoing the user's edits.
										dns_primary_new = "";
										dns_secondary_new = "";
                                        EditText dns1 = (EditText) myView.findViewById(R.id.dns_main);
                                        EditText dns2 = (EditText) myView.findViewById(R.id.dns_bak);
										dns1.setText(dns_primary);
										dns2.setText(dns_secondary);
									}
								});
								builder.create().show();

							}
						};handler.post(runnableUi);
					}

				}//end we have to modify DNS configuration
			}
		});
		is_activity_run = true;
		return view;
	}

	private static boolean isValidIp(String ip) {

		return InetAddressUtils.isIPv4Address(ip);
	}



    //Define the onReceiveResult function that will be called when the service wants to send the result to us.
    class MyResultReceiver extends ResultReceiver {

        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

			// A reply that arrives before onCreateView has finished is ignored.
			if (!is_activity_run) return;

			//dismiss the dialog
			myDialog.dismiss();

            //region resultCode==200 (everything goes fine)
            if (resultCode == 200) {

                String opt = resultData.getString("opt");

                // fromString turns the "opt" text into a Command constant.
                switch (Command.fromString(opt)) {

                    case Get_Dnslist:
                        //Get the return string
                        String string = resultData.getString("response");
                        try {

							String response = string;
                            //Go through the data format
                            JSONObject json = new JSONObject(response);
                            // Only status 0 counts as success; any other status shows the same
                            // alert as a parse failure.
                            int res = json.getInt("status");

							//if return OK
							if (res == 0) {

                                //Get the data part
                                JSONObject data = json.getJSONObject("data");

                                //If there is dns configuration in primary, set the primary dns value
                                String primary;
                                // getString throws when the key is missing; that is caught and
                                // becomes an empty field, so one unset server does not fail the
                                // whole load.
                                try {
                                    primary = data.getString("primary");
                                } catch (Exception e) {
                                    primary = "";
                                }

                                String secondary;
                                try {
                                    secondary = data.getString("secondary");
                                } catch (Exception e) {
                                    secondary = "";
                                }


                                //Store the current DNS configuration
								dns_primary = primary;
								dns_secondary = secondary;

                                //Update the DNS on the fragment
                                Runnable runnableUi = new Runnable() {
                                    @Override
                                    public void run() {

										EditText dns1 = (EditText)myView.findViewById(R.id.dns_main);
										EditText dns2 = (EditText)myView.findViewById(R.id.dns_bak);
										dns1.setText(dns_primary);
										dns2.setText(dns_secondary);
									}
								};
								handler.post(runnableUi);


							} else {

								//获取DNS失败
								Runnable runnableUi = new Runnable() {
									@Override
									public void run() {

										AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
										builder.setIcon(android.R.drawable.ic_dialog_info);
										builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
										builder.setMessage(myActivity.getResources().getString(R.string.activity_main_huoqudnsxinxishibaidouhaoqingninjianchanindewangluopeizhi));
										builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
										builder.create().show();
									}
								};
								handler.post(runnableUi);

                            }//end status !=0
							
                        } catch (Exception e) {

                            // Any exception from parsing the response or reading its fields lands
                            // here and shows the same alert as a non-zero status.
                            Runnable runnableUi = new Runnable() {
                                @Override
                                public void run() {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                    builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
									builder.setMessage(myActivity.getResources().getString(R.string.activity_main_huoqudnsxinxishibaidouhaoqingninjianchanindewangluopeizhi));
									builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
                                    builder.create().show();
                                }
                            };
                            handler.post(runnableUi);
                        }//end if

                        break;
                    // On success the pending pair becomes the current router values inside the
                    // posted runnable, and the fields then show them.
                    case Add_Dns:

					//Add DNS command is OK.
                    Runnable runnableUi= new Runnable() {
                        @Override
                        public void run() {

						myDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
						builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
                        builder.setMessage(myActivity.getResources().getString(R.string.activity_main_xiugaihcenggongtanhao));
                        builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
						builder.create().show(); //show OK dialog

						// The copy runs on the main thread inside the runnable, after the success
						// alert is shown.
						dns_primary = dns_primary_new;
						dns_secondary = dns_secondary_new;

						dns_primary_new = "";
						dns_secondary_new = "";

						//Show the new configuration
						EditText dns1 = (EditText) myView.findViewById(R.id.dns_main);
						EditText dns2 = (EditText) myView.findViewById(R.id.dns_bak);
						dns1.setText(dns_primary);
						dns2.setText(dns_secondary);

                        }
                    };
                    handler.post(runnableUi);
                    break;
				default:
					break;
			}//end which command
		}
            //endregion
            //region resultCode==100
			else if (resultCode == 100) {

				String opt = resultData.getString("opt");
				// A 100-coded reply clears the known values for both commands. The fields are
				// emptied, and on the next button press any non-empty entry counts as a change.
				dns_primary = "";
				dns_secondary = "";

				switch (Command.fromString(opt)) {

                case Get_Dnslist:

					//获取DNS失败
					Runnable runnableUi = new Runnable() {
						@Override
						public void run() {

							//Show the new configuration
							EditText dns1 = (EditText) myView.findViewById(R.id.dns_main);
							EditText dns2 = (EditText) myView.findViewById(R.id.dns_bak);
							dns1.setText(dns_primary);
							dns2.setText(dns_secondary);

							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
							builder.setMessage(myActivity.getResources().getString(R.string.activity_main_huoqudnsxinxishibaidouhaoqingninjianchanindewangluopeizhi));
							builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
							builder.create().show();
						}
					};
					handler.post(runnableUi);
					break;
				case Add_Dns:

					 // The pending pair is dropped, so the fields fall back to the cleared known
					 // values.
					 myDialog.dismiss();
					dns_primary_new = "";
					dns_secondary_new = "";

					// The service's error text is appended to the alert message.
					String error_msg = resultData.getString("error");

					Runnable runnableUi1 = new Runnable() {
						@Override
						public void run() {

							//Show the new configuration
							EditText dns1 = (EditText) myView.findViewById(R.id.dns_main);
							EditText dns2 = (EditText) myView.findViewById(R.id.dns_bak);
							dns1.setText(dns_primary);
							dns2.setText(dns_secondary);

							AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
							builder.setMessage(myActivity.getResources().getString(R.string.activity_main_tianjiadnsxinxishibaidouhaocuowuxinximaohao) + error_msg);
							builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), null);
							builder.create().show();
						}
					};
					handler.post(runnableUi1);
					break;
				default:
					break;
			}//end which command
		}
            //endregion
            //region any other result code
			else {

				// Any other result code shows one shared alert for both commands and leaves the
				// known and pending values as they were.
				String opt = resultData.getString("opt");

				switch (Command.fromString(opt)) {

				    case Get_Dnslist:
				    case Add_Dns:

                        // Dismissed only when it is still showing.
                        if(myDialog.isShowing()) {
                            myDialog.dismiss();
                        }

						Runnable runnableUi = new Runnable() {
							@Override
							public void run() {

								AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
								builder.setIcon(android.R.drawable.ic_dialog_info);
								builder.setTitle(myActivity.getResources().getString(R.string.activity_main_tishi));
								builder.setMessage(myActivity.getResources().getString(R.string.activity_main_ninbushiluyouqideguanliyuandouhaowufajinxingchaozuo));
								// The empty listener only closes the dialog when the button is
								// pressed.
								builder.setPositiveButton(myActivity.getResources().getString(R.string.activity_admin_detailqueren), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								// The alert can also be closed with the back key.
								builder.setCancelable(true);
								builder.create().show();
							}
						};
						handler.post(runnableUi);
						break;
					default:
						break;
			}//end which command
			}//end which result code
            //endregion
        }//end onReceiveResult
    }//end class definition

    //Event listener for Dialog Yes button
    View.OnClickListener dns_change_yes = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };


    //Event listener for Dialog No button
    View.OnClickListener dns_change_no = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clears the pending pair, the same step the confirmation dialog's cancel button
            // takes.
            dns_primary_new = "";
            dns_secondary_new = "";
        }
    };


	/**
	 * The constant names must match the "opt" strings exactly, because valueOf is case-sensitive.
	 */
	private enum Command {

		Get_Dnslist,
		Add_Dns;

		/**
		 * Returns null for any string that is not a constant name, including null input, because
		 * valueOf throws in both cases and the exception is caught.
		 */
		public static Command fromString(String Str) {
			try {
				return valueOf(Str);
			} catch (Exception ex) {
				return null;
			}
		}
	}

}//end fragment class
