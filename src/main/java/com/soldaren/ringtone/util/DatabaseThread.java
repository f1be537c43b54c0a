/*
 * A Thread that keeps the Context it is built with; run has an empty body, so a started instance
 * finishes at once without touching the database field.
 */
package com.soldaren.ringtone.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseThread extends Thread {
	@SuppressWarnings("unused")
	private static final String TAG = DatabaseThread.class.getSimpleName();
	private static final int INITIAL_STATE = 0;
	
	private SQLiteDatabase database;
	private Context context;

	public DatabaseThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
	}
}
