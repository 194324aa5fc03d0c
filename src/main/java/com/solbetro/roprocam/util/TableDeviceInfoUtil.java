/*
 * Stores Wi-Fi device entries, each a name, SSID and password row in the deviceinfo SQLite table,
 * through one database handle opened in the constructor and kept for the object's lifetime. query
 * maps every row to a DeviceListViewEntity, and insert, delete and both update methods write
 * through that same handle.
 */
package com.solbetro.roprocam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solbetro.roprocam.vo.DeviceListViewEntity;

import java.util.ArrayList;

public class TableDeviceInfoUtil {

    DatabaseHelper mDbHelper = null;
    SQLiteDatabase mDb = null;
    Context mContext = null;
    String TABLE_NAME = "deviceinfo";

    public TableDeviceInfoUtil(Context context)
    {
        mContext = context;
        mDbHelper = DatabaseHelper.getInstance(mContext);
        // getReadableDatabase returns the same writable database as getWritableDatabase unless the
        // database can only be opened read-only, and the write methods below depend on that.
        mDb = mDbHelper.getReadableDatabase();
    }

    public ArrayList<DeviceListViewEntity> query()
    {
        ArrayList<DeviceListViewEntity> result = new ArrayList<DeviceListViewEntity>();
        // Reads all columns of all rows with no ordering, so an empty table gives an empty list.
        Cursor cursor = mDb.query(TABLE_NAME,null,null,null,null,null,null);
        if(cursor!=null)
        {
            while(cursor.moveToNext())
            {
                // Each of the four column names must exist in the table, since getColumnIndex
                // returns -1 for a missing one.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                Log.v("info","id:"+id+",name:"+name+"ssid\u03aa "+ssid);
                DeviceListViewEntity entity = new DeviceListViewEntity();
                entity.setId(id);
                entity.setDeviceName(name);
                entity.setSSID(ssid);
                entity.setPassWord(pwd);
                result.add(entity);
            }
            cursor.close();
        }
        return result;
    }

    public void insert(DeviceListViewEntity entity)
    {
        ContentValues values = new ContentValues();
        values.put("name",entity.getDeviceName());
        values.put("ssid",entity.getSSID());
        values.put("pwd",entity.getPassWord());
        mDb.insert(TABLE_NAME, null, values);
    }

    /**
     * column goes into the where clause as a column name, and only value is bound as an argument.
     */
    public void delete(String column, String value)
    {
        // Every matching row is removed; for example, delete("ssid", "Cam1") deletes every row
        // whose ssid is Cam1.
        mDb.delete(TABLE_NAME, column+ "=?", new String[] { value });
    }

    public void updateName( String name ,String oldname )
    {
        Log.i("DBUTIL","newname:"+name+",oldname:"+oldname);
        ContentValues values = new ContentValues();
        values.put("name",name);
        // Renaming also overwrites ssid with the new name, and every row whose name equals oldname
        // changes; the logged result is that row count.
        values.put("ssid",name);
        String[] args = {oldname};
        int result = mDb.update( TABLE_NAME, values,"name=?",args);
        Log.i("DBUTIL","RESULT:"+result);
    }

    /**
     * The argument order is old name first, then password, the reverse of updateName's
     * new-then-old order.
     */
    public void updatePwd( String oldname ,String pwd )
    {
        ContentValues values = new ContentValues();
        values.put("pwd",pwd);
        // String.valueOf turns a null oldname into the text "null", which matches only rows whose
        // name is literally that.
        String[] args = {String.valueOf(oldname)};
        mDb.update( TABLE_NAME, values,"name=?",args);
    }
}
