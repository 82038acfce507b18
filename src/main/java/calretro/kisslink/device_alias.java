/*
 * Stores a user-chosen name per MAC address, together with a DHCP device name, in its own SQLite
 * table. The constructor reads the path and table name from resources and immediately calls
 * database_create, which drops and recreates the table whenever check_db reports it missing or
 * older than main.dev_alias_db_version, so a rebuild discards existing aliases. lookup_username
 * and update_username each open and close the database on every call.
 */
package calretro.kisslink;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class device_alias {
	SQLiteDatabase db;
	String TAG = "device_alias";
	String DB_PATH = null;
	String AP_TABLE_NAME = null;
	Context context_save;
	public device_alias(Context context_in){	
		DB_PATH = context_in.getResources().getString(R.string.device_alias_dbpath);
		AP_TABLE_NAME = context_in.getResources().getString(R.string.device_alias_tablename);
		context_save = context_in;

		database_create(context_save);
	}
	void database_create(Context context){
		if(check_db(context,AP_TABLE_NAME) == false){
			SQLiteDatabase db=context.openOrCreateDatabase(DB_PATH, 
					Context.MODE_PRIVATE, 
					null);
			String drop = "DROP TABLE IF EXISTS "+AP_TABLE_NAME;
			db.execSQL(drop);
			String CREATE ="CREATE TABLE "+AP_TABLE_NAME
					+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, mac VARCHAR, username VARCHAR, devicename_in_dhcp VARCHAR)";
			db.execSQL(CREATE);	
			db.close();
		}
	}	
	/**
	 * Returns the username of the first row with this mac, or null when there is no row or reading
	 * fails.
	 */
	public String lookup_username(String mac){
		SQLiteDatabase db=context_save.openOrCreateDatabase(DB_PATH, 
				Context.MODE_PRIVATE, 
				null);		
		if(db == null)
			return null;
		
		Cursor c = db.rawQuery("SELECT * FROM "+AP_TABLE_NAME
				+" where mac=?", new String[]{String.valueOf(mac)});
		try{
			if(c.getCount() == 0){
				db.close();
				return null;
			}else{
				if (c.moveToNext()){
					String username = c.getString(c.getColumnIndex("username"));
					db.close();
					return username;		
				}
			}
		}catch(Exception e){
			
		}
		db.close();		
		return null;
							
		
	}
	/**
	 * Upserts keyed by mac; String.valueOf turns a null argument into the text "null", which is
	 * what gets stored.
	 */
	public void update_username(String mac, String username, String devicename_in_dhcp){
		SQLiteDatabase db=context_save.openOrCreateDatabase(DB_PATH, 
				Context.MODE_PRIVATE, 
				null);
		if(db == null){
			return;
		}
			
		Cursor c = db.rawQuery("SELECT * FROM "+AP_TABLE_NAME
					+" where mac=?", new String[]{String.valueOf(mac)});
		try{
			if(c.getCount() != 0){
				String UPDATE_DATA = "UPDATE  "+AP_TABLE_NAME
						+" SET "+"username = ?, "+" devicename_in_dhcp = ? WHERE mac=?";
				db.execSQL(UPDATE_DATA, new Object[]{String.valueOf(username),
						String.valueOf(devicename_in_dhcp), String.valueOf(mac)});				
				db.close();
				return;
			}
			String INSERT_DATA = "INSERT INTO "
					+AP_TABLE_NAME
					+" (mac,username,devicename_in_dhcp) "
					+"VALUES (?,?,?)";
					db.execSQL(INSERT_DATA, new Object[]{String.valueOf(mac),
							String.valueOf(username), String.valueOf(devicename_in_dhcp)});		
		}catch(Exception e){
			
		}			
		db.close();
		return;
	}
	boolean check_db(Context context, String AP_TABLE_NAME){
		try{
			SQLiteDatabase checkDB = null;
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			try{
				Cursor c = checkDB.rawQuery("SELECT * FROM "+AP_TABLE_NAME, null);
			}catch (Exception e){
				checkDB.close();
				return false;
			}
			checkDB.close();
		}catch(Exception e){
			database_version_db_manager.update_db_version(context, AP_TABLE_NAME, main.dev_alias_db_version);
			return false;
		}
		// an outdated table version is recorded as current and the table gets recreated
		int ver_code = database_version_db_manager.lookup_version(context, AP_TABLE_NAME);
		// lookup_version gives -1 when no row exists, which is below any non-negative version and
		// so also forces a rebuild.
		if(ver_code < main.dev_alias_db_version){
			database_version_db_manager.update_db_version(context, AP_TABLE_NAME, main.dev_alias_db_version);
			return false;
		}else{
			return true;
		}
		
	}	
}
