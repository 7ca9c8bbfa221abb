package net.prisara.mobility.android;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each row view keeps its wrapper in its tag, so a recycled row is rebound without new lookups.
 * Subclasses only supply the wrapper type.
 */
public abstract class ContentListAdapter extends ArrayAdapter<ContentItem> {
	private Activity context = null;
	private int rowLayoutId = -1;
	
	
	public ContentListAdapter(
			Activity context, ArrayList items, int rowLayoutId) {
		super(context, rowLayoutId, items);
		this.context = context;
		this.rowLayoutId = rowLayoutId;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentListRowWrapper wrapper = null;
		Date dStartTime = new Date();
		View row = convertView;
		
		if(row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(rowLayoutId, null);
			
			wrapper = getListItemWrapperInstance(row);
			// The reuse branch casts the tag straight back, so every row this adapter creates must
			// carry a wrapper.
			row.setTag(wrapper);
		} else {
			Log.d("aaaaaaaaaaaaaaa","Wraper row reuse");
			wrapper = (ContentListRowWrapper) row.getTag();
		}
		
		
		// Runs for new and recycled rows alike. populateListRow must overwrite every field it
		// sets, or old values show through.
		wrapper.populateListRow(getItem(position));
		
		Date dEndTime = new Date();
		// Logs the milliseconds spent building this row.
		Log.d("aaaaaaaaaa",Long.toString(dEndTime.getTime()-dStartTime.getTime()));
		return row;
	}

	public abstract ContentListRowWrapper getListItemWrapperInstance(View base);
}
