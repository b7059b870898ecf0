/*
 * Builds the row of answer slots for a word puzzle, one slot view per character of the word, and
 * tracks which letter sits in each slot. getView must be called once per position, in order,
 * because it appends the LetterHolder that later calls look up by position. On a completed level
 * each slot gets its correct letter at once. addLetter fills a slot and returns the game state,
 * while removeLetter and removeAllLetters clear slots and pass the removed characters back through
 * a Handler.Callback.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ru.prilavex.trendsbrands.utils.Constants;

public class WordLettersAdapter extends LetterAdapter {

	private boolean isLevelComplete;
	private String theWord;
	private Context context;
	private List<LetterHolder> lettersList;
	private static final String TAG = "WordLettersAdapter";

	public WordLettersAdapter(Context context, String theWord, boolean isLevelComplete) {
		// theWord must be non-empty, because charAt(0) picks the alphabet before anything else.
		super(context, determinAlphabetLanguge(theWord.charAt(0)));
		this.theWord = theWord;
		this.context = context;
		this.isLevelComplete = isLevelComplete;
		lettersList = new ArrayList<LetterAdapter.LetterHolder>(theWord.length());
	}

	// Characters above U+040F are treated as Cyrillic, the rest as Latin
	static int determinAlphabetLanguge(char c) {
		return c > 0x040F ? RUSSIAN_ALPHABET : ENGLISH_ALPHABET;
	}

	@Override
	public int getCount() {
		return theWord.length();
	}

	public View getView(int position, View.OnClickListener onClickListener) {

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View c = mInflater.inflate(R.layout.item_letter, null);

		ImageView slot = (ImageView) c.findViewById(R.id.iv_slot);
		slot.setOnClickListener(onClickListener);

		char character = theWord.charAt(position);
		lettersList.add(new LetterHolder(slot));
		if (isLevelComplete) {

			Bitmap bm = getLetterBitmap(character);
			System.out.println("bm " + bm);
			slot.setImageBitmap(bm);
			// Pre-filling the holder means getEmptySlot skips this slot and getGameState can
			// report the finished word.
			lettersList.get(position).setC(character);

		}
		final int pad = getPadding();
		c.setPadding(pad, pad, pad, pad);
		return c;
	}

	private int getPadding() {
		// Longer words get tighter padding. At 12 letters with density 2.0 it is (int)2.5 = 2 px;
		// at 8 letters it is half of letter_margins; at 6 or fewer it is the full letter_margins.
		return theWord.length() > 10 ? (int) (context.getResources().getDisplayMetrics().density + 0.5f)
				: theWord.length() > 6 ? (int) (context.getResources().getDimension(R.dimen.letter_margins) / 2) : (int) context.getResources()
						.getDimension(R.dimen.letter_margins);
	}

	void removeLetter(int position, Handler.Callback callback) {
		LetterHolder letter = lettersList.get(position);
		Log.i(TAG, "removeLetter " + position + " letter " + letter.getChar());
		// fadeOut receives the character while it is still set; the slot is marked empty only
		// afterwards.
		fadeOut(letter.getImage(), letter.getChar(), callback);
		letter.setC(null);

	}

	public int getEmptySlot() {
		// Scans from the left: for "CAT" with only slot 0 filled it returns 1, and once every slot
		// holds a letter it returns -1.
		for (int i = 0; i < theWord.length(); i++) {
			if (lettersList.get(i).getChar() == null) {
				return i;
			}
		}
		return -1;
	}

	public int addLetter(char c, int emptySlotIndex, boolean clickable) {
		lettersList.get(emptySlotIndex).setC(c);
		fadeIn(lettersList.get(emptySlotIndex).getImage(), getLetterBitmap(c));
		// A non-clickable letter loses the slot listener set in getView, so taps on it do nothing.
		if (!clickable)
			lettersList.get(emptySlotIndex).getImage().setOnClickListener(null);
		// Returns the game state as described at getGameState().
		return getGameState();
	}

	// INPROGRESS: slots still empty, VICTORY: word guessed, FAIL: all slots filled with a wrong word
	private int getGameState() {
		String guessingWord = "";
		for (LetterHolder letter : lettersList) {
			if (letter.getChar() == null)
				return Constants.GAME_STATE_INPROGRESS;

			// Builds the guess from the slots: C, A, T give "CAT", compared case-sensitively with
			// theWord.
			guessingWord += letter.getChar();
		}
		return guessingWord.equals(theWord) ? Constants.GAME_STATE_VICTORY : Constants.GAME_STATE_FAIL;
	}

	public void setWordLetterClickable(boolean clickable) {
		for (LetterHolder letter : lettersList) {
			letter.getImage().setClickable(clickable);
		}

	}

	public void removeAllLetters(Handler.Callback callback) {
		// A single Message is reused, and obj is overwritten before each callback, so the callback
		// must read it at once.
		Message msg = new Message();
		for (int i = 0; i < theWord.length(); i++) {
			Character c = lettersList.get(i).getChar();
			if (c != null) {
				// Unlike removeLetter, the slot is hidden immediately with no fade.
				lettersList.get(i).getImage().setVisibility(View.INVISIBLE);
				Log.i(TAG, "removeLetter " + (i) + " letter " + lettersList.get(i).getChar());
				lettersList.get(i).setC(null);

				msg.obj = c;
				callback.handleMessage(msg);
			}
		}

	}

}
