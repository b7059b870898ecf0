/*
 * One page of LevelActivity's pager: a four-column grid made from a slice of the shared level
 * list. Tapping a cell starts GameActivity through the activity, so the result comes back to
 * LevelActivity. setLevelComplete marks levels in the shared list and redraws the grid if it has
 * been built.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import ru.prilavex.common.Level;
import ru.prilavex.trendsbrands.utils.Constants;

/**
 * One page of the level list: a grid of up to 20 levels, the completed ones on a win background.
 */
public class PageFragment extends Fragment {

	private static final String ARG_PAGE = "Page";
	/**
	 * Static like LevelActivity's list: a page the pager re-attaches after a reload shows the
	 * newest list.
	 */
	private static List<Level> levelsList;
	private BaseAdapter gridAdapter;

	public static PageFragment newInstance(int page, Context context, List<Level> levels) {
		levelsList = levels;
		PageFragment fragment = new PageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The slice covers levels [page * brandsPerPage, +brandsPerPage); for example, with 20 per
		// page and 22 levels, page 1 covers 20 up to min(22, 40) = 22, so it holds 2 levels.
		final int first = getArguments().getInt(ARG_PAGE) * LevelActivity.brandsPerPage;
		// subList is a view of the static list, so changes to that list's Level objects show on
		// the next redraw.
		final List<Level> pageLevels = levelsList.subList(first, Math.min(levelsList.size(), first + LevelActivity.brandsPerPage));
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(4);
		gridAdapter = new BaseAdapter() {
			public int getCount() {
				return pageLevels.size();
			}

			public Object getItem(int position) {
				return pageLevels.get(position);
			}

			public long getItemId(int position) {
				return pageLevels.get(position).getId();
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused; otherwise a new ImageView is made.
				ImageView cell = convertView == null ? new ImageView(getActivity()) : (ImageView) convertView;
				Level level = pageLevels.get(position);
				cell.setImageResource(level.getImageRecource());
				// Resource 0 clears the background, so a reused cell of an incomplete level shows
				// no leftover win background.
				cell.setBackgroundResource(level.isComplete() ? R.drawable.bg_word_letter_win : 0);
				cell.setPadding(6, 6, 6, 6);
				return cell;
			}
		};
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startGame(pageLevels.get(position));
			}
		});
		return grid;
	}

	private void startGame(Level level) {
		Intent intent = new Intent(getActivity(), GameActivity.class);
		intent.putExtra(Constants.EXTRA_LEVEL_ID, level.getId());
		// The current progress and the level count travel with the level id for the game screen.
		intent.putExtra(Constants.EXTRA_PROGRESS, ((LevelActivity) getActivity()).getProgress());
		intent.putExtra(Constants.EXTRA_LEVELS_COUNT, levelsList.size());
		// Started through the activity with REQUEST_GAME, so LevelActivity receives the result.
		getActivity().startActivityForResult(intent, Constants.REQUEST_GAME);
	}

	/**
	 * Marks every level with this id; the grid redraws only once onCreateView has made the
	 * adapter.
	 */
	public void setLevelComplete(int levelId) {
		for (Level level : levelsList) {
			if (level.getId() == levelId) level.setComplete(true);
		}
		if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
	}
}
