/*
 * Shows a router's DHCP uplink mode and switches it between NAT and bridge. The view asks
 * workerService for the current settings with an intent that carries MyResultReceiver. Replies
 * arrive in onReceiveResult, which parses them and posts view updates to the main-thread handler.
 * A switch sends Add_Network_Mode, then change_network_mode polls the shared
 * network_mode_change_process state and the phone's Wi-Fi SSID. Once the phone is back on the same
 * network, a pingRunnable checks the router IP every two seconds before asking for the settings
 * again. Most state is static, so it outlives any one fragment instance.
 */
package calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import calretro.kisslink.MyAffirmCancelDialog.OnButtonClickListener;
import calretro.kisslink.R;
import calretro.kisslink.WifiAdmin;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.tab_Fragment.Fragment_RouteSetting;
import calretro.kisslink.workerService;

import org.json.JSONObject;

public class Fragment_network_dhcp extends BackHandledFragment{
	
	/**
	 * Kept so Fragment_finish can look up this fragment's tag in the fragment manager.
	 */
	Fragment my_fragment;
	View myView;
	/**
	 * Static, so every callback and polling task uses the activity of the most recently created
	 * view.
	 */
	static Activity myActivity;
	Context context;

	/**
	 * Created fresh for each ping phase in change_network_mode and shut down by the ping task,
	 * either on success or after its retries.
	 */
	static ScheduledExecutorService network_mode_change_scheduler;
	/**
	 * Progress of a mode switch. This class sets only 'start' when a switch is sent and 'none' on
	 * timeout. The poller also reacts to 'down' and 'up', which it sees only once this public
	 * field is set to them from outside this class.
	 */
	public static String network_mode_change_process = "none";
	static EditText dhcp_ip;
	static EditText gw_ip;
	static Button nb_dhcp_switch_btn_nat;
	static Button nb_dhcp_switch_btn_bridge;
	
	/**
	 * Last reported DHCP switch state, kept across instances so a recreated view paints the known
	 * state before the new reply arrives.
	 */
	static boolean dhcp_switch = false;
	
	/**
	 * Blocks a second Get_Dhcp request from onCreateView until onStart clears it.
	 */
	static boolean is_send_dhcp_req = false;
	/**
	 * Either 'nat' or 'bridge'. It decides which button looks selected and which mode a switch
	 * asks for.
	 */
	static String ap_dhcp_mode = "nat";
	/**
	 * Built with a null handler, so onReceiveResult runs on whatever thread delivers the result;
	 * every view change in it is therefore posted to handler.
	 */
	static MyResultReceiver resultReceiver;
	
	static boolean is_wifi_config = false;
	
	/**
	 * Counts runs of the change_network_mode poller; the run that finds it at 6 reports a timeout.
	 */
	static int network_mode_change_check_times = 0;
	/**
	 * Counts ping attempts made with a known router IP; a still-unreachable attempt that brings it
	 * to 11 ends with a failure message.
	 */
	static int network_mode_change_check_ping_times = 0;
	
	/**
	 * Created in onCreateView on the main thread, so posted runnables touch views there;
	 * change_network_mode also uses it as its timer.
	 */
	private static Handler handler = null;
	
	/**
	 * True only between onStart and onStop; results that arrive outside that window are dropped.
	 */
	boolean is_activity_run = false;
	
	private enum Command {
		Get_Dhcp, Add_Dhcp, Add_Network_Mode;

		// returns null for an unknown command name
		public static Command fromString(String Str) {
			// A null name also ends here as null, because the NullPointerException from valueOf is
			// swallowed like the IllegalArgumentException for unknown names.
			Command command = null;
			try {
				command = valueOf(Str);
			} catch (Exception e) {
			}
			return command;
		}
	};
	
	/**
	 * Set by onBackPressed and read by the next onCreateAnimator call, which resets it, so only
	 * the exit that follows a back press slides right.
	 */
	private static boolean is_press_back = false;

	@Override
	public void onResume() {
		super.onResume();
	    // Pairs with onPageEnd in onPause, so analytics time covers only the resumed period under
	    // this page name.
	    MobclickAgent.onPageStart("Fragment_network_dhcp"); 
	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("Fragment_network_dhcp"); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_network_config_dhcp, container, false);
		my_fragment = this;
		myView = rootView;
		myActivity = this.getActivity();
		context = this.getActivity();
        
