/*
 * Holds the shared string constants that the mobility HTTP code uses to build requests and read
 * CMS replies. They cover host roots, the characters left unescaped when URLs are encoded, XML
 * envelope pieces, action, status and device codes, printf-style templates, and the media, field
 * and content-type names matched against parsed items. In the shown code, GetUpdateSongs compares
 * item status, content type, media names and field names against these values case-insensitively,
 * and GetResource receives RESOURCE_MENU or RESOURCE_OTHER as its resource type. Every member is a
 * public static final String literal, so the Java compiler inlines each value into the classes
 * that use it, and changing one means recompiling those classes.
 */
package net.prisara.mobility.http;

public class ConstantsHttp 
{
	//URL ORIGIN 
	public static final String URL_SPINAPP        = "http://www.vendor-one.example"  ;
	public static final String URL_ITX            = "http://www.vendor-two.example"      ;
	public static final String URL_501            = "http://www.vendor-three.example"      ;

	//CHARACTERS KEPT WHEN ENCODING URLS
	public static final String CHAR_ALLOW_FORMAT_URL = "%=?&:-/"              ;

	//IPHONE CONSTANTS
	public static final String HEADER_XML   = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"    ;
	/**
	 * HEADER_MOBILITY_INIT and HEADER_MOBILITY_END open and close the same root element and must
	 * be used as a pair, after HEADER_XML, whose trailing newline puts the root on its own line.
	 */
	public static final String HEADER_MOBILITY_INIT = "<iPhone_MobilityCMS version=\"1.0\">"   ;
	public static final String HEADER_MOBILITY_END =  "</iPhone_MobilityCMS>"                  ;
	
	//MOBILITY CONST FORMAT
	public static final String ACTION_ENABLE    = "E" ;
	/**
	 * Compared case-insensitively with an item's status in GetUpdateSongs, so an item whose status
	 * is "D" or "d" is removed locally instead of stored.
	 */
	public static final String ACTION_DELETE    = "D" ;
	public static final String STATUS_PUBLISHED = "P" ;
	public static final String STATUS_WAIT_PUBLISHED = "DW"      ;
	/**
	 * Device codes are strings, not numbers; GetUpdateSongs writes UNKNOWN_DEVICE into its
	 * UpdateStatusDB rows.
	 */
	public static final String IPHONE_DEVICE = "1"               ;
	public static final String UNKNOWN_DEVICE = "0"              ;
	public static final String ANDROID_DEVICE = "2"              ;
	/**
	 * Resource type passed to GetResource: RESOURCE_MENU for menu icons and RESOURCE_OTHER for
	 * every other media download.
	 */
	public static final String RESOURCE_MENU    = "M"              ;
	public static final String RESOURCE_OTHER    = "R"              ;
	/**
	 * Starts with '&', so it is appended to a query that already exists; for example,
	 * format(URL_TYPE_DATE_FORMAT, "1", "menu", "1", "x", "2") gives
	 * "&infoType1=menu&lastUpdateDate1=x&device=2".
	 */
	public static final String URL_TYPE_DATE_FORMAT = "&infoType%s=%s&lastUpdateDate%s=%s&device=%s"      ;
	/**
	 * String.format inserts values as they are, so callers must pass text that is already
	 * XML-escaped for use inside a double-quoted attribute.
	 */
	public static final String ITEM_MAILING_LIST_FORMAT = "<mailing_list phone_id=\"%s\" first_name=\"%s\" last_name=\"%s\" email=\"%s\" application_id=\"%s\" created=\"%s\" modified=\"%s\"/>"      ;
	/**
	 * INIT and END wrap a run of ITEM_USAGE_LOG_LIST_FORMAT elements under one phone_id.
	 */
	public static final String ITEM_LIST_USAGE_LOG_LIST_FORMAT_INIT = "<usage_logs phone_id=\"%s\">";
	public static final String ITEM_LIST_USAGE_LOG_LIST_FORMAT_END = "</usage_logs>";
	public static final String ITEM_USAGE_LOG_LIST_FORMAT        = "<log id=\"%s\" event_date=\"%s\" event=\"%s\" item_id=\"%s\" item_title=\"%s\" client_id=\"%s\"/>"      ;
	
