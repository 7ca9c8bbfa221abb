package net.prisara.mobility.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Simple data table to store configuration values.
 * 
 */
public class ConfigurationDB {

	private static final String DATABASE_TABLE = "ITX_Configuration";
	public static final String COL_ID = "_id";
	public static final String COL_SETTING = "ITX_cSetting";
	public static final String COL_VALUE = "ITX_cValue";

	/**
	 * Returns the _id of the first row the query yields for this setting name, or 0 when there is
	 * none. Callers rely on 0 to mean "not found".
	 */
	public static int getId(SQLiteDatabase db, String setting)
			throws SQLException {
		Cursor mCursor = null;
		try {
			mCursor = db.query(DATABASE_TABLE, new String[] { COL_ID },
					COL_SETTING + "=?", new String[] { setting }, null, null,
					null);
			if (mCursor.moveToFirst())
				return mCursor.getInt(0);
			else
				return 0;
		} finally {
			if (mCursor != null && !mCursor.isClosed())
				mCursor.close();
		}
	}

	/**
	 * Returns null when no row has this id, so callers can't tell a missing row from a stored null
	 * value.
	 */
	public static String getValueForSettingID(SQLiteDatabase db, String rowID)
			throws SQLException {
		Cursor mCursor = null;
		try {
			mCursor = db.query(DATABASE_TABLE, new String[] { COL_VALUE },
					COL_ID + "=?", new String[] { rowID }, null, null, null);

			if (mCursor.moveToFirst()) {
				return mCursor.getString(0);
			} else
				return null;
		} finally {
			if (mCursor != null && !mCursor.isClosed())
				mCursor.close();
		}
	}

	/**
	 * Create a new setting with the given value. If the setting is
	 * successfully created return the new rowId for it, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param setting
	 *            the name of the setting
	 * @param value
	 *            the value of the setting
	 * @return rowId or -1 if failed
	 */
	public static long createItem(SQLiteDatabase db, String setting,
			String value) {

		// Create a new row of values to insert.
		ContentValues initialValues = new ContentValues();
		// Does not check for an existing row with the same setting. If duplicates exist, getId
		// returns whichever matching row comes first.
		initialValues.put(COL_SETTING, setting);
		initialValues.put(COL_VALUE, value);

		// Insert item
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the item based upon a unique key
	 * 
	 * @param rowId
	 *            the id of the row to delete
	 * @return true if deleted, false otherwise
	 */
	public static boolean deleteNote(SQLiteDatabase db, long rowId) {

		// rowId is a long, written straight into the where clause rather than bound. Returns true
		// if a row was removed.
		return db.delete(DATABASE_TABLE, COL_ID + "=" + rowId, null) > 0;
	}

	/**
	 * Updates any item based upon a unique key
	 * 
	 * @param rowId
	 *            the id of the row to update
	 * @param setting
	 *            the name of the setting
	 * @param value
	 *            the value to store
	 * @return true if updated, false otherwise
	 */
	public static boolean updateItem(SQLiteDatabase db, long rowId,
			String setting, String value) {
		ContentValues args = new ContentValues();
		args.put(COL_SETTING, setting);
		args.put(COL_VALUE, value);

		// Overwrites the setting name as well as the value. Returns false if no row has rowId.
		return db.update(DATABASE_TABLE, args, COL_ID + "=" + rowId, null) > 0;
	}
}
