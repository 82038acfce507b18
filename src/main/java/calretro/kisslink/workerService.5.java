package calretro.kisslink;

import android.app.IntentService;
import android.os.Bundle;
import android.os.ResultReceiver;
import calretro.kisslink.utils.cryptogram;
import org.json.JSONObject;

public class workerService extends IntentService {

    private void handleActionGETUOSEUOS(ResultReceiver wifi,String opt){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle send_bundle = new Bundle();
            send_bundle.putString("error", "no_router_ip");
            send_bundle.putString("opt",opt);
            wifi.send(100,send_bundle);
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=manet&uuid=" + main.phone_uuid;
            String response = null;
            try {
                if(main.is_local_control) {
                    response = CustomerHttpClient.get(url);
                } else {
                    // remote control goes through the relay server with an encrypted query
                    String msg = "id=" + main.connected_ap_mac + "&opttype=manet&uuid=" + main.phone_uuid;
                    msg = cryptogram.encrypt(msg);
                    url = "http://debug.vendor.example:9999/api?msg=" + msg;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    private void handleActionGETLEDINFO(ResultReceiver wifi,String opt){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle send_bundle = new Bundle();
            send_bundle.putString("error","no_router_ip");
            send_bundle.putString("opt",opt);
            wifi.send(100,send_bundle);
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=led_ctl&uuid=" + main.phone_uuid;
            String response = null;
            try {
                if(main.is_local_control) {
                    response = CustomerHttpClient.get(url);
                } else {
                    String msg = "id=" + main.connected_ap_mac + "&opttype=led_ctl&uuid=" + main.phone_uuid;
                    msg = cryptogram.encrypt(msg);
                    url = "http://debug.vendor.example:9999/api?msg=" + msg;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else{
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    private void handleActionGETMACCLONE(ResultReceiver wifi,String opt){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            Bundle send_bundle = new Bundle();
            send_bundle.putString("error", "no_router_ip");
            send_bundle.putString("opt",opt);
            wifi.send(100,send_bundle);
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi?id=" + main.phone_id + "&opttype=clonemac&uuid=" + main.phone_uuid;
            String response = null;
            try {
                if(main.is_local_control) {
                    response = CustomerHttpClient.get(url);
                } else {
                    String msg = "id=" + main.connected_ap_mac + "&opttype=clonemac&uuid=" + main.phone_uuid;
                    msg = cryptogram.encrypt(msg);
                    url = "http://debug.vendor.example:9999/api?msg=" + msg;
                    response = CustomerHttpClient.get(url);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    private void handleActionSETEUOS(ResultReceiver wifi,String opt,String euos_value){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=manet&euos="+euos_value;
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=manet&euos="+euos_value;
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    private void handleActionSETUOS(ResultReceiver wifi,String opt,String uos_value){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=manet&uos="+uos_value;
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=manet&uos="+uos_value;
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    private void handleActionSETLEDINFO(ResultReceiver wifi,String opt,String led_auto,String led_control,String led_kcolor,String led_time_off){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&led_auto="+led_auto+"&opttype=led_ctl&led_min=1&led_control="+led_control+"&led_kcolor="+led_kcolor+"&led_time_off="+led_time_off;
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&led_auto="+led_auto+"&opttype=led_ctl&led_min=1&led_control="+led_control+"&led_kcolor="+led_kcolor+"&led_time_off="+led_time_off;
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    }else if(response_error_code== -2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("data", response);
                        send_bundle.putString("opt",opt);
                        wifi.send(-200,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }

    private void handleActionCLOSEMACCLONE(ResultReceiver wifi,String opt,String mac_clone){
        mac_clone = mac_clone.toUpperCase();
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=clonemac&clonemac="+mac_clone+"&cloneflag=0";
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=clonemac&clonemac="+mac_clone+"&cloneflag=0";
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }
            Bundle send_bundle = new Bundle();
            send_bundle.putString("data",response);
            send_bundle.putString("opt",opt);
            wifi.send(200, send_bundle);
        }
    }

    private void handleActionSETMACCLONE(ResultReceiver wifi,String opt,String mac){
        mac = mac.toUpperCase();
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=clonemac&clonemac="+mac+"&cloneflag=1";
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=clonemac&clonemac="+mac+"&cloneflag=1";
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }
            Bundle send_bundle = new Bundle();
            send_bundle.putString("data", response);
            send_bundle.putString("opt",opt);
            wifi.send(200,send_bundle);
        }
    }


    private void handleActionGETLONGMANAGELIST(ResultReceiver wifi,String opt){
        String response = null;
        try {
            String msg = "mac="+main.phone_id;
            msg = cryptogram.encrypt(msg);
            String url = "http://debug.vendor.example:10000/adm?msg=" + msg;
            response = CustomerHttpClient.get(url);
            response = cryptogram.desEncrypt(response).trim();
        } catch (RuntimeException e){
            String why = e.getMessage();
        } catch (Exception e){
            String why = e.getMessage();
        }

        if(response != null) {
            if (check_response(response) == 0) {
                Bundle send_bundle = new Bundle();
                String message = "";
                try{
                    JSONObject res= new JSONObject(response);
                    message = res.getString("message");
                }catch (Exception e){
                    e.printStackTrace();
                }

                send_bundle.putString("data",message);
                send_bundle.putString("opt",opt);
                wifi.send(200, send_bundle);
            } else {
                int response_error_code = check_response(response);
                if(response_error_code==1){
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("error", "error");
                    send_bundle.putString("opt",opt);
                    wifi.send(100,send_bundle);
                } else if(response_error_code==2){
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("error", "error");
                    send_bundle.putString("opt",opt);
                    wifi.send(300,send_bundle);
                } else {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("error","error");
                    send_bundle.putString("opt",opt);
                    wifi.send(100,send_bundle);
                }
            }
        }else{
            Bundle send_bundle = new Bundle();
            send_bundle.putString("error","error");
            send_bundle.putString("opt",opt);
            wifi.send(100,send_bundle);
        }
    }

    private void handleActionFORCEMODE(ResultReceiver wifi,String opt,String replaceWhichOne){
        String kisslink_router_ip = get_router_ip(getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(wifi != null) {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error", "no_router_ip");
                send_bundle.putString("opt", opt);
                wifi.send(100, send_bundle);
            }
        } else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String data = "";
            if(main.is_local_control){
                data = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype=force_mode&mode="+replaceWhichOne+"&active=1&instant=1";
            } else {
                data = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype=force_mode&mode="+replaceWhichOne+"&active=1&instant=1";
            }
            try {
                if(main.is_local_control)
                    response = CustomerHttpClient.post(url, data);
                else {
                    url = "http://debug.vendor.example:9999/api";
                    data = cryptogram.encrypt(data);
                    data = "msg=" + data;
                    response = CustomerHttpClient.post(url, data);
                    response = cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e){
                String why = e.getMessage();
            } catch (Exception e){
                String why = e.getMessage();
            }

            if(response != null) {
                if (check_response(response) == 0) {
                    Bundle send_bundle = new Bundle();
                    send_bundle.putString("data",response);
                    send_bundle.putString("opt",opt);
                    wifi.send(200, send_bundle);
                } else {
                    int response_error_code = check_response(response);
                    if(response_error_code==1){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    } else if(response_error_code==2){
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error", "error");
                        send_bundle.putString("opt",opt);
                        wifi.send(300,send_bundle);
                    } else {
                        Bundle send_bundle = new Bundle();
                        send_bundle.putString("error","error");
                        send_bundle.putString("opt",opt);
                        wifi.send(100,send_bundle);
                    }
                }
            }else {
                Bundle send_bundle = new Bundle();
                send_bundle.putString("error","error");
                send_bundle.putString("opt",opt);
                wifi.send(100,send_bundle);
            }
        }
    }
}
