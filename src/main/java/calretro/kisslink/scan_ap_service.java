/*
 * Keeps a local database that maps a router's MAC address to its current LAN IP, refreshing it
 * from the kernel ARP table. On create it schedules two recurring jobs. The fast job runs every
 * 240 s and also on each start command and each connectivity-up broadcast; it checks the joined
 * access point's cached IP and sweeps the /24 subnet when that IP is missing, silent or owned by
 * another MAC. The slow job runs every 480 s and records every matching host whose HTTP endpoint
 * answers. All jobs and ping threads share one dbManager, opened and closed around each use.
 */
package calretro.kisslink;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config.Fragment_network_dhcp;
import calretro.kisslink.tab_Fragment.router_config_Fragment.Internet_config.Fragment_network_station;
import calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting.Fragment_ssid_detail;
import calretro.kisslink.tab_Fragment.router_config_Fragment.wifi_setting.Fragment_ssid_detail_advance;

public class scan_ap_service extends Service {
	
	 /**
	  * Fast sweep: 50 threads for 255 hosts with a 500 ms ping timeout, so about six rounds
	  * (255/50 rounded up), roughly 3 s if nothing answers.
	  */
	 private final static int NB_THREADS        = 50;
	 /**
	  * Slow sweep: 5 threads give 51 rounds, about 25.5 s of ping timeouts plus HTTP time per
	  * answering host, all inside the 60 s wait.
	  */
	 private final static int NB_THREADS_SLOW   = 5;
	 
	 BroadcastReceiver receiver;
	 Context context ;
	 
	 /**
	  * Filled in onCreate from the app's database directory; stays null until then.
	  */
	 String DB_PATH     = null;
	 String DB_NAME     = "nb_kisslink";
	 /**
	  * Read from a string resource in onCreate and used by create_db.
	  */
	 String AP_TABLE_NAME   = null;
	 DBManager dbManager    = null ;
	 AlarmManager mAlarmManager = null;
	 PendingIntent mPendingIntent = null;
	
	 String LOG_TAG     = "scan_ap_service";
	 private Handler handler = null;
	 private ScheduledExecutorService scheduler = null;
	 

	
	//網路完好監測
	public static boolean isWifiConnect(Context context) {
   	 
	        // Uses the per-type network query, so this is true only while the Wi-Fi network itself
	        // reports connected.
	        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        return  mWifi.isConnected();
	            
	 }
	 
	//get the bssid of the connected router, null when wifi is off
	 public static String get_router_bssid(Context context)
	 {
		 // Returns null when Wi-Fi is disabled or the connection info has no BSSID. Otherwise the
		 // BSSID is lowercased, so later prefix and substring comparisons against ARP text are
		 // case-consistent.
		 String WifiMac;
		 WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		 if (!wm.isWifiEnabled()) {
			
	 			WifiMac= null;
	 			return WifiMac;
	 		}
		 WifiInfo wifiInfo = wm.getConnectionInfo();
		 WifiMac = wifiInfo.getBSSID();
		 if (WifiMac == null) {
			 	
	    		return WifiMac; 
	    	 } else {
	    		 
	    		 return WifiMac.toLowerCase();
	    	 }
	 
	 }
	 
		
	    /**
	     * Null input gives false. The lowercased address must start with cc:10:a3, or with a first
	     * octet made of one listed character followed by e and then :10:a3. For example
	     * "8e:10:a3:00:00:01" matches, while "cc:10:a4:00:00:01" does not.
	     */
	    public static boolean check_bssid(String WifiMac) 
		{
	        boolean result = false;
	    	if (WifiMac != null)
	    	{
		    	String patternStr     = "^cc:10:a3.*";
		        String patternstr     = "^[8,a,b,c,d,e,f]e:10:a3.*";
		        String s = WifiMac.toLowerCase();
		        if ( (Pattern.matches(patternStr, s)) || (Pattern.matches(patternstr, s)))
		        {
		        	result = true;
		        }
	        }
	        return result; 
	    }
	 
