/*
 * Fragment whose single button asks VK friends for help with the current level by sending the
 * level image and a fixed text. A click checks the network and the VK login, and opens the login
 * screen when there is no login. After that, a choice remembered in shared preferences either
 * posts on the player's own wall or opens FriendSelectorActivity; with no remembered choice, a
 * choice dialog is shown. Selected friends come back through onActivityResult, and each one gets
 * its own AsyncTask that posts on the friend's wall or sends a message. One progress dialog and
 * the disabled button cover the whole batch, and only the task for the last id closes them.
 */
package ru.prilavex.trendsbrands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.example.social.api.LoginVkActivity;
import com.example.social.api.VkApi;

import java.util.Arrays;

import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.Constants;
import ru.prilavex.trendsbrands.utils.StyledProgressDialog;
import ru.prilavex.trendsbrands.utils.Utils;

public class AskFriendFragment extends Fragment {
	private static final String TAG = "AskFriendFragment";
	private Button askFriendsBtn;
	private Context context;
	/**
	 * One dialog shared by every task in a batch; createProgressDialog shows it only when it is
	 * not already showing, so several tasks reuse the same instance.
	 */
	private StyledProgressDialog prDialog;
	/**
	 * Created on first use inside a background task and then reused by every later post or message
	 * from this fragment.
	 */
	private VkApi vkApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		prDialog = new StyledProgressDialog(context);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root of the layout is the button itself, so the inflated view is cast and also
		// returned as the fragment's view.
		askFriendsBtn = (Button) inflater.inflate(R.layout.fragment_ask_friend, container, false);
		askFriendsBtn.setOnClickListener(onAskButtonClickListener);
		
