/*
 * Shows the levels of one level pack as pages of a ViewPager with a circle indicator, along with
 * the coin balance, a completed/total count and a banner ad. The pack id arrives as an intent
 * extra, and the levels are read from DataBaseHelper into a static list that is handed to the page
 * fragments. When a game activity returns a completed level, the level is marked in the database
 * and the list is reloaded. The whole pager adapter is then rebuilt on the same page, and the
 * balance and progress texts are refreshed.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import ru.prilavex.common.Level;
import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.CirclePageIndicator;
import ru.prilavex.trendsbrands.utils.Constants;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;
import ru.prilavex.trendsbrands.utils.PageIndicator;

public class LevelActivity extends TrackedFragmentActivity implements View.OnClickListener {

	private static final String TAG = "LevelActivity";
	/**
	 * Page size for the pager: the level list is split into ceil(size / 20) pages.
	 */
	static final int brandsPerPage = 20;
	private int levelPackId;
	protected LevelPagerAdapter levelPagerAdapter;
	/**
	 * context and levelsList are static, so they hold the most recently created LevelActivity and
	 * its pack's levels.
	 */
	private static Context context;
	private static List<Level> levelsList;
	private ViewPager levelPager;
	private TextView wealthTextView;
	private TextView progressTextView;
	private AdView adView;
	
	/**
	 * Order matters here. The level list must be loaded before initUi, whose progress text reads
	 * its size, and before setPagerAdapter, which builds one fragment per page from it. The
	 * indicator is attached only after the pager has its adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_level );
		context=this;
		createAdd();
		getLevelList();
		initUi();
		setPagerAdapter();
		PageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
    mIndicator.setViewPager(levelPager);
	}
	
	private void setWealthTextView() {
		wealthTextView.setText( Integer.toString(Account.getWealth()));
	}

	/**
	 * Shows completed levels over all levels, for example "7/45".
	 */
	private void setProgressTextView() {
		progressTextView.setText(getProgress()+"/"+levelsList.size());
	}
	
	int getProgress(){
		int completeLevelsCount=0;
		for(Level level:levelsList){
			if(level.isComplete()){
				completeLevelsCount++;
			}
		}
		return completeLevelsCount;
	}
	
	
	/**
	 * Each call creates fresh fragments and a new adapter, so the same method serves the first
	 * setup and the redraw after a level changes.
	 */
	private void setPagerAdapter(){
		List<Fragment> fragments=getFragments();
    levelPagerAdapter
     =new LevelPagerAdapter(getSupportFragmentManager(), fragments);
    levelPager =(ViewPager)findViewById(R.id.level_pager);
    levelPager.setAdapter
     (levelPagerAdapter);
	}
	
	private List<Fragment> getFragments(){
		List<Fragment> listFragments=new ArrayList<Fragment>();
		for(int i=0; i<getPagesCount();i++){
			Fragment fragment=PageFragment.newInstance(i, context, levelsList);
			listFragments.add(fragment);
		}
		return listFragments;
	}
		
	/**
	 * Example: 45 levels give 45/20 = 2.25, rounded up to 3 pages; 40 levels give exactly 2; an
	 * empty list gives 0 pages.
	 */
	private int getPagesCount(){
		return (int)Math.ceil((double)levelsList.size()/(double)brandsPerPage);
	}

	/**
	 * A missing EXTRA_LEVEL_PACK_ID extra yields -1, which is passed to the query as is.
	 */
	private void getLevelList(){
		DataBaseHelper dbHelper=DataBaseHelper.getInstance( this );
		levelPackId=getIntent().getIntExtra( Constants.EXTRA_LEVEL_PACK_ID, -1 );
		levelsList=dbHelper.getLevelsList( levelPackId );
	}
	
	
	private void initUi(){
		wealthTextView=(TextView)findViewById( R.id.tv_wealth );
		setWealthTextView();
		
		Button backBtn=(Button)findViewById( R.id.btn_back_level_activity );
		backBtn.setOnClickListener( this );
		
		Button addMoneyBtn=(Button) findViewById( R.id.btn_add_money_from_level );
		addMoneyBtn.setOnClickListener(this);
		
		progressTextView=(TextView)findViewById( R.id.current_progress_tv );
		setProgressTextView();
	}

	private void createAdd(){
    adView = new AdView(this, AdSize.BANNER, getString(R.string.add_id_str));

    LinearLayout layout = (LinearLayout)findViewById(R.id.adds);

    // Add the adView to it
    layout.addView(adView);

		adView.loadAd(new AdRequest());
	}

	@Override
	public void toast(String msg) {
		Toast.makeText( this, msg, Toast.LENGTH_SHORT ).show();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back_level_activity:
			finish();
			break;
		case R.id.btn_add_money_from_level:
			Intent intent=new Intent(this, ShoppingCoinsActivity.class);
			startActivity(intent);
			break;
			
		}
		
	}

	/**
	 * Writes the completion, then re-reads the level list so that getProgress and the new
	 * fragments see it, then replaces the adapter. The current page index is read first because
	 * setAdapter starts the pager again from the first page.
	 */
	void setLevelCompleted( int levelId ) {
			DataBaseHelper dbHelper=DataBaseHelper.getInstance( this );
			dbHelper.setLevelCompleted(levelId);
			getLevelList();
			int x=levelPager.getCurrentItem();
			setPagerAdapter();
			levelPager.setCurrentItem( x );
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  Log.v(TAG, "onActivityResult requestCode" + requestCode + " resultCode "+ resultCode);
	  // Only results for REQUEST_GAME that return RESULT_OK are handled.
	  if(requestCode==Constants.REQUEST_GAME){
	  	if(resultCode==RESULT_OK){
	  		// The defaults of -1 and false mean that a result without these extras changes
	  		// nothing.
	  		int levelId=data.getIntExtra( Constants.EXTRA_LEVEL_ID, -1 );
	  		boolean isCompleted=data.getBooleanExtra( Constants.EXTRA_IS_LEVEL_COMPLETED, false );
	  		Log.i(TAG, "isCompleted "+isCompleted+" levelId "+levelId);
	  		if(isCompleted){
	  			
	  			// setLevelCompleted reloads levelsList, so it must run before setProgressTextView
	  			// for the count to include this level.
	  			setLevelCompleted( levelId );
	  			setWealthTextView();
	  			setProgressTextView();
	  		}
	  	}
	  }
	}
	
	
	/**
	 * Serves a fixed list of already-built fragments by position.
	 */
	class LevelPagerAdapter extends FragmentPagerAdapter{

		private List<Fragment> fragments;
		
		public LevelPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments=fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get( position );
		}

		/**
		 * Returning POSITION_NONE tells ViewPager that every existing fragment is gone whenever
		 * notifyDataSetChanged runs, so pages are re-created instead of kept.
		 */
		@Override
	  public int getItemPosition(Object object) {
	      return POSITION_NONE;
	  }

		@Override
		public int getCount() {
			return this.fragments.size();
		}
		
    /**
     * Casts the fragment on the pager's current page to PageFragment and forwards the level id to
     * it.
     */
    public void setLevelComplete( int levelId ) {
    	((PageFragment)getItem( levelPager.getCurrentItem() )).setLevelComplete( levelId );
    	
    }
	}

}
