package calretro.kisslink;

import android.app.IntentService;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class workerService extends IntentService {

    private void handleActionACTIONSETSAMBA(ResultReceiver resultReceiver, String smbaction, String action) {
        final String kisslink_router_ip = get_router_ip(this.getBaseContext());
        if(kisslink_router_ip == null && main.is_local_control){
            if(resultReceiver != null){
                Bundle bundle = new Bundle();
                bundle.putString("error", "no_router_ip");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String msg = "";
            if(main.is_local_control){
                msg = "id=" + main.phone_id + "&uuid="
                        + main.phone_uuid + "&opttype=samba&smbaction=" + smbaction;
            }else{
                msg = "id=" + main.connected_ap_mac+ "&uuid="
                        + main.phone_uuid + "&opttype=manet&smbaction=" + smbaction;
            }
            try {
                if(main.is_local_control == true){
                    response = CustomerHttpClient.post(url, msg);
                }
                else{
                    // remote control goes through the encrypted relay API
                    url = "http://debug.vendor.example:9999/api";
                    msg = calretro.kisslink.utils.cryptogram.encrypt(msg);
                    msg = "msg=" + msg;
                    response = CustomerHttpClient.post(url, msg);
                    response = calretro.kisslink.utils.cryptogram.desEncrypt(response).trim();
                }
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }
            if (response != null) {
                if (check_response(response) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", action);
                    resultReceiver.send(200, bundle);
                }else{
                    if(check_response(response) ==1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                    else{
                        if(check_response(response) ==2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(300, bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(200, bundle);
            }
        }
    }

    private void handleActionACTIONGETSAMBA(ResultReceiver resultReceiver, String action) {
        final String kisslink_router_ip = get_router_ip(this.getBaseContext());
        if(kisslink_router_ip == null){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", action);
            resultReceiver.send(100, bundle);
        }else {
            String url = "https://" + kisslink_router_ip + "/app.cgi" + "?id=" + main.phone_id +"&opttype=samba"+"&uuid="+main.phone_uuid;
            String response = null;
            try {
                response = CustomerHttpClient.get(url);
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if (response != null) {
                if (check_response(response) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", action);
                    resultReceiver.send(200, bundle);
                }else{
                    if(check_response(response) ==1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                    else{
                        if(check_response(response) ==2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(300, bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }
    }


    private void handleActionACTIONJIARUHEIMINGDAN(ResultReceiver resultReceiver, final String apmac, final String devmac, final String action) {
        String response = null;
        String msg = "id="+apmac+"&opttype=devtrust&devtype=reject&opt=add&list="+devmac+"&uuid=" + main.phone_uuid;
        try {
            String url = "http://debug.vendor.example:9999/api";
            msg = calretro.kisslink.utils.cryptogram.encrypt(msg);
            msg = "msg=" + msg;
            response = CustomerHttpClient.post(url, msg);
            response = calretro.kisslink.utils.cryptogram.desEncrypt(response).trim();
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }
        int check_response_result = check_response(response);
        if (check_response_result != 0) {
            if(check_response_result == 2 ){
                if(resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("opt", action);
                    resultReceiver.send(300, bundle);
                }
            }
            else {
                if(resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("response", response);
            bundle.putString("opt", action);
            resultReceiver.send(200, bundle);
        }
    }


    private void handleActionYUNXULIANJIE(ResultReceiver resultReceiver, final String apmac, final String devmac, final String action) {
        String response = null;
        String msg = "id="+apmac+"&opttype=devtrust&devtype=trust&opt=add&list="+devmac+"&uuid=" + main.phone_uuid;
        try {
            String url = "http://debug.vendor.example:9999/api";
            msg = calretro.kisslink.utils.cryptogram.encrypt(msg);
            msg = "msg=" + msg;
            response = CustomerHttpClient.post(url, msg);
            response = calretro.kisslink.utils.cryptogram.desEncrypt(response).trim();
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }

        int check_response_result = check_response(response);
        if (check_response_result != 0) {
            if(check_response_result == 2 ){
                if(resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("opt", action);
                    resultReceiver.send(300, bundle);
                }
            }
            else {
                if(resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("data", response);
            bundle.putString("opt", action);
            resultReceiver.send(200, bundle);
        }
    }

    private void handleActionSETGROUPNAME(ResultReceiver resultReceiver, final String name, String gid, String action){
        HttpURLConnection conn = null;
        String result = "";

        try {
            URL url = new URL("http://debug.vendor.example:10011/grp");
            String content = new String("gid=" + gid + "&" + "opt=alias" + "&format=json" + "&name=" + name);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(content.getBytes());
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                int BUFFER_SIZE = 1024 * 4;
                InputStream in = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER_SIZE];
                int count = -1;
                while((count = in.read(data,0,BUFFER_SIZE)) != -1)
                    out.write(data, 0, count);
                result = new String(out.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }

        if (result != null) {
            if (check_response(result) == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("data", result);
                bundle.putString("opt", action);
                resultReceiver.send(200, bundle);
            }else{
                if(check_response(result) ==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                }
                else{
                    if(check_response(result) ==2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(300, bundle);
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt", action);
            resultReceiver.send(300, bundle);
        }
    }
    
    private void handleActionGROUPDEL(ResultReceiver resultReceiver, String mac, String action) {
        HttpURLConnection conn = null;
        String result = "";
        try {
            URL url = new URL("http://debug.vendor.example:10011/grp");
            String content = new String("apid=" + mac + "&gid=default" + "&" + "opt=ap_leave"  + "&format=json");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(content.getBytes());
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                int BUFFER_SIZE = 1024 * 4;
                InputStream in = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER_SIZE];
                int count = -1;
                while((count = in.read(data,0,BUFFER_SIZE)) != -1)
                    out.write(data, 0, count);
                result = new String(out.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        bundle.putString("opt", action);
        resultReceiver.send(200, bundle);
    }

    private void handleActionGROUPADD(ResultReceiver resultReceiver, String mac, String gid, String action) {
        HttpURLConnection conn = null;
        String result = "";
        try {
            URL url = new URL("http://debug.vendor.example:10011/grp");
            String content = new String("apid=" + mac + "&gid=" + gid + "&" + "opt=join" );
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("contentType", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(content.getBytes());
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                int BUFFER_SIZE = 1024 * 4;
                InputStream in = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER_SIZE];
                int count = -1;
                while((count = in.read(data,0,BUFFER_SIZE)) != -1)
                    out.write(data, 0, count);
                result = new String(out.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        bundle.putString("opt", action);
        resultReceiver.send(200, bundle);
    }

    private void handleActionGROUPGETID(ResultReceiver resultReceiver, String action) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://debug.vendor.example:10011/grp" + "?gid=default&opt=gengid");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream in = new BufferedInputStream(conn.getInputStream());//获得输入流
                byte[] test = input2byte(in);//将流转化为字节数组
                result = new String(test,"utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }

        if (result != null) {
            if (result.length() > 8) {
                Bundle bundle = new Bundle();
                bundle.putString("data", result);
                bundle.putString("opt", action);
                resultReceiver.send(200, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt", action);
            resultReceiver.send(300, bundle);
        }
    }

    private void handleActionGROUPMANAGE(ResultReceiver resultReceiver, String mac, String action) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://debug.vendor.example:10011/grp" + "?apid=" + mac + "&gid=default" + "&" + "opt=all"  + "&format=json");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream in = new BufferedInputStream(conn.getInputStream());//获得输入流
                byte[] test = input2byte(in);//将流转化为字节数组
                result = new String(test,"utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }

        if (result != null) {
            if (check_response(result) == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("data", result);
                bundle.putString("opt", action);
                resultReceiver.send(200, bundle);
            }else{
                if(check_response(result) ==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt", action);
                    resultReceiver.send(100, bundle);
                }
                else{
                    if(check_response(result) ==2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(300, bundle);
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt", action);
            resultReceiver.send(300, bundle);
        }
    }


    private void handleActionSETTIMEZONE(ResultReceiver resultReceiver, String action) {
        final String kisslink_router_ip = get_router_ip(this.getBaseContext());
        if(kisslink_router_ip == null){
            if(resultReceiver != null){
                Bundle bundle = new Bundle();
                bundle.putString("error", "no_router_ip");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }else {
            String url = "https://" + kisslink_router_ip + "/app.cgi";
            String response = null;
            String smbA = "locale";
            String msg = "id="+ main.phone_id+"&uuid="
                       + main.phone_uuid+"&opttype=" + smbA
                       + "&timezone=" +  calretro.kisslink.utils.TimeZoneUtil.getCurrentTimeZone();
            try {
                response = CustomerHttpClient.post(url, msg);
            } catch (RuntimeException e) {
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }
            if (response != null) {
                if (check_response(response) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", action);
                    resultReceiver.send(200, bundle);
                }else{
                    if(check_response(response) ==1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                    else{
                        if(check_response(response) ==2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(300, bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }
    }
    private void handleActionGETTIMEZONE(ResultReceiver resultReceiver, String action) {
        final String kisslink_router_ip = get_router_ip(this.getBaseContext());
        if(kisslink_router_ip == null){
            Bundle bundle = new Bundle();
            bundle.putString("error", "no_router_ip");
            bundle.putString("opt", action);
            resultReceiver.send(100, bundle);
        }else {
            String url = "https://" + kisslink_router_ip + "/app.cgi" + "?id=" + main.phone_id +"&opttype=locale"+"&uuid="+main.phone_uuid;
            String response = null;
            try {
                response = CustomerHttpClient.get(url);
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            if (response != null) {
                if (check_response(response) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    bundle.putString("opt", action);
                    resultReceiver.send(200, bundle);
                }else{
                    if(check_response(response) ==1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "error");
                        bundle.putString("opt", action);
                        resultReceiver.send(100, bundle);
                    }
                    else{
                        if(check_response(response) ==2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(300, bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "error");
                            bundle.putString("opt", action);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("error", "error");
                bundle.putString("opt", action);
                resultReceiver.send(100, bundle);
            }
        }
    }
}
