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
 * 
 * Provides CRUD functionality for access to the UpdateStatus database data 
 * 
 *
 */
public class UpdateStatusDB {

    public static final String COL_ID = "_id"; 
    public static final String COL_ITEMS_NUMBER = "ITX_nItemsNumber";
    public static final String COL_LAST_UPDATE = "ITX_dLastUpdate";   
    public static final String COL_NEXT_UPDATE = "ITX_dNextUpdate";
    private static final String DATABASE_TABLE = "ITX_UpdateStatus";
    
	

	/**
	 * Return a Cursor over the list of all app update types in the database
	 * 
	 * @return Cursor over the list
	 * 
	 */
	public static Cursor getAList(SQLiteDatabase mDb){
		// All columns are returned and the caller must close the cursor.
		return mDb.query(DATABASE_TABLE, null, null, null, null, null, null); 
	}	


    
	/**
	 * Check if the_id is already in the database.
	 * Returns true if the id exists in the database, false if not
	 * 
	 * @param the_id
	 * @return boolean - exist or not
	 * @throws SQLException
	 */
	public static boolean isValidId(SQLiteDatabase mDb,String the_id) throws SQLException{
	   	Cursor mCursor = null;

    	try{
    		mCursor = mDb.query(DATABASE_TABLE, new String[] { COL_ID} , 
    						 	COL_ID + "=?", new String[]{the_id}, null, null, null );
    		
    		// Positioning is not needed for getCount, which alone decides the result.
    		if (mCursor != null) {
    			mCursor.moveToFirst();
    		}
    		
    		if ( mCursor.getCount() == 0 ){
    			return false;
    		}
    		else{
    			return true;
    		}
    	}
    	finally{
    		if ( (mCursor != null) && !mCursor.isClosed() ){
    			mCursor.close();
    		}

    	}	    
    } 

	
	/**
	 * Return the last update for the resource identified by the update ID provided.
	 * If no resource found return a Null string
	 * 
	 * @param updateID
	 * 
	 */
	public static String getLastUpdate(SQLiteDatabase mDb,String updateID) throws SQLException {

		Cursor myCursor = null;
		
		try{
			myCursor = mDb.query(DATABASE_TABLE, new String[] { COL_LAST_UPDATE}, 
													COL_ID + "=?", 
													new String[] {updateID}, 
													null, null, null);

			// Returns the stored string as is, without parsing, in the format written by
			// createItem or updateItem.
			if ( (myCursor == null) || (!myCursor.moveToFirst()) ) {
				return null;
				
			}else {
				return myCursor.getString(0);
			}
		
		}
		finally{
			if ( (myCursor != null) && !myCursor.isClosed() ){
				myCursor.close();
			}
			
		}		
	}
	
	
	
	/**
	 * Return the next update for the resource identified by the update ID provided.
	 * If no resource found return a Null string
	 * 
	 * @param updateID
	 * 
	 */
	public static String getNextUpdate(SQLiteDatabase mDb,String updateID) throws SQLException {

		Cursor myCursor = null;
		
		try{
			myCursor = mDb.query(DATABASE_TABLE, new String[] { COL_NEXT_UPDATE}, 
													COL_ID + "=?", 
													new String[] {updateID}, 
													null, null, null);

			if ( (myCursor == null) || (!myCursor.moveToFirst()) ) {
				return null;
				
			}else {
				return myCursor.getString(0);
			}
		
		}
		finally{
			if ( (myCursor != null) && !myCursor.isClosed() ){
				myCursor.close();
			}
			
		}		
	}
	
	
	
	
	/**
	 * Return the number of items field for the update ID provided.
	 * If no resource found return a 0.
	 * 
	 * @param updateID
	 * 
	 */
	public static int getNrOfItemsForUpdate(SQLiteDatabase mDb,String updateID) throws SQLException {

		Cursor myCursor = null;
		int nrOfItems=0;
		
		try{
			myCursor = mDb.query(DATABASE_TABLE, new String[] { COL_ITEMS_NUMBER}, 
													COL_ID + "=?", 
													new String[] {updateID}, null, null, null);

			// A missing row returns 0, the same value as a row whose stored count is 0, so callers
			// cannot tell the two apart.
			if ( (myCursor == null) || (!myCursor.moveToFirst()) ){
				return nrOfItems;
				
			}else {
				return myCursor.getInt(0);
			}
		
		}
		finally{
			if ( (myCursor != null) && !myCursor.isClosed() ){
				myCursor.close();
			}
			
		}		
	}	 
	
	
    
