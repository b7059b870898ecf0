/*
 * Home list of level-pack bundles with the coin balance. On start it fills the database when it
 * holds no bundles, then shows the bundles through LevelPackAdapter with a "coming soon" footer.
 * The list and the balance are rebuilt on every resume, so unlocks and coin purchases made on
 * other screens show up, and the shared Account is saved on every pause.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;

import ru.prilavex.common.PacksBundle;
import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;

public class LevelPackActivity extends TrackedFragmentActivity implements View.OnClickListener{

	private static final String TAG = "LevelPackActivity";
	private TextView wealthTextView;
	private Account account;
	private ListView levelPacksLostView;
	private ArrayAdapter<PacksBundle> adapter;
	private Context context;
	
	final private String TRENDS_BRANDS_CACHE_FILE="trends_and_brands_cache_file";
	
	  /**
	   * Saving on pause persists any coins spent or earned while this screen or its dialogs were
	   * in front.
	   */
	  @Override
	  protected void onPause() {
	    Account.getInstance( context ).save();
	    super.onPause();
	  }

	  @Override
		public void onResume(){
	  	super.onResume();
	  	updateWealthTextView();
			setListView();
		}	
	  
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView( R.layout.activity_level_pack );
			context=this;
			account=Account.getInstance( context );
			Button addMoneyBtn=(Button) findViewById( R.id.btn_add_money );
			addMoneyBtn.setOnClickListener( this );
						
			wealthTextView=(TextView)findViewById( R.id.wealth_level_pack_tv );
			updateWealthTextView();
			// The first start fills the database from assets/data.json.
			DataBaseHelper dbHelper=DataBaseHelper.getInstance( context );
			if(dbHelper.getBundlesList().isEmpty()){
				// A JSONException is only printed, so the list below can come up empty.
				try { dbHelper.initDataBase(); } catch (JSONException e) { e.printStackTrace(); }
			}
			setListView();
			
		}

		/**
		 * Runs from both onCreate and onResume, so at first launch it runs twice; each run builds
		 * a new adapter from a fresh database read.
		 */
		private void setListView() {
			DataBaseHelper dbHelper=DataBaseHelper.getInstance( context );
			
			List<PacksBundle> bundlesList=
					dbHelper.getBundlesList();
			
			adapter=new LevelPackAdapter( this, bundlesList  );
			levelPacksLostView=(ListView)findViewById( R.id.levels_listview );
			
			//for coming soon view
			if(levelPacksLostView.getFooterViewsCount()==0){
				levelPacksLostView.addFooterView( getComingSoonView() );
			}
			levelPacksLostView.setAdapter( adapter  );
			
		}
		
		private View getComingSoonView() {
			View v= LayoutInflater.from( this ).inflate( R.layout.coming_soon_view, null );
			Log.d(TAG, "getComingSoonView "+v);
			return v;
		}

		public void onBackButtonClick(View v) {
			finish();  
		}
		
		public void OnSettingsButtonClick(View v) {
			Intent intent=new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}
		
		/**
		 * Reads the cached value under "Level pack" plus the number, e.g. "Level pack3", and gives
		 * 0 when nothing is stored.
		 */
		private int getLevelPackProgress(int number){
			SharedPreferences progressCache=getSharedPreferences( TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE );
			int progress=progressCache.getInt( "Level pack"+number, 0 );
			return progress;
		}

		/**
		 * Each button opens another activity on top of this one; the balance shown here is
		 * refreshed when this screen resumes.
		 */
		@Override
		public void onClick( View v ) {
			Intent intent;
			switch(v.getId()){
			case R.id.btn_add_money:
				intent=new Intent(this, ShoppingCoinsActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_settings:				
				intent=new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			}
		}
	
		private void updateWealthTextView() {
			wealthTextView.setText(Integer.toString(Account.getWealth()));
		}
}
