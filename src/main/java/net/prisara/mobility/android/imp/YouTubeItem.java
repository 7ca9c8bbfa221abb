package net.prisara.mobility.android.imp;

import net.prisara.mobility.android.ContentItem;

/**
 * A row of YouTubeListAdapter: a video whose URL is also its preview, shown embedded.
 */
public class YouTubeItem implements ContentItem {
	private int id;
	private String title;
	private String description;
	private String videoURL;

	public YouTubeItem(int id, String title, String description, String videoURL) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.videoURL = videoURL;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The embedded preview is the video itself.
	 */
	public String getImagePreview() {
		return videoURL;
	}

	public String getVideoURL() {
		return videoURL;
	}
}
