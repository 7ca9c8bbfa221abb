package net.prisara.mobility.shephyken;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.News;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.intent.MobilityIntent;

/**
 * 
 * This class displays the HTML version of the News details
 * 
 *News can be displayed in 2 different formats: 1)normal like any other screen
 *                                              2)html format
 *If the news is displayed in html format, then this activity is started.
 */
public class NewsHTMLItemView extends MobilityActivity {
			
/**
 * Shows one news item as an HTML page. The row is fetched by itemId; the description is inserted
 * into the page as markup, not as plain text.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Cursor dataCursor = null;		
	try {			
		setContentView(R.layout.news_html_item);
		// Retrieve the Application object and the database
		ApplicationEx appEx = (ApplicationEx) getApplication();
		SQLiteDatabase sqliteDB = appEx.getSQLiteDB();		
				
		//Retrieve the news details for the given news id 
		dataCursor = News.getItem(sqliteDB, itemId);
		String titleString = dataCursor.getString(dataCursor.getColumnIndex(News.COL_TITLE));
		String dateString = dataCursor.getString(dataCursor.getColumnIndex(News.COL_DATE));
		String descriptionString = dataCursor.getString(dataCursor.getColumnIndex(News.COL_TEXT));
		int photoResourceID = dataCursor.getInt(dataCursor.getColumnIndex(News.COL_PHOTO_ID));
		String sourceString = dataCursor.getString(dataCursor.getColumnIndex(News.COL_SOURCE));
		String moreURLString = dataCursor.getString(dataCursor.getColumnIndex(News.COL_MORE_URL));
		// The cursor is closed as soon as every field is read. The finally block closes it only
		// when an exception came first.
		dataCursor.close();
		
		//Show the news title
		if (titleString != null) {
			TextView titleItem = (TextView) findViewById(R.id.newHtmlItemTitle);				
			titleItem.setText(titleString);				
		}
				
		//Show the date of the news
		if (dateString != null) {
			TextView dateItem = (TextView) findViewById(R.id.newHtmlItemDate);				
			dateItem.setText(dateString);				
		}

		//Show the image associated with the news
		// an image whose download failed is left out, not the rest of the screen
		// A photo id of 0 means the item has no image, so no blob is loaded.
		byte[] blob = photoResourceID != 0 ? ResourceDB.getBlob(sqliteDB, photoResourceID) : null;
		if (blob != null) {				
			Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			ImageView photo = (ImageView) findViewById(R.id.newHtmlItemImage);
			photo.setImageBitmap(bmp);
		}
				
		//Show the description of the news. 
		//If the news description is empty, then we will just show the image associated with the news
		//in this fashion.
		if (descriptionString.length() != 0) {
		
        	//Use webview component to show the HTML formatted news description
			WebView descriptionItem = (WebView) findViewById(R.id.newHtmlItemDescription);
			// The WebView's own background is set so that the area outside the page matches the
			// screen colour.
			descriptionItem.setBackgroundColor(getResources().getColor(R.color.background_color));				
			
			//Replace '\n' with <br/> to treat new lines in html code
			descriptionString = descriptionString.replace("\n", "<br/>");
		
			//If description contains '' characters, we replace them with "
			descriptionString = descriptionString.replace("''", "\"");
						
			//Constuct the html code for this item. 
			CharSequence backGroundColorAlphaString = getText(R.color.background_color);
			// The colour resource text is read as "#AARRGGBB" and the characters at index 1 and 2
			// (the alpha pair) are skipped. For example, "#FF336699" becomes "#336699". Slots that
			// are not overwritten keep 'f'. A string longer than nine characters would run past
			// the seven-slot array.
			char []  backGroundColorRGBString = new char[] {'#','f','f','f','f','f','f'};
			int rgbIndex = 0;
			for(int index=0; index<backGroundColorAlphaString.length(); index++) {
				if(index != 1 &&  index != 2){					
					backGroundColorRGBString[rgbIndex] = backGroundColorAlphaString.charAt(index);
					rgbIndex++;	
				}
			}
			
			// The text colour goes through the same alpha stripping as the background colour
			// above.
			CharSequence colorAlphaString = getText(R.color.text_color);
			char []  colorRGBString = new char[] {'#','f','f','f','f','f','f'};
			rgbIndex = 0;
			for(int index=0; index<colorAlphaString.length(); index++) {
				if(index != 1 &&  index != 2){					
					colorRGBString[rgbIndex] = colorAlphaString.charAt(index);
					rgbIndex++;	
				}
			}	
			String backGroundColor = "background-color:" + String.valueOf(backGroundColorRGBString) + " ;";
			// The dimension resource's text form is used directly as the CSS value.
			String fontSize = "font-size:" + getText(R.dimen.bio_item_text) + ";";
			String fontColor = "color:" + String.valueOf(colorRGBString) + ";";
			
			String styleString =  "<style type=\"text/css\"> body, table, tr, td, a { font-family:verdana; "+
			 fontSize + backGroundColor + fontColor + "}" + "</style>";
	
			String htmlHeadString = "<head>" + styleString + "</head>";
			
			if(sourceString.length() == 0) {
				sourceString = "";			
			}
					
			String urlMore = "";
			if( moreURLString.length() != 0) {
				// Source and link are HTML-encoded so that quotes or angle brackets in them cannot
				// break the attribute or the markup. The description is left unencoded because it
				// is already HTML.
				urlMore = "<p align=\"center\"> " + TextUtils.htmlEncode(sourceString) +  " " + "<a href=\"" + TextUtils.htmlEncode(moreURLString) +
				"\">" + getString(R.string.read_more) + "</a></p>";
			}
			
			String htmlBodyString = "<body>" + descriptionString + urlMore + "</body>";			
		
			String htmlString = "<html>" + htmlHeadString + htmlBodyString + "</html>";		
			
			Log.d("BioWebPage :", htmlString);
			Log.d("BioWebPage lenght :", String.valueOf(htmlString.length()));
									
			// With a null base URL, relative links in the description have nothing to resolve
			// against. "about:blank" is the history entry.
			descriptionItem.loadDataWithBaseURL(null,	htmlString,
					MobilityIntent.MIME_TYTPE_HTML, MobilityIntent.ENCODING_UTF, "about:blank");		
		}

	}
	catch (Exception e) {
		// Any failure is only logged, so the screen may stay partly filled.
		Log.e(getClass().getName(), "Error while creating the activity", e);		
	}	
	finally {		
		if(dataCursor != null && !dataCursor.isClosed()) {			
			dataCursor.close();
		}		
	}
}

}
