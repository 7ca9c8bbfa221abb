package net.prisara.mobility.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Menu DB methods for accessing the menu table
 *
 */
public class MenuDB {
	public static final String COL_ROWID = "_id";
	public static final String COL_APP_ID = "ITX_lApplicationID";
	public static final String COL_MENU_ICON_ID = "ITX_lMenuIconID";
	public static final String COL_TITLE = "ITX_cTitle";
	public static final String COL_CAPTION = "ITX_cCaption";
	public static final String COL_CONTENT_TYPE_ID = "ITX_cContentTypeID";
	public static final String COL_DISPLAY_ORDER = "ITX_lDisplayOrder";
	public static final String COL_UPDATE = "ITX_dUpdated";
	private static final String DATABASE_TABLE = "ITX_Menus";

	public MenuDB() {
	}

	/**
	 * Get all the menus ad submenus
	 * 
	 * @return cursor
	 * @throws SQLException
	 */
	public static Cursor getAll(SQLiteDatabase db) throws SQLException {
		// Callers reading by index depend on this projection order: 0 _id, 1 icon id, 2 title, 3
		// content type, 4 display order. App id and caption are not included. The cursor is not
		// moved, and the caller must close it.
		return db.query(DATABASE_TABLE, new String[] {COL_ROWID, COL_MENU_ICON_ID, COL_TITLE, COL_CONTENT_TYPE_ID, COL_DISPLAY_ORDER },
				null, null, null, null, COL_DISPLAY_ORDER+" ASC");
	}

	/**
	 * Check if a specific menu or submenu is in the database
	 * 
	 * @param id
	 * @return true if it exist, false if not exist
	 * @throws SQLException
	 */
	public static boolean existID(SQLiteDatabase db, String id) throws SQLException {
		Cursor cursor = null;
		try {
			// The id is bound as a string parameter. Any matching row gives true and an empty
			// result gives false. The cursor is closed on every path, including exceptions.
			cursor = db.query(DATABASE_TABLE, new String[] {COL_ROWID}, 
					COL_ROWID + "=?", new String[] {id}, null, null, null);
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Check if the selected menu item is of the content type album or not 
	 * 
	 * @param id
	 * @return true or false
	 * @throws SQLException
	 */
	public static boolean isAlbum(SQLiteDatabase db, String id) throws SQLException {
		Cursor cursor = null;
		String value = null;
		try {
			cursor = db.query(DATABASE_TABLE, new String[] {COL_ROWID, COL_CONTENT_TYPE_ID}, 
					COL_ROWID + "=?", new String[] {id}, null, null, null);
			// No row with this id gives false.
			if (cursor.moveToFirst()) {
				// Index 1 is the content type because it is second in the projection.
				value = cursor.getString(1);
				// The match ignores case, so "Albums" and "ALBUMS" both count.
				if (value.equalsIgnoreCase("albums")) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Create a menu item in the database
	 * 
	 * @param id
	 * @param appID
	 * @param iconID
	 * @param title
	 * @param caption
	 * @param contentType
	 * @param displayOrder
	 * @param update
	 * @return id of the new inserted row or -1
	 */
	public static long createItem(SQLiteDatabase db, String id, String appID, String iconID, String title,
			String caption, String contentType, String displayOrder, String update) {
		Log.d(MenuDB.class.getName(), "createItem()");
        // Incoming update text must follow this pattern. It is parsed and then formatted again, so
        // every stored value has one form. Text that fails to parse is logged and replaced by the
        // current time, so the row is still written.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        Date d;
        try {
        	d = dateFormat.parse(update);
        } catch (ParseException e) {
        	Log.e(MenuDB.class.getName(), e.toString());
        	d = new Date();
        }
        
        ContentValues initialValues = new ContentValues();
        // The id comes from the caller. An id already in the table makes insert return -1, so
        // existID decides between createItem and updateItem.
        initialValues.put(COL_ROWID, id);
        initialValues.put(COL_APP_ID, appID);
        initialValues.put(COL_MENU_ICON_ID, iconID);
        initialValues.put(COL_TITLE, title);
        initialValues.put(COL_CAPTION, caption);
        initialValues.put(COL_CONTENT_TYPE_ID, contentType);
        initialValues.put(COL_DISPLAY_ORDER, displayOrder);
        initialValues.put(COL_UPDATE, dateFormat.format(d));

        return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the menu item with the given rowId
	 * 
	 * @param rowId id of menu item to delete
	 * @return true if deleted, false otherwise
	 */
	public static boolean deleteItem(SQLiteDatabase db, String rowId) {
		Log.d(ApplicationInfoDB.class.getName(), "deleteItem()");
        return db.delete(DATABASE_TABLE, COL_ROWID + "=?", new String[] {String.valueOf(rowId)}) > 0;
	}

	/**
	 * Update the menu
	 * 
	 * @param id menu id
	 * @param appID app id
	 * @param iconID icon id
	 * @param title menu item title 
	 * @param caption menu caption
	 * @param contentType menu content type
	 * @param displayOrder menu display order
	 * @param update menu last update time
	 * @return true / false on successful update
	 */
	public static boolean updateItem(SQLiteDatabase db, String id, String appID, String iconID, String title,
			String caption, String contentType, String displayOrder, String update) 
	{
		Log.d(ApplicationInfoDB.class.getName(), "updateItem()");
        ContentValues args = new ContentValues();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        Date d;
        try {
        	d = dateFormat.parse(update);
        } catch (ParseException e) {
        	Log.e(MenuDB.class.getName(), e.toString());
        	d = new Date();
        }
        // The id appears only in the where clause and not in args, so the row keeps its id.
        args.put(COL_APP_ID, appID);
        args.put(COL_MENU_ICON_ID, iconID);
        args.put(COL_TITLE, title);
        args.put(COL_CAPTION, caption);
        args.put(COL_CONTENT_TYPE_ID, contentType);
        args.put(COL_DISPLAY_ORDER, displayOrder);
        args.put(COL_UPDATE, dateFormat.format(d));
        
        // true when at least one row matched the id.
        return db.update(DATABASE_TABLE, args, COL_ROWID + "=?", new String[] {String.valueOf(id)}) > 0;
	}
}
