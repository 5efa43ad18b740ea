/*
 * Base for license database access: subclasses call open to fill helper and database before use
 * and close afterwards; close before open throws NullPointerException.
 */
package com.zentezo.vending.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

	protected SQLiteDatabase database;
	protected Context context;
	protected LicenseDatabaseHelper helper;
	
	public DatabaseManager(Context context) {
		this.context = context;
	}

	protected void open(){
		helper = new LicenseDatabaseHelper(context);
		database = helper.getWritableDatabase();
	}
	protected void close(){
		helper.close();
	}
}
