package calretro.kisslink;

import android.app.IntentService;
import android.os.Bundle;
import android.os.ResultReceiver;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import calretro.kisslink.utils.cryptogram;

import org.json.JSONArray;
import org.json.JSONObject;

public class workerService extends IntentService {

    private String handleActionAddSTA(String ssid, String bssid, String authtype, String key) {
        String response = null;
        String id = null;
        final String opttype = "sta";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){

        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&ssid=" + encodeParam(ssid) + "&bssid=" + encodeParam(bssid) + "&authtype=" + encodeParam(authtype) + "&key=" + encodeParam(key) + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    // local control talks to the router directly
                    response = CustomerHttpClient.post(url, get_data);
                }
                else{
                    // otherwise the request goes encrypted through the cloud relay
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    String ecb_get_data = "msg=" + encrypted_data;
                    response = CustomerHttpClient.post(url, ecb_get_data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }
        return response;
    }

    private String handleActionAddPPOE(String account, String passwd) {

        String response = null;
        String id = null;
        final String opttype = "pppoe";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&name=" + encodeParam(account) + "&password=" + encodeParam(passwd) + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    response = CustomerHttpClient.post(url, get_data);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    String ecb_get_data = "msg=" + encrypted_data;
                    response = CustomerHttpClient.post(url, ecb_get_data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }
        return response;
    }

    private void handleActionGetWlist(ResultReceiver result_receiver,String mode) {
        String response = null;
        String id = null;
        final String opttype = "devtrust";
        final String devtype = "trust";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else{
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&devtype=" + devtype + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null){
                if(check_response(response) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        response = data.getString("trust");
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "wlist fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);
                }
                else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if(result_receiver != null){
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_wlist fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
            }
        }

    }

