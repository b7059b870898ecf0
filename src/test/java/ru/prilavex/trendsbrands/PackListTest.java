/*
 * Checks the first-start pack list against the bundled data: two bundles plus one footer row, the
 * first pack's name and progress, the unlock prices of locked packs and an empty wallet. It also
 * follows the add-money button and the back handler.
 */
package ru.prilavex.trendsbrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.prilavex.trendsbrands.TestApp.*;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.prilavex.trendsbrands.utils.Account;

@RunWith(RobolectricTestRunner.class)
public class PackListTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void firstStartListsTheBundlesAndPacksFromTheData() {
		LevelPackActivity list = launch();
		ListView lv = list.findViewById(R.id.levels_listview);
		// The footer row is not a bundle, so it is subtracted from the count.
		assertEquals(2, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		assertEquals(1, lv.getFooterViewsCount());
		assertEquals("Brands", text(lv.getAdapter().getView(0, null, lv), R.id.tv_header_text));
		assertEquals("Classics", text(pack(list, 0, 0), R.id.level_name_tv));
		assertEquals("complete 0%", text(pack(list, 0, 0), R.id.level_progress_tv));
		// A locked pack shows its price instead of a percentage; the second pack costs 50 and the
		// first pack of the second bundle costs 200.
		assertEquals("unlock for 50", text(pack(list, 0, 1), R.id.level_progress_tv));
		assertEquals("unlock for 200", text(pack(list, 1, 0), R.id.level_progress_tv));
		assertEquals("0", text(list.getWindow().getDecorView(), R.id.wealth_level_pack_tv));

		list.findViewById(R.id.btn_add_money).performClick();
		assertNotNull(follow(list, ShoppingCoinsActivity.class));
		// Calls the handler directly with a null view; the list activity should finish.
		list.onBackButtonClick(null);
		assertTrue(list.isFinishing());
	}
}
