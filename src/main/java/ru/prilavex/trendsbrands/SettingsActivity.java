/*
 * Settings screen: it toggles the game sound, links or unlinks the VK account, resets game
 * progress, opens a feedback email and opens the app's store page. The sound choice is stored as a
 * boolean in the app's SharedPreferences file and shown as the sound button's background. initUi
 * sets the single VK button's text and listener from Account.isLoggedInVk(). It runs on create and
 * again after logout, while a successful login result switches the button to logout directly. A
 * progress reset goes through three steps: a confirmation dialog, then a progress dialog, then a
 * background task that zeroes the wallet, saves the account and clears level progress in the
 * database.
 */
package ru.prilavex.trendsbrands;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONException;

import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.Constants;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;
import ru.prilavex.trendsbrands.utils.StyledProgressDialog;

public class SettingsActivity extends TrackedFragmentActivity {

	private static final String TAG = "SettingsActivity";
	private Context context;
	private Button soundButton;
	private static final String COMPANY_EMAIL = "support@mail.example";
	/**
	 * Attached to vkButton only while a VK account is logged in; it asks for confirmation before
	 * anything is cleared.
	 */
	View.OnClickListener vkLogoutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			createLogoutDialog();
		}
	};

	View.OnClickListener vkLoginClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startVkLoginActivity();
		}
	};
	private Button vkButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners and the AsyncTask can reach the activity as a Context.
		context = this;
		setContentView(R.layout.activity_settings);
		initUi();
	}

	private void initUi() {
		soundButton = (Button) findViewById(R.id.btn_sound);
		soundButton
				.setBackgroundResource(isSoundOn() ? R.drawable.btn_sound_on
						: R.drawable.btn_sound_off);
		vkButton = (Button) findViewById(R.id.btn_vk_log);
		// The same button serves both actions, so text and listener are always swapped together; a
		// mismatch would show "logout" but start a login.
		if (Account.isLoggedInVk()) {
			vkButton.setText(R.string.str_vk_logout);
			vkButton.setOnClickListener(vkLogoutClickListener);
		} else {
			vkButton.setText(R.string.str_vk_login);
			vkButton.setOnClickListener(vkLoginClickListener);
		}
	}

	/**
	 * The account and database work runs off the UI thread, and onPostExecute dismisses pd back on
	 * the UI thread; a null pd is allowed and simply not dismissed.
	 */
	public void resetProgress(final StyledProgressDialog pd) {
		AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
			protected String doInBackground(String... params) {
				// reset the wallet and store the account
				Account.setWealth(0);
				// Wealth is zeroed before save() so the stored account already holds zero coins.
				Account.getInstance(context).save();

				// delete completed levels from db
				DataBaseHelper dbHelper = DataBaseHelper
						.getInstance(SettingsActivity.this.context);

				// A JSONException is only printed, and the task still returns normally, so the
				// progress dialog is dismissed even if the database reset fails.
				try {
					dbHelper.resetProgress();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
		asyncTask.execute();
	}

	public void onResetProgressClick(View v) {
		createResetDialog();
	}

	public void onFeedbackClick(View v) {
		sendEmail();
	}

	public void onRewiewClick(View v) {
		try {
			// Opens the store listing for this package through a market: URI; if no app handles
			// it, the exception is only printed and the tap has no visible effect.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + this.getPackageName())));
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}

	}

	public void onBackButtonClick(View v) {
		finish();
	}

	public void onAskSettingsClick(View v) {
		launchAskFriendDialog();
	}

	public void onSetSoundClick(View v) {
		// Reads the current state and writes the opposite, so each tap flips on to off or off to
		// on and updates the background and toast to match.
		boolean isOn = isSoundOn();
		if (isOn) {
			editSharedPreferences(Constants.CACHE_SOUND_MODE, false);
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			Toast.makeText(context, R.string.str_sound_off, Toast.LENGTH_SHORT)
					.show();
		} else {
			editSharedPreferences(Constants.CACHE_SOUND_MODE, true);
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			Toast.makeText(context, R.string.str_sound_on, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void editSharedPreferences(String cacheSoundModeKey,
			boolean soundMode) {
		SharedPreferences settings = getSharedPreferences(
				Constants.TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = settings.edit();
		spe.putBoolean(Constants.CACHE_SOUND_MODE, soundMode);
		// commit() writes synchronously, so the new value is on disk before the toast appears.
		spe.commit();
	}

	private void createLogoutDialog() {
		final StyledDialog dialog = new StyledDialog(this);
		dialog.setTitle(R.string.str_vk_logout);
		dialog.setMessage(R.string.dmsg_vk_logout);
		// "Stay" only closes the dialog; the logout itself is on the negative "Leave" button.
		dialog.setPositiveButton(R.string.str_stay, new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.str_leave,
				new View.OnClickListener() {
					public void onClick(View view) {
						// Clearing the VK credentials and saving comes before initUi, because
						// initUi reads the login state to switch the button back to "login".
						Account.setVkAccount(null, null);
						Account.getInstance(context).save();
						initUi();
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void launchAskFriendDialog() {
		final AskFriendDialog dialog = new AskFriendDialog(
				SettingsActivity.this, Constants.MODE_ASK_FRIEND_DIALOG_SETTINGS);
		dialog.show();
	}

	private void createResetDialog() {

		final StyledDialog dialog = new StyledDialog(this);
		dialog.setMessage(getString(R.string.dmsg_reset_progress));
		dialog.setTitle(getString(R.string.dttl_reset_progress));
		dialog.setPositiveButton(getString(R.string.str_ok),
				new View.OnClickListener() {
					public void onClick(View view) {
						// The confirmation closes first, and the progress dialog passed to
						// resetProgress stays up until the background reset finishes.
						dialog.dismiss();
						// progress view
						StyledProgressDialog pd = new StyledProgressDialog(
								context);
						pd.show();
						resetProgress(pd);
					}
				});
		dialog.show();
	}

	private void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		// EXTRA_EMAIL takes an array of recipients, even for a single address.
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { COMPANY_EMAIL });

		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "There is no email application installed.",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with REQUEST_LOGIN_VK changes the UI, flipping the button to logout; any
		// other result code is just printed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constants.REQUEST_LOGIN_VK:
				vkButton.setText(R.string.str_vk_logout);
				vkButton.setOnClickListener(vkLogoutClickListener);
				break;
			default:
				break;
			}
		} else {
			System.out.println("onActivityResult resultCode " + resultCode);
		}
	}

}
