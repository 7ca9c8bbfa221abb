package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import net.prisara.mobility.adapter.GridViewAdapter;
import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.Photos;
import net.prisara.mobility.db.UpdateStatusDB;
import net.prisara.mobility.intent.MobilityIntent;

/**
 * Grid of photos for menuId. Tapping a cell opens PhotoItemView with that photo's id, title and
 * bytes.
 */
public class PhotoList extends MobilityActivity {
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);		
   
   try {
	   setContentView(R.layout.photos_of_items);
	   //Set the screen title
	   TextView titleTextView = (TextView) findViewById(R.id.listScreenTitle);
	   titleTextView.setText(screenCaption);
	   
	   // Retrieve the Application object and the database
	   final ApplicationEx appEx = (ApplicationEx) getApplication();
	   SQLiteDatabase sqliteDB = appEx.getSQLiteDB();
	   
	   //Start an automatic update of the menu when the content of this is outdated 
	   int nrOfItemsForUpdate = UpdateStatusDB.getNrOfItemsForUpdate(sqliteDB, String.valueOf(menuId));
	   // One or more outdated items trigger an update of the whole menu. Otherwise the menu's
	   // notification is cleared.
	   if( nrOfItemsForUpdate > 0) {   
		   appEx.startUpdateContent(menuId);
	   }
	   else {
		   //Remove the notification for this menu id
		   appEx.deleteNotificationId(menuId);
	   }
	   // Retrieve the cursor from the database
	   Cursor dataCursor = Photos.getAListWithData(sqliteDB, menuId);
	   startManagingCursor(dataCursor);
	   
	   //Retrieve the grid view
	   GridView imageGrid = (GridView) findViewById(R.id.photoGridView);
	   // The application context is passed so the adapter does not hold this activity.
	   imageGrid.setAdapter(new GridViewAdapter(getApplicationContext(), dataCursor ));
	   
	   //Attach an onclick listener on this grid view that creates a new activity with the content
	   //of the selected photo.
	   imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
		@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {		
			// The item is cast to Cursor, so GridViewAdapter's item must be the cursor positioned
			// at the clicked row.
			Cursor dataCursor  = (Cursor) ((GridView) parent).getItemAtPosition(position);
			int idColumn = dataCursor.getColumnIndex(Photos.COL_ID);
			int titleColumn = dataCursor.getColumnIndex(Photos.COL_TITLE);
							
			//Call an activity to show the clicked photo. 
			Intent imageItemActivity = new Intent();						
			// The target activity is found by the action string "<package>.PHOTO_ITEM".
			imageItemActivity.setAction(appEx.getPackageName() + ".PHOTO_ITEM");			
					
			imageItemActivity.putExtra(MobilityIntent.INTENT_PARAM_ID, dataCursor.getInt(idColumn));
			imageItemActivity.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, dataCursor.getString(titleColumn));

			startActivity(imageItemActivity);						
		}	
	});  
   }
   catch (Exception e) {
     Log.e(getClass().getName(), "Error while creating the activity", e);		
   }
}

}
