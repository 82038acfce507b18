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
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class workerService extends IntentService {

    private void handleActionZHANGHUYUE(ResultReceiver resultReceiver,String Action) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php?username="+main.phone_uuid+"&act=act_user_acc");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            //设置cookie
            urlConnection.setRequestProperty("Cookie", "ECS_ID="+main.ECS_ID);
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("GET");
            // 设置 连接超时为5秒
            urlConnection.setConnectTimeout(5000);
            urlConnection.setUseCaches(false);
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                byte[] ret = input2byte(in);
                Res= new String(ret, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }
    /**
     * Handle action XIADINGDAN in the provided background thread with the provided
     * parameters.
     */
    private void handleActionXIADINGDAN(ResultReceiver resultReceiver,String Action,int shopid,String consignee,String country,String city,String district,String address,String mobile,String email,String fcode) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/flow_direct.php");

            // 表单参数需经过 URL 编码
            String para=new String("step=done&app=1&ks_num="+shopid+"&consignee="+ URLEncoder.encode(String.valueOf(consignee), "utf-8") +
                    "&country="+URLEncoder.encode(String.valueOf(country), "utf-8")+"&city="+URLEncoder.encode(String.valueOf(city), "utf-8")+"&district="+URLEncoder.encode(String.valueOf(district), "utf-8")+"&address="+URLEncoder.encode(String.valueOf(address), "utf-8")+"&mobile="+URLEncoder.encode(String.valueOf(mobile), "utf-8")+"&email="+URLEncoder.encode(String.valueOf(email), "utf-8")+"&fcode="+URLEncoder.encode(String.valueOf(fcode), "utf-8"));
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            //设置cookie
            urlConnection.setRequestProperty("Cookie", "ECS_ID="+main.ECS_ID);
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];

                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }

                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }
    private void handleActionYANZHENGDUANXINYANZHENGMA(ResultReceiver resultReceiver,String Action,String sjhm,String yanzhengma) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/smsauth/smsauthtest.php");
            String para=new String("uuid="+ main.phone_uuid +"&phone="+sjhm+"&auth_code="+yanzhengma+"&act=auth_code");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];
                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }
                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("sjhm", sjhm);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }

    /**
     * Handle action DUANXINYANZHENGMA in the provided background thread with the provided
     * parameters.
     */
    private void handleActionDUANXINYANZHENGMA(ResultReceiver resultReceiver,String Action,String sjhm) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/smsauth/smsauthtest.php");
            String para=new String("uuid="+ main.phone_uuid +"&phone="+sjhm+"&act=get_auth_code");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];
                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }
                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", Res);
        bundle.putString("opt",Action);
        resultReceiver.send(200, bundle);
    }
    /**
     * Handle action ISGUANLIAN in the provided background thread with the provided
     * parameters.
     */
    private void handleActionISGUANLIAN(ResultReceiver resultReceiver,String Action) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php?uuid="+ main.phone_uuid +"&act=uuid_associate");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("GET");
            // 设置 连接超时为5秒
            urlConnection.setConnectTimeout(5000);
            urlConnection.setUseCaches(false);
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {
                // 从流中读取响应信息
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                byte[] ret = input2byte(in);
                Res= new String(ret, "utf-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }

    private void handleActionGUANLIAN(ResultReceiver resultReceiver,String Action,String sjhm) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php");
            String para=new String("uuid="+ main.phone_uuid +"&associate="+sjhm+"&act=uuid_associate");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];

                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }

                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }
    /**
     * Handle action ZHUCE in the provided background thread with the provided
     * parameters.
     */
    private void handleActionZHUCE(ResultReceiver resultReceiver,String Action) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php");
            String para=new String("uuid="+ main.phone_uuid +"&password="+ main.phone_uuid +"&act=uuid_register");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {

                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];

                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }

                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }
        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }
    /**
     * Handle action DENGLU in the provided background thread with the provided
     * parameters.
     */
    private void handleActionDENGLU(ResultReceiver resultReceiver,String Action) {
        HttpURLConnection urlConnection = null;
        String Res="";
        try {
            // API 地址
            URL url = new URL("http://www.vendor-mall.example/shop/user.php");
            String para=new String("uuid="+ main.phone_uuid +"&password="+ main.phone_uuid +"&act=act_uuid_login");
            // 打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置 请求的方法 GET POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("contentType","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length",String.valueOf(para.getBytes().length));
            urlConnection.setDoOutput(true);
            // 打开输出流并写入 POST 参数。
            OutputStream os = urlConnection.getOutputStream();
            os.write(para.getBytes());

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {
                // 从 Set-Cookie 头中取出 ECS_ID 会话值
                String key = "Set-Cookie";
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                Iterator<String> iterator = headers.get(key).iterator();
                StringBuffer sbu = new StringBuffer();
                while (iterator.hasNext()) {
                    String v = iterator.next();
                    if (v.contains("ECS_ID")) {
                        sbu.append(v);
                    }
                }
                main.ECS_ID=sbu.substring(sbu.indexOf("=")+1,sbu.indexOf(";"));
                // 从流中读取响应信息
                // 获取响应请求的输入流
                InputStream in = new  BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // 缓冲
                final int BUFFER_SIZE = 4096;
                byte[] data = new byte[BUFFER_SIZE];

                //写缓冲
                while (true) {
                    int count = in.read(data, 0, BUFFER_SIZE);
                    if (count == -1)
                        break;
                    outStream.write(data, 0, count);
                }

                //读取获取的网页
                Res= new String(outStream.toByteArray(), "utf-8");

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // 断开连接
                urlConnection.disconnect();
            }
        }

        if (Res!=null){
            // 按 check_response 的返回值回传结果
            if (check_response(Res)==0){
                Bundle bundle = new Bundle();
                bundle.putString("data", Res);
                bundle.putString("opt",Action);
                resultReceiver.send(200, bundle);
            }else {
                int statu=check_response(Res);
                if (statu==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                } else if (statu==2){
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(300, bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "error");
                    bundle.putString("opt",Action);
                    resultReceiver.send(100, bundle);
                }
            }
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            bundle.putString("opt",Action);
            resultReceiver.send(300, bundle);
        }
    }

}
