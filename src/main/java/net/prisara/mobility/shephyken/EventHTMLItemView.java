/*
 * Shows one event as a screen: the title and date go in native views, with an optional photo, and
 * everything else goes into an HTML page loaded in a WebView. onCreate first copies every column
 * of the event row into locals and closes the cursor, then fills the views in order. The page's
 * CSS takes its background and text colors from color resources with the alpha pair removed, and
 * its font size from a dimension resource. City, state, venue and link targets are HTML-escaped,
 * but the event text goes in as markup. Any exception is logged, and the screen stays partly
 * filled.
 */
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.Events;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.intent.MobilityIntent;

public class EventHTMLItemView extends MobilityActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor dataCursor = null;
		try {
			setContentView(R.layout.event_html_item);
			ApplicationEx appEx = (ApplicationEx) getApplication();
			SQLiteDatabase sqliteDB = appEx.getSQLiteDB();
			
			// itemId is inherited from the superclass; each column is read from wherever getItem
			// leaves the cursor positioned.
			dataCursor = Events.getItem(sqliteDB, itemId);
			
			String titleString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_TITLE));
			String dateString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_DATE));
			// A photo id of 0 means there is no photo, and the photo step below then skips the
			// blob lookup.
			int photoResourceID = dataCursor.getInt(dataCursor.getColumnIndex(Events.COL_PHOTO_ID));
			String cityString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_CITY));
			// City and state become empty strings rather than null, so the city/state block can
			// call length() with no null check.
			if(cityString==null) cityString = "";
			String stateString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_STATE));
			if(stateString==null) stateString = "";
			String venueString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_VENUE));
			int photoLocaionResourceID = dataCursor.getInt(dataCursor.getColumnIndex(Events.COL_LOC_IMAGE_ID));
			String locationURLString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_LOC_URL));
			String textString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_TEXT));
			String moreURL = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_MORE_URL));
			// The cursor is closed as soon as its values are copied; the finally block closes it
			// only if an exception struck before this point.
			dataCursor.close();
			
			//Title Field
			TextView titleItem = (TextView) findViewById(R.id.eventHtmlItemTitle);
			titleItem.setText(titleString);
			
			//Date Field
			if((dateString!=null) && (dateString.length()>0)){
				// dfi reads the stored form, which ends in a numeric zone offset; dfo writes an
				// abbreviated month, the day and the year. Both use the device's default locale.
				DateFormat dfi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
				DateFormat dfo = new SimpleDateFormat("MMM dd, yyyy");
				TextView dateItem = (TextView) findViewById(R.id.eventHtmlItemDate);
				// an unreadable date leaves the date out, not the rest of the event
				try {
					dateItem.setText(dfo.format(dfi.parse(dateString)));
				} catch (ParseException parseException){
					Log.e(getClass().getName(), "Failed to convert a date " + dateString);
				}
			}

			//Photo
			// an image whose download failed is left out, not the rest of the screen
			byte[] blob = photoResourceID!=0 ? ResourceDB.getBlob(sqliteDB, photoResourceID) : null;
			if(blob != null){
				Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				ImageView eventImage = (ImageView) findViewById(R.id.eventHtmlItemImage);
				eventImage.setImageBitmap(bmp);
			}
			WebView eventHtml = (WebView) findViewById(R.id.eventHtmlItemDescription);
			// The WebView's own background comes from the same color resource that the page CSS
			// uses below.
			eventHtml.setBackgroundColor(getResources().getColor(R.color.background_color));
			//HTML Construction, using fonts and colors defined in the color resources
			CharSequence backGroundColorAlphaString = getText(R.color.background_color);
			// Written for the nine-character #AARRGGBB form. Indices 1 and 2, the alpha pair, are
			// skipped, so #80000000 becomes #000000. Any position the source does not reach keeps
			// its 'f'.
			char[] backGroundColorRGBString={'#','f','f','f','f','f','f'};
			int i = 0;
			int j = 0;
			while (i< backGroundColorAlphaString.length()){
				if((i!=1)&&(i!=2)){
					// #80000000
					//----------
					// #000000
					backGroundColorRGBString[j] = backGroundColorAlphaString.charAt(i);
					j++;
				}
				i++;
			}
			// The text color is stripped of its alpha pair the same way, with the same 'f'
			// defaults.
			CharSequence colorAlphaString = getText(R.color.text_color);
			char[] colorRGBString={'#','f','f','f','f','f','f'};
			i = 0;
			j = 0;
			while (i< colorAlphaString.length()){
				if((i!=1)&&(i!=2)){
					// #80000000
					//----------
					// #000000
					colorRGBString[j] = colorAlphaString.charAt(i);
					j++;
				}
				i++;
			}
			
			String backGroundColor ="background-color:" + String.valueOf(backGroundColorRGBString)+ " ;";
			// The dimension resource's text is used as the CSS font-size value as it stands.
			String fontSize = "font-size:"+getText(R.dimen.bio_item_text)+";";
			String fontColor = "color:"+ String.valueOf(colorRGBString)+";";

			// One rule covers body, table cells and links, so all of them share the font, size and
			// colors.
			String styleString = "<style type=\"text/css\"> body, table, tr, td, a { font-family:verdana; "+fontSize+backGroundColor+fontColor+"}</style>";
			String htmlHeadString = "<head>"+styleString+"</head>";
			
			String htmlCityState = "";
			// The block is added when either part is present. City A and state B give the
			// city_state text followed by " A/B"; state B alone gives the prefix and " B", with no
			// slash.
			if((cityString.length()!=0) ||(stateString.length()!=0)){
				//City State
				String cityStateString = getString(R.string.city_state)+" ";
				if(cityString.length()!=0) cityStateString = cityStateString + TextUtils.htmlEncode(cityString);
				if(stateString.length()!=0){
					if(cityString.length()!=0) cityStateString = cityStateString + "/";
					cityStateString = cityStateString + TextUtils.htmlEncode(stateString);
				}
				htmlCityState = "<p>"+cityStateString+"</p>";
			}
			//Venue
			String htmlVenue = "";
			if((venueString!=null) &&(venueString.length()!=0)){
				htmlVenue = "<p>"+getString(R.string.venue)+" "+TextUtils.htmlEncode(venueString)+"</p>";
			}
			//Location URL
			String htmlLocation = "";
			// A link is made when a location URL or a location image exists. The image wins: it
			// replaces the URL with element 1 of the array that createLocalFile returns.
			if(((locationURLString!=null && locationURLString.length()!=0))||(photoLocaionResourceID!=0)){
				if(photoLocaionResourceID!=0){
					//Blob, create a local file and set the file path
					locationURLString = ResourceDB.createLocalFile(
							getApplicationContext(),
							sqliteDB, 
							photoLocaionResourceID)[1];
				}
				htmlLocation = "<p><a href=\""+TextUtils.htmlEncode(locationURLString)+"\">"+getString(R.string.more_info)+"</a></p>";
			}
			
			//Text
			String htmlText = "";
			// Unlike the other fields, the text is not escaped, so any markup stored in it renders
			// as HTML. Each doubled single quote becomes a double quote.
			if((textString!=null) && (textString.length()!=0)){
				//Replace new lines by <br/>
				textString = textString.replace("\n", "<br/>");
				textString = textString.replace("''", "\"");
				htmlText = textString;
			}
			
			//More Url
			String htmlMore = "";
			if((moreURL!=null) && (moreURL.length()!=0)){
				// The read-more target is escaped so that quotes in the URL cannot end the href
				// attribute.
				htmlMore = "<p align=\"center\"><a href=\""+TextUtils.htmlEncode(moreURL)+"\">"+getString(R.string.read_more)+"</a></p>";
			}
			
			// Sections appear in a fixed order, and each empty section adds nothing.
			String htmlBodyString = "<body>" + 
				htmlCityState + 
				htmlVenue +	
				htmlText +
				htmlMore + 
				"</body>";
			
			//Building the HTML
			String htmlString="<html>"+
				htmlLocation + 
				htmlHeadString+
				htmlBodyString+
				"</html>";
			Log.d("BioWebPage :", htmlString);
			Log.d("BioWebPage lenght :",String.valueOf(htmlString.length()));
			// The page loads with a null base URL and about:blank as its history URL; the MIME
			// type and encoding come from MobilityIntent constants.
			eventHtml.loadDataWithBaseURL(null, htmlString, MobilityIntent.MIME_TYTPE_HTML, MobilityIntent.ENCODING_UTF, "about:blank");
		} catch (Exception e){
			Log.e(getClass().getName(), "Error while creating the activity",e);
		} finally {
			if(dataCursor!=null && !(dataCursor.isClosed()))
				dataCursor.close();
		}
		
	}

}
