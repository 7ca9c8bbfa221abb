/*
 * Shows photos from a cursor as square, centre-cropped image tiles. newView makes an empty
 * ImageView for each slot the list creates. bindView decodes the current row's blob into it each
 * time that slot shows a row.
 */
package net.prisara.mobility.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import net.prisara.mobility.db.Photos;

/**
 * Photo thumbnails from the cursor's ITX_bData column. As a CursorAdapter, each item is the cursor
 * moved to its row.
 */
public class GridViewAdapter extends CursorAdapter {
	/**
	 * Edge of each grid tile in pixels; GalleryViewAdapter replaces these params after calling
	 * newView.
	 */
	private static final int THUMB_SIZE = 96;

	public GridViewAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new GridView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The column is looked up by name on every bind, so the cursor's projection must include
		// Photos.COL_DATA; the whole blob is decoded at its full size.
		byte[] blob = cursor.getBlob(cursor.getColumnIndex(Photos.COL_DATA));
		((ImageView) view).setImageBitmap(BitmapFactory.decodeByteArray(blob, 0, blob.length));
	}
}
