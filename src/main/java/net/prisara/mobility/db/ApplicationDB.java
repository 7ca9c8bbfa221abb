/*
 * Reads single identity values from the ITX_Application table. Both getters share one helper,
 * which queries one column and always closes the cursor.
 */
package net.prisara.mobility.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the identity of this application, which the schema stores at install.
 */
public class ApplicationDB {
	private static final String DATABASE_TABLE = "ITX_Application";
	public static final String COL_ID = "_id";
	public static final String COL_NAME = "ITX_cName";

	public static String getApplicationID(SQLiteDatabase db) {
		return getValue(db, COL_ID);
	}

	public static String getApplicationName(SQLiteDatabase db) {
		return getValue(db, COL_NAME);
	}

	private static String getValue(SQLiteDatabase db, String column) {
		Cursor cursor = db.query(DATABASE_TABLE, new String[] {column}, null, null, null, null, null);
		try {
			// Only the first row is read; an empty table gives null rather than an exception.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
