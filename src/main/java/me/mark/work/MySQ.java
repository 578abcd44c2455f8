/*
 * Wraps one table in a writable SQLite database opened by MyDatabaseHelper. It offers inserts,
 * deletes and updates keyed by column value or id, a completion update, and a lookup that returns
 * a positioned cursor. The database stays open from construction until Close.
 */
package me.mark.work;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MySQ {
	MyDatabaseHelper DH;
	public SQLiteDatabase mDH = null;
	Context mContext;
	String TABLE_NAME;

	public MySQ(String table, String[] name, String[] type,
		Context context) {
		mContext = context;
		DH = new MyDatabaseHelper(table, name, type, mContext);

		// Opening here creates the table through onCreate if the database file is new, so every
		// later method can use mDH directly.
		mDH = DH.getWritableDatabase();
		TABLE_NAME = table;
	}

	/**
	 * Stores a new entry as not done (done = 0); edtime and clock are left unset. Returns the new
	 * row id, or -1 if the insert fails.
	 */
	public long insert(String text, int color, String st) {
		ContentValues values = new ContentValues();
		values.put("text", text);
		values.put("color", color);
		values.put("done", 0);
		values.put("stime", st);


		long sum = mDH.insert(TABLE_NAME, null, values);

		return sum;
	}

	public long insert(ContentValues values) {
		long sum = mDH.insert(TABLE_NAME, null, values);

		return sum;
	}

	public void delete(String key, String date) {
		// The column name is joined into the where clause, and only the value is bound as a
		// parameter.
		mDH.delete(TABLE_NAME, key + "=?", new String[]{date});
	}

	public void delete(String table, String key, String date) {
		mDH.delete(table, key + "=?", new String[]{date});
	}

	public void update(String table, String text, int color, String id) {
		ContentValues values = new ContentValues();
		values.put("text", text);
		values.put("color", color);
		mDH.update(table, values, "id=?", new String[]{id});
	}

	public void update(String table, String id, ContentValues values) {
		mDH.update(table, values, "id=?", new String[]{id});
	}

	/**
	 * Marks a row finished by setting done to 1 and storing its end time.
	 */
	public void done(String table, String id, String edtime) {
		ContentValues values = new ContentValues();
		values.put("edtime", edtime);
		values.put("done", 1);
		mDH.update(table, values, "id=?", new String[]{id});
	}

	/**
	 * The cursor is moved to the first match; on an empty result, moveToFirst returns false, so
	 * callers must check the count before reading.
	 */
	public Cursor find(String key, String date) {
		Cursor cursor = mDH.query(TABLE_NAME, null, key + "=?", new String[]{date}, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public void Close() {
		mDH.close();
	}
}
