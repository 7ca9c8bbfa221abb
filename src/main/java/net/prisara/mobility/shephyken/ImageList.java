package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import net.prisara.mobility.adapter.GallerySwipeDetector;
import net.prisara.mobility.adapter.GalleryViewAdapter;
import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.Photos;
import net.prisara.mobility.db.UpdateStatusDB;
import net.prisara.mobility.intent.MobilityIntent;

/**
 * This class is used to choose and present a list of image.
 * <p>
 * When the activity starts, we check the UpdateStatus table. If there are elements
 * to update, we start the update of the content; otherwise the notification is deleted.
 * </p>
 * <p>In the listener, we wait that the user to choose an item in the list.</p>
 * <p>If it is chosen, the corrisponding photo details screen is opened.</p>
 */
public class ImageList extends MobilityActivity {
	
	/**
	 * The same layout is used for both orientations, so the gallery and title ids must exist in
	 * image_list_row.
	 */
	private static final int mLayout = R.layout.image_list_row;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(mLayout);
			
			/* Set the default value (titleName) for the parameter Screen Caption */
			TextView textTitle = (TextView)findViewById(R.id.imageListScreenTitle);
			textTitle.setText(screenCaption);

			/* Get the database pointer */
			ApplicationEx appEx = (ApplicationEx)getApplication();
			SQLiteDatabase sqliteDB = appEx.getSQLiteDB();
			
			/*
			 * Check the UpdateStatus DB for the update. If there are elements to
			 * update (NrOfItems &gt; 0), we start the update of the content.
			 */
			String interfaceName = String.valueOf(menuId);
			// The update table is keyed by the menu id as a string; any count above zero starts a
			// content update instead of clearing the notification.
			int outstandingItems = UpdateStatusDB.getNrOfItemsForUpdate(sqliteDB,interfaceName);
			if (outstandingItems>0) {
				appEx.startUpdateContent(menuId);
			} else {
				/* Delete the notification */
				appEx.deleteNotificationId(menuId);
			}
			
			/* Get all items for this list */
			Cursor dataCursor = Photos.getAListWithData(sqliteDB, menuId);
			// The activity manages this cursor's lifecycle, because both the adapter and the click
			// listener below read from it after onCreate returns.
			startManagingCursor(dataCursor);
			
			/* Get the size of display in order to set the right size for the thumb */
			WindowManager w = getWindowManager();
	        Display d = w.getDefaultDisplay();
    		
	        /* Get the gallery */
	        final Gallery g = (Gallery)findViewById(R.id.imageGallery);
	        
	        /* Set the listener for the swipe */
	        g.setOnTouchListener(new GallerySwipeDetector(g));
	        
	        /* Set the adapter for the list */
			g.setAdapter(new GalleryViewAdapter(getApplicationContext(),dataCursor,d));
			g.setGravity(Gravity.BOTTOM);
			
			/* 
			 * Set the listener for every image in the list.
			 * If the user clicks on an image, we open an activity for showing the image itself.
			 */
			g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			// The clicked item is a Cursor positioned on that row, so columns are looked
	    			// up by name and the query's column order does not matter.
	    			Cursor dataCursor = (Cursor)((Gallery)parent).getItemAtPosition(position);
	    			int idColumn = dataCursor.getColumnIndex(Photos.COL_ID);
	        		int titleColumn = dataCursor.getColumnIndex(Photos.COL_TITLE);
	    			/* Open the itemActivity */
	    			Intent imageItemActivity = new Intent();
	    			// The target activity must declare this package-prefixed action in its intent
	    			// filter, or startActivity throws and the click does nothing.
	    			imageItemActivity.setAction(appEx.getPackageName()+".PHOTO_ITEM");		
	    			imageItemActivity.putExtra(MobilityIntent.INTENT_PARAM_ID,dataCursor.getInt(idColumn));
	    			imageItemActivity.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION,dataCursor.getString(titleColumn));
	    			startActivity(imageItemActivity);						
	            }
	       	});		
			
		} catch (Exception e) {
			// Any failure is only logged, leaving the screen partly built.
			Log.e(getClass().getName(),"Error while creating the activity", e);
		}
	}
}
