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
 * Static helpers for the attachments table. The caller owns both the database and every returned
 * cursor.
 */
public class Attachment {
  //Table Name
	 public static String TABLE_ATTACHEMENT = "ITX_Attachments";
	 
	 //Column Name
	 public static String COL_ID = "_id";//row key
	 public static String COL_UID = "ITX_cUID";
	 public static String COL_MENU_ID = "ITX_lMenuID";
	 public static String COL_RESOURCE_ID = "ITX_AttachmentResourceID";
	 public static String COL_TITLE = "ITX_cTitle";
	 public static String COL_DESCRIPTION = "ITX_cDescription";
	 public static String COL_ATTACHMENT_URL = "ITX_cAttachmentUrl";
	 public static String COL_STATUS = "ITX_cStatus";
	 public static String COL_DISPLAY_ORDER = "ITX_dblDisplayOrder";
	 public static String COL_UPDATE = "ITX_dUpdated";
	 
	 
	 /**
	  * Get attachment list
	  * @param db
	  * @param menuId
	  * @return
	  */
	 public static Cursor getAList(SQLiteDatabase db,int menuId) throws SQLException{
		  // Returns only status "P" attachments of one menu, ordered by ITX_dblDisplayOrder
		  // ascending. The cursor is left before the first row, so the caller must move it before
		  // reading.
		  Cursor mCursor =	db.query(TABLE_ATTACHEMENT,new String[]{COL_ID, COL_TITLE,COL_DESCRIPTION,COL_RESOURCE_ID,COL_ATTACHMENT_URL},
				"ITX_cStatus=? AND ITX_lMenuID=?",
				new String[]{"P",Integer.toString(menuId)},
		  		null, null, "ITX_dblDisplayOrder ASC");
		  
		  return mCursor;
	  }
	 
	 /**
	  * Get attachment item
	  * @param db
	  * @param attachementID
	  * @return
	  */
	 public static Cursor getItem(SQLiteDatabase db,String attachementID) throws SQLException{
		  // The id is matched against _id. Unlike getAList, this cursor is moved onto its first
		  // row before it is returned. When no row matches, moveToFirst returns false and nothing
		  // can be read.
		  Cursor mCursor =	db.query(TABLE_ATTACHEMENT,new String[]{COL_TITLE,COL_RESOURCE_ID,COL_ATTACHMENT_URL},
				"_id=?",
				new String[]{attachementID},
		  		null, null, null);
		  
		    
		  if (mCursor != null) {
				  mCursor.moveToFirst();
			 }
		    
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
		   // The uid is compared with _id, not with ITX_cUID. The finally block below closes the
		   // cursor on either return.
		   mCursor =	db.query(TABLE_ATTACHEMENT,	new String[]{ COL_ID	}, "_id=?", new String[]{uid}, null, null,null);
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
		 * Create a item Attachment table
		 * @param db
		 * @param itemID
		 * @param cUID
		 * @param lMenuID
		 * @param AttachmentResourceID
		 * @param cTitle
		 * @param cDescription
		 * @param cAttachmentUrl
		 * @param cStatus
		 * @param dblDisplayOrder
		 * @param dUpdated
		 * @return
		 */
		public static long createItem(
				SQLiteDatabase db,
				String itemID,
				String cUID,
				String lMenuID,
				String AttachmentResourceID,
				String cTitle,
				String cDescription,
				String cAttachmentUrl,
				String cStatus,
				String dblDisplayOrder,
				String dUpdated
				) {
			Log.d(Attachment.class.getName(), "createItem()");
			Date mdUpdated;
			// dUpdated is parsed and then reformatted with the same pattern, so the stored text
			// has one fixed shape. Formatting uses the device's default time zone: 10:00:00 +0000
			// becomes 12:00:00 +0200 on a +0200 device.
			SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
	        try {
	        	mdUpdated = myFormat.parse(dUpdated);
	        } catch (ParseException e) {
	             Log.e(Attachment.class.getName(), e.toString());
	             mdUpdated = new Date();//If error, just return current time.
	             
	        }
	        ContentValues initialValues = new ContentValues();
	        // _id is set from itemID. insert returns the row id, or -1 if the row could not be
	        // written.
	        initialValues.put(COL_ID, itemID);
	        initialValues.put(COL_UID, cUID);
	        initialValues.put(COL_MENU_ID, lMenuID);
	        initialValues.put(COL_RESOURCE_ID, AttachmentResourceID);
	        initialValues.put(COL_TITLE, cTitle);
	        initialValues.put(COL_DESCRIPTION, cDescription);
	        initialValues.put(COL_ATTACHMENT_URL, cAttachmentUrl);
	        initialValues.put(COL_STATUS, cStatus);
	        initialValues.put(COL_DISPLAY_ORDER, dblDisplayOrder);
	        initialValues.put(COL_UPDATE, myFormat.format(mdUpdated));
	        return db.insert(TABLE_ATTACHEMENT, null, initialValues);
		}
		
		/**
		 * Delete a record of Attachment table
		 * @param db
		 * @param cID
		 * @return
		 */
		public static boolean deleteItem(SQLiteDatabase db,String cID) {
			Log.d(Attachment.class.getName(), "deleteItem()");
	        return db.delete(TABLE_ATTACHEMENT, COL_ID + "=?", new String[]{String.valueOf(cID)}) > 0;
		}
		
		/**
		 * Update Attachment table
		 * @param db
		 * @param itemID
		 * @param cUID
		 * @param lMenuID
		 * @param AttachmentResourceID
		 * @param cTitle
		 * @param cDescription
		 * @param cAttachmentUrl
		 * @param cStatus
		 * @param dblDisplayOrder
		 * @param dUpdated
		 * @return
		 */
		public static boolean updateItem(
				SQLiteDatabase db,
				String itemID,
				String cUID,
				String lMenuID,
				String AttachmentResourceID,
				String cTitle,
				String cDescription,
				String cAttachmentUrl,
				String cStatus,
				String dblDisplayOrder,
				String dUpdated
				) {
			Log.d(Attachment.class.getName(), "updateItem()");
			ContentValues args = new ContentValues();
			Date mdUpdated;
			SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
		    try {
		    	mdUpdated = myFormat.parse(dUpdated);
		    } catch (ParseException e) {
		         Log.e(Attachment.class.getName(), e.toString());
		         mdUpdated = new Date();//If error, just return current time.
		    }
		    // _id is left out of the values, so it only selects the row to change.
		    args.put(COL_UID, cUID);
	        args.put(COL_MENU_ID, lMenuID);
	        args.put(COL_RESOURCE_ID, AttachmentResourceID);
	        args.put(COL_TITLE, cTitle);
	        args.put(COL_DESCRIPTION, cDescription);
	        args.put(COL_ATTACHMENT_URL, cAttachmentUrl);
	        args.put(COL_STATUS, cStatus);
	        args.put(COL_DISPLAY_ORDER, dblDisplayOrder);
		     args.put(COL_UPDATE, myFormat.format(mdUpdated)); 
		     // Returns true only when a row with this _id was updated. A null itemID becomes the
		     // text "null" and matches that string.
		     return db.update(TABLE_ATTACHEMENT,args, COL_ID + "=?", new String[]{String.valueOf(itemID)})>0;
		}


}
