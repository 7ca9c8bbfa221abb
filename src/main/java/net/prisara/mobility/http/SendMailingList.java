/*
 * Uploads the queued mailing-list entries to the CMS server and clears them once accepted. process
 * reads every stored row, makeMalingListXML turns them into one XML document and records their ids
 * in idMailingList, and after an HTTP 200 reply deleteMalingListRegister removes exactly those
 * ids. An empty table returns true without contacting the server; a non-200 reply or any exception
 * returns false and leaves the rows in place.
 */
package net.prisara.mobility.http;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import net.prisara.mobility.db.MailingDB;
import net.prisara.mobility.shephyken.ApplicationEx;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class SendMailingList {
	
	private SQLiteDatabase SQLiteDB;
	private ApplicationEx appEx;
	private HttpClient httpClient;
	private SimpleDateFormat dateFormat;
	/**
	 * Ids of the rows placed in the last document built. It is set by makeMalingListXML and read
	 * by deleteMalingListRegister, so it is null until a document has been built.
	 */
	private Vector<String> idMailingList;
	
	public SendMailingList(ApplicationEx app){
		// One formatter serves all entries, using the default locale and time zone.
		dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
		appEx=app;
		SQLiteDB=appEx.getSQLiteDB();
		httpClient=appEx.getHttpClient();
	}
	
	public boolean process(){
		Cursor mailingCursor=null;

		String xmlContentToSend;
		
		try {
			if(MailingDB.getCount(SQLiteDB)!=0){

			
				mailingCursor=MailingDB.getAList(SQLiteDB);
				
				xmlContentToSend=makeMalingListXML(mailingCursor);
				
				// Closed as soon as the document is built; the finally block closes it only when
				// an exception came first.
				mailingCursor.close();
				
				Log.d(this.getClass().getName(),"Sending mailing list "+xmlContentToSend);
				// Empty when the query returned no rows although the count was nonzero; then
				// nothing is sent and true is returned.
				if(!idMailingList.isEmpty()){
				
					Log.d(this.getClass().getName(),"Sending mailing list");
										
					HttpHost targetHost = new HttpHost(appEx.getCmsServerHost(), 80,"http");
					HttpPost httpPost=new HttpPost(appEx.getCmsServerSendUpdateUrl());	
					httpPost.addHeader("Accept","text/xml");
					httpPost.addHeader("Content-Type","application/xml");
					
					
					StringEntity entity = new StringEntity(xmlContentToSend, "UTF-8");
					entity.setContentType("application/xml");
					
					httpPost.setEntity(entity);
					
					HttpResponse response = httpClient.execute(targetHost,httpPost);
	
						// Reading the body to a string consumes the reply before its status is
						// checked.
						Log.d(this.getClass().getName(),"Mailing list send "+EntityUtils.toString(response.getEntity()));
						// entries the server did not take are kept for the next upload
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							return false;
						}
						deleteMalingListRegister();
					
	
				}
			
			}else{
				return true;
			}
			
			
		} catch (Exception e) {

			Log.e(this.getClass().getName(),"Error while sending mailing list",e);
			return false;
		}finally{
			if(mailingCursor!=null && !mailingCursor.isClosed()){
				mailingCursor.close();
			}
		}
		
		return true;
	}
	
	
	/**
	 * Builds the XML header, the opening element, one formatted entry per row and the closing
	 * element. Every entry carries the same send time, taken once before the loop.
	 */
	private String makeMalingListXML(Cursor  dataCursor){
		String bufferXMl="";
		int indexID,indexFisrtName,indexLastName,indexEmail,indexIdApp,indexIdPhone,indexDateCreated;
		Date currentDate;
		
		bufferXMl=ConstantsHttp.HEADER_XML;
		bufferXMl+=ConstantsHttp.HEADER_MOBILITY_INIT;
		
		indexID=dataCursor.getColumnIndex(MailingDB.COL_ID);
		indexIdApp=dataCursor.getColumnIndex(MailingDB.COL_APP_ID);
		indexDateCreated=dataCursor.getColumnIndex(MailingDB.COL_DATE_CREATED);
		indexEmail=dataCursor.getColumnIndex(MailingDB.COL_EMAIL);
		indexFisrtName=dataCursor.getColumnIndex(MailingDB.COL_FIRST_NAME);
		indexLastName=dataCursor.getColumnIndex(MailingDB.COL_LAST_NAME);
		indexIdPhone=dataCursor.getColumnIndex(MailingDB.COL_PHONE_ID);

		String item;
		
		currentDate=new Date();
		
		// position before the first row so the loop below visits every row
		dataCursor.moveToPosition(-1);
		idMailingList=new Vector<String>();
		
		while(dataCursor.moveToNext()){
			idMailingList.add(dataCursor.getString(indexID));
			
			item=String.format(ConstantsHttp.ITEM_MAILING_LIST_FORMAT
					, escapeXml(dataCursor.getString(indexIdPhone)),escapeXml(dataCursor.getString(indexFisrtName)),
					escapeXml(dataCursor.getString(indexLastName)),escapeXml(dataCursor.getString(indexEmail)),
					escapeXml(dataCursor.getString(indexIdApp)) ,escapeXml(dataCursor.getString(indexDateCreated)),dateFormat.format(currentDate));
			bufferXMl+=item;
		}
		
		bufferXMl+=ConstantsHttp.HEADER_MOBILITY_END;
		
		return bufferXMl;
	}
	
	/**
	 * Escapes markup characters such as angle brackets, ampersands and quotes in column values;
	 * null passes through unchanged to String.format.
	 */
	private static String escapeXml(String value){
		return value==null ? null : TextUtils.htmlEncode(value);
	}
	
	private void deleteMalingListRegister(){
		// Only ids captured when the document was built are deleted, so entries queued after the
		// query stay for the next upload. An id that does not parse as an int throws, and process
		// returns false.
		int vectorSize=idMailingList.size();
		for (int i = 0; i<vectorSize; i++) {
			MailingDB.deleteItem(SQLiteDB, Integer.parseInt(idMailingList.elementAt(i)));	
		}
	}
}
