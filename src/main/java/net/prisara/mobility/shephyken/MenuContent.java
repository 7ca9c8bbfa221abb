package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

/**
 * One entry of the options menu: the CMS menu id, its caption and icon, and the intent it starts.
 */
public class MenuContent {
	private int menuID;
	private String caption;
	private BitmapDrawable icon;
	private Intent intent;

	public int getMenuID() {
		return menuID;
	}

	public void setMenuID(int menuID) {
		this.menuID = menuID;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public BitmapDrawable getIcon() {
		return icon;
	}

	public void setIcon(BitmapDrawable icon) {
		this.icon = icon;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
