/*
 * Robolectric tests of the settings screen, which each test reaches from the pack list's settings
 * button after TestApp.reset clears the app's singletons. They check four things against the rest
 * of the app: the sound toggle against a game's victory sound, and progress reset against the
 * wallet and pack locks. They also check the feedback and review intents, the remembered
 * ask-a-friend choice, and the two states of the VK login button. Account, DataBaseHelper and the
 * shared preferences file carry state from the settings screen to the activities the tests open
 * afterwards.
 */
package ru.prilavex.trendsbrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.prilavex.trendsbrands.TestApp.*;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.CheckBox;

import com.example.social.api.LoginVkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private LevelPackActivity list;
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		// reset must come before launch, or Account and DataBaseHelper would still hold an earlier
		// test's state.
		reset();
		list = launch();
		list.OnSettingsButtonClick(null);
		// follow asserts that the click started SettingsActivity, then builds it from that intent.
		settings = follow(list, SettingsActivity.class);
	}

	private static int backgroundRes(Button b) {
		// The drawable resource the background was created from is the only thing that tells the
		// on and off looks apart here.
		return shadowOf(b.getBackground()).getCreatedFromResId();
	}

	/**
	 * Opens levelId from the first pack, taps each letter of word on the board, then reads the
	 * game's private mp1 player by reflection and reports whether it is playing.
	 */
	private static boolean victoryPlays(int levelId, String word) throws Exception {
		GameActivity game = playLevel(levelId);
		type(game, word);
		return ((MediaPlayer) field(game, "mp1")).isPlaying();
	}

	@Test
	public void soundTogglesItsLookToastAndTheVictorySound() throws Exception {
		Button sound = settings.findViewById(R.id.btn_sound);
		// Sound is off after reset, so the first click turns it on.
		assertEquals(R.drawable.btn_sound_off, backgroundRes(sound));
		sound.performClick();
		assertEquals("Sound on", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_sound_on, backgroundRes(sound));
		assertTrue(settings.isSoundOn());
		// The setting has to reach a newly launched game, not only this screen.
		assertTrue(victoryPlays(1, "ИЖ"));

		sound.performClick();
		assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_sound_off, backgroundRes(sound));
		// With sound off, a different level is played and its mp1 must stay silent.
		assertFalse(victoryPlays(2, "МТС"));
	}

	@Test
	public void resetProgressEmptiesTheWalletAndLocksThePacksAgain() throws Exception {
		// Coins, an unlocked pack 2 and a completed level 1 give the reset something to undo in
		// each place.
		Account.setWealth(120);
		DataBaseHelper.getInstance(list).unlockLevelPack(2);
		DataBaseHelper.getInstance(list).setLevelCompleted(1);
		settings.onResetProgressClick(null);
		press(R.id.btn_positive);
		// Up to 100 rounds of a 50 ms sleep plus an idled looper, about five seconds, give
		// background work real time to end and close the dialog.
		for (int i = 0; i < 100 && dialog().isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(dialog().isShowing());
		assertEquals(0, Account.getWealth());
		// onResume is called by hand so the list reads again the progress and wealth that changed
		// while settings was in front.
		list.onResume();
		assertEquals("complete 0%", text(pack(list, 0, 0), R.id.level_progress_tv));
		// The second pack shows its unlock price again, so the earlier unlockLevelPack(2) was
		// undone.
		assertEquals("unlock for 50", text(pack(list, 0, 1), R.id.level_progress_tv));
		assertEquals("0", text(list.getWindow().getDecorView(), R.id.wealth_level_pack_tv));
	}

	@Test
	public void feedbackMailsSupportAndReviewOpensTheStore() {
		settings.onFeedbackClick(null);
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail intent names the support address as its first recipient.
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		settings.onRewiewClick(null);
		// Review opens the store's market link for the app's own package.
		assertEquals("market://details?id=ru.prilavex.trendsbrands",
				shadowOf(settings).getNextStartedActivity().getData().toString());

		// With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
		// resolves the intent, and feedback then falls back to a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings.onFeedbackClick(null);
		assertEquals("There is no email application installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAskFriendChoiceIsRememberedOrForgotten() {
		settings.onAskSettingsClick(null);
		CheckBox box = dialog().findViewById(R.id.checkbox);
		assertFalse(box.isChecked());
		box.setChecked(true);
		// The neutral button stores the checked choice as SendFriend in the preferences file.
		press(R.id.btn_neutral);
		assertEquals("SendFriend", settings.getSharedPreferences("trends_and_brands_cache_file", 0).getString("AskFriendChoise", null));

		// Once signed in, the remembered choice sends the game's ask button straight to the friend
		// selector.
		Account.setVkAccount("token", "1");
		GameActivity game = playLevel(3);
		askButton(game).performClick();
		assertEquals(FriendSelectorActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// The dialog opens checked from the stored choice, and unchecking it then pressing
		// negative removes the key.
		settings.onAskSettingsClick(null);
		box = dialog().findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		box.setChecked(false);
		press(R.id.btn_negative);
		assertNull(settings.getSharedPreferences("trends_and_brands_cache_file", 0).getString("AskFriendChoise", null));
	}

	@Test
	public void vkLoginTurnsTheButtonToLogoutAndBack() throws Exception {
		Button vk = settings.findViewById(R.id.btn_vk_log);
		assertEquals("VK login", vk.getText().toString());
		vk.performClick();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginVkActivity.class.getName(), login.getComponent().getClassName());
		// The sign-in activity itself doesn't run; the account is set here before RESULT_OK is fed
		// back, and the button relabels on that result.
		Account.setVkAccount("token", "1");
		shadowOf(settings).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("VK logout", vk.getText().toString());

		vk.performClick();
		// When signed in, the button asks for confirmation instead, and its negative button is the
		// one that logs out.
		assertEquals("Log out of VK?", text(dialog().getWindow().getDecorView(), R.id.tv_message));
		press(R.id.btn_negative);
		assertFalse(Account.isLoggedInVk());
		assertEquals("VK login", vk.getText().toString());
		vk.performClick();
		assertEquals(LoginVkActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// After a fresh reset and launch the account is still logged out, so the logout was stored
		// and not only held in memory.
		reset();
		list = launch();
		list.OnSettingsButtonClick(null);
		assertFalse(Account.isLoggedInVk());
		assertEquals("VK login", text(follow(list, SettingsActivity.class).getWindow().getDecorView(), R.id.btn_vk_log));
	}
}
