package calretro.kisslink;

import android.app.IntentService;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import calretro.kisslink.utils.cryptogram;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 * Results go back through the {@link ResultReceiver}: 200 on success, 100 on
 * failure and 300 when the session is no longer valid.
 */
public class workerService extends IntentService {

	/**
	 * Fetches the reject list (blacklist) from the router and reports it to
	 * the receiver.
	 */
	private void handleActionGetBlist(ResultReceiver rec_receiver,
			String opt_conf) {

		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=devtrust&devtype=reject&uuid=" + main.phone_uuid;
		String response = null;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=devtrust&devtype=reject&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}
		if (response == null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("error", "Get_blist fail");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);
			return;
		}

		if (check_response(response) == 0) {
			String blist;
			try {
				JSONObject js = new JSONObject(response);
				JSONObject js1 = js.getJSONObject("data");
				blist = js1.getString("reject");

			} catch (Exception e) {
				Bundle mBundle = new Bundle();
				mBundle.putString("error", "blist fail");
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
				return;
			}

			Bundle mBundle = new Bundle();
			mBundle.putString("response", blist);
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(200, mBundle);
		} else {
			int ret = check_response(response);
			if (ret == 0)
				return;
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the wireless settings (ssid, auth, psw) from the router and
	 * reports them to the receiver.
	 */
	private void handleActionGetSSID(ResultReceiver rec_receiver, String opt_conf) {

		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=ssid&uuid=" + main.phone_uuid;
		String response = null;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac + "&opttype=ssid&uuid="
						+ main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}
		if (response == null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("error", "Get_ssid fail");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);
			return;
		}

		if (check_response(response) == 0) {
			String ssid;
			String auth;
			String psw;
			try {
				JSONObject js = new JSONObject(response);
				JSONObject js1 = js.getJSONObject("data");
				ssid = js1.getString("ssid");
				auth = js1.getString("auth");
				psw = js1.getString("psw");
			} catch (Exception e) {

				Bundle mBundle = new Bundle();
				mBundle.putString("error", "Get_ssid fail");
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);

				return;
			}

			Bundle mBundle = new Bundle();
			mBundle.putString("ssid", ssid);
			mBundle.putString("auth", auth);
			mBundle.putString("psw", psw);
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(200, mBundle);

		} else {
			int ret = check_response(response);
			if (ret == 0)
				return;
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}
	}

	/**
	 * Fetches the list of devices requesting trust from the router and
	 * reports the raw response to the receiver.
	 */
	private void handleActionGetRTlist(ResultReceiver rec_receiver,
			String opt_conf) {
		String response = null;
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=devtrust&devtype=request_trust&uuid=" + main.phone_uuid;

		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=devtrust&devtype=request_trust&uuid="
						+ main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}

		int ret = check_response(response);
		if (ret == 0) {
			if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("response", response);
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(200, mBundle);
			}

			return;
		} else {
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the list of pending device requests from the router and
	 * reports the raw response to the receiver.
	 */
	private void handleActionGetAlist(ResultReceiver rec_receiver,
			String opt_conf) {
		String response = null;
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=devtrust&devtype=request&uuid=" + main.phone_uuid;

		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=devtrust&devtype=request&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}

		int ret = check_response(response);
		if (ret == 0) {
			if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("response", response);
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(200, mBundle);
			}

			return;
		} else {
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the list of connected stations from the router and reports the
	 * raw response to the receiver.
	 */
	private void handleActionGetSTAlist(ResultReceiver rec_receiver,
			String opt_conf) {
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", "Get_Stalist");
			rec_receiver.send(100, mBundle);

			return;
		}

		String response = null;
		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=sta&opt=ssid&uuid=" + main.phone_uuid;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=sta&opt=ssid&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}

		int ret = check_response(response);
		if (ret == 0) {
			if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("response", response);
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(200, mBundle);
			}
		} else {
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the DNS settings from the router and reports the raw response
	 * to the receiver.
	 */
	private void handleActionGetDNSlist(ResultReceiver rec_receiver,
			String opt_conf) {
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id
				+ "&opttype=dns&uuid=" + main.phone_uuid;
		String response = null;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac
						+ "&opttype=dns&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}
		if (response == null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("error", "Get_DNSlist fail");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}
		if (check_response(response) == 0) {

			Bundle mBundle = new Bundle();
			mBundle.putString("response", response);
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(200, mBundle);


		} else {
			int ret = check_response(response);
			if (ret == 0)
				return;
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	/**
	 * Fetches the PPPoE settings from the router and reports them to the
	 * receiver.
	 */
	private void handleActionGetPPOE(ResultReceiver rec_receiver, String opt_conf) {
		String gw_ip = get_router_ip(this.getBaseContext());
		if (gw_ip == null && main.is_local_control) {

			Bundle mBundle = new Bundle();
			mBundle.putString("error", "no_router_ip");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);

			return;
		}

		String url = "https://" + gw_ip + "/app.cgi?id=" + main.phone_id+ "&opttype=pppoe&opt=info&uuid=" + main.phone_uuid;
		String response = null;
		try {
			if (main.is_local_control) {
				response = CustomerHttpClient.get(url);
			} else {
				String msg = "id=" + main.connected_ap_mac + "&opttype=pppoe&opt=info&uuid=" + main.phone_uuid;
				msg = cryptogram.encrypt(msg);
				url = "http://debug.router.example:9999/api?msg=" + msg;
				response = CustomerHttpClient.get(url);
				response = cryptogram.desEncrypt(response).trim();
			}
		} catch (RuntimeException e) {
			// the response is checked below
		} catch (Exception e1) {
			// the response is checked below
		}
		if (response == null) {
			Bundle mBundle = new Bundle();
			mBundle.putString("error", "Get_DNSlist fail");
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(100, mBundle);
			return;
		}
		if (check_response(response) == 0) {
			Bundle mBundle = new Bundle();
			mBundle.putString("response", response);
			String username;
			String password;
			String pppoeswitch;
			String pppoe_status = "error";
			try {
				JSONObject js = new JSONObject(response);
				JSONObject js1 = js.getJSONObject("data");
				username = js1.getString("name");
				password = js1.getString("password");
				pppoeswitch = js1.getString("switch");
				if(js1.has("pppoe_status"))
				    pppoe_status=js1.getString("pppoe_status");
			} catch (Exception e) {
				mBundle.putString("error", "Get_PPOE fail");
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
				return;
			}

			mBundle.putString("username", username);
			mBundle.putString("password", password);
			mBundle.putString("switch", pppoeswitch);
			mBundle.putString("pppoe_status", pppoe_status);
			mBundle.putString("opt", opt_conf);
			rec_receiver.send(200, mBundle);

		} else {
			int ret = check_response(response);
			if (ret == 0)
				return;
			if (ret == 2) {
				if (rec_receiver != null) {
					Bundle mBundle = new Bundle();
					mBundle.putString("opt", opt_conf);
					rec_receiver.send(300, mBundle);
				}
			}
			else if (rec_receiver != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("opt", opt_conf);
				rec_receiver.send(100, mBundle);
			}
		}

	}

	public String long2ip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	/**
	 * Polls the given url every two seconds until the router reports the
	 * status of the pending change, then reports the outcome to the receiver.
	 */
	private timer_res timer_check(String url, ResultReceiver result_rec,
			String opt_conf) {
		String error_msg;
		String response = null;

		int sum = 0;
		while (true) {

			sum++;
			if (sum >= 30) {
				error_msg = "网络配置错误";
				break;
			}

			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				error_msg = "网络配置错误";
				break;
			}

			try {
				if (main.is_local_control) {
					response = CustomerHttpClient.get(url);
				} else {
					String msg = url.substring(url.indexOf("?") + 1, url.length());
					msg = cryptogram.encrypt(msg);
					// url stays unchanged so every poll sends the same query
					String server_url = "http://debug.router.example:9999/api?msg=" + msg;
					response = CustomerHttpClient.get(server_url);
					response = cryptogram.desEncrypt(response).trim();
				}

			} catch (RuntimeException e) {
				error_msg = "网络配置错误";
				break;

			} catch (Exception e1) {
				error_msg = "网络配置错误";
				break;

			}
			if (response == null) {
				error_msg = "网络配置错误";
				break;
			}
			String status;
			try {
				if (check_response(response) != 0) {

					String result_msg = new JSONObject(response)
							.getString("message");
					Bundle mBundle = new Bundle();
					mBundle.putString("error", result_msg);
					mBundle.putString("opt", opt_conf);
					result_rec.send(100, mBundle);

					return timer_res.FAIL;

				}

				JSONObject js = new JSONObject(response);
				JSONObject js1 = js.getJSONObject("data");
				status = js1.getString("status");
				if (status.equals("FAIL")) {
					error_msg = "网络配置错误";
					break;
				} else if (status.equals("INPROGRESS"))
					continue;
				else if (status.equals("SUCCESS")) {
					Bundle mBundle = new Bundle();
					mBundle.putString("error", "SUCCESS");
					mBundle.putString("opt", opt_conf);
					result_rec.send(200, mBundle);
					return timer_res.SUCCESS;
				}
				error_msg = "网络配置错误";
				break;
			} catch (Exception e) {
				error_msg = "网络配置错误";
				break;
			}
		}
		Bundle mBundle = new Bundle();
		mBundle.putString("response", response);
		mBundle.putString("error", error_msg);
		mBundle.putString("opt", opt_conf);
		result_rec.send(100, mBundle);

		return timer_res.FAIL;
	}

	private enum timer_res {
		SUCCESS, FAIL, TIMEOUT
	}

	private boolean ip_connected_check(String ip_val) {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifiManager.getDhcpInfo();

		long getewayIpL = d.gateway;
		long2ip(getewayIpL);
		long netmaskIpL = d.netmask;
		long2ip(netmaskIpL);
		long subnet = (getewayIpL & netmaskIpL);
		String subnet_L = long2ip(subnet);

		int last_dot = subnet_L.lastIndexOf(".");

		long ipaddrlong = d.ipAddress;
		String ipstr = long2ip(ipaddrlong);

		ipstr = ipstr.substring(0, ipstr.lastIndexOf("."));

		String ip_part = subnet_L.substring(0, last_dot + 1);

		if (ip_val.contains(ipstr)) {
			try {
				InetAddress addr = InetAddress.getByName(ip_val);
				boolean reachable = addr.isReachable(1000);
				if (reachable) {// 如果连接上
					String mac = scan_ap_service.getMACFromIP(ip_val);
					// the address must belong to a known access point
					if (mac != null) {
						if (scan_ap_service.check_bssid(mac))
							return true;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public static final byte[] input2byte(InputStream inStream)
			throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		return in2b;
	}

}
