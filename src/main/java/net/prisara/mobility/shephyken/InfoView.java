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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.ApplicationInfoDB;
import net.prisara.mobility.db.ResourceDB;

public class InfoView extends MobilityActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor dataCursor = null;

		try {
			setContentView(R.layout.info_view);
			
			ApplicationEx appEx = (ApplicationEx)getApplication();
			SQLiteDatabase sqliteDB = appEx.getSQLiteDB();
			
			int imageIDInt = 0;
			String aboutText = null;
			String moreUrl = null;

			/* Fetch the info from the DB */
			dataCursor = ApplicationInfoDB.getApplicationInfo(sqliteDB);
			
			/* 
			 * Check if there are values.
			 * If there are, we get them, otherwise we leave them 
			 * to the "empty" value.
			 */
			if ((dataCursor!=null) && (dataCursor.moveToFirst())) {
				/* Get the ResourceID of the logo */
				imageIDInt = dataCursor.getInt(dataCursor.getColumnIndex(ApplicationInfoDB.COL_LOGO_RES_ID));
				/* Get the About Text */
				aboutText = dataCursor.getString(dataCursor.getColumnIndex(ApplicationInfoDB.COL_ABOUT));
				/* Get the MoreURL */
				moreUrl = dataCursor.getString(dataCursor.getColumnIndex(ApplicationInfoDB.COL_MORE_URL));
			}
			// The cursor is closed as soon as its three values are read; the finally block closes
			// it only if an exception came first.
			if (dataCursor != null) {
				dataCursor.close();
			}
					
			/*
			 * If the imageID is present, we load the image from the database.
			 */
			// an image whose download failed is left out, not the rest of the screen
			/* Extract data from Resource table */
			byte [] data = imageIDInt != 0 ? ResourceDB.getBlob(sqliteDB, imageIDInt) : null;
			if (data != null) {
			
				/* Set the image in the view */
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				ImageView infoImage = (ImageView)findViewById(R.id.infoImage);
				infoImage.setImageBitmap(bmp);
			}
		
			/* Set the text */
			TextView aboutTextView = (TextView)findViewById(R.id.infoAboutText);
			// The link mask must be set before setText, because links are applied when the text is
			// set.
			aboutTextView.setAutoLinkMask(Linkify.ALL);
			if ((aboutText!=null) && (aboutText.length()!=0)) {
				aboutTextView.setText(aboutText);
			} else {
				// Null and empty text both end up as "", which replaces any default text from the
				// layout.
				aboutTextView.setText("");
			}
			
			/* Set the MoreURL */
			TextView moreUrlView = (TextView)findViewById(R.id.infoMoreURL);
			moreUrlView.setAutoLinkMask(Linkify.ALL);
			if ((moreUrl!=null) && (moreUrl.length()!=0)) {
				moreUrlView.setText(moreUrl);
			} else {
				moreUrlView.setText("");
			}
            			
			/* 
			 * Disclaimer section.
			 * Point to a partner site if the disclaimer_type value is
			 * m501 or mSpinApp, otherwise it shows the default information
			 */
			final TextView disclaimerTitle = (TextView)findViewById(R.id.itxDisclaimerTitle);
			final TextView disclaimerText = (TextView)findViewById(R.id.itxDisclaimerText);
			final ImageButton itxUrlButtonImage = (ImageButton)findViewById(R.id.infoButtonItxURL);
			// The type is compared case-insensitively, so "M501" also matches; these partner types
			// hide both disclaimer views.
			if (getString(R.string.disclaimer_type).equalsIgnoreCase("m501")) {
				itxUrlButtonImage.setImageResource(R.drawable.m501);
				disclaimerTitle.setVisibility(View.INVISIBLE);
				disclaimerText.setVisibility(View.INVISIBLE);
				itxUrlButtonImage.setOnClickListener(new View.OnClickListener() {                
					public void onClick(View v) {
						Intent browserIntent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse("http://www.partner-one.example"));
						startActivity (browserIntent);
					}
				});
			} else if (getString(R.string.disclaimer_type).equalsIgnoreCase("mSpinApp")) {
				itxUrlButtonImage.setImageResource(R.drawable.logo_spinapp);
				disclaimerTitle.setVisibility(View.INVISIBLE);
				disclaimerText.setVisibility(View.INVISIBLE);
				itxUrlButtonImage.setOnClickListener(new View.OnClickListener() {                
					public void onClick(View v) {
						Intent browserIntent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse("http://www.partner-two.example"));
						startActivity (browserIntent);
					}
				});
			} else {
				// In this branch the disclaimer views keep their layout visibility unless
				// disclaimer_visible is "YES".
				itxUrlButtonImage.setImageResource(R.drawable.powered_by_itx_80whitesmall);
				itxUrlButtonImage.setOnClickListener(new View.OnClickListener() {                
					public void onClick(View v) {
						Intent browserIntent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
						startActivity (browserIntent);
					}
				});
				if (getString(R.string.disclaimer_visible).equalsIgnoreCase("YES")) {
					/* Set the default disclaimer values */
					disclaimerTitle.setVisibility(View.VISIBLE);
					disclaimerText.setVisibility(View.VISIBLE);
					// With disclaimer_visible "YES" and any other type, both views become visible
					// but keep their layout default text.
					if (getString(R.string.disclaimer_type).equalsIgnoreCase("mExpert")) {
						disclaimerTitle.setText(R.string.itx_disclaimer_title_mexpert);
						disclaimerText.setText(R.string.itx_disclaimer_text_mexpert);
					} else if (getString(R.string.disclaimer_type).equalsIgnoreCase("mEducator")) {
						disclaimerTitle.setText(R.string.itx_disclaimer_title_meducator);
						disclaimerText.setText(R.string.itx_disclaimer_text_meducator);
					} else if (getString(R.string.disclaimer_type).equalsIgnoreCase("mNeutral")) {
						disclaimerTitle.setText(R.string.itx_disclaimer_title_mneutral);
						disclaimerText.setText(R.string.itx_disclaimer_text_mneutral);
					}
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),"Error while creating the activity", e);
		} finally {
			if (dataCursor != null && !dataCursor.isClosed()) {
				dataCursor.close();
			}
		}
	}	
}
