package calretro.kisslink;

import android.app.IntentService;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import calretro.kisslink.database.ap_version_db;
import calretro.kisslink.utils.cryptogram;

public class workerService extends IntentService {     

    private void handleActionGETFORCEMODE(ResultReceiver receiver,String opt) {
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
	    	if(receiver!=null){
	    		Bundle resultData = new Bundle();
				resultData.putString("error", "no_router_ip");
				resultData.putString("opt", opt);
				receiver.send(100,resultData );
	    	}
	    	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String content = null;
    	if(main.is_local_control){
    		content = "id="+main.phone_id+"&uuid="+main.phone_uuid+"&opttype="+"force_mode";
    	}    	
    	else{
    		content = "id="+main.connected_ap_mac+"&uuid="+main.phone_uuid+"&opttype="+"force_mode";
    	}
    	try {    		
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}        	    		
		} catch (RuntimeException e) {
			e.getMessage();
		} catch (Exception e) {
			e.getMessage();
		}  
		if(response!=null){
    	   if(check_response(response)==0){ /*success*/
   			    Bundle resultData = new Bundle();
   				resultData.putString("data", response);
   				resultData.putString("opt", opt);
   				receiver.send(200,resultData );
   			}
   			else{
   			  int res = check_response(response);
   			  if(res==1){
		    			 Bundle resultData = new Bundle();
						 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
		    			 receiver.send(100,resultData );
   			    }
   			  else if(res==2){
		    			 Bundle resultData = new Bundle();
						 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
		    			 receiver.send(300,resultData );
   			  }
   			  else{
   				      Bundle resultData = new Bundle();
				      resultData.putString("error", "error");
				      resultData.putString("opt", opt);
	    			  receiver.send(100,resultData );
   			  }
   		   }
    	}
    	else{
	        	Bundle resultData = new Bundle();
				resultData.putString("error", "error");
				resultData.putString("opt", opt);
	        	receiver.send(100,resultData );
    	}
    }
    
    private void handleActionUPGRADEIMG(ResultReceiver receiver,String opt,String filename) {
     	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	if(receiver!=null){
        		Bundle resultData = new Bundle();
				resultData.putString("error", "no_router_ip");
				resultData.putString("opt", opt);
        		receiver.send(100,resultData );
        	}
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String error_msg="";
    	String content = null;
    	if(main.is_local_control){
    		content = "id="+main.phone_id+"&opttype=upimg"
    	               +"&opt=update"+"&uuid="+main.phone_uuid+"&file="+filename;
    	}
    	else{
    		content = "id="+main.connected_ap_mac+"&opttype=upimg"
 	                   +"&opt=update"+"&uuid="+main.phone_uuid+"&file="+filename;
    	}	
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}
    		
    		if(check_response(response)==0){ /*success*/
    			if(receiver!=null){
        		   Bundle resultData = new Bundle();
    			   resultData.putString("opt", opt);
        		   receiver.send(200,resultData );
    			}
    			return;
    		}
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception e) {
			error_msg = e.getMessage();
		}   	
    	int res = check_response(response);
    	if(res==0){
    		
    	}
    	else if(res==2){
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
    			receiver.send(300,resultData );
    		}
    	}
    	else{
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
				resultData.putString("error", error_msg);
    			receiver.send(100,resultData );
    		}
    	}    	
    }
     
    private void handleActionSTOPDOWNLOADIMAGE(String opt) {
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){ 	
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String content = null;
    	if(main.is_local_control){
    		content = "id="+main.phone_id+"&opttype=upimg"
    	           +"&opt=stop"+"&uuid="+main.phone_uuid;
    	}
    	else{
    		content = "id="+main.connected_ap_mac+"&opttype=upimg"
    	           +"&opt=stop"+"&uuid="+main.phone_uuid;
    	}	
    	try {
    		if(main.is_local_control){
    			CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			cryptogram.desEncrypt(CustomerHttpClient.post(http_url, content)).trim();
    		}    		     		         		    		
		} catch (RuntimeException e) {
			e.getMessage();
		} catch (Exception e) {
			e.getMessage();
		}          
    }

    private void handleActionDOWNLOADIMAGE(ResultReceiver receiver,String opt,String url, String filename) {
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	if(receiver!=null){
        		Bundle resultData = new Bundle();
				resultData.putString("error", "no_router_ip");
				resultData.putString("opt", opt);
        		receiver.send(100,resultData );
        	}
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String error_msg="";
    	String content = null;
    	if(main.is_local_control){
             content = "id="+main.phone_id+"&opttype=upimg"
                             +"&opt=download"+"&uuid="+main.phone_uuid+"&url="+url+"&file="+filename;
    	}
    	else{
    		content = "id="+main.connected_ap_mac+"&opttype=upimg"
                   +"&opt=download"+"&uuid="+main.phone_uuid+"&url="+url+"&file="+filename;
    	}
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}    		
    		
    		if(check_response(response)==0){ /*success*/
    			if(receiver!=null){
        		   Bundle resultData = new Bundle();
    			   resultData.putString("opt", opt);
        		   receiver.send(200,resultData );
    			}
    			return;
    		}
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception e) {
			error_msg = e.getMessage();
		}    	
    	int res = check_response(response);
    	if(res==0){
    		
    	}
    	else if(res==2){
    		if(receiver!=null){
    			  Bundle resultData = new Bundle();
				  resultData.putString("opt", opt);
    			  receiver.send(300,resultData );
    		}
    	}
    	else{
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);;
				resultData.putString("error", error_msg);
    			receiver.send(100,resultData );
    		}
    	}    	
    }      
    
    private void handleActionGETFWV(ResultReceiver receiver,String opt){
    	String hostname = this.getBaseContext().getResources().getText(R.string.server_domain).toString();     	
     	InetAddress address;
     	try {
     		address = InetAddress.getByName(hostname);
     		boolean is_reachable = address.isReachable(3000);/*timeout=3000ms*/
     		if(!is_reachable){
     			if(receiver!=null){
	            	Bundle resultData = new Bundle();
	    			resultData.putString("opt", opt);
	            	receiver.send(100,resultData );
     			}
     			return;
     		}	
 		} catch (Exception e) {
 			if(receiver!=null){
	            Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
   	            receiver.send(100,resultData );
 			}
 			return;
 		}
     	String my_ip = address.getHostAddress();
     	String http_url = "http://"+my_ip+":31083/app_version";     
    	String response = CustomerHttpClient.get(http_url);
    	if(response!=null){    		
    		 String version_all = response;
    		 try {
    			 String ap_version_new = version_all.split(";")[7].split("=")[1].trim();
    			 String mac = main.config_ap_bssid;
    			 if(mac == null){
    				 if(receiver!=null){
    					 Bundle resultData = new Bundle();
						 resultData.putString("opt", opt);
    					 receiver.send(100,resultData );
    				 }
    				 return;
    			 }
    			 if(!scan_ap_service.check_bssid(mac)){
    				 if(receiver!=null){
    					 Bundle resultData = new Bundle();
						 resultData.putString("opt", opt);
    					 receiver.send(100,resultData );
    				 }
    				 return;
    			 }
    			 mac = scan_ap_service.bssid_convert(mac);  
            	 ap_version_db version_db = new ap_version_db(this);
            	  
        		 String image_url_s = "http://"+my_ip+":31082/"+ap_version_new;
        		 URL image_url = new URL(image_url_s);  
        		 URLConnection connection = image_url.openConnection();
        		 int content_Length_i = Integer.parseInt(connection.getHeaderField("Content-Length"));  
        		 if(content_Length_i>0){
        			 version_db.update_app_version(mac,ap_version_new,content_Length_i);  
        			 if(receiver!=null){
        				 Bundle resultData = new Bundle();
        				 resultData.putString("opt", opt);
        				 resultData.putString("version",ap_version_new);
        				 receiver.send(200,resultData );
        			 }                		   
        		 }
                 else{
                	 if(receiver!=null){
                		 Bundle resultData = new Bundle();
 			             resultData.putString("opt", opt);
                		 receiver.send(100,resultData );
                	 }
                 }
			} catch (Exception e) {
				if(receiver!=null){
					  Bundle resultData = new Bundle();
					  resultData.putString("opt", opt);
					  receiver.send(100,resultData );
				}
			}
    	} 
    	else{
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
    			receiver.send(100,resultData );
    		}
    	}
   }
    
   private void handleActionSETLED(ResultReceiver receiver,String opt,String off,String on,String ctrltype,String backlight){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	if(receiver!=null){
    			Bundle resultData = new Bundle();
 				resultData.putString("error", "no_router_ip");
 				resultData.putString("opt", opt);
    			receiver.send(100,resultData );
        	}
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String error_msg="";
    	String content = null;
    	if(main.is_local_control){
    		 content = "id="+main.phone_id+"&opttype=led_ctl"+"&offtime="+off
                 +"&ontime="+on+"&ctrltype="+ctrltype+"&backlight="+backlight
                 +"&uuid="+main.phone_uuid;
    	}
    	else{
    		 content = "id="+main.connected_ap_mac+"&opttype=led_ctl"+"&offtime="+off
 	                 +"&ontime="+on+"&ctrltype="+ctrltype+"&backlight="+backlight
 	                 +"&uuid="+main.phone_uuid;
    	}
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}
    		
		    Log.e("http-get-respons", "response="+response);
			if(check_response(response)==0){ /*success*/
				if(receiver!=null){
				   Bundle resultData = new Bundle();
				   resultData.putString("opt", opt);
			       receiver.send(200,resultData );
				}
			return;
		    }
	    } catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception e) {
			error_msg = e.getMessage();
		}    	
		int res = check_response(response);
		if(res==0){
			
		}
		else if(res==2){
			if(receiver!=null){
				Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
				receiver.send(300,resultData );
			}
		}
		else{
			if(receiver!=null){
				Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
				resultData.putString("error", error_msg);
				receiver.send(100,resultData );
			}
		}    	
    }
   
    private void handleActionGETLED(ResultReceiver receiver,String opt){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	Bundle resultData = new Bundle();
			resultData.putString("error", "no_router_ip");
			resultData.putString("opt", opt);
        	receiver.send(100,resultData );
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi?id="+main.phone_id+"&opttype=led_ctl"
                +"&uuid="+main.phone_uuid;
    	String response=null;
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.get(http_url);
    		}
    		else{
    			String content = "id="+main.connected_ap_mac+"&opttype=led_ctl"
   	                             +"&uuid="+main.phone_uuid;
    			content = cryptogram.encrypt(content);
    			http_url = "http://remote.vendor.example:9999/api"+"?msg="+content;
    			response = CustomerHttpClient.get(http_url);
    			response = cryptogram.desEncrypt(response).trim();
    		}  
		} catch (RuntimeException e) {
			
		} catch (Exception e) {			
		}
		if(response!=null){
	    	   if(check_response(response)==0){ /*success*/
	    		   Bundle resultData = new Bundle();
	   			   resultData.putString("data", response);
	   			   resultData.putString("opt", opt);
	   			   receiver.send(200,resultData );
	    	   }
	    	   else{
	    		  int res = check_response(response);
	    		  if(res==1){
	    				 Bundle resultData = new Bundle();
			    		 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
			    		 receiver.send(100,resultData );
	    			 }
	    		 else if(res==2){
	    				 Bundle resultData = new Bundle();
			    		 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
			    		 receiver.send(300,resultData );
	    			}
	    		 else{
	    			   Bundle resultData = new Bundle();
			    	   resultData.putString("error", "error");
					   resultData.putString("opt", opt);
			    	   receiver.send(100,resultData );
	    		 }
	    	   }
	    }
	    else{
	    	Bundle resultData = new Bundle();
	    	resultData.putString("error", "error");
			resultData.putString("opt", opt);
	    	receiver.send(100,resultData );
	    }
    }
    
    private void handleActionGETAIDLIST(ResultReceiver receiver,String opt){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	Bundle resultData = new Bundle();
			resultData.putString("error", "no_router_ip");
			resultData.putString("opt", opt);
        	receiver.send(100,resultData );
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi?id="+main.phone_id+"&opttype=aid_list"
                +"&uuid="+main.phone_uuid;
    	String response=null;
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.get(http_url);
    		}
    		else{
    			String content = "id="+main.connected_ap_mac+"&opttype=aid_list"
    	                             +"&uuid="+main.phone_uuid;
    			content = cryptogram.encrypt(content);
    			http_url = "http://remote.vendor.example:9999/api"+"?msg="+content;
    			response = CustomerHttpClient.get(http_url);
    			response = cryptogram.desEncrypt(response).trim();
    		}    		
		} catch (RuntimeException e) {
			
		} catch (Exception e) {			
		}
		if(response!=null){
	    	   if(check_response(response)==0){ /*success*/
	    		   Bundle resultData = new Bundle();
	   			   resultData.putString("data", response);
	   			   resultData.putString("opt", opt);
	   			   receiver.send(200,resultData );
	    	   }
	    	   else{
	    		  int res = check_response(response);
	    		  if(res==1){
	    				 Bundle resultData = new Bundle();
			    		 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
			    		 receiver.send(100,resultData );
	    			 }
	    		 else if(res==2){
	    				 Bundle resultData = new Bundle();
			    		 resultData.putString("error", "error");
						 resultData.putString("opt", opt);
			    		 receiver.send(300,resultData );
	    			}
	    		 else{
	    			   Bundle resultData = new Bundle();
	    			   resultData.putString("error", "error");
					   resultData.putString("opt", opt);
			    	   receiver.send(100,resultData );
	    		 }
	    	   }
	    }
	    else{
	    	Bundle resultData = new Bundle();
	    	resultData.putString("error", "error");
			resultData.putString("opt", opt);
	    	receiver.send(100,resultData );
	    }
    }

    private void handleActionAddAPPSECTRUST(ResultReceiver receiver,String opt,String list,
    		                                               String username,String time,String uuid){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	if(receiver!=null){
        		Bundle resultData = new Bundle();
				resultData.putString("error", "no_router_ip");
				resultData.putString("opt", opt);
        		receiver.send(100,resultData );
        	}
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi";
    	String response=null;
    	String error_msg="";
    	String content = null;
    	if(main.is_local_control){
             content = "id="+main.phone_id+"&opttype=app_sec_trust"
                             +"&opt=add"+"&list="+list+"&username="+username
                             +"&time="+time+"&uuid="+uuid;
    	}
    	else{
    		 content = "id="+main.connected_ap_mac+"&opttype=app_sec_trust"
                    +"&opt=add"+"&list="+list+"&username="+username
                    +"&time="+time+"&uuid="+uuid;
    	}
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.post(http_url, content);
    		}
    		else{
    			http_url = "http://remote.vendor.example:9999/api";
    			content = cryptogram.encrypt(content);
    			content = "msg="+content;
    			response = CustomerHttpClient.post(http_url, content);
    			response = cryptogram.desEncrypt(response).trim();
    		}
    		
    		if(check_response(response)==0){ /*success*/
    			if(receiver!=null){
        		   Bundle resultData = new Bundle();
    			   resultData.putString("opt", opt);
        		   receiver.send(200,resultData );
    			}
    			return;
    		}
		} catch (RuntimeException e) {
			error_msg = e.getMessage();
		} catch (Exception e) {
			error_msg = e.getMessage();
		}    	
    	int res = check_response(response);
    	if(res==0){
    		
    	}
    	else if(res==2){
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
    			receiver.send(300,resultData );
    		}
    	}
    	else{
    		if(receiver!=null){
    			Bundle resultData = new Bundle();
				resultData.putString("opt", opt);
				resultData.putString("error", error_msg);
    			receiver.send(100,resultData );
    		}
    	}    	
    }
    
    void handleActionAPPSECTRUST(ResultReceiver receiver,String opt,String what){
    	String kisslink_router_ip = get_router_ip(getBaseContext());
        if (kisslink_router_ip==null&&main.is_local_control){
        	Bundle resultData = new Bundle();
			resultData.putString("error", "no_router_ip");
			resultData.putString("opt", opt);
        	receiver.send(100,resultData );
        	return;
        }
    	String http_url = "https://"+kisslink_router_ip+"/app.cgi?id="+main.phone_id+"&opttype=app_sec_trust"
                +"&opt="+what+"&uuid="+main.phone_uuid;
    	String response=null;
    	try {
    		if(main.is_local_control){
    			response = CustomerHttpClient.get(http_url);
    		}
    		else{
    			String content = "id="+main.connected_ap_mac+"&opttype=app_sec_trust"
    	                             +"&opt="+what+"&uuid="+main.phone_uuid;
    			content = cryptogram.encrypt(content);
    			http_url = "http://remote.vendor.example:9999/api"+"?msg="+content;
    			response = CustomerHttpClient.get(http_url);
    			response = cryptogram.desEncrypt(response).trim();
    		}    		
		} catch (RuntimeException e) {
			
		} catch (Exception e) {			
		}
		if(response!=null){
	    	   if(check_response(response)==0){ 				
	    		   Bundle resultData = new Bundle();
	   			   resultData.putString("data", response);
	   			   resultData.putString("opt", opt);
	   			   receiver.send(200,resultData );
	    	   }
	    	   else{	    		   
	    		   Bundle resultData = new Bundle();
		    	   resultData.putString("error", "error");
				   resultData.putString("opt", opt);
		    	   receiver.send(100,resultData );		    	  
	    	   }
	    }
	    else{
	    	Bundle resultData = new Bundle();
	    	resultData.putString("error", "error");
			resultData.putString("opt", opt);
	    	receiver.send(100,resultData );
	    }
    }
}
