/*
 * Robolectric tests of unlocking a pack with coins, the hints shop and the coins shop, each
 * starting from TestApp.reset. Coins and hint counts live in Account. The tests read them back
 * from the shared preferences file, or reload them by clearing Account's singleton. Ids 1000 and
 * 1001 are the bulb and bomb counters, as the shop's labels show. The coins shop goes through
 * IabHelper: two of its buttons add nothing here, a third adds 100, and an already owned purchase
 * is consumed when the shop opens.
 */
package ru.prilavex.trendsbrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.prilavex.trendsbrands.TestApp.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.prilavex.trendsbrands.inapp.IabHelper;
import ru.prilavex.trendsbrands.inapp.Purchase;
import ru.prilavex.trendsbrands.utils.Account;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void aLockedPackIsUnlockedWithEnoughCoins() {
		LevelPackActivity list = launch();
		Account.setWealth(50);
		// The second pack of the first bundle costs 50, exactly the wealth set, so the equal case
		// unlocks.
		pack(list, 0, 1).performClick();
		assertEquals("Unlock this pack for 50?", text(dialog().getWindow().getDecorView(), R.id.tv_message));
		press(R.id.btn_positive);
		assertEquals(0, Account.getWealth());
		// After unlocking, the list goes straight into the pack, whose id is 2.
		assertEquals(2, follow(list, LevelActivity.class).getIntent().getIntExtra("LevelPackId", 0));
		// The spent wallet is written under Wealth at once, not only on pause.
		assertEquals(0, list.getSharedPreferences("trends_and_brands_cache_file", 0).getInt("Wealth", -1));
		// Pause then resume makes the list rebuild its rows from the stored unlock.
		list.onPause();
		list.onResume();
		assertEquals("complete 0%", text(pack(list, 0, 1), R.id.level_progress_tv));
		assertEquals("0", text(list.getWindow().getDecorView(), R.id.wealth_level_pack_tv));
	}

	@Test
	public void tooFewCoinsOfferTheCoinsShop() {
		LevelPackActivity list = launch();
		// One coin short of the price.
		Account.setWealth(49);
		pack(list, 0, 1).performClick();
		assertEquals("Not enough coins", text(dialog().getWindow().getDecorView(), R.id.tv_title));
		// The positive button leads to the coins shop, and wealth and the lock stay as they were.
		press(R.id.btn_positive);
		assertNotNull(follow(list, ShoppingCoinsActivity.class));
		assertEquals(49, Account.getWealth());
		assertEquals("unlock for 50", text(pack(list, 0, 1), R.id.level_progress_tv));
	}

	@Test
	public void theHintsShopSellsBulbsAndBombs() throws Exception {
		// Account is built from the launched list before the shop is built directly, without an
		// intent.
		Account.getInstance(launch());
		Account.setWealth(50);
		ShoppingHintsActivity shop = Robolectric.buildActivity(ShoppingHintsActivity.class).setup().get();
		ListView lv = shop.findViewById(R.id.lv_shopping_hints);
		// Row 1 of the shop list is the bombs row, and its expandable part holds three offers.
		View bombs = lv.getAdapter().getView(1, null, lv);
		assertEquals("Bombs: clear the extra letters", text(bombs, R.id.tv_header_text));
		ViewGroup offers = bombs.findViewById(R.id.ll_expendable_layout);
		assertEquals(3, offers.getChildCount());
		assertEquals("10 pieces for 45c", text(offers.getChildAt(1), R.id.tv_hint_shop_quantity));
		assertEquals("5c discount", text(offers.getChildAt(1), R.id.tv_hint_shop_discount));

		// Buying 10 bombs for 45 takes the coins from 50 to 5 and the bombs from 5 to 15, and both
		// counters on screen follow.
		offers.getChildAt(1).findViewById(R.id.btn_buy_hint).performClick();
		assertEquals(5, Account.getWealth());
		assertEquals(15, Account.getHintsQty(1001));
		assertEquals("15", text(shop.getWindow().getDecorView(), R.id.tv_bombs_quantity));
		assertEquals("5", text(shop.getWindow().getDecorView(), R.id.tv_welth));
		View bulbs = lv.getAdapter().getView(0, null, lv);
		((ViewGroup) bulbs.findViewById(R.id.ll_expendable_layout)).getChildAt(0).findViewById(R.id.btn_buy_hint).performClick();
		// The first bulbs offer costs the remaining 5 coins and adds one bulb, from 5 to 6.
		assertEquals(6, Account.getHintsQty(1000));
		assertEquals(0, Account.getWealth());
		// After onPause, clearing the Account singleton and building it again still gives 15 and
		// 6, so the counters were stored.
		shop.onPause();

		setStatic(Account.class, "account", null);
		Account.getInstance(shop);
		assertEquals(15, Account.getHintsQty(1001));
		assertEquals(6, Account.getHintsQty(1000));

		// offers still holds the bombs row; with no coins its first offer only opens the
		// not-enough-coins dialog and changes nothing.
		offers.getChildAt(0).findViewById(R.id.btn_buy_hint).performClick();
		assertEquals("Not enough coins", text(dialog().getWindow().getDecorView(), R.id.tv_title));
		assertEquals(15, Account.getHintsQty(1001));
		assertEquals(0, Account.getWealth());
		press(R.id.btn_positive);
		assertNotNull(follow(shop, ShoppingCoinsActivity.class));
	}

	@Test
	public void theCoinsShopGoesThroughBillingThatAnswersUnpaid() {
		LevelPackActivity list = launch();
		// The list's add-money button opens the coins shop.
		list.findViewById(R.id.btn_add_money).performClick();
		ShoppingCoinsActivity shop = follow(list, ShoppingCoinsActivity.class);
		View root = shop.getWindow().getDecorView();
		// Both hint counters start at 5 after reset.
		assertEquals("5", text(root, R.id.tv_bulbs_quantity));
		assertEquals("5", text(root, R.id.tv_bombs_quantity));
		// The first and third buttons leave the wallet at 0, while the fourth adds 100 and the
		// wealth label follows.
		shop.findViewById(R.id.btn_buy_coins_one).performClick();
		shop.findViewById(R.id.btn_buy_coins_three).performClick();
		assertEquals(0, Account.getWealth());
		shop.findViewById(R.id.btn_buy_coins_four).performClick();
		assertEquals(100, Account.getWealth());
		assertEquals("100", text(root, R.id.tv_wealth_sh_cn));

		// Picklock only opens a dialog over the shop.
		shop.onPicklockClick(null);
		assertEquals("Picklock", text(dialog().getWindow().getDecorView(), R.id.tv_title));
		assertTrue(dialog().isShowing());
		shop.findViewById(R.id.btn_release_hints).performClick();
		assertNotNull(follow(shop, ShoppingHintsActivity.class));
		// Back finishes the shop.
		shop.findViewById(R.id.btn_back).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void anOwnedPurchaseIsConsumedWhenTheShopOpens() {
		Account.getInstance(launch());
		// A coins_200 purchase already owned before the shop exists is consumed on create, adding
		// 200 coins.
		IabHelper.addOwnedPurchase(new Purchase("coins_200", ""));
		ShoppingCoinsActivity shop = Robolectric.buildActivity(ShoppingCoinsActivity.class).setup().get();
		assertEquals(200, Account.getWealth());
		assertEquals("200", text(shop.getWindow().getDecorView(), R.id.tv_wealth_sh_cn));
		// A second shop finds nothing owned, so the wallet stays at 200 and the purchase counted
		// once.
		Robolectric.buildActivity(ShoppingCoinsActivity.class).setup();
		assertEquals(200, Account.getWealth());
		assertFalse(shop.isFinishing());
	}
}
