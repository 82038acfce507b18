/*
 * Maps an integer app version to a minimum and maximum image version in a private SQLite table.
 * The constructor reads the path and table name from string resources and builds the table when a
 * read-only probe fails. Each lookup or update then opens the database, runs its query, and closes
 * the cursor and the database before returning.
 */
package calretro.kisslink.jpush;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import calretro.kisslink.R;

public class app_version_image_version_map_db {

	String TAG="app_version_image_version_map_db";
	String  DB_PATH=null;
	String  AP_TABLE_NAME=null;
	SQLiteDatabase db;
	Context context_save;

	/**
	 * Value pair returned by lookup_app_image and consumed by update_app_image.
	 */
	public static class image_version
	{
		public int min_version;
		public int max_version;
		
	}
	
	public app_version_image_version_map_db (Context context_in){
		DB_PATH=context_in.getResources().getString(R.string.app_image_map_dbpath);
		AP_TABLE_NAME=context_in.getResources().getString(R.string.app_image_map_tablename);
		context_save=context_in;
		database_create(context_save); 
		 
	}

	void database_create(Context context)
	{
		// A failed probe drops the table and recreates it empty, with app_version, image_min and
		// image_max as INT columns.
		if(check_db(context,AP_TABLE_NAME)==false){
			SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, Context.MODE_PRIVATE, null); 
			db.execSQL("DROP TABLE IF EXISTS " + AP_TABLE_NAME);
			db.execSQL("CREATE TABLE " + AP_TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_version INT, image_min INT, image_max INT)");
			db.close();
		}
		
	}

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
 * Returns the image range from the first row for app_version, or null when there is no database,
 * no row or a read error. The int is inlined in quotes, so 5 gives app_version='5', and the
 * column's integer affinity makes that compare equal to a stored 5.
 */
public  image_version lookup_app_image(int app_version) {

	SQLiteDatabase db = context_save.openOrCreateDatabase(DB_PATH,
			Context.MODE_PRIVATE, null);
	if (db == null) {

		return null;

	} else {

		Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME
				+ " where app_version='" + app_version + "'", null);

		try {
			if (c.getCount() == 0) {
				c.close();
				db.close();

				return null;

			} else {
				while (c.moveToNext()) {
					
					image_version in=new image_version();
					in.min_version=c.getInt(c.getColumnIndex("image_min"));
					in.max_version=c.getInt(c.getColumnIndex("image_max"));
					
					c.close();
					db.close();

					return in;

				}

			}
		} catch (Exception e) {

		}
		c.close();
		db.close();
		return null;
	}
}

	
/**
 * Inserts a row when app_version is absent, and otherwise rewrites image_min and image_max on the
 * matching rows. A null in throws inside the try and is swallowed, so nothing is written.
 */
public void update_app_image(image_version in,int app_version) {
		
		SQLiteDatabase db = context_save.openOrCreateDatabase(DB_PATH,
				Context.MODE_PRIVATE, null);
		if (db != null) {

			Cursor c = db.rawQuery("SELECT * FROM " + AP_TABLE_NAME
					+ " where app_version='" + app_version + "'", null);

			try {
				if (c.getCount() == 0) {


					db.execSQL("INSERT INTO " + AP_TABLE_NAME
							+

							" (app_version,image_min,image_max)" +

							" VALUES " + "('" + app_version 
							+ "','" + in.min_version +

							"','" +in.max_version + "')");

				} else {

					db.execSQL("UPDATE  " + AP_TABLE_NAME + 

							" SET image_min = '" + in.min_version + "',  image_max = '" +in.max_version+"'" +
							
						
							" WHERE app_version='" + app_version + "'");

				}

			} catch (Exception e) {

			}
            c.close();
			db.close();
		}
	}


}
