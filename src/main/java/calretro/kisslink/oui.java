/*
 * Builds an in-memory lookup from hardware address prefixes to vendor names, read from a bundled
 * raw text resource, and prepares an SQLite table for the same data. read_oui_file fills the
 * static oui_map that get_oui_by_mac queries, so lookups return null until a read has run.
 * database_create asks check_db whether the table is current and drops and recreates it when it is
 * not.
 */
package calretro.kisslink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class oui
{
	/**
	 * Static, so every instance and the static lookup share one map; keys must match the first
	 * field of a resource line exactly.
	 */
	public static Map<String, String> oui_map = new HashMap<String, String>();
	Context context;
	
	public oui(Context context_in) {
		context = context_in;
	}

	static void database_create(Context context)
	{
		String DB_PATH = context.getResources().getString(R.string.oui_info_dbpath);
		String AP_TABLE_NAME = context.getResources().getString(R.string.oui_info_tablename);
		
		if (!check_db(context, AP_TABLE_NAME))
		{
			SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null);
			
			db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);
			db.execSQL("CREATE TABLE " + AP_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mac VARCHAR,corp VARCHAR)");
			db.close();			
		}
	}
	
	/**
	 * Returns true only when the database opens, the table query does not throw, and the stored
	 * version is at least main.oui_db_version. An older stored version is raised to the current
	 * one and returns false, so the table is rebuilt once per version increase.
	 */
	static boolean check_db(Context context, String AP_TABLE_NAME) 
	{
		SQLiteDatabase checkDB = null;
		String dbPath = context.getResources().getString(R.string.oui_info_dbpath);
		boolean flag_update = false;
		
    	try 
    	{ 
    		checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY |
    				SQLiteDatabase.NO_LOCALIZED_COLLATORS); 
    		checkDB.rawQuery("SELECT * FROM " + AP_TABLE_NAME, null);
    	} 
    	catch (Exception e) 
    	{ 
    		return flag_update;
    	} 
    	
		checkDB.close();
		
		int verCode = database_version_db_manager.lookup_version(context, AP_TABLE_NAME);
		
		if (verCode < main.oui_db_version)
		{
			database_version_db_manager.update_db_version(context, AP_TABLE_NAME, main.oui_db_version);
		}
		else
		{
			flag_update = true;
		}	
		
		return flag_update;
	}
	
	public static String get_oui_by_mac(Context context, String mac)
	{
		return oui_map.get(mac);
	}

	/**
	 * Only "read" and "update" load anything: "read" skips loading when the map already has
	 * entries, "update" clears it first, and any other option returns 0 untouched. 1 means the
	 * resource could not be read.
	 */
	public int read_oui_file(String opt) 
	{
		int result = 0;
		
		if (opt.equals("read"))
		{
			if (oui_map.size() > 0)
			{
				return result;
			}
		}
		//update 更新先清空
		else if (opt.equals("update"))
		{
			if (oui_map.size() > 0)
			{
				oui_map.clear();
			}			
		}
		else
		{
			return result;
		}
		
		InputStream in = null;
		
		try
		{
			String[] line;
			int length;
			byte [] buffer;
			
			in = context.getResources().openRawResource(R.raw.oui);
			length = in.available();
			buffer = new byte[length];
			in.read(buffer);
			line = EncodingUtils.getString(buffer, "BIG5").split("\n");
			
			for (int index = 0; index < line.length; index++) 
			{
				try
				{
					String mac = line[index].trim().split("\t")[0].trim();
					// Each line is tab-split: field 0 is the key and field 2 is the vendor, cut at
					// its first comma with apostrophes turned into underscores, so "X\tY\tAcme,
					// Inc." maps X to "Acme". Lines with fewer than three fields throw and are
					// skipped.
					String corp = line[index].trim().split("\t")[2].trim().split(",")[0].replace("'", "_");
					
					oui_map.put(mac, corp);
				}
				catch (Exception e)
				{
				}
			}
			
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = 1;			
		}
		
		return result;
	}
}