		// Handler and receiver are replaced on every new view, and the static references then
		// point at the newest ones.
		handler = new Handler();
		resultReceiver = new MyResultReceiver(null);
		
		setTitleShowBack();

        dhcp_ip = (EditText) myView.findViewById(R.id.dhcp_ip);
        gw_ip= (EditText) myView.findViewById(R.id.gw_ip);
        nb_dhcp_switch_btn_nat = (Button) myView.findViewById(R.id.nb_dhcp_switch_btn_nat);
        nb_dhcp_switch_btn_bridge = (Button) myView.findViewById(R.id.nb_dhcp_switch_btn_bridge);
        
        // Paints the buttons from static values of an earlier load straight away; the Get_Dhcp
        // reply repaints them later.
        if (ap_dhcp_mode.equals("bridge"))
        	dhcp_mode_bridge();
        else if (ap_dhcp_mode.equals("nat"))
        	dhcp_mode_nat();
        
        nb_dhcp_switch_btn_nat.setOnClickListener(switch_btn_listener);
        nb_dhcp_switch_btn_bridge.setOnClickListener(switch_btn_listener);
        
        if (dhcp_switch)
        	enable_dhcp();
        else
        	disable_dhcp();
        
		// onCreateView runs before onStart, which clears the flag, so each new view normally sends
		// one request. The guard only blocks a second onCreateView with no onStart in between.
		if (!is_send_dhcp_req) {
			is_send_dhcp_req = true;
			Intent dhcp_intent = new Intent(myActivity, workerService.class);
			dhcp_intent.putExtra("receiver", resultReceiver);
			dhcp_intent.setAction("Get_Dhcp");
			
			myActivity.startService(dhcp_intent);
			// The progress bar stays up until a reply handler hides it.
			setProgressBarVisible();
		}
        