	    /**
	     * Each ARP line is split on whitespace: column 0 is the IP and column 3 is the hardware
	     * address. The header line never equals an IP. The first matching row wins; no match or
	     * any read error gives null.
	     */
	    public static String getMACFromIP(String IP) {
	        BufferedReader br = null;
	        try {
	            br = new BufferedReader(new FileReader("/proc/net/arp"));
	            String line;
	            while ((line = br.readLine()) != null) {
	            	
	                String ipaddr = line.split("\\s+")[0];
	                
	               if(ipaddr.equals(IP)) {
	                return line.split("\\s+")[3];
	                }
	            }
	        } catch (Exception e) {
	        } finally {
	            try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        return null;
	    }

	    /**
	     * Reverse lookup in the ARP table that tolerates a different last hex digit. A row
	     * qualifies when it contains MAC minus its final character, and when the last digit of its
	     * column-3 address has the same 8-bit as MAC's last digit. It returns column 0 of the
	     * first such row. Any exception, including a non-hex last digit, ends the search with
	     * null.
	     */
	    public static String getIPFromMac(String MAC) {
	        BufferedReader br = null;
	        try {
	            String tmp_mac_addr    = null;
	            br = new BufferedReader(new FileReader("/proc/net/arp"));
	            String line;
	            
	            while ((line = br.readLine()) != null) {
	            	
	            	// Example: for MAC "cc:10:a3:12:34:5a", a row holding "cc:10:a3:12:34:58"
	            	// passes here. It also passes bssid_comp, because a (1010) and 8 (1000) both
	            	// have bit 8 set; "...:52" would be rejected.
	            	if ( (line.indexOf(MAC.substring(0,MAC.length()-1))) >= 0 ) 
	            	{
	            		tmp_mac_addr = line.split("\\s+")[3];
	            		String last_str        = tmp_mac_addr.substring(tmp_mac_addr.length()-1,tmp_mac_addr.length()) ;
	            		String original_mac_last_str   = MAC.substring(MAC.length()-1,MAC.length()) ;
	            		if ( bssid_comp(last_str, original_mac_last_str))
	            		{
	            			return line.split("\\s+")[0];
	            		}
	            	}
	            }
	        } catch (Exception e) {
	        } finally {
	            try {
	                br.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        return null;
	    }

	    
	    //Replaces the last hex digit of the bssid with 0 or 8, depending on its 8-bit
	    public static String bssid_convert (String bssid)
	    {
	    	// Assumes six colon-separated two-character octets; fewer octets throw
	    	// ArrayIndexOutOfBoundsException. Example: "aa:bb:cc:dd:ee:5b" becomes
	    	// "aa:bb:cc:dd:ee:58", and "aa:bb:cc:dd:ee:53" becomes "aa:bb:cc:dd:ee:50".
	    	String bssid_3pair = bssid.split(":")[5];
	    	String last = bssid_3pair.substring(1,2);
	    	bssid_3pair = bssid_3pair.substring(0,1);
	    	int last_int = 0;
	    	if (Integer.parseInt(last,16) >= 8)
	    	{
	    		last_int = 8;
	    	}
	    	return bssid.split(":")[0]+":"+bssid.split(":")[1]+":"+bssid.split(":")[2]+":"+bssid.split(":")[3]+":"+bssid.split(":")[4] + ":"+bssid_3pair + (last_int);
	    } 
	    
	    
	    /**
	     * Each argument must be a single hex digit; anything else throws NumberFormatException.
	     * Only bit value 8 is compared, so "9" and "f" are equal here, while "7" and "8" are not.
	     */
	    public static boolean bssid_comp(String a, String b)
	    {
	    	
	    	int a_int = Integer.parseInt(a,16);
	    	int b_int = Integer.parseInt(b,16);
	    	if ( (a_int & 8) == (b_int & 8))
	    	{
	    		return true;
	    	} else {
	    		return false;
	    	}
	    }
	    @Override
	    public void onCreate() 
	    {
	    	context = getBaseContext();
	    	
	    	AP_TABLE_NAME     = context.getString(R.string.scan_db_tablename);
	    	
	    	handler = new Handler();
	    	DB_PATH           = getApplicationContext().getDatabasePath(DB_NAME).getPath();
	    	
	    	dbManager      = new DBManager(getBaseContext(), DB_NAME , DB_PATH, AP_TABLE_NAME  );
			dbManager.open_db(context);
			
			
			dbManager.close_db();
			
	    	
	    	//background scan thread
	    	scheduler = Executors.newScheduledThreadPool(2);
	    	// Fixed delay counts from the end of each run, with no initial delay. Runner only
	    	// launches a thread and returns, so the 240 s counts from the launch, not from the end
	    	// of its scan. Two pool threads keep the slow job, which blocks for its whole sweep,
	    	// from holding back the fast one.
	    	scheduler.scheduleWithFixedDelay(new Runner(), 0L, 240, TimeUnit.SECONDS);
	    	scheduler.scheduleWithFixedDelay(new Runner_slow_ping(), 0L, 480, TimeUnit.SECONDS); // 慢速scan來更新db中的資料
	    	
	    	// Registered here and unregistered in onDestroy; the receiver drives a fresh Runner on
	    	// every connect.
	    	receiver = new NetBroadCastReciver();
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	        registerReceiver(receiver, filter);
	    	super.onCreate();
	    	
	    }
	 
	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) 
	    {
	    	// Each start request triggers an extra immediate check. START_STICKY asks the system
	    	// to recreate the service if it is killed.
	    	handler.post(new Runner());
	    	return START_STICKY;
	    }	 
	    @Override
	    public void onDestroy() 
	    {
	    	super.onDestroy();
	    	unregisterReceiver(receiver);
	    	// shutdownNow interrupts a running sweep; the interrupted awaitTermination is
	    	// swallowed and the job just returns.
	    	scheduler.shutdownNow();
	    }
	 
		@Override
		public IBinder onBind(Intent intent) {
			// Binding is not supported; the service is only started.
			throw new UnsupportedOperationException("Not yet implemented");
		}
	 
	
	    private boolean create_db()
		{
	    	// Drops and recreates the table with _id, time, ip and mac columns, so every stored
	    	// row is lost.
	    	SQLiteDatabase db         = openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null); 
	        db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);
	    	db.execSQL("CREATE TABLE " + AP_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time VARCHAR, ip VARCHAR, mac VARCHAR)");
	    	db.close();
	    	return true;
		}

