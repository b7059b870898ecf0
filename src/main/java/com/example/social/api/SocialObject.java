/*
 * Contract for a selectable list item that exposes an id, a name, a thumbnail and extra info, and
 * can bind itself to an ImageView.
 */
package com.example.social.api;

import android.widget.ImageView;

public interface SocialObject {
	public long getId();
	public String getName();
	public String getThumb();
	public String getAdditionalInfo();
	public boolean isSelected();
	public void setSelected(boolean selected);
	public void setImageView(ImageView iv);

}
