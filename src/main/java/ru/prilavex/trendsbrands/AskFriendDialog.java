/*
 * Shows a styled dialog that asks how the player wants to ask friends for help, and can store that
 * choice in shared preferences. show() picks the message from the mode and ticks the checkbox when
 * a choice is already stored. It then wires three buttons. The wall and friend buttons store their
 * constant when the box is ticked. OK clears the stored choice when the box is unticked. The value
 * under ASK_FRIEND_CHOISE is what AskFriendFragment reads to post without asking.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import ru.prilavex.trendsbrands.utils.Constants;

public class AskFriendDialog {
	private static final String TAG = "AskFriendDialog";
	private Context context;
	private String mode;

	public AskFriendDialog(Context context, String mode) {
		this.context = context;
		this.mode = mode;
	}

	/**
	 * Return true if a "post via" choice is remembered.
	 */
	private boolean isCheckBoxChecked() {
		String choise = context.getSharedPreferences(Constants.TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE).getString(Constants.ASK_FRIEND_CHOISE, null);
		return choise != null;
	}

	public void show() {
		final StyledDialog dialog = new StyledDialog(context);
		dialog.setMessage(getMessageAccordingMode());
		dialog.setTitle(context.getString(R.string.dttl_ask_friend));

		// The box starts ticked whenever some choice is already stored under ASK_FRIEND_CHOISE.
		dialog.setCheckboxState(isCheckBoxChecked());
		dialog.setPositiveButton(context.getString(R.string.str_post_wall), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isChecked()) {
					rememberMyChoise(Constants.CHOISE_POST_WALL);
				}
				dialog.dismiss();
			}
		});

		dialog.setNeutralButton(context.getString(R.string.str_post_friend), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isChecked()) {
					rememberMyChoise(Constants.CHOISE_SEND_FRIEND);
				}
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton(context.getString(R.string.str_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writing null removes the key, so the next request asks again; ticking the box
				// and pressing OK keeps whatever was already stored.
				if (!dialog.isChecked()) {
					rememberMyChoise(null);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Any mode other than the game or settings constant, null included, gives a null message.
	 */
	private String getMessageAccordingMode() {
		if (Constants.MODE_ASK_FRIEND_DIALOG_GAME.equals(mode)) {
			return context.getString(R.string.dmsg_adk_friend);
		} else if (Constants.MODE_ASK_FRIEND_DIALOG_SETTINGS.equals(mode)) {
			return context.getString(R.string.dmsg_adk_friend_settings);
		}
		return null;
	}

	/**
	 * Save users choose.
	 */
	private void rememberMyChoise(String alwaysPostVia) {
		SharedPreferences mPrefs = context.getSharedPreferences(Constants.TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(Constants.ASK_FRIEND_CHOISE, alwaysPostVia);
		// commit() writes synchronously, so the choice is already stored when the dialog closes.
		editor.commit();
		Log.d(TAG, "rememberMyChoise always post via " + alwaysPostVia);
	}
}
