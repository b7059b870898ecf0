/*
 * One hint pack in the shop: an image resource, how many hints it holds, its price and a discount,
 * plus a click listener for its buy button.
 */
package ru.prilavex.trendsbrands;

import android.view.View;

/**
 * One offer of the hints shop: a number of hints of one kind for a price.
 */
public class HintItem {
	private final int imageResource;
	private final int quantity;
	private final int cost;
	private final int discount;
	/**
	 * The only mutable field; it stays null until setButtonClickListener is called.
	 */
	private View.OnClickListener buttonClickListener;

	/**
	 * The four values are fixed here; only the listener can change later.
	 */
	public HintItem(int imageResource, int quantity, int cost, int discount) {
		this.imageResource = imageResource;
		this.quantity = quantity;
		this.cost = cost;
		this.discount = discount;
	}

	public int getImageResource() {
		return imageResource;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getCost() {
		return cost;
	}

	public int getDiscount() {
		return discount;
	}

	public View.OnClickListener getButtonClickListener() {
		return buttonClickListener;
	}

	public void setButtonClickListener(View.OnClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}
}
