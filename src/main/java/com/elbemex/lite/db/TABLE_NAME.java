/*
 * Shared names for the login and history tables: the f_ constants are column names, the d_
 * constants are column positions, and the CREATE statements are built from the f_ names. DBAdapter
 * runs the CREATE statements on creation and upgrade.
 */
package com.elbemex.lite.db;

public interface TABLE_NAME {
	public static final String f_NAME 		= "name";
	/**
	 * The d_ values match column positions only in a cursor that returns every column in table
	 * order, such as a query with a null projection.
	 */
	public static final int d_NAME 			= 0;
	
	public static final String f_GENDER 	= "gender";
	public static final int d_GENDER		= 1;
	
	public static final String f_AGE 		= "age";
	public static final int d_AGE 			= 2;
	
	public static final String f_ID 		= "id";
	public static final int	d_ID 			= 3;
	
	/**
	 * This has the same column name as f_TYPE, which is allowed because the two belong to
	 * different tables.
	 */
	public static final String f_JOIN_TYPE 	= "type";
	public static final int	d_JOIN_TYPE 	= 4;

	
	/**
	 * The history indices restart at 0 because they count positions within the history table.
	 */
	public static final String f_PK 		= "pk";
	public static final int d_PK 			= 0;
	
	public static final String f_DATE		= "date";
	public static final int 	d_DATE 		= 1;
	
	public static final String f_MAX_HR 	= "max_hr";
	public static final int d_MAX_HR 		= 2;
	
	public static final String f_MIN_HR 	= "min_hr";
	public static final int d_MIN_HR 		= 3;
	
	public static final String f_AVG_HR 	= "avg_hr";
	public static final int d_AVG_HR 		= 4;
	
	public static final String f_TYPE 		= "type";
	public static final int d_TYPE 			= 5;

	public static final String f_STRESS		= "stress";
	public static final int d_STRESS 		= 6;
	
	public static final String f_NOTE 		= "note";
	public static final int d_NOTE 			= 7;

	public static final String f_TAG 		= "tag";
	public static final int d_TAG 			= 8;
	
	
	public static final String LOGIN_TABLE 			= "login";
	/**
	 * Uses "if not exists" so that running it again during an upgrade does not fail on an existing
	 * table.
	 */
	public static final String LOGIN_CREATE_TABLE 	= "create table if not exists " + LOGIN_TABLE +
														" (" +
															f_NAME + " varchar(64), " +
															f_GENDER + " int, " +
															f_AGE + " int, " +
															f_ID + " varchar(16), " +
															f_JOIN_TYPE + " varchar(15)" + 
														");";

	
	public static final String HISTORY_TABLE 		= "history";
	/**
	 * pk is assigned automatically on insert, and the defaults fill any columns that are left out;
	 * for example, a row inserted with only date gets type 'HR', stress 0, note '' and tag 1.
	 */
	public static final String HISTORY_CREATE_TABLE	= 	"create table if not exists " + HISTORY_TABLE + 
														" (" + 
															f_PK + " integer primary key autoincrement, " +
															f_DATE + " varchar(64), " +
															f_MAX_HR + " integer default 0, " +
															f_MIN_HR + " integer default 0, " +
															f_AVG_HR + " integer default 0, " +
															f_TYPE + " varchar(2) default 'HR', " +
															f_STRESS + " float default 0, " +
															f_NOTE + " text default '', " +
															f_TAG + " integer default 1" + 
														");";
}
