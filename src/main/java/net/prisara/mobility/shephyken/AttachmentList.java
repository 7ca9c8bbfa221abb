/*
 * Shows the attachments of the current menu as a list read from the database. The row layout and
 * view ids are chosen by screen orientation. Tapping a row opens it with ACTION_VIEW. A stored
 * resource is first written to a local file and opened with its type. Otherwise the row's URL is
 * opened. Failures are logged and reported to the user as a toast.
 */
package net.prisara.mobility.shephyken;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.Attachment;
import net.prisara.mobility.db.ResourceDB;

public class AttachmentList extends MobilityListActivity {

	private SQLiteDatabase sqliteDB;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    try {
			ApplicationEx appEx = (ApplicationEx)this.getApplication();
			// Uses the database opened once by ApplicationEx rather than opening its own.
			sqliteDB = appEx.getSQLiteDB();
			
			// Gets data for list from DB
	        Cursor dataCursor = Attachment.getAList(sqliteDB, this.menuId);
	        // The activity then deactivates and requeries the cursor along its own lifecycle.
	        startManagingCursor(dataCursor);
	        
	        SimpleCursorAdapter adapter;
	        // Uses the right layout according to the orientation.
	        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	        	adapter = new SimpleCursorAdapter(this, R.layout.attachment_list_row,
	        			dataCursor,
	        			new String[] {Attachment.COL_TITLE, Attachment.COL_DESCRIPTION},
	        			new int[] { R.id.attachmentListRowTitle, R.id.attachmentListRowDescription });
	        }
	        else{
	        	adapter = new SimpleCursorAdapter(this, R.layout.attachment_list_row_land,
	        			dataCursor,
	        			new String[] {Attachment.COL_TITLE, Attachment.COL_DESCRIPTION},
	        			new int[] { R.id.attachmentListRowTitleLand, R.id.attachmentListRowDescriptionLand });
	        }
	
	        setListAdapter(adapter);        
	    } catch (Exception e) {
	    	// Any failure during setup is only logged, leaving the activity without a list
	    	// adapter.
	    	Log.e(getClass().getName(), "Error while creating the activity", e);
		} 
    }
 
	/**
	 * Deals with a click event on the list items
	 * @param listView
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
	        super.onListItemClick(listView, v, position, id);
	        
	        try {
	            Intent intent = null;
	            
	        	// Takes down the item information
				Cursor dataCursor = (Cursor)listView.getItemAtPosition(position);
				
				int resourceID = dataCursor.getInt(dataCursor.getColumnIndex(Attachment.COL_RESOURCE_ID));
				String urlAttach = dataCursor.getString(dataCursor.getColumnIndex(Attachment.COL_ATTACHMENT_URL));
				// A non-zero resource id takes priority over the URL. createLocalFile returns the
				// MIME type at index 0 and the file URI at index 1.
				if (resourceID != 0) {
					intent = new Intent(Intent.ACTION_VIEW);
					String[] resource = ResourceDB.createLocalFile(getApplicationContext(), sqliteDB, resourceID);
					intent.setDataAndType(Uri.parse(resource[1]), resource[0]);
					
				} else if (urlAttach.length() != 0) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAttach));
				}
				
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ae) {
					Log.e(getClass().getName(), "Error while opening reader", ae);
					
					Toast toast = Toast.makeText(getApplicationContext(), 
							R.string.message_reader_not_install, Toast.LENGTH_LONG);
					toast.show();
				}
				
	        } catch (Exception e) {
	        	Log.e(getClass().getName(), "Error while executing selected list item", e);
				
	        	Toast toast = Toast.makeText(getApplicationContext(), R.string.message_reader_error, Toast.LENGTH_LONG);
				toast.show();
			}
	}
}
