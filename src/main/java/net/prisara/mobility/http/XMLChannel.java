/*
 * Collects one parsed channel: header values are set one by one, and items are appended to a
 * Vector in the order they arrive.
 */
package net.prisara.mobility.http;

import java.util.Vector;

/**
 * The channel of a CMS answer as SummaryHandler reads it: its header values and its items.
 */
public class XMLChannel {
	private String title;
	private String link;
	private String description;
	/**
	 * Kept as raw text; nothing here parses or converts the date.
	 */
	private String current_date;
	private String requires_update;
	private String check_again;
	/**
	 * Created up front so that getItems never returns null; getItems hands out this same live
	 * Vector, so callers see later additions and can change it.
	 */
	private Vector<XMLItem> items = new Vector<XMLItem>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrent_date() {
		return current_date;
	}

	public void setCurrent_date(String current_date) {
		this.current_date = current_date;
	}

	/**
	 * "type,count" pairs separated by "|", for example "menu,2|7,5".
	 */
	public String getRequires_update() {
		return requires_update;
	}

	public void setRequires_update(String requires_update) {
		this.requires_update = requires_update;
	}

	public String getCheck_again() {
		return check_again;
	}

	public void setCheck_again(String check_again) {
		this.check_again = check_again;
	}

	public Vector<XMLItem> getItems() {
		return items;
	}

	public void addItems(XMLItem item) {
		items.add(item);
	}
}