		return rootView;
	}
	
	@Override
	public void onStart() {
		is_activity_run = true;
		super.onStart();

		is_send_dhcp_req = false;
	}
	
	@Override
	public void onStop() {
		is_activity_run = false;
		super.onStop();
	}
	
	/**
	 * Slides the fragment by the screen width, with the duration taken from
	 * R.integer.animator_duration. On a display 1080 pixels wide, entering moves translationX from
	 * 1080 to 0. An exit after a back press goes from 0 to 1080, and any other exit goes from 0 to
	 * -1080.
	 */
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		Display display=  this.getActivity().getWindowManager().getDefaultDisplay();
		Point size= new Point();
		display.getSize(size);
		float displayWidth= size.x;
		
		Animator animator;
		if (enter) {
			animator = ObjectAnimator.ofFloat(this, "translationX", displayWidth, 0f);
			
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(new AnimatorListenerAdapter() {
				  @Override
				  public void onAnimationStart(Animator animation)
				  {
					 
				  }
				  
				  @Override
				  public void onAnimationEnd(Animator animation)
				  {
					myView.findViewById(R.id.left_line).setVisibility(View.GONE);
				  }
			});
		} else {
        	if (!is_press_back) {
				animator = ObjectAnimator.ofFloat(this, "translationX", 0f, -displayWidth); 
	
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
        	}
        	else {
				animator = ObjectAnimator.ofFloat(this, "translationX", 0f, displayWidth); 
	
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation)
					{
						// left_line is visible only while a back-press exit runs; it is hidden
						// when that exit ends or when an enter animation ends.
						myView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						myView.findViewById(R.id.left_line).setVisibility(View.GONE);
					}
				});
        	}
		}
		
		is_press_back = false;
		
		animator.setDuration(getActivity().getResources().getInteger(R.integer.animator_duration));
		return animator;
	}
	
	/**
	 * Marks the next exit as a back press only when a fragment tagged fragment_route_setting
	 * exists, and then also sets Fragment_RouteSetting.is_press_back_to_me. Otherwise the flag is
	 * cleared again so the exit slides left. It always returns false and pops nothing itself.
	 */
	@Override
	public boolean onBackPressed() {
		is_press_back = true;
		Fragment_RouteSetting fragment_routesetting = (Fragment_RouteSetting) myActivity.getFragmentManager().findFragmentByTag("fragment_route_setting");
		if (fragment_routesetting != null)
			Fragment_RouteSetting.is_press_back_to_me = true;
		else
			is_press_back = false;
		return false;
	}
	
	/**
	 * Shared by both mode buttons. A tap on the button of the mode already in use does nothing;
	 * any other tap asks for confirmation first.
	 */
	View.OnClickListener switch_btn_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if ((ap_dhcp_mode.equals("nat") && v.getId() == R.id.nb_dhcp_switch_btn_nat) ||
					(ap_dhcp_mode.equals("bridge") && v.getId() == R.id.nb_dhcp_switch_btn_bridge))
				return;
			
			Runnable runnableUi=new Runnable(){
	            @Override
	            public void run() {
					setDialogVISIBLE();
					mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_qiehuanmoshihuiduankaiwangluolianjiedouhaoqingwenshifoquerenxiugaiwenhao));
					mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
						
						@Override
						public void setOnPositiveClick() {
							// After confirmation the phone must have a readable SSID and a saved
							// configuration for its current network id. If either is missing, a
							// message with only a positive button is shown and nothing is sent.
							setDialogGONE();
							String SSID = null;
							WifiAdmin wifiInfo = new WifiAdmin(myActivity);
							if (wifiInfo.getWifiInfo() != null){
								SSID = wifiInfo.getSSID();
							}
							if (SSID == null){
								Runnable runnableUi = new Runnable() {
						            @Override
						            public void run() {
										setDialogVISIBLE();
										mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
										mMyAffirmCancelDialog.setNegativeBtnGONE();
										mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
											
											@Override
											public void setOnPositiveClick() {
												setDialogGONE();
											}
											
											@Override
											public void setOnNegativeClick() {
												
											}
										});
						            }
								};
								handler.post(runnableUi);
								return;
							} else {
								final WifiAdmin wifi = new WifiAdmin(myActivity);
								int wifi_index = wifi.getNetworkId();
								final String SSID_f = SSID;
								
								final WifiConfiguration wc = wifi.getConfiguration(wifi_index);
								
								is_wifi_config = false;
								if (wc == null) {
									Runnable runnableUi = new Runnable() {
							            @Override
							            public void run() {
											setDialogVISIBLE();
											mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qinglianjiewifiwangluo));
											mMyAffirmCancelDialog.setNegativeBtnGONE();
											mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
												
												@Override
												public void setOnPositiveClick() {
													setDialogGONE();
												}

												@Override
												public void setOnNegativeClick() {
													
												}
											});
							            }
									};
									handler.post(runnableUi);
									return;
								} else {
									// Asks for the opposite of the current mode: from 'nat' the
									// intent carries opt 'bridge' and mode 'dhcp'. ap_dhcp_mode is
									// not changed here; only a later Get_Dhcp reply updates it.
									if (ap_dhcp_mode.equals("nat")) {
										setProgressBarVisible();
										Intent intent = new Intent(myActivity, workerService.class);
										intent.putExtra("receiver", resultReceiver);
										intent.setAction("Add_Network_Mode");
										
										intent.putExtra("opt", "bridge");
										intent.putExtra("mode", "dhcp");
										
										myActivity.startService(intent);
									}
									else if (ap_dhcp_mode.equals("bridge")) {
										setProgressBarVisible();
										Intent intent = new Intent(myActivity, workerService.class);
										intent.putExtra("receiver", resultReceiver);
										intent.setAction("Add_Network_Mode");
										
										intent.putExtra("opt", "nat");
										intent.putExtra("mode", "dhcp");
										
										myActivity.startService(intent);
									} else
										return;
									
									// Polling starts right after the request. The SSID read before
									// the switch is the network the phone must return to, and
									// Get_Dhcp is the action sent once the router answers pings.
									setProgressBarVisible();
									network_mode_change_process = "start";
									change_network_mode(SSID_f, wifi, wc, "Get_Dhcp");
								}
							}
						}
						
						@Override
						public void setOnNegativeClick() {
							setDialogGONE();
						}
					});
	            }
			};
			handler.post(runnableUi);
		}
	};
	
	/**
	 * Polls switch progress on the main-thread handler, first 2 seconds after the call. Each run
	 * bumps network_mode_change_check_times and reschedules by state: 15 seconds for 'start', and
	 * 2 seconds for 'down' or for 'up' while no SSID can be read. Any other state, 'none'
	 * included, ends the loop with no message. If the state stays 'start', runs happen at 2, 17,
	 * 32, 47, 62 and 77 seconds, and the run at 92 seconds finds the counter at 6 and reports the
	 * timeout.
	 */
	void change_network_mode(final String connected_ssid, final WifiAdmin wifi, final WifiConfiguration wc, final String ACTION) {
		network_mode_change_check_times = 0;
		
		Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	if (network_mode_change_check_times > 5) {
            		// Drops any queued copy of this runnable before reporting, and the state
            		// returns to 'none'.
            		handler.removeCallbacks(this);

            		network_mode_change_process = "none";
            		Runnable runnableUi = new Runnable(){
    		            @Override
    		            public void run() {
    		        		setProgressBarGone();
    		                mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
    		                mMyAffirmCancelDialog.setMessage(myActivity.getString(R.string.fragment_routesetting_qiehuanshibai));
    		            	mMyAffirmCancelDialog.setNegativeBtnGONE();
    		            	mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
    							
    							@Override
    							public void setOnPositiveClick() {
    			                    mMyAffirmCancelDialog.setVisibility(View.GONE);
    							}
    							
    							@Override
    							public void setOnNegativeClick() {
    								
    							}
    						});
    		            }
    		        };
    		        handler.post(runnableUi);            		
            	} else {
	            	network_mode_change_check_times++;
	            	
	            	if (network_mode_change_process.equals("start")) {
	            		// start 15 second
	            		handler.postDelayed(this, 15000);
	            	} else if (network_mode_change_process.equals("down")) {
	            		handler.postDelayed(this, 2000);
	            	} else if (network_mode_change_process.equals("up")) {
	            		WifiAdmin wifiInfo = new WifiAdmin(myActivity);
	    				if (wifiInfo.getWifiInfo() != null) {
	    					String SSID = wifiInfo.getSSID();
	    					if (SSID != null) {
	    						// The phone is on the same network again. The router IP must be
	    						// known before pinging; if it is null, a message is shown and
	    						// polling stops.
	    						if (SSID.equals(connected_ssid)) {
	    							String kisslink_router_ip = workerService.get_router_ip(myActivity.getBaseContext());
		    						if (kisslink_router_ip == null) {
		    							Runnable runnableUi = new Runnable(){
		    					            @Override
		    					            public void run() {
		    					        		setProgressBarGone();
		    					                mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
		    					                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_weizhicuowu));
		    					            	mMyAffirmCancelDialog.setNegativeBtnGONE();
		    					            	mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
		    										
		    										@Override
		    										public void setOnPositiveClick() {
		    						                    mMyAffirmCancelDialog.setVisibility(View.GONE);
		    										}
		    										
		    										@Override
		    										public void setOnNegativeClick() {
		    											
		    										}
		    									});
		    					            }
		    					        };
		    					        handler.post(runnableUi);
		    							return;
		    						}
		    						
		    						// Hands off to one background thread that pings every 2
		    						// seconds, starting at once. The handler loop is not
		    						// rescheduled from this branch.
		    						network_mode_change_check_ping_times = 0;
		    						network_mode_change_scheduler = Executors.newScheduledThreadPool(1);
		    						network_mode_change_scheduler.scheduleWithFixedDelay(pingRunnable(ACTION), 0, 2, TimeUnit.SECONDS); 
	    						} else {
	    							// A different SSID after the switch ends polling with a
	    							// single-button message.
	    							Runnable runnableUi = new Runnable(){
	    					            @Override
	    					            public void run() {
	    					        		setProgressBarGone();
	    					                mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
	    					                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibaidouhaoqingchongxinlianjiekisslinkluyouqi));
	    					            	mMyAffirmCancelDialog.setNegativeBtnGONE();
	    					            	mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
	    										
	    										@Override
	    										public void setOnPositiveClick() {
	    											mMyAffirmCancelDialog.setVisibility(View.GONE);
	    										}

												@Override
												public void setOnNegativeClick() {
													
												}
	    									});
	    					            }
	    					        };
	    					        handler.post(runnableUi);
		    						return;
	    						}
	    					} else {
	    						handler.postDelayed(this, 2000);
	    					}
	    				} else {
	    					handler.postDelayed(this, 2000);
	    				}
	            	}
            	}
            }
		};
		handler.postDelayed(runnable, 2000);
	}
	
	/**
	 * Builds the task run by network_mode_change_scheduler. Each run with a known router IP counts
	 * one attempt and calls isReachable with a 500 ms timeout. Name or I/O errors are swallowed,
	 * so they count as an unreachable attempt. A null router IP counts nothing, so the task keeps
	 * waiting until an IP appears.
	 */
	private Runnable pingRunnable(final String ACTION){
		return new Runnable() {
			public void run() {
				String host = workerService.get_router_ip(myActivity.getBaseContext());
				if (null != host) {
					network_mode_change_check_ping_times++;
					boolean status = true;
	    	        try {
	    	        	InetAddress server = InetAddress.getByName(host);
	    	        	status = server.isReachable(500);
	    	            if(status){
	    	            	// On success the message is posted to the main thread, ACTION is sent
	    	            	// to workerService to reload the settings, and the scheduler is shut
	    	            	// down so no further pings start.
	    	            	Runnable runnableUi = new Runnable(){
	    			            @Override
	    			            public void run() {
	    			        		setProgressBarGone();
	    			                mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
	    			                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanchenggong));
	    			            	mMyAffirmCancelDialog.setNegativeBtnGONE();
	    			            	mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
	    								
	    								@Override
	    								public void setOnPositiveClick() {
	    				                    mMyAffirmCancelDialog.setVisibility(View.GONE);
	    								}
	    								
	    								@Override
	    								public void setOnNegativeClick() {
	    								}
	    							});
	    			            }
	    			        };
	    			        handler.post(runnableUi);
	    			        Intent intent = new Intent(myActivity, workerService.class);
	    			        intent.putExtra("receiver", resultReceiver);
	    			        intent.setAction(ACTION);
	    					myActivity.startService(intent);
	    					
	    					myActivity.findViewById(R.id.relativelayout_loading_progressbar).setVisibility(View.GONE);
	    					network_mode_change_scheduler.shutdown();
	    					return;
	    	            }
	    	        } catch (UnknownHostException e) {
	    	        } catch (IOException e) {
	    	        }
	    	        
					// Attempts 1 to 10 fail quietly, and the 11th failed attempt reports failure
					// and stops the scheduler. Ten fixed 2-second gaps separate those eleven
					// attempts, so this takes at least 20 seconds.
					if (network_mode_change_check_ping_times > 10) {
	                	Runnable runnableUi = new Runnable(){
				            @Override
				            public void run() {
				        		setProgressBarGone();
				                mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
				                mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_qiehuanshibai));
				            	mMyAffirmCancelDialog.setNegativeBtnGONE();
				            	mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
									
									@Override
									public void setOnPositiveClick() {
					                    mMyAffirmCancelDialog.setVisibility(View.GONE);
									}
									
									@Override
									public void setOnNegativeClick() {
									}
								});
				            }
				        };
				        handler.post(runnableUi);            		
						network_mode_change_scheduler.shutdown();
						return;
	                }
				}
			}
		};
	}
	
	void enable_switch_btn() {
	}
	
	void disable_switch_btn() {
	}
	
	/**
	 * Only repaints: NAT gets the selected left shape and white text, and bridge turns grey.
	 * dhcp_mode_bridge mirrors this. Neither changes ap_dhcp_mode.
	 */
	void dhcp_mode_nat() {
		nb_dhcp_switch_btn_nat.setBackgroundResource(R.drawable.switch_button_shape_left_selected);
		nb_dhcp_switch_btn_nat.setTextColor(getResources().getColor(R.color.white));
		nb_dhcp_switch_btn_bridge.setBackgroundResource(R.drawable.switch_button_shape_right_unselected);
		nb_dhcp_switch_btn_bridge.setTextColor(getResources().getColor(R.color.gray));
	}
	
	void dhcp_mode_bridge() {
		nb_dhcp_switch_btn_bridge.setBackgroundResource(R.drawable.switch_button_shape_right_selected);
		nb_dhcp_switch_btn_bridge.setTextColor(getResources().getColor(R.color.white));
		nb_dhcp_switch_btn_nat.setBackgroundResource(R.drawable.switch_button_shape_left_unselected);
		nb_dhcp_switch_btn_nat.setTextColor(getResources().getColor(R.color.gray));
	}
	
	void enable_dhcp() {
	}
	
	void disable_dhcp() {
	}
	
	/**
	 * Pops the back stack only while a fragment with this fragment's tag is still registered, so a
	 * call made after this fragment has been removed does nothing.
	 */
	private void Fragment_finish() {
		FragmentManager fManager = getActivity().getFragmentManager();
		Fragment fragment = fManager.findFragmentByTag(my_fragment.getTag());  
		if (fragment != null) {
			fManager.popBackStack();
		}
	}
	
	/**
	 * Handles workerService replies by resultCode, with the opt extra naming the request. Code 200
	 * applies the result. Code 100 shows a message for Get_Dhcp or Add_Dhcp. For those two
	 * commands, any other code shows a message whose positive button closes this fragment.
	 */
	class MyResultReceiver extends ResultReceiver {
		public MyResultReceiver(Handler handler) {
			super(handler);
		}
		
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (is_activity_run) {
				if (resultCode == 200) {
					String opt = resultData.getString("opt");
					Command cmd = Command.fromString(opt);
	
					switch (cmd) {
					case Get_Dhcp:
						final String dhcp_ip_f, gw_ip_f, wan_mode_f;
						String dhcp_ip_s = "", gw_ip_s = "", wan_mode_s = "";
						final String uplinktype_f, wan_status_f;
						String uplinktype = "", wan_status = "";
						
						// Expects a JSON body whose 'data' object holds switch, uplinktype, ip,
						// gateway, net_type, dns_server and wan_status. getString throws on any
						// missing key, so the catch sets dhcp_switch to false and any strings read
						// before that keep their values.
						String data = resultData.getString("data");
						try {
							
							JSONObject data_js = new JSONObject(data).getJSONObject("data");
							String dhcp_switch_j = data_js.getString("switch").trim();
							uplinktype = data_js.getString("uplinktype").trim();
	
							if (dhcp_switch_j.equals("on"))
								dhcp_switch = true;
							else
								dhcp_switch = false;
							
							dhcp_ip_s = data_js.getString("ip").trim();
							gw_ip_s = data_js.getString("gateway").trim();
							wan_mode_s = data_js.getString("net_type").trim();
							// The value is discarded, but this call still makes dns_server a
							// required key.
							data_js.getString("dns_server").trim();
							wan_status = data_js.getString("wan_status").trim();
							
							// An empty gateway or a net_type of 'error' sends Get_Dhcp again and
							// blocks this receiver's thread for 5 seconds. The progress bar stays
							// up, and each such reply repeats the cycle.
							if ("".equals(gw_ip_s) || "error".equals(wan_mode_s)) {
								Intent dhcp_intent = new Intent(myActivity, workerService.class);
								dhcp_intent.putExtra("receiver", resultReceiver);
								dhcp_intent.setAction("Get_Dhcp");
								
								myActivity.startService(dhcp_intent);
								Thread.sleep (5000);
							} else {
								setProgressBarGone();
							}
						} catch (Exception e) {
							dhcp_switch = false;
						}
						
						// Copied into finals so the posted runnable can capture them. After a
						// parse failure they hold whatever was read before the exception, or empty
						// strings.
						dhcp_ip_f = dhcp_ip_s;
						gw_ip_f = gw_ip_s;
						wan_mode_f = wan_mode_s;
						uplinktype_f = uplinktype;
						wan_status_f = wan_status;
						Runnable runnableUi=new Runnable(){
				            @Override
				            public void run() {
				            	// For these uplink and WAN states the fields and buttons are left
				            	// as they were, even though dhcp_switch has already been updated.
				            	if (uplinktype_f.equals("UPLINK_STATIC") || uplinktype_f.equals("UPLINK_DOWNLINK") || (wan_status_f.equals("inter_downlink") && uplinktype_f.equals("UPLINK_STATION")))
				            		return;
				            	
								if (dhcp_switch) {
									enable_dhcp();
									dhcp_ip.setText(dhcp_ip_f);
									gw_ip.setText(gw_ip_f);
									
									// Needs the word after the start of net_type. 'dhcp_nat' gives
									// index 5 and selects NAT, while a value that starts with
									// 'nat' gives 0 and falls to the last branch. That branch
									// records 'nat' and calls disable_dhcp without repainting the
									// buttons.
									if (wan_mode_f.indexOf("nat") > 0) {
										ap_dhcp_mode = "nat";
										dhcp_mode_nat();
									} else if (wan_mode_f.indexOf("bridge") > 0) {
										ap_dhcp_mode = "bridge";
										dhcp_mode_bridge();
									} else {
										ap_dhcp_mode = "nat";
										disable_dhcp();
									}
								} else {
									disable_dhcp();
								}
				            }
				        };
						handler.post(runnableUi);
						
						break;
						
					// Hides the progress bar, then shows a message with a positive button only.
					case Add_Dhcp:
						setProgressBarGone();
						Runnable runnableUi_ad = new Runnable(){
				            @Override
				            public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_jingtaiIPpeizhichenggong));
								mMyAffirmCancelDialog.setNegativeBtnGONE();
								mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
									
									@Override
									public void setOnPositiveClick() {
										setDialogGONE();
									}
									
									@Override
									public void setOnNegativeClick() {
										
									}
								});
				            }
						};
						handler.post(runnableUi_ad);
						
						break;
					// Only shows a message and leaves the progress bar up; change_network_mode and
					// the ping task hide it when they finish.
					case Add_Network_Mode:
						final Runnable runnableUi_an = new Runnable(){
				            @Override
				            public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.luyouqiduanyiwanchengpeizhi));
	            				mMyAffirmCancelDialog.setNegativeBtnGONE();
	            				mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
	            					
	            					@Override
	            					public void setOnPositiveClick() {
	            						setDialogGONE();
	            					}
	            					
	            					@Override
	            					public void setOnNegativeClick() {
	            						
	            					}
	            				});
							}
						};
						handler.post(runnableUi_an);
						
						break;
					}
				} else if (resultCode == 100) {
					String opt = resultData.getString("opt");
					Command cmd = Command.fromString(opt);
	
					switch (cmd) {
					case Get_Dhcp:
						// Resets the static state to what a fresh view would paint: switch off and
						// NAT.
						dhcp_switch = false;
						ap_dhcp_mode = "nat";
						Runnable runnableUi_gd = new Runnable(){
				            @Override
				            public void run() {
								disable_dhcp();
								dhcp_ip.setText("");
							    gw_ip.setText("");
							    
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.activity_main_huoquDHCPpeizhishibai));
								mMyAffirmCancelDialog.setNegativeBtnGONE();
								mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
									
									@Override
									public void setOnPositiveClick() {
										setDialogGONE();
									}
									
									@Override
									public void setOnNegativeClick() {
										
									}
								});
							}
						};
						handler.post(runnableUi_gd);
						
						break;
					case Add_Dhcp:
						Runnable runnableUi_ad = new Runnable(){
				            @Override
				            public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_presentation1_huoqujingtaiIPshibai));
								mMyAffirmCancelDialog.setNegativeBtnGONE();
								mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
									
									@Override
									public void setOnPositiveClick() {
										setDialogGONE();
									}
									
									@Override
									public void setOnNegativeClick() {
										
									}
								});
							}
						};
						handler.post(runnableUi_ad);
						
						break;
					}
	
					// Hidden for every code-100 reply, whichever command it was.
					setProgressBarGone();
				} else {
					String opt = resultData.getString("opt");
					Command cmd = Command.fromString(opt);
	
					switch (cmd) {
					case Get_Dhcp:
					case Add_Dhcp:
						// Both commands share one message with two buttons; only the positive
						// button pops this fragment, through Fragment_finish.
						Runnable runnableUi_gda = new Runnable(){
				            @Override
				            public void run() {
								setDialogVISIBLE();
								mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(R.string.fragment_routesetting_ninbushiluyouqideguanliyuanwufajinxingchaozuo));
								mMyAffirmCancelDialog.setOnButtonClickListener(new OnButtonClickListener() {
									
									@Override
									public void setOnPositiveClick() {
										setDialogGONE();
										Fragment_finish();
									}
									
									@Override
									public void setOnNegativeClick() {
										setDialogGONE();
									}
								});
							}
						};
						handler.post(runnableUi_gda);
						
						break;
	
					}
	
					setProgressBarGone();
				}
				
			}
		}
	}
}
