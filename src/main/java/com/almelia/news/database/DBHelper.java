/*
 * Opens the SQLite database "ktxdata" and keeps one magazine-package table in it. On first
 * creation it runs a single create statement. When the stored version is older than dbversion,
 * onUpgrade steps through each intermediate version and applies that step's schema change, so
 * older installs reach the same columns as a new one.
 */
package com.almelia.news.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The readPrecent column defaults to -1, while the other numeric columns default to 0.
     */
    private static final String MagzinePackageTableCreate = "create table if not exists "
            + DBHelper.MagzinePackageTable
            + " ("
            + "_id integer primary key autoincrement,"
            + "magzineId integer default 0,"
            + "userid text default '',"
            + "isBuyMag integer default 0," + "title text default ''," + "cover text default ''," + "coverUrl text default ''," + "createTime text default '',"
            + "pubTime text default ''," + "releaseDate text default ''," + "publish integer default 0," + "isNew integer default 0," + "volYear float default 0," + "vol float default 0,"
            + "isfree integer default 0," + "price integer default 0," + "zipUrl text default ''," + "state integer default 0," + "maxSize long default 0,"
            + "downloadSize long default 0," + "progress integer default 0," + "downloadTime long default 0," + "version integer default 0,"
            + "variable_string_a text default '',"
            + "variable_string_b text default '',"
            + "variable_string_c text default '',"
            + "variable_float_a float default 0,"
            + "variable_float_b float default 0,"
            + "variable_float_c float default 0,"
            + "variable_int_a integer default 0,"
            + "variable_int_b integer default 0,"
            + "variable_int_c integer default 0,"
			 +"readPrecent integer default -1"//阅读进度
            + ")";


	public static final String MagzinePackageTable = "MagTable";

    /**
     * Raising this value makes the framework call onUpgrade with the stored version and this one.
     */
    public static final int dbversion = 3;
    public static final String dbname = "ktxdata";

    public DBHelper(Context context) {
        super(context, dbname, null, dbversion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failed create is swallowed, and "if not exists" makes a repeated run harmless.
        try {
            db.execSQL(MagzinePackageTableCreate);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass applies the change that leads from version i to version i + 1. From 1 to 3,
        // i=1 matches no case and i=2 adds readPrecent.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 2:
                    try {
                        db.execSQL("alter table " + MagzinePackageTable + " add column readPrecent integer default -1");
                    } catch (Exception e) {
                        // Returning here skips every later upgrade step, not just this one.
                        return;
                    }
                    break;
            }

        }
    }

}
