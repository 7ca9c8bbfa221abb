package net.prisara.mobility.shephyken;

import android.content.Intent;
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
 * Shows one photo whose bytes arrive in the intent under the Photos.COL_DATA key, the same key
 * PhotoList uses.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	try {
		setContentView(R.layout.image_view);
		
		//Retreive the extra parameters
		Intent intentImage = getIntent();		
		// If the extra is missing, blob is null and the decode below fails into the catch, leaving
		// no image.
		byte[] blob = intentImage.getByteArrayExtra(Photos.COL_DATA);
	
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
