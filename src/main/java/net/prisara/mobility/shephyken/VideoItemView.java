package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.intent.MobilityIntent;

/**
 * Plays one video whose address arrives in the launching intent under
 * MobilityIntent.INTENT_PARAM_URL.
 */
public class VideoItemView extends MobilityActivity {
	
	/*!
	 * @brief Called when a video item is selected. This method displays the 
	 * screen title and the video.
	 * @param Bundle savedInstanceState - saved instance state
	 * @return none 
	 * @see MobilityActivity.onCreate(Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try
        {	 	
        	 // The layout must be set before findViewById, or the lookups below return null.
        	 setContentView(R.layout.video_item);
        
             Intent videoIntent = getIntent();
             
             
             String videoURLString = videoIntent.getStringExtra(MobilityIntent.INTENT_PARAM_URL);
                                          
             TextView titleTV = (TextView) findViewById(R.id.videoItemTitle);
             //set the title of the video item screen
             titleTV.setText(screenCaption);
                          
             VideoView videoVV = (VideoView) findViewById(R.id.videoItemVideoView);
             
             // An empty URL only shows a toast and leaves the VideoView without a source.
             if ("".equals(videoURLString)) {
              // Tell the user to provide a media file URL.
	              Toast.makeText(
	                        VideoItemView.this,
	                        "Please edit VideoViewDemo Activity, "
	                        + "and set path"
	                        + " variable to your media file URL/path",
	                        Toast.LENGTH_LONG).show();
              
             }
             else
             {             
             // Set the path variable to a streaming video URL or a local media
	          // file path.
	          Uri uri = Uri.parse(videoURLString);
	          videoVV.setVideoURI(uri);
	          // Create media controller.
	          MediaController mc = new MediaController(this);
	          // The controller supplies the on-screen play, pause and seek controls. Playback is
	          // never started here, so it begins only when the user presses play.
	          videoVV.setMediaController(mc);
	          // Set focus.
	          videoVV.requestFocus();
             }
          
        }
        catch(Exception e)
        {
	        // Any failure is only logged; the activity stays open with whatever was set up before
	        // it.
	        Log.e(getClass().getName(), "Error while creating the activity", e);
        }
    }
}
