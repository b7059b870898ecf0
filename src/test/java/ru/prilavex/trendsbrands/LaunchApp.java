/*
 * Starts the app under Robolectric with native graphics as a device would, prints the wallet,
 * every bundle with its packs' names and progress, and the coming-soon text, then draws the
 * launcher window into a PNG. Its state comes from TestApp's reset and launch.
 */
package ru.prilavex.trendsbrands;

import static ru.prilavex.trendsbrands.TestApp.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: opens the launcher as a device would, prints the pack list and
 * writes a screenshot to target/launcher.png. Not one of the tests (surefire doesn't pick it up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		reset();
		LevelPackActivity list = launch();
		System.out.println("Wallet: " + text(list.getWindow().getDecorView(), R.id.wealth_level_pack_tv) + " coins");
		ListView lv = list.findViewById(R.id.levels_listview);
		// The count leaves out the footer rows, so b runs over bundle rows only.
		for (int b = 0; b < lv.getAdapter().getCount() - lv.getFooterViewsCount(); b++) {
			// Each row is built fresh from the adapter with no recycled view.
			View row = lv.getAdapter().getView(b, null, lv);
			System.out.println(text(row, R.id.tv_header_text));
			ViewGroup packs = row.findViewById(R.id.ll_expendable_layout);
			// Each child of the expandable layout is one pack, with its name and progress texts.
			for (int p = 0; p < packs.getChildCount(); p++) {
				System.out.println("  " + text(packs.getChildAt(p), R.id.level_name_tv) + ": "
						+ text(packs.getChildAt(p), R.id.level_progress_tv));
			}
		}
		System.out.println(list.getString(R.string.str_coming_soon1));
		View screen = list.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the shot covers the whole window.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The relative path resolves against the working directory, so the target folder must
		// exist there.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launcher.png");
	}
}
