/*
 * Holds one video's display data for a list row, fixed at construction: its title, description, an
 * already decoded preview bitmap and the URL to play.
 */
package net.prisara.mobility.android.imp;

import android.graphics.Bitmap;

import net.prisara.mobility.android.ContentItem;

/**
 * A row of VideoListAdapter: a video with its preview image and the URL it plays.
 */
public class VideoItem implements ContentItem {
	private int id;
	private String title;
	private String description;
	/**
	 * A decoded Bitmap, unlike YouTubeItem, whose preview is the video URL itself.
	 */
	private Bitmap imagePreview;
	private String videoURL;

	public VideoItem(int id, String title, String description, Bitmap imagePreview, String videoURL) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.imagePreview = imagePreview;
		this.videoURL = videoURL;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Bitmap getImagePreview() {
		return imagePreview;
	}

	public String getVideoURL() {
		return videoURL;
	}
}
