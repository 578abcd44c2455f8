/*
 * Builds a CREATE TABLE statement from a table name and either a fixed column set or parallel name
 * and type arrays. It keeps the statement in the static Code, and onCreate runs it when the
 * database is first opened. On a version change, onUpgrade deletes the whole database file.
 */
package me.mark.work;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	private static MyDatabaseHelper mInstance = null;
	public static final String DATABASE_NAME = "mark";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Static and shared by all instances, so onCreate runs whichever statement was built most
	 * recently by any constructor.
	 */
	private static String Code = "";
	private String Name = null;
	Context mContext;

	public MyDatabaseHelper(String name, Context context) {
		// The statement is assigned to Code inside the argument list, so it is set before
		// getWritableDatabase can trigger onCreate; the same string is also passed as the database
		// name.
		super(context, Code = "create table " + name
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,"
			+ "color int,done int,stime TEXT,edtime TEXT,clock TEXT);", null, DATABASE_VERSION);
		Name = name;
		mContext = context;

	}

	public MyDatabaseHelper(String table, String[] name, String[] type, Context context) {
		super(context, getCodeS(table, name, type), null, DATABASE_VERSION);//1是版本号
		Name = table;
		mContext = context;
	}

	/**
	 * For table "t", names {"a","b"} and types {"TEXT","int"}, this gives "create table t(id
	 * INTEGER PRIMARY KEY AUTOINCREMENT,a TEXT,b int);"; type needs at least as many entries as
	 * name.
	 */
	private static String getCodeS(String table, String[] name, String[] type) {
		String tt = "create table " + table + "(id INTEGER PRIMARY KEY AUTOINCREMENT,";
		for (int i = 0; i < name.length; i++)
			if (i == name.length - 1) {
				tt += name[i] + " " + type[i];
			} else {
				tt += name[i] + " " + type[i] + ",";
			}
		tt += ");";
		Code = tt;
		return tt;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Code);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Removes the database file itself instead of migrating it, so all stored rows are lost.
		deleteDatabase(mContext);
	}

	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(getDatabaseName());
	}
}
