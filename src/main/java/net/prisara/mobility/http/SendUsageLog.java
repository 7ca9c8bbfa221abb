/*
 * Uploads the stored usage-log events to the CMS server and removes them once accepted. process
 * reads every row, makeUsageLogXML wraps them in a list element tagged with the device's
 * ANDROID_ID and records their ids in idUsageLog, and deleteUsageLogListRegister removes those ids
 * after an HTTP 200 reply. An empty table returns true with no request; a non-200 reply or any
 * exception returns false and keeps the rows.
 */
package net.prisara.mobility.http;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Vector;

import net.prisara.mobility.db.UsageLogDB;
import net.prisara.mobility.shephyken.ApplicationEx;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class SendUsageLog {
	
	private SQLiteDatabase SQLiteDB;
	private ApplicationEx appEx;
	private HttpClient httpClient;
	/**
	 * Ids in the last document built; null until makeUsageLogXML has run.
	 */
	private Vector<String> idUsageLog;
	
	public SendUsageLog(ApplicationEx app){
		appEx=app;
		SQLiteDB=appEx.getSQLiteDB();
		httpClient=appEx.getHttpClient();
	}
	
	public boolean process(){
		Cursor usagelogCursor=null;
		String xmlContentToSend;
		
		try {
			if(UsageLogDB.getCount(SQLiteDB)!=0){
				usagelogCursor=UsageLogDB.getAList(SQLiteDB);
				xmlContentToSend=makeUsageLogXML(usagelogCursor);
				
				// Closed once the document is built; the finally block covers the case where
				// building threw.
				usagelogCursor.close();
				
				Log.d(this.getClass().getName(),"Sending usage log "+xmlContentToSend);
				// Empty if the query found no rows despite a nonzero count; then true is returned
				// without a request.
				if(!idUsageLog.isEmpty()){
					
					HttpHost targetHost = new HttpHost(appEx.getCmsServerHost(), 80,"http");
					// Posts to the same send-update URL as the mailing-list upload, over plain
					// http on port 80.
					HttpPost httpPost=new HttpPost(appEx.getCmsServerSendUpdateUrl());	
					httpPost.addHeader("Accept","text/xml");
					httpPost.addHeader("Content-Type","application/xml");
					
					
					StringEntity entity = new StringEntity(xmlContentToSend, "UTF-8");
					entity.setContentType("application/xml");
					
					httpPost.setEntity(entity);
					
					HttpResponse response = httpClient.execute(targetHost,httpPost);				
					
						// The body is read and logged before the status check, which consumes the
						// reply either way.
						Log.d(this.getClass().getName(),"Usage log send"+EntityUtils.toString(response.getEntity()));
						// entries the server did not take are kept for the next upload
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							return false;
						}
						deleteUsageLogListRegister();
	
				}
			
			}else{
				return true;
			}
			
			
		} catch (Exception e) {
			Log.e(this.getClass().getName(),"Error while sending usage log",e);
			return false;
		}finally{
			if(usagelogCursor!=null && !usagelogCursor.isClosed()){
				usagelogCursor.close();
			}
		}
		return true;
	}
	
	
	/**
	 * Each row's id goes into the document as well as into idUsageLog, so the entries sent and the
	 * rows deleted afterwards are the same set.
	 */
	private String makeUsageLogXML(Cursor  dataCursor){
		String bufferXMl="";
		int indexID,indexEventDate, indexEvent, indexItemId, indexItemTitle, indexApID;
		
		bufferXMl=ConstantsHttp.HEADER_XML;
		bufferXMl+=ConstantsHttp.HEADER_MOBILITY_INIT;
		// ANDROID_ID is read from the secure settings each time a document is built, and it is
		// escaped like the row values.
		bufferXMl+=String.format(ConstantsHttp.ITEM_LIST_USAGE_LOG_LIST_FORMAT_INIT, escapeXml(Settings.Secure.getString(appEx.getContentResolver(), Settings.Secure.ANDROID_ID)));
		
		indexID=dataCursor.getColumnIndex(UsageLogDB.COL_ID);
		indexEventDate=dataCursor.getColumnIndex(UsageLogDB.COL_EVENT_DATE);
		indexEvent=dataCursor.getColumnIndex(UsageLogDB.COL_EVENT);
		indexItemId=dataCursor.getColumnIndex(UsageLogDB.COL_ITEM_ID);
		indexItemTitle=dataCursor.getColumnIndex(UsageLogDB.COL_ITEM_TITLE);
		indexApID=dataCursor.getColumnIndex(UsageLogDB.COL_APP_ID);

		String item;
		
		// position before the first row so the loop below visits every row
		dataCursor.moveToPosition(-1);
		idUsageLog=new Vector<String>();
		
		while(dataCursor.moveToNext()){
			idUsageLog.add(dataCursor.getString(indexID));
			item=String.format(ConstantsHttp.ITEM_USAGE_LOG_LIST_FORMAT
					, escapeXml(dataCursor.getString(indexID)), escapeXml(dataCursor.getString(indexEventDate)),
					escapeXml(dataCursor.getString(indexEvent)),escapeXml(dataCursor.getString(indexItemId)),
					escapeXml(dataCursor.getString(indexItemTitle)), escapeXml(dataCursor.getString(indexApID)));
			bufferXMl+=item;
		}
		
		bufferXMl+=ConstantsHttp.ITEM_LIST_USAGE_LOG_LIST_FORMAT_END;
		bufferXMl+=ConstantsHttp.HEADER_MOBILITY_END;
		return bufferXMl;
	}
	
	private static String escapeXml(String value){
		return value==null ? null : TextUtils.htmlEncode(value);
	}
	
	private void deleteUsageLogListRegister(){
		
		Log.d(this.getClass().getName(),"Clearing usage log");
		int vectorSize=idUsageLog.size();
		for (int i = 0; i<vectorSize; i++) {
			// Ids are parsed back to int for UsageLogDB.deleteItem. Rows logged after the query
			// are not in idUsageLog and stay until the next upload.
			UsageLogDB.deleteItem(SQLiteDB, Integer.parseInt(idUsageLog.elementAt(i)));	
		}
	}
}
