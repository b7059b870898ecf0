/*
 * Robolectric tests of VK sign-in, the friend selector and a game's ask-a-friend flow. Each runs
 * against a VkServer started in setUp, set up for the app by configureApp before launch, and
 * stopped in tearDown. Tokens come from vk.signIn for a user id, and the server's fields set the
 * user's answer or collect the posts and messages that arrive. Network work runs on background
 * threads, so await alternates real sleeps with idling the main looper until a condition holds.
 * The sign-in screen is driven by fetching its page and passing the redirect to the WebView's
 * client by hand.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.social.api.LoginVkActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.prilavex.trendsbrands.utils.Account;
import vkserver.VkServer;

@RunWith(RobolectricTestRunner.class)
public class VkTest {
	private VkServer vk;

	@Before
	public void setUp() throws Exception {
		// reset comes first so that launch builds Account anew.
		reset();
		vk = VkServer.start();
		vk.configureApp();
		Account.getInstance(launch());
	}

	@After
	public void tearDown() {
		// Tests that stop the server themselves get stop called again here.
		vk.stop();
	}

	/** Idles the main looper until the condition holds, background work going on meanwhile. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 25 ms, about five seconds, before the final assert fails.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(condition.call());
	}

	/** Opens the sign-in screen and follows the stand-in's redirect as the WebView would. */
	private static LoginVkActivity signIn() throws Exception {
		LoginVkActivity login = Robolectric.buildActivity(LoginVkActivity.class).setup().get();
		// The WebView is the content frame's only child, since LoginVkActivity sets it as its
		// content view.
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// The URL the activity loaded is fetched for real, with redirects off, so that the 302 and
		// its Location header can be read.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// When Location starts with the redirect address, onRedirect reads access_token and
		// user_id from the part after #, turned into a query string.
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		return login;
	}

	@Test
	public void signInStoresTheTokenAndUserId() throws Exception {
		// The server signs in user 3, so the redirect's user_id is 3.
		vk.signInUser = 3;
		LoginVkActivity login = signIn();
		// RESULT_OK is set only when both the token and the user id are in the redirect.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertEquals("3", Account.getVkUserId());
		assertNotNull(Account.getVkAccessToken());
	}

	@Test
	public void aRefusedSignInOrBackCancels() throws Exception {
		// A denied sign-in still reaches onRedirect and finishes, but with the token or user id
		// missing the result stays the RESULT_CANCELED set in onCreate.
		vk.userDenies = true;
		LoginVkActivity login = signIn();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertFalse(Account.isLoggedInVk());

		LoginVkActivity back = Robolectric.buildActivity(LoginVkActivity.class).setup().get();
		// Back before any redirect also leaves the RESULT_CANCELED from onCreate.
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertFalse(Account.isLoggedInVk());
	}

	@Test
	public void theSelectorListsFiltersChecksAndReturnsFriends() throws Exception {
		// Signed in as user 1, whose friends fill the three rows checked below.
		Account.setVkAccount(vk.signIn(1), "1");
		final FriendSelectorActivity selector = Robolectric.buildActivity(FriendSelectorActivity.class).setup().get();
		final ListView lv = selector.findViewById(R.id.lv_friends);
		// The adapter is set only once the friend list has arrived.
		await(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		final View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Anna Smirnova", text(row, R.id.tv_name));
		// The picture loads in the background; the progress bar goes GONE when it ends, and only
		// then is a bitmap expected.
		await(() -> row.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getBitmap());

		EditText filter = selector.findViewById(R.id.et_filter);
		filter.setText("Bor");
		// The filtered count is awaited rather than read at once.
		await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Boris Volkov", text(lv.getAdapter().getView(0, null, lv), R.id.tv_name));
		// Three taps on the one filtered row: the first checks it and shows the wall button, the
		// second unchecks it and hides the message button, the third checks it again.
		lv.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, selector.findViewById(R.id.btn_send_wall).getVisibility());
		lv.performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, selector.findViewById(R.id.btn_send_msg).getVisibility());
		lv.performItemClick(null, 0, 0);
		// Clearing the filter keeps that row checked, and position 2 of the full list is checked
		// too, making two friends.
		filter.setText("");
		await(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 2, 0);
		assertEquals(View.VISIBLE, selector.findViewById(R.id.btn_send_msg).getVisibility());

		// The wall button returns the checked ids, compared as a set since their order isn't
		// asserted, and the mode to wall.
		selector.onSendWallButtonClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		Intent result = shadowOf(selector).getResultIntent();
		assertEquals(new HashSet<String>(Arrays.asList("3", "4")),
				new HashSet<String>(Arrays.asList(result.getStringArrayExtra("FriendIds"))));
		assertEquals("to wall", result.getStringExtra("FriendSendMode"));
	}

	@Test
	public void aBadTokenOrNoFriendsCloseTheSelector() throws Exception {
		// Once with a token the server rejects and once with a real one for user 5; both must
		// close the selector the same way.
		for (String token : new String[] { "bad-token", vk.signIn(5) }) {
			Account.setVkAccount(token, "5");
			final FriendSelectorActivity selector = Robolectric.buildActivity(FriendSelectorActivity.class).setup().get();
			await(() -> selector.isFinishing());
			assertEquals("No friends to ask", ShadowToast.getTextOfLatestToast());
			// No adapter is ever set when there is nothing to list.
			assertNull(((ListView) selector.findViewById(R.id.lv_friends)).getAdapter());
		}
	}

	@Test
	public void withoutNetworkTheAskButtonOnlyToasts() {
		GameActivity game = playLevel(5);
		// With no active network the ask button only toasts and starts nothing.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		askButton(game).performClick();
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void notSignedInTheAskSignsInThenPostsOnTheChosenFriendsWalls() throws Exception {
		GameActivity game = playLevel(5);
		// With no VK account after reset, the ask button first opens the sign-in.
		askButton(game).performClick();
		Intent login = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginVkActivity.class.getName(), login.getComponent().getClassName());
		// The sign-in activity doesn't run; the account is set here, then RESULT_OK is fed back to
		// the game.
		Account.setVkAccount(vk.signIn(1), "1");
		shadowOf(game).receiveResult(login, Activity.RESULT_OK, null);

		// The neutral button of the dialog that follows chooses friends and opens the selector.
		press(R.id.btn_neutral);
		Intent selector = shadowOf(game).getNextStartedActivity();
		assertEquals(FriendSelectorActivity.class.getName(), selector.getComponent().getClassName());
		// The selector's result goes straight to the game: ids 2 and 3, wall mode.
		shadowOf(game).receiveResult(selector, Activity.RESULT_OK, new Intent()
				.putExtra("FriendIds", new String[] { "2", "3" }).putExtra("FriendSendMode", "to wall"));
		// Both posts and the success toast are awaited together.
		await(() -> vk.posts.size() == 2 && "Your friends were asked".equals(ShadowToast.getTextOfLatestToast()));
		for (VkServer.Post post : vk.posts) {
			assertEquals("wall", post.kind);
			assertEquals("Help me guess this brand in Trends and Brands!", post.message);
			// Each wall post carries the question text and a non-empty picture.
			assertTrue(post.photo.length > 0);
		}
		assertEquals(new HashSet<Long>(Arrays.asList(2L, 3L)),
				new HashSet<Long>(Arrays.asList(vk.posts.get(0).toId, vk.posts.get(1).toId)));
	}

	@Test
	public void friendsChosenByMessageGetTheQuestionWithThePicture() throws Exception {
		Account.setVkAccount(vk.signIn(1), "1");
		GameActivity game = playLevel(5);
		// Two rounds: the first succeeds with the server up, then the server is stopped so the
		// second fails; each waits for the button to be clickable again.
		for (String toast : new String[] { "Your friends were asked", "Could not ask your friends" }) {
			askButton(game).performClick();
			press(R.id.btn_neutral);
			shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
					.putExtra("FriendIds", new String[] { "4" }).putExtra("FriendSendMode", "by message"));
			await(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && askButton(game).isClickable());
			vk.stop();
		}
		// Only the first round's message reached the server.
		assertEquals("message", vk.posts.get(0).kind);
		assertEquals(4, vk.posts.get(0).toId);
		assertNotNull(vk.posts.get(0).photo);
	}

	@Test
	public void aRememberedWallChoicePostsStraightOnTheOwnWall() throws Exception {
		// A token the server rejects, with PostWall remembered: the ask posts at once, showing no
		// dialog, and fails.
		Account.setVkAccount("bad-token", "1");
		GameActivity refused = playLevel(5);
		refused.getSharedPreferences("trends_and_brands_cache_file", 0).edit().putString("AskFriendChoise", "PostWall").commit();
		askButton(refused).performClick();
		await(() -> "Could not ask your friends".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog().isShowing());

		// With a good token the remembered choice posts once on user 1's own wall and starts no
		// activity.
		Account.setVkAccount(vk.signIn(1), "1");
		GameActivity game = playLevel(5);
		askButton(game).performClick();
		await(() -> vk.posts.size() == 1 && "Your friends were asked".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, vk.posts.get(0).toId);
		assertEquals("wall", vk.posts.get(0).kind);
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
