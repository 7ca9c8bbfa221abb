package net.prisara.mobility.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Provides access to the Usage Log database data 
 * 
 *
 */
public class UsageLogDB {
    public static final String COL_ID = "_id";    
    public static final String COL_EVENT_DATE = "ITX_dEventDate";   
    public static final String COL_EVENT = "ITX_cEvent";
    public static final String COL_ITEM_ID = "ITX_lItemID";
    public static final String COL_ITEM_TITLE = "ITX_cItemTitle";    
    public static final String COL_APP_ID = "ITX_lAppID";
    private static final String DATABASE_TABLE = "ITX_UsageLog";
	

	/**
	 * Return a Cursor over the list of all Usage Log entries in the database
	 * 
	 * @return Cursor over the list
	 * 
	 */
	public static Cursor getAList(SQLiteDatabase mDb) throws SQLException{
		// The caller owns the returned cursor and must close it.
		return mDb.query(DATABASE_TABLE, null, null, null, null, null, null); 
	}	

	
	/**
	 * Return the count of all Usage Log entries in the database
	 * 
	 * @return number of entries
	 * 
	 */
	public static int getCount(SQLiteDatabase mDb){
	   	Cursor mCursor = null;

    	try{
    		// Only _id is fetched, since the rows themselves are not read, just counted.
    		mCursor = mDb.query(DATABASE_TABLE, 
    						 	new String[] { COL_ID}, 
    						 	null, null, null, null, null);	  
    		
    		// getCount runs the query; the cursor is closed in finally after the value is taken.
    		return mCursor.getCount();
    	}
    	finally{
    		if ( (mCursor != null) && !mCursor.isClosed() ){
    			mCursor.close();
    		}
    	}
	}		
        
    
    
	/**
	 * Create a new Usage Log entry using the event information provided.
	 * 
	 */
    public static long createItem(SQLiteDatabase mDb,String event, String menuId, String itemTitle, String applicationId) {
    	Log.d( UsageLogDB.class.getName(), "Application Usage Log event=" + event + " menu/itemId=" + menuId + " itemTitle=" + itemTitle);
           	
        // No _id is supplied here, unlike the other tables' createItem, so the id is left to the
        // database.
        ContentValues initialValues = new ContentValues();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        Date eventDate = new Date();
        
        // The event time is taken when this call runs, formatted in the device's default zone.
        initialValues.put(COL_EVENT_DATE, dateFormat.format(eventDate));  
        initialValues.put(COL_EVENT, event);
        initialValues.put(COL_ITEM_ID, menuId);
        initialValues.put(COL_ITEM_TITLE, itemTitle);
        initialValues.put(COL_APP_ID, applicationId);
       
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }    
    

    /**
     * Delete the usage log item with the given rowId
     * 
     * @param rowId id of usage log item to delete
     * @return true if deleted, false otherwise
     */
    public static boolean deleteItem(SQLiteDatabase mDb,long rowId) {

        // True only if a row with this id was removed.
        return mDb.delete(DATABASE_TABLE, COL_ID + "=" + rowId, null) > 0;
    }

}
