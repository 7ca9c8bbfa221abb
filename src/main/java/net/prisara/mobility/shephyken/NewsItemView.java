package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.News;
import net.prisara.mobility.db.ResourceDB;

/**
 * 
 *This class displays the details of a news. 
 *It is called when a news item is clicked.    
 */
public class NewsItemView extends MobilityActivity {
	
/**
 * Shows one news item as plain text, with its image, source label and an optional read-more
 * button.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);		
	Cursor dataCursor = null;		
		
	try {
		setContentView(R.layout.news_item);		
		//Retrieve the application object and the database
		ApplicationEx appEx = (ApplicationEx) getApplication();
		SQLiteDatabase sqliteDB = appEx.getSQLiteDB();		
						
		//Retrieve the news details from this news id 
		dataCursor = News.getItem(sqliteDB, itemId);
		String title = dataCursor.getString(dataCursor.getColumnIndex(News.COL_TITLE));
		String date = dataCursor.getString(dataCursor.getColumnIndex(News.COL_DATE));
		String text = dataCursor.getString(dataCursor.getColumnIndex(News.COL_TEXT));
		int resourceID = dataCursor.getInt(dataCursor.getColumnIndex(News.COL_PHOTO_ID));
		String source = dataCursor.getString(dataCursor.getColumnIndex(News.COL_SOURCE));
		// This is final because the click listener below captures it.
		final String moreURL = dataCursor.getString(dataCursor.getColumnIndex(News.COL_MORE_URL));
		dataCursor.close();
		
		//Show the news title
		TextView titleNewsItem = (TextView) findViewById(R.id.NewsItemTitle);
		titleNewsItem.setText(title);
							
		//Show the news date
		TextView dateNewsItem = (TextView) findViewById(R.id.NewsItemDate);
		dateNewsItem.setText(date);
																				
        //News retrieved from twitter.com is shown without text
		if(News.NEWS_SOURCE_TWITTER.equalsIgnoreCase(source)) {
			text="";
		}
			
		//Limit the length of the displayed text
		int maxLength = 3503;		
		if(text.length() > maxLength) {
			text = text.substring(0, maxLength - 3);
			text = text.concat("...");
		}

		//Show the news text
		TextView textNewsItem = (TextView) findViewById(R.id.NewsItemText);			
		//Show every link as link using autolink mask, which only takes effect on the following setText
		textNewsItem.setAutoLinkMask(Linkify.ALL);
		textNewsItem.setText(text);
		
		//Show the associated image
		// an image whose download failed is left out, not the rest of the screen
		byte[] blob = resourceID != 0 ? ResourceDB.getBlob(sqliteDB, resourceID) : null;
		if ( blob != null) {				
			Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);				
			ImageView imageHome = (ImageView) findViewById(R.id.NewsItemImage);
			imageHome.setImageBitmap(bmp);
		}
				
		//Show the source of this news
		TextView textNewsSource = (TextView) findViewById(R.id.NewsItemSource);
		if(source != null && source.length() != 0) {
			String sourcePrefix = getString(R.string.source);
			textNewsSource.setText(sourcePrefix + " " + source);				
		}
		else {
			// INVISIBLE keeps the label's space in the layout, unlike GONE.
			textNewsSource.setVisibility(View.INVISIBLE);
		}
		
		//If this item has a button to more detailed information then
		//create it
		if (moreURL != null && moreURL.length() > 0) {
			//Show the button to open the more detailed URL
			Button readMoreButton = (Button) findViewById(R.id.NewsItemButonMoreURL);
			// The button gets a listener only when a URL exists.
			readMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					// The URL is handed to whatever activity handles ACTION_VIEW for it.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreURL));				
					startActivity(browserIntent);
				}		
			});	
		}
	}		
	catch (Exception e) {
		Log.e(getClass().getName(), "Error while creating the activity", e);		
	}	
	finally {		
		if(dataCursor != null && !dataCursor.isClosed()) {			
			dataCursor.close();
		}		
	}
}

}
