package calretro.kisslink;

import android.app.IntentService;
import android.os.Bundle;
import android.os.ResultReceiver;
import java.net.InetAddress;
import java.net.UnknownHostException;
import calretro.kisslink.utils.cryptogram;
import org.json.JSONObject;

public class workerService extends IntentService {

    void handleActionFACTORYRESET(ResultReceiver result,String tag,String fac_flag) {

        String url;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control) {
                param = "id=" + main.phone_id + "&opttype=factory&fac_flag=" + fac_flag + "&uuid=" + main.phone_uuid;
            } else
                param = "id=" + main.connected_ap_mac + "&opttype=factory&fac_flag=" + fac_flag + "&uuid=" + main.phone_uuid;

            try {
                if (main.is_local_control)
                    CustomerHttpClient.post(url, param);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    cryptogram.desEncrypt(CustomerHttpClient.post(url, param)).trim();
                }

                Bundle data = new Bundle();
                data.putString("opt", tag);
                result.send(200, data);
                return;
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            Bundle data = new Bundle();
            data.putString("opt", tag);
            result.send(100, data);

        }
    }

    void handleActionFILETIMERCHECK(ResultReceiver result,String tag,String file) {
        String url;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            if (main.is_local_control)
                url = "https://" + router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=get_cmd_file&uuid=" +
                        main.phone_uuid + "&file=" + file;
            else
                url = "https://" + router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_cmd_file&uuid=" +
                        main.phone_uuid + "&file=" + file;

            timer_check(url, result, tag);
        }

    }

    void handleActionIGNOREBSS(ResultReceiver result, String tag, String param1, boolean no_ignore) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=ignore_bss&bss=" + param1 + "&uuid=" + main.phone_uuid
                        + "&is_no_ignore=" + no_ignore;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=ignore_bss&bss=" + param1 + "&uuid=" + main.phone_uuid
                        + "&is_no_ignore=" + no_ignore;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        try {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            data.putString("response", xmlResult);
                            result.send(200, data);
                            return ;
                        } catch (Exception e) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                            return;
                        }
                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }

        }
    }

    void handleActionUpdateOui(String str){
        if (str.equals("read"))
            new oui(this).read_oui_file("read");
        else if (str.equals("update")){
            String domain=getBaseContext().getResources().getText(R.string.server_domain).toString();
            String ip_server;
            try {

                InetAddress ipaddr= InetAddress.getByName(domain);
                ip_server=ipaddr.getHostAddress();
            } catch (UnknownHostException e) {
                return ;
            }

            String url_downlaod_oui="http://" + ip_server + ":31083/oui";
            getResources().openRawResource(R.raw.oui);

        }
    }



    void handleActionADDDHCP(ResultReceiver result,String tag,String type,String ip,String gw,
                             String server_ip,String mask) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=setup_dhcp&opt=add&type=" + type +"&uuid=" + main.phone_uuid
                        + "&ip=" + ip + "&gw=" + gw + "&dns_server=" + server_ip + "&mask=" + mask;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=setup_dhcp&opt=add&type=" + type +"&uuid=" + main.phone_uuid
                        + "&ip=" + ip + "&gw=" + gw + "&dns_server=" + server_ip + "&mask=" + mask;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        try {
                            JSONObject xmlresponse = new JSONObject(xmlResult);
                            JSONObject data = new JSONObject(xmlresponse.getString("data"));
                            String file = data.get("cmd_file").toString();
                            String url_get_cmd_file = "https://" + router_ip + "/app.cgi?id=" + main.connected_ap_mac + "&opttype=get_cmd_file&uuid=" +
                                    main.phone_uuid + "&file=" + file;

                            timer_check(url_get_cmd_file, result, tag);
                            return;
                        } catch (Exception e) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                            return;
                        }
                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }

        }
    }

    void handleActionDELLCLIENTTIMER(ResultReceiver result,String tag,String mac) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=client_timer&opt=del&mac=" + mac + "&uuid=" + main.phone_uuid;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=client_timer&opt=del&mac=" + mac + "&uuid=" + main.phone_uuid;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(200, data);

                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }
        }
    }

    void handleActionADDCLIENTTIMERSTATUS(ResultReceiver result,String tag,String mac,String status,
                                          String client_info) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=client_timer&opt=add&mac=" + mac + "&timer_status=" + status + "&uuid=" + main.phone_uuid
                        +"&client_info_xml="+client_info;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=client_timer&opt=add&mac=" + mac + "&timer_status=" + status + "&uuid=" + main.phone_uuid
                        +"&client_info_xml="+client_info;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(200, data);

                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }

        }
    }

    void handleActionGETCLIENTTIMERSTATUS(ResultReceiver resultReceiver, String tag_client_info, String mac, String timer_status) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            Bundle data = new Bundle();
            data.putString("error", "no_router_ip");
            data.putString("opt",tag_client_info);
            resultReceiver.send(100, data);
        }else {
            url = "https://" + router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=client_timer&mac=" + mac
                    + "&timer_status=" + timer_status + "&uuid=" + main.phone_uuid;
            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.get(url);
                } else {
                    String param = "id=" + main.connected_ap_mac + "&opttype=client_timer&mac=" + mac
                            + "&timer_status=" + timer_status + "&uuid=" + main.phone_uuid;
                    param = cryptogram.encrypt(param);
                    url = "http://debug.vendor.example:9999/api?msg=" + param;
                    xmlResult = CustomerHttpClient.get(url);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }

            } catch (RuntimeException e) {

            } catch (Exception e) {

            }
            if (xmlResult != null) {
                if ((check_response(xmlResult) == -1)) {
                    Bundle data = new Bundle();
                    data.putString("response", xmlResult);
                    data.putString("opt", tag_client_info);
                    resultReceiver.send(200, data);
                } else {
                    Bundle data = new Bundle();
                    data.putString("error", "error");
                    data.putString("opt", tag_client_info);
                    resultReceiver.send(100, data);
                }
            } else {

                Bundle data = new Bundle();
                data.putString("error", "error");
                data.putString("opt", tag_client_info);
                resultReceiver.send(100, data);
            }

        }
    }


    void handleActionADDISOSTATUS(ResultReceiver result,String tag,String bss,String enable) {
        String url;
        String xmlResult = null;
        String router_ip=get_router_ip(getBaseContext());
        if ((router_ip==null)&&main.is_local_control)

        {
            //---------add failed info-----
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url = "https://" + router_ip + "/app.cgi";
            String param;
            if (main.is_local_control)
                param = "id=" + main.phone_id + "&opttype=bss&opt=isolation&bss=" + bss + "&status=" + enable + "&uuid=" + main.phone_uuid;
            else
                param = "id=" + main.connected_ap_mac + "&opttype=bss&opt=isolation&bss=" + bss + "&status=" + enable + "&uuid=" + main.phone_uuid;

            try {
                if (main.is_local_control) {
                    xmlResult = CustomerHttpClient.post(url, param);
                } else {
                    url = "http://debug.vendor.example:9999/api";
                    param = cryptogram.encrypt(param);
                    param = "msg=" + param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                }
                if ((check_response(xmlResult) == 0)) {
                    if (result != null) {
                        try {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            data.putString("response", xmlResult);
                            result.send(200, data);
                            return;
                        } catch (Exception e) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                            return;
                        }
                    }
                    return;
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }

            int check_result = check_response(xmlResult);
            if (check_result!=0) {
                if (check_result!=2) {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(100, data);
                    }
                }
                else {
                    if (result != null) {
                        Bundle data = new Bundle();
                        data.putString("opt", tag);
                        result.send(300, data);
                    }
                }
            }

        }
    }
    void handleActionADDSDDSTATUS(ResultReceiver result,String tag,String bss,String enable) {
            String url;
            String xmlResult = null;
            String router_ip=get_router_ip(getBaseContext());
            if ((router_ip==null)&&main.is_local_control)

            {
                //---------add failed info-----
                if(result != null)
                {
                    Bundle data = new Bundle();
                    data.putString("error", "no_router_ip");
                    data.putString("opt",tag);
                    result.send(100, data);
                }
            }else {
                url = "https://" + router_ip + "/app.cgi";
                String param;
                if (main.is_local_control)
                    param = "id=" + main.phone_id + "&opttype=bss&opt=sdd&bss=" + bss + "&status=" + enable + "&uuid=" + main.phone_uuid;
                else
                    param = "id=" + main.connected_ap_mac + "&opttype=bss&opt=sdd&bss=" + bss + "&status=" + enable + "&uuid=" + main.phone_uuid;

                try {
                    if (main.is_local_control) {
                        xmlResult = CustomerHttpClient.post(url, param);
                    } else {
                        url = "http://debug.vendor.example:9999/api";
                        param = cryptogram.encrypt(param);
                        param = "msg=" + param;
                        xmlResult = CustomerHttpClient.post(url, param);
                        xmlResult = cryptogram.desEncrypt(xmlResult).trim();
                    }
                    if ((check_response(xmlResult) == 0)) {
                        if (result != null) {
                            try {
                                Bundle data = new Bundle();
                                data.putString("opt", tag);
                                data.putString("response", xmlResult);
                                result.send(200, data);
                                return;
                            } catch (Exception e) {
                                Bundle data = new Bundle();
                                data.putString("opt", tag);
                                result.send(100, data);
                                return;
                            }
                        }
                        return;
                    }
                } catch (RuntimeException e) {
                    e.getMessage();
                } catch (Exception e) {
                    e.getMessage();
                }

                int check_result = check_response(xmlResult);
                if (check_result!=0) {
                    if (check_result!=2) {
                        if (result != null) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                        }
                    }
                    else {
                        if (result != null) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(300, data);
                        }
                    }
                }

            }
        }

    void handleActionADDNETWORKMODE(ResultReceiver result,String tag,String opt,String type )
    {

        String xmlResult=null;
        String url="";
        String router_ip=get_router_ip(getBaseContext());

        if ((router_ip==null)&&main.is_local_control)
        {
            if(result != null)
            {
                Bundle data = new Bundle();
                data.putString("error", "no_router_ip");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }else {
            url="https://"+router_ip+"/app.cgi";
            String param;
            if(main.is_local_control)
                param="id="+main.phone_id+"&opttype=network_mode&opt="+opt+"&mode="+type+"&uuid="+main.phone_uuid;
            else
                param="id="+main.connected_ap_mac+"&opttype=network_mode&opt="+opt+"&mode="+type+"&uuid="+main.phone_uuid;

            try
            {
                if (main.is_local_control)
                    xmlResult = CustomerHttpClient.post(url, param);
                else {
                    url="http://debug.vendor.example:9999/api";
                    param=cryptogram.encrypt(param);
                    param="msg="+param;
                    xmlResult = CustomerHttpClient.post(url, param);
                    xmlResult=cryptogram.desEncrypt(xmlResult).trim();
                }
            }
            catch (RuntimeException e)
            {
                e.getMessage();

            }
            catch (Exception e)
            {
                e.getMessage();
            }
            if(xmlResult!=null)
            {
                int check_result = check_response(xmlResult);
                if(check_result==0)
                {
                    Bundle data = new Bundle();
                    data.putString("data", xmlResult);
                    data.putString("opt",tag);
                    result.send(200, data);
                }
                else
                {
                    if (check_result==2) {
                        if (result != null) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(300, data);
                        }
                    } else {
                        if (result != null) {
                            Bundle data = new Bundle();
                            data.putString("opt", tag);
                            result.send(100, data);
                    }
                }
            }
            }
            else
            {
                Bundle data = new Bundle();
                data.putString("error", "set net work mode fail");
                data.putString("opt",tag);
                result.send(100, data);
            }
        }
    }

}
