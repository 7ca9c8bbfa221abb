/*
 * Mutable holder that is filled field by field while one item of a CMS answer is parsed. Every
 * scalar is kept as the raw string. The repeated media and field children are appended to Vectors
 * in the order they arrive.
 */
package net.prisara.mobility.http;

import java.util.Vector;

/**
 * One item of a CMS answer: an application, a menu or a piece of a menu's content, with its media
 * and fields.
 */
public class XMLItem {
	/**
	 * All scalars stay strings, so callers convert numbers such as display_order themselves; any
	 * value the answer left out stays null.
	 */
	private String content_type;
	private String category;
	private String title;
	private String description;
	private String link;
	private String guid;
	private String uid;
	private String pubDate;
	private String status;
	private String menu_content_type;
	/**
	 * Held as text, so ordering by it needs a numeric conversion first; compared as strings, "10"
	 * sorts before "9".
	 */
	private String display_order;
	private String album;
	private String text;
	/**
	 * Both lists start empty rather than null, so an item with no media or fields loops zero
	 * times; getMedia and getField return these same Vectors, not copies.
	 */
	private Vector<XMLMedia> media = new Vector<XMLMedia>();
	private Vector<XMLField> field = new Vector<XMLField>();

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMenu_content_type() {
		return menu_content_type;
	}

	public void setMenu_content_type(String menu_content_type) {
		this.menu_content_type = menu_content_type;
	}

	public String getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(String display_order) {
		this.display_order = display_order;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Vector<XMLMedia> getMedia() {
		return media;
	}

	public void addMedia(XMLMedia xmlMedia) {
		media.add(xmlMedia);
	}

	public Vector<XMLField> getField() {
		return field;
	}

	public void addField(XMLField xmlField) {
		field.add(xmlField);
	}
}