		return askFriendsBtn;

	}
	
	/**
	 * If there is no VK login, the login screen opens and posting resumes in onActivityResult
	 * under REQUEST_LOGIN_VK.
	 */
	private View.OnClickListener onAskButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Utils.isNetworkAvailable(context)) {
				if (Account.isLoggedInVk()) {
					createPostDialogAndPost();
				} else {
					startLoginActivity();
				}
			} else {
				Toast.makeText(context, getResources().getString(R.string.error_no_network_connection_str), Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	/**
	 * Start activity to login via VK.com.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(getActivity(), LoginVkActivity.class);
		// onActivityResult handles REQUEST_LOGIN_VK to continue posting after a successful
		// login.
		startActivityForResult(intent, Constants.REQUEST_LOGIN_VK);
	}

	/**
	 * Start posting activity/dialog or show dialog according is user choice
	 * remembered.
	 */
	private void createPostDialogAndPost() {
		// The network is checked again because this method is also reached from onActivityResult
		// after login, not only from the button.
		if (Utils.isNetworkAvailable(context)) {
			String choise = getChoiseRemembered();
			// A stored choice skips the dialog. CHOISE_POST_WALL posts straight to the player's
			// own wall, and CHOISE_SEND_FRIEND opens friend selection; any other non-null value
			// does nothing.
			if (choise != null) {
				startAutoPost(choise);
			} else {
				createChoiseDialog();
			}
		} else {
			Toast.makeText(context, context.getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
		}

	}

	private String getChoiseRemembered() {
		return context.getSharedPreferences(Constants.TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE).getString(Constants.ASK_FRIEND_CHOISE, null);
	}

	private void startAutoPost(String choise) {
		if (Constants.CHOISE_POST_WALL.equals(choise)) {
			runPostWallThread(Account.getVkUserId(), true);
		} else if (Constants.CHOISE_SEND_FRIEND.equals(choise)) {
			startFriendSelectorActivity();
		}

	}
	
	/**
	 * Create dialog to choose how post.
	 */
	private void createChoiseDialog() {	
		final StyledDialog dialog = new StyledDialog(context);
		dialog.setMessage(getString(R.string.dmsg_adk_friend));
		dialog.setTitle(getString(R.string.dttl_ask_friend));
	
		// The box always starts unticked here, unlike in AskFriendDialog, because this dialog
		// opens only when no choice is stored.
		dialog.setCheckboxState(false);
		dialog.setPositiveButton(getString(R.string.str_post_wall), new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The wall choice posts the question on the player's own wall.
				if (dialog.isChecked()) {
					rememberMyChoise(Constants.CHOISE_POST_WALL);
				}
				// isLast is true because this single post is the whole batch, so its task closes
				// the progress dialog.
				runPostWallThread(Account.getVkUserId(), true);
				dialog.dismiss();
			}
		});
	
		dialog.setNeutralButton(getString(R.string.str_post_friend), new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				if (dialog.isChecked()) {
					rememberMyChoise(Constants.CHOISE_SEND_FRIEND);
				}
				startFriendSelectorActivity();
				dialog.dismiss();
			}
		});
	
		dialog.show();
	}

	/**
	 * Save users choose.
	 */
	private void rememberMyChoise(String alwaysPostVia) {
		SharedPreferences mPrefs = context.getSharedPreferences(Constants.TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(Constants.ASK_FRIEND_CHOISE, alwaysPostVia);
		editor.commit();
		Log.d(TAG, "rememberMyChoise always post via " + alwaysPostVia);
	}
	
	/**
	 * FriendSelectorActivity does not read the launching intent here; it reuses it as its result.
	 */
	private void startFriendSelectorActivity() {
		Intent intent = new Intent(context, FriendSelectorActivity.class);
		// Results with REQUEST_FRIENDS bring the friend ids and the send mode back to onActivityResult.
		startActivityForResult(intent, Constants.REQUEST_FRIENDS);
	}
	
	/**
	 * The mode strings are the same resources FriendSelectorActivity returns for its two buttons.
	 * Each id gets its own task, and only the final index passes isLast as true. For example, with
	 * ids {a, b, c}, the tasks for a and b leave the dialog open and the task for c dismisses it.
	 * A mode that matches neither string starts nothing.
	 */
	private void askFriend(String[] friendIds, String postFriendMode) {
		if (getString(R.string.str_post_to_wall).equals(postFriendMode)) {
			for (int i = 0; i < friendIds.length; i++) {
				runPostWallThread(friendIds[i], (i == friendIds.length - 1));
			}
		} else if (getString(R.string.str_post_via_msg).equals(postFriendMode)) {
			for (int i = 0; i < friendIds.length; i++) {
				sendFriendViaMessage(friendIds[i], (i == friendIds.length - 1));
			}
		}
	
	}
	
	/**
	 * Create progress dialog for post on wall or sending message to friend.
	 */
	private void createProgressDialog() {
		// The button stays disabled and held pressed until dismissProgressDialog re-enables it for
		// the last task.
		askFriendsBtn.setClickable(false);
		askFriendsBtn.setPressed(true);
		if (!prDialog.isShowing()) {
			prDialog.setMessage(getString(R.string.dmsg_post_wait));
			prDialog.show();
		}
	}
	
	private void runPostWallThread(final String userId, final boolean isLast) {
		createProgressDialog();
		AsyncTask<String, String, Long> task = new AsyncTask<String, String, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// -1 remains the result when anything in the try block throws, and onPostExecute
				// reports that as a failure.
				Long status = -1L;
				try {
					final String text = getResources().getString(R.string.vk_post_str);
					if (vkApi == null) {
						vkApi = new VkApi(Account.getVkAccessToken(), getString(R.string.key_vk));
					}
					// The status from postMessageVk decides the toast: only a value above 0 counts
					// as success.
					status = vkApi.postMessageVk(userId, getBrandBitmap(), text);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return status;
			}

			@Override
			protected void onPostExecute(Long result) {
				// Only a positive status counts as a successful post; the last task closes the dialog either way.
				dismissProgressDialog(isLast);
				if (result > 0) {
					Toast.makeText(context, context.getResources().getString(R.string.str_post_sucessfull),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.error_post_question),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		task.execute();
	}
	
	/**
	 * Get brand image
	 * 
	 * @return bitmap
	 */
	private Bitmap getBrandBitmap() {
		// Decodes the level image that was passed to the hosting activity as EXTRA_LEVEL_RESOURCE.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getImageRecource());
		Log.d(TAG, "bitmap " + bitmap);
		return bitmap;
	}
	
	/**
	 * Get brand image recource.
	 * 
	 * @return image resource id
	 */
	private int getImageRecource() {
		// Returns 0 when the hosting intent has no EXTRA_LEVEL_RESOURCE extra.
		return getActivity().getIntent().getIntExtra(Constants.EXTRA_LEVEL_RESOURCE, 0);
	
	}
	
	
	/**
	 * Dismiss progress dialog.
	 * 
	 * @param isLast
	 *            is last progress dialog.
	 */
	private void dismissProgressDialog(boolean isLast) {
		// A task that is not last changes nothing here, so the dialog and the disabled button stay
		// until the last task finishes.
		if (prDialog != null && isLast) {
			prDialog.dismiss();
			askFriendsBtn.setClickable(true);
			askFriendsBtn.setPressed(false);
		}
	}
	
	
	/**
	 * Sends a message to a friend.
	 */

	private void sendFriendViaMessage(final String userId, final boolean isLast) {
		createProgressDialog();
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
		
				try {
					final String text = getResources().getString(R.string.vk_post_str);
					if (vkApi == null) {
						vkApi = new VkApi(Account.getVkAccessToken(), getString(R.string.key_vk));
					}
					vkApi.sendFriendMessage(userId, getBrandBitmap(), text);
					// The friend id serves only as a non-null success signal for onPostExecute.
					return userId;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returns null when sending failed.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dismissProgressDialog(isLast);
				Toast.makeText(context, context.getResources().getString(result != null ? R.string.str_post_sucessfull
						: R.string.error_post_question), Toast.LENGTH_SHORT).show();
			}
		};

		task.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, including an aborted login or a closed friend screen, only prints
		// the result code.
		if (resultCode == Activity.RESULT_OK) {
			
			switch (requestCode) {
	
			// Friend was selected.
			case Constants.REQUEST_FRIENDS:
	
				// The ids and the mode come from the extras that
				// FriendSelectorActivity.returnResult puts on its result intent.
				String[] friendIds = data.getStringArrayExtra(Constants.EXTRA_FRIEND_IDS);
				String postFriendMode = data.getStringExtra(Constants.EXTRA_SEND_FRIEND_MODE);
				askFriend(friendIds, postFriendMode);
				Log.i(TAG, "friendIds = " + Arrays.toString(friendIds));
				Log.v(TAG, "postFriendMode = " + postFriendMode);
				break;
	
			// Logged in via VK.com.
			case Constants.REQUEST_LOGIN_VK:
	
				// After a successful login the flow restarts at the network and remembered-choice
				// check.
				createPostDialogAndPost();
				break;
	
			default:
				break;
			}
	
		} else {
			System.out.println("onActivityResult resultCode " + resultCode);
		}
	}
}
