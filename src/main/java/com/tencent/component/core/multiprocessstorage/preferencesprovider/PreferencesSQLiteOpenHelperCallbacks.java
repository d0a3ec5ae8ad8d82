package com.tencent.component.core.multiprocessstorage.preferencesprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Lifecycle callbacks for the preferences database; they only log.
 */
public class PreferencesSQLiteOpenHelperCallbacks  {

	/**
	 * Every hook only writes a debug log under this tag. None of them reads or modifies the
	 * database passed in.
	 */
	public final static String TAG = "PreferencesSQLiteOpenHelperCallbacks";
	/**
	 * Called before the database is created.
	 */
	public void onPreCreate(Context context, SQLiteDatabase db) {
		Log.d(TAG, "onPreCreate");
	}

	/**
	 * Called after the database is created.
	 */
	public void onPostCreate(Context context, SQLiteDatabase db) {
		Log.d(TAG, "onPostCreate");
	}

	/**
	 * Called when the database has been opened.
	 */
	public void onOpen(Context context, SQLiteDatabase db) {
		Log.d(TAG, "onOpen");
	}

	/**
	 * Called when the database needs to be upgraded.
	 */
	public void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
	}
}
