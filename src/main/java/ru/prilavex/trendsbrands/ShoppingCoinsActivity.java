/*
 * Coin shop: sells consumable coin packs through IabHelper in-app billing and credits the coins to
 * the Account wallet. onCreate builds the UI, shows the wallet and starts billing setup. When
 * setup succeeds, the inventory of the three coin SKUs is queried, and a pack that is owned but
 * not yet consumed is consumed. A buy button stores the pack size in coinsBaught and launches the
 * purchase flow. Its result comes back through onActivityResult into the helper, then to
 * mPurchaseFinishedListener, which starts consumption; mConsumeFinishedListener credits
 * coinsBaught. The account is saved on pause and the helper is disposed on destroy.
 */
package ru.prilavex.trendsbrands;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.prilavex.trendsbrands.inapp.IabHelper;
import ru.prilavex.trendsbrands.inapp.IabResult;
import ru.prilavex.trendsbrands.inapp.Inventory;
import ru.prilavex.trendsbrands.inapp.Purchase;
import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.Constants;

public class ShoppingCoinsActivity extends TrackedFragmentActivity implements
		View.OnClickListener {
	private static final String SKU_COINS_200 = "coins_200";
	private static final String SKU_COINS_500 = "coins_500";
	private static final String SKU_COINS_50 = "coins_50";
	// Debug tag, for logging
	static final String TAG = "TrendsBrends Buy coins";
	IabHelper mHelper;
	/**
	 * Shared between the buy buttons, the inventory check and the consume callback: it is set
	 * before a purchase or consumption starts and read only when consumption succeeds. Example:
	 * tapping the 200 pack sets it to 200, and a successful consume adds 200 to the wallet.
	 */
	private int coinsBaught;
	// request code for the purchase flow
	private static final int RC_REQUEST = 10001;
	private Account account;
	private TextView wealthTv;

	protected void onPause() {
		// Saving before super.onPause persists any wallet change each time the screen leaves the
		// foreground.
		Account.getInstance(this).save();
		super.onPause();
	}

	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Packs are checked in the order 50, 200, 500, and only the first unconsumed one found is
		// consumed in this pass.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for unconsumed coin purchases and consume the first one
			 * found.
			 */

			// Do we have the 50 coins?
			Purchase coins50Purchase = inventory.getPurchase(SKU_COINS_50);
			// The early return skips updateWealthView here, because the consume listener refreshes
			// the view when it finishes.
			if (coins50Purchase != null && verifyDeveloperPayload(coins50Purchase)) {
				Log.d(TAG, "We have gas. Consuming it.");
				coinsBaught = 50;
				mHelper.consumeAsync(inventory.getPurchase(SKU_COINS_50),
						mConsumeFinishedListener);
				return;
			} else {
				Purchase coins200Purchase = inventory.getPurchase(SKU_COINS_200);
				if (coins200Purchase != null && verifyDeveloperPayload(coins200Purchase)) {
					Log.d(TAG, "We have gas. Consuming it.");
					coinsBaught = 200;
					mHelper.consumeAsync(inventory.getPurchase(SKU_COINS_200),
							mConsumeFinishedListener);
					return;
				} else {
					Purchase coins500Purchase = inventory.getPurchase(SKU_COINS_500);
					if (coins500Purchase != null && verifyDeveloperPayload(coins500Purchase)) {
						Log.d(TAG, "We have gas. Consuming it.");
						coinsBaught = 500;
						mHelper.consumeAsync(inventory.getPurchase(SKU_COINS_500),
								mConsumeFinishedListener);
						return;
					}
				}
			}

			// Reached only when no unconsumed pack was found, so the view just shows the current
			// wallet.
			updateWealthView();
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Coins are credited only on successful consumption; on failure the wallet is
			// unchanged.
			if (result.isSuccess()) {
				// successfully consumed, so the coins go to the wallet
				Log.d(TAG, "Consumption successful. Provisioning.");

				account.addMoneyToWallet(coinsBaught);
				alert("You baught " + coinsBaught + " coins! You now have "
						+ String.valueOf(Account.getWealth()) + " coins");
			} else {
				complain("Error while consuming: " + result);
			}
			// Runs after both success and failure so the shown balance matches
			// Account.getWealth().
			updateWealthView();
			Log.d(TAG, "End consumption flow.");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		// After dispose the field is set to null, and the check keeps a missing helper from being
		// disposed.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_coins);
		account = Account.getInstance(this);
		initUi();
		wealthTv = (TextView) findViewById(R.id.tv_wealth_sh_cn);

		// wealthTv must be looked up before this call, because updateWealthView writes to it.
		updateWealthView();
		// Billing setup is asynchronous, so the inventory check runs later, in the setup callback.
		initializeBilling();

	}

	private void initUi() {
		Button buyCoinsOneBtn = (Button) findViewById(R.id.btn_buy_coins_one);
		buyCoinsOneBtn.setOnClickListener(this);
		Button buyCoinsTwoBtn = (Button) findViewById(R.id.btn_buy_coins_two);
		buyCoinsTwoBtn.setOnClickListener(this);
		Button buyCoinsThreeBtn = (Button) findViewById(R.id.btn_buy_coins_three);
		buyCoinsThreeBtn.setOnClickListener(this);
		Button buyCoinsFourBtn = (Button) findViewById(R.id.btn_buy_coins_four);
		buyCoinsFourBtn.setOnClickListener(this);
		Button releaseHintsBtn = (Button) findViewById(R.id.btn_release_hints);
		releaseHintsBtn.setOnClickListener(this);
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);

		TextView bulbQtyTv = (TextView) findViewById(R.id.tv_bulbs_quantity);
		TextView bombQtyTv = (TextView) findViewById(R.id.tv_bombs_quantity);
		// Hint counts are read once when the screen is built and are not refreshed elsewhere in
		// this activity.
		bulbQtyTv.setText(Integer.toString(Account.getHintsQty(Constants.HINT_TYPE_BULB)));
		bombQtyTv.setText(Integer.toString(Account.getHintsQty(Constants.HINT_TYPE_BOMB)));
	}

	private void updateWealthView() {
		wealthTv.setText(Integer.toString(Account.getWealth()));
	}

	private void initializeBilling() {
		// The helper uses this public key to check the signature of purchase data returned by
		// billing.
		String base64EncodedPublicKey = getResources().getString(
				R.string.base64EncodedPublicKey);

		boolean debug = false;
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(debug);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// If setup fails, no inventory query is made and the error is only logged through
				// complain.
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				List<String> skulist = new ArrayList<String>();
				skulist.add(SKU_COINS_50);
				skulist.add(SKU_COINS_200);
				skulist.add(SKU_COINS_500);
				// Passing true asks for SKU details as well as owned purchases for the listed
				// SKUs.
				mHelper.queryInventoryAsync(true, skulist, mGotInventoryListener);
			}
		});

	}

	public void onClick(View v) {

		String payload = "";
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_release_hints:
			Intent intent = new Intent(this, ShoppingHintsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_buy_coins_one:
			coinsBaught = 50;

			// coinsBaught is set before the flow starts because the purchase and consume callbacks
			// do not set it themselves.
			mHelper.launchPurchaseFlow(this, SKU_COINS_50, RC_REQUEST, mPurchaseFinishedListener,
					payload);

			break;
		case R.id.btn_buy_coins_two:
			coinsBaught = 200;

			mHelper.launchPurchaseFlow(this, SKU_COINS_200, RC_REQUEST, mPurchaseFinishedListener,
					payload);

			break;
		case R.id.btn_buy_coins_three:
			coinsBaught = 500;

			mHelper.launchPurchaseFlow(this, SKU_COINS_500, RC_REQUEST, mPurchaseFinishedListener,
					payload);
			break;
		case R.id.btn_buy_coins_four:

			// adds coins without a purchase
			Account.addMoneyToWallet(100);
			// There is no billing callback in this branch, so the balance is refreshed right away.
			updateWealthView();
			break;
		}
	}

	public void onPicklockClick(View v) {
		final StyledDialog dialog = new StyledDialog(this);
		dialog.setTitle(R.string.dttl_picklock);
		dialog.setMessage(R.string.dmsg_picklock);
		dialog.setPositiveButton(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});
		dialog.show();
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// A failed purchase or a failed payload check returns before consumption, so no coins
			// are credited.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Each of the three coin SKUs is consumed right away, which allows it to be bought
			// again and triggers the credit; other SKUs are not consumed here.
			if (purchase.getSku().equals(SKU_COINS_50)) {
				Log.d(TAG, "Purchase is gas. Starting gas consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(SKU_COINS_200)) {
				Log.d(TAG, "Purchase is gas. Starting gas consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals(SKU_COINS_500)) {
				Log.d(TAG, "Purchase is gas. Starting gas consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// The developer payload is not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}

	/**
	 * Logs at error level, then passes the message to alert, which also only writes to the log, so
	 * the user sees nothing.
	 */
	void complain(String message) {
		Log.e("logTag", "**** TRENDSBRANDS Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		Log.d("logTag", "Showing alert dialog: " + message);
	}

	public void buyCoins(int coinsNumbetToBuy) {
		// Sends a random UUID as the developer payload, while the buttons in onClick send an empty
		// string.
		String payload = UUID.randomUUID().toString();
		mHelper.launchPurchaseFlow(this, SKU_COINS_50, RC_REQUEST, mPurchaseFinishedListener,
				payload);
	}

	@Override
	public void toast(String msg) {
		// Shows a short toast with the given text.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
