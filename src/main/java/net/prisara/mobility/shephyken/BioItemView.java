package net.prisara.mobility.shephyken;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.BioDB;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.db.UpdateStatusDB;
import net.prisara.mobility.intent.MobilityIntent;

/**
 * Activity for visualizing a bio item
 */
public class BioItemView
    extends MobilityActivity{
    /**
     * Called when the activity is starting. This is where most
     * initialization should go: calling setContentView(int) to inflate
     * the activity's UI, etc...
     * @param savedInstanceState saved Instance State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shows one bio item: its title, photo, an HTML description styled from the color and
        // dimension resources, and the web, e-mail and phone values.
        super.onCreate(savedInstanceState);

        // the cursor for getting the bio item data from the database
        Cursor dataCursor = null;

        // The cursor lives outside the try so the finally block can close it after a failed read.
        try{
            // set the activity content from a layout resource
            setContentView(R.layout.bio_item);

            ApplicationEx appEx = (ApplicationEx)getApplication();
            SQLiteDatabase sqliteDB = appEx.getSQLiteDB();

            // with a single bio item, start a pending content update or clear the notification
            if (BioDB.getCount(sqliteDB, menuId) == 1){
                // The menu id is passed as a String here but as an int to the two calls below.
                if (UpdateStatusDB.getNrOfItemsForUpdate(sqliteDB, String.valueOf(menuId)) > 0){
                    appEx.startUpdateContent(menuId);
                }
                else{
                    appEx.deleteNotificationId(menuId);
                }
            }

            // the title
            String titleString = null;
            // the description
            String descriptionString = null;
            // the id of the photo
            int photoResourceID = 0;
            // Web URL
            String webUrlString = null;
            // e-mail Url
            String emailUrlString = null;
            // phone URL
            String phoneUrlString = null;

            // Read without moving the cursor, so BioDB.getItem must return it already on the row.
            dataCursor = BioDB.getItem(sqliteDB,itemId);

            // Extract title, Photo Resource ID, description, Web, Email and Phone Url
            titleString        = dataCursor.getString(dataCursor.getColumnIndex(BioDB.COL_TITLE));
            // A photo id of 0 means no photo.
            photoResourceID    = dataCursor.getInt(dataCursor.getColumnIndex(BioDB.COL_PHOTO_RESOURCE_ID));
            descriptionString  = dataCursor.getString(dataCursor.getColumnIndex(BioDB.COL_DESCRIPTION));
            webUrlString       = dataCursor.getString(dataCursor.getColumnIndex(BioDB.COL_WEB_URL));
            emailUrlString     = dataCursor.getString(dataCursor.getColumnIndex(BioDB.COL_EMAIL_URL));
            phoneUrlString     = dataCursor.getString(dataCursor.getColumnIndex(BioDB.COL_PHONE_URL));

            // close the data cursor
            dataCursor.close();

            // set the activity title
            if (titleString != null){
                TextView titleItem = (TextView)findViewById(R.id.bioItemTitle);
                titleItem.setText(titleString);
            }

            // set the photo
            // an image whose download failed is left out, not the rest of the screen
            byte bArr[] = photoResourceID != 0 ? ResourceDB.getBlob(sqliteDB,photoResourceID) : null;
            if (bArr != null){

                Bitmap bmp = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
                ImageView bioPhoto = (ImageView)findViewById(R.id.bioItemImage);
                bioPhoto.setImageBitmap(bmp);
            }

            // set the description WebView
            if (descriptionString.length() != 0){
                // get the reference to the WebView
                WebView descriptionItem = (WebView)findViewById(R.id.bioItemDescription);

                // Special characters in the description are not escaped; newlines become <br/> and
                // doubled single quotes become a double quote.
                descriptionItem.setBackgroundColor(getResources().getColor(R.color.background_color));

                // get the html string to be displayed in the web view
                descriptionString = descriptionString.replace("\n", "<br/>");
                descriptionString = descriptionString.replace("''", "\"");

                // Extract the ALPHARGB color string from the resource file for the selected background
                CharSequence backGroundColorAlphaString = getText(R.color.background_color);

                // Extract the background color in RGB format, skipping the alpha digits
                char [] backGroundColorRGBString = new char [] {'#','f','f','f','f','f','f'};

                // Turns "#AARRGGBB" into "#RRGGBB" by skipping indexes 1 and 2, so "#80123456"
                // gives "#123456". Shorter text leaves the trailing 'f' defaults in place. Text
                // longer than 9 characters overruns the 7-slot array and throws.
                int i = 0;
                int j = 0;
                while (i < backGroundColorAlphaString.length()){
                    if ((i == 1) || (i == 2)){
                        i++;
                        continue;
                    }
                    else{
                        backGroundColorRGBString[j] = backGroundColorAlphaString.charAt(i);
                        j++;
                        i++;
                    }
                }

                // Extract the ALPHARGB color string from the resource file for the selected fontcolor
                CharSequence colorAlphaString = getText(R.color.text_color);

                // Extract the font color in RGB format, skipping the alpha digits
                char [] colorRGBString = new char [] {'#','f','f','f','f','f','f'};

                // Same alpha stripping as above, applied to the text color.
                i = 0;
                j = 0;
                while (i < colorAlphaString.length()){
                    if ((i == 1) || (i == 2)){
                        i++;
                        continue;
                    }
                    else{
                        colorRGBString[j] = colorAlphaString.charAt(i);
                        j++;
                        i++;
                    }
                }

                // Create the string to modify the background color of the displayed text
                String backGroundColor = "background-color:" + String.valueOf(backGroundColorRGBString) + " ;";

                // Create the string to modify the font size according to the dimension resource
                String fontSize = "font-size:" + getText(R.dimen.bio_item_text) + ";";

                // Create the string to modify the color of the fonts
                String fontColor = "color:" + String.valueOf(colorRGBString) + ";";

                // Define the style of the page
                String styleString = "<style type=\"text/css\"> body, table, tr, td, a { font-family:verdana; " +
                                     fontSize +
                                     backGroundColor +
                                     fontColor +
                                     "}</style>";

                String htmlHeadString = "<head>" + styleString + "</head>";
                String htmlBodyString = "<body>" + descriptionString + "</body>";

                String htmlString = "<html>" +
                                    htmlHeadString +
                                    htmlBodyString +
                                    "</html>";

                Log.d("BioWebPage :", htmlString);
                Log.d("BioWebPage lenght :", String.valueOf(htmlString.length()));

                // There is no base URL, so relative links in the description do not resolve.
                // "about:blank" is used as the history entry.
                descriptionItem.loadDataWithBaseURL(null, htmlString, MobilityIntent.MIME_TYTPE_HTML,
                                                    MobilityIntent.ENCODING_UTF, "about:blank");
            }

            // The URL columns must not be null: length() would throw and skip the remaining
            // fields.
            if (webUrlString.length() != 0){
                TextView webUrlItem = (TextView)findViewById(R.id.bioItemWebURL);
                // Only the web URL is trimmed; the e-mail and phone values are shown as stored.
                webUrlString = webUrlString.trim();
                webUrlItem.setText(webUrlString);

                TextView webUrlItemTitle = (TextView)findViewById(R.id.bioItemWebURLTitle);
                // Each label is made visible only when its value is present.
                webUrlItemTitle.setVisibility(View.VISIBLE);
            }

            if (emailUrlString.length() != 0){
                TextView emailUrlItem = (TextView)findViewById(R.id.bioItemEmailURL);
                emailUrlItem.setText(emailUrlString);

                TextView emailUrlItemTitle = (TextView)findViewById(R.id.bioItemEmailURLTitle);
                emailUrlItemTitle.setVisibility(View.VISIBLE);
            }

            if (phoneUrlString.length() != 0){
                TextView phoneUrlItem = (TextView)findViewById(R.id.bioItemPhoneURL);
                phoneUrlItem.setText(phoneUrlString);

                TextView phoneUrlItemTitle = (TextView)findViewById(R.id.bioItemPhoneURLTitle);
                phoneUrlItemTitle.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e){
            Log.e(getClass().getName(), "Error while creating the activity", e);
        }
        finally{
            if (dataCursor != null && !dataCursor.isClosed()){
                dataCursor.close();
            }
        }
    }
}
