package net.prisara.mobility.shephyken;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.AlbumDB;
import net.prisara.mobility.db.AudioDB;
import net.prisara.mobility.db.ResourceDB;

/**
 * Activity for displaying one audio track
 */
public class AudioItemView 
	extends MobilityActivity 
	implements MediaController.MediaPlayerControl, 
			   MediaPlayer.OnBufferingUpdateListener, 
			   MediaPlayer.OnCompletionListener{	
	/**
	 * media controller
	 */
	private MediaController mediaController;
	
	/**
	 * media player
	 */
	private MediaPlayer player = null;	
	
	/**
	 * percent in buffers
	 */
	private int    percent = 1;
	
	/**
	 * flag indicating whether media controller is already shown
	 */
	private boolean mediaControllerShown = false;
	
    /**
     * Called when the activity is starting. This is where most 
     * initialization should go: calling setContentView(int) to inflate 
     * the activity's UI, etc...
     * @param savedInstanceState saved Instance State
     */ 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the audio item, shows its cover as the play area's background and, when the item
        // has a preview track, prepares a player and controller. Any failure is logged and
        // swallowed, so the player may stay null.
        super.onCreate(savedInstanceState);

        // Declared outside the try so the finally block can close the cursor if reading fails
        // before the explicit close.
        Cursor dataCursor = null;
        
        try{           
            // set the activity content from a layout resource
            setContentView(R.layout.audio_item);
                               
            ApplicationEx appEx = (ApplicationEx)getApplication();
            SQLiteDatabase sqliteDB = appEx.getSQLiteDB();
            
            String description;
            int    previewTrackId;
            int    coverImageId;
            
            // set title
            TextView titleTV = (TextView)findViewById(R.id.audioItemTitle);
            titleTV.setText(screenCaption);
            
            // get items data from the database
            dataCursor = AudioDB.getItem(sqliteDB,itemId);
            
            // The cursor is read without being moved here, so AudioDB.getItem must return it
            // already on a row; otherwise these reads throw and setup ends in the catch.
            description              = dataCursor.getString(dataCursor.getColumnIndex(AudioDB.COL_DESCRIPTION));   
            previewTrackId           = dataCursor.getInt(dataCursor.getColumnIndex(AudioDB.COL_PREVIEW_TRACK_ID));
            // The cover id comes from an AlbumDB column, so the item query must also return the
            // album's columns.
            coverImageId             = dataCursor.getInt(dataCursor.getColumnIndex(AlbumDB.COL_COVER_IMAGE_ID));
            
            dataCursor.close();

            // set the description TextView
            ((TextView)findViewById(R.id.audioItemDescription)).setText(description);
            
            // set the play button background to be the album cover
            LinearLayout playBackground = (LinearLayout)findViewById(R.id.audioItemPlay);
            
            // Ids of zero or less mean no cover; the layout's own background is kept.
            // an image whose download failed is left out, not the rest of the screen
            byte bArr[] = coverImageId > 0 ? ResourceDB.getBlob(sqliteDB, coverImageId) : null;
            if (bArr != null){
                // This shares the try with the player setup below, so a failing cover read also
                // leaves the activity without playback.
                
                playBackground.setBackgroundDrawable(new BitmapDrawable( 
                                                        BitmapFactory.decodeByteArray(bArr, 0, bArr.length)));
           }
                        
            // set up playback of the preview track
            if (previewTrackId > 0){                        	
                // create a MediaPlayer and a MediaController
            	String[] resource = ResourceDB.createLocalFile(getApplicationContext(), sqliteDB, previewTrackId);
            	// Index 1 of the returned array is parsed as the URI. MediaPlayer.create returns
            	// the player already prepared, so onStart can call start() directly.
            	player = MediaPlayer.create(getApplicationContext(),Uri.parse(resource[1]));
                player.setOnBufferingUpdateListener(this);
                player.setOnCompletionListener(this);
                mediaController = new MediaController(this);
                mediaController.setAnchorView(findViewById(android.R.id.content));
                // The controller drives this activity rather than the player, so every control
                // call goes through the null checks below.
                mediaController.setMediaPlayer(this);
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
    
	/**
	 * Playback starts each time the activity becomes visible. Clearing the flag lets the
	 * controller be shown again on the next window focus.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mediaControllerShown = false;
		if (player != null)
			player.start();
	}
	
	/**
	 * Only the controller is hidden; playback is not paused here.
	 */
	@Override
	protected void onStop() {		
		super.onStop();
		Log.d(getClass().getName(), "activity is stopped");
		if (mediaController != null)
			mediaController.hide();
	}

	/**
	 * Shows the controller on the first focus after each start, when the window is attached.
	 * show(0) keeps it up without a timeout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {		
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && !mediaControllerShown && mediaController != null){
			mediaControllerShown = true;
			mediaController.show(0);
		}
	}
	
	/**
	 * Nulling the player turns the control methods into no-ops after release.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

        if (player != null){
            player.stop();
            player.release();
            player = null;
        }
	}

	///////////////////
	// implementation of MediaController.MediaPlayerControl interface
	///////////////////
	
	/**
	 * Indicates the percents of the clip that have been buffered
	 */
	@Override
	public int getBufferPercentage() {
		// Holds 1 until the first buffering update arrives.
		return percent;
	}

	/**
	 * Returns the  current playback position in milliseconds
	 */
	@Override
	public int getCurrentPosition() {
		return player != null? player.getCurrentPosition() : 0;
	}

	/**
	 * Returns the total duration of the clip in milliseconds
	 */
	@Override
	public int getDuration() {
		return player != null? player.getDuration() : 0;
	}

	/**
	 * Indicates whether clip is currently playing
	 */
	@Override
	public boolean isPlaying() {
		return player != null? player.isPlaying() : false;
	}

	/**
	 * Pauses playback of the clip
	 */
	@Override
	public void pause() {
		if (player != null) player.pause();
	}

	/**
	 * Skips to the given time index, measured in milliseconds
	 */
	@Override
	public void seekTo(int pos) {
		if (player != null) player.seekTo(pos);
	}

	@Override
	public void start() {
		if (player != null) player.start();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return player != null? player.getAudioSessionId() : 0;
	}

	///////////////////
	// implementation of MediaPlayer.OnBufferingUpdateListener interface
	///////////////////
	/**
	 * Called to update status in buffering a media stream; stores the buffered percentage.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.percent = percent;		
	}

	///////////////////
	// implementation of MediaPlayer.OnCompletionListener interface
	///////////////////
	/**
	 * Called when the end of the audio has been reached.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
        // Released before finish(), and nulled so onDestroy does not stop or release it again.
        if (player != null){
            player.stop();
            player.release();
            player = null;
        }		
        finish();
	}
}
