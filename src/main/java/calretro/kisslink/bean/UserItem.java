/*
 * Holds one client entry as mutable state: name, MAC and ioc behind getters and setters, and oui
 * and timer_status as public fields, with timer_status starting at timer_none.
 */
package calretro.kisslink.bean;

import calretro.kisslink.tab_Fragment.router_config_Fragment.client_config.Fragment_client_detail;

public class UserItem{

	private String name;
	private String mac;
	private int ioc;

	public String oui;
	
	/**
	 * Four distinct int codes, 0 to 3, each pairing an UNSAFETY or SAFETY label with UP or DOWN.
	 */
	public final static int UNSAFETY_NET_UP=0;
	public final static int UNSAFETY_NET_DOWN=1;
	public final static int SAFETY_NET_UP=2;
	public final static int SAFETY_NET_DOWN=3;

	
	public UserItem(){
		
	
	}
	
	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getIoc() {
		return ioc;
	}

	public void setIoc(int ioc) {
		this.ioc = ioc;
	}

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	public Fragment_client_detail.Timer_Status timer_status=Fragment_client_detail.Timer_Status.timer_none;
	

}
