package com.solbetro.roprocam.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the known cameras (deviceinfo) and the files downloaded from them
 * (downloadfile; onekey is 1 for files copied by the camera's one-key button, 0 otherwise).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "roprocam.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance = null;
    private Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application (a new application, as each test run makes, gets its own).
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE deviceinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ssid TEXT, pwd TEXT)");
        db.execSQL("CREATE TABLE downloadfile(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time TEXT, size TEXT, localname TEXT, onekey INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
