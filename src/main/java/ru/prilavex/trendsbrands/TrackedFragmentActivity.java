package ru.prilavex.trendsbrands;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.example.social.api.LoginVkActivity;
import com.google.analytics.tracking.android.EasyTracker;

import ru.prilavex.trendsbrands.utils.Utils;

public class TrackedFragmentActivity extends FragmentActivity {

	/**
	 * Start and stop are reported to EasyTracker in pairs, so each visible period of the activity
	 * is counted.
	 */
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	void startVkLoginActivity(){
		if (Utils.isNetworkAvailable(this)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginVkActivity.class);
			// Request code 10500 identifies this login when its result comes back in
			// onActivityResult.
			startActivityForResult(intent, 10500);
		} else toast(getResources().getString(R.string.error_no_network_connection_str));

	}
	
	public boolean isSoundOn(){
		// Sound is off until the "SoundMode" flag has been stored as true.
		boolean soundMode = getSharedPreferences("trends_and_brands_cache_file", MODE_PRIVATE).getBoolean("SoundMode", false);
		Log.v(TAG, "isSoundOn "+soundMode);
		return soundMode;
	}
	
	private static final String TAG = "TrackedFragmentActivity";

	public void toast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	

}
