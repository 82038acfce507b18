package calretro.kisslink;

import android.app.IntentService;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import java.util.ArrayList;
import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.Fragment_client_setting;
import calretro.kisslink.utils.TimeZoneUtil;
import calretro.kisslink.utils.cryptogram;

import org.json.JSONArray;
import org.json.JSONObject;

public class workerService extends IntentService {
	
	void handleActionGETDHCP(ResultReceiver resultReceiver, String action) {
		
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_dhcp&uuid=" + main.phone_uuid;
			
			String response = null;

			try{
				if (main.is_local_control) {
					
					response = CustomerHttpClient.get(url);
					
				} else {
					
					String msg = "id=" + main.connected_ap_mac + "&opttype=get_dhcp&uuid=" + main.phone_uuid;
					msg = cryptogram.encrypt(msg);
					
					url = "http://remote-api.example:9999/api?msg=" + msg;
					
					response = CustomerHttpClient.get(url);
					response = cryptogram.desEncrypt(response).trim();
				}
				
			}catch(RuntimeException e){
				
			} catch (Exception e) {

			}

			
			
			if (response != null) {
				int check_response_result = check_response(response);
				
				if (check_response_result == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("data", response);
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);
					
				} else if (check_response_result == 2){
					
					if (resultReceiver != null) {
						
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);

						resultReceiver.send(300, bundle);
					}
					
				} else {
					if (resultReceiver != null) {
						
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);

						resultReceiver.send(100, bundle);
						
					}
					
				}
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("error", "Get_Bss fail");
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
				
			}
		}
		
	}
	
	void handleActionAddSDDTIMEROPEN(ResultReceiver resultReceiver, String action, String xml) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi";
			
			String response = null;
			String post = null;
			
			if (main.is_local_control) {
				
				post = "id=" + main.phone_id + "&opttype=sdd_timer&opt=open&&uuid=" + main.phone_uuid + "&xml=" + xml;
				
			} else {

				post = "id=" + main.connected_ap_mac + "&opttype=sdd_timer&opt=open&&uuid=" + main.phone_uuid + "&xml=" + xml;

			}

			try{
				if (main.is_local_control) {
					
					response = CustomerHttpClient.post(url, post);
					
				} else {
					
					url = "http://remote-api.example:9999/api";
					
					post = cryptogram.encrypt(post);
					post = "msg=" + post;
					
					response = CustomerHttpClient.post(url, post);
					response = cryptogram.desEncrypt(response).trim();

				}
				
				
				int check_response_result = check_response(response);
				if (check_response_result == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);	
					
					return;
				}
				
			}catch(RuntimeException e){
				e.getMessage();
				
			} catch (Exception e) {
				e.getMessage();

			}

			int check_response_result = check_response(response);
			
			if (check_response_result == 0) {
				
			} else if (check_response_result == 2){
				
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(300, bundle);
				}
				
			} else {
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(100, bundle);
					
				}
				
			}
		}
		
	}
	
	void handleActionGetSDDTIMER(ResultReceiver resultReceiver, String action, String mac) {
		
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url;
			if (mac == null) {
				url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=sdd_timer&opt=open&uuid=" + main.phone_uuid;
			} else {
				url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=sdd_timer&opt=trust&uuid=" + main.phone_uuid + "&mac=" + mac;
			}
			
			
			String response = null;

			try{
				if (main.is_local_control) {
					if (mac == null) {
						url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=sdd_timer&opt=open&uuid=" + main.phone_uuid;
					} else {
						url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=sdd_timer&opt=trust&uuid=" + main.phone_uuid + "&mac=" + mac;
					}
					
					response = CustomerHttpClient.get(url);
					
				} else {
					
					String msg;
					if (mac == null) {
						msg = "id=" + main.connected_ap_mac + "&opttype=sdd_timer&opt=open&uuid=" + main.phone_uuid;
					} else {
						msg = "id=" + main.connected_ap_mac + "&opttype=sdd_timer&opt=trust&uuid=" + main.phone_uuid + "&mac=" + mac;
					}
					msg = cryptogram.encrypt(msg);
					
					url = "http://remote-api.example:9999/api?msg=" + msg;
					
					response = CustomerHttpClient.get(url);
					response = cryptogram.desEncrypt(response).trim();
				}
				
			}catch(RuntimeException e){
				
			} catch (Exception e) {

			}

			
			
			if (response != null) {
				if (response.indexOf("xml") > 0) {
					try{
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						bundle.putString("opt", action);
						
						resultReceiver.send(200, bundle);
					}catch(Exception e){
						Bundle bundle = new Bundle();
						bundle.putString("error", "Get_Bss fail");
						bundle.putString("opt", action);

						resultReceiver.send(100, bundle);
					}
				} else {
					int check_response_result = check_response(response);
					
					if (check_response_result == 0) {
						
					} else if (check_response_result == 2){
						
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);

							resultReceiver.send(300, bundle);
						}
						
					} else {
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);

							resultReceiver.send(100, bundle);
							
						}
						
					}
					
				}
				
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("error", "Get_Bss fail");
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
				
			}
		}
		
	}
	
	private void handleActionGetDevname(String mac) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip != null || !main.is_local_control) {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=devname&uuid=" + main.phone_uuid + "&mac=" + mac;
			String response = null;
			
			try{
				if (main.is_local_control) {
					
					response = CustomerHttpClient.get(url);
					
				} else {
					
					String msg = "id=" + main.connected_ap_mac + "&opttype=devname&uuid=" + main.phone_uuid + "&mac=" + mac;
					
					msg = cryptogram.encrypt(msg);
					
					url = "http://remote-api.example:9999/api?msg=" + msg;
					
					response = CustomerHttpClient.get(url);
					response = cryptogram.desEncrypt(response).trim();
					
				}
				
			}catch(RuntimeException e){
				
			} catch (Exception e) {

			}
			
			int check_response_result = check_response(response);
			
			if (check_response_result == 0) {
				JSONObject data_js;
				try {
					data_js = new JSONObject(response);
					JSONObject username_js = new JSONObject(data_js.getString("data"));
					if (!username_js.getString("devicename").equals("null")) {
						Fragment_client_setting.update_devicename(getBaseContext(), mac, username_js.getString("devicename"));
					}
					
				} catch (Exception e) {
				}
			}
		}
	}
	
	private void handleActionDelBSS(ResultReceiver resultReceiver, String action, String bss) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi";
			
			String response = null;

			try{
				String post = null;
				if (main.is_local_control) {
					post = "id=" + main.phone_id + "&opttype=bss&opt=del&bss=" + bss + "&uuid=" + main.phone_uuid;
				} else {
					post = "id=" + main.connected_ap_mac + "&opttype=bss&opt=del&bss=" + bss + "&uuid=" + main.phone_uuid;
					
				}
				
				if (main.is_local_control) {
					response = CustomerHttpClient.post(url, post);
					
				} else {
					url = "http://remote-api.example:9999/api";
					post = cryptogram.encrypt(post);
					post = "msg=" + post;
					
					response = CustomerHttpClient.post(url, post);
					response = cryptogram.desEncrypt(response).trim();

				}
				
				int check_response_result = check_response(response);
				if (check_response_result == 0) {
					try {
						JSONObject data_js = new JSONObject(response);
						JSONObject data = new JSONObject(data_js.getString("data"));
						String file = data.get("cmd_file").toString();
						
						String url_get_cmd_file = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_cmd_file&uuid=" + main.phone_uuid + "&file=" + file;
						
						timer_check(url_get_cmd_file, resultReceiver, action);
						
						return;
					} catch (Exception e) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(100, bundle);
						return;
					}
								
				}
				
			}catch(RuntimeException e){
				e.getMessage();
				
			} catch (Exception e) {
				e.getMessage();

			}

			int check_response_result = check_response(response);
			
			if (check_response_result == 0) {
				
			} else if (check_response_result == 2){
				
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(300, bundle);
				}
				
			} else {
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(100, bundle);
					
				}
				
			}
		}
	}

	private void handleActionAddBSS(ResultReceiver resultReceiver, String action, String bss, String ssid, String auth, String password) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi";
			
			String response = null;

			try{
				String post = null;
				if (main.is_local_control) {
					post = "id=" + main.phone_id + "&opttype=bss&opt=add&bss=" + bss + "&ssid=" + ssid + "&authtype=" + auth + "&key=" + password + "&uuid=" + main.phone_uuid;
				} else {
					post = "id=" + main.connected_ap_mac + "&opttype=bss&opt=add&bss=" + bss + "&ssid=" + ssid + "&authtype=" + auth + "&key=" + password + "&uuid=" + main.phone_uuid;
					
				}
				
				if (main.is_local_control) {
					response = CustomerHttpClient.post(url, post);
					
				} else {
					url = "http://remote-api.example:9999/api";
					post = cryptogram.encrypt(post);
					post = "msg=" + post;
					
					response = CustomerHttpClient.post(url, post);
					response = cryptogram.desEncrypt(response).trim();

				}
				
				int check_response_result = check_response(response);
				if (check_response_result == 0) {
					
					try {
						JSONObject data_js = new JSONObject(response);
						JSONObject data = new JSONObject(data_js.getString("data"));
						String file = data.get("cmd_file").toString();
						
						String url_get_cmd_file = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_cmd_file&uuid=" + main.phone_uuid + "&file=" + file;
						
						timer_check(url_get_cmd_file, resultReceiver, action);
						
						return;
					} catch (Exception e) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(100, bundle);
						return;
					}
					
				}
				
			}catch(RuntimeException e){
				e.getMessage();
				
			} catch (Exception e) {
				e.getMessage();

			}
			
			
			int check_response_result = check_response(response);
			
			if (check_response_result == 0) {
				
			} else if (check_response_result == 2){
				
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(300, bundle);
				}
				
			} else {
				if (resultReceiver != null) {
					
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);

					resultReceiver.send(100, bundle);
					
				}
				
			}
		}
	}

	private void handleActionGET_BSS(ResultReceiver resultReceiver, String action, String flag) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else {
			
			String url;
			String response = null;

			try{
				if (main.is_local_control) {
					
					if (flag == null) {
						url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=bss&uuid=" + main.phone_uuid;
					} else {
						url = "https://" + kisslink_router_ip + "/app.cgi?id=demo_user01&opttype=bss&uuid=demo_user01";
					}
					response = CustomerHttpClient.get(url);
					
				} else {
					
					String msg;
					
					if (flag == null) {
						msg = "id=" + main.connected_ap_mac + "&opttype=bss&uuid=" + main.phone_uuid;
					} else {
						msg = "id=demo_user01&opttype=bss&uuid=demo_user01";
					}
					
					msg = cryptogram.encrypt(msg);
					
					url = "http://remote-api.example:9999/api?msg=" + msg;
					
					response = CustomerHttpClient.get(url);
					response = cryptogram.desEncrypt(response).trim();
				}
				
			}catch(RuntimeException e){
				
			} catch (Exception e) {

			}

			
			
			if (response != null) {
				
				if (check_response(response) == 0) {
					try{
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						bundle.putString("opt", action);
						
						resultReceiver.send(200, bundle);
					}catch(Exception e){
						Bundle bundle = new Bundle();
						bundle.putString("error", "Get_Bss fail");
						bundle.putString("opt", action);

						resultReceiver.send(100, bundle);
					}
				} else {
					int check_response_result = check_response(response);
					
					if (check_response_result == 0) {
						
					} else if (check_response_result == 2){
						
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);

							resultReceiver.send(300, bundle);
						}
						
					} else {
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);
	
							resultReceiver.send(100, bundle);
							
						}
						
					}
					
				}
				
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("error", "Get_Bss fail");
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
				
			}
		}
	}

	private void handleActionUPDATE_ADMINLIST(ResultReceiver resultReceiver,
			String mac, String uuid, String action, String trust_push, String updown_push) {
		String kisslink_router_ip = get_router_ip(getBaseContext());
		
		if (kisslink_router_ip == null && main.is_local_control) {
			
			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putString("error", "no_router_ip");
				bundle.putString("opt", action);
	
				resultReceiver.send(100, bundle);
			}
			
		} else {
			
			String url = "https://" + kisslink_router_ip + "/app.cgi";
			
			String response = null;

			String post = null;
			if (main.is_local_control) {
				post = "id=" + main.phone_id + "&opttype=adminlist&opt=update&mac=" + main.phone_id + "&list=" + mac + "&uuid=" + uuid
						+ "&trust_push=" + trust_push + "&updown_push=" + updown_push
						+ "&timezone=" + TimeZoneUtil.getCurrentTimeZone();
				
			} else {
				post = "id=" + main.connected_ap_mac + "&opttype=adminlist&opt=update&mac=" + main.phone_id + "&list=" + mac + "&uuid=" + uuid
						+ "&trust_push=" + trust_push + "&updown_push=" + updown_push
						+ "&timezone=" + TimeZoneUtil.getCurrentTimeZone();

			}

			try{
				
				if (main.is_local_control) {
					response = CustomerHttpClient.post(url, post);
					
				} else {
					url = "http://remote-api.example:9999/api";
					post = cryptogram.encrypt(post);
					post = "msg=" + post;
					
					response = CustomerHttpClient.post(url, post);
					response = cryptogram.desEncrypt(response).trim();

				}
				
			}catch(RuntimeException e){
				e.getMessage();
				
			} catch (Exception e) {
				e.getMessage();

			}
			
			if (response != null) {
				
				if (check_response(response) == 0) {
					try{
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						bundle.putString("opt", action);
						
						resultReceiver.send(200, bundle);
					}catch(Exception e){
						Bundle bundle = new Bundle();
						bundle.putString("error", "Get_Bss fail");
						bundle.putString("opt", action);

						resultReceiver.send(100, bundle);
					}
				} else {
					int check_response_result = check_response(response);
					
					if (check_response_result == 0) {
						
					} else if (check_response_result == 2){
						
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);

							resultReceiver.send(300, bundle);
						}
						
					} else {
						if (resultReceiver != null) {
							
							Bundle bundle = new Bundle();
							bundle.putString("opt", action);
	
							resultReceiver.send(100, bundle);
							
						}
						
					}
					
				}
				
			} else {
				
				Bundle bundle = new Bundle();
				bundle.putString("error", "Get_Bss fail");
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
				
			}
		}
		
		
	}
	
	private void handleActionGET_ADMINISTRABLE_LOCAL(ResultReceiver resultReceiver, String action) {
		String DB_NAME = "nb_kisslink", 
				AP_TABLE_NAME = "ap_info";
		
		Context context = getBaseContext();
		String DB_PATH = getApplicationContext().getDatabasePath(DB_NAME).getPath();
		
		DBManager dbManager = new DBManager(getBaseContext(), DB_NAME, DB_PATH, AP_TABLE_NAME);
		dbManager.open_db(context);
		
		// 从数据库读取所有数据
		ArrayList<scan_ap_service.ap_info> ap_list = dbManager.get_all_list();
		dbManager.close_db();
		
		
		if (ap_list == null) {
			Bundle bundle = new Bundle();
			bundle.putString("opt", action);

			resultReceiver.send(100, bundle);
			
		} else if (ap_list.size() == 0) {
			
			Bundle bundle = new Bundle();
			bundle.putString("opt", action);
			bundle.putString("result", null);

			resultReceiver.send(200, bundle);
			
			
		} else {
			try {
				
				JSONArray result = new JSONArray();
				for (int i = 0; i < ap_list.size(); i++) {
					scan_ap_service.ap_info tmp = ap_list.get(i);
					
					if (ip_connected_check(tmp.ip) == true) {
						JSONObject member = new JSONObject();
						member.put("ip", tmp.ip);
						member.put("mac", tmp.mac);
						member.put("time", tmp.time);
						result.put(member);
						
					}
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				bundle.putString("result", result.toString());

				resultReceiver.send(200, bundle);
				
			} catch (Exception e) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);

				resultReceiver.send(100, bundle);
			}
		}
		
		
	}
}
