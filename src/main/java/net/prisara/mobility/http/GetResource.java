/*
 * Downloads one CMS resource as raw bytes over the application's shared HttpClient. The
 * constructor fixes the id, type and MIME type, process() sends a single GET and buffers the whole
 * body, and getData() hands back the bytes. Call process() first and check its result, because
 * getData() returns null until a call has succeeded.
 */
package net.prisara.mobility.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;

import net.prisara.mobility.shephyken.ApplicationEx;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.ByteArrayBuffer;

public class GetResource  
{
	// ATTRIBUTES --------------------------------
    private ApplicationEx appEx;
    private String resourceID;
    private String resourceType;
    private String resourceMimeType;
    private byte[] data;
    
    // HTTP CLIENT
    private HttpClient httpClient;
    
    // CONSTRUCTOR
    public GetResource(ApplicationEx appEx, String resourceID, String resourceType, String resourceMimeType) 
	{
		super();
		this.appEx = appEx;
		this.resourceID = resourceID;
		this.resourceType = resourceType;
		this.resourceMimeType = resourceMimeType;

		// HTTP CLIENT -----
		httpClient = appEx.getHttpClient();
	}
	  
    /**
     * Returns false on any exception or error status and leaves data unchanged, so getData stays
     * null until a call succeeds. The port is always 80 over plain http.
     */
    public boolean process()
    {
		// HTTP HOST
        HttpHost targetHost = new HttpHost( appEx.getCmsServerHost() , 80, "http");
        
        // RESOURCE HTTP GET
        String urlResource = String.format(appEx.getCmsServerGetResourceUrl(), resourceID, resourceType); 
        
        // The URL template from ApplicationEx takes the resource id first and the type second; the
        // URL is sent against targetHost, which supplies the host and port.
        Log.d(this.getClass().getName(), "URL GetResource :"+urlResource);
		HttpGet httpGet = new HttpGet(urlResource);
		// Accept carries the MIME type given to the constructor, which GetUpdateSongs takes from
		// the media entry's type.
		httpGet.addHeader("Accept", resourceMimeType); 

		try
		{
			HttpResponse response = httpClient.execute(targetHost, httpGet);
			HttpEntity entity = response.getEntity();
			// An error page is not the resource
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Consuming the entity releases the connection back to the shared client before
				// returning false.
				entity.consumeContent();
				return false;
			}
	        InputStream is = entity.getContent();

	        // Reads one byte per call, and the buffered stream keeps each read() cheap;
	        // ByteArrayBuffer grows past its initial 50 bytes as needed, so a 1,000-byte body ends
	        // as a 1,000-byte array.
	        BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) 
            {
            	baf.append((byte) current);
            }      
            // data is assigned only after the whole body has been read, so an exception mid-stream
            // leaves data as it was.
            data = baf.toByteArray();
		}
		catch (Exception e) 
		{
			Log.e(getClass().getName(), e.toString());
			return false;
		}
		
		return true;     
    }
	
	@Override	
    protected void finalize() throws Throwable 
	{		
		super.finalize();
	}
	
	//---------------------------------
	//	GETTERS 
	//---------------------------------

	public byte[] getData() {
		return data;
	}
}
