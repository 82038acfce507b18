/*
 * Keeps a table of version numbers keyed by table name, in the database named by
 * R.string.db_v_map. The static lookup_version and update_db_version read and upsert one row, and
 * other classes such as device_alias call them to decide whether to rebuild their own tables.
 * init_db writes the resource-defined version for seven tables, but only where no positive version
 * is recorded yet. database_create and check_db work on the path and table name passed to the
 * constructor.
 */
package calretro.kisslink;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class database_version_db_manager {
	SQLiteDatabase db;
	String TAG = "database_version_db_manager";
	String DB_PATH = null;
	String AP_TABLE_NAME = null;
	int count = 0;
	Context context_save;
	/**
	 * Only stores its arguments; no database is opened here.
	 */
	public database_version_db_manager(Context context_in, String DB_PATH_IN, String AP_TABLE_NAME_IN){
		DB_PATH = DB_PATH_IN;
		AP_TABLE_NAME = AP_TABLE_NAME_IN;
		context_save = context_in;

	}
	/**
	 * Builds the table with columns dbname and db_version when check_db reports it unreadable; the
	 * DROP first removes any existing table of that name.
	 */
	void database_create(Context context){
		if(check_db(context, AP_TABLE_NAME) == false){
			SQLiteDatabase db=context.openOrCreateDatabase(DB_PATH, 
					Context.MODE_PRIVATE, 
					null);
			String drop = "DROP TABLE IF EXISTS "+AP_TABLE_NAME;
			db.execSQL(drop);
			String CREATE ="CREATE TABLE "+AP_TABLE_NAME
				+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, dbname VARCHAR, db_version INTEGER)";
			db.execSQL(CREATE);	
			db.close();
		}		
	}
	/**
	 * Returns db_version of the first row whose dbname matches, or -1 when no row matches or
	 * reading it throws. rawQuery runs before the try, so an error from the query itself, such as
	 * a missing table, propagates to the caller.
	 */
	public static int lookup_version(Context context, String dbname){

			SQLiteDatabase db=context.openOrCreateDatabase(context.getString(R.string.db_v_map), 
					Context.MODE_PRIVATE, 
					null);		
			if(db == null)
				return -1;
			
			Cursor c = db.rawQuery("SELECT * FROM "+context.getString(R.string.db_v_map_tablename)
					+" where dbname=?", new String[]{String.valueOf(dbname)});
			try{
				if(c.getCount() == 0){
					db.close();
					return -1;
				}else{
					if (c.moveToNext()){
						int db_version = c.getInt(c.getColumnIndex("db_version"));
						db.close();
						return db_version;		
					}
				}
			}catch(Exception e){

			}
			db.close();		
			return -1;
						
	
	}
	/**
	 * Upserts one row: an existing row for dbname gets its db_version replaced, otherwise a new
	 * row is inserted; errors inside the try are swallowed and the database is closed either way.
	 */
	public static void update_db_version(Context context, String dbname,int db_version){
		SQLiteDatabase db=context.openOrCreateDatabase(context.getString(R.string.db_v_map), 
				Context.MODE_PRIVATE, 
				null);
		if(db == null){
			return;
		}
			
		Cursor c = db.rawQuery("SELECT * FROM "+context.getString(R.string.db_v_map_tablename)
					+" where dbname=?", new String[]{String.valueOf(dbname)});
		try{
			if(c.getCount() != 0){
				String UPDATE_DATA = "UPDATE  "+context.getString(R.string.db_v_map_tablename)
						+" SET "+"db_version = ? "+"WHERE dbname=?";
				db.execSQL(UPDATE_DATA, new Object[]{db_version, String.valueOf(dbname)});				
				db.close();
				return;
			}
			String INSERT_DATA = "INSERT INTO "
					+context.getString(R.string.db_v_map_tablename)
					+" (dbname,db_version) "
					+"VALUES (?,?)";
					db.execSQL(INSERT_DATA, new Object[]{String.valueOf(dbname), db_version});		
		}catch(Exception e){
			
		}			
		db.close();
		return;
		
	}
	/**
	 * A table counts as unrecorded when lookup_version gives -1 or 0; e.g. with no row for the
	 * admin table, R.integer.admin_db_version is written. A table that already has a positive
	 * version keeps it, even if the resource number is higher.
	 */
	public void init_db()
	{
		if(lookup_version(context_save,
				context_save.getResources().getString(R.string.admin_info_tablename)) <= 0){
			update_db_version( context_save,
					context_save.getResources().getString(R.string.admin_info_tablename),
					context_save.getResources().getInteger(R.integer.admin_db_version));
		}
		if(lookup_version(context_save,
				context_save.getResources().getString(R.string.client_info_tablename)) <= 0){
			update_db_version( context_save,
					context_save.getResources().getString(R.string.client_info_tablename),
					context_save.getResources().getInteger(R.integer.client_db_version));
		}
		if(lookup_version(context_save,
				context_save.getResources().getString(R.string.scan_db_tablename)) <= 0){
			update_db_version( context_save,
					context_save.getResources().getString(R.string.scan_db_tablename),
					context_save.getResources().getInteger(R.integer.scan_db_version));
		}
		if(lookup_version(context_save,
				context_save.getResources().getString(R.string.oui_info_tablename)) <= 0){
			update_db_version( context_save,
					context_save.getResources().getString(R.string.oui_info_tablename),
					context_save.getResources().getInteger(R.integer.oui_db_version));
		}
		if(lookup_version(context_save,
				context_save.getResources().getString(R.string.device_alias_tablename)) <= 0){
			update_db_version( context_save,
					context_save.getResources().getString(R.string.device_alias_tablename),
					context_save.getResources().getInteger(R.integer.device_alias_version));
		}		
		if(lookup_version(context_save,
				context_save.getResources().getString(R.string.app_image_map_tablename)) <= 0){
			update_db_version( context_save,
					context_save.getResources().getString(R.string.app_image_map_tablename),
					context_save.getResources().getInteger(R.integer.app_image_map_version));
		}	
		if(lookup_version(context_save,
				context_save.getResources().getString(R.string.ap_version_latiest_tablename)) <= 0){
			update_db_version( context_save,
					context_save.getResources().getString(R.string.ap_version_latiest_tablename),
					context_save.getResources().getInteger(R.integer.ap_version_latiest_version));
		}			
	}
	/**
	 * Returns true only if the database at DB_PATH opens read-only and a SELECT on the given table
	 * succeeds; any failure in either step gives false. The parameter hides the field of the same
	 * name.
	 */
	boolean check_db(Context context, String AP_TABLE_NAME){
		try{
			String myPath = DB_PATH;
			SQLiteDatabase checkDB = null;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			try{
				Cursor c = checkDB.rawQuery("SELECT * FROM "+AP_TABLE_NAME, null);
			}catch(Exception e){
				checkDB.close();
				return false;
			}
			checkDB.close();
				
		}catch(Exception e){
			return false;
		}
		return true;
	}
}
