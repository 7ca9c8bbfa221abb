/*
 * Shows the audio tracks read from the database for the current menu and item as a list, binding
 * each row's title, buy icon and preview icon through a SimpleCursorAdapter. If itemId is zero or
 * more and the launching intent carries a non-empty URL, a buy button is shown that logs a
 * buy-album event and then opens that URL. The adapter's setViewImage override decides, row by
 * row, whether each icon is visible and what its click does. Column values are read from the
 * adapter's cursor while a row is being bound, so each click listener captures that row's id and
 * title.
 */
package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.AudioDB;
import net.prisara.mobility.db.ConstantsDB;
import net.prisara.mobility.db.UsageLogDB;
import net.prisara.mobility.intent.MobilityIntent;

/**
 * Activity for visualizing the Audio menu
 */
public class AudioList
    extends MobilityListActivity{
    /**
     * Called when the activity is starting. This is where most 
     * initialization should go: calling setContentView(int) to inflate 
     * the activity's UI, etc...
     * @param savedInstanceState saved Instance State
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try{            
            final ApplicationEx appEx = (ApplicationEx)getApplication();
            final SQLiteDatabase sqliteDB = appEx.getSQLiteDB();
            
            // An itemId below zero, or a missing or empty URL extra, leaves the buy button in
            // whatever state the layout gives it; for example, itemId -1 skips this block
            // entirely.
            if (itemId >= 0){
                Intent intent = getIntent();
                final String albumDownloadUrl = intent.getStringExtra(MobilityIntent.INTENT_PARAM_URL); 
                
                if (albumDownloadUrl != null && albumDownloadUrl.length() > 0){
                    // Copied into final locals so the anonymous click listener can capture them;
                    // the listener uses these values as they were when onCreate ran.
                    final int    albumId    = itemId;
                    final String albumTitle = screenCaption;
                        
                    // attach a listener for the buy button                        
                    ImageButton buyButton = (ImageButton)findViewById(R.id.buyButton);
                    buyButton.setVisibility(View.VISIBLE);
                    
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {     
                            try{
                                // The usage row is written before the URL is opened, so if
                                // createItem throws, the catch below logs the error and the
                                // browser is never started.
                                UsageLogDB.createItem(sqliteDB, 
                                                      ConstantsDB.EVENT_TYPE_BUY_ALBUM,
                                                      Integer.toString(albumId),
                                                      albumTitle, 
                                                      appEx.appId);
                                
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(albumDownloadUrl));
                                // If no installed activity can handle the URL, startActivity
                                // throws ActivityNotFoundException, which the catch logs.
                                startActivity(intent);
                            }
                            catch(Exception e){
                                Log.e(getClass().getName(), "Error while launching intent", e);
                            }
                        }
                    });
                }
            }
            
            // Get the data from the database
            Cursor dataCursor = AudioDB.getAList(sqliteDB, menuId, itemId);
            // Hands the cursor to the activity so it follows the activity's lifecycle, which is
            // why it is never closed in this method.
            startManagingCursor(dataCursor);
                    
            // Create an array to specify the fields we want to display in the list
            String[] from = new String[]{AudioDB.COL_TITLE, AudioDB.COL_DOWNLOAD_URL, AudioDB.COL_PREVIEW_TRACK_ID};
                    
            // and an array of the fields we want to bind those fields to 
            int[] to = new int[]{R.id.audioListRowTitle, R.id.audioListBuyImage, R.id.audioListPreviewImage};
                    
            // custom adapter for handling images         
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.audio_list_row, dataCursor, from, to){
                // SimpleCursorAdapter calls this for each ImageView listed in "to" while binding a
                // row, passing that column's value as text, so both image columns arrive here.
                @Override
                public void setViewImage(ImageView v, String value) {
                    if (v.getId() == R.id.audioListPreviewImage){                        
                        // A preview track id that is null, empty or "0" means there is no preview;
                        // for example, value "0" hides the icon while "12" shows it.
                        if (value == null || value.length() == 0 || value.equalsIgnoreCase("0")){
                            // INVISIBLE rather than GONE keeps the space the icon takes up in the
                            // row.
                            v.setVisibility(View.INVISIBLE);
                        }
                        else{                          
                            // a row view hidden for another track is shown again
                            v.setVisibility(View.VISIBLE);
                            // read the id and title of the current row
                            Cursor cursor    = this.getCursor();
                            
                            // While a row is being bound, the adapter's cursor is positioned on
                            // that row, so the id and title captured here belong to the row whose
                            // icon is being set.
                            final int    audioId     = cursor.getInt(cursor.getColumnIndex(AudioDB.COL_ID));
                            final String audioTitle  = cursor.getString(cursor.getColumnIndex(AudioDB.COL_TITLE));
                            
                            // set the listener for the preview image
                            View.OnClickListener clickListener = new View.OnClickListener(){
                                public void onClick(View v) {                                   
                                    try{      
                                        Intent intent = new Intent();
                                        // The action name is built from the package name, so an
                                        // activity must declare this exact action for the implicit
                                        // intent to resolve.
                                        intent.setAction(appEx.getPackageName() + ".AUDIO_ITEM");
                                        intent.putExtra(MobilityIntent.INTENT_PARAM_ID, audioId);
                                        intent.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, audioTitle);
                                        startActivity(intent);
                                    }
                                    catch(Exception e){
                                        Log.e(getClass().getName(), "Error while launching intent", e);
                                    }
                                }
                            };
                            
                            // setting click listeners for the objects
                            v.setOnClickListener(clickListener);
                        }
                    }
                    else if (v.getId() == R.id.audioListBuyImage){   
                        if (value == null || value.length() == 0){
                            // An empty or null download URL means the track cannot be bought, so
                            // the icon is hidden and its click listener is left unset.
                            v.setVisibility(View.INVISIBLE);
                        }
                        else{
                            // a row view hidden for another track is shown again
                            v.setVisibility(View.VISIBLE);
                            // set the listener
                            final String downloadUrl = value;
                            // Read during binding for the same reason as in the preview branch, so
                            // the logged id and title match this row's URL.
                            Cursor cursor            = this.getCursor();

                            final int    audioId     = cursor.getInt(cursor.getColumnIndex(AudioDB.COL_ID));
                            final String audioTitle  = cursor.getString(cursor.getColumnIndex(AudioDB.COL_TITLE));
                            
                            View.OnClickListener clickListener = new View.OnClickListener(){
                                public void onClick(View v) {     
                                    try{
                                        // Logged before the intent starts; a failure here skips
                                        // opening the URL and is only logged.
                                        UsageLogDB.createItem(sqliteDB, 
                                                              ConstantsDB.EVENT_TYPE_BUY_AUDIO,
                                                              Integer.toString(audioId),
                                                              audioTitle,
                                                              appEx.appId);
                                        
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                                        startActivity(intent);
                                    }
                                    catch(Exception e){
                                        Log.e(getClass().getName(), "Error while launching intent", e);
                                    }
                                }
                            };
            
                            // setting click listeners for the objects
                            v.setOnClickListener(clickListener);
                        }
                    }
                }
            };

            // set the adapter for the resulting data
            setListAdapter(adapter);
        }
        catch(Exception e){
            // Any exception thrown during setup is only logged; if it happens before
            // setListAdapter, the list is left without an adapter.
            Log.e(getClass().getName(), "Error while creating the activity", e); 
        }       
    }   
}
