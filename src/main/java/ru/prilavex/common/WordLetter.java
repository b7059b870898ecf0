/*
 * Slot in the answer word that tracks whether it holds a character and the id of the offer letter
 * that filled it. Its id is the view id plus 200, so it differs from the id OfferLetter derives
 * from the same view id, which adds 100.
 */
package ru.prilavex.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class WordLetter extends Letter{
	
	private boolean isEmpty = true;
	private int safedOfferLetterId;

	public WordLetter(ImageView iv, int viewId) {
		super(viewId + 200);
	}
	
	@Override
	public String toString() {
		return "" + letter + " isEmpty " + isEmpty;
	}

	@Override
	public Character getLetter(){
		return letter;
	}

	/**
	 * Storing a character always marks the slot as filled; setEmpty(true) is the only way to mark
	 * it empty again.
	 */
	public void setLetter(Character letter, Bitmap lImg, boolean isComplete) {
		this.letter = letter;
		this.setEmpty(false);
	}

	public int getSavedOfferLetterId() {
		return safedOfferLetterId;
	}

	public void setSafedOfferLetterId(int safedOfferLetterId) {
		this.safedOfferLetterId = safedOfferLetterId;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

}
