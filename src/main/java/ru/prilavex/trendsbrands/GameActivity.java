/*
 * Screen for one level of a word-guessing game: the player taps shuffled letters to fill the slots
 * of a hidden brand word shown as an image. onCreate loads the level from the database by the id
 * in the launching intent, then builds the word slots through WordLettersAdapter and either the
 * offer-letter grid through OfferLetterAdapter or, for a completed level, the victory panel. Taps
 * move letters between the two adapters through Handler callbacks that carry the moved character
 * in msg.obj. Filling the last slot returns a game state; on victory the level is marked complete,
 * the reward is credited to Account, a sound plays and the result goes back to the caller. Hint
 * buttons spend bulb or bomb hints held in Account, which is saved in onPause.
 */
package ru.prilavex.trendsbrands;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;
import java.util.UUID;

import ru.prilavex.common.Level;
import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.Constants;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;
import ru.prilavex.trendsbrands.utils.MyAppRater;

public class GameActivity extends TrackedFragmentActivity {

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition( R.anim.animation_level_appear,  R.anim.animation_game_leave);
		// Saving here keeps reward coins and spent hints even if the activity is killed while in
		// the background.
		Account.getInstance(context).save();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes hint counts, which may have changed in a shop screen opened from this one.
		displayHintsQty();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the victory sound player created in onCreate.
		mp1.release();
		super.onDestroy();
	}
	protected static final String TAG = "GameActivity2";
	private OfferLetterAdapter olAdapter;
	private WordLettersAdapter wlAdapter;
	private GameActivity context;
	private TextView wealthTextView;
	private TextView progressTextView;
	private ImageView brandIcon;
	private TextView textHintTextView;
	private LinearLayout offerLettersLinearLayout;
	private LinearLayout theWordBg;
	private MediaPlayer mp1;
	private String theWord;
	private Level level;
	private TextView bulbHintTv;
	private TextView bombHintTv;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		context = this;
		overridePendingTransition( R.anim.animation_game_appear,  R.anim.animation_level_leave);
		mp1 = MediaPlayer.create(this, R.raw.victory);
		// Order matters: loadLevel sets level and theWord, which every later step reads;
		// initializeUi finds offerLettersLinearLayout, which both the game view and the victory
		// view fill.
		loadLevel();
		initializeUi();
		createWordLinearLayout();
		setCorrespondentView();
		setResourseToFragment();
	}

	private void setResourseToFragment() {
		// This puts the level image under EXTRA_LEVEL_RESOURCE in this activity's own intent, for code
		// that reads getIntent() later.
		getIntent().putExtra(Constants.EXTRA_LEVEL_RESOURCE, level.getImageRecource());
	}

	private void loadLevel() {
		// A missing EXTRA_LEVEL_ID falls back to -1, which is passed to getLevel.
		int levelId = getIntent().getExtras().getInt(Constants.EXTRA_LEVEL_ID, -1);
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(context);
		level = dbHelper.getLevel(levelId);
		theWord = level.getTheWord();
	}
	
	private void initializeUi() {
		textHintTextView = (TextView)findViewById(R.id.tv_text_hint);
		progressTextView = (TextView)findViewById(R.id.tv_current_progress);
		setProgressTextView(0);
		wealthTextView = (TextView)findViewById(R.id.tv_wealth);
		setWealthTextView();
		brandIcon = (ImageView)findViewById(R.id.game_brand_iv);
		// A completed level shows its completed image straight away.
		brandIcon.setImageResource(level.isComplete() ? getCompleteImage() : level.getImageRecource());
		offerLettersLinearLayout = (LinearLayout)findViewById(R.id.offer_letters_linearlayout);
		// Cleared so that only the game grid or the victory panel added later is shown.
		offerLettersLinearLayout.removeAllViews();
	}
	
	private void setWealthTextView() {
		wealthTextView.setText( Integer.toString(Account.getWealth()));
	}

	private void setProgressTextView(int delta) {
		// The shown count is the passed EXTRA_PROGRESS plus a delta. For example, Progress 4, delta 1
		// after a win and EXTRA_LEVELS_COUNT 10 give "5/10".
		int p = getIntent().getIntExtra(Constants.EXTRA_PROGRESS, 0) + delta;
		int l = getIntent().getIntExtra(Constants.EXTRA_LEVELS_COUNT, 0);
		progressTextView.setText(p + "/" + l);
	}
	
	
	public void onBackButtoClick(View v) {
		finish();
	}
	public void OnRemoveLettersClickListener(View v) {
		removeAllWordLetters();
	}
	public void onBuyCoinsClick(View v) {
		Intent i = new Intent(this,ShoppingCoinsActivity .class);
		startActivity(i);
	}

	private void removeAllWordLetters() {
		setNormalWordLEtterBg();
		Log.v(TAG, "removeAllWordLetters ");
		// The callback takes a removed character from msg.obj and hands it back to the
		// offer-letter grid.
		Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				char ch = (Character)msg.obj;
				Log.d(TAG, "handleMessage " + ch);
				olAdapter.returnLetter( ch );
				return false;
			}
		};
		wlAdapter.removeAllLetters (callback );
	}
	
	private int getCompleteImage(){
		// Looks for a drawable named after the level image with "_complete" appended;
		// getIdentifier returns 0 when none exists, and the normal image is then used.
		int res =  getResources().getIdentifier(level.getImageResourceName() + "_complete", "drawable", getPackageName());
		if (res == 0 ){
			res = level.getImageRecource();
		}
		return res;
	}

	private void createWordLinearLayout() {
		theWordBg = (LinearLayout)findViewById(R.id.ll_bg_word_letters);
		LinearLayout theWordContainer = (LinearLayout)findViewById(R.id.ll_word_letters_container);
		wlAdapter = new WordLettersAdapter (this, theWord, level.isComplete());
		int count = wlAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each slot gets its own listener bound to its index, so a tap knows which slot to
			// empty.
			View item = wlAdapter.getView(i, getWordLetterClickListener(i));
			theWordContainer.addView(item, getParams_2());
			Log.e(TAG, "addView item width " + item.getWidth());
		}
	}
	
	
	private LayoutParams getParams_2() {
		LayoutParams param = new LinearLayout.LayoutParams 
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		return param;
	}
	
	private OnClickListener getWordLetterClickListener( final int position) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNormalWordLEtterBg();
				// Letters in a completed word cannot be taken out; otherwise the removed letter is
				// sent back to the offer grid with an animation.
				if (!level.isComplete()){
					Callback callback = new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							Character c = (Character)msg.obj;
							olAdapter.returnLetterAnim(c );
							return false;
						}
					};
					wlAdapter.removeLetter( position,  callback);
				}
			}
		};
	}
	
	private void setNormalWordLEtterBg() {
		theWordBg.setBackgroundResource(R.drawable.bg_blue_tape);
	}
	private void setCorrespondentView() {
		if (level.isComplete()){
			setVictoryView();
		} else {
			createGameView();
		}
	}

	private void createGameView() {
		// The grid size from getOfferLettersCount is at least the word length, so every letter of
		// the word fits.
		olAdapter = new OfferLetterAdapter (this, theWord, getOfferLettersCount());
		Character[] letterCharsMap = getOfferCharsArray();
		for (int i = 0; i < letterCharsMap.length; i++) {
			char currentCharachter =letterCharsMap[i];
			// Each offer-letter view gets a random 64-bit id taken from the high bits of a random
			// UUID.
			long uid = getUid();
			 OnClickListener offerLettersOnClickListener = getOfferLetterClickListener(i);
			olAdapter.addView(uid, currentCharachter,offerLettersOnClickListener );
		}
		View olAdapterView = olAdapter.getView();
		offerLettersLinearLayout.addView(olAdapterView);
		bulbHintTv  = (TextView)findViewById(R.id.tv_bulbs_qty);
		bombHintTv  = (TextView)findViewById(R.id.tv_bombs_qty);
		// The hint count views exist only in the game view, so they are looked up here and stay
		// null for completed levels.
		displayHintsQty();
	}
	private long getUid() {
		return UUID.randomUUID().getMostSignificantBits();
	}


	private OnClickListener getOfferLetterClickListener( final int position) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getEmptySlot returns -1 when the word is full, and the tap is then ignored.
				final int emptySlotPos = wlAdapter.getEmptySlot();
				if (emptySlotPos > -1){
					Callback callback = new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							Character wordLetter = (Character)msg.obj;
							
							//add to word letters
							int gameState = wlAdapter.addLetter( wordLetter, emptySlotPos, true);
							setBackgroundAccordingGameState(gameState);
							if(gameState == Constants.GAME_STATE_VICTORY) {
								// setVictoryState runs before setActivityResult so the result
								// sends isComplete as true.
								setVictoryState();
								getReward();
								playVictorySound();
								setVictoryView();
								setActivityResult();
								MyAppRater.onVictoryEvent(context);
							}
							return false;
						}
					};
					olAdapter.removeLetter(position, callback );
				}
			}
		};
	}
	
	private void setBackgroundAccordingGameState(int gameState) {
		switch (gameState) {
		// wrong word
		case Constants.GAME_STATE_FAIL:
			theWordBg.setBackgroundResource(R.drawable.bg_word_letter_fail);
			break;
			
		// word guessed
			case Constants.GAME_STATE_VICTORY:
			theWordBg.setBackgroundResource(R.drawable .bg_word_letter_win);
			break;
		default:
			// Any other game state leaves the word background as it was.
			break;
		}
	}
		
	

	private void setVictoryState() {
		level.setComplete(true);
		wlAdapter.setWordLetterClickable(false);
	}

	private void getReward() {
		// Crediting the reward also moves the progress counter on by one and refreshes the coin
		// display.
		Account.addMoneyToWallet(level.getReward());
		setProgressTextView(1);
		setWealthTextView();
	}
	private void playVictorySound() {
		if (isSoundOn()) {
			mp1.start();
		}
	}
	
	private void setActivityResult() {
		Intent i = new Intent();
		// The caller gets the level id and its completion flag with RESULT_OK.
		i.putExtra(Constants.EXTRA_LEVEL_ID,level.getId() );
		i.putExtra(Constants.EXTRA_IS_LEVEL_COMPLETED, level.isComplete());
		setResult(Activity.RESULT_OK, i);
		
		
	}

	private Character[] getOfferCharsArray(){
		int offerLettersCount = getOfferLettersCount();
		// Slots start null, and null marks a slot still free.
		Character [] letterCharsArray = new Character[offerLettersCount];	
		Random rand = new Random();
		//put word letters in random positions among excess letters 
		for (int i = 0; i < theWord.length(); i++) {
			// Retries random slots until a free one is found; this ends because there are at least
			// as many slots as word letters.
			int pos = rand.nextInt(offerLettersCount);
			//find out free position in letterCharsArray
			while (letterCharsArray[pos] != null) {
				pos = rand.nextInt(offerLettersCount);
			}
			letterCharsArray[pos] = theWord.charAt(i);
		}
		//fill letterCharsArray's null positions with random letters
		for (int i = 0; i < offerLettersCount; i++) {
			if( letterCharsArray [i] == null){
				 char c = getRandomLetterAccordingToCurrentAlphabet(rand) ;
				letterCharsArray [i] = c;
			}
		}
		return letterCharsArray ;
	}
	private char getRandomLetterAccordingToCurrentAlphabet(Random rand) {
		// The decoy alphabet follows the first letter of the word: a Russian word draws from 32
		// codes starting at the first character of the str_rusAlphabret string, and any other word
		// draws from the 26 codes of 'A' to 'Z'.
		if (langugeIsRussian(theWord.charAt(0))){
			return (char)(rand.nextInt(32) + context.getString(R.string.str_rusAlphabret).charAt(0));
		} else 	if (!langugeIsRussian (theWord.charAt(0))) {
			return (char)(rand.nextInt(26) + 65); //65 is the code of 'A'
		}
		return  '0';
	}
	private boolean langugeIsRussian(char ch) {
		// Any character code above 1039 counts as Russian.
		return (ch>1039);
	}
	private int getOfferLettersCount() {
		
		// Words of up to 12 letters get a 12-slot grid; longer words get their length rounded up
		// to an even number, so 13 gives 14 and 14 gives 14.
		if (theWord.length() > 12) {
			if (theWord.length() % 2 == 0) {
				return theWord.length();
			} else {
				return theWord.length() + 1;
			}
		} else {
			return 12;
		}
	}

	private void setVictoryView() {
		findViewById(R.id.ll_hints).setVisibility(View.GONE);
		// Hints and letter removal make no sense once the word is solved, so their buttons are
		// hidden.
		findViewById(R.id.btn_remove_letters).setVisibility(View.GONE);
		setCompleteImageView();
		offerLettersLinearLayout.removeAllViews();
		View v =  getVictoryView();
		// The victory panel takes the place of the letter grid in the same container.
		offerLettersLinearLayout.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private View getVictoryView() {
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
	    final View view = layoutInflater.inflate(R.layout.victory_layout, null);
	    LinearLayout ll = (LinearLayout)view .findViewById(R.id.ll_coins_container);
	    fillCoinsContainer(ll );
	    Button goAhead = (Button)view.findViewById(R.id.go_ahead_btn);
	    goAhead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    return view ;
	}
	private void fillCoinsContainer(LinearLayout ll) {
		int pad = (int) getResources().getDimension(R.dimen.icons_padding);
		// One small coin icon for each reward point, so a reward of 3 shows three coins.
		for (int i = 0; i < level.getReward(); i++) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.icon_coin_small);
			iv.setPadding(pad, pad, pad,pad);
			ll.addView(iv);
		}
	}

	private void setCompleteImageView() {
		int res = getCompleteImage();
		if (res != 0) {
			brandIcon.setImageResource(res);
		} else {
			Log.w(TAG, "no victory resource for " + theWord);
		}
	}

	public void onBulbHintClick (View v) {
		int hintCount = Account.getHintsQty(Constants.HINT_TYPE_BULB);
		if (hintCount > 0) {
			String hint = level.getHint();
			// A level with an empty hint shows a toast and spends nothing.
			if (hint.equals("")) {
				Toast.makeText(context, "Sorry no hint for this one", Toast.LENGTH_SHORT).show();
			} else {
				Account.decreaseHintQty(Constants.HINT_TYPE_BULB);
				// Pre-decrement shows the count after this use without reading Account again.
				bulbHintTv.setText(Integer.toString(--hintCount));
				// One bulb hint per visit to the level: the button stops responding after use.
				setUnclickable(R.id.ll_bulb_hint);
				textHintTextView.setVisibility(View.VISIBLE);
				textHintTextView.setText(hint);
			}
		} else {
			// With no hints left, a dialog offers to open the hints shop.
			createNoHintsAlertDialog();
		}
	}

	private void createNoHintsAlertDialog() {
		final StyledDialog dialog = new StyledDialog(this);
		dialog.setMessage(R.string.dmsg_no_hints_left);
		dialog.setTitle(R.string.dttl_no_hints_left);
		dialog.setPositiveButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ShoppingHintsActivity.class);
				startActivity(i);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void setUnclickable(int res){
		((LinearLayout) findViewById(res)).setClickable(false);
	}
	
	public void onBombHintClick (View v) {
		int hintCount = Account.getHintsQty(Constants.HINT_TYPE_BOMB);
		if (hintCount > 0) {
			useBombHint ();
			Account.decreaseHintQty(Constants.HINT_TYPE_BOMB);
			bombHintTv.setText(Integer.toString(--hintCount));
			setUnclickable(R.id.ll_bomb_hint);
		} else {
			createNoHintsAlertDialog();
		}
	}

	private void useBombHint() {
		// Clearing the word first returns every placed letter to the grid, so the revealed letters
		// go into empty slots.
		removeAllWordLetters();
		setCorrectWordLetters();
	}

	private void setCorrectWordLetters() {
		int wordLength =  theWord.length();
		char firstChar = theWord.charAt(0);
		char lastChar = theWord.charAt(wordLength-1);
		
		// Words longer than 5 letters get their first and last letters placed and 0 passed to
		// removeAllExcessiveLettersBut.
		if (wordLength > 5) {
			wlAdapter.addLetter(firstChar,  0,  false);
			wlAdapter.addLetter(lastChar,  wordLength-1,  false);
			
			olAdapter.hideLetter(firstChar);
			olAdapter.hideLetter(lastChar);
			
			olAdapter.removeAllExcessiveLettersBut(0);
		} else {
		switch (wordLength ) {
		// Shorter words get only the first letter placed (also the last for 5 letters), and the
		// count passed to removeAllExcessiveLettersBut shrinks as the word grows: 4 for two
		// letters, 3, 2, then 1 for five; a one-letter word matches no case and nothing happens.
		case 2:
			wlAdapter.addLetter(firstChar,  0,  false);
			olAdapter.hideLetter(firstChar);
			olAdapter.removeAllExcessiveLettersBut(4);
			break;
			
		case 3:
			wlAdapter.addLetter(firstChar,  0,  false);
			olAdapter.hideLetter(firstChar);
			olAdapter.removeAllExcessiveLettersBut(3);
			break;
			
			
		case 4:
			wlAdapter.addLetter(firstChar,  0,  false);
			olAdapter.hideLetter(firstChar);
			olAdapter.removeAllExcessiveLettersBut(2);
			break;
			
		case 5:
			wlAdapter.addLetter(firstChar,  0,  false);
			wlAdapter.addLetter(lastChar,  wordLength-1,  false);
			olAdapter.hideLetter(firstChar); 
			olAdapter.hideLetter(lastChar);
			olAdapter.removeAllExcessiveLettersBut(1);
			break;
		default:
			break;
		}
		}
	}

	private void perfomBombHint(char firstChar, int wordLength,
			int excecciveCount) {
		wlAdapter.addLetter(firstChar, 0, false);
		olAdapter.removeLetter(firstChar, null);
		olAdapter.removeAllExcessiveLettersBut(excecciveCount);
	}


	private void displayHintsQty() {
		// Null checks cover completed levels, where the game view and these views were never
		// created, and onResume calls, which always go through this method.
		if (bulbHintTv!= null) {
			bulbHintTv.setText(Integer.toString(Account.getHintsQty(Constants.HINT_TYPE_BULB)));
		}
		if (bombHintTv!= null) {
			bombHintTv.setText(Integer.toString(Account.getHintsQty(Constants.HINT_TYPE_BOMB)));
		}
	}
}