    private void handleActionAddWlist(ResultReceiver result_receiver, String mode, String list) {
        String response = null;
        String id = null;
        final String opttype = "devtrust";
        final String devtype = "trust";
        String opt = "add";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&devtype=" + devtype + "&opt=" + opt + "&list="+ encodeParam(list) + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    response = CustomerHttpClient.post(url, get_data);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    String ecb_get_data = "msg=" + encrypted_data;
                    response = CustomerHttpClient.post(url, ecb_get_data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }

            int result = check_response(response);
            switch (result){
                case 0: {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);
                    break;
                }
                case 2:
                    if(result_receiver != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", mode);
                        result_receiver.send(300, bundle);
                    }
                    break;
                default:
                    if(result_receiver != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                    break;
            }

        }
    }

    private void handleActionAddBlist(ResultReceiver result_receiver, String mode, String list) {
        String response = null;
        String id = null;
        final String opttype = "devtrust";
        final String devtype = "reject";
        String opt = "add";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&devtype=" + devtype + "&opt=" + opt + "&list="+ encodeParam(list) + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    response = CustomerHttpClient.post(url, get_data);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    String ecb_get_data = "msg=" + encrypted_data;
                    response = CustomerHttpClient.post(url, ecb_get_data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            int result = check_response(response);
            switch (result){
                case 0: {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);
                    break;
                }
                case 2:
                    if(result_receiver != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", mode);
                        result_receiver.send(300, bundle);
                    }
                    break;
                default:
                    if(result_receiver != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                    break;
            }
        }
    }

    private void handleActionGetINFO(ResultReceiver result_receiver, String mode) {
        String response = null;
        String id = null;
        final String opttype = "display";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }

            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null) {
                if (check_response(response) == 0) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", response);
                        bundle.putString("opt", mode);
                        result_receiver.send(200, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "Get_Info fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                } else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_Info fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
            }
        }
    }

    private void handleActionGetAdminlist(ResultReceiver result_receiver, String mode) {
        String response = null;
        String id = null;
        final String opttype = "adminlist";
        String uuid = null;
        String mac = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            mac = main.phone_id;
            String get_data = "id=" + id + "&opttype=" + opttype + "&uuid=" + uuid + "&mac=" + mac;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null) {
                if (check_response(response) == 0) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", response);
                        bundle.putString("opt", mode);
                        result_receiver.send(200, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "Get_Adminlist fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                } else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Get_Adminlist fail");
                    bundle.putString("opt", mode);
                    result_receiver.send(100, bundle);
            }
        }
    }

    private void handleActionGetCHANNEL(ResultReceiver result_receiver, String mode) {
        String response = null;
        String id = null;
        final String opttype = "channel";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null) {
                if (check_response(response) == 0) {
                    String all = null;
                    int freq;
                    int cb;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray chanel_all = data.getJSONArray("all");
                        JSONObject chanel_new = data.getJSONObject("current");
                        if(chanel_all.length() == 0){
                            all = null;
                        }
                        else{
                            all = chanel_all.toString();
                        }
                        freq = chanel_new.getInt("freq");
                        cb = chanel_new.getInt("cb");
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "Get_Channel fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("channel_all", all);
                    bundle.putInt("channel_cur", freq);
                    bundle.putInt("channel_cur_cb", cb);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);

                } else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_Channel fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
            }
        }
    }

    private void handleActionGetCOOLKEY(ResultReceiver result_receiver, String mode) {
        String response = null;
        String id = null;
        final String opttype = "coolkey";
        String uuid = null;
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
        else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            if(main.is_local_control){
                id = main.phone_id;
            }
            else {
                id = main.connected_ap_mac;
            }
            uuid = main.phone_uuid;
            String get_data = "id=" + id + "&opttype=" + opttype + "&uuid=" + uuid;
            try {
                if(main.is_local_control){
                    url += "?" + get_data;
                    response = CustomerHttpClient.get(url);
                }
                else{
                    url = "http://debug.cloud-router.example:9999/api";
                    String encrypted_data = cryptogram.encrypt(get_data);
                    url += "?msg=" + encrypted_data;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if(response != null) {
                if (check_response(response) == 0) {
                    try {
                        Bundle bundle = new Bundle();
                        JSONObject jsonObject;
                        JSONArray data_array = null;
                        jsonObject = new JSONObject(response);
                        try{
                            data_array = jsonObject.getJSONArray("data");
                        }catch (Exception e){
                            data_array = null;
                        }
                        // only hand the response on when it carries a data array
                        if(data_array != null) {
                            bundle.putString("data", response);
                        }
                        else{
                            bundle.putString("data", null);
                        }
                        bundle.putString("opt", mode);
                        result_receiver.send(200, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "Get_Coolkey fail");
                        bundle.putString("opt", mode);
                        result_receiver.send(100, bundle);
                    }
                } else {
                    int result = check_response(response);
                    switch (result) {
                        case 2:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(300, bundle);
                            }
                            break;
                        default:
                            if (result_receiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("opt", mode);
                                result_receiver.send(100, bundle);
                            }
                            break;
                    }
                }
            }
            else{
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Get_Coolkey fail");
                    bundle.putString("opt", mode);
                    result_receiver.send(100, bundle);
            }
        }
    }

    private void handleActionGetVersion(ResultReceiver result_receiver, String mode) {
        String url ;
        String s = null;
        String IP = getBaseContext().getResources().getText(R.string.server_domain).toString();
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(IP);
            boolean b = inetAddress.isReachable(3000);
            if(!b){
                if (result_receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Get_Version fail");
                    bundle.putString("opt", mode);
                    result_receiver.send(100, bundle);
                }
                return;
            }
        } catch (Exception e) {
            if (result_receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_Version fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
            }
            return;
        }

        IP = inetAddress.getHostAddress();
        url = "http://" + IP + ":31083";
        url += "/app_version";
            s = CustomerHttpClient.get(url);
            if(s != null){
                if(result_receiver != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("version", s);
                    bundle.putString("opt", mode);
                    result_receiver.send(200, bundle);
                }
            }
            else{
                if(result_receiver != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "Get_Version fail");
                    bundle.putString("opt", mode);
                    result_receiver.send(100, bundle);
                }
            }
    }

    private void handleActionGetAppImageMap(ResultReceiver result_receiver, String mode) {
        String url ;
        String s = null;
        String IP = getBaseContext().getResources().getText(R.string.server_domain).toString();
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(IP);
            boolean b = inetAddress.isReachable(3000);
            if(!b){
                Bundle bundle = new Bundle();
                bundle.putString("error", "Get_Version fail");
                bundle.putString("opt", mode);
                result_receiver.send(100, bundle);
                return;
            }
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("error", "Get_Version fail");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
            return;
        }

        IP = inetAddress.getHostAddress();
        url = "http://" + IP + ":31083";
        url += "/app_image_map";
        s = CustomerHttpClient.get(url);
        if(s != null){
            Bundle bundle = new Bundle();
            bundle.putString("data", s);
            bundle.putString("opt", mode);
            result_receiver.send(200, bundle);
        }
        else{
            Bundle bundle = new Bundle();
            bundle.putString("error", mode + " fail");
            bundle.putString("opt", mode);
            result_receiver.send(100, bundle);
        }
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
