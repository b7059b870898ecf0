/*
 * Tests the level list and the game screens under Robolectric, starting from TestApp's reset each
 * time. They cover the pager and its dots, winning and failing a word, the bulb and bomb hints,
 * the rate dialog, and OfferLetterAdapter's decoy removal driven directly. Checks read drawables
 * by resource id and count visible tiles instead of reading game state.
 */
package ru.prilavex.trendsbrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.prilavex.trendsbrands.TestApp.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.prilavex.trendsbrands.utils.Account;

@RunWith(RobolectricTestRunner.class)
public class LevelsAndPlayTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * Reads the resource id a view's background was created from, so backgrounds can be compared
	 * with R.drawable ids.
	 */
	private static int resId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Visible tiles on the board. */
	private static int tilesShown(GameActivity game) {
		return count(game.findViewById(R.id.offer_letters_linearlayout));
	}

	/**
	 * Counts visible leaf ImageViews below v. Only each leaf's own visibility is checked, not its
	 * parents'.
	 */
	private static int count(View v) {
		if (v instanceof ViewGroup) {
			int n = 0;
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i));
			return n;
		}
		return v instanceof ImageView && v.getVisibility() == View.VISIBLE ? 1 : 0;
	}

	/**
	 * Each child of the word container holds one slot image.
	 */
	private static ImageView slot(GameActivity game, int i) {
		ViewGroup slots = game.findViewById(R.id.ll_word_letters_container);
		return slots.getChildAt(i).findViewById(R.id.iv_slot);
	}

	@Test
	public void levelListShowsWalletProgressAndOneDotAPage() {
		LevelActivity levels = openPack(0, 0);
		assertEquals("0", text(levels.getWindow().getDecorView(), R.id.tv_wealth));
		// Level progress on a new start is 0 of the pack's 22 levels.
		assertEquals("0/22", text(levels.getWindow().getDecorView(), R.id.current_progress_tv));
		ViewPager pager = levels.findViewById(R.id.level_pager);
		// 22 levels on pages of 20 give 2 pages, the first one full.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(20, page(levels, 0).getAdapter().getCount());

		// The Canvas subclass only counts drawCircle calls, by paint style: index 0 counts filled
		// dots, index 1 counts outlined ones.
		final int[] dots = new int[2];
		levels.findViewById(R.id.indicator).draw(new Canvas() {
			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				dots[paint.getStyle() == Paint.Style.FILL ? 0 : 1]++;
			}
		});
		// Exactly one page, the current one, is drawn filled.
		assertEquals(1, dots[0]);
		assertEquals(1, dots[1]);
		assertEquals(1, ((LinearLayout) levels.findViewById(R.id.adds)).getChildCount());
		levels.findViewById(R.id.btn_add_money_from_level).performClick();
		assertNotNull(follow(levels, ShoppingCoinsActivity.class));
		levels.findViewById(R.id.btn_back_level_activity).performClick();
		assertTrue(levels.isFinishing());
	}

	@Test
	public void theRightWordWinsAndTheLevelListShowsItCompleted() {
		LevelActivity levels = openPack(0, 0);
		GameActivity game = openLevel(levels, 5);
		// Kept so the game's result can be delivered to the list later.
		Intent request = shadowOf(levels).getNextStartedActivityForResult().intent;
		assertEquals(6, ((ViewGroup) game.findViewById(R.id.ll_word_letters_container)).getChildCount());
		assertTrue(tilesShown(game) >= 12);

		// Level 5's word is АДИДАС. A win should add 3 coins, raise progress to 1/22, turn the
		// word background to the win drawable and show 3 coins.
		type(game, "АДИДАС");
		assertEquals(3, Account.getWealth());
		assertEquals("1/22", text(game.getWindow().getDecorView(), R.id.tv_current_progress));
		assertEquals(R.drawable.bg_word_letter_win, resId(game.findViewById(R.id.ll_bg_word_letters)));
		assertEquals(3, ((ViewGroup) game.findViewById(R.id.ll_coins_container)).getChildCount());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		game.findViewById(R.id.go_ahead_btn).performClick();
		assertTrue(game.isFinishing());

		// Hands the game's result back as the system would, after which the list shows the new
		// progress and wallet.
		shadowOf(levels).receiveResult(request, Activity.RESULT_OK, shadowOf(game).getResultIntent());
		assertEquals("1/22", text(levels.getWindow().getDecorView(), R.id.current_progress_tv));
		assertEquals("3", text(levels.getWindow().getDecorView(), R.id.tv_wealth));
		GridView grid = page(levels, 0);
		// Cell 4 of page 0 is level 5; its neighbour at 3 stays without a background.
		assertEquals(R.drawable.bg_word_letter_win, resId(grid.getAdapter().getView(4, null, grid)));
		assertNull(grid.getAdapter().getView(3, null, grid).getBackground());

		// Replaying a completed level should open it already solved, with the hints hidden.
		GameActivity again = openLevel(levels, 5);
		assertNotNull(again.findViewById(R.id.go_ahead_btn));
		assertNotNull(slot(again, 0).getDrawable());
		assertEquals(View.GONE, again.findViewById(R.id.ll_hints).getVisibility());
	}

	@Test
	public void aWrongWordFailsAndSlotsGiveTheirLettersBack() {
		GameActivity game = playLevel(2);
		int shown = tilesShown(game);
		// СТМ uses level 2's letters in the wrong order, so the word fails and 3 tiles leave the
		// board.
		type(game, "СТМ");
		assertEquals(R.drawable.bg_word_letter_fail, resId(game.findViewById(R.id.ll_bg_word_letters)));
		assertEquals(shown - 3, tilesShown(game));

		// Emptying slot 1 puts one tile back; tapping that tile refills the slot.
		tap(slot(game, 1));
		assertEquals(shown - 2, tilesShown(game));
		assertEquals(View.INVISIBLE, slot(game, 1).getVisibility());
		tap(tile(game, 'Т'));
		assertEquals(View.VISIBLE, slot(game, 1).getVisibility());

		// The clear button returns every tile, empties all 3 slots and restores the plain
		// background without spending coins.
		tap(game.findViewById(R.id.btn_remove_letters));
		assertEquals(shown, tilesShown(game));
		for (int i = 0; i < 3; i++) assertEquals(View.INVISIBLE, slot(game, i).getVisibility());
		assertEquals(R.drawable.bg_blue_tape, resId(game.findViewById(R.id.ll_bg_word_letters)));
		assertEquals(0, Account.getWealth());
	}

	@Test
	public void theBulbShowsTheHintOrSaysThereIsNone() {
		GameActivity game = playLevel(5);
		tap(game.findViewById(R.id.ll_bulb_hint));
		assertEquals("Three stripes", text(game.getWindow().getDecorView(), R.id.tv_text_hint));
		assertEquals(View.VISIBLE, game.findViewById(R.id.tv_text_hint).getVisibility());
		// After one bulb, the count read under 1000 and its label should both be 4.
		assertEquals(4, Account.getHintsQty(1000));
		assertEquals("4", text(game.getWindow().getDecorView(), R.id.tv_bulbs_qty));

		GameActivity noHint = playLevel(10);
		tap(noHint.findViewById(R.id.ll_bulb_hint));
		// A level without hint text shows a toast and spends nothing.
		assertEquals("Sorry no hint for this one", ShadowToast.getTextOfLatestToast());
		assertEquals(4, Account.getHintsQty(1000));
	}

	@Test
	public void withNoHintsLeftTheDialogOpensTheHintsShop() {
		GameActivity game = playLevel(5);
		// With that count at 0, the bulb should open a dialog whose positive button leads to the
		// hints shop.
		Account.setHintQty(0, 1000);
		tap(game.findViewById(R.id.ll_bulb_hint));
		press(R.id.btn_positive);
		assertNotNull(follow(game, ShoppingHintsActivity.class));
		assertEquals(View.GONE, game.findViewById(R.id.tv_text_hint).getVisibility());
	}

	@Test
	public void theBombPlacesTheEndsAndRemovesTheDecoys() {
		GameActivity game = playLevel(5);
		// One Д is placed before the bomb, so the bomb has to work around a filled slot.
		tap(tile(game, 'Д'));
		tap(game.findViewById(R.id.ll_bomb_hint));
		assertEquals(4, Account.getHintsQty(1001));
		assertEquals("4", text(game.getWindow().getDecorView(), R.id.tv_bombs_qty));
		// After the bomb only 4 tiles remain, and typing ДИДА into them wins.
		assertEquals(4, tilesShown(game));
		type(game, "ДИДА");
		assertEquals(3, Account.getWealth());

		GameActivity shortWord = playLevel(3);
		tap(shortWord.findViewById(R.id.ll_bomb_hint));
		// On level 3 the bomb should leave 3 + 2 tiles, fill the first slot, leave slot 3 empty
		// and disable itself.
		assertEquals(3 + 2, tilesShown(shortWord));
		assertNotNull(slot(shortWord, 0).getDrawable());
		assertNull(slot(shortWord, 3).getDrawable());
		assertFalse(shortWord.findViewById(R.id.ll_bomb_hint).isClickable());
	}

	@Test
	public void theRateDialogShowsAfterTheCountedWins() {
		GameActivity first = playLevel(1);
		// The rater's event count is set in its preferences so that the first win shows no dialog
		// and the second one does.
		first.getSharedPreferences("apprater", 0).edit().putInt("EventsCount", 12).commit();
		type(first, "ИЖ");
		assertNull(dialog());
		type(playLevel(2), "МТС");
		assertEquals("Rate Trends and Brands!", text(dialog().getWindow().getDecorView(), R.id.tv_title));
		shadowOf(first.getApplication()).checkActivities(true);
		press(R.id.btn_positive);
	}

	@Test
	public void theBombNeverRemovesATileWhoseLetterIsInASlot() {
		GameActivity game = playLevel(5);
		// Needs А×2, Д×2, И, С. Tile 6 (А) goes to a slot first and takes one А, so tile 0 takes
		// the last one. With n = 0 every tile the word does not need is removed: tile 4 (А) and
		// tiles 7–11 go, leaving 0, 1, 2, 3 and 5, which is 5 tiles.
		OfferLetterAdapter tiles = new OfferLetterAdapter(game, "АДИДАС", 12);
		for (char c : "АДИДАСАЖШЩНЯ".toCharArray()) tiles.addView(0, c, null);
		ViewGroup board = (ViewGroup) tiles.getView();
		tiles.removeLetter(6, null);
		idle();
		tiles.removeAllExcessiveLettersBut(0);
		assertEquals(5, count(board));
		// Only tile 6 is both invisible and not removed, so it is the one that comes back, giving
		// 6 tiles.
		tiles.returnLetter('А');
		assertEquals(6, count(board));
	}
}
