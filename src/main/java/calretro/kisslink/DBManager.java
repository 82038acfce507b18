/*
 * Stores access point rows (time, active scan time, ip, mac) in one SQLite table and answers
 * lookups by MAC. open_db and close_db share a reference count so nested users share one
 * connection, and open_db recreates the table whenever check_db fails, including when the stored
 * schema version is behind. MACs pass through mac_format before each write and lookup. Callers
 * must open the database first: every query method returns null or does nothing while db is null.
 */
package calretro.kisslink;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import calretro.kisslink.scan_ap_service.ap_info;

public class DBManager {
	String 		LOG_TAG 		= "DBManager";
	
	String 		DB_NAME 		= null;
	String		DB_PATH			= null;
	String 		AP_TABLE_NAME 	= null;
	
	/**
	 * Number of open_db calls not yet matched by close_db; the connection is only closed when a
	 * close_db finds this at one or below.
	 */
	int			count 			= 0;
	
	SQLiteDatabase db;
	Context 	context_save;
	
	public DBManager(Context context_in, String DB_NAME_IN, String DB_PATH_IN, String AP_TABLE_NAME_IN){
		DB_NAME 		= DB_NAME_IN;
		DB_PATH 		= DB_PATH_IN;
		AP_TABLE_NAME 	= AP_TABLE_NAME_IN;
		context_save    = context_in;
	}
	
	/**
	 * Skips the first two characters of both strings only when both pass check_bssid, otherwise
	 * compares exactly; e.g. "02:aa:bb:cc:dd:ee" and "06:aa:bb:cc:dd:ee" are compared from ":aa"
	 * onward and match in that case.
	 */
	public static boolean eaqual11ac(final String a, final String b){
		boolean result;
		if(scan_ap_service.check_bssid(a) && scan_ap_service.check_bssid(b)){
			String temp_a = a.substring(2, a.length());
			String temp_b = b.substring(2, b.length());
			result = temp_a.equals(temp_b);
		} else {
			result = a.equals(b);
		}
    	return result;
	}
	
