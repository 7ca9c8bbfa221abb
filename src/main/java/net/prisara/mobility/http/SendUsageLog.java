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
				
				usagelogCursor.close();
				
				Log.d(this.getClass().getName(),"Sending usage log "+xmlContentToSend);
				if(!idUsageLog.isEmpty()){
					
					HttpHost targetHost = new HttpHost(appEx.getCmsServerHost(), 80,"http");
					HttpPost httpPost=new HttpPost(appEx.getCmsServerSendUpdateUrl());	
					httpPost.addHeader("Accept","text/xml");
					httpPost.addHeader("Content-Type","application/xml");
					
					
					StringEntity entity = new StringEntity(xmlContentToSend, "UTF-8");
					entity.setContentType("application/xml");
					
					httpPost.setEntity(entity);
					
					HttpResponse response = httpClient.execute(targetHost,httpPost);				
					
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
	
	
	private String makeUsageLogXML(Cursor  dataCursor){
		String bufferXMl="";
		int indexID,indexEventDate, indexEvent, indexItemId, indexItemTitle, indexApID;
		
		bufferXMl="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		bufferXMl+="<iPhone_MobilityCMS version=\"1.0\">";
		bufferXMl+=String.format("<usage_logs phone_id=\"%s\">", escapeXml(Settings.Secure.getString(appEx.getContentResolver(), Settings.Secure.ANDROID_ID)));
		
		indexID=dataCursor.getColumnIndex("_id");
		indexEventDate=dataCursor.getColumnIndex("ITX_dEventDate");
		indexEvent=dataCursor.getColumnIndex("ITX_cEvent");
		indexItemId=dataCursor.getColumnIndex("ITX_lItemID");
		indexItemTitle=dataCursor.getColumnIndex("ITX_cItemTitle");
		indexApID=dataCursor.getColumnIndex("ITX_lAppID");

		String item;
		
		// position before the first row so the loop below visits every row
		dataCursor.moveToPosition(-1);
		idUsageLog=new Vector<String>();
		
		while(dataCursor.moveToNext()){
			idUsageLog.add(dataCursor.getString(indexID));
			item=String.format("<log id=\"%s\" event_date=\"%s\" event=\"%s\" item_id=\"%s\" item_title=\"%s\" client_id=\"%s\"/>"
					, escapeXml(dataCursor.getString(indexID)), escapeXml(dataCursor.getString(indexEventDate)),
					escapeXml(dataCursor.getString(indexEvent)),escapeXml(dataCursor.getString(indexItemId)),
					escapeXml(dataCursor.getString(indexItemTitle)), escapeXml(dataCursor.getString(indexApID)));
			bufferXMl+=item;
		}
		
		bufferXMl+="</usage_logs>";
		bufferXMl+="</iPhone_MobilityCMS>";
		return bufferXMl;
	}
	
	private static String escapeXml(String value){
		return value==null ? null : TextUtils.htmlEncode(value);
	}
	
	private void deleteUsageLogListRegister(){
		
		Log.d(this.getClass().getName(),"Clearing usage log");
		int vectorSize=idUsageLog.size();
		for (int i = 0; i<vectorSize; i++) {
			UsageLogDB.deleteItem(SQLiteDB, Integer.parseInt(idUsageLog.elementAt(i)));	
		}
	}
}
