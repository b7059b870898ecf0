/*
 * Counts victories in the "apprater" shared preferences and periodically asks the player to rate
 * the app. When the stored count passes the threshold, onVictoryEvent shows a StyledDialog and
 * resets the counter; otherwise it increments the count. The positive button opens the store page
 * and sets a flag that makes every later call return at once.
 */
package ru.prilavex.trendsbrands.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import ru.prilavex.trendsbrands.R;
import ru.prilavex.trendsbrands.StyledDialog;

public class MyAppRater {

	/**
	 * Compared with the stored count minus one. Counts 1 through 13 are stored by the first
	 * thirteen victories, so the fourteenth call reads 13, and 13 - 1 >= 12 shows the dialog.
	 */
	private final static int VICTORIES_UNTIL_PROMPT = 12;
	private static String APP_TITLE = null;
	private static final String TAG = "MyAppRater";
	private static String APP_PNAME = null;

	public static void onVictoryEvent(Context context) {
		setConstants(context);
		final SharedPreferences sp = context.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();

		if (isDontShowAgain(sp))
			return;

		Log.v(TAG, "VICTORIES_UNTIL_PROMPT " + VICTORIES_UNTIL_PROMPT);
		int eventsCount = getVictoryEventsCount(sp);

		// After a reset the count is 0 again, so the dialog returns every fourteenth victory until
		// the player accepts.
		if ((eventsCount - 1) >= VICTORIES_UNTIL_PROMPT) {
			showRateDialog(context, editor);
			// The counter is reset as soon as the dialog is shown, before the player picks a
			// button, so choosing later simply restarts the count.
			resetCounter(editor);
			Log.i(TAG, "resetCounter " + sp.getInt("EventsCount", 0));

		} else {
			increaseCounter(editor, eventsCount);
		}
	}

	/**
	 * sets app title and app package name values.
	 */
	private static void setConstants(Context c) {
		// Static fields are refreshed on each call because the click listener reads APP_PNAME
		// after this method has returned.
		APP_TITLE = c.getString(R.string.app_name);
		APP_PNAME = c.getPackageName();
	}

	private static void increaseCounter(final SharedPreferences.Editor editor, int eventsCount) {
		eventsCount++;
		editor.putInt("EventsCount", eventsCount);
		editor.commit();
		Log.i(TAG, "increaseCounter ");
	}

	private static void resetCounter(final SharedPreferences.Editor editor) {
		editor.putInt("EventsCount", 0);
		editor.commit();
		Log.i(TAG, "resetCounter ");
	}

	private static int getVictoryEventsCount(final SharedPreferences sp) {
		int eventsCount = sp.getInt("EventsCount", 0);
		Log.i(TAG, "getVictoryEventsCount " + eventsCount);
		return eventsCount;
	}

	private static void showRateDialog(final Context c, final SharedPreferences.Editor editor) {
		final StyledDialog dialog = new StyledDialog(c);
		dialog.setTitle(c.getString(R.string.dttl_rate_app) + " " + APP_TITLE
				+ "!");
		dialog.setMessage(c.getString(R.string.dmsg_rate_app));
		dialog.setPositiveButton(null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Uses the market: scheme with the package name; if no app can handle it, the
					// exception is only logged.
					c.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				// The flag is set even when opening the store failed, so the prompt never returns
				// after this button is pressed.
				dontShowAgain(editor);
			}
		});
		dialog.setNegativeButtonText(R.string.str_later);
		dialog.show();
	}

	private static void dontShowAgain(final SharedPreferences.Editor editor) {
		editor.putBoolean("DontShowAgain", true);
		editor.commit();
		Log.i(TAG, "dontShowAgain true");
	}

	private static boolean isDontShowAgain(final SharedPreferences sp) {
		return sp.getBoolean("DontShowAgain", false);
	}

}
