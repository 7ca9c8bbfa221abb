package net.prisara.mobility.http;

/**
 * A resource an item refers to: its role (name), resource id, MIME type and whether to fetch it.
 */
public class XMLMedia {
	private String name;
	private String id;
	private String type;
	private String toDownload;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * "N" means the resource is not to be downloaded.
	 */
	public String getToDownload() {
		return toDownload;
	}

	public void setToDownload(String toDownload) {
		this.toDownload = toDownload;
	}
}
