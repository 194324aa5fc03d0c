package com.solbetro.roprocam.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The files downloaded from the camera: name and time as the camera lists them, size, the file
 * name on the phone, and whether the one-key download fetched it.
 */
public class TableDownloadFileInfoUtil {

    DatabaseHelper mDbHelper = null;
    SQLiteDatabase mDb = null;
    String TABLE_NAME = "downloadfile";

    public TableDownloadFileInfoUtil(Context context)
    {
        mDbHelper = DatabaseHelper.getInstance(context);
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * name + time (no separator) of every file the one-key download already fetched.
     */
    public List<String> queryOneKey()
    {
        List<String> result = new ArrayList<String>();
        Cursor cursor = mDb.query(TABLE_NAME, new String[] { "name", "time" }, "onekey=?", new String[] { "1" }, null, null, null);
        while (cursor.moveToNext())
        {
            result.add(cursor.getString(0) + cursor.getString(1));
        }
        cursor.close();
        return result;
    }

    public void insertOnKeyDownloadFile(String name, String time, String size, String localname)
    {
        insert(name, time, size, localname, 1);
    }

    /**
     * Records a finished normal download; entity.getLocalname() is the file name on the phone.
     */
    public void insertDownloadFile(SDCardFileEntity entity)
    {
        insert(entity.getName(), entity.getTime(), entity.getSize(), entity.getLocalname(), 0);
    }

    private void insert(String name, String time, String size, String localname, int onekey)
    {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("time", time);
        values.put("size", size);
        values.put("localname", localname);
        values.put("onekey", onekey);
        mDb.insert(TABLE_NAME, null, values);
    }

    /**
     * Every row, normal and one-key downloads alike.
     */
    public List<SDCardFileEntity> queryDownloadFile()
    {
        List<SDCardFileEntity> result = new ArrayList<SDCardFileEntity>();
        Cursor cursor = mDb.query(TABLE_NAME, new String[] { "name", "time", "size", "localname" }, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            SDCardFileEntity entity = new SDCardFileEntity();
            entity.setName(cursor.getString(0));
            entity.setTime(cursor.getString(1));
            entity.setSize(cursor.getString(2));
            entity.setLocalname(cursor.getString(3));
            result.add(entity);
        }
        cursor.close();
        return result;
    }

    /**
     * column is a column name given by the caller; only value is bound as an argument.
     */
    public void deleteOne(String column, String value)
    {
        mDb.delete(TABLE_NAME, column + "=?", new String[] { value });
    }
}
