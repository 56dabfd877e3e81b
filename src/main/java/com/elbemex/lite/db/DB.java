/*
 * Process-wide singleton that passes database calls on to a DBAdapter. SetDBADP must run before
 * anything else, since open, close and every query use the adapter without a null check. Each data
 * operation catches any exception, logs it and returns 0 or null instead of throwing. It
 * implements TABLE_NAME so the table and column constants can be used without qualification.
 */
package com.elbemex.lite.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public class DB implements TABLE_NAME{
	private DBAdapter	dbAdp = null;
	private static DB Instance = new DB();
	public static DB GetInstance(){
		return Instance;
	}
	private DB(){		
	}
	
	/**
	 * Opens the adapter as soon as it is set, so later calls can go straight to queries.
	 */
	public void SetDBADP( DBAdapter db ){
		dbAdp = db;
		open();
	}
	
	/**
	 * Lets callers check whether SetDBADP has run yet.
	 */
	public boolean BeingADP(){
		if( dbAdp == null )
			return false;
		else
			return true;
	}
	
	public void open(){
		if( dbAdp.isOpen() == false )
			dbAdp.open();
	}
	
	public void close(){
		if( dbAdp.isOpen() == true )
			dbAdp.close();
	}
	
	/**
	 * A result of 0 can mean either that no row matched or that the update threw, so callers
	 * cannot tell the two apart.
	 */
	public int Update( String tableName, ContentValues values, String where ){
		int result = 0;
		try{
			result = dbAdp.Update(tableName, values, where);
		}catch( Exception e ){
			Log.e("Update/", e.toString() );
		}
		return result;
	}
	
	/**
	 * SQLiteDatabase.insert returns -1 on error, while a thrown exception yields 0 here, so both
	 * values mean failure.
	 */
	public long Insert( String tableName, ContentValues values ){
		long result = 0;
		try{
			result = dbAdp.Insert(tableName, values);
		}catch( Exception e ){
			Log.e("Insert:", e.toString() );
		}
		return result;
	}
	
	/**
	 * Returns null when the query throws, so callers must check for null and close the cursor they
	 * receive.
	 */
	public Cursor GetCursor( String tableName, String[] colum, String where ){
		Cursor c = null;
		try{
			c = dbAdp.GetTable(tableName, colum, where);
		}catch( Exception e ){
			Log.e("GetCursor:", e.toString() );
		}
		return c;
	}
	
	public Cursor GetCursor( String tableName, String[] colum, String where, String limit ){
		Cursor c = null;
		try{
			c = dbAdp.GetTable(tableName, colum, where, limit);
		}catch( Exception e ){
			Log.e("GetCursor:", e.toString() );
		}
		return c;
	}
	
	public Cursor rawQuery( String sql, String[] selectArgs ){
		Cursor c = null;
		try{
			c = dbAdp.rawQuery(sql, selectArgs);
		}catch( Exception e ){
			Log.e("rawQuery:", e.toString() );
		}
		return c;
	}
	
	public int Delete( String tableName, String where ){
		int result = 0;
		try{
			result = dbAdp.Delete(tableName, where);
		}catch( Exception e ){
			Log.e("Delete:", e.toString() );
		}
		return result;
	}

	public int DeleteAll( String tableName ){
		int result = 0;
		try{
			result = dbAdp.DeleteAll(tableName);
		}catch( Exception e ){
			Log.e("DeleteAll:", e.toString() );
		}
		return result;
	}
}
