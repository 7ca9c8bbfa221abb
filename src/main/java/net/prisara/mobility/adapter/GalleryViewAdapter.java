/*
 * Reuses GridViewAdapter's cropped thumbnails and their binding, and only swaps the layout params
 * so that each thumbnail is a square one third of the display wide inside a Gallery.
 */
package net.prisara.mobility.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The photo thumbnails of GridViewAdapter in a gallery, each a third of the display wide.
 */
public class GalleryViewAdapter extends GridViewAdapter {
	private int thumbSize;

	public GalleryViewAdapter(Context context, Cursor cursor, Display display) {
		super(context, cursor);
		// Integer division, so a 720-pixel-wide display gives 240-pixel squares, three across.
		thumbSize = display.getWidth() / 3;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ImageView imageView = (ImageView) super.newView(context, cursor, parent);
		imageView.setLayoutParams(new Gallery.LayoutParams(thumbSize, thumbSize));
		return imageView;
	}
}
