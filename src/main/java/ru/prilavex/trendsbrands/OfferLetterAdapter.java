package ru.prilavex.trendsbrands;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.prilavex.common.OfferLetter;

/**
 * The offered letter tiles, in two rows. A tile leaves the board when its letter goes into a word
 * slot and comes back when the slot is emptied; a decoy removed by the bomb hint stays away.
 */
public class OfferLetterAdapter extends LetterAdapter {

	private final String theWord;
	private final int count;
	private final List<OfferLetter> letters = new ArrayList<OfferLetter>();
	private final List<ImageView> tiles = new ArrayList<ImageView>();
	private final List<ImageView> removedTiles = new ArrayList<ImageView>();

	public OfferLetterAdapter(Context context, String theWord, int count) {
		super(context, WordLettersAdapter.determinAlphabetLanguge(theWord.charAt(0)));
		this.theWord = theWord;
		this.count = count;
	}

	public void addView(long uid, char c, View.OnClickListener onClickListener) {
		ImageView tile = new ImageView(context);
		tile.setImageBitmap(getLetterBitmap(c));
		tile.setContentDescription(String.valueOf(c));
		tile.setOnClickListener(onClickListener);
		letters.add(new OfferLetter(uid, c));
		tiles.add(tile);
	}

	/**
	 * All tiles, the first half in the upper row and the rest in the lower one.
	 */
	public View getView() {
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) context.getResources().getDimension(R.dimen.letter_margins);
		int perRow = (count + 1) / 2;
		LinearLayout row = null;
		for (int i = 0; i < tiles.size(); i++) {
			if (i % perRow == 0) {
				row = new LinearLayout(context);
				rows.addView(row);
			}
			tiles.get(i).setPadding(pad, pad, pad, pad);
			row.addView(tiles.get(i), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return rows;
	}

	/**
	 * Fades the tile at position out; the callback then gets its letter.
	 */
	public void removeLetter(int position, Handler.Callback callback) {
		fadeOut(tiles.get(position), letters.get(position).getLetter(), callback);
	}

	/**
	 * A tile of this letter that is in a word slot shows again at once.
	 */
	public void returnLetter(char c) {
		ImageView tile = findTile(c, View.INVISIBLE);
		if (tile != null) {
			tile.setVisibility(View.VISIBLE);
			tile.setClickable(true);
		}
	}

	/**
	 * A tile of this letter that is in a word slot fades back in.
	 */
	public void returnLetterAnim(Character c) {
		ImageView tile = findTile(c, View.INVISIBLE);
		if (tile != null) {
			fadeIn(tile, getLetterBitmap(c));
		}
	}

	/**
	 * A tile of this letter on the board leaves it without animation, its letter being placed in a
	 * word slot directly.
	 */
	public void hideLetter(char c) {
		ImageView tile = findTile(c, View.VISIBLE);
		if (tile != null) {
			tile.setVisibility(View.INVISIBLE);
			tile.setClickable(false);
		}
	}

	/**
	 * Removes every tile the word does not need except the first n of them. Tiles whose letters sit
	 * in word slots are counted as needed first.
	 */
	public void removeAllExcessiveLettersBut(int n) {
		Map<Character, Integer> needed = new HashMap<Character, Integer>();
		for (char c : theWord.toCharArray()) {
			needed.put(c, needed.containsKey(c) ? needed.get(c) + 1 : 1);
		}
		List<ImageView> visible = new ArrayList<ImageView>();
		for (int i = 0; i < tiles.size(); i++) {
			ImageView tile = tiles.get(i);
			if (removedTiles.contains(tile)) continue;
			if (tile.getVisibility() == View.VISIBLE) {
				visible.add(tile);
			} else {
				takeNeeded(needed, letters.get(i).getLetter());
			}
		}
		int kept = 0;
		for (ImageView tile : visible) {
			if (!takeNeeded(needed, letters.get(tiles.indexOf(tile)).getLetter()) && kept++ >= n) {
				tile.setVisibility(View.INVISIBLE);
				tile.setClickable(false);
				removedTiles.add(tile);
			}
		}
	}

	private boolean takeNeeded(Map<Character, Integer> needed, Character c) {
		Integer left = needed.get(c);
		if (left == null || left == 0) return false;
		needed.put(c, left - 1);
		return true;
	}

	private ImageView findTile(char c, int visibility) {
		for (int i = 0; i < tiles.size(); i++) {
			ImageView tile = tiles.get(i);
			if (letters.get(i).getLetter() == c && tile.getVisibility() == visibility && !removedTiles.contains(tile)) {
				return tile;
			}
		}
		return null;
	}
}
