package net.prisara.mobility.android.imp;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.prisara.mobility.android.ContentItem;
import net.prisara.mobility.android.ContentListAdapter;
import net.prisara.mobility.android.ContentListRowWrapper;
import net.prisara.mobility.shephyken.R;

/**
 * Every item passed in must be a VideoItem, because the row wrapper casts to it.
 */
public class VideoListAdapter extends ContentListAdapter {
	public VideoListAdapter(
			Activity context, ArrayList<VideoItem> items, int rowLayoutId) {
		super(context, items, rowLayoutId);
	}
	
	@Override
	public ContentListRowWrapper getListItemWrapperInstance(View base) {
		return new VideoListRowWrapper(base);
	}

	/**
	 * Child views are looked up on first use and then kept, so findViewById runs once per inflated
	 * row rather than on every bind.
	 */
	private class VideoListRowWrapper extends ContentListRowWrapper {
		TextView title = null;
		TextView description = null;
		ImageView imagePreview = null;

		public VideoListRowWrapper(View base) {
			super(base);
		}

		/**
		 * The cast is unchecked; an item of another type throws ClassCastException.
		 */
		public void populateListRow(ContentItem info) {
			this.getTitle().setText(((VideoItem)info).getTitle());
			this.getDescription().setText(((VideoItem)info).getDescription());
			this.getImagePreview().setImageBitmap(((VideoItem)info).getImagePreview());
			
		}
		
		/**
		 * The row layout must contain these ids, otherwise the getter returns null and the setter
		 * call fails.
		 */
		public TextView getTitle() {
			if(title == null) {
				title = (TextView) base.findViewById(R.id.videoListRowTitle);
			}
			return title;
		}

		public TextView getDescription() {
			if(description == null) {
				description = (TextView) base.findViewById(R.id.videoListRowDescription);
			}
			return description;
		}
		
		public ImageView getImagePreview() {
			if(imagePreview == null) {
				imagePreview = (ImageView) base.findViewById(R.id.videoListRowImage);
			}
			return imagePreview;
		}		
	}
}
