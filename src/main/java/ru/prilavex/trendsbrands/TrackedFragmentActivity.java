/*
 * Base activity that reports each start and stop to EasyTracker analytics. It also gives
 * subclasses helpers for opening the VK login screen, reading the stored sound setting and showing
 * short toasts.
 */
package ru.prilavex.trendsbrands;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.example.social.api.LoginVkActivity;
import com.google.analytics.tracking.android.EasyTracker;

import ru.prilavex.trendsbrands.utils.Constants;
import ru.prilavex.trendsbrands.utils.Utils;

public class TrackedFragmentActivity extends FragmentActivity {

	public void onStart() {
		super.onStart();
		// The tracker is told after the superclass has started the activity; onStop mirrors this
		// to end the tracked session.
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	void startVkLoginActivity(){
		// Without a network only an error toast is shown and no activity starts, so
		// onActivityResult never sees this request.
		if (Utils.isNetworkAvailable(this)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginVkActivity.class);
			// REQUEST_LOGIN_VK identifies this login when its result comes back in
			// onActivityResult.
			startActivityForResult(intent, Constants.REQUEST_LOGIN_VK);
		} else toast(getResources().getString(R.string.error_no_network_connection_str));

	}
	
	public boolean isSoundOn(){
		// Sound is off until the CACHE_SOUND_MODE flag has been stored as true.
		boolean soundMode = getSharedPreferences(Constants.TRENDS_BRANDS_CACHE_FILE, MODE_PRIVATE).getBoolean(Constants.CACHE_SOUND_MODE, false);
		Log.v(TAG, "isSoundOn "+soundMode);
		return soundMode;
	}
	
	private static final String TAG = "TrackedFragmentActivity";

	public void toast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	

}
