package net.prisara.mobility.shephyken;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.Photos;

/**
 * This class is a generic screen class for showing the photos from different screens
 */
public class PhotoItemView extends MobilityActivity  {

/**
 * Shows one photo, read by the id that PhotoList and ImageList hand on: its bytes may be more
 * than an intent can carry.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	try {
		setContentView(R.layout.image_view);
		
		// If the photo is not stored, blob is null and the decode below fails into the catch, leaving
		// no image.
		byte[] blob = Photos.getData(((ApplicationEx) getApplication()).getSQLiteDB(), itemId);
	
		//Show the title of the photo
		TextView titleTextView = (TextView) findViewById(R.id.ImageViewTitle);
		// The photo title comes from screenCaption.
		titleTextView.setText(screenCaption);
		
		//Display the image
		ImageView imageItem = (ImageView) findViewById(R.id.ImageViewItem);	
		imageItem.setImageBitmap(BitmapFactory.decodeByteArray(blob, 0, blob.length));
	}
	catch (Exception e) {
		Log.e(getClass().getName(), "Error while creating the activity", e);		
	}		
    
}

}
