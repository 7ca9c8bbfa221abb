/*
 * Builds an XMLChannel from an RSS-style feed as a SAX parser calls this handler. startElement
 * clears the text buffer and creates a new item, media or field object where one opens. characters
 * collects the element text. endElement cleans that text and stores it, on the channel or on the
 * item created by the last item tag, depending on the tag name and whether parsing is inside an
 * item. The result is read with getXmlChannel after parsing ends.
 */
package net.prisara.mobility.http;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SummaryHandler  extends DefaultHandler{

	/**
	 * Local name of the most recent start tag; it is read only inside startElement.
	 */
	private String label;

	private XMLChannel xmlChannel;
	private XMLItem xmlItem;
	private XMLMedia xmlMedia;
	private XMLField xmlField;
	/**
	 * Text collected since the most recent start tag. Because startElement resets it, an element
	 * that has children ends with only the text that came after its last child opened.
	 */
	private String buffer;
	/**
	 * True between item and /item. It decides whether title, link and description go to the item
	 * or to the channel. A new rss tag resets it.
	 */
	private boolean bItem;
	
	
	/**
	 * One channel is created per handler, so parsing again with the same instance writes into that
	 * same channel.
	 */
	public SummaryHandler() {
		super();
		xmlChannel = new XMLChannel();
		bItem = false;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		Log.d(this.getClass().getName(), "startDocument()");
		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.d(this.getClass().getName(), "endDocument()");
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// localName is filled only by a namespace-aware parser, so the callers parse with one.
		label = localName;
		buffer = "";
	
		if (label.equals("rss")){
			Log.d(this.getClass().getName(), "<rss>");
			bItem = false;
		}else if (label.equals("channel")){
			Log.d(this.getClass().getName(), "<channel>");
		}else if (label.equals("item")){
			// Item-level values set in endElement go to this object until the next item tag
			// replaces it.
			xmlItem = new XMLItem();
			Log.d(this.getClass().getName(), "<item>");
			bItem = true;
		}else if (label.equals("media")){
			xmlMedia = new XMLMedia();
			Log.d(this.getClass().getName(), "<media>");
			// SAX getValue returns null for a missing attribute, so any attribute the tag omits is
			// stored as null.
			xmlMedia.setName(attributes.getValue("name"));
			xmlMedia.setId(attributes.getValue("id"));
			xmlMedia.setType(attributes.getValue("type"));
			xmlMedia.setToDownload(attributes.getValue("todownload"));
		}else if (label.equals("field")){
			xmlField = new XMLField();
			Log.d(this.getClass().getName(), "<field>");
			xmlField.setName(attributes.getValue("name"));
		}
			
	}

	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Character 13 is a carriage return. Every one is removed before trimming, so "Title\r\n
		// " becomes "Title".
		buffer = buffer.replace( String.valueOf((char) 13), "");  
		buffer = buffer.trim();
		
		if (localName.equals("rss")){
			Log.d(this.getClass().getName(), "</rss>");
		}else if (localName.equals("channel")){
			Log.d(this.getClass().getName(), "</channel>");
		}else if (localName.equals("title") && !bItem){
			xmlChannel.setTitle(buffer);
		}else if (localName.equals("link") && !bItem){
			xmlChannel.setLink(buffer);
		}else if (localName.equals("description") && !bItem){
			xmlChannel.setDescription(buffer);
		}else if (localName.equals("current_date")){
			xmlChannel.setCurrent_date(buffer);
		}else if (localName.equals("requires_update")){
			xmlChannel.setRequires_update(buffer);
		}else if (localName.equals("check_again")){
			xmlChannel.setCheck_again(buffer);
		}else if (localName.equals("item")){
			//</item>
			Log.d(this.getClass().getName(), "</item>");
			// Clearing the flag here sends any later title, link or description back to the
			// channel.
			bItem = false;
			xmlChannel.addItems(xmlItem);
		}else if (localName.equals("content_type")){
			xmlItem.setContent_type(buffer);
		}else if (localName.equals("category")){
			xmlItem.setCategory(buffer);
		}else if (localName.equals("title") && bItem){
			xmlItem.setTitle(buffer);
		}else if (localName.equals("description") && bItem){
			xmlItem.setDescription(buffer);
		}else if (localName.equals("link") && bItem){
			xmlItem.setLink(buffer);
		}else if (localName.equals("guid")){
			xmlItem.setGuid(buffer);
		}else if (localName.equals("uid")){
			xmlItem.setUid(buffer);
		}else if (localName.equals("pubDate")){
			xmlItem.setPubDate(buffer);
		}else if (localName.equals("status")){
			xmlItem.setStatus(buffer);
		}else if (localName.equals("menu_content_type")){
			xmlItem.setMenu_content_type(buffer);
		}else if (localName.equals("display_order")){
			xmlItem.setDisplay_order(buffer);
		}else if (localName.equals("album")){
			xmlItem.setAlbum(buffer);
		}else if (localName.equals("text")){
			xmlItem.setText(buffer);
		}else if (localName.equals("media")){
			//</media>
			Log.d(this.getClass().getName(), "</media>");
			// The media object from the latest media start tag is attached to the current item.
			xmlItem.addMedia(xmlMedia);
		}else if (localName.equals("field")){
			//</field>
			Log.d(this.getClass().getName(), "</field>");
			// The field's name came from its start tag attribute, and its text is the cleaned
			// buffer.
			xmlField.setText(buffer);
			xmlItem.addField(xmlField);
		}
		
	}


	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// A parser may deliver one text run in several chunks, so the chunks are appended rather
		// than assigned.
		buffer += new String(ch, start, length);
	}


	/**
	 * Complete only after the parser has finished the document.
	 */
	public XMLChannel getXmlChannel() {
		return xmlChannel;
	}

}
