/*
 * Lets the player pick VK friends and returns them to the caller together with a send mode.
 * onCreate binds the views and starts loading the friend list in the background. On success the
 * list gets an adapter, a text filter and a click listener that toggles selection and shows the
 * two send buttons while anything is selected. On a failure or an empty list the activity closes
 * with a toast. Either send button puts the selected ids and its own label string, as the mode,
 * into the result and finishes with RESULT_OK.
 */
package ru.prilavex.trendsbrands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.social.api.KException;
import com.example.social.api.VkApi;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

import ru.prilavex.common.Friend;
import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.Constants;

public class FriendSelectorActivity extends TrackedFragmentActivity {
	private static final String TAG = "ManageContactFragment";
	private Button sendWallButton;
	private ProgressBar pb;
	private ListView listView;
	private FriendSelectorAdapter adapter;
	/**
	 * Written by the background task and read in onPostExecute on the UI thread; it stays null if
	 * loading throws.
	 */
	private List<Friend> listFriends;
	private Button sendMsgButton;
	private Context context;
	private TextView postModeTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_selector);
		this.context = this;
		initUi();
		loadListFriends();

	}
	
	private void initUi() {
		listView = (ListView) findViewById(R.id.lv_friends);
		sendMsgButton = (Button) findViewById(R.id.btn_send_msg);
		sendWallButton = (Button) findViewById(R.id.btn_send_wall);
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		
	}

	private void savePostMode(String postMode) {
		SharedPreferences mPrefs = getSharedPreferences(Constants.TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(Constants.CACHE_ASK_FRIEND_MODE, postMode);
		editor.commit();
	}
	
	public void onBackButtonClick(View v) {
		finish();
	}

	/**
	 * The label strings double as mode values, because AskFriendFragment.askFriend compares
	 * against the same resources.
	 */
	public void onSendWallButtonClick(View v) {
		returnResult(getString(R.string.str_post_to_wall));
	}

	public void onSendMsgButtonClick(View v) {
		returnResult(getString(R.string.str_post_via_msg));

	}
	
	private void loadListFriends() {

		pb.setVisibility(View.VISIBLE);

		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// This VkApi gets the user id as its second argument, while AskFriendFragment
				// passes the app key string there.
				VkApi vk = new VkApi(Account.getVkAccessToken(), Account.getVkUserId());

				try {
					listFriends = vk.getFriendsList();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (KException e) {
					e.printStackTrace();
				}

				// The return value is ignored; onPostExecute judges success only by listFriends.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null or empty list finishes without setResult, so the caller receives
				// RESULT_CANCELED and only logs the result code.
				if ((listFriends != null) && (listFriends.size() > 0)) {
					pb.setVisibility(View.GONE);

					setListView();
				} else {
					finish();
					Toast.makeText(context, getString(R.string.error_empty_list_friends), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		task.execute();

	}
	
	private void setListView() {

		// The watcher is attached before the adapter exists, but it fires only on typing, and by
		// then setListView has already assigned the adapter on the UI thread.
		setFilterEditView();

		adapter = new FriendSelectorAdapter(context, listFriends);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
	}
	
	private void setFilterEditView() {
		EditText myFilter = (EditText) findViewById(R.id.et_filter);
		myFilter.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change refilters the adapter with the whole current text, not just the
				// typed change.
				adapter.getFilter().filter(s.toString());
			}
		});

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d(TAG, "onItemClick " + id);
			// Selection is tracked by the friend's string id, looked up through the adapter by the
			// clicked position.
			String friendId = adapter.getItemStringId(position);
			if (adapter.isItemSelected(friendId)) {
				adapter.unselectItem(friendId);
			} else {
				adapter.selectItem(friendId);
			}

			// The send buttons are visible only while at least one friend is selected, so
			// returnResult cannot be reached with an empty selection.
			if ((adapter.getSelectedItems()).isEmpty()) {
				setButtonsVisibility(View.INVISIBLE);
			} else {
				setButtonsVisibility(View.VISIBLE);
			}
			// Redraws the rows so the changed selection state shows.
			adapter.notifyDataSetChanged();
		}
	};
	
	private void setButtonsVisibility(int visibility) {
		sendWallButton.setVisibility(visibility);
		sendMsgButton.setVisibility(visibility);
	}
	
	private void returnResult(String postMode) {
		// The launching intent is reused as the result intent, so any extras it already carried
		// are returned as well.
		Intent intent = getIntent();
		// Converts the selected ids into a String array for the EXTRA_FRIEND_IDS extra that
		// AskFriendFragment reads back.
		intent.putExtra(Constants.EXTRA_FRIEND_IDS, adapter.getSelectedItems().toArray(new String[0]));
		intent.putExtra(Constants.EXTRA_SEND_FRIEND_MODE, postMode);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
