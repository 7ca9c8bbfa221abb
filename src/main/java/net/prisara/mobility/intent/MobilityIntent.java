/*
 * Holds the shared names that activities use to pass data to each other: intent extra keys, MIME
 * types, a text encoding, and integer request and result codes for the mailing screen and update
 * launches.
 */
package net.prisara.mobility.intent;

public class MobilityIntent {
	
	public static String URL_VIDEO_VIEW = "URL_VIDEO_VIEW";
	public static String TITLE_VIDEO_VIEW = "TITLE_VIDEO_VIEW";
	public static String URL_WEB_VIEW ="URL_WEB_VIEW";
	public static String DATA_WEB_VIEW ="DATA_WEB_VIEW";
	public static String DATA_MIME_TYPE = "DATA_MIME_TYPE";
	public static String DATA_ENCODING = "DATA_ENCODING";
	public static String MIME_TYTPE_IMAGE = "image/jpeg";
	public static String MIME_TYTPE_HTML = "text/html";
	public static String ENCODING_UTF = "utf-8";
	/**
	 * The request code and the OK result code share the value 1. They are compared in different
	 * places: one identifies the request, the other is the result it returns.
	 */
	public static int START_MAILING_CODE = 1;
	public static int START_MAILING_RESULT_OK = 1;
	public static int START_MAILING_RESULT_NOTSEND = 2;
	public static int START_MAILING_RESULT_NOTCONNECTION = 3;
	public static int FROM_UPDATE = 1;
	
	public static String INTENT_PARAM_MENU_ID = "menu_id";
	public static String INTENT_PARAM_SCREEN_CAPTION = "caption";
	public static String INTENT_PARAM_ID = "id";
	public static String INTENT_PARAM_URL = "url";
	
	public static String INTENT_LAUNCH_UPDATE = "update";
	
}
