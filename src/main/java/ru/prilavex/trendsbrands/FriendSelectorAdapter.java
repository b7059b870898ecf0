/*
 * Adapter for a list of friends that can be filtered by name and shows a check mark on friends
 * whose ids are selected. The adapter keeps the full list and a filtered list, and getCount,
 * getItem and getView read only the filtered one. CustomFilter builds a new list from the full
 * list and publishResults swaps it in and redraws. Selection is a set of friend id strings kept
 * apart from both lists, so a friend stays selected while filtered out and shows its mark again
 * when it reappears.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.prilavex.common.Friend;
import ru.prilavex.trendsbrands.utils.BitmapLoaderAsyncTask;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;

public class FriendSelectorAdapter extends ArrayAdapter<Friend> implements Filterable{
	String TAG = "LevelPackAdapter";
	private List<Friend> itemsList;
	/**
	 * Until the first filter result is published this refers to the same list object as itemsList.
	 */
	private List<Friend> filteredItemsList;
	private Context context;
	/**
	 * Single holder field that getView reassigns for each row it binds, so it only means something
	 * during that call.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private BitmapLoaderAsyncTask loader;
	private CustomFilter filter;
	private DataBaseHelper dbHelper;
	/**
	 * Ids rather than positions, because positions shift each time the filtered list changes.
	 */
	private Set<String> selectedItems = new HashSet<String>();
	
	private class ViewHolder{
		ImageView check;
		ImageView imageView;
		TextView name;
		ProgressBar pBar;
	}
	
	public FriendSelectorAdapter (Context context, List<Friend> itemsList) {
		// No list is handed to the superclass, so the count and items come only from the getCount
		// and getItem overrides below.
		super(context, R.layout.row_level_bundle);
		this.context = context;
		this.itemsList = itemsList;
		this.filteredItemsList = itemsList;
		inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loader = new BitmapLoaderAsyncTask(context, null, true, true);
	}
	
	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {
		// New rows are inflated once and their views cached in the tag; recycled rows take the
		// cached holder back instead of calling findViewById again.
		if (convertView == null){
			convertView = inflater .inflate(R.layout.row_vk_friend, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.check = (ImageView)convertView.findViewById(R.id.iv_check);
			holder.pBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		Friend item = getItem(position);
		if (item != null) {
			holder.name.setText(item.getName());
			holder.name.setTag(item.getId());
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the friend
			// is selected.
			holder.check.setVisibility(isItemSelected(item.getId()) ? View.VISIBLE : View.INVISIBLE );
			holder.name.setTag(item.getId());
			// The image comes in asynchronously into the holder's image view, with the holder's
			// progress bar passed along to the loader.
			loader.loadImageAsync(item.getImageUrl(), holder.imageView, holder.pBar);
		}
		return convertView;
	}
	@Override
	public int getCount() {
		return filteredItemsList.size();
	}
	@Override
	public Friend getItem(int position) {
		return filteredItemsList.get(position);
	}
	public String getItemStringId(int position) {
		return filteredItemsList.get(position).getId();
	}
	public boolean isItemSelected(String fieldId) {
		Log.e(TAG, "isItemSelected " + fieldId + "  selectedItems " + selectedItems.toString());
		return selectedItems.contains(fieldId);
	}
	public void unselectItem(String fieldId) {
		selectedItems.remove(fieldId);
	}
	public void selectItem(String fieldId) {
		Log.w(TAG, "selected " + fieldId);
		selectedItems.add(fieldId);
	}
	/**
	 * Returns the live set, so changes made through it show up in the check marks on the next
	 * redraw.
	 */
	public Set<String> getSelectedItems() {
		return selectedItems;
	}
	@Override
	public Filter getFilter() {
		Log.e(TAG, "getFilter() called");
	// One filter is created lazily and reused on later calls.
	if (filter == null) {
		filter = new CustomFilter();
	}
	return filter;
	}
	private class CustomFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty or null constraint restores a copy of the full list.
			if ((constraint == null)||(constraint.length() == 0)){
				ArrayList<Friend> filterList = new ArrayList<Friend>( itemsList);
				results.values = filterList;
				results.count = filterList.size();
				
			} else {
				ArrayList<Friend> filterList = new ArrayList<Friend>();
				for (int i = 0; i < itemsList.size(); i++) {
					Friend item = itemsList.get(i);
					String nameToFind = item.getName();
					// Case-sensitive substring match: "An" matches "Anna" and "Joan" but not
					// "anna".
					if (nameToFind.contains(constraint)){
						filterList.add(item);
					}
				}
				results.values = filterList;
				results.count = filterList.size();
			}
			return results;
		}
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after filtering; replacing the list and then notifying makes
			// getCount and getView pick up the new result.
			filteredItemsList = (ArrayList<Friend>) results.values;
		    Log.d("CustomArrayAdapter",String.valueOf(results.values));
		    Log.d("CustomArrayAdapter",String.valueOf(results.count));
			notifyDataSetChanged();
			
		}
	} 
}
