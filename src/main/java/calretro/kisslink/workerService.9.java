package calretro.kisslink;

import android.app.IntentService;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;
import calretro.kisslink.utils.cryptogram;
import org.json.JSONObject;

/*
 * Handlers that send router requests for kick-user, admin list, trust list, channel,
 * SSID, DNS, cool key and PPPoE actions.
 */
public class workerService extends IntentService {

	private void handleActionKICKUSER(ResultReceiver resultReceiver, String action, String mac, String opt) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putString("error", "no_router_ip");
				bundle.putString("opt", action);
				resultReceiver.send(100, bundle);
			}
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}

		String body = "";
		String error_msg = "";

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=kickuser&mac=" + mac + "&opt=" + opt + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=kickuser&mac=" + mac + "&opt=" + opt + "&uuid=" + main.phone_uuid;
		}

		try {
			String response;

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);
				}
				return;
			}

			int result = check_response(response);

			if (result != 0) {
				if (result == 2) {
					if (resultReceiver != null) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(300, bundle);
					}
				} else {
					if (resultReceiver != null) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						bundle.putString("error", error_msg);
						resultReceiver.send(100, bundle);
					}
				}
			}
			return;
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception ex) {
			error_msg = ex.getMessage();
		}

		// the request failed with an exception
		if (resultReceiver != null) {
			Bundle bundle = new Bundle();
			bundle.putString("opt", action);
			bundle.putString("error", error_msg);
			resultReceiver.send(100, bundle);
		}

	}

	private void handleActionAddADMINLIST(ResultReceiver resultReceiver, String action, String mac, String username, String time,
			String uuid) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putString("error", "no_router_ip");
				bundle.putString("opt", action);
				resultReceiver.send(100, bundle);
			}
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=adminlist&opt=add&list=" + mac + "&username=" + username + "&time="
					+ time + "&uuid=" + uuid;

		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=adminlist&opt=add&list=" + mac + "&username=" + username + "&time="
					+ time + "&uuid=" + uuid;
		}
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);
				}
				return;
			}

		} catch (RuntimeException e) {

			error_msg = e.getMessage();
		} catch (Exception ex) {

			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	private void handleActionDelADMINLIST(ResultReceiver resultReceiver, String action, String mac) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=adminlist&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=adminlist&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}

		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception ex) {
			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	private void handleActionDelBLIST(ResultReceiver resultReceiver, String action, String mac) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {

			body = "id=" + main.phone_id + "&opttype=devtrust&devtype=reject&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=devtrust&devtype=reject&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;
		}

		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}
		} catch (RuntimeException e) {

			error_msg = e.getMessage();
		} catch (Exception ex) {

			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	private void handleActionDelWLIST(ResultReceiver resultReceiver, String action, String mac) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=devtrust&devtype=trust&opt=del&list=" + mac + "&uuid=" + main.phone_uuid;

		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=devtrust&devtype=trust&opt=del&list=" + mac + "&uuid="
					+ main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}
		} catch (RuntimeException e) {

			error_msg = e.getMessage();
		} catch (Exception ex) {

			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	private void handleActionAddCHANNEL(ResultReceiver resultReceiver, String action, String channel) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;
		String error_msg = "";

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=channel&channel=" + channel + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=channel&channel=" + channel + "&uuid=" + main.phone_uuid;
		}
		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception ex) {
			error_msg = ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					bundle.putString("error", error_msg);
					resultReceiver.send(100, bundle);
				}
			}

		}

	}

	private void handleActionAddSSID(ResultReceiver resultReceiver, String action, String ssid, String password, String authtype,
			String bss, boolean is_connect) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}

		String body = "";
		String response = null;

		byte[] encode = Base64.encode(password.getBytes(), Base64.DEFAULT);

		String passworde = new String(encode);

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=ssid&bss=" + bss + "&ssid=" + ssid + "&authtype=" + authtype + "&key="
					+ passworde + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=ssid&bss=" + bss + "&ssid=" + ssid + "&authtype=" + authtype + "&key="
					+ passworde + "&uuid=" + main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {
				if (is_connect) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(200, bundle);
					return;
				} else {
					// poll the router for the command file named in the response
					try {
						JSONObject data_js = new JSONObject(response);
						JSONObject data = new JSONObject(data_js.getString("data"));
						String file = data.get("cmd_file").toString();
						String url_get_cmd_file = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.connected_ap_mac
								+ "&opttype=get_cmd_file" + "&uuid=" + main.phone_uuid + "&file=" + file;
						timer_check(url_get_cmd_file, resultReceiver, action);
						return;
					} catch (Exception e) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(100, bundle);
						return;
					}
				}
			}

		} catch (

		RuntimeException e)

		{
			e.getMessage();
		} catch (

		Exception ex)

		{
			ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
				if (resultReceiver != null) {
					Bundle bundle = new Bundle();
					bundle.putString("opt", action);
					resultReceiver.send(300, bundle);
				}
			} else {
				if (resultReceiver != null) {

					if (is_connect) {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(200, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("opt", action);
						resultReceiver.send(100, bundle);
					}
				}
			}

		}

	}

// ADD DNS

	private void handleActionAddDNS(ResultReceiver resultReceiver, String action, String primary, String secondary) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}

		String body = "";
		String response = null;

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=dns&primary=" + primary + "&secondary=" + secondary + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=dns&primary=" + primary + "&secondary=" + secondary + "&uuid="
					+ main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

			if (check_response(response) == 0) {

				Bundle bundle = new Bundle();
				bundle.putString("opt", action);
				resultReceiver.send(200, bundle);
				return;
			}

		} catch (

		RuntimeException e)

		{
			e.getMessage();
		} catch (

		Exception ex)

		{
			ex.getMessage();
		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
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

	private void handleActionAddCOOLKEY(ResultReceiver resultReceiver, String action) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			Bundle bundle = new Bundle();
			bundle.putString("error", "no_router_ip");
			bundle.putString("opt", action);
			resultReceiver.send(100, bundle);
			return;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=coolkey&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=coolkey&uuid=" + main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

		} catch (RuntimeException e) {

		} catch (Exception ex) {

		}

		int result = check_response(response);

		if (result != 0) {
			if (result == 2) {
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
			bundle.putString("data", response);
			bundle.putString("opt", action);
			resultReceiver.send(200, bundle);
		}
	}

	// PPPOE

	private String handleActionAddPPOEDIAL(String action) {

		String kisslink_router_ip = get_router_ip(this.getBaseContext());
		String url = null;
		if (kisslink_router_ip == null && main.is_local_control) {
			return null;
		} else {
			url = "https://" + kisslink_router_ip + "/app.cgi";
		}
		String body = "";
		String response = null;

		if (main.is_local_control) {
			body = "id=" + main.phone_id + "&opttype=pppoe&opt=connect" + "&uuid=" + main.phone_uuid;
		} else {
			body = "id=" + main.connected_ap_mac + "&opttype=pppoe&opt=connect" + "&uuid=" + main.phone_uuid;
		}

		try {

			if (main.is_local_control) {
				response = CustomerHttpClient.post(url, body);
			} else {
				url = "http://debug.vendor.example:9999/api";
				body = cryptogram.encrypt(body);
				body = "msg=" + body;
				response = CustomerHttpClient.post(url, body);
				response = cryptogram.desEncrypt(response).trim();
			}

		} catch (RuntimeException e) {

		} catch (Exception ex) {

		}

		return response;

	}

}
