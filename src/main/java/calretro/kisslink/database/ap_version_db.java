/*
 * Keeps one record per access point, holding an app version string and an image size in a private
 * SQLite table keyed by the AP MAC. The constructor reads the database path and table name from
 * string resources and creates the table when a read-only probe fails. Each lookup or update then
 * opens the database, runs one parameterized query and closes it again.
 */
package calretro.kisslink.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import calretro.kisslink.R;

public class ap_version_db {

	String TAG="ap_version_db";
	String  DB_PATH=null;
	String  AP_TABLE_NAME=null;
	SQLiteDatabase db;
	Context context_save;
	public ap_version_db (Context context_in){
		DB_PATH=context_in.getResources().getString(R.string.ap_version_latiest_dbpath);
		AP_TABLE_NAME=context_in.getResources().getString(R.string.ap_version_latiest_tablename);
		context_save=context_in;
		database_create(context_save); 
		 
	}

	/**
	 * Runs only when check_db reports failure. DROP TABLE IF EXISTS followed by CREATE leaves an
	 * empty table with _id, app_version, ap_mac and img_size, whether the file was missing or only
	 * the table was.
	 */
	void database_create(Context context)
	{
		if(check_db(context,AP_TABLE_NAME)==false){
			SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null); 
			db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);
			db.execSQL("CREATE TABLE " + AP_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_version VARCHAR, ap_mac VARCHAR, img_size INT)");
			db.close();
		}
		
	}

	/**
	 * Returns false if the file at DB_PATH cannot be opened read-only or the SELECT on the given
	 * table throws, and true otherwise; the parameter shadows the field of the same name.
	 */
	boolean check_db(Context context, String AP_TABLE_NAME) {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = this.DB_PATH;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			return false;
		}
		try {

			Cursor cursor = checkDB.rawQuery("SELECT * FROM " + AP_TABLE_NAME,
					null);

		} catch (Exception e) {
			checkDB.close();
			return false;
		}

		checkDB.close();
		return true;

	}


/**
 * Returns the app_version of the first row whose ap_mac equals mac, or null when the database is
 * null, no row matches, or reading throws. String.valueOf on a null mac yields the text "null", so
 * that case searches for ap_mac = 'null'.
 */
public String lookup_ap_version(String mac) {

	SQLiteDatabase db = context_save.openOrCreateDatabase(DB_PATH,
			Context.MODE_PRIVATE, null);
	if (db == null) {

		return null;

	} else {

		Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME
				+ " where ap_mac=?", new String[] { String.valueOf(mac) });

		try {
			if (c.getCount() == 0) {
				db.close();

				return null;

			} else {
				while (c.moveToNext()) {

					
					String ap_ver=c.getString(c.getColumnIndex("app_version"));
					db.close();

					return ap_ver;

				}

			}
		} catch (Exception e) {

		}

		db.close();
		return null;
	}
}

/**
 * Same lookup as lookup_ap_version but reads img_size; 0 stands for every miss, so a stored size
 * of 0 looks the same as a missing row.
 */
public int lookup_ap_version_size(String mac) {

	SQLiteDatabase db = context_save.openOrCreateDatabase(DB_PATH,
			Context.MODE_PRIVATE, null);
	if (db == null) {

		return 0;

	} else {

		Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME
				+ " where ap_mac=?", new String[] { String.valueOf(mac) });

		try {
			if (c.getCount() == 0) {
				db.close();

				return 0;

			} else {
				while (c.moveToNext()) {

					
					int ap_ver=c.getInt(c.getColumnIndex("img_size"));
					db.close();

					return ap_ver;

				}

			}
		} catch (Exception e) {

		}

		db.close();
		return 0;
	}
}
	
/**
 * Upserts by ap_mac: it inserts a row when none matches, and otherwise sets app_version and
 * img_size on every matching row. Any exception is swallowed, so a failed write leaves the table
 * unchanged without telling the caller.
 */
public void update_app_version(String ap_mac,String app_version,int img_size) {
		
		SQLiteDatabase db = context_save.openOrCreateDatabase(DB_PATH,
				Context.MODE_PRIVATE, null);
		if (db != null) {

			Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME
					+ " where ap_mac=?", new String[] { String.valueOf(ap_mac) });

			try {
				if (c.getCount() == 0) {


					db.execSQL("INSERT INTO " + AP_TABLE_NAME
							+

							" (app_version,ap_mac,img_size)" +

							" VALUES (?,?,?)",
							new Object[] { String.valueOf(app_version),
									String.valueOf(ap_mac), img_size });

				} else {

					db.execSQL("UPDATE  " + AP_TABLE_NAME + 

							" SET app_version = ?"
							+", img_size = ?"
							+" WHERE ap_mac=?",
							new Object[] { String.valueOf(app_version),
									img_size, String.valueOf(ap_mac) });

				}

			} catch (Exception e) {

			}

			db.close();
		}
	}


}
