package net.prisara.mobility.http;

/**
 * A named text value of an item, such as web_url or event_date.
 */
public class XMLField {
	private String name;
	private String text;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
