/*
 * Gives subclasses a small SQLite layer over one SQLiteOpenHelper, whose inner subclass forwards
 * onCreate and onUpgrade to the outer object so a subclass only supplies schema code. Each write
 * opens the writable database, runs its work inside a transaction and marks it successful only if
 * no exception was thrown. It then ends the transaction and closes the helper, so every call
 * reopens the database. query turns each result row into a map from column name to string value.
 * Failures in writes are logged under the tag "RRL" and not rethrown.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDatabase {
	
	private final String TAG = "RRL";
	private final int DATABASE_VERSION = 1;
	private final String DATABASE_NAME = "AndroidSQLite";
	/**
	 * The only helper for this instance; every operation closes it at the end, so the next call
	 * reopens the database.
	 */
	private DbSQLiteOpenHelper helper;
	private Context context;
	private String databaseName;
	private int databaseVersion;
	
    /**
     * Uses the fixed name "AndroidSQLite" and version 1, so onUpgrade is not called until a
     * subclass passes a higher version.
     */
    public BaseDatabase(Context context) {
    	this.context = context;
    	this.databaseName = DATABASE_NAME;
    	this.databaseVersion = DATABASE_VERSION;
		if (helper == null) {
			helper = new DbSQLiteOpenHelper(context, this.databaseName
					, null, this.databaseVersion);
		}
	}
    
	/**
	 * SQLiteOpenHelper rejects a version below 1; raising the version for an existing file makes
	 * the next open call onUpgrade with the stored and new numbers.
	 */
	public BaseDatabase(Context context, String databaseName, int version) {
		this.context = context;
		if (helper == null) {
			helper = new DbSQLiteOpenHelper(context, databaseName
					, null, version);
		}
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate and onUpgrade lazily on the first getWritableDatabase or
	 * getReadableDatabase, not when it is constructed.
	 */
	private class DbSQLiteOpenHelper extends SQLiteOpenHelper {
		
		public DbSQLiteOpenHelper(Context context, String name
				, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			BaseDatabase.this.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			BaseDatabase.this.onUpgrade(db, oldVersion, newVersion);
		}
	}

    /**
     * No-op by default; subclasses override it to create tables when the database file does not
     * exist yet.
     */
    public void onCreate(SQLiteDatabase db) {
    	
    }
    
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion);
    
    /**
     * Returns the new row id, or -1 if the insert fails or throws.
     */
    public long insert(String table, ContentValues contentValues) {
    	long result = -1;
		SQLiteDatabase db = helper.getWritableDatabase(); 
	    db.beginTransaction();
	    try {
	    	result = db.insert(table, null, contentValues);
		    // Marking success only after the insert returns means a thrown exception leaves the
		    // transaction unmarked, so endTransaction rolls it back.
		    db.setTransactionSuccessful(); 
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + " insert Exception"
		    		+ e.toString());
		}
		// Runs after both success and a caught exception; it commits only when
		// setTransactionSuccessful was reached.
		db.endTransaction();
		helper.close();
		return result;
    }
 
    public void insert(String sql) {
    	execSQL(sql);
    }
    
    /**
     * Returns the number of rows deleted, or -1 on exception; a null whereClause deletes every
     * row.
     */
    public long delete(String table, String whereClause
    		, String[] whereArgs) {
    	long result = -1;
		SQLiteDatabase db = helper.getWritableDatabase(); 
	    db.beginTransaction();
	    try {
	    	result = db.delete(table, whereClause, whereArgs);
		    db.setTransactionSuccessful(); 
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + " delete Exception"
		    		+ e.toString());
		}
		db.endTransaction();
		helper.close();
		return result;
    }
    
    public void delete(String sql) {
    	execSQL(sql);
    }
    
    /**
     * Returns the number of rows changed, or -1 if the update throws.
     */
    public long update(String table, ContentValues contentValues
    		, String whereClause, String[] whereArgs) {
    	long result = -1;
		SQLiteDatabase db = helper.getWritableDatabase(); 
	    db.beginTransaction();
	    try {
	    	result = db.update(table, contentValues, whereClause
	    			, whereArgs);
		    db.setTransactionSuccessful(); 
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + " update Exception"
		    		+ e.toString());
		}
		db.endTransaction();
		helper.close();
		return result;
    }
    
    public void update(String sql) {
    	execSQL(sql);
    }
    
	/**
	 * Exceptions from rawQuery propagate to the caller, and an empty result gives an empty list.
	 */
	public List<Map<String, String>> query(String sql) {
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.rawQuery(sql, null);
		String[] columeNames = cursor.getColumnNames();
		Log.e(TAG, getClass().getSimpleName() + " query sql:" + sql + ",column count:"
				+ cursor.getCount() + ",column length:" + columeNames.length);
		List<Map<String, String>> queryList = new ArrayList<Map<String, String>>();
		while(cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < columeNames.length; i++) {
				// Values are read as strings and SQL NULL stays null; duplicate column names
				// collapse into a single key.
				map.put(columeNames[i], cursor.getString(cursor.getColumnIndex(columeNames[i])));
			}
			queryList.add(map);
		}
		cursor.close();
		helper.close();
		return queryList;
	}
	
    /**
     * Runs one statement in its own transaction; the caller is not told when it fails and is
     * rolled back.
     */
    public void execSQL(String sql) {
    	Log.e(TAG, getClass().getSimpleName() + " execSQL sql:" + sql);
		SQLiteDatabase db = helper.getWritableDatabase(); 
		db.beginTransaction();
		try {
		    db.execSQL(sql);
		    db.setTransactionSuccessful(); 
		} catch (Exception e) {
			Log.e(TAG, getClass().getSimpleName() + " execSQL Exception:"
		    		+ e.toString());
		}
		db.endTransaction();
		helper.close();
    }

    /**
     * The table name is concatenated into the statement; dropping a missing table throws, which is
     * only logged.
     */
    public void dropTable(String table) {
		SQLiteDatabase db = helper.getWritableDatabase(); 
		db.beginTransaction();
		String sql = "drop table " + table;
		try {
		    db.execSQL(sql);
		    Log.e(TAG, getClass().getSimpleName() + " dropTable sql:" + sql);
		    db.setTransactionSuccessful(); 
		} catch (Exception e) {
			Log.e(TAG, getClass().getSimpleName() + " execSQL Exception:"
		    		+ e.toString());
		}
		db.endTransaction();
		helper.close();
    }
    
    /**
     * Removes every row but keeps the table and its schema.
     */
    public void deleteTable(String table) {
		SQLiteDatabase db = helper.getWritableDatabase(); 
		db.beginTransaction();
		String sql = "delete from " + table;
		try {
		    db.execSQL(sql);
		    Log.e(TAG, getClass().getSimpleName() + " dropTable sql:" + sql);
		    db.setTransactionSuccessful(); 
		} catch (Exception e) {
			Log.e(TAG, getClass().getSimpleName() + " execSQL Exception:"
		    		+ e.toString());
		}
		db.endTransaction();
		helper.close();
    }
    
    /**
     * Deletes the database file under the helper's name through the Context.
     */
    public void dropDatabase() {
    	context.deleteDatabase(helper.getDatabaseName());
    	Log.e(TAG, getClass().getSimpleName() + " dropDatabase databaseName:"
    			+ helper.getDatabaseName());
    }
    
}
