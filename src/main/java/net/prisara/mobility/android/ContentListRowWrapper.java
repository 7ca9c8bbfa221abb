package net.prisara.mobility.android;

import android.view.View;

/**
 * Binds one inflated row. base is the view in which subclasses look up child views.
 */
public abstract class ContentListRowWrapper {
	protected View base = null;
	
	public ContentListRowWrapper(View base) {
		this.base = base;
	}
	
	/**
	 * Called on every getView, including for recycled rows.
	 */
	public abstract void populateListRow(ContentItem ci);
}
