package com.zentezo.vending.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentezo.vending.util.PurchaseLogger;

public class LicenseDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "license_data.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
	 * wipes both tables.
	 */
	public static final int DATABASE_VERSION = 2;
	private static final String COP_TABLE_NAME = "copyright";
	private static final String COP_TABLE_CREATE = "create table "+COP_TABLE_NAME+" "+ "(_id integer primary key autoincrement, "
		+ "appid text not null, imsi text not null, content text not null)";

	public static final String AUTHTABLE_NAME = "auth";
	/**
	 * In auth, notAfter is required while notBefore and orderId may be null.
	 */
	private static final String AUTH_TABLE_CREATE = "create table "+AUTHTABLE_NAME+" " + 
		"(_id integer primary key autoincrement, "
		+ "appid text not null, paycode text not null, imsi text not null, "
		+ "notBefore INTEGER, notAfter INTEGER not null, orderId text," 
		+ "content text not null)";

	public LicenseDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(COP_TABLE_CREATE);
		db.execSQL(AUTH_TABLE_CREATE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PurchaseLogger.log(1, "DatabaseHelper",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Upgrades do not migrate data: both tables are dropped, IF EXISTS keeps this from failing
		// on a missing table, and onCreate rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS "+AUTHTABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+COP_TABLE_NAME);
		onCreate(db);
	}
}
