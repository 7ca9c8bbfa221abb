package net.prisara.mobility.db;

import android.util.Log;

/**
 * Shared constants and the mapping from action names to usage_log event codes.
 */
public class ConstantsDB {

	// Defaults
	public static final String SEND_LOG = "SendLog";
	public static final String SETTING_NO = "NO";
	public static final String SETTING_YES = "YES";

	public static final int PAGING_SIZE = 20;

	// Event types stored in the usage_log table
	public static final String EVENT_TYPE_VIEW_NEW = "VN"; // Views NewsItem
	public static final String EVENT_TYPE_VIEW_LINK = "VL"; // Views LinkItem
	public static final String EVENT_TYPE_VIEW_EVENT = "VE"; // Views EventItem
	public static final String EVENT_TYPE_VIEW_BIO = "VB"; // Views BIO
	public static final String EVENT_TYPE_VIEW_VIDEO = "VV"; // Views Video
	public static final String EVENT_TYPE_VIEW_ALBUM = "VA"; // Views Album
	public static final String EVENT_TYPE_VIEW_PHOTO = "VP"; // Views Photo
	public static final String EVENT_TYPE_LISTEN_AUDIO = "LA"; // Listens Audio
	public static final String EVENT_TYPE_BUY_AUDIO = "BS"; // Buys Audio Song
	public static final String EVENT_TYPE_BUY_ALBUM = "BA"; // Buys Audio Album
	public static final String EVENT_TYPE_APP_CLOSE = "AC"; // Closes Application
	public static final String EVENT_TYPE_APP_OPEN = "AO"; // Opens Application
	public static final String EVENT_TYPE_LOW_MEMORY_CLOSE = "LM"; // Closes	Application - low memory
	public static final String EVENT_TYPE_SELECT_MENU = "CM"; // Clicks Main Menu Item
	public static final String EVENT_TYPE_MAILING_LIST = "ML"; // Views Mailing List / Signup
	public static final String EVENT_TYPE_VIEW_ATTACHMENT = "AV"; // Views Attachment

	/**
	 * Given an action name returns an event type to log in the usage_log table.
	 * 
	 * @param action
	 *            The name of the action that the event happened in.
	 * @return the event type, or null if the action is not logged
	 */
	public static String getUsageLogEvent(String action) {
		// Action names are matched exactly and case-sensitively.
		String event = null;		

		// INFO_VIEW is a known action that is deliberately not logged. It returns null without the
		// error log written for unknown actions.
		if (action.equals("INFO_VIEW")) {
			event = null;
		} else if (action.equals("PHOTO_ITEM")) {
			event = EVENT_TYPE_VIEW_PHOTO;
		} else if (action.equals("NEWS_ITEM") || action.equals("NEWS_HTML_ITEM")) {
			event = EVENT_TYPE_VIEW_NEW;
		} else if (action.equals("WEB_VIEW") || action.equals("VIEW")) {
			event = EVENT_TYPE_VIEW_LINK;
		} else if (action.equals("EVENT_ITEM") || action.equals("EVENT_HTML_ITEM")) {
			event = EVENT_TYPE_VIEW_EVENT;
		} else if (action.equals("VIDEO_ITEM_VIEW") || action.equals("YOUTUBE_NEW_LIST")) {
			event = EVENT_TYPE_VIEW_VIDEO;
		} else if (action.equals("BIO_ITEM")) {
			event = EVENT_TYPE_VIEW_BIO;
		} else if (action.equals("AUDIO_ITEM")) {
			event = EVENT_TYPE_LISTEN_AUDIO;
		} else if (action.equals("MAILING_VIEW")) {
			event = EVENT_TYPE_MAILING_LIST;
		} else if (action.equals("AUDIO_LIST")) {
			event = EVENT_TYPE_VIEW_ALBUM;
		} else {
			// Unknown actions also return null, so a null result alone doesn't show whether the
			// action was recognised.
			Log.e(ConstantsDB.class.getName(), "Unknown action to log " + action);
		}
		return event;
	}

}