	/**
	 * Create a new Update Status entry using the details provided.
	 * 
	 */
    public static long createItem(SQLiteDatabase mDb,String id, String numberOfItems, String lastUpdate, String nextUpdate){
    	
    	SimpleDateFormat updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
    	Date lUpdate = null;
    	Date nUpdate = null;
    	
    	try {
    		// Both dates share one try: if either fails to parse, both are set to now, even one
    		// that parsed correctly.
    		lUpdate = updateTime.parse(lastUpdate);
    		nUpdate = updateTime.parse(nextUpdate);
			
		} catch (ParseException e) {
			Log.e(UpdateStatusDB.class.getName(), e.toString());
			lUpdate = new Date();
			nUpdate = new Date();
		}
        
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_ID, id);
        initialValues.put(COL_ITEMS_NUMBER, numberOfItems);
        initialValues.put(COL_LAST_UPDATE, lastUpdate);
        initialValues.put(COL_NEXT_UPDATE, nextUpdate);
        // Only the re-formatted values are kept, so stored dates always use the "yyyy-MM-dd
        // HH:mm:ss ZZZZZ" pattern in the device's zone.
        initialValues.put(COL_LAST_UPDATE, updateTime.format(lUpdate) );
        initialValues.put(COL_NEXT_UPDATE, updateTime.format(nUpdate) );
        
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }    
    
    
    

    /**
     * Delete the update with the given rowId
     * 
     * @param rowID id of update to delete
     * @return true if deleted, false otherwise
     */
    public static boolean deleteItem(SQLiteDatabase mDb,String rowID) {

        // True only if a row was removed; an unknown id gives false.
        return mDb.delete(DATABASE_TABLE, COL_ID + "=?", new String[] {String.valueOf(rowID)}) > 0;
    }
    
    
    
    /**
     * Update a resource using the parameters provided
     * 
     */
    public static boolean updateItem(SQLiteDatabase mDb,String id, String noOfItems,String lastUpdate,String nextUpdate) {

    	SimpleDateFormat updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
    	Date lUpdate = null;
    	Date nUpdate = null;
    	
    	try {
    		// Same rule as createItem: one bad date resets both dates to the current time.
    		lUpdate = updateTime.parse(lastUpdate);
    		nUpdate = updateTime.parse(nextUpdate);
			
		} catch (ParseException e) {
			Log.e(UpdateStatusDB.class.getName(), e.toString());
			lUpdate = new Date();
			nUpdate = new Date();
		}

        ContentValues args = new ContentValues();
        args.put(COL_ITEMS_NUMBER, noOfItems);
        args.put(COL_LAST_UPDATE, updateTime.format(lUpdate) );
        args.put(COL_NEXT_UPDATE, updateTime.format(nUpdate) );
        
        
        // False when no row has this id; no row is inserted in that case.
        return mDb.update(DATABASE_TABLE, args, COL_ID + "=?", new String[] {id}) > 0;
    }
    
    
    /**
     * Update a resource using the parameters provided
     * 
     * @return true or false
     */
    public static boolean updateItem(SQLiteDatabase mDb,String id, String noOfItems) {

        ContentValues args = new ContentValues();
        // Only the item count changes; both dates keep their stored values.
        args.put(COL_ITEMS_NUMBER, noOfItems);
        
        return mDb.update(DATABASE_TABLE, args, COL_ID + "=?", new String[] {id}) > 0;
    }    
    
}
