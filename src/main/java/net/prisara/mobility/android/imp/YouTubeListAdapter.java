package net.prisara.mobility.android.imp;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import net.prisara.mobility.android.ContentItem;
import net.prisara.mobility.android.ContentListAdapter;
import net.prisara.mobility.android.ContentListRowWrapper;
import net.prisara.mobility.intent.MobilityIntent;
import net.prisara.mobility.shephyken.R;

/**
 * Rows show a title, a description and the video itself embedded in a WebView.
 */
public class YouTubeListAdapter extends ContentListAdapter {
	public YouTubeListAdapter(
			Activity context, ArrayList<YouTubeItem> items, int rowLayoutId) {
		super(context, items, rowLayoutId);
	}
	
	@Override
	public ContentListRowWrapper getListItemWrapperInstance(View base) {
		return new VideoListRowWrapper(base);
	}

	/**
	 * A separate private class from the one in VideoListAdapter, bound to the YouTube row ids and
	 * a WebView.
	 */
	private class VideoListRowWrapper extends ContentListRowWrapper {
		TextView title = null;
		TextView description = null;
		WebView imagePreview = null;

		public VideoListRowWrapper(View base) {
			super(base);
		}

		public void populateListRow(ContentItem info) {
			this.getTitle().setText(((YouTubeItem)info).getTitle());
			this.getDescription().setText(((YouTubeItem)info).getDescription());
			
			// The preview URL must not be null, since contains would throw.
			String url = ((YouTubeItem)info).getImagePreview();
			String newUrl = url;
			// Turns a watch-page link into the embed path, e.g. ".../watch?v=abc" becomes
			// ".../v/abc".
			if (url.contains("watch?v=")) {
				newUrl = url.replace("watch?v=", "v/");
			}
			// Escape the URL before placing it into HTML attributes
			newUrl = TextUtils.htmlEncode(newUrl);
			// The same encoded URL feeds both the param and the embed src. The 100 by 100 size
			// matches the viewport meta, on a black background.
			String htmlString = "<html><head><meta name = \"viewport\" content = \"initial-scale = 1.0, user-scalable = no, width = 100, height = 100\"/></head><body style=\"background:#000000;margin-top:0px;margin-left:0px\">"
				+ "<div><object width=\"100\" height=\"100\"><param name=\"movie\" value=\"" + newUrl + "\"></param><param name=\"wmode\" bgcolor=\"#000000\" value=\"transparent\"></param><embed bgcolor=\"#000000\" src=\"" + newUrl + "\" type=\"application/x-shockwave-flash\" wmode=\"transparent\" width=\"100\" height=\"100\"></embed></object></div>"
				+ "</body></html>";
			Log.d("WebPage", htmlString);
			// With no base URL, relative references in the page do not resolve. The last argument
			// only sets the history entry.
			this.getImagePreview().loadDataWithBaseURL(null,htmlString,MobilityIntent.MIME_TYTPE_HTML, MobilityIntent.ENCODING_UTF,"http://www.youtube.com");
		}
		
		public TextView getTitle() {
			if(title == null) {
				title = (TextView) base.findViewById(R.id.youtubeListRowTitle);
			}
			return title;
		}

		public TextView getDescription() {
			if(description == null) {
				description = (TextView) base.findViewById(R.id.youtubeListRowDescription);
			}
			return description;
		}
		
		public WebView getImagePreview() {
			if(imagePreview == null) {
				// The settings are applied once, when the view is first looked up. JavaScript and
				// plugins are turned on so the embedded object can run.
				imagePreview = (WebView) base.findViewById(R.id.youtubeListRowWeb);
				
				imagePreview.getSettings().setBuiltInZoomControls(false);
				imagePreview.getSettings().setJavaScriptEnabled(true);
				imagePreview.getSettings().setPluginsEnabled(true);
				imagePreview.setHorizontalScrollBarEnabled(false);
				imagePreview.setVerticalScrollBarEnabled(false);
			}
			return imagePreview;
		}		

	}
}
