/*
 * Wraps one writable SQLite database opened through MyDatabaseHelper, with a default table named
 * by the constructor argument. Rows are inserted with text, color, a start time, an optional clock
 * value and a done state starting at 0. done and doing then move that state to 1 or 2 by id. Close
 * must come last.
 */
package me.mark.work;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQ {
    MyDatabaseHelper DH=null;
    public SQLiteDatabase mDH=null;
    Context mContext=null;
    String TABLE_NAME=null;
    public SQ(String name,Context context)
    {
    	mContext=context;
        DH = new MyDatabaseHelper(name,mContext);
        // The database is opened once here and held until Close; every later call uses this
        // handle.
        mDH=DH.getWritableDatabase();
        TABLE_NAME=name;
    }
    public long insert(String text,int color,String st)
    {
    	ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("color", color);
        // Rows start at done 0; done() sets 1 and records edtime, and doing() sets 2.
        values.put("done", 0);
        values.put("stime", st);
        long sum=mDH.insert(TABLE_NAME, null, values);
        return sum;
    } 
    public long inserts(String text,int color,String st,String clock)
    {
    	ContentValues values = new ContentValues();
        values.put("text", text);
        values.put("color", color);
        values.put("done", 0);
        values.put("stime", st);
        values.put("clock", clock);
        long sum=mDH.insert(TABLE_NAME, null, values);
        return sum;
    }  
    public void delete(String key,String date)
    {
    	// key is pasted into the WHERE clause as a column name, and only the value is bound as a
    	// parameter.
    	mDH.delete(TABLE_NAME, key+"=?", new String[ ]{date}); 
    }
    public void delete(String table,String key,String date)
    {
    	mDH.delete(table, key+"=?", new String[ ]{date});
    }
    public void update(String table,String text,int color,String id)
    {
    	ContentValues values = new ContentValues();
        values.put("text", text);     
        values.put("color", color);
        mDH.update(table, values, "id=?", new String[ ]{id});
    }
    public void done(String table,String id,String edtime)
    {
    	ContentValues values = new ContentValues();
    	values.put("edtime", edtime);
        values.put("done", 1);
        mDH.update(table, values, "id=?", new String[ ]{id});
    }
    public void doing(String table,String id)
    {
    	ContentValues values = new ContentValues();
        values.put("done", 2);
        mDH.update(table, values, "id=?", new String[ ]{id});
    }
    public Cursor find(String key,String date)
    {
    	// moveToFirst lets callers read the first row directly; when nothing matches it returns
    	// false, so callers should check getCount.
    	Cursor cursor=mDH.query(TABLE_NAME, null, key+"=?", new String[ ]{date}, null, null, null);
        if (cursor!=null)
            cursor.moveToFirst();
        return cursor;
    }
    public void Close()
    {
    	mDH.close();
    }
}
