/*
 * Wraps one SQLiteDatabase for the app's database file, opened lazily through a SQLiteOpenHelper.
 * open must be called before any of the table methods, because each one uses db directly and db
 * stays null until then. The helper creates the login and history tables on first use and adds the
 * newer history columns when upgrading from version 1.
 */
package com.elbemex.lite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	private static final String DATABASE_NAME = "ElbeMex.db";
	/**
	 * Raising this number makes the helper call onUpgrade with the old and new versions the next
	 * time the database is opened.
	 */
	private static final int DATABASE_VERSION = 2;

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db = null;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		db = null;
	}

	/**
	 * The null check makes repeated calls harmless: the helper is asked for a database only once
	 * per open/close cycle.
	 */
	public DBAdapter open() throws SQLException {
		if (db == null)
			db = DBHelper.getWritableDatabase();
		return this;
	}

	public boolean isOpen() {
		if (db == null)
			return false;
		else
			return true;
	}

	/**
	 * Clearing db after closing the helper makes isOpen report false, so the next open fetches a
	 * new database.
	 */
	public void close() {
		DBHelper.close();
		db = null;
	}

	public void CreateTable(String sql){
		db.execSQL( sql );
	}
	
	public void DropTable(String tableName){
		db.execSQL( "DROP TABLE IF EXISTS " + tableName);
	}
	
	
	public long Insert( String tableName, ContentValues values ){
		return db.insert(tableName, null, values);
	}
	
	public int Update( String tableName, ContentValues values, String where ){
		// The where clause is used as literal SQL with no bound arguments, so any values in it
		// must already be escaped.
		return db.update(tableName, values, where, null);
	}
	
	public Cursor GetTable( String tableName, String[] colum, String where ){
		return db.query(tableName, colum, where, null, null, null, null, null);
	}
	
	public Cursor GetTable( String tableName, String[] colum, String where, String limit ){
		return db.query(tableName, colum, where, null, null, null, null, limit);
	}
	
	public Cursor rawQuery( String sql, String[] selectArgs ){
		return db.rawQuery(sql, selectArgs);
	}
	
	public int Delete( String tableName, String where ){
		return db.delete( tableName, where, null);
	}
	
	public int DeleteAll( String tableName ){
		return db.delete( tableName, null, null);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL( TABLE_NAME.LOGIN_CREATE_TABLE );
			db.execSQL( TABLE_NAME.HISTORY_CREATE_TABLE );
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// onCreate runs first; its create-if-not-exists statements leave tables that already
			// exist untouched.
			onCreate( db );
			// Version 1 history tables lack the type, stress, note and tag columns
			if( oldVersion <= 1 ){
				try{
					// All four columns are added in one transaction, so either all of them are
					// added or none are.
					db.beginTransaction();
					db.execSQL("ALTER TABLE " + TABLE_NAME.HISTORY_TABLE + " ADD COLUMN " + TABLE_NAME.f_TYPE + " varchar(2) default 'HR'");
					db.execSQL("ALTER TABLE " + TABLE_NAME.HISTORY_TABLE + " ADD COLUMN " + TABLE_NAME.f_STRESS + " float default 0");
					db.execSQL("ALTER TABLE " + TABLE_NAME.HISTORY_TABLE + " ADD COLUMN " + TABLE_NAME.f_NOTE + " text default ''");
					db.execSQL("ALTER TABLE " + TABLE_NAME.HISTORY_TABLE + " ADD COLUMN " + TABLE_NAME.f_TAG + " integer default 1");
					db.setTransactionSuccessful();
				}catch( IllegalStateException ise ){
					// finally still calls endTransaction; since the transaction was not marked
					// successful, the changes are rolled back.
					return;
				}finally{
					db.endTransaction();
				}
			}
		}
	}
}
