/*
 * Collects a first name, last name and email address, checks them in that order, and stores each
 * valid entry through MailingDB before asking whether to add another or send. onCreate binds the
 * three fields and the submit button; the click listener copies the typed text into the string
 * fields and reports each outcome by passing a dialog id to showDialog, which onCreateDialog turns
 * into an alert. Choosing send checks the network, runs SendMailingList, sets one of three result
 * codes and finishes the activity, so the caller learns whether the list went out.
 */
package net.prisara.mobility.shephyken;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.MailingDB;
import net.prisara.mobility.http.SendMailingList;
import net.prisara.mobility.intent.MobilityIntent;

public class MailingListView extends MobilityActivity {
	private ApplicationEx appEx;
	private SQLiteDatabase sqliteDB;
	private TextView firstNameTextEdit;
	private TextView lastNameTextEdit;
	private TextView emailTextEdit;
	private Button submitButton;
	
	private String firstNameString;
	private String lastNameString;
	private String emailString;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, so each must stay distinct;
	 * an id with no case there gets a null dialog.
	 */
	final int FIRST_WARNING = 999;
	final int LAST_WARNING = 998;
	final int EMAIL_WARNING = 997;
	final int ADD_ANOTHER_MESSAGE = 996;
	final int INTERNET_CONNECTION_WARNING = 995;
	final int MAILING_LIST_WARNING = 994;
	final int MAILING_LIST_OK = 993;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.mailing_view);
			
			/* Get the database pointer */
			appEx = (ApplicationEx)getApplication();
			sqliteDB = appEx.getSQLiteDB();
			
			/* Set screen title to titleName for the parameter Screen Caption */
			TextView textTitle = (TextView)findViewById(R.id.listScreenTitle);
			textTitle.setText(screenCaption);

			/* Set first name */
			firstNameTextEdit = (TextView)findViewById(R.id.mailingFirstName);
			/* Set last name */		
			lastNameTextEdit = (TextView)findViewById(R.id.mailingLastName);
			/* Set email address */	
			emailTextEdit = (TextView)findViewById(R.id.mailingEmail);
		
			/* Submit button */
			submitButton = (Button)findViewById(R.id.mailingButtonSubmit);
			// Called only after submitButton and the three text views are looked up, because the
			// listener reads all of them on each click.
			setButtonListen();
		} catch (Exception e) {
			Log.e(getClass().getName(),"Error while creating the activity", e);
		}
	}

	private void setButtonListen() {
		submitButton.setOnClickListener(new View.OnClickListener() {                
			public void onClick(View v) {
				// Read on every click so the values checked and stored are the ones on screen at
				// that moment.
				firstNameString = firstNameTextEdit.getText().toString();
				lastNameString = lastNameTextEdit.getText().toString();
				emailString = emailTextEdit.getText().toString();
				
				/* First Name validation */
				if (!textFieldsAreValid(firstNameString)) {
					Log.d(getClass().getName(),"FIRST_WARNING");
					showDialog(FIRST_WARNING);
				} else {
					/* Last Name validation */
					if (!textFieldsAreValid(lastNameString)) {
						Log.d(getClass().getName(),"LAST_WARNING");
						showDialog(LAST_WARNING);
					} else {
						/* Email address validation */
						if (!isValidEmailAddress(emailString)) {
							Log.d(getClass().getName(),"EMAIL_WARNING");
							showDialog(EMAIL_WARNING);
						} else {
							/* If all are ok, add to the database */
							String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
							MailingDB.createItem(sqliteDB, appEx.appId, androidID, 
									firstNameString, lastNameString, emailString);
							// Cleared after the insert so another person can be entered straight
							// away without retyping over old values.
							firstNameTextEdit.setText("");
							lastNameTextEdit.setText("");
							emailTextEdit.setText("");
							/* Open a dialog for asking to the user to send of add other elements */
							Log.d(getClass().getName(),"ADD_ANOTHER_MESSAGE");
							showDialog(ADD_ANOTHER_MESSAGE);
						}
					}
				}
			}
		});		
	}	
	
	/**
	 * Null, "" and "   " all give false; " Ann " passes, and the untrimmed text is what gets
	 * stored.
	 */
	public static boolean textFieldsAreValid(String field) {
		/* Check that the field is not null, empty or blank */
		if ((field == null) || (field.length() == 0) || (field.trim().length() == 0)) {
			return false;
		}
		return true;
	}
	
	public static boolean isValidEmailAddress(String emailAddress){
	    String emailRegEx;
	    Pattern pattern;
	    // Regex for a valid email address
	    emailRegEx = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
	    // Compare the regex with the email address
	    pattern = Pattern.compile(emailRegEx);
	    Matcher matcher = pattern.matcher(emailAddress);
	    if (!matcher.find()) {
	        return false;
	    }
	    return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	   	String titleDialog;
 		String messageDialog;
		String valueOK;
		String valueNO;
		Dialog dialog = null;
		
		switch (id) {
			case FIRST_WARNING:
				titleDialog = getString(R.string.first_name_dlg);
		 		messageDialog = getString(R.string.first_name_msg);
				valueOK = getString(R.string.ok);
				dialog = new AlertDialog.Builder(this)		
					.setTitle(titleDialog)
					.setPositiveButton(valueOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}})
					.setMessage(messageDialog)
					.create();
				return dialog;
				
			case LAST_WARNING:
				titleDialog = getString(R.string.last_name_dlg);
		 		messageDialog = getString(R.string.last_name_msg);
				valueOK = getString(R.string.ok);
				dialog = new AlertDialog.Builder(this)		
					.setTitle(titleDialog)
					.setPositiveButton(valueOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}})
					.setMessage(messageDialog)
					.create();
				return dialog;
				
			case EMAIL_WARNING:
				titleDialog = getString(R.string.email_dlg);
		 		messageDialog = getString(R.string.email_msg);
				valueOK = getString(R.string.ok);
				dialog = new AlertDialog.Builder(this)		
					.setTitle(titleDialog)
					.setPositiveButton(valueOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}})
					.setMessage(messageDialog)
					.create();
				return dialog;
				
			case ADD_ANOTHER_MESSAGE:
				titleDialog = getString(R.string.mailing_list);
		 		messageDialog = getString(R.string.add_mailing_list);
				valueOK = getString(R.string.ok);
				valueNO = getString(R.string.send);
				// A final local copy, so the anonymous send listener below can capture it.
				final ApplicationEx appEx = (ApplicationEx)getApplication();
				dialog = new AlertDialog.Builder(this)		
					.setTitle(titleDialog)
					.setPositiveButton(valueOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}})
					.setNegativeButton(valueNO, new DialogInterface.OnClickListener() {
						// The send button is the only path that finishes the activity from this
						// screen.
						public void onClick(DialogInterface dialog, int whichButton) {
							/* If the network is available, send the mailing list */
							if (appEx.isNetworkAvailable()) {
								Log.d(getClass().getName(),"URL_SEND_UPDATE");
								/* Send the mailing list content */
								SendMailingList sendXML = new SendMailingList(appEx);
								/* Update went OK */
								if (sendXML.process()) {
									// The result code is set before finish so the activity that
									// started this one receives it.
									setResult(MobilityIntent.START_MAILING_RESULT_OK);
									finish();
								} else {
									setResult(MobilityIntent.START_MAILING_RESULT_NOTSEND);
									finish();
								}
							} else {
								/* 
								 * The network connection is not active: return
								 * the corresponding result
								 */

								setResult(MobilityIntent.START_MAILING_RESULT_NOTCONNECTION);
								finish();
							}
						}})
					.setMessage(messageDialog)
					.create();
				return dialog;
		}
		return null;
	}

}
