/*
 * Handles a tap on a level pack. An unlocked pack opens LevelActivity for that pack. A locked pack
 * shows a dialog: it offers to unlock the pack for its price when the balance covers it, and
 * otherwise sends the player to the coin shop. Confirming an unlock opens the level, marks the
 * pack unlocked in the database, refreshes the adapter, takes the coins off the account and saves
 * it.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import ru.prilavex.common.LevelPack;
import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.Constants;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;

public class LevelPackClickListener implements View.OnClickListener{

	
	private Context context;
	private LevelPack levelItem;
	private Account account;
	private LevelPackAdapter adapter;
	private Button playButton;

	public LevelPackClickListener(Context context,
			LevelPack levelItem, LevelPackAdapter levelPackAdapter, Button playButton) {
		this.context=context;
		this.levelItem=levelItem;
		account=Account.getInstance( context );
		this.adapter=levelPackAdapter;
		this.playButton=playButton;
	}

	@Override
	public void onClick( View v ) {
		// Shows the row's play button as pressed whichever part of the pack view was tapped.
		playButton.setPressed( true );
		if(levelItem.isUnlocked()){
			startLevelActivity(levelItem.getId());
		}else{
			defineDialog( levelItem.getUnlockPrice(), levelItem.getId() );
				
		}
	}
	
  /**
   * An equal balance is enough: wealth 150 with cost 150 opens the unlock dialog, while wealth 149
   * opens the shop dialog.
   */
  private void defineDialog(int cost, int levelPackId) {
  	Log.d("defineDialog", "Account.getWealth() "+Account.getWealth() +" cost "+cost);
  	if(Account.getWealth() >= cost) {
  		createUnlockDialog(levelPackId, cost);
  	} else {
  		createWelcomeShopDialog();
  	}
  }
	
  private void createWelcomeShopDialog() {
		final StyledDialog sd = new StyledDialog(context);
		sd.setTitle( R.string.dtitle_buy_coins );
		sd.setMessage( R.string.dmessage_buy_coins );
		sd.setPositiveButton(null, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ShoppingCoinsActivity.class);
				context.startActivity(intent);
				sd.dismiss();
			}
		});
		sd.show();
	}
  
	/**
	 * The parameters are final because the anonymous button listener captures them.
	 */
	private void createUnlockDialog(final int levelPackId, final int cost) {
		final StyledDialog sd = new StyledDialog(context);
		sd.setTitle( R.string.dtitle_open_level );
		sd.setMessage( context.getString( R.string.str_open_level_for ) +
				" "+(cost)+"?" );
		sd.setPositiveButton(null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLevelActivity(levelPackId);
				unlockLevel(levelPackId, cost);
				sd.dismiss();
			}
		});
		sd.show();
		
	}

	/**
	 * notifyDataSetChanged makes the adapter rebuild its rows, re-reading each pack's unlocked
	 * state from the database, so the database write has to come first. The balance is reduced and
	 * then saved so the stored account matches.
	 */
	private void unlockLevel(int levelPackId, int cost) {
		DataBaseHelper dbHelper=DataBaseHelper.getInstance( context );
		dbHelper.unlockLevelPack(levelPackId);
		adapter.notifyDataSetChanged();
		Account.waistMoney(cost);
		account.save();
		
	}

	private void startLevelActivity(int levelPackId) {
		Intent intent=new Intent(context, LevelActivity.class);
		intent.putExtra( Constants.EXTRA_LEVEL_PACK_ID, levelPackId );
		context.startActivity( intent );
		
	}

}
