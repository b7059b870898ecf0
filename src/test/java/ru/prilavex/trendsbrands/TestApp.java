package ru.prilavex.trendsbrands;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;

/** Drives the app as a player would, from the launcher on. */
final class TestApp {

	/** The app's singletons outlive a test; Robolectric gives each test a new app. */
	static void reset() throws Exception {
		setStatic(Account.class, "account", null);
		setStatic(DataBaseHelper.class, "dbHelper", null);
		setStatic(LetterAdapter.class, "alphabetMap", null);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static LevelPackActivity launch() {
		return Robolectric.buildActivity(LevelPackActivity.class).setup().get();
	}

	/** The activity that the last one started, brought up. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A pack's view of the pack list, as the list's adapter makes it. */
	static View pack(LevelPackActivity list, int bundle, int pack) {
		ListView lv = list.findViewById(R.id.levels_listview);
		View row = lv.getAdapter().getView(bundle, null, lv);
		return ((ViewGroup) row.findViewById(R.id.ll_expendable_layout)).getChildAt(pack);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static LevelActivity openPack(int bundle, int pack) {
		LevelPackActivity list = launch();
		pack(list, bundle, pack).performClick();
		return follow(list, LevelActivity.class);
	}

	/** The grid of a page of the level list. */
	static GridView page(LevelActivity levels, int page) {
		ViewPager pager = levels.findViewById(R.id.level_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			if (grid.getAdapter().getItemId(0) == page * 20 + 1) return grid;
		}
		throw new AssertionError("no page " + page);
	}

	/** Taps a level of the first page and opens its game. */
	static GameActivity openLevel(LevelActivity levels, int levelId) {
		GridView grid = page(levels, 0);
		int pos = levelId - 1;
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, levelId);
		return follow(levels, GameActivity.class);
	}

	static GameActivity playLevel(int levelId) {
		return openLevel(openPack(0, 0), levelId);
	}

	/** The game's ask-a-friend button, the root of AskFriendFragment's view. */
	static View askButton(GameActivity game) {
		return ((ViewGroup) game.findViewById(R.id.ask_friend_fragment)).getChildAt(0);
	}

	/** A tile on the board that shows this letter, or null. */
	static ImageView tile(GameActivity game, char c) {
		return find(game.findViewById(R.id.offer_letters_linearlayout), String.valueOf(c));
	}

	private static ImageView find(View v, String letter) {
		if (v instanceof ImageView && letter.equals(v.getContentDescription()) && v.getVisibility() == View.VISIBLE) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = find(((ViewGroup) v).getChildAt(i), letter);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void tap(View v) {
		v.performClick();
		idle();
	}

	static void type(GameActivity game, String letters) {
		for (char c : letters.toCharArray()) {
			tap(tile(game, c));
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void press(int buttonId) {
		dialog().findViewById(buttonId).performClick();
		idle();
	}
}
