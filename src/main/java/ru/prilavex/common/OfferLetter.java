/*
 * Letter tile that gets its id in one of two ways: from a view id plus 100, or from a given id
 * together with its character.
 */
package ru.prilavex.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class OfferLetter extends Letter {

	public OfferLetter(ImageView iv, int viewId) {
		super(viewId + 100);

	}
	
	public OfferLetter(long randomId, char letter) {
		super(randomId);
		this.letter = letter;
		
	}
	
	public void setLetter(Character _letter, Bitmap lImg){
		this.letter = _letter;		
	
	}
}