	//MOBILITY MEDIA CONSTANTS
	public static final String MEDIA_HOME       = "home_image_res_iid"         ;
	/**
	 * In GetUpdateSongs, MEDIA_ICON and MEDIA_MENU_ICON both fill the icon slot, and MEDIA_PHOTO,
	 * MEDIA_IMAGEN and MEDIA_COVER_IMAGEN all fill the photo slot, so whichever of them comes last
	 * in an item wins.
	 */
	public static final String MEDIA_ICON       = "about_icon_res_iid"         ;
	public static final String MEDIA_MENU_ICON  = "menu_icon_id"               ;
	public static final String MEDIA_PREVIEW_TRACK  = "preview_track_resource_id"  ;
	public static final String MEDIA_PHOTO      = "photo_resource_id"          ;
	public static final String MEDIA_ATTACHMENT = "attachment_file_resource_id";
	public static final String MEDIA_IMAGEN     = "image_resource_id"          ;
	public static final String MEDIA_IMAGE_LOC  = "location_image_resource_id" ;
	public static final String MEDIA_COVER_IMAGEN = "cover_image_resource_id";

	//MOBILITY FIELD CONSTANTS
	public static final String FIELD_TEXT       = "text"                       ;
	/**
	 * GetUpdateSongs stores, as an item's URL, the text of whichever of web_url, location_url,
	 * preview_url or download_url comes last in that item.
	 */
	public static final String FIELD_WEB_URL    = "web_url"                    ;
	public static final String FIELD_PREVIEW_URL = "preview_url"               ;
	public static final String FIELD_DOWNLOAD_URL = "download_url"             ;
	public static final String FIELD_MAIL_URL   = "email_url"                  ;
	public static final String FIELD_PHONE_URL  = "phone_url"                  ;
	public static final String FIELD_TYPE_URL   = "type"                       ;
	public static final String FIELD_LOC_CITY   = "location_city"              ;
	public static final String FIELD_LOC_STATE  = "location_state"             ;
	public static final String FIELD_LOC_VENUE  = "location_venue"             ;
	public static final String FIELD_LOC_URL    = "location_url"               ;
	public static final String FIELD_EVENT_DATE = "event_date"                 ;	
	
	//MOBILITY CONTENT TYPE
	public static final String CONTENT_APPLICATION = "application"             ;
	/**
	 * GetUpdateSongs handles only application, menu, albums and audio items; items with any other
	 * content type get no database write there.
	 */
	public static final String CONTENT_MENU        = "menu"                    ;
	public static final String CONTENT_LINK        = "links"                   ;
	public static final String CONTENT_EVENT       = "events"                  ;
	public static final String CONTENT_PHOTO       = "photos"                  ;
	public static final String CONTENT_VIDEO       = "videos"                  ;
	public static final String CONTENT_ATTACHMENT  = "tools"                   ;
	public static final String CONTENT_NEWS        = "news"                    ;
	public static final String CONTENT_AUDIO = "audio"                         ;
	public static final String CONTENT_BIO = "bio"                             ;
	public static final String CONTENT_DESTINATION = "destination"             ;
	public static final String CONTENT_CUSTOMER = "custom"                     ;
	public static final String CONTENT_ALBUM = "albums"                        ;
	public static final String CONTENT_MAILING_LIST ="mailing_list"            ;
	public static final String CONTENT_USAGE_LOG ="usage_log"                  ;
	
	//URL CONSTRUCTION
	public static final String URL_SUMMARY_DATE_FORMAT = "&infoType%s=%s&lastUpdateDate%s=%s" ;
	
	
}
