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
 * Static helpers for the application info table. The caller owns the open database.
 */
public class ApplicationInfoDB {

	private static final String DATABASE_TABLE = "ITX_ApplicationInfo";
	 //Column Name
	 public static final String COL_ID = "_id";//row key
	 public static final String COL_APP_ID = "ITX_lApplicationID";
	 public static final String COL_LOGO_RES_ID = "ITX_lLogoResourceID";
	 public static final String COL_HOME_RES_ID = "ITX_lHomeImageResourceID";
	 public static final String COL_ABOUT = "ITX_tAbout";
	 public static final String COL_STATUS = "ITX_cStatus";
	 public static final String COL_MORE_URL = "ITX_cMoreUrl";
	 public static final String COL_UPDATE = "ITX_dUpdated";
	 
	 
	 /**
	  * Get Application info
	  * @param db
	  * @return
	  */
	 
	 public static Cursor getApplicationInfo(SQLiteDatabase db ) throws SQLException{
		  // Returns every row with status "P", not just one. The cursor is left before the first
		  // row, so callers must move it before reading and must close it.
		  Cursor mCursor =	db.query(DATABASE_TABLE,new String[]{COL_LOGO_RES_ID ,COL_ABOUT, COL_MORE_URL},
				COL_STATUS+"=?",
				new String[]{"P"},
		  		null, null, null);
		  
		  return mCursor;
	  }
	 
	 /**
	  * Get Application info home image
	  * @param db
	  * @return
	  */
	 
	 public static Cursor getApplicationInfoHome(SQLiteDatabase db ) throws SQLException{
		  // Uses the same status filter as getApplicationInfo but returns only the home image
		  // resource column. The cursor is again left before the first row.
		  Cursor mCursor =	db.query(DATABASE_TABLE,new String[]{COL_HOME_RES_ID },
				COL_STATUS+"=?",
				new String[]{"P"},
		  		null, null, null);
		  
		  return mCursor;
	  }
	 
	 
	
	 
	 
	 /**
	  * Check weather a row exist
	  * @param db
	  * @param uid
	  * @return true if found
	  * @throws SQLException
	  */
	public static boolean existID(SQLiteDatabase db, String uid) throws SQLException {
	   Cursor mCursor = null;
		
	   try{
		   // The uid is compared with _id. The finally block closes the cursor on both the found
		   // and the not-found path.
		   mCursor =	db.query(DATABASE_TABLE,	new String[]{ COL_ID	}, COL_ID+"=?", new String[]{uid}, null, null,null);
		   if (mCursor.moveToFirst()) {
			  return true;
		   }else{
			  return false;
		   }
	    }finally{
	    	if (mCursor != null && !mCursor.isClosed()) {
	    		   mCursor.close();
	    		   mCursor = null;
	    	}
	    }
	}
	
	
	/**
	 * Create a item Application info table
	 * @param db
	 * @param pID
	 * @param lAppID
	 * @param lLogoResourceID
	 * @param lHomeImageResourceID
	 * @param tAbout
	 * @param cStatus
	 * @param cMoreUrl
	 * @param dUpdated
	 * @return
	 */
	public static long createItem(
			SQLiteDatabase db,
			String pID,
			String lAppID,
			String lLogoResourceID,
			String lHomeImageResourceID,
			String tAbout,
			String cStatus,
			String cMoreUrl,
			String dUpdated
			) {
		Log.d(ApplicationInfoDB.class.getName(), "createItem()");
		Date tempDate;
		// The date is parsed and then formatted again in the device's default time zone. An input
		// of 10:00:00 +0000 on a +0200 device is stored as 12:00:00 +0200.
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        try {
        	tempDate = myFormat.parse(dUpdated);
        } catch (ParseException e) {
             Log.e(ApplicationInfoDB.class.getName(), e.toString());
             tempDate = new Date();//If error, just return current time.
        }
        ContentValues initialValues = new ContentValues();
        // _id is taken from pID. insert returns -1 if the row could not be written.
        initialValues.put(COL_ID, pID);
        initialValues.put(COL_APP_ID, lAppID);
        initialValues.put(COL_LOGO_RES_ID, lLogoResourceID);
        initialValues.put(COL_HOME_RES_ID, lHomeImageResourceID);
        initialValues.put(COL_ABOUT, tAbout);
        initialValues.put(COL_STATUS, cStatus);
        initialValues.put(COL_MORE_URL, cMoreUrl);
        initialValues.put(COL_UPDATE, myFormat.format(tempDate));
        return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Delete a record of Application info table
	 * @param db
	 * @param pID
	 * @return
	 */
	public static boolean deleteItem(SQLiteDatabase db,String pID) {
		Log.d(ApplicationInfoDB.class.getName(), "deleteItem()");
        return db.delete(DATABASE_TABLE, COL_ID + "=?", new String[]{String.valueOf(pID)}) > 0;
	}
	
	/**
	 * Update Application info table data
	 * @param db
	 * @param pID
	 * @param lAppID
	 * @param lLogoResourceID
	 * @param lHomeImageResourceID
	 * @param tAbout
	 * @param cStatus
	 * @param cMoreUrl
	 * @param dUpdated
	 * @return
	 */
	public static boolean updateItem(
			SQLiteDatabase db,
			String pID,
			String lAppID,
			String lLogoResourceID,
			String lHomeImageResourceID,
			String tAbout,
			String cStatus,
			String cMoreUrl,
			String dUpdated
			) {
		Log.d(ApplicationInfoDB.class.getName(), "updateItem()");
		ContentValues args = new ContentValues();
		Date tempDate;
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        try {
        	tempDate = myFormat.parse(dUpdated);
        } catch (ParseException e) {
             Log.e(ApplicationInfoDB.class.getName(), e.toString());
             tempDate = new Date();//If error, just return current time.
        }
        args.put(COL_APP_ID, lAppID);
        args.put(COL_LOGO_RES_ID, lLogoResourceID);
        args.put(COL_HOME_RES_ID, lHomeImageResourceID);
        args.put(COL_ABOUT, tAbout);
        args.put(COL_STATUS, cStatus);
        args.put(COL_MORE_URL, cMoreUrl);
        args.put(COL_UPDATE, myFormat.format(tempDate)); 
        // _id only selects the row. The method returns true only if at least one row changed, and
        // a null pID becomes the text "null".
        return db.update(DATABASE_TABLE,args, COL_ID + "=?", new String[]{String.valueOf(pID)})>0;
	}
	


}