	/**
	 * When check_db fails the table is dropped and recreated and count restarts, so it ends at
	 * one; each call adds one to count and needs a matching close_db.
	 */
	public boolean open_db(Context context){
		if(check_db(context) == true)
		{
			if(db == null)
					db = context.openOrCreateDatabase(DB_PATH, 0, null);
			else if(db.isOpen() == false)
				db = context.openOrCreateDatabase(DB_PATH, 0, null);
		}
		else
		{
			db = context.openOrCreateDatabase(DB_PATH, 0, null);
			db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);
			db.execSQL("CREATE TABLE "
					+ AP_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INT, active_scan_time INT, ip VARCHAR, mac VARCHAR)");
			count = 0;
		}
		count++;
		return (true);
	}
	
	/**
	 * Example: two open_db calls leave count at 2; the first close_db lowers it to 1 and the
	 * second closes the connection and resets count to 0.
	 */
	public void close_db(){
		if(count > 1)
			count--;
		else
		{
			if(db != null)
				db.close();
			db    = null;
			count = 0;
		}
	}
	
	public void drop_db(Context context){
		if(db != null)
			db.close();
		db = null;
		try
		{
			context.deleteDatabase(DB_PATH);
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Returns false, making open_db rebuild the table, when the file can't be opened read-only,
	 * the table can't be queried, or the stored version is below main.scan_db_version; in that
	 * last case it records the new version first, so the next check passes.
	 */
	private boolean check_db(Context context){
		SQLiteDatabase checkDB = null;
	    try{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY 
					+ SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    } catch(Exception e){
	        return false;
	    }

	    if(checkDB != null){
	    	try
	    	{
				Cursor c  = checkDB.rawQuery("SELECT * FROM " + AP_TABLE_NAME, null);
				c.close();
	    	}
	    	catch(Exception e)
	    	{
	    		checkDB.close();
	    		return false;
	    	}
	    }

	    checkDB.close();
	    
	    boolean result = false;
	    int verCode = database_version_db_manager.lookup_version(context, AP_TABLE_NAME);
	    if (verCode < main.scan_db_version) {
	    	database_version_db_manager.update_db_version(context, AP_TABLE_NAME, main.scan_db_version);
		} else {
			result = true;
		}
	    return result;
	}
	
	/**
	 * active_scan_time is not read, and an empty table gives an empty list rather than null.
	 */
	public ArrayList<ap_info> get_all_list(){
		ArrayList<ap_info> ap_list;
		if(db == null)
			ap_list = null;
		else{
			ap_list  = new ArrayList<ap_info>();
			Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME, null);
			if(c.getCount() > 0)
			{
				while(c.moveToNext())
				{
					ap_info temp = new ap_info();
					temp.ip	 	  = c.getString(c.getColumnIndex("ip"));
					temp.mac   	  = c.getString(c.getColumnIndex("mac"));
					temp.time 	  = c.getLong(c.getColumnIndex("time"));
					ap_list.add(temp);
				}
			}
			c.close();
		}
		return (ap_list);
	}
	
	public void dump_db(){
		if(db != null){
          Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME, null);
          if(c.getCount() > 0){
        	  while(c.moveToNext()){
        		  ap_info temp = new ap_info();
        		  temp.ip	 	  = c.getString(c.getColumnIndex("ip"));
        		  temp.mac   	  = c.getString(c.getColumnIndex("mac"));
        		  temp.time 	  = c.getLong(c.getColumnIndex("time"));
        		  dump_ap_info(temp);
        	  }
          }
          c.close();
		}
	}
	
	private void dump_ap_info(ap_info apInfo){
	}
	
	public String db_get_ssid_ip(String bssid){
		String ssid = null;
		if(db != null){
		  if(db.isOpen() == false)
		  	  open_db(context_save);
          bssid = mac_format(bssid);
          int last_index = bssid.indexOf(":");
          // The pattern starts at the first colon, so "00:11:22:33:44:5F" becomes
          // "%:11:22:33:44:58" and matches any stored mac with the same last five octets; the ip
          // of the first match is returned, and a failing query gives null.
          String like_bssid = bssid.substring(last_index, bssid.length());
          try
          {
	          Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME + " where mac like ?", new String[] { "%" + like_bssid });
	          if(c.getCount() > 0 && c.moveToNext()){
	        	  ssid = c.getString(c.getColumnIndex("ip"));
	          }
	          c.close();
	        }
	        catch(Exception e)
	        {
	        	return null;
	        }
		}
      return ssid;
	}
	
	public void db_update_apinfo_by_mac(ap_info apInfo){
		if(db != null){
		  if(db.isOpen() == false)
	  	      open_db(context_save);
    	  String mac_new = mac_format(apInfo.mac);
    	  apInfo.mac = mac_new;
    	  
    	  String ipaddr = apInfo.ip;
    	  // ip ending in .1, drop the rows holding it
    	  try
    	  {
    	  String ip_last_digital = ipaddr.split("\\.")[3].toString();
    	  if(ip_last_digital.equals("1")){
 		      db.execSQL("DELETE  FROM " + AP_TABLE_NAME + " where ip=?", new Object[] { ipaddr });
    	  } 
    	  }catch(Exception e){
    	  }
    	  
    	  // mac existed, drop it
    	  try
    	  {
    	  db.execSQL("DELETE  FROM " + AP_TABLE_NAME + " where mac=?", new Object[] { String.valueOf(apInfo.mac) });
    	  }catch(Exception e){
          }
          
          // Rows with this mac were just deleted, so the insert branch normally runs; the update
          // branch applies only if that delete threw.
          Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME + " where mac=?", new String[] { String.valueOf(apInfo.mac) });
          try
          {
          if(c.getCount() == 0){
        	  db.execSQL("INSERT INTO "
              + AP_TABLE_NAME
              + " (time,active_scan_time,ip,mac) " + "VALUES (?,?,?,?)",
              new Object[] { String.valueOf(apInfo.time),
              String.valueOf(apInfo.active_scan_time),
              String.valueOf(apInfo.ip),
              String.valueOf(apInfo.mac) });
          } else {
        	  db.execSQL("UPDATE  " + AP_TABLE_NAME + " SET time = ?,active_scan_time=?,ip = ? WHERE mac=?",
        			new Object[] { String.valueOf(apInfo.time), String.valueOf(apInfo.active_scan_time),
        			String.valueOf(apInfo.ip), String.valueOf(apInfo.mac) });
          }
          }catch(Exception e){
          }
          dump_db();
          c.close();
		}
	}
	
	/**
	 * Keeps the first five octets and the first character of the sixth, then sets its second hex
	 * digit to 8 if it is 8 or more, else 0: "…:5F" becomes "…:58", "…:53" becomes "…:50". Null
	 * gives null; fewer than six fields or a one-character last field throws.
	 */
	public static String mac_format(String bssid){
		String bssid_temp = null;
		if(bssid != null)
		{
			int bssid_lost_digital = Integer.parseInt(bssid.split(":")[5].substring(1,2), 16);
			String digital = bssid.split(":")[5].substring(0,1);
			String lost_digital;
			if(bssid_lost_digital >= 0x8)
				lost_digital = "8";
			else
				lost_digital = "0";
			digital += lost_digital;
			bssid_temp = bssid.split(":")[0]
					+ ":" + bssid.split(":")[1]
							+ ":" + bssid.split(":")[2]
									+ ":" + bssid.split(":")[3]
											+ ":" + bssid.split(":")[4]
													+ ":" + digital;
		}
		return bssid_temp;
	}
}
