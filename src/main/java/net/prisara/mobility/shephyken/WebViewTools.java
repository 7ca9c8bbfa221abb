/*
 * Shows the web page whose URL comes in the launching intent's extra, inside an in-app WebView
 * with zoom controls and JavaScript turned on. The nested client keeps followed links in the same
 * view and drives the title-bar progress spinner, turning it on when a page starts and off when it
 * finishes. The back key steps back through the view's page history before it falls back to the
 * default handling.
 */
package net.prisara.mobility.shephyken;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.prisara.mobility.intent.MobilityIntent;

public class WebViewTools extends Activity {
	
	private WebView webview;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	// A window feature must be requested before setContentView, or the call throws, so
        	// this comes first.
        	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    		// The spinner stays hidden until the client's first onPageStarted.
    		setProgressBarIndeterminateVisibility(false);
	        setContentView(R.layout.web_view_tools);
	        Intent i = getIntent();
	        String urlString = i.getStringExtra(MobilityIntent.URL_WEB_VIEW);
	        
	        webview = (WebView) findViewById(R.id.WebViewTools);
	        webview.setWebViewClient(new mWebViewClient());
	        webview.getSettings().setBuiltInZoomControls(true);
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.loadUrl(urlString);
        } catch(Exception e) {
			Log.e(getClass().getName(), "Error while creating the activity", e);
        }

    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back press is consumed only while there is a page to go back to; otherwise the
	    // default handling runs, which finishes the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
	        webview.goBack();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	private class mWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL into the same view and returning true keeps navigation inside this
			// activity.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setProgressBarIndeterminateVisibility(true);
		}
	}
}
