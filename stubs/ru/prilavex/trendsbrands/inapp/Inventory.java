// Part of the in-app billing stand-in (see IabHelper): the items a user owns.
package ru.prilavex.trendsbrands.inapp;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	boolean erasePurchase(String sku) {
		return purchases.remove(sku) != null;
	}
}