	    private void doScan() 
		{
	        // Create fixed thread pool
	        String subnet = get_subbet();
			subnet = subnet.substring(0, subnet.lastIndexOf(".") + 1);
	        ExecutorService executor = Executors.newFixedThreadPool(NB_THREADS);
	        for (int dest=0; dest<255; dest++)
	        {
	            String host=subnet + dest;
	            executor.execute(pingRunnable(host));
	           
	        }
	        // Wait for completion ,
	        executor.shutdown();
	        try {
				// Waits at most 60 s; pings still queued after that keep running in the background
				// while the caller reads the ARP table.
				executor.awaitTermination(60000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
	    }
	    
	    
	    
	    /**
	     * Same /24 sweep as doScan, but with fewer threads, and each answering host is checked and
	     * written to the database.
	     */
	    private void doScan_slow_and_updatedb() 
		{
	        // Create fixed thread pool
	        String subnet = get_subbet();
			subnet = subnet.substring(0, subnet.lastIndexOf(".") + 1);
	        ExecutorService executor = Executors.newFixedThreadPool(NB_THREADS_SLOW);
	        for (int dest=0; dest<255; dest++)
	        {
	            final String host=subnet + dest;
	            executor.execute(pingRunnable_update_db(host));
	           
	        }
	        // Wait for completion ,
	        executor.shutdown();
	        try {
				executor.awaitTermination(60000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
	    }
	 
	 
	    /**
	     * Ping and lookup failures are ignored; each task only causes the kernel to resolve the
	     * host's MAC.
	     */
	    private Runnable pingRunnable(final String host) {
	        return new Runnable() {
				@Override
				public void run() {
					 try {
			                if (InetAddress.getByName(host).isReachable(500)) 
			                {
			                	//ping only fills the arp table, the result is not used here
			                }
			               
			      
			            } 
			            catch (UnknownHostException e)
			            {
			           
			            } catch (IOException e) 
			            {
			            
			            }
				}
	        };
	    }
	 
	    
	    /**
	     * Chain per host: reachable within 500 ms, then its MAC read from ARP, then the MAC passes
	     * check_bssid, then its HTTP endpoint answers. Only then is the row upserted by MAC. The
	     * checks short-circuit, so the HTTP request is sent only to matching MACs.
	     */
	    private Runnable pingRunnable_update_db(final String host) {
	        return new Runnable() {
				@Override
				public void run() {
					 try {
			                if (InetAddress.getByName(host).isReachable(500)) 
			                {
			                	
			                	String mac = getMACFromIP(host);
			                	if ( (mac != null) && (check_bssid(mac) == true) && (check_ap_api(host)== true) ) 
			                	{
			                		dbManager.open_db(context);
			                		
			                		ap_info info_ap    = new ap_info();
			                		// Seconds since the epoch, not milliseconds.
			                		info_ap.time              = (System.currentTimeMillis()  /1000);
			                		info_ap.active_scan_time  = info_ap.time; //here is active scan time ;
					            	info_ap.ip                = host;
					            	info_ap.mac               = mac;
					            	dbManager.db_update_apinfo_by_mac(info_ap);
			                
			                		dbManager.close_db();
			                	}
			                }
			               
			      
			            } 
			            catch (UnknownHostException e)
			            {
			           
			            } catch (IOException e) 
			            {
			            
			            }
				}
	        };
	    }
	    
		/**
		 * 
		 * @param bss1
		 * @param cache
		 * @return: true or false 
		 */
		public boolean is_bss1_cache_mac_equal(String bss1, String cache)
		{
			
			// Compares the first 16 characters of two colon-form MACs, which is everything except
			// the last hex digit of a 17-character address. Example: "cc:10:a3:12:34:5a" and
			// "cc:10:a3:12:34:50" give true. Either string shorter than 16 gives false, and the
			// comparison is case-sensitive.
			boolean result             = false ; 
			if (bss1.length() >= 16 && cache.length() >= 16)
			{
				String  bss1_16        = bss1.substring(0, 16);
				String  cache_16       = cache.substring(0, 16);
				
				if (bss1_16.equals(cache_16) == true)
				{
					result = true;
				}
			}
			return result;
		}
		
		public String long2ip(long ip) 
		{
			StringBuffer sb = new StringBuffer();
			sb.append(String.valueOf((int)(ip & 0xff)));
			sb.append('.');
			sb.append(String.valueOf((int)((ip >> 8) & 0xff)));
			sb.append('.');
			sb.append(String.valueOf((int)((ip >> 16) & 0xff)));
			sb.append('.');
			sb.append(String.valueOf((int)((ip >> 24) & 0xff)));
		 
			return sb.toString();
		}//long2ip

		/**
		 * Returns the device's own IPv4 address as a dotted string, not a network address; callers
		 * strip the last octet themselves.
		 */
		public String get_subbet()
		{
			String subnet;
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
			DhcpInfo di = wm.getDhcpInfo();
	        
	        long getewayIpL = di.gateway;
	        String getewayIpS = long2ip(getewayIpL);
	        
	        
	        long netmaskIpL = di.netmask;
	        String netmaskIpS = long2ip(netmaskIpL);
	 
	        long subnetIpL = getewayIpL & netmaskIpL;
	        String subnetIpS = long2ip(subnetIpL);
	        
	        long ipAddressL = di.ipAddress;
	        subnet = long2ip(ipAddressL);
			return subnet;
		}
	    
	    /**
	     * Reachability of the router's app endpoint: true only when CustomerHttpClient.get returns
	     * non-null without throwing. Any exception counts as false. main.phone_id and
	     * main.phone_uuid are sent as query parameters.
	     */
	    boolean check_ap_api(String ip)
		{
	    	String url                       = "http://" + ip + "/app.cgi?id="+main.phone_id +"&opttype=upimg&opt=upimg&uuid="+main.phone_uuid;
	    
			String response                  = null;
			try {
		        response =  CustomerHttpClient.get(url);
		        	        
		    } catch (RuntimeException e) {
		       
		    }catch (Exception e) {
		    	  
		    }
		    return (response != null) ? true:false;
		}
		
	    String get_ssid(String ip)
	    {
	    	String url                       = "https://" + ip + "/app.cgi?id=APP_ID_PLACEHOLDER&opttype=bss&uuid=APP_ID_PLACEHOLDER";
	    	
	    	String response                  = null;
	    	
			try {
		        response =  CustomerHttpClient.get(url);
		        
		    } catch (RuntimeException e) {
		       
		    }catch (Exception e) {
		    	  
		    }
		    
		    return null;
	    }
	    
	    /**
	     * Record handed to db_update_apinfo_by_mac. time and active_scan_time are epoch seconds
	     * and package-private.
	     */
	    public static class ap_info implements Serializable
		{
	    
			 public boolean is_long=false;	
			 long  time;
			 long  active_scan_time;
			 public String mac;
			 public String ip;
			 public String ssid;
		}
	  
	    
	  
	  
	  
	  
		/**
		 * Outcomes of the cached-IP check in Runner. fromString maps a constant's name back to it
		 * and returns null for any other string.
		 */
		private enum Command {
	        success,
	        bssid_is_false,    
	        router_ip_unreachable,
	        db_no_router_ip,
	        bssid_ip_change;
	        public static Command fromString(String Str) {
	            try {
	            	 return valueOf(Str); 
	            }
	            catch(Exception ex) {
	                return null;
	            }
	        }
		}
	    
	    
	    
	    private class Runner_slow_ping implements Runnable
	    {
	    	@Override
	    	public void run()
	        {
	        	// Blocks the scheduler thread for the whole sweep, up to about 60 s.
	        	doScan_slow_and_updatedb();
	            
	        }
	    }
	    
	    
	    
	  //set_background_job
	    private class Runner implements Runnable
	    {
	        /**
	         * Starts a new thread on every call, so the caller returns at once. When posted
	         * through handler, which was created in onCreate, this keeps the pings and database
	         * work off the main thread. Overlapping calls may run several checks at the same time
	         * on the shared dbManager.
	         */
	        @Override
	        public void run()
	        {
	        	
	            new Thread()
	            {
	                public void run() 
	                {
	                	
	                	// Opened before any check; every branch below ends in close_db.
	                	dbManager.open_db(context);
		                				
		                
	                	//here is update
	                	if ( isWifiConnect(context) )
	                	{
		                	String ath1_bssid  = get_router_bssid(context);
		                	
		                	if (ath1_bssid != null)
		                	{
		                		// A BSSID that fails check_bssid is not tracked, so nothing is
		                		// scanned or stored.
		                		if ( check_bssid(ath1_bssid) != true) {
		                			dbManager.close_db();
		                			return;
		                		} else {
		                			// Starts as db_no_router_ip and moves to a more specific state
		                			// only once a cached IP exists.
		                			String command_str = Command.db_no_router_ip.toString();
		                			String router_ip  = dbManager.db_get_ssid_ip(ath1_bssid);
		                			if (router_ip != null)
		                			{
			                			// Stays router_ip_unreachable unless the cached IP answers
			                			// within 3 s; lookup and I/O errors also leave it here.
			                			command_str = Command.router_ip_unreachable.toString();
			                			try {
			                				if (InetAddress.getByName(router_ip).isReachable(3000)) 
							                {
			                					
			                					String bssid_cache  = getMACFromIP(router_ip);
			                					
			                					// After a successful ping the ARP table should hold
			                					// the router's MAC. A missing entry gives
			                					// bssid_is_false. A mismatch in the first 16
			                					// characters means the cached IP now belongs to
			                					// another device. A match gives success, and no
			                					// database write happens.
			                					if ( bssid_cache == null)
							                	{
							                		command_str = Command.bssid_is_false.toString();
							     
							                	} else if ( is_bss1_cache_mac_equal(ath1_bssid, bssid_cache) == false){
							                		
							                		command_str = Command.bssid_ip_change.toString();
							    	                
							                	} else {
							                		
							                		command_str = Command.success.toString(); //information is same, 不需要重新更新db
							                	}
			            			     } 
			            			} 
			            			catch (UnknownHostException e)
			            			{
			            	           
			            			} catch (IOException e) 
			            			{
			            			
			            			}
		                			}//db_router_ip exist
		                			
		                			
		                		 
		                			// Every state except success leads to the same steps. A /24
		                			// sweep fills ARP, then getIPFromMac finds the row whose MAC
		                			// equals the BSSID apart from the last digit's 8-bit. Example:
		                			// BSSID "cc:10:a3:12:34:5a" pairs with ARP
		                			// "cc:10:a3:12:34:58".
		                			switch(Command.fromString(command_str)){
	    
	    	                     	    case db_no_router_ip:
	    	         				 		doScan();
	    	         				 		bssid_convert(ath1_bssid);
	    	         				 		String ip1          = getIPFromMac(ath1_bssid);
                    		                if (ip1 != null)
                    		                {
                    		                	ap_info info_ap    = new ap_info();
                    		                	info_ap.time              = (System.currentTimeMillis()  /1000);
                    		                	info_ap.active_scan_time  = info_ap.time; //here is active scan time ;
						                		info_ap.ip                = ip1;
						                		info_ap.mac               = ath1_bssid;
						                		// The row is keyed by the BSSID, not by the MAC
						                		// found in ARP, so the next lookup by BSSID finds
						                		// the new IP.
						                		dbManager.db_update_apinfo_by_mac(info_ap);
						                		
                    		                }
                    		                break;
	                         	        case router_ip_unreachable:
	                         	        case bssid_is_false:
	                         	        case bssid_ip_change:
	                         	        	doScan();
	                         	        	bssid_convert(ath1_bssid);
	                         	        	String ip3          = getIPFromMac(ath1_bssid);
	                         	        	if (ip3 != null)
	                         	        	{
	                         	        		ap_info info_ap        = new ap_info();
	                         	        		info_ap.time              = (System.currentTimeMillis()  /1000);
	                         	        		info_ap.active_scan_time  = info_ap.time; //here is active scan time ;
	                         	        		info_ap.ip                = ip3;
	                         	        		info_ap.mac               = ath1_bssid;
	                         	        		dbManager.db_update_apinfo_by_mac(info_ap);
	                    		                	
	                    		               }
	                                        break;
	                         	        // Reached for success, where the cached IP is left as is.
	                         	        default:
	                         	        	break;
	    	         	       }
		                			dbManager.close_db();
		                		}
		                	}else 
		                	{
		                		dbManager.close_db();
		                	}
	                	}else 
	                	{
							dbManager.close_db();
						}
					}
				
			}.start();
	            
	        }
	    }
	    
	    
	    
	    public class NetBroadCastReciver extends BroadcastReceiver
		{
			 /**
			  * The filter's action string is the same value as CONNECTIVITY_ACTION. A CONNECTED
			  * state means the link came up; any other state is treated as a link loss.
			  */
			 @Override
			 public void onReceive(Context context, Intent intent) 
			 {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
				{  
			            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			            
			           
			            if (NetworkInfo.State.CONNECTED == networkInfo.getState())
			            {  
			                
			            	// main.phone_id is filled once, from the device's Wi-Fi MAC, the first
			            	// time a connection comes up; check_ap_api sends it with each request.
			            	if (main.phone_id == null) {
			            		WifiManager wifi=(WifiManager)getSystemService(Context.WIFI_SERVICE); 
			            		if (wifi != null){
			            			WifiInfo info_tmp = wifi.getConnectionInfo(); 
				            		
				            		if (info_tmp != null) {
				            			
				            			main.phone_id = info_tmp.getMacAddress().toLowerCase(); 
				            		}
			            		}
			            		 
			            	}
			                
			            	// The progress flags follow start to down when the link drops, then
			            	// down to up when it returns. A flag in any other state is left alone.
			            	if (Fragment_network_dhcp.network_mode_change_process != null && Fragment_network_dhcp.network_mode_change_process.equals("down"))
			            	{
			            		Fragment_network_dhcp.network_mode_change_process = "up";
			            	}
			            	if (Fragment_network_station.network_mode_change_process != null && Fragment_network_station.network_mode_change_process.equals("down"))
			            	{
			            		Fragment_network_station.network_mode_change_process = "up";
			            	}
			            	
			            	if (Fragment_ssid_detail.ignore_bss_change_process != null && Fragment_ssid_detail.ignore_bss_change_process.equals("down"))
			            	{
			            		Fragment_ssid_detail.ignore_bss_change_process = "up";
			            	}
			            	
			            	if (Fragment_ssid_detail_advance.sdds_change_process != null && Fragment_ssid_detail_advance.sdds_change_process.equals("down"))
			            	{
			            		Fragment_ssid_detail_advance.sdds_change_process = "up";
			            	}
			            	if (Fragment_ssid_detail_advance.iso_change_process != null && Fragment_ssid_detail_advance.iso_change_process.equals("down"))
			            	{
			            		Fragment_ssid_detail_advance.iso_change_process = "up";
			            	}
			             
			            	// Every reconnection re-checks the joined router's cached IP.
			            	handler.post(new Runner());
			      
			            	
			            	WifiAdmin wifiInfo        = new WifiAdmin(context);
			            	String connected_ap_ssid  = wifiInfo.getSSID();
			            	String connected_ap_bssid = wifiInfo.getBSSID();
			            	
			            	if ( (connected_ap_ssid != null) && (connected_ap_bssid != null) )
			            	{
			            		if (check_bssid(connected_ap_bssid))
				            	{
			            			// Reacts only when an AP pair was already recorded and either
			            			// the SSID or the BSSID now differs. While
			            			// main.connected_ap_ssid is null, nothing is sent or recorded
			            			// here.
			            			if ( (main.connected_ap_ssid != null) && ( (connected_ap_ssid.equals(main.connected_ap_ssid) == false) ||
				            				(connected_ap_bssid.equals(main.connected_ap_bssid)== false) ) )
			            			{	
			            				// Asks workerService to run Get_Adminlist and reply
			            				// through main.resultReceiver. The new pair is then
			            				// stored, so the same AP does not trigger the request
			            				// again.
			            				String MY_ACTION = "Get_Adminlist";
				            			Intent intent_new =new Intent(context,workerService.class);
				            			intent_new.putExtra("receiver", main.resultReceiver);
				            			intent_new.setAction(MY_ACTION);
				            			startService(intent_new);
				            			main.connected_ap_ssid = connected_ap_ssid;
				            			main.connected_ap_bssid = connected_ap_bssid;
			            			}
			            		}
			            	}
			            	
			            }  
			            else  
			            {  
			            	// Link lost: flags that are in start or up move to down, so the
			            	// connected branch can later return them to up.
			            	if (Fragment_network_station.network_mode_change_process != null && (Fragment_network_station.network_mode_change_process.equals("start") || 
			            			Fragment_network_station.network_mode_change_process.equals("up")))
			            	{
			            		Fragment_network_station.network_mode_change_process = "down";
			            	}
			            	if (Fragment_network_dhcp.network_mode_change_process != null && (Fragment_network_dhcp.network_mode_change_process.equals("start") || 
			            			Fragment_network_dhcp.network_mode_change_process.equals("up")))
			            	{
			            		Fragment_network_dhcp.network_mode_change_process = "down";
			            	}
			            	
			            	if (Fragment_ssid_detail.ignore_bss_change_process != null && (Fragment_ssid_detail.ignore_bss_change_process.equals("start") ||  
			            			Fragment_ssid_detail.ignore_bss_change_process.equals("up")))
			            	{
			            		Fragment_ssid_detail.ignore_bss_change_process = "down";
			            	}
			            	
			            	if (Fragment_ssid_detail_advance.sdds_change_process != null && (Fragment_ssid_detail_advance.sdds_change_process.equals("start") ||  
			            			Fragment_ssid_detail_advance.sdds_change_process.equals("up")))
			            	{
			            		Fragment_ssid_detail_advance.sdds_change_process = "down";
			            	}
			            	
			            	if (Fragment_ssid_detail_advance.iso_change_process != null && (Fragment_ssid_detail_advance.iso_change_process.equals("start") ||  
			            			Fragment_ssid_detail_advance.iso_change_process.equals("up")))
			            	{
			            		Fragment_ssid_detail_advance.iso_change_process = "down";
			            	}
			            	
			            }  
				}
		     }
	    }
	  
}
