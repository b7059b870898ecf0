/*
 * Fills a list with one row per hint set. Each row shows the set's header text and, below it, an
 * inner layout rebuilt on every bind with one child view per hint: its icon, a quantity-and-cost
 * line, a discount line and a buy button. getView inflates or recycles the row and caches its two
 * views in a ViewHolder stored as the row's tag. setInnerView then clears and refills the inner
 * layout, and getHeaderText builds the quantity line from string resources. Each buy button takes
 * its click listener straight from the hint item.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ShoppingHintsAdapter extends ArrayAdapter<HintsSetItem> {
	LayoutInflater inflater;
	private ViewHolder holder;
	String TAG = ShoppingHintsAdapter.class.getSimpleName();
	private Context context;

	public ShoppingHintsAdapter(Context context, List<HintsSetItem> itemsList) {
		super(context, R.layout.row_level_bundle, itemsList);
		this.context = context;
		// The inflater is fetched once here and used both for rows and for every inner hint view.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the ViewHolder kept in their tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_level_bundle, parent, false);
			holder = new ViewHolder();
			holder.headerText = (TextView) convertView.findViewById(R.id.tv_header_text);
			holder.expendableLayout = (LinearLayout) convertView.findViewById(R.id.ll_expendable_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HintsSetItem item = getItem(position);

		if (item != null) {
			holder.headerText.setText(item.getHeaderText());
			// Both views are tagged with the hashCode of the set currently bound to them.
			holder.headerText.setTag(item.hashCode());
			setInnerView(holder.expendableLayout, item.getListHintsItems());
			holder.expendableLayout.setTag(item.hashCode());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView headerText;
		LinearLayout expendableLayout;
	}

	private void setInnerView(LinearLayout expendableLayout, List<HintItem> hintsList) {
		// The layout must be cleared first because a recycled row still holds the hint views of
		// the set it showed before; without this, hints would pile up on every rebind.
		expendableLayout.removeAllViews();
		for (HintItem hint : hintsList) {
			View levelView = inflater.inflate(R.layout.item_shopping_hint, null);

			ImageView image = (ImageView) levelView.findViewById(R.id.iv_hint_icon);
			image.setImageResource(hint.getImageResource());
			TextView nameTv = (TextView) levelView.findViewById(R.id.tv_hint_shop_quantity);
			nameTv.setText(getHeaderText(hint));

			TextView progressTv = (TextView) levelView.findViewById(R.id.tv_hint_shop_discount);
			// The discount line is the raw number, then the coin sign, a space and the discount
			// word, so a discount of 10 reads "10" + coin sign + " " + discount string.
			progressTv.setText(hint.getDiscount() + context.getString(R.string.str_coin_sign) + " " + context.getString(R.string.str_discount));

			Button playButton = (Button) levelView.findViewById(R.id.btn_buy_hint);
			playButton.setOnClickListener(hint.getButtonClickListener());

			expendableLayout.addView(levelView);
		}
	}

	private CharSequence getHeaderText(HintItem hintItem) {
		// Only quantity 1 uses the singular resource: quantity 1 at cost 5 gives "1 " +
		// str_piece_for + " 5" + coin sign. Any other quantity, 0 included, uses str_pieces_for.
		return hintItem.getQuantity() == 1 ? hintItem.getQuantity() + " " + context.getString(R.string.str_piece_for) + " "
				+ hintItem.getCost() + context.getString(R.string.str_coin_sign) : hintItem.getQuantity() + " "
				+ context.getString(R.string.str_pieces_for) + " " + hintItem.getCost() + context.getString(R.string.str_coin_sign);
	}

}
